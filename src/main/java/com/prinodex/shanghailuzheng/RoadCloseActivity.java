/*
 * Shows the road closures for one day of the current Monday-to-Sunday week, chosen from a row of
 * seven date cells. onCreate works out the week's Monday, treating times before 05:00 as the
 * previous day, then labels the cells and selects today. clickWeekDay records the chosen cell in
 * iOrgDayIndex, clears the list and starts the inherited runnable. updateData posts that day's
 * date to queryGJFL.action and keeps the reply in jsObject, and showData splits each closure into
 * a place row and a detail row. The chosen cell is highlighted only after a reply or an error, and
 * mapOnClick passes the last error-free reply to RoadCloseMapActivity.
 */
package com.prinodex.shanghailuzheng;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadCloseActivity extends RefreshActivity 
{
	/**
	 * Keys are Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, each mapped to a
	 * one-character label.
	 */
	private static final SparseArray<String> saWeekDay = new SparseArray<String>(){{
        put(1, "日");
        put(2, "一");
        put(3, "二");
        put(4, "三");
        put(5, "四");
        put(6, "五");
        put(7, "六");
    }};
	
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private ListView lv_RoadClose;
	private MySimpleAdapter adapter_RoadClose;
	/**
	 * Monday of the shown week, keeping the time of day when it was computed; cell i shows this
	 * date plus i days.
	 */
	private Date dateStandard;//周一日期
	/**
	 * Index 0 to 6 of the selected cell, counted from Monday; -1 before any selection, so the
	 * first clickWeekDay always loads.
	 */
	private int iOrgDayIndex = -1;
	private ImageView iv_ArrowUp;
	private LinearLayout ll_dategroup;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_close);
        ll_dategroup = (LinearLayout)findViewById(R.id.linearLayout_dategroup);
        lv_RoadClose = (ListView)findViewById(R.id.listView_RoadClose);
        iv_ArrowUp = (ImageView)findViewById(R.id.imageView_ArrowUp);
        adapter_RoadClose = new MySimpleAdapter(this, list, 
        		new String[]{"roadplace" , "roaddetail"},
        		new int[]{R.id.textView_RoadPlace, R.id.textView_RoadDetail});
        lv_RoadClose.setAdapter(adapter_RoadClose);
        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);
        // Before 05:00 the previous calendar day counts as today when choosing the week and the
        // first cell.
        if(c.get(Calendar.HOUR_OF_DAY) < 5)//5点前算前一天
        {
        	c.add(Calendar.DAY_OF_MONTH,-1);
        	now = c.getTime();
        }
        int iWeekDay = c.get(Calendar.DAY_OF_WEEK);
        int iOffset = 0;
        // Days since Monday: DAY_OF_WEEK is 2 on Monday, so Wednesday (4) gives 2 and Sunday (1)
        // gives 6, which makes Sunday the last day of its week.
        if(iWeekDay-2<0)
        	iOffset = 6;
        else
        	iOffset = iWeekDay - 2;
        // At most 6 days, which is 518,400,000 ms and still fits the int product before it is
        // widened to long.
        dateStandard = new Date(now.getTime()-iOffset*24*3600*1000);
        c.setTime(dateStandard);
        
        int i = 0;
        for(i=0; i<7; i++)
        {
        	// Each cell gets its own Calendar value, from which setDate reads the year, month, day
        	// and weekday labels.
        	c.setTime(new Date(dateStandard.getTime()+i*24*3600*1000));
        	setDate(c, i);
        }
        
        for(i=0; i<7; i++)
		{
			// Cells are looked up by resource name with suffixes 1 to 7, so the layout must define
			// relativeLayout_date1 to relativeLayout_date7 plus the matching year, date and
			// weekday text views.
			int iResId = getResources().getIdentifier("relativeLayout_date"+(i+1), "id", "com.prinodex.shanghailuzheng");
			RelativeLayout rl = (RelativeLayout)findViewById(iResId);
			rl.setOnClickListener(new DateOnClickListener(i));
		}
        
        // Selects today's cell, which also starts the first load.
        clickWeekDay(iOffset);
    }
	
	private void clickWeekDay(int iNewDayIndex)
	{
		// Clicking the cell that is already selected does nothing, so no duplicate request is
		// made.
		if(iOrgDayIndex != iNewDayIndex)
		{
			// Only the old highlight is removed here; the new one is applied by showData or
			// showError once the request ends.
			setUnSelected(iOrgDayIndex);
			iOrgDayIndex = iNewDayIndex;
			list.clear();
			adapter_RoadClose.notifyDataSetChanged();
			iRequestNo++;
			new Thread(runnable).start(); 
		}
	}
	
	private void setSelected(int iIndex)
	{
		int iWidth = ll_dategroup.getWidth();
		RelativeLayout.LayoutParams dateGroupParams = (RelativeLayout.LayoutParams)ll_dategroup.getLayoutParams();
		RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)iv_ArrowUp.getLayoutParams();
		// Arrow offset is one seventh of the group width per cell plus 15 px; worked example:
		// width 700 and iOrgDayIndex 2 give the group's left margin plus 100*2 + 15, that is plus
		// 215.
		arrowParams.leftMargin = dateGroupParams.leftMargin + iWidth/7*iOrgDayIndex + 15;
		iv_ArrowUp.setLayoutParams(arrowParams);
		
		int iResId = getResources().getIdentifier("relativeLayout_date"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		RelativeLayout rl = (RelativeLayout)findViewById(iResId);
		// Selected cell gets the highlight background, and its three text views below get the
		// highlight text colour.
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_selected));
		
		iResId = getResources().getIdentifier("textView_year"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		TextView tvYear = (TextView)findViewById(iResId);
		tvYear.setTextColor(0xfff8f184);
		
		iResId = getResources().getIdentifier("textView_date"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		TextView tvDate = (TextView)findViewById(iResId);
		tvDate.setTextColor(0xfff8f184);
		
		iResId = getResources().getIdentifier("textView_weekday"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		TextView tvWeekDay = (TextView)findViewById(iResId);
		tvWeekDay.setTextColor(0xfff8f184);
	}
	
	private void setUnSelected(int iIndex)
	{
		// A negative index, the initial -1, means no cell is selected yet, so there is nothing to
		// reset.
		if(iIndex >= 0)
		{
			int iResId = getResources().getIdentifier("relativeLayout_date"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
			RelativeLayout rl = (RelativeLayout)findViewById(iResId);
			rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date));
			
			iResId = getResources().getIdentifier("textView_year"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
			TextView tvYear = (TextView)findViewById(iResId);
			tvYear.setTextColor(0xffffffff);
			
			iResId = getResources().getIdentifier("textView_date"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
			TextView tvDate = (TextView)findViewById(iResId);
			tvDate.setTextColor(0xffffffff);
			
			iResId = getResources().getIdentifier("textView_weekday"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
			TextView tvWeekDay = (TextView)findViewById(iResId);
			tvWeekDay.setTextColor(0xffffffff);
		}
	}
	
	class DateOnClickListener implements View.OnClickListener
	{
		private int m_iIndex = -1;
		DateOnClickListener(int iIndex)
		{
			m_iIndex = iIndex;
		}
		@Override
		public void onClick(View arg0)
		{
			clickWeekDay(m_iIndex);
		}
	}
	
	private void setDate(Calendar c, int iIndex)
	{
		int iYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int iMonth = c.get(Calendar.MONTH) + 1;
		int iMonthDay = c.get(Calendar.DAY_OF_MONTH);
		int iWeekDay = c.get(Calendar.DAY_OF_WEEK);
		
		int iResId = getResources().getIdentifier("textView_year"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		TextView tvYear = (TextView)findViewById(iResId);
		tvYear.setText(iYear + "年");
		
		iResId = getResources().getIdentifier("textView_date"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		TextView tvDate = (TextView)findViewById(iResId);
		tvDate.setText(iMonth + "月" + iMonthDay + "日");
		
		iResId = getResources().getIdentifier("textView_weekday"+(iIndex+1), "id", "com.prinodex.shanghailuzheng");
		TextView tvWeekDay = (TextView)findViewById(iResId);
		tvWeekDay.setText(getWeekDayString(iWeekDay));
	}
	
	private String getWeekDayString(int iWeekDay)
	{
		String strWeekDay = "";
		// A weekday value not in the map gives an empty label rather than a null lookup.
		if(saWeekDay.indexOfKey(iWeekDay) >= 0)
		{
			strWeekDay = "周" + saWeekDay.get(iWeekDay);
		}
		return strWeekDay;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        return true;
    }
	
	@Override
	protected boolean updateData() throws Exception 
	{
		jsObject = null;
		boolean bRet = false;
		MyHttpHelper myHttpHelper = new MyHttpHelper(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); 
		params.add(new BasicNameValuePair("param.fldataStr", dateFormat.format(
				new Date(dateStandard.getTime()+iOrgDayIndex*24*3600*1000))));
		String strData = myHttpHelper.getDataFromPost("queryGJFL.action", params);
		if(strData != null && !strData.equals(""))
		{
			jsObject = new JSONObject(strData);
			if(jsObject != null)
			{
				bRet = true;
			}
		}
		return bRet;
	}

	@Override
	protected boolean showData() throws Exception 
	{
		boolean bRet = false;
		String strErrorInfo = jsObject.getString("errorinfo");
		// On a server error a single placeholder row is put in the list before the message is
		// thrown.
		if(strErrorInfo != null && !strErrorInfo.equals("") && !strErrorInfo.equals("null"))
		{
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("roadplace", "没有封路信息!");
			map.put("roaddetail", "");
			map.put(MySimpleAdapter.LAYOUTID, R.layout.item_road_close);
			list.add(map);
			adapter_RoadClose.notifyDataSetChanged();
			throw new Exception(strErrorInfo);
		}
		else
		{
			JSONArray jsonObjs = jsObject.getJSONObject("response").getJSONArray("closeContents");
			if(jsonObjs != null)
			{
				for(int i=0; i<jsonObjs.length(); i++)
				{
					// Each closure is one string split at the first occurrence of the marker
					// character: the text before it becomes the place line, and the marker with
					// everything after it becomes the detail line.
					String str = jsonObjs.opt(i).toString();
					int iIndex = str.indexOf("从");
					String strPlace = str.substring(0, iIndex);
					String strDetail = str.substring(iIndex);
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("roadplace", strPlace);
					map.put("roaddetail", strDetail);
					map.put(MySimpleAdapter.LAYOUTID, R.layout.item_road_close);
					list.add(map);
				}
			}
			else
			{
				throw new Exception(getResources().getString(R.string.error_json_parse));
			}
			adapter_RoadClose.notifyDataSetChanged();
			bRet = true;
			// Highlight is applied only after the rows are shown.
			setSelected(iOrgDayIndex);
		}
		return bRet;
	}
	
	@Override
	protected boolean showError(String strErrorInfo)
	{
		// Keeps the highlight in step with the selection even when the load fails.
		setSelected(iOrgDayIndex);
		return super.showError(strErrorInfo);
	}
	
	public void mapOnClick(View view)
	{
		// Opens the map only after a reply without errorinfo; before any reply, or after an error
		// reply, the click is ignored.
		if(jsObject != null)
		{
			try
			{
				// getString throws JSONException when the key is missing; that is caught below and
				// only logged.
				String strErrorInfo = jsObject.getString("errorinfo");
				if(strErrorInfo == null || strErrorInfo.equals("") || strErrorInfo.equals("null"))
				{
					Intent intent = new Intent(getBaseContext(), RoadCloseMapActivity.class);
					// The whole reply is passed as text and is parsed again by the map screen.
					intent.putExtra("jsObjectString", jsObject.toString());
					startActivity(intent);
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
