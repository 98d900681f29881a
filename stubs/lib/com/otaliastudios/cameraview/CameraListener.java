// Stand-in for otaliastudios CameraView (see CameraView.java): the listener members this app overrides.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoTaken(VideoResult result) {
    }
}
