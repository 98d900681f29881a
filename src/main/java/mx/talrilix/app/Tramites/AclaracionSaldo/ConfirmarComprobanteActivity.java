/*
 * Shows the stored receipt photos in a horizontal list and lets the user delete them. After saving
 * the list back to preferences, it returns to the caller with one of two result codes. The user
 * can leave only through capturarOtra or confirmar; the back key and the header icon just show a
 * hint.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.Adaptadores.ConfirmarComprobanteAdapter;
import mx.talrilix.app.Tramites.UtilsTramites;

public class ConfirmarComprobanteActivity extends AppCompatActivity implements ConfirmarComprobanteAdapter.ConfirmarComprobanteAdapterDelegate {

    private RecyclerView recyclerView;
    private ConfirmarComprobanteAdapter adapter;
    private ArrayList<String> comprobantes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_comprobante);

        ((TextView) findViewById(R.id.h_title)).setText("Confirmar comprobante");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_azul));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        // Loads the list saved under the FOTOS key. The adapter receives this list, with the
        // activity as its delete delegate.
        comprobantes = UtilsTramites.getFotos(this);
        adapter = new ConfirmarComprobanteAdapter(this, comprobantes, this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        actualizarInterfaz();
    }


    /**
     * Shows the empty-state message only when no photo remains.
     */
    public void actualizarInterfaz() {
        if (comprobantes.size() > 0) {
            findViewById(R.id.mensaje).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mensaje).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Allows another capture only while the list is empty, so at most one photo is kept. It saves
     * the current list and finishes with RESULT_FIRST_USER, which is distinct from the RESULT_OK
     * in confirmar.
     */
    public void capturarOtra(View view) {
        if (comprobantes.size() < 1) {
            UtilsTramites.guardarFotos(this, comprobantes);
            setResult(RESULT_FIRST_USER, new Intent());
            finish();
        } else {
            Toast.makeText(this, "Solo puedes adjuntar 1 fotos", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Saves whatever remains, even an empty list, and finishes with RESULT_OK.
     */
    public void confirmar(View view) {
        UtilsTramites.guardarFotos(this, comprobantes);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void showMenu(View v) {
        Toast.makeText(this, "Para regresar, clic en confirmar.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Overridden without calling super, so the back key does not close the screen.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Para regresar, clic en confirmar.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBorrarImagen(int position) {
        comprobantes.remove(position);
        adapter.notifyDataSetChanged();
        actualizarInterfaz();
    }
}
