/*
 * Fills a list with one row per Tarjeta, showing four bullets and then the last four characters of
 * the card's token. A delete button appears only when borrar is true, and a check mark appears for
 * the card whose isSelected is true. Taps on a row and on its delete button go to the Context
 * passed to the constructor. That Context must implement PagoTarjetasItemAdapterDelegate, or the
 * constructor throws ClassCastException.
 */
package mx.talrilix.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.model.Tarjeta;

public class ListaItemPaymentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Tarjeta> tarjetas;
    private PagoTarjetasItemAdapterDelegate delegate;
    private boolean borrar;

    public ListaItemPaymentAdapter(Context context, ArrayList<Tarjeta> tarjetas, boolean borrar){
        this.context = context;
        this.tarjetas = tarjetas;
        this.borrar = borrar;
        this.delegate = (PagoTarjetasItemAdapterDelegate)context;
    }

    @Override
    public int getCount() {
        return tarjetas.size();
    }

    @Override
    public Object getItem(int i) {
        return tarjetas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // convertView is never reused; each call inflates and wires a brand-new row.
        View v = LayoutInflater.from(context).inflate(R.layout.item_pay_card, viewGroup, false);
        TextView textoCard = v.findViewById(R.id.textoCard);
        final Tarjeta tarjeta = tarjetas.get(position);
        // Math.max keeps the start index at zero for short tokens. A seven-character token shows
        // its characters from index 3 on, while a two-character token is shown whole.
        textoCard.setText("\u2022 \u2022 \u2022 \u2022 " + tarjeta.getToken().substring(Math.max(tarjeta.getToken().length() - 4, 0)));

        View botonEliminar = v.findViewById(R.id.bEliminarTarjeta);
        if (borrar){
            botonEliminar.setVisibility(View.VISIBLE);
        }else {
            // GONE takes the delete button out of the layout, whereas the check mark below uses
            // INVISIBLE and keeps its space.
            botonEliminar.setVisibility(View.GONE);
        }

        View checkCard = v.findViewById(R.id.selectedCard);
        if(tarjeta.isSelected())
            checkCard.setVisibility(View.VISIBLE);
        else
            checkCard.setVisibility(View.INVISIBLE);

        botonEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners capture the card bound at this position when the row was created.
                delegate.didSelectDeleteCard(tarjeta);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.didSelectCard(tarjeta);
            }
        });
        return v;
    }

    public interface PagoTarjetasItemAdapterDelegate {
        void didSelectCard(Tarjeta tarjeta);
        void didSelectDeleteCard(Tarjeta tarjeta);
    }
}
