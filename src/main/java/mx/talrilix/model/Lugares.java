package mx.talrilix.model;

/**
 * One row of the places list: a branch ("1"), a bank ("2") or a store ("3") in type. Only branches
 * have coordenadas, as "lat,lng".
 */
public class Lugares {

    private String name;
    private String info;
    private String type;
    private String coordenadas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
    }
}
