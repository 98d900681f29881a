/*
 * Captures a receipt photo with CameraView, stores it as a Base64 JPEG string in the TRAMITES
 * preferences, and finishes with RESULT_OK. The camera is tied to the activity lifecycle. A tap on
 * the capture button calls takePhoto, and the listener does the rest once the picture arrives.
 */
package mx.talrilix.app.Tramites.AclaracionSaldo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.UtilsTramites;
import mx.talrilix.service.Volley.Utils;

public class EscaneaComprobanteActivity extends AppCompatActivity {

    CameraView camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escanea_comprobante);

        ((TextView) findViewById(R.id.h_title)).setText("Escanea tu comprobante");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.argb(255, 255, 255, 255));
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_azul));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.WHITE);


        camera = findViewById(R.id.camera);
        // Binding to the lifecycle lets CameraView open and close the camera as the activity
        // starts and stops.
        camera.setLifecycleOwner(this);
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(final PictureResult result) {
                // Decodes the picture to a bitmap no larger than 1024 by 1024 pixels before
                // encoding, which bounds the size of the saved string.
                result.toBitmap(1024, 1024, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        UtilsTramites.guardaFotoTomada(EscaneaComprobanteActivity.this, Utils.bitmapToBase64JPG(bitmap));
                        // The launching intent itself is returned as the result data.
                        Intent intent = EscaneaComprobanteActivity.this.getIntent();
                        setResult(RESULT_OK, intent);
                        // The camera is closed before finish, both on this path and in showMenu.
                        camera.close();
                        finish();
                    }
                });
            }
            @Override
            public void onVideoTaken(VideoResult result) {
            }
        });

    }


    public void takePhoto(View view) {
        camera.takePicture();
    }

    public void showMenu(View v){
        camera.close();
        finish();
    }
}
