/*
 * Stand-in for AMap's mass-point item (com.amap.api.maps.model.MultiPointItem): the type only.
 */
package com.amap.api.maps.model;

public class MultiPointItem {
}
