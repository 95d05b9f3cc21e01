/*
 * Paged list of messages fetched from the server through RefreshActivity's load cycle.
 * searchOnClick resets paging and clears the rows, then starts the shared runnable. updateData
 * posts the next page index on the worker thread, and showData, on the main thread, reads the page
 * counters and appends rows. Stopping a scroll at the last row loads the following page, so rows
 * build up until the server's next index no longer exceeds the current one.
 */
package com.prinodex.shanghailuzheng;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends RefreshActivity{

	
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private ListView lv_msgList;
	private MySimpleAdapter adapter_msgList;
	/**
	 * iPageIndex is the page last shown and iPageIndexNext the page to request; 0 and 1 mean
	 * nothing has loaded yet.
	 */
	private int iPageIndex=0,iPageIndexNext=1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        
        lv_msgList=(ListView)findViewById(R.id.listView_msgList);
		// Each row map supplies these four keys plus LAYOUTID, which picks the row layout.
		adapter_msgList=new MySimpleAdapter(this, list, new String[]{"title","content","startTime","endTime"}, new int[]{R.id.textView_msg_list_title,R.id.textView_msg_list_content,R.id.textView_msg_list_startTime,R.id.textView_msg_list_endTime});
        lv_msgList.setAdapter(adapter_msgList);
        
        lv_msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
			
		});
        
        lv_msgList.setOnScrollListener(new AbsListView.OnScrollListener(){

            boolean isLastRow = false;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount is 0 while the list is empty, so the flag is left as it was.
				if (totalItemCount != 0) {
					//已滚动到最后一行
					if ((firstVisibleItem + visibleItemCount) >= totalItemCount){
						isLastRow=true;
					}else{
						isLastRow=false;
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//IDLE 就是当listView状态停止时 而且isLastRow为true时候开始加载，并且将isLastRow设置为false
				//scrollState == OnScrollListener.SCROLL_STATE_IDLE  这是指listView已经停止 而没有滑动的状态
				if(isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					new Thread(runnable).start();
					isLastRow=false;
					
				}
			}
        	
        });
        
		// Performs the first page load when the screen opens.
		searchOnClick(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void searchOnClick(View view) { 
		iPageIndex=0;
		iPageIndexNext=1;
		list.clear();
		adapter_msgList.notifyDataSetChanged();
		// Bumping the request number means any load still in flight is discarded and redone from
		// page 1 when it finishes.
		iRequestNo++;
		new Thread(runnable).start();
	}
	

	@Override
	protected boolean updateData() throws Exception {
		boolean bRet=false;
		
		// Skipped before the first page, while iPageIndex is 0. Example: after page 3 with
		// nextPageIndex 3, the next call throws the last-page message, which the runnable sends as
		// FAILURE and which shows as a toast.
		if(iPageIndex>0&&iPageIndexNext>0&&iPageIndexNext<=iPageIndex){
			throw new Exception(getResources().getString(R.string.string_last));
		}
		jsObject=null;
		
		// Built with this activity, so the helper posts LOADING and LOADING_END to this screen's
		// handler and a progress dialog shows during the request.
		MyHttpHelper myHttpHelper=new MyHttpHelper(this);
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagination.pageIndex",String.valueOf(iPageIndexNext)));
		
		String strData=myHttpHelper.getDataFromPost("queryMessage.action", params);

		
		// An empty body, including the one returned for a non-200 reply, leaves bRet false; the
		// runnable then sends FAILURE with no error text, so no toast appears.
		if(strData!=null && !strData.equals(""))
		{
			jsObject=new JSONObject(strData);
			if(jsObject!=null)
			{
				bRet=true;
			}
		}
		
		return bRet;
	}

	@Override
	protected boolean showData() throws Exception {
		boolean bRet=true;
		
		String strErrorInfo=jsObject.getString("errorinfo");
		// The string "null" is treated like an empty value, as a JSON null read with getString
		// comes back that way.
		if(strErrorInfo!=null&&!strErrorInfo.equals("")&&!strErrorInfo.equals("null"))
		{
			throw new Exception(strErrorInfo);
		}
		
		// Stored before the rows are added, so the next updateData checks against the page just
		// shown.
		iPageIndex=jsObject.getJSONObject("response").getInt("page");
    	iPageIndexNext=jsObject.getJSONObject("response").getInt("nextPageIndex");
		
		JSONArray jsonObjs=jsObject.getJSONObject("response").getJSONArray("rows");
		if(jsonObjs==null)
		{
			throw new Exception(getResources().getString(R.string.error_json_parse));
		}
		
		JSONObject jsonObj;
		String title="";				
		String typeDis="";
	  	String content="";				
	  	String startTimeDis="";			
	  	String endTimeDis=""; 
	  	Map<String,Object> map;
		for(int i=0;i<jsonObjs.length();i++)
		{
			jsonObj=(JSONObject)jsonObjs.opt(i);
			
			title=jsonObj.getString("title");				
			typeDis=jsonObj.getString("typeDis");
		  	content=jsonObj.getString("content");				
		  	startTimeDis=jsonObj.getString("startTimeDis");			
		  	endTimeDis=jsonObj.getString("endTimeDis"); 
			 
			map=new HashMap<String,Object>();
			// The type label goes in brackets before the title: typeDis "A" and title "B" give
			// "【A】B".
			map.put("title", "【"+typeDis+"】"+title);
			map.put("content", content);
			map.put("startTime", "发布时间："+startTimeDis);
			map.put("endTime", "截止时间："+endTimeDis);
			map.put(MySimpleAdapter.LAYOUTID, R.layout.item_msg_list);
			// Rows are appended, not replaced, so each page extends the list; only searchOnClick
			// clears it.
			list.add(map);
			 
		}
		
		adapter_msgList.notifyDataSetChanged();
		
		return bRet;
	}
}
