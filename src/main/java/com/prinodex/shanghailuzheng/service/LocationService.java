/*
 * Runs continuous AMap location updates for as long as the service lives and keeps the latest fix
 * as a "longitude,latitude" string. On the first successful fix it registers the user through
 * RoadGroupCustom, sending the app version code with that location. Other code reaches the running
 * service either through the static getInstance, which onCreate points at the live service, or by
 * binding and calling getService on the returned binder. onDestroy stops the updates that
 * initLocation started.
 */
package com.prinodex.shanghailuzheng.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RegisterListener;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

/**
 * 功能：
 * 用于获取定位数据,并注册用户
 */
public class LocationService extends Service implements AMapLocationListener {

    public AMapLocationClient mLocationClient = null;
    /**
     * The service itself receives the location callbacks through onLocationChanged.
     */
    public AMapLocationListener mLocationListener = this;
    public AMapLocationClientOption mLocationOption = null;
    private String locationStr = null;
    private boolean flag = true;
    private RoadGroupCustom rgcBea = null;
    private MyBinder binder = new MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        LocationServiceHolder.instance = this;
        initLocation();
    }

    private void initLocation() {
        // Built before the client starts, so it exists before the first fix can try to register.
        rgcBea = new RoadGroupCustom(this);
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix every 2000 ms, with network requests allowed up to 20000 ms.
        mLocationOption.setInterval(2000);
        mLocationOption.setHttpTimeOut(20000);
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    /**
     * Once the system creates the service, onCreate puts it here. Before that the instance is built
     * with new, starts no location updates and gives a null location.
     */
    private static class LocationServiceHolder {
        private static LocationService instance = new LocationService();
    }

    /**
     * Callers get null from getLocationStr until the instance returned here has had a successful
     * fix.
     */
    public static LocationService getInstance() {
        return LocationServiceHolder.instance;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    //定位监听中的回调方法
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only an error code of 0 updates the location; other codes are logged and leave the
            // previous string in place.
            if (amapLocation.getErrorCode() == 0) {
                String curLatitude = String.valueOf(amapLocation.getLatitude());
                String curLongitude = String.valueOf(amapLocation.getLongitude());
                // Longitude comes first: a fix at latitude 31.2, longitude 121.4 gives
                // "121.4,31.2".
                locationStr = curLongitude + "," + curLatitude;
                if (flag) {
                    // Cleared before the request is sent, so only the first successful fix
                    // registers; a failed registration is not retried while this instance lives.
                    flag = false;
                    PackageManager manager = this.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                        // The version code is sent as text, such as "12" for version code 12.
                        long versionCode = info.versionCode;
                        rgcBea.registerNewUser(String.valueOf(versionCode), locationStr, new RegisterListener() {
                            @Override
                            protected void onSuccess(String jsonStr) {
                                flag = false;
                            }

                            @Override
                            protected void onFailed(Throwable ex) {
                            }
                        });
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    public String getLocationStr() {
        return locationStr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stopLocation();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PropertiesUtil.ACTION_PUSH_BIND_SUCCESS)) {
            }
        }

    };

    //自定义Binder类
    public class MyBinder extends Binder {
        /**
         * Lets a bound client call getLocationStr directly on the running service.
         */
        public LocationService getService() {
            return LocationService.this;
        }
    }
}
