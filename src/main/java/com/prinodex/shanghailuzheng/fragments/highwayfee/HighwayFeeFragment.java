/*
 * Lets the user pick an entry and exit highway and toll gate, then fetches and shows the fee
 * between the two gates. Highway and gate lists come from JSON strings stored in preferences.
 * onClick opens HighWaySegActivity with a map of choices, and onActivityResult stores the chosen
 * ids. The search button sends both gate ids through MyWebWraper. The cb listener hands the reply
 * to mHandler, which parses it into a distance plus sorted key and cost lists for the grid. A
 * highway must be chosen before its gate list opens, and both gate ids must be set before a search
 * runs.
 */
package com.prinodex.shanghailuzheng.fragments.highwayfee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.HighWaySegActivity;
import com.prinodex.shanghailuzheng.adapters.FeeResultAdapter;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.AboutMap.Segment.segment_item;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高速查费
 */
public class HighwayFeeFragment extends MyBaseFragment implements View.OnClickListener {
	private TextView tv_en_hw, tv_en_seg, tv_ex_hw, tv_ex_seg,tv_distance;
	private GridView gridView;
	private Button btn_search;

	private Context mContext;
	private PreferenceUtil preferenceUtil;
	/**
	 * Raw JSON strings read from preferences in initData; str_seg_list is parsed again by every
	 * getSegList call.
	 */
	private String str_hw_list, str_seg_list;
	/**
	 * map_seg_list maps gate name to gate id and is rebuilt each time a highway is chosen or a
	 * gate list is opened.
	 */
	private Map<String, String> map_hw_list, map_seg_list;

	/**
	 * Ids returned by the picker; null or empty means nothing is chosen yet, which the click and
	 * search checks test with TextUtils.isEmpty.
	 */
	private String enRoadId, exRoadId;
	private String ensegmentid, exsegmentid;
	/**
	 * Numeric reply keys in ascending order, their string forms, and the cost for each key at the
	 * same index, so FeeResultAdapter pairs them by position.
	 */
	private List<Integer> mTypeList;
	private List<String> mTypeListResult,mCostList;
	private FeeResultAdapter mAdapter;
	/**
	 * A Handler built with no Looper runs handleMessage on the thread that created the fragment,
	 * where the widgets are updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Message 10 goes to the base class handler on every path that ends a search,
				// pairing the 9 sent before the request.
				handler.sendEmptyMessage(10);
				String str_result = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(str_result)) {
					if (!ErrorCodeUtil.isError(str_result)) {
						gridView.setVisibility(View.VISIBLE);
						JSONObject result = null;
						mTypeList = new ArrayList<Integer>();
						mCostList = new ArrayList<String>();
						try {
							result = new JSONObject(str_result);
							Iterator<String> keyIter = result.keys();//key值迭代器
							String key_item;
							String value_item;
							while (keyIter.hasNext()) {//遍历key值
								key_item = keyIter.next();
								value_item = result.getString(key_item);
								if (key_item.equals("minPathLen")) {
									// The distance arrives in metres; for example "12500" becomes
									// 12.5 in the text view.
									float distance=Float.parseFloat(value_item)/1000;//换算为公里
									tv_distance.setText(String.valueOf(distance));
								}else {
								// Every key other than minPathLen must be an integer string to be
								// parsed here.
								mTypeList.add(Integer.parseInt(key_item));
								}
							}
							//排序key值
							Collections.sort(mTypeList, new Comparator<Integer>() {  
				                public int compare(Integer o1, Integer o2) {  
				                    if (o1 == null || o2 == null) {  
				                        return 0;  
				                    }  
				                    if (o1 > o2) {  
				                        return o1.compareTo(o2);  
				                    } else {  
				                        return o1.compareTo(o2);  
				                    }  
				                }  
				            });
							mTypeListResult=new ArrayList<String>();
							for(Integer item:mTypeList){
								mTypeListResult.add(String.valueOf(item));
							}
							
							// Costs are read back by key after sorting so that each cost lines up
							// with its key in the adapter.
							for(int i=0;i<mTypeListResult.size();i++){
								String cost=result.getString(mTypeListResult.get(i));
								mCostList.add(cost);
							}
							mAdapter=new FeeResultAdapter(mContext,mTypeListResult,mCostList);
							gridView.setAdapter(mAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A reply the error checker flags means no fare data, not a network
						// failure.
						Toast.makeText(mContext, "未查询到费率信息", Toast.LENGTH_SHORT).show();
					}
				} else {
					// An empty reply ends the search as a service error, unlike a reply the error
					// checker flags.
					handler.sendEmptyMessage(10);
					ShowServiceError();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view keeps its widgets and listeners, so only init runs again to reload the
		// preference data.
		View view = GetCachedView();
		if (view == null) {

			view = inflater.inflate(R.layout.fragment_highway_fee, null);
			tv_en_hw = (TextView) view.findViewById(R.id.btn_en_hw);
			tv_en_seg = (TextView) view.findViewById(R.id.btn_en_seg);
			tv_ex_hw = (TextView) view.findViewById(R.id.btn_ex_hw);
			tv_ex_seg = (TextView) view.findViewById(R.id.btn_ex_seg);
			tv_distance=(TextView) view.findViewById(R.id.tv_shortest_hw);
			btn_search = (Button) view.findViewById(R.id.btn_search_hw_fee);
			gridView=(GridView) view.findViewById(R.id.gridview_fee_result);
			tv_en_hw.setOnClickListener(this);
			tv_en_seg.setOnClickListener(this);
			tv_ex_hw.setOnClickListener(this);
			tv_ex_seg.setOnClickListener(this);
			btn_search.setOnClickListener(listener_serach);
			mContext = getActivity();
			preferenceUtil = new PreferenceUtil(mContext);
			CacheView(view);
		}
		init();
		return view;
	}

	@Override
	protected void init() {
		initData();
	}

	@Override
	public void RefreshData() {
		super.RefreshData();
	}

	private void initData() {
		// Empty strings when nothing is stored yet; getSegList then returns an empty map.
		str_hw_list = preferenceUtil.getDatas(PropertiesUtil.DATA_HIGHWAY_LIST, "");
		str_seg_list = preferenceUtil.getDatas(PropertiesUtil.DATA_SEGMENT_LIST, "");
		map_hw_list = PropertiesUtil.setHwList(str_hw_list);
	}

	/**
	 * 
	 * @param id
	 *            高速ID
	 */
	private Map<String, String> getSegList(String id) {

		// Example: items (A, road 5), (B, road 7) and (C, road 5) with id "5" give {A→A's id,
		// C→C's id}. If a name repeats, the last id wins.
		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		List<segment_item> list_items = gson.fromJson(str_seg_list, new TypeToken<List<segment_item>>() {
		}.getType());
		if (list_items == null) {// 收费口列表尚未取到（""）
			return map;
		}
		for (segment_item item : list_items) {
			if (item.getRoadId().equals(id)) {
				String segId = item.getId();
				String segName = item.getName();
				map.put(segName, segId);
			}
		}
		return map;
	}

