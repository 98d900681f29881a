/*
 * Lets the user pick one of three balance-clarification requests and opens its screen only after
 * checking for an open case. A button click passes a non-null view, which reads the stored token
 * and asks the requester to validate. The request callbacks feed parseValidacion, which either
 * shows an in-progress dialog or calls the same click method again with a null view to start the
 * matching activity. The numbers 1, 2 and 3 tie each click method to its case in the switch.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.CargosNoReconocidos.CargoNoReconocidoActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.RembolsoFalloServicio.RembosoFalloServicioActivity;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;

import org.json.JSONObject;

public class AclaracionSaldoHomeActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate {
    private GeneralRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aclaracion_saldo_home);

        // Created once in onCreate and reused by all three click handlers.
        requester = new GeneralRequester(this, this);

        ((TextView) findViewById(R.id.h_title)).setText("Aclaración de saldo");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 0, 0, 0));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_amarillo));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.BLACK);

    }

    /**
     * Has two callers. A click passes a non-null view and starts the open-case check.
     * parseValidacion calls it with null once nothing blocks it, which skips the check and opens
     * PagoNoReflejadoActivity.
     */
    public void pagoNoReflejado(View view) {
        if (view != null) {
            try {
                TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
                final LiveData<Token> tokenData = view1Modelo.getToken();
                // The observer detaches itself on the first non-null token, so a later token
                // change does not send a second validation; while the token is null it keeps
                // waiting.
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            // The 1 here selects case 1 in parseValidacion.
                            requester.validaCasoAbierto(token.getAccessToken(), "Pago no reflejado", 1);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, PagoNoReflejadoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same two-path pattern as pagoNoReflejado, with 2 as its case number and
     * CargoNoReconocidoActivity as the destination.
     */
    public void pagoNoReonocido(View view) {
        if (view != null) {
            try {
                TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
                final LiveData<Token> tokenData = view1Modelo.getToken();
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            requester.validaCasoAbierto(token.getAccessToken(), "Pago no reconocido", 2);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, CargoNoReconocidoActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Same pattern with case 3, opening RembosoFalloServicioActivity.
     */
    public void rembolsoFallaServicio(View view) {
        if (view != null) {
            try {
                TokenView view1Modelo = ViewModelProviders.of(this).get(TokenView.class);
                final LiveData<Token> tokenData = view1Modelo.getToken();
                tokenData.observe(this, new Observer<Token>() {
                    @Override
                    public void onChanged(Token token) {
                        if (token != null) {
                            tokenData.removeObserver(this);
                            requester.validaCasoAbierto(token.getAccessToken(), "Dias sin senal", 3);
                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, RembosoFalloServicioActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The header back icon closes this screen.
     */
    public void showMenu(View v) {
        finish();
    }

    /**
     * Decides whether a request may go ahead. With code "200" and response.businessCase.id
     * present, it shows the dialog and stops. Code "200" without that id, any other code, a
     * missing field or a null response all fall through and open the screen for tipoTramite.
     */
    public void parseValidacion(JSONObject response, int tipoTramite) {
        String nombreCaso = "";
        if (response != null) {

            try {
                // A missing level anywhere in this path is swallowed, which leaves nombreCaso
                // empty, so the case counts as not open.
                nombreCaso = response.getJSONObject("response").getJSONObject("businessCase").getString("id");

            } catch (Exception e) {
            }

            try {
                // Both a 200 code and a non-empty case id are needed to block. If "code" is
                // absent, the exception is swallowed and the flow continues to the switch.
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
        // Values other than 1 to 3 match no case and do nothing.
        switch (tipoTramite) {
            case 1:
                pagoNoReflejado(null);
                break;
            case 2:
                pagoNoReonocido(null);
                break;
            case 3:
                rembolsoFallaServicio(null);
                break;
        }
    }

    @Override
    public void onSuccessRequest(JSONObject response, int tipoRequest) {
        parseValidacion(response, tipoRequest);

    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int tipoRequest) {
        // A failed check is treated like no open case, so the screen still opens.
        parseValidacion(null, tipoRequest);
    }
}
