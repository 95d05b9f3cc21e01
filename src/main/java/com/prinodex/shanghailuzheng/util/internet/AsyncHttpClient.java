/*
 * Runs each request on a shared cached thread pool, with a fresh DefaultHttpClient per call. It
 * reads the whole body into memory and posts the outcome to the main thread. A 2xx response
 * reaches the listener as a buffered entity that keeps the original content type. Any other status
 * becomes an HttpResponseException, and a thrown exception is delivered as it is. Each path posts
 * one callback.
 */
package com.prinodex.shanghailuzheng.util.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <br>类描述:异步网络请求
 * <br>功能详细描述:请求在后台线程执行，结果在主线程回调；非2xx状态以HttpResponseException回调
 */
public class AsyncHttpClient
{
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void sendRequest(Context context, final HttpUriRequest request,
            final AbstractAsyncResponseListener callBack)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                DefaultHttpClient client = new DefaultHttpClient();
                // 20 s to connect and 30 s of socket inactivity before a read fails.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
                try
                {
                    HttpResponse response = client.execute(request);
                    StatusLine status = response.getStatusLine();
                    HttpEntity entity = response.getEntity();
                    // The body is read in full, for error statuses as well, while the connection
                    // is still open. A missing entity counts as zero bytes.
                    byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                    // Integer division groups the codes: 204/100 = 2 passes, while 304/100 = 3 and
                    // 404/100 = 4 are errors.
                    if (status.getStatusCode() / 100 != 2)
                    {
                        deliver(callBack, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
                        return;
                    }
                    // A byte-backed copy lets the listener read the content on the main thread
                    // after the connection below has been shut down.
                    final ByteArrayEntity buffered = new ByteArrayEntity(body);
                    if (entity != null)
                    {
                        buffered.setContentType(entity.getContentType());
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callBack.onResponseReceived(buffered);
                        }
                    });
                }
                catch (final Exception e)
                {
                    deliver(callBack, e);
                }
                finally
                {
                    // Runs on every path, after the body has already been copied or an error has
                    // been queued.
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }

    /**
     * Errors are posted to the main thread the same way as successes, so listener code always runs
     * there.
     */
    private static void deliver(final AbstractAsyncResponseListener callBack, final Throwable e)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callBack.onResponseReceived(e);
            }
        });
    }
}
