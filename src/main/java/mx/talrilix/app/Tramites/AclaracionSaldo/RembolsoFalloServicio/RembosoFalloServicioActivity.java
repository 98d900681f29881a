/*
 * Collects a refund request for a service outage, in which the user picks among the active
 * services, a date and a comment. onCreate shows every service card hidden, observes the stored
 * token and asks for the active package with CODE_GET_PRODUCTOS_ACTIVOS. When that reply sets the
 * three flags, loadProductos redraws the cards. Which services are chosen lives only in the
 * visibility of the check icons, which getServicioSeleccionados reads back. The date arrives
 * through the DatePickerDialog delegate, and solicitarAjuste sends everything with request id 1.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo.RembolsoFalloServicio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import mx.talrilix.app.Global.DatePickerDialog;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONObject;

public class RembosoFalloServicioActivity extends AppCompatActivity
    implements GeneralRequester.GeneralRequesterDelegate,
    DatePickerDialog.DatePickerDialogDelegate {

  /**
   * Request id for the package lookup. Submissions use 1, so the delegate methods can route the
   * two replies apart.
   */
  private static final int CODE_GET_PRODUCTOS_ACTIVOS = 0;

  private GeneralRequester requester;
  private FrameLayout frameTelefonia, frameTelevision, frameInternet;
  private LinearLayout linearInternet, linearTelefono, linearTelevision;
  private EditText comentario;
  private ImageView checkTelefono, checkTelevision, checkInternet;
  private TextView mensaje;
  /**
   * Filled from the package reply, and all false until it arrives.
   */
  private boolean isInternet, isTelefono, isTelevision;
  /**
   * Set only by onDidSelectConfirmar. It stays null until a date is confirmed, which blocks
   * submission.
   */
  private String fechaSeleccionada;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remboso_fallo_servicio);
    requester = new GeneralRequester(this, this);
    frameTelefonia = (FrameLayout) findViewById(R.id.frameTelefonia);
    frameTelevision = (FrameLayout) findViewById(R.id.frameTelevision);
    frameInternet = (FrameLayout) findViewById(R.id.frameInternet);
    linearInternet = (LinearLayout) findViewById(R.id.internet);
    linearTelefono = (LinearLayout) findViewById(R.id.telefono);
    linearTelevision = (LinearLayout) findViewById(R.id.television);
    checkTelefono = (ImageView) findViewById(R.id.checkTelefono);
    checkTelevision = (ImageView) findViewById(R.id.checkTelevision);
    checkInternet = (ImageView) findViewById(R.id.checkInternet);

    // Every card starts with the regular border and a hidden check, the unselected state that
    // getServicioSeleccionados reads.
    linearInternet
        .setBackgroundDrawable(
            getResources().getDrawable(R.drawable.view_rounded_border_rosa));
    linearTelefono
        .setBackgroundDrawable(
            getResources().getDrawable(R.drawable.view_rounded_border_rosa));
    linearTelevision
        .setBackgroundDrawable(
            getResources().getDrawable(R.drawable.view_rounded_border_rosa));

    checkTelefono.setVisibility(View.INVISIBLE);
    checkTelevision.setVisibility(View.INVISIBLE);
    checkInternet.setVisibility(View.INVISIBLE);

    ((TextView) findViewById(R.id.h_title)).setText("Reembolso por falla de servicio");
    ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
    ((ImageView) findViewById(R.id.show_menu)).setColorFilter((Color.argb(255, 255, 255, 255)));
    ((RelativeLayout) findViewById(R.id.hcontainer))
        .setBackgroundColor(getResources().getColor(R.color.izzi_azul));
    ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);
    comentario = (EditText) findViewById(R.id.comentario);
    mensaje = (TextView) findViewById(R.id.mensaje);
    // All three flags are still false here, so the message reads 0 and every card stays hidden
    // until the package reply.
    loadProductos();
    try {
      // This observer is never removed, so every non-null token the LiveData emits starts another
      // package request.
      ViewModelProviders.of(this)
          .get(TokenView.class)
          .getToken()
          .observe(this, new Observer<Token>() {
            @Override
            public void onChanged(Token token) {
              if (token != null) {
                requester.getPaqueteV2(token.getAccessToken(), CODE_GET_PRODUCTOS_ACTIVOS, true);
              }
            }
          });
    } catch (Exception ex) {

    }
  }

  /**
   * Counts the true flags for the message and shows only the matching cards. For example,
   * television and Internet active with telephony inactive gives "2" and hides the telephony card.
   */
  public void loadProductos() {
    int productos = 0;
    if (isTelevision) {
      productos += 1;
    }
    if (isTelefono) {
      productos += 1;
    }
    if (isInternet) {
      productos += 1;
    }
    mensaje.setText("Detectamos que tienes " + productos + " ordenes con este servicio.");
    frameTelevision.setVisibility(isTelevision ? View.VISIBLE : View.GONE);
    frameTelefonia.setVisibility(isTelefono ? View.VISIBLE : View.GONE);
    frameInternet.setVisibility(isInternet ? View.VISIBLE : View.GONE);
    // Listeners are assigned again on each call, and each one replaces the previous listener on
    // its card.
    frameInternet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap flips the check, then picks the border from the new state: the small drawable
        // when the check is visible, the regular one when hidden.
        checkInternet.setVisibility(checkInternet.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        linearInternet
            .setBackgroundDrawable(
                getResources().getDrawable(
                    checkInternet.getVisibility() == View.VISIBLE ? R.drawable.view_rounded_border_rosa_small
                        : R.drawable.view_rounded_border_rosa));
        Utils.hideKeyboard(RembosoFalloServicioActivity.this);
      }
    });
    frameTelefonia.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkTelefono.setVisibility(checkTelefono.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        linearTelefono
            .setBackgroundDrawable(
                getResources().getDrawable(
                    checkTelefono.getVisibility() == View.VISIBLE ? R.drawable.view_rounded_border_rosa_small
                        : R.drawable.view_rounded_border_rosa));
        Utils.hideKeyboard(RembosoFalloServicioActivity.this);
      }
    });
    frameTelevision.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkTelevision.setVisibility(checkTelevision.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        linearTelevision
            .setBackgroundDrawable(
                getResources().getDrawable(
                    checkTelevision.getVisibility() == View.VISIBLE ? R.drawable.view_rounded_border_rosa_small
                        : R.drawable.view_rounded_border_rosa));
        Utils.hideKeyboard(RembosoFalloServicioActivity.this);
      }
    });
  }

  /**
   * Builds labels in the fixed order Internet, Telefonía, Televisión from the visible checks. An
   * empty list means nothing is selected.
   */
  public ArrayList<String> getServicioSeleccionados() {
    ArrayList<String> items = new ArrayList<>();
    if (checkInternet.getVisibility() == View.VISIBLE) {
      items.add("Internet");
    }
    if (checkTelefono.getVisibility() == View.VISIBLE) {
      items.add("Telefonía");
    }
    if (checkTelevision.getVisibility() == View.VISIBLE) {
      items.add("Televisión");
    }
    return items;
  }

  /**
   * The picker reports back through onDidSelectConfirmar, because this activity is set as its
   * delegate.
   */
  public void abrirCalendario(View view) {
    DatePickerDialog d = new DatePickerDialog();
    d.setCancelable(false);
    d.delegate = this;
    d.show(getSupportFragmentManager(), "saddsa");
  }

  public void solicitarAjuste(View view) {
    Utils.hideKeyboard(this);
    // Needs at least one service, a confirmed non-empty date and a comment, otherwise a toast asks
    // for all fields.
    if (getServicioSeleccionados().size() > 0
        && fechaSeleccionada != null
        && fechaSeleccionada.length() > 0
        && comentario.getText().toString().length() > 0) {
      try {
        final LiveData<Token> tokenData = ViewModelProviders.of(this)
            .get(TokenView.class)
            .getToken();
        // The observer removes itself on the first non-null token, so one tap sends one request.
        // The comment and selections are read at that moment, not at the tap.
        tokenData.observe(this, new Observer<Token>() {
              @Override
              public void onChanged(Token token) {
                if (token != null) {
                  tokenData.removeObserver(this);
                  String ticket = token.getAccessToken();
                  requester.enviarFalloServicio(ticket, comentario.getText().toString(),
                      fechaSeleccionada,
                      getServicioSeleccionados(), 1);
                }
              }
            });
      } catch (Exception ex) {

      }
    } else {
      Toast.makeText(this, "Para continuar, llena todos los campos", Toast.LENGTH_SHORT).show();
    }
  }

  public void showMenu(View view) {
    finish();
  }

  @Override
  public void onSuccessRequest(JSONObject results, int id) {
    if (id == CODE_GET_PRODUCTOS_ACTIVOS) {
      try {
        // All three keys must be booleans under "response". A missing one throws, and the screen
        // closes with a toast.
        isInternet = results.getJSONObject("response").getBoolean("isInternet");
        isTelefono = results.getJSONObject("response").getBoolean("isTelefonia");
        isTelevision = results.getJSONObject("response").getBoolean("isTelevision");
        loadProductos();
      } catch (Exception ex) {
        Toast.makeText(this, "Ocurrio un error, intenta más tarde", Toast.LENGTH_SHORT).show();
        finish();
      }
    } else if (id == 1) {
      try {
        String message = results.getString("message");
        WizzDialogOK d = new WizzDialogOK();
        d.setCancelable(false);
        // Tapping Aceptar closes the activity. Without a "message" field, the catch shows a
        // success toast and closes it.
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
      if (id == CODE_GET_PRODUCTOS_ACTIVOS) {
        // Without the package data no service card can be shown, so a lookup failure closes the
        // screen.
        Toast.makeText(this, results.getMessage(), Toast.LENGTH_SHORT).show();
        finish();
      } else if (id == 1) {
        // A 409 shows a non-cancelable dialog and keeps the form open. Other errors show the
        // cancelable no-coverage dialog.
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
      // Fallback when a dialog cannot be built, so the error text is still shown.
      Toast.makeText(this, results.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDidSelectConfirmar(String dateAsString) {
    // Keeps the picker's string as given and echoes it in the fecha field. This same string is
    // what solicitarAjuste sends.
    fechaSeleccionada = dateAsString;
    ((TextView) findViewById(R.id.fecha)).setText(dateAsString);
  }
}
