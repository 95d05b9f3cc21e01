/*
 * Downloads an APK on a background thread into the external cache directory while a progress
 * dialog shows the percentage. On the main thread it then dismisses the dialog and passes a
 * completed file to the system installer through a FileProvider URI. In every case it finally
 * calls closeUpdateProgress on StartActivity, so the context must be that activity, since it is
 * cast there. The cancelled flag is set by the dialog button on the main thread and read by the
 * download loop, which is why it is volatile.
 */
package com.prinodex.shanghailuzheng.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.prinodex.shanghailuzheng.activities.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <br>类描述:下载新版本安装包并交给系统安装
 * <br>功能详细描述:取消、失败或结束后都回到StartActivity.closeUpdateProgress继续
 */
public class UpdateManager {

    private final Context mContext;
    private ProgressDialog progressDialog;
    private volatile boolean cancelled;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void downLoadApk(final String apkUrl) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches do not close the dialog, so the Cancel button is the only way
        // to stop the download.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only sets the flag; the download thread sees it before its next read and then
                // skips installing.
                cancelled = true;
            }
        });
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the URL text after the last slash, so a path ending in /app.apk
                // is saved as app.apk.
                File apk = new File(mContext.getExternalCacheDir(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
                boolean done = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // getContentLength returns -1 when the server sends no length, and then the
                    // progress bar is not updated.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int n, count = 0;
                    while (!cancelled && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        count += n;
                        if (length > 0) {
                            // Progress is the percentage of bytes received; for example, 500 of
                            // 2000 bytes gives 25.
                            progressDialog.setProgress(count * 100 / length);
                        }
                    }
                    out.close();
                    in.close();
                    // A cancel that arrives during the last read still counts as not done, so even
                    // a complete file is not installed.
                    done = !cancelled;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception, such as a malformed URL or an HTTP error status, leaves done
                // false, so result is null and only closeUpdateProgress runs.
                final File result = done ? apk : null;
                // Dialog dismissal, the install intent and the activity callback are posted to the
                // main looper so that they run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (result != null) {
                            installApk(result);
                        }
                        ((StartActivity) mContext).closeUpdateProgress();
                    }
                });
            }
        }).start();
    }

    private void installApk(File apk) {
        // The authority is the package name plus .fileprovider, and a provider with that authority
        // must be declared for the app; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
