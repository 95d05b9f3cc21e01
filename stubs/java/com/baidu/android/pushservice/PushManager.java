/*
 * Stand-in for Baidu push (com.baidu.android.pushservice): startWork binds at once. The channel
 * id is derived from a device id the push SDK keeps on the device (made on the first bind) and
 * the API key, so the same installation and key keep the same channel. The bind result is
 * broadcast to the app's PushMessageReceiver declared in the manifest. An empty API key fails the
 * bind (error code 30602, invalid parameter).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class PushManager {

    public static final int LOGIN_TYPE_API_KEY = 0;
    static final int ERROR_INVALID_PARAMETER = 30602;

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        if (loginType != LOGIN_TYPE_API_KEY || TextUtils.isEmpty(apiKey)) {
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_INVALID_PARAMETER);
        } else {
            SharedPreferences device = context.getSharedPreferences("baidu_push_device", Context.MODE_PRIVATE);
            String deviceId = device.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                device.edit().putString("device_id", deviceId).apply();
            }
            long channel = Math.abs((long) (deviceId + "/" + apiKey).hashCode());
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
            intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, String.valueOf(Math.abs((long) apiKey.hashCode())));
            intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, String.valueOf(channel % 100000000L));
            intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(3000000000000000000L + channel));
        }
        context.sendBroadcast(intent);
    }

    /** Tags of this installation (the old version's MainActivity sets "agreement"): nothing here reads them. */
    public static void setTags(Context context, List<String> tags) {
    }

    /**
     * Does nothing: the stand-in sends no pushes of its own. A message or a notification click is a
     * broadcast sent from outside (a test), and it reaches the receiver whether or not stopWork was called.
     */
    public static void stopWork(Context context) {
    }

    /** Does nothing, as stopWork. */
    public static void resumeWork(Context context) {
    }
}
