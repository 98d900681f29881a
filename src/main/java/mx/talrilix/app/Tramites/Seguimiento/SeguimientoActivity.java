/*
 * Shows a list of request-tracking records fetched with a stored access token. On create it sets
 * up the header, builds the adapter over the shared seguimientos list and observes the stored
 * token. Each non-null token triggers a fetch through GeneralRequester with request code 0.
 * Results come back through the delegate callbacks: success replaces the list contents and
 * refreshes the adapter, and failure shows a blocking dialog whose button closes the screen.
 */
package mx.talrilix.app.Tramites.Seguimiento;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.ViewModel.TokenView;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.Seguimiento.Adaptadores.SolicitudAdapter;
import mx.talrilix.app.Tramites.Seguimiento.Modelos.Seguimiento;
import mx.talrilix.service.Volley.ErrorNetwork;
import mx.talrilix.service.Volley.GeneralRequester;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeguimientoActivity extends AppCompatActivity implements GeneralRequester.GeneralRequesterDelegate
{
    private SolicitudAdapter adapter;
    private  RecyclerView recyclerView;
    private  GeneralRequester requester;
    /**
     * Created when the field is initialised and never reassigned, so the adapter built in onCreate
     * keeps seeing the same instance that parseSeguimientos and hardCodeSeguimientos clear and
     * refill.
     */
    private ArrayList<Seguimiento> seguimientos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);

        final TextView title =  findViewById(R.id.h_title);
        title.setText("Solicitudes");

        final ImageView back = findViewById(R.id.show_menu);
        back.setImageResource(R.drawable.regresar);
        ((ImageView)findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout)findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_azul));
        ((TextView)findViewById(R.id.h_title)).setTextColor(Color.WHITE);

        // The activity is both the context and the delegate, so responses arrive in
        // onSuccessRequest and onFailureRequest.
        requester = new GeneralRequester(this ,this);
        adapter = new SolicitudAdapter(this, seguimientos);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        try
        {
            // The observer stays registered for the activity's lifetime, so every later non-null
            // token emission issues another fetch, and a null token sends nothing. Exceptions
            // thrown while getting the ViewModel or registering the observer are swallowed, which
            // leaves the list empty.
            ViewModelProviders.of(this).get(TokenView.class).getToken().observe(this, new Observer<Token>()
            {
                @Override
                public void onChanged(Token token)
                {
                    if(token != null)
                    {

                        requester.obtenerSeguimientos(token.getAccessToken(),0);

                    }
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * The list is cleared first, so it ends up empty if the response has no "response" array or
     * the record parser throws. The adapter is still notified in the catch, so the cleared rows
     * disappear before the error toast appears.
     */
    public void parseSeguimientos(JSONObject json)
    {
        try
        {
            seguimientos.clear();

            JSONArray jsonArray = json.getJSONArray("response");

            seguimientos.addAll(Seguimiento.parseSeguimientos(jsonArray));

            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "Ocurrio un error, intenta más tarde", Toast.LENGTH_SHORT).show();
        }
    }

    public void showMenu(View v)
    {
        finish();
    }

    /**
     * Fills the list with fixed sample records instead of network data and refreshes the adapter.
     */
    public void hardCodeSeguimientos()
    {
        seguimientos.clear();

        seguimientos.add(new Seguimiento("20-06-2022", "Cambio de Servicios","1-92837432345","Abierta"));
        seguimientos.add(new Seguimiento("01-06-2022", "Trouble Call Video","1-12314123","Cerrada"));
        seguimientos.add(new Seguimiento("23-06-2022", "Cambio de Domicilio","1-3534535345","Abierta"));
        seguimientos.add(new Seguimiento("16-06-2022", "Actualización de RFC","36372546456","Cerrada"));
        seguimientos.add(new Seguimiento("05-06-2022", "Trouble Call Telefonía","1-87468244564","Abierta"));
        seguimientos.add(new Seguimiento("28-06-2022", "Cargo no reconocido","1938398543","Abierta"));
        seguimientos.add(new Seguimiento("17-06-2022", "Trouble Call Swat Team","1-58739831289","Cerrada"));
        seguimientos.add(new Seguimiento("03-06-2022", "Instalación","1-2398325615","Abierta"));
        seguimientos.add(new Seguimiento("06-06-2022", "Ajuste por días sin señal","50234475024","Abierta"));
        seguimientos.add(new Seguimiento("30-06-2022", "Wifi Solutions","1-20745023487","Cerrada"));
        seguimientos.add(new Seguimiento("22-06-2022", "Pago no aplicado","293845345","Abierta"));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccessRequest(JSONObject json,int code)
    {
        // The request code is not checked; every success response is treated as a list of records.
        parseSeguimientos(json);
    }

    @Override
    public void onFailureRequest(ErrorNetwork error,int code)
    {
        try
        {
            WizzDialogOK wizzDialog = new WizzDialogOK();

            // The dialog cannot be dismissed with back or an outside touch, so its only exit is
            // the button, which closes this screen. If creating or showing the dialog throws, the
            // error message falls back to a short toast and the screen stays open.
            wizzDialog.setParameters(error.getMessage(), "Aceptar", 17f, new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    SeguimientoActivity.this.finish();
                }
            });
            wizzDialog.setCancelable(false);

            wizzDialog.show(getSupportFragmentManager(),"asd");

        }
        catch (Exception e)
        {
            Toast.makeText(SeguimientoActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
}
