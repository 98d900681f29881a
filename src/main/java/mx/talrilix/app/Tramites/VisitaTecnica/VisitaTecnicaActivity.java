/*
 * Shows a technical visit order and offers the actions it allows: confirming, cancelling or
 * rescheduling. Confirming happens here through a confirmation dialog and a requester call with id
 * 0, and its success dialog closes this screen and opens the main user screen. Cancelling and
 * rescheduling open CancelarVisitaActivity or ReprogramacionVisitaActivity with the order and
 * request code 100. This screen closes when either of them returns RESULT_OK.
 */
package mx.talrilix.app.Tramites.VisitaTecnica;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogConfirmarVisitaTecnica;
import mx.talrilix.app.Global.IzziDialogExitoProceso;
import mx.talrilix.app.R;
import mx.talrilix.app.UserMainActivity;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;

import org.json.JSONObject;

public class VisitaTecnicaActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate {
    private TextView ordenText;
    private TextView fechaText;
    private TextView horaText;
    private RelativeLayout cancelar;
    private RelativeLayout reprogramar;
    private RelativeLayout validar;
    /**
     * Order passed in under "ORDEN"; it is forwarded unchanged to the cancel and reschedule
     * screens.
     */
    private Orden orden;
    private GeneralRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visita_tecnica);
        // With this activity as delegate, the confirmation reply comes back to onSuccessRequest or
        // onFailureRequest.
        requester = new GeneralRequester(this, this);
        ((TextView) findViewById(R.id.h_title)).setText("Visita técnica");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.WHITE);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_naranja));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        ordenText = (TextView) findViewById(R.id.orden);
        fechaText = (TextView) findViewById(R.id.fecha);
        horaText = (TextView) findViewById(R.id.hora);
        cancelar = (RelativeLayout) findViewById(R.id.cancelar);
        reprogramar = (RelativeLayout) findViewById(R.id.reprogramar);
        validar = (RelativeLayout) findViewById(R.id.validar);

        // Requires the "ORDEN" extra; it is read without a null check.
        orden = (Orden)getIntent().getExtras().getSerializable("ORDEN");
        System.out.println(orden.toString());

        ordenText.setText(orden.getOrderNumber());
        // Shows only the part of the request date before the first space.
        fechaText.setText(orden.getRequestShipDate().split(" ")[0]);
        horaText.setText(orden.getCvTimeSlot());

        // Each action button stays visible only if the matching order flag allows it; a GONE view
        // cannot be tapped, so its handler is not reached from the layout.
        if(!orden.isCancelable()) {
            cancelar.setVisibility(View.GONE);
        }

        if(!orden.isProgramable()) {
            reprogramar.setVisibility(View.GONE);
        }

        if(!orden.isConfirmable()) {
            validar.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the current date and slot for the user to approve. Confirmar waits for a non-null
     * token, detaches the observer so only one request goes out, and sends the confirmation with
     * request id 0.
     */
    public void confirmar(View view) {
        final IzziDialogConfirmarVisitaTecnica izziDialogConfirmarVisitaTecnica = new IzziDialogConfirmarVisitaTecnica();
        izziDialogConfirmarVisitaTecnica.setParameters("Se confirmará tu Visita técnica con número <b>" + orden.getOrderNumber() + "</b>.", "Confirmar", "Cancelar", orden.getRequestShipDate().split(" ")[0], orden.getCvTimeSlot(), 0f, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                izziDialogConfirmarVisitaTecnica.dismiss();
                try{
                    TokenView model = ViewModelProviders.of(VisitaTecnicaActivity.this).get(TokenView.class);
                    final LiveData<Token> tokenData = model.getToken();
                    tokenData.observe(VisitaTecnicaActivity.this, new Observer<Token>() {
                        @Override
                        public void onChanged(@Nullable Token user) {
                            if (user != null) {
                                tokenData.removeObserver(this);
                                requester.confirmarVisita(user.getAccessToken(), orden.getOrderNumber(), 0);
                            }
                        }
                    });
                }catch(Exception e) {}
            }}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                izziDialogConfirmarVisitaTecnica.dismiss();
            }
        }, null);
        izziDialogConfirmarVisitaTecnica.setCancelable(false);
        izziDialogConfirmarVisitaTecnica.show(getSupportFragmentManager(), "asdsa");
    }

    public void cancelar(View view) {
        Intent intent = new Intent(VisitaTecnicaActivity.this,CancelarVisitaActivity.class);
        intent.putExtra("ORDEN", orden);
        // Request code 100 is the one onActivityResult checks; both child screens share it.
        startActivityForResult(intent, 100);

    }

    public void reprogramar(View view) {
        Intent intent = new Intent(VisitaTecnicaActivity.this,ReprogramacionVisitaActivity.class);
        intent.putExtra("ORDEN", orden);
        startActivityForResult(intent, 100);

    }

    public void showMenu(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen reporting success means the order changed, so this screen closes too; any
        // other request or result code leaves it open.
        if(requestCode == 100 && resultCode == RESULT_OK)
            finish();
    }


    @Override
    public void onSuccessRequest(JSONObject jsonResponse, int requestID) {
        // Only request id 0 is sent from here, so replies with other ids are ignored.
        if(requestID == 0) {
            final Intent i = new Intent(VisitaTecnicaActivity.this,UserMainActivity.class);
            try {
                final IzziDialogExitoProceso izziDialogExitoProceso = new IzziDialogExitoProceso();
                // The word "confirmado" is bolded in the server message; both dialog buttons close
                // this screen and open UserMainActivity.
                izziDialogExitoProceso.setParameters(jsonResponse.getString("message").replace("confirmado", "<b>confirmado</b>"), "Aceptar", "", 0f , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        izziDialogExitoProceso.dismiss();
                        finish();
                        startActivity(i);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        izziDialogExitoProceso.dismiss();
                        finish();
                        startActivity(i);
                    }
                });
                izziDialogExitoProceso.setCancelable(false);
                izziDialogExitoProceso.show(getSupportFragmentManager(), "asd");
            } catch (Exception e) {
                Toast.makeText(this, "Se ha confirmado exitosamente tu orden de Visita técnica", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    @Override
    public void onFailureRequest(ErrorNetwork error, int requestID) {
        // Every failure, whatever its request id, shows the server message in a dialog, falling
        // back to a Toast if the dialog cannot be shown.
        try {
            WizzDialogOK alert = new WizzDialogOK();
            alert.setParameters(error.getMessage());
            alert.setCancelable(false);
            alert.show(getSupportFragmentManager(), "asd");
        } catch(Exception ee) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
