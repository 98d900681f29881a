/*
 * Holds one list entry that pairs a problema text with a solucion text, plus an image int, two
 * color ints and an open flag. The constructor sets all of these, and setters can change each one.
 * The entry also keeps three view references: a LinearLayout, a FrameLayout and an ImageView. The
 * constructor leaves those views null, and only their setters fill them, so code that reads them
 * must set them first.
 */
package mx.talrilix.model;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AyudaProblemaItems {
    private int imagen;
    private String problema;
    /**
     * Starts from the constructor argument, and only setOpen changes it. Nothing in this class
     * updates the stored views when it changes.
     */
    private boolean isOpen;
    private String solucion;
    /**
     * Stored exactly as given, with no check that either int is a color value or a resource id.
     */
    private int color;
    private int backgroundColor;

    /**
     * These stay null until their setters run, and they do not follow isOpen. Whatever shows the
     * open state must update them itself.
     */
    private LinearLayout reference;
    private FrameLayout fondoReference;
    private ImageView referenceStatus;

    public AyudaProblemaItems(int imagen, String problema, boolean isOpen, String solucion, int color, int backgroundColor) {
        this.imagen = imagen;
        this.problema = problema;
        this.isOpen = isOpen;
        this.solucion = solucion;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    public int getImagen() {
        return imagen;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;
    }

    public String getProblema() {
        return problema;
    }

    public void setProblema(String problema) {
        this.problema = problema;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getSolucion() {
        return solucion;
    }

    public void setSolucion(String solucion) {
        this.solucion = solucion;
    }

    public LinearLayout getReference() {
        return reference;
    }

    public void setReference(LinearLayout reference) {
        this.reference = reference;
    }

    public ImageView getReferenceStatus() {
        return referenceStatus;
    }

    public void setReferenceStatus(ImageView referenceStatus) {
        this.referenceStatus = referenceStatus;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public FrameLayout getFondoReference() {
        return fondoReference;
    }

    public void setFondoReference(FrameLayout fondoReference) {
        this.fondoReference = fondoReference;
    }
}
