/*
 * Lists road-block incidents fetched page by page from queryEmergencies.action, filtered by the
 * road and time chosen in two spinners. onCreate builds the road choices from a resource array
 * plus road rows read from the local database, and keeps each database road's number in
 * mapRoadInfo. searchOnClick resets the paging fields and the list, then starts the inherited
 * runnable on a new thread. Scrolling to the bottom starts it again so the next page is appended.
 * updateData posts the request and stores the parsed reply in jsObject; showData reads that object
 * to update the paging fields and append rows.
 */
package com.prinodex.shanghailuzheng;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoadBlockActivity extends RefreshActivity 
{
	/**
	 * Backing rows for the list adapter, each holding the four display strings under the adapter's
	 * from-keys plus a layout id; rows build up across pages and are cleared only by
	 * searchOnClick.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private ListView lv_RoadBlock = null;
	private Spinner sp_Road = null;
	private Spinner sp_Time = null;
	private MySimpleAdapter adapter_RoadBlock = null;
	private ArrayAdapter<String> aa_Road = null;
	private ArrayAdapter<String> aa_Time = null;
	/**
	 * Maps road name to road number, filled only from database rows, so names taken from the
	 * resource array have no entry here.
	 */
	private Map<String,String> mapRoadInfo = null;
	private String strRoad = "";//道路
	private int iTimeIndex = 0;//时间
	/**
	 * Page number from the last reply; 0 means nothing has loaded yet, which turns off the
	 * end-of-results check in updateData.
	 */
	private int iPageIndex = 0;
	/**
	 * Page to request next, taken from the reply's nextPageIndex; each new search starts again at
	 * 1.
	 */
	private int iPageIndexNext = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_block);
        lv_RoadBlock = (ListView)findViewById(R.id.listView_RoadBlock);
        sp_Road = (Spinner)findViewById(R.id.spinner_Road);
        sp_Time = (Spinner)findViewById(R.id.spinner_Time);
        adapter_RoadBlock = new MySimpleAdapter(this, list, 
        		new String[]{"title" , "time", "reason", "notice"},
        		new int[]{R.id.textView_RoadName_for_block, R.id.textView_Time, R.id.textView_Reason, R.id.textView_Notice});
        lv_RoadBlock.setAdapter(adapter_RoadBlock);
        String[] strRoads = getResources().getStringArray(R.array.arrayRoad);
        List<String> listRoad = new ArrayList<String>();
        listRoad.addAll(Arrays.asList(strRoads));
        
        mapRoadInfo = new HashMap<String, String>();
        MyDBHelper dbHelper = new MyDBHelper(getBaseContext(), "shanghailuzhen_db_2", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only rows whose roadlevel equals the given value are read; their names go after the
        // resource entries, so the resource entries keep their spinner positions.
        Cursor c = db.query("tbl_road_info", null, "roadlevel=?", new String[]{"高速"}, null, null, null);
        for(int i=0; i<c.getCount(); i++)
        {
            c.moveToPosition(i);
            String strRoadName = c.getString(c.getColumnIndex("roadname"));
            String strRoadNumber = c.getString(c.getColumnIndex("roadnumber"));
            mapRoadInfo.put(strRoadName, strRoadNumber);
            listRoad.add(strRoadName);
        }
        // Cursor and database are closed once names and numbers are copied out, since nothing
        // later reads them.
        c.close();
        db.close();
        
        aa_Road = new ArrayAdapter<String>(this, R.layout.spinner, listRoad);
		aa_Road.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_Road.setAdapter(aa_Road);
		
		String[] strTimes = getResources().getStringArray(R.array.arrayTime);
		List<String> listTime = new ArrayList<String>();
		listTime.addAll(Arrays.asList(strTimes));
		aa_Time = new ArrayAdapter<String>(this, R.layout.spinner, listTime);
		aa_Time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_Time.setAdapter(aa_Time);
		
		lv_RoadBlock.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
			}
		});
		
		lv_RoadBlock.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			boolean isLastRow = false;
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	        {
	            // Flags when the last adapter item is on screen; the zero-count guard stops an
	            // empty list from counting as scrolled to the end.
	            if (totalItemCount != 0 && (firstVisibleItem+visibleItemCount)>=totalItemCount)   
	            {   
	                isLastRow = true;   
	            }   
	            else
	            {
	                isLastRow = false;
	            }
	        }
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) 
	        {
	            // Waiting for the idle state loads once per scroll gesture rather than on every
	            // onScroll call, and clearing the flag blocks a second load until the end is
	            // reached again.
	            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
	            {   
	                //加载更多   
	                new Thread(runnable).start();  
	                isLastRow = false;   
	            }    
	        }
		});
		
		// Runs a first search with the spinners' default selections.
		searchOnClick(null);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        return true;
    }
	
	public void searchOnClick(View view)
	{
		// Road and time choice are read only here, so changing a spinner has no effect until the
		// next search.
		strRoad = sp_Road.getSelectedItem().toString();
		iTimeIndex = sp_Time.getSelectedItemPosition();
		iPageIndex = 0;
		iPageIndexNext = 1;
		list.clear();
		adapter_RoadBlock.notifyDataSetChanged();
		// Bumps the inherited request counter before a fresh search is started.
		iRequestNo++;
		new Thread(runnable).start();
	}
	
	@Override
	protected boolean updateData() throws Exception 
	{
		// Worked example: after a reply with page 2 and nextPageIndex 3, page 3 is fetched; once a
		// reply has page 3 and nextPageIndex 3 (or any value from 1 to 3), the string_last message
		// is thrown instead of another request.
		if(iPageIndex>0)
		{
			if(iPageIndexNext>0 && iPageIndexNext<=iPageIndex)
				throw new Exception(getResources().getString(R.string.string_last));
		}
		// Cleared first so that an empty reply leaves no old object behind for showData.
		jsObject = null;
		boolean bRet = false;
		MyHttpHelper myHttpHelper = new MyHttpHelper(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A road filter is sent only for roads that came from the database.
		if(mapRoadInfo.containsKey(strRoad))
			params.add(new BasicNameValuePair("param.roadNumber", mapRoadInfo.get(strRoad)));
		// Time-spinner position 1 limits results to today's date in yyyy-MM-dd form; any other
		// position sends no date.
		if(iTimeIndex == 1)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); 
			params.add(new BasicNameValuePair("param.addTime", dateFormat.format(new Date())));//当前时间
		}
		params.add(new BasicNameValuePair("pagination.pageIndex", String.valueOf(iPageIndexNext)));
		String strData = myHttpHelper.getDataFromPost("queryEmergencies.action", params);
		// True only when the server returned non-empty text that parsed; text that does not parse
		// throws JSONException instead.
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
		// errorinfo counts as absent when null, empty or the literal text "null"; any other value
		// is thrown as the error message.
		if(strErrorInfo != null && !strErrorInfo.equals("") && !strErrorInfo.equals("null"))
			throw new Exception(strErrorInfo);
		else
		{
			// Paging fields are updated before rows are added, so the next updateData check sees
			// this reply's page numbers.
			iPageIndex = jsObject.getJSONObject("response").getInt("page");
			iPageIndexNext = jsObject.getJSONObject("response").getInt("nextPageIndex");
			JSONArray jsonObjs = jsObject.getJSONObject("response").getJSONArray("rows");
			if(jsonObjs != null)
			{
				for(int i=0; i<jsonObjs.length(); i++)
				{
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					String strName = jsonObj.getString("road_name") + " " + 
										getResources().getString(R.string.string_because) + " " + 
										jsonObj.getString("stoptype") + " ";
					String time = getResources().getString(R.string.string_at) + " " + 
										jsonObj.getString("detection_time").replace("T", " ");
					String strReason = getResources().getString(R.string.string_at_mileage_pile) + " " +
										jsonObj.getString("position") + " " +
										getResources().getString(R.string.string_happen_block);
					String strNotice = getResources().getString(R.string.string_notice_plan_time) + " " +
										jsonObj.getString("plan_time").replace("T", " ") + " ";
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("title", strName);
					map.put("time", time);
					map.put("reason", strReason);
					map.put("notice", strNotice);
					// Each row carries its layout id under the adapter's LAYOUTID key.
					map.put(MySimpleAdapter.LAYOUTID, R.layout.item_road_block);
					list.add(map);
				}
			}
			else
			{
				throw new Exception(getResources().getString(R.string.error_json_parse));
			}
			// One notify after all rows of the page are appended.
			adapter_RoadBlock.notifyDataSetChanged();
			bRet = true;
		}
		return bRet;
	}
}
