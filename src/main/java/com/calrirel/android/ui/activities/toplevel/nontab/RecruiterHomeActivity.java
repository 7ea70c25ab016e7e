/*
 * Recruiter home screen. It inflates its layout into the template's content container and keeps
 * the RecruiterHomeFragment declared there. It turns the fragment's callbacks into showing and
 * hiding the swipe-refresh indicator. A section click writes requisition filter and sort
 * preferences before opening RecruiterRequisitionsActivity, which is how the chosen list view is
 * passed along. DefaultStore updates refresh the action bar and the fragment on the main thread,
 * and an analytics impression is tagged only on first creation.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.DefaultStore;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionListLoader;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.toplevel.tab.RecruiterRequisitionsActivity;
import com.calrirel.android.ui.fragments.RecruiterHomeFragment;

import java.util.Map;
import java.util.Observable;

public class RecruiterHomeActivity
    extends RecruiterContextActivity
    implements SectionClickListener, FragmentCallbacks
{
    private static final String TAG = RecruiterHomeActivity.class.getSimpleName();

    private RecruiterHomeFragment recruiterHomeFragment;

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();
        // The title is set only on tablets; other devices keep whatever the base configuration
        // set.
        if (isTablet)
        {
            if (titleBar != null)
                titleBar.setTitle(getString(R.string.home));
        }
    }

    @Override
    public boolean switchContext(String userId)
    {
        boolean updated = super.switchContext(userId);

        // When the base switch reports false, the fragment is refreshed here. The redirect path in
        // the recruiter base returns true, so it skips this.
        if (updated == false)
        {
            if (recruiterHomeFragment != null)
                recruiterHomeFragment.refresh();
        }

        return updated;
    }

    @Override
    public void onSectionClicked(View view, SectionCallbacks.SectionType sectionType, Bundle extras)
    {
        // Every case sets the mine-or-all flag and a status. The "my" and "all" variants differ in
        // that flag and in which sort-direction key they write. Open and aging differ only in
        // direction: DESC for open and ASC for aging, on the same date sort. The pending cases
        // leave sort settings unchanged.
        switch (sectionType)
        {
        case RcrMyPendingRequisitionsSection:
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, true);
            PmPreferences.setRequisitionStatus(RequisitionStatus.Pending, true);
            openScreen(view, RecruiterRequisitionsActivity.class, extras);
            break;
        case RcrMyOpenRequisitionsSection:
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, true);
            PmPreferences.setRequisitionStatus(RequisitionStatus.Open, true);
            PmPreferences.setRequisitionSortOrder(RequisitionListLoader.SortOrder.BY_DATE, true,  RequisitionStatus.Open);
            PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION, SortOrder.DESC);
            openScreen(view, RecruiterRequisitionsActivity.class, extras);
            break;
        case RcrMyAgingRequisitionsSection:
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, true);
            PmPreferences.setRequisitionStatus(RequisitionStatus.Open, true);
            PmPreferences.setRequisitionSortOrder(RequisitionListLoader.SortOrder.BY_DATE, true, RequisitionStatus.Open);
            PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION, SortOrder.ASC);
            openScreen(view, RecruiterRequisitionsActivity.class, extras);
            break;
        case RcrAllPendingRequisitionsSection:
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, false);
            PmPreferences.setRequisitionStatus(RequisitionStatus.Pending, false);
            openScreen(view, RecruiterRequisitionsActivity.class, extras);
            break;
        case RcrAllOpenRequisitionsSection:
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, false);
            PmPreferences.setRequisitionStatus(RequisitionStatus.Open, false);
            PmPreferences.setRequisitionSortOrder(RequisitionListLoader.SortOrder.BY_DATE, false, RequisitionStatus.Open);
            PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION, SortOrder.DESC);
            openScreen(view, RecruiterRequisitionsActivity.class, extras);
            break;
        case RcrAllAgingRequisitionsSection:
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, false);
            PmPreferences.setRequisitionStatus(RequisitionStatus.Open, false);
            PmPreferences.setRequisitionSortOrder(RequisitionListLoader.SortOrder.BY_DATE, false, RequisitionStatus.Open);
            PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION, SortOrder.ASC);
            openScreen(view, RecruiterRequisitionsActivity.class, extras);
            break;
        default:
            // Unknown section types open no screen; they are only logged.
            if (Log2.isLevelEnabled(Log.ERROR))
                Log2.logVerbose(TAG + "::itemClicked - unknown section item type: " + sectionType);
            break;
        }
    }

    @Override
    public void onFragmentStarted(Fragment target)
    {
    }

    @Override
    public void onFragmentRequestSent(Fragment target, int request, int progressMessage, String text)
    {
        // The alert appears only for a no_permissions request from the home fragment, but the
        // refresh indicator is hidden for every request from any fragment.
        if (target.getClass().equals(RecruiterHomeFragment.class))
        {
            if (request == R.string.no_permissions)
                showAlertWithTitle(R.string.home, request, progressMessage, text);
        }
        hideRefreshing();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment target, boolean isVisible)
    {
        // The indicator is shown whichever way visibility changed, because isVisible is not read.
        showRefreshing();
    }

    @Override
    public void onFragmentDataLoaded(Fragment target, RefreshTrigger trigger)
    {
        hideRefreshing();
    }

    @Override
    protected void reloadContent()
    {
        // Reached from the pull-to-refresh gesture. The reload is handed to the fragment, and the
        // indicator is later hidden by onFragmentDataLoaded.
        if (recruiterHomeFragment != null)
            recruiterHomeFragment.setRefreshing(true);
    }

    @Override
    public SectionController createDrawerModel()
    {
        return null;
    }

    @Override
    public void onFragmentSectionChanged(Fragment target, SectionController.HomeSection target_section)
    {
    }

    @Override
    public void setCollapsed(boolean collapsed)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first, so the recruiter base's notification handling and context
        // registration finish before the layout exists. The swipe layout is looked up later, in
        // onPostCreate.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.top_activity_template_layout);

        // A null bundle means a fresh start rather than a recreation, so rotation does not tag the
        // impression again.
        if (savedInstanceState == null)
        {
            Map<String, String> context = AnalyticsUserInfo.buildRoleContext( UserContextManager.getInstance() );
            Localytics.tagEvent( "RECRUITER_HOME_IMPRESSION", context );
        }

        ViewGroup contentView = (ViewGroup)findViewById(R.id.content_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        inflater.inflate(R.layout.recruiter_home_activity, contentView, true);

        // Looked up after the inflate that declares it. Every use of it is null-checked because
        // the lookup can fail.
        recruiterHomeFragment = (RecruiterHomeFragment)getSupportFragmentManager().findFragmentById(R.id.recruiter_home_fragment);
        if (recruiterHomeFragment != null)
        {
            // do not force a reload on this screen
            recruiterHomeFragment.setRefreshing(false);
        }

        initialLaunch = false;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if (observable instanceof DefaultStore)
        {
            // update may arrive off the main thread. AsyncTask.execute must be called on the main
            // thread, so the task is started from runOnUiThread. Its empty background step only
            // defers onPostExecute to a later main-thread turn.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    new AsyncTask<Void, Void, Long>() {
                        @Override
                        protected Long doInBackground(Void... params)
                        {
                            return 0L;
                        }

                        @Override
                        protected void onPostExecute(Long aLong)
                        {
                            configureActionBar();

                            if (recruiterHomeFragment != null)
                                recruiterHomeFragment.onRefresh();
                        }
                    }.execute();
                }
            });
        }

        // Called for every observable, including DefaultStore, after the refresh has been
        // scheduled.
        super.update(observable, data);
    }
}
