/*
 * Loads the jam ranking served by getGrouRoadJamTop and lists it. init opens the loading box and
 * sends the request. The callback posts the raw body to mHandler, where case 1 parses it with Gson
 * into TopTenInfo items and gives the list view a new RoadTopTenListAdapter.
 */
package com.prinodex.shanghailuzheng.fragments.topten;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.RoadTopTenListAdapter;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.TopTenInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GrouRoadJamTopFragment extends MyBaseFragment {

	private Context mContext;
	private ListView listView;
	private RoadTopTenListAdapter mAdapter;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The box is closed before any parsing, so success and error both end the loading
				// box.
				handler.sendEmptyMessage(10);
				// A null obj becomes the text "null", which passes the empty check. Gson parses it
				// to a null list, so the current adapter is kept. A body that is not a list, such
				// as an error page, is a service error.
				String content = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(content)) {
					Gson gson = new Gson();
					try {
						List<TopTenInfo> list = gson.fromJson(content,
								new TypeToken<List<TopTenInfo>>() {
								}.getType());
						if (list != null) {
							// A new adapter replaces the old one on every response; earlier rows
							// are dropped.
							mAdapter = new RoadTopTenListAdapter(mContext, list);
							listView.setAdapter(mAdapter);
						}
					} catch (JsonSyntaxException e) {
						ShowServiceError();
					}
				} else {
					handler.sendEmptyMessage(10);
					ShowServiceError();
				}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Nothing is cached: every onCreateView inflates a fresh view and calls init, which sends
		// a new request.
		View v = inflater.inflate(R.layout.fragment_jam_top, null);
		mContext = getActivity();
		listView = (ListView) v.findViewById(R.id.listview_jam_top);
		init();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void RefreshData() {
		super.RefreshData();
		// mContext is set only in onCreateView, so a RefreshData call that arrives before the view
		// is created is ignored, and the view's own creation starts the load.
		if (mContext != null) {
			init();
		}
	}

	@Override
	protected void init() {
		handler.sendEmptyMessage(9);
		MyWebWraper.getInstance().getGrouRoadJamTop(mContext,
				new AbstractAsyncResponseListener(1) {
					@Override
					protected void onSuccess(String content) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = content;
						mHandler.sendMessage(msg);
					}

					@Override
					protected void onFailure(Throwable error) {
						// Request failure closes the box and shows the error right here, not
						// through mHandler.
						handler.sendEmptyMessage(10);
						ShowServiceError();
					}
				});
	}

}
