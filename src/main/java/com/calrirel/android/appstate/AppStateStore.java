/*
 * Keeps application state as string key/value rows in one "app_state" table and hands out a single
 * shared instance. Methods that take a SQLiteDatabase work on the caller's open database, and the
 * write methods among them are meant to run inside the caller's transaction. The other public
 * methods get DatabaseHelper, open the database, call those methods, and close the helper in a
 * finally block, which balances the helper's open count. Device details are stored as nine
 * separate keys: they are written by trying an update and then an insert, and read back with one
 * OR query. Dates are stored as formatted date-time text and read back as epoch milliseconds.
 */
package com.calrirel.android.appstate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.TableDefinition;
import com.calrirel.android.notifications.DeviceInfo;

import java.util.Date;

public class AppStateStore extends TableDefinition {
    /**
     * Private so that the static instance is the only one; "app_state" becomes the table name that
     * getTableName returns.
     */
    private AppStateStore() {
        super("app_state");
    }

    /**
     * Created eagerly when the class loads. DatabaseSchema registers this object in its tables
     * array to create, upgrade and clear the table.
     */
    private static final AppStateStore instance = new AppStateStore();

    public static AppStateStore getInstance() {
        return instance;
    }

    /**
     * Returns the number of rows db.update changed. Because the key column is UNIQUE, a "key=?"
     * filter changes either 0 or 1 row.
     */
    private int updateRows(SQLiteDatabase db, ContentValues values, String whereClause, String... whereArgs) {
        return db.update(getTableName(), values, whereClause, whereArgs);
    }

