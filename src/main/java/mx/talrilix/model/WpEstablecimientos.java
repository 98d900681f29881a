package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * A bank or store of getSucursales where the bill can be paid, with its kind in type.
 */
public class WpEstablecimientos {
    @Expose
    private String name;
    @Expose
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
