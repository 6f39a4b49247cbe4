// Stand-in for the Google Maps SDK (no registry serves it): it keeps state and draws nothing.
package com.google.android.gms.maps;

/**
 * The map's own controls, kept as flags.
 */
public final class UiSettings {

    private boolean zoom_controls_enabled = false;
    private boolean my_location_button_enabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoom_controls_enabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        my_location_button_enabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoom_controls_enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return my_location_button_enabled;
    }
}
