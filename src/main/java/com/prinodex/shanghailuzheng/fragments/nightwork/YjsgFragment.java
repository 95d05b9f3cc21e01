/*
 * Shows a paged list of records for the text in the search box, adding a page each time the list
 * is scrolled to its end. getData asks the web wrapper for the next page, the success callback
 * posts the reply to mHandler, and SetDataSource parses it into row maps in list, which the
 * adapter shows. iPageIndex and iPageCount are shared by these steps: the index counts pages
 * requested, and no request is sent once it equals the server's page total. init and the search
 * button both clear the list and reset the counters before the first request.
 */
package com.prinodex.shanghailuzheng.fragments.nightwork;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.YjsgAdapter;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YjsgFragment extends MyBaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{

	private Context mContext;
	private ListView listView;
	/**
	 * Pages requested so far; getData pre-increments it, so the value sent is the page being
	 * loaded.
	 */
	private int iPageIndex=-1;
	/**
	 * Page total from the last reply, kept at 1 until one arrives.
	 */
	private int iPageCount = 1;
	/**
	 * Row maps shared with the adapter; they are cleared and refilled in place, so the adapter
	 * keeps the same list object.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
	private YjsgAdapter mAdapter;
	private EditText editText;
	private Button btn;
	private String strApplyNo;//检索票号
	
	//现异步线程处理消息
 	private Handler mHandler = new Handler(){
 		@Override
 		public void handleMessage(Message msg) {
 			// Only what 1, posted by getData's success callback, is handled here.
 			if (msg.what == 1) {
 				handler.sendEmptyMessage(10);
 				String response = String.valueOf(msg.obj);
 				SetDataSource(response);
 			}
 		}
 	};
 	
 	/**
 	 * Reads pages, page and rows under the data object. An error reply only shows a toast and a
 	 * malformed reply shows the service error; neither adds rows.
 	 */
 	private synchronized void SetDataSource(String response) {
		if(!TextUtils.isEmpty(response)){
			try {
				if(!ErrorCodeUtil.isError(response)){
					JSONObject jsonObject = new JSONObject(response);
					iPageCount = jsonObject.getJSONObject("data").getInt("pages");
					int iIndex = jsonObject.getJSONObject("data").getInt("page");
					JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						String title = getActivity().getResources().getString(R.string.yjsg_proName)+": "+jo.getString("proName");
						String content = getActivity().getResources().getString(R.string.yjsg_proAddress)+": "+jo.getString("proAddress");
						String begindateDis = jo.getString("begindateDis");
						String enddateDis =jo.getString("enddateDis");
						String date = begindateDis+" ~ "+enddateDis;
						String state = "已备案  ";
						String proNo = jo.getString("proNo");
						// The literal text null counts as no number, so the state then shows the
						// filing text alone.
						if(proNo!=null && !proNo.equals("null") && !proNo.trim().equals("")){
							state = "已备案  "+proNo;
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", title);
						map.put("content", content);
						map.put("date", date);
						map.put("state", state);
						// Numbering assumes ten rows per page: the first row (i 0) of page 3 gives
						// 0+1+(3-1)*10, shown as (21).
						map.put("index", "("+(i+1+(iIndex-1)*10)+")");
						list.add(map);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), ErrorCodeUtil.ParseToException(response).getException(), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ShowServiceError();
			}
		}else{
			handler.sendEmptyMessage(10);
			ShowServiceError();
		}
		// Runs on every path through this method, undoing the disabling done in getData so another
		// search or scroll can send a request.
		btn.setEnabled(true);
		listView.setEnabled(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view is reused as is, so widgets and the adapter are bound only on first
		// inflation, while init runs on every call and reloads from page 1.
		View cachedView = GetCachedView();
		if(cachedView==null){
			cachedView=inflater.inflate(R.layout.fragment_yjsg, null);
			mContext=getActivity();
			editText=(EditText)cachedView.findViewById(R.id.edit_yjsg_no);
			btn=(Button)cachedView.findViewById(R.id.btn_yjsg_search);
			listView=(ListView)cachedView.findViewById(R.id.listview_yjsg);
			mAdapter = new YjsgAdapter(getActivity(), list);
			listView.setAdapter(mAdapter);
			listView.setOnScrollListener(this);
			btn.setOnClickListener(this);
			CacheView(cachedView);
		}
		init();
		return cachedView;
	}
	
	@Override
	protected void init() {
		handler.sendEmptyMessage(9);
		list.clear();
		// Starting at 0, with the old page total cleared, makes the first request ask for page 1.
		iPageIndex=0;
		iPageCount=1;
		bShowLast = false;
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yjsg_search:
			handler.sendEmptyMessage(9);
			list.clear();
			// Starting at 0, with the old page total cleared, makes the first request ask for page 1, as in init.
			iPageIndex=0;
			iPageCount=1;
			bShowLast = false;
			getData();
			break;
		default:
			break;
		}
	}
	
	private synchronized void getData(){
		// The box is read on each request, so text changed after a search is also used for the
		// later pages.
		strApplyNo = editText.getText().toString().trim();
		//判断是否是最后一页了
		if (iPageIndex == iPageCount) {
			// With a page total of 3, any attempt after page 3 returns here; the toast shows while
			// bShowLast is false.
			if(bShowLast == false){
				super.showToast(mContext, "已经是最后一页了");
				handler.sendEmptyMessage(10);
			}
			return;
		}
		// Disabling both controls keeps a click or a scroll from starting a second request while
		// this one is pending.
		btn.setEnabled(false);
		listView.setEnabled(false);
		MyWebWraper.getInstance().getYjsgInfo(getActivity(), ++iPageIndex, strApplyNo, new AbstractAsyncResponseListener(1) {
			@Override
			protected void onSuccess(String response) {
				// The reply is handed over by message, so parsing and list updates run through
				// mHandler rather than inside this callback.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
			
			@Override
			protected void onFailure(Throwable e) {
				// Failure re-enables the controls itself, since SetDataSource is not reached on
				// this path.
				listView.setEnabled(true);
				btn.setEnabled(true);
				handler.sendEmptyMessage(10);
				ShowServiceError();
			}
		});
	}

	/**
	 * Set by onScroll when the last row is in view and read by onScrollStateChanged.
	 */
	boolean isLastRow = false;
	boolean bShowLast = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A request starts only when scrolling comes to rest with the last row in view.
		if(isLastRow == true && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			getData();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list leaves isLastRow as it was.
		if(totalItemCount==0){
			return;
		}
		// For example, first visible 5 plus 6 visible reaches 11 of 11 rows, so the flag is set.
		if(firstVisibleItem + visibleItemCount >= totalItemCount ){
			isLastRow=true;
		}
		else{
			isLastRow=false;
		}
	}

}
