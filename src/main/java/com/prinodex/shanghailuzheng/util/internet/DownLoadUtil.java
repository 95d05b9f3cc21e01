/*
 * Downloads a URL on a new thread into destFolder and posts "success" or "fail" to the main
 * thread. downLoadGisAll and downLoadGis both go through the same download method. A non-200
 * status, a network error and a file error are all logged and reported as "fail".
 */
package com.prinodex.shanghailuzheng.util.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <br>类描述:下载文件到指定目录，文件名为URL最后一个"/"之后的部分
 * <br>功能详细描述:后台下载，主线程回调"success"或"fail"
 */
public class DownLoadUtil
{
    private final String destFolder;

    public DownLoadUtil(Context context, String destFolder)
    {
        this.destFolder = destFolder;
    }

    /** 下载全部GIS数据(zip) */
    public void downLoadGisAll(String url, HttpResultCallBack callBack)
    {
        download(url, callBack);
    }

    /** 下载单个GIS数据(json) */
    public void downLoadGis(String url, HttpResultCallBack callBack)
    {
        download(url, callBack);
    }

    private void download(final String url, final HttpResultCallBack callBack)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String result;
                File file = new File(destFolder, url.substring(url.lastIndexOf('/') + 1));
                try
                {
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // 20 s to connect and 30 s per read.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(30000);
                    // Only 200 counts. Any other code, such as 204, is turned into an exception
                    // and reported as "fail".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    result = "success";
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    result = "fail";
                }
                // Copied into a final local so the posted Runnable can capture it.
                final String r = result;
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callBack.onResultCallBack(r);
                    }
                });
            }
        }).start();
    }
}
