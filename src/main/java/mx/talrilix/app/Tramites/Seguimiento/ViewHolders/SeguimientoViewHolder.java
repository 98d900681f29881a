/*
 * Holds the views of one request row and fills them from a Seguimiento. It alternates row
 * backgrounds and colours a status badge as closed or open based on the status text.
 */
package mx.talrilix.app.Tramites.Seguimiento.ViewHolders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import me.grantland.widget.AutofitTextView;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.Seguimiento.Modelos.Seguimiento;

public class SeguimientoViewHolder extends RecyclerView.ViewHolder
{
    private FrameLayout fondo;
    private AutofitTextView fecha;
    private AutofitTextView tipo;
    private AutofitTextView folio;
    private AutofitTextView estado;
    private CardView colorEstado;

    public SeguimientoViewHolder(View itemView)
    {
        super(itemView);

        fondo = itemView.findViewById(R.id.fondo);
        fecha = itemView.findViewById(R.id.fecha);
        tipo = itemView.findViewById(R.id.tipo);
        folio = itemView.findViewById(R.id.folio);
        estado = itemView.findViewById(R.id.estado);
        colorEstado = itemView.findViewById(R.id.colorEstado);
    }

    public void cargarSeguimiento(Seguimiento seguimiento, int position, Context context)
    {
        // Even positions use the fondo_impar colour and odd ones white, so position 0 is tinted
        // and position 1 is white.
        fondo.setBackgroundColor(position%2 == 0 ? context.getResources().getColor(R.color.fondo_impar) : Color.WHITE);

        // Only the text before the first space is shown, so a value with a trailing time part
        // loses it; a value with no space is shown whole.
        fecha.setText(seguimiento.getFecha().split(" ")[0]);
        tipo.setText(seguimiento.getTipo());
        folio.setText(seguimiento.getFolio());
        estado.setText(seguimiento.getEstado());

        // Matching is a case-insensitive substring search: "Cerrada" or "COMPLETADA" get the
        // closed colour, while "Abierta", an empty status or any other text gets the open colour.
        String est = seguimiento.getEstado().toLowerCase();
        if(est.contains("cerrado") || est.contains("cerrada") || est.contains("completa") || est.contains("completada"))
        {
            colorEstado.setCardBackgroundColor(context.getResources().getColor(R.color.cerrada));
        }
        else
        {
            colorEstado.setCardBackgroundColor(context.getResources().getColor(R.color.abierta));
        }
    }
}
