/*
 * Bundles six exposed strings: correo, nombre, contrato, asunto, canal and rpt. The constructor
 * sets all six, and each can be changed later through its setter.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

public class chatS1 {


    @Expose
    private String correo;
    @Expose
    private String nombre;
    @Expose
    private String contrato;
    @Expose
    private String asunto;
    @Expose
    private String canal;
    @Expose
    private String rpt;

    /**
     * There is no no-arg constructor, so every instance built in code starts with all six values
     * given. Under Gson's default settings, any value that is null is left out of the JSON,
     * because nulls are skipped unless serializeNulls is set.
     */
    public chatS1(String correo, String nombre, String contrato, String asunto, String canal, String rpt){

        this.correo  = correo;
        this.nombre = nombre;
        this.contrato = contrato;
        this.asunto = asunto;
        this.canal = canal;
        this.rpt = rpt;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String contrato) {
        this.contrato = contrato;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getCanal() {
        return canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public String getRpt() {
        return rpt;
    }

    public void setRpt(String rpt) {
        this.rpt = rpt;
    }
}
