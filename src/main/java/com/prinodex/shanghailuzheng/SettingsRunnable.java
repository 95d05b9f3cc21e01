/*
 * Runs one settings action, chosen by its id, away from the UI thread. run calls updateData, which
 * dispatches to a data refresh, a software update check, a push-setting dialog or an about dialog,
 * and then posts a SUCCESS or FAILURE message to handler. The handler belongs to the thread that
 * built this object and turns messages into toasts named after the action's entry in
 * arraySettingsItem. The dialog actions prepare a Looper on the worker thread and block in loop()
 * until that looper quits.
 */
package com.prinodex.shanghailuzheng;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在后台线程中执行设置项对应的操作
 */
public class SettingsRunnable implements Runnable{
	
	private static final int SUCCESS = 0;  
	private static final int FAILURE = 1; 
	
	/**
	 * Holds the names used in toasts, indexed by m_iSettingsId, so ids have to stay within the
	 * bounds of this array.
	 */
	private String[] strSettingsItemArray = null;
	 
	private int m_iSettingsId;
	
	//application context
	protected Context context;
	/**
	 * Used to build dialogs, so it has to be an Activity; context serves resources, toasts and the
	 * database.
	 */
	protected Context activityContext;

	SettingsRunnable(int iSettingsId, Context c, Context ac){
		m_iSettingsId = iSettingsId;
		context = c;
		activityContext = ac;
		strSettingsItemArray = context.getResources().getStringArray(R.array.arraySettingsItem);
	}
	
	/**
	 * new Handler() takes the looper of the thread running the constructor, so messages are
	 * handled on that thread; id 3 is ignored entirely.
	 */
	protected Handler handler = new Handler(){  
        public void handleMessage(Message msg) { 
        	
        	//得到设置的id   0 - 道路数据更新，1 - 收费站数据更新 ，2 - 软件更新 , 3 - 接受推送的设置, 4 - 关于我们
        	int iSettingsId = m_iSettingsId;
        	
        	if(iSettingsId==3){
        		return;
        	}
  
            switch (msg.what) {  
            
            // UPDATE messages carry their text under "updateMsg"; null or blank text shows
            // nothing.
            case UPDATE:  
                // 显示更新信息
                
                String updateMsg = msg.getData().getString("updateMsg");  
                  
                if (updateMsg != null && updateMsg.trim().length() > 0) {  
                	Toast.makeText(context,  
                			updateMsg,  
                            Toast.LENGTH_SHORT).show();  
                } 
                
                break;  
            case SUCCESS:  
                Toast.makeText(context,  
                        strSettingsItemArray[iSettingsId]+" "+context.getResources().getString(R.string.string_success), 
                        Toast.LENGTH_SHORT).show();  
                break;  
            case FAILURE:  
                Toast.makeText(context,  
                        strSettingsItemArray[iSettingsId]+" "+context.getResources().getString(R.string.string_failure), 
                        Toast.LENGTH_SHORT).show();  
                break;  
            default:  
                break;  
            }  
        }  
    };
    
    //更新信息消息
    public static final int UPDATE = 9; 
    
    /**
     * 根据设置项的id执行对应的操作
     * @throws Exception
     */
    public boolean updateData() throws Exception {
    	
    	boolean bResult = true;
    	
    	// Ids 0 and 1 refresh local tables from the server, and ids 2 to 4 open their own screens;
    	// any other id counts as a failure.
    	switch(m_iSettingsId){
    	case 0:
    		bResult = doDataUpdate("queryEmergencies_queryList");
    		break;
    	case 1:
    		bResult = doDataUpdate("queryTollsSH_queryList");
    		break;
    	case 2:
    		bResult = this.doSoftUpdate();
    		break;
    	case 3:
    		bResult = this.doPushSetting();
    		break;
    	case 4:
    		bResult = this.doAboutUs();
    		break;
    	default:
    		bResult = false;
    		break;
    		
    	}
    	
    	return bResult;
		
	}
    
