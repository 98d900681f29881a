/*
 * Lets the user enter a postal code and asks the server whether it has coverage before the address
 * flow continues. A tap on the validar view hides the keyboard and checks only the text length. It
 * then waits for an access token from TokenView's LiveData and passes it to
 * requester.validarCobertura with type 0. The answer comes back through the
 * GeneralRequesterDelegate callbacks below. Code "200" starts MapaDomicilioActivity for request
 * 100, carrying a CambioDomicilioModel with the code. Any other code, or a failed request, shows a
 * dialog instead.
 */
package mx.talrilix.app.Tramites.CambioDomicilio.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.CambioDomicilio.CambioDomicilioModel;
import mx.talrilix.app.Tramites.CambioDomicilio.MapaDomicilioActivity;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONObject;

public class MismaCiudadFragment extends Fragment implements GeneralRequester.GeneralRequesterDelegate {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * The postal code is read twice: once when the query is sent, and again in onSuccessRequest to
     * build the model. An edit made while the request is in flight changes what is passed on.
     */
    private EditText cp;
    /**
     * Created in onCreateView with this fragment as delegate, so both outcomes of validarCobertura
     * land in onSuccessRequest or onFailureRequest.
     */
    private GeneralRequester requester;
    private View validar;

    /**
     * Stores both strings in the arguments bundle, and onCreate reads them back. Arguments are
     * kept when the system recreates the fragment, unlike constructor fields.
     */
    public static MismaCiudadFragment newInstance(String param1, String param2) {
        MismaCiudadFragment fragment = new MismaCiudadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misma_ciudad, container, false);
        requester = new GeneralRequester(getActivity(), this);

        cp = view.findViewById(R.id.cp);

        validar = view.findViewById(R.id.validar);
        validar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity());
                // Only length is checked. Empty text gets the "fill all fields" toast, and any
                // other length, such as four characters, gets the invalid-code toast. Exactly five
                // characters goes on to the token lookup.
                if(cp.getText().toString().length() > 0) {
                    if (cp.getText().toString().length() == 5) {
                        try {
                            // Scoped to this fragment, so repeated taps reuse the same TokenView
                            // instead of creating a new one each time.
                            TokenView tokenView = ViewModelProviders.of(MismaCiudadFragment.this).get(TokenView.class);
                            // The query runs only once the observer receives a non-null token, and once per tap.
                            final LiveData<Token> tokenData = tokenView.getToken();
                            tokenData.observe(MismaCiudadFragment.this, new Observer<Token>() {
                                @Override
                                public void onChanged(Token token) {
                                    if (token != null) {
                                        tokenData.removeObserver(this);
                                        String accessToken = token.getAccessToken();
                                        requester.validarCobertura(accessToken, cp.getText().toString(), 0);
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                    } else {
                        Toast.makeText(getContext(), "Ingresa un codigo postal valido para continuar", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), "Para continuar, llena todos los campos", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used in onSuccessRequest. Only RESULT_OK closes the host
        // activity; any other result leaves the user here to enter another code.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onSuccessRequest(JSONObject json, int type) {
        try{
            // If "code" is missing, getString throws, and the catch shows the generic error toast
            // instead of either screen.
            if(json.getString("code").equals("200")){
                Intent intent = new Intent(getContext(), MapaDomicilioActivity.class);
                CambioDomicilioModel model = new CambioDomicilioModel();
                model.setCp(cp.getText().toString());
                intent.putExtra("DOMICILIO", model);
                // Started from the fragment, not its activity, so the result is routed back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, 100);
            }
            else {
                IzziDialogNoCobertura dialogNoCobertura = new IzziDialogNoCobertura();
                dialogNoCobertura.show(getChildFragmentManager(), "asd");
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Ocurrio un error, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int type) {
        try{
            // Every failure, whatever its cause, shows the same dialog as a non-200 code. If
            // showing it throws, for example because the fragment is no longer attached, a toast
            // is shown instead.
            IzziDialogNoCobertura dialogNoCobertura = new IzziDialogNoCobertura();
            dialogNoCobertura.show(getChildFragmentManager(), "asd");
        } catch (Exception e) {
            Toast.makeText(getContext(), "No hay cobertura para tu codigo postal.", Toast.LENGTH_SHORT).show();
        }
    }
}
