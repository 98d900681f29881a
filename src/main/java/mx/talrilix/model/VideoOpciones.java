/*
 * Pairs an int tipo with an opcion text and an optional aviso text.
 */
package mx.talrilix.model;

public class VideoOpciones {
    private int tipo;
    private String opcion;
    private String aviso;

    /**
     * This constructor leaves aviso null. Use the three-argument constructor when aviso must be
     * set from the start.
     */
    public VideoOpciones(int tipo, String opcion) {
        this.tipo = tipo;
        this.opcion = opcion;
    }

    public VideoOpciones(int tipo, String opcion, String aviso) {
        this.tipo = tipo;
        this.opcion = opcion;
        this.aviso = aviso;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getOpcion() {
        return opcion;
    }

    public void setOpcion(String opcion) {
        this.opcion = opcion;
    }

    public String getAviso() {
        return aviso;
    }

    public void setAviso(String aviso) {
        this.aviso = aviso;
    }
}
