package com.prinodex.shanghailuzheng.util;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.AsyncHttpClient;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;

import localserver.LocalServer;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() {
        server = LocalServer.start();
    }

    @Test
    public void errorRepliesAreToldApartFromData() {
        assertTrue(ErrorCodeUtil.isError("{\"exceptionCode\":\"1001\",\"exception\":\"无数据\"}"));
        // An exception without a code counts as an error with code 9999.
        assertTrue(ErrorCodeUtil.isError("{\"exception\":\"\"}"));
        assertEquals("未知错误", ErrorCodeUtil.ParseToException("{\"exception\":\"\"}").getException());
        assertFalse(ErrorCodeUtil.isError("[{\"roadId\":\"NB_01\"}]"));
        assertFalse(ErrorCodeUtil.isError("{\"data\":[]}"));
        assertFalse(ErrorCodeUtil.isError("not json"));
    }

    @Test
    public void requestThroughTheAppReachesTheLocalServer() throws Exception {
        AtomicReference<String> reply = new AtomicReference<String>();
        MyWebWraper.getInstance().getRoadClose(context, "2026-12-14", new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String response) {
                reply.set(response);
            }
        });
        until(() -> reply.get() != null);
        JSONArray closures = new JSONArray(reply.get());
        // 2026-12-14 is a Monday: only the closures that recur on Mondays.
        assertEquals(1, closures.length());
        assertEquals("NB_01,NB_02", closures.getJSONObject(0).getString("roadId"));
        assertEquals("2026-12-15 05:00", closures.getJSONObject(0).getString("closeEndDateDis"));
    }

    @Test
    public void httpErrorStatusReachesOnFailureWithItsCode() {
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        AsyncHttpClient.sendRequest(context, new HttpGet(server.url() + "/no/such/path"),
                new AbstractAsyncResponseListener(4) {
                    @Override
                    protected void onFailure(Throwable e) {
                        failure.set(e);
                    }
                });
        until(() -> failure.get() != null);
        assertEquals(404, ((HttpResponseException) failure.get()).getStatusCode());
    }
}
