/*
 * Sets up a card-payment screen that asks the web service for a reference and then shows the page
 * the service answers with. onCreate reads the current account, defaults a null rpt to "000", and
 * calls getReference. It then shows the loader and picks the logo from the account's origin. This
 * activity is the service's delegate, so onSuccessRequest loads the "urlWebPayPlus" URL from the
 * response into the WebView, and onFailureRequest only closes the loader. loadMitWeb can instead
 * build a hidden form from the string fields and post it to urlFrame automatically.
 */
package mx.talrilix.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mx.talrilix.model.MyAccount;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.WebService;

import org.json.JSONObject;

public class AddCardMitActivity extends WizzActivity implements WebService.WebServiceDelegate {
    private WebView webViewMit;
    /**
     * These strings start empty and are placed unescaped inside the value attributes of the form
     * that loadMitWeb builds, so each must be set before that call or an empty value is posted.
     */
    String urlFrame = "";
    String textoBoton = "";
    String txRespuestaFallido = "";
    String txRespuestaExito = "";
    String urlRespuesta = "";
    String xmlToken = "";
    String referencia = "";
    private WebService service;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_mit);

        // The delegate is registered before getReference is called, so the response reaches
        // onSuccessRequest or onFailureRequest in this activity.
        service = new WebService(this);
        service.setDelegate(this);

        webViewMit = findViewById(R.id.webFrameMit);
        MyAccount cuenta = TalriLixApplication.Companion.getCuenta();

        String rpt = "";
        // Only null is replaced with "000"; an empty rpt is passed to the service unchanged.
        if(cuenta.getRpt()==null){
            rpt = "000";
        }
        else{
            rpt = cuenta.getRpt();
        }
        service.getReference(cuenta.getCvNumberAccount(),rpt,"1",3);

        // The loader is shown after the request is sent, and each of the two callbacks closes it.
        super.showLoader();
        // A null origin makes equals throw, and the catch then shows logo_wizz2, the same logo as
        // any origin other than "wizzpm".
        try {
            if (cuenta.getOrigen().equals("wizzpm")){
                ((ImageView) findViewById(R.id.logoPago)).setImageDrawable(getResources().getDrawable(R.drawable.logo_wizz));
            }else{
                ((ImageView) findViewById(R.id.logoPago)).setImageDrawable(getResources().getDrawable(R.drawable.logo_wizz2));
            }
        }catch (Exception e){
            ((ImageView) findViewById(R.id.logoPago)).setImageDrawable(getResources().getDrawable(R.drawable.logo_wizz2));

        }
    }
    public void loadMitWeb(){
        webViewMit.getSettings().setJavaScriptEnabled(true);

        generateReference();
        // Hidden form that submits itself to urlFrame as soon as the page loads
        String data = "<form name=\"test\" method=\"post\" action=\""+ urlFrame +"\">\n" +
                "<table width=\"95%\" align=\"center\" cellpadding=\"2\" cellspacing=\"0\">\n" +
                        "<tr>\n" +
                        "<td><input type=\"hidden\" name=\"xmlmtkn\" id=\"xmlmtkn\" "+
                        "value=\""+xmlToken+"\" size=\"300\" maxlength=\"300\"></td>\n" +
                        "</tr>" +
                        "\n" +
                        "<tr>\n" +
                        "\n" +
                        "\t<td><input type=\"hidden\" name=\"referencia\" id=\"referencia\" "+
                        "value=\""+referencia+"\" size=\"50\" maxlength=\"30\"></td>\n" +
                        "</tr>\n" +
                        "<tr>\n" +
                        "\n" +
                        "\t<td><input type=\"hidden\" name=\"nbBotonEnviar\" id=\"nbBotonEnviar\" "+
                        "value=\""+textoBoton+"\" size=\"50\" maxlength=\"30\"></td>\n" +
                        "</tr>\n" +
                        "<tr>\n" +
                        "\n" +
                        "\t<td><input type=\"hidden\" name=\"txRespExito\" id=\"txRespExito\" "+
                        "value=\""+txRespuestaExito+"\" size=\"50\" maxlength=\"50\"></td>\n" +
                        "</tr>\n" +
                        "<tr>\n" +
                        "\n" +
                        "\t<td><input type=\"hidden\" name=\"txRespError\" id=\"txRespError\" "+
                        "value=\""+txRespuestaFallido+"\" size=\"50\" maxlength=\"50\"></td>\n" +
                        "</tr>\n" +
                        "<tr>\n" +
                        "\n" +
                        "\t<td><input type=\"hidden\" name=\"urlRespuesta\" id=\"urlRespuesta\" "+
                        "value=\""+urlRespuesta+"\" size=\"100\"></td>\n" +
                        "</tr>\n" +
                        "<tr>\n" +
                        "\t<td><input type=\"hidden\" name=\"stRespDatosTDC\" id=\"stRespDatosTDC\" value=\"1\" size=\"50\" maxlength=\"50\"></td>\n" +
                        "</tr>" +
                        "</table>\n" +
                        "\n" +
                        "<p align=\"center\">\n" +
                        "<input type=\"submit\" id=\"submitButton\" name=\"enviar\" value=\"Enviar Prueba\" class=\"boton\">\n" +
                        "\n" +
                        "<script>\n" +
                        "\tfunction submitForm(){\n" +
                        "\t\t\tdocument.getElementById('submitButton').style.display='none';\n"+
                        "\t\t \tdocument.getElementById('submitButton').click();\n" + "\t\t} window.onload = (function(){submitForm();});\n"+
                        "</script>\n" +
                        "</p>\n"+
                        "\n";

        // Once this markup loads, window.onload hides and clicks the submit button, so the hidden
        // fields are posted to urlFrame with no tap from the user.
        webViewMit.loadData(data, "text/html", null);
        // onPageFinished runs for each page this WebView finishes loading, including the page
        // returned by the form post. It recolors the first element whose class attribute is
        // exactly 'boton_pago btn btn-default active  btn-block'.
        webViewMit.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                view.evaluateJavascript(
                        "document.body.style.backgroundColor = 'white';"+
                                "var button = document.getElementsByClassName('boton_pago btn btn-default active  btn-block')[0];"+
                                "button.style.background = '#7267ba';"+
                                "button.style.borderRadius = '20px';"+
                                "button.style.color = 'white';"
                               ,new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // The script's result is only logged and does not change what the
                                // screen does.
                                Log.d("Respuesta JS: ", s);
                            }
                        });
            }
        });
    }

    public void back(View view){
        finish();
    }

    @Override
    public void onSuccessRequest(JSONObject json, int statusCode) {
        try {
            super.closeLoader();
            String urlWebPay = json.getString("urlWebPayPlus");
            webViewMit.getSettings().setJavaScriptEnabled(true);
            webViewMit.loadUrl(urlWebPay);
        }catch(Exception e){

        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork controllerError, int errorCode) {
        super.closeLoader();
    }

    /**
     * Builds "CUX", the account number and "X", followed by the 12 characters of the ddMMYYhhmmss
     * pattern. For example, account 1234 yields "CUX1234X" and then those 12 digits.
     */
    public String generateReference(){

        try {
            MyAccount user = TalriLixApplication.Companion.getCuenta();
            SimpleDateFormat formatDate = new SimpleDateFormat("ddMMYYhhmmss");
            String reference = "";
            Date current = new Date();
            String now = formatDate.format(current);

            String idUser = user.getCvNumberAccount();

            reference += "CUX".concat(idUser + "X");
            reference += now;
            System.out.println(reference);

            return reference;
        }catch (Exception e){

        }
        // This is reached only when the try block throws, for example when there is no current
        // account, and an empty reference is returned.
        return "";
    }
}
