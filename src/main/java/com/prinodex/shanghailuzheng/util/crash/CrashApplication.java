package com.prinodex.shanghailuzheng.util.crash;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 应用入口：初始化xUtils及本地数据库
 */
public class CrashApplication extends Application {

    private DbManager dbManager;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        try {
            dbManager = x.getDb(new DbManager.DaoConfig().setDbName("shanghailuzheng.db").setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public DbManager getDBManager() {
        return dbManager;
    }
}
