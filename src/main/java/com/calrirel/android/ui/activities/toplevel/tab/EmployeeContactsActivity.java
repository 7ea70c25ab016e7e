package com.calrirel.android.ui.activities.toplevel.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.BasicTabPagerAdapter;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.manager2.ContactsListFragment;

import java.util.List;

/**
 * Employee contacts tab screen. The title is shown with an active subtitle.
 */
public class EmployeeContactsActivity extends NotificationTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new BasicTabPagerAdapter(fragmentManager, this);
    }

    @Override
    protected void updateActionBar() {
        super.updateActionBar();
        if (actionBarTitle != null) {
            actionBarTitle.setTitle(getString(R.string.contacts));
            actionBarTitle.setSubtitleEnabled(true);
            actionBarTitle.setSubtitleActive(true);
        }
    }

    /**
     * For the list fragment, only no-permissions is shown. Other fragments fall back to the
     * generic message when error is -1, and show no action when errorAction is -1.
     */
    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {

        if (fragment.getClass().equals(ContactsListFragment.class)) {
            if (error == R.string.no_permissions) {
                showAlertWithTitle(R.string.contacts, R.string.no_permissions, errorAction, action);
            }
        } else {
            if (error == -1) {
                error = R.string.generic_processing_request_message;
            }
            if (errorAction == -1) {
                showOkAlert(R.string.contacts, error, action);
            } else {
                showAlertWithTitle(R.string.contacts, error, errorAction, action);
            }
        }

        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    /**
     * After the base sync, if the current entity's selector id matches none of the contacts, the
     * first contact is loaded with the SYSTEM reason. An empty list does nothing. The current
     * entity must not be null when contacts exist.
     */
    @Override
    protected void syncDefaultContact() {
        super.syncDefaultContact();

        //select default contact if not already selected
        List<Business2> contacts = UserContextManager.getEmployeeContext().getAllJobs();
        if (!contacts.isEmpty()) {
            Entity currentContact = UserContextManager.getEmployeeContext().getJob();
            boolean contained = false;
            for (Business2 contact : contacts) {
                if (contact.getSelectorId().equals(currentContact.getSelectorId())) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                UserContextManager.getEmployeeContext().startLoad(PmApplication.getSessionData(), contacts.get(0).getSelectorId(), LoadReason.SYSTEM);
            }

        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer is always off on this screen.
        drawerEnabled = false;


        // Logged only on a fresh launch.
        if (savedInstanceState == null) {
            Localytics.tagEvent("EMPLOYEE_CONTACTS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }
    }

}