    /** 对话框关闭时（本线程上）让本线程的 Looper 退出，loop() 才返回 */
    private final DialogInterface.OnDismissListener quitOnDismiss = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			// Runs on the worker thread whose looper shows the dialog, so quitting here lets the
			// blocked loop() call return.
			Looper.myLooper().quit();
		}
	};
    
    private boolean doAboutUs(){
    	// A Looper is prepared so a dialog can be built and shown from this background thread.
    	// loop() blocks until the dialog is dismissed and quits the looper; the return follows.
    	Looper.prepare();  
		AlertDialog.Builder builderAboutUs = new AlertDialog.Builder(this.activityContext);
		builderAboutUs.setTitle("关于我们");
		 
		EditText editText = new EditText(this.activityContext);
		editText.setText(R.string.aboutUs);
		editText.setFilters(new InputFilter[]{new InputFilter(){
			
			@Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
				// Keeps the text read-only: a deletion, which has an empty source, returns the
				// replaced text unchanged, and any insertion returns "" so nothing is added.
				// Deleting "ab", for example, gives back "ab".
				if(source.length()<1){     
					
		       //原来内容      
					return dest.subSequence(dstart, dend);     
					}      
				return ""; 
				}
			}});
		
		editText.setHeight(300);
		editText.setMovementMethod(ScrollingMovementMethod.getInstance());
		builderAboutUs.setView(editText);
	    
		builderAboutUs.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		    public void onClick(DialogInterface dialog, int whichButton) { 
		    	//取消

		    	dialog.dismiss();
		      }   
		    });   
		 
		// Without this listener loop() would never return and the worker thread would stay
		// blocked.
		builderAboutUs.setOnDismissListener(quitOnDismiss);
		 builderAboutUs.show();
		Looper.loop();
    	
    	return true;
    }
    
    private boolean doPushSetting(){
    	// Uses the same looper pattern as doAboutUs: loop() returns once quitOnDismiss runs.
    	Looper.prepare();  
		AlertDialog.Builder builderPushSetting = new AlertDialog.Builder(this.activityContext);
		builderPushSetting.setTitle("消息推送设置");
		 
		EditText editText = new EditText(this.activityContext);
		editText.setText(R.string.pushSetting);
		editText.setFilters(new InputFilter[]{new InputFilter(){
			
			@Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
				if(source.length()<1){  
					//原来内容      
					 
					 return dest.subSequence(dstart, dend);
		         
				}      
				return ""; 
				}
			}});
		
		editText.setHeight(200);
		editText.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		// The field is disabled as well as filtered, so its text cannot be edited.
		editText.setEnabled(false);
		editText.setMovementMethod(ScrollingMovementMethod.getInstance());
		builderPushSetting.setView(editText);
	    
		builderPushSetting.setPositiveButton("继续使用", new DialogInterface.OnClickListener() {   
		        // Saves the choice through Utils with the base context, then dismisses the dialog,
		        // which ends the loop.
		        public void onClick(DialogInterface dialog, int whichButton) {   
		            //用户点击"继续使用"   
		        	Utils.setPushServerState(context, true);
		        	dialog.dismiss();
		      }   
		    });   
		 builderPushSetting.setNegativeButton("不再使用", new DialogInterface.OnClickListener() {   
		    public void onClick(DialogInterface dialog, int whichButton) {   
		      //用户点击"不再使用"   
		    	Utils.setPushServerState(context, false);
		    	dialog.dismiss();
		      }   
		    });   
		 
		builderPushSetting.setOnDismissListener(quitOnDismiss);
		 builderPushSetting.show();
		Looper.loop();
    	return true;
    }
    
    private boolean doSoftUpdate(){
    	Looper.prepare();  
    	
    	
    	// UpdateManager receives the activity context and this handler; loop() keeps the worker
    	// thread processing messages until its looper quits.
    	UpdateManager updateManager = new UpdateManager(this.activityContext,
    			handler); // 监测版本更新
		updateManager.checkUpdateInfo();
		Looper.loop();
    	
    	return true;
    }
    
    private boolean doDataUpdate(String strAction) throws Exception {

		//得到新数据
		MyHttpHelper myHttpHelper = new MyHttpHelper(null, null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		// Sends an empty parameter list, and the whole list the server returns replaces the local
		// table.
		String strData = myHttpHelper.getDataFromPost(strAction, params);
		    		
		if(strData==null || strData.equals("")){
			throw new Exception(context.getResources().getString(R.string.error_get_data));
		}
		
		JSONObject jsObject = new JSONObject(strData);
		
		JSONArray jsonObjs = jsObject.getJSONObject("response").getJSONArray(
				"queryList");
		if(jsonObjs==null){
			throw new Exception(this.context.getResources().getString(R.string.error_json_parse));			
		}
		
		//准备本地数据库
		MyDBHelper myDBHelper = new MyDBHelper(context, "shanghailuzhen_db_2", null, 1);
		
		SQLiteDatabase db = myDBHelper.getWritableDatabase();

		try{
			// Deleting and inserting inside one transaction means a failure at any point rolls
			// back, and the old rows stay.
			db.beginTransaction();
			
			// Only ids 0 and 1 reach here: 0 targets tbl_road_info, and anything else targets
			// tbl_station_info.
			if(m_iSettingsId == 0){
				db.delete("tbl_road_info", null, null);
			}else{
				db.delete("tbl_station_info", null, null);
			}

	        //根据返回值输入所需要的字段
			for (int i = 0; i < jsonObjs.length(); i++) {

				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				
				long lResult = -1;
				
				if(m_iSettingsId == 0){
					//是道路数据
					ContentValues cv = new ContentValues();
					cv.put("roadlevel", jsonObj.getString("roadLevel"));
				    cv.put("roadname", jsonObj.getString("roadName"));
				    cv.put("roadnumber", jsonObj.getString("roadNumber"));
				    // state is stored as text; RoadRealtimeActivity lists only the rows whose
				    // state is "1".
				    cv.put("state", jsonObj.getString("state"));
				    lResult = db.insert("tbl_road_info", null, cv); 
				}else{
					//是收费站数据
					//插入数据
					ContentValues cv = new ContentValues();
				    cv.put("id", jsonObj.getString("id"));//收费站id
				    cv.put("name", jsonObj.getString("name"));//收费站名称
				    cv.put("roadname", jsonObj.getString("roadName"));//所属分路名称
				    cv.put("station", jsonObj.getString("station"));//里程数
				    lResult = db.insert("tbl_station_info", null, cv);
				}

				// insert returns -1 on failure; throwing skips setTransactionSuccessful, so
				// endTransaction rolls the whole update back.
				if(lResult<0){
					//插入失败
					throw new Exception(this.context.getResources().getString(R.string.error_db_operation));
				}

			}
			
			db.setTransactionSuccessful();
			
			return true;
		}catch(Exception ex){
			throw ex;
			
		}finally{
			
			// Runs on both success and failure, ending the transaction and closing the database
			// either way.
			db.endTransaction();
			db.close();
		}
	}
    
    public void run(){
    	boolean bResult = false;
    	// settings_id is attached to the message, but the handler reads the id from m_iSettingsId.
    	Message msg =new Message();  
        Bundle data = new Bundle();
        
    	data.putInt("settings_id", this.m_iSettingsId);
        
        msg.setData(data);

    	try {
    		// Exceptions are printed and leave bResult false, so any thrown error becomes a
    		// FAILURE message.
    		bResult = updateData();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	if(bResult){
    		// For ids 2 and 3, what keeps its default of 0, which equals SUCCESS; the handler then
    		// shows a success toast for id 2 and ignores id 3.
    		if(this.m_iSettingsId==2){
    			//软件更新
    		}else if(this.m_iSettingsId==3){
    			//推送
    			//什么都不需要做
    		}else{
    			msg.what = SUCCESS;
    		}
    		
    	}else{
    		msg.what = FAILURE;
    	}
    	
    	this.handler.sendMessage(msg);
	}
    
}
