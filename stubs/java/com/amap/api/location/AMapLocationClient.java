/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the location client. It hands on to
 * Android's LocationManager (GPS and network providers), so a run sets the device position the
 * way Robolectric does (ShadowLocationManager.simulateLocation). startLocation reports the last
 * known position at once (error code 4 while the device has none, 12 without the permission),
 * then every position change. Callbacks arrive on the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Device positions are wrapped without any coordinate conversion, so listeners get the
            // provider's WGS-84 latitude and longitude, whereas AMap's own location client reports
            // positions in China's GCJ-02 system, which inside China lie up to several hundred
            // metres from the WGS-84 fix.
            deliver(new AMapLocation(location));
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

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        try {
            Location last = null;
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, deviceListener,
                            Looper.getMainLooper());
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
            }
            final AMapLocation first = last != null ? new AMapLocation(last)
                    : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "暂无定位结果");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(first);
                }
            });
        } catch (SecurityException e) {
            started = false;
            final AMapLocation error = new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationChanged(error);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(deviceListener);
    }

    private void deliver(AMapLocation location) {
        if (started && listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
