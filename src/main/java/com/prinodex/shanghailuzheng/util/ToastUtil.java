/*
 * Shows short toasts from string resources, and long toasts that add a map-service error code to a
 * fixed failure message.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** 地图服务错误码 */
    public static void showerror(Context context, int errorCode) {
        Toast.makeText(context, "查询失败，错误码：" + errorCode, Toast.LENGTH_LONG).show();
    }
}
