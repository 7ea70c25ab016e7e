package com.calrirel.android;

import com.calrirel.android.adapters.lists.ContactsAdapter;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListLoader;
import com.calrirel.android.logging.PmPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ContactsAdapterStartsASectionAtEachInitialAndFilteringDropsEmptySectionsTest extends SharedLayers {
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
}
