/*
 * Runs the launch screen's startup sequence. Once storage and location permissions are granted and
 * LocationService is bound, it checks the server for app version information, loads the day's
 * elevated-road closures, and brings local GIS data up to date before opening MainActivity. Each
 * network reply is posted as a numbered Message to mHandler, which is created with the activity
 * and so runs on the main thread; its handler picks the next step, so the steps run one after
 * another. GIS data takes one of two paths: if the gis folder is absent, one archive is downloaded
 * and unzipped; otherwise each type whose stored version differs is fetched in turn through
 * gisUpdateList. Progress text goes through ShowPrompt, and every request's onFailure ends in
 * ShowServiceError.
 */
package com.prinodex.shanghailuzheng.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.service.LocationService;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.UpdateManager;
import com.prinodex.shanghailuzheng.util.ZipTool;
import com.prinodex.shanghailuzheng.util.base.MyBaseActivity;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.DownLoadUtil;
import com.prinodex.shanghailuzheng.util.internet.HttpResultCallBack;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.ExprBlockVo;
import com.prinodex.shanghailuzheng.vo.GisVo;
import com.prinodex.shanghailuzheng.vo.VersionVo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends MyBaseActivity {

    private Context mContext;
    /**
     * filePath is the local path of the full GIS archive; getGisData sets it and cb reads it to
     * unzip. fileFolder is the app's internal files directory with a trailing separator.
     * gisFileFolder is its gis/ subfolder, and whether that folder exists decides between a full
     * download and per-type updates.
     */
    private String filePath, fileFolder, gisFileFolder;
    private PreferenceUtil preferenceUtil;
    private long versionCode;
    private TextView tv, tvPrompt;
    /**
     * Types whose server version differs from the stored one, in server key order;
     * checkForDataUpdate rebuilds it, handler cases 1 and 2 walk it by position, and it is cleared
     * when the last file is handled.
     */
    private List<GisVo> gisUpdateList;
    private Dialog updateDialog;
    /**
     * Shared by showUpdateDialog, its negative button and closeUpdateProgress, so it must be set
     * before either of the other two runs.
     */
    private boolean bMustUpdate;
    private Integer currentVersion;
    /**
     * Filled asynchronously once LocationService connects, and null until then.
     */
    private String locationStr;
    /**
     * Set only after bindService in checkPermission; onDestroy reads it to decide whether to
     * unbind.
     */
    private boolean serviceBound;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the connection being the one bound in checkPermission, whose
            // binder is LocationService.MyBinder.
            LocationService.MyBinder binder = (LocationService.MyBinder) service;
            LocationService mService = binder.getService();
            locationStr = mService.getLocationStr();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 处理http请求
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str;
            GisVo vo;
            Map<String, Object> map;
            // Position in gisUpdateList of the entry named by the reply, found by matching type
            // and then advanced to the next position.
            int updateIndex = 0;
            switch (msg.what) {
                case 1: // 将gis的url地址获得
                    map = (Map<String, Object>) msg.obj;
                    str = String.valueOf(map.get("result"));
                    vo = (GisVo) map.get("vo");

                    if (!TextUtils.isEmpty(str)) {
                        GisVo gisVo = JsonUtil.parseToObject(str, GisVo.class);
                        vo.setVersion(gisVo.getVersion());
                        vo.setUrl(gisVo.getUrl());

                        // Counts entries until the reply's type matches; the GisVo travels with
                        // the message so this lookup needs no shared cursor.
                        for (GisVo gv : gisUpdateList) {
                            if (gv.getType().equals(vo.getType())) {
                                break;
                            }
                            updateIndex++;
                        }
                        gisUpdateList.set(updateIndex, vo);
                        // The last position wraps to 0, which marks the end of the url round. With
                        // three types, the reply for 0 leads to a request for 1, and the reply for
                        // 2 wraps to 0.
                        if (updateIndex < gisUpdateList.size() - 1) updateIndex++;
                        else updateIndex = 0;

                        // A non-zero index asks for the next type's url. Zero means every type now
                        // has a url, so the file downloads start from position 0.
                        if (updateIndex != 0) {
                            getGisUpdateUrls(updateIndex);
                        } else {
                            getGisJsonFiles(0);
                        }
                    }
                    if (updateIndex == gisUpdateList.size()) {

                    }
                    break;
                case 2: // 下载json文件完成
                    map = (Map<String, Object>) msg.obj;
                    str = String.valueOf(map.get("result"));
                    vo = (GisVo) map.get("vo");

                    for (GisVo gv : gisUpdateList) {
                        if (gv.getType().equals(vo.getType())) {
                            break;
                        }
                        updateIndex++;
                    }
                    // The new version is stored only on a "success" result, compared ignoring
                    // case. A failed file still advances the walk, and its stored version stays
                    // old, so that type differs again on the next launch.
                    if (str.equalsIgnoreCase("success")) {
                        preferenceUtil.storeVersion(vo.getType(), vo.getVersion());
                    }
                    if (updateIndex < gisUpdateList.size() - 1) updateIndex++;
                    else updateIndex = 0;
                    if (updateIndex != 0) {
                        getGisJsonFiles(updateIndex);
                    } else {
                        // Every type has been handled, so the list is emptied and the main screen
                        // opens.
                        gisUpdateList.clear();
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }
                    break;
                case 3: // 下载json文件异常
                    str = String.valueOf(msg.obj);
                    Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 4: // 检查服务器是否有新版本
                    str = String.valueOf(msg.obj);
                    try {
                        // An empty reply goes straight to the error dialog. The return skips the
                        // break, which has the same effect inside the switch.
                        if (TextUtils.isEmpty(str)) {
                            ShowServiceError();
                            return;
                        }
                        // A null exception code means the reply is version data and is shown in
                        // the update dialog; a reply carrying an error code skips the dialog and
                        // goes on to the data load. Any exception here, including a non-numeric
                        // minimum version parsed in showUpdateDialog, ends in the toast and
                        // finish.
                        if (ErrorCodeUtil.ParseToException(str).getExceptionCode() == null) {
                            VersionVo versionVo = JsonUtil.parseToObject(str, VersionVo.class);
                            showUpdateDialog(currentVersion, versionVo);
                        } else {
                            initData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 10:
                    str = String.valueOf(msg.obj);
                    tvPrompt.setText(str);
                    break;
                case 12:
                    str = String.valueOf(msg.obj);
                    if (ErrorCodeUtil.isError(str)) return;
                    Gson gson = new Gson();
                    List<ExprBlockVo> lstEBV;
                    try {
                        lstEBV = gson.fromJson(str, new TypeToken<List<ExprBlockVo>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {// 不是列表的应答，如错误页
                        ShowServiceError();
                        break;
                    }
                    List<String> blockList = new ArrayList<>();
                    String[] roadStrs;
                    String roadStr;
                    // Each block's road ids are comma-separated; each id is wrapped in single
                    // quotes and kept once. Blocks "a,b" and "b,c" give 'a', 'b', 'c'.
                    for (int i = 0; i < lstEBV.size(); i++) {
                        roadStrs = lstEBV.get(i).getRoadId().split(",");
                        for (String road : roadStrs) {
                            if (!blockList.contains("'" + road + "'")) {
                                blockList.add("'" + road + "'");
                            }
                        }
                    }
                    roadStr = "";
                    for (String r : blockList) {
                        roadStr += r + ",";
                    }
                    // Drops the trailing comma. With no blocks the string stays empty and the
                    // stored value becomes "[]".
                    if (roadStr.length() > 0) {
                        roadStr = roadStr.substring(0, roadStr.length() - 1);
                    }
                    roadStr = "[" + roadStr + "]";
                    // The bracketed list is stored under "roadBlock", and only then does the GIS
                    // check begin.
                    preferenceUtil.storeDatas("roadBlock", roadStr);
                    getGisData();
                    break;
                case 99:
                    ShowServiceError();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
        initBaiDuPush();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //初始化百度推送
    private void initBaiDuPush() {
        // 以apikey的方式登录
        PushManager.startWork(getApplicationContext(), 0, PropertiesUtil.getMetaValue(this, "api_key"));
    }

    @Override
    protected void initView() {
        mContext = this;
        rgcBea = new RoadGroupCustom(mContext);
        fileFolder = mContext.getFilesDir().getPath() + File.separator;
        gisFileFolder = fileFolder + "gis/";
        preferenceUtil = new PreferenceUtil(mContext);

        tv = (TextView) this.findViewById(R.id.tv_version);
        tvPrompt = (TextView) this.findViewById(R.id.tvPrompt);

        // Without every permission, initView stops here after the permission request;
        // onRequestPermissionsResult calls initView again once all are granted.
        if (!checkPermission()) return;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String versionName = packageInfo.versionName;

            versionCode = packageInfo.versionCode;

            tv.setText("公共测试版  V" + versionName);

            // Starts the chain: version check, then road closures, then GIS data.
            checkForUpdate(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result reruns initView, which restarts the whole startup
        // sequence, including the permission check and binding.
        initView();
    }

    private void checkForUpdate(Integer currentVersion) {
        ShowPrompt("正在检查版本...");
        // Kept for handler case 4, which passes it to showUpdateDialog to compare with the
        // server's minimum version.
        this.currentVersion = currentVersion;
        MyWebWraper.getInstance().checkForUpdateNew(mContext, currentVersion, new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String response) {
                String str = String.valueOf(response);
                Message msg = new Message();
                msg.what = 4;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }

            @Override
            protected void onFailure(Throwable error) {
                Message msg = new Message();
                // Code 99 carries no payload; the handler only shows the service error dialog.
                msg.what = 99;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void initData() {
        getExprBlock();
    }

    private void getExprBlock() {
        ShowPrompt("正在查询高架路况...");
        String dateStr;
        // Hours 0 to 5 count as the previous day. At 03:00 the previous date is queried, and at
        // 06:00 today's date is queried.
        int currentHours = Integer.valueOf(DateTimeUtil.getCurrentHours());
        if (currentHours <= 5 && currentHours >= 0) {
            dateStr = DateTimeUtil.getLastDate();
        } else {
            dateStr = DateTimeUtil.getTodayDate();
        }
        MyWebWraper.getInstance().getRoadClose(mContext, dateStr, new AbstractAsyncResponseListener(1) {
            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 12;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }

            @Override
            protected void onFailure(Throwable error) {
                ShowServiceError();
            }
        });
    }

    private void getGisData() {
        ShowPrompt("正在检查GIS更新...");
        // Only the gis folder's existence is tested, not its contents.
        final File file = new File(gisFileFolder);
        MyWebWraper.getInstance().getGisJsonAll(mContext, new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String str) {
                if (!ErrorCodeUtil.isError(str)) {
                    // No local GIS data yet, so one archive holds everything; cb unzips it into
                    // gisFileFolder.
                    if (!file.exists()) {
                        Map<String, String> map = JsonUtil.parseToListIterator(str);
                        final String fileUrl = map.get("url");
                        // The archive keeps the last path segment of its url, so a url ending in
                        // /data/gis.zip is saved as fileFolder plus gis.zip.
                        final int index = fileUrl.lastIndexOf("/") + 1;
                        filePath = fileFolder + fileUrl.substring(index);


                        // With the url entry removed, only per-type versions are stored. They are
                        // the baseline that checkForDataUpdate compares against on later launches.
                        if (map.containsKey("url")) {
                            map.remove("url");
                        }
                        preferenceUtil.storeVersions(map);
                        new DownLoadUtil(mContext, fileFolder).downLoadGisAll(fileUrl, cb);

                    } else {
                        checkForDataUpdate(str);
                    }
                } else {
                    ShowServiceError();
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                ShowServiceError();
            }
        });
    }

    //检查gis文件更新
    private void checkForDataUpdate(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> nameIterator = jsonObject.keys();
            String type, version, oldVersion;
            gisUpdateList = new ArrayList<>();
            while (nameIterator.hasNext()) {
                type = nameIterator.next();
                version = jsonObject.getString(type);
                oldVersion = preferenceUtil.getVersion(type);
                // These two keys are not GIS types and are skipped. The stored lookup just before
                // them has no effect for these keys.
                if (type.equalsIgnoreCase("url") || type.equalsIgnoreCase("html")) {
                    continue;
                }
                // The vo starts with the locally stored version, which getGisUpdateUrls sends to
                // the server. Handler case 1 then replaces it with the server's version and url.
                if (!version.equals(oldVersion)) {// 若版本不同获取gigJson文件url
                    GisVo vo = new GisVo();
                    vo.setType(type);
                    vo.setVersion(oldVersion);
                    gisUpdateList.add(vo);
                }
            }
            // With nothing to update, the thread pauses three seconds before opening MainActivity.
            if (gisUpdateList.size() != 0) {
                getGisUpdateUrls(0);
            } else {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ShowServiceError();
        }
    }

    //获取gis文件url
    private void getGisUpdateUrls(int position) {
        // position must be a valid index; it is 0 from checkForDataUpdate or the next index chosen
        // in handler case 1.
        final GisVo vo = gisUpdateList.get(position);
        MyWebWraper.getInstance().getGisJson(mContext, vo.getType(), vo.getVersion(), new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String str) {
                Message msg = new Message();
                Map<String, Object> map = new HashMap<>();
                map.put("result", str);
                // The vo is returned with the reply so handler case 1 can find its position by
                // type and update it.
                map.put("vo", vo);
                msg.what = 1;
                msg.obj = map;
                mHandler.sendMessage(msg);
            }

            @Override
            protected void onFailure(Throwable error) {
                ShowServiceError();
            }
        });
    }

    //下载gis文件
    private void getGisJsonFiles(int position) {
        final GisVo vo = gisUpdateList.get(position);
        final String jsonUrl = vo.getUrl();
        // Each file goes into gisFileFolder. results[0] is forwarded as the result, and handler
        // case 2 treats "success", ignoring case, as done.
        new DownLoadUtil(mContext, gisFileFolder).downLoadGis(jsonUrl, new HttpResultCallBack() {
            @Override
            public void onResultCallBack(Object... results) {
                String str = String.valueOf(results[0]);
                Message msg = new Message();
                Map<String, Object> map = new HashMap<>();
                map.put("result", results[0]);
                map.put("vo", vo);
                msg.what = 2;
                msg.obj = map;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void showUpdateDialog(Integer currentVersion, final VersionVo vv) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("应用版本更新");
        // Update is mandatory when the server flag is 2 or the installed code is below appMin.
        // Installed 5 with appMin "6" is mandatory; installed 6 with flag 1 is optional.
        bMustUpdate = vv.getAppFlag() == 2 || currentVersion < Integer.parseInt(vv.getAppMin()) ? true : false;
        if (bMustUpdate) {
            builder.setMessage("有新版本，最更新版本后使用！\r\n更新说明:\r\n" + vv.getAppDesc());
        } else {
            builder.setMessage("有新版本，现在是否更新？\r\n更新说明:\r\n" + vv.getAppDesc());
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(vv.getAppUrl())) {
                    // If permissions are missing, they are requested; onRequestPermissionsResult
                    // then reruns initView rather than resuming this download.
                    if (!checkPermission()) return;
                    ShowPrompt("正在更新应用...");
                    new UpdateManager(StartActivity.this).downLoadApk(vv.getAppUrl());
                } else {
                    ShowServiceError();
                    return;
                }
            }
        });
        // The same button finishes the activity when the update is mandatory, and continues to the
        // data load otherwise.
        builder.setNegativeButton(bMustUpdate ? "取消" : "暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (bMustUpdate) {
                    Toast.makeText(mContext, "当前版本低于最低可使用版本，请更新后使用", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    dialog.dismiss();
                    initData();
                }
            }
        });
        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * Follows the same rule as the negative button: mandatory updates close the activity, and
     * optional ones continue to the road and GIS load.
     */
    public void closeUpdateProgress() {
        if (bMustUpdate) {
            Toast.makeText(mContext, "当前版本低于最低可使用版本，请更新后使用", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initData();
        }
    }

    RoadGroupCustom rgcBea = null;
    /**
     * Called when the full archive download ends. Only an exact, case-sensitive "success" starts
     * unzipping from filePath into gisFileFolder; cb_zip gets the unzip result.
     */
    HttpResultCallBack cb = new HttpResultCallBack() {
        @Override
        public void onResultCallBack(Object... results) {
            if (String.valueOf(results[0]).equals("success")) {
                ZipTool tool = new ZipTool(mContext, cb_zip);
                try {
                    tool.execute(filePath, gisFileFolder);
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    HttpResultCallBack cb_zip = new HttpResultCallBack() {
        @Override
        public void onResultCallBack(Object... results) {
            // The unzip result decides the outcome: "success" opens the main screen, and anything
            // else shows the error dialog.
            if (String.valueOf(results[0]).equals("success")) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            } else {
                ShowServiceError();
            }
        }
    };

    /**
     * Text goes through handler code 10, so callers on any thread update tvPrompt on the main
     * thread, in order with the other messages.
     */
    public void ShowPrompt(String prompt) {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = prompt;
        mHandler.sendMessage(msg);
    }

    //服务器异常
    private void ShowServiceError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        // The message text depends on isOpenNetwork(); both variants end the same way.
        if (isOpenNetwork()) {
            builder.setMessage("网络异常，请稍后重试");
        } else {
            builder.setMessage("网络异常，请确认网络正常后重启APP");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so the only way out is the button, which closes the activity.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.7f; // 设置透明度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void handleHttpResult() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean checkPermission() {
        // Runtime checks apply from API 23 only; older versions go straight to binding the
        // service.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteStoragePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                    || hasReadStoragePermission != PackageManager.PERMISSION_GRANTED
                    || hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED
                    || hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 300 is the one onRequestPermissionsResult checks. All four
                // permissions are requested even if only one is missing.
                requestPermissions(new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        300);
                return false;
            }
        } else {
            Log.i("wytings", "------------- Build.VERSION.SDK_INT < 23 ------------");
        }
        // Reached only with all permissions in place; serviceBound lets onDestroy unbind.
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        serviceBound = true;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 300) {
            // An empty result array counts as not granted, and a single denied permission makes
            // the whole result false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                initView();
            } else {
                Toast.makeText(this, "没有本地存储或定位权限，无法使用！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.xml_null);
        // 未绑定时解绑会抛出异常
        if (serviceBound) {
            unbindService(conn);
        }
    }
}
