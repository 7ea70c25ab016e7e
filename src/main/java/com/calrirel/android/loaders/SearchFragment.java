/*
 * Runs document searches for the manager context. search stores the keyword, category and
 * department, builds loader arguments from them and restarts the DocumentUploadLoader, so each new
 * query replaces the previous load. Results reach the listener through SingleLoaderFragment.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.employeedocuments.DocumentUploadLoader;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.DataCallback;

/******************************************************************************************************************
 *
 * Searches documents by keyword, category and department for the manager context
 *
 ******************************************************************************************************************/
public class SearchFragment extends SingleLoaderFragment<DocumentUploadLoader, Result>
{
    private String keyword;
    private EmployeeDocumentType category;
    private String department;

    public static SearchFragment  newInstance(DataCallback<Result> listener)
    {
        SearchFragment frag = new SearchFragment();
        // No response has been cached yet at this point, so setListener only stores the listener.
        frag.setListener(listener);
        return frag;
    }

    public SearchFragment()
    {
        // Passes no initial listener; newInstance supplies one afterwards.
        super(null);
        loaderId = 149;
    }

    @Override
    protected DocumentUploadLoader    createLoader(Bundle args)
    {
        return new DocumentUploadLoader(getActivity(), args);
    }

    protected Bundle buildArguments()
    {
        // Reads the fields, so they have to be assigned first, as search does; the manager job id
        // is read at call time.
        return DocumentUploadLoader.createArgs(UserContextManager.getManagerContext().getJobId(),
                                               keyword,
                                               category,
                                               department);
    }

    public void search(String keyword, EmployeeDocumentType category, String department)
    {
        this.keyword = keyword;
        this.category = category;
        this.department = department;

        Bundle args = buildArguments();
        // The literal 149 has to stay equal to the loaderId set in the constructor, because
        // onCreateLoader returns null for any other id.
        getLoaderManager().restartLoader(149, args, this);
    }

}// SearchFragment
