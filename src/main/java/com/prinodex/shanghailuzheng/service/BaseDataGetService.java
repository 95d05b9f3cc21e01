/*
 * Refreshes three sets of road data cached in preferences, one after another, each time the
 * service is started. Step one fetches the highway list, step two the segment list and step three
 * the highway and expressway info. Steps one and two send the local version number, and the stored
 * copy is replaced only when the server reports a different one. Each network callback posts a
 * message to mHandler, which starts the next step, so the steps run strictly in order and share
 * preferenceUtil and the two version fields. Step three, or any network failure, ends the chain by
 * stopping the service.
 */
package com.prinodex.shanghailuzheng.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.AboutMap.Segment.segment_bea;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一步获取高速列表
 * 第二步获取路段列表
 * 第三步获取特情
 */
public class BaseDataGetService extends Service {

    /**
     * Created in onStart, so it is null until the service has been started at least once; every
     * step reads and writes through it.
     */
    private PreferenceUtil preferenceUtil;
    private Context mContext; // 本类对象
    /**
     * Set from preferences just before the request and compared with the server version in the
     * callback; a missing stored version counts as 1.
     */
    private int version_hw; // 本地高速版本号
    private int version_seg; // 本地路段版本号
    private String type;
    private int id;

    public BaseDataGetService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start repeats the whole chain from step one, rebuilding the preference helper
        // first.
        super.onStart(intent, startId);
        this.mContext = this;
        preferenceUtil = new PreferenceUtil(mContext);
        getHighWayList(); // 第一步
    }

    /**
     * 第一步
     */
    private void getHighWayList() {
        // A stored value that is not a whole number makes parseInt throw here, before any request
        // is made.
        String v = preferenceUtil.getVersion(PropertiesUtil.VERSION_HIGHWAY);
        if (TextUtils.isEmpty(v)) {
            version_hw = 1;
        } else {
            version_hw = Integer.parseInt(v);
        }
        MyWebWraper.getInstance().getHighwayList(mContext, version_hw,
                new AbstractAsyncResponseListener(1) {
                    @Override
                    protected void onSuccess(String jsonStr) {
                        // An empty body or an error body stores nothing but still moves on to step
                        // two.
                        if (!TextUtils.isEmpty(jsonStr) && !ErrorCodeUtil.isError(jsonStr)) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(jsonStr);
                                String version;
                                if (jobj.getString("version") == null) {
                                    version = "";
                                } else {
                                    version = jobj.getString("version");
                                }
                                String data = jobj.getString("data");
                                // Stores only a non-empty version that differs from the local one:
                                // with version_hw 1, a response version of "3" stores "3" and its
                                // data, while "1" leaves the cache as it is.
                                if (!version.equals(String.valueOf(version_hw)) && !TextUtils.isEmpty(version)) {
                                    preferenceUtil.storeVersion(PropertiesUtil.VERSION_HIGHWAY, version);
                                    preferenceUtil.storeDatas(PropertiesUtil.DATA_HIGHWAY_LIST, data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse failure, message 1 is not posted, so steps two and
                                // three do not run for this start, and the service stops.
                                stopSelf();
                                return;
                            }
                        }
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    protected void onFailure(Throwable e) {
                        stopSelf();
                    }
                });
    }

    /**
     * 第二步
     */
    private void getSegmentList() {
        String v = preferenceUtil.getVersion(PropertiesUtil.VERSION_SEGMENT);
        if (TextUtils.isEmpty(v)) {
            version_seg = 1;
        } else {
            version_seg = Integer.parseInt(v);
        }
        MyWebWraper.getInstance().getSegmentList(mContext, version_seg,
                new AbstractAsyncResponseListener(1) {
                    @Override
                    protected void onSuccess(String jsonStr) {
                        if (!TextUtils.isEmpty(jsonStr) && !ErrorCodeUtil.isError(jsonStr)) {
                            // The body is mapped onto segment_bea, whose version is compared as a
                            // number with the local one.
                            segment_bea segB = JsonUtil.parseToObject(jsonStr, segment_bea.class);
                            // With version_seg 2 and a parsed version of 5, the version becomes
                            // "5" and only the segment data, turned back into JSON, is stored.
                            if (segB.getVersion() != version_seg) {
                                preferenceUtil.storeVersion(PropertiesUtil.VERSION_SEGMENT, String.valueOf(segB.getVersion()));
                                String s = JsonUtil.toJsonString(segB.getSegmentData());
                                preferenceUtil.storeDatas(PropertiesUtil.DATA_SEGMENT_LIST, s);
                            }
                        }
                        // Posted whether or not anything was stored, so step three always follows
                        // a successful call.
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    protected void onFailure(Throwable e) {
                        stopSelf();
                    }
                });
    }

    /**
     * 第三步
     */
    private void getOldHighWays() {
        preferenceUtil.getDatas(PropertiesUtil.HIGH_EXPR_LIST, "");
        MyWebWraper.getInstance().getHighAndExprInfo(mContext, new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String jsonStr) {
                if (!TextUtils.isEmpty(jsonStr) && !ErrorCodeUtil.isError(jsonStr)) {
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(jsonStr);
                        // Read only as a check: a body without a data key throws here and is not
                        // stored, while a body with one is stored whole, not just its data.
                        jobj.getString("data");
                        preferenceUtil.storeDatas(PropertiesUtil.HIGH_EXPR_LIST, jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Step three ends the chain, and with it the started service.
                stopSelf();
            }

            @Override
            protected void onFailure(Throwable e) {
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //负责处理返回的数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 means highways are done and segments start next. Message 2 means segments
            // are done and step three starts next. Step three posts nothing and stops the service,
            // so the chain ends there. A step that fails stops the service and posts nothing.
            if (msg.what == 1) {
                getSegmentList();
            } else if (msg.what == 2) {
                getOldHighWays();
            }
        }
    };
}
