/*
 * Shows charging points near the user. onCreate sets up the map, the list adapter and a
 * high-accuracy location client, then either starts locating or asks for the fine-location
 * permission; onRequestPermissionsResult starts locating once that permission is granted. The
 * first good fix in onLocationChanged stores centerPoint, stops the client and calls searchAround,
 * whose asynchronous result comes back in onPoiSearched to fill the list and place the map
 * markers. centerPoint is set only once and keeps later fixes from starting a second search. The
 * MapView lifecycle calls mirror the activity's own.
 */
package com.prinodex.shanghailuzheng.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.prinodex.shanghailuzheng.Constants;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.CommonAdapter;
import com.prinodex.shanghailuzheng.adapters.CommonViewHolder;
import com.prinodex.shanghailuzheng.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近充电桩：取得当前位置后，搜索周边的充电桩，在列表中显示名称、地址和距离，并在地图上标出
 */
public class PoiAroundSearchActivity extends FragmentActivity implements AMapLocationListener,
        PoiSearch.OnPoiSearchListener, View.OnClickListener {
    private static final int SEARCH_RADIUS = 5000;     //搜索半径，单位米

    private MapView mapView;
    private AMap aMap;
    private ListView lv_poi;
    private ImageView iv_poi_back;
    private CommonAdapter<PoiItem> adapter;
    private List<PoiItem> poiList = new ArrayList<PoiItem>();

    private AMapLocationClient mLocationClient;
    private LatLonPoint centerPoint = null;     //搜索中心，即第一次定位成功的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_around);

        mapView = (MapView) findViewById(R.id.poi_map);
        lv_poi = (ListView) findViewById(R.id.lv_poi);
        iv_poi_back = (ImageView) findViewById(R.id.iv_poi_back);
        iv_poi_back.setOnClickListener(this);

        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMyLocationEnabled(true);

        adapter = new CommonAdapter<PoiItem>(this, poiList, R.layout.item_poi_list) {
            @Override
            protected void convertView(View item, PoiItem poiItem) {
                TextView tv_poi_name = CommonViewHolder.get(item, R.id.tv_poi_name);
                TextView tv_poi_address = CommonViewHolder.get(item, R.id.tv_poi_address);
                TextView tv_poi_distance = CommonViewHolder.get(item, R.id.tv_poi_distance);
                tv_poi_name.setText(poiItem.getTitle());
                tv_poi_address.setText(poiItem.getSnippet());
                int distance = poiItem.getDistance();
                // Distances under 1000 print as whole metres and larger ones as kilometres with
                // one decimal. For example, 850 gives "850米", and 2345 gives "2.3公里" because 2345
                // / 1000f = 2.345, which %.1f shows as 2.3.
                tv_poi_distance.setText(distance < 1000 ? distance + "米" : String.format("%.1f公里", distance / 1000f));
            }
        };
        lv_poi.setAdapter(adapter);

        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Fixes keep arriving every 2000 ms until the first good one stops the client.
        option.setInterval(2000);
        mLocationClient.setLocationOption(option);
        // Without the permission, locating waits for onRequestPermissionsResult; with it, locating
        // starts at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    Constants.ACCESS_FINE_LOCATION);
        } else {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission was requested. A denial
        // leaves locating off, so no search ever runs.
        if (requestCode == Constants.ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mLocationClient.startLocation();
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * 第一次定位成功后停止定位，以该位置为中心搜索
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Null fixes are ignored. Once centerPoint is set, every later callback returns here, so
        // searchAround runs at most once per activity instance.
        if (amapLocation == null || centerPoint != null) {
            return;
        }
        // Error code 0 is a successful fix; any other code is logged, and the client keeps trying
        // at the set interval.
        if (amapLocation.getErrorCode() == 0) {
            centerPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
            mLocationClient.stopLocation();
            searchAround();
        } else {
            Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode()
                    + ", errInfo:" + amapLocation.getErrorInfo());
        }
    }

    private void searchAround() {
        // One page of up to 20 results is requested, so the list and the map never show more than
        // 20 points.
        PoiSearch.Query query = new PoiSearch.Query("充电桩", "充电站", "上海");
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, SEARCH_RADIUS));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int errorCode) {
        // 1000 is the AMap search success code. Any other code shows an error toast and leaves the
        // list and map unchanged.
        if (errorCode != 1000) {
            ToastUtil.showerror(getApplicationContext(), errorCode);
            return;
        }
        if (result == null || result.getPois() == null || result.getPois().size() == 0) {
            ToastUtil.show(this, R.string.no_result);
            return;
        }
        // The adapter gets the new list reference through notifyDataSetChanged(List); reassigning
        // poiList alone would leave the adapter holding the old empty list.
        poiList = result.getPois();
        adapter.notifyDataSetChanged(poiList);
        //在地图上标出充电桩，镜头移到能看到全部充电桩和当前位置的范围
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Adding centerPoint to the bounds keeps the user's own position on screen along with the
        // markers; the 50 passed below is padding in pixels around those bounds.
        builder.include(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()));
        for (PoiItem item : poiList) {
            LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).title(item.getTitle()).snippet(item.getSnippet())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_poi)));
            builder.include(latLng);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int errorCode) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_poi_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here also covers an activity closed before any good fix, when the client would
        // still be running.
        mLocationClient.stopLocation();
        mapView.onDestroy();
    }
}
