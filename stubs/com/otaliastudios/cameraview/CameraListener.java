/**
 * Stand-in for CameraView 1.x's CameraListener (CameraView 1.x is not served here): told of the
 * pictures the camera takes.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    /**
     * The picture as JPEG bytes.
     */
    public void onPictureTaken(byte[] jpeg) {
    }
}
