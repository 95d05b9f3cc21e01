/*
 * Stand-in for AMap navigation's position report (com.amap.api.navi.model.AMapNaviLocation):
 * the type only.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
