/*
 * Final step of the address change: the user picks a visit date and a two-hour slot, then sends
 * the address data with photos. The CambioDomicilioModel arrives as the "DOMICILIO" extra. The
 * date picker and spinner callbacks write the date and slot into it, and enviar refuses to send
 * until both are set. Sending waits for a non-null token from TokenView, then calls
 * sendCambioDomicilio with type 0. Success shows the server's message, and its button returns
 * RESULT_OK to the caller. A 409 failure shows the message in a dialog that cannot be cancelled;
 * other failures show it in a cancellable one.
 */
package mx.talrilix.app.Tramites.CambioDomicilio;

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

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.UtilsTramites;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONObject;

public class VisitaDomicilioActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener, GeneralRequester.GeneralRequesterDelegate {

    /**
     * Shared state for the screen. It is filled from the intent, changed by onDateSet and
     * onItemSelected, and read by enviar when building the request.
     */
    private CambioDomicilioModel domicilioModel;
    private TextView fechaText;
    private Spinner spinner;
    /**
     * Index 0 is a placeholder that onItemSelected maps to a null time. The remaining entries are
     * sent exactly as they are shown.
     */
    private ArrayList<String> itemsSpinner = new ArrayList<>();
    private ArrayAdapter aa;
    private GeneralRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visita_domicilio);
        requester = new GeneralRequester(this, this);

        ((TextView) findViewById(R.id.h_title)).setText("Cambio de domicilio");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.BLACK);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_amarillo));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.BLACK);

        // The launching intent must carry the model under "DOMICILIO". The date and slot chosen
        // here are set on this same instance.
        domicilioModel = (CambioDomicilioModel) getIntent().getExtras().getSerializable("DOMICILIO");

        fechaText = findViewById(R.id.fechaText);

        spinner = findViewById(R.id.spinner);
        itemsSpinner.add("- Hora -");
        itemsSpinner.add("08:00 - 10:00");
        itemsSpinner.add("10:00 - 12:00");
        itemsSpinner.add("12:00 - 14:00");
        itemsSpinner.add("14:00 - 16:00");

        // Spinner reports its initial selection once laid out, so onItemSelected runs with
        // position 0 and the time starts out null.
        spinner.setOnItemSelectedListener(this);
        aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item, itemsSpinner);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void showMenu(View v) {
        finish();
    }

    /**
     * The picker opens on today and allows today through the same weekday one week later. For
     * example, opened on a Tuesday, the last choice is next Tuesday.
     */
    public void openFecha(View view) {
        Utils.hideKeyboard(this);
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                VisitaDomicilioActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        Date todayDate = new Date();
        Calendar minimun = Calendar.getInstance();
        minimun.setTime(todayDate);

        Calendar maximun = Calendar.getInstance();
        maximun.add(Calendar.WEEK_OF_YEAR, 1);
        dpd.setMinDate(minimun);
        dpd.setMaxDate(maximun);

        dpd.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    public void actualizarInterfaz(){
        if(domicilioModel.getFecha() != null){
            fechaText.setText(domicilioModel.getFecha());
        }
    }

    public void enviar(View view){
        if(domicilioModel.getFecha() != null && domicilioModel.getHora() != null){
            // The photos are gathered at tap time, before the token wait, and that list is the one
            // sent.
            ArrayList fotos = UtilsTramites.getFotos(this);
            try {
                TokenView tokenView = ViewModelProviders.of(VisitaDomicilioActivity.this).get(TokenView.class);
                // The request goes out only from this observer, once a non-null token is
                // delivered, and once per tap. A null token sends nothing.
                final LiveData<Token> tokenData = tokenView.getToken();
                tokenData.observe(VisitaDomicilioActivity.this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            String accessToken = token.getAccessToken();
                            requester.sendCambioDomicilio(accessToken, domicilioModel.getCp(), domicilioModel.getDireccion(), domicilioModel.getReferenciaCasa(), fotos, domicilioModel.getFecha(), domicilioModel.getHora(), domicilioModel.getLatitud(), domicilioModel.getLongitud(), 0);
                        }
                    }
                });
            } catch (Exception e){

            }
        }
        else{
            Toast.makeText(this, "Selecciona la fecha y horario para continuar", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds a zero-padded day/month/year string. The picker's month is zero-based, hence the
        // +1: day 5 with monthOfYear 2 in year Y gives "05/03/Y".
        domicilioModel.setFecha(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) +  "/" + year);
        actualizarInterfaz();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking the placeholder clears any earlier slot, so enviar will refuse again. Position
        // 2, for example, stores "10:00 - 12:00".
        if( position == 0 ){
            domicilioModel.setHora(null);
        }
        else{
            domicilioModel.setHora(itemsSpinner.get(position));
        }
        // Only the date label is refreshed, since the spinner already shows the chosen slot.
        actualizarInterfaz();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSuccessRequest(JSONObject json, int type) {
        try{
            // If "message" is missing, the catch still reports success with a toast and returns
            // RESULT_OK. Both paths finish the activity with RESULT_OK.
            String title = json.getString("message");

            WizzDialogOK dialogOK = new WizzDialogOK();

            // Not cancellable, so the only way out is the button, which sets the result and closes
            // the activity.
            dialogOK.setCancelable(false);
            dialogOK.setParameters(title, "Aceptar", 17.0f, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            dialogOK.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            Toast.makeText(this, "Información enviada correctamente.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int type) {
        try{
            // A 409 shows the error's message in a dialog that cannot be cancelled. Any other code
            // uses a cancellable dialog with the same message. If showing either throws, the
            // message falls back to a toast.
            if (error.getCode() == 409) {
                WizzDialogOK dialogOK = new WizzDialogOK();
                dialogOK.setParameters(error.getMessage());
                dialogOK.setCancelable(false);
                dialogOK.show(getSupportFragmentManager(), "asd");
            } else {
                IzziDialogNoCobertura dialogNoCobertura = new IzziDialogNoCobertura();
                dialogNoCobertura.setMessage(error.getMessage());
                dialogNoCobertura.setCancelable(true);
                dialogNoCobertura.show(getSupportFragmentManager(), "asd");
            }
        } catch (Exception e) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
