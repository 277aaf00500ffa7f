/*
 * SQLite store with one row per appId, holding the whole AppInfo as fastjson text beside its appId
 * and state columns. Saving replaces any row with the same appId; findAppInfo parses the data
 * column of each matching row into whatever class is asked for.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.drararia.push.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载应用的数据库: appId 和 state 可供查询, 整条 AppInfo 以 JSON 保存在 data 中
 */
public class AppInfoDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "drararia_appinfo.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "app_info";

    /**
     * Created on the first getInstance call and then shared; getInstance is synchronized so two
     * threads cannot build two helpers.
     */
    private static AppInfoDb instance;

    private AppInfoDb(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized AppInfoDb getInstance(Context context) {
        if (instance == null)
            instance = new AppInfoDb(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (appId TEXT PRIMARY KEY, state INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops every saved row and starts empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 保存应用信息, 同一 appId 的旧记录被替换
     */
    public void insertAppinfo(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put("appId", appInfo.appId);
        values.put("state", appInfo.state);
        values.put("data", JSON.toJSONString(appInfo));
        // appId is the primary key, so saving an app twice, first with state 0 and then with state
        // 1, leaves a single row with state 1.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 按条件查询应用信息, selection 中的值用 ? 由 args 给出
     */
    public <T> List<T> findAppInfo(String selection, String[] args, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        // Only data is read; a null selection with null args returns every row, and no match gives
        // an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, selection, args,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(JSON.parseObject(cursor.getString(0), clazz));
            }
        } finally {
            // The cursor is closed even when parsing a row throws.
            cursor.close();
        }
        return list;
    }
}
