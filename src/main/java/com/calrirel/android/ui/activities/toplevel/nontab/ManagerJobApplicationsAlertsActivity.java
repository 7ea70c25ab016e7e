/*
 * Shows a manager's list of job application alerts, with a floating button that opens the list
 * fragment's add-alert flow. The list fragment is kept under the tag "alerts_list_fragment" and is
 * put in place, or replaced with itself, on every resume. On each of these resumes it also gets a
 * fresh callback that recomputes the button's visibility after every data load.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.EmptyFragmentListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.manager2.ManagerJobAlertsFragment;

public class ManagerJobApplicationsAlertsActivity extends ManagerContextActivity {

  @Override
  protected void refreshToolbar() {
    super.refreshToolbar();
    if (titleBar != null) {
      titleBar.setSubtitleEnabled(false);
      titleBar.setTitle(getString(R.string.alerts));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.manager_job_applications_alerts_activity);
    useActivityDrawer = false;
    if (savedInstanceState == null) {
      Localytics.tagEvent("HIRE_ALERTS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
    }

    View fab = findViewById(R.id.fab);
    if (fab != null) {
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // The fragment exists only after the first `onPostResume`, so a click before then does
          // nothing.
          Fragment fragment = getSupportFragmentManager().findFragmentByTag("alerts_list_fragment");
          if (fragment != null) {
            //noinspection ConstantConditions
            ((ManagerJobAlertsFragment) fragment).openAddAlert();
          }
        }
      });
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // A new fragment is created only when the tag lookup fails. Otherwise the existing one is
    // reused, and the button is updated at once from its current data.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("alerts_list_fragment");
    if (fragment == null) {
      fragment = ManagerJobAlertsFragment.newInstance();
    } else {
      ManagerJobAlertsFragment jobAlertsFragment = (ManagerJobAlertsFragment) fragment;
      View fab = findViewById(R.id.fab);
      if (fab != null) {
        // The button shows only when the list has items and some business unit has no alert yet.
        // For example, 3 items with no unassigned units gives GONE, and so does 0 items.
        fab.setVisibility(jobAlertsFragment.getAdapterItemCount() > 0 && jobAlertsFragment.hasUnassignedBusinessUnits() ? View.VISIBLE : View.GONE);
      }
    }
    transaction.replace(R.id.fragment_container, fragment, "alerts_list_fragment");
    ((ManagerJobAlertsFragment) fragment).setCallback(new EmptyFragmentListener() {
      @Override
      public void onFragmentDataLoaded(Fragment source, RefreshTrigger refreshTrigger) {
        ManagerJobAlertsFragment jobAlertsFragment = (ManagerJobAlertsFragment) source;
        View fab = findViewById(R.id.fab);
        if (fab != null) {
          fab.setVisibility(jobAlertsFragment.getAdapterItemCount() > 0 && jobAlertsFragment.hasUnassignedBusinessUnits() ? View.VISIBLE : View.GONE);
        }
        super.onFragmentDataLoaded(source, refreshTrigger);
      }
    });
    transaction.commit();
  }

  @Override
  protected SectionController createDrawerModel() {
    return null;
  }

  @Override
  protected void reloadContent() {
  }
}
