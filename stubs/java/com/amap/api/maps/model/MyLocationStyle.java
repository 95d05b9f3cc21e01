/*
 * Stand-in for AMap's my-location display style (com.amap.api.maps.model.MyLocationStyle).
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
    /** Locate, then move the map centre to the position once. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private long interval = 2000;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean showMyLocation = true;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
