// Stand-in for otaliastudios CameraView: no camera device exists here, so the served library can't take a picture. Only
// the members this app calls; takePicture() delivers a plain still (a light page with a dark band, like a receipt) to
// the listeners on the main thread, as the library does. The pom leaves the served cameraview out for this class.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/** A camera preview area; {@link #takePicture()} hands each listener a {@link PictureResult}. */
public class CameraView extends FrameLayout {

    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean open = true;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /** The library opens and closes the camera with the owner's lifecycle; here the camera is simply open. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        open = true;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /** Takes a 1280×960 still and delivers it on the main thread; nothing happens once closed. */
    public void takePicture() {
        if (!open) {
            return;
        }
        Bitmap still = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(still);
        canvas.drawColor(Color.rgb(245, 245, 240));
        Paint band = new Paint();
        band.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(80, 120, 1200, 200, band);
        final PictureResult result = new PictureResult(still);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(result);
                }
            }
        });
    }

    public void close() {
        open = false;
    }
}
