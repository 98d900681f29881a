/*
 * Binds a list of Seguimiento records to a RecyclerView: each row is inflated from the
 * xml_item_solicitud layout and given to SeguimientoViewHolder, which fills it. The adapter keeps
 * a reference to the caller's list. The owner changes that list in place and calls
 * notifyDataSetChanged to refresh the rows.
 */
package mx.talrilix.app.Tramites.Seguimiento.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.Seguimiento.Modelos.Seguimiento;
import mx.talrilix.app.Tramites.Seguimiento.ViewHolders.SeguimientoViewHolder;

public class SolicitudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private ArrayList<Seguimiento> seguimientos;

    public SolicitudAdapter(Context context, ArrayList<Seguimiento> seguimientos)
    {
        this.context = context;
        this.seguimientos = seguimientos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new SeguimientoViewHolder(LayoutInflater.from(context).inflate(R.layout.xml_item_solicitud, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SeguimientoViewHolder seguimientoViewHolder = (SeguimientoViewHolder)holder;

        // The position is passed along so the holder can alternate row backgrounds.
        seguimientoViewHolder.cargarSeguimiento(seguimientos.get(position), position, context);
    }

    @Override
    public int getItemCount()
    {
        return seguimientos.size();
    }
}
