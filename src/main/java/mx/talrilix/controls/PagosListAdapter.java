/*
 * Shows a history of MiPago entries, one row each, with the formatted date, amount, a
 * payment-place icon and label, and a month header above the first row of each month. Each
 * position is its own view type, and getView returns any convertView untouched, so a row is built
 * once and then reused as-is. The header decision relies on mesActual, which holds the month of
 * the last row built. Headers therefore depend on the order in which rows are first built.
 */
package mx.talrilix.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.talrilix.app.R;
import mx.talrilix.model.MiPago;

public class PagosListAdapter extends ArrayAdapter<MiPago> {

    private List<MiPago>  pagos;
    Context context;
    /**
     * Maps month numbers 1 to 12 to Spanish month names. A getMonth value outside that range
     * yields null and ends the row's setup in the catch block.
     */
    Map<Integer,String> meses;
    String mesActual="";
    Activity ativi=null;
    int contador=0;
    PagosListAdapter act=this;
    /**
     * Maps each upper-case month name to the position whose row showed that month's header.
     */
    Map<String,Integer> months= new HashMap<>();



    public PagosListAdapter(Context context, int textViewResourceId, List<MiPago>  pagos,Activity activi) {
        super(context, textViewResourceId, pagos);
        this.pagos = pagos;
        this.context = context;
        this.ativi = activi;

        meses = new HashMap<>();
        meses.put(1,"ENERO");
        meses.put(2,"FEBRERO");
        meses.put(3,"MARZO");
        meses.put(4,"ABRIL");
        meses.put(5,"MAYO");
        meses.put(6,"JUNIO");
        meses.put(7,"JULIO");
        meses.put(8,"AGOSTO");
        meses.put(9,"SEPTIEMBRE");
        meses.put(10,"OCTUBRE");
        meses.put(11,"NOVIEMBRE");
        meses.put(12,"DICIEMBRE");

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row makes the list hand each position back its own previously built
        // view.
        return getCount();
    }

    @Override
    public MiPago getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have
        // to inflate it.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.pagos_list_item, parent, false);
        } else {
            // A non-null convertView is already filled for this position, so it is returned
            // without rebinding.
            return v;
        }


        TextView textFechaPago = v.findViewById(R.id.textFechaPago);
        TextView textMonto = v.findViewById(R.id.textMonto);
        TextView textLugarPago = v.findViewById(R.id.textLugarPago);
        final ImageView imLugar = v.findViewById(R.id.imLugar);
        final TextView textMes = v.findViewById(R.id.textMes);
        TextView textMesEnviar = v.findViewById(R.id.textMesEnviar);
        RelativeLayout relativeMes = v.findViewById(R.id.relativeMes);







        final MiPago pago = pagos.get(position);

        SimpleDateFormat parseBD = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "MX"));
        SimpleDateFormat monthFormat = new SimpleDateFormat( "MMMM", new Locale("es", "MX") );



        try {
            textFechaPago.setText(pago.getFechaPagoFormat());
            textMonto.setText("$ " + pago.getImporte());

            String lugarPago = pago.getFormaPago();
            String mes=meses.get(Integer.parseInt(pago.getMonth()));
            // Example: rows with months 3, 3, 2 built in order give a MARZO header on row 0, none
            // on row 1 and a FEBRERO header on row 2.
            if(mes.equals(mesActual)){
                    textMes.setVisibility(View.GONE);
                relativeMes.setVisibility(View.GONE);

            }else {
                textMes.setVisibility(View.VISIBLE);
                relativeMes.setVisibility(View.VISIBLE);
                mesActual = mes;
                textMes.setText(mes.toUpperCase());
                months.put(mesActual.toUpperCase(),position);
                textMesEnviar.setText(mesActual.toUpperCase());
            }

            // Checks run in order on the lower-cased payment form, so a value containing both
            // "app" and "sucursal" gets the app icon. A value matching none falls back to the same
            // icon as "tdc" but keeps its original label.
            if (lugarPago.toLowerCase().contains("app")) {
                imLugar.setImageResource(R.drawable.pagol);
            } else {
                if (lugarPago.toLowerCase().contains("sucursal")) {
                    imLugar.setImageResource(R.drawable.pagoc);
                } else {
                    if (lugarPago.toLowerCase().contains("tdc")) {
                        imLugar.setImageResource(R.drawable.pagoe);
                        lugarPago = "Recurrente";
                    } else {
                        imLugar.setImageResource(R.drawable.pagoe);
                    }
                }
            }

            textLugarPago.setText(lugarPago);




        } catch (Exception e) {
            // Parse errors and null lookups are printed, and the partly filled row is still
            // returned.
            e.printStackTrace();
        }
        return v;
    }

}
