/*
 * Stand-in for one step of an AMap drive route (com.amap.api.services.route.DriveStep).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Fixed at construction by package code; unlike AMap's DriveStep, it has no setters.
 */
public class DriveStep {
    private final String instruction;
    private final float distance;
    private final List<LatLonPoint> polyline;
    private final List<TMC> tmcs;

    DriveStep(String instruction, float distance, List<LatLonPoint> polyline, List<TMC> tmcs) {
        this.instruction = instruction;
        this.distance = distance;
        this.polyline = polyline;
        this.tmcs = tmcs;
    }

    public String getInstruction() {
        return instruction;
    }

    public float getDistance() {
        return distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public List<TMC> getTMCs() {
        return tmcs;
    }
}
