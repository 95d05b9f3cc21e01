/*
 * Draws one AMap driving route on a map and later removes it. The constructor converts the start
 * and end points to map coordinates. addToMap adds a node marker for each step, a polyline for
 * each traffic segment when coloring is on, and the start and end markers. It keeps every marker
 * and polyline it adds in lists, so that removeFromMap removes only those. Both setters must be
 * called before addToMap, because their flags are read only while items are being added.
 */
package com.prinodex.shanghailuzheng.route;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.prinodex.shanghailuzheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点的标记，路线折线（可按路况分色），
 * 以及每一步起点的节点标记（可隐藏）。只移除自己加上去的内容。
 */
public class DrivingRouteOverLay {
    private static final int COLOR_DEFAULT = Color.parseColor("#537edc");  //无路况时的路线颜色

    private AMap mAMap;
    private DrivePath drivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = true;

    /**
     * Owned by this overlay: removeFromMap removes each entry from the map and then empties the
     * list, so a second call does nothing.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private List<Polyline> polylines = new ArrayList<Polyline>();

    public DrivingRouteOverLay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        mAMap = amap;
        drivePath = path;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    /**
     * 是否显示每一步的节点标记
     */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    /**
     * 是否按路况（畅通/缓行/拥堵/严重拥堵）给路线分段着色
     */
    public void setIsColorfulline(boolean iscolorful) {
        isColorfulline = iscolorful;
    }

    /**
     * Calling this twice without removeFromMap in between adds a second copy of everything; both
     * copies are tracked and removed together.
     */
    public void addToMap() {
        for (DriveStep step : drivePath.getSteps()) {
            List<LatLng> stepPoints = toLatLngs(step.getPolyline());
            // A step with no polyline points gets no node marker, since the marker sits on the
            // step's first point.
            if (!stepPoints.isEmpty()) {
                markers.add(mAMap.addMarker(new MarkerOptions().position(stepPoints.get(0))
                        .title(step.getInstruction()).visible(nodeIconVisible)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_node))));
            }
            // Each TMC segment becomes its own polyline, colored by its status string through
            // getColor.
            if (isColorfulline && step.getTMCs() != null && !step.getTMCs().isEmpty()) {
                for (TMC tmc : step.getTMCs()) {
                    addLine(toLatLngs(tmc.getPolyline()), getColor(tmc.getStatus()));
                }
            }
        }
        markers.add(mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start))));
        markers.add(mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end))));
    }

    private void addLine(List<LatLng> points, int color) {
        // A polyline needs at least two points; a segment with zero or one point is skipped and
        // not tracked.
        if (points.size() > 1) {
            polylines.add(mAMap.addPolyline(new PolylineOptions().addAll(points).width(18).color(color)));
        }
    }

    /**
     * Status strings are matched exactly; for example, "畅通".equals(null) is false, so a null or
     * unrecognized status falls through to COLOR_DEFAULT.
     */
    private int getColor(String status) {
        if ("畅通".equals(status)) {
            return Color.GREEN;
        } else if ("缓行".equals(status)) {
            return Color.YELLOW;
        } else if ("拥堵".equals(status)) {
            return Color.RED;
        } else if ("严重拥堵".equals(status)) {
            return Color.parseColor("#990033");
        }
        return COLOR_DEFAULT;
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : polylines) {
            line.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /**
     * 移动镜头到整条路线（起点、终点和路线上所有点）的范围
     */
    public void zoomToSpan() {
        // Start and end are always included, so the bounds contain at least those two points even
        // when the route has no steps.
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(startPoint);
        b.include(endPoint);
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLng point : toLatLngs(step.getPolyline())) {
                b.include(point);
            }
        }
        // 50 is the padding in pixels kept between the route bounds and the edge of the map view.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * A null input gives an empty list, so callers can iterate or call isEmpty without a null
     * check.
     */
    private static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<LatLng>();
        if (points != null) {
            for (LatLonPoint point : points) {
                list.add(toLatLng(point));
            }
        }
        return list;
    }
}
