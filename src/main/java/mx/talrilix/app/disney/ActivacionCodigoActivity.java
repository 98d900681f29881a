/*
 * Drives SMS-code activation for the product named by the productType extra, which defaults to
 * DISNEY. On creation it observes the stored token, and each non-null token is saved and triggers
 * the first code SMS. validar and reenviar reuse that saved token, so they only reach the server
 * correctly after the observer has fired. onSuccessRequest chains the NETFLIX steps (validate,
 * then fetch the URL), and every product path ends by opening RedireccionActivity with the URL and
 * finishing. onFailureRequest shows a blocking dialog that closes the screen when sending failed
 * and only dismisses itself when validation or the URL fetch failed.
 */
package mx.talrilix.app.disney;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.goodiebag.pinview.Pinview;

import mx.talrilix.app.ChatActivity;
import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.R;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;
import mx.talrilix.service.Volley.Utils;

import org.json.JSONObject;

/**
 * Second step of activation: sends a 4-digit code by SMS and checks it. Request ids route the
 * responses. Ids 1 and 2 send and validate for Disney+ (Star+ and Combo+ alike), ViX and Edye.
 * Ids 3 and 4 send and validate for Netflix. Id 5 fetches the Netflix activation URL.
 */
public class ActivacionCodigoActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate {

