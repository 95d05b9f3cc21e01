/*
 * Lets the user pick an entry and an exit toll station and lists the toll for each vehicle class
 * between them. onCreate reads every row of the local tbl_station_info table into listStationInfo
 * and groups station names by road in mapStationInfo, which feeds the two road spinners; picking a
 * road refills the matching station spinner. queryOnClick turns the chosen road and station names
 * back into station and segment ids, stores them in four fields and starts the inherited runnable
 * on a new thread. updateData posts those ids to queryTollsSH.action and keeps the parsed reply in
 * jsObject, which showData then turns into fee rows, so updateData must have filled jsObject
 * before showData runs.
 */
package com.prinodex.shanghailuzheng;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeeQueryActivity extends RefreshActivity {
	//ListView
	private ListView lv_Fee;

	/**
	 * Entry and exit each have a road spinner and a station spinner; a station spinner's items
	 * depend on what its road spinner has selected.
	 */
	private Spinner 
			sp_EntryRoad,
			sp_EntryStation,
			sp_ExitRoad,
			sp_ExitStation;
	
	private TextView tv_MinLen;
	
	private MySimpleAdapter adapter_Fee;
	
	private ArrayAdapter<String> 
			aa_EntryRoad,
			aa_EntryStation,
			aa_ExitRoad,
			aa_ExitStation;
	

	//StationInfo 完整信息
	private class StationInfo{
		/**
		 * Filled from the roadname, name, station and id columns of one tbl_station_info row;
		 * station and id are the values posted with a query.
		 */
		String strRoadName = "";
		String strStationName = "";
		String strStationId = "";
		String strSegmentId = "";
	}
	
	//StationInfo 完整信息
	private List<StationInfo> listStationInfo = new ArrayList<StationInfo>();

	//ListView 数据
	private List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Road name mapped to its station names in query order; the keys become the road spinner items
	 * and a selected road's list is copied into listEntryStation or listExitStation.
	 */
	private Map<String, List<String>> mapStationInfo = new HashMap<String, List<String>>();

	
	/**
	 * Ids of the last resolved selection, written by queryOnClick and read by updateData on the
	 * worker thread; they stay empty when no station row matched.
	 */
	private String strEntryStationId = "";
	private String strEntrySegmentId = "";
	private String strExitStationId = "";
	private String strExitSegmentId = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_query);
        
        //获取ListView
        lv_Fee = (ListView)findViewById(R.id.listView_Fee);

        //获取Spinner
        sp_EntryRoad = (Spinner)findViewById(R.id.spinner_Entry_Road);
        sp_EntryStation = (Spinner)findViewById(R.id.spinner_Entry_Station);
        sp_ExitRoad = (Spinner)findViewById(R.id.spinner_Exit_Road);
        sp_ExitStation = (Spinner)findViewById(R.id.spinner_Exit_Station);
        
        tv_MinLen = (TextView)findViewById(R.id.textView_MinLen);
        
        //设置ListView数据源
        adapter_Fee = new MySimpleAdapter(this, 
        		list, 
        		new String[]{"vclass","fee"},
        		new int []{R.id.textView_Vclass,R.id.textView_Fee});

        //填充ListView
        lv_Fee.setAdapter(adapter_Fee);
        
        //初始化StationInfo
        listStationInfo.clear();
        mapStationInfo.clear();
        MyDBHelper dbHelper = new MyDBHelper(getBaseContext(), "shanghailuzhen_db_2", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows come back ordered by station, then id; that order fixes the station order inside
		// each road list and which row queryOnClick picks when two rows share a road and station
		// name.
		Cursor c = db.query("tbl_station_info", null, null, null, null, null, "station,id");
		// An empty table only shows the update-data prompt; loading continues with empty spinners,
		// which queryOnClick checks for before querying.
		if(c.getCount() == 0){
			showError(getResources().getString(R.string.string_please_update_data));
		}
		
        for(int i = 0;i < c.getCount(); i++){
        	c.moveToPosition(i);
        	
        	StationInfo si = new StationInfo();
        	si.strRoadName = c.getString(c.getColumnIndex("roadname"));
        	si.strStationName = c.getString(c.getColumnIndex("name"));
        	si.strStationId = c.getString(c.getColumnIndex("station"));
        	si.strSegmentId = c.getString(c.getColumnIndex("id"));
        	
			// The first row of a road creates its list and later rows append, so a station name
			// that occurs twice on one road is listed twice.
			if(mapStationInfo.containsKey(si.strRoadName)){
				mapStationInfo.get(si.strRoadName).add(si.strStationName);
			}else{
				List<String> listStationName = new ArrayList<String>();
				listStationName.add(si.strStationName);
				mapStationInfo.put(si.strRoadName,listStationName );
			}

        	listStationInfo.add(si);
        }
        c.close();
        db.close();
        
        //初始化Spinner
        String [] strRoadNames = mapStationInfo.keySet().toArray(new String[mapStationInfo.size()]);

        // Road names come from a HashMap key set, so their spinner order follows hash iteration,
        // not the query sort; both road spinners share the same array.
        aa_EntryRoad = new ArrayAdapter<String>(this,R.layout.spinner,strRoadNames);
        aa_EntryRoad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_EntryRoad.setAdapter(aa_EntryRoad);
        
        aa_ExitRoad = new ArrayAdapter<String>(this,R.layout.spinner,strRoadNames);
        aa_ExitRoad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        sp_ExitRoad.setAdapter(aa_ExitRoad);
        
        // The station adapters wrap listEntryStation and listExitStation themselves, so the road
        // listeners can refill those lists in place and only call notifyDataSetChanged.
        aa_EntryStation = new ArrayAdapter<String>(this,R.layout.spinner,listEntryStation);
        aa_EntryStation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        sp_EntryStation.setAdapter(aa_EntryStation);
        
        aa_ExitStation = new ArrayAdapter<String>(this,R.layout.spinner,listExitStation);
        aa_ExitStation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        sp_ExitStation.setAdapter(aa_ExitStation);
        
        sp_EntryRoad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                //获取Spinner的当前值
            	String strRoadName = sp_EntryRoad.getItemAtPosition(arg2).toString();
            	
            	// Replacing the list on every road selection keeps the entry station spinner
            	// limited to that road's stations.
            	if(mapStationInfo.containsKey(strRoadName)){
            		listEntryStation.clear();
            		listEntryStation.addAll(mapStationInfo.get(strRoadName));
            		aa_EntryStation.notifyDataSetChanged();
            	}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        sp_ExitRoad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                //获取Spinner的当前值
            	String strRoadName = sp_ExitRoad.getItemAtPosition(arg2).toString();
            	
            	// Same refill for the exit side, so entry and exit roads can differ.
            	if(mapStationInfo.containsKey(strRoadName)){
            		listExitStation.clear();
            		listExitStation.addAll(mapStationInfo.get(strRoadName));
            		aa_ExitStation.notifyDataSetChanged();
            	}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Display labels for vehicleClass codes 1 to 11 as sent in each reply row; a code outside
	 * these keys gives a null label in showData.
	 */
	private static final Map<String,String> mapVclass = new HashMap<String,String>(){
		private static final long serialVersionUID = 1L;

		{
			put("1","一类车(7座及以下)");
			put("2","二类车(8-19座)");
			put("3","三类车(20-39座)");
			put("4","四类车(40座及以上)");
			put("5","五类车(2吨及以下)");
			put("6","六类车(2吨--5吨(=))");
			put("7","七类车(5吨--10吨(=))");
			put("8","八类车(10吨--15吨(=))");
			put("9","九类车(15吨及以上)");
			put("10","十类车(20英尺集卡)");
			put("11","十一类车(40英尺集卡)");
		}
	};
	
    /**
     * Returns false with jsObject left null when the reply is null or empty, instead of throwing.
     */
    protected boolean updateData() throws Exception {
    	boolean bResult = false;
    	// Cleared first so a failed request cannot leave the previous reply behind for showData.
    	jsObject = null;
    	
    	MyHttpHelper myHttpHelper = new MyHttpHelper(null, null);
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param.enterStation", this.strEntryStationId));
		params.add(new BasicNameValuePair("param.enterSegmentId", this.strEntrySegmentId));
		params.add(new BasicNameValuePair("param.exitStation", this.strExitStationId));
		params.add(new BasicNameValuePair("param.exitSegmentId", this.strExitSegmentId));

    	String strData = myHttpHelper.getDataFromPost("queryTollsSH.action", params);
    	
    	if(null != strData && !strData.equals(""))
    	{
    		jsObject = new JSONObject(strData);

    		if(null != jsObject){bResult = true;}
    	}
        
        return bResult;
    }

    protected boolean showData() throws Exception {
    	// Expects a reply of the form errorinfo plus response.tollsSH array; errorinfo with any
    	// text other than empty or the string "null" (what a JSON null reads as) is raised as an
    	// Exception carrying the server's text.
    	String strErrorInfo = jsObject.getString("errorinfo");

    	if(!(null == strErrorInfo || strErrorInfo.equals("") || strErrorInfo.equals("null")))
    	{
    		throw new Exception(strErrorInfo);
    	}
    	
    	JSONArray jsonObjs = jsObject.getJSONObject("response").getJSONArray("tollsSH");

    	if(jsonObjs == null)
    		throw new Exception(getResources().getString(R.string.error_json_parse));
    	
    	// The list backs adapter_Fee, so it is emptied and refilled in place rather than replaced.
    	list.clear();
    	
    	for(int i = 0;i < jsonObjs.length(); i++){
    		JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
    		
			String strVclass = jsonObj.getString("vehicleClass");

			// Fee text is the raw value followed by the yuan string, e.g. fee 35 gives "35" plus
			// string_yuan.
			String strFee = jsonObj.getString("fee") + getResources().getString(R.string.string_yuan);
			
			Map<String,Object> map = new HashMap<String, Object>();
			
			map.put("vclass", mapVclass.get(strVclass));
			map.put("fee", strFee);
			// The row layout travels inside each row map under MySimpleAdapter.LAYOUTID.
			map.put(MySimpleAdapter.LAYOUTID, R.layout.item_fee_query);

			list.add(map);
	        
	        // Set once per row, so the label ends with the last row's pathLen and the kilometres
	        // string; an empty tollsSH array leaves the previous text.
	        tv_MinLen.setText(jsonObj.getString("pathLen") + " " + getResources().getString(R.string.string_kilometers));

    	}
    	
        // One notification after the loop redraws the whole list with the new rows.
        adapter_Fee.notifyDataSetChanged();
    	return true;
    }

    List<String> listEntryStation = new ArrayList<String>();
    List<String> listExitStation = new ArrayList<String>();
    public void queryOnClick(View view)
    {
    	// 收费站表为空时下拉框都没有选项：不查询，再提示先更新数据
    	if(sp_EntryStation.getSelectedItem() == null || sp_ExitStation.getSelectedItem() == null){
    		showError(getResources().getString(R.string.string_please_update_data));
    		return;
    	}
    	String strEntryRoadName = sp_EntryRoad.getSelectedItem().toString();
    	String strEntryStationName = sp_EntryStation.getSelectedItem().toString();
    	
    	String strExitRoadName = sp_ExitRoad.getSelectedItem().toString();
    	String strExitStationName = sp_ExitStation.getSelectedItem().toString();
    	
    	strEntryStationId = "";
    	strEntrySegmentId = "";
    	
    	strExitStationId = "";
    	strExitSegmentId = "";
    	
    	// Linear search in table order: the first row matching both road and station name supplies
    	// the ids; with no match the ids stay empty and are still posted.
    	for(StationInfo si : listStationInfo){
    		if(si.strRoadName.equals(strEntryRoadName) && si.strStationName.equals(strEntryStationName)){
    			strEntryStationId = si.strStationId;
    			strEntrySegmentId = si.strSegmentId;
    			
    			break;
    		}
    	}
    	
    	for(StationInfo si : listStationInfo){
    		if(si.strRoadName.equals(strExitRoadName) && si.strStationName.equals(strExitStationName)){
    			strExitStationId = si.strStationId;
    			strExitSegmentId = si.strSegmentId;
    			
    			break;
    		}
    	}
    	
    	// Bumps iRequestNo, then runs the inherited runnable on a new background thread, away from
    	// the UI thread.
    	iRequestNo++;
 		Thread updateThread = new Thread(runnable);
		updateThread.start();    	
    }
}
