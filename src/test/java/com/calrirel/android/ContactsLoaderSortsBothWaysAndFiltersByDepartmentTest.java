package com.calrirel.android;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ContactsLoaderSortsBothWaysAndFiltersByDepartmentTest extends SharedLayers {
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
}
