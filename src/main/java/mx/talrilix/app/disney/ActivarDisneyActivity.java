/*
 * Shows the activation landing screen for the product named by the productType extra, and picks
 * the title, message and banner from it. The activar button passes the same productType on to
 * ActivacionCodigoActivity and then finishes, so going back from the code screen does not return
 * here.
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

import androidx.appcompat.app.AppCompatActivity;

import mx.talrilix.app.R;

public class ActivarDisneyActivity extends AppCompatActivity {

    private TextView mensaje, mensajeAceptaTerminos,mensajeTerminos;
    private ImageView banner;
    private String productType = "DISNEY";
    private boolean FROM_PUSH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activar_disney);

        try{
            Bundle bundle = getIntent().getExtras();
            FROM_PUSH = bundle.getBoolean("FROM_PUSH",false);
            // When there are no extras, the exception thrown on the line above skips this line
            // too. FROM_PUSH stays false and productType stays DISNEY.
            productType = bundle.getString("productType","DISNEY");
        }catch (Exception ignored){}

        // An unrecognized type falls back to the Disney+ name here and to the default banner
        // below.
        String product = "Disney+";
        if(productType.equals("NETFLIX"))
            product = "Netflix";
        else if(productType.equals("VIX"))
            product = "ViX Premium";
        else if(productType.equals("EDYE"))
            product = "Edye";
        else if(productType.equals("STAR"))
            product = "Star+";
        else if(productType.equals("COMBO_DS"))
            product = "Combo+";


        ((TextView) this.findViewById(R.id.h_title)).setText("Activar "+product);
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.wizzMorado));
        ((TextView) this.findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        mensaje               = findViewById(R.id.mensaje);
        mensajeAceptaTerminos = findViewById(R.id.mensajeAceptaTerminos);
        mensajeTerminos       = findViewById(R.id.mensajeterminos);
        banner                = findViewById(R.id.banner);

        try{
            // The Html markup bolds parts of the message. The catch shows the same wording
            // unstyled, with newlines in place of the br tags.
            mensaje.setText(Html.fromHtml("<b>Felicidades</b> ahora tienes<br><b>" + product +
                    "</b> con izzi. Solo necesitas<br><b>activar tu cuenta.</b>"));
        }catch (Exception e){
            mensaje.setText("Felicidades ahora tienes\n"+product+" con izzi. Solo necesita\nactivar tu cuenta.");
        }

        mensajeAceptaTerminos.setText("Al dar clic en \"Activar ahora\" ser\u00e1s\nrefirigido a la p\u00e1gina de "+product);

        try{
            // NETFLIX hides both rights notices. The other non-default types hide only the general
            // one, and only the default branch shows it.
            if(productType.equals("NETFLIX")){
                banner.setImageResource(R.drawable.netflix);
                findViewById(R.id.derechosReservados).setVisibility(View.GONE);
                findViewById(R.id.derechosReservadosNetflix).setVisibility(View.GONE);
            }else if(productType.equals("VIX")){
                banner.setImageResource(R.drawable.vixbanner);
                findViewById(R.id.derechosReservados).setVisibility(View.GONE);
            }else if(productType.equals("EDYE")){
                banner.setImageResource(R.drawable.edyebanner);
                findViewById(R.id.derechosReservados).setVisibility(View.GONE);
            }else if(productType.equals("STAR")){
                banner.setImageResource(R.drawable.bannerstars);
                findViewById(R.id.derechosReservados).setVisibility(View.GONE);
            }else if(productType.equals("COMBO_DS")){
                banner.setImageResource(R.drawable.bannercombo);
                findViewById(R.id.derechosReservados).setVisibility(View.GONE);
            }else{
                banner.setImageResource(R.drawable.bannerdisney);
                findViewById(R.id.derechosReservados).setVisibility(View.VISIBLE);
            }
        }catch (Exception ignored){}
    }

    public void showMenu(View v) {
        finish();
    }

    public void activar(View view){
        Intent activacionPinActivity = new Intent(this, ActivacionCodigoActivity.class);
        // Carries the type forward so the code screen picks the matching requests and ids.
        activacionPinActivity.putExtra("productType", productType);
        startActivity(activacionPinActivity);
        // Finishing here means back from the code screen skips this landing page.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back works the same as the header back icon and closes the screen.
        showMenu(null);
    }

    public void terminos(View view){

    }

    public void politicas(View view){

    }
}
