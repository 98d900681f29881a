/*
 * Stateless static helpers. Two convert between a Bitmap and Base64 text, and one hides the soft
 * keyboard of an activity.
 */
package mx.talrilix.service.Volley;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;

/**
 * Image and keyboard helpers of the trámite screens.
 */
public class Utils {

    /**
     * Null when the text is not Base64 of an image.
     */
    public static Bitmap base64ToImage(String base64) {
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, caught
            // below. Valid Base64 that is not an image makes decodeByteArray return null instead.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String bitmapToBase64JPG(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90 of 100. The DEFAULT flag breaks the output into lines, so the text
        // contains newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's token is used, because hideSoftInputFromWindow
        // needs a window token.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
