/*
 * Lists OptionDialog choices as tappable text rows built from the opcionvideo layout. A tap sends
 * the chosen OptionDialog object itself, not its position, to the public AyudaDelegate field. The
 * listener is attached to the text view at bind time and captures that position's option, so each
 * rebind replaces it. Swapping the list through setOpciones does not refresh the view by itself.
 */
package mx.talrilix.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.model.OptionDialog;

public class DialogListAdapter  extends RecyclerView.Adapter<DialogListAdapter.DialogVH>{

    /**
     * Receives the option whose text was tapped.
     */
    public interface AyudaDelegate
    {
        public void clickAction(OptionDialog option);
    }

    private Context context;
    private ArrayList<OptionDialog>opciones;
    public AyudaDelegate delegate;

    public DialogListAdapter(Context context, ArrayList<OptionDialog> opciones) {
        this.context = context;
        this.opciones = opciones;
    }

    @Override
    public DialogVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.opcionvideo, parent, false);

        return new DialogVH(v);
    }

    @Override
    public void onBindViewHolder(DialogVH holder, int position) {

        final OptionDialog option = opciones.get(position);

        // Option code 3 is drawn in red text, and this is the only place in the adapter that sets
        // a text colour.
        if (option.getOpcion() == 3)
        {
            holder.textOpcion.setTextColor(Color.parseColor("#b63939"));
        }
        holder.textOpcion.setText(option.getDescription());

        holder.textOpcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The delegate is read when the tap happens, not at bind time, so it may be assigned
            // after binding but must not be null when a row is tapped.
            delegate.clickAction(option);
            }
        });

    }


    @Override
    public int getItemCount() {
        return opciones.size();
    }

    public class DialogVH extends RecyclerView.ViewHolder
    {
        final TextView textOpcion;

        public DialogVH(View itemView) {
            super(itemView);

            textOpcion = itemView.findViewById(R.id.textoOpcion);
        }
    }

    public ArrayList<OptionDialog> getOpciones() {
        return opciones;
    }

    public void setOpciones(ArrayList<OptionDialog> opciones) {
        this.opciones = opciones;
    }
}
