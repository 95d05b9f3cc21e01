package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public abstract class RefreshActivity extends Activity{
	private static final int SUCCESS=0;
	private static final int FAILURE=1;
	
	static final int LOADING=9;
	static final int LOADING_END=10;
	
	private boolean isUpdateing =false; 
	protected JSONObject jsObject=null; 
	private ProgressDialog dialog;
	
	protected Handler handler = new Handler() { 

    @Override 
    public void handleMessage(Message msg) { 
	        switch (msg.what) { 
	        case SUCCESS:
	        	try {
	        		
	        		showData(); 
				} catch (Exception ex) { 
					showError(ex.getLocalizedMessage());
				}  
	            break; 
	        case FAILURE:
	        	dismissLoading();
	        	Bundle data=msg.getData();
	        	showError(data.getString("errorinfo"));
	            break;
	        case LOADING:
	        	showLoading();
	            break;
	        case LOADING_END:
	        	dismissLoading();
	            break;
	        } 
	        isUpdateing=false;
    	} 
   
	}; 

	protected Runnable runnable = new Runnable(){ 

    @Override 
    public void run() { 
    	if(!isUpdateing){
	    	isUpdateing=true;
	    	boolean ret=false;
	    	Message msg=new Message(); 
	    	Bundle data=new Bundle();
	        try { 
	        	ret=updateData(); 
	        } catch (Exception ex) {
	        	String errorInfo;
	        	if(ex instanceof HttpHostConnectException){
	        		errorInfo="抱歉，由于网络连接问题，无法为您更新数据，请检查您的网络链接或稍后再试";
	        	}
	        	else{
	        		errorInfo=ex.getLocalizedMessage();
	        	}
	        	data.putString("errorinfo", errorInfo);
	        	msg.setData(data);
	        } 
	        if(ret){ 
	            msg.what = SUCCESS; 
	        }else { 
	            msg.what = FAILURE; 
	        } 
	         
	        
	        handler.sendMessage(msg); 
    	} 
    } 

	}; 
	protected abstract boolean updateData() throws Exception; 
	
	protected abstract boolean showData() throws Exception;
	
	protected boolean showError(String strErrorInfo){
		boolean bRet=false;
		
		if(strErrorInfo!=null&&!strErrorInfo.equals("")){
			
			Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
			bRet=true; 
		}
		return bRet; 
	}
	
	
	
	private void showLoading(){
		dialog=new ProgressDialog(this);
		dialog.setMessage("努力中...");
		dialog.show();
		
	}
	
	private void dismissLoading(){
		
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
