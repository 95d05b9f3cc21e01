/*
 * Lists pushed messages, each row with a checkbox for picking messages to delete. A checkbox click
 * goes through addToDelete, which toggles the position in both isCheckMap and deleteList. getView
 * reads isCheckMap to restore the tick when a row is rebound. Callers show or hide the boxes with
 * setCheckBoxVisibility and read the picks from getDeleteList. The list update methods leave both
 * maps keyed by the old positions, so callers clear them with ClearIsCheckMap and ClearDeleteList.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.greendao.tblPersonMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表数据处理适配器
 */
public class MessageAdapter extends BaseAdapter {

	private List<tblPersonMessage> mList;
	private LayoutInflater mInflater;
	private boolean isVisibility;
	tblPersonMessage mVo;
	/**
	 * Shared by all getView calls; after a bind it holds the holder of the row bound last.
	 */
	ViewHolder holder;
	/**
	 * Maps a position to its checked state; a missing key means unchecked.
	 */
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * Holds the picked messages keyed by position as a string, e.g. "3" for the fourth row.
	 */
	private Map<String, tblPersonMessage> deleteList = new HashMap<String, tblPersonMessage>();

	public MessageAdapter(Context context, List<tblPersonMessage> list, boolean isVisible) {

		this.mList = list;
		mInflater = LayoutInflater.from(context);
		this.isVisibility = isVisible;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_message, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_list_msg);
			holder.tv_roadName = (TextView) convertView
					.findViewById(R.id.tv_item_list_msg_roadName);
			holder.tv_roadStatus = (TextView) convertView
					.findViewById(R.id.tv_item_list_msg_roadStatus);
			holder.tv_updateTime = (TextView) convertView
					.findViewById(R.id.tv_item_list_msg_updateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		tblPersonMessage message = mList.get(position);

		if (isVisibility) {
			holder.cb.setVisibility(View.VISIBLE);
		} else {
			holder.cb.setVisibility(View.GONE);
		}

		holder.tv_roadName.setText(message.getPushTitle());
		holder.tv_roadStatus.setText(message.getPushContent());
		holder.tv_updateTime.setText(message.getPushTimeDis());

		// The reset to false keeps a recycled row from showing the tick of the message it held
		// before.
		if (isCheckMap != null && isCheckMap.containsKey(position)) {
			holder.cb.setChecked(isCheckMap.get(position));
		} else {
			holder.cb.setChecked(false);
		}

		// A new listener is set on each bind, so it captures the position the row shows now.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVo = mList.get(position);
				addToDelete(mVo, position);
			}
		});

		return convertView;
	}

	private void addToDelete(tblPersonMessage vo, int position) {

		// A first click on position 2 adds key "2" and marks it checked; a second click removes
		// both entries.
		if (!deleteList.containsKey(String.valueOf(position))) {
			deleteList.put(String.valueOf(position), vo);
			isCheckMap.put(position, true);
		} else {
			deleteList.remove(String.valueOf(position));
			isCheckMap.remove(position);
		}
	}

	public Map<String, tblPersonMessage> getDeleteList() {
		return deleteList;
	}

	public void setCheckBoxVisibility(boolean isVisibility) {
		this.isVisibility = isVisibility;
		this.notifyDataSetChanged();		
	}

	public void addMessage(tblPersonMessage vo) {
		mList.add(vo);
		this.notifyDataSetChanged();
	}

	public void addMessages(List<tblPersonMessage> messages) {
		mList.addAll(messages);
		this.notifyDataSetChanged();
	}
	
	public void updateMessage(List<tblPersonMessage> messages) {
		// Keeps the caller's list itself, so addMessage and cleanMessage then change that list.
		mList = messages;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Neither clear method refreshes the rows; ticks redraw only after notifyDataSetChanged or
	 * setCheckBoxVisibility.
	 */
	public void ClearIsCheckMap(){
		this.isCheckMap.clear();
	}
	
	public void ClearDeleteList(){
		this.deleteList.clear();
	}

	public void cleanMessage() {
		mList.clear();
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView tv_roadName, tv_roadStatus, tv_updateTime;
		private CheckBox cb;
	}
}
