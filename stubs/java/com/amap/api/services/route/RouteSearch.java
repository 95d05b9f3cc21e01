/*
 * Stand-in for AMap's route service (com.amap.api.services.route.RouteSearch), drive routes only.
 * There is no road network: the one path it computes runs first east or west along the start's
 * latitude, then north or south along the end's longitude, one step each (one step when the two
 * points share a latitude or longitude), with great-circle distances. No traffic feed is there,
 * so each step has one TMC of status "未知". The answer (code 1000; 1901 when a point is missing)
 * arrives on the main looper.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public static final int DrivingDefault = 0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint from = query.fromAndTo == null ? null : query.fromAndTo.from;
        final LatLonPoint to = query.fromAndTo == null ? null : query.fromAndTo.to;
        final DriveRouteResult result = from == null || to == null ? null
                : new DriveRouteResult(Collections.singletonList(drivePath(from, to)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, result == null ? 1901 : 1000);
                }
            }
        });
    }

    private static DrivePath drivePath(LatLonPoint from, LatLonPoint to) {
        LatLonPoint corner = new LatLonPoint(from.getLatitude(), to.getLongitude());
        List<DriveStep> steps = new ArrayList<>();
        float total = 0;
        if (from.getLongitude() != to.getLongitude()) {
            steps.add(step(from, corner, to.getLongitude() > from.getLongitude() ? "向东" : "向西"));
        }
        if (from.getLatitude() != to.getLatitude() || steps.isEmpty()) {
            steps.add(step(steps.isEmpty() ? from : corner, to, to.getLatitude() >= from.getLatitude() ? "向北" : "向南"));
        }
        for (DriveStep step : steps) {
            total += step.getDistance();
        }
        return new DrivePath(total, steps);
    }

    private static DriveStep step(LatLonPoint a, LatLonPoint b, String direction) {
        float metres = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
        List<LatLonPoint> line = Arrays.asList(a, b);
        return new DriveStep(direction + "行驶" + Math.round(metres) + "米", metres, line,
                Collections.singletonList(new TMC("未知", line)));
    }
}
