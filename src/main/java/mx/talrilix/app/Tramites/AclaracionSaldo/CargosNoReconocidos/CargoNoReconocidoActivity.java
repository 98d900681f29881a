/*
 * Lets the user flag charges they do not recognise. onCreate requests the account statement with
 * request id -1. parseEdoCuenta builds the list adapter from that reply and drops summary rows.
 * enviar then sends the selected rows and a comment once a stored token is observed. Both replies
 * come back through the GeneralRequester delegate methods, which tell the calls apart only by id:
 * -1 for the statement and 1 for the submission.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo.CargosNoReconocidos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;

import java.util.ArrayList;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.Adaptadores.EstadoCuentaResponse;
import mx.talrilix.app.Tramites.AclaracionSaldo.Adaptadores.PagoNoReconocidoAdapter;
import mx.talrilix.app.TalriLixApplication;
import mx.talrilix.model.MyAccount;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;
import mx.talrilix.util.AES;
import mx.talrilix.util.UtilsLT;

import org.json.JSONObject;

public class CargoNoReconocidoActivity extends AppCompatActivity
    implements GeneralRequester.GeneralRequesterDelegate {

  /**
   * Shared by every network call in this activity, which is passed as its delegate so results
   * return to onSuccessRequest and onFailureRequest.
   */
  private GeneralRequester requester;
  private ListView listView;
  private EditText comentario;
  private EstadoCuentaResponse response;
  private PagoNoReconocidoAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cargo_no_reconocido);
    requester = new GeneralRequester(this, this);
    ((TextView) findViewById(R.id.h_title)).setText("Cargo no reconocido");
    ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
    ((ImageView) findViewById(R.id.show_menu)).setColorFilter((Color.argb(255, 255, 255, 255)));
    ((RelativeLayout) findViewById(R.id.hcontainer))
        .setBackgroundColor(getResources().getColor(R.color.izzi_azul));
    ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);
    listView = findViewById(R.id.listView);
    comentario = findViewById(R.id.comentario);
    // If the account is missing or the request cannot be started, the screen closes with a toast
    // instead of staying empty.
    try {
      MyAccount myAccount = TalriLixApplication.Companion.getCuenta();
      requester.getEstadoCuenta(myAccount.getCvNumberAccount(), -1);
    } catch (Exception ex) {
      Toast.makeText(this, "Ocurrio un error, intenta más tarde", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  /**
   * Reached from onSuccessRequest for id -1, and expects the statement payload under a "response"
   * key.
   */
  public void parseEdoCuenta(JSONObject results) {
    try {
      response = new Gson().fromJson(results.getJSONObject("response").toString(),
          EstadoCuentaResponse.class);
      adapter = new PagoNoReconocidoAdapter(response, this);
      // Rows are gathered first and removed after the loop, because removing from the list inside
      // the for-each would throw ConcurrentModificationException.
      ArrayList<EstadoCuentaResponse.EstadoCuenta> descartados = new ArrayList<>();
      for (EstadoCuentaResponse.EstadoCuenta cargo : response.getEstadoCuenta()) {
        // Each clave is decrypted and lowercased, and a row is dropped when that text is empty or
        // contains "total a pagar"; a decrypted "Total a Pagar", for instance, matches and is
        // discarded.
        if (AES.decrypt(cargo.getClave()).toLowerCase().equals("") || AES
            .decrypt(cargo.getClave())
            .toLowerCase()
            .contains("total a pagar")) {
          descartados.add(cargo);
        }
      }
      response.getEstadoCuenta().removeAll(descartados);
      listView.setAdapter(adapter);
      new UtilsLT().redimencionarListView(listView);
    } catch (Exception ex) {
      Toast.makeText(this, "Ocurrio un error, intenta más tarde", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  /**
   * Needs at least one selected row and a non-empty comment, otherwise only a toast is shown.
   */
  public void enviar(View view) {
    Utils.hideKeyboard(this);
    if (adapter.getItemsSeleccionados().size() > 0
        && comentario.getText().toString().length() > 0) {
      try {
        final LiveData<Token> tokenData = ViewModelProviders.of(this)
            .get(TokenView.class)
            .getToken();
        tokenData.observe(this, new Observer<Token>() {
              @Override
              public void onChanged(Token token) {
                // Nothing is sent until a non-null token is observed, and then only once per tap.
                if (token != null) {
                  tokenData.removeObserver(this);
                  String ticket = token.getAccessToken();
                  requester.enviarCargoNoReconocido(ticket, comentario.getText().toString(),
                      adapter.getItemsSeleccionados(), 1);
                  // Sent with id 2, which neither delegate method handles, so its outcome never
                  // reaches the user.
                  requester.validaCasoAbierto(token.getAccessToken(), "Cambio de Domicilio", 2);
                }
              }
            });
      } catch (Exception ex) {

      }
    } else {
      Toast.makeText(this, "LLena todos los campos para continuar.", Toast.LENGTH_SHORT).show();
    }
  }

  public void showMenu(View view) {
    finish();
  }

  @Override
  public void onSuccessRequest(JSONObject results, int id) {
    if (id == -1) {
      parseEdoCuenta(results);
    } else if (id == 1) {
      try {
        String message = results.getString("message");
        WizzDialogOK d = new WizzDialogOK();
        d.setCancelable(false);
        // Tapping Aceptar closes the activity. If the reply has no "message", the catch below
        // shows a success toast and closes it instead.
        d.setParameters(message, "Aceptar", 17, new View.OnClickListener() {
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
  public void onFailureRequest(ErrorNetwork results, int id) {
    try {
      if (id == -1) {
        Toast.makeText(this, results.getMessage(), Toast.LENGTH_SHORT).show();
        finish();
      } else if (id == 1) {
        // A 409 reply shows a non-cancelable dialog and leaves the form open. Any other submission
        // error shows the cancelable no-coverage dialog.
        if (results.getCode() == 409) {
          WizzDialogOK d = new WizzDialogOK();
          d.setParameters(results.getMessage());
          d.setCancelable(false);
          d.show(getSupportFragmentManager(), "asd");
        } else {
          IzziDialogNoCobertura dialogNoCobertura = new IzziDialogNoCobertura();
          dialogNoCobertura.setMessage(results.getMessage());
          dialogNoCobertura.setCancelable(true);
          dialogNoCobertura.show(getSupportFragmentManager(), "asd");
        }
      }
    } catch (Exception ex) {
      // Fallback when a dialog cannot be built, so the error text still reaches the user.
      Toast.makeText(this, results.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
}
