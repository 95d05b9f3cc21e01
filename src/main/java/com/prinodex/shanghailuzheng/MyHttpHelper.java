/*
 * Sends form POSTs to a fixed base address and returns the reply body as text, adding three
 * signing parameters to every request. Each instance owns one DefaultHttpClient, so cookies carry
 * over between its calls until CloseClient shuts it down. When built with a RefreshActivity, a
 * request can post LOADING before and LOADING_END after to that activity's handler, which shows
 * and hides its progress dialog. A static helper separately downloads an image into a Bitmap.
 */
package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyHttpHelper {
	
	private static final String userName="YOUR_USER_NAME";
	private static final String passowrd="YOUR_PASSWORD";
	
	/**
	 * Action names such as "queryMessage.action" are appended directly after the trailing slash.
	 */
	private String HttpMainAddress="http://m.service.example/mobileApp/";
	private DefaultHttpClient client = new DefaultHttpClient();
	private Activity activity;
	
	public MyHttpHelper(Activity a){
		activity=a;
	}
	
	/**
	 * Leaves activity null, so startLoading and endLoading send nothing and no progress dialog
	 * appears.
	 */
	public MyHttpHelper(String u,String p){
	}

	/**
	 * Any failure (bad URL, connection, stream) is printed and null is returned; a stream
	 * BitmapFactory cannot decode also yields null.
	 */
	public static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 	
		return bitmap;
	}
	
	public void CloseClient(){
		client.getConnectionManager().shutdown();
	} 

	
	private CookieStore getCookiesFromGet(String strUrl, List<NameValuePair> params) {
		CookieStore cookies=null;
		try {
			HttpGet get = new HttpGet(HttpMainAddress + strUrl);
			client.execute(get);
			cookies = client.getCookieStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookies;
	}
	 
	private CookieStore getCookiesFromPost(String strUrl, List<NameValuePair> params) {
		CookieStore cookies=null;
		try {
			HttpPost post = new HttpPost(HttpMainAddress + strUrl);
			post.setEntity(new UrlEncodedFormEntity(params));
			client.execute(post);
			cookies = client.getCookieStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookies;
	}

	public String getDataFromPost(String url,List<NameValuePair> params) throws Exception{
		return getDataFromPost(url,params,true);
	}
	
	/**
	 * Runs on the caller's thread and blocks until the reply arrives. Returns "" for any status
	 * other than 200. Exceptions propagate only after the finally block has posted LOADING_END.
	 */
	public String getDataFromPost(String url, List<NameValuePair> params,boolean isNeedLoading) throws Exception{
		
		if(isNeedLoading){
			startLoading();
		}
		
		
		String strResult = "";
		HttpPost post = new HttpPost(HttpMainAddress + url);
		try {
			// A null list is replaced because validate appends to it; a list passed in by the
			// caller gains the three signing entries.
			if(params==null){
				params = new ArrayList<NameValuePair>();
			}
			validate(params);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse rp = client.execute(post);
			
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(rp.getEntity());
            }
		} catch (Exception e) {
			throw e;
		} finally{
			if(isNeedLoading){
				endLoading();
			}
		}
		return strResult;
	}

	/**
	 * Three nested encodings build the check value. The password is encoded, then encoded again
	 * with the user name in braces appended to form a key, and finally the current time in
	 * milliseconds is put in front of that key and encoded. param.t carries the same millisecond
	 * value that went into param.mac.
	 */
	private void validate(List<NameValuePair> params) throws Exception{
		MD5Util md5Util =new MD5Util();
		
		String passwordMd5=md5Util.encode(passowrd);
		//获取key
		String keyMd5 = md5Util.encode(passwordMd5+"{"+userName+"}");
		//获取当前毫秒时间
		Long t=new Date().getTime();
		//创建校验码
		String mac=md5Util.encode(t+keyMd5);
		
		params.add(new BasicNameValuePair("param.l", userName));
		params.add(new BasicNameValuePair("param.t", t.toString()));
		params.add(new BasicNameValuePair("param.mac", mac));
	}
	
	/**
	 * Only a RefreshActivity has this handler, so any other activity or null makes this a no-op.
	 * sendMessage lets the worker thread hand the dialog work to the main thread.
	 */
	public void startLoading() throws Exception{
		if(activity!=null && activity instanceof RefreshActivity){
			RefreshActivity refreshActivity = (RefreshActivity)activity;
			Message msg=new Message();
			msg.what=RefreshActivity.LOADING;
			refreshActivity.handler.sendMessage(msg);
		}
	}
	
	public void endLoading() throws Exception{
		if(activity!=null && activity instanceof RefreshActivity){
			RefreshActivity refreshActivity = (RefreshActivity)activity;
			Message msg=new Message();
			msg.what=RefreshActivity.LOADING_END;
			refreshActivity.handler.sendMessage(msg);
		}
	}
	
}
