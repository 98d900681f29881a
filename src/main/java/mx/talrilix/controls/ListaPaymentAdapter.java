/*
 * Builds the payment list from whole sections rather than single cards. separar splits the cards
 * into single-charge (CARGO_UNICO) and domiciliated cards, and getItemCount and getItemViewType
 * derive the section layout from those two lists. onBindViewHolder fills each section with a
 * nested ListaItemPaymentAdapter. The last row is always the Codi/PayPal row, and while fewer than
 * four single-charge cards exist, the row before it offers to add a card. The constructor casts
 * the Context to PagosTarjetaAdapterDelegate, but the Codi delegate comes only from
 * setPagoCodiDelegate and must be set before the last row is tapped.
 */
package mx.talrilix.controls;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.model.CardsResponse;
import mx.talrilix.model.Tarjeta;
import mx.talrilix.util.UtilsLT;

public class ListaPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<Tarjeta> tarjetas;
        private ArrayList<Tarjeta> noDomiciliadas;
        private ArrayList<Tarjeta> domiciliadas;
        private PagosTarjetaAdapterDelegate delegate;
        private PagoCodiInterface pagoCodiDelegate;
        /**
         * Read at bind time; when true, the add-card and Codi rows are bound with visibility GONE.
         */
        public Boolean forPagoAnticipado = false;
        private Boolean isSeccionDomiciliar;

        /**
         * Chooses between the two PayPal labels on the Codi row, and is only consulted when
         * isSeccionDomiciliar is true.
         */
        public Boolean isRecurrentPaypal;


        public ListaPaymentAdapter(Context context, ArrayList<Tarjeta> tarjetas, boolean isDomiciliadoPayPal,boolean isSeccionDomiciliar){
                this.context = context;
                this.tarjetas = tarjetas;
                this.isRecurrentPaypal = isDomiciliadoPayPal;
                this.isSeccionDomiciliar = isSeccionDomiciliar;
                this.delegate = (PagosTarjetaAdapterDelegate)context;
                separar();
        }


    public PagoCodiInterface getPagoCodiDelegate() {
        return pagoCodiDelegate;
    }

    public void setPagoCodiDelegate(PagoCodiInterface pagoCodiDelegate) {
        this.pagoCodiDelegate = pagoCodiDelegate;
    }

    /**
     * Replaces the cards and the PayPal flag from a CardsResponse and re-splits them. It does not
     * notify observers, so the sections on screen change only after a notify call.
     */
    public void setTarjetas(CardsResponse tokensList,boolean isSeccionDomiciliar) {
                this.tarjetas = tokensList.getTokens();
                this.isRecurrentPaypal = tokensList.getDomiciliacionPaypal();
                this.isSeccionDomiciliar= isSeccionDomiciliar;
                separar();
        }

