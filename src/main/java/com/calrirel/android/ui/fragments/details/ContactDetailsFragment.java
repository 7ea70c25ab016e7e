/*
 * Shows one contact's details: the contact id and person flag travel in the arguments,
 * createLoader builds a ContactLoader from them, and each loaded ContactListItem is handed to a
 * ContactInfoController2 that owns the views. The base class drives loading and calls updateViews
 * and removeItem as results arrive. This class forwards those calls to the controller and toggles
 * content visibility. The controller is created in onCreate before onCreateView binds views to it,
 * and its state is saved and restored alongside the fragment's.
 */
package com.calrirel.android.ui.fragments.details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DashboardListener;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.ContactLoader;
import com.calrirel.android.model.employeecontact.ContactDetailResult;
import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.controllers.ContactInfoController2;

public class ContactDetailsFragment extends DataLoadFragment<ContactDetailResult, ContactListItem> implements DashboardListener {
    private ContactInfoController2 contactController;

    /**
     * The hasAddress flag is stored under the has_avatar key and user under is_person;
     * createLoader reads is_person back, and the base class takes id as the content id when none
     * was saved.
     */
    public static ContactDetailsFragment newInstance(String contactId, boolean hasAddress, boolean user) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", contactId);
        args.putBoolean("is_person", user);
        args.putBoolean("has_avatar", hasAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseLoaderController<ContactDetailResult> createLoader() {
        // The fragment is passed as both owner and listener, so the loader's results come back
        // through addItem, updateItem and removeItem.
        return new ContactLoader(this, 38, this, getArguments().getBoolean("is_person"));
    }

    @Override
    public void onSaveClicked() {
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
    public void onRetry() {
        if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentDialogShown(this, R.string.oops, R.string.contacts_no_app_to_text, "contact_details_no_text_message_app_alert");
        }
    }

    @Override
    public void releaseResources() {
        // The base call cancels the loader and clears the loaded data and content id; the
        // controller is then closed through onViewReleased.
        super.releaseResources();
        onViewReleased();
    }

    @Override
    public void onViewReleased() {
        if (contactController != null) {
            contactController.onContactClosed(true, false);
        }
        super.onViewReleased();
    }

    @Override
    public void onStatusMessage(String status) {

    }

    @Override
    protected void updateViews(boolean animate) {
        ContactListItem contact = getData();
        if (contact != null) {
            if (getView() != null) {
                // The controller is only asked to show the contact while a view exists; the
                // visibility change below runs either way.
                contactController.showContact(contact, animate);
            }
            if (!animate) {
                setContentVisibleAnimated(true, false);
            }
        } else {
            // With no data the content is hidden, without animation.
            setContentVisibleAnimated(false, false);
        }
    }

    @Override
    public void removeItem(ContactDetailResult result) {
        // A server load in progress shows the controller's progress before the base class reports
        // the status to the data listener.
        if (result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
            if (contactController != null) {
                contactController.showProgress(true);
            }
        }
        super.removeItem(result);
    }

    @Override
    protected ContactListItem extractData(ContactDetailResult result) {
        return result.contact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView calls bindViews and before onViewCreated
        // restores its state.
        contactController = new ContactInfoController2(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(ContactDetailsFragment.class.getSimpleName() + "::onCreateView");
        }
        View view = inflater.inflate(R.layout.employee_contact_details_fragment, container, false);
        View name = view.findViewById(R.id.contact_name);
        // The contact id becomes the transition name, so a shared-element transition can pair this
        // name view with a view given the same name elsewhere.
        if (name != null) ViewCompat.setTransitionName(name, getArguments().getString("id"));
        contactController.bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        contactController.release();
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
        // Saved state is checked first, so a recreated fragment keeps the controller's state
        // instead of starting again from the arguments.
        if (savedInstanceState != null) {
            contactController.restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            contactController.restoreFromArguments(getArguments());
        }
    }

    @Override
    public boolean isReloadable() {
        return false;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRefreshRequested() {

    }
}
