/*
 * Shows list rows built from maps with title, content, date, state and index entries, each copied
 * as text into its own view. The views found at inflate time are kept in the package's ViewHolder
 * in the row tag. Every map must hold all five keys with non-null values, because each value is
 * turned into text with toString.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;

import java.util.List;
import java.util.Map;

/**
 * 应急事故数据处理适配器
 */
public class YjsgAdapter extends BaseAdapter {

	/**
	 * A field, not a local; after getView it refers to the holder of the last row bound.
	 */
	private ViewHolder holder;
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;

	/**
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param list
	 *            列表数据
	 */
	public YjsgAdapter(Context context, List<Map<String, Object>> list) {
		// Keeps the caller's list, so changes to it show after notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_yjsg, null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.textView_yjsg_date);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.textView_yjsg_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.textView_yjsg_content);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.textView_yjsg_state);
			holder.tv_index = (TextView) convertView.findViewById(R.id.tbxIndex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For a position past the list end, the row is returned unchanged, still showing text from
		// its earlier use.
		if (position >= mList.size()) {
			return convertView;
		}

		// Values may be of any type; for example, an Integer index 3 shows as "3".
		holder.tv_title.setText(mList.get(position).get("title").toString());
		holder.tv_content.setText(mList.get(position).get("content").toString());
		holder.tv_time.setText(mList.get(position).get("date").toString());
		holder.tv_state.setText(mList.get(position).get("state").toString());
		holder.tv_index.setText(mList.get(position).get("index").toString());

		return convertView;
	}

}
