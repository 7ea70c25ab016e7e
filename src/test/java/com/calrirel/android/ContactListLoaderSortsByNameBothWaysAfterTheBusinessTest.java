package com.calrirel.android;

import com.calrirel.android.datamodel2.common.SortOrder;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ContactListLoaderSortsByNameBothWaysAfterTheBusinessTest extends SharedLayers {
    @Test
    public void contactListLoaderSortsByNameBothWaysAfterTheBusiness() throws Exception {
        // Downtown's other people: Morgan Lee, Sam Ortiz and Jamie Fox; the unit's own entry leads.
        assertEquals(Arrays.asList("(business)", "Jamie", "Morgan", "Sam"), firstNames(employeesContacts(SortOrder.ASC)));
        assertEquals(Arrays.asList("(business)", "Sam", "Morgan", "Jamie"), firstNames(employeesContacts(SortOrder.DESC)));
    }
}
