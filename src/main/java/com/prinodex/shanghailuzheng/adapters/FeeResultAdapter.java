/*
 * Shows toll fees as grid items, one per vehicle class code. The class codes and the fee strings
 * come as two parallel lists. The row count follows the code list, so the fee list needs at least
 * as many entries. Each code is looked up in two fixed tables, one for the class label and one for
 * its seat, weight or container size range.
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

public class FeeResultAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mTypeList;
	private List<String> mCostList;

	/**
	 * Maps class codes "1" to "11" to a label. Any other code gives null, and the label then shows
	 * empty.
	 */
	private static final Map<String, String> mapVclass = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("1", "一类 客车");
			put("2", "二类 客车");
			put("3", "三类 客车");
			put("4", "四类 客车");
			put("5", "五类 货车");
			put("6", "六类 货车");
			put("7", "七类 货车");
			put("8", "八类 货车");
			put("9", "九类 货车");
			put("10", "十类 集卡");
			put("11", "十一类 集卡");
		}
	};
	
	/**
	 * Uses the same keys as mapVclass and gives the size range shown under the label.
	 */
	private static final Map<String, String> typeVclass = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("1", "<= 7座");
			put("2", "8座 - 19座");
			put("3", "20座 - 39座");
			put("4", ">= 40座");
			put("5", "<= 2吨");
			put("6", "2吨 - 5吨");
			put("7", "5吨 - 10吨");
			put("8", "10吨 - 15吨");
			put("9", "> 15吨");
			put("10", "20英尺");
			put("11", "40英尺");
		}
	};

	public FeeResultAdapter(Context context, List<String> typeList,
			List<String> costList) {
		mInflater = LayoutInflater.from(context);
		mTypeList = typeList;
		mCostList = costList;
	}

	@Override
	public int getCount() {
		return mTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with no parent, so layout params from the item's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.grid_item_fee, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.grid_item_text_car_type);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.grid_item_text_fee);
			holder.tv_info = (TextView) convertView
					.findViewById(R.id.grid_item_text_car_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, code "5" with fee "15" shows 五类 货车, 15元 and <= 2吨.
		String type = mapVclass.get(mTypeList.get(position));
		String cost = mCostList.get(position);
		String info =typeVclass.get(mTypeList.get(position));
		
		holder.tv_type.setText(type);
		holder.tv_price.setText(cost + "元");
		holder.tv_info.setText(info);
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_type;
		TextView tv_price;
		TextView tv_info;
	}
}