@NonNull
@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder viewHolder = null;

    Log.d("CODI_PAGO","Iterando en el ViewType:["+i+"]");

        // View types 0, 1 and 2 map to the card-section, add-card and Codi layouts;
        // getItemViewType only ever yields these three.
        int idItemView = i==0?R.layout.item_list_view_payment:i==1?R.layout.add_tarjeta_view: (i==2? R.layout.pago_codi_item_view: 0);

        View v = LayoutInflater.from(context).inflate(idItemView, viewGroup, false);
        if (i==0) {
        viewHolder = new ListaPaymentViewHolder(v, context);
        }
        else if( (i==2)) {
                viewHolder = new CodiPaymentViewHolder(v);
        }
        else {
                viewHolder = new AgregaTarjeta(v);
        }

        return viewHolder;
}

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders are recycled, so a row hidden earlier by forPagoAnticipado is made visible again
        // before its branch decides.
        holder.itemView.setVisibility(View.VISIBLE);

        final int itemCount = getItemCount();
        final int itemViewType = getItemViewType(position);

        // Mirrors getItemViewType: with fewer than four single-charge cards, the second-to-last
        // position is the add-card row.
        if (noDomiciliadas.size() < 4 && position == (itemCount-2)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                delegate.didselectAddCard();
                        }
                });
                if (forPagoAnticipado)
                        holder.itemView.setVisibility(View.GONE);
        } else  if (position == (itemCount-1)) {

                // Outside the domiciliation section, the PayPal text keeps whatever the layout or
                // an earlier bind set.
                if( (itemViewType==2)&&isRecurrentPaypal && isSeccionDomiciliar) {
                        ((CodiPaymentViewHolder)holder).textViewPayPal.setText("Domiciliado con PayPal");
                }
                else if( (itemViewType==2)&& !isRecurrentPaypal && isSeccionDomiciliar ){
                        ((CodiPaymentViewHolder)holder).textViewPayPal.setText("Domiciliar con PayPal");
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                pagoCodiDelegate.didSelectPagoCodi();
                        }
                });
        if (forPagoAnticipado)
                holder.itemView.setVisibility(View.GONE);

        } else {
                // Position 0 shows the domiciliated cards, without delete buttons, when any exist.
                // Every other card-section position shows the single-charge cards with delete
                // buttons.
                if (position == 0 && !domiciliadas.isEmpty())
                        ((ListaPaymentViewHolder) holder).loadItems("Tarjeta domiciliada", false, domiciliadas);
                else
                        ((ListaPaymentViewHolder) holder).loadItems("Tarjetas registradas", true, noDomiciliadas);
        }

        }

@Override
public int getItemCount() {
        // Counts one section per non-empty card list, one add-card row while fewer than four
        // single-charge cards exist, and one Codi row. Example: one domiciliated and two
        // single-charge cards give 1+1+1+1 = 4 rows (domiciliated, single-charge, add card, Codi).
        // No cards at all give 2 rows (add card, Codi).
        return (domiciliadas.size() > 0 ? 1 : 0) +
                (noDomiciliadas.size() > 0 ? 1 : 0) +
                (noDomiciliadas.size() < 4 ? 1 : 0)  +1;
        }

                @Override
                public int getItemViewType(int position) {
                        final int viewCount = getItemCount();
                        return position == (viewCount-2) && noDomiciliadas.size()<4 ? 1: position == (viewCount-1) ? 2: 0;
                }

private void separar() {
        this.domiciliadas = new ArrayList<>();
        this.noDomiciliadas = new ArrayList<>();

        // Any tipo other than CARGO_UNICO counts as domiciliated.
        for (Tarjeta t : this.tarjetas)
        if(t.getTipo() == Tarjeta.CARGO_UNICO)
        noDomiciliadas.add(t);
        else
        domiciliadas.add(t);
        }

public static class ListaPaymentViewHolder extends RecyclerView.ViewHolder{

        private TextView header;
        private ListView lista;
        private Context context;

        public ListaPaymentViewHolder(@NonNull View itemView, Context context) {
                super(itemView);

                this.context = context;
                header = itemView.findViewById(R.id.header);
                lista = itemView.findViewById(R.id.listaTarjetas);

        }

        /**
         * A new nested adapter is created on each bind, so the rows always reflect the list passed
         * in. Any exception is printed and swallowed, so a failed bind does not stop the outer
         * list.
         */
        public void loadItems(String name, boolean borrar, ArrayList<Tarjeta> tarjetas) {
                try {
                        this.header.setText(name);
                        ListaItemPaymentAdapter carouselAdapter = new ListaItemPaymentAdapter(context, tarjetas, borrar);
                        lista.setAdapter(carouselAdapter);
                        new UtilsLT().redimencionarListView(lista);
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }
}


    public static class CodiPaymentViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewPayPal;

        public CodiPaymentViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewPayPal = itemView.findViewById(R.id.domiciliarPayPalText);
        }
    }

    public static  class AgregaTarjeta extends RecyclerView.ViewHolder{

        public AgregaTarjeta(@NonNull View itemView) {
            super(itemView);
        }
    }


    public interface PagosTarjetaAdapterDelegate {
        void didselectAddCard();
    }

    public interface PagoCodiInterface{
        void didSelectPagoCodi();
    }
}
