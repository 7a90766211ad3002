/**
 * Stand-in for the dm7 barcode scanner core's DisplayUtils (the library is not served here).
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Portrait when the screen is taller than wide, landscape when wider than tall.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (size.x == size.y) {
            return Configuration.ORIENTATION_SQUARE;
        }
        return size.x < size.y ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }
}
