/*
 * Holds one receipt image row for a RecyclerView: imagen shows a picture decoded from a Base64
 * string, and the borrar icon is public so code outside the holder can attach its own handler.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mx.talrilix.app.R;
import mx.talrilix.service.Volley.Utils;

public class ComprobanteItemViewHolder extends RecyclerView.ViewHolder{

    private ImageView imagen;
    public ImageView borrar;

    public ComprobanteItemViewHolder(@NonNull View itemView) {
        super(itemView);
        imagen = itemView.findViewById(R.id.imagen);
        borrar = itemView.findViewById(R.id.borrar);
    }

    /**
     * Decodes on the calling thread through Utils.base64ToImage each time it is called.
     */
    public void cargarImagen(String base64){
        imagen.setImageBitmap(Utils.base64ToImage(base64));
    }
}
