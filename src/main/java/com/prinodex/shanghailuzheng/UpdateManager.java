/*
 * Asks the server whether a newer build exists for the installed versionCode, then either shows a
 * non-cancelable dialog offering it or reports back through the caller's Handler. checkUpdateInfo
 * starts the request, and onSuccess routes the reply to showUpdateDialog or done. Both done and
 * the positive button end by calling quitLooper, which stops the Looper captured in the
 * constructor unless it is the main Looper. The constructor must therefore run on the thread whose
 * Looper should stop when the check ends.
 */
package com.prinodex.shanghailuzheng;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.VersionVo;

/**
 * 旧版的软件更新检查，用新版启动时的同一个版本接口（url_new_update）。
 * 不安装新版时（已是最新、出错或暂不更新）向 handler 发送 what=9，Bundle 的 "updateMsg" 是提示文字。
 */
public class UpdateManager {

	static final int UPDATE = 9;

	private Context mContext;
	private Handler mHandler;
	// 创建者线程的 Looper：设置页在后台线程里 Looper.loop() 等待检查结束，结束时让它退出
	private Looper mLooper;

	public UpdateManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mLooper = Looper.myLooper();
	}

	public void checkUpdateInfo() {
		// If the package lookup throws, versionCode stays 0 and the check still runs with that
		// value.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyWebWraper.getInstance().checkForUpdateNew(mContext, versionCode, new AbstractAsyncResponseListener(1) {
			@Override
			protected void onSuccess(String response) {
				String str = String.valueOf(response);
				if (ErrorCodeUtil.isError(str)) {
					// 错误对象表示没有新版本，服务器的说明作为提示
					done(ErrorCodeUtil.ParseToException(str).getException());
					return;
				}
				try {
					showUpdateDialog(JsonUtil.parseToObject(str, VersionVo.class));
				} catch (Exception e) {
					done("检查更新失败，请稍后再试");
				}
			}

			@Override
			protected void onFailure(Throwable error) {
				done("检查更新失败，请稍后再试");
			}
		});
	}

	private void showUpdateDialog(final VersionVo vo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本 " + vo.getAppVersion() + "，现在是否更新？\r\n更新说明:\r\n" + vo.getAppDesc());
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 交给系统下载安装
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getAppUrl())));
				// This path sends no handler message; it only stops the waiting Looper.
				quitLooper();
			}
		});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				done("");
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void done(String updateMsg) {
		Message msg = new Message();
		msg.what = UPDATE;
		Bundle data = new Bundle();
		data.putString("updateMsg", updateMsg);
		msg.setData(data);
		mHandler.sendMessage(msg);
		quitLooper();
	}

	private void quitLooper() {
		// Quitting the main Looper would end the UI thread, so only a background Looper is
		// stopped. A null Looper means the constructor ran on a thread that had none.
		if (mLooper != null && mLooper != Looper.getMainLooper()) {
			mLooper.quit();
		}
	}
}
