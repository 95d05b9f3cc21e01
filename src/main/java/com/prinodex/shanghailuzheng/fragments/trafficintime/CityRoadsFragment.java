/*
 * Shows a live road-condition map in a WebView page and feeds it with data from MyWebWraper
 * requests that run on Timer tasks. Network callbacks and the page's JsFacade bridge post Messages
 * to mHandler, which turns most of them into javascript: calls on the page and into view updates.
 * Map setup and each mode switch run as a chain of page calls, each naming the next LoadStep
 * number, which mHandler receives as message 101. The bShowExpr and bShowGrou flags choose which
 * jam layers are polled, and isFlSet records whether the stored closure list is drawn. onPause
 * stops every timer that init starts.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.WeatherForecastAdapter;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.GisObject;
import com.prinodex.shanghailuzheng.util.MyTimerTask;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.ImageLoader.ImageLoader;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.ExceptionVo;
import com.prinodex.shanghailuzheng.vo.ExprBlockVo;
import com.prinodex.shanghailuzheng.vo.SpecialIssue.special_item;
import com.prinodex.shanghailuzheng.vo.Weather.weather_data;
import com.prinodex.shanghailuzheng.vo.Weather.weather_result;
import com.prinodex.shanghailuzheng.vo.Weather.weather_today;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView builds the view, page and listeners once and reuses the view stored through
 * CacheView, so the fields below keep their state between calls.
 */
public class CityRoadsFragment extends MyBaseFragment implements OnClickListener {
	private Context mContext;

	private String TAG = CityRoadsFragment.class.getSimpleName();

	private PreferenceUtil preferenceUtil;
	private WebView webView;
	private Button btn_mode_change;
	private LinearLayout layout_camera, layout_qbb, layout_note, layout_fl, btn_emg;
	private TextView tv_mode_change;
	private LinearLayout btnShare;

	/**
	 * Each polling job owns one Timer and MyTimerTask pair; the set...Task methods cancel and
	 * replace both together, so at most one timer per job is scheduled at a time.
	 */
	private Timer timer_expr;
	private Timer timer_block;
	private Timer timer_grou;
	private Timer timer_show_block;
	private Timer timer_weather;
	private Timer timer_special;

	private MyTimerTask task_expr;
	private MyTimerTask task_block;
	private MyTimerTask task_grou;
	private MyTimerTask task_show_block;
	private MyTimerTask task_weather;
	private MyTimerTask task_special;

	/**
	 * Version strings sent with the next jam request. They start at "0", each reply stores the
	 * version it returns, and the load chain and mode switches put them back to "0".
	 */
	private String version_expr = "0";
	private String version_grou = "0";
	/**
	 * Display mode: Expr only (true, false) at start, then Grou only (false, true) and both (true,
	 * true); onClick moves through these three in a cycle.
	 */
	private Boolean bShowExpr = true;
	private Boolean bShowGrou = false;

	/**
	 * Last level reported in message 99; the layout_camera and layout_qbb buttons are shown only
	 * when it is above 4.
	 */
	private int level = 0;

	/**
	 * Set when the load chain reaches step 14 or 15; RefreshData restarts the timers only after
	 * that.
	 */
	private Boolean isLoaded = false;
	/**
	 * Newest updatetime shown in lbJamTime. Null lets the next reply set the label whatever its
	 * time, which is why mode switches reset it.
	 */
	private Date dJamTime = null;

	LinearLayout lyWeather;

	private TextView lbTemper, lbJamTime;
	private ImageView imgWeatherIcon;
	private RelativeLayout rlWeather, lyFlPrompt;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; timer and network callbacks post here instead of touching the WebView or views
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("msg", msg.what + "");
			switch (msg.what) {
			case 1:
				String pageId = String.valueOf(msg.obj);
				// Only page id Html with arg1 0 starts the load chain; initialize is given
				// LoadStep(1), which arrives as step 1 of message 101.
				if (msg.arg1 == 0) {
					if (pageId.equals("Html")) {
						webView.loadUrl("javascript:window.happy.initialize(-24000, -26000, 36000, 21000, 1, "
								+ "window.JsFacade.LoadStep(1))");
					}
				}
				break;
			case 2:
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) msg.obj;
				// The data goes through toJsValue so the script receives a JSON literal, or null
				// when the text does not parse.
				String data = toJsValue(map.get("data"));
				String flag = map.get("flag");
				String layerType = map.get("layer_map");
				String updateTime = map.get("updatetime");

				// Flag 1 replaces the layer's jam data and flag 2 appends to it; any other flag
				// sends nothing to the page but still updates the time label.
				if (flag.equals("1")) {// 覆盖

					webView.loadUrl("javascript:window.happy.loadJamData('" + layerType + "'," + data + ")");

				} else if (flag.equals("2")) {// 新增补充

					webView.loadUrl("javascript:window.happy.appendJamData('" + layerType + "'," + data + ")");

				}

				Log.i("RoadsPrediction++++++++", "data:" + data);

