/*
 * Runs a complaint form: it loads complaint reasons into a spinner, collects who attended, a
 * description, and a date and time from picker dialogs, and submits them. One GeneralRequester
 * handles both calls, tagged 0 for the reason list and 1 for the submission, and the delegate
 * callbacks branch on that tag. The date and time strings are set only by the picker callbacks and
 * copied to the screen by actualizarInterfaz. Each request is made once TokenView gives a non-null
 * token.
 */
package mx.talrilix.app.Tramites.Quejas;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.R;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuejasActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,GeneralRequester.GeneralRequesterDelegate, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private GeneralRequester requester;
    private Spinner spinner;
    private ArrayAdapter adapter;
    private ArrayList<String> itemsSpinner = new ArrayList<>();
    private EditText quienAtendio;
    private EditText descripcion;
    private TextView hora;
    private TextView fecha;
    /**
     * queja is null until the first selection and "" for the placeholder; date is dd/MM/yyyy and
     * time is HH:mm, both null until picked.
     */
    private String queja,date,time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quejas);
        ((TextView) findViewById(R.id.h_title)).setText("Quejas");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.BLACK);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_amarillo));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.BLACK);
        spinner = findViewById(R.id.spinner);
        quienAtendio = findViewById(R.id.quienAtendio);
        descripcion = findViewById(R.id.descripcion);
        fecha = findViewById(R.id.fecha);
        hora = findViewById(R.id.hora);
        requester = new GeneralRequester(this,this);

        // The placeholder sits at index 0 so that spinner positions line up with itemsSpinner
        // indices.
        itemsSpinner.add("- Selecciona -");
        spinner.setOnItemSelectedListener(this);
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, itemsSpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        try{
            // This observer is never removed, so every new non-null token value requests the
            // reason list again.
            ViewModelProviders.of(QuejasActivity.this).get(TokenView.class).getToken().observe(QuejasActivity.this, new Observer<Token>() {
                @Override
                public void onChanged(@Nullable Token token) {
                    if (token != null) {
                        requester.getOpcionesTramites(token.getAccessToken(),0);

                    }
                }
            });
        }catch (Exception e){

        }
        // Both strings are still null in onCreate, so this call leaves the layout's default text.
        actualizarInterfaz();

    }


    /**
     * A label is overwritten only when its value is non-empty, so each label keeps its default
     * text until something is picked.
     */
    public void actualizarInterfaz(){
        if(date != null && date.length() > 0){
            fecha.setText(date);
        }
        if(time != null && time.length() > 0){
            hora.setText(time);
        }
    }

    public void openFecha(View v){
        Utils.hideKeyboard(this);
        Calendar now = Calendar.getInstance();
            // Opens on today and limits picks to the last year: d is now minus one year (the
            // minimum) and c is now (the maximum).
            DatePickerDialog dpd = DatePickerDialog.newInstance(QuejasActivity.this,now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));
            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Calendar d = Calendar.getInstance();
            d.add(Calendar.YEAR,-1);
            dpd.setMinDate(d);
            dpd.setMaxDate(c);
            dpd.show(getSupportFragmentManager(),"Datepickerdialog");
    }

    public void openHora(View v){
        Utils.hideKeyboard(this);
        Calendar now = Calendar.getInstance();
        // The last argument true selects 24-hour mode; seconds are passed in, but onTimeSet drops
        // them.
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                QuejasActivity.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                true
        );
        tpd.show(getSupportFragmentManager(),"Datepickerdialog");
    }

    /**
     * Only closes the activity; onCreate sets the back-arrow image on this header icon.
     */
    public void showMenu(View v){
        finish();
    }
    /**
     * Rebuilds the list in place with the placeholder first, so position i stays
     * itemsSpinner.get(i). A missing "motivosQuejas" key throws before the clear and leaves the
     * old list.
     */
    public void parseMotivos(JSONObject json){
        try{
            JSONArray array = json.getJSONArray("motivosQuejas");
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
    public void onSuccessRequest(JSONObject jsonObject, int type) {
        if(type == 0){
            parseMotivos(jsonObject);
        }else if(type == 1) {

            try {
                String message = jsonObject.getString("message");
                WizzDialogOK dialogOK = new WizzDialogOK();
                dialogOK.setCancelable(false);
                // The button closes the activity. If "message" is missing, the catch shows a fixed
                // toast and also finishes.
                dialogOK.setParameters(message, "Aceptar",17f, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                dialogOK.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
                Toast.makeText(QuejasActivity.this,"Informaci\u00f3n enviada correctamente.",Toast.LENGTH_SHORT).show();
                finish();

            }
        }

    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int type) {
        // Without reasons the form can't be filled, so a type 0 failure closes the screen; a type
        // 1 failure only shows a toast and keeps the entries for another try.
        if(type == 0){
            Toast.makeText(QuejasActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            finish();
        }else if(type == 1) {
            Toast.makeText(QuejasActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    public void solicitarAjuste(View view){
        Utils.hideKeyboard(this);
        // Any missing field, date or time falls through the nested checks to the toast at the end;
        // only the full path returns before it.
        if(queja != null && queja.length() > 0 && quienAtendio.getText().toString().length() > 0 && descripcion.getText().toString().length()>0){
            if(date != null && date.length() > 0){
                if(time != null && time.length() > 0){
                    try{
                        // Sent from inside the observer: it waits for a non-null token, then
                        // removes itself, so each press sends once.
                        final LiveData<Token> tokenData = ViewModelProviders.of(QuejasActivity.this).get(TokenView.class).getToken();
                        tokenData.observe(QuejasActivity.this, new Observer<Token>() {
                            @Override
                            public void onChanged(@Nullable Token token) {
                                if (token != null) {
                                    tokenData.removeObserver(this);
                                    // The fields are read when the token arrives, and type 1
                                    // routes the reply to the submission branches.
                                    requester.sendQueja(token.getAccessToken(),queja,quienAtendio.getText().toString(),date,time,descripcion.getText().toString(),1);

                                }
                            }
                        });
                    }catch (Exception e){

                    }
                    return;
                }
            }
        }
        Toast.makeText(QuejasActivity.this,"Para continuar, llena todos los campos",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Pads both parts to two digits, so hour 9 and minute 5 give "09:05".
        time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        actualizarInterfaz();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, hence the +1: day 7, monthOfYear 2 and year Y give "07/03/Y".
        date = String.format("%02d",dayOfMonth)+ "/" + String.format("%02d",(monthOfYear + 1))  + "/" +  year;
        actualizarInterfaz();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the placeholder, so it stores "", which solicitarAjuste rejects.
        if(i==0){
            queja  = "";
        }else{
            queja = itemsSpinner.get(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
