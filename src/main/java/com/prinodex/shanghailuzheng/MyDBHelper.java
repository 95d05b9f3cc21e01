/*
 * Creates the local SQLite schema of two tables, one for road rows and one for toll-station rows,
 * when the database file is first made. The constructor passes its arguments straight to
 * SQLiteOpenHelper, and onUpgrade leaves existing tables and rows as they are.
 */
package com.prinodex.shanghailuzheng;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：道路表 tbl_road_info 和收费站表 tbl_station_info，由 SettingsRunnable 从服务器数据填充。
 */
public class MyDBHelper extends SQLiteOpenHelper {

	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so running them over a file that already has the
		// tables does not fail.
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_road_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " roadlevel TEXT, roadname TEXT, roadnumber TEXT, state TEXT)");
		// station 是里程数：NUMERIC 使 "station,id" 按里程排序，整数仍读回原文字
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_station_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " id TEXT, name TEXT, roadname TEXT, station NUMERIC)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