	@Override
	public void onClick(View v) {
		// Request codes: 1 is the entry highway, 2 the entry gate, 3 the exit highway and 4 the
		// exit gate; onActivityResult uses them to tell the picks apart.
		Intent intent = new Intent(mContext, HighWaySegActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_en_hw:
			bundle.putString("title", "入站高速");
			bundle.putSerializable("data", (Serializable) map_hw_list);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_ex_hw:
			bundle.putString("title", "出站高速");
			bundle.putSerializable("data", (Serializable) map_hw_list);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_en_seg:
			// The gate list depends on the highway id, so it cannot open before a highway is
			// chosen.
			if(!TextUtils.isEmpty(enRoadId)){
			map_seg_list = getSegList(enRoadId);
			bundle.putString("title", "入站收费口");
			bundle.putSerializable("data", (Serializable) map_seg_list);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			}else{
				Toast.makeText(mContext, "请选择入站高速", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_ex_seg:
			if(!TextUtils.isEmpty(exRoadId)){
				map_seg_list = getSegList(exRoadId);
				bundle.putString("title", "出站收费口");
				bundle.putSerializable("data", (Serializable) map_seg_list);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}else{
				Toast.makeText(mContext, "请选择出站高速", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	View.OnClickListener listener_serach = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both gate ids are required; they stay null or empty until picked, or filled by the
			// default in onActivityResult.
			if (!TextUtils.isEmpty(ensegmentid) && !TextUtils.isEmpty(exsegmentid)) {
				handler.sendEmptyMessage(9);
				MyWebWraper.getInstance().getHighwayFee(mContext, ensegmentid, exsegmentid, cb);
			} else {
				Toast.makeText(mContext, "请选择收费站", Toast.LENGTH_SHORT).show();
			}
		}
	};

	AbstractAsyncResponseListener cb = new AbstractAsyncResponseListener(1) {
		@Override
		protected void onSuccess(String content) {
			// The reply is posted to mHandler so that parsing and widget updates run on its
			// thread.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}
		@Override
		protected void onFailure(Throwable error) {
			// A failed request ends the search the same way as an empty reply.
			handler.sendEmptyMessage(10);
			ShowServiceError();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with data is read as a selection. Back in the picker also gives 0
		// (RESULT_CANCELED) but no data; it and any other code leave the current choices unchanged.
		if (resultCode == 0 && data != null) {
			switch (requestCode) {
			case 1:
				// A missing id is stored as empty so that the isEmpty checks block later steps.
				enRoadId = data.getStringExtra("id") == null ? "" : data.getStringExtra("id");
				String hw_name = data.getStringExtra("name") == null ? "选择..." : data.getStringExtra("name");
				tv_en_hw.setText(hw_name);
				//默认取第一个入站收费口
				map_seg_list=getSegList(enRoadId);
				String en_seg_name = map_seg_list.isEmpty() ? "" : map_seg_list.keySet().iterator().next();
				ensegmentid=map_seg_list.get(en_seg_name);
				tv_en_seg.setText(en_seg_name);
				
				break;
			case 2:
				ensegmentid = data.getStringExtra("id") == null ? "" : data.getStringExtra("id");
				String es_name = data.getStringExtra("name") == null ? "选择..." : data.getStringExtra("name");
				tv_en_seg.setText(es_name);
				break;
			case 3:
				exRoadId = data.getStringExtra("id") == null ? "" : data.getStringExtra("id");
				String ex_hw_name = data.getStringExtra("name") == null ? "选择..." : data.getStringExtra("name");
				tv_ex_hw.setText(ex_hw_name);
				//默认取第一个出站收费口
				map_seg_list=getSegList(exRoadId);
				String ex_seg_name = map_seg_list.isEmpty() ? "" : map_seg_list.keySet().iterator().next();
				exsegmentid=map_seg_list.get(ex_seg_name);
				tv_ex_seg.setText(ex_seg_name);
				break;
			case 4:
				exsegmentid = data.getStringExtra("id") == null ? "" : data.getStringExtra("id");
				String ex_name = data.getStringExtra("name") == null ? "选择..." : data.getStringExtra("name");
				tv_ex_seg.setText(ex_name);
				break;

			default:
				break;
			}
		}
	}

}
