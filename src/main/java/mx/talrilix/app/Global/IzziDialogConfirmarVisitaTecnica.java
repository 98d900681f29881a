/*
 * Confirmation dialog that shows a message, a date, a time, an optional extra confirmation line
 * and two buttons, all supplied beforehand through setParameters. setParameters only stores the
 * values, and onCreateDialog reads them when the dialog is built, so setParameters must be called
 * before the fragment is shown. Each button runs the caller's listener if one was given; otherwise
 * it falls back to this class's onClick, which just dismisses.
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

public class IzziDialogConfirmarVisitaTecnica extends DialogFragment implements View.OnClickListener
{

    /**
     * These fields are held from setParameters until onCreateDialog applies them; a null button
     * label keeps the layout's default text.
     */
    private String mensaje;
    private String mensajeButton;
    private String mensajeButtonCancelar;
    /**
     * Zero means "not set", which keeps the layout's text size.
     */
    private float textSize = 0;
    private View.OnClickListener actionOK;
    private View.OnClickListener cancelarClick;
    private String fecha;
    private String hora;
    private String mensajeConfirmar;


    /**
     * View references are captured in onCreateDialog so that onClick can tell which button was
     * pressed by comparing references.
     */
    private Button btnOK;
    private Button cancelar;
    private TextView txtMensaje;
    private TextView mensajeConfirmacion;



    /**
     * This handler is used only for a button that has no custom listener; both buttons simply
     * close the dialog.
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
        View mView = li.inflate(R.layout.izzi_alert_confirmar_visita_tecnica,null);

        btnOK = mView.findViewById(R.id.buttonOK);
        cancelar = mView.findViewById(R.id.cancelar);
        txtMensaje = mView.findViewById(R.id.mensaje);
        mensajeConfirmacion = mView.findViewById(R.id.mensajeConfirmacion);

        // When absent, the extra line is hidden with INVISIBLE rather than GONE, so it still takes
        // up its space in the layout.
        if(mensajeConfirmar != null){
            mensajeConfirmacion.setVisibility(View.VISIBLE);
            mensajeConfirmacion.setText(mensajeConfirmar);
        } else {
            mensajeConfirmacion.setVisibility(View.INVISIBLE);
        }



        TextView txtFecha = mView.findViewById(R.id.fecha);
        txtFecha.setText(fecha);


        TextView txtHora = mView.findViewById(R.id.hora);
        txtHora.setText(hora);

        // The message is parsed as HTML so that tags in it render as formatting; if parsing
        // throws, the raw string is shown instead.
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

        // A value of 0 is treated as unset; setTextSize reads any other value in scaled pixels.
        if (textSize != 0){
            txtMensaje.setTextSize(textSize);
        }

        // A caller-supplied listener replaces the default dismissal, so the dialog stays open
        // unless that listener closes it.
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
     * Must be called before the dialog is shown; values changed after onCreateDialog has run do
     * not reach the views already built.
     */
    public void setParameters(String mensaje, String mensajeButton, String mensajeButtonCancelar, String fecha, String hora, float textSize, View.OnClickListener actionOK, View.OnClickListener cancelarClick , String mensajeConfirmar) {
        this.mensaje = mensaje;
        this.mensajeButton = mensajeButton;
        this.mensajeButtonCancelar = mensajeButtonCancelar;
        this.textSize = textSize;
        this.actionOK = actionOK;
        this.cancelarClick = cancelarClick;
        this.fecha = fecha;
        this.hora = hora;
        this.mensajeConfirmar = mensajeConfirmar;
    }


}
