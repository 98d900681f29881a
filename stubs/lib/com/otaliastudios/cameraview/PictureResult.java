// Stand-in for otaliastudios CameraView (see CameraView.java): a taken still.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class PictureResult {

    private final Bitmap still;

    PictureResult(Bitmap still) {
        this.still = still;
    }

    /** The still scaled down (keeping its proportions) to fit maxWidth×maxHeight, delivered on the main thread. */
    public void toBitmap(int maxWidth, int maxHeight, final BitmapCallback callback) {
        float scale = Math.min(1f, Math.min(maxWidth / (float) still.getWidth(), maxHeight / (float) still.getHeight()));
        final Bitmap bitmap = Bitmap.createScaledBitmap(still, Math.round(still.getWidth() * scale),
                Math.round(still.getHeight() * scale), true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }
}
