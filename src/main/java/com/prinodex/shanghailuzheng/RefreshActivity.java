/*
 * Base for screens that load data off the main thread and show it on the main thread. Subclasses
 * start runnable on a new thread; it runs updateData there and posts SUCCESS or FAILURE to
 * handler. The handler then calls showData or shows the error as a toast on the main thread.
 * LOADING and LOADING_END come from MyHttpHelper during the request and open or close the progress
 * dialog.
 */
package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RefreshActivity extends Activity{
	/**
	 * Private result codes; LOADING and LOADING_END are package-visible because MyHttpHelper sends
	 * them.
	 */
	private static final int SUCCESS=0;
	private static final int FAILURE=1;
	
	static final int LOADING=9;
	static final int LOADING_END=10;
	
	// 一次只有一个加载：从开始加载到它的 SUCCESS 或 FAILURE 处理完
	private final AtomicBoolean isUpdateing =new AtomicBoolean(false); 
	// 换了要加载的内容（日期、检索条件、收费站）时加一；加载开始时记下，结束时不同就说明这次结果已过时
	protected volatile int iRequestNo =0;
	/**
	 * The iRequestNo value that was in effect when the running load began.
	 */
	private int iLoadingNo =0;
	/**
	 * Written by updateData on the worker thread and read by showData after the message arrives.
	 */
	protected JSONObject jsObject=null; 
	private ProgressDialog dialog;
	
	protected Handler handler = new Handler() { 

    @Override 
    public void handleMessage(Message msg) { 
    	boolean isLoadEnd = msg.what==SUCCESS || msg.what==FAILURE;
    	// 加载中又换了要加载的内容：这次的结果不显示，按现在的内容重新加载
    	if(isLoadEnd && iLoadingNo!=iRequestNo){
    		dismissLoading();
    		isUpdateing.set(false);
    		new Thread(runnable).start();
    		return;
    	}
	        switch (msg.what) { 
	        case SUCCESS:
	        	try {
	        		
	        		// The dialog is not dismissed here; a LOADING_END sent by MyHttpHelper before
	        		// this message closes it.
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
	        // Cleared only after showData or the error has run, so a new load cannot start while
	        // the previous result is still being applied.
	        if(isLoadEnd){
	        	isUpdateing.set(false);
	        }
    	} 
   
	}; 

	protected Runnable runnable = new Runnable(){ 

    @Override 
    public void run() { 
    	// If a load is already running, this call does nothing.
    	if(isUpdateing.compareAndSet(false, true)){
	    	iLoadingNo=iRequestNo;
	    	boolean ret=false;
	    	Message msg=new Message(); 
	    	Bundle data=new Bundle();
	        try { 
	        	ret=updateData(); 
	        } catch (Exception ex) {
	        	String errorInfo;
	        	// A failed connection gets a fixed network message. Other exceptions use their own
	        	// message, which can be null, and then nothing is shown.
	        	if(ex instanceof HttpHostConnectException){
	        		errorInfo="抱歉，由于网络连接问题，无法为您更新数据，请检查您的网络链接或稍后再试";
	        	}
	        	else{
	        		errorInfo=ex.getLocalizedMessage();
	        	}
	        	data.putString("errorinfo", errorInfo);
	        	msg.setData(data);
	        } 
	        // A false result without an exception sends FAILURE with no errorinfo.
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
	
	/**
	 * Returns true only when a toast was shown; null or empty text is ignored.
	 */
	protected boolean showError(String strErrorInfo){
		boolean bRet=false;
		
		if(strErrorInfo!=null&&!strErrorInfo.equals("")){
			
			Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
			bRet=true; 
		}
		return bRet; 
	}
	
	
	
	private void showLoading(){
		// Makes a new dialog on each call, and dismissLoading closes only the latest one.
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
