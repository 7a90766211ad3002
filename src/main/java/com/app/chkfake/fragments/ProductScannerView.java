package com.app.chkfake.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;

import c.e.e.a_2;
import c.e.e.c_2;
import c.e.e.e_2;
import c.e.e.j_2;
import c.e.e.k_2;
import c.e.e.m;
import c.e.e.n;
import c.e.e.p;
import c.e.e.q;
import h.a.a.a.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * android.hardware.Camera is deprecated, and this class depends on it.
 */
@SuppressWarnings("deprecation")

public class ProductScannerView extends h.a.a.a.a_2 {
    private Boolean busy = Boolean.FALSE;

    /**
     * This field counts the frames that have been decoded
     */
    private int frameCount = 0;

    /**
     * This field is use for decode the bar code
     */
    private k_2 decoder;

    /**
     * This field holds the formats set for decoding
     */

    private List<a_2> formats;

    /**
     * May be null. A decoded result is then dropped after f() runs.
     */
    private ResultHandler resultHandler;

    /**
     * This field holds the supporting bar codes for scanning
     */
    public static final List<a_2> SUPPORTED_FORMATS;

    static {

        // The default formats, used whenever setFormats was never called or was given null.
        SUPPORTED_FORMATS = new ArrayList<>();
        SUPPORTED_FORMATS.add(a_2.UPC_A);
        SUPPORTED_FORMATS.add(a_2.UPC_E);
        SUPPORTED_FORMATS.add(a_2.EAN_13);
        SUPPORTED_FORMATS.add(a_2.EAN_8);
        SUPPORTED_FORMATS.add(a_2.RSS_14);
        SUPPORTED_FORMATS.add(a_2.CODE_39);
        SUPPORTED_FORMATS.add(a_2.CODE_93);
        SUPPORTED_FORMATS.add(a_2.CODE_128);
        SUPPORTED_FORMATS.add(a_2.ITF);
        SUPPORTED_FORMATS.add(a_2.CODABAR);
        SUPPORTED_FORMATS.add(a_2.QR_CODE);
        SUPPORTED_FORMATS.add(a_2.DATA_MATRIX);
        SUPPORTED_FORMATS.add(a_2.PDF_417);
    }

    public ProductScannerView(Context context) {
        super(context);
        // The decoder must exist before the first preview frame arrives.
        setDecodeHints();
    }

    /**
     * This method sets the formats to decode as hints of a new decoder
     */
    private void setDecodeHints() {
        Map hints = new EnumMap<>(e_2.class);
        hints.put(e_2.POSSIBLE_FORMATS, getFormats());

        // A new decoder replaces the old one, so changed formats apply from the next frame.
        decoder = new k_2();
        decoder.e(hints);
    }

    public Collection<a_2> getFormats() {
        if (this.formats == null) {
            return SUPPORTED_FORMATS;
        }
        return this.formats;
    }

    /**
     * This method builds the luminance source for the framing rectangle of the preview frame.
     * It returns null when there is no framing rectangle or the source can't be built.
     */
    public n createSource(byte[] buffer, int width, int height) {

        Rect rect = b(width, height);

        if (rect == null) {
            return null;
        }
        n source = null;
        try {
            source = new n(buffer, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
            // Ignored; null is returned
        }
        return source;
    }

    /**
     * This method is invoked when a frame from the camera becomes available and tries to decode it.
     * The frame is rotated in portrait orientation; without a result the next frame is requested.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;

        if (f_2.a(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            byte[] rotatedData = new byte[data.length];
            // Rotates the first width*height bytes by 90 degrees clockwise. Pixel (x, y) moves to
            // index x*height + height-1-y. With width 4 and height 3, index 0 moves to 2 and index
            // 11 moves to 9. Any bytes past width*height stay zero in the copy.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
            data = rotatedData;
            // The swapped sizes describe the rotated buffer. The swap must happen before
            // createSource.
            int tmp = width;
            width = height;
            height = tmp;
        }

        q rawResult = null;
        n source = createSource(data, width, height);
        j_2 bitmap = source.e();
        if (bitmap != null) {
            c_2 binaryBitmap = new c_2(new c.e.e.x.j_2(bitmap));
            try {
                // Each of these failures leaves rawResult null, and decoder.b() runs after every
                // attempt.
                rawResult = decoder.d(binaryBitmap);
            } catch (p re) {
                // continue
            } catch (NullPointerException npe) {
                rawResult = null;
            } catch (ArrayIndexOutOfBoundsException aoe) {
                rawResult = null;
            } finally {
                decoder.b();
            }
            if (rawResult == null) {
                // Try again with the derived source
                c_2 binaryBitmap2 = (new c_2(new c.e.e.x.j_2(bitmap.e())));
                try {
                    // Only m is caught here, and any other exception propagates out of
                    // onPreviewFrame.
                    rawResult = decoder.d(binaryBitmap2);
                } catch (m re) {
                    re.printStackTrace();
                } finally {
                    decoder.b();
                }
            }
            // Counts only frames where a bitmap was obtained.
            frameCount++;
        }

        if (rawResult != null) {
            f();
            if (resultHandler != null)
                resultHandler.handleResult(rawResult);
        } else {
            // A one-shot callback delivers a single frame, so it is registered again after each
            // frame that does not decode.
            camera.setOneShotPreviewCallback(this);
        }
    }


    /**
     * This method sets the formats to decode. If they are null, SUPPORTED_FORMATS is used
     */
    public void setFormats(List<a_2> formats) {
        // Rebuilds the decoder hints right away. Passing null restores SUPPORTED_FORMATS.
        this.formats = formats;
        setDecodeHints();
    }

    /**
     * This method is use for result of action after scan product code
     */
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public interface ResultHandler {
        void handleResult(q rawResult);
    }

}
