/*
 * Shows one road closure at a time from the reply that RoadCloseActivity passes as the
 * jsObjectString extra, with arrows to step through the closeContents entries, plus the closure
 * map image downloaded from the reply's url. onCreate parses the extra into jsObject, shows entry
 * 0 and starts the inherited runnable. updateData downloads the bitmap and showData puts it into
 * the image view, and tapping the image opens a zoom dialog.
 */
package com.prinodex.shanghailuzheng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.jrb.lzj.common.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadCloseMapActivity extends RefreshActivity 
{
	private Bitmap b_MapRoadClose = null;
	private TextView tv_HighwayName;
	private TextView tv_StartTime;
	private TextView tv_EndTime;
	private TextView tv_RoadName;
	private ImageView iv_ArrowLeft;
	private ImageView iv_ArrowRight;
	private ImageView iv_RoadCloseMap;
	/**
	 * Index of the closeContents entry now shown; -1 until setData accepts an index.
	 */
	private int iIndex = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_close_map);
        tv_HighwayName = (TextView)findViewById(R.id.textView_RoadClose_HighWayName);
        tv_StartTime = (TextView)findViewById(R.id.textView_RoadClose_StartTime);
        tv_EndTime = (TextView)findViewById(R.id.textView_RoadClose_EndTime);
        tv_RoadName = (TextView)findViewById(R.id.textView_RoadClose_RoadName);
        iv_ArrowLeft = (ImageView)findViewById(R.id.imageView_ArrowLeftClose);
        iv_ArrowRight = (ImageView)findViewById(R.id.imageView_ArrowRightClose);
        iv_RoadCloseMap = (ImageView)findViewById(R.id.imageView_RoadClose_Map);
        try
        {
			Intent intent = getIntent();
			// If the extra does not parse, the stack trace is printed and neither the first entry
			// nor the download is started.
			jsObject = new JSONObject(intent.getStringExtra("jsObjectString"));
			setData(0);
			new Thread(runnable).start();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    }
	
	private void setData(int iIdx)
	{
		try
		{
			JSONArray jsonObjs = jsObject.getJSONObject("response").getJSONArray("closeContents");
			// Indexes out of range are ignored, so the left arrow at entry 0 and the right arrow
			// at the last entry change nothing.
			if(iIdx < jsonObjs.length() && iIdx >= 0)
			{
				String str = jsonObjs.opt(iIdx).toString();
				// Same split as in the list screen: the text before the marker character is the
				// highway name, and the marker with the rest is the road line.
				int iSplitIndex = str.indexOf("从");
				tv_HighwayName.setText(str.substring(0, iSplitIndex));
				tv_RoadName.setText(str.substring(iSplitIndex));
				String strCloseDate = jsObject.getJSONObject("response").getString("closeDate");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date closeDate = format.parse(strCloseDate);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(closeDate);
			    // Calendar.add carries over month and year ends, so the end date is the day after
			    // closeDate.
			    calendar.add(Calendar.DATE, 1);
			    Date closeNextDate = calendar.getTime();
			    String strCloseNextDate = format.format(closeNextDate);
				// Start is shown as closeDate at 24:00 and end as the following day at 5:00.
				tv_StartTime.setText(strCloseDate + " 24:00");
				tv_EndTime.setText(strCloseNextDate + " 5:00");
				
				iIndex = iIdx;
				// Arrow images show whether a neighbouring entry exists; with a single entry both
				// arrows show the no-next image.
				if(iIndex==0)
					iv_ArrowLeft.setImageResource(R.drawable.arrow_left_close_nonext);
				else
					iv_ArrowLeft.setImageResource(R.drawable.arrow_left_close_hasnext);
				
				if(iIndex==jsonObjs.length()-1)
					iv_ArrowRight.setImageResource(R.drawable.arrow_right_close_nonext);
				else
					iv_ArrowRight.setImageResource(R.drawable.arrow_right_close_hasnext);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        return true;
    }
	
	public void leftOnClick(View view)
	{
		setData(iIndex-1);
	}
	
	public void rightOnClick(View view)
	{
		setData(iIndex+1);
	}
	
	@Override
	protected boolean updateData() throws Exception 
	{
		boolean bRet = true;
		MyHttpHelper myHttpHelper = new MyHttpHelper(this);
		// The bitmap download runs between startLoading and endLoading, and the method returns
		// true without checking the result.
		myHttpHelper.startLoading();
		b_MapRoadClose = MyHttpHelper.returnBitMap(jsObject.getJSONObject("response").getString("url"));
		myHttpHelper.endLoading();
		return bRet;
	}

	@Override
	protected boolean showData() throws Exception 
	{
		iv_RoadCloseMap.setImageBitmap(b_MapRoadClose);
		return true;
	}
	
	public void pictureOnClick(View view)
	{
		if(b_MapRoadClose != null)
		{
			// The bitmap goes into the static field StaticBitmap.bitMap before the zoom dialog
			// opens; with no image loaded yet, no dialog is shown.
			StaticBitmap.bitMap = b_MapRoadClose;
			UIHelper.showImageZoomDialog(this);
		}
	}
}
