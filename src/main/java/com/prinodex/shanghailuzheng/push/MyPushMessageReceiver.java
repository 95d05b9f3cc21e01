/*
 * Receives Baidu push callbacks and turns each one into a broadcast with one of the PropertiesUtil
 * action strings. The rest of the app listens for those actions rather than for the push SDK.
 */
package com.prinodex.shanghailuzheng.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

/**
 * 百度推送接收器：绑定结果、透传消息、通知点击，转成应用内广播
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MyPushMessageReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        Log.d(TAG, "onBind errorCode=" + errorCode + " channelId=" + channelId);
        // Error code 0 means the bind succeeded; any other value sends the failure action, and no
        // channelId is stored.
        if (errorCode == 0) {
            // 先保存channelId，再通知绑定成功（收到成功广播的一方会检查是否已绑定）
            new PreferenceUtil(context).storeDatas(PropertiesUtil.CHANNELID, channelId);
            context.sendBroadcast(new Intent(PropertiesUtil.ACTION_PUSH_BIND_SUCCESS));
        } else {
            context.sendBroadcast(new Intent(PropertiesUtil.ACTION_PUSH_BIND_FAILE));
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Intent intent = new Intent(PropertiesUtil.ACTION_PUSH_RECEIVE);
        // Only the message text is passed on, in the extra named message; customContentString is
        // not forwarded.
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        // The broadcast carries no extras, so receivers learn only that a notification was
        // clicked, not which one or what it said.
        context.sendBroadcast(new Intent(PropertiesUtil.ACTION_PUSH));
    }
}
