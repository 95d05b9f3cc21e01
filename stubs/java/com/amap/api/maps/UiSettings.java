/*
 * Stand-in for AMap's map controls settings (com.amap.api.maps.UiSettings): it keeps the flags.
 */
package com.amap.api.maps;

/**
 * The flags are only stored here; in AMap these setters show or hide the map's controls.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled = true;
    private boolean scaleControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
