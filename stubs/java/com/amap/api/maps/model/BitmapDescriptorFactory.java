/*
 * Stand-in for AMap's marker image factory (com.amap.api.maps.model.BitmapDescriptorFactory).
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
