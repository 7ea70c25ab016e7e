package com.calrirel.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListLoader;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.logging.PmPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Rules of the shared layers (issue 6), each test in its own class, so in a newly started app: helpers. */
public abstract class SharedLayers extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    static Set<String> tableNames(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    static List<String> lastNames(List<EmployeeListItem> items) {
        List<String> names = new ArrayList<>();
        for (EmployeeListItem item : items) {
            names.add(item.getLastName());
        }
        return names;
    }

    /** The manager's unit contacts, loaded from the server once, then read through the app's contacts loader. */
    List<EmployeeListItem> managersContacts(EmployeeListLoader.SortOrder order, SortOrder direction,
                                                    ArrayList<String> departments) throws Exception {
        if (!PmPreferences.isLoggedIn()) {
            signIn("manager@example.com", "manager1");
            EmployeeRepository.getInstance().load(LoadReason.FOREGROUND_LOAD, "test", true);
            waitFor(() -> EmployeeRepository.getInstance().getLastUpdate());
        }
        EmployeeListLoader loader = new EmployeeListLoader(RuntimeEnvironment.getApplication(),
                EmployeeListLoader.createArguments("bu-1", order, direction, true, departments));
        return loader.loadInBackground().items;
    }
}
