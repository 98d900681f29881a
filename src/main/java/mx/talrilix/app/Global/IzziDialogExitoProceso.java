/*
 * Result dialog with a message that may contain HTML and two buttons, configured through
 * setParameters before it is shown. onCreateDialog applies the stored text, labels, text size and
 * listeners to the inflated layout. Any button without a caller listener uses onClick, which only
 * dismisses.
 */
package mx.talrilix.app.Global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mx.talrilix.app.R;

public class IzziDialogExitoProceso extends DialogFragment implements View.OnClickListener
{

    private String mensaje;
    private String mensajeButton;
    private String mensajeButtonCancelar;
    /**
     * Zero means "not set", which keeps the layout's text size.
     */
    private float textSize = 0;
    private View.OnClickListener actionOK;
    private View.OnClickListener cancelarClick;


    /**
     * Views are stored in onCreateDialog so that onClick can compare the clicked view against them
     * by reference.
     */
    private Button btnOK;
    private Button cancelar;
    private TextView txtMensaje;



    /**
     * Fallback handler for buttons without a custom listener; either button closes the dialog.
     */
    @Override
    public void onClick(View v)
    {
        if( v == btnOK){
            dismiss();
        }
        else if (v == cancelar) {
            dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Make the dialog window background transparent
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //inflate layout
        LayoutInflater li = getActivity().getLayoutInflater();
        View mView = li.inflate(R.layout.izzi_alert_exito_proceso,null);

        btnOK = mView.findViewById(R.id.buttonOK);
        cancelar = mView.findViewById(R.id.cancelar);
        txtMensaje = mView.findViewById(R.id.mensaje);

        // Parses the message as HTML so that markup renders; if parsing throws, the plain string
        // is set instead.
        try {
            txtMensaje.setText(Html.fromHtml(mensaje));
        }
        catch (Exception e) {
            txtMensaje.setText(mensaje);
        }

        if (mensajeButton != null){
            btnOK.setText(mensajeButton);
        }

        if (mensajeButtonCancelar != null){
            cancelar.setText(mensajeButtonCancelar);
        }

        // A value of 0 is skipped; any other value is applied in scaled pixels.
        if (textSize != 0){
            txtMensaje.setTextSize(textSize);
        }

        // A custom listener takes the place of the default dismissal, so it must close the dialog
        // itself if that is wanted.
        if (actionOK != null){
            btnOK.setOnClickListener( actionOK );
        }
        else{
            btnOK.setOnClickListener(this);
        }

        if (cancelarClick != null){
            cancelar.setOnClickListener( cancelarClick );
        }
        else{
            cancelar.setOnClickListener(this);
        }

        builder.setView(mView);

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;

    }

    /**
     * Only stores the values for onCreateDialog; passing null labels or a 0 size keeps the layout
     * defaults.
     */
    public void setParameters(String mensaje, String mensajeButton, String mensajeButtonCancelar,  float textSize, View.OnClickListener actionOK, View.OnClickListener cancelarClick) {
        this.mensaje = mensaje;
        this.mensajeButton = mensajeButton;
        this.mensajeButtonCancelar = mensajeButtonCancelar;
        this.textSize = textSize;
        this.actionOK = actionOK;
        this.cancelarClick = cancelarClick;
    }


}
