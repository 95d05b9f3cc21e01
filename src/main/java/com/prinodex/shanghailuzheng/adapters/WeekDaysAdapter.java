/*
 * Lists seven days with a checkbox on each row. Row p is checked when selected holds the string of
 * p + 1; for example, row 0 (周一) is checked when selected contains "1". getView only reads
 * selected and never writes to it.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.prinodex.shanghailuzheng.R;

import java.util.List;

/**
 * 选择重复周期的列表：周一至周日7行，每行一个选择框。
 * getItem返回星期的数字1-7（1为周一），已选中的数字由构造方法传入。
 */
public class WeekDaysAdapter extends BaseAdapter {
	private String[] weekDayName = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private List<String> selected;
	private LayoutInflater mInflater;

	public WeekDaysAdapter(Context context, List<String> selected) {
		this.selected = selected;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return weekDayName.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_item_weekday, parent, false);

		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_list_item_weekday);
		cb.setText(weekDayName[position]);
		// The check state is set for every row, new or reused, so a recycled box never keeps
		// another day's state.
		cb.setChecked(selected.contains(String.valueOf(position + 1)));
		return convertView;
	}

}
