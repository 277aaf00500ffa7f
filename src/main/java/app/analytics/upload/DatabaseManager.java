/*
 * Process-wide singleton that hands out one shared SQLiteDatabase from a helper obtained through
 * DbHelperFactory, counting open calls so callers share the connection. getInstance must run
 * first, since it sets the static helper that both open methods use. Each open call must be
 * matched by one closeDatabase call.
 */
package app.analytics.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

// Shares one database connection, closing it when the open count drops to zero.
public class DatabaseManager {

    private static DatabaseManager instance;

    private static SQLiteOpenHelper helper;

    private SQLiteDatabase database;

    private AtomicInteger refCount = new AtomicInteger();
    private AtomicInteger closeRefCount = new AtomicInteger();

    private static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
            helper = DbHelperFactory.getHelper(context);
        }
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            initialize(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openReadDatabase() {
        // Only the call that raises the count from 0 to 1 opens a connection, so a later write
        // request in the same cycle receives whatever that first call opened.
        if (refCount.incrementAndGet() == 1) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase openWriteDatabase() {
        if (refCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // The connection closes when the count returns to zero, e.g. open, open, close, close.
        if (refCount.decrementAndGet() == 0) {
            database.close();
        }
        if (closeRefCount.decrementAndGet() == 0) {
            database.close();
        }
    }

}
