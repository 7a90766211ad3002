/**
 * Stand-in for CameraView 1.x's CameraView (CameraView 1.x and a camera are not available here).
 * What the camera sees is the image file named by the system property "chkfake.camera.image";
 * while the camera is started the view shows it as its preview. A picture taken hands the file's
 * bytes (a JPEG file gives a JPEG picture) to the listeners on the main thread. With no such file
 * the camera sees nothing and takes a black picture.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout implements LifecycleEventObserver {

    public static final String IMAGE_PROPERTY = "chkfake.camera.image";

    private static final int DARK_WIDTH = 640;
    private static final int DARK_HEIGHT = 480;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final ImageView preview;
    private Lifecycle lifecycle;
    private Flash flash = Flash.OFF;
    private float zoom = 0f;
    private boolean started;
    private Size pictureSize;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The camera then starts when the owner resumes, stops when it pauses, and is let go when it
     * is destroyed.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        lifecycle = owner.getLifecycle();
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            start();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            stop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            stop();
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        byte[] scene = readScene();
        if (scene != null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(scene, 0, scene.length, bounds);
            pictureSize = new Size(bounds.outWidth, bounds.outHeight);
            preview.setImageBitmap(BitmapFactory.decodeByteArray(scene, 0, scene.length));
        } else {
            pictureSize = new Size(DARK_WIDTH, DARK_HEIGHT);
            preview.setImageDrawable(null);
        }
    }

    public void stop() {
        started = false;
        preview.setImageDrawable(null);
    }

    public void addCameraListener(CameraListener cameraListener) {
        if (cameraListener != null) {
            listeners.add(cameraListener);
        }
    }

    /**
     * Ignored while the camera is stopped, as the camera is then closed.
     */
    public void capturePicture() {
        if (!started) {
            return;
        }
        final byte[] jpeg = takePicture();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Flash getFlash() {
        return flash;
    }

    /**
     * The size of the pictures, or null while the camera is stopped.
     */
    public Size getPictureSize() {
        return started ? pictureSize : null;
    }

    /**
     * From 0 (no zoom) to 1 (full zoom).
     */
    public void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * The bytes of the image file the setting names, or null when there is none to read. The
     * barcode camera stand-in sees the same scene.
     */
    public static byte[] readScene() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] takePicture() {
        byte[] scene = readScene();
        if (scene != null) {
            return scene;
        }
        Bitmap dark = Bitmap.createBitmap(DARK_WIDTH, DARK_HEIGHT, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dark.compress(Bitmap.CompressFormat.JPEG, 90, out);
        dark.recycle();
        return out.toByteArray();
    }
}
