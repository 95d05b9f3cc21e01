/*
 * Stand-in for AMap navigation's travel mode (com.amap.api.navi.AmapNaviType).
 */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
