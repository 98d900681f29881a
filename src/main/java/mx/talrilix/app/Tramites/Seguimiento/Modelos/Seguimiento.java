package mx.talrilix.app.Tramites.Seguimiento.Modelos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One request (trámite) of the account: when it was opened, its kind, its folio and its state.
 */
public class Seguimiento {

    private String fecha;
    private String tipo;
    private String folio;
    private String estado;

    public Seguimiento(String fecha, String tipo, String folio, String estado) {
        this.fecha = fecha;
        this.tipo = tipo;
        this.folio = folio;
        this.estado = estado;
    }

    /**
     * Reads each object of the array by its keys "fecha", "tipo", "folio" and "estado"; a missing
     * or null key gives "". An element that is not an object throws.
     */
    public static ArrayList<Seguimiento> parseSeguimientos(JSONArray jsonArray) throws JSONException {
        ArrayList<Seguimiento> seguimientos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            seguimientos.add(new Seguimiento(texto(item, "fecha"), texto(item, "tipo"),
                    texto(item, "folio"), texto(item, "estado")));
        }
        return seguimientos;
    }

    private static String texto(JSONObject item, String key) {
        return item.isNull(key) ? "" : item.optString(key, "");
    }

    public String getFecha() {
        return fecha;
    }

    public String getTipo() {
        return tipo;
    }

    public String getFolio() {
        return folio;
    }

    public String getEstado() {
        return estado;
    }
}
