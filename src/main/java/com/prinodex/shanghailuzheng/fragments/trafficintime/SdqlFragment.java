/*
 * Shows the traffic status of each direction of twelve tunnels as a list of rows, each with two
 * coloured arrows. init resets every tunnel to status 1 in JamResult, sends message 9 to the
 * inherited handler and requests city jam data with cityJamCallback. On success the callback
 * overwrites both directions of each tunnel from paired keys in the response, trims the update
 * time and posts 1 to mHandler, which rebuilds the adapter and the time label. A parse failure, an
 * error response or a request failure posts 2 instead, which leads to ShowServiceError.
 * RefreshData reruns init only after onCreateView has set mContext.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.JamVo;
import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * 隧道情况Fragment
 */
public class SdqlFragment extends MyBaseFragment
{
	private ListView listView;

	/**
	 * Set in onCreateView from getActivity(); RefreshData treats null here as "view not built yet"
	 * and skips loading.
	 */
	private Context mContext;
	/**
	 * Shows the time part kept in UpdateTime after each successful load.
	 */
	private TextView lbJamTime;

	private Handler mHandler;

	{
		// Created in an instance initializer, so it is bound to the looper of the thread that
		// constructs the fragment; the callback below only posts codes 1 and 2 here instead of
		// touching views itself.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:// 刷新隧道列表
						// 查询结束
						handler.sendEmptyMessage(10);
						// A fresh adapter copies JamResult's current key order into its name
						// array, so row order follows HashMap iteration order, not the order used
						// in init.
						adapter = new MyAdapter(mContext, JamResult);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
                        // UpdateTime is the substring written by the callback just before it
                        // posted message 1.
                        lbJamTime.setText("当前路况时间："+UpdateTime);
						break;
                    case 2:
					// 服务异常
					handler.sendEmptyMessage(10);
					// Reached for an error response, a parse exception or a request failure; the
					// list keeps whatever adapter it had.
					ShowServiceError();
					break;
				default:
					break;
				}
			}
		};
	}

    /*
     * 隧道路况 隧道名 -> {方向0状态, 方向1状态}
     */
    HashMap<String, int[]> JamResult = new HashMap<String, int[]>();

    //路况更新时间
    String UpdateTime="";


	/**
	 * Each tunnel maps to two response keys, the first filling index 0 and the second index 1; a
	 * missing key falls back to 1. Example: data holding "DPLSD" as 3 and no "DPLSX" makes 打浦路隧道
	 * {3, 1}.
	 */
	AbstractAsyncResponseListener cityJamCallback = new AbstractAsyncResponseListener(
			1)
	{

		@Override
		protected void onSuccess(String response)
		{
			// Error responses skip parsing entirely and go straight to the error message.
			if (!ErrorCodeUtil.isError(response))
			{
				try
				{
					// Every JamResult.get below assumes init has already put that tunnel's name; a
					// missing name throws NullPointerException, which the catch turns into message
					// 2.
					JamVo result = JsonUtil.parseToObject(response,
                                                                  JamVo.class);
                    // getAsInt throws for a non-numeric value; arrays written before that point
                    // keep their new values, and the map is shared with the current adapter,
                    // though the list is not refreshed.
                    JsonElement icon_dplsd= result.getData().get(
                            "DPLSD");
                    JsonElement icon_dplsx= result.getData().get(
                            "DPLSX");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_dplsd!=null)
                        JamResult.get("打浦路隧道")[0] = icon_dplsd.getAsInt();
                    else
                        JamResult.get("打浦路隧道")[0] =1;
                    if (icon_dplsx!=null)
                        JamResult.get("打浦路隧道")[1] = icon_dplsx.getAsInt();
                    else
                        JamResult.get("打浦路隧道")[1] =1;

                    JsonElement icon_dlsd= result.getData().get(
                            "DLSD");
                    JsonElement icon_dlsx= result.getData().get(
                            "DLSX");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_dlsd!=null)
                        JamResult.get("大连路隧道")[0] = icon_dlsd.getAsInt();
                    else
                        JamResult.get("大连路隧道")[0] =1;
                    if (icon_dlsx!=null)
                        JamResult.get("大连路隧道")[1] = icon_dlsx.getAsInt();
                    else
                        JamResult.get("大连路隧道")[1] =1;

                    JsonElement icon_fxsb= result.getData().get(
                            "FXSB");
                    JsonElement icon_fxsn= result.getData().get(
                            "FXSN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_fxsb!=null)
                        JamResult.get("复兴东路隧道")[0] = icon_fxsb.getAsInt();
                    else
                        JamResult.get("复兴东路隧道")[0] =1;
                    if (icon_fxsn!=null)
                        JamResult.get("复兴东路隧道")[1] = icon_fxsn.getAsInt();
                    else
                        JamResult.get("复兴东路隧道")[1] =1;

                    JsonElement icon_jgsd= result.getData().get(
                            "JGSD");
                    JsonElement icon_jgsx= result.getData().get(
                            "JGSX");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_jgsd!=null)
                        JamResult.get("军工路隧道")[0] = icon_jgsd.getAsInt();
                    else
                        JamResult.get("军工路隧道")[0] =1;
                    if (icon_jgsx!=null)
                        JamResult.get("军工路隧道")[1] = icon_jgsx.getAsInt();
                    else
                        JamResult.get("军工路隧道")[1] =1;

                    JsonElement icon_lylsb= result.getData().get(
                            "LYLSB");
                    JsonElement icon_lylsn= result.getData().get(
                            "LYLSN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_lylsb!=null)
                        JamResult.get("龙耀路隧道")[0] = icon_lylsb.getAsInt();
                    else
                        JamResult.get("龙耀路隧道")[0] =1;
                    if (icon_lylsn!=null)
                        JamResult.get("龙耀路隧道")[1] = icon_lylsn.getAsInt();
                    else
                        JamResult.get("龙耀路隧道")[1] =1;

                    JsonElement icon_rmlsb= result.getData().get(
                            "RMLSB");
                    JsonElement icon_rmlsn= result.getData().get(
                            "RMLSN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_rmlsb!=null)
                        JamResult.get("人民路隧道")[0] = icon_rmlsb.getAsInt();
                    else
                        JamResult.get("人民路隧道")[0] =1;
                    if (icon_rmlsn!=null)
                        JamResult.get("人民路隧道")[1] = icon_rmlsn.getAsInt();
                    else
                        JamResult.get("人民路隧道")[1] =1;

                    JsonElement icon_szsb= result.getData().get(
                            "SZSB");
                    JsonElement icon_szsn= result.getData().get(
                            "SZSN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_szsb!=null)
                        JamResult.get("上中路隧道")[0] = icon_szsb.getAsInt();
                    else
                        JamResult.get("上中路隧道")[0] =1;
                    if (icon_szsn!=null)
                        JamResult.get("上中路隧道")[1] = icon_szsn.getAsInt();
                    else
                        JamResult.get("上中路隧道")[1] =1;

                    JsonElement icon_a20sdw= result.getData().get(
                            "A20SDW");
                    JsonElement icon_a20sdn= result.getData().get(
                            "A20SDN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_a20sdw!=null)
                        JamResult.get("外环隧道")[0] = icon_a20sdw.getAsInt();
                    else
                        JamResult.get("外环隧道")[0] =1;
                    if (icon_a20sdn!=null)
                        JamResult.get("外环隧道")[1] = icon_a20sdn.getAsInt();
                    else
                        JamResult.get("外环隧道")[1] =1;

                    JsonElement icon_xznsd= result.getData().get(
                            "XZNSD");
                    JsonElement icon_xznsx= result.getData().get(
                            "XZNSX");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_xznsd!=null)
                        JamResult.get("西藏南路隧道")[0] = icon_xznsd.getAsInt();
                    else
                        JamResult.get("西藏南路隧道")[0] =1;
                    if (icon_xznsx!=null)
                        JamResult.get("西藏南路隧道")[1] = icon_xznsx.getAsInt();
                    else
                        JamResult.get("西藏南路隧道")[1] =1;

                    JsonElement icon_xysb= result.getData().get(
                            "XYSB");
                    JsonElement icon_xysn= result.getData().get(
                            "XYSN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_xysb!=null)
                        JamResult.get("翔殷路隧道")[0] = icon_xysb.getAsInt();
                    else
                        JamResult.get("翔殷路隧道")[0] =1;
                    if (icon_xysn!=null)
                        JamResult.get("翔殷路隧道")[1] = icon_xysn.getAsInt();
                    else
                        JamResult.get("翔殷路隧道")[1] =1;

                    JsonElement icon_xjlsd= result.getData().get(
                            "XJLSD");
                    JsonElement icon_xjlsx= result.getData().get(
                            "XJLSX");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_xjlsd!=null)
                        JamResult.get("新建路隧道")[0] = icon_xjlsd.getAsInt();
                    else
                        JamResult.get("新建路隧道")[0] =1;
                    if (icon_xjlsx!=null)
                        JamResult.get("新建路隧道")[1] = icon_xjlsx.getAsInt();
                    else
                        JamResult.get("新建路隧道")[1] =1;

                    JsonElement icon_ydsb= result.getData().get(
                            "YDSB");
                    JsonElement icon_ydsn= result.getData().get(
                            "YDSN");
                    //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
                    if (icon_ydsb!=null)
                        JamResult.get("延安东路隧道")[0] = icon_ydsb.getAsInt();
                    else
                        JamResult.get("延安东路隧道")[0] =1;
                    if (icon_ydsn!=null)
                        JamResult.get("延安东路隧道")[1] = icon_ydsn.getAsInt();
                    else
                        JamResult.get("延安东路隧道")[1] =1;

                    // Keeps characters from index 11 to the end; a 19-character value yields its
                    // last 8 characters. A value shorter than 11 characters or a null throws,
                    // which the catch turns into message 2.
                    UpdateTime=result.getServiceUpdateTime().substring(11,result.getServiceUpdateTime().length());

					// Posted only after all twelve tunnels and the time parsed without an
					// exception.
					mHandler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception while parsing is printed and then reported the same way as an
					// error response.
					mHandler.sendEmptyMessage(2);
				}
			}
			else
			{
				mHandler.sendEmptyMessage(2);
			}
		}

		@Override
		protected void onFailure(Throwable t)
		{
			// Network or request failures share the error path with bad responses.
			mHandler.sendEmptyMessage(2);
		}
	};

	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A cached view skips inflation and init, so returning to this tab does not reload here;
		// RefreshData does the reload instead.
		View rootView = GetCachedView();
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_sdql, null);
			// Must be set before init, which passes it to the request.
			mContext = getActivity();
			/* listview */
			listView = (ListView) rootView.findViewById(R.id.list_pullref_sdql);
            lbJamTime=(TextView) rootView.findViewById(R.id.lbJamTime);
			/* 初始化隧道路况 */
			init();
			// Cached only after init has started the first load.
			CacheView(rootView);
		}
		return rootView;
	}

	/**
	 * The twelve fresh arrays replace any values from an earlier load, so a tunnel missing from
	 * the next response still shows 1 rather than a stale status.
	 */
	@Override
	protected void init()
	{
		// 开始查询
		handler.sendEmptyMessage(9);

        //十二条隧道
        JamResult.put("打浦路隧道",new int[]{1,1});
        JamResult.put("大连路隧道",new int[]{1,1});
        JamResult.put("复兴东路隧道",new int[]{1,1});
        JamResult.put("军工路隧道",new int[]{1,1});
        JamResult.put("龙耀路隧道",new int[]{1,1});
        JamResult.put("人民路隧道",new int[]{1,1});
        JamResult.put("上中路隧道",new int[]{1,1});
        JamResult.put("外环隧道",new int[]{1,1});
        JamResult.put("西藏南路隧道",new int[]{1,1});
        JamResult.put("翔殷路隧道",new int[]{1,1});
        JamResult.put("新建路隧道",new int[]{1,1});
        JamResult.put("延安东路隧道",new int[]{1,1});
		// Started last, so the callback always finds all twelve keys in JamResult.
		MyWebWraper.getInstance().getCityJamExpr(mContext, "0", cityJamCallback);
	}

	/**
	 * Holds a row's three child views on the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder
	{

        TextView tv_road;

        ImageView iv_right;

        ImageView iv_left;

	}

    /**
     * One row per key of the map it was given, reading both direction statuses live from that map.
     */
    private class MyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        private HashMap<String, int[]> mRecords;

        private String[] roadNames;

        private String mTime;

        public MyAdapter(Context context, HashMap<String, int[]> records)
        {
            mInflater = LayoutInflater.from(context);
            mRecords = records;
            // A snapshot of the keys; getCount reads the live map size, so the two agree only
            // while the key set stays the same, which holds because init re-puts the same twelve
            // names.
            roadNames = mRecords.keySet().toArray(new String[0]);
        }

        public int getCount()
        {
            return mRecords.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.list_item_sdql, null);
                holder = new ViewHolder();

                holder.tv_road=(TextView)convertView.findViewById(R.id.item_tv_road_name);
                holder.iv_right=(ImageView)convertView.findViewById(R.id.item_iv_right);
                holder.iv_left=(ImageView)convertView.findViewById(R.id.item_iv_left);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // position indexes the snapshot, so row order is fixed for this adapter's lifetime.
            String road = roadNames[position];
            // Index 1 colours iv_left with the right-arrow drawables, and index 0 below colours
            // iv_right with the left-arrow drawables.
            int right=Integer.valueOf(mRecords.get(road)[1]);
            int left=Integer.valueOf(mRecords.get(road)[0]);
            System.out.println("rDir:"+right+"--lDir:"+left);

            holder.tv_road.setText(road);
            //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
            switch (right)
            {
                case 1:
                    holder.iv_left.setBackgroundResource(R.drawable.sdql_right_green);
                    break;
                case 2:
                    holder.iv_left.setBackgroundResource(R.drawable.sdql_right_yellow);
                    break;
                case 3:
                    holder.iv_left.setBackgroundResource(R.drawable.sdql_right_red);
                    break;
                case 4:
                    holder.iv_left.setBackgroundResource(R.drawable.sdql_right_purple);
                    break;
                case 9:
                    holder.iv_left.setBackgroundResource(R.drawable.sdql_right_grey);
                    break;
                // A status outside 1, 2, 3, 4 and 9 sets nothing, so a recycled row keeps the
                // background from its previous use.
                default:
                    break;
            }

            //1畅通、2缓行、3拥堵、4严重拥堵、9未监测
            switch (left)
            {
                case 1:
                    holder.iv_right.setBackgroundResource(R.drawable.sdql_left_green);
                    break;
                case 2:
                    holder.iv_right.setBackgroundResource(R.drawable.sdql_left_yellow);
                    break;
                case 3:
                    holder.iv_right.setBackgroundResource(R.drawable.sdql_left_red);
                    break;
                case 4:
                    holder.iv_right.setBackgroundResource(R.drawable.sdql_left_purple);
                    break;
                case 9:
                    holder.iv_right.setBackgroundResource(R.drawable.sdql_left_grey);
                    break;
                default:
                    break;
            }

            return convertView;
        }


    }


	@Override
	public void onResume()
	{
		super.onResume();
	}


	/**
	 * Called by the parent right after its transaction commit, which only schedules the change; on
	 * the first visit mContext is still null, so only onCreateView loads, while later visits
	 * reload through init.
	 */
	@Override
	public void RefreshData()
	{
		super.RefreshData();
		if (mContext != null)
		{
			init();
		}
	}

}
