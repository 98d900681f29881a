/*
 * Shows a mixed list of payment-information rows in which each item's isHeader() value picks the
 * row kind. INFO and OTT rows share the item_pagos layout and show a category with its value, and
 * OTT rows also hide the separator. HEADER and PAGOS_TEXT rows each have their own layout and show
 * only the category text. The same view type is used to create the holder and to bind it, which
 * keeps the casts in onBindViewHolder valid.
 */
package mx.talrilix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.model.InformacionPago;

public class InformacionPagoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * These values must match the ints that InformacionPago.isHeader() returns, because
     * getItemViewType passes that value through unchanged.
     */
    public static final int INFO = 0;
    public static final int HEADER = 1;
    public static final int PAGOS_TEXT = 2;
    public static final int OTT = 3;

    private ArrayList<InformacionPago> mInformacionPagos;

    public InformacionPagoAdapter(ArrayList<InformacionPago> informacionPagos, Context context) {
        this.mInformacionPagos = informacionPagos;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every call inflates all three layouts and then keeps only the one that matches viewType.
        View viewPagos = LayoutInflater.from(mContext).inflate(R.layout.item_pagos,parent,false);
        View viewHeader = LayoutInflater.from(mContext).inflate(R.layout.item_pagos_header, parent, false);
        View viewText = LayoutInflater.from(mContext).inflate(R.layout.item_pagos_text, parent,false);

        switch (viewType)
        {
            case INFO:
                return new MyViewHolder(viewPagos);
            case HEADER:
                return new HeaderVH(viewHeader);
            case PAGOS_TEXT:
                return new PagosTextVH(viewText);

            case OTT:
                return new MyViewHolder(viewPagos);

            // A type outside 0 to 3 still gets an item_pagos holder, but onBindViewHolder has no
            // case for it, so such a row stays unbound.
            default:
                return new MyViewHolder(viewPagos);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        InformacionPago informacionPago = mInformacionPagos.get(position);
        // The type is read again from the data, so the cast below matches the holder that
        // onCreateViewHolder built, as long as isHeader() for that item has not changed in
        // between.
        int elemento = getItemViewType(position);
        switch (elemento)
        {
            case INFO:

                MyViewHolder myViewHolder = (MyViewHolder) holder;

                myViewHolder.textCategoria.setText(informacionPago.getCategoria());
                myViewHolder.textValor.setText(informacionPago.getValor());

                break;

            case HEADER:

                HeaderVH headerVH = (HeaderVH) holder;
                headerVH.textHeader.setText(informacionPago.getCategoria());

                break;

            case PAGOS_TEXT:

                PagosTextVH pagosTextVH = (PagosTextVH) holder;
                pagosTextVH.textPagos.setText(informacionPago.getCategoria());

                break;

            case OTT:

                MyViewHolder myViewHolder1 = (MyViewHolder) holder;

                myViewHolder1.textCategoria.setText(informacionPago.getCategoria());
                myViewHolder1.textValor.setText(informacionPago.getValor());
                // INVISIBLE hides the separator but keeps its space in the layout, so OTT rows
                // stay the same height as INFO rows.
                myViewHolder1.separator.setVisibility(View.INVISIBLE);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mInformacionPagos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isHeader() returns an int row kind rather than a boolean, and that int is the view type.
        return mInformacionPagos.get(position).isHeader();
    }

    /**
     * Used by both INFO and OTT rows, which have the same three views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView textCategoria;
        final TextView textValor;
        final View separator;

        public MyViewHolder(View itemView) {
            super(itemView);

            textCategoria = itemView.findViewById(R.id.mTCategoria);
            textValor = itemView.findViewById(R.id.textValorPagos);
            separator = itemView.findViewById(R.id.separator);

        }
    }

    public class HeaderVH extends RecyclerView.ViewHolder {

        final TextView textHeader;

        public HeaderVH(View itemView) {
            super(itemView);

            textHeader = itemView.findViewById(R.id.textHeader);

        }
    }

    public class PagosTextVH extends RecyclerView.ViewHolder {

        final TextView textPagos;

        public PagosTextVH(View itemView) {
            super(itemView);

            textPagos = itemView.findViewById(R.id.textPagosText);

        }
    }
}
