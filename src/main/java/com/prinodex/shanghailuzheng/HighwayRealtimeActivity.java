/*
 * Shows a realtime traffic picture for one of two views, KSL or GSL, with its update time.
 * onCreate starts the inherited runnable on a new thread; updateData posts queryRealTraffic,
 * checks errorinfo, then downloads the four pictures named in the reply into mapInfos and their
 * times into timeInfos. showData and the left and right handlers all go through changeImage, which
 * draws the view chosen by iMapIndex and does nothing until both maps exist. Tapping the picture
 * hands the bitmap on display to a zoom dialog.
 */
package com.prinodex.shanghailuzheng;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.jrb.lzj.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HighwayRealtimeActivity extends RefreshActivity {
	private ImageView bgMap;
	private ImageView ksBg;
	private ImageView gsBg;
	private ImageView legendBg;
	private TextView timeView;
	
	private int iMapIndex = 1;
	/**
	 * Keyed by the reply field names GSL, GSM, KSL and KSM; built anew on each update, so null
	 * means no reply has been loaded yet.
	 */
	private Map<String, Bitmap> mapInfos;

	private Map<String, String> timeInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_highway_realtime);
		
		bgMap= (ImageView)findViewById(R.id.map_pic_id);
		ksBg = (ImageView)findViewById(R.id.imageView_HighwayRealtime);
		gsBg = (ImageView)findViewById(R.id.imageView_HighwayRealtime_gs);
		legendBg = (ImageView)findViewById(R.id.legend_pic_id);
		timeView = (TextView)findViewById(R.id.textView_HighwayRealtime2);
		
		Thread updateThread = new Thread(runnable);
		updateThread.start();
	}

	private void changeImage() {
		//数据尚未加载
		if (mapInfos == null || timeInfos == null) {
			return;
		}
		// iMapIndex is 1 for the KSL view and 2 for the GSL view; only leftOnClick and rightOnClick change
		// it.
		if (iMapIndex == 1) {
			Bitmap kslPic= mapInfos.get("KSL");
			bgMap.setImageBitmap(kslPic);
			String timeTitle = timeInfos.get("KSL");
			// A missing time leaves timeTitle null, which blanks the label instead of showing the
			// prefix alone.
			if(timeTitle != null){
				timeTitle = "更新时间: " +  timeTitle;
			}
			timeView.setText(timeTitle);
			
			// Only the overlay for the current view is visible; the legend is shown for either
			// view once data exists.
			ksBg.setVisibility(android.view.View.VISIBLE);
			gsBg.setVisibility(android.view.View.INVISIBLE);
		}else if(iMapIndex == 2){
			Bitmap gslPic= mapInfos.get("GSL");
			bgMap.setImageBitmap(gslPic);
			String timeTitle = timeInfos.get("GSL");
			if(timeTitle != null){
				timeTitle = "更新时间: " +  timeTitle;
			}
			timeView.setText(timeTitle);
			ksBg.setVisibility(android.view.View.INVISIBLE);
			gsBg.setVisibility(android.view.View.VISIBLE);
		}
		legendBg.setVisibility(android.view.View.VISIBLE);
	}


	public void leftOnClick(View view){
		iMapIndex = 1;
		changeImage();
	}

	public void rightOnClick(View view){
		iMapIndex = 2;
		changeImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected boolean updateData() throws Exception {
		// The reply must carry errorinfo and a response object with four picture fields and four
		// matching _TIME fields.
		boolean bResult = false;
    	jsObject = null;

    	MyHttpHelper myHttpHelper = new MyHttpHelper(this);
    	myHttpHelper.startLoading();
    	String strData = myHttpHelper.getDataFromPost("queryRealTraffic", null, false);

    	// A null or empty reply is raised with the error_get_data text.
    	if(null == strData || strData.equals("")){
    		throw new Exception(this.getResources().getString(R.string.error_get_data));
    	}
    	
    	jsObject = new JSONObject(strData);

        if(null == jsObject){
    		throw new Exception(this.getResources().getString(R.string.error_json_parse));
    	}else{
    		String strErrorInfo = jsObject.getString("errorinfo");

    		// errorinfo with any text other than empty or "null" is raised with the server's text,
    		// before any picture is fetched.
    		if(!(null == strErrorInfo || strErrorInfo.equals("") || strErrorInfo.equals("null")))
    		{
    			throw new Exception(strErrorInfo);
    		}else{
    			bResult = true;
    		}
    	}

    	JSONObject jsonObj = jsObject.getJSONObject("response");
        String gslPic = jsonObj.getString("GSL");
        String gslTime = jsonObj.getString("GSL_TIME");
        String gsmPic = jsonObj.getString("GSM");
        String gsmTime = jsonObj.getString("GSM_TIME");
        String kslPic = jsonObj.getString("KSL");
        String kslTime = jsonObj.getString("KSL_TIME");
        String ksmPic = jsonObj.getString("KSM");
        String ksmTime = jsonObj.getString("KSM_TIME");
    	
        mapInfos = new HashMap<String, Bitmap>();
        
        // Each picture field is passed to MyHttpHelper.returnBitMap here, so all four downloads
        // finish before showData can draw.
        mapInfos.put("GSL", MyHttpHelper.returnBitMap(gslPic));
        mapInfos.put("GSM", MyHttpHelper.returnBitMap(gsmPic));
        mapInfos.put("KSL", MyHttpHelper.returnBitMap(kslPic));
        mapInfos.put("KSM", MyHttpHelper.returnBitMap(ksmPic));
        
        timeInfos = new HashMap<String, String>();
        
        timeInfos.put("GSL", gslTime);
        timeInfos.put("GSM", gsmTime);
        timeInfos.put("KSL", kslTime);
        timeInfos.put("KSM", ksmTime);
    	myHttpHelper.endLoading();
        return bResult;
	}

	@Override
	protected boolean showData() throws  Exception{
		changeImage();
		return true;
	}
	
	/**
	 * Does nothing before the first load; otherwise hands the bitmap for the current view over
	 * through the static StaticBitmap.bitMap field, since the dialog call receives only this
	 * activity.
	 */
	public void pictureOnClick_highway(View view)
	{
		if(mapInfos != null)
		{
			if(iMapIndex == 1)
				StaticBitmap.bitMap  = mapInfos.get("KSL");
			if(iMapIndex == 2)
				StaticBitmap.bitMap = mapInfos.get("GSL");
			UIHelper.showImageZoomDialog(this);
		}
	}

}
