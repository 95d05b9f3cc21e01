/*
 * Grid adapter whose cells show the mNames entries. getCount follows mNames, and getItem builds a
 * map with the "id" and "name" at the same index. mIds therefore needs at least as many entries as
 * mNames, or getItem throws for the extra positions.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高速/收费站选择网格适配器：names 与 ids 按下标一一对应
 */
public class HwSegGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mNames;
	private List<String> mIds;

	public HwSegGridAdapter(Context context, List<String> names, List<String> ids) {
		mInflater = LayoutInflater.from(context);
		mNames = names;
		mIds = ids;
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		// A new map is made on every call, so changes a caller makes to it never reach the two
		// lists.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mIds.get(position));
		map.put("name", mNames.get(position));
		return map;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_hw_seg, null);
		}
		((TextView) convertView.findViewById(R.id.grid_item_text_hw_seg)).setText(mNames.get(position));
		return convertView;
	}
}
