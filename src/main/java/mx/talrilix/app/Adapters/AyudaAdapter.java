/*
 * Shows AyudaInfo entries in a RecyclerView, one item_ayuda row each, with the entry's description
 * and a colour swatch filled from its colour resource. Each row's holder is the click listener for
 * its own row and passes the tap, with the row's layout position, to the delegate given to
 * setDelegate. The delegate has to be set before the first tap, because onClick calls it without
 * checking for null.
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
import mx.talrilix.model.RecyclerModel.AyudaInfo;

public class AyudaAdapter extends RecyclerView.Adapter<AyudaAdapter.AyudaVH> {

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it show up on the
     * next bind.
     */
    private ArrayList<AyudaInfo>ayudaInfos;
    private Context context;

    private MyInterfaces.MyClickDelegate delegate;

    public AyudaAdapter(Context context, ArrayList<AyudaInfo>ayudaInfos)
    {
        this.context = context;
        this.ayudaInfos = ayudaInfos;

    }

    @Override
    public AyudaVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_ayuda,parent,false);

        return new AyudaVH(v);
    }

    @Override
    public void onBindViewHolder(AyudaVH holder, int position) {

        AyudaInfo ayuda = ayudaInfos.get(position);

        holder.textAyudaInfo.setText(ayuda.getDescripcion());
        // Resources.getColor takes a resource id, so getColor() on the entry must return an
        // R.color id, not a packed ARGB value.
        holder.viewColor.setBackgroundColor(context.getResources().getColor(ayuda.getColor()));
    }

    @Override
    public int getItemCount() {
        return ayudaInfos.size();
    }

    public class AyudaVH extends RecyclerView.ViewHolder implements View.OnClickListener {

         final TextView textAyudaInfo;
         final View viewColor;

        public AyudaVH(View itemView) {
            super(itemView);
            textAyudaInfo = itemView.findViewById(R.id.textClaveRGM);
            viewColor = itemView.findViewById(R.id.viewColorAyuda);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view)
        {
            // The layout position is the index in the list as currently drawn, which the delegate
            // can use to look up the entry.
            delegate.didClick(view, getLayoutPosition());
        }
    }

    public MyInterfaces.MyClickDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(MyInterfaces.MyClickDelegate delegate) {
        this.delegate = delegate;
    }
}
