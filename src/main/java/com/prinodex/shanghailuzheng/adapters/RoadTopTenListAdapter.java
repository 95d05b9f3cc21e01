/*
 * Binds a ranked list of roads. Each row shows the road name, its current and average congestion
 * values, a status color strip and a trend icon. Rows are recycled through the inner ViewHolder
 * kept in the row tag. The issue state picks the strip color, and the trend code string picks one
 * of nine icons.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.vo.TopTenInfo;

import java.util.List;

public class RoadTopTenListAdapter extends BaseAdapter {

	private List<TopTenInfo> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The status color of the row being bound: 0 (transparent) for a state other than 1, 2 or 3.
	 */
	private int roadColor;

	public RoadTopTenListAdapter(Context context, List<TopTenInfo> list) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to bind one.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row gives null here and 0 from getItemId, so an item click's id cannot tell rows
		// apart.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// Inflated with no parent, so layout params from the item's root are not applied.
			convertView = mInflater.inflate(R.layout.list_item_paihang, null);

			holder = new ViewHolder();
			holder.view = convertView.findViewById(R.id.view_status);
			holder.tv_roadName = (TextView) convertView
					.findViewById(R.id.tv_ph_roadName);
			holder.tv_roadCur = (TextView) convertView
					.findViewById(R.id.tv_ph_roadCur);
			holder.tv_roadRefer = (TextView) convertView
					.findViewById(R.id.tv_ph_roadRefer);
			holder.iv_roadTrend = (ImageView) convertView
					.findViewById(R.id.iv_ph_roadTrend);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String roadName = mList.get(position).getRoadName();
		String roadCur = mList.get(position).getCurJam();
		String roadRefer = mList.get(position).getAvgJam();
		String roadTrend = mList.get(position).getTrendJam();

		// Issue state 1, 2 or 3 picks the status strip color; any other state leaves it transparent.
		switch (mList.get(position).getIssueState()) {
		case 1:
			roadColor = mContext.getResources().getColor(R.color.item_ph_bg_ct);
			break;
		case 2:
			roadColor = mContext.getResources().getColor(R.color.item_ph_bg_yj);
			break;
		case 3:
			roadColor = mContext.getResources().getColor(R.color.item_ph_bg_zs);
			break;

		default:
			roadColor = 0;
			break;
		}

		holder.tv_roadName.setText(roadName);
		// The color is set on every bind, so a state outside 1 to 3 clears a color left by a
		// recycled row.
		holder.view.setBackgroundColor(roadColor);
		holder.tv_roadCur.setText(roadCur);
		holder.tv_roadRefer.setText(roadRefer);
		
		// A trend code not listed below shows no icon, not the one from the view's earlier use.
		if (roadTrend.equals("01")) {
			// Codes are compared as exact strings, e.g. "12" shows icon_12, while "012" or " 12"
			// matches nothing.
			holder.iv_roadTrend.setImageResource(R.drawable.icon_01);
		} else if (roadTrend.equals("02")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_02);
		} else if (roadTrend.equals("11")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_11);
		} else if (roadTrend.equals("12")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_12);
		} else if (roadTrend.equals("13")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_13);
		} else if (roadTrend.equals("21")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_21);
		} else if (roadTrend.equals("22")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_22);
		} else if (roadTrend.equals("23")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_23);
		} else if (roadTrend.equals("24")) {
			holder.iv_roadTrend.setImageResource(R.drawable.icon_24);
		} else {
			holder.iv_roadTrend.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * The row views are found once at inflate time; view is the strip colored by issue state.
	 */
	class ViewHolder {
		View view;
		TextView tv_roadName, tv_roadCur, tv_roadRefer;
		ImageView iv_roadTrend;
	}
}
