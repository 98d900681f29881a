/*
 * Keeps the selection as a list of row objects, separate from the views, and getView applies it
 * again to each recycled check box, so scrolling neither loses nor moves checks. Membership uses
 * equals, which EstadoCuenta does not override, so two rows with equal fields are still distinct.
 * getItemsSeleccionados walks the current rows and keeps the selected ones, so a selected row that
 * is no longer in the response is left out.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.util.AES;

/**
 * Statement rows with a check box each. The rows are read from the response on every call, so
 * rows removed from it after construction disappear once the list is drawn.
 */
public class PagoNoReconocidoAdapter extends BaseAdapter {

    private EstadoCuentaResponse response;
    private Context context;
    /**
     * Holds the checked rows themselves rather than positions, so a check stays with its row when
     * rows before it are removed.
     */
    private ArrayList<EstadoCuentaResponse.EstadoCuenta> seleccionados = new ArrayList<>();

    public PagoNoReconocidoAdapter(EstadoCuentaResponse response, Context context) {
        this.response = response;
        this.context = context;
    }

    /**
     * The decrypted labels of the checked rows, in list order.
     */
    public ArrayList<String> getItemsSeleccionados() {
        ArrayList<String> items = new ArrayList<>();
        // Iterating the response rather than seleccionados gives list order: checking row 3 and
        // then row 1 still returns row 1's label first.
        for (EstadoCuentaResponse.EstadoCuenta cargo : response.getEstadoCuenta()) {
            if (seleccionados.contains(cargo)) {
                items.add(clave(cargo));
            }
        }
        return items;
    }

    @Override
    public int getCount() {
        return response.getEstadoCuenta().size();
    }

    @Override
    public EstadoCuentaResponse.EstadoCuenta getItem(int position) {
        return response.getEstadoCuenta().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.xml_item_aclaracion, parent, false);
        }
        final EstadoCuentaResponse.EstadoCuenta cargo = getItem(position);
        CheckBox check = v.findViewById(R.id.check);
        ((TextView) v.findViewById(R.id.clave)).setText(clave(cargo));
        ((TextView) v.findViewById(R.id.valor)).setText(cargo.getValor());

        // The old listener is detached first. Otherwise setChecked on a recycled view would fire
        // the listener of the row it showed before and change that row's selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(seleccionados.contains(cargo));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The duplicate guard means an uncheck, which removes one occurrence, fully
                    // clears the row.
                    if (!seleccionados.contains(cargo)) {
                        seleccionados.add(cargo);
                    }
                } else {
                    seleccionados.remove(cargo);
                }
            }
        });
        return v;
    }

    private String clave(EstadoCuentaResponse.EstadoCuenta cargo) {
        // Any exception from decryption falls back to the raw clave, so an undecryptable label is
        // shown and returned as received.
        try {
            return AES.decrypt(cargo.getClave());
        } catch (Exception e) {
            return cargo.getClave();
        }
    }
}
