/*
 * Shows the portability screen with two tabs that swap between NumeroActivoFragment and
 * NumeroInactivoFragment in the contenedor view. Position 0 shows the active-number fragment, and
 * any other position shows the inactive one. A transaction at the end of onCreate puts the active
 * fragment in place before any tab event fires.
 */
package mx.talrilix.app.Tramites.Portabilidad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.Portabilidad.Fragments.NumeroActivoFragment;
import mx.talrilix.app.Tramites.Portabilidad.Fragments.NumeroInactivoFragment;
import mx.talrilix.service.Volley.Utils;

public class PortabilidadHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portabilidad_home);

        ((TextView) findViewById(R.id.h_title)).setText("Portabilidad");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.BLACK);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_amarillo));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.BLACK);

        TabLayout tablayout = findViewById(R.id.tablayout);
        // Each selection builds a new fragment and replaces the current one, so whatever was typed
        // in the previous tab is lost. Reselecting the current tab does nothing, because
        // onTabReselected is empty.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The keyboard is hidden before the swap, since the view that held focus is about
                // to be removed.
                Utils.hideKeyboard(PortabilidadHomeActivity.this);

                if(tab.getPosition() == 0){
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.contenedor, new NumeroActivoFragment());
                    transaction.commit();
                }
                else{
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.contenedor, new NumeroInactivoFragment());
                    transaction.commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // This runs on every onCreate, including after recreation, so it replaces any restored
        // fragment with a new active-number fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contenedor, new NumeroActivoFragment());
        transaction.commit();
    }

    /**
     * Closes the screen from the back icon in the header.
     */
    public void showMenu(View view) {
        finish();
    }
}
