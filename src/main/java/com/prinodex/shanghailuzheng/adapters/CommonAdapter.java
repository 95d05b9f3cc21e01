/*
 * Generic BaseAdapter over a List. getView inflates the row layout only when no recycled view is
 * offered, then hands the row and its item to the subclass's convertView.
 * notifyDataSetChanged(List) replaces the list by swapping the reference in mDatas, and getCount
 * and getItem read that list directly.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 公用适配器，子类只需在convertView中给一行绑定数据（行内的View用CommonViewHolder取，
 * 行的tag留给CommonViewHolder使用）
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mDatas;
	private int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row layout params from the parent
			// without adding the row to it.
			convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
		}
		convertView(convertView, getItem(position));
		return convertView;
	}

	/**
	 * 换成新的数据并刷新
	 */
	public void notifyDataSetChanged(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	protected abstract void convertView(View itemView, T item);
}
