/*
 * Lists two map apps, each shown as the name and icon at the same index of data and pic.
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

/**
 * 导航列表数据处理适配器
 */
public class GuideListAdapter extends BaseAdapter {

	String[] data = { "百度地图", "高德地图" };
	/**
	 * Must stay the same length and order as data, since getCount reads only data.
	 */
	int[] pic = { R.drawable.baidu, R.drawable.gaode };
	private Context mContext;
	private LayoutInflater mInflater;

	public GuideListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, so callers get an Integer index rather than a name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh row.
		View v = mInflater.inflate(R.layout.item_guide_list, null);
		TextView name = (TextView) v.findViewById(R.id.tv_list_item_guide);
		ImageView img = (ImageView) v.findViewById(R.id.img_list_item_guide);
		name.setText(data[position]);
		img.setBackgroundResource(pic[position]);
		return v;
	}

}
