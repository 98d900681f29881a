/*
 * Runs a form for a number-porting request: it loads a carrier list into the spinner, collects the
 * number to port, its four-digit NIP and the service number, checks them and submits them. Both
 * network calls go through one GeneralRequester that has this fragment as its delegate, and an int
 * type tag tells them apart: 0 for the carrier list and 1 for the submission, which
 * onSuccessRequest and onFailureRequest branch on. Each call is made only once TokenView's
 * LiveData gives a non-null token. The spinner's choice is kept in companiaSelected by
 * onItemSelected and read when the send button is tapped.
 */
package mx.talrilix.app.Tramites.Portabilidad.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.xizzhu.simpletooltip.ToolTip;
import com.github.xizzhu.simpletooltip.ToolTipView;

import java.util.ArrayList;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.TalriLixApplication;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumeroActivoFragment extends Fragment implements AdapterView.OnItemSelectedListener, GeneralRequester.GeneralRequesterDelegate {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Spinner spinner;
    private ArrayAdapter adapter;
    /**
     * Null until the spinner reports its first selection, "" while the placeholder at position 0
     * is chosen, and otherwise the chosen carrier name; the send check rejects both null and "".
     */
    private String companiaSelected;
    /**
     * Backing list shared with the adapter and changed in place so the adapter sees it. Index 0
     * always holds the placeholder, so spinner position i maps straight to itemsSpinner.get(i).
     */
    private ArrayList<String> itemsSpinner = new ArrayList<>();
    private GeneralRequester requester;
    private EditText telefono,nip;
    private EditText telefonoservicio;
    private String telefonoSS;
    public NumeroActivoFragment() {
    }

    /**
     * Stores both strings in the arguments bundle so they come back after the fragment is
     * recreated; onCreate reads them out again.
     */
    public static NumeroActivoFragment newInstance(String param1, String param2) {
        NumeroActivoFragment fragment = new NumeroActivoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_numero_activo, container, false);
        spinner = view.findViewById(R.id.spinner);
        telefono = view.findViewById(R.id.telefono);
        telefonoservicio = view.findViewById(R.id.telefonoservicio);
        nip = view.findViewById(R.id.nip);
        final View tool1 = view.findViewById(R.id.tool1);
        // Each help icon builds a new gray tooltip on every tap and shows it anchored to the left
        // of the icon.
        tool1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolTip toolTip = new ToolTip.Builder()
                        .withText("Es el proveedor del servicio de tu\ntel\u00e9fono a portar")
                        .withTextSize(30f)
                        .withPadding(10,10,10,10)
                        .withBackgroundColor(Color.GRAY)
                        .withCornerRadius(5.0f)
                        .withTextColor(Color.WHITE)
                        .build();
                new ToolTipView.Builder(getContext())
                        .withAnchor(tool1)
                        .withToolTip(toolTip)
                        .withGravity(Gravity.LEFT)
                        .build()
                        .show();
            }
        });

        final View tool2 = view.findViewById(R.id.tool2);
        tool2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolTip toolTip = new ToolTip.Builder()
                        .withText("Es el n\u00famero que deseas traer a\nizzi")
                        .withTextSize(30f)
                        .withPadding(10,10,10,10)
                        .withBackgroundColor(Color.GRAY)
                        .withCornerRadius(5.0f)
                        .withTextColor(Color.WHITE)
                        .build();
                new ToolTipView.Builder(getContext())
                        .withAnchor(tool2)
                        .withToolTip(toolTip)
                        .withGravity(Gravity.LEFT)
                        .build()
                        .show();
            }
        });

        final View tool21 = view.findViewById(R.id.tool21);
        tool21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolTip toolTip = new ToolTip.Builder()
                        .withText("Es el n\u00famero de tu servicio izzi")
                        .withTextSize(30f)
                        .withPadding(10,10,10,10)
                        .withBackgroundColor(Color.GRAY)
                        .withCornerRadius(5.0f)
                        .withTextColor(Color.WHITE)
                        .build();
                new ToolTipView.Builder(getContext())
                        .withAnchor(tool21)
                        .withToolTip(toolTip)
                        .withGravity(Gravity.LEFT)
                        .build()
                        .show();
            }
        });

        final View tool3 = view.findViewById(R.id.tool3);
        tool3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolTip toolTip = new ToolTip.Builder()
                        .withText("Para obtener tu NIP llama desde\nel n\u00famero a portar al 051, y en 5\nminutos recibir\u00e1s una llamada\ndonde te proporcionaremos tu\nNIP de 4 d\u00edgitos.")
                        .withTextSize(30f)
                        .withPadding(10,10,10,10)
                        .withBackgroundColor(Color.GRAY)
                        .withCornerRadius(5.0f)
                        .withTextColor(Color.WHITE)
                        .build();
                new ToolTipView.Builder(getContext())
                        .withAnchor(tool3)
                        .withToolTip(toolTip)
                        .withGravity(Gravity.LEFT)
                        .build()
                        .show();
            }
        });


        // Created before the token observers below, because their callbacks call it.
        requester = new GeneralRequester(getActivity(), this);

        // The placeholder is added before the adapter is attached, so the spinner shows it until
        // the carrier list arrives.
        itemsSpinner.add("- Selecciona -");
        spinner.setOnItemSelectedListener(this);
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, itemsSpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        view.findViewById(R.id.enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Utils.hideKeyboard(getActivity());
                // All four fields must be non-empty and a real carrier chosen: companiaSelected is
                // null before any selection event and "" for the placeholder, and both fail here
                // and fall through to the toast.
                if(companiaSelected != null && companiaSelected.length() > 0
                        && telefono.getText().toString().length() > 0
                        && nip.getText().toString().length() > 0
                        && telefonoservicio.getText().toString().length() > 0 ) {

                    // The number must be exactly 10 characters long; for example, 9 shows this
                    // toast and returns, and nothing is sent.
                    if (telefono.getText().length() != 10) {
                        Toast.makeText(getContext(), "El n\u00famero de tel\u00e9fono debe contener 10 digitos", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The NIP must be exactly 4 characters long; any other length stops here.
                    if (nip.getText().length() != 4) {
                        Toast.makeText(getContext(), "El NIP debe ser de 4 digitos", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The request goes out from inside the observer, so it waits for a
                        // non-null token; the observer is then removed, so each tap sends once.
                        final LiveData<Token> tokenData = ViewModelProviders.of(NumeroActivoFragment.this).get(TokenView.class).getToken();
                        tokenData.observe(NumeroActivoFragment.this, new Observer<Token>() {
                            @Override
                            public void onChanged(@Nullable Token token) {
                                if (token != null) {
                                    tokenData.removeObserver(this);
                                    // The field values are read when the token arrives, not at tap
                                    // time. Type 1 sends the reply to the type == 1 branches of
                                    // the two callbacks.
                                    requester.sendPortabilidad(token.getAccessToken(),
                                            companiaSelected,
                                            telefono.getText().toString(), nip.getText().toString(),telefonoservicio.getText().toString(),1);

                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }else{
                    Toast.makeText(getContext(), "Para continuar, llena todos los campos", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Requests the carrier list (type 0) once a non-null token is available; the result fills
        // the spinner through parseCompanias.
        try {
            // This observer is never removed, so each new non-null token value fetches the list
            // again, and parseCompanias rebuilds the spinner each time.
            ViewModelProviders.of(NumeroActivoFragment.this).get(TokenView.class).getToken().observe(NumeroActivoFragment.this, new Observer<Token>() {
                @Override
                public void onChanged(@Nullable Token token) {
                    if (token != null) {
                        requester.getOpcionesTramites(token.getAccessToken(), 0);

                    }
                }
            });
        } catch (Exception e) {

        }



        try {
            // Fills in the service number from the first phone of the current account and locks
            // the field. If any step throws (for example, an empty phone list), the catch leaves
            // the field empty and editable.
            telefonoSS= TalriLixApplication.Companion.getCuenta().getIzziPhone().get(0);
            ((EditText)view.findViewById(R.id.telefonoservicio)).setText(telefonoSS);
            ((EditText)view.findViewById(R.id.telefonoservicio)).setEnabled(false);
        }catch (Exception e){
            ((EditText)view.findViewById(R.id.telefonoservicio)).setText("");
            ((EditText)view.findViewById(R.id.telefonoservicio)).setEnabled(true);
        }
        
        return  view;
    }

    /**
     * Rebuilds the list in place with the placeholder kept first: ["A","B"] becomes ["- Selecciona
     * -","A","B"], so spinner position 2 is "B". A missing "companias" key throws before the
     * clear, so the old entries stay.
     */
    public void parseCompanias(JSONObject json){
        try{
            JSONArray array = json.getJSONArray("companias");
            itemsSpinner.clear();
            itemsSpinner.add("- Selecciona -");
            for(int i = 0; i < array.length() ; i++){
                itemsSpinner.add(array.getString(i));
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }


    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the placeholder, so it stores "", which the send check treats as no
        // choice.
        if(i==0){
            companiaSelected  = "";
        }else{
            companiaSelected = itemsSpinner.get(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSuccessRequest(JSONObject jsonObject, int type) {
        // Type 0 is the carrier list reply and type 1 is the submission reply.
        if(type == 0){
            parseCompanias(jsonObject);
        }else if(type == 1) {

            try {
                // The server's "message" is shown in a dialog that can't be dismissed; its button
                // closes the host activity. If "message" is missing, getString throws and the
                // catch shows a fixed toast and finishes, so the activity ends on either path.
                String message = jsonObject.getString("message");
                WizzDialogOK dialogOK = new WizzDialogOK();
                dialogOK.setCancelable(false);
                dialogOK.setParameters(message, "Aceptar", 17f, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
                dialogOK.show(getActivity().getSupportFragmentManager(), "");
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Informaci\u00f3n enviada correctamente.", Toast.LENGTH_SHORT).show();
                getActivity().finish();

            }
        }

    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int type) {
        // A failed carrier list load shows the error and closes the activity, so the form is never
        // left without carriers.
        if(type == 0){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }else if(type == 1){
            try {

                // A 409 shows the server message in a dialog that can't be dismissed; any other
                // code shows a cancelable no-coverage dialog. The activity stays open in both
                // cases and the fields keep their values for another try. If showing a dialog
                // throws, a toast shows the message.
                if (error.getCode() == 409) {
                    WizzDialogOK dialog = new WizzDialogOK();
                    dialog.setParameters(error.getMessage());
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), "asd");
                }else{
                    IzziDialogNoCobertura dialogNoCobertura = new IzziDialogNoCobertura();
                    dialogNoCobertura.setMessage(error.getMessage());
                    dialogNoCobertura.setCancelable(true);
                    dialogNoCobertura.show(getFragmentManager(),"asd");
                }

            } catch (Exception e) {
                Toast.makeText(getContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

    }
}