    private GeneralRequester requester;
    private Pinview pinview;
    private TextView mensaje,numero;
    /**
     * Kept when the extra is missing. Every switch below uses it to pick the request method and
     * its id.
     */
    private String productType = "DISNEY";
    /**
     * Empty until the token observer fires. validar and reenviar send whatever value is here.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activacion_codigo);

        try {
            // If there are no extras, the exception is swallowed and the DISNEY default stays.
            productType = getIntent().getExtras().getString("productType","DISNEY");
        }catch (Exception ignored){}

        // Any unrecognized type keeps the Disney+ title text.
        String product = "Disney+";
        if(productType.equals("NETFLIX"))
            product = "NETFLIX";
        else if(productType.equals("VIX"))
            product = "ViX Premium";
        else if(productType.equals("EDYE"))
            product = "Edye";
        else if(productType.equals("STAR"))
            product = "Star+";
        else if(productType.equals("COMBO_DS"))
            product = "Combo+";

        requester = new GeneralRequester(this, this);

        ((TextView) this.findViewById(R.id.h_title)).setText("Activar " + product);
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.wizzMorado));
        ((TextView) this.findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        mensaje       = findViewById(R.id.mensaje);
        numero        = findViewById(R.id.numero);
        pinview       = findViewById(R.id.pinview);
        pinview.requestPinEntryFocus();

        // Placeholder until an id 1 or id 3 success replaces it with the server's response text.
        numero.setText("*** *** ****");

        try{
            // The observer is bound to this activity's lifecycle. Each non-null emission stores
            // the access token and sends a new SMS, so every token update sends the code again.
            ViewModelProviders.of(this).get(TokenView.class).getToken().observe(this, new Observer<Token>() {
                @Override
                public void onChanged(Token token) {
                    if(token!=null){
                        ActivacionCodigoActivity.this.token = token.getAccessToken();
                        // A productType that matches no case sends no SMS, and the later validar
                        // and reenviar switches also do nothing for it.
                        switch(productType){
                            case "DISNEY":
                            case "STAR":
                            case "COMBO_DS":
                                // STAR and COMBO_DS are both sent as DISNEY. Request id 1 routes
                                // the reply to the SMS-sent branch.
                                requester.sendSMSDisney(token.getAccessToken(),"","DISNEY",1);
                                break;
                            case "VIX":
                                // The nested ternary maps VIX to ViX+ and EDYE to Edye. The empty
                                // fallback cannot be reached inside these cases.
                                requester.sendSMSVixOrEdye(token.getAccessToken(),"",productType.equals("VIX")?"ViX+":productType.equals("EDYE")?"Edye":"",1);
                                break;
                            case "EDYE":
                                requester.sendSMSVixOrEdye(token.getAccessToken(),"",productType.equals("VIX")?"ViX+":productType.equals("EDYE")?"Edye":"",1);
                                break;
                            case "NETFLIX":
                                // NETFLIX uses id 3, so its reply takes the NETFLIX send branch of
                                // onSuccessRequest.
                                requester.sendSMSNetflix(token.getAccessToken(),3);
                                break;
                        }
                    }
                }
            });
        }catch (Exception ignored){}

        try{
            mensaje.setText(Html.fromHtml("<b>Ingresa el c\u00f3digo</b> de<br>confirmaci\u00f3n"));
        }catch (Exception e){
            mensaje.setText("Ingresa el c\u00f3digo de\nconfirmaci\u00f3n");
        }
    }

    public void showMenu(View v) {
        finish();
    }

    public void chat(View view) {
        Intent chat = new Intent(this, ChatActivity.class);
        startActivity(chat);
    }

    public void validar(View view){
        String codigoSMS = pinview.getValue();
        // Only exactly four characters go on to a request. Anything else shows a toast and sends
        // nothing.
        if(codigoSMS.length()!=4){
            Toast.makeText(this,"Ingresa el codigo completo.",Toast.LENGTH_SHORT).show();
        }else{
            Utils.hideKeyboard(this);
            switch(productType){
                case "DISNEY":
                case "STAR":
                case "COMBO_DS":
                    // COMBO_DS validates as Combo+, while DISNEY and STAR both validate as
                    // Disney+. Id 2 leads to the redirect on success.
                    requester.validateSMSDisney(token,codigoSMS,productType.equals("COMBO_DS")?"Combo+":"Disney+",2);
                    break;
                case "VIX":requester.validateSMSVixOrEdye(token,codigoSMS,productType.equals("VIX")?"ViX+":productType.equals("EDYE")?"Edye":"",2);
                    break;
                case "EDYE":
                    requester.validateSMSVixOrEdye(token,codigoSMS,productType.equals("VIX")?"ViX+":productType.equals("EDYE")?"Edye":"",2);
                    break;
                case "NETFLIX":
                    // An id 4 success does not redirect directly. It starts a URL fetch that
                    // returns as id 5.
                    requester.validaSMSNetflix(token,codigoSMS,4);
                    break;
            }
        }
    }

    /**
     * Resends the code with the saved token. NETFLIX has its own resend call, and the other types
     * repeat their initial send with the same id. Exceptions are swallowed, so a request that
     * fails to start shows nothing.
     */
    public void reenviar(View view){
        try{
            switch (productType) {
                case "DISNEY":
                case "STAR":
                case "COMBO_DS":
                    requester.sendSMSDisney(token,"","DISNEY",1);
                    break;
                case "VIX":
                    requester.sendSMSVixOrEdye(token,"",productType.equals("VIX")?"ViX+":productType.equals("EDYE")?"Edye":"",1);
                    break;
                case "EDYE":
                    requester.sendSMSVixOrEdye(token,"",productType.equals("VIX")?"ViX+":productType.equals("EDYE")?"Edye":"",1);
                    break;
                case "NETFLIX":
                    requester.resendSMSNetflix(token,3);
                    break;
            }
        }catch (Exception ignored){}
    }

