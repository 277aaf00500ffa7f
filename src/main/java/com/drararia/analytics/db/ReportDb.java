/*
 * SQLite store for pending events and error records in two tables, behind one shared instance.
 * Inserts write the generated row id back into the object, updates rewrite a row by id, and
 * findEventByState reads the rows of one state in id order, picking the table and the row mapper
 * from the class passed in. toValues never includes state, so a new row always takes the default 0
 * and an update leaves state as it was.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件和错误记录的数据库, state 0 表示待上报
 */
public class ReportDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "drararia_report.db";
    private static final int DB_VERSION = 1;
    private static final String EVENT_TABLE = "report_event";
    private static final String ERROR_TABLE = "error_report";

    /**
     * Built once by the synchronized getInstance and then shared.
     */
    private static ReportDb instance;

    private ReportDb(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized ReportDb getInstance(Context context) {
        if (instance == null)
            instance = new ReportDb(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id gives insertion order; errorCount and
        // state default to 0 for new rows.
        db.execSQL("CREATE TABLE " + EVENT_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " activityName TEXT, duration INTEGER, time INTEGER, eventId TEXT, eventParams TEXT,"
                + " eventDuration INTEGER, errorCount INTEGER DEFAULT 0, state INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + ERROR_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, errorMsg TEXT,"
                + " time INTEGER, errorCount INTEGER DEFAULT 0, state INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 未上报的记录随旧表一起丢弃
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ERROR_TABLE);
        onCreate(db);
    }

    public void insertReport(ReportEvent event) {
        // insert returns -1 when the row cannot be written, and that -1 becomes the event's id, so
        // later updates and deletes by that id match no row.
        event.id = getWritableDatabase().insert(EVENT_TABLE, null, toValues(event));
    }

    public void insertReport(ErrorReport report) {
        report.id = getWritableDatabase().insert(ERROR_TABLE, null, toValues(report));
    }

    /**
     * Rewrites every stored field except state from the object, for example after errorCount was
     * raised; if the row is gone, nothing is changed.
     */
    public void updateById(ReportEvent event) {
        getWritableDatabase().update(EVENT_TABLE, toValues(event), "id = ?",
                new String[]{String.valueOf(event.id)});
    }

    public void updateById(ErrorReport report) {
        getWritableDatabase().update(ERROR_TABLE, toValues(report), "id = ?",
                new String[]{String.valueOf(report.id)});
    }

    /**
     * clazz only picks the table: ErrorReport.class means the error table, and any other class
     * means the event table.
     */
    public void deleteById(long id, Class<?> clazz) {
        getWritableDatabase().delete(tableOf(clazz), "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 按状态查询记录, clazz 为 ReportEvent 或 ErrorReport
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findEventByState(int state, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        // All columns are read, because the mappers look columns up by name.
        Cursor cursor = getReadableDatabase().query(tableOf(clazz), null, "state = ?",
                new String[]{String.valueOf(state)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // The row is built by readError or readEvent according to clazz and cast unchecked
                // to T.
                list.add((T) (clazz == ErrorReport.class ? readError(cursor) : readEvent(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String tableOf(Class<?> clazz) {
        return clazz == ErrorReport.class ? ERROR_TABLE : EVENT_TABLE;
    }

    private static ContentValues toValues(ReportEvent event) {
        ContentValues values = new ContentValues();
        values.put("type", event.type);
        values.put("activityName", event.activityName);
        values.put("duration", event.duration);
        values.put("time", event.time);
        values.put("eventId", event.eventId);
        // The map becomes JSON text through org.json; a null map is stored as NULL, which
        // readEvent reads back as a null eventParams.
        values.put("eventParams", event.eventParams == null ? null : new JSONObject(event.eventParams).toString());
        values.put("eventDuration", event.eventDuration);
        values.put("errorCount", event.errorCount);
        return values;
    }

    private static ContentValues toValues(ErrorReport report) {
        ContentValues values = new ContentValues();
        values.put("errorMsg", report.errorMsg);
        values.put("time", report.time);
        values.put("errorCount", report.errorCount);
        return values;
    }

    private static ReportEvent readEvent(Cursor cursor) {
        ReportEvent event = new ReportEvent();
        // Columns are found by name, so the column order in the table does not matter; a missing
        // column throws IllegalArgumentException.
        event.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        event.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        event.activityName = cursor.getString(cursor.getColumnIndexOrThrow("activityName"));
        event.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
        event.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
        event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
        event.eventDuration = cursor.getInt(cursor.getColumnIndexOrThrow("eventDuration"));
        event.errorCount = cursor.getInt(cursor.getColumnIndexOrThrow("errorCount"));
        String params = cursor.getString(cursor.getColumnIndexOrThrow("eventParams"));
        if (params != null) {
            // The map is created before parsing, so malformed JSON leaves an empty or partly
            // filled map rather than null.
            event.eventParams = new HashMap<String, Object>();
            try {
                JSONObject json = new JSONObject(params);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values come back as org.json types: a stored 5L reads back as Integer 5, and
                    // a nested map as a JSONObject.
                    event.eventParams.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return event;
    }

    private static ErrorReport readError(Cursor cursor) {
        ErrorReport report = new ErrorReport();
        report.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        report.errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("errorMsg"));
        report.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
        report.errorCount = cursor.getInt(cursor.getColumnIndexOrThrow("errorCount"));
        return report;
    }
}
