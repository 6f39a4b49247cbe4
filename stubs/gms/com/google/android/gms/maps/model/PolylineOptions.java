// Stand-in for the Google Maps SDK (no registry serves it): it keeps state and draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a new polyline.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** The line's look: the stand-in draws nothing. */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