				// 新增过程中显示路况信息的刷新时间
				SimpleDateFormat sdfjam = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				try {
					Date jamTime = sdfjam.parse(updateTime);
					if (dJamTime == null) {
						dJamTime = jamTime;
						lbJamTime.setText("当前路况时间：" + updateTime.substring(11, updateTime.length()));
					} else if (jamTime.compareTo(dJamTime) <= 0) {
						break;
					} else {
						dJamTime = jamTime;
						lbJamTime.setText("当前路况时间：" + updateTime.substring(11, updateTime.length()));
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				break;

			case 3:
				String mmsg = String.valueOf(msg.obj);
				showToast(mContext, mmsg);
				break;
			case 4:// 网络连接成功，下载摄像头
				// handler is sent 9 when a picture request starts and 10 when its picture or error
				// is handled in messages 6, 7, 9 or 61.
				handler.sendEmptyMessage(9);
				// The GisObject id is used directly as the picture URL. sxj_cb is a single shared
				// listener, so the item is attached as its sender parameter just before the
				// request and read back in its callbacks.
				GisObject pointObject = (GisObject) msg.obj;
				String pic_url = pointObject.id;
				sxj_obj sxjobj = new sxj_obj();
				sxjobj.setName(pointObject.name);
				sxjobj.setUrl(pic_url);
				sxj_cb.setSenderParameter(sxjobj);
				MyWebWraper.getInstance().getSxjPic(mContext, pic_url, sxj_cb);
				break;
			case 5:// 下载信息板
				handler.sendEmptyMessage(9);
				// qbb_cb reads this GisObject back to name the dialog.
				GisObject qbb = (GisObject) msg.obj;
				String qbburl = qbb.id;
				qbb_cb.setSenderParameter(qbb);
				MyWebWraper.getInstance().getQbbPicBtimap(mContext, qbburl, qbb_cb);
				break;
			case 6:// 获取摄像头图片成功
				handler.sendEmptyMessage(10);
				// A null object means no picture was produced, so the error path of message 9 runs
				// instead of the dialog.
				if (msg.obj != null) {
					sxj_obj info_p = (sxj_obj) msg.obj;
					Bitmap b = info_p.getImg();
					String title = "摄像头 - " + info_p.getName();
					showDialog(mContext, title, R.drawable.icon_camera, b, null, null);
				} else
					mHandler.sendEmptyMessage(9);
				break;
			case 7:// 获取信息板图片成功
				handler.sendEmptyMessage(10);
				if (msg.obj != null) {
					sxj_obj info_b = (sxj_obj) msg.obj;
					Bitmap b = info_b.getImg();
					String title = "情报板 - " + info_b.getName();
					showDialog(mContext, title, R.drawable.icon_info_board, b, null, null);
				} else
					mHandler.sendEmptyMessage(9);
				break;
			case 8:
				// Shows the GisObject name as a long, centred toast whose view is built here.
				GisObject specialObject = (GisObject) msg.obj;
				Toast toast = Toast.makeText(mContext, specialObject.name, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastView = new LinearLayout(mContext);
				TextView toastText = new TextView(mContext);
				toastText.setText(specialObject.name);
				toastView.addView(toastText);
				toast.setView(toastView);
				ImageView emgIcon = new ImageView(mContext);
				emgIcon.setImageResource(R.drawable.icon_emg);
				// Index 0 places the icon before the toast text. The toast gets its own view,
				// since a text toast need not have one.
				toastView.addView(emgIcon, 0);
				toast.show();
				break;
			case 9:
				// Shared error path: closes the handler 9/10 pair with 10, then calls
				// ShowServiceError.
				handler.sendEmptyMessage(10);
				ShowServiceError();
				break;
			case 13: {
				// Sent by the layout_fl touch listener, true on press and false on release; the
				// page's LoadStep 21 and 22 then show and hide lyFlPrompt.
				Boolean isDown = (Boolean) msg.obj;
				// roadBlock holds the last stored closure list, a JSON array of quoted road ids
				// built in message 12.
				String blocks = toJsValue(preferenceUtil.getDatas("roadBlock", ""));
				if (isDown) {
					// 按下时显示封闭道路，松开时取消显示
					webView.loadUrl("javascript:window.happy.setRoadClose('Gis_Expr'," + blocks + ", " + "window.JsFacade.LoadStep(21))");
				} else {
					webView.loadUrl("javascript:window.happy.unsetRoadClose('Gis_Expr'," + blocks + ", " + "window.JsFacade.LoadStep(22))");
				}
				break;
			}
			case 12:
				// Reply of getFlInfo: a JSON list of ExprBlockVo whose road ids are
				// comma-separated. For two entries with ids 101,102 and 102,103 the loops keep
				// first-seen order without duplicates and build ["101","102","103"]; an empty list
				// builds [].
				String jsonData = String.valueOf(msg.obj);
				if (!ErrorCodeUtil.isError(jsonData)) {
					List<ExprBlockVo> blockList;
					try {
						blockList = new Gson().fromJson(jsonData, new TypeToken<List<ExprBlockVo>>() {
						}.getType());
					} catch (JsonParseException e) {// 不是列表的应答（如错误页）：封道保持不变
						break;
					}

					List<String> rIds = new ArrayList<String>();
					for (int b = 0; b < blockList.size(); b++) {
						ExprBlockVo blockVo = blockList.get(b);
						String rds = blockVo.getRoadId();
						for (String r : rds.split(",")) {
							// JSONObject.quote turns each id into a JSON string, so the joined
							// text is a valid JSON array.
							String bl = JSONObject.quote(r);
							if (!rIds.contains(bl)) {
								rIds.add(bl);
							}
						}
					}

					String rs = "";
					for (String rid : rIds) {
						rs = rs + rid + ",";
					}
					// Drops the trailing comma left by the join loop.
					if (rs.length() > 0) {
						rs = rs.substring(0, rs.length() - 1);
					}
					rs = "[" + rs + "]";
					
					// When the old list is drawn it is removed with its own ids before roadBlock
					// is overwritten, because unsetRoadClose needs the same ids that setRoadClose
					// was given.
					if (isFlSet) {
						String blocks = toJsValue(preferenceUtil.getDatas("roadBlock", ""));
						webView.loadUrl("javascript:window.happy.unsetRoadClose('Gis_Expr'," + blocks + ")");
					}
					preferenceUtil.storeDatas("roadBlock", rs);

					// Clearing isFlSet and calling getCurrentTime redraws the new list at once
					// when the hour is 0 to 4, through message 131.
					isFlSet = false;
					getCurrentTime();
				}
				break;

			// 全封闭
			case 131:
				// True draws the closure list and hides layout_fl; false removes it and shows
				// layout_fl. Before 5:00 the fetched date comes from getLastDate, so on removal a
				// _currentFlData that differs from getTodayDate triggers a fetch for today.
				Boolean isAdd = (Boolean) msg.obj;
				String blocks = toJsValue(preferenceUtil.getDatas("roadBlock", ""));
				if (isAdd) {
					// Every true message passes LoadStep(15), so step 15 follows whether the
					// message came from step 14 or from getCurrentTime.
					webView.loadUrl(
							"javascript:window.happy.setRoadClose('Gis_Expr'," + blocks + ", " + "window.JsFacade.LoadStep(15))");
					layout_fl.setVisibility(View.GONE);
				} else {
					webView.loadUrl("javascript:window.happy.unsetRoadClose('Gis_Expr'," + blocks + ")");
					layout_fl.setVisibility(View.VISIBLE);

					if (!_currentFlData.equals(DateTimeUtil.getTodayDate())) {
						getFlInfo(DateTimeUtil.getTodayDate());
					}
				}
				break;

			// 网页通过LoadStep回调，逐步执行地图加载和图层切换
			case 101:
				// Step number from a LoadStep(n) the page evaluates. Steps 1 to 15 build the
				// layers at first load; 101 to 107, 201 to 203 and 301 to 305 are the mode-switch
				// chains started by onClick. Each case issues one script naming the next step, so
				// the steps go in order, one message per step.
				int process_101 = (int) msg.obj;
				Log.i("msg___101", process_101 + "");
				switch (process_101) {
				case 1:
					webView.loadUrl("javascript:window.happy.initGrouLabel1(" + gisLabel + ", " + "window.JsFacade.LoadStep(2))");
					break;
				case 2:
					webView.loadUrl("javascript:window.happy.initGrouLabel2(" + gisLabel + ", " + "window.JsFacade.LoadStep(3))");
					break;
				case 3:
					webView.loadUrl("javascript:window.happy.loadMapLayer('Gis_Grou'," + gisGrou + ",window.JsFacade.LoadStep(4) )");
					break;
				case 4:
					webView.loadUrl("javascript:window.happy.addGisClick('Gis_Grou', " + "window.JsFacade.LoadStep(5))");
					break;
				case 5:
					webView.loadUrl("javascript:window.happy.loadMapLayer('Gis_Expr'," + gisExpr + ",window.JsFacade.LoadStep(6) )");
					break;
				case 6:
					webView.loadUrl("javascript:window.happy.addGisClick('Gis_Expr', " + "window.JsFacade.LoadStep(7))");
					break;
				case 7:
					webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Expr', " + "window.JsFacade.LoadStep(8))");
					break;
				case 8:
					webView.loadUrl("javascript:window.happy.initExprLabel(" + gisLabel + ",window.JsFacade.LoadStep(9))");
					break;
				case 9:
					webView.loadUrl("javascript:window.happy.showMapLayer('Label_Expr', " + "window.JsFacade.LoadStep(10))");
					break;
				case 10:
					webView.loadUrl("javascript:window.happy.initExprSxj(" + gisOther + ",window.JsFacade.LoadStep(11))");
					break;
				case 11:
					webView.loadUrl("javascript:window.happy.addGisClick('Sxj_Expr', " + "window.JsFacade.LoadStep(12))");
					break;
				case 12:
					webView.loadUrl("javascript:window.happy.initExprQbb(" + gisOther + ", " + "window.JsFacade.LoadStep(13))");
					break;
				case 13:
					webView.loadUrl("javascript:window.happy.addGisClick('Qbb_Expr', " + "window.JsFacade.LoadStep(14))");
					break;
				case 14:
					// 时间判断
					SimpleDateFormat currentTime = new SimpleDateFormat("HH", Locale.CHINA);
					Date currentDate = new Date();
					int hour = Integer.parseInt(currentTime.format(currentDate));
					Boolean isMode = false;
					if (hour < 5 && hour >= 0) {
						// 代表是5:00以前
						isMode = true;
					}
					if (isMode) {
						// 设置全封闭状态标志
						Message msgBack = new Message();
						msgBack.what = 131;
						msgBack.obj = true;
						mHandler.sendMessage(msgBack);
						isFlSet = true;
					} else {
						version_expr = "0";
						version_grou = "0";
						dJamTime = null;

						getCityJamExprData(version_expr);
						getSpecialIssue();
						// init starts all timers, and isLoaded lets RefreshData restart them
						// later.
						init();
						isLoaded = true;
						handler.sendEmptyMessage(10);
					}
					break;
				case 15:
					// Reached after message 131 drew the closure list; repeats the reset and start
					// of the normal branch of step 14 without the direct Expr request.
					handler.sendEmptyMessage(10);
					version_expr = "0";
					version_grou = "0";
					dJamTime = null;

					getSpecialIssue();
					init();
					isLoaded = true;
					break;

				case 21:
					lyFlPrompt.setVisibility(View.VISIBLE);
					break;
				case 22:
					lyFlPrompt.setVisibility(View.GONE);
					break;

				// 切换到只显示地面道路
				case 101:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Label_Expr', window.JsFacade.LoadStep(102))");
					break;
				case 102:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Qbb_Expr', window.JsFacade.LoadStep(103))");
					break;
				case 103:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Sxj_Expr', window.JsFacade.LoadStep(104))");
					break;
				case 104:
					webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Grou', window.JsFacade.LoadStep(105))");
					break;
				case 105:
					webView.loadUrl("javascript:window.happy.showMapLayer('Label_Grou1', window.JsFacade.LoadStep(106))");
					break;
				case 106:
					webView.loadUrl("javascript:window.happy.showMapLayer('Label_Grou2', window.JsFacade.LoadStep(107))");
					break;
				case 107:
					// End of the Grou-only chain: only version_grou is reset, and polling moves
					// from Expr to Grou.
					handler.sendEmptyMessage(10);
					version_grou = "0";
					dJamTime = null;
					getCityJamGrouData(version_grou);
					setExprJamTask(false);
					setGrouJamTask(true);
					break;

				// 切换到只显示快速路
				case 201:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Label_Grou1', window.JsFacade.LoadStep(202))");
					break;
				case 202:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Label_Grou2', window.JsFacade.LoadStep(203))");
					break;

				case 203:
					// End of the Expr-only chain: version_expr is reset and polling moves from
					// Grou to Expr.
					handler.sendEmptyMessage(10);
					version_expr = "0";
					dJamTime = null;
					getCityJamExprData(version_expr);
					setExprJamTask(true);
					setGrouJamTask(false);
					break;

				// 切换到快速路+地面
				case 301:
					webView.loadUrl("javascript:window.happy.showMapLayer('Label_Expr', window.JsFacade.LoadStep(302))");
					break;
				case 302:
					webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Grou' , 5 , window.JsFacade.LoadStep(303))");
					break;
				case 303:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Label_Grou1', window.JsFacade.LoadStep(304))");
					break;
				case 304:
					webView.loadUrl("javascript:window.happy.hideMapLayer('Label_Grou2', window.JsFacade.LoadStep(305))");
					break;
				case 305:
					// End of the combined chain: both layers are polled, each starting from
					// version "0".
					handler.sendEmptyMessage(10);
					version_expr = "0";
					version_grou = "0";
					dJamTime = null;
					getCityJamExprData(version_expr);
					getCityJamGrouData(version_grou);
					setExprJamTask(true);
					setGrouJamTask(true);
					break;
				}
				break;
			case 99:
				// Example: level 5 with Expr shown makes both buttons visible; level 4, or
				// Grou-only mode, hides them.
				level = Integer.parseInt(String.valueOf(msg.obj));
				if (level > 4 && bShowExpr) {
					layout_camera.setVisibility(View.VISIBLE);
					layout_qbb.setVisibility(View.VISIBLE);
				} else {
					layout_camera.setVisibility(View.GONE);
					layout_qbb.setVisibility(View.GONE);
				}

				break;
			case 61:
				// Sent by sxj_cb on HTTP 404. The dialog shows the bundled sxj_init image instead
				// of a downloaded one; BitmapDrawable decodes the stream in its constructor, so
				// closing it afterwards is fine.
				handler.sendEmptyMessage(10);
				if (msg.obj != null) {
					sxj_obj info = (sxj_obj) msg.obj;
					Resources res = mContext.getResources();
					InputStream is = res.openRawResource(R.drawable.sxj_init);
					BitmapDrawable bmpDraw = new BitmapDrawable(is);
					Bitmap b = bmpDraw.getBitmap();
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					String title = "摄像头 - " + info.getName();
					showDialog(mContext, title, R.drawable.icon_camera, b, null, null);
				}
				break;
			case 41:
				// Sent by sxjurl_cb with a sxj_obj holding the imageUrl from its reply; downloads
				// that picture through sxj_cb in the same way as message 4.
				sxj_obj pic = (sxj_obj) msg.obj;
				String URL = pic.getUrl();
				sxj_cb.setSenderParameter(pic);
				MyWebWraper.getInstance().getSxjPic(mContext, URL, sxj_cb);
				break;
			default:
				break;
			}
		}
	};

