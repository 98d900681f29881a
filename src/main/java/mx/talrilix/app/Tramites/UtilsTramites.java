/*
 * Keeps request photo data in the private TRAMITES preferences file under two keys. FOTO_TOMADA
 * holds one Base64 image string, and FOTOS holds a JSON array of strings written and read with
 * Gson. borrarValores clears both.
 */
package mx.talrilix.app.Tramites;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class UtilsTramites {
    public static String getFotoTomada(Context context) {
        SharedPreferences sp = context.getSharedPreferences("TRAMITES", Context.MODE_PRIVATE);
        // Returns an empty string when no photo was saved.
        return sp.getString("FOTO_TOMADA", "");
    }

    public static ArrayList<String> getFotos(Context context) {
        SharedPreferences sp = context.getSharedPreferences("TRAMITES", Context.MODE_PRIVATE);
        String objeto = sp.getString("FOTOS", "");
        Gson gson = new Gson();

        // With nothing saved, the stored value is an empty string, for which Gson returns null
        // rather than an empty list.
        return gson.fromJson(objeto, new TypeToken<ArrayList<String>>() {
                 }.getType());

    }

    public static void guardarFotos(Context context, ArrayList<String> comprobantes) {
        SharedPreferences sp = context.getSharedPreferences("TRAMITES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String fotosJson = gson.toJson(comprobantes);
        editor.putString("FOTOS", fotosJson);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getFotos in the same process sees the new list.
        editor.apply();
    }

    public static void guardaFotoTomada(Context context, String encodImage) {
        SharedPreferences sp = context.getSharedPreferences("TRAMITES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FOTO_TOMADA", encodImage);
        editor.apply();
    }

    public static void borrarValores(Context context) {
        SharedPreferences sp = context.getSharedPreferences("TRAMITES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Both removals go into one editor, so they are applied together.
        editor.remove("FOTO_TOMADA");
        editor.remove("FOTOS");

        editor.apply();
    }


}
