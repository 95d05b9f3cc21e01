/*
 * List adapter that binds row maps to views, with each row choosing its own layout through the
 * LAYOUTID key. Key flag[i] is paired with view id ItemIDs[i]: an ImageView gets the value as a
 * background resource id, and a TextView gets it as text.
 */
package com.prinodex.shanghailuzheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Map<String,Object>> list;
	private String[] flag;
	private int[] ItemIDs;
	private View[] views;
	/**
	 * Map key whose Integer value is the layout resource inflated for that row.
	 */
	public static String LAYOUTID="layout";
	
	public MySimpleAdapter(Context context,List<Map<String,Object>> list,String[] flag,int[] ItemIDs){
		this.mInflater=LayoutInflater.from(context);
		this.list=list;
		this.flag=flag;
		this.ItemIDs=ItemIDs;
		// Sized from the list at construction, often 0; getView grows it on demand.
		this.views=new View[list.size()];
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A position past the cached array replaces it with one sized to the current list, so
		// every cached row is inflated again. Example: the list grows from 0 to 10 rows,
		// getView(0) sees length 0 < 1 and makes a 10-slot array.
		if(views.length<position+1){
			views=new View[list.size()];
		}
		
		View view;
		// convertView is ignored; each position keeps its own inflated view, so rows with
		// different layouts never share one.
		if(views[position] == null){
			view=mInflater.inflate((Integer)list.get(position).get(LAYOUTID),null);
			views[position]=view;
		}
		else{
			view=views[position];
		}
		for(int i=0;i<flag.length;i++){
			if(view.findViewById(ItemIDs[i]) instanceof ImageView){
				ImageView iv=(ImageView)view.findViewById(ItemIDs[i]);
				iv.setBackgroundResource((Integer)list.get(position).get(flag[i]));
			}
			else if(view.findViewById(ItemIDs[i]) instanceof TextView){
				TextView tv=(TextView)view.findViewById(ItemIDs[i]);
				tv.setText((String)list.get(position).get(flag[i]));
			}
		}
		
		return view;
	}

}
