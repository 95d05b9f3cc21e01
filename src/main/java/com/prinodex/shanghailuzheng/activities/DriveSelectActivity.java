/*
 * Runs a driving-route map screen: it tracks the device location, lets the user choose a start and
 * a destination through SearchListActivity, asks AMap for a driving route, draws the first path,
 * and can open AMap's navigation page for the same two points. Each successful location fix is
 * stored in mStartLatlng and seeds startAddressVo once. onActivityResult fills startAddressVo or
 * endAddressVo, and once both are set it calls searchRouteResult. searchRouteResult stores
 * mBeginPoint and mEndLatlng and starts an asynchronous query, and onDriveRouteSearched redraws
 * the map from the result. The swap button exchanges labels, points and address objects and
 * searches again. drawPic parses a GeoJSON asset on a worker thread and posts each ring to
 * mHandler, which draws it as a green outline on the main thread.
 */
package com.prinodex.shanghailuzheng.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.prinodex.shanghailuzheng.Constants;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.entity.bean.LatLonBean;
import com.prinodex.shanghailuzheng.entity.bean.MultiPolygon;
import com.prinodex.shanghailuzheng.entity.bean.PolygonBean;
import com.prinodex.shanghailuzheng.entity.vo.AddressVo;
import com.prinodex.shanghailuzheng.route.DrivingRouteOverLay;
import com.prinodex.shanghailuzheng.util.AmapTTSController;
import com.prinodex.shanghailuzheng.util.StringUtil;
import com.prinodex.shanghailuzheng.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveSelectActivity extends FragmentActivity implements AMapLocationListener
        , AMap.OnMyLocationChangeListener, RouteSearch.OnRouteSearchListener, View.OnClickListener, INaviInfoCallback {
    private MapView mapView;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private UiSettings mUiSettings;
    private Context mContext;
    private Button bt,bt_map;
    private EditText et_address;


    private LinearLayout rl_fromaddress, rl_toaddress;
    private TextView tv_fromaddress, tv_toaddress;


    /**
     * Latest successful fix from the location client, not the chosen start; it is null until the
     * first fix, and searchRouteResult refuses to search while it is null.
     */
    private LatLonPoint mStartLatlng;
    /**
     * Destination of the last route request; the swap button exchanges it with mBeginPoint.
     */
    private LatLonPoint mEndLatlng;

    private LatLonPoint lastPoint;



    private RouteSearch routeSearch;
    private DriveRouteResult mDriveRouteResult;

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener;
    public AMapLocationClientOption mLocationOption = null;

    private ProgressDialog progDialog = null;// 搜索时进度条
    /**
     * The only route type searchRouteResult sends a query for; any other value still shows the
     * progress dialog and stores the points, but sends no query.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

    /**
     * Every polyline point of the first path's steps, flattened in step order; it is emptied at
     * the start of each route result and stays empty when the search fails.
     */
    private List<LatLonPoint> depList = new ArrayList<LatLonPoint>();

    private RelativeLayout rl_changelatlng;

    private Gson gson = new Gson();

    List<MultiPointItem> list = new ArrayList<>();
    /**
     * Loading dialog that drawPic shows; mHandler dismisses it when a message with arg1 = 1
     * arrives.
     */
    private ProgressDialog dialog;

    private AmapTTSController amapTTSController;


    /**
     * The chosen endpoints, each with a name and float coordinates; a search starts from
     * onActivityResult only when the other one is also non-null.
     */
    private AddressVo endAddressVo = null;
    private AddressVo startAddressVo = null;
    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * aMap; drawPic's worker posts what = 0 messages whose obj is a LatLng list, and arg1 = 1
     * marks the last feature.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The dialog is dismissed before drawing, so it closes even when the last ring is
                // empty.
                if (msg.arg1 == 1) {
                    dialog.dismiss();
                }
                //展示图形
                List<LatLng> datalist = (List<LatLng>) msg.obj;
                if (datalist != null && datalist.size() > 0) {
                    //同一块区域
                    setPolygon(datalist);
                }

            }
        }
    };
    /**
     * Start of the last route request; it stays null until the first search, which is why the swap
     * falls back to mStartLatlng.
     */
    private LatLonPoint mBeginPoint = null;

    /**
     * Label of the start; onLocationChanged seeds startAddressVo only while it equals exactly this
     * string.
     */
    private String startAddress = "我的位置";
    /**
     * Null until a destination is chosen; a swap before that moves null into startAddress.
     */
    private String endAddress;

    private TextView tv_drive;


    /**
     * True until the first successful fix while the start is "我的位置". onLocationChanged then
     * builds startAddressVo from that fix once and clears the flag; a start the user picked before
     * that fix is kept.
     */
    private boolean flag = true;
    private ImageView iv_toolbar;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive);
        mContext = this;

        // The request is asynchronous, so map and location setup run straight away whatever the
        // user answers.
        if (!hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            requestPermission(Constants.ACCESS_FINE_LOCATION, "android.permission.ACCESS_FINE_LOCATION");
        }
        // Must run before getLocation, which uses the aMap that init obtains.
        init(savedInstanceState);
        getLocation();  //定位我的位置
        // routeSearch has to exist before any searchRouteResult call, and those happen only after
        // user action.
        initRouteSearch();  //初始化路线搜索



    }

    @SuppressLint("WrongViewCast")
    private void init(Bundle savedInstanceState) {
        // This is the dialog that drawPic shows and mHandler dismisses, not progDialog.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载请稍后");
        mapView = (MapView) findViewById(R.id.map);
        et_address = (EditText) findViewById(R.id.et_address);
        bt_map = (Button) findViewById(R.id.bt_map);
        bt = (Button) findViewById(R.id.bt);
        rl_fromaddress = ((LinearLayout) findViewById(R.id.rl_fromaddress));//出发地址
        rl_toaddress = (LinearLayout) findViewById(R.id.rl_toaddress);//目的地址

        tv_fromaddress = ((TextView) findViewById(R.id.tv_fromaddress));
        tv_toaddress = ((TextView) findViewById(R.id.tv_toaddress));

        rl_changelatlng = ((RelativeLayout) findViewById(R.id.rl_changelatlng));//切换路线坐标

        iv_toolbar = (ImageView) findViewById(R.id.iv_toolbar);   //标题栏返回
        tv_drive = (TextView) findViewById(R.id.tv_drive);  //标题





        mapView.onCreate(savedInstanceState);// 此方法必须调用
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        bt.setOnClickListener(this);
        bt_map.setOnClickListener(this);
        rl_fromaddress.setOnClickListener(this);
        rl_toaddress.setOnClickListener(this);
        rl_changelatlng.setOnClickListener(this);
        iv_toolbar.setOnClickListener(this);


        AMap.OnMultiPointClickListener listener = new AMap.OnMultiPointClickListener() {
            @Override
            public boolean onPointClick(MultiPointItem multiPointItem) {
                return false;
            }
        };
        aMap.setOnMultiPointClickListener(listener);
        // The controller speaks the navigation prompts passed on by onGetNavigationText and
        // onStopSpeaking, and onDestroy releases it.
        amapTTSController = AmapTTSController.getInstance(getApplicationContext());
        amapTTSController.init();
        tv_drive.setText("实时导航");
    }


    /**
     * 设置自定义定位蓝点
     */
    private void getLocation() {
        // Location is set up twice: the map shows its own blue dot, while a separate
        // AMapLocationClient feeds onLocationChanged; the map's listener callback is empty, so
        // only the client's fixes reach mStartLatlng.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，单位为毫秒。
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);  //定位一次，且将视角移动到地图中心点。
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setMyLocationEnabled(true);
        aMap.setTrafficEnabled(true);   //显示地图路况
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setScaleControlsEnabled(true);

        // The first call from onCreate has no client yet; later calls from onDriveRouteSearched
        // stop the old one before the field is overwritten.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());   //初始化定位
        mLocationClient.setLocationListener(this);   //设置定位回调监听
        mLocationOption = new AMapLocationClientOption();    //初始化AMapLocationClientOption对象

        //设置定位模式为 AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);

        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 画图
     */
    private void drawPic() {
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The asset is expected to be a GeoJSON FeatureCollection with a top-level
                // "features" array; the parse runs off the main thread, and drawing is left to
                // mHandler.
                String data = StringUtil.getFromAssets(DriveSelectActivity.this, "1.json");
                JSONObject object = null;

                try {
                    object = new JSONObject(data);
                    JSONArray array = null;

                    array = object.getJSONArray("features");
                    for (int i = 0; i < array.length(); i++) {
                        List<LatLng> datalist = new ArrayList<>();
                        //定义具体的内容
                        String featureJson = String.valueOf(array.get(i));
                        List<Double> list = new ArrayList<Double>();
                        // The geometry type is picked by a substring test on the feature's JSON
                        // text, not by reading its "type" field.
                        if (featureJson.contains("MultiPolygon")) {
                            //解析出来的是MultiPolygon
                            MultiPolygon bean = gson.fromJson(featureJson, MultiPolygon.class);
                            for (int j = 0; j < bean.getGeometry().getCoordinates().size(); j++) {
                                // Only ring 0, the outer ring, of each polygon is read; any holes
                                // are ignored.
                                List<List<Double>> coordinates = bean.getGeometry().getCoordinates().get(j).get(0);
                                for (int k = 0; k < coordinates.size(); k++) {
                                    List<Double> lngLat = coordinates.get(k);
                                    // GeoJSON stores [longitude, latitude] while LatLng takes
                                    // latitude first; for example [121.47, 31.23] becomes
                                    // LatLng(31.23, 121.47).
                                    datalist.add(new LatLng(lngLat.get(1), lngLat.get(0)));
                                }

                                Message message = new Message();
                                message.what = 0;
                                // arg1 marks the feature with index length - 1; for a MultiPolygon
                                // there, every polygon's message carries 1.
                                if (i == array.length() - 1) {
                                    message.arg1 = 1;  //最后一条数据，通知取消进度条
                                } else {
                                    message.arg1 = 0;
                                }
                                message.obj = datalist;
                                mHandler.sendMessage(message);
                            }
                        } else {
                            //解析出来的是Polygon
                            PolygonBean polygon = gson.fromJson(featureJson, PolygonBean.class);
                            List<List<Double>> coordinates = polygon.getGeometry().getCoordinates().get(0);
                            for (int j = 0; j < coordinates.size(); j++) {
                                List<Double> lngLat = coordinates.get(j);
                                datalist.add(new LatLng(lngLat.get(1), lngLat.get(0)));
                            }

                            Message message = new Message();
                            message.what = 0;
                            if (i == array.length() - 1) {
                                message.arg1 = 1;  //最后一条数据，通知取消进度条
                            } else {
                                message.arg1 = 0;
                            }
                            message.obj = datalist;
                            mHandler.sendMessage(message);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    private void setPolygon(List<LatLng> datalist) {
        List<LatLng> list = new ArrayList<LatLng>();
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int i = 0; i < datalist.size(); i++) {
            polylineOptions.add(datalist.get(i));
            list.add(datalist.get(i));
        }
        polylineOptions.addAll(list);
        // Drawn as an open polyline of width 5 rather than a filled polygon; the next route result
        // removes it with aMap.clear().
        polylineOptions.width(5).color(Color.GREEN);

        aMap.addPolyline(polylineOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        amapTTSController.destroy();
        // mLocationClient is always set by getLocation during onCreate, so it is non-null here.
        mLocationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Blue-dot updates from the map are ignored; location state comes only from onLocationChanged.
     */
    @Override
    public void onMyLocationChange(Location location) {

    }


    /**
     * 路线搜索初始化
     */
    private void initRouteSearch() {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 是否已授予全部权限
     *
     * @param permissions
     * @return
     */
    public boolean hasPermission(String... permissions) {
        // Returns false at the first permission not granted; with no arguments the loop is skipped
        // and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    /**
     * 请求权限
     *
     * @param requestCode
     * @param permission
     */
    protected void requestPermission(int requestCode, String... permission) {

        // The outcome arrives later through the activity's permission-result callback with this
        // requestCode.
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }


    /**
     * 路线请求返回成功或者失败，成功则把路线添加到地图上
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Clears every overlay on the map, including the location marker and any drawn outlines.
        // getLocation then restores the location display and also replaces the location client
        // with a new one, stopping the earlier one.
        dissmissProgressDialog();
        //先清空之前画的线
        aMap.clear();
        //再把定位点标注上去
        getLocation();

        // Rebuilt on every result, so points from a route found earlier never mix with the new
        // one.
        if (depList != null) {
            depList.clear();
        }

        //成功路线搜索
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    // Only the first of the returned paths is used.
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    //将路线坐标点保存到List
                    for(int i = 0;i<drivePath.getSteps().size();i++){
                        DriveStep driveStep = drivePath.getSteps().get(i);
                        depList.addAll(driveStep.getPolyline());
                    }
                    depList.add(lastPoint);
                    List<LatLonPoint> list = drivePath.getSteps().get(0).getPolyline();

                    // The overlay's end markers come from mBeginPoint and mEndLatlng, which
                    // searchRouteResult set before the query, not from the result.
                    DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
                            mContext, aMap, drivePath, mBeginPoint, mEndLatlng, null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();

                } else if (result != null && result.getPaths() == null) {
                    ToastUtil.show(mContext, R.string.no_result);
                }

            } else {
                ToastUtil.show(mContext, R.string.no_result);
            }
        } else {
            ToastUtil.showerror(this.getApplicationContext(), errorCode);
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar:
                finish();
                break;
            case R.id.bt_map:
                //高德地图导航
                List<Poi> list = new ArrayList<>();

                LatLonBean start = new LatLonBean();
                start.setLat(mStartLatlng.getLatitude());
                start.setLon(mStartLatlng.getLongitude());


                // Navigation uses the points of the last route request, so it follows a swap too;
                // both pois are passed with empty name and id and no waypoint, and this activity
                // receives the navigation callbacks.
                LatLng startLatLng = new LatLng(mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
                LatLng endLatLng = new LatLng(mEndLatlng.getLatitude(), mEndLatlng.getLongitude());
                Poi sPoint = new Poi("", startLatLng, "");
                Poi aPoint = new Poi("", endLatLng, "");

                AmapNaviParams amapNaviParams = new AmapNaviParams(sPoint, null, aPoint, AmapNaviType.DRIVER, AmapPageType.NAVI);
                AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), amapNaviParams, DriveSelectActivity.this);

                break;

            case R.id.rl_changelatlng:
                // Labels, points and address objects are swapped together so the screen, the next
                // search and later picks stay in agreement.
                String tempAddress = startAddress;
                startAddress = endAddress;
                endAddress = tempAddress;

                // Before any search mBeginPoint is null, so the current location stands in as the
                // start, unless an earlier swap left the start empty.
                if(mBeginPoint == null && startAddressVo != null){
                    mBeginPoint = mStartLatlng;
                }
                LatLonPoint temp = mBeginPoint;
                mBeginPoint = mEndLatlng;
                mEndLatlng = temp;
                //展示文字地址
                tv_fromaddress.setText(startAddress);
                tv_toaddress.setText(endAddress);
                //展示地图开启
                if(endAddressVo == null){
                    //出发地址本来是我的位置
                    endAddressVo = startAddressVo;
                    startAddressVo = null;
                } else {
                    // Shown before the search, but searchRouteResult hides it again if either
                    // point is null.
                    bt_map.setVisibility(View.VISIBLE);
                    AddressVo temp2 = startAddressVo;
                    startAddressVo = endAddressVo;
                    endAddressVo = temp2;
                }

                //切换之后查询路线
                searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault, mBeginPoint, mEndLatlng);

                break;
            case R.id.rl_fromaddress: //查起点
                // Request codes 0 and 1 select the start and destination branches in
                // onActivityResult; "isFrom" tells the search screen which end is being chosen.
                Intent intent = new Intent(mContext,SearchListActivity.class);
                intent.putExtra("isFrom",true);
                startActivityForResult(intent,0);
                break;
            case R.id.rl_toaddress:  //查终点
                Intent intent2 = new Intent(mContext,SearchListActivity.class);
                intent2.putExtra("isFrom",false);
                startActivityForResult(intent2,1);
                break;
        }
    }

    /**
     * 定位监听
     *
     * @param amapLocation
     */

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Read only for the log line below.
                double locationType = amapLocation.getLocationType();//获取当前定位结果来源
                double latitude = amapLocation.getLatitude();//获取纬度
                double longitude = amapLocation.getLongitude();//获取经度
                // Every successful fix overwrites this, even after the user picks another start,
                // so it always means the device's own position.
                mStartLatlng = new LatLonPoint(latitude,longitude);
                if(flag == true && "我的位置".equals(startAddress)){
                    //只在第一次定位时设置起点为我的位置
                    startAddressVo = new AddressVo();
                    startAddressVo.setName("我的位置");
                    // Stored as a float, which keeps about 7 significant digits; near longitude
                    // 121 that is a step of roughly 0.00001 degrees.
                    startAddressVo.setLat((float)latitude);
                    startAddressVo.setLng((float)amapLocation.getLongitude());
                    flag = false;
                }


                Log.e("Amap==经度：纬度","locationType:" + locationType + ",latitude:" + latitude );
            } else {
                //定位失败，getErrorCode()获取错误码
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }


    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // One instance is reused across searches; it can be cancelled, and the search then keeps
        // running until onDriveRouteSearched dismisses it anyway.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    public void searchRouteResult(int routeType, int mode, LatLonPoint mStartPoint,
                                  LatLonPoint mEndPoint) {
        // A location fix is required even when both points are passed in; each failed check hides
        // bt_map and returns before the progress dialog is shown.
        if (mStartLatlng == null) {
            bt_map.setVisibility(View.GONE);
            Toast.makeText(this, "定位中，稍后再试...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mStartPoint == null) {
            bt_map.setVisibility(View.GONE);
            Toast.makeText(this, "起点点未设置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEndPoint == null) {
            bt_map.setVisibility(View.GONE);
            Toast.makeText(this, "终点未设置", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        // Stored before the query so that onDriveRouteSearched and the navigation button use the
        // same endpoints.
        mBeginPoint = mStartPoint;
        mEndLatlng = mEndPoint;
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划

            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
                    null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // Returns at once; the result arrives in onDriveRouteSearched.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }


    /**
     * Only driving queries are sent, so the bus, walk and ride callbacks have nothing to handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onGetNavigationText(String s) {
        // Passes the navigation page's spoken text to the shared TTS controller.
        amapTTSController.onGetNavigationText(s);
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {
        amapTTSController.stopSpeaking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is null when the search screen closes without a result; resultCode is not checked,
        // so any returned intent is read for "addressData".
        if(data != null){
            AddressVo addressVo = (AddressVo) data.getSerializableExtra("addressData");
            switch (requestCode){
                case 0:  //起点
                    if(addressVo != null){
                        tv_fromaddress.setText(addressVo.getName());  //头部显示文字地址
                        startAddress = addressVo.getName();
                        startAddressVo = new AddressVo();

                        //如果是我的位置，使用当前定位坐标
                        if(addressVo.getName().equals("我的位置") && mStartLatlng != null){
                            startAddressVo = addressVo;
                            startAddressVo.setLat((float)mStartLatlng.getLatitude());
                            startAddressVo.setLng((float)mStartLatlng.getLongitude());
                        }else {
                            startAddressVo = addressVo;
                        }
                        // A search starts only once both ends are set; otherwise the user is asked
                        // to choose the destination.
                        if(endAddressVo != null){  //添加完起点-终点，则显示地图开启
                            bt_map.setVisibility(View.VISIBLE);
                            searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault,
                                    new LatLonPoint(startAddressVo.getLat(),startAddressVo.getLng()),
                                    new LatLonPoint(endAddressVo.getLat(),endAddressVo.getLng()));
                        }else {
                            Toast.makeText(mContext,"请选择目的地",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1:  //终点
                    if(addressVo != null){
                        tv_toaddress.setText(addressVo.getName());
                        endAddress = addressVo.getName();
                        //如果是我的位置，使用当前定位坐标
                        endAddressVo = new AddressVo();
                        // Same rule as the start branch: "我的位置" as the destination takes the
                        // current fix when one exists.
                        if(addressVo.getName().equals("我的位置") && mStartLatlng != null){
                            endAddressVo = addressVo;
                            endAddressVo.setLat((float)mStartLatlng.getLatitude());
                            endAddressVo.setLng((float)mStartLatlng.getLongitude());
                        }else {
                            endAddressVo = addressVo;
                        }


                        // Mirrors the start branch: a route is searched only once a start is also
                        // set.
                        if(startAddressVo != null){  //添加完起点-终点，则显示地图开启
                            bt_map.setVisibility(View.VISIBLE);
                            searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault,
                                    new LatLonPoint(startAddressVo.getLat(),startAddressVo.getLng()),
                                    new LatLonPoint(endAddressVo.getLat(),endAddressVo.getLng()));
                        }else {
                            Toast.makeText(mContext,"请选择出发地",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    private void calculateCarRoute() {
    }


}
