package mx.talrilix.model;

/**
 * One choice of a list dialog: the text shown (description), the kind of help it belongs to
 * (tipo) and the action code that the dialog's delegate acts on (opcion).
 */
public class OptionDialog {

    private String description;
    private String tipo;
    private int opcion;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getOpcion() {
        return opcion;
    }

    public void setOpcion(int opcion) {
        this.opcion = opcion;
    }
}
