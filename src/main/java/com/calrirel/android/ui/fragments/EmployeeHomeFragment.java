/*
 * Shows the employee home screen: an upcoming section and a messages section taken from the
 * layout, plus a last-refresh line driven by two loaders created in onViewCreated.
 * PagedLoaderCallbacks starts loading at once and reports through dateCallback, which stores the
 * date in lastUpdated and redraws. ProfileLoader runs only when setRefreshing calls reload, and
 * reports through homeDataCallback, which sets both sections' progress flags and informs the host
 * activity. The host must implement SectionClickListener and FragmentCallbacks, as onAttach
 * checks, and section clicks are passed on to it. Scroll offsets of up to five scroll views are
 * kept across recreation in the saved-state bundle.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.calrirel.android.R;
import com.calrirel.android.loader.DatedResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionActionListener;
import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.loaders.single.counts.PagedLoaderCallbacks;
import com.calrirel.android.ui.loaders.single.counts.ProfileLoader;
import com.calrirel.android.options.EmployeeHomeOptionsPanel;
import com.calrirel.android.ui.widgets.dashboard.employee.EmpHomeMessagesSection;
import com.calrirel.android.ui.widgets.dashboard.employee.EmpHomeUpcomingSection;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Acts as the SectionActionListener of both sections, since onViewCreated hands each of them this
 * fragment through setListener; clicks, refresh, expand, collapse and section changes come back
 * here.
 */
public class EmployeeHomeFragment extends RefreshableShiftFragment implements SectionActionListener {
    /**
     * Bundle keys for the scroll offsets; a key that was never written reads back as -1 on
     * restore, which means there is nothing to restore.
     */
    private static final String KEY_HOME_RIGHT_SCROLL_POS = "right_scroll_y";
    private static final String KEY_HOME_LEFT_SCROLL_POS = "left_scroll_y";
    private static final String KEY_HOME_EMPTY_SCROLL_POS_1 = "left_empty_scroll_y";
    private static final String KEY_HOME_EMPTY_SCROLL_POS_2 = "middle_empty_scroll_y";
    private static final String KEY_HOME_EMPTY_SCROLL_POS_3 = "right_empty_scroll_y";
    private PagedLoaderCallbacks dashboardLoader;
    private SectionClickListener sectionListener;
    private FragmentCallbacks hostListener;
    private NestedScrollView leftScrollView;
    private NestedScrollView rightScrollView;
    /**
     * findViewById may return null for these three, so every use of them is guarded by a null
     * check.
     */
    @Nullable
    private NestedScrollView rightEmptyScrollView;
    @Nullable
    private NestedScrollView leftEmptyScrollView;
    @Nullable
    private NestedScrollView middleEmptyScrollView;
    /**
     * Set only by dateCallback from a non-null result; stays null until then and is what
     * getRefreshDate returns.
     */
    private Date lastUpdated = null;
    private ProfileLoader refreshPresenter;
    private EmpHomeUpcomingSection upcomingSection;
    private EmpHomeMessagesSection messagesSection;

