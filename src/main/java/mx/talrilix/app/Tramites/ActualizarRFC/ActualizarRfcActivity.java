/*
 * First step of the RFC update: it collects RFC, razón social, fiscal regime, CFDI use and at
 * least one receipt photo, validates them, and hands an ActualizarRFCModel to
 * ActualizarRFC2Activity. On start it clears UtilsTramites values and asks for account info with
 * request code 1. The personaMoral flag in the reply sets isMoral, which decides whether '&' is
 * allowed and whether the RFC must be 12 or 13 characters. Photos pass between this screen and the
 * scan and confirm screens through UtilsTramites, with request codes 100, 200 and 300 routing
 * results in onActivityResult.
 */
package mx.talrilix.app.Tramites.ActualizarRFC;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.ConfirmarComprobanteActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.EscaneaComprobanteActivity;
import mx.talrilix.app.Tramites.UtilsTramites;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONObject;

public class ActualizarRfcActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate, AdapterView.OnItemSelectedListener {

    /**
     * Receipt photo paths; after the confirm screen returns this is replaced by the list read back
     * from UtilsTramites, so the stored list wins over local changes.
     */
    private ArrayList<String> comprobante = new ArrayList<String>();

    private EditText rfc, razonSocial;


    /**
     * Starts empty; the spinners fill regime and CFDI, and siguiente fills RFC and razón social
     * just before passing it on.
     */
    private ActualizarRFCModel rfcModel;
    private GeneralRequester requester;


    private ArrayList<String> itemsSpinnerRegimen = new ArrayList<>();
    private Spinner spinnerRegimen;
    private ArrayAdapter aaRegimen;

    private ArrayList<String> itemsSpinnerCFDI = new ArrayList<>();
    private Spinner spinnerCFDI;
    private ArrayAdapter aaCFDI;

