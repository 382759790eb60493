/*
 * Opens the app's local SQLite database through OrmLite and creates the MessageInfoBean table in
 * it. One shared helper is handed out by getHelper; a version change drops and rebuilds that
 * table.
 */
package com.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.business.bean.MessageInfoBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "wholesale.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one helper. The helper keeps
	 * the application context, not the Context passed in.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, MessageInfoBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any version change drops the MessageInfoBean table with all its rows and then recreates it
	 * empty; no data is migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, MessageInfoBean.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
