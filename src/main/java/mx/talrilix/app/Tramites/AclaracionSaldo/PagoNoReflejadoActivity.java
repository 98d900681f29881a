/*
 * Collects the report from four text inputs and the date and time pickers, keeps the receipt
 * photos as strings in comprobante, and sends everything through GeneralRequester once every field
 * is filled. Photos pass between this screen and the capture and confirmation screens through
 * UtilsTramites storage. A capture (request 100) adds the new photo, saves the set and opens
 * confirmation (request 200), and the confirmation result reloads the set. enviar waits for a
 * stored token and then posts with request id 1. onSuccessRequest and onFailureRequest show the
 * outcome in a dialog.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Reports a payment that is not reflected on the account: place, amount, date and time of the
 * payment, its reference and beneficiary, and a photo of the receipt (request id 1).
 */
public class PagoNoReflejadoActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private GeneralRequester requester;
    private EditText lugarPago, monto, referencia, beneficiario;
    private TextView fecha, hora;
    private String date, time;
    /**
     * Replaced rather than appended when the confirmation screen returns, so deletions made there
     * take effect here.
     */
    private ArrayList<String> comprobante = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_no_reflejado);

        // Photos of an earlier trámite must not travel with this one.
        UtilsTramites.borrarValores(this);
        // The activity serves both as the context and as the delegate that receives the result
        // callbacks.
        requester = new GeneralRequester(this, this);

        ((TextView) findViewById(R.id.h_title)).setText("Pago no reflejado");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_azul));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        lugarPago = findViewById(R.id.lugarPago);
        monto = findViewById(R.id.monto);
        referencia = findViewById(R.id.referencia);
        beneficiario = findViewById(R.id.beneficiario);
        fecha = findViewById(R.id.fecha);
        hora = findViewById(R.id.hora);
        // Draws the initial state: the date and time keep the layout's text, and the attach icon
        // shows adjuntar until a photo exists.
        actualizarInterfaz();
    }

    /**
     * Called after every change of date, time or photos. A null date or time leaves the field's
     * current text.
     */
    public void actualizarInterfaz() {
        if (date != null) {
            fecha.setText(date);
        }
        if (time != null) {
            hora.setText(time);
        }
        ((ImageView) findViewById(R.id.check)).setImageResource(comprobante.size() > 0 ? R.drawable.selected : R.drawable.adjuntar);
    }

    /**
     * Opens the picker on today. The selectable range runs from the same day and month one year
     * earlier up to today.
     */
    public void openFecha(View v) {
        Utils.hideKeyboard(this);
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // A separate Calendar is needed: moving now back a year would also move the maximum,
        // because setMaxDate receives now.
        Calendar minimo = Calendar.getInstance();
        minimo.add(Calendar.YEAR, -1);
        dpd.setMinDate(minimo);
        dpd.setMaxDate(now);
        dpd.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    public void openHora(View v) {
        Utils.hideKeyboard(this);
        Calendar now = Calendar.getInstance();
        // 24-hour mode with the current time preselected. The seconds are passed in but dropped in
        // onTimeSet.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);
        tpd.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1. For example, dayOfMonth 5 and
        // monthOfYear 2 give 05/03/ followed by the year.
        date = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year;
        actualizarInterfaz();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // HH:mm with zero padding, so hour 9 and minute 7 give 09:07. The second is not kept.
        time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        actualizarInterfaz();
    }

    public void adjuntar(View view) {
        Utils.hideKeyboard(this);
        // With photos already taken, the current set is saved so that confirmation shows it. With
        // none, the tap goes straight to capture.
        if (comprobante.size() > 0) {
            UtilsTramites.guardarFotos(this, comprobante);
            startActivityForResult(new Intent(this, ConfirmarComprobanteActivity.class), 200);
        } else {
            startActivityForResult(new Intent(this, EscaneaComprobanteActivity.class), 100);
        }
    }

    public void enviar(View view) {
        Utils.hideKeyboard(this);
        // The texts are trimmed, so input made only of spaces counts as empty. At least one photo
        // is required.
        if (texto(lugarPago).isEmpty() || texto(monto).isEmpty() || texto(referencia).isEmpty()
                || texto(beneficiario).isEmpty() || date == null || time == null || comprobante.size() < 1) {
            Toast.makeText(this, "Para continuar, llena todos los campos", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The token arrives as LiveData. The observer removes itself on the first non-null
            // token, so the request is sent once per observer, while a null emission keeps it
            // waiting.
            final LiveData<Token> tokenData = ViewModelProviders.of(this).get(TokenView.class).getToken();
            tokenData.observe(this, new Observer<Token>() {
                @Override
                public void onChanged(@Nullable Token token) {
                    if (token != null) {
                        tokenData.removeObserver(this);
                        // The fields are read when the token arrives, not when the button was
                        // tapped.
                        requester.enviarPagoNoReflejado(token.getAccessToken(), texto(lugarPago), texto(monto), date, time,
                                texto(referencia), texto(beneficiario), comprobante, 1);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private String texto(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture appends the new photo and opens confirmation at once. A cancelled
        // capture falls through and only redraws.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            comprobante.add(UtilsTramites.getFotoTomada(this));
            UtilsTramites.guardarFotos(this, comprobante);
            startActivityForResult(new Intent(this, ConfirmarComprobanteActivity.class), 200);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Confirmation accepted: reload the possibly edited set from storage.
            comprobante = UtilsTramites.getFotos(this);
        } else if (requestCode == 200 && resultCode == RESULT_FIRST_USER) {
            // RESULT_FIRST_USER from confirmation asks for another photo. The set is reloaded
            // first, so the next capture is appended to the edited set.
            comprobante = UtilsTramites.getFotos(this);
            startActivityForResult(new Intent(this, EscaneaComprobanteActivity.class), 100);
        }
        // Runs for every result, including cancelled ones, so the attach icon always matches
        // comprobante.
        actualizarInterfaz();
    }

    public void showMenu(View v) {
        finish();
    }

    @Override
    public void onSuccessRequest(JSONObject results, int id) {
        // Only request 1 is handled; results for other ids are ignored.
        if (id == 1) {
            try {
                WizzDialogOK d = new WizzDialogOK();
                // Not cancelable, so the screen closes only through the dialog's button, which
                // finishes it.
                d.setCancelable(false);
                // A response without message makes getString throw, and the catch below then shows
                // a generic toast and closes the screen.
                d.setParameters(results.getString("message"), "Aceptar", 17, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                d.show(getSupportFragmentManager(), "");
            } catch (Exception ex) {
                Toast.makeText(this, "Información enviada correctamente.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int id) {
        try {
            // A 409 shows the server message in a dialog that must be acknowledged. Any other
            // error uses the dismissable no-coverage dialog. The screen stays open in both cases,
            // so the user can send again.
            if (error.getCode() == 409) {
                WizzDialogOK d = new WizzDialogOK();
                d.setParameters(error.getMessage());
                d.setCancelable(false);
                d.show(getSupportFragmentManager(), "error");
            } else {
                IzziDialogNoCobertura dialog = new IzziDialogNoCobertura();
                dialog.setMessage(error.getMessage());
                dialog.setCancelable(true);
                dialog.show(getSupportFragmentManager(), "error");
            }
        } catch (Exception ex) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