    @Override
    public void onSuccessRequest(JSONObject response, int id) {
        // Ids 1 and 3 read message and response. If either key is missing, a generic success toast
        // appears instead and the number may keep its placeholder.
        if(id==1){
            try{
                String message = response.getString("message");
                String r = response.getString("response");
                numero.setText(r);
                Toast.makeText(this,message, Toast.LENGTH_LONG).show();
            }catch (Exception e){
                Toast.makeText(this,"El mensaje de activacion se envio correctamente", Toast.LENGTH_LONG).show();
            }
        }else if(id==2){
            try{
                // Replies to id 2 nest the URL under response.authUrl, while the id 5 reply
                // carries it directly as response.
                String redirectURL = response.getJSONObject("response").getString("authUrl");
                Intent redireccion = new Intent(this,RedireccionActivity.class);
                redireccion.putExtra("URL",redirectURL);
                // DISNEY, STAR and COMBO_DS pass no productType extra, so RedireccionActivity
                // receives only the URL for them.
                if(productType.equals("VIX") || productType.equals("EDYE"))
                    redireccion.putExtra("productType", productType);
                startActivity(redireccion);
                // Finishing removes this screen, so going back from the redirect does not return
                // to code entry.
                finish();
            }catch (Exception e){
                Toast.makeText(this,"Error al traer la url de activacion.",Toast.LENGTH_SHORT).show();
            }
        }else if(id == 3){
            try{
                String message = response.getString("message");
                String r = response.getString("response");
                numero.setText(r);
                Toast.makeText(this,message, Toast.LENGTH_LONG).show();
            }catch (Exception e){
                Toast.makeText(this,"El mensaje de activacion se envio correctamente", Toast.LENGTH_LONG).show();
            }
        }else if(id == 4){
            try{
                // The validation reply body is not read. Success only starts the URL fetch.
                requester.getURLNetflix(token,5);
            }catch (Exception e){
                Toast.makeText(this,"Error al traer la url de activacion.",Toast.LENGTH_SHORT).show();
            }
        }else if(id == 5){
            try{
                String redirectURL = response.getString("response");
                Intent redireccion = new Intent(this,RedireccionActivity.class);
                redireccion.putExtra("URL",redirectURL);
                // Id 5 is only requested from the NETFLIX path, so this extra is set whenever this
                // branch runs.
                if(productType.equals("NETFLIX"))
                    redireccion.putExtra("productType", productType);
                startActivity(redireccion);
                finish();
            }catch (Exception e){
                Toast.makeText(this,"Error al traer la url de activacion.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork error, int id) {
        Utils.hideKeyboard(this);
        if(id==1){
            try{
                // After a failed send there is no code to enter, so the non-cancelable dialog's
                // button closes the screen. If the dialog cannot be shown, a toast is used and the
                // screen still closes.
                final WizzDialogOK izziDialogOK = new WizzDialogOK();
                izziDialogOK.setCancelable(false);
                izziDialogOK.setParameters(error.getMessage(), "Aceptar", 18, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                izziDialogOK.show(getSupportFragmentManager(), "asd");
            }catch (Exception e){
                Toast.makeText(this,error.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }else if(id==2){
            try{
                // After a failed validation the screen stays open so the code can be retyped or
                // resent. The button only dismisses the dialog.
                final WizzDialogOK izziDialogOK = new WizzDialogOK();
                izziDialogOK.setCancelable(false);
                izziDialogOK.setParameters(error.getMessage(), "Aceptar", 18, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        izziDialogOK.dismiss();
                    }
                });
                izziDialogOK.show(getSupportFragmentManager(), "asd");
            }catch (Exception e){
                Toast.makeText(this,error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else if(id == 3){
            try{
                // Same close-on-failure handling as id 1, for the NETFLIX send.
                final WizzDialogOK izziDialogOK = new WizzDialogOK();
                izziDialogOK.setCancelable(false);
                izziDialogOK.setParameters(error.getMessage(), "Aceptar", 18, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                izziDialogOK.show(getSupportFragmentManager(), "asd");
            }catch (Exception e){
                Toast.makeText(this,error.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }else if(id == 4){
            try{
                // A failed NETFLIX validation keeps the screen open, as id 2 does.
                final WizzDialogOK izziDialogOK = new WizzDialogOK();
                izziDialogOK.setCancelable(false);
                izziDialogOK.setParameters(error.getMessage(), "Aceptar", 18, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        izziDialogOK.dismiss();
                    }
                });
                izziDialogOK.show(getSupportFragmentManager(), "asd");
            }catch (Exception e){
                Toast.makeText(this,error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else if(id == 5){
            try{
                // A failed URL fetch only dismisses the dialog. Getting the URL again requires
                // validating again, since only an id 4 success requests id 5.
                final WizzDialogOK izziDialogOK = new WizzDialogOK();
                izziDialogOK.setCancelable(false);
                izziDialogOK.setParameters(error.getMessage(), "Aceptar", 18, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        izziDialogOK.dismiss();
                    }
                });
                izziDialogOK.show(getSupportFragmentManager(), "asd");
            }catch (Exception e){
                Toast.makeText(this,error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
