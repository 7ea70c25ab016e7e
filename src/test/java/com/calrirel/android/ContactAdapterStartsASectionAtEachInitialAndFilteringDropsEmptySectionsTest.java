package com.calrirel.android;

import com.calrirel.android.adapters.lists.ContactAdapter;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.model.employeecontact.ContactListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ContactAdapterStartsASectionAtEachInitialAndFilteringDropsEmptySectionsTest extends SharedLayers {
    @Test
    public void contactAdapterStartsASectionAtEachInitialAndFilteringDropsEmptySections() throws Exception {
        List<ContactListItem> contacts = employeesContacts(SortOrder.ASC); // the business, Jamie, Morgan, Sam
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), contacts, null, null, null);

        // The business and each first-name initial (J, M, S) get a header row (null) before their entry.
        assertEquals(8, adapter.getItemCount());
        for (int row = 0; row < 8; row += 2) {
            assertNull(adapter.getItemAt(row));
            assertEquals(contacts.get(row / 2), ((ContactAdapter.ContactItem) adapter.getItemAt(row + 1)).contact);
        }

        // "ja" matches Jamie alone: the other sections go with their entries, and no header is left doubled or last.
        adapter.getFilter().filter("ja");
        waitFor(() -> adapter.getItemCount() == 2);
        assertNull(adapter.getItemAt(0));
        assertEquals(contacts.get(1), ((ContactAdapter.ContactItem) adapter.getItemAt(1)).contact);
    }
}
