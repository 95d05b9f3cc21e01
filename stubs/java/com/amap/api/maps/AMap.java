/*
 * Stand-in for AMap's map controller (com.amap.api.maps.AMap). It keeps the polylines, markers,
 * camera and settings the app gives it. With my-location enabled it follows the device position
 * through Android's LocationManager (GPS provider), as the blue dot of the real map does, and
 * reports each position to the OnMyLocationChangeListener on the main looper.
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMultiPointClickListener {
        boolean onPointClick(MultiPointItem item);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(null, 10f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMultiPointClickListener multiPointClickListener;
    private boolean trafficEnabled;
    private Location myLocation;
    private LocationListener deviceListener;

    AMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMultiPointClickListener(OnMultiPointClickListener listener) {
        multiPointClickListener = listener;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** Starts or stops following the device position (the blue dot). */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && deviceListener == null) {
            deviceListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    showMyLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0,
                        deviceListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) {
                    showMyLocation(last);
                }
            } catch (SecurityException e) {
                // No location permission: the dot stays hidden.
                deviceListener = null;
            }
        } else if (!enabled && deviceListener != null) {
            manager.removeUpdates(deviceListener);
            deviceListener = null;
            myLocation = null;
        }
    }

    private void showMyLocation(Location location) {
        myLocation = location;
        if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE
                && cameraPosition.target == null) {
            cameraPosition = new CameraPosition(
                    new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude()),
                    cameraPosition.zoom);
        }
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    /** The position shown by the blue dot, or null while there is none. */
    public Location getMyLocation() {
        return myLocation;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this);
        polylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Called by Polyline.remove and Marker.remove. */
    public void removeOverlay(Object overlay) {
        polylines.remove(overlay);
        markers.remove(overlay);
    }

    /** The polylines now on the map (a stand-in view of what is drawn). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Removes every overlay, the my-location dot included (enable it again to restore it). */
    public void clear() {
        polylines.clear();
        markers.clear();
        setMyLocationEnabled(false);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