    /**
     * Receives ProfileLoader results: removeItem marks a load in progress, addItem a successful
     * load, and updateItem a finished request whose outcome the host is told about with texts
     * chosen from the status code. The clear notification does nothing.
     */
    private final ListEditListener<Result> homeDataCallback = new ListEditListener<Result>() {

        @Override
        public void updateItem(Result result) {
            int msgId;
            int titleId;
            String source;
            // Only an HTTP status of exactly 403 selects the no-permissions text and source tag.
            // Every other value, including 0, gets the generic message.
            if (result.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                msgId = R.string.no_permissions;
                titleId = R.string.refresh_me_data;
                source = "employee_home_no_permissions";
            } else {
                msgId = R.string.generic_processing_request_message;
                titleId = R.string.ok;
                source = "employee_home_generic_processing";
            }
            refreshContent();
            if (upcomingSection != null) {
                // updateItem passes (false, true) to both sections, addItem (false, false) and
                // removeItem (true, false), so each outcome leaves one distinct flag pair.
                upcomingSection.setAllProgressAndError(false, true);
            }
            if (messagesSection != null) {
                messagesSection.showState(false, true);
            }
            if (hostListener != null) {
                // For example, status 403 sends no_permissions with title refresh_me_data and
                // source employee_home_no_permissions, while 500 sends the generic processing
                // message with title ok.
                hostListener.onFragmentRequestSent(EmployeeHomeFragment.this,
                        msgId, titleId, source);
            }
        }

        @Override
        public void addItem(Result result) {
            refreshContent();
            if (upcomingSection != null) {
                upcomingSection.setAllProgressAndError(false, false);
            }
            if (messagesSection != null) {
                messagesSection.showState(false, false);
            }
            if (hostListener != null) {
                // Unlike updateItem, which sends a fixed tag, this passes on the source value
                // carried by the result.
                hostListener.onFragmentDataLoaded(EmployeeHomeFragment.this, result.getSource());
            }
        }

        @Override
        public void removeItem(Result result) {
            // While a load runs, the last-refresh error line is hidden whatever the sections
            // contain.
            setLastRefreshErrorVisible(false);
            if (upcomingSection != null) {
                upcomingSection.setAllProgressAndError(true, false);
            }
            if (messagesSection != null) {
                messagesSection.showState(true, false);
            }
            if (hostListener != null) {
                // The flag is true only for SERVER_LOAD_IN_PROGRESS; any other status reports
                // false.
                hostListener.onFragmentVisibilityChanged(EmployeeHomeFragment.this, result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {

        }
    };

    /**
     * True when at least one section exists and reports content; false when both are missing or
     * both are empty.
     */
    private boolean hasContent() {
        return (upcomingSection != null && upcomingSection.hasContent()) ||
                (messagesSection != null && messagesSection.hasContent());
    }

    /**
     * Expects messagesSection to be bound by onViewCreated, since it is used without a check. The
     * last-refresh error line is shown only while some section has content.
     */
    public void refreshContent() {
        messagesSection.updateTitle();
        updateLastRefreshText();
        setLastRefreshErrorVisible(hasContent());
    }

    /**
     * Receives the dated result from dashboardLoader. All three notifications act alike: a null
     * result is ignored, otherwise its date replaces lastUpdated and refreshContent redraws the
     * last-refresh text with it.
     */
    private final ListEditListener<DatedResult> dateCallback = new ListEditListener<DatedResult>() {
        @Override
        public void updateItem(DatedResult result) {
            if (result != null) {
                lastUpdated = result.date;
                refreshContent();
            }
        }

        @Override
        public void addItem(DatedResult result) {
            if (result != null) {
                lastUpdated = result.date;
                refreshContent();
            }
        }

        @Override
        public void removeItem(DatedResult result) {
            if (result != null) {
                lastUpdated = result.date;
                refreshContent();
            }
        }

        @Override
        public void clear() {

        }
    };

    /**
     * Used by dismissPresenter; unlike onDestroyView, it stops the upcoming section instead of
     * destroying it.
     */
    private void stopSections() {
        if (messagesSection != null) {
            messagesSection.detachPresenter();
        }
        if (upcomingSection != null) {
            upcomingSection.stop();
        }
    }

    @Override
    protected void onOptionsClicked(View anchorView) {
        // The panel is built only while optionsMenu is null, so later clicks reuse it until
        // dismissPresenter clears it; the superclass call runs on every click.
        if (optionsMenu == null) {
            EmployeeHomeOptionsPanel panel = new EmployeeHomeOptionsPanel(getActivity(), this);
            optionsMenu = panel;
            panel.setAnchorAndShow(anchorView, getActivity().getWindow());
        }
        super.onOptionsClicked(anchorView);
    }

    @Override
    protected void onRefreshTick() {
        // Each refresh tick asks the host to expand, through setCollapsed(false).
        if (sectionListener != null) {
            sectionListener.setCollapsed(false);
        }
    }

    @Override
    public Date getRefreshDate() {
        return lastUpdated;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Before onViewCreated has made a ProfileLoader this does nothing; otherwise the
        // refreshing flag is passed straight to reload.
        if (refreshPresenter != null) {
            refreshPresenter.reload(refreshing);
        }
    }

    @Override
    public void onSectionClicked(final View view, final SectionCallbacks.SectionType sectionType, final Bundle data) {
        if (sectionListener != null) {
            sectionListener.onSectionClicked(view, sectionType, data);
        }
    }

    @Override
    public void onRefresh() {
        // Re-evaluates the error line from the sections' present content without loading anything.
        setLastRefreshErrorVisible(hasContent());
    }


    /**
     * Nulling optionsMenu after dismissing it makes the next onOptionsClicked build a new panel.
     */
    public void dismissPresenter() {
        stopSections();
        if (optionsMenu != null) {
            optionsMenu.dismiss();
            optionsMenu = null;
        }
    }

    @Override
    public void onExpand() {
        setLastRefreshErrorVisible(false);
    }

    @Override
    public void onCollapse() {
        // Shows the error line unconditionally, without the hasContent check used by
        // refreshContent and onRefresh.
        setLastRefreshErrorVisible(true);
    }

    @Override
    public void onAttach(Context context) {
        // Both host interfaces are checked before super.onAttach, so a host lacking either fails
        // at attach time with a message naming the missing interface.
        try {
            sectionListener = (SectionClickListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement " + SectionClickListener.class.getSimpleName());
        }
        try {
            hostListener = (FragmentCallbacks) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement " + FragmentCallbacks.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDeviceTimeZone = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_home_fragment, container, false);
        // The five scroll views are looked up here so that onSaveInstanceState and
        // onViewStateRestored can read and set their offsets.
        leftScrollView = view.findViewById(R.id.sections_scroll_view);
        rightScrollView = view.findViewById(R.id.sections_scroll_view_right);
        leftEmptyScrollView = view.findViewById(R.id.sections_empty_scroll_view_1);
        middleEmptyScrollView = view.findViewById(R.id.sections_empty_scroll_view_2);
        rightEmptyScrollView = view.findViewById(R.id.sections_empty_scroll_view_3);
        setupOptionsButton(view);
        return view;
    }


    @Override
    public void onDestroy() {
        // The loaders are created per view in onViewCreated, which releases the previous ones. The
        // last ones are released when the fragment itself is destroyed.
        if (dashboardLoader != null) {
            dashboardLoader.release();
        }
        if (refreshPresenter != null) {
            refreshPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only the sections are released with the view; the loaders are not released here.
        if (upcomingSection != null) {
            upcomingSection.destroy();
        }
        if (messagesSection != null) {
            messagesSection.detachPresenter();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The left offset is always written, the others only when their view was found; an offset
        // of 0 is written too.
        outState.putInt(KEY_HOME_LEFT_SCROLL_POS, leftScrollView.getScrollY());
        if (rightScrollView != null) {
            outState.putInt(KEY_HOME_RIGHT_SCROLL_POS, rightScrollView.getScrollY());
        }
        if (leftEmptyScrollView != null) {
            outState.putInt(KEY_HOME_EMPTY_SCROLL_POS_1, leftEmptyScrollView.getScrollY());
        }
        if (middleEmptyScrollView != null) {
            outState.putInt(KEY_HOME_EMPTY_SCROLL_POS_2, middleEmptyScrollView.getScrollY());
        }
        if (rightEmptyScrollView != null) {
            outState.putInt(KEY_HOME_EMPTY_SCROLL_POS_3, rightEmptyScrollView.getScrollY());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLastRefresh(view);

        // Each section gets this fragment through setup and setListener before it builds its own
        // sub-views.
        upcomingSection = view.findViewById(R.id.employee_home_upcoming_section);
        if (upcomingSection != null) {
            upcomingSection.setup(this);
            upcomingSection.setListener(this);
            upcomingSection.setupSections();
        }
        messagesSection = view.findViewById(R.id.employee_home_messages_section);
        if (messagesSection != null) {
            messagesSection.setup(this);
            messagesSection.setListener(this);
            messagesSection.bindViews();
        }

        if (dashboardLoader != null) {
            dashboardLoader.release();
        }
        if (refreshPresenter != null) {
            refreshPresenter.release();
        }
        // dashboardLoader starts loading immediately; refreshPresenter is only constructed here
        // and waits for setRefreshing to call reload.
        dashboardLoader = new PagedLoaderCallbacks(this, dateCallback);
        dashboardLoader.load();
        refreshPresenter = new ProfileLoader(this, homeDataCallback);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // -1 is the default for a missing key and so marks an offset that was not saved.
            final int leftScrollY = savedInstanceState.getInt(KEY_HOME_LEFT_SCROLL_POS, -1);
            final int rightScrollY = savedInstanceState.getInt(KEY_HOME_RIGHT_SCROLL_POS, -1);
            final int leftEmptyY = savedInstanceState.getInt(KEY_HOME_EMPTY_SCROLL_POS_1, -1);
            final int middleEmptyY = savedInstanceState.getInt(KEY_HOME_EMPTY_SCROLL_POS_2, -1);
            final int rightEmptyY = savedInstanceState.getInt(KEY_HOME_EMPTY_SCROLL_POS_3, -1);
            // Scrolling is posted to each view's message queue instead of run now. The left view
            // is always posted and tests -1 inside the runnable; the others are tested before
            // posting.
            leftScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (leftScrollY != -1) {
                        leftScrollView.scrollTo(0, leftScrollY);
                    }
                }
            });

            if (rightScrollY != -1 && rightScrollView != null) {
                rightScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        rightScrollView.scrollTo(0, rightScrollY);
                    }
                });
            }
            if (leftEmptyY != -1 && leftEmptyScrollView != null) {
                leftEmptyScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        leftEmptyScrollView.scrollTo(0, leftEmptyY);
                    }
                });
            }
            if (middleEmptyY != -1 && middleEmptyScrollView != null) {
                middleEmptyScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                    middleEmptyScrollView.scrollTo(0, middleEmptyY);
                    }
                });
            }
            if (rightEmptyY != -1 && rightEmptyScrollView != null) {
                rightEmptyScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        rightEmptyScrollView.scrollTo(0, rightEmptyY);
                    }
                });
            }
            // A refresh is posted only when some view was away from the top: 0 and -1 do not
            // count. For example, left 0 and right 250 post refreshRunnable, while all zeros do
            // not.
            if (leftScrollY > 0 || rightScrollY > 0 ||
                    leftEmptyY > 0 || middleEmptyY > 0 || rightEmptyY > 0) {
                getHandler().post(refreshRunnable);
            }

        }
    }

    @Override
    public void setSection(SectionController.HomeSection section) {
        // Choosing the messages window updates its title and reloads its messages before the
        // superclass handles the change; other sections go straight to super.
        if (section == SectionController.HomeSection.MessagesWindowSectionInEmployeeHome) {
            if (messagesSection != null) {
                messagesSection.updateTitle();
                messagesSection.reloadMessages();
            }
        }
        super.setSection(section);
    }
}
