// Stand-in for otaliastudios CameraView (see CameraView.java): videos are never taken in this app.
package com.otaliastudios.cameraview;

public class VideoResult {
}
