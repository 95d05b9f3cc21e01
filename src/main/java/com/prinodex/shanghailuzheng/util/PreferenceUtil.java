/*
 * Wraps two private SharedPreferences files, one for version strings and one for other data such
 * as the push channelId. Each write uses commit, so the value is on disk by the time the method
 * returns.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * <br>类描述:本地保存的版本号与数据
 */
public class PreferenceUtil {

    private static final String NAME_VERSION = "versions";
    private static final String NAME_DATA = "datas";

    private final SharedPreferences versions;
    private final SharedPreferences datas;

    public PreferenceUtil(Context context) {
        versions = context.getSharedPreferences(NAME_VERSION, Context.MODE_PRIVATE);
        datas = context.getSharedPreferences(NAME_DATA, Context.MODE_PRIVATE);
    }

    public void storeVersion(String key, String version) {
        versions.edit().putString(key, version).commit();
    }

    public void storeVersions(Map<String, String> map) {
        // All entries go into one editor and are written with a single commit; an empty map
        // commits no change.
        SharedPreferences.Editor editor = versions.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /** 没有时返回"" */
    public String getVersion(String key) {
        return versions.getString(key, "");
    }

    public void storeDatas(String key, String value) {
        datas.edit().putString(key, value).commit();
    }

    public String getDatas(String key, String defValue) {
        return datas.getString(key, defValue);
    }
}
