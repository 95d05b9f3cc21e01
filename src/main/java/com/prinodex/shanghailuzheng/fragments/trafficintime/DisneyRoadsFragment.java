/*
 * Shows a live traffic-jam map in a WebView that hosts a bundled HTML page, plus a weather badge
 * and a weather dialog. On first creation the view is inflated and cached, GIS layer JSON is read
 * from the app's files directory, and the page is loaded. The page reports back through the
 * JsFacade bridge, and mHandler runs a six-step chain of JavaScript calls that builds the map
 * layers and ends by fetching jam data. While the fragment is resumed, two Timers poll in the
 * background: jam data every 15 seconds, using the last received version, and weather every 15
 * minutes. Network results are posted to mHandler or applied in listener callbacks, and onPause
 * cancels both timers.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.WeatherForecastAdapter;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.MyTimerTask;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.ImageLoader.ImageLoader;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.Weather.weather_data;
import com.prinodex.shanghailuzheng.vo.Weather.weather_result;
import com.prinodex.shanghailuzheng.vo.Weather.weather_today;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles clicks for the note button, the share button and the weather badge.
 */
public class DisneyRoadsFragment  extends MyBaseFragment  implements View.OnClickListener{
    private ImageView imgWeatherIcon;
    private TextView lbTemper,lbJamTime;
    private RelativeLayout rlWeather;
    private String layer_map;
    private String gisDisn,gisLabel;
    private LinearLayout layout_note,btnShare;
    private WebView webView;
    private Context mContext;
    private Timer timer_disn,timer_weather;
    private MyTimerTask task_disn,task_weather;
    /**
     * Sent with every jam request and replaced by the "version" of each successful response.
     * Resetting it to "0" makes the next request start from the first jam record.
     */
    private String version_disn = "0";//记录当前版本
    /**
     * Inflated once and reused as the content of every weather dialog; getCurrentWeather fills it
     * even while no dialog shows it.
     */
    LinearLayout lyWeather;
    /**
     * When GetCachedView returns a view, the whole setup block is skipped, so the fields it
     * assigns keep their values from the first creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = GetCachedView();
        if(view == null) {
            mContext = getActivity();
            view = inflater.inflate(R.layout.fragment_disn, null);
            imgLoader = new ImageLoader(mContext,true);
            webView = (WebView) view.findViewById(R.id.webview_disnRoads);
            layout_note = (LinearLayout)view.findViewById(R.id.btn_note_disn);
            btnShare = (LinearLayout)view.findViewById(R.id.btnShare);
            lbJamTime = (TextView)view.findViewById(R.id.lbJamTime);

            rlWeather = (RelativeLayout) view.findViewById(R.id.rlWeather);
            imgWeatherIcon = (ImageView) view.findViewById(R.id.imgWeatherIcon);
            lbTemper = (TextView) view.findViewById(R.id.lbTodayTemper);

            lyWeather = (LinearLayout)inflater.inflate(R.layout.layout_weather, null);


            layout_note.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            rlWeather.setOnClickListener(this);

            setWebViewSettings(webView, webViewClient, chromeClient);

            // The bridge is handed mHandler; the JavaScript strings below call
            // window.JsFacade.LoadStep(n), and handleMessage case 101 acts on a step number.
            webView.addJavascriptInterface(new MyWebJsInterface(mContext,mHandler), "JsFacade");

            //---------------------------------------以上对控件及事件初始化
            filePath = mContext.getFilesDir().getPath()+ File.separator;

            layer_map = "Gis_Disn";
            gisFileFolder =filePath + "gis/" ;

            //初始化路网数据
            gisDisn =PropertiesUtil.getFileContent(gisFileFolder+"Gis_Disn.json");
            gisLabel =PropertiesUtil.getFileContent(gisFileFolder+"Gis_Label.json");

            handler.sendEmptyMessage(9);
            // The map chain does not start here; it waits for message 1 with arg1 0 and page id
            // "Html".
            webView.loadUrl("file:///android_asset/Html.html");



            CacheView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //访问路况
        setJamDiseyTask(true);

        //获取天气信息
        setWeatherTask(true);
    }

    @Override
    public void RefreshData() {
        super.RefreshData();
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String pageId = String.valueOf(msg.obj);
                    switch (msg.arg1) {
                        case 0:
                            if(pageId.equals("Html"))
                                webView.loadUrl("javascript:window.happy.initialize(" + "-4200 , -22000, 42200, -4000, 2, window.JsFacade.LoadStep(1))");
                            break;
                        case 1:
                            handler.sendEmptyMessage(10);
                            version_disn = "0";
                            break;
                        case 2:
                            handler.sendEmptyMessage(10);
                            break;
                    }
                }
                    break;
                case 2: {
                    // Unchecked cast; getDisnJamData builds this map with the keys flag, data and
                    // updatetime.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    String Jam_Disn_tmp = map.get("data");
                    String flag_disn = map.get("flag");
                    String updatetime = map.get("updatetime");

                    // Flag "1" replaces the layer's jam data and "2" appends to it; any other flag
                    // updates only the time label.
                    if (flag_disn.equals("1")) {
                        webView.loadUrl("javascript:window.happy.loadJamData(\""+layer_map+"\"," + Jam_Disn_tmp + ")");
                    }
                    else if (flag_disn.equals("2")) {
                        webView.loadUrl("javascript:window.happy.appendJamData(\"Gis_Disn\","+ Jam_Disn_tmp + ")");
                    }
                    // Drops the first 11 characters, so "yyyy-MM-dd HH:mm:ss" becomes "HH:mm:ss";
                    // a string shorter than 11 characters throws StringIndexOutOfBoundsException.
                    lbJamTime.setText("当前路况时间：" + updatetime.substring(11,updatetime.length()));
                }
                    break;
                case 3: {
                    String message = String.valueOf(msg.obj);
                    showToast(mContext, message);
                }
                    break;
                case 9: {// 获取路况数据失败
                    handler.sendEmptyMessage(10);//隐藏等待框
                    ShowServiceError();
                }
                    break;
                case 99: {//需要从第一条路况信息开始访问
                    version_disn = "0";
                    getDisnJamData(version_disn);
                }
                    break;
                case 101: {
                    // msg.obj must be an Integer; it is unboxed here, and any other type throws
                    // ClassCastException.
                    int step = (int) msg.obj;
                    switch (step) {
                        case 1:
                            // Each step makes one JavaScript call whose argument names the next
                            // step: load layer, add click handling, show layer, build labels, show
                            // labels, then finish.
                            webView.loadUrl("javascript:window.happy.loadMapLayer('Gis_Disn'," + gisDisn + ", window.JsFacade.LoadStep(2))");
                            break;
                        case 2:
                            webView.loadUrl("javascript:window.happy.addGisClick('Gis_Disn', window.JsFacade.LoadStep(3))");
                            break;
                        case 3:
                            webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Disn', window.JsFacade.LoadStep(4))");
                            break;
                        case 4:
                            webView.loadUrl("javascript:window.happy.initDisnLabel(" + gisLabel + ", window.JsFacade.LoadStep(5))");
                            break;
                        case 5:
                            webView.loadUrl("javascript:window.happy.showMapLayer('Label_Disn', window.JsFacade.LoadStep(6))");
                            break;
                        case 6:
                            handler.sendEmptyMessage(10);
                            // Jam data is requested only after the layer and labels exist,
                            // starting from version "0".
                            version_disn = "0";
                            getDisnJamData(version_disn);
                            break;
                    }
                }
                    break;
            }
        }
    };

    private void getDisnJamData(String ver){
        MyWebWraper.getInstance().getDisneyJam(mContext,ver,new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String s) {
                // RunFinish is called before any parsing on both the success and failure paths, so
                // the timer task is told that the run ended even when the response is an error or
                // bad JSON.
                if(task_disn != null){
                    task_disn.RunFinish();
                }

                // Error responses are dropped silently, and version_disn stays unchanged.
                if (!ErrorCodeUtil.isError(s)) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);// 异步访问返回的数据
                        String flag = jsonObj.getString("flag");
                        // The version is stored before "data" and "serviceUpdateTime" are read;
                        // the next poll sends this value.
                        version_disn = jsonObj.getString("version");
                        String Disn_Jam = jsonObj.getString("data");
                        String updatetime = jsonObj.getString("serviceUpdateTime");

                        Message msg = new Message();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("flag", flag);
                        // Only object or array text reaches the JavaScript string; anything else
                        // throws JSONException, which is caught below, so no message is posted.
                        map.put("data", toJsonLiteral(Disn_Jam));
                        map.put("updatetime", updatetime);
                        msg.what = 2;
                        msg.obj = map;
                        // The Handler was created without a Looper argument, so it runs on the
                        // thread that constructed the fragment, not on the network callback's
                        // thread.
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if(task_disn != null){
                    task_disn.RunFinish();
                }
            }
        });
    }

    /**
     * Parses the first JSON value and re-serializes it. For example, " [1,2]" becomes "[1,2]",
     * while "\"abc\"", a number or "null" throws.
     */
    private static String toJsonLiteral(String text) throws JSONException {
        Object value = new JSONTokener(text).nextValue();
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        throw new JSONException("Unexpected jam data");
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating when a link is followed; loadUrl
            // calls made from code do not go through this method.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

    };

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view,url,message,result);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_note_disn:
                showDialog(mContext,"注释",R.drawable.icon_note,null,null,null);
                break;
            case R.id.btnShare:
                Intent intent = new Intent(PropertiesUtil.ACTION_SHARE_TO_WX);
                mContext.sendBroadcast(intent);
                break;
            case R.id.rlWeather:
                OpenWeather();
                break;
        }
    }

    /**
     * A cancelled Timer cannot be reused, so each start creates a new Timer and task. The old pair
     * is stopped only when both fields are non-null.
     */
    private void setJamDiseyTask(Boolean allowRun){
        if(timer_disn!=null && task_disn!=null) {
            timer_disn.cancel();
            timer_disn.purge();
            timer_disn = null;
            task_disn.cancel();
            task_disn = null;
        }
        if(allowRun) {
            timer_disn = new Timer();
            task_disn = new MyTimerTask() {
                @Override
                public void actrun() {
                    // Runs on the Timer's background thread, so the network call starts off the
                    // main thread.
                    getDisnJamData(version_disn);
                }
            };
            // No initial delay, so the first poll runs right after resume and then every 15,000
            // ms.
            timer_disn.schedule(task_disn, 0L, 15000L);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Both polls stop while the fragment is paused and restart in onResume.
        setJamDiseyTask(false);
        setWeatherTask(false);
    }

    private void setWeatherTask(Boolean allowRun){
        if(timer_weather!=null && task_weather!=null) {
            timer_weather.cancel();
            timer_weather.purge();
            timer_weather = null;
            task_weather.cancel();
            task_weather = null;
        }
        if(allowRun) {
            timer_weather = new Timer();
            task_weather = new MyTimerTask() {
                @Override
                public void actrun() {

                    getCurrentWeather(false);
                }
            };
            // 15 × 60,000 ms = 900,000 ms, so weather is fetched every 15 minutes.
            timer_weather.schedule(task_weather, 0L, 15 * 60000L);
        }
    }
    /**
     * Fills both the small weather badge and the lyWeather dialog layout from one response.
     */
    private void getCurrentWeather(final Boolean update){
        MyWebWraper.getInstance().getWeather(mContext,new AbstractAsyncResponseListener(1) {
            @Override
            public void onSuccess(String s) {//请求成功调用方法
                if (task_weather != null) {
                    task_weather.RunFinish();
                }

                weather_result result= weather_result.parseWeather(s);
                // A null parse result or a ParseException leaves every view unchanged; rlWeather
                // becomes visible only after a successful parse.
                if(result==null)return;

                weather_data wData;
                try {
                    wData = result.ToParse();
                }catch (ParseException pe){
                    return;
                }
                weather_today w_toady = wData.getWeatherToday();
                imgLoader.DisplayImage(w_toady.getIconUrl(),imgWeatherIcon);
                // The (int) cast truncates, so 23.7 shows as "23℃".
                lbTemper.setText((int)w_toady.getTemper()+"℃");
                rlWeather.setVisibility(View.VISIBLE);

                TextView lbToday = (TextView)lyWeather.findViewById(R.id.lbToday);
                ImageView ivWeatherIcon = (ImageView)lyWeather.findViewById(R.id.imgWeatherIcon);
                TextView lbWeatherToday = (TextView)lyWeather.findViewById(R.id.lbWeatherToday);
                TextView lbTemperToday = (TextView)lyWeather.findViewById(R.id.lbTemperToday);
                TextView lbWindToday = (TextView)lyWeather.findViewById(R.id.lbWindToday);
                TextView lbRayToday = (TextView)lyWeather.findViewById(R.id.lbRayToday);
                TextView lbTemper = (TextView)lyWeather.findViewById(R.id.lbTemper);
                TextView lbPM25 = (TextView)lyWeather.findViewById(R.id.lbPM25);
                ListView lvWeatherForecast = (ListView)lyWeather.findViewById(R.id.lvWeatherForecast);

                // Uses the default locale and produces, for example, "06月01日".
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

                lbToday.setText("上海  -  "+w_toady.getWeek()+" "+sdf.format(w_toady.getDay()));
                imgLoader.DisplayImage(w_toady.getIconUrl(),ivWeatherIcon);
                lbWeatherToday.setText("天气："+w_toady.getWeatherDesc());
                lbTemperToday.setText("温度："+w_toady.getTemper_Range());
                lbWindToday.setText("风向："+w_toady.getWind());
                lbRayToday.setText("紫外线："+w_toady.getRay());
                lbTemper.setText((int)w_toady.getTemper()+"℃");
                lbPM25.setText((int)w_toady.getPM25()+" ("+w_toady.getPM25Desc()+")");

                // A new adapter is built on every refresh, which replaces the whole forecast list.
                lvWeatherForecast.setAdapter(new WeatherForecastAdapter(mContext,wData.getWeatherForecast()));
            }

            @Override
            protected void onFailure(Throwable throwable) {
                if (task_weather != null) {
                    task_weather.RunFinish();
                }
            }
        });
    }

    /**
     * Builds a new dark dialog on each click, shows lyWeather in it at full width and 70% opacity,
     * and then refreshes the weather.
     */
    private void OpenWeather(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setCancelable(true);
        final Dialog dlg = builder.create();
        // show() comes first because AlertDialog installs its own content when it is first shown;
        // setting the content view afterwards replaces that content instead of being overwritten.
        dlg.show();
        getActivity().getWindowManager().getDefaultDisplay();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT; // 宽度
        lp.alpha = 0.7f; // 透明度
        window.setAttributes(lp);
        ViewGroup vg = (ViewGroup)lyWeather.getParent();
        if (vg != null) {
            // A view can have only one parent, and lyWeather may still belong to a previous
            // dialog; without this, setContentView would throw IllegalStateException.
            vg.removeView(lyWeather);
        }
        // 自定义页面
        window.setContentView(lyWeather);

        // Fetches at once so the dialog does not wait up to 15 minutes for the next timer run.
        getCurrentWeather(true);
    }
}
