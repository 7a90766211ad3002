package com.app.chkfake.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import me.dm7.barcodescanner.core.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * android.hardware.Camera is deprecated, and this class depends on it.
 */
@SuppressWarnings("deprecation")

public class ProductScannerView extends me.dm7.barcodescanner.core.BarcodeScannerView {
    private Boolean busy = Boolean.FALSE;

    /**
     * This field counts the frames that have been decoded
     */
    private int frameCount = 0;

    /**
     * This field is use for decode the bar code
     */
    private MultiFormatReader decoder;

    /**
     * This field holds the formats set for decoding
     */

    private List<BarcodeFormat> formats;

    /**
     * May be null. A decoded result is then dropped after stopCameraPreview() runs.
     */
    private ResultHandler resultHandler;

    /**
     * This field holds the supporting bar codes for scanning
     */
    public static final List<BarcodeFormat> SUPPORTED_FORMATS;

    static {

        // The default formats, used whenever setFormats was never called or was given null.
        SUPPORTED_FORMATS = new ArrayList<>();
        SUPPORTED_FORMATS.add(BarcodeFormat.UPC_A);
        SUPPORTED_FORMATS.add(BarcodeFormat.UPC_E);
        SUPPORTED_FORMATS.add(BarcodeFormat.EAN_13);
        SUPPORTED_FORMATS.add(BarcodeFormat.EAN_8);
        SUPPORTED_FORMATS.add(BarcodeFormat.RSS_14);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODE_39);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODE_93);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODE_128);
        SUPPORTED_FORMATS.add(BarcodeFormat.ITF);
        SUPPORTED_FORMATS.add(BarcodeFormat.CODABAR);
        SUPPORTED_FORMATS.add(BarcodeFormat.QR_CODE);
        SUPPORTED_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        SUPPORTED_FORMATS.add(BarcodeFormat.PDF_417);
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
        Map hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());

        // A new decoder replaces the old one, so changed formats apply from the next frame.
        decoder = new MultiFormatReader();
        decoder.setHints(hints);
    }

    public Collection<BarcodeFormat> getFormats() {
        if (this.formats == null) {
            return SUPPORTED_FORMATS;
        }
        return this.formats;
    }

    /**
     * This method builds the luminance source for the framing rectangle of the preview frame.
     * It returns null when there is no framing rectangle or the source can't be built.
     */
    public PlanarYUVLuminanceSource createSource(byte[] buffer, int width, int height) {

        Rect rect = getFramingRectInPreview(width, height);

        if (rect == null) {
            return null;
        }
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(buffer, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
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

        if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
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

        Result rawResult = null;
        PlanarYUVLuminanceSource source = createSource(data, width, height);
        LuminanceSource bitmap = source == null ? null : source.invert();
        if (bitmap != null) {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(bitmap));
            try {
                // Each of these failures leaves rawResult null, and decoder.reset() runs after every
                // attempt.
                rawResult = decoder.decodeWithState(binaryBitmap);
            } catch (ReaderException re) {
                // continue
            } catch (NullPointerException npe) {
                rawResult = null;
            } catch (ArrayIndexOutOfBoundsException aoe) {
                rawResult = null;
            } finally {
                decoder.reset();
            }
            if (rawResult == null) {
                // Try again with the derived source
                BinaryBitmap originalBinaryBitmap = (new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(bitmap.invert())));
                try {
                    // NotFoundException and the same runtime failures as the first attempt are caught
                    // here, and each leaves rawResult null.
                    rawResult = decoder.decodeWithState(originalBinaryBitmap);
                } catch (NotFoundException re) {
                    re.printStackTrace();
                } catch (NullPointerException npe) {
                    rawResult = null;
                } catch (ArrayIndexOutOfBoundsException aoe) {
                    rawResult = null;
                } finally {
                    decoder.reset();
                }
            }
            // Counts only frames where a bitmap was obtained.
            frameCount++;
        }

        if (rawResult != null) {
            stopCameraPreview();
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
    public void setFormats(List<BarcodeFormat> formats) {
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
        void handleResult(Result rawResult);
    }

}
