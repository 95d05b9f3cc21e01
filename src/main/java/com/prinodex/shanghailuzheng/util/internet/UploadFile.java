/*
 * Builds a one-part multipart/form-data POST by hand. The bitmap is compressed to JPEG at quality
 * 80 in memory, framed by a fixed boundary and sent, and the reply body is read back as UTF-8
 * text. A non-200 status and an exception both produce JSON with the exceptionCode and exception
 * keys that ExceptionVo holds.
 */
package com.prinodex.shanghailuzheng.util.internet;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：execute(Bitmap 图片, String 地址, String 文件名)，以 multipart 表单的 file 字段提交 JPEG，
 * 返回服务器应答文本；失败时返回错误 JSON（exceptionCode 9999）。
 */
public class UploadFile extends AsyncTask<Object, Void, String>
{

    /**
     * Used in the Content-Type header, in the opening delimiter, and in the closing delimiter,
     * which adds a trailing "--".
     */
    private static final String BOUNDARY = "----UploadFileBoundary";

    @Override
    protected String doInBackground(Object... params)
    {
        // The parameters are positional: Bitmap, URL, file name. These casts run before the try,
        // so a wrong type throws instead of becoming error JSON.
        Bitmap bmp = (Bitmap) params[0];
        String url = (String) params[1];
        String fileName = (String) params[2];
        HttpURLConnection conn = null;
        try
        {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            // Part header: the boundary line, a Content-Disposition that names field file and the
            // given file name, the JPEG content type, then a blank line before the bytes.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(jpeg.toByteArray());
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // For example, a 500 reply gives the exception text 上传失败：500.
                return "{\"exceptionCode\":\"9999\",\"exception\":\"上传失败：" + conn.getResponseCode() + "\"}";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            return "{\"exceptionCode\":\"9999\",\"exception\":\"上传失败\"}";
        }
        finally
        {
            // Disconnects on every path once a connection was opened, including early returns.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
