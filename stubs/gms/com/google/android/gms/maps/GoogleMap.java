// Stand-in for the Google Maps SDK (no registry serves it): it keeps state and draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app puts on the map (markers, polylines, the long-click listener) and draws
 * nothing; camera moves and display flags have nothing to act on. get_markers, get_polylines and simulate_long_click are the stand-in's own, for tests.
 */
public final class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings ui_settings = new UiSettings();
    private final Handler main_handler = new Handler(Looper.getMainLooper());
    private OnMapLongClickListener long_click_listener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Takes every marker and polyline off the map. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The callback's onFinish follows after the duration. */
    public void animateCamera(CameraUpdate update, int duration_ms, final CancelableCallback callback) {
        if (callback != null) {
            main_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, Math.max(0, duration_ms));
        }
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        long_click_listener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return ui_settings;
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> get_markers() {
        return new ArrayList<Marker>(markers);
    }

    /** The polylines now on the map, oldest first. */
    public List<Polyline> get_polylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** A long press on the map at point, as a user's: the long-click listener gets it. */
    public void simulate_long_click(LatLng point) {
        if (long_click_listener != null) {
            long_click_listener.onMapLongClick(point);
        }
    }
}
