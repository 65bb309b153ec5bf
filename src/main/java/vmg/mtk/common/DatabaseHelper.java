/*
 * Stores push notifications in the SQLite database "DEVA_DB" (version 1), in table
 * DEVA_NOTIFICATIONS with three not-null text columns. saveNotificationData inserts one row, the
 * two query methods return open cursors that the caller must close, and updateAsRead turns every
 * "unread" row into "read". The db field is shared by saveNotificationData and updateAsRead, while
 * the query methods use a local variable. The status text is "unread" on insert and "read" after
 * updateAsRead.
 */
package vmg.mtk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // onCreate runs only when the database file does not exist yet, and onUpgrade is empty, so
        // installs that already have version 1 keep their table as it is.
        super(context, "DEVA_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time_stamp is not a key: two notifications that format to the same second are both kept.
        String create_notification_table = "create table if not exists " + "DEVA_NOTIFICATIONS" + "(" +
                "time_stamp text not null," +
                "message text not null," +
                "status text not null" +
                ")";

        // "if not exists" makes a second create on an existing table a no-op instead of an error.
        db.execSQL(create_notification_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void saveNotificationData(String time_stamp, String message, String status) {

        /***
         * Creating records
         * */
        Log.i("TAG", "creating records started....");
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("time_stamp", time_stamp);
        cv.put("message", message);
        cv.put("status", status);

        // Every column is not null, so a null time stamp, message or status makes the insert fail
        // and return -1 rather than throw.
        db.insert("DEVA_NOTIFICATIONS", null, cv);
        Log.e("TAG", "Records has been saved : " + message);
    }

    public Cursor getNotificationData(String status) {
        // Status is bound as a query argument, not spliced into the SQL; the cursor holds only
        // message and time_stamp, in that column order.
        String selectAllNotificationStatement = "select message,time_stamp from " + "DEVA_NOTIFICATIONS" + " where status = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectAllNotificationStatement, new String[]{String.valueOf(status)});
        return (c);
    }

    public Cursor getAllNotificationData() {
        // There is no ORDER BY, so rows come back in whatever order SQLite yields.
        String selectAllNotificationStatement = "select message,time_stamp,status from " + "DEVA_NOTIFICATIONS";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectAllNotificationStatement, null);
        return (c);
    }

    public void updateAsRead() {
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
/****
 * 'read'--> notification has been already read --> row has been updated
 * 'unread' --> notification is not read yet.
 * ****/
        cv.put("status", "read");

        String whereClause = "status=?";
        String[] whereArgs = new String[]{
                "unread"
        };

        // One statement marks all unread rows read; no single notification can be targeted.
        db.update("DEVA_NOTIFICATIONS", cv, whereClause, whereArgs);

    }
}
