package com.app.chkfake.verification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for a camera preview shown in a TextureView (no camera and no GPU here): the texture
 * is there at once, and a snapshot of it is what the camera sees, the image file named by the
 * system property "chkfake.camera.image", scaled to the view's size.
 */
@Implements(TextureView.class)
public class ShadowCameraPreview extends ShadowView {

    @Implementation
    protected boolean isAvailable() {
        return true;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return new SurfaceTexture(0);
    }

    @Implementation
    protected Bitmap getBitmap() {
        try {
            byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("chkfake.camera.image")));
            Bitmap seen = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            TextureView view = (TextureView) realView;
            int width = view.getWidth() > 0 ? view.getWidth() : seen.getWidth();
            int height = view.getHeight() > 0 ? view.getHeight() : seen.getHeight();
            return Bitmap.createScaledBitmap(seen, width, height, true);
        } catch (Exception e) {
            return null;
        }
    }
}
