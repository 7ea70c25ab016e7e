/*
 * Shows the today and upcoming sections of Manager Home. onViewCreated sets up both section views,
 * then creates a FilterLoaderCallbacks that reports to sectionCallback and a SummaryLoader that
 * reports to todayCallback. sectionCallback only records the result date and refreshes the title
 * and refresh text, while todayCallback also tells the FragmentCallbacks presenter whether data
 * loaded, failed or is in progress. Pull-to-refresh reloads only the SummaryLoader, and both
 * loaders are released on destroy and before each new view sets them up again.
 */
package com.calrirel.android.ui.fragments.managerhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.loaders.single.manager.FilterLoaderCallbacks;
import com.calrirel.android.ui.loaders.single.manager.SummaryLoader;
import com.calrirel.android.loader.DatedResult;
import com.calrirel.android.options.ManagerHomeOptionsPanel;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionActionListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.ui.widgets.dashboard.manager.MgrHomeTodaySection;
import com.calrirel.android.ui.widgets.dashboard.manager.MgrHomeUpcomingSection;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * The dashboard section of Manager Home.
 *
 */
public class ManagerHomeDashboardFragment extends ManagerHomeBaseFragment implements SectionActionListener {

    /**
     * Listener given to the SummaryLoader held in upcomingPresenter.
     */
    private final ListEditListener<Result> todayCallback = new ListEditListener<Result>() {
        @Override
        public void updateItem(Result item) {
            int messageId;
            int buttonId;
            String tag;
            // An HTTP status of 403 also releases the FilterLoaderCallbacks loader before the
            // no-permissions message is shown.
            if (item.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                todayPresenter.release();
                messageId = R.string.no_permissions;
                buttonId= R.string.refresh_me_data;
                tag = "manager_home_no_permissions";
            } else {
                messageId = R.string.generic_processing_request_message;
                buttonId= R.string.ok;
                tag = "manager_home_generic_processing";
            }
            // The title, refresh text and error visibility are refreshed before the message is
            // sent to the presenter.
            refreshSections();
            if (presenter != null) {
                presenter.onFragmentRequestSent(ManagerHomeDashboardFragment.this, messageId, buttonId, tag);
            }
        }

        @Override
        public void addItem(Result item) {
            // On success both sections get a posted update, then the presenter learns the data
            // source.
            refreshSections();
            updateSections();
            if (presenter != null) {
                presenter.onFragmentDataLoaded(ManagerHomeDashboardFragment.this, item.getSource());
            }
        }

        @Override
        public void removeItem(Result item) {
            // While loading, the error view follows whether either section has content.
            setLastRefreshErrorVisible(hasVisibleSections());
            updateSections();
            if (presenter != null) {
                presenter.onFragmentVisibilityChanged(ManagerHomeDashboardFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
        }
    };

    /**
     * Refresh sections in this fragment when the refresh results return.
     */
    private final ListEditListener<DatedResult> sectionCallback = new ListEditListener<DatedResult>() {
        @Override
        public void updateItem(DatedResult item) {
            // All three methods behave the same: a non-null result's date becomes what
            // getRefreshDate returns, then the title and refresh text are redrawn; a null result
            // changes nothing.
            if (item != null) {
                lastUpdated = item.date;
                refreshSections();
            }
        }

        @Override
        public void addItem(DatedResult item) {
            if (item != null) {
                lastUpdated = item.date;
                refreshSections();
            }
        }

        @Override
        public void removeItem(DatedResult item) {
            if (item != null) {
                lastUpdated = item.date;
                refreshSections();
            }
        }

        @Override
        public void clear() {
        }
    };

    /**
     * Stays null until sectionCallback receives its first result.
     */
    private Date lastUpdated = null; //last refresh date

    private MgrHomeTodaySection todaySection;
    private MgrHomeUpcomingSection upcomingSection;

    private SectionClickListener listener;

    /**
     * Created again in each onViewCreated and released in onDestroy and before each recreation.
     */
    private FilterLoaderCallbacks todayPresenter;
    private SummaryLoader upcomingPresenter;

    /**
     * Check if the sections in this fragment should show content.
     * @return True if content exists and section should be visible
     */
    private boolean hasVisibleSections() {
        // False when both section views are missing, as before onViewCreated has found them.
        return (todaySection != null && todaySection.hasContent()) || (upcomingSection != null && upcomingSection.hasContent());
    }

    /**
     * Get a new instance of this fragment to present in the parent Activity.
     * @param optionsAsText True to render the options as a button
     * @param optionsResource Drawable resource to use for the options
     * @return Fragment for presentation
     */
    public static ManagerHomeDashboardFragment newInstance(boolean optionsAsText, int optionsResource) {
        ManagerHomeDashboardFragment fragment = new ManagerHomeDashboardFragment();

        Bundle args = new Bundle();
        // Stored under the keys "optionsAsButton" and "optionsDrawable".
        args.putBoolean("optionsAsButton", optionsAsText);
        args.putInt("optionsDrawable", optionsResource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Update the displayed sections.
     */
    private void refreshSections() {
        if (todaySection != null) {
            // Only the today section's title is updated here; section contents change through
            // updateSections.
            todaySection.updateTitle();
        }
        updateLastRefreshText();
        setLastRefreshErrorVisible(hasVisibleSections());
    }

    @Override
    protected void setupOptionsButton(View view) {
        //override default implementation and create custom dropdown menu items
        if (optionsMenu == null) {
            optionsMenu = new ManagerHomeOptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(view, getActivity().getWindow());
        }
        super.setupOptionsButton(view);
    }

    @Override
    public Date getRefreshDate() {
        return lastUpdated;
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
        // Only the SummaryLoader reloads here; the FilterLoaderCallbacks loader is started again
        // only in onViewCreated.
        if (upcomingPresenter != null) {
            upcomingPresenter.reload(isRefresh);
        }
    }

    @Override
    public void onTeardown() {
        // Posts a section update, then dismisses the options panel.
        updateSections();
        if (optionsMenu != null) {
            optionsMenu.dismiss();
            optionsMenu = null;
        }
        super.onTeardown();
    }

    @Override
    public void onSectionClicked(View v, SectionCallbacks.SectionType type, Bundle args) {
        if (listener != null) {
            listener.onSectionClicked(v, type, args);
        }
    }

    @Override
    public void onRefresh() {
        setLastRefreshErrorVisible(hasVisibleSections());
    }

    public void setListener(SectionClickListener listener) {
        this.listener = listener;
    }

    public void updateSections() {
        // Posted to the handler, so the updates run later; each section is null-checked again when
        // the task runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (todaySection != null) {
                    todaySection.updateSections();
                }
                if (upcomingSection != null) {
                    upcomingSection.updateSections();
                }
            }
        });
    }

