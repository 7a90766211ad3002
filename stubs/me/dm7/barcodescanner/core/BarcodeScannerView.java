/**
 * Stand-in for the dm7 barcode scanner core's BarcodeScannerView (the library and a camera are
 * not available here). What the camera sees is the image file named by the system property
 * "chkfake.camera.image" (the setting the CameraView stand-in reads too). While the preview runs,
 * that image is shown with the viewfinder over it and, every half second once the view has a
 * size, is handed to onPreviewFrame as a camera would: an NV21 frame of the back camera, whose
 * sensor lies 90 degrees turned on a portrait screen. With no such file the frames are black.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraView;


@SuppressWarnings("deprecation")
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {

    public static final String IMAGE_PROPERTY = CameraView.IMAGE_PROPERTY;

    private static final long FRAME_INTERVAL_MILLIS = 500L;
    private static final int DARK_WIDTH = 640;
    private static final int DARK_HEIGHT = 480;
    private static final float PORTRAIT_WIDTH_RATIO = 6f / 8;
    private static final float PORTRAIT_WIDTH_HEIGHT_RATIO = 0.75f;
    private static final float LANDSCAPE_HEIGHT_RATIO = 5f / 8;
    private static final float LANDSCAPE_WIDTH_HEIGHT_RATIO = 1.4f;
    private static final int MIN_DIMENSION_DIFF = 50;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final ViewFinder viewFinder;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
        }
    };

    private Camera camera;
    private boolean previewing;
    private boolean frameScheduled;
    private boolean autoFocus = true;
    private boolean flashState;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private int borderColor = Color.rgb(0xaf, 0xed, 0x44);
    private int borderLineLength = 60;
    private int borderStrokeWidth = 4;

    public BarcodeScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewFinder = new ViewFinder(context);
        addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the camera, if it is not open yet, and starts the preview of what it sees now. Does
     * nothing when the camera can't be opened.
     */
    public void startCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                return;
            }
        }
        Bitmap scene = readScene();
        buildFrame(scene);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(frameWidth, frameHeight);
        parameters.setFlashMode(flashState ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        showPreview();
        preview.setImageBitmap(scene);
    }

    /**
     * Stops the frames; the camera stays open.
     */
    public void stopCameraPreview() {
        previewing = false;
        frameScheduled = false;
        mainHandler.removeCallbacks(frameTask);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /**
     * Stops the preview and releases the camera; startCamera opens it again.
     */
    public void stopCamera() {
        stopCameraPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The viewfinder's rectangle in the coordinates of a preview frame of the given size, which
     * fills the view; null while the view has no size.
     */
    public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect framingRect = viewFinder.getFramingRect();
        int viewWidth = viewFinder.getWidth();
        int viewHeight = viewFinder.getHeight();
        if (framingRect == null || viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        return new Rect(framingRect.left * previewWidth / viewWidth,
                framingRect.top * previewHeight / viewHeight,
                framingRect.right * previewWidth / viewWidth,
                framingRect.bottom * previewHeight / viewHeight);
    }

    public void setAutoFocus(boolean state) {
        autoFocus = state;
    }

    /**
     * Turns the torch on or off; it is lit only while the camera is open.
     */
    public void setFlash(boolean flag) {
        flashState = flag;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flag ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public boolean getFlash() {
        return camera != null && flashState;
    }

    /**
     * Switches the torch of the open camera; does nothing while the camera is closed.
     */
    public void toggleFlash() {
        if (camera != null) {
            setFlash(!flashState);
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        viewFinder.invalidate();
    }

    public void setBorderLineLength(int borderLineLength) {
        this.borderLineLength = borderLineLength;
        viewFinder.invalidate();
    }

    public void setBorderStrokeWidth(int borderStrokeWidth) {
        this.borderStrokeWidth = borderStrokeWidth;
        viewFinder.invalidate();
    }

    /**
     * The preview surface exists again: the open camera's preview goes on.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (camera != null && !previewing && frame != null) {
            showPreview();
        }
    }

    /**
     * The preview surface is gone: the preview stops, the camera stays open.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopCameraPreview();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (previewing) {
            scheduleFrame(0);
        }
    }

    private void showPreview() {
        camera.startPreview();
        previewing = true;
        scheduleFrame(0);
    }

    private void scheduleFrame(long delayMillis) {
        if (!frameScheduled) {
            frameScheduled = true;
            mainHandler.postDelayed(frameTask, delayMillis);
        }
    }

    /**
     * Hands one frame on, then the next one after the frame interval while the preview runs. No
     * frame comes before the view has a size, as the preview surface does not exist till then.
     */
    private void deliverFrame() {
        frameScheduled = false;
        if (!previewing || camera == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        onPreviewFrame(frame.clone(), camera);
        if (previewing) {
            scheduleFrame(FRAME_INTERVAL_MILLIS);
        }
    }

    /**
     * The image file the setting names, or null when there is none to read.
     */
    private static Bitmap readScene() {
        byte[] bytes = CameraView.readScene();
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The NV21 frame of the scene as the sensor gives it: the luminance plane, then the chroma
     * plane at neutral. On a portrait screen the sensor's rows run along the scene's columns, so
     * that turning the frame 90 degrees clockwise gives the scene upright.
     */
    private void buildFrame(Bitmap scene) {
        boolean portrait = DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT;
        int sceneWidth = scene == null ? (portrait ? DARK_HEIGHT : DARK_WIDTH) : scene.getWidth() & ~1;
        int sceneHeight = scene == null ? (portrait ? DARK_WIDTH : DARK_HEIGHT) : scene.getHeight() & ~1;
        int[] pixels = new int[sceneWidth * sceneHeight];
        if (scene != null) {
            scene.getPixels(pixels, 0, sceneWidth, 0, 0, sceneWidth, sceneHeight);
        }
        frameWidth = portrait ? sceneHeight : sceneWidth;
        frameHeight = portrait ? sceneWidth : sceneHeight;
        frame = new byte[frameWidth * frameHeight * 3 / 2];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int pixel = portrait ? pixels[x * sceneWidth + (sceneWidth - 1 - y)] : pixels[y * sceneWidth + x];
                int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                frame[y * frameWidth + x] = (byte) luminance;
            }
        }
        for (int i = frameWidth * frameHeight; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
    }

    /**
     * The viewfinder: the area outside the framing rectangle is dimmed and its corners are drawn
     * in the border colour.
     */
    private final class ViewFinder extends View {

        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint();

        ViewFinder(Context context) {
            super(context);
            maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
        }

        /**
         * Centred; its size follows the screen's orientation. Null while the view has no size.
         */
        Rect getFramingRect() {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            if (viewWidth == 0 || viewHeight == 0) {
                return null;
            }
            int width;
            int height;
            if (DisplayUtils.getScreenOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (viewHeight * LANDSCAPE_HEIGHT_RATIO);
                width = (int) (LANDSCAPE_WIDTH_HEIGHT_RATIO * height);
            } else {
                width = (int) (viewWidth * PORTRAIT_WIDTH_RATIO);
                height = (int) (PORTRAIT_WIDTH_HEIGHT_RATIO * width);
            }
            if (width > viewWidth) {
                width = viewWidth - MIN_DIMENSION_DIFF;
            }
            if (height > viewHeight) {
                height = viewHeight - MIN_DIMENSION_DIFF;
            }
            int left = (viewWidth - width) / 2;
            int top = (viewHeight - height) / 2;
            return new Rect(left, top, left + width, top + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect rect = getFramingRect();
            if (rect == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, rect.top, maskPaint);
            canvas.drawRect(0, rect.top, rect.left, rect.bottom, maskPaint);
            canvas.drawRect(rect.right, rect.top, width, rect.bottom, maskPaint);
            canvas.drawRect(0, rect.bottom, width, height, maskPaint);

            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderStrokeWidth);
            canvas.drawLine(rect.left, rect.top, rect.left + borderLineLength, rect.top, borderPaint);
            canvas.drawLine(rect.left, rect.top, rect.left, rect.top + borderLineLength, borderPaint);
            canvas.drawLine(rect.right, rect.top, rect.right - borderLineLength, rect.top, borderPaint);
            canvas.drawLine(rect.right, rect.top, rect.right, rect.top + borderLineLength, borderPaint);
            canvas.drawLine(rect.left, rect.bottom, rect.left + borderLineLength, rect.bottom, borderPaint);
            canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - borderLineLength, borderPaint);
            canvas.drawLine(rect.right, rect.bottom, rect.right - borderLineLength, rect.bottom, borderPaint);
            canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - borderLineLength, borderPaint);
        }
    }
}
