/*
 * Keeps the identity used for road-condition subscriptions in preferences: a generated user name,
 * the stored push channel id and a registered flag. registerNewUser sends these to the server and
 * sets the flag to "1" only when the reply is not an error object, then tells the listener. An
 * error object in the reply and a transport failure both end in listener.onFailed.
 */
package com.prinodex.shanghailuzheng.fragments.makeroadgroup;

import android.content.Context;
import android.text.TextUtils;

import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;

import java.util.UUID;

/**
 * 路况定制用户：本机用户名、百度推送绑定、注册
 */
public class RoadGroupCustom {

	private static final String KEY_USER_NAME = "custom_user_name";
	private static final String KEY_REGISTERED = "custom_registered";

	private final Context mContext;
	private final PreferenceUtil preferenceUtil;

	public RoadGroupCustom(Context context) {
		mContext = context;
		preferenceUtil = new PreferenceUtil(context);
	}

	/** 本机用户名，首次生成后保存 */
	public String getMacNew() {
		String name = preferenceUtil.getDatas(KEY_USER_NAME, "");
		if (TextUtils.isEmpty(name)) {
			// A random UUID without dashes, 32 hex characters, is made once and saved, so later
			// calls return the same name until preferences are cleared.
			name = UUID.randomUUID().toString().replace("-", "");
			preferenceUtil.storeDatas(KEY_USER_NAME, name);
		}
		return name;
	}

	public String getStoredChannelID() {
		return preferenceUtil.getDatas(PropertiesUtil.CHANNELID, "");
	}

	public boolean isBaiDuBind() {
		return !TextUtils.isEmpty(getStoredChannelID());
	}

	public boolean isRegister() {
		return "1".equals(preferenceUtil.getDatas(KEY_REGISTERED, ""));
	}

	public void registerNewUser(String appVersion, String position, final RegisterListener listener) {
		// getMacNew is passed twice; both calls return the same name because the first one saves
		// it when it is new.
		MyWebWraper.getInstance().registUser(mContext, getMacNew(), getStoredChannelID(), getMacNew(),
				appVersion, position, new AbstractAsyncResponseListener(1) {
					@Override
					protected void onSuccess(String response) {
						if (ErrorCodeUtil.isError(response)) {
							listener.onFailed(new Exception(ErrorCodeUtil.ParseToException(response).getException()));
							return;
						}
						preferenceUtil.storeDatas(KEY_REGISTERED, "1");
						listener.onSuccess(response);
					}

					@Override
					protected void onFailure(Throwable e) {
						listener.onFailed(e);
					}
				});
	}
}