    @Override
    public void onExpand() {
        setLastRefreshErrorVisible(hasVisibleSections());
    }

    @Override
    public void onCollapse() {
        // Collapsing always passes true, whatever the section content.
        setLastRefreshErrorVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_home_dashboard_fragment, container, false);
        // The options button is set up while the view is created, before it is returned.
        setupOptionsButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Each loader is released only if onViewCreated created it.
        if (todayPresenter != null) {
            todayPresenter.release();
        }
        if (upcomingPresenter != null) {
            upcomingPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLastRefresh(view);
        todaySection = (MgrHomeTodaySection)view.findViewById(R.id.manager_home_today_section);
        if (todaySection != null) {
            todaySection.setup(this);
            todaySection.setListener(this);
            todaySection.refreshSections();
        }
        upcomingSection = (MgrHomeUpcomingSection)view.findViewById(R.id.manager_home_upcoming_section);
        if (upcomingSection != null) {
            upcomingSection.setup(this);
            upcomingSection.setListener(this);
            upcomingSection.refreshSections();
        }
        // Loaders left from an earlier view are released before new ones replace them, so a
        // recreated view does not leave the old pair unreleased.
        if (todayPresenter != null) {
            todayPresenter.release();
        }
        if (upcomingPresenter != null) {
            upcomingPresenter.release();
        }
        // The FilterLoaderCallbacks loader uses load(), while the SummaryLoader starts with
        // reload(false).
        todayPresenter = new FilterLoaderCallbacks(this, sectionCallback);
        todayPresenter.load();
        upcomingPresenter = new SummaryLoader(this, todayCallback);
        upcomingPresenter.reload(false);
    }

    @Override
    public void setSection(SectionController.HomeSection section) {
        // Only the today and learn sections are handled here; every section is also passed on to
        // super.setSection.
        if (section == SectionController.HomeSection.TodaySectionInManagerHome) {
            if (todaySection != null) {
                todaySection.updateTitle();
            }
        } else if (section == SectionController.HomeSection.LearnSectionInManagerHome) {
            updateSections();
        }
        super.setSection(section);
    }

    @Override
    protected void onRefreshTick() {

    }
}
