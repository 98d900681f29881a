/*
 * Opens a payment page inside a WebView. onCreate chooses an amount and an rpt code and calls
 * getWPP with this activity as the delegate, then shows the loader. onSuccessRequest stores the
 * "urlWebPayPlus" value from the response in urlFrame and loads it, and onFailureRequest only
 * closes the loader. The logo comes from the account's origin, with logo_wizz2 used when the
 * origin is not "wizzpm" or reading it fails.
 */
package mx.talrilix.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mx.talrilix.model.MyAccount;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.WebService;

import org.json.JSONObject;

public class NuevoTokenActivity extends WizzActivity implements WebService.WebServiceDelegate {
    LinearLayout imageBack;
    String urlFrame = "";

    private WebService service;
    private WebView webViewMit;
    private MyAccount user;

    final String IS_PAGAR_CON_TARJETA = "pagarConTarjeta";
    Boolean pagarConTarjeta = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = TalriLixApplication.Companion.getCuenta();

        // If the extra is absent, pagarConTarjeta stays false and the fixed amount of "1.00" is
        // used.
        if (getIntent().hasExtra(PaymentPueblosActivity.Companion.getIS_PAGAR_CON_TARJETA())) {
            pagarConTarjeta = getIntent().getExtras().getBoolean(PaymentPueblosActivity.Companion.getIS_PAGAR_CON_TARJETA(), false);
        }

        setContentView(R.layout.activity_nuevo_token);
        imageBack = findViewById(R.id.backButton);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        service = new WebService(this);
        service.setDelegate(this);

        webViewMit = findViewById(R.id.webFrameMit);
        MyAccount cuenta = TalriLixApplication.Companion.getCuenta();

        String rpt = "";
        // A null rpt becomes "000", which is not empty, so the origin checks below leave it as is.
        // Only a non-null empty rpt becomes "596" for "wizzpm" or "026" for any other origin.
        if(cuenta.getRpt()==null){
            rpt = "000";
        }
        else{
            rpt = cuenta.getRpt();
        }
        if("wizzpm".equals(cuenta.getOrigen())){
            if(rpt.isEmpty()){
                rpt = "596";
            }
        }
        else{
            if(rpt.isEmpty()){
                rpt = "026";
            }
        }
        Log.d("APP","rpt" + rpt);
        String monto = "1.00";
        if (pagarConTarjeta) {
            // When paying with a card, the account's last balance string is sent as the amount in
            // place of "1.00".
            monto = user.getCvLastBalance();
        }

        service.getWPP(cuenta.getCvNumberAccount(),rpt,3, monto,"");
        super.showLoader();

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
        webViewMit.loadUrl(urlFrame);
    }

    @Override
    public void onSuccessRequest(JSONObject json, int statusCode) {
        try {
            super.closeLoader();
            // The URL must be stored before loadMitWeb runs, because that method reads urlFrame
            // rather than taking a parameter. A missing key throws and is caught, after the loader
            // has already closed.
            urlFrame = json.getString("urlWebPayPlus");
            loadMitWeb();
        }catch(Exception e){

        }
    }

    @Override
    public void onFailureRequest(ErrorNetwork controllerError, int errorCode) {
        super.closeLoader();
    }

}
