/*
 * Keeps the download type passed in with each start and defines a worker thread that downloads the
 * file at url into the folder path. The download copies the response body to disk in 1024-byte
 * blocks and reports a whole-number percent to a callback after each block, tagged with the
 * thread's type.
 */
package com.prinodex.shanghailuzheng.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.prinodex.shanghailuzheng.util.internet.HttpResultCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadService extends Service {

    private String mType;
    private String url;
    private Context mContext;
    private String path;
    private String fileName;

    public DownLoadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky service restarted by the system gets a null intent.
        if (intent != null) {
            mType = intent.getStringExtra("type");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds the type and the progress callback; the url, path and file name it uses are fields of
     * the enclosing service.
     */
    class MyThread extends Thread {
        private String type;
        private HttpResultCallBack cb;

        public MyThread(String type, HttpResultCallBack cb) {
            this.type = type;
            this.cb = cb;
        }

        @Override
        public void run() {
            super.run();
        }

        private void download(String type) {
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                int code = response.getStatusLine().getStatusCode();
                // Any other status writes nothing and sends no progress.
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    long length = entity.getContentLength();//获取文件信息
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // path is used both as the folder to create and as the prefix of the file
                    // name, so it must end with a separator.
                    File file = new File(path);
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                    int i = url.lastIndexOf("/");
                    // The file takes the text after the last slash of the url, so a url ending in
                    // a slash gives an empty name.
                    fileName = url.substring(i + 1);
                    FileOutputStream fos = new FileOutputStream(path + fileName);
                    byte[] buf = new byte[1024];
                    int ch = -1, count = 0;
                    Message msg = new Message();
                    while ((ch = inputStream.read(buf, 0, 1024)) != -1) {
                        fos.write(buf, 0, ch);
                        count += ch;
                        // With a length of 4096 bytes, the first block gives 1024 / 4096 = 0.25
                        // and a percent of 25; when HttpEntity reports the length as unknown it
                        // gives a negative number, and the percent comes out negative.
                        float v = (float) count / length;
                        int percent = (int) (v * 100);
                        cb.onResultCallBack(type, percent);
                    }
                    fos.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
