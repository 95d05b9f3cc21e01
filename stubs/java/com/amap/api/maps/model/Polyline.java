/*
 * Stand-in for a line drawn on AMap (com.amap.api.maps.model.Polyline).
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Polyline {
    private final AMap map;

    public Polyline(AMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
