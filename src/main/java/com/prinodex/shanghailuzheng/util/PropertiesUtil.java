/*
 * Gathers constants and small loaders used across the app: broadcast action names, preference
 * keys, URL lookup from assets/url.properties cached after the first call, and manifest meta-data
 * lookup. It also reads a file or asset as text and turns two JSON payloads into a name-to-id map
 * and a list of road names. The file, meta-data and JSON loaders catch their own IO or parse
 * errors and return an empty or null result instead.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prinodex.shanghailuzheng.vo.ROAD.ROAD_Data;
import com.prinodex.shanghailuzheng.vo.ROAD.ROAD_Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * <br>类描述:配置信息：接口地址(assets/url.properties)、meta-data、文件内容、常量
 */
public class PropertiesUtil {

    /**
     * Action strings for in-app broadcasts; the push receiver sends the first four of them.
     */
    public static final String ACTION_PUSH = "com.prinodex.shanghailuzheng.ACTION_PUSH";
    public static final String ACTION_PUSH_RECEIVE = "com.prinodex.shanghailuzheng.ACTION_PUSH_RECEIVE";
    public static final String ACTION_PUSH_BIND_SUCCESS = "com.prinodex.shanghailuzheng.ACTION_PUSH_BIND_SUCCESS";
    public static final String ACTION_PUSH_BIND_FAILE = "com.prinodex.shanghailuzheng.ACTION_PUSH_BIND_FAILE";
    public static final String ACTION_SHARE_TO_WX = "com.prinodex.shanghailuzheng.ACTION_SHARE_TO_WX";
    public static final String ACTION_SHARE_END = "com.prinodex.shanghailuzheng.ACTION_SHARE_END";
    public static final String ACTION_READ_MSG = "com.prinodex.shanghailuzheng.ACTION_READ_MSG";
    public static final String ACTION_UPDATE_MSG = "com.prinodex.shanghailuzheng.ACTION_UPDATE_MSG";
    public static final String ACTION_GROUP_CUSTOM_RETURN_ID = "com.prinodex.shanghailuzheng.ACTION_GROUP_CUSTOM_RETURN_ID";

    /**
     * Keys for PreferenceUtil; CHANNELID is written by the push receiver after a successful bind.
     */
    public static final String CHANNELID = "channelId";
    public static final String VERSION_HIGHWAY = "version_highway";
    public static final String DATA_HIGHWAY_LIST = "data_highway_list";
    public static final String VERSION_SEGMENT = "version_segment";
    public static final String DATA_SEGMENT_LIST = "data_segment_list";
    public static final String HIGH_EXPR_LIST = "high_expr_list";

    /**
     * Loaded once and kept for the life of the process; because the method is synchronized, two
     * threads cannot load it at the same time.
     */
    private static Properties urls;

    /** 接口地址 */
    public static synchronized String getPropertiesURL(Context context, String key) {
        // If the asset cannot be opened or read, the empty Properties is still cached, so every
        // later lookup returns null without trying again.
        if (urls == null) {
            Properties p = new Properties();
            try {
                InputStream in = context.getAssets().open("url.properties");
                p.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            urls = p;
        }
        return urls.getProperty(key);
    }

    /** AndroidManifest中application的meta-data */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // An application with no meta-data has a null metaData bundle, which gives null here;
            // Bundle.getString also returns null for a missing key or a value that is not a
            // string.
            return ai.metaData == null ? null : ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 文件内容，文件不存在时返回"" */
    public static String getFileContent(String path) {
        File file = new File(path);
        // A missing path and a directory both give the empty string, the same as a read error.
        if (!file.isFile()) {
            return "";
        }
        try {
            return read(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** assets中文件的内容 */
    public static String getFromAssets(Context context, String name) {
        return StringUtil.getFromAssets(context, name);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop. All bytes are collected
        // before decoding as UTF-8, so a multi-byte character split across two buffers stays
        // intact.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** 高速列表 [{id,name}] 转为 名称→ID */
    public static Map<String, String> setHwList(String dataJson) {
        // For example, [{"id":"1","name":"A"}] gives A→1; a repeated name keeps the later id but
        // stays in its first position.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        try {
            JSONArray array = new JSONArray(dataJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                map.put(item.getString("name"), item.getString("id"));
            }
        } catch (JSONException e) {
            // A parse error partway through still returns the entries read before it.
            e.printStackTrace();
        }
        return map;
    }

    /** 道路信息 {"data":[{roadLevel,roadName}]} 中的道路名称 */
    public static List<String> setOldExprList(String json) {
        List<String> names = new ArrayList<String>();
        try {
            // Gson parse errors are runtime exceptions and are caught below; empty input parses to
            // null, which gives an empty list.
            ROAD_Data data = JsonUtil.parseToObject(json, ROAD_Data.class);
            if (data != null && data.getData() != null) {
                for (ROAD_Item item : data.getData()) {
                    names.add(item.getRoadName());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return names;
    }
}
