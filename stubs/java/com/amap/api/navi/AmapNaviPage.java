/*
 * Stand-in for AMap's navigation page (com.amap.api.navi.AmapNaviPage). There is no navigation
 * engine: the page records the request and, on the main looper, reports a calculated route, the
 * start of navigation and its opening spoken text (the straight-line distance to the end) through
 * the callback, or onInitNaviFailure when a point is missing.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviParams lastParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /** The request of the last showRouteActivity call, or null. */
    public AmapNaviParams getLastParams() {
        return lastParams;
    }

    public void showRouteActivity(Context context, final AmapNaviParams params, final INaviInfoCallback callback) {
        lastParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (params.getStart() == null || params.getEnd() == null
                        || params.getStart().getCoordinate() == null || params.getEnd().getCoordinate() == null) {
                    callback.onInitNaviFailure();
                    return;
                }
                float metres = AMapUtils.calculateLineDistance(params.getStart().getCoordinate(),
                        params.getEnd().getCoordinate());
                callback.onCalculateRouteSuccess(new int[]{1});
                callback.onStartNavi(1);
                callback.onGetNavigationText(String.format("开始导航，全程约%.1f公里", metres / 1000));
            }
        });
    }
}
