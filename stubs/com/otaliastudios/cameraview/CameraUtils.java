/**
 * Stand-in for CameraView 1.x's CameraUtils (CameraView 1.x is not served here): decodes picture
 * bytes into a bitmap no larger than asked, turned upright by the picture's EXIF orientation, and
 * hands it to the callback on the calling thread's looper.
 */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CameraUtils {

    private CameraUtils() {
    }

    public static void decodeBitmap(final byte[] source, final int maxWidth, final int maxHeight, final BitmapCallback callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // The bitmap is decoded on the calling thread before the callback is posted. CameraView
        // 1.x instead decodes on a background thread and only hands the result back to the calling
        // thread.
        final Bitmap bitmap = decodeBitmap(source, maxWidth, maxHeight);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }

    static Bitmap decodeBitmap(byte[] source, int maxWidth, int maxHeight) {
        int rotation = 0;
        boolean flip = false;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(source));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 90;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 270;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // No EXIF data: the picture is taken as upright
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, options);
        int width = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int height = rotation % 180 == 0 ? options.outHeight : options.outWidth;
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min(1f, Math.min((float) maxWidth / Math.max(1, rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight()),
                (float) maxHeight / Math.max(1, rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth())));
        if (rotation != 0 || flip || scale < 1f) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            if (flip) {
                matrix.postScale(-1, 1);
            }
            matrix.postScale(scale, scale);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return bitmap;
    }

    /**
     * Told of the decoded bitmap, or null when the bytes are not a picture.
     */
    public interface BitmapCallback {

        void onBitmapReady(Bitmap bitmap);
    }
}
