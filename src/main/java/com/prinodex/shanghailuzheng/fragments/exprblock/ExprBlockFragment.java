/*
 * Shows expressway closure notices for one day, one notice at a time, with arrow buttons to page
 * through them and a map image from the server. The inflated view is cached and reused, but init
 * runs on every onCreateView and RefreshData, so the data is always fetched again. The data goes
 * from the getRoadClose callback to mHandler as message 1. There it is parsed and de-duplicated
 * into list_result, and the first entry is shown. Message 2 then downloads the map, and message 3
 * puts the decoded bitmap into iv_map. The field iIndex is shared by setData and the arrow
 * handlers.
 */
package com.prinodex.shanghailuzheng.fragments.exprblock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.ExprBlockActivity;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.ExprBlockVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 高架封路
 */
public class ExprBlockFragment extends MyBaseFragment implements View.OnClickListener{

	private ImageView iv_left,iv_right,iv_map;
	private TextView tv_name_gaojia,tv_time_period,tv_name_road,tv_title;
	private TextView tv_msg_time;
	private TextView tv_left,tv_right;
	private RelativeLayout layout;
	private String result,date;
	/**
	 * Position of the notice now shown in list_result. It stays -1 until the first successful
	 * setData, and it only changes when setData succeeds.
	 */
	private int iIndex = -1;
	/**
	 * Map address taken from the first parsed entry, even when that entry is later filtered out of
	 * list_result.
	 */
	private String imgUrl;
	private List<ExprBlockVo> list_result = new ArrayList<ExprBlockVo>();
	/**
	 * De-duplication keys, each made from closeContent, closeCm and roadName joined together. They
	 * are kept in the same order as list_result.
	 */
	private List<String> list_content = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a cached view the findViewById and listener setup is skipped, because the fields
		// still point at that view.
		View view = GetCachedView();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_expr_block, null);

			iv_left = (ImageView) view.findViewById(R.id.img_road_close_left);
			iv_right = (ImageView) view.findViewById(R.id.img_road_close_right);
			tv_left = (TextView) view.findViewById(R.id.tv_road_close_left);
			tv_right = (TextView) view.findViewById(R.id.tv_road_close_right);
			iv_map = (ImageView) view.findViewById(R.id.img_map_mode);

			tv_name_gaojia = (TextView) view.findViewById(R.id.tv_name_gaojia);
			tv_time_period = (TextView) view.findViewById(R.id.tv_time_period);
			tv_name_road = (TextView) view.findViewById(R.id.tv_name_road);
			tv_msg_time = (TextView) view.findViewById(R.id.tv_msg_time);

			layout = (RelativeLayout) view.findViewById(R.id.layout_change_mode);

			iv_left.setOnClickListener(this);
			iv_right.setOnClickListener(this);
			layout.setOnClickListener(this);
			
			//缓存当前View,当返回时不用去重新加载
			CacheView(view);
		}
		init();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
    
	@Override
	public void RefreshData() {
		super.RefreshData();
		if (getActivity() != null) {
			init();
		}
	}
   /**页面初始化*/
    @Override
    protected void init() {
		// Hours 0 to 4 count as part of the previous day. For example, 03:00 asks for yesterday's
		// closures and 05:00 asks for today's.
		int hour = Integer.valueOf(DateTimeUtil.getCurrentHours());
		if(hour < 5 && hour >= 0){
			date = DateTimeUtil.getLastDate();
		}else{
			date = DateTimeUtil.getTodayDate();
		}
		handler.sendEmptyMessage(9);
    	// The response is handed to mHandler rather than handled here, so that parsing and view
    	// updates run through the Handler.
    	MyWebWraper.getInstance().getRoadClose(getActivity(), date, new AbstractAsyncResponseListener(1) {
			@Override
			protected void onSuccess(String response) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
			@Override
			protected void onFailure(Throwable error) {
				handler.sendEmptyMessage(10);
				ShowServiceError();
			}
		});
    }
    
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				result = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(result)) {
					//没有出错
					if (!ErrorCodeUtil.isError(result)) {
						try {
							Gson gson = new Gson();
							List<ExprBlockVo> data = gson.fromJson(result, new TypeToken<List<ExprBlockVo>>(){}.getType());
							// An empty list shows a toast and skips the map download.
							if (data.size() != 0) {
								ExprBlockVo vo = data.get(0);
								imgUrl = vo.getImageUrl();
								list_result.clear();
								list_content.clear();
								for (ExprBlockVo vo_result : data) {
									// Duplicates are judged on the joined key only, so later
									// entries with the same text, position and road are dropped.
									if (list_content.contains(vo_result.getCloseContent() + vo_result.getCloseCm() + vo_result.getRoadName())) {
										continue;
									}
									// Entries without closeContent are skipped and give no key, so
									// they can never block a later entry.
									if (vo_result.getCloseContent() != null) {
										list_result.add(vo_result);
										list_content.add(vo_result.getCloseContent() + vo_result.getCloseCm() + vo_result.getRoadName());
									}
								}
								// If every entry was filtered out, setData(0) fails inside its own
								// try and nothing is shown, yet the map download still goes ahead.
								setData(0);
								
								mHandler.sendEmptyMessage(2);
								
							} else {
								handler.sendEmptyMessage(10);
								Toast.makeText(getActivity(), "没有查询到数据", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(10);
							ShowServiceError();
						}
					} else {
						handler.sendEmptyMessage(10);
						ShowServiceError();
					}
				} else {
					handler.sendEmptyMessage(10);
					ShowServiceError();
				}
				break;
			case 2:
				// The getActivity check stops the download once the fragment is detached. A
				// missing URL is reported as a service error.
				if (!TextUtils.isEmpty(imgUrl) && getActivity()!=null) {
					MyWebWraper.getInstance().getPicBitmaps(getActivity(), imgUrl, new AbstractAsyncResponseListener(AbstractAsyncResponseListener.RESPONSE_TYPE_STREAM) {
						@Override
						public void onSuccess(InputStream istr) {
							try {
								Bitmap bitmap = BitmapFactory.decodeStream(istr);
								// The stream is closed before the bitmap is posted. A failed
								// decode gives null, and case 3 reports that as an error.
								istr.close();
								Message msg = new Message();
								msg.what = 3;
								msg.obj = bitmap;
								mHandler.sendMessage(msg);
							} catch (IOException e) {
								handler.sendEmptyMessage(10);
								ShowServiceError();
							}
						}
						@Override
						protected void onFailure(Throwable error) {
							handler.sendEmptyMessage(10);
							ShowServiceError();
						}
					});
				}else {
					handler.sendEmptyMessage(10);
					ShowServiceError();
				}
				break;
			case 3:
				Bitmap bitmap = (Bitmap) msg.obj;
				// Message 10 is sent before the null check, so it goes out whether or not the
				// image decoded. The case then falls through into default, which only breaks.
				handler.sendEmptyMessage(10);
				if (bitmap!=null) {
					iv_map.setImageBitmap(bitmap);
				}else {
					ShowServiceError();
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * Stepping past either end gives an index outside list_result. setData then throws and
	 * returns, so iIndex stays where it was.
	 */
	public void leftOnClick() {
		setData(iIndex-1);
	}

	public void rightOnClick() {
		setData(iIndex+1);
	}
	
	/**
	 * Any exception stops the update partway and leaves this.iIndex unchanged. For example, a
	 * start date shorter than ten characters fails at substring after the name has already been
	 * set.
	 */
	private void setData(int iIndex) {
		try {
			ExprBlockVo exprBlockVo = list_result.get(iIndex);
			String name = exprBlockVo.getRoadName()+exprBlockVo.getCloseCm();
			tv_name_gaojia.setText(name);
			String date = exprBlockVo.getCloseStartDateDis();
			String time = date + "~" + exprBlockVo.getCloseEndDateDis();
			// Only the first ten characters of the start date are shown, and the end date is not
			// displayed.
			tv_time_period.setText(date.substring(0, 10));
			
			String content = exprBlockVo.getCloseContent();
			tv_name_road.setText(content);
			
			this.iIndex = iIndex;
			// With a single notice, index 0 is both the first and the last, so both arrows are
			// hidden.
			if (this.iIndex == 0) {
				iv_left.setVisibility(View.INVISIBLE);
			}else {
				iv_left.setVisibility(View.VISIBLE);
			}
			if (this.iIndex == list_result.size()-1) {
				iv_right.setVisibility(View.INVISIBLE);
			}else {
				iv_right.setVisibility(View.VISIBLE);
			}
			// The words over the arrows hide with them.
			tv_left.setVisibility(iv_left.getVisibility());
			tv_right.setVisibility(iv_right.getVisibility());
		} catch (Exception e) {
			return;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_road_close_left:
			leftOnClick();
			break;
		case R.id.img_road_close_right:
			rightOnClick();
			break;
		// Opens ExprBlockActivity on top of this screen; the current data is left as it is.
		case R.id.layout_change_mode://切换模式
			startActivity(new Intent(getActivity(),ExprBlockActivity.class));
			break;
		}
	}
}
