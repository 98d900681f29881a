/*
 * Second step of the RFC update: it receives the tax data gathered by the previous screen, adds
 * the address, and sends everything with the stored photos in one request. onCreate reads the
 * serialized ActualizarRFCModel from the intent, and the state spinner writes the chosen state
 * straight into that model. enviar combines the model fields, the text fields and
 * UtilsTramites.getFotos into requester.enviarRFC once a token is available. Results come back
 * through the GeneralRequesterDelegate callbacks, and success ends the screen with RESULT_OK.
 */
package mx.talrilix.app.Tramites.ActualizarRFC;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.UtilsTramites;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONObject;

public class ActualizarRFC2Activity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate, AdapterView.OnItemSelectedListener {

    /**
     * Carries RFC, razón social, regime and CFDI from the first screen; only the state is set
     * here, and it is null whenever the placeholder is selected.
     */
    private ActualizarRFCModel rfcModel;
    /**
     * Index 0 is the placeholder; onItemSelected relies on list positions matching spinner
     * positions.
     */
    private ArrayList<String> itemsSpinnerEstado = new ArrayList<>();
    private Spinner spinnerEstado;
    private ArrayAdapter aaEstado;

    private EditText codigoPostal, municipio, colonia, calle, numeroInt, numeroExt;

