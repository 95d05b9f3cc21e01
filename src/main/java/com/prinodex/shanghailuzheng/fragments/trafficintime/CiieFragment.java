/*
 * Shows a fixed web page in a WebView with a share button and a small weather badge, and a tap on
 * the badge opens a translucent dialog with fuller weather details. When GetCachedView returns a
 * view, it is returned as is and none of the setup runs again. While the fragment is resumed, a
 * Timer fetches the current weather every 15 minutes, and onPause cancels it. Each successful
 * fetch fills both the badge and the detail layout lyWeather, which is inflated once and moved
 * into each new dialog.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.prinodex.shanghailuzheng.util.MyTimerTask;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.ImageLoader.ImageLoader;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.Weather.weather_data;
import com.prinodex.shanghailuzheng.vo.Weather.weather_result;
import com.prinodex.shanghailuzheng.vo.Weather.weather_today;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;

public class CiieFragment extends MyBaseFragment implements View.OnClickListener{
	
	private WebView webView;
	private Context mContext;
	private LinearLayout btnShare;
	

	private RelativeLayout rlWeather;
	private MyTimerTask task_weather;
	private Timer timer_weather;
	private TextView lbTemper;
	private ImageView imgWeatherIcon;

    LinearLayout lyWeather;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view skips the whole block, so the fields keep the objects bound on the first
		// creation.
		View view = GetCachedView();
		if(view==null){
			mContext = this.getActivity();
			view = inflater.inflate(R.layout.fragment_ciie, null);
			imgLoader = new ImageLoader(mContext, true);
			webView = (WebView)view.findViewById(R.id.webview_disnRoads);
			
			btnShare = (LinearLayout) view.findViewById(R.id.btnShare);

			rlWeather = (RelativeLayout) view.findViewById(R.id.rlWeather);
			imgWeatherIcon = (ImageView) view.findViewById(R.id.imgWeatherIcon);
			lbTemper = (TextView) view.findViewById(R.id.lbTodayTemper);

			// Inflated with no parent so that OpenWeather can later install it as a dialog
			// window's content.
			lyWeather = (LinearLayout)inflater.inflate(R.layout.layout_weather,null);

			btnShare.setOnClickListener(this);
			rlWeather.setOnClickListener(this);

			setWebViewSettings(webView,  webViewClient , chromeClient);
			webView.loadUrl("http://www.traffic-info.example:10080/ciie.html");

			CacheView(view);
		}
		return view;
	
	}

	@Override
    public void onResume() {
        super.onResume();
        // Paired with setWeatherTask(false) in onPause, so polling runs only between resume and
        // pause.
        setWeatherTask(true);
    }

	@Override
	public void RefreshData() {
		super.RefreshData();
	}
	
	WebViewClient webViewClient  =  new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
           
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
        }

        // Returning true reports the URL as handled and nothing else loads it, so links tapped in
        // the page are not followed inside this WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    };
    
    WebChromeClient chromeClient = new WebChromeClient(){
    	@Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
               return super.onJsAlert(view, url, message, result);
            }
    	
    
    };

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnShare:
			// Sharing is only requested here as a broadcast; a receiver registered for this action
			// does the work.
			Intent intntShare = new Intent(PropertiesUtil.ACTION_SHARE_TO_WX);
			mContext.sendBroadcast(intntShare);
			break;
		case R.id.rlWeather:
			OpenWeather();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		setWeatherTask(false);
	}

	/**
	 * The old timer and task are cancelled first, so repeated resumes never leave two timers
	 * polling; cancelling needs both to be non-null.
	 */
	private void setWeatherTask(Boolean bShow){
		if(timer_weather!=null&&task_weather!=null){
			timer_weather.cancel();
			timer_weather.purge();
			timer_weather = null;
			task_weather.cancel();
			task_weather = null;
		}
		if(bShow)
		{
			timer_weather = new Timer();
			task_weather = new MyTimerTask(){
				@Override
				public void actrun() {
					getCurrentWeather(false);
				}
			};
			// A delay of 0 fetches at once, then every 15*60*1000 = 900000 ms, which is 15
			// minutes.
			timer_weather.schedule(task_weather, 0, 15*60*1000);
		}
	}
	private void getCurrentWeather(Boolean isShow){
		MyWebWraper.getInstance().getWeather(mContext, new AbstractAsyncResponseListener(1) {
			@Override
			public void onSuccess(String content) {
				// RunFinish is called on both success and failure, before any parsing, so the task
				// hears back even when the content turns out to be unusable.
				if(task_weather!=null)
					task_weather.RunFinish();
				weather_result wrslt = weather_result.parseWeather(content);
				// An unparsable response or a ParseException returns quietly and leaves the badge
				// and the dialog showing the last good values.
				if(wrslt==null)
					return;
				weather_data wda;
				try {
					wda = wrslt.ToParse();
				} catch (ParseException e) {
					return;
				}
				weather_today wct = wda.getWeatherToday();
				imgLoader.DisplayImage(wct.getIconUrl(), imgWeatherIcon);
				// The int cast drops the fraction, so 23.7 is shown as "23℃".
				lbTemper.setText(((int)wct.getTemper())+"℃");
				rlWeather.setVisibility(View.VISIBLE);

				TextView lbToday = (TextView)lyWeather.findViewById(R.id.lbToday);
				ImageView imgToday = (ImageView)lyWeather.findViewById(R.id.imgWeatherIcon);
				TextView lbWeatherToday = (TextView)lyWeather.findViewById(R.id.lbWeatherToday);
				TextView lbTemperToday = (TextView)lyWeather.findViewById(R.id.lbTemperToday);
				TextView lbWindToday = (TextView)lyWeather.findViewById(R.id.lbWindToday);
				TextView lbRayToday = (TextView)lyWeather.findViewById(R.id.lbRayToday);
				// This local hides the field of the same name; it is the temperature label inside
				// the dialog layout, not the badge.
				TextView lbTemper = (TextView)lyWeather.findViewById(R.id.lbTemper);
				TextView lbPM25 = (TextView)lyWeather.findViewById(R.id.lbPM25);
				ListView lvForecast = (ListView)lyWeather.findViewById(R.id.lvWeatherForecast);
				// The pattern pads month and day to two digits, so 5 March becomes "03月05日".
				SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
				lbToday.setText("上海  -  "+wct.getWeek()+" "+formatter.format(wct.getDay()));
				imgLoader.DisplayImage(wct.getIconUrl(), imgToday);
				lbWeatherToday.setText("天气："+wct.getWeatherDesc());
				lbTemperToday.setText("温度："+wct.getTemper_Range());
				lbWindToday.setText("风向："+wct.getWind());
				lbRayToday.setText("紫外线："+wct.getRay());
				lbTemper.setText(((int)wct.getTemper())+"℃");
				lbPM25.setText(((int)wct.getPM25())+" ("+wct.getPM25Desc()+")");
				lvForecast.setAdapter(new WeatherForecastAdapter(mContext, wda.getWeatherForecast()));
			}

			@Override
			protected void onFailure(Throwable error) {
				if(task_weather!=null)
					task_weather.RunFinish();
			}
		});
	}
	
private void OpenWeather(){

		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		ad.setCancelable(true);
		final Dialog dlg = ad.create();
		dlg.show();
		Display disp = getActivity().getWindowManager().getDefaultDisplay();//得到屏幕对象

		
		Window wd = dlg.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
		// Alpha applies to the whole dialog window, making it 70% opaque over the page.
		lp.alpha = 0.7f;
		wd.setAttributes(lp);
		// A view can have only one parent, and lyWeather is reused by every dialog, so it must be
		// detached from the previous dialog before setContentView or adding it fails.
		ViewParent prt = lyWeather.getParent();
		if(prt!=null){
			((ViewGroup)prt).removeView(lyWeather);
		}

		wd.setContentView(lyWeather);
		// Fetches at once so the dialog is refreshed; until the response arrives it shows whatever
		// the last fetch wrote into lyWeather.
		getCurrentWeather(true);

	}
}