    // should be called inside transaction
    public boolean updateValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // True only when a row for the key already existed. False means no row matched, and
        // writeDeviceInfo then inserts the key instead.
        return updateRows(db, values, "key=?", key) != 0;
    }

    public void saveDate(String key, long value) {
        String valueStr;
        // Stored as ISO date-time text so that getDateValue can parse it back through
        // DateUtils.parseNullableDate.
        valueStr = DateUtils.formatDateTimeValue(new Date(value));
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            try {
                // Replace semantics on the unique key: a second saveDate for the same key
                // overwrites the earlier value instead of adding a row.
                insertOrReplaceValue(db, key, valueStr);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            // The outer finally runs after endTransaction and even if beginTransaction throws, so
            // the helper's open count is decremented once for the one getWritableDatabase call.
            helper.close();
        }
    }

    // should be called inside transaction
    public void writeDeviceInfo(SQLiteDatabase db, DeviceInfo info) {
        // Each field follows the same two steps. On a first run no "devicetoken" row exists, so
        // the update changes 0 rows and insertValue adds the row. On later runs the update changes
        // 1 row and nothing is inserted.
        if (!updateValue(db, "devicetoken", info.get(DeviceInfo.Field.DEVICE_TOKEN)))
            insertValue(db, "devicetoken", info.get(DeviceInfo.Field.DEVICE_TOKEN));
        if (!updateValue(db, "devicemanufacturer", info.get(DeviceInfo.Field.DEVICE_MANUFACTURER)))
            insertValue(db, "devicemanufacturer", info.get(DeviceInfo.Field.DEVICE_MANUFACTURER));
        if (!updateValue(db, "devicemake", info.get(DeviceInfo.Field.DEVICE_MAKE)))
            insertValue(db, "devicemake", info.get(DeviceInfo.Field.DEVICE_MAKE));
        if (!updateValue(db, "devicemodel", info.get(DeviceInfo.Field.DEVICE_MODEL)))
            insertValue(db, "devicemodel", info.get(DeviceInfo.Field.DEVICE_MODEL));
        if (!updateValue(db, "devicefirmware", info.get(DeviceInfo.Field.DEVICE_FIRMWARE)))
            insertValue(db, "devicefirmware", info.get(DeviceInfo.Field.DEVICE_FIRMWARE));
        if (!updateValue(db, "devicescreenresolution", info.get(DeviceInfo.Field.DEVICE_SCREEN_RESOLUTION)))
            insertValue(db, "devicescreenresolution", info.get(
                    DeviceInfo.Field.DEVICE_SCREEN_RESOLUTION));
        if (!updateValue(db, "applicationversion", info.get(DeviceInfo.Field.DEVICE_APPLICATION_VERSION)))
            insertValue(db, "applicationversion", info.get(
                    DeviceInfo.Field.DEVICE_APPLICATION_VERSION));
        if (!updateValue(db, "applicationbuild", info.get(DeviceInfo.Field.DEVICE_APPLICATION_BUILD)))
            insertValue(db, "applicationbuild", info.get(
                    DeviceInfo.Field.DEVICE_APPLICATION_BUILD));
        if (!updateValue(db, "applicationname", info.get(DeviceInfo.Field.DEVICE_APPLICATION_NAME)))
            insertValue(db, "applicationname", info.get(
                    DeviceInfo.Field.DEVICE_APPLICATION_NAME));
    }

    /**
     * All nine keys are written in one transaction. If any step throws, endTransaction runs
     * without setTransactionSuccessful and every change is rolled back.
     */
    public void saveDeviceInfo(DeviceInfo info) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            try {
                writeDeviceInfo(db, info);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Here the update also rewrites the key column to the same value. The row count is 0 or 1
     * because key is UNIQUE, so "!= 1" means "no row yet" and leads to the insert.
     */
    protected void upsertValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        int updated = updateRows(db, values, "key=?", key);
        if (updated != 1)
            db.insert(getTableName(), null, values);
    }

    public void saveValue(String key, String value) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Runs with no transaction of its own, so the update and any insert are committed as
            // separate statements.
            upsertValue(db, key, value);
        } finally {
            helper.close();
        }
    }

    public void deleteValue(String key) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // deleteRows comes from TableDefinition and removes every row whose key matches.
            deleteRows(db, "key=?", key);
        } finally {
            helper.close();
        }
    }

    public void clearNotificationToken() {
        // Once this row is gone, getNotificationToken returns null.
        deleteValue("notification_token");
    }

    public String readValue(SQLiteDatabase db, String key) {
        // Returns null both when the key is missing and when its stored value is NULL.
        return readValueOrDefault(db, key, null);
    }

    public String readValueOrDefault(SQLiteDatabase db, String key, String defaultValue) {
        String value = null;
        // The UNIQUE key means this query finds at most one row.
        Cursor cursor = db.query(getTableName(), null, "key=?", new String[]{key}, null, null, null);
        try {
            // The default is used only when no row exists. A row with a NULL value returns null,
            // not the default. For example, readValueOrDefault(db, "get_user_data_state", "false")
            // on an empty table returns "false".
            if (cursor.moveToFirst()) {
                int ndx = cursor.getColumnIndex("value");
                value = cursor.getString(ndx);
            } else {
                value = defaultValue;
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    public String getValue(String key, String defaultValue) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            return readValueOrDefault(db, key, defaultValue);
        } finally {
            helper.close();
        }
    }

    /**
     * Reverses saveDate. A missing key or a NULL value gives 0; otherwise the stored text is
     * parsed and converted to milliseconds since the epoch.
     */
    public long getDateValue(String key) {
        String value = getValue(key, null);
        long result;
        if (value == null) {
            result = 0;
        } else {
            result = DateUtils.parseNullableDate(value).getTime();
        }
        return result;
    }

    public DeviceInfo getDeviceInfo() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // The read runs between beginTransaction and endTransaction. Closing the helper in the
            // outer finally comes after endTransaction.
            db.beginTransaction();
            try {
                DeviceInfo info = readDeviceInfo(db);
                db.setTransactionSuccessful();
                return info;
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }

    public DeviceInfo readDeviceInfo(SQLiteDatabase db) {
        DeviceInfo info = new DeviceInfo(false);
        // Fetches only the nine device keys that writeDeviceInfo stores, in a single query, and
        // returns them in no particular order.
        String q = "key='devicetoken' OR key='devicemanufacturer' OR key='devicemake' OR key='devicemodel' OR key='devicefirmware' OR key='devicescreenresolution' OR key='applicationversion' OR key='applicationbuild' OR key='applicationname'";
        Cursor cursor = db.query(getTableName(), null, q, null, null, null, null);
        try {
            int keyNdx = cursor.getColumnIndex("key");
            int valNdx = cursor.getColumnIndex("value");
            while (cursor.moveToNext()) {
                String key = cursor.getString(keyNdx);
                String val = cursor.getString(valNdx);
                // Turns a NULL column into an empty string so that info.set never receives null. A
                // key with no row leaves that field as the new DeviceInfo set it.
                if (val == null) val = "";
                // compareTo(...) == 0 is an exact, case-sensitive match. A key that matches no
                // branch is ignored.
                if (key.compareTo("devicetoken") == 0)
                    info.set(DeviceInfo.Field.DEVICE_TOKEN, val);
                else if (key.compareTo("devicemanufacturer") == 0)
                    info.set(DeviceInfo.Field.DEVICE_MANUFACTURER, val);
                else if (key.compareTo("devicemake") == 0)
                    info.set(DeviceInfo.Field.DEVICE_MAKE, val);
                else if (key.compareTo("devicemodel") == 0)
                    info.set(DeviceInfo.Field.DEVICE_MODEL, val);
                else if (key.compareTo("devicefirmware") == 0)
                    info.set(DeviceInfo.Field.DEVICE_FIRMWARE, val);
                else if (key.compareTo("devicescreenresolution") == 0)
                    info.set(DeviceInfo.Field.DEVICE_SCREEN_RESOLUTION, val);
                else if (key.compareTo("applicationversion") == 0)
                    info.set(DeviceInfo.Field.DEVICE_APPLICATION_VERSION, val);
                else if (key.compareTo("applicationbuild") == 0)
                    info.set(DeviceInfo.Field.DEVICE_APPLICATION_BUILD, val);
                else if (key.compareTo("applicationname") == 0)
                    info.set(DeviceInfo.Field.DEVICE_APPLICATION_NAME, val);
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    public String getNotificationToken() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Returns null when no token has been saved or after clearNotificationToken.
            return readValue(db, "notification_token");
        } finally {
            helper.close();
        }
    }

    // should be called inside transaction
    public void insertValue(SQLiteDatabase db, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // A plain insert. If the key already exists, the UNIQUE constraint makes
        // SQLiteDatabase.insert return -1 instead of throwing, and the old value stays. This is
        // why writeDeviceInfo tries an update first.
        db.insert(getTableName(), null, cv);
    }

    // should be called inside transaction
    public void insertOrReplaceValue(SQLiteDatabase db, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // CONFLICT_REPLACE deletes the existing row with the same key and inserts the new one, so
        // each key keeps exactly one row.
        db.insertWithOnConflict(getTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    protected String getColumnDefinition() {
        // The UNIQUE constraint on key is what upsertValue, insertValue and insertOrReplaceValue
        // rely on. The value column is nullable text.
        return "key TEXT UNIQUE, value TEXT";
    }

    public boolean isUserDataFetched() {
        // A missing row falls back to "false". Only the exact text "true" counts as fetched.
        String userDataState = getValue("get_user_data_state", "false");
        return userDataState.equals("true");
    }

    public void setUserDataState(boolean flag) {
        // Stored as the text "true" or "false", which is what isUserDataFetched compares against.
        saveValue("get_user_data_state", flag ? "true" : "false");
    }

    // should not be called inside transaction
    public void saveNotificationToken(String token) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Opens its own transaction around the replace. This is why the method must not be
            // nested inside another one.
            db.beginTransaction();
            try {
                insertOrReplaceValue(db, "notification_token", token);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }
}
