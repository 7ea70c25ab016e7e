/*
 * Shows one employee's contact details and starts document capture for that person. A
 * PersonDetailController owns the widgets: it is created in onCreate, bound to the inflated layout
 * in onCreateView, and seeded in onViewCreated from saved state or else from the "id" argument.
 * updateViews fills it once the loader's EmployeeListResult2 has been reduced to its group field.
 * Two flows lead to DocumentCaptureActivity, and each first runs the low-storage check.
 * onRefreshRequested shows a document type chooser whose answer returns through onActivityResult,
 * while onDismiss captures the OTHER type at once.
 */
package com.calrirel.android.ui.fragments.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.employee.EmployeeSummary;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.ui.callbacks.DashboardListener;
import com.calrirel.android.ui.callbacks.LoadingListener;
import com.calrirel.android.dialogs.DocumentTypeChooserDialog;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.ContactDetailsPresenter;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DocumentCaptureActivity;
import com.calrirel.android.ui.activities.ManagerEmployeeDocumentsListActivity;
import com.calrirel.android.ui.controllers.PersonDetailController;
import com.calrirel.android.ui.util.ViewUtils;

/**
 * Fragment for displaying Contact details
 */
public class ManagerContactDetailsFragment extends DataLoadFragment<EmployeeListResult2, EmployeeSummary> implements DashboardListener {

    /**
     * Assigned in onCreate. startDocumentCapture, onBackPressed, onPause, onCreateView and the two
     * visibility methods use it without a null check, so they must not run before onCreate.
     */
    private PersonDetailController contactController;

    /**
     * onCreateView reads "id" as the name view's transition name, and onViewCreated passes it to
     * the controller when there is no saved state. "has_avatar" is stored but not read in this
     * class.
     */
    public static ManagerContactDetailsFragment newInstance(String id, boolean hasAvatar) {
        ManagerContactDetailsFragment fragment = new ManagerContactDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("has_avatar", hasAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isReloadable() {
        return false;
    }

    // Request codes 1978 / 1979 tell onActivityResult whether the low storage warning was shown
    private void showDocumentTypeSelector(boolean warningDisplayed) {
        DocumentTypeChooserDialog selector = new DocumentTypeChooserDialog();
        // The request code is the only thing that carries the warning flag to the chooser's reply.
        // onActivityResult maps 1978 to true and 1979 to false.
        selector.setTargetFragment(this, warningDisplayed ? 1978 : 1979);
        selector.show(getFragmentManager(), "i9_chooser");
    }

    /**
     * resourceType becomes the "resource_type" extra. From onActivityResult it is the chooser's
     * result code, and from onDismiss it is the OTHER ordinal. The "first_name" and "last_name"
     * extras receive whatever getEmployeeId and getTitle return.
     */
    private void startDocumentCapture(int resourceType, boolean warningDisplayed) {
        Intent documentCaptureIntent = new Intent(getActivity(), DocumentCaptureActivity.class);
        documentCaptureIntent.putExtra("id", contactController.getPersonId());
        documentCaptureIntent.putExtra("first_name", contactController.getContact().getEmployeeId());
        documentCaptureIntent.putExtra("last_name", contactController.getContact().getTitle());
        documentCaptureIntent.putExtra("resource_type", resourceType);
        documentCaptureIntent.putExtra("warning_displayed", warningDisplayed);
        // The cast requires the host activity to be a BaseActivity, otherwise a ClassCastException
        // is thrown.
        ViewUtils.startActivityWithTransition((BaseActivity) getActivity(), documentCaptureIntent, null, null);
    }

    @Override
    protected BaseLoaderController<EmployeeListResult2> createLoader() {
        // The loader delivers EmployeeListResult2 values, which extractData reduces to their group
        // field.
        return new ContactDetailsPresenter(this, 106, this);
    }

    @Override
    public void onSaveClicked() {
        // When no host callbacks are set, the alert is skipped and nothing else happens.
        if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentDialogShown(this, R.string.oops, R.string.no_app_to_call, "contact_details_no_call_app_alert");
        }
    }

    @Override
    public void onCancelClicked() {
        if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentDialogShown(this, R.string.oops, R.string.no_app_to_email, "contact_details_no_email_app_alert");
        }
    }

    @Override
    public void onStatusMessage(String status) {
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // After the base releases its resources, the controller's widgets are reset through
        // onViewReleased.
        onViewReleased();
    }