	private boolean isFlSet = false;
	private String WX_APP_ID = "";

	private static String toJsValue(String json) {
		try {
			return new Gson().toJson(new JsonParser().parse(json)).replace("%", "\\u0025");
		} catch (JsonParseException e) {
			return "null";
		}
	}
	private IWXAPI wxApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built once and cached; later calls return it and skip the setup, but the
		// WeChat API is created and registered on every call.
		View view = GetCachedView();
		if (view == null) {
			mContext = getActivity();
			preferenceUtil = new PreferenceUtil(mContext);

			imgLoader = new ImageLoader(mContext, true);

			view = inflater.inflate(R.layout.fragment_city_roads, null);

			webView = (WebView) view.findViewById(R.id.webview_cityRoads);
			btn_mode_change = (Button) view.findViewById(R.id.btn_Refresh);
			layout_camera = (LinearLayout) view.findViewById(R.id.btn_camera);
			layout_qbb = (LinearLayout) view.findViewById(R.id.btn_xxb);
			layout_note = (LinearLayout) view.findViewById(R.id.btn_note);
			layout_fl = (LinearLayout) view.findViewById(R.id.btn_fl);
			btn_emg = (LinearLayout) view.findViewById(R.id.btn_emg);
			tv_mode_change = (TextView) view.findViewById(R.id.tv_mode_change);
			btnShare = (LinearLayout) view.findViewById(R.id.btnShare);

			lbJamTime = (TextView) view.findViewById(R.id.lbJamTime);
			rlWeather = (RelativeLayout) view.findViewById(R.id.rlWeather);
			imgWeatherIcon = (ImageView) view.findViewById(R.id.imgWeatherIcon);
			lbTemper = (TextView) view.findViewById(R.id.lbTodayTemper);
			lyFlPrompt = (RelativeLayout) view.findViewById(R.id.lyFlPrompt);

			lyWeather = (LinearLayout) inflater.inflate(R.layout.layout_weather, null);

			layout_camera.setOnClickListener(this);
			layout_qbb.setOnClickListener(this);
			layout_note.setOnClickListener(this);
			btnShare.setOnClickListener(this);

			btn_mode_change.setOnClickListener(this);
			rlWeather.setOnClickListener(this);

			btn_emg.setOnClickListener(this);

			layout_fl.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

			layout_fl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Press and release post message 13, so the stored closure list is drawn only while
			// the finger is down; returning false passes the event on to the click and long-click
			// listeners.
			layout_fl.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Message msg = new Message();
						msg.what = 13;
						msg.obj = true;
						mHandler.sendMessage(msg);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Message msg = new Message();
						msg.what = 13;
						msg.obj = false;
						mHandler.sendMessage(msg);
					}
					return false;
				}
			});

			setWebViewSettings(webView, webViewClient, chromeClient);
			// The page reaches this fragment under the JsFacade name; its window.JsFacade.LoadStep
			// calls drive the message 101 chains.
			webView.addJavascriptInterface(new MyWebJsInterface(mContext, mHandler), "JsFacade");
			version_expr = "0";
			version_grou = "0";

			filePath = mContext.getFilesDir().getPath() + File.separator;
			DateTimeUtil.getTimeStampS("23:59");
			DateTimeUtil.getTimeStampS("04:59");
			gisFileFolder = filePath + "gis/";
			gisExpr = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Expr.json");
			gisGrou = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Grou.json");
			gisLabel = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Label.json");
			gisOther = PropertiesUtil.getFileContent(gisFileFolder + "Gis_Other.json");

			handler.sendEmptyMessage(9);
			// The closure date comes from getLastDate at hours 0 to 4 and from getTodayDate from 5
			// on, the same rule the hourly closure task uses.
			int hour = Integer.valueOf(DateTimeUtil.getCurrentHours());
			String searchDate;
			if (hour < 5 && hour >= 0) {
				// 代表是5:00以前
				searchDate = DateTimeUtil.getLastDate();
			} else {
				searchDate = DateTimeUtil.getTodayDate();
			}
			getFlInfo(searchDate);

			// Case 1 with page id Html begins the load chain built from the files read above.
			webView.loadUrl("file:///android_asset/Html.html");

			IntentFilter filter = new IntentFilter();
			filter.addAction(PropertiesUtil.ACTION_SHARE_END);

			CacheView(view);
		}
		WX_APP_ID = PropertiesUtil.getMetaValue(mContext, "wx_appid");
		wxApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);
		wxApi.registerApp(WX_APP_ID);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void RefreshData() {
		super.RefreshData();
		// Restarts polling only after the load chain has finished, since before that the layers
		// the polled data is drawn into are not yet loaded.
		if (isLoaded) {
			init();
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops all six timers; they start again only when init runs.
		setExprJamTask(false);
		setGrouJamTask(false);
		setRoadBlockInfoTask(false);
		setShowBlockTask(false);
		setWeatherTask(false);
		setSpecialTask(false);
	}

	@Override
	protected void init() {
		// Timings: closure display check every 15 s, closure data hourly, jam data every 15 s for
		// the shown layers only, weather every 15 minutes, and special issues every minute when
		// Expr is shown.
		getCurrentTime();
		setShowBlockTask(true);
		setRoadBlockInfoTask(true);
		if (bShowGrou)
			setGrouJamTask(true);
		if (bShowExpr)
			setExprJamTask(true);
		setWeatherTask(true);
		if (bShowExpr)
			setSpecialTask(true);
	}

	@Override
	public void onClick(View v) {
		// Mode cycle: Expr only → Grou only → both → Expr only. Each leg starts one LoadStep chain
		// (101, 301 or 201), and the chain's last step resets the versions and swaps the jam
		// timers.
		switch (v.getId()) {
		case R.id.btn_Refresh:
			// Leaving Expr mode also turns off the Sxj, Qbb and Spec toggles, colours their labels
			// as hidden and stops the special poll, because their buttons are hidden in this mode.
			if (bShowExpr && !bShowGrou) {
				// 以前只显示快速路，现在只显示地面道路
				bShowExpr = false;
				bShowGrou = true;
				btn_mode_change.setText("地面道路");
				tv_mode_change.setText("点击切换  快速路 + 地面");
				layout_fl.setVisibility(View.GONE);

				layout_camera.setVisibility(View.GONE);
				layout_qbb.setVisibility(View.GONE);

				( (TextView) layout_camera.getChildAt(1)).setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
				isSxjShow = false;
				((TextView) layout_qbb.getChildAt(1)).setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
				isQbbShow = false;

				// 显示加载框
				handler.sendEmptyMessage(9);

				// 隐藏和显示
				webView.loadUrl("javascript:window.happy.hideMapLayer('Gis_Expr', window.JsFacade.LoadStep(101))");

				// 其他都隐藏
				webView.loadUrl("javascript:window.happy.hideMapLayer('Spec_Expr')");
				TextView tv_emg = (TextView) btn_emg.getChildAt(1);
				webView.loadUrl("javascript:window.happy.hideMapLayer('Spec_Expr')");
				tv_emg.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
				isSpecialShow = false;
				btn_emg.setVisibility(View.GONE);
				setSpecialTask(false);
			} else if (!bShowExpr && bShowGrou) {// 以前只显示地面道路，现在快速路+地面路
				bShowExpr = true;
				bShowGrou = true;

				// layout_fl stays hidden while the closure list is drawn, as in message 131.
				layout_fl.setVisibility(isFlSet ? View.GONE : View.VISIBLE);

				tv_mode_change.setText("点击切换  快速路");
				btn_mode_change.setText("快速路+地面");

				// As in message 99, the buttons show only above level 4.
				if (level > 4) {
					layout_camera.setVisibility(View.VISIBLE);
					layout_qbb.setVisibility(View.VISIBLE);
				}

				// 显示加载框
				handler.sendEmptyMessage(9);

				// 隐藏和显示
				webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Expr', window.JsFacade.LoadStep(301))");
				setSpecialTask(true);
			} else if (bShowExpr && bShowGrou) {// 以前是快速路+地面，现在只显示快速路
				bShowExpr = true;
				bShowGrou = false;

				btn_mode_change.setText("快速路");
				layout_fl.setVisibility(isFlSet ? View.GONE : View.VISIBLE);
				tv_mode_change.setText("点击切换  地面道路");

				if (level > 4) {
					layout_camera.setVisibility(View.VISIBLE);
					layout_qbb.setVisibility(View.VISIBLE);
				}

				// 显示加载框
				handler.sendEmptyMessage(9);

				// 隐藏和显示
				webView.loadUrl("javascript:window.happy.hideMapLayer('Gis_Grou', window.JsFacade.LoadStep(201))");
				// 显示其他
				setSpecialTask(true);
			}
			break;
		case R.id.btn_camera:
			// Each toggle pairs a show or hide call on its layer with the label colour: black when
			// shown, color_seperate when hidden. getChildAt(1) expects the label to be the
			// button's second child.
			TextView tv_camera = (TextView) layout_camera.getChildAt(1);
			if (isSxjShow) {
				webView.loadUrl("javascript:window.happy.hideMapLayer('Sxj_Expr')");
				tv_camera.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
				isSxjShow = false;
			} else {
				webView.loadUrl("javascript:window.happy.showMapLayer('Sxj_Expr',4)");
				tv_camera.setTextColor(getActivity().getResources().getColor(android.R.color.black));
				isSxjShow = true;
			}
			break;
		case R.id.btn_xxb:
			TextView tv_qbb = (TextView) layout_qbb.getChildAt(1);
			if (isQbbShow) {
				webView.loadUrl("javascript:window.happy.hideMapLayer('Qbb_Expr')");
				tv_qbb.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
				isQbbShow = false;
			} else {
				webView.loadUrl("javascript:window.happy.showMapLayer('Qbb_Expr',4)");
				tv_qbb.setTextColor(getActivity().getResources().getColor(android.R.color.black));
				isQbbShow = true;
			}
			break;
		case R.id.btn_note:
			showDialog(mContext, "注释", R.drawable.icon_note, null, null, null);
			break;
		case R.id.rlWeather:
			OpenWeather();
			break;
		case R.id.btnShare:
			// Sharing is handed off by broadcast; ShareEnd shows btnShare again.
			Intent intent = new Intent(PropertiesUtil.ACTION_SHARE_TO_WX);
			mContext.sendBroadcast(intent);
			break;
		case R.id.btn_emg:
			TextView tv_emg = (TextView) btn_emg.getChildAt(1);
			if (isSpecialShow) {
				webView.loadUrl("javascript:window.happy.hideMapLayer('Spec_Expr')");
				tv_emg.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
				isSpecialShow = false;
			} else {
				webView.loadUrl("javascript:window.happy.showMapLayer('Spec_Expr')");
				tv_emg.setTextColor(getActivity().getResources().getColor(android.R.color.black));
				isSpecialShow = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends the current milliseconds to type, or returns the milliseconds alone when type is
	 * null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Cancels any running timer and task first, so a call with true replaces the job instead of
	 * adding one. With true, the first request runs at once (delay 0) and then every 15 000 ms.
	 */
	private void setExprJamTask(Boolean isSet) {
		if (timer_expr != null && task_expr != null) {
			timer_expr.cancel();
			timer_expr.purge();
			timer_expr = null;
			task_expr.cancel();
			task_expr = null;
		}
		if (isSet) {
			timer_expr = new Timer();
			task_expr = new MyTimerTask() {

				@Override
				public void actrun() {
					getCityJamExprData(version_expr);

				}
			};

			timer_expr.schedule(task_expr, 0, 15000);
		}
	}

	/**
	 * Same replace-then-schedule pattern as setExprJamTask, for the Gis_Grou request every 15 000
	 * ms.
	 */
	private void setGrouJamTask(Boolean isSet) {
		if (timer_grou != null && task_grou != null) {
			timer_grou.cancel();
			timer_grou.purge();
			timer_grou = null;
			task_grou.cancel();
			task_grou = null;
		}
		if (isSet) {
			timer_grou = new Timer();
			task_grou = new MyTimerTask() {

				@Override
				public void actrun() {
					getCityJamGrouData(version_grou);
				}
			};

			timer_grou.schedule(task_grou, 0, 15000);
		}
	}

	/**
	 * Runs hourly (1000 * 60 * 60 ms) and requests closures only when the wanted date differs from
	 * _currentFlData, so a fetch happens after the date changes; otherwise it calls RunFinish
	 * itself.
	 */
	private void setRoadBlockInfoTask(Boolean isSet) {
		if (timer_block != null && task_block != null) {
			timer_block.cancel();
			timer_block.purge();
			timer_block = null;
			task_block.cancel();
			task_block = null;
		}
		if (isSet) {
			timer_block = new Timer();
			task_block = new MyTimerTask() {

				@Override
				public void actrun() {
					int hour = Integer.valueOf(DateTimeUtil.getCurrentHours());
					String searchDate;
					if (hour < 5 && hour >= 0) {
						// 代表是5:00以前
						searchDate = DateTimeUtil.getLastDate();
					} else {
						searchDate = DateTimeUtil.getTodayDate();
					}

					if (!_currentFlData.equals(searchDate)) {
						getFlInfo(searchDate);
					} else {
						// 如果日期相同，则直接退出
						task_block.RunFinish();
					}
				}
			};
			timer_block.schedule(task_block, 0, 1000 * 60 * 60);
		}
	}

	/**
	 * Every 15 s it checks the hour again through getCurrentTime, so the closure display turns on
	 * at 0:00 and off at 5:00 without any new data.
	 */
	private void setShowBlockTask(Boolean isSet) {
		if (timer_show_block != null && task_show_block != null) {
			timer_show_block.cancel();
			timer_show_block.purge();
			timer_show_block = null;
			task_show_block.cancel();
			task_show_block = null;
		}
		if (isSet) {
			timer_show_block = new Timer();
			task_show_block = new MyTimerTask() {

				@Override
				public void actrun() {
					getCurrentTime();
				}
			};
			timer_show_block.schedule(task_show_block, 0, 15000);
		}
	}

	/**
	 * Weather request at once, then every 15 minutes (1000 * 60 * 15 ms).
	 */
	private void setWeatherTask(Boolean isSet) {
		if (timer_weather != null && task_weather != null) {
			timer_weather.cancel();
			timer_weather.purge();
			timer_weather = null;
			task_weather.cancel();
			task_weather = null;
		}
		if (isSet) {
			timer_weather = new Timer();
			task_weather = new MyTimerTask() {

				@Override
				public void actrun() {
					getCurrentWeather(false);
				}
			};
			timer_weather.schedule(task_weather, 0, 1000 * 60 * 15);
		}
	}

	/**
	 * Special-issue request at once, then every minute (1000 * 60 ms).
	 */
	private void setSpecialTask(Boolean isSet) {
		if (timer_special != null && task_special != null) {
			timer_special.cancel();
			timer_special.purge();
			timer_special = null;
			task_special.cancel();
			task_special = null;
		}
		if (isSet) {
			timer_special = new Timer();
			task_special = new MyTimerTask() {

				@Override
				public void actrun() {
					getSpecialIssue();
				}
			};
			timer_special.schedule(task_special, 0, 1000 * 60);
		}
	}

	// 地面道路实时
	private void getCityJamGrouData(String version) {
		// Sends the current version. On a reply without an exception code, stores the returned
		// version for the next poll and posts flag, data and serviceUpdateTime as message 2 for
		// the Gis_Grou layer; a missing key throws JSONException, which is only logged, so nothing
		// is drawn.
		MyWebWraper.getInstance().getCityJamGrou(mContext, version, new AbstractAsyncResponseListener(1) {

			@Override
			protected void onSuccess(String content) {

				// RunFinish is called on success and on failure alike, before the reply is
				// examined.
				if (task_grou != null) {
					task_grou.RunFinish();
				}

				ExceptionVo vo = ErrorCodeUtil.ParseToException(content);
				if (vo.getExceptionCode() == null) {
					try {
						JSONObject result = new JSONObject(content);
						String flag = result.getString("flag");
						version_grou = result.getString("version");
						String data = result.getString("data");
						String updateTime = result.getString("serviceUpdateTime");

						Message msg = new Message();
						Map<String, String> params_map = new HashMap<String, String>();
						params_map.put("flag", flag);
						params_map.put("data", data.toString());
						params_map.put("layer_map", "Gis_Grou");
						params_map.put("updatetime", updateTime);
						msg.what = 2;
						msg.obj = params_map;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					vo.getExceptionCode().equals("5000");
				}
			}

			@Override
			protected void onFailure(Throwable error) {
				if (task_grou != null)
					task_grou.RunFinish();
			}
		});
	}

	// 快速路实时
	private void getCityJamExprData(String version) {
		// Same flow as getCityJamGrouData, with version_expr and the Gis_Expr layer.
		MyWebWraper.getInstance().getCityJamExpr(mContext, version, new AbstractAsyncResponseListener(1) {

			@Override
			protected void onSuccess(String content) {
				if (task_expr != null) {
					task_expr.RunFinish();
				}
				ExceptionVo vo = ErrorCodeUtil.ParseToException(content);
				if (vo.getExceptionCode() == null) {
					try {
						JSONObject result = new JSONObject(content);
						String flag = result.getString("flag");
						version_expr = result.getString("version");
						String data = result.getString("data");
						String updateTime = result.getString("serviceUpdateTime");

						Message msg = new Message();
						Map<String, String> params_map = new HashMap<String, String>();
						params_map.put("flag", flag);
						params_map.put("data", data.toString());
						params_map.put("layer_map", "Gis_Expr");
						params_map.put("updatetime", updateTime);
						msg.what = 2;
						msg.obj = params_map;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					vo.getExceptionCode().equals("5000");
				}
			}

			@Override
			protected void onFailure(Throwable error) {
				if (task_expr != null)
					task_expr.RunFinish();
			}
		});
	}

	/**
	 * Date last passed to getFlInfo; it is set when the request is sent, not when a reply arrives.
	 */
	private String _currentFlData = "";

	/**
	 * Every successful reply goes to message 12, which ignores ErrorCodeUtil errors and replies
	 * that are not a list.
	 */
	private void getFlInfo(String current) {
		_currentFlData = current;
		MyWebWraper.getInstance().getRoadClose(mContext, current, new AbstractAsyncResponseListener(1) {

			@Override
			public void onSuccess(String json) {
				if (task_block != null) {
					task_block.RunFinish();
				}
				Message msg12 = new Message();
				msg12.what = 12;
				msg12.obj = json;
				mHandler.sendMessage(msg12);
			}

			@Override
			protected void onFailure(Throwable e) {
				if (task_block != null) {
					task_block.RunFinish();
				}
			}
		});

	}

	/**
	 * Sends message 131 only when the hour rule and isFlSet disagree: hours 0 to 4 with nothing
	 * drawn send true, and hour 5 or later with the list drawn sends false. isFlSet flips at send
	 * time, so a second call before the message is handled does not send it again.
	 */
	private void getCurrentTime() {
		if (task_show_block != null) {
			task_show_block.RunFinish();
		}
		
		SimpleDateFormat currentTime = new SimpleDateFormat("HH", Locale.CHINA);
		Date currentDate = new Date();
		int hour = Integer.parseInt(currentTime.format(currentDate));
		Boolean isMode = false;
		if (hour < 5 && hour >= 0) {
			// 代表是5:00以前
			isMode = true;
		}

		if (isMode) {
			if (!isFlSet) {
				Message mst131 = new Message();
				mst131.what = 131;
				mst131.obj = true;
				mHandler.sendMessage(mst131);
				isFlSet = true;
			}
		} else {
			if (isFlSet) {
				Message mst131 = new Message();
				mst131.what = 131;
				mst131.obj = false;
				mHandler.sendMessage(mst131);
				isFlSet = false;
			}
		}

	}

	/**
	 * Visibility state of the Qbb_Expr, Sxj_Expr and Spec_Expr toggles, reset to false when
	 * leaving Expr mode.
	 */
	private boolean isQbbShow = false, isSxjShow = false;

	private boolean isSpecialShow = false;

	/**
	 * Fills both the small header (icon, temperature, rlWeather made visible) and the detached
	 * lyWeather view that OpenWeather puts in its dialog. A reply that parseWeather turns into
	 * null, or a ParseException from ToParse, leaves both unchanged.
	 */
	private void getCurrentWeather(Boolean isClick) {
		MyWebWraper.getInstance().getWeather(mContext, new AbstractAsyncResponseListener(1) {

			@Override
			public void onSuccess(String json) {
				if (task_weather != null) {
					task_weather.RunFinish();
				}

				weather_result wr = weather_result.parseWeather(json);

				if (wr == null) {
					return;
				}

				weather_data wd;

				try {
					wd = wr.ToParse();
				} catch (ParseException e) {
					return;
				}

				weather_today wt = wd.getWeatherToday();

				imgLoader.DisplayImage(wt.getIconUrl(), imgWeatherIcon);
				// Temperature and PM2.5 are cast to int, which drops the fraction, so 23.7 shows
				// as 23℃.
				lbTemper.setText((int) wt.getTemper() + "℃");
				rlWeather.setVisibility(View.VISIBLE);

				// 填充Weather图层数据
				TextView lbToday = (TextView) lyWeather.findViewById(R.id.lbToday);
				ImageView imgWeatherIcon = (ImageView) lyWeather.findViewById(R.id.imgWeatherIcon);
				TextView lbWeatherToday = (TextView) lyWeather.findViewById(R.id.lbWeatherToday);
				TextView lbTemperToday = (TextView) lyWeather.findViewById(R.id.lbTemperToday);
				TextView lbWindToday = (TextView) lyWeather.findViewById(R.id.lbWindToday);
				TextView lbRayToday = (TextView) lyWeather.findViewById(R.id.lbRayToday);
				TextView lbTemper = (TextView) lyWeather.findViewById(R.id.lbTemper);
				TextView lbPM25 = (TextView) lyWeather.findViewById(R.id.lbPM25);

				ListView listView = (ListView) lyWeather.findViewById(R.id.lvWeatherForecast);

				SimpleDateFormat adfDate = new SimpleDateFormat("MM月dd日");

				lbToday.setText("上海  -  " + wt.getWeek() + " " + adfDate.format(wt.getDay()));
				imgLoader.DisplayImage(wt.getIconUrl(), imgWeatherIcon);
				lbWeatherToday.setText("天气：" + wt.getWeatherDesc());
				lbTemperToday.setText("温度：" + wt.getTemper_Range());
				lbWindToday.setText("风向：" + wt.getWind());
				lbRayToday.setText("紫外线：" + wt.getRay());
				lbTemper.setText((int) wt.getTemper() + "℃");
				lbPM25.setText((int) wt.getPM25() + " (" + wt.getPM25Desc() + ")");
				WeatherForecastAdapter adapter = new WeatherForecastAdapter(mContext, wd.getWeatherForecast());
				listView.setAdapter(adapter);
			}

			@Override
			protected void onFailure(Throwable error) {
				if (task_weather != null) {
					task_weather.RunFinish();
				}
			}
		});
	}

	/**
	 * The raw reply is stored under SpecialIssue and passed to loadSpecial before parsing; a reply
	 * Gson cannot read as a list of special_item counts as empty.
	 */
	private void getSpecialIssue() {

		MyWebWraper.getInstance().getSpecialIssue(mContext, new AbstractAsyncResponseListener(1) {

			@Override
			public void onSuccess(String json) {
				if (task_special != null) {
					task_special.RunFinish();
				}
				preferenceUtil.storeDatas("SpecialIssue", json);
				webView.loadUrl("javascript:window.happy.loadSpecial(" + toJsValue(json) + ")");

				List<special_item> specialDataList = new ArrayList<special_item>();
				try {
					specialDataList = new Gson().fromJson(json, new TypeToken<List<special_item>>() {
					}.getType());
				} catch (Exception ex) {
					specialDataList = new ArrayList<special_item>();
				}
				int size = specialDataList.size();
				// btn_emg appears when there are items, and is hidden with its toggle turned off
				// when the list becomes empty while shown. Whenever the toggle is off, Spec_Expr
				// is hidden again after loadSpecial.
				if (size > 0) {
					btn_emg.setVisibility(View.VISIBLE);
				}
				if (size == 0 && isSpecialShow) {
					TextView tv_emg = (TextView) btn_emg.getChildAt(1);
					webView.loadUrl("javascript:window.happy.hideMapLayer('Spec_Expr')");
					tv_emg.setTextColor(getActivity().getResources().getColor(R.color.color_seperate));
					isSpecialShow = false;
					btn_emg.setVisibility(View.GONE);
				}

				if (!isSpecialShow) {
					webView.loadUrl("javascript:window.happy.hideMapLayer('Spec_Expr')");
				}
			}

			@Override
			protected void onFailure(Throwable e) {
				if (task_special != null) {
					task_special.RunFinish();
				}
			}
		});
	}

	private String gisExpr = "";
	private String gisGrou = "";
	private String gisLabel = "";
	private String gisOther = "";

	private static String TYPE_EXPR = "Gis_Expr", TYPE_GROU = "Gis_Grou";

	/**
	 * Two-stage picture lookup: reads imageUrl from a JSON reply and posts message 41 to download
	 * it. An error code, an empty URL, bad JSON or a failure each post message 9; the sender
	 * parameter must be a GisObject.
	 */
	AbstractAsyncResponseListener sxjurl_cb = new AbstractAsyncResponseListener(1) {

		@Override
		protected void onSuccess(String content) {
			if (!ErrorCodeUtil.isError(content)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					Object objpic = jsonObject.getString("imageUrl");
					if (!TextUtils.isEmpty((String) objpic)) {
						sxj_obj pic = new sxj_obj();
						pic.setUrl((String) objpic);
						pic.setName(((GisObject) getSenderParameter()).name);
						Message m = new Message();
						m.what = 41;
						m.obj = pic;
						mHandler.sendMessage(m);
					} else
						mHandler.sendEmptyMessage(9);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(9);
				}
			} else {
				mHandler.sendEmptyMessage(9);
			}

		}

		@Override
		protected void onFailure(Throwable error) {
			mHandler.sendEmptyMessage(9);
		}
	};

	/**
	 * Decodes the stream into the sxj_obj set as sender parameter and posts message 6; an HTTP 404
	 * posts message 61 for the bundled sxj_init image, and any other failure posts message 9.
	 */
	AbstractAsyncResponseListener sxj_cb = new AbstractAsyncResponseListener(AbstractAsyncResponseListener.RESPONSE_TYPE_STREAM) {

		@Override
		public void onSuccess(InputStream inputStream) {
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				sxj_obj url_p = (sxj_obj) getSenderParameter();
				url_p.setImg(bitmap);
				Message msg = new Message();
				msg.what = 6;
				msg.obj = url_p;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(9);
			}
		}

		@Override
		protected void onFailure(Throwable e) {
			if (e instanceof HttpResponseException) {
				HttpResponseException error = (HttpResponseException) e;
				if (error.getStatusCode() == 404) {
					sxj_obj obj = (sxj_obj) getSenderParameter();
					Message m = new Message();
					m.what = 61;
					m.obj = obj;
					mHandler.sendMessage(m);
				} else
					mHandler.sendEmptyMessage(9);
			} else
				mHandler.sendEmptyMessage(9);
		}
	};

	/**
	 * Unlike sxj_cb, builds a new sxj_obj and takes its name from the GisObject sender parameter;
	 * any exception, including a wrong parameter type, posts message 9.
	 */
	AbstractAsyncResponseListener qbb_cb = new AbstractAsyncResponseListener(AbstractAsyncResponseListener.RESPONSE_TYPE_STREAM) {

		@Override
		public void onSuccess(InputStream content) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(content);
				content.close();
				sxj_obj qbbPic = new sxj_obj();
				qbbPic.setImg(bitmap);
				GisObject qb = (GisObject) getSenderParameter();
				qbbPic.setName(qb.name);
				Message m = new Message();
				m.what = 7;
				m.obj = qbbPic;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9);
			}

		}

		@Override
		protected void onFailure(Throwable e) {
			mHandler.sendEmptyMessage(9);
		}
	};

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading navigations the page starts; pages and
			// scripts passed to loadUrl are not affected.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Shows the error description as a short toast.
			Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

	};

	WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	};

	@Override
	public void ShareEnd() {
		btnShare.setVisibility(View.VISIBLE);
	}

	private void OpenWeather() {
		// Shows a cancelable, dark, full-width dialog at alpha 0.7 holding lyWeather, then
		// requests the weather so the view is filled with current data. The layout params are
		// changed after show, once the dialog window exists.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		// 设置对话框是可取消的
		builder.setCancelable(true);
		// 填入创建对话框中
		AlertDialog dialog = builder.create();
		dialog.show();
		getActivity().getWindowManager().getDefaultDisplay();

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.alpha = 0.7f; // 透明度

		dialogWindow.setAttributes(lp);

		// A View can have only one parent, so lyWeather is detached from the previous dialog
		// before it is set again; otherwise Android throws IllegalStateException.
		ViewGroup parent = (ViewGroup) lyWeather.getParent();

		if (parent != null) {
			parent.removeView(lyWeather);
		}

		// 设置内容对话框
		dialogWindow.setContentView(lyWeather);

		getCurrentWeather(true);
	}
}
