/*
 * Lists roads from the local SQLite table tbl_road_info whose state is "1", one row per road, and
 * opens RoadRealtimePhotoActivity for the tapped road. The list is built once in onCreate: rows
 * are copied from the cursor into maps in the shared list, and then the adapter is told that the
 * data changed. The refresh hooks updateData and showData do nothing here and return false.
 */
package com.prinodex.shanghailuzheng;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路况实时
 *
 */
public class RoadRealtimeActivity extends RefreshActivity{

	//路况实时列表
	private ListView lv_RoadRealtime;
	private MySimpleAdapter adapter_RoadRealtime;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_road_realtime);
        
        //适配器
        lv_RoadRealtime = (ListView) this.findViewById(R.id.listView_RoadRealtime);
		
        adapter_RoadRealtime = new MySimpleAdapter(this,
                list,
                new String[] {"roadname"},
                new int[] { R.id.textView_RoadName}
                ); 
        
        lv_RoadRealtime.setAdapter(adapter_RoadRealtime);
        
        //数据来源，从本地数据库得到查询到的道路数据
        MyDBHelper myDBHelper = new MyDBHelper(getBaseContext(), "shanghailuzhen_db_2", null, 1);
        
        // The cursor and the database are both closed after the loop, so each value is copied into
        // a map rather than read from the cursor later.
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        
      //查询道路列表
        Cursor c = db.query("tbl_road_info", null, "state=?", new String[]{"1"}, null, null, null);
        
        // With no matching rows, an error asking for a data update is shown, but the code carries
        // on and leaves the list empty.
        if(c.getCount() == 0){
        	showError(this.getResources().getString(R.string.string_please_update_data));
        }
        
        for(int i=0;i<c.getCount();i++){
        	//创建map
			 Map<String, Object> map = new HashMap<String, Object>();
			 
			 c.moveToPosition(i);
			 
			 String roadname = c.getString(c.getColumnIndex("roadname"));
			 String roadnumber = c.getString(c.getColumnIndex("roadnumber"));

			 map.put("roadname", roadname);
			 map.put("roadnumber", roadnumber);
			 //item布局
			 map.put(MySimpleAdapter.LAYOUTID, R.layout.item_road_realtime);
			 
			 // Each map also carries its item layout under MySimpleAdapter.LAYOUTID before it
			 // joins the list.
			 list.add(map);	
        }

        c.close();
        db.close();
        
        adapter_RoadRealtime.notifyDataSetChanged();
        
        lv_RoadRealtime.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The cast expects the adapter to hand back the row's map; a null item is ignored.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)lv_RoadRealtime.getItemAtPosition(position); 
				if(map == null){
					return;
				}
				String strRoadName = (String)map.get("roadname");
				String strRoadNumber = (String)map.get("roadnumber");
				
				Intent intent = new Intent(getBaseContext(), RoadRealtimePhotoActivity.class);
				// Both extras go to the photo screen, which reads "roadname" to query its
				// pictures.
				intent.putExtra("roadname", strRoadName);
				intent.putExtra("roadnumber", strRoadNumber);
				startActivity(intent);
				
			}});
        
        

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}

	@Override
	protected boolean updateData() throws Exception {
		return false;
	}

	@Override
	protected boolean showData() throws Exception {
		return false;
	}

}
