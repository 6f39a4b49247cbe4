// Stand-in for the Google Maps SDK (no registry serves it): it keeps state and draws nothing.
package com.google.android.gms.maps;

/**
 * The map's own controls: the stand-in draws none, so there is nothing to switch.
 */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
