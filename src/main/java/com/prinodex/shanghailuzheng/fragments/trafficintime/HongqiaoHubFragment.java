/*
 * Shows a traffic map page in a WebView, builds its layers through a numbered chain of JavaScript
 * calls, and then keeps its jam data current by polling. MyWebJsInterface is exposed to the page
 * as "JsFacade" and is given mHandler, whose message cases drive layer loading from GIS files in
 * the app's files directory, display of jam data and error reporting. getDisnJamData posts each
 * successful response back to mHandler, which either replaces or appends the data on the page. Two
 * timers are started in onResume and cancelled in onPause: one polls jam data every 15 seconds and
 * the other polls weather every 15 minutes. Weather results fill a header badge and a single popup
 * layout that OpenWeather reuses for every dialog.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.annotation.SuppressLint;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用于拥堵节点、地铁交汇的
 */
public class HongqiaoHubFragment extends MyBaseFragment implements
        View.OnClickListener {

    /**
     * Layer name passed to loadJamData when a full data set arrives (flag "1"); the append path
     * writes the same "Gis_Disn" name directly.
     */
    private String layer_map;
    private LinearLayout layout_note, btnShare;
    private RelativeLayout rlWeather;
    private Context mContext;
    private WebView webView;
    private TextView lbJamTime, lbTemper;
    private ImageView imgWeatherIcon;
    /**
     * version_disn is sent with every jam request. It starts at "0", takes the "version" field of
     * each successful response, and is set back to "0" by handler case 1 with arg1 1, case 99 and
     * step 6. gisDisn and gisLabel hold raw file text that is spliced unquoted into JavaScript
     * calls, so it must be a valid JavaScript expression such as JSON.
     */
    private String version_disn = "0", gisDisn, gisLabel;
    /**
     * Each timer is paired with its task; setJamDiseyTask and setWeatherTask tear a pair down only
     * when both members are non-null.
     */
    private Timer timer_disn, timer_weather;
    private MyTimerTask task_disn, task_weather;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {
        // When a cached view exists, none of the setup below runs again, so the WebView load and
        // the JS interface registration happen once per cached view.
        View view = GetCachedView();
        if (view == null) {
            mContext = getActivity();
            view = inflater.inflate(R.layout.fragment_disn, null);
            imgLoader = new ImageLoader(mContext, true);

            webView = (WebView) view.findViewById(R.id.webview_disnRoads);
            layout_note = (LinearLayout) view.findViewById(R.id.btn_note_disn);
            btnShare = (LinearLayout) view.findViewById(R.id.btnShare);
            lbJamTime = (TextView) view.findViewById(R.id.lbJamTime);
            rlWeather = (RelativeLayout) view.findViewById(R.id.rlWeather);
            imgWeatherIcon = (ImageView) view
                    .findViewById(R.id.imgWeatherIcon);
            lbTemper = (TextView) view.findViewById(R.id.lbTodayTemper);
            // lyWeather is inflated without a parent and is not part of this fragment's view; it
            // is the popup content that getCurrentWeather fills and each weather dialog reuses.
            lyWeather = (LinearLayout) inflater.inflate(
                    R.layout.layout_weather, null);

            layout_note.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            rlWeather.setOnClickListener(this);

            setWebViewSettings(webView, webViewClient, chromeClient);
            // Registered before loadUrl so that the page can reach JsFacade; the interface holds
            // mHandler, whose codes 1, 2, 3, 9, 99 and 101 are handled below.
            webView.addJavascriptInterface(new MyWebJsInterface(mContext,
                    mHandler), "JsFacade");

            // The path ends with a separator, so appending "gis/Gis_Disn.json" yields a path
            // inside the files directory.
            filePath = mContext.getFilesDir().getPath() + File.separator;

            layer_map = "Gis_Disn";
            gisFileFolder = filePath + "gis/";
            gisDisn = PropertiesUtil
                    .getFileContent(gisFileFolder + "Gis_Disn.json");
            gisLabel = PropertiesUtil.getFileContent(gisFileFolder
                    + "Gis_Label.json");

            // 加载网页
            String url = "https://newapp.traffic-portal.example/happysh3/weixin/home_hq.html";
            // Only the page is requested here; layers and jam data are loaded later by mHandler as
            // messages arrive.
            webView.loadUrl(url);
            CacheView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both timers fire with zero delay, so each resume triggers a jam fetch and a weather
        // fetch at once.
        setJamDiseyTask(true);
        setWeatherTask(true);
    }

    @Override
    public void RefreshData() {
        super.RefreshData();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 加载网页
                    String pageId = String.valueOf(msg.obj);
                    switch (msg.arg1) {
                        case 0:
                            if (pageId.equals("Html"))
                                webView.loadUrl("javascript:window.happy.initialize(" + "8200 , -22000, 30200, -1000, 2,"
                                        + " window.JsFacade.LoadStep(1))");
                            break;
                        case 1:
                            handler.sendEmptyMessage(10);
                            // The next poll will send "0" instead of the last server version.
                            version_disn = "0";
                            break;
                        case 2:
                            handler.sendEmptyMessage(10);
                            break;
                    }
                    break;
                case 2:
                    // The map comes from getDisnJamData, where data has already passed through
                    // toJsLiteral and can be concatenated straight into the script.
                    Map map = (Map) msg.obj;
                    String data = (String) map.get("data");
                    String flag = (String) map.get("flag");
                    String updatetime = (String) map.get("updatetime");
                    // Flag "1" replaces the layer data through loadJamData, and "2" appends to it;
                    // any other flag leaves the map unchanged but still updates the time label.
                    if (flag.equals("1")) {
                        webView.loadUrl("javascript:window.happy.loadJamData(\""
                                + layer_map + "\"," + data + ")");
                    } else if (flag.equals("2")) {
                        webView.loadUrl("javascript:" + "window.happy.appendJamData("
                                + "\"Gis_Disn\"," + data + ")");
                    }
                    // Drops the first 11 characters, so a value shaped "yyyy-MM-dd HH:mm:ss" shows
                    // "HH:mm:ss"; a string shorter than 11 characters throws
                    // StringIndexOutOfBoundsException.
                    lbJamTime.setText("当前路况时间："
                            + updatetime.substring(11, updatetime.length()));
                    break;
                case 3:
                    String message = String.valueOf(msg.obj);
                    showToast(mContext, message);
                    break;
                case 9:
                    handler.sendEmptyMessage(10);
                    // 显示错误信息
                    ShowServiceError();
                    break;
                case 99:
                    // 刷新这边路况
                    version_disn = "0";
                    getDisnJamData(version_disn);
                    break;
                case 101:
                    // obj must be an Integer. Step n sends a script whose last argument is
                    // LoadStep(n+1), in this order: static layer, click registration, layer
                    // display, label setup and label display.
                    int step = (int) msg.obj;
                    switch (step) {
                        case 1:
                            // 加载静态图层
                            webView.loadUrl("javascript:" + "window.happy.loadMapLayer("
                                    + "'Gis_Disn'," + gisDisn
                                    + ", window.JsFacade.LoadStep(2))");
                            break;
                        case 2:
                            // 注册静态图层点击
                            webView.loadUrl("javascript:"
                                    + "window.happy.addGisClick('Gis_Disn', "
                                    + "window.JsFacade.LoadStep(3))");
                            break;
                        case 3:
                            // 加载静态图
                            webView.loadUrl("javascript:" +
                                    "window.happy.showMapLayer(" +
                                    "'Gis_Disn'," +
                                    " window.JsFacade.LoadStep(4))");
                            break;
                        case 4:
                            // 初始化提示标签
                            webView.loadUrl("javascript:" +
                                    "window.happy.initDisnLabel(" + gisLabel + "," +
                                    " window.JsFacade.LoadStep(5))");
                            break;
                        case 5:
                            // 加载标签图层
                            webView.loadUrl("javascript:" +
                                    "window.happy.showMapLayer(" +
                                    "'Label_Disn'," +
                                    " window.JsFacade.LoadStep(6))");
                            break;
                        case 6:
                            // Step 6 ends the chain, passing no further LoadStep, and starts jam
                            // fetching from version "0".
                            handler.sendEmptyMessage(10);
                            // 获取路况
                            version_disn = "0";
                            getDisnJamData(version_disn);
                            break;
                    }
                    break;
            }
        }
    };

    // 获取节点路况
    private void getDisnJamData(String version) {
        // Both callbacks first call RunFinish on the current polling task, if there is one, so
        // every finished request, whether it succeeded or failed, is reported to the timer task.
        MyWebWraper.getInstance().getDisneyJam(this.mContext, version,
                new AbstractAsyncResponseListener(1) {
                    @Override
                    protected void onSuccess(String response) {
                        if (task_disn != null)
                            task_disn.RunFinish();
                        // Responses that ErrorCodeUtil flags as errors are dropped without
                        // touching version_disn, so the next poll sends the same version again.
                        if (!ErrorCodeUtil.isError(response))
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String flag = jsonObject.getString("flag");
                                // This version becomes the argument of the next timer-driven
                                // request.
                                version_disn = jsonObject.getString("version");
                                String data = jsonObject.getString("data");
                                String updatetime = jsonObject
                                        .getString("serviceUpdateTime");
                                Message msg = new Message();
                                Map map = new HashMap();
                                map.put("flag", flag);
                                // toJsLiteral throws JSONException on malformed data; the catch
                                // below then skips posting, so the map and the label stay as they
                                // were.
                                map.put("data", toJsLiteral(data));
                                map.put("updatetime", updatetime);
                                msg.what = 2;
                                msg.obj = map;
                                // The WebView and the time label are updated only in mHandler case
                                // 2, not in this callback.
                                mHandler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }

                    @Override
                    protected void onFailure(Throwable error) {
                        if (task_disn != null)
                            task_disn.RunFinish();
                    }
                });
    }

    // 将 JSON 文本转换为可嵌入 javascript: URL 的字面量
    private static String toJsLiteral(String json) throws JSONException {
        // Reads a single JSON value. Strings are re-quoted and escaped with JSONObject.quote,
        // while objects, arrays, numbers and booleans are re-serialized by String.valueOf. For
        // example, {"a":1} stays {"a":1}, and a bare string abc becomes "abc".
        Object value = new JSONTokener(json).nextValue();
        String literal = value instanceof String
                ? JSONObject.quote((String) value) : String.valueOf(value);
        // javascript: URLs are percent-decoded before they run, so a literal % is escaped first:
        // "50%" becomes "50%25" and decodes back to "50%".
        return literal.replace("%", "%25");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare: {
                // 这边是微信分享
                Intent intent = new Intent(PropertiesUtil.ACTION_SHARE_TO_WX);
                mContext.sendBroadcast(intent);
            }
            break;
            case R.id.btn_note_disn: {
                showDialog(mContext, "注释", R.drawable.icon_note, null, null, null);
            }
            break;
            case R.id.rlWeather: {

                OpenWeather();
            }
            break;
            default:
                break;
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true marks every navigation as handled, so links and redirects inside the
            // page never load; only this class's loadUrl calls change the page.
            return true;
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    };

    // 获取路况
    private void setJamDiseyTask(Boolean start) {
        // The Timer is cancelled and purged before its task, and both references are cleared so
        // that a later start builds a fresh pair.
        if (this.timer_disn != null && this.task_disn != null) {
            this.timer_disn.cancel();
            this.timer_disn.purge();
            this.timer_disn = null;
            this.task_disn.cancel();
            this.task_disn = null;
        }
        if (start) {
            // 刷新 节点 路况
            this.timer_disn = new Timer();
            this.task_disn = new MyTimerTask() {
                @Override
                public void actrun() {
                    getDisnJamData(version_disn);
                }
            };
            // First run immediately, then every 15000 ms (15 seconds) measured from the previous
            // run; each run sends the current version_disn.
            this.timer_disn.schedule(this.task_disn, 0L, 15000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so no jam or weather requests are scheduled while the fragment is
        // paused.
        setJamDiseyTask(false);
        setWeatherTask(false);
    }

    private void setWeatherTask(Boolean start) {
        if (this.timer_weather != null && this.task_weather != null) {
            this.timer_weather.cancel();
            this.timer_weather.purge();
            this.timer_weather = null;
            this.task_weather.cancel();
            this.task_weather = null;
        }
        if (start) {
            // 开启
            this.timer_weather = new Timer();
            this.task_weather = new MyTimerTask() {
                @Override
                public void actrun() {
                    getCurrentWeather(false);
                }
            };
            // 900000 ms is 15 minutes between weather requests, with the first one sent
            // immediately.
            this.timer_weather.schedule(this.task_weather, 0L, 900000L);
        }
    }

    // 查询天气
    private void getCurrentWeather(final Boolean showWeather) {

        MyWebWraper.getInstance().getWeather(this.mContext, new AbstractAsyncResponseListener(1) {

            @Override
            public void onSuccess(String response) {
                if (task_weather != null)
                    task_weather.RunFinish();

                weather_result weatherResult = weather_result
                        .parseWeather(response);
                weather_data weatherData;
                // A null parse result or a ParseException returns early, leaving the badge and the
                // popup unchanged.
                if (weatherResult == null)
                    return;
                try {
                    weatherData = weatherResult.ToParse();
                } catch (ParseException e) {
                    return;
                }
                weather_today weather = weatherData.getWeatherToday();
                imgLoader.DisplayImage(weather.getIconUrl(), imgWeatherIcon);
                // The cast to int drops any fractional part of the temperature before the ℃ sign
                // is appended.
                lbTemper.setText((int) weather.getTemper() + "℃");
                rlWeather.setVisibility(View.VISIBLE);

                // 天气情况
                TextView lbToday = (TextView) lyWeather
                        .findViewById(R.id.lbToday);
                ImageView imgWeatherIcon = (ImageView) lyWeather
                        .findViewById(R.id.imgWeatherIcon);
                TextView lbWeather = (TextView) lyWeather
                        .findViewById(R.id.lbWeatherToday);
                TextView lbTemper_Range = (TextView) lyWeather
                        .findViewById(R.id.lbTemperToday);
                TextView lbWind = (TextView) lyWeather
                        .findViewById(R.id.lbWindToday);
                TextView lbRay = (TextView) lyWeather
                        .findViewById(R.id.lbRayToday);
                TextView lbTemper = (TextView) lyWeather
                        .findViewById(R.id.lbTemper);
                TextView lbPM25 = (TextView) lyWeather.findViewById(R.id.lbPM25);
                ListView weatherListView = (ListView) lyWeather
                        .findViewById(R.id.lvWeatherForecast);

                // Uses the default locale; month 3, day 7 is formatted as "03月07日".
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
                lbToday.setText("上海  -  " + weather.getWeek() + " "
                        + formatter.format(weather.getDay()));
                imgLoader.DisplayImage(weather.getIconUrl(), imgWeatherIcon);
                lbWeather.setText("天气：" + weather.getWeatherDesc());
                lbTemper_Range.setText("温度：" + weather.getTemper_Range());
                lbWind.setText("风向：" + weather.getWind());
                lbRay.setText("紫外线：" + weather.getRay());
                lbTemper.setText((int) weather.getTemper() + "℃");
                lbPM25.setText((int) weather.getPM25() + " ("
                        + weather.getPM25Desc() + ")");

                // A new adapter is built on every refresh, replacing the forecast list contents.
                WeatherForecastAdapter adapter = new WeatherForecastAdapter(
                        mContext, weatherData.getWeatherForecast());
                weatherListView.setAdapter(adapter);
            }

            @Override
            protected void onFailure(Throwable error) {
                if (task_weather != null)
                    task_weather.RunFinish();
            }
        });

    }

    /**
     * One instance shared by every weather dialog, which moves it from window to window.
     */
    LinearLayout lyWeather;

    // 天气弹窗
    private void OpenWeather() {
        // A new dialog is built on each click; only lyWeather carries over between dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.show();
        getActivity().getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full screen width, and alpha 0.7 makes the whole dialog window 70% opaque.
        lp.alpha = 0.7f;
        window.setAttributes(lp);
        // 填充内容
        ViewGroup viewgroup = (ViewGroup) lyWeather.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(lyWeather);
        }
        window.setContentView(lyWeather);

        // Requests fresh weather for the popup; until the response arrives, the dialog shows the
        // contents from the previous fill, or the empty layout on the first open.
        getCurrentWeather(true);
    }
}
