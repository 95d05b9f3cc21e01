/*
 * Stand-in for AMap's route answer (com.amap.api.services.route.BusRouteResult): the type only.
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
