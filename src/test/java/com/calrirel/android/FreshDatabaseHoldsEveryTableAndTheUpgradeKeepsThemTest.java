/*
 * Opens the app's database through its helper, checks the schema version and a few key tables, and
 * records the set of table names. It then plants two extra tables and runs the upgrade from
 * version 60, then the table clearing. After each step the set of names must equal the fresh set:
 * the extras are gone and every fresh table is still there.
 */
package com.calrirel.android;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DatabaseSchema;

import org.junit.Test;

import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FreshDatabaseHoldsEveryTableAndTheUpgradeKeepsThemTest extends SharedLayers {
    @Test
    public void freshDatabaseHoldsEveryTableAndTheUpgradeKeepsThem() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            assertEquals(236, db.getVersion());
            Set<String> fresh = tableNames(db);
            assertTrue(fresh.toString(), fresh.containsAll(Arrays.asList("person", "notification", "manager_job_application_alert", "refresh_timer")));

            // An old database: a table dropped in version 66, and one no listener knows any more.
            db.execSQL("CREATE TABLE job_positions (_id TEXT)");
            db.execSQL("CREATE TABLE left_over (_id TEXT)");
            helper.onUpgrade(db, 60, 236);
            assertEquals(fresh, tableNames(db));

            DatabaseSchema.clearTables(db, true);
            assertEquals(fresh, tableNames(db));
        } finally {
            // Closes the helper even when an assertion fails, so the open database is not left
            // behind for the next test.
            helper.close();
        }
    }
}
