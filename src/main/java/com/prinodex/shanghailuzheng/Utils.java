/*
 * Static helpers that forward a meta-data lookup to PropertiesUtil and switch Baidu push on or
 * off; no state is kept between calls.
 */
package com.prinodex.shanghailuzheng;

import android.content.Context;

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
	 * 开启或停止百度推送
	 */
	public static void setPushServerState(Context context, boolean isOn) {
		if (isOn) {
			PushManager.resumeWork(context);
		} else {
			PushManager.stopWork(context);
		}
	}
}
