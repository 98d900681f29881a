/*
 * Turns each Lugares in the list into a row inflated from sucursalesitem, reusing recycled rows
 * when the list offers them. getView reads the row's item by position from lugares and sets its
 * name, detail and icon.
 */
package mx.talrilix.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.talrilix.app.R;
import mx.talrilix.model.Lugares;

/**
 * Rows of the payment places list: name, detail and an icon for a branch ("1") or a bank or
 * store ("2", "3").
 */
public class LugaresPagoAdapter extends ArrayAdapter<Lugares> {

    /**
     * The list handed to the constructor; getView reads rows from it by position.
     */
    private List<Lugares> lugares;
    private Context context;

    public LugaresPagoAdapter(Context context, int textViewResourceId, List<Lugares> lugares) {
        super(context, textViewResourceId, lugares);
        this.context = context;
        this.lugares = lugares;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is. All three views are set again below, so no old values
        // remain.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.sucursalesitem, parent, false);
        }

        Lugares lugar = lugares.get(position);
        ((TextView) v.findViewById(R.id.nombre)).setText(lugar.getName());
        ((TextView) v.findViewById(R.id.direccion)).setText(lugar.getInfo());
        ((ImageView) v.findViewById(R.id.imIcon))
                .setImageResource("1".equals(lugar.getType()) ? R.drawable.pagoc : R.drawable.pagoe);
        return v;
    }
}
