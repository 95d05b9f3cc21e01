/*
 * Stand-in for AMap's route answer (com.amap.api.services.route.RideRouteResult): the type only.
 */
package com.amap.api.services.route;

public class RideRouteResult {
}
