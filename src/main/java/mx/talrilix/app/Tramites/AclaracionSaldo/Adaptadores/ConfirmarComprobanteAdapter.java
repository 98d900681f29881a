/*
 * Binds each string of the list given at construction to a ComprobanteItemViewHolder, which loads
 * the image, and routes the row's delete tap to the delegate by position. The adapter never
 * removes anything itself. The list is shared by reference, so the delegate changes it and
 * notifies the adapter.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.ViewHolders.ComprobanteItemViewHolder;

/**
 * Shows the Base64 receipt photos; the delete icon of a row asks the delegate to remove it.
 */
public class ConfirmarComprobanteAdapter extends RecyclerView.Adapter<ComprobanteItemViewHolder> {

    public interface ConfirmarComprobanteAdapterDelegate {
        void onBorrarImagen(int position);
    }

    private Context context;
    private ArrayList<String> comprobantes;
    private ConfirmarComprobanteAdapterDelegate delegate;

    public ConfirmarComprobanteAdapter(Context context, ArrayList<String> comprobantes, ConfirmarComprobanteAdapterDelegate delegate) {
        this.context = context;
        this.comprobantes = comprobantes;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ComprobanteItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xml_item_comprobante, parent, false);
        return new ComprobanteItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ComprobanteItemViewHolder holder, int position) {
        holder.cargarImagen(comprobantes.get(position));
        // The listener is set again on each bind because holders are recycled across positions.
        holder.borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than at bind time, so a row that moved
                // after earlier deletions reports its current index. NO_POSITION during a pending
                // removal is ignored.
                int actual = holder.getAdapterPosition();
                if (actual != RecyclerView.NO_POSITION && delegate != null) {
                    delegate.onBorrarImagen(actual);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return comprobantes == null ? 0 : comprobantes.size();
    }
}
