/*
 * Lets the user pick a new date and time slot for a technical visit order and submit the change.
 * Picking a date (onDateSet) clears the slot list and, once a stored access token is available,
 * asks the server for the free slots on that date with request id 0. onSuccessRequest then fills
 * the spinner from the reply. reprogramar asks for confirmation and sends the new date and slot
 * with request id 1, and a successful reply ends the activity with RESULT_OK. Replies arrive
 * through onSuccessRequest and onFailureRequest, which tell the two calls apart only by that id.
 */
package mx.talrilix.app.Tramites.VisitaTecnica;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogConfirmarVisitaTecnica;
import mx.talrilix.app.Global.IzziDialogExitoProceso;
import mx.talrilix.app.R;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReprogramacionVisitaActivity extends AppCompatActivity implements
        GeneralRequester.GeneralRequesterDelegate, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
    private TextView ordenText;
    private TextView fechaText;
    private TextView fechaTextPicker;
    private TextView horaText;
    /**
     * Order received from the caller; its number identifies the order in both server requests.
     */
    private Orden orden;
    /**
     * Created with this activity as delegate, so every reply arrives in onSuccessRequest or
     * onFailureRequest.
     */
    private GeneralRequester requester;
    private Spinner spinner;
    /**
     * Backing list of aa; index 0 always holds the "- Hora -" placeholder, and the server slots
     * follow it in reply order.
     */
    private ArrayList<String> itemsSpinner = new ArrayList<String>();
    private ArrayAdapter aa;
    /**
     * Null until a real slot is chosen; selecting position 0 resets it to null.
     */
    private String horaSelected;
    /**
     * Day/month/year text built in onDateSet, null until a date is picked; it is sent unchanged to
     * both requests.
     */
    private String fechaSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprogramacion_visita);
        requester = new GeneralRequester(this, this);
        ((TextView) findViewById(R.id.h_title)).setText("Reprogramación de Visita técnica");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.WHITE);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_naranja));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        ordenText = findViewById(R.id.orden);
        fechaText = findViewById(R.id.fecha);
        horaText = findViewById(R.id.hora);
        fechaTextPicker = findViewById(R.id.fechaText);
        spinner = findViewById(R.id.spinner);

        // The caller must put the order under the "ORDEN" extra; it is read without a null check,
        // so every later use of orden assumes it is present.
        orden = (Orden)getIntent().getExtras().getSerializable("ORDEN");

        System.out.println(orden.toString());

        ordenText.setText(orden.getOrderNumber());
        // Keeps only the text before the first space, so a value like "A B" shows as "A".
        fechaText.setText(orden.getRequestShipDate().split(" ")[0]);
        horaText.setText(orden.getCvTimeSlot());

        // Gives the spinner a first entry that is not a slot; onItemSelected maps it to no
        // selection.
        itemsSpinner.add("- Hora -");

        spinner.setOnItemSelectedListener(this);

        aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item, itemsSpinner);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(aa);

    }

    /**
     * The picker opens on today, but only days from tomorrow through four weeks from now can be
     * chosen.
     */
    public void openFecha(View view) {
        Utils.hideKeyboard(ReprogramacionVisitaActivity.this);

        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        Calendar tomorrow = Calendar.getInstance();
        // Adding to DAY_OF_WEEK moves the calendar forward one day, rolling over month ends.
        tomorrow.add(Calendar.DAY_OF_WEEK, 1);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.WEEK_OF_MONTH, 4);

        dpd.setMinDate(tomorrow);

        dpd.setMaxDate(c);

        dpd.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Runs after every date pick. The list and horaSelected are reset before the new request, so a
     * slot fetched for an earlier date cannot be sent with the new one.
     */
    public void actualizarInterfaz() {
        if(fechaSelected != null) {
            fechaTextPicker.setText(fechaSelected);

            itemsSpinner.clear();
            itemsSpinner.add("- Hora -");
            horaSelected = null;

            aa.notifyDataSetChanged();
            try{
                TokenView model = ViewModelProviders.of(ReprogramacionVisitaActivity.this).get(TokenView.class);
                final LiveData<Token> tokenData = model.getToken();
                // The token may still be loading. The observer waits for a non-null value and
                // removes itself first, so the slot request is sent only once per pick.
                tokenData.observe(ReprogramacionVisitaActivity.this, new Observer<Token>() {
                    @Override
                    public void onChanged(@Nullable Token user) {
                        if (user != null) {
                            tokenData.removeObserver(this);
                            // Request id 0 tells onSuccessRequest to treat the reply as the slot
                            // list.
                            requester.getHorariosDisponibles(user.getAccessToken(), orden.getOrderNumber(), fechaSelected, 0);
                        }
                    }
                });
            }catch(Exception e) {}
        }
    }

    public void reprogramar(View view) {
        // Both a date and a real slot are needed; otherwise only a Toast is shown and nothing is
        // sent.
        if(fechaSelected != null && horaSelected != null) {

            final IzziDialogConfirmarVisitaTecnica izziDialogConfirmarVisitaTecnica = new IzziDialogConfirmarVisitaTecnica();
            izziDialogConfirmarVisitaTecnica.setParameters("Tu Visita técnica con número <b>" + orden.getOrderNumber() + "</b><br></br>Será reprogramada con los siguientes datos:", "Continuar", "Cancelar", fechaSelected, horaSelected, 0f, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    izziDialogConfirmarVisitaTecnica.dismiss();
                    try{
                        TokenView model = ViewModelProviders.of(ReprogramacionVisitaActivity.this).get(TokenView.class);
                        final LiveData<Token> tokenData = model.getToken();
                        // Same one-shot token wait as in actualizarInterfaz, started only after
                        // the user presses Continuar.
                        tokenData.observe(ReprogramacionVisitaActivity.this, new Observer<Token>() {
                            @Override
                            public void onChanged(@Nullable Token user) {
                                if (user != null) {
                                    tokenData.removeObserver(this);
                                    // Request id 1 routes the reply to the success-dialog branch
                                    // of onSuccessRequest.
                                    requester.reprogramarOrden(user.getAccessToken(), orden.getOrderNumber(), fechaSelected, horaSelected, 1);
                                }
                            }
                        });
                    }catch(Exception e) {}
                }}, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    izziDialogConfirmarVisitaTecnica.dismiss();
                }
            }, "¿Deseas continuar en ese nuevo horario?");
            izziDialogConfirmarVisitaTecnica.setCancelable(false);
            izziDialogConfirmarVisitaTecnica.show(getSupportFragmentManager(), "asdsa");
        }else {
            Toast.makeText(this, "Para continuar ingresa toda la información.", Toast.LENGTH_SHORT).show();
        }
    }

    public void showMenu(View view) {
        finish();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Day and month are zero-padded and the zero-based month is shifted by one, so day 5,
        // monthOfYear 2 and year Y give "05/03/Y".
        fechaSelected = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year  ;
        actualizarInterfaz();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is the placeholder; any other position indexes the slot text directly because
        // the adapter shows itemsSpinner in order.
        if(position == 0)
            horaSelected = null;
        else
            horaSelected = itemsSpinner.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSuccessRequest(JSONObject jsonResponse, int requestIDD) {
        if(requestIDD == 0) {
            try {
                // Expects a "response" object holding a "timeSlots" array of strings; each one is
                // appended after the placeholder.
                JSONArray array = jsonResponse.getJSONObject("response").getJSONArray("timeSlots");

                for(int i = 0; i < array.length(); i++) {
                    itemsSpinner.add(array.getString(i));
                }
                aa.notifyDataSetChanged();
            } catch (Exception e){}
        } else if(requestIDD == 1) {
            try {
                final IzziDialogExitoProceso izziDialogExitoProceso = new IzziDialogExitoProceso();
                // Line breaks in the server message become HTML breaks and the word
                // "reprogramación" is bolded for the dialog.
                izziDialogExitoProceso.setParameters(jsonResponse.getString("message").replace("\n", "<br></br>").replace("reprogramación", "<b>reprogramación</b>"), "Aceptar", "", 0f, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        izziDialogExitoProceso.dismiss();
                        Intent intent = new Intent();
                        // RESULT_OK tells the caller the change went through;
                        // VisitaTecnicaActivity closes itself when it receives it.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        izziDialogExitoProceso.dismiss();
                    }
                });
                izziDialogExitoProceso.setCancelable(false);
                izziDialogExitoProceso.show(getSupportFragmentManager(), "asd");
            } catch (Exception e) {}
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int requestID) {
        // Both request ids show the server error in a dialog; only the rescheduling branch falls
        // back to a Toast when the dialog cannot be shown.
        if(requestID == 0) {
            try {
                WizzDialogOK alert = new WizzDialogOK();
                alert.setParameters(error.getMessage());
                alert.setCancelable(false);
                alert.show(getSupportFragmentManager(), "asd");
            } catch(Exception ee) {}
        }else if(requestID == 1) {
            try {
                WizzDialogOK alert = new WizzDialogOK();
                alert.setParameters(error.getMessage());
                alert.setCancelable(false);
                alert.show(getSupportFragmentManager(), "asd");
            } catch (Exception e) {
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
