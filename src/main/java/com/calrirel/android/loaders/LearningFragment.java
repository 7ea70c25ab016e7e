/*
 * Loads the contact list for the employee context with a ContactListLoader, always in ascending
 * order, using the employee context's job id and the inherited forceReload flag.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.model.employeecontact.ContactListLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.session.UserContextManager;

/******************************************************************************************************************
 *
 * Loads the contact list for the employee context
 *
 ******************************************************************************************************************/
public class LearningFragment extends ResultListFragment<ContactListLoader, ListResult<ContactListItem>, ContactListItem>
{
    /******************************************************************************************************************
     *
     * Fragment - ctors / field finders / overrides
     *
    ******************************************************************************************************************/
    public LearningFragment()
    {
        super();
        // Set in the constructor, so the id exists before any lifecycle callback.
        loaderId = 37;
    }

    @Override
    protected Bundle createParameters()
    {
        // Reads the employee context, not the manager context, at call time; the ascending order
        // is fixed here and no preference is consulted.
        return ContactListLoader.createArguments(UserContextManager.getEmployeeContext().getJobId(), SortOrder.ASC, forceReload);
    }

    @Override
    protected ContactListLoader         createLoader(Bundle args)
    {
        return new ContactListLoader(getActivity(), args);
    }
}// LearningFragment
