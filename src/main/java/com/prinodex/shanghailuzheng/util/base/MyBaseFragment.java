/*
 * Base fragment with shared helpers. A loading dialog is built lazily and driven by handler
 * messages 9 and 10. A cached root view can be reused after it is detached from its old parent.
 * Other helpers set up WebViews for local pages, check the network, show error prompts and toasts,
 * and show a CustomDialog. Subclasses override the empty hooks init, RefreshData, ProcessBackKey
 * and ShareEnd as needed. The nested classes are plain holders for camera, service-area and
 * weather-station data; weather_obj is one of showDialog's inputs.
 */
package com.prinodex.shanghailuzheng.util.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.util.CustomDialog;
import com.prinodex.shanghailuzheng.util.internet.ImageLoader.ImageLoader;

/**
 * <br>类描述:Fragment基类
 * <br>功能详细描述:handler 9 显示加载框, 10 关闭加载框；缓存根视图；地图WebView设置；弹出框
 */
public abstract class MyBaseFragment extends Fragment {

    protected ImageLoader imgLoader;
    protected String filePath, gisFileFolder;

    /**
     * Root view stored by CacheView and handed back by GetCachedView. It outlives individual
     * onCreateView calls.
     */
    private View cachedView;
    private ProgressDialog progressDialog;

    /**
     * Bound to the looper of the thread that creates the fragment. Message 9 needs an attached
     * activity to build the dialog. Message 10 only dismisses a dialog that is showing. Any other
     * code is ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                // Once the fragment is detached there is no context for a dialog, so the request
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Built once and reused. It keeps the context of the activity that was attached
                // the first time.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("正在加载...");
                }
                progressDialog.show();
            } else if (msg.what == 10) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    protected void init() {
    }

    public void RefreshData() {
    }

    /** 返回键处理，返回true表示已处理 */
    public boolean ProcessBackKey() {
        return false;
    }

    public void ShareEnd() {
    }

    /**
     * A view returned from onCreateView must not have a parent, or adding it throws. The cached
     * view is therefore removed from its previous ViewGroup first. The result is null until
     * CacheView has been called.
     */
    protected View GetCachedView() {
        if (cachedView != null && cachedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }
        return cachedView;
    }

    protected void CacheView(View view) {
        cachedView = view;
    }

    /**
     * The WebView's client and chrome client are replaced by the ones passed in, so a null
     * argument clears that client.
     */
    protected void setWebViewSettings(WebView webView, WebViewClient webViewClient, WebChromeClient chromeClient) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, and file access is open to file URLs and from them to
        // other origins. Pages loaded from local files can therefore load other local files and
        // scripts.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    /** 网络是否可用 */
    protected boolean isOpenNetwork(Context context) {
        // Same rule as the activity version, but the caller supplies the context: no service or no
        // active network means offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected void ShowServiceError() {
        if (getActivity() == null) {
            return;
        }
        // The wording depends on connectivity: when a connection is reported the user is told to
        // retry later, otherwise to check the network.
        String msg = isOpenNetwork(getActivity()) ? "网络异常，请稍后重试" : "网络异常，请确认网络正常";
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    protected void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing after the fragment is detached, because there is no activity to show a toast
     * on.
     */
    protected void showError(String msg) {
        if (getActivity() != null) {
            showToast(getActivity(), msg);
        }
    }

    /**
     * All six values go into one CustomDialog.Builder, and the dialog is created and shown at
     * once.
     */
    protected void showDialog(Context context, String title, int iconRes, Bitmap img, String fwqJson, weather_obj weather) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setImageIcon(iconRes);
        builder.setImageContent(img);
        builder.setFwqMessage(fwqJson);
        builder.setWeatherInfo(weather);
        builder.create().show();
    }

    /** 摄像头 */
    public static class sxj_obj {
        /**
         * Camera entry: a name, an address string and a bitmap, each settable and readable.
         */
        private String name;
        private String url;
        private Bitmap img;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Bitmap getImg() {
            return img;
        }

        public void setImg(Bitmap img) {
            this.img = img;
        }
    }

    /** 服务区 */
    public static class fwq_obj {
        /**
         * Service-area entry: a name and an info string, each settable and readable.
         */
        private String name;
        private String fwqInfo;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFwqInfo() {
            return fwqInfo;
        }

        public void setFwqInfo(String fwqInfo) {
            this.fwqInfo = fwqInfo;
        }
    }

    /** 气象站，字段名与气象站接口一致 */
    public static class weather_obj {
        /**
         * Only name has a setter. updateTimeDis and W1 to W38 have getters only, and their names
         * follow the station interface's fields.
         */
        private String name, updateTimeDis;
        private String W1, W2, W3, W4, W5, W6, W7, W8, W9, W10, W11, W12, W13, W14, W15, W16, W17, W18, W19,
                W20, W21, W22, W23, W24, W25, W26, W27, W28, W29, W30, W31, W32, W33, W34, W35, W36, W37, W38;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUpdateTimeDis() { return updateTimeDis; }
        public String getW1() { return W1; }
        public String getW2() { return W2; }
        public String getW3() { return W3; }
        public String getW4() { return W4; }
        public String getW5() { return W5; }
        public String getW6() { return W6; }
        public String getW7() { return W7; }
        public String getW8() { return W8; }
        public String getW9() { return W9; }
        public String getW10() { return W10; }
        public String getW11() { return W11; }
        public String getW12() { return W12; }
        public String getW13() { return W13; }
        public String getW14() { return W14; }
        public String getW15() { return W15; }
        public String getW16() { return W16; }
        public String getW17() { return W17; }
        public String getW18() { return W18; }
        public String getW19() { return W19; }
        public String getW20() { return W20; }
        public String getW21() { return W21; }
        public String getW22() { return W22; }
        public String getW23() { return W23; }
        public String getW24() { return W24; }
        public String getW25() { return W25; }
        public String getW26() { return W26; }
        public String getW27() { return W27; }
        public String getW28() { return W28; }
        public String getW29() { return W29; }
        public String getW30() { return W30; }
        public String getW31() { return W31; }
        public String getW32() { return W32; }
        public String getW33() { return W33; }
        public String getW34() { return W34; }
        public String getW35() { return W35; }
        public String getW36() { return W36; }
        public String getW37() { return W37; }
        public String getW38() { return W38; }
    }
}
