/**
 * Stand-in for Google Maps' GoogleMap (the Maps service is not reachable here): a camera with a
 * target and a zoom kept between the zoom preferences, and markers drawn as plain image views on
 * the map's view, placed by the Web Mercator projection around the camera target.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

public final class GoogleMap {

    private static final float DEFAULT_ZOOM = 2f;

    private final MapSurface surface;
    private final UiSettings uiSettings = new UiSettings();
    private MapStyleOptions mapStyle;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = DEFAULT_ZOOM;
    private float minZoom = 2f;
    private float maxZoom = 21f;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        surface.setMap(this);
    }

    /**
     * Returns false, keeping the old style, when the style is not a JSON array of rules.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mapStyle = style;
        surface.setBackgroundColor(style == null ? Color.rgb(229, 227, 223) : Color.rgb(245, 245, 245));
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The marker's view shows its icon and has its title as content description.
     */
    public void addMarker(MarkerOptions options) {
        ImageView markerView = new ImageView(surface.getContext());
        if (options.getIcon() != null) {
            markerView.setImageResource(options.getIcon().getResourceId());
        }
        markerView.setContentDescription(options.getTitle());
        markerView.setTag(options.getPosition());
        surface.addView(markerView);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        surface.requestLayout();
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (maxZoom < minZoom) {
            maxZoom = minZoom;
        }
        setZoom(zoom);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        if (minZoom > maxZoom) {
            minZoom = maxZoom;
        }
        setZoom(zoom);
    }

    private void setZoom(float zoom) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        surface.requestLayout();
    }

    /**
     * Position of a point on the whole world drawn at the current zoom, in pixels.
     */
    double[] project(LatLng latLng) {
        double worldSize = 256 * surface.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        siny = Math.min(Math.max(siny, -0.9999), 0.9999);
        double x = (latLng.longitude + 180.0) / 360.0 * worldSize;
        double y = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    /**
     * Places a marker view with its icon's bottom centre on the marker's position.
     */
    void layoutMarker(View markerView, int width, int height) {
        LatLng position = (LatLng) markerView.getTag();
        if (position == null) {
            return;
        }
        double[] center = project(cameraTarget);
        double[] point = project(position);
        int x = (int) Math.round(width / 2.0 + point[0] - center[0]);
        int y = (int) Math.round(height / 2.0 + point[1] - center[1]);
        int w = markerView.getMeasuredWidth();
        int h = markerView.getMeasuredHeight();
        markerView.layout(x - w / 2, y - h, x - w / 2 + w, y);
    }
}
