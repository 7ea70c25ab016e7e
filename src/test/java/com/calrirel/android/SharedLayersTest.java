package com.calrirel.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.adapters.lists.ContactsAdapter;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DatabaseSchema;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlert;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertDao;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListLoader;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.logging.PmPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the shared layers (issue 6): the database schema, a table's round trip, a loader's sort and filter, an adapter's sections. */
public class SharedLayersTest extends AppTestBase {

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

            DatabaseSchema.createTables(db, true);
            assertEquals(fresh, tableNames(db));
        } finally {
            helper.close();
        }
    }

    @Test
    public void alertTableRoundTripKeepsJobLinks() throws Exception {
        ManagerJobApplicationAlert some = new ManagerJobApplicationAlert("bu-1");
        some.setJobIds(Arrays.asList("j-cashier", "j-barista"));
        ManagerJobApplicationAlert any = new ManagerJobApplicationAlert("bu-2");
        any.setJobIds(null);
        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            ManagerJobApplicationAlertDao.INSTANCE.writeList(helper.getWritableDatabase(), Arrays.asList(some, any));
        } finally {
            helper.close();
        }

        Map<String, ManagerJobApplicationAlert> read = new HashMap<>();
        for (ManagerJobApplicationAlert alert : ManagerJobApplicationAlertDao.INSTANCE.getAll()) {
            read.put(alert.businessUnitId, alert);
        }
        assertEquals(2, read.size());
        assertFalse(read.get("bu-1").getAnyJobs());
        assertEquals(new HashSet<>(some.jobIds), new HashSet<>(read.get("bu-1").jobIds));
        assertTrue(read.get("bu-2").getAnyJobs());
        assertTrue(read.get("bu-2").jobIds.isEmpty());
    }

    @Test
    public void contactsLoaderSortsBothWaysAndFiltersByDepartment() throws Exception {
        List<EmployeeListItem> ascending = managersContacts(EmployeeListLoader.SortOrder.BY_LAST_FIRST, SortOrder.ASC, null);
        assertEquals(Arrays.asList("Fox", "Lee", "Ortiz", "Park"), lastNames(ascending));
        assertEquals(Arrays.asList("Park", "Ortiz", "Lee", "Fox"),
                lastNames(managersContacts(EmployeeListLoader.SortOrder.BY_LAST_FIRST, SortOrder.DESC, null)));

        List<EmployeeListItem> front = managersContacts(EmployeeListLoader.SortOrder.BY_JOB_FIRST_LAST, SortOrder.ASC,
                new ArrayList<>(Arrays.asList("Front")));
        assertEquals(Arrays.asList("Fox", "Park", "Ortiz"), lastNames(front)); // Cashier: Erin, Jamie, Sam
    }

    @Test
    public void contactsAdapterStartsASectionAtEachInitialAndFilteringDropsEmptySections() throws Exception {
        PmPreferences.setContactsSortOrder(EmployeeListLoader.SortOrder.BY_LAST_FIRST);
        List<EmployeeListItem> contacts = managersContacts(EmployeeListLoader.SortOrder.BY_LAST_FIRST, SortOrder.ASC, null);
        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(), contacts, null, null, null);

        // F, L, O and P each get a header row (null) before their contact.
        assertEquals(8, adapter.getItemCount());
        for (int row = 0; row < 8; row += 2) {
            assertNull(adapter.getItemAt(row));
            assertEquals(contacts.get(row / 2), ((ContactsAdapter.ContactItem) adapter.getItemAt(row + 1)).employee);
        }

        // "o" matches Fox, Morgan Lee and Ortiz; Park's section goes with its contact.
        adapter.getFilter().filter("o");
        waitFor(() -> adapter.getItemCount() == 6);
        assertEquals("Ortiz", ((ContactsAdapter.ContactItem) adapter.getItemAt(5)).employee.getLastName());
    }

    // ---------------------------------------------------------------- helpers

    private static Set<String> tableNames(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static List<String> lastNames(List<EmployeeListItem> items) {
        List<String> names = new ArrayList<>();
        for (EmployeeListItem item : items) {
            names.add(item.getLastName());
        }
        return names;
    }

    /** The manager's unit contacts, loaded from the server once, then read through the app's contacts loader. */
    private List<EmployeeListItem> managersContacts(EmployeeListLoader.SortOrder order, SortOrder direction,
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
