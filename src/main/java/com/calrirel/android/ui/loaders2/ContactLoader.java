/*
 * Provides contact details in one of two ways, picked in load by a flag set at construction. When
 * the flag is true, a ContactDetailLoader runs under BaseLoaderController's restart and reuse
 * rules. Otherwise a finished result is built at once from PmApplication's session data and handed
 * straight to the listener, with no loader involved.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.model.employeecontact.BusinessContact;
import com.calrirel.android.model.employeecontact.ContactDetailLoader;
import com.calrirel.android.model.employeecontact.ContactDetailResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class ContactLoader extends BaseLoaderController<ContactDetailResult>
        implements LoaderManager.LoaderCallbacks<ContactDetailResult>
{
    /**
     * True sends load to the loader path; false makes it read the session entry directly.
     */
    private final boolean useSessionData;
    public ContactLoader(Fragment fragment, int loaderId, ListEditListener<ContactDetailResult> listener, boolean useSessionData)
    {
        super(fragment, loaderId, listener);
        this.useSessionData = useSessionData;
    }

    @Override
    protected Loader<ContactDetailResult> createLoader(Bundle args)
    {
        return new ContactDetailLoader(fragment.getActivity(), args);
    }

    /**
     * Only the id goes into the bundle, and forceRefresh is not used in building it.
     */
    @Override
    protected Bundle createArgs(String vtsUserId, boolean forceRefresh)
    {
        return SingleEntityLoader.createArgs(vtsUserId);
    }

    @Override
    protected String getCacheKey()
    {
        // On the loader path, load compares this case-insensitively with the next requested id.
        return ((ContactDetailLoader) getLoader()).getEntityId();
    }

    @Override
    protected void restoreState(Bundle args)
    {
        ((ContactDetailLoader) getLoader()).restoreArgs(args);
    }


    @Override
    public void load(String entityId, boolean forceDataReload)
    {
        // The flag is checked on every call, so the two paths never mix for one instance.
        if (useSessionData)
        {
            super.load(entityId, forceDataReload);
        }
        else
        {
            // The result is marked COMPLETE with a foreground-load trigger, because it is built at
            // once from session data without a server load.
            SyncStatus syncStatus = new SyncStatus(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_LOAD);
            ContactDetailResult result = new ContactDetailResult(syncStatus, syncStatus.trigger);
            Business2 business = PmApplication.getSessionData().findEntry(entityId);
            // An id with no session entry still yields a result, just without a contact assigned.
            if (business != null)
            {
                result.contact = new BusinessContact(business);
            }
            // The result goes out synchronously through addItem, so a listener must be set before
            // this path runs, and onLoadFinished plays no part here.
            getListener().addItem(result);
        }
    }
}
