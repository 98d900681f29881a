/*
 * Lets the user cancel a scheduled technical visit. The order arrives as a serialized Orden under
 * the "ORDEN" extra, and its number, date and time slot are shown. A spinner supplies the
 * cancellation reason, which is kept in motivo. cancelar requires a reason, asks for confirmation,
 * then waits for a non-null token and sends the cancellation with request code 0. The delegate
 * callbacks handle only code 0: success shows a dialog that returns RESULT_OK to the caller when
 * accepted, and failure shows the error message.
 */
package mx.talrilix.app.Tramites.VisitaTecnica;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogConfirmarVisitaTecnica;
import mx.talrilix.app.Global.IzziDialogExitoProceso;
import mx.talrilix.app.R;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;

import org.json.JSONObject;

public class CancelarVisitaActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate, AdapterView.OnItemSelectedListener
{
    private GeneralRequester requester;

    private Orden orden;
    private TextView ordenText;
    private TextView fechaText;
    private TextView horaText;

    /**
     * Null while the placeholder entry is selected; cancelar treats null as no reason chosen yet.
     */
    private String motivo;
    private Spinner spinner;
    /**
     * Index 0 holds the placeholder, so real reasons start at index 1 and their text is sent as
     * the reason.
     */
    private ArrayList<String> itemsSpinner = new ArrayList<>();
    private ArrayAdapter aa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_visita);

        // Responses to the cancellation request arrive in this activity's delegate methods.
        requester = new GeneralRequester(this,this);


        final TextView title = findViewById(R.id.h_title);
        title.setText("Cancelación de Visita técnica");
        ((ImageView)findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView)findViewById(R.id.show_menu)).setColorFilter(Color.WHITE);
        ((RelativeLayout)findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_naranja));
        ((TextView)findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        ordenText = findViewById(R.id.orden);
        fechaText = findViewById(R.id.fecha);
        horaText = findViewById(R.id.hora);

        spinner = findViewById(R.id.spinner);

        // getExtras returns null when the screen is started without extras, so this line fails
        // unless the caller puts an Orden under this key.
        orden = (Orden) getIntent().getExtras().getSerializable("ORDEN");

        System.out.println(orden.toString());

        ordenText.setText(orden.getOrderNumber());
        // Only the part of the ship date before the first space is shown.
        fechaText.setText(orden.getRequestShipDate().split(" ")[0]);
        horaText.setText(orden.getCvTimeSlot());

        // Added first so the spinner opens on it and motivo starts out unset.
        itemsSpinner.add("- Motivo -");

        itemsSpinner.add("El servicio funciona bien");
        itemsSpinner.add("No tengo disponibilidad");
        itemsSpinner.add("Ya no deseo el servicio");

        spinner.setOnItemSelectedListener(this);
        //Creating the ArrayAdapter instance with the cancellation reasons
        aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item,itemsSpinner);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(aa);




    }

    public void cancelar(View view)
    {
        // Without a chosen reason, only a toast is shown and nothing is sent.
        if(motivo!=null)
        {
            IzziDialogConfirmarVisitaTecnica izziDialog = new IzziDialogConfirmarVisitaTecnica();


            // The message is HTML-marked text built around the order number. The dialog also
            // receives the visit date (the first space-separated part) and the time slot.
            // "Continuar" runs the cancellation and "Volver" only dismisses the dialog.
            izziDialog.setParameters("Tu Visita técnica con número <b>"+orden.getOrderNumber() +"</b><br></br>Será cancelada.", "Continuar", "Volver", orden.getRequestShipDate().split(" ")[0], orden.getCvTimeSlot(), 0f, new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    izziDialog.dismiss();

                    try
                    {
                        // Each confirmation registers an observer tied to this activity; it sends
                        // the cancellation once it receives a non-null token, then removes itself.
                        final LiveData<Token> tokenData = ViewModelProviders.of(CancelarVisitaActivity.this).get(TokenView.class).getToken();
                        tokenData.observe(CancelarVisitaActivity.this, new Observer<Token>()
                        {
                            @Override
                            public void onChanged(Token token)
                            {
                                if(token != null)
                                {
                                    tokenData.removeObserver(this);

                                    // The reason and order number are read when the token arrives,
                                    // so they reflect the spinner's selection at that moment.
                                    requester.cancelarOrden(token.getAccessToken(),orden.getOrderNumber(),motivo,0);

                                }
                            }
                        });
                    }
                    catch (Exception e){}

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    izziDialog.dismiss();
                }
            }, "¿Deseas continuar con la cancelación?");

            izziDialog.setCancelable(false);
            izziDialog.show(getSupportFragmentManager(), "asdsa");
        }
        else
            Toast.makeText(this,"Para continuar ingresa toda la información.",Toast.LENGTH_SHORT).show();
    }

    public void showMenu(View v)
    {
        finish();
    }

    @Override
    public void onSuccessRequest(JSONObject json, int code)
    {
        // Only request code 0, the cancellation, is handled; other codes are ignored.
        switch (code)
        {
            case 0:

                try
                {
                    IzziDialogExitoProceso wizzDialog = new IzziDialogExitoProceso();

                    // Newlines in the server message become HTML breaks and the word "cancelación"
                    // is bolded. Accepting returns RESULT_OK with an empty Intent and closes the
                    // screen, while the second button only closes the dialog.
                    wizzDialog.setParameters(json.getString("message").replace("\n","<br></br>").replace("cancelación", "<b>cancelación</b>"), "Aceptar", "", 0f, new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            wizzDialog.dismiss();

                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            CancelarVisitaActivity.this.finish();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            wizzDialog.dismiss();
                        }
                    });
                    wizzDialog.setCancelable(false);
                    wizzDialog.show(getSupportFragmentManager(),"asd");
                }catch (Exception e){
                    // If the "message" key is missing or the dialog cannot be shown, the
                    // cancellation is still reported as in progress and RESULT_OK is returned, so
                    // the caller sees success either way.
                    Toast.makeText(this,"La cancelación de tu visita técnica ya está en proceso.\nTe notificaremos cuando esté lista.", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }

                break;

        }

    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int code)
    {
        switch (code)
        {
            case 0:
                try
                {
                    WizzDialogOK wizzDialog = new WizzDialogOK();

                    // If the dialog cannot be created or shown, the same message falls back to a
                    // toast.
                    wizzDialog.setParameters(error.getMessage());
                    wizzDialog.setCancelable(false);

                    wizzDialog.show(getSupportFragmentManager(),"asd");

                }
                catch (Exception e)
                {
                    Toast.makeText(CancelarVisitaActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Position 0 is the placeholder, so selecting it clears any reason chosen earlier.
        if(i==0)
        {
            motivo = null;

        }
        else
        {
            motivo = itemsSpinner.get(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }
}