    /**
     * False until the account-info reply arrives, and also after a failed or unreadable reply; the
     * text watchers and the length check read it at the moment they run.
     */
    private boolean isMoral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_rfc);

        UtilsTramites.borrarValores(this);

        requester = new GeneralRequester(this, this);
        rfcModel = new ActualizarRFCModel();

        ((TextView)findViewById(R.id.h_title)).setText("Actualizar RFC");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout)findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_azul));
        ((TextView)findViewById(R.id.h_title)).setTextColor(Color.WHITE);


        rfc = (EditText)findViewById(R.id.rfc);
        razonSocial = (EditText)findViewById(R.id.razonSocial);

        spinnerRegimen = (Spinner)findViewById(R.id.spinnerRegimen);


        // Placeholder at position 0; onItemSelected maps it to null so siguiente rejects the form.
        itemsSpinnerRegimen.add("- Selecciona -");


        // The full item text, code prefix included, is what gets stored in the model and sent
        // later.
        itemsSpinnerRegimen.add("601-General de Ley Personas Morales");
        itemsSpinnerRegimen.add("603-Personas Morales con Fines no Lucrativos");
        itemsSpinnerRegimen.add("605-Sueldos y Salarios e Ingresos Asimilados a Salarios");
        itemsSpinnerRegimen.add("606-Arrendamiento");
        itemsSpinnerRegimen.add("607-Regimen de Enajenacion o Adquisicion de Bienes");
        itemsSpinnerRegimen.add("608-Demas ingresos");
        itemsSpinnerRegimen.add("610-Residentes en el Extranjero sin Establecimiento Permanente en Mexico");
        itemsSpinnerRegimen.add("611-Ingresos por Dividendos");
        itemsSpinnerRegimen.add("612-Personas Fisicas con Actividades Empresariales y Profesionales");
        itemsSpinnerRegimen.add("614-Ingresos por intereses");
        itemsSpinnerRegimen.add("615-Regimen de los ingresos por obtención de premios");
        itemsSpinnerRegimen.add("616-Sin obligaciones fiscales");
        itemsSpinnerRegimen.add("620-Sociedades Cooperativas de Produccion que optan por diferir sus ingresos");
        itemsSpinnerRegimen.add("621-Incorporacion Fiscal");
        itemsSpinnerRegimen.add("622-Actividades Agricolas, Ganaderas, Silvicolas y Pesqueras");
        itemsSpinnerRegimen.add("623-Opcional para Grupos de Sociedades");
        itemsSpinnerRegimen.add("624-Coordinados");
        itemsSpinnerRegimen.add("625-Regimen de las Actividades Empresariales con ingresos a traves de Plataformas Tecnologicas");
        itemsSpinnerRegimen.add("626-Regimen Simplificado de Confianza");



        aaRegimen = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsSpinnerRegimen);
        aaRegimen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerRegimen.setAdapter(aaRegimen);
        spinnerRegimen.setOnItemSelectedListener(this);




        spinnerCFDI = (Spinner)findViewById(R.id.spinnerCFDI);


        itemsSpinnerCFDI.add("- Selecciona -");


        // As with the regime list, the whole string, such as "G03-Gastos en general", becomes the
        // CFDI value.
        itemsSpinnerCFDI.add("G01-Adquisicion de mercancias");
        itemsSpinnerCFDI.add("G02-Devoluciones, descuentos o bonificaciones");
        itemsSpinnerCFDI.add("G03-Gastos en general");
        itemsSpinnerCFDI.add("I01-Construcciones");
        itemsSpinnerCFDI.add("I02-Mobiliario y equipo de oficina por inversiones");
        itemsSpinnerCFDI.add("I03-Equipo de transporte");
        itemsSpinnerCFDI.add("I04-Equipo de computo y accesorios");
        itemsSpinnerCFDI.add("I05-Dados, troqueles, moldes, matrices y herramental");
        itemsSpinnerCFDI.add("I06-Comunicaciones telefonicas");
        itemsSpinnerCFDI.add("I07-Comunicaciones satelitales");
        itemsSpinnerCFDI.add("I08-Otra maquinaria y equipo");
        itemsSpinnerCFDI.add("D01-Honorarios medicos, dentales y gastos hospitalarios");
        itemsSpinnerCFDI.add("D02-Gastos medicos por incapacidad o discapacidad");
        itemsSpinnerCFDI.add("D03-Gastos funerales");
        itemsSpinnerCFDI.add("D04-Donativos");
        itemsSpinnerCFDI.add("D05-Intereses reales efectivamente pagados por creditos hipotecarios");
        itemsSpinnerCFDI.add("D06-Aportaciones voluntarias al SAR");
        itemsSpinnerCFDI.add("D07-Primas por seguros de gastos medicos");
        itemsSpinnerCFDI.add("D08-Gastos de transportacion escolar obligatoria");
        itemsSpinnerCFDI.add("D09-Depositos en cuentas para el ahorro, primas que tengan como base planes de pensiones");
        itemsSpinnerCFDI.add("D10-Pagos por servicios educativos");
        itemsSpinnerCFDI.add("S01-Sin efectos fiscales");
        itemsSpinnerCFDI.add("CP01-Pagos");
        itemsSpinnerCFDI.add("CN01-Nomina");


        aaCFDI = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsSpinnerCFDI);
        aaCFDI.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCFDI.setAdapter(aaCFDI);
        spinnerCFDI.setOnItemSelectedListener(this);


        // Sets the attach icon for the still-empty photo list.
        actualizarInterfaz();

        rfc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String input = s.toString();

                // '&' is removed unless the account is a persona moral; before the account reply
                // arrives isMoral is false, so it is removed then too.
                if(isMoral == false){
                    input = input.replace("&", "");
                }

                // Rewrites only when upper-casing or '&' removal changed something; setText calls
                // this watcher again, and that second pass finds nothing to change, which ends the
                // re-entry. Example: typing "abc&" as non-moral becomes "ABC", with the cursor
                // moved to the end.
                if (!input.equals(input.toUpperCase()) || !s.toString().equals(input)) {
                    // Rewrite the whole text upper-cased (and without '&' for non-moral persons)
                    input = input.toUpperCase();
                    rfc.setText(input);
                    rfc.setSelection(rfc.length());
                }

            }
        });

        razonSocial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                if(isMoral == false){
                    input = input.replace("&", "");
                }

                // Only '&' is stripped here and case is kept; the same re-entry reasoning as the
                // RFC watcher stops the setText loop.
                if(!s.toString().equals(input)){
                    razonSocial.setText(input);
                    razonSocial.setSelection(razonSocial.length());
                }
            }
        });





        try{
            // The observer stays attached, so each new non-null token repeats the account-info
            // request.
            ViewModelProviders.of(this).get(TokenView.class).getToken().observe(this, new Observer<Token>() {
                @Override
                public void onChanged(Token token) {
                    if(token != null){
                        // Request code 1 marks the account-info call, so the delegate callbacks
                        // handle it apart from other responses.
                        requester.getInfoAccount(token.getAccessToken(), 1, true);
                    }
                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * Shows the selected icon when at least one photo is attached and the attach icon otherwise;
     * it runs after every activity result.
     */
    public void actualizarInterfaz(){
        if(comprobante.size() > 0){
            ((ImageView)findViewById(R.id.check)).setImageDrawable(getResources().getDrawable(R.drawable.selected));
        }else{
            ((ImageView)findViewById(R.id.check)).setImageDrawable(getResources().getDrawable(R.drawable.adjuntar));
        }
    }

    //Boton de adjuntar
    public void adjuntar(View view){

        Utils.hideKeyboard(this);

        // With photos present it saves them and opens the confirm screen (200) instead of scanning
        // again; with none it goes straight to the scanner (100).
        if(comprobante.size() > 0){
            UtilsTramites.guardarFotos(this, comprobante);
            Intent intent = new Intent(this, ConfirmarComprobanteActivity.class);
            startActivityForResult(intent, 200);
        }else{
            Intent intent = new Intent(this, EscaneaComprobanteActivity.class);
            startActivityForResult(intent, 100);
        }

    }

    //Boton de siguiente
    public void siguiente(View view){
        Utils.hideKeyboard(this);


        // All five inputs are required: at least one photo, non-empty RFC and razón social, and a
        // non-placeholder regime and CFDI.
        if(comprobante.size() > 0 && rfc.getText().toString().length() > 0 && razonSocial.getText().toString().length() > 0 && rfcModel.getRegimenFiscal() != null && rfcModel.getCfdi() != null){


            // Length depends on isMoral: 12 characters for a persona moral, 13 otherwise.
            if(isMoral){
                if(rfc.getText().toString().length() != 12){
                    Toast.makeText(this, "El rfc debe tener 12 caracteres", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else{
                if(rfc.getText().toString().length() != 13){
                    Toast.makeText(this, "El rfc debe tener 13 caracteres", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Pattern: 3–4 letters (A–Z, & or Ñ), two digits, month 01–12, day 01–31, two letters
            // or digits, then a digit or A. Combined with the length check, 12 characters means 3
            // letters and 13 means 4; "ABCD850101XY1" passes as 13, while "ABCD851301XY1" fails on
            // month 13.
            Pattern p = Pattern.compile("^[A-Z&Ñ]{3,4}[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])[A-Z0-9]{2}[0-9A]$");
            Matcher m = p.matcher(rfc.getText().toString());
            if(!m.matches()){
                Toast.makeText(this, "Para continuar, ingresa un RFC valido", Toast.LENGTH_SHORT).show();
                return;
            }

            rfcModel.setRfc(rfc.getText().toString());
            rfcModel.setRazonSocial(razonSocial.getText().toString());

            // The model travels as a Serializable extra under "RFC", the key
            // ActualizarRFC2Activity reads; request 300 lets a successful send close this screen
            // too.
            Intent intent = new Intent(this, ActualizarRFC2Activity.class);
            intent.putExtra("RFC", rfcModel);
            startActivityForResult(intent, 300);
        }else{
            Toast.makeText(this, "Para continuar, llena todos los campos", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanner returned a photo: its path from UtilsTramites.getFotoTomada is appended, the
        // list saved, and the confirm screen opened.
        if(requestCode == 100 && resultCode == RESULT_OK){
            String path = UtilsTramites.getFotoTomada(this);
            comprobante.add(path);
            UtilsTramites.guardarFotos(this, comprobante);
            Intent intent = new Intent(this, ConfirmarComprobanteActivity.class);
            startActivityForResult(intent, 200);
        }else if(requestCode == 200 && resultCode == RESULT_OK){
            // After confirmation the saved list replaces the local one, picking up whatever the
            // confirm screen stored.
            comprobante = UtilsTramites.getFotos(this);
        }else if(requestCode == 200 && resultCode == RESULT_FIRST_USER){
            comprobante = UtilsTramites.getFotos(this);
            Intent intent = new Intent(this, EscaneaComprobanteActivity.class);
            startActivityForResult(intent, 100);
        }else if(requestCode == 300 && resultCode == RESULT_OK){
            finish();
        }

        // Runs for every result, cancelled ones included, so the icon always matches the current
        // list.
        actualizarInterfaz();

    }

    public void showMenu(@Nullable View v){
        finish();
    }

    @Override
    public void onSuccessRequest(JSONObject response, int requestCode) {

        // Account-info reply: personaMoral is read from the "response" object, and a missing key
        // or wrong type falls back to false.
        if(requestCode == 1){
            try{
                JSONObject jsonObject = response.getJSONObject("response");

                isMoral = jsonObject.getBoolean("personaMoral");



            }catch(Exception ex){
                isMoral = false;
            }

            // The flag is shown in a toast and the method returns, so this reply never reaches the
            // message dialog below.
            Toast.makeText(this, "Moral: " + (isMoral ? "SI" : "NO"), Toast.LENGTH_SHORT).show();
            return;
        }


        try{
            // For any other request code the server message goes into a non-cancelable dialog
            // whose button finishes the screen; without a message a toast is shown and the screen
            // finishes.
            String message = response.getString("message");

            WizzDialogOK wizzDialogOK = new WizzDialogOK();
            wizzDialogOK.setCancelable(false);
            wizzDialogOK.setParameters(message, "Aceptar", 17, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            wizzDialogOK.show(getSupportFragmentManager(), "");
        }catch(Exception ex){
            Toast.makeText(this, "Información enviada correctamente.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int requestCode) {


        // A failed account-info call counts as not moral, which leaves the 13-character rule and
        // '&' removal in effect.
        if(requestCode == 1){
            isMoral = false;
            Toast.makeText(this, "Moral: " + (isMoral ? "SI" : "NO"), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Both spinners share this listener and are told apart by view id; position 0 clears the
        // matching field to null.
        if(position == 0){
            if(parent.getId() == R.id.spinnerRegimen){
                rfcModel.setRegimenFiscal(null);
            }else if(parent.getId() == R.id.spinnerCFDI){
                rfcModel.setCfdi(null);
            }
        }else{

            if(parent.getId() == R.id.spinnerRegimen){
                rfcModel.setRegimenFiscal(itemsSpinnerRegimen.get(position));
            }else if(parent.getId() == R.id.spinnerCFDI){
                rfcModel.setCfdi(itemsSpinnerCFDI.get(position));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
