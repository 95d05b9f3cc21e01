/*
 * Shows road-block records for a date and an optional highway, a page at a time, loading the next
 * page when the list is scrolled to its end. The date comes from a picker dialog and the highway
 * from HighWaySegActivity; both only change the query, and the search button clears the list and
 * reloads from page 1. getData sends the page, date and highway id through the web wrapper, the
 * success callback posts the reply to mHandler, and showData turns its rows into maps for the
 * adapter. iPageIndex and iPageCount decide when no further page is requested.
 */
package com.prinodex.shanghailuzheng.fragments.roadblock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.HighWaySegActivity;
import com.prinodex.shanghailuzheng.MySimpleAdapter;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadBlockInfoFragment extends MyBaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{

	private Context mContext;
	private ListView listView;
	/**
	 * Highway list text read from preferences in init; map_hw_list is parsed from it and handed to
	 * the highway picker.
	 */
	private String str_hw_list;
	/**
	 * Today's date as DateTimeUtil formats it, written to tv_date each time init runs.
	 */
	private String todatyDate;
	/**
	 * Null until a highway is picked, then the returned id or an empty string; it is sent with
	 * every request.
	 */
	private String roadId;
	private String roadName;
	private TextView tv_date;
	private TextView tv_roadName;
	private Button btn_serach;
	private RelativeLayout btn_date;
	private RelativeLayout btn_roadName;
	private Map<String, String> map_hw_list;
	private PreferenceUtil preferenceUtil;
	/**
	 * Row maps shared with the adapter; init builds a new adapter over this same list each time it
	 * runs.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private MySimpleAdapter adapter_RoadBlock;
	
	//现异步线程处理消息
 	private Handler mHandler = new Handler(){
 		@Override
 		public void handleMessage(Message msg) {
 			// Only what 1, posted by getData's success callback, is handled here.
 			if (msg.what == 1) {
 				handler.sendEmptyMessage(10);
 				String response = String.valueOf(msg.obj);
 				showData(response);
 			}
 		}
 	};
 	
 	/**
 	 * Set by onScroll when the last row is in view and read by onScrollStateChanged.
 	 */
 	private boolean isLastRow = false;
 	
 	/**
 	 * Reads pages, page and rows at the top level of the reply. An error reply adds no rows and
 	 * shows no message; a malformed one shows the service error.
 	 */
 	private synchronized void showData(String response) {
		if(!TextUtils.isEmpty(response)){
			try {
 				if(!ErrorCodeUtil.isError(response)){
 					JSONObject jsonObject = new JSONObject(response);
 					iPageCount = jsonObject.getInt("pages");
 		 			int iIndex = jsonObject.getInt("page");
 					JSONArray jsonArray = jsonObject.getJSONArray("rows");
 					for (int i = 0; i < jsonArray.length(); i++) {
 						JSONObject dataObject = (JSONObject) jsonArray.opt(i);
 						//路段名
 						String title = "";
 						// Each part of a row is added only when its key is present, so a row can
 						// end up with an empty title or time.
 						if (dataObject.has("roadName")) {
 							title = dataObject.getString("roadName")+" ";
						}
 						//阻断原因
 						if (dataObject.has("stoptypeDis")) {
 							title = title + mContext.getResources().getString(R.string.string_because)+" "+dataObject.getString("stoptypeDis")+" ";
 						}
 						
 						//监测时间
 						String detectionTime = "";
 	 					// The T between the date and time parts is replaced with a space for
 	 					// display.
 	 					if (dataObject.has("detectionTimeDis")) {
 	 						detectionTime = mContext.getResources().getString(R.string.string_at)
	 								+" "+dataObject.getString("detectionTimeDis").replace("T", " ");
						}
 						
 						String planTime = "";
 						if (dataObject.has("planTimeDis")) {
 							planTime = mContext.getResources().getString(R.string.string_notice_plan_time)+
 									" "+dataObject.getString("planTimeDis").replace("T", " ")+" ";
 						}
 						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", title);
	 					map.put("time", detectionTime);
						map.put("notice", planTime);
						// Numbering assumes ten rows per page: the second row (i 1) of page 2
						// gives 1+1+(2-1)*10, shown as (12).
						map.put("index", "("+(i+1+(iIndex-1)*10)+")");
						// The row's layout id travels in its own map under MySimpleAdapter's
						// LAYOUTID key.
						map.put(MySimpleAdapter.LAYOUTID, R.layout.item_road_block);
						list.add(map);
						// The adapter is notified after each row rather than once after the loop.
						adapter_RoadBlock.notifyDataSetChanged();
 					}
				}
 			} catch (JSONException e) {
				e.printStackTrace();
				ShowServiceError();
 			}
		}else{
			handler.sendEmptyMessage(10);
			ShowServiceError();
		}
		// Runs on every path through this method, undoing the disabling done in getData.
		btn_serach.setEnabled(true);
		listView.setEnabled(true);
	}
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Widgets are found and listeners set only on first inflation; init runs on every call,
		// resetting the date to today and reloading page 1.
		View cachedView = GetCachedView();
		if(cachedView==null){
			cachedView = inflater.inflate(R.layout.fragment_road_block_info, null);
			mContext = getActivity();
			preferenceUtil=new PreferenceUtil(mContext);
			tv_roadName = (TextView)cachedView.findViewById(R.id.tv_roadBlock_roadName);
			tv_date = (TextView)cachedView.findViewById(R.id.tv_roadBlock_date);
			btn_serach = (Button)cachedView.findViewById(R.id.btn_roadBlock_search);
			listView = (ListView)cachedView.findViewById(R.id.listview_roadBlock);
			btn_roadName = (RelativeLayout)cachedView.findViewById(R.id.btn_roadBlock_roadName);
			btn_date = (RelativeLayout)cachedView.findViewById(R.id.btn_roadBlock_date);
			btn_date.setOnClickListener(this);
			btn_roadName.setOnClickListener(this);
			btn_serach.setOnClickListener(this);
			CacheView(cachedView);
		}
		init();
		return cachedView;
	}

	@Override
	protected void init() {
		// Any date picked earlier is replaced by today's each time init runs.
		todatyDate = DateTimeUtil.getTodayDate();
		str_hw_list  = preferenceUtil.getDatas(PropertiesUtil.DATA_HIGHWAY_LIST, "");
		map_hw_list = PropertiesUtil.setHwList(str_hw_list);
		tv_date.setText(todatyDate);
		// The adapter maps the title, time, notice and index keys to the row's four text views.
		adapter_RoadBlock = new MySimpleAdapter(getActivity(), list,
				new String[] { "title", "time", "notice","index" },
				new int[] { R.id.textView_RoadName_for_block,R.id.textView_Time,R.id.textView_Notice,R.id.tbxIndex });
		listView.setAdapter(adapter_RoadBlock);
		listView.setOnScrollListener(this);
		handler.sendEmptyMessage(9);
		list.clear();
		iPageIndex=0;
		iPageCount=1;
		getData();
	}

	private void showDatePicker() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());  
		final DatePicker mDatePicker = new DatePicker(getActivity()); 
		mDatePicker.setSpinnersShown(true); //Spinner模式
		alertDialog.setView(mDatePicker);  
		alertDialog.setTitle("请选择日期"); 
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){ 
		@Override  
		  public void onClick(DialogInterface dialog,int which) 
		  { 
		   // DatePicker months count from 0, so 1 is added; month index 2 is written as 3, with no
		   // zero padding.
		   int month = mDatePicker.getMonth() + 1; 
		   String date = mDatePicker.getYear()+"-"+month+"-"+mDatePicker.getDayOfMonth(); 
		   // Only the shown text changes here; the list reloads when search is pressed.
		   tv_date.setText(date);
		  } 
		});  
		// Cancel closes the dialog and keeps the shown date.
		alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() { 
		@Override  
		   public void onClick(DialogInterface dialog, int which) { 
		  } 
		} );  
		alertDialog.show();  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_roadBlock_date:
			showDatePicker();
			break;
		case R.id.btn_roadBlock_roadName:
			// Request code 1 is the case onActivityResult reads for the picked highway.
			Intent intent = new Intent(mContext, HighWaySegActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "高速选择");
			// The parsed highway map is passed in the bundle under the data key.
			bundle.putSerializable("data",  (Serializable) map_hw_list);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;

		case R.id.btn_roadBlock_search:
			
			handler.sendEmptyMessage(9);
			list.clear();
			// The old page total is cleared, so the first request asks for page 1 again.
			iPageIndex=0;
			iPageCount=1;
			getData();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with non-null data is read.
		if(resultCode==0 && data!=null){
			//获取高速id.
			switch (requestCode) {
			case 1:
				// A missing id becomes empty and a missing name shows the placeholder 选择...; the
				// list is not reloaded until search is pressed.
				roadId = data.getStringExtra("id")==null?"":data.getStringExtra("id");
				roadName = data.getStringExtra("name")==null?"选择...":data.getStringExtra("name");
				tv_roadName.setText(roadName);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A request starts only when scrolling comes to rest with the last row in view; past the
		// last page each such stop shows the toast again.
		if(isLastRow == true && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			getData();
		}
	}

	/**
	 * Pages requested so far; getData pre-increments it, so it also equals the page being loaded.
	 */
	private int iPageIndex=0;
	/**
	 * Starts at 1, and is set back to 1 with each new list, so the first request passes the
	 * last-page check; afterwards it holds the server's page total.
	 */
	private int iPageCount = 1;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list leaves isLastRow as it was.
		if(totalItemCount==0){
			return;
		}
		// For example, first visible 8 plus 3 visible reaches 11 of 11 rows, so the flag is set.
		if(firstVisibleItem + visibleItemCount >= totalItemCount ){
			isLastRow=true;
		}
		else{
			isLastRow=false;
		}
	}
	
	private void getData(){
		//判断是否是最后一页了
		if (iPageIndex == iPageCount) {
			// Reached when pages requested equal the server total: with 3 pages, every attempt
			// after page 3 stops here.
			super.showToast(mContext, "已经是最后一页了");
			handler.sendEmptyMessage(10);
			return;
		}
		// Disabling both controls keeps a second request from starting while this one is pending.
		btn_serach.setEnabled(false);
		listView.setEnabled(false);
		// The date is read from the shown text, so it is whatever init or the picker last wrote.
		String mDate = tv_date.getText().toString();
		// Pre-increment: with iPageIndex at 0 the first request asks for page 1. The shown date and
		// the chosen highway, if any, go with it.
		MyWebWraper.getInstance().getRoadBlockInfo(mContext,++iPageIndex,mDate,roadId,new AbstractAsyncResponseListener(1) {
			@Override
			protected void onSuccess(String response) {
				// The reply is handed over by message, so showData runs through mHandler rather
				// than inside this callback.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
			
			@Override
			protected void onFailure(Throwable e) {
				// Failure re-enables the controls itself, since showData is not reached on this
				// path.
				btn_serach.setEnabled(true);
				listView.setEnabled(true);
				handler.sendEmptyMessage(10);
				ShowServiceError();
			}
		});
	}

}
