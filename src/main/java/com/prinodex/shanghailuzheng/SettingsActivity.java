/*
 * Lists the entries of arraySettingsItem and, on a tap, runs the matching action in a
 * SettingsRunnable on a new thread. Each row's settings_id is its index in that array, and
 * SettingsRunnable uses it both to choose the action and to name it in its toasts.
 */
package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends Activity {
	
	private String[] strSettingsItemArray = null;
	
	//设置列表
	private ListView lv_Settings;
	private MySimpleAdapter adapter_Settings;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_settings);
        
        //适配器
        lv_Settings = (ListView) this.findViewById(R.id.listView_Settings);
		
        adapter_Settings = new MySimpleAdapter(this,
                list,
                new String[] {"settings_name"},
                new int[] { R.id.textView_SettingsName}
                ); 
        
        lv_Settings.setAdapter(adapter_Settings);
        
        strSettingsItemArray = this.getResources().getStringArray(R.array.arraySettingsItem);

        //装入数据
        for(int i=0;i<strSettingsItemArray.length;i++){
        	//创建map
			 Map<String, Object> map = new HashMap<String, Object>();
			 
			 map.put("settings_name", strSettingsItemArray[i]);
			 // The id equals the array position, so the order of arraySettingsItem decides which
			 // action each row starts.
			 map.put("settings_id", i);
			 //item布局
			 map.put(MySimpleAdapter.LAYOUTID, R.layout.item_settings);
			 
			 list.add(map);	
        }
        
        adapter_Settings.notifyDataSetChanged();
        
        // The activity itself is passed on as the dialog context, while getBaseContext is passed
        // for resources, toasts and the database.
        final SettingsActivity activity = this;
        
        lv_Settings.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)lv_Settings.getItemAtPosition(position); 
				if(map == null){
					return;
				}
				int iSettingsId = (Integer)map.get("settings_id");
				
				
				// The runnable is constructed here on the UI thread, so its Handler field binds to
				// the UI looper, and the result toasts are shown from there.
				Thread thread = new Thread(new SettingsRunnable(iSettingsId, getBaseContext(), activity));
				
				thread.start();

			}});
	}

}
