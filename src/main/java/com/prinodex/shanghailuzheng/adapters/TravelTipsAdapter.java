/*
 * Lists travel notices, each row showing a title, content, a start~end time span and an unread
 * marker. Rows are recycled, but the child views are looked up with findViewById on each bind,
 * because no holder is kept in the tag.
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
import com.prinodex.shanghailuzheng.greendao.tblTravel;

import java.util.List;

public class TravelTipsAdapter extends BaseAdapter {
	private List<tblTravel> _items;
	private LayoutInflater mInflater;
	
	public TravelTipsAdapter(Context context, List<tblTravel> objects) {
		_items = objects;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row must come from this same layout, since the ids below are used without
		// null checks.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_list_travel, null);
		
		tblTravel vo = _items.get(position);
		
		//通知标题
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_item_list_msg_roadName);
		//通知内容
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_item_list_msg_roadStatus);
		//通知时间
		TextView tv_Time = (TextView) convertView.findViewById(R.id.tv_item_list_msg_updateTime);
		//未读提示
		ImageView icon_unreadable = (ImageView) convertView.findViewById(R.id.icon_new_msg);
		
		tv_title.setText(vo.getTitle());
		tv_content.setText(vo.getContent());
		// Joins the two display times with a tilde, e.g. 08:00 and 10:00 give 08:00~10:00.
		tv_Time.setText(vo.getStartTimeDis() + "~" + vo.getEndTimeDis());

		//设置通知已读状态
		if (!vo.getReadstatus()) { 
			//通知是否未读
			icon_unreadable.setVisibility(View.VISIBLE);
		} else{
			// INVISIBLE rather than GONE keeps the icon's space in the layout for read rows.
			icon_unreadable.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
