package app.analytics.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Makes the open helper of the upload database that {@link DatabaseManager} shares.
 */
final class DbHelperFactory {
    private static final String DB_NAME = "analytics_upload.db";
    private static final int DB_VERSION = 1;

    private DbHelperFactory() {
    }

    static SQLiteOpenHelper getHelper(Context context) {
        return new UploadDbHelper(context.getApplicationContext());
    }

    /** One table of log entries waiting to be sent. */
    private static final class UploadDbHelper extends SQLiteOpenHelper {

        UploadDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS log_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " ts INTEGER NOT NULL, body BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS log_entries");
            onCreate(db);
        }
    }
}
