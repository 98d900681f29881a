/*
 * Renders a payment history from MiPago objects, showing each row's date, its amount prefixed with
 * "$ ", the payment method text, and an icon picked by keywords in that text. A month header,
 * drawn in two views, appears on a row only when its month differs from the previous payment in
 * the list, so the list has to be grouped by month for each month to get a single header. Tapping
 * a row hands its MiPago to the CuentaDelegate, if one is set. Any exception during binding is
 * caught and printed, which leaves the rest of that row with the values of its previous binding.
 */
package mx.talrilix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.talrilix.app.R;
import mx.talrilix.model.MiPago;

public class HistorialPagoAdapter extends RecyclerView.Adapter<HistorialPagoAdapter.HistorialVH> {

    private Context context;
    /**
     * Month name of the payment before the row being bound (empty for the first row). The header
     * decision compares against it, so it doesn't depend on the order in which rows are bound.
     */
    private String mesActual="";
    private List<MiPago> pagos;
    private MyInterfaces.CuentaDelegate delegate;
    /**
     * Maps month numbers 1 to 12 to uppercase Spanish month names, and any other key returns null.
     */
    private Map<Integer, String> meses;

    public HistorialPagoAdapter(Context context, List<MiPago> pagos) {
        this.context = context;
        this.pagos = pagos;

        meses = new HashMap<>();
        meses.put(1, "ENERO");
        meses.put(2, "FEBRERO");
        meses.put(3, "MARZO");
        meses.put(4, "ABRIL");
        meses.put(5, "MAYO");
        meses.put(6, "JUNIO");
        meses.put(7, "JULIO");
        meses.put(8, "AGOSTO");
        meses.put(9, "SEPTIEMBRE");
        meses.put(10, "OCTUBRE");
        meses.put(11, "NOVIEMBRE");
        meses.put(12, "DICIEMBRE");
    }

    @Override
    public HistorialVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_historial_pagos, parent, false);

        return new HistorialVH(v);
    }

    @Override
    public void onBindViewHolder(HistorialVH holder, int position) {

        try {
            MiPago miPago = pagos.get(position);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "MX"));
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", new Locale("es","MX"));

            // getMonth() must hold a decimal number, where "03" parses to 3 and gives MARZO.
            // Non-numeric text throws NumberFormatException, and a number outside 1 to 12 gives
            // null, which makes mes.equals below throw a NullPointerException. Both are caught at
            // the end of the method.
            String mes = meses.get(Integer.parseInt(miPago.getMonth()));
            // Example: with months 3, 3 and 4, row 1 compares MARZO with MARZO and hides its
            // header, while row 2 compares ABRIL with MARZO and shows one.
            mesActual = position > 0 ? meses.get(Integer.parseInt(pagos.get(position - 1).getMonth())) : "";

            // The month header is only shown on the first payment of each month
            if (mes.equals(mesActual))
            {
                // The header has a text view and a layout, and both are hidden, so a recycled row
                // does not keep an earlier header.
                holder.textMes.setVisibility(View.GONE);
                holder.relativeMes.setVisibility(View.GONE);
            }
            else
            {
                holder.textMes.setVisibility(View.VISIBLE);
                mesActual = mes;
                holder.textMes.setText(mesActual.toUpperCase());

                holder.relativeMes.setVisibility(View.VISIBLE);
                // The same month name also goes into the text view inside relativeMes.
                holder.textMesEnviar.setText(mesActual.toUpperCase());

            }
            holder.textFecha.setText(miPago.getFechaPagoFormat());

            holder.textMonto.setText("$ "+miPago.getImporte());



            // Lower-casing makes the keyword checks below case-insensitive. A null method throws,
            // and the exception is caught before the icon and label are set.
            String formaPago = miPago.getFormaPago().toLowerCase();

            // The first matching keyword wins, so a method text containing both "app" and
            // "sucursal" gets the pagol icon.
            if (formaPago.contains("app"))
            { holder.imageLugarPago.setImageResource(R.drawable.pagol);
            }
            else if (formaPago.contains("sucursal"))
            { holder.imageLugarPago.setImageResource(R.drawable.pagoc);}
            else if (formaPago.contains("tdc"))
            { holder.imageLugarPago.setImageResource(R.drawable.pagoe);}
            else if (formaPago.contains("preventatv"))
            {
                holder.imageLugarPago.setImageResource(R.drawable.ic_preventa_tv);
            }else {
                // Any method that matches none of the keywords shows the same pagoe icon as "tdc".
                holder.imageLugarPago.setImageResource(R.drawable.pagoe);}

            holder.textLugarPago.setText(miPago.getFormaPago());

        }catch (Exception e)
        {
            // The exception is only printed, so views not yet set in this call keep the holder's
            // previous contents.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return pagos.size();
    }

    public class HistorialVH extends RecyclerView.ViewHolder implements View.OnClickListener{

         final TextView textFecha;
         final TextView textMonto;
         final TextView textLugarPago;
         final ImageView imageLugarPago;

         final TextView textMes;
         final RelativeLayout relativeMes;
         final TextView textMesEnviar;


        public HistorialVH(View itemView) {
            super(itemView);

            textFecha = itemView.findViewById(R.id.textFechaPago);
            textMonto = itemView.findViewById(R.id.textMonto);
            imageLugarPago = itemView.findViewById(R.id.imLugar);
            textMes = itemView.findViewById(R.id.textMes);
            relativeMes = itemView.findViewById(R.id.relativeMes);
            textMesEnviar = itemView.findViewById(R.id.textMesEnviar);
            textLugarPago = itemView.findViewById(R.id.textLugarPago);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {
            // Unlike the other adapters here, the delegate is optional, and taps are ignored while
            // it is null.
            if (delegate != null)
            {
                // The layout position indexes pagos directly, so the list has to match what is
                // drawn on screen.
                MiPago pago = pagos.get(getLayoutPosition());
                delegate.didClick(view, pago);
            }
        }
    }

    public MyInterfaces.CuentaDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(MyInterfaces.CuentaDelegate delegate) {
        this.delegate = delegate;
    }
}
