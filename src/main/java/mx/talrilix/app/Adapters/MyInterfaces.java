/*
 * Holds two row-click callbacks: one passes the tapped view and position, the other the view and
 * its MiPago.
 */
package mx.talrilix.app.Adapters;

import android.view.View;

import mx.talrilix.model.MiPago;

public class MyInterfaces {

    public interface MyClickDelegate
    {
        public void didClick(View view, int position);
    }

    public interface CuentaDelegate
    {
        public void didClick(View view, MiPago miPago);
    }
}
