/*
 * Hosts a WebView map of expressway and national/provincial road layers and feeds it traffic, GIS
 * geometry and weather. onCreateView reads four GIS JSON files and loads a local HTML page. After
 * that, mHandler message 1 and a chain of 101 messages build each layer through window.happy
 * calls. Timers started in onResume poll traffic every 15 seconds for each road type on display,
 * and weather every 15 minutes. Each network callback passes its result to mHandler, which runs
 * the script or opens a dialog. The mode button cycles three display states and restarts the
 * matching polls, and onPause stops all timers and resets the traffic versions.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.WeatherForecastAdapter;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.GisObject;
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
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 国省道
 *
 */
public class NatiRoadsFragment extends MyBaseFragment implements
        OnClickListener
{


    private String TAG = NatiRoadsFragment.class.getSimpleName();
    private Context mContext;
    private WebView webView;

    private Button btn_mode_change;

    private LinearLayout btnShare;
    private LinearLayout btnWeather;

    private TextView tv_mode_change;

    private LinearLayout layout_camera;
    private LinearLayout layout_fwq;
    LinearLayout lyWeather;
    private LinearLayout layout_note;

    private RelativeLayout rlWeather;

    private ImageView imgWeatherIcon;

    private TextView lbTemper, lbJamTime;

    /**
     * The two road types and the weather each have a Timer and a MyTimerTask. The set*Task methods
     * cancel and drop both together and then create a fresh pair, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timer_nati;
    private MyTimerTask task_nati;

    private Timer timer_high;
    private MyTimerTask task_high;

    private Timer timer_weather;
    private MyTimerTask task_weather;

    /**
     * Version sent with the next national/provincial poll. getNatiJamNatiData replaces it with the
     * "version" of each successful reply. Mode switches, step 15 of the map build and onPause put
     * it back to "0".
     */
    private String version_nati = "0";

    /**
     * Same role for the expressway polls, updated by getNatiJamHighData.
     */
    private String version_high = "0";


    /**
     * Raw JSON text of the Gis_Nati, Gis_High, Gis_Label and Gis_Other files, read once in
     * onCreateView. It is spliced unquoted into the message 101 scripts, so each must hold a valid
     * JavaScript expression.
     */
    private String gisNati, gisHigh, gisLabel, gisOther;


    /**
     * Layer keys attached to each traffic reply and passed as the first argument of loadJamData or
     * appendJamData.
     */
    private static String TYPE_HIGH = "Gis_High",
            TYPE_NATI = "Gis_Nati";


    /**
     * Display mode pair. The mode button only reaches three states: high-only (the starting
     * state), both, and national/provincial-only, so both false does not occur. onResume restarts
     * a poll for each flag that is true.
     */
    private boolean bShowHigh = true;

    private boolean bShowNati = false;

    /**
     * Whether the camera, service-area and weather-station point layers are shown. Each button
     * click flips its flag and label colour, and switching to national/provincial-only clears all
     * three.
     */
    private boolean isSxjShow = false;
    private boolean isFwqShow = false;
    private boolean isWeatherShow = false;

    /**
     * Newest traffic update time shown so far. Message 2 only moves the label to a later time, so
     * this is nulled whenever the versions reset; the next reply then sets the label whatever its
     * time.
     */
    private Date dJamTime = null;

    private String cur_layer_map = TYPE_HIGH;

    /**
     * Receives every result in this fragment as a numbered message. The JsFacade bridge is given
     * this handler and each network callback below posts to it, so scripts, dialogs and view
     * changes all run on this handler's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {

        // Codes: 1 page loaded, 2 traffic data, 3 toast, 4/5/50 a camera, service-area or
        // weather-station point, 6/61/7/51 their detail replies, 41 a camera image URL, 9 failure,
        // 99 map level, 101 build step. Cases 4, 5 and 50 send 9 to handler before a request, and
        // the reply cases send it 10.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {


                // Acts only when arg1 is 0 and the page id is Html. initialize starts the map, and
                // its LoadStep(1) argument is the first number of the sequence that case 101
                // handles.
                case 1:
                    String pageId = String.valueOf(msg.obj);
                    if (msg.arg1 == 0 && pageId.equals("Html"))
                    {
                        webView.loadUrl("javascript:window.happy.initialize(-55000, -80000, 50000, 40000, 1 ,window.JsFacade.LoadStep(1))");
                    }
                    break;

                case 2:

                    @SuppressWarnings("unchecked")

                    Map<String, String> obj_jams = (Map<String, String>) msg.obj;

                    // The map comes from the poll callbacks. data is already a JSON literal built
                    // by toJsonLiteral, so it is concatenated raw into the script, while layer_map
                    // is wrapped in quotes.
                    String json_data = obj_jams.get("data");
                    String flag = obj_jams.get("flag");
                    String layer_type = obj_jams.get("layer_map");
                    String updatetime = obj_jams.get("updatetime");


                    // Flag "1" goes to loadJamData and "2" to appendJamData. Any other flag sends
                    // no script, but the update time below can still advance.
                    if (flag.equals("1"))
                    {
                        webView.loadUrl("javascript:window.happy.loadJamData(\"" + layer_type + "\"," + json_data + ")");
                    }
                    else if (flag.equals("2"))
                    {
                        webView.loadUrl("javascript:window.happy.appendJamData(\"" + layer_type + "\"," + json_data + ")");
                    }

                    /*处理最新更新时间*/
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    // Two pollers share one label, so only a time later than dJamTime replaces it.
                    // For example, with an expressway reply at 08:30:00 shown, a national reply at
                    // 08:29:45 leaves the label unchanged. A time that cannot be parsed is logged
                    // and ignored.
                    try
                    {
                        Date dTemp = df.parse(updatetime);
                        if (dJamTime == null)
                        {
                            dJamTime = dTemp;
                            // substring(11) drops the 11-character "yyyy-MM-dd " prefix, leaving
                            // HH:mm:ss.
                            lbJamTime.setText("当前路况时间：" + updatetime.substring(11, updatetime.length()));
                        }
                        else
                        {
                            if (dTemp.compareTo(dJamTime) > 0)
                            {
                                dJamTime = dTemp;
                                lbJamTime.setText("当前路况时间：" + updatetime.substring(11, updatetime.length()));
                            }
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    String str_msg = String.valueOf(msg.obj);
                    showToast(mContext, str_msg);
                    break;


                // Camera point: its name and id go into a new sxj_obj that becomes sxj_cb's sender
                // parameter. The callback hands that same object back in message 6 or 61.
                case 4:
                    handler.sendEmptyMessage(9);
                    GisObject cameraPoint = (GisObject) msg.obj;
                    String id = cameraPoint.id;
                    sxj_obj cameraPic = new sxj_obj();
                    cameraPic.setName(cameraPoint.name);
                    // Here getSxjPic receives the point id, whereas case 41 sends an image URL
                    // through the same url field.
                    cameraPic.setUrl(id);
                    sxj_cb.setSenderParameter(cameraPic);
                    MyWebWraper.getInstance().getSxjPic(mContext, id, sxj_cb);
                    break;


                // Service-area point: the GisObject itself becomes fwq_cb's sender parameter, and
                // fwq_cb copies its name into the fwq_obj of message 7.
                case 5:
                    handler.sendEmptyMessage(9);
                    GisObject fwqPoint = (GisObject) msg.obj;
                    id = fwqPoint.id;
                    fwq_cb.setSenderParameter(fwqPoint);
                    MyWebWraper.getInstance().getFwqInfo(mContext, id, fwq_cb);
                    break;

                // Camera image reply. The break inside the if ends the case, so the fallback
                // message 9 below is posted only when obj is null.
                case 6:
                {
                    handler.sendEmptyMessage(10);
                    if (msg.obj != null)
                    {
                        sxj_obj obj = (sxj_obj) msg.obj;
                        Bitmap bitmap = obj.getImg();
                        showDialog(mContext, "摄像头 - " + obj.getName(), R.drawable.icon_camera,
                                bitmap, null, null);
                        break;
                    }
                    mHandler.sendEmptyMessage(9);
                    break;
                }

                // Service-area reply: text that ErrorCodeUtil flags as an error goes to message 9
                // instead of a dialog. A null obj shows nothing.
                case 7:
                    handler.sendEmptyMessage(10);
                    if (msg.obj != null)
                    {
                        fwq_obj obj_fwq = (fwq_obj) msg.obj;
                        String info = obj_fwq.getFwqInfo();
                        if (!ErrorCodeUtil.isError(info))
                            showDialog(mContext, "服务区 - " + obj_fwq.getName(), R.drawable.icon_fwq,
                                    null, info, null);
                        else
                            mHandler.sendEmptyMessage(9);
                    }
                    break;

                // Reached from sxjurl_cb once an image URL is known. It fetches the image through
                // sxj_cb, whose reply comes back as 6 or 61, and unlike case 4 it sends nothing to
                // handler first.
                case 41:
                    sxj_obj pic = (sxj_obj) msg.obj;
                    String url = pic.getUrl();
                    sxj_cb.setSenderParameter(pic);
                    MyWebWraper.getInstance().getSxjPic(mContext, url, sxj_cb);

                    break;
                // Weather-station point: same pattern as case 5, with weatherstation_cb answering
                // through message 51.
                case 50:
                    handler.sendEmptyMessage(9);
                    GisObject stationPoint = (GisObject) msg.obj;
                    id = stationPoint.id;
                    weatherstation_cb.setSenderParameter(stationPoint);
                    MyWebWraper.getInstance().getWeationStationInfo(mContext, id, weatherstation_cb);

                    break;
                // A null obj shows no dialog and posts no further message.
                case 51:
                {
                    handler.sendEmptyMessage(10);
                    if (msg.obj != null)
                    {
                        weather_obj obj = (weather_obj) msg.obj;
                        showDialog(mContext, "气象站 - " + obj.getName(), R.drawable.icon_weather,
                                null, null, obj);

                    }
                    break;
                }

                // Reached when the camera image request returns HTTP 404. The bundled sxj_init
                // drawable is decoded from its raw stream, the stream is closed, and that picture
                // fills the camera dialog.
                case 61:
                {

                    handler.sendEmptyMessage(10);
                    if (msg.obj != null)
                    {
                        sxj_obj obj = (sxj_obj) msg.obj;
                        InputStream is = mContext.getResources().openRawResource(
                                R.drawable.sxj_init);
                        Bitmap bitmap = new BitmapDrawable(is).getBitmap();
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        showDialog(mContext, "摄像头 - " + obj.getName(), R.drawable.icon_camera,
                                bitmap, null, null);

                    }
                    break;
                }


                // Shared failure path: handler gets 10, as after a successful reply, and then
                // ShowServiceError is called.
                case 9:

                    handler.sendEmptyMessage(10);
                    ShowServiceError();
                    break;
                // 级别控制
                case 99:
                    // The camera, service-area and weather-station buttons appear only above level
                    // 4 while expressways are on display. Level 5 in high-only mode shows them;
                    // level 5 in national/provincial-only mode, or level 4 in any mode, hides
                    // them. The level is kept for the mode button.
                    level = Integer.parseInt(String.valueOf(msg.obj));
                    if (level > 4 && bShowHigh)
                    {
                        layout_camera.setVisibility(View.VISIBLE);
                        layout_fwq.setVisibility(View.VISIBLE);
                        btnWeather.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        layout_camera.setVisibility(View.GONE);
                        layout_fwq.setVisibility(View.GONE);
                        btnWeather.setVisibility(View.GONE);
                    }

                    break;
                // Map build sequence: the number each script passes to window.JsFacade.LoadStep is
                // the next case here, which keeps the steps in order from 1 to 15. Each layer is
                // loaded before addGisClick attaches to it.
                case 101:

                    int postion = (Integer) msg.obj;
                    switch (postion)
                    {

                        // Steps 1 to 3 load the national/provincial layer, its click handling and
                        // its labels. No step calls showMapLayer for it, which matches the
                        // high-only starting mode.
                        case 1:
                            webView.loadUrl("javascript:window.happy.loadMapLayer('Gis_Nati',"
                                    + gisNati + ", window.JsFacade.LoadStep(2))");
                            break;

                        case 2:
                            webView.loadUrl("javascript:window.happy.addGisClick('Gis_Nati', window.JsFacade.LoadStep(3))");
                            break;

                        case 3:
                            webView.loadUrl("javascript:window.happy.initNatiLabel("
                                    + gisLabel + ", window.JsFacade.LoadStep(4))");
                            break;

                        // Steps 4 to 8 load the expressway layer and its labels and show both.
                        case 4:
                            webView.loadUrl("javascript:window.happy.loadMapLayer('Gis_High',"
                                    + gisHigh + ", window.JsFacade.LoadStep(5))");
                            break;

                        case 5:
                            webView.loadUrl("javascript:window.happy.addGisClick('Gis_High', window.JsFacade.LoadStep(6))");
                            break;

                        case 6:
                            webView.loadUrl("javascript:window.happy.showMapLayer('Gis_High', window.JsFacade.LoadStep(7))");
                            break;
                        case 7:
                            webView.loadUrl("javascript:window.happy.initHighLabel("
                                    + gisLabel + ", window.JsFacade.LoadStep(8))");
                            break;
                        case 8:
                            webView.loadUrl("javascript:window.happy.showMapLayer('Label_High', window.JsFacade.LoadStep(9))");
                            break;

                        // Steps 9 to 14 load the camera, service-area and weather-station point
                        // layers from gisOther and attach click handling. None is shown until its
                        // button is pressed.
                        case 9:
                            webView.loadUrl("javascript:window.happy.initHighSxj("
                                    + gisOther + ", window.JsFacade.LoadStep(10))");
                            break;

                        case 10:
                            webView.loadUrl("javascript:window.happy.addGisClick('Sxj_High', window.JsFacade.LoadStep(11))");
                            break;
                        case 11:
                            webView.loadUrl("javascript:window.happy.initHighFwq("
                                    + gisOther + ",window.JsFacade.LoadStep(12))");
                            break;

                        case 12:
                            webView.loadUrl("javascript:window.happy.addGisClick('Fwq_High', window.JsFacade.LoadStep(13))");
                            break;
                        case 13:
                            webView.loadUrl("javascript:window.happy.initHighQxz("
                                    + gisOther + ",window.JsFacade.LoadStep(14))");
                            break;
                        case 14:
                            webView.loadUrl("javascript:window.happy.addGisClick('Qxz_High', window.JsFacade.LoadStep(15))");
                            break;

                        // Last step: with every layer in place, traffic state is reset and one
                        // expressway poll is sent right away, outside the timer. It also sends the
                        // handler 10 that matches the 9 sent in onCreateView.
                        case 15:
                            handler.sendEmptyMessage(10);
                            version_nati = "0";
                            version_high = "0";
                            dJamTime = null;
                            getNatiJamHighData(version_high);
                            break;

                    }

                    break;

            }
        }
    };

    /**
     * Builds the view only while GetCachedView returns null. Later calls return the cached view,
     * so the WebView, its loaded layers and the fields found below are kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v = GetCachedView();

        if (v == null)
        {
            mContext = this.getActivity();
            imgLoader = new ImageLoader(mContext, true);
            v = inflater.inflate(R.layout.fragment_nati_roads, null);

            webView = (WebView) v.findViewById(R.id.webview_natiRoads);

            btn_mode_change = (Button) v.findViewById(R.id.btn_mode_change_nati);

            layout_camera = (LinearLayout) v.findViewById(R.id.btn_camera_nati);
            layout_fwq = (LinearLayout) v.findViewById(R.id.btn_fwq_nati);

            layout_note = (LinearLayout) v.findViewById(R.id.btn_note_nati);

            tv_mode_change = (TextView) v.findViewById(R.id.tv_mode_change_nati);

            btnShare = (LinearLayout) v.findViewById(R.id.btnShare);
            btnWeather = (LinearLayout) v.findViewById(R.id.btn_weather);

            lbJamTime = (TextView) v.findViewById(R.id.lbJamTime);

            rlWeather = (RelativeLayout) v.findViewById(R.id.rlWeather);

            imgWeatherIcon = (ImageView) v.findViewById(R.id.imgWeatherIcon);

            lbTemper = (TextView) v.findViewById(R.id.lbTodayTemper);

            // Weather popup content, inflated without a parent and kept in a field. OpenWeather
            // places it in a dialog and getCurrentWeather fills it.
            lyWeather = (LinearLayout) inflater.inflate(R.layout.layout_weather, null);

            layout_camera.setOnClickListener(this);
            layout_fwq.setOnClickListener(this);

            layout_note.setOnClickListener(this);
            btn_mode_change.setOnClickListener(this);

            btnShare.setOnClickListener(this);

            rlWeather.setOnClickListener(this);
            btnWeather.setOnClickListener(this);

            // The bridge is registered as JsFacade, the name used by the window.JsFacade.LoadStep
            // calls in the build scripts.
            setWebViewSettings(webView, webViewClient, chromeClient);
            webView.addJavascriptInterface(
                    new MyWebJsInterface(mContext, mHandler), "JsFacade");

            version_nati = "0";
            version_high = "0";


            filePath = mContext.getFilesDir().getPath() + File.separator;
            gisFileFolder = filePath + "gis" + File.separator;

            gisFileFolder = (filePath + "gis" + "/");

            // Files are read from the gis folder under the app's files directory.
            gisNati = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Nati.json");
            gisHigh = PropertiesUtil.getFileContent(gisFileFolder + "Gis_High.json");
            gisLabel = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Label.json");
            gisOther = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Other.json");

            // handler gets 9 before the page loads; the matching 10 is sent at step 15 of the
            // build.
            handler.sendEmptyMessage(9);
            webView.loadUrl("file:///android_asset/Html.html");


            CacheView(v);
        }
        return v;
    }

    /**
     * Restarts a traffic poll for each road type on display, plus the weather poll. Each runs at
     * once because the timers use zero delay.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (bShowNati)
        {
            setJamNatiTask(true);
        }
        if (bShowHigh)
        {
            setJamHighTask(true);
        }

        setWeatherTask(true);
    }


    /**
     * The point-layer buttons toggle a map layer and their label colour: grey when hidden, black
     * when shown.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btn_camera_nati:
            {
                // Relies on the button layout holding its label TextView as the second child. The
                // same holds for layout_fwq and btnWeather.
                TextView textCamera = (TextView) layout_camera.getChildAt(1);

                if (isSxjShow)
                {
                    /*隐藏摄像头*/
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Sxj_High\")");

                    /*文字变灰*/
                    textCamera.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));

                    isSxjShow = false;
                }
                else
                {
                    /*显示摄像头*/
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Sxj_High\",4)");

                    /*文字变黑*/
                    textCamera.setTextColor(getActivity().getResources().getColor(android.R.color.black));

                    isSxjShow = true;
                }

                break;
            }

            case R.id.btn_fwq_nati:
            {
                /*服务区点击*/

                TextView textFwq = (TextView) layout_fwq.getChildAt(1);

                if (isFwqShow)
                {
                    /*隐藏服务区*/
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Fwq_High\")");

                    /*文字变灰*/
                    textFwq.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));

                    isFwqShow = false;
                }
                else
                {
                    /*显示服务区*/
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Fwq_High\",4)");

                    /*文字变黑*/
                    textFwq.setTextColor(getActivity().getResources().getColor(android.R.color.black));

                    isFwqShow = true;
                }
                break;
            }

            case R.id.btn_note_nati:
                showDialog(mContext, "注释", R.drawable.icon_note, null, null, null);
                break;

            // Cycles high-only, then both, then national/provincial-only, then high-only again.
            // Each switch updates the labels, the layers and which polls run.
            case R.id.btn_mode_change_nati:

                // High-only to both: the national/provincial layer and labels are shown over the
                // expressways, and both polls restart from version "0".
                if (bShowHigh && !bShowNati)
                {
                    /*路况由高速切换为高速&国省道*/
                    bShowNati = true;
                    bShowHigh = true;
                    btn_mode_change.setText("高速&国省");
                    tv_mode_change.setText("点击切换  国省道路");

                    cur_layer_map = TYPE_HIGH;

                    // 按级别显示摄像等信息
                    if (level > 4)
                    {
                        // Shown only above level 4, the same rule message 99 applies.
                        layout_camera.setVisibility(View.VISIBLE);
                        layout_fwq.setVisibility(View.VISIBLE);
                        btnWeather.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        layout_camera.setVisibility(View.GONE);
                        layout_fwq.setVisibility(View.GONE);
                        btnWeather.setVisibility(View.GONE);
                    }
                    webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Nati',0)");
                    webView.loadUrl("javascript:window.happy.showMapLayer('Label_Nati',4)");

                    version_high = "0";
                    version_nati = "0";
                    dJamTime = null;
                    setJamHighTask(true);
                    setJamNatiTask(true);
                }
                else if (bShowHigh && bShowNati)
                {

                    /*路况由高速国省道切换为国省道*/

                    cur_layer_map = TYPE_NATI;

                    // Both to national/provincial-only: the expressway layers and every point
                    // layer are hidden, the three point toggles are reset to hidden, and only the
                    // national/provincial poll keeps running.
                    layout_camera.setVisibility(View.GONE);
                    layout_fwq.setVisibility(View.GONE);
                    btnWeather.setVisibility(View.GONE);

                    bShowHigh = false;
                    bShowNati = true;
                    btn_mode_change.setText("国省道路");
                    tv_mode_change.setText("点击切换  高速公路");

                    // 隐藏摄像头,并文字变灰
                    TextView textCamera = (TextView) layout_camera.getChildAt(1);
                    textCamera.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
                    isSxjShow = false;
                    // 隐藏服务区,并文字变灰
                    TextView textFwq = (TextView) layout_fwq.getChildAt(1);
                    textFwq.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
                    isFwqShow = false;
                    // 隐藏气象站,并文字变灰
                    TextView textWeather = (TextView) btnWeather.getChildAt(1);
                    textWeather.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
                    isWeatherShow = false;

                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Sxj_High\")");
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Fwq_High\")");
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Qxz_High\")");
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Gis_High\")");
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Label_High\")");
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Label_Nati\",0)");
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Gis_Nati\",-1)");

                    // version_high is left alone here because its poll stops; switching back to
                    // high-only resets it.
                    version_nati = "0";
                    dJamTime = null;

                    setJamHighTask(false);
                    setJamNatiTask(true);
                }
                else if (!bShowHigh && bShowNati)
                {
                    /*路况由国省道切换为高速*/
                    cur_layer_map = TYPE_HIGH;

                    // National/provincial-only to high-only: the expressway layers are shown
                    // again. The point layers stay hidden because the previous switch cleared
                    // their toggles.
                    btn_mode_change.setText("高速公路");
                    tv_mode_change.setText("点击切换  高速&国省");

                    bShowHigh = true;
                    bShowNati = false;

                    if (level > 4)
                    {
                        layout_camera.setVisibility(View.VISIBLE);
                        layout_fwq.setVisibility(View.VISIBLE);
                        btnWeather.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        layout_camera.setVisibility(View.GONE);
                        layout_fwq.setVisibility(View.GONE);
                        btnWeather.setVisibility(View.GONE);
                    }

                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Gis_Nati\")");
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Label_Nati\")");
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Gis_High\")");
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Label_High\")");

                    version_nati = "0";
                    version_high = "0";
                    dJamTime = null;
                    setJamHighTask(true);
                    setJamNatiTask(false);
                }
                break;


            // Sharing is done only by broadcasting PropertiesUtil.ACTION_SHARE_TO_WX; any receiver
            // registered for that action does the work.
            case R.id.btnShare:
                Intent i = new Intent(PropertiesUtil.ACTION_SHARE_TO_WX);
                mContext.sendBroadcast(i);
                break;

            // Weather-station toggle, following the same pattern as the camera and service-area
            // buttons.
            case R.id.btn_weather:
                /*气象站点击*/

                TextView textWeather = (TextView) btnWeather.getChildAt(1);

                if (isWeatherShow)
                {
                    /*隐藏气象站*/
                    webView.loadUrl("javascript:window.happy.hideMapLayer(\"Qxz_High\")");

                    /*文字变灰*/
                    textWeather.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));

                    isWeatherShow = false;
                }
                else
                {
                    /*显示气象站*/
                    webView.loadUrl("javascript:window.happy.showMapLayer(\"Qxz_High\",4)");

                    /*文字变黑*/
                    textWeather.setTextColor(getActivity().getResources().getColor(android.R.color.black));

                    isWeatherShow = true;
                }

                break;

            // Tapping the weather badge opens the forecast popup.
            case R.id.rlWeather:
                OpenWeather();
                break;
            default:
                break;
        }
    }


    /**
     * 气象站
     */
    private void setWeatherTask(Boolean bFlag)
    {
        // Tears down any running weather timer first, so repeated calls such as onResume after
        // onPause do not stack timers.
        if (timer_weather != null && task_weather != null)
        {
            timer_weather.cancel();
            timer_weather.purge();
            timer_weather = null;
            task_weather.cancel();
            task_weather = null;
        }

        if (bFlag)
        {
            // 定时启动
            timer_weather = new Timer();
            task_weather = new MyTimerTask()
            {
                @Override
                public void actrun()
                {
                    getCurrentWeather(false);
                }
            };
            // Fires at once and then every 900000 ms, which is 15 minutes.
            timer_weather.schedule(task_weather, 0L, 900000L);// 15分钟
        }
    }


    /**
     * Fetches the weather and fills two places: the badge on the map (imgWeatherIcon, lbTemper,
     * rlWeather) and the popup layout lyWeather. The popup's forecast list gets a new adapter on
     * each success.
     */
    private void getCurrentWeather(Boolean bshowListView)
    {

        MyWebWraper.getInstance().getWeather(mContext,
                new AbstractAsyncResponseListener(1)
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        // RunFinish is called on both the success and failure paths of every poll
                        // callback, before any parsing.
                        if (task_weather != null)
                        {
                            task_weather.RunFinish();
                        }
                        // The reply is dropped without touching any view if parseWeather returns
                        // null or ToParse throws ParseException.
                        weather_result obj_result = weather_result.parseWeather(result);
                        if (obj_result == null)
                            return;
                        weather_data obj_data;
                        try
                        {
                            obj_data = obj_result.ToParse();
                        }
                        catch (ParseException e)
                        {

                            return;
                        }
                        weather_today obj_today = obj_data.getWeatherToday();


                        // rlWeather keeps its layout visibility until the first good reply makes
                        // it visible.
                        imgLoader.DisplayImage(obj_today.getIconUrl(), imgWeatherIcon);

                        // If getTemper has a fraction, the int cast drops it, so 23.7 shows as
                        // 23℃.
                        lbTemper.setText((int) obj_today.getTemper() + "℃");

                        rlWeather.setVisibility(View.VISIBLE);

                        // The locals imgWeatherIcon and lbTemper declared below shadow the fields
                        // of the same name. From here on they are views inside lyWeather, not the
                        // badge.
                        TextView lbDate = (TextView) lyWeather
                                .findViewById(R.id.lbToday);
                        ImageView imgWeatherIcon = (ImageView) lyWeather
                                .findViewById(R.id.imgWeatherIcon);

                        TextView lbWeather = (TextView) lyWeather
                                .findViewById(R.id.lbWeatherToday);
                        TextView lbTemperRange = (TextView) lyWeather
                                .findViewById(R.id.lbTemperToday);
                        TextView lbWind = (TextView) lyWeather
                                .findViewById(R.id.lbWindToday);
                        TextView lbRay = (TextView) lyWeather
                                .findViewById(R.id.lbRayToday);
                        TextView lbTemper = (TextView) lyWeather
                                .findViewById(R.id.lbTemper);
                        TextView lbPM25 = (TextView) lyWeather
                                .findViewById(R.id.lbPM25);

                        ListView lvWeatherForecast = (ListView) lyWeather
                                .findViewById(R.id.lvWeatherForecast);

                        // Month and day in MM月dd日 form, shown after the city and week name.
                        SimpleDateFormat sdf_date = new SimpleDateFormat("MM月dd日");

                        lbDate.setText("上海  -  "
                                + obj_today.getWeek()
                                + " "
                                + sdf_date.format(obj_today
                                .getDay()));
                        imgLoader.DisplayImage(obj_today
                                .getIconUrl(), imgWeatherIcon);
                        lbWeather.setText("天气：" + obj_today.getWeatherDesc());
                        lbTemperRange.setText("温度：" + obj_today.getTemper_Range());
                        lbWind.setText("风向：" + obj_today.getWind());
                        lbRay.setText("紫外线：" + obj_today.getRay());
                        lbTemper.setText((int) obj_today.getTemper() + "℃");
                        lbPM25.setText((int) obj_today.getPM25() + " ("
                                + obj_today.getPM25Desc() + ")");

                        lvWeatherForecast.setAdapter(new WeatherForecastAdapter(
                                mContext, obj_data
                                .getWeatherForecast()));
                    }

                    @Override
                    protected void onFailure(Throwable error)
                    {
                        if (task_weather != null)
                        {
                            task_weather.RunFinish();
                        }
                    }
                });
    }

    /**
     * 高速路况
     */
    private void setJamHighTask(Boolean bFlag)
    {
        // Same teardown-then-rebuild as setWeatherTask; passing false only stops the expressway
        // poll.
        if (timer_high != null && task_high != null)
        {
            timer_high.cancel();
            timer_high.purge();
            timer_high = null;
            task_high.cancel();
            task_high = null;
        }

        if (bFlag)
        {
            // 定时启动
            timer_high = new Timer();
            task_high = new MyTimerTask()
            {
                @Override
                public void actrun()
                {
                    getNatiJamHighData(version_high);
                }
            };
            // Runs every 15000 ms. Each run sends the current version_high, so each poll carries
            // the version from the last successful reply.
            timer_high.schedule(task_high, 0L, 1000 * 15L);// 1000*15
        }
    }

    /**
     * 国省道路况
     */
    private void setJamNatiTask(Boolean bFlag)
    {
        // Same teardown-then-rebuild for the national/provincial poll.
        if (timer_nati != null && task_nati != null)
        {
            timer_nati.cancel();
            timer_nati.purge();
            timer_nati = null;
            task_nati.cancel();
            task_nati = null;
        }

        if (bFlag)
        {
            // 定时启动
            timer_nati = new Timer();
            task_nati = new MyTimerTask()
            {
                @Override
                public void actrun()
                {
                    getNatiJamNatiData(version_nati);
                }
            };
            timer_nati.schedule(task_nati, 0L, 1000 * 15L);// 1000*15
        }
    }

    /**
     * One expressway traffic request. On success, the reply's flag, version, data and
     * serviceUpdateTime become message 2 tagged with TYPE_HIGH. Error replies and malformed JSON
     * send no message.
     */
    private void getNatiJamHighData(String version)
    {

        MyWebWraper.getInstance().getHighwayJamHW(mContext, version,
                new AbstractAsyncResponseListener(1)
                {
                    @Override
                    protected void onSuccess(String response)
                    {
                        if (task_high != null)
                        {
                            task_high.RunFinish();
                        }
                        if (!ErrorCodeUtil.isError(response))
                        {
                            try
                            {
                                // A missing key among the four read below throws JSONException,
                                // which is logged and ends the handling.
                                JSONObject json = new JSONObject(response);
                                String flag = json.getString("flag");
                                version_high = json.getString("version");

                                String data = json.getString("data");
                                String lastupdatetime = json.getString("serviceUpdateTime");


                                Message msg = new Message();

                                Map<String, String> obj_jams = new HashMap<String, String>();
                                obj_jams.put("flag", flag);
                                // Turns data into JSON text that can be spliced directly into the
                                // script; see toJsonLiteral.
                                obj_jams.put("data", toJsonLiteral(data));
                                obj_jams.put("updatetime", lastupdatetime);
                                obj_jams.put("layer_map", TYPE_HIGH);

                                msg.what = 2;

                                msg.obj = obj_jams;
                                mHandler.sendMessage(msg);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    protected void onFailure(Throwable error)
                    {
                        if (task_high != null)
                        {
                            task_high.RunFinish();
                        }
                    }
                });
    }

    /**
     * Same as getNatiJamHighData, but for the national/provincial layer, using version_nati and
     * TYPE_NATI.
     */
    private void getNatiJamNatiData(String version)
    {

        MyWebWraper.getInstance().getHighwayJamNati(mContext, version,
                new AbstractAsyncResponseListener(1)
                {
                    @Override
                    protected void onSuccess(String response)
                    {
                        if (task_nati != null)
                        {
                            task_nati.RunFinish();
                        }
                        if (!ErrorCodeUtil.isError(response))
                        {
                            try
                            {
                                JSONObject json = new JSONObject(response);
                                String flag = json.getString("flag");
                                version_nati = json.getString("version");

                                String data = json.getString("data");
                                String lastupdatetime = json.getString("serviceUpdateTime");


                                Message msg = new Message();
                                Map<String, String> obj_jams = new HashMap<String, String>();
                                obj_jams.put("flag", flag);
                                obj_jams.put("data", toJsonLiteral(data));
                                obj_jams.put("updatetime", lastupdatetime);
                                obj_jams.put("layer_map", TYPE_NATI);

                                msg.what = 2;
                                msg.obj = obj_jams;

                                mHandler.sendMessage(msg);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    protected void onFailure(Throwable error)
                    {
                        if (task_nati != null)
                            task_nati.RunFinish();
                    }
                });
    }

    /**
     * Stops all three polls and resets the traffic state. Polls after the next onResume start
     * again from version "0", and the time label accepts the first time it gets.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        version_high = "0";
        version_nati = "0";
        dJamTime = null;
        setJamHighTask(false);
        setJamNatiTask(false);

        setWeatherTask(false);
    }


    /**
     * Opens the weather popup: a dark, full-width dialog at 0.7 alpha whose content is lyWeather.
     * It then refreshes the weather so the popup gets current values.
     */
    private void OpenWeather()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        dialog.show();

        getActivity().getWindowManager().getDefaultDisplay();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.alpha = 0.7f;
        dialogWindow.setAttributes(lp);

        // lyWeather is reused across popups and a view can have only one parent, so it is detached
        // from the previous dialog's window before being set again.
        ViewGroup parent = (ViewGroup) lyWeather.getParent();
        if (parent != null)
        {
            parent.removeView(lyWeather);
        }


        dialogWindow.setContentView(lyWeather);

        getCurrentWeather(true);

    }


    /**
     * Answers a request for a camera image URL; its sender parameter must be the camera's
     * GisObject. A non-empty imageUrl goes to message 41 with the camera name. An empty URL, error
     * text, bad JSON or a failed request each go to message 9.
     */
    AbstractAsyncResponseListener sxjurl_cb = new AbstractAsyncResponseListener(
            1)
    {

        @Override
        protected void onSuccess(String response)
        {
            if (!ErrorCodeUtil.isError(response))
            {
                try
                {
                    JSONObject obj = new JSONObject(response);
                    String url = obj.getString("imageUrl");
                    if (!TextUtils.isEmpty(url))
                    {
                        sxj_obj pic = new sxj_obj();
                        pic.setUrl(url);
                        pic.setName(((GisObject) getSenderParameter()).name);

                        Message msg = new Message();
                        msg.what = 41;
                        msg.obj = pic;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(9);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(9);
                }
            }
            else
            {
                mHandler.sendEmptyMessage(9);
            }

        }

        @Override
        protected void onFailure(Throwable error)
        {
            mHandler.sendEmptyMessage(9);
        }
    };

    /**
     * Answers a weather-station request. Gson maps the reply onto weather_obj, which is named from
     * the GisObject sender parameter and shown through message 51. The broad catch turns any parse
     * or cast problem into message 9.
     */
    AbstractAsyncResponseListener weatherstation_cb = new AbstractAsyncResponseListener(
            1)
    {

        @Override
        protected void onSuccess(String response)
        {
            if (!ErrorCodeUtil.isError(response))
            {
                try
                {

                    Gson gson = new Gson();

                    weather_obj obj = gson.fromJson(response, weather_obj.class);

                    obj.setName(((GisObject) getSenderParameter()).name);


                    Message msg = new Message();
                    msg.what = 51;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(9);
                }
            }
            else
            {
                mHandler.sendEmptyMessage(9);
            }

        }

        @Override
        protected void onFailure(Throwable error)
        {
            mHandler.sendEmptyMessage(9);
        }
    };

    /**
     * Built with 4 rather than 1 and overrides the InputStream form of onSuccess, so it receives
     * image bytes, not text. Its sender parameter is the sxj_obj set just before each getSxjPic
     * call, and it is handed back in message 6 or 61.
     */
    AbstractAsyncResponseListener sxj_cb = new AbstractAsyncResponseListener(
            4)
    {

        @Override
        public void onSuccess(InputStream is)
        {
            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // Only this close can throw IOException here; that case goes to message 9.
                is.close();

                sxj_obj obj = (sxj_obj) getSenderParameter();
                obj.setImg(bitmap);
                Message msg = new Message();
                msg.what = 6;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
            catch (IOException e)
            {
                mHandler.sendEmptyMessage(9);
            }
        }

        @Override
        protected void onFailure(Throwable error)
        {
            // A 404 status goes to message 61, which shows the bundled sxj_init picture. Any other
            // status, or any other error type, goes to message 9.
            if (error instanceof HttpResponseException)
            {
                int code = ((HttpResponseException) error).getStatusCode();
                if (code == 404)
                {

                    sxj_obj obj = (sxj_obj) getSenderParameter();

                    Message msg = new Message();
                    msg.what = 61;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
                else
                    mHandler.sendEmptyMessage(9);
            }
            else
            {
                mHandler.sendEmptyMessage(9);
            }
        }
    };

    /**
     * Answers a service-area request. The reply text is passed on as it is, and message 7 uses
     * ErrorCodeUtil to decide whether to show it.
     */
    AbstractAsyncResponseListener fwq_cb = new AbstractAsyncResponseListener(
            1)
    {

        @Override
        protected void onSuccess(String response)
        {
            fwq_obj obj = new fwq_obj();
            obj.setFwqInfo(response);
            obj.setName(((GisObject) getSenderParameter()).name);


            Message msg = new Message();
            msg.what = 7;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }

        @Override
        protected void onFailure(Throwable error)
        {
            mHandler.sendEmptyMessage(9);
        }
    };


    WebViewClient webViewClient = new WebViewClient()
    {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        // Returning true tells the WebView the URL was handled, so link navigation away from the
        // loaded map page does not happen.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return true;
        }
    };

    WebChromeClient chromeClient = new WebChromeClient()
    {
        // alert() calls from the page get the default WebChromeClient behaviour.
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result)
        {
            return super.onJsAlert(view, url, message, result);
        }
    };

    /**
     * Map level from message 99. It starts at 0, which the level > 4 checks treat as too low.
     */
    int level = 0;

    /**
     * Makes data text usable inside a script. JSON objects, arrays, numbers, booleans and null
     * come back as JSON text; anything else is quoted as a string literal. For example, [1,2]
     * returns [1,2], while abc parses to the string abc and returns "abc" with quotes. Text that
     * cannot be parsed throws JSONException; the callers catch it and drop the reply.
     */
    private static String toJsonLiteral(String text) throws JSONException
    {
        // nextValue reads only the first value, so any text after it is ignored.
        Object value = new JSONTokener(text).nextValue();
        if (value instanceof JSONObject || value instanceof JSONArray
                || value instanceof Number || value instanceof Boolean
                || value == JSONObject.NULL)
        {
            return value.toString();
        }
        return JSONObject.quote(String.valueOf(value));
    }
}
