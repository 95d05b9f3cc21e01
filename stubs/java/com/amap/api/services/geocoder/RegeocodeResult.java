/*
 * Stand-in for AMap's reverse geocoding answer (com.amap.api.services.geocoder.RegeocodeResult):
 * the type only.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
