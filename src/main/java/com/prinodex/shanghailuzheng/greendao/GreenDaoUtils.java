/*
 * Lazily created singleton holding one DaoSession. initGreenDao opens the database file through
 * DevOpenHelper and must run before getmDaoSession, which returns null until then.
 */
package com.prinodex.shanghailuzheng.greendao;

import android.content.Context;

/**
 * greenDAO 数据库的单例，应用启动时（CrashApplication）初始化
 */
public class GreenDaoUtils {

    private static final String DB_NAME = "lz_greendao.db";
    private static GreenDaoUtils greenDaoUtils;
    private DaoSession mDaoSession;

    private GreenDaoUtils() {
    }

    public static GreenDaoUtils getSingleTon() {
        if (greenDaoUtils == null) {
            greenDaoUtils = new GreenDaoUtils();
        }
        return greenDaoUtils;
    }

    /**
     * 打开（或新建）数据库，每次应用启动调用一次
     */
    public void initGreenDao(Context context) {
        // The application context is used so the helper does not keep a reference to the caller's
        // activity.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = daoMaster.newSession();
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }
}
