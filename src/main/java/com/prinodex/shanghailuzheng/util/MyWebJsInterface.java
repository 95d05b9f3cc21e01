/*
 * Bridge exposed to a WebView's JavaScript: each page callback is turned into an
 * android.os.Message and posted to the Handler given at construction, with msg.what telling the
 * receiver which event it is. JavaScript calls these methods off the UI thread, so the Handler is
 * the route back to it. A Group_ layer selection is also broadcast as an Intent through the stored
 * Context.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * WebView与js相互传递数据的类
 * 
 *
 */
public class MyWebJsInterface {
    private static String TAG = "MyWebJsInterface";

    private Context mContext;
    private Handler mHandler;

    /**
     * 构造方法
     * @param context
     * @param handler
     */
    public MyWebJsInterface(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * 地图加载完成
     * @param id
     * @param code
     * @param type
     */
    @JavascriptInterface
    public void loadFinish(final String id, final String code, final String type) {
        // When code is not "0" this message stays empty, so a message with what 0 is still sent.
        Message msg = new Message();
        // 类型为3或4时单独处理，其余类型转为整数传递
        if (code.equals("0")) {
            // Types 3 and 4 send the raw type string under what 14; any other type must parse as
            // an integer, e.g. "2" gives what 1 with arg1 2, otherwise parseInt throws
            // NumberFormatException.
            if (type.equals("3") || type.equals("4")) {
                msg.what = 14;
                msg.obj = type;
            } else {
                msg.what = 1;
                msg.obj = id;
                msg.arg1 = Integer.parseInt(type);
            }
        }

        mHandler.sendMessage(msg);
    }

    /**
     * 页面返回数据
     * 按图层类型前缀分发，返回动态图层名称id
     * @param strType
     * @param id
     * @param name
     */
    @JavascriptInterface
    public void returnId(final String strType, final String id,
            final String name) {
        // Group_ types are broadcast here and then still pass through the prefix checks below.
        if (strType.startsWith("Group_")) {
            Intent intent = new Intent(PropertiesUtil.ACTION_GROUP_CUSTOM_RETURN_ID);
            intent.putExtra("type", strType);
            intent.putExtra("id", id);
            mContext.sendBroadcast(intent);
        }
        GisObject go = new GisObject();
        go.strType = strType;
        go.id = id;
        go.name = name;
        Message msg = new Message();

        // Gis_ sends only the layer name; the other prefixes send the whole GisObject, with Qbb_
        // and Fwq_ sharing what 5.
        if (strType.startsWith("Gis_")) {
            msg.what = 3;
            msg.obj = name;
            mHandler.sendMessage(msg);
        }

        if (strType.startsWith("Sxj_")) {
            msg.what = 4;
            msg.obj = go;
            mHandler.sendMessage(msg);
        }
        if (strType.startsWith("Qbb_")) {
            msg.what = 5;
            msg.obj = go;
            mHandler.sendMessage(msg);
        }
        if (strType.startsWith("Fwq_")) {
            msg.what = 5;
            msg.obj = go;
            mHandler.sendMessage(msg);
        }
        if (strType.startsWith("Spec_Expr")) {
            msg.what = 8;
            msg.obj = go;
            mHandler.sendMessage(msg);
        }
        if (strType.startsWith("Qxz")) {
            msg.what = 50;
            msg.obj = go;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 返回缩放级别
     * @param zoom
     */
    @JavascriptInterface
    public void returnZoom(final String zoom) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = zoom;
        mHandler.sendMessage(msg);
    }

    /**
     * 执行JS回调里的后续函数，重置某些参数
     * @param funcName
     */
    @JavascriptInterface
    public void CallBack(final String funcName) {
        Message msg = new Message();
        msg.what = 100;
        msg.obj = funcName;
        mHandler.sendMessage(msg);
    }

    /**
     * 地图本身的加载进度
     * @param step
     */
    @JavascriptInterface
    public void LoadStep(final int step) {
        Message msg = new Message();
        msg.what = 101;
        // The int step is boxed to an Integer to fit msg.obj.
        msg.obj = step;
        mHandler.sendMessage(msg);
    }
}
