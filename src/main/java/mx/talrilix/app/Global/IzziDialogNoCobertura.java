/*
 * Dialog offering contact options, with an optional message set before it is shown. The phone
 * option dismisses the dialog, then starts a call if CALL_PHONE is granted or requests that
 * permission otherwise. The other option sends account data through GeneralRequester; this
 * fragment is the requester's delegate, so on success it opens the returned link and finishes the
 * activity, and on failure it shows a toast. setMessageOptinos can switch the layout to hide the
 * phone option and show a close button that finishes the host activity.
 */
package mx.talrilix.app.Global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import mx.talrilix.app.R;
import mx.talrilix.app.TalriLixApplication;
import mx.talrilix.model.MyAccount;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;

import org.json.JSONObject;

public class IzziDialogNoCobertura extends DialogFragment implements GeneralRequester.GeneralRequesterDelegate {


    /**
     * Read only in onCreateDialog; null keeps the layout's own text.
     */
    private String message;
    /**
     * When true, the phone option is hidden and the close option is shown.
     */
    private boolean forWhatsApp;

    private GeneralRequester requester;
    private boolean forExtras = false;
    private TextView messageTxt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //inflate layout
        LayoutInflater li = getActivity().getLayoutInflater();
        View mView = li.inflate(R.layout.izzi_alert_no_cobertura,null);

        messageTxt = mView.findViewById(R.id.message);
        if(message != null){
            messageTxt.setText(message);
        }


        // A requester is created on each build with this fragment as its delegate, so responses
        // arrive in onSuccessRequest and onFailureRequest.
        requester = new GeneralRequester(getActivity(), this);

        mView.findViewById(R.id.telefono).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                try {
                    // Dismissal happens first, so the dialog closes whether the call starts or a
                    // permission prompt appears.
                    dismiss();
                    Intent intent =  new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:8000000000"));

                    // If permission is missing, only the request is made, with code 100; this
                    // handler does not start the call after asking.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 100);
                    }
                    else{
                        startActivity(intent);
                    }

                }catch (Exception e){}
            }
        });

        mView.findViewById(R.id.whats_app).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                try {



                    // Any exception thrown while reading the account or sending the request is
                    // caught and ignored, so the tap then has no visible effect.
                    MyAccount cuenta = TalriLixApplication.Companion.getCuenta();

                    // A null rpt is replaced by the literal "000" before sending.
                    String rpt = cuenta.getRpt() == null ? "000":cuenta.getRpt();

                    // Request code 100 travels with the request and is handed back to the delegate
                    // callbacks.
                    requester.whatsAppEvent(cuenta.getCvNumberAccount(),cuenta.getCvEmail(), cuenta.getNombreContacto(), cuenta.telefonoPrincipal, rpt,"default",100);


                }catch (Exception e){}
            }
        });

        mView.findViewById(R.id.cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Finishes the whole host activity, not just the dialog.
               getActivity().finish();
            }
        });

        // The visibility change is applied after the listeners are set, so the hidden phone view
        // keeps its handler but cannot be tapped.
        if(forWhatsApp){
            mView.findViewById(R.id.telefono).setVisibility(View.GONE);
            mView.findViewById(R.id.cerrar).setVisibility(View.VISIBLE);
        }

        builder.setView(mView);

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;

    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageOptinos(String message, boolean forWhatsApp){
        this.message = message;
        this.forWhatsApp = forWhatsApp;

    }

    public void forExtras(boolean forExtras) {
        this.forExtras = forExtras;
    }


    /**
     * Expects the link in the response's "message" field and opens it with ACTION_VIEW before
     * closing the dialog and the activity. If the field is missing or no app can handle the link,
     * the exception is swallowed and both stay open.
     */
    @Override
    public void onSuccessRequest(JSONObject jsonObject, int requestCode) {


        try {
            String link = jsonObject.getString("message");

            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            dismiss();
            getActivity().finish();
        }
        catch (Exception e){}

    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int requestCode) {
        // Shows the network error text briefly, and the dialog stays open so the user can tap
        // again.
        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();


    }
}
