/*
 * Writes two job-application alerts through the DAO and reads them back. One alert lists two job
 * ids, and the other has a null list. The round trip should keep the listed ids, and should read
 * the null list back as "any jobs" with an empty id list.
 */
package com.calrirel.android;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlert;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertDao;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlertTableRoundTripKeepsJobLinksTest extends SharedLayers {
    @Test
    public void alertTableRoundTripKeepsJobLinks() throws Exception {
        ManagerJobApplicationAlert some = new ManagerJobApplicationAlert("bu-1");
        some.setJobIds(Arrays.asList("j-cashier", "j-barista"));
        ManagerJobApplicationAlert any = new ManagerJobApplicationAlert("bu-2");
        // A null job list is the case that should come back as getAnyJobs true.
        any.setJobIds(null);
        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            ManagerJobApplicationAlertDao.INSTANCE.writeList(helper.getWritableDatabase(), Arrays.asList(some, any));
        } finally {
            // The helper is closed even if writeList throws; the rows are then read back through
            // getAll.
            helper.close();
        }

        // The rows are keyed by business unit id, so the checks do not depend on the order getAll
        // returns.
        Map<String, ManagerJobApplicationAlert> read = new HashMap<>();
        for (ManagerJobApplicationAlert alert : ManagerJobApplicationAlertDao.INSTANCE.getAll()) {
            read.put(alert.businessUnitId, alert);
        }
        assertEquals(2, read.size());
        assertFalse(read.get("bu-1").getAnyJobs());
        // Sets are compared so that the stored order of the two job ids doesn't matter.
        assertEquals(new HashSet<>(some.jobIds), new HashSet<>(read.get("bu-1").jobIds));
        assertTrue(read.get("bu-2").getAnyJobs());
        assertTrue(read.get("bu-2").jobIds.isEmpty());
    }
}
