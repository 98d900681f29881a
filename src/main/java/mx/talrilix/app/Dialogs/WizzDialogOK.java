package mx.talrilix.app.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mx.talrilix.app.R;

/**
 * Message dialog with an OK button. Configure it through setParameters and
 * setVisibleConfigurationButton before show(), because onCreateDialog reads those fields once when
 * it builds the view.
 */
public class WizzDialogOK extends DialogFragment implements View.OnClickListener {


    //Objetos utilizados dentro del DialogFragment
    private Button btnOK,configurar;
    private ImageView imagenDomicilia;
    private FrameLayout frameButtonConfig;

    // Varuable que contedra el mensaje recibido
    private String mensaje;

    // Variable que contedra el estado de la imagen DOMICILIA
    private boolean isForDomiciliacion;
    private TextView txtMensaje;
    private Activity contexto;

    // Variables que contendran los datos para la siplementacion del txtMensaje y btnOK
    private String mensajeButton;
    // Textuize tamaño de letras en float
    private float textSize =0;

    public int textaligment;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState){
        android.graphics.drawable.ColorDrawable d = new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT);
        // Makes the dialog window transparent so only the inflated layout's background is visible.
        // getDialog() is already set here because onCreateDialog runs first.
        this.getDialog().getWindow().setBackgroundDrawable(d);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.wizz_alert_ok, null);
        btnOK = v.findViewById(R.id.buttonOK);
        // boton para ir a configuracion
        configurar= v.findViewById(R.id.configurar);

        txtMensaje = v.findViewById(R.id.mensaje);
        frameButtonConfig = v.findViewById(R.id.frameButtonConfig);
        imagenDomicilia = v.findViewById(R.id.imagenDomicilia);
        // The image is only ever made visible here. When the flag is false, the layout's own
        // visibility stays as it is.
        if(isForDomiciliacion) {
            imagenDomicilia.setVisibility(View.VISIBLE);
        }

        // The message is parsed as HTML first. If that throws, the raw string is shown as plain
        // text.
        try {
            txtMensaje.setText(Html.fromHtml(mensaje));
        }catch(Exception e){
            txtMensaje.setText(mensaje);
        }

        if (mensajeButton != null) {
            btnOK.setText(mensajeButton);;
        }

        // 0 means "not set" and keeps the size from the layout. Any other value goes to
        // setTextSize, which uses sp units.
        if(textSize!=0) {
            txtMensaje.setTextSize(textSize);
        }

        // Lets a message taller than the text view scroll inside the dialog.
        txtMensaje.setMovementMethod(new ScrollingMovementMethod());

        // A custom action replaces the default dismiss, so that listener must close the dialog
        // itself if needed.
        if(actionOK!=null) {
            btnOK.setOnClickListener(actionOK);
        }else{
            btnOK.setOnClickListener(this);
        }

        // 0 keeps the layout's gravity. Other values are applied as Gravity flags, for example
        // Gravity.CENTER.
        if(textaligment!=0){
            txtMensaje.setGravity(textaligment);
        }

        if(showConfigButton) {
            frameButtonConfig.setVisibility(View.VISIBLE);
        }else{
            frameButtonConfig.setVisibility(View.GONE);
        }

        builder.setView(v);
        AlertDialog alert = builder.create();
        // Color.alpha(0) evaluates to 0, which is fully transparent, the same as the background
        // set in onCreateView.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
        return alert;
    }

    @Override
    public void onClick(View v) {
        // Only a click on btnOK closes the dialog; clicks from any other view are ignored.
        if (v == btnOK)
            this.dismiss();
    }

    /**
     *  setParameters()
     *  Método para poder setear el mensaje en forma prpgramada
     * Ideal para ser utilizado después de la instaciación  del objeto
     * @param mensaje
     */
    public void setParameters(String mensaje) {
        this.mensaje = mensaje;
    }

    /**
     * Each overload sets only its own fields. Values left by an earlier call, such as button text,
     * size or action, stay in place.
     */
    public void setParameters(String mensaje,boolean domiciliacion){
        this.mensaje = mensaje;
        this.isForDomiciliacion = domiciliacion;
    }

    public void setParameters(String mensaje,String button,float textsize){
        this.mensaje=mensaje;
        this.mensajeButton=button;
        this.textSize = textsize;

    }

    public void setParameters(String mensaje, String button, float textsize,View.OnClickListener action){
        this.mensaje=mensaje;
        this.mensajeButton=button;
        this.textSize = textsize;
        this.actionOK= action;

    }

    private View.OnClickListener actionOK;

    private boolean showConfigButton=false;

    // configuracion para mostrar boton de configuracion
    public void setVisibleConfigurationButton(boolean value) {
        this.showConfigButton=value;
    }


}
