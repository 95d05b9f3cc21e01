/*
 * Shows a road-condition map in a WebView page loaded from the app's assets and fills it with 10,
 * 20 or 30 minute traffic predictions from the server. onCreateView reads the GIS JSON layers into
 * strings, exposes MyWebJsInterface with mHandler as JsFacade, and loads Html.html. In mHandler,
 * message 1 with the text Html starts initialization. Message 101 then walks steps 1 to 14, each
 * running one script that names the next LoadStep number, and step 14 requests the 10-minute
 * prediction. Prediction replies arrive as message 2 and are drawn with loadJamData or
 * appendJamData; errors arrive as message 9.
 */
package com.prinodex.shanghailuzheng.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.ImageLoader.ImageLoader;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.ExceptionVo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadsPredictionFragment extends MyBaseFragment implements
		android.view.View.OnClickListener {

	@SuppressWarnings("unused")
	private String TAG = RoadsPredictionFragment.class.getSimpleName();

	/**
	 * Layer names passed into the page's loadMapLayer, addGisClick and showMapLayer calls;
	 * prediction data is drawn on the layer named Gis_Expr.
	 */
	private static String TYPE_EXPR = "Gis_Expr";
	private static String TYPE_GROU = "Gis_Grou";

	private WebView webView;
	private Context mContext;
	/**
	 * Replaced by the version field of each successful prediction reply.
	 */
	private String version_expr = "0";
	private String version_grou = "0";
	private Button btn_mode_change;

	private Boolean bShowExpr = true, bShowGrou = false, isLoaded = false;
	private int level = 0;

	private String gisExpr, gisGrou, gisLabel, gisOther;
	private PreferenceUtil preferenceUtil;
	private Date dJamTime = null;

	/**
	 * Runs on the Looper of the thread that constructs the fragment; it is handed to
	 * MyWebJsInterface and used by the prediction listener, and every javascript: call on webView
	 * is made from here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("msg++++", msg.what + "");
			switch (msg.what) {
			case 1:
				String result = String.valueOf(msg.obj);
				int flag = msg.arg1;
				// Only arg1 0 together with the text Html starts the page; initialize is called
				// with fixed numeric arguments and LoadStep(1).
				if (flag == 0 && result.equals("Html")) {
					webView.loadUrl("javascript:window.happy.initialize(-24000, -26000, 36000, 21000, 1, window.JsFacade.LoadStep(1))");
				}
				break;
			case 2:
				// Built by getRoadsPredictionData: data goes into the script as raw JSON text,
				// while layer_map is quoted as a string.
				Map<String, String> map = (Map<String, String>) msg.obj;
				String data = map.get("data");
				String flagchange = map.get("flag");
				String layer_map = map.get("layer_map");
				String updateTime = map.get("updatetime");
				if (flagchange.equals("1")) {// 替换点位
					webView.loadUrl("javascript:window.happy.loadJamData('"
							+ layer_map + "'," + data + ")");
				} else if (flagchange.equals("2")) {// 添加点位
					webView.loadUrl("javascript:window.happy.appendJamData('"
							+ layer_map + "'," + data + ")");
				}
				// Sent whatever the flag, so it also follows a flag that matched neither branch
				// and drew nothing.
				handler.sendEmptyMessage(10);
				Log.i("RoadsPrediction", "data:" + data);
				break;
			case 3:
				result = String.valueOf(msg.obj);
				showToast(mContext, result);
				break;
			case 9:
				// Common error exit for the prediction request and its parsing: message 10 to the
				// base handler, then the service error.
				handler.sendEmptyMessage(10);
				ShowServiceError();
				break;
			case 101:
				// obj must be an Integer step number; each step's script passes
				// window.JsFacade.LoadStep with the following step number.
				int step = (Integer) msg.obj;
				Log.i("msg___101", step + "");
				switch (step) {
				case 1:
					// Steps 1 to 4 set up the Gis_Grou layer: two label passes from gisLabel, then
					// the gisGrou layer and addGisClick on it.
					webView.loadUrl("javascript:window.happy.initGrouLabel1("
							+ gisLabel + ", window.JsFacade.LoadStep(2))");
					break;
				case 2:
					webView.loadUrl("javascript:window.happy.initGrouLabel2("
							+ gisLabel + ", window.JsFacade.LoadStep(3))");
					break;
				case 3:
					webView.loadUrl("javascript:window.happy.loadMapLayer('"
							+ TYPE_GROU + "'," + gisGrou
							+ ",window.JsFacade.LoadStep(4)"
							+ " )");
					break;
				case 4:
					webView.loadUrl("javascript:window.happy.addGisClick('"
							+ TYPE_GROU + "', window.JsFacade.LoadStep(5))");
					break;
				// Steps 5 to 13 load and show the Gis_Expr layer, add its labels from gisLabel,
				// and add the Sxj_Expr and Qbb_Expr items from gisOther, with addGisClick after
				// the layer and after each item.
				case 5:
					webView.loadUrl("javascript:window.happy.loadMapLayer('"
							+ TYPE_EXPR + "'," + gisExpr
							+ ",window.JsFacade.LoadStep(6)" + " )");
					break;
				case 6:
					webView.loadUrl("javascript:window.happy.addGisClick('"
							+ TYPE_EXPR + "', window.JsFacade.LoadStep(7))");
					break;
				case 7:
					webView.loadUrl("javascript:window.happy.showMapLayer('"
							+ TYPE_EXPR + "', window.JsFacade.LoadStep(8))");
					break;
				case 8:
					webView.loadUrl("javascript:window.happy.initExprLabel("
							+ gisLabel + ",window.JsFacade.LoadStep(9))");
					break;
				case 9:
					webView.loadUrl("javascript:window.happy.showMapLayer('Label_Expr', window.JsFacade.LoadStep(10))");
					break;
				case 10:
					webView.loadUrl("javascript:window.happy.initExprSxj("
							+ gisOther + ",window.JsFacade.LoadStep(11))");
					break;
				case 11:
					webView.loadUrl("javascript:window.happy.addGisClick('Sxj_Expr', window.JsFacade.LoadStep(12))");
					break;
				case 12:
					webView.loadUrl("javascript:window.happy.initExprQbb("
							+ gisOther + ", window.JsFacade.LoadStep(13))");
					break;
				case 13:
					webView.loadUrl("javascript:window.happy.addGisClick('Qbb_Expr', window.JsFacade.LoadStep(14))");
					break;
				case 14:
					// After the last step the 10-minute prediction is requested and its icon
					// selected; this case then falls into default, which only breaks.
					String timeType = "1";
					getRoadsPredictionData(timeType);
					switchIcon(timeType);
					handler.sendEmptyMessage(10);
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Buttons for the three prediction horizons; switchIcon gives the current timeType the icon
	 * without the _pre suffix.
	 */
	private ImageView twenty;
	private ImageView ten;
	private ImageView thirty;
	private String order = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = GetCachedView();
		if (view == null) {
			// Everything below runs only on first inflation; a cached view comes back with its
			// page and layers already loaded.
			mContext = getActivity();
			preferenceUtil = new PreferenceUtil(mContext);
			imgLoader = new ImageLoader(mContext, true);

			view = inflater.inflate(R.layout.fragment_roads_predition, null);
			webView = (WebView) view.findViewById(R.id.webview_cityRoads);
			ten = (ImageView) view.findViewById(R.id.btn_ten);
			twenty = (ImageView) view.findViewById(R.id.btn_twenty);
			thirty = (ImageView) view.findViewById(R.id.btn_thirty);
			ten.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each button sends message 9 to the base handler before requesting, and
					// message 10 follows once the reply has been drawn or has failed.
					String timeType = "1";
					handler.sendEmptyMessage(9);
					getRoadsPredictionData(timeType);
					RoadsPredictionFragment.this.switchIcon(timeType);

				}
			});
			twenty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String timeType = "2";
					handler.sendEmptyMessage(9);
					getRoadsPredictionData(timeType);
					RoadsPredictionFragment.this.switchIcon(timeType);

				}
			});
			thirty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String timeType = "3";
					handler.sendEmptyMessage(9);
					getRoadsPredictionData(timeType);
					RoadsPredictionFragment.this.switchIcon(timeType);

				}
			});
			// webViewClient and chromeClient are field initializers, so they already exist when
			// onCreateView passes them here.
			setWebViewSettings(webView, webViewClient, chromeClient);
			// Exposes MyWebJsInterface to the page as window.JsFacade, the object every step
			// script calls LoadStep on; it is registered before Html.html loads so the page can
			// use it.
			webView.addJavascriptInterface(new MyWebJsInterface(mContext,
					mHandler), "JsFacade");

			filePath = mContext.getFilesDir().getPath() + File.separator;

			DateTimeUtil.getTimeStampS("23:59");
			DateTimeUtil.getTimeStampS("04:59");
			gisFileFolder = filePath + "gis/";
			// The second assignment replaces the first, so gisExpr holds Gis_Expr_AddS26In.json
			// from assets, while the other three layers come from files under gis/ in internal
			// storage.
			gisExpr = PropertiesUtil.getFileContent(gisFileFolder
					+ "Gis_Expr.json");
			gisExpr = PropertiesUtil.getFromAssets(mContext,
					"Gis_Expr_AddS26In.json");
			gisGrou = PropertiesUtil.getFileContent(gisFileFolder
					+ "Gis_Grou.json");
			gisLabel = PropertiesUtil.getFileContent(gisFileFolder
					+ "Gis_Label.json");
			gisOther = PropertiesUtil.getFileContent(gisFileFolder
					+ "Gis_Other.json");
			// The matching message 10 is sent at step 14, or through message 9 if the prediction
			// request fails.
			handler.sendEmptyMessage(9);
			webView.loadUrl("file:///android_asset/Html.html");

			IntentFilter filter = new IntentFilter();
			filter.addAction(PropertiesUtil.ACTION_SHARE_END);

			CacheView(view);
		}
		return view;
	}

	/**
	 * 切换图标
	 * 
	 * @param timeType
	 */
	private void switchIcon(String timeType) {
		// The selected horizon gets the plain icon and the other two the _pre variant: "2" makes
		// twenty plain and ten and thirty _pre. Any other value leaves all three icons unchanged.
		switch (timeType) {
		case "1":
			ten.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_tenminutes_menu));
			twenty.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_twentyminutes_menu_pre));
			thirty.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_thirtyminutes_menu_pre));
			break;
		case "2":
			ten.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_tenminutes_menu_pre));
			twenty.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_twentyminutes_menu));
			thirty.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_thirtyminutes_menu_pre));
			break;
		case "3":
			ten.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_tenminutes_menu_pre));
			twenty.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_twentyminutes_menu_pre));
			thirty.setImageDrawable(getResources().getDrawable(
					R.drawable.maps_icon_thirtyminutes_menu));
			break;
		}

	}

	// 监听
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
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Shows the platform's error description for a failed page load.
			Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError error) {
			super.onReceivedSslError(view, sslErrorHandler, error);
		}

		// Returning true keeps the WebView on the current page, so links the page follows are not
		// loaded.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	};

	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		};

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void RefreshData() {
		super.RefreshData();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

	}

	// 获取10分钟,20分钟,30分钟的预测路况信息
	private void getRoadsPredictionData(String timeType) {
		// Every outcome goes to mHandler: a parsed reply as message 2, and any error as message 9.
		MyWebWraper.getInstance().getRoadsPrediction(mContext, timeType,
				new AbstractAsyncResponseListener(1) {

					@Override
					protected void onSuccess(String result) {
						// A null exception code marks a normal reply; any code, including 5000,
						// ends in message 9.
						ExceptionVo vo = ErrorCodeUtil.ParseToException(result);
						if (vo.getExceptionCode() == null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getString throws JSONException if flag, version, data or
								// serviceUpdateTime is missing, which also ends in message 9.
								String flag = jsonObject.getString("flag");
								version_expr = jsonObject.getString("version");
								// org.json coerces a non-string value to its JSON text, so an
								// array or object here reaches the page as a JavaScript literal.
								String data = jsonObject.getString("data");

								String updateTime = jsonObject
										.getString("serviceUpdateTime");
								Message msg = new Message();
								Map<String, String> map = new HashMap<String, String>();
								map.put("flag", flag);
								map.put("data", data.toString());
								// The reply is always drawn on the Gis_Expr layer, the same name
								// as TYPE_EXPR.
								map.put("layer_map", "Gis_Expr");
								map.put("updatetime", updateTime);
								msg.what = 2;
								msg.obj = map;
								mHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(9);
							}
						} else {
							String code = vo.getExceptionCode();
							if (code.equals("5000")) {
							}
							mHandler.sendEmptyMessage(9);
						}
					}

					@Override
					protected void onFailure(Throwable error) {
						mHandler.sendEmptyMessage(9);
					}

				});
	}

}
