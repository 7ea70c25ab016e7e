/*
 * Hosts one ManagerEmployeeDocumentListFragment, tagged "documents", in the details stub and
 * passes it the employee id from the "id" extra in onStart. As FragmentCallbacks it drives the
 * progress indicator: a visibility change shows or hides it according to its flag, loaded data
 * hides it, and a sent request hides it and shows an alert titled with the uploaded-documents
 * string.
 */
package com.calrirel.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.ManagerEmployeeDocumentListFragment;

/**
 * The list of an employee's uploaded documents, for the employee in the "id" extra.
 */
public class ManagerEmployeeDocumentsListActivity extends BaseActivity implements FragmentCallbacks {

    private ManagerEmployeeDocumentListFragment listFragment;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setSubtitleEnabled(false);
            titleBar.setTitle(getString(R.string.manager_employee_documents_uploaded));
        }
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        hideProgressIndicator();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int resourceId, String text) {
        hideProgressIndicator();
        // The title is fixed to the uploaded-documents string, and requestType, resourceId and
        // text fill the remaining arguments of showAlertWithTitle in order.
        showAlertWithTitle(R.string.manager_employee_documents_uploaded, requestType, resourceId, text);
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean loading) {
        // The flag here means loading: true shows the progress indicator and false hides it.
        if (loading) {
            showProgressIndicator();
        } else {
            hideProgressIndicator();
        }
    }

    /**
     * Started and section-change events need no handling on this screen.
     */
    @Override
    public void onFragmentStarted(Fragment fragment) {}

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection newSection) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        // The fragment keeps its instance, so a restored one is reused.
        FragmentManager fm = getSupportFragmentManager();
        listFragment = (ManagerEmployeeDocumentListFragment) fm.findFragmentByTag("documents");
        if (listFragment == null) {
            listFragment = new ManagerEmployeeDocumentListFragment();
            // replace removes anything already in the stub before adding the list.
            fm.beginTransaction().replace(R.id.details_fragment_stub, listFragment, "documents").commit();
        }
    }

    /**
     * The fragment has its view from here on; the employee's documents are loaded, or only
     * redrawn when they are already held for this id.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The id is read from the intent on every start, so each return to the screen passes it
        // again.
        listFragment.setTargetId(getIntent().getStringExtra("id"));
    }
}
