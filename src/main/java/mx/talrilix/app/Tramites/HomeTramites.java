/*
 * Menu of service requests. Some entries open their screen directly. cambioRFC, cambioDomicilio
 * and portabilidad first read the stored token and ask the requester whether a case is already
 * open, and visitaTecnica asks for open orders. onSuccessRequest sends tipoRequest 0 to parseOrden
 * and other values to parseValidacion. parseValidacion then either shows an in-progress dialog or
 * calls the original method again with a null view to open the screen.
 */
package mx.talrilix.app.Tramites;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.AclaracionSaldoHomeActivity;
import mx.talrilix.app.Tramites.ActualizarRFC.ActualizarRfcActivity;
import mx.talrilix.app.Tramites.CambioDomicilio.CambioDomicilioHomeActivity;
import mx.talrilix.app.Tramites.Portabilidad.PortabilidadHomeActivity;
import mx.talrilix.app.Tramites.Quejas.QuejasActivity;
import mx.talrilix.app.Tramites.Seguimiento.SeguimientoActivity;
import mx.talrilix.app.Tramites.VisitaTecnica.Orden;
import mx.talrilix.app.Tramites.VisitaTecnica.VisitaTecnicaActivity;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;

import org.json.JSONObject;

public class HomeTramites extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate {

    /**
     * Created once in onCreate and shared by all request methods.
     */
    private GeneralRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tramites);
        ((TextView) findViewById(R.id.h_title)).setText("Mis trámites");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_naranja));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        requester = new GeneralRequester(this, this);

    }

    public void showMenu(View v) {
        finish();
    }

    public void autoinstalacion(View view) {

    }

    public void aclaracionSaldo(View view) {
        Intent intent = new Intent(this, AclaracionSaldoHomeActivity.class);
        startActivity(intent);
    }

    /**
     * A click passes a non-null view and starts the open-case check with type 1. parseValidacion
     * calls it with null to skip the check and open ActualizarRfcActivity.
     */
    public void cambioRFC(View view) {
        if (view != null) {
            try {
                TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
                final LiveData<Token> tokenData = view1Modelo.getToken();
                // The observer removes itself on the first non-null token, so only one request is
                // sent per registration; while the token is null it keeps waiting.
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            requester.validaCasoAbierto(token.getAccessToken(), "Actualizar RFC", 1);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, ActualizarRfcActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same two-path pattern with type 2, opening CambioDomicilioHomeActivity.
     */
    public void cambioDomicilio(View view) {
        if (view != null) {
            try {
                TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
                final LiveData<Token> tokenData = view1Modelo.getToken();
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            requester.validaCasoAbierto(token.getAccessToken(), "Cambio de Domicilio", 2);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, CambioDomicilioHomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same pattern with type 3, opening PortabilidadHomeActivity.
     */
    public void portabilidad(View view) {
        if (view != null) {
            try {
                TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
                final LiveData<Token> tokenData = view1Modelo.getToken();
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            requester.validaCasoAbierto(token.getAccessToken(), "Portabilidad", 3);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, PortabilidadHomeActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Has no null-view path. It always asks for open orders with request type 0, which
     * onSuccessRequest routes to parseOrden.
     */
    public void visitaTecnica(View view) {
        try {
            TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
            final LiveData<Token> tokenData = view1Modelo.getToken();
            tokenData.observe(this, new Observer<Token>() {
                @Override
                public void onChanged(Token token) {
                    if (token != null) {
                        tokenData.removeObserver(this);
                        requester.obtenerOrdenesAbiertas(token.getAccessToken(), 0);
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    public void seguimiento(View view) {
        Intent intent = new Intent(this, SeguimientoActivity.class);
        startActivity(intent);
    }

    public void queja(View view) {
        Intent intent = new Intent(this, QuejasActivity.class);
        startActivity(intent);
    }


    /**
     * Builds an Orden from the "response" object and passes it to VisitaTecnicaActivity under the
     * ORDEN extra. A missing object or any failure while building it shows a generic error toast
     * instead.
     */
    public void parseOrden(JSONObject response) {
        try {
            Orden orden = new Orden(response.getJSONObject("response"));
            Intent intent = new Intent(this, VisitaTecnicaActivity.class);
            intent.putExtra("ORDEN", orden);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, "Ocurrio un error, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blocks the request only when code is "200" and response.businessCase.id is non-empty,
     * showing the in-progress dialog and returning. Any other result, including a null response,
     * reaches the switch and opens the screen for tipoTramite.
     */
    public void parseValidacion(JSONObject response, int tipoTramite) {
        String nombreCaso = "";
        if (response != null) {

            try {
                // A missing level leaves nombreCaso empty, which counts as no open case.
                nombreCaso = response.getJSONObject("response").getJSONObject("businessCase").getString("id");

            } catch (Exception e) {
            }

            try {
                // If "code" is missing, the exception is swallowed and the switch still runs.
                if (response.getString("code").equals("200") && !nombreCaso.equals("")) {
                    IzziDialogNoCobertura simpleDialog = new IzziDialogNoCobertura();
                    simpleDialog.setMessage("Hay un trámite en proceso, te recomendamos comunicarte con nosotros");
                    simpleDialog.setCancelable(true);
                    simpleDialog.show(getSupportFragmentManager(), "asd");
                    return;
                }
            } catch (Exception e) {
            }

        }
        // Type 0 never arrives here through onSuccessRequest, which routes it to parseOrden;
        // values outside 1 to 3 do nothing.
        switch (tipoTramite) {
            case 1:
                cambioRFC(null);
                break;
            case 2:
                cambioDomicilio(null);
                break;
            case 3:
                portabilidad(null);
                break;
        }
    }

    @Override
    public void onSuccessRequest(JSONObject response, int tipoRequest) {
        // 0 is the open-orders request from visitaTecnica; 1 to 3 are open-case checks.
        if (tipoRequest == 0) {
            parseOrden(response);
        } else {
            parseValidacion(response, tipoRequest);
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int tipoRequest) {
        try {
            IzziDialogNoCobertura simpleDialog = new IzziDialogNoCobertura();
            simpleDialog.setMessage(error.getMessage());
            simpleDialog.setCancelable(true);
            simpleDialog.show(getSupportFragmentManager(), "asd");

        } catch (Exception e) {
            if (tipoRequest == 0)  {
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
            else {
                parseValidacion(null, tipoRequest);
            }
        }
    }
}
