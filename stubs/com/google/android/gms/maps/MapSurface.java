/**
 * Part of the Google Maps stand-in: the view a map is drawn on; it lays its marker views out by
 * the map's projection.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

final class MapSurface extends FrameLayout {

    private GoogleMap map;

    MapSurface(Context context) {
        super(context);
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (map != null) {
                map.layoutMarker(child, right - left, bottom - top);
            }
        }
    }
}
