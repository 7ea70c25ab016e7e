package com.calrirel.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.model.employeecontact.ContactListLoader;
import com.calrirel.android.model.employeecontact.EmployeeContact;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;
import com.calrirel.android.logging.PmPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Rules of the shared layers, each test in its own class, so in a newly started app: helpers. */
public abstract class SharedLayers extends AppTestBase {
    static Set<String> tableNames(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** First names of the employee contacts, in list order; a business entry shows as "(business)". */
    static List<String> firstNames(List<ContactListItem> items) {
        List<String> names = new ArrayList<>();
        for (ContactListItem item : items) {
            names.add(item instanceof EmployeeContact ? ((EmployeeContact) item).firstName : "(business)");
        }
        return names;
    }

    /** The employee's Downtown contacts, loaded from the server once, then read through the app's contact list loader. */
    List<ContactListItem> employeesContacts(SortOrder direction) throws Exception {
        if (!PmPreferences.isLoggedIn()) {
            signIn("employee@example.com", "employee1");
            EmployeeContactRepository.getInstance().load(LoadReason.FOREGROUND_LOAD, "test", true);
            waitFor(() -> EmployeeContactRepository.getInstance().getLastUpdate());
        }
        ContactListLoader loader = new ContactListLoader(RuntimeEnvironment.getApplication(),
                ContactListLoader.createArguments("bu-1", direction, true));
        return loader.loadInBackground().items;
    }
}
