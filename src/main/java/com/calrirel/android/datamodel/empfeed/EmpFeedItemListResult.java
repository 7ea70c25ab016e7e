/*
 * Feed list result that also carries overflowCount, the number of feed items dropped by the
 * loader's count limit.
 */
package com.calrirel.android.datamodel.empfeed;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class EmpFeedItemListResult extends ListResult<EmpFeedItem> {
    public final int overflowCount;

    public EmpFeedItemListResult(SyncStatus syncStatus, List<EmpFeedItem> result, int overflowCount) {
        super(syncStatus, result);
        this.overflowCount = overflowCount;
    }
}
