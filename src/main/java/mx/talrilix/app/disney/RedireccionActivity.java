/*
 * Shows a waiting screen before sending the user to an external activation page in the browser.
 * onCreate styles the header, turns the productType extra into a display name for the title and
 * message, then schedules a one-shot timer. When that timer fires, it opens the URL extra with a
 * view intent and closes the activity.
 */
package mx.talrilix.app.disney;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import mx.talrilix.app.R;

public class RedireccionActivity extends AppCompatActivity {
    private TextView mensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redireccion);
        ((TextView)findViewById(R.id.h_title)).setText("Activar Disney+");
        ((ImageView)findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        findViewById(R.id.show_menu).setVisibility(View.INVISIBLE);
        ((ImageView)findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout)findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.wizzMorado));
        ((TextView)findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        mensaje = findViewById(R.id.mensaje);
        Bundle params = getIntent().getExtras();

        // A missing productType gives "Disney+". Any value other than the three checked below also
        // keeps that name, so "VIX" becomes "ViX Premium" but "ABC" stays "Disney+".
        final String SKU = params.getString("productType", "Disney+");
        String productName="Disney+";
        if(SKU.equals("NETFLIX")){
            productName = "Netflix";
        } else if(SKU.equals("VIX")){
            productName = "ViX Premium";
        } else if(SKU.equals("EDYE")){
            productName = "Edye";
        }
        ((TextView)findViewById(R.id.h_title)).setText("Activar "+productName);

        // If HTML parsing throws, the same text is shown as plain lines without the bold name.
        try {
            mensaje.setText(Html.fromHtml("Espera un momento, te" + "<br>" +
                    "estamos redirigiendo al" + "<br>" +
                    "sitio de <b>"+ productName +"</b>"));
        } catch (Exception e) {
            mensaje.setText("Espera un momento, te" + "\n" +
                    "estamos redirigiendo al" + "\n" +
                    "sitio de "+ productName);
        }
        try {
            // If reading the URL extra throws, the catch shows a retry toast and closes the
            // screen.
            final String authUrl = getIntent().getExtras().getString("URL");

            // Open the activation URL in the browser after a short delay
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread. It starts the browser first, then
                    // finishes so this screen is not left on the back stack.
                    Intent openWebBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                    startActivity(openWebBrowser);
                    finish();
                }
            };
            final Timer timer = new Timer();
            // The 3000 ms delay keeps the redirect message visible before the browser opens.
            timer.schedule(timerTask, 3000);

        } catch (Exception e) {
            Toast.makeText(this, "Intente más tarde.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Closes this screen.
     */
    public void showMenu(View v) {
        finish();
    }
}
