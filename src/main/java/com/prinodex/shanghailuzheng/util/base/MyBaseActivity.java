/*
 * Base activity that shows and hides one shared loading dialog through handler messages 0 and 1,
 * and checks connectivity. Subclasses must supply initView and handleHttpResult and handle clicks
 * as the View.OnClickListener.
 */
package com.prinodex.shanghailuzheng.util.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * <br>类描述:Activity基类
 * <br>功能详细描述:handler 0 显示加载框, 1 关闭加载框；子类在onCreate中自行调用initView
 */
public abstract class MyBaseActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * dialog work runs there. The dialog is created on the first message 0 and reused after that.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MyBaseActivity.this);
                    progressDialog.setMessage("正在加载...");
                }
                progressDialog.show();
            } else if (msg.what == 1) {
                // Checking isShowing makes a 1 with no earlier 0, or a second 1, do nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    protected abstract void initView();

    protected abstract void handleHttpResult();

    /** 网络是否可用 */
    protected boolean isOpenNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
