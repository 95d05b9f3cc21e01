/*
 * Adapter for the left menu that draws an icon and a title on each row. The row at index selected
 * is painted blue with white text; every other row is transparent with dark gray text. selected
 * starts at -1, so no row is highlighted until notifyDataSetChanged(int) sets one. getCount comes
 * from titles, so icons needs an entry for every title index.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;

/**
 * 左侧菜单列表适配器：图标 + 名称，当前选中项高亮
 */
public class MenuLeftAdapter extends BaseAdapter {

	private String[] titles;
	private int[] icons;
	private LayoutInflater mInflater;
	private int selected = -1;

	public MenuLeftAdapter(Context context, String[] titles, int[] icons) {
		this.titles = titles;
		this.icons = icons;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 选中第 selected 项并刷新列表
	 */
	public void notifyDataSetChanged(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_menu_left, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_menu_left);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_menu_left);
		img.setImageResource(icons[position]);
		tv.setText(titles[position]);
		// The selected state, background and text color are set on every call because rows are
		// recycled; a reused row would otherwise keep the previous row's highlight.
		boolean isSelected = position == selected;
		convertView.setSelected(isSelected);
		convertView.setBackgroundColor(isSelected ? Color.parseColor("#1e88e5") : Color.TRANSPARENT);
		tv.setTextColor(isSelected ? Color.WHITE : Color.parseColor("#333333"));
		return convertView;
	}
}
