/*
 * Detail load result: phase and trigger plus the contact, null until the loader finds a row.
 */
package com.calrirel.android.model.employeecontact;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class ContactDetailResult extends Result {
    public ContactListItem contact;

    public ContactDetailResult(LoadState phase, RefreshTrigger trigger) {
        super(phase, trigger);
    }

    public ContactDetailResult(SyncStatus status, RefreshTrigger trigger) {
        // The phase is taken from the status, which is also passed on whole.
        super(status.phase, status, trigger);
    }
}
