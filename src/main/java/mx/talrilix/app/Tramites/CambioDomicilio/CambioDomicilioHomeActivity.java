/*
 * Sets up a yellow header with a back icon, plus two tabs that switch between two panels of the
 * same layout rather than between fragments. The same-city fragment is placed into the container
 * once, at creation. Selecting a tab then only hides one panel and shows the other through
 * mostrarTab, so the fragment stays attached while the other-city panel is on screen. The
 * other-city panel's contact button opens a dismissable dialog with a fixed message.
 */
package mx.talrilix.app.Tramites.CambioDomicilio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.CambioDomicilio.Fragments.MismaCiudadFragment;
import mx.talrilix.service.Volley.Utils;

/**
 * Address change hub with two tabs: "Misma ciudad" hosts MismaCiudadFragment in R.id.contenedor;
 * "Otra ciudad" shows that such a move is handled by an adviser and offers the contact dialog.
 */
public class CambioDomicilioHomeActivity extends AppCompatActivity {

    private View contenedor;
    private View otraCiudad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambio_domicilio_home);

        ((TextView) findViewById(R.id.h_title)).setText("Cambio de domicilio");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.BLACK);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_amarillo));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.BLACK);

        contenedor = findViewById(R.id.contenedor);
        otraCiudad = findViewById(R.id.otraCiudad);

        findViewById(R.id.contactar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IzziDialogNoCobertura dialog = new IzziDialogNoCobertura();
                dialog.setMessage("Para cambiar tu servicio a otra ciudad comunícate con nosotros.");
                dialog.setCancelable(true);
                dialog.show(getSupportFragmentManager(), "contactar");
            }
        });

        // Both tabs are added before the listener is attached, so the automatic selection of the
        // first tab fires no callback. That is why mostrarTab(0) is called explicitly at the end
        // of onCreate.
        TabLayout tablayout = findViewById(R.id.tablayout);
        tablayout.addTab(tablayout.newTab().setText("Misma ciudad"));
        tablayout.addTab(tablayout.newTab().setText("Otra ciudad"));
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Closes any open soft keyboard before the panels swap.
                Utils.hideKeyboard(CambioDomicilioHomeActivity.this);
                mostrarTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contenedor, new MismaCiudadFragment())
                .commit();
        mostrarTab(0);
    }

    /**
     * Position 0 shows the container and hides the other panel. Any other position, such as 1,
     * does the reverse, so exactly one of the two is visible at a time.
     */
    private void mostrarTab(int position) {
        contenedor.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        otraCiudad.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Back action for the header icon.
     */
    public void showMenu(View view) {
        finish();
    }
}
