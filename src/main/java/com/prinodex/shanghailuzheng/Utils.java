package com.prinodex.shanghailuzheng;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushManager;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

public class Utils {

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data 值（没有时为 null）
	 */
	public static String getMetaValue(Context context, String metaKey) {
		return PropertiesUtil.getMetaValue(context, metaKey);
	}

	/**
	 * 保存是否接受推送的设置，并开启或停止百度推送
	 */
	public static void setPushServerState(Context context, boolean isOn) {
		SharedPreferences sp = context.getSharedPreferences("lz", Context.MODE_PRIVATE);
		sp.edit().putBoolean("push", isOn).commit();
		if (isOn) {
			PushManager.resumeWork(context);
		} else {
			PushManager.stopWork(context);
		}
	}
}
