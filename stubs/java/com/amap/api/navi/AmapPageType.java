/*
 * Stand-in for AMap navigation's first page (com.amap.api.navi.AmapPageType).
 */
package com.amap.api.navi;

public enum AmapPageType {
    NAVI
}
