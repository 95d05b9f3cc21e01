/*
 * Shows a queue list loaded once when the screen opens, through RefreshActivity's runnable and
 * handler. updateData posts fixed station parameters and keeps the parsed reply in jsObject.
 * showData, on the main thread, replaces the rows with one per queue entry: the route name with a
 * shortened time, and the queue length, in alternating row layouts.
 */
package com.prinodex.shanghailuzheng;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueueInfoActivity extends RefreshActivity{
	
	private ListView lv_QueueInfo;
	private MySimpleAdapter adapter_QueueInfo;
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_info);
        
        lv_QueueInfo=(ListView)findViewById(R.id.listView_QueueInfo);
        // Station text goes to textView_StationName and queue length to textView_QueueInfo in both
        // row layouts.
        adapter_QueueInfo=new MySimpleAdapter(this, list, new String[]{"station_name","queue_info"}, new int[]{R.id.textView_StationName,R.id.textView_QueueInfo});
        lv_QueueInfo.setAdapter(adapter_QueueInfo);
        
		new Thread(runnable).start();
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	protected boolean updateData() throws Exception {
		jsObject=null;
		
		// The two-string constructor keeps no activity, so this request shows no progress dialog.
		MyHttpHelper myHttpHelper=new MyHttpHelper(null,null);
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// Fixed request values, so every load asks for the same data.
		params.add(new BasicNameValuePair("param.ss_id","31"));
		params.add(new BasicNameValuePair("param.v_no","0"));
		
		String strData=myHttpHelper.getDataFromPost("queryQueueInfo.action", params);
		
		// An empty body, which also covers a non-200 reply, becomes an exception, so the runnable
		// shows the error_get_data text.
		if(strData==null||strData.equals(""))
		{
			throw new Exception(getResources().getString(R.string.error_get_data));
		}
		
		jsObject=new JSONObject(strData);
		if(jsObject==null)
		{
			throw new Exception(getResources().getString(R.string.error_json_parse));
		}

		return true;
	}


	@Override
	protected boolean showData() throws Exception {
		String strErrorInfo=jsObject.getString("errorinfo");
		if(strErrorInfo!=null&&!strErrorInfo.equals("")&&!strErrorInfo.equals("null"))
		{
			throw new Exception(strErrorInfo);
		}
		
		JSONArray jsonObjs=jsObject.getJSONObject("response").getJSONArray("queue");
		if(jsonObjs==null)
		{
			throw new Exception(getResources().getString(R.string.error_json_parse));
		}
		
		// Cleared before adding, so each load replaces the rows rather than appending.
		list.clear();
		
		JSONObject jsonObj;
  		String strStationName="";				
  		String strQueueInfo="";
  		 
		for(int i=0;i<jsonObjs.length();i++)
		{
			jsonObj=(JSONObject)jsonObjs.opt(i);
			// The time arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "MM-dd HH:mm", dropping
			// the year and seconds. A value that cannot be parsed throws, and the handler shows
			// that as a toast.
			SimpleDateFormat dateFormatOrg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			SimpleDateFormat dateFormatNew = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
			Date d=dateFormatOrg.parse(jsonObj.getString("fdt_time"));
			strStationName=jsonObj.getString("rt_name")+" "+dateFormatNew.format(d);				
			strQueueInfo=jsonObj.getString("fint_cfmlength");			
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("station_name", strStationName);
			map.put("queue_info", strQueueInfo);
			// Index 0 is the first row, so the 1st, 3rd and 5th rows on screen use the odd layout
			// and the rest the even one.
			if(i%2==0){
				map.put(MySimpleAdapter.LAYOUTID, R.layout.item_queue_info_odd);
			}
			else{
				map.put(MySimpleAdapter.LAYOUTID, R.layout.item_queue_info_even);
			}
			
			list.add(map);
		}
		adapter_QueueInfo.notifyDataSetChanged();

		return true;
	}

}