    private GeneralRequester requester;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_rfc2);

        // The caller must put an ActualizarRFCModel under the "RFC" extra; with no extras at all,
        // getExtras() returns null and this line throws.
        rfcModel = (ActualizarRFCModel) getIntent().getExtras().getSerializable("RFC");

        // The activity is both context and delegate, so responses arrive in onSuccessRequest and
        // onFailureRequest below.
        requester = new GeneralRequester(this, this);

        ((TextView)findViewById(R.id.h_title)).setText("Actualizar RFC");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout)findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_azul));
        ((TextView)findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        codigoPostal = (EditText)findViewById(R.id.codigoPostal);
        municipio = (EditText)findViewById(R.id.municipio);
        colonia = (EditText)findViewById(R.id.colonia);
        calle = (EditText)findViewById(R.id.calle);
        numeroInt = (EditText)findViewById(R.id.numeroInt);
        numeroExt = (EditText)findViewById(R.id.numeroExt);

        spinnerEstado = (Spinner)findViewById(R.id.spinnerEstado);


        // Selecting this placeholder clears the state in the model, so enviar refuses to send.
        itemsSpinnerEstado.add("- Selecciona -");


        itemsSpinnerEstado.add("AGUASCALIENTES");
        itemsSpinnerEstado.add("BAJA CALIFORNIA");
        itemsSpinnerEstado.add("BAJA CALIFORNIA SUR");
        itemsSpinnerEstado.add("CAMPECHE");
        itemsSpinnerEstado.add("CIUDAD DE MEXICO");
        itemsSpinnerEstado.add("CHIAPAS");
        itemsSpinnerEstado.add("CHIHUAHUA");
        itemsSpinnerEstado.add("COAHUILA");
        itemsSpinnerEstado.add("COLIMA");
        itemsSpinnerEstado.add("DURANGO");
        itemsSpinnerEstado.add("ESTADO DE MEXICO");
        itemsSpinnerEstado.add("GUANAJUATO");
        itemsSpinnerEstado.add("GUERRERO");
        itemsSpinnerEstado.add("HIDALGO");
        itemsSpinnerEstado.add("JALISCO");
        itemsSpinnerEstado.add("MICHOACAN");
        itemsSpinnerEstado.add("MORELOS");
        itemsSpinnerEstado.add("NAYARIT");
        itemsSpinnerEstado.add("NUEVO LEON");
        itemsSpinnerEstado.add("OAXACA");
        itemsSpinnerEstado.add("PUEBLA");
        itemsSpinnerEstado.add("QUERETARO");
        itemsSpinnerEstado.add("QUINTANA ROO");
        itemsSpinnerEstado.add("SAN LUIS POTOSI");
        itemsSpinnerEstado.add("SINALOA");
        itemsSpinnerEstado.add("SONORA");
        itemsSpinnerEstado.add("TABASCO");
        itemsSpinnerEstado.add("TAMAULIPAS");
        itemsSpinnerEstado.add("TLAXCALA");
        itemsSpinnerEstado.add("VERACRUZ");
        itemsSpinnerEstado.add("YUCATAN");
        itemsSpinnerEstado.add("ZACATECAS");


        aaEstado = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsSpinnerEstado);
        aaEstado.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerEstado.setAdapter(aaEstado);
        // Android also delivers the initial selection (position 0) through this listener, which
        // keeps estado null until the user picks a state.
        spinnerEstado.setOnItemSelectedListener(this);


    }

    public void showMenu(View v){
        finish();
    }

    /**
     * Required fields are postal code, municipio, colonia, calle and state; both house numbers may
     * be empty and are sent exactly as entered.
     */
    public void enviar(View view){
        Utils.hideKeyboard(this);


        if(codigoPostal.getText().toString().length() > 0 && municipio.getText().toString().length() > 0 &&
                colonia.getText().toString().length() > 0 && calle.getText().toString().length() > 0 &&
                rfcModel.getEstado() != null){

            // Reads the photo list kept by UtilsTramites, where the first screen saves its receipt
            // photos before this screen can be opened.
            ArrayList<String> fotos = UtilsTramites.getFotos(this);

            try{
                // The token arrives through LiveData, so the request is sent inside the observer
                // rather than here.
                final LiveData<Token> tokenData = ViewModelProviders.of(this).get(TokenView.class).getToken();
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if(token != null){
                            // Removing the observer after the first non-null token makes each tap
                            // send at most one request; a later token update would otherwise
                            // resend the form.
                            tokenData.removeObserver(this);
                            // Request code 0 is passed back to the delegate callbacks; the text
                            // fields are read when the token arrives, not when the button was
                            // tapped.
                            requester.enviarRFC(token.getAccessToken(), rfcModel.getRfc(), rfcModel.getRazonSocial(), rfcModel.getRegimenFiscal(), calle.getText().toString(),
                                    numeroExt.getText().toString(), numeroInt.getText().toString(), colonia.getText().toString(), municipio.getText().toString(),
                                    rfcModel.getEstado(), codigoPostal.getText().toString(), rfcModel.getCfdi(), fotos, 0);
                        }
                    }
                });
            }catch (Exception ex){

            }

        }else{
            Toast.makeText(this, "Para continuar, llena todos los campos", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccessRequest(JSONObject response, int requestCode) {
        try{
            // A missing "message" key throws and falls to the catch, which still reports success
            // with a toast and the same RESULT_OK.
            String message = response.getString("message");

            WizzDialogOK wizzDialogOK = new WizzDialogOK();
            wizzDialogOK.setCancelable(false);
            wizzDialogOK.setParameters(message, "Aceptar", 17, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent results = new Intent();
                    // RESULT_OK makes ActualizarRfcActivity, waiting on request 300, finish as
                    // well, so both steps close together.
                    setResult(RESULT_OK, results);
                    finish();
                }
            });
            wizzDialogOK.show(getSupportFragmentManager(), "");
        }catch(Exception ex){
            Toast.makeText(this, "Información enviada correctamente.", Toast.LENGTH_SHORT).show();
            Intent results = new Intent();
            setResult(RESULT_OK, results);
            finish();
        }

    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int requestCode) {
        try {
            // A 409 gets a non-cancelable dialog with the server message; any other error code
            // uses a cancelable dialog.
            if(error.getCode() == 409){
                WizzDialogOK wizzDialogOK = new WizzDialogOK();
                wizzDialogOK.setParameters(error.getMessage());
                wizzDialogOK.setCancelable(false);
                wizzDialogOK.show(getSupportFragmentManager(), "asd");
            }else{
                IzziDialogNoCobertura izziDialogNoCobertura = new IzziDialogNoCobertura();
                izziDialogNoCobertura.setMessage(error.getMessage());
                izziDialogNoCobertura.setCancelable(true);
                izziDialogNoCobertura.show(getSupportFragmentManager(), "asd");
            }
        }catch(Exception ex){
            // If creating or showing the dialog fails, the error message is still shown as a
            // toast.
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder and is stored as null, so the required-field check in
        // enviar fails.
        if(position == 0){
            rfcModel.setEstado(null);
        }else{
            rfcModel.setEstado(itemsSpinnerEstado.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
