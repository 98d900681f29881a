package mx.talrilix.model;

/**
 * One row of the statement breakdown: a label (categoria), its amount (valor) and, in header,
 * the row's view type in InformacionPagoAdapter (0 a plain row, the default).
 */
public class InformacionPago {

    private String categoria;
    private String valor;
    private int header = 0;

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    /**
     * The view type, as InformacionPagoAdapter.getItemViewType reads it.
     */
    public int isHeader() {
        return header;
    }
}