    @Override
    public void onViewReleased() {
        if (contactController != null) {
            // The controller is reset before the base class releases the view.
            contactController.resetWidgets(true, false);
        }
        super.onViewReleased();
    }

    @Override
    public void onRetry() {
        if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentDialogShown(this, R.string.oops, R.string.contacts_no_app_to_text, "contact_details_no_text_message_app_alert");
        }
    }

    @Override
    public void onRefreshRequested() {
        LoadingListener listener = new LoadingListener() {
            @Override
            public void setRefreshing(boolean showingWarning) {
                // Receives whether the low-storage warning was shown and forwards it into the
                // chooser's request code.
                showDocumentTypeSelector(showingWarning);
            }

            @Override
            public void onRefreshComplete() {

            }
        };

        // The chooser opens only if the storage helper calls setRefreshing on this listener.
        // onRefreshComplete does nothing.
        EmployeeDocumentStorage.confirmSaveOnLowStorage(getActivity(), listener, false);
    }

    @Override
    public void removeItem(EmployeeListResult2 status) {
        // Only a server load in progress turns on the controller's loading state. Every status
        // still goes on to the base class.
        if (status.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
            if (contactController != null) {
                contactController.showLoading(true);
            }
        }
        super.removeItem(status);
    }

    @Override
    public void onBackPressed() {
        // Opens the employee's document list for the same person id and does not call the base
        // back handling.
        Intent listIntent = new Intent(getActivity(), ManagerEmployeeDocumentsListActivity.class);
        listIntent.putExtra("id", contactController.getPersonId());
        ViewUtils.startActivityWithTransition((BaseActivity) getActivity(), listIntent, null, null);
    }

    @Override
    protected EmployeeSummary extractData(EmployeeListResult2 window) {
        // The result may hold a null group. updateViews treats that as having no data and hides
        // the content.
        return window.group;
    }
    
    @Override
    protected void updateViews(boolean showContent) {
        // If data exists, the controller is filled only while a view is attached. When showContent
        // is false, the content is then revealed. If there is no data, the content is hidden.
        EmployeeSummary contact = getData();
        if (contact != null) {
            if (getView() != null) {
                contactController.setContactData(contact, showContent);
            }

            if (!showContent) {
                setContentVisibleAnimated(true, false);
            }

        }
        else {
            setContentVisibleAnimated(false, false);
        }
    }

    @Override
    public void onDismiss() {
        LoadingListener listener = new LoadingListener() {
            @Override
            public void setRefreshing(boolean showingWarning) {
                // Skips the chooser. The resource type is OTHER's ordinal, so it depends on the
                // order in which the enum declares its constants.
                startDocumentCapture(EmployeeDocumentType.OTHER.ordinal(), showingWarning);
            }

            @Override
            public void onRefreshComplete() {

            }
        };

        EmployeeDocumentStorage.confirmSaveOnLowStorage(getActivity(), listener, false);
    }

    public void syncAvailabilityVisibility() {
        contactController.syncAvailabilityVisibility();
    }

    public void checkDocUploadVisibility() {
        contactController.checkDocUploadVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two chooser codes start a capture, and the result code becomes the resource
        // type. For example, request 1978 with result 2 starts a capture with resource_type 2 and
        // warning_displayed true.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1978 || requestCode == 1979) {
            startDocumentCapture(resultCode, requestCode == 1978);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so onCreateView can bind it and onViewCreated can seed
        // it.
        contactController = new PersonDetailController(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The trace string is built only when debug logging is enabled.
        if (Log2.isLevelEnabled(android.util.Log.DEBUG)) {
            Log2.logTrace(ManagerContactDetailsFragment.class.getSimpleName() + "::onCreateView");
        }

        View view = inflater.inflate(R.layout.manager_contact_details_fragment, container, false);
        View nameView = view.findViewById(R.id.contact_name);
        if (nameView != null) {
            // Uses the "id" argument as the shared-element transition name. getArguments() must
            // not be null here, which newInstance ensures.
            ViewCompat.setTransitionName(nameView, getArguments().getString("id"));
        }
        contactController.bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        // The controller saves its widget states before the base pause runs.
        contactController.saveWidgetStates();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (contactController != null) {
            contactController.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes precedence, so a recreated fragment restores the controller's saved
        // state instead of re-reading the "id" argument.
        if (savedInstanceState != null) {
            contactController.restoreState(savedInstanceState);
        }
        else if (getArguments() != null) {
            contactController.restoreId(getArguments());
        }
    }
}
