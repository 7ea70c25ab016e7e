/*
 * Shows the employee's notifications as a list that a ShiftLoaderController fills through
 * loaderCallback. Each callback replaces the notifications list, builds a new adapter over it and
 * reports to the listener. onStart posts refreshRunnable, and onRefreshTick builds the adapter and
 * starts a normal load, while setRefreshing passes its flag on to the same loader. From onResume
 * to onPause a Timer rewrites each visible row's relative time once a minute. getSelectionArgs and
 * buildArgsForId describe a notification with the same four Bundle keys.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel.notifications.JoinedNotification;
import com.calrirel.android.datamodel.notifications.NotificationList;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.adapters.NotificationsAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.ShiftLoaderController;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the list of an employee's notifications.
 */

public class EmployeeNotificationsFragment extends BaseSearchListFragment {
    private boolean showHeader;

    /**
     * Runs on the Timer's own thread, not the UI thread, so it only reads views and data here and
     * posts each setText through runOnUiThread.
     */
    private class RelativeTimeUpdateTask extends TimerTask {

        @Override
        public void run() {
            // The timer can still fire after the view is gone, for example between onDestroyView
            // and onPause cancelling it, so a missing view ends the run.
            if (getView() == null) {
                return;
            }

            ListView listView = (ListView) getView().findViewById(R.id.shared_ids_list);

            int count = listView.getChildCount();
            // Child index i is adapter position offset + i. For example, if the first visible
            // position is 5, child 2 shows notifications.get(7). A load may replace the list
            // with a shorter one on the UI thread meanwhile, so one list is read, within its size.
            int offset = listView.getFirstVisiblePosition();
            List<JoinedNotification> shown = notifications;
            for (int i = 0; i < count && i + offset < shown.size(); i++) {
                View displayedChild = listView.getChildAt(i);
                if (displayedChild != null) {
                    // commentTextView always has id=R.id.details_text_2
                    TextView commentTextView = (TextView) displayedChild.findViewById(R.id.details_text_2);
                    if (commentTextView != null) {
                        // The time is copied on the timer thread, so each posted Runnable uses a
                        // fixed value and does not read the list again later on the UI thread.
                        final Date timeDate =
                                new Date(shown.get(i + offset).changeDate.getTime());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentTextView.setText(DateTimeFormats.formatRelativeTime(
                                        timeDate, getResources(), true, null));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Made in onResume and cancelled and nulled in onPause, because a cancelled java.util.Timer
     * cannot schedule again, so each resume needs a new one.
     */
    private Timer timeUpdateTimer;
    private NotificationsAdapter adapter;
    /**
     * Replaced as a whole by each loader callback and reset to an empty list in onCreateView;
     * markAllSeen changes its items in place.
     */
    private List<JoinedNotification> notifications;
    private ShiftLoaderController notificationsLoader;
    /**
     * True from onCreateView until the next onResume, so that the first resume skips
     * notifyDataSetChanged on an adapter that may not exist yet.
     */
    private boolean viewJustCreated;
    /**
     * addItem gets a successful load, updateItem a failed one that also shows an error, and
     * removeItem a status change that tells the listener whether a server load is still running;
     * clear does nothing.
     */
    private final ListEditListener<NotificationList> loaderCallback = new ListEditListener<NotificationList>() {

        @Override
        public void addItem(NotificationList responseItem) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeNotificationsFragment.class.getSimpleName() + " - got the notifications");
            }
            // A null item list becomes an empty one, so isEmpty, the adapter and markAllSeen still
            // work; for example, a response with no items shows the empty message.
            notifications = responseItem.getItems() != null ? responseItem.getItems() : new ArrayList<>();
            showLoadResult(!notifications.isEmpty(), false, responseItem.getStatusCode());
            refreshAdapter();
            if (listener != null) {
                listener.onFragmentDataLoaded(EmployeeNotificationsFragment.this, responseItem.getSource());
            }

        }

        @Override
        public void updateItem(NotificationList responseItem) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeNotificationsFragment.class.getSimpleName() + " - error getting the notifications");
            }
            notifications = responseItem.getItems();
            showLoadResult(!responseItem.getItems().isEmpty(), true, responseItem.getStatusCode());
            refreshAdapter();
            // The error is reported from the whole response only after the list and adapter have
            // been updated, so any items that came with the failure are still shown.
            showError(responseItem, listener);
        }

        @Override
        public void removeItem(NotificationList responseItem) {
            notifications = responseItem.getItems() != null ? responseItem.getItems() : new ArrayList<>();
            refreshAdapter();
            if (listener != null) {
                // True only while the status is SERVER_LOAD_IN_PROGRESS; for example, a cached
                // list delivered while the server request still runs reports true.
                listener.onFragmentVisibilityChanged(EmployeeNotificationsFragment.this, responseItem.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {

        }
    };

    /**
     * Creates the loader only once and reuses it on later ticks; the false passed to
     * loadNotifications differs from setRefreshing, which passes its own flag.
     */
    private void initAdapterAndLoader() {
        adapter = new NotificationsAdapter(
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                notifications);

        if (notificationsLoader == null) {
            notificationsLoader = new ShiftLoaderController(this, loaderCallback);
        }
        notificationsLoader.loadNotifications(false);
    }

    /**
     * A new adapter is set for every result instead of notifying the old one, because each
     * callback swaps in a different list object that the old adapter would not see.
     */
    private void refreshAdapter() {
        adapter = new NotificationsAdapter(
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                notifications);
        listView.setAdapter(adapter);

        onItemsLoaded(adapter != null ? adapter.getCount() : 0);

    }

    @Override
    protected void onRefreshTick() {
        initAdapterAndLoader();
    }

    @Override
    public void onListItemOpened(String itemId, Bundle args) {

    }

    @Override
    public void onSearchTextChanged(String text) {
    }

    @Override
    public Date getRefreshDate() {
        return NotificationRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean refresh) {
        // Refresh requests that arrive before the first onRefreshTick has created the loader are
        // dropped.
        if (notificationsLoader != null) {
            notificationsLoader.loadNotifications(refresh);
        }
    }

    @Override
    public Bundle getSelectionArgs() {
        // Always describes the first notification, not the one findDefaultIndex picks; the enums
        // are stored as ordinals, so the reader must use the same enum order.
        Bundle curretSelectionParams = new Bundle();
        if (notifications != null && !notifications.isEmpty()) {
            JoinedNotification target = notifications.get(0);
            if (target != null) {
                curretSelectionParams.putString("id", target.resourceId);
                curretSelectionParams.putBoolean("notification_valid", target.actionable);
                curretSelectionParams.putInt("resource_type", target.resourceType.ordinal());
                curretSelectionParams.putInt("type", target.changeType.ordinal());
            }
        }

        return curretSelectionParams;
    }

    @Override
    public Bundle buildArgsForId(String selectId) {
        Bundle nextFragmentArguments = new Bundle();
        if (notifications != null) {
            for (JoinedNotification target : notifications) {
                // The first notification whose resourceId equals selectId wins; if none matches,
                // the Bundle comes back empty.
                if (target.resourceId.equals(selectId)) {
                    nextFragmentArguments.putString("id", target.resourceId);
                    nextFragmentArguments.putBoolean("notification_valid", target.actionable);
                    nextFragmentArguments.putInt("resource_type", target.resourceType.ordinal());
                    nextFragmentArguments.putInt("type", target.changeType.ordinal());
                    break;
                }
            }
        }

        return nextFragmentArguments;
    }

    @Override
    public int findDefaultIndex() {
        // Returns the first notification that is actionable and not expired, or -1; for example,
        // [actionable but expired, not actionable, actionable and live] gives 2.
        for (int i = 0; i < notifications.size(); i++) {
            JoinedNotification target = notifications.get(i);
            if (target.actionable && !target.isExpired()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHeader = true;
        emptyMessageRes = R.string.notifications_no_notifications_yet;
        errorMessageRes = R.string.notifications_no_notifications_because_error;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.employee_notifications_fragment, container, false);

        viewJustCreated = true;
        notifications = new ArrayList<>();

        setupOptionsButton(view);
        setupListView(view);

        return view;
    }

    @Override
    public void onPause() {
        if (timeUpdateTimer != null) {
            timeUpdateTimer.cancel();
            timeUpdateTimer = null;
        }

        if (notificationsLoader != null) {
            notificationsLoader.invalidate();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Later resumes redraw the current adapter, so seen flags that markAllSeen changed in
        // place show up without a new load.
        if (!viewJustCreated) {
            if (notifications != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            viewJustCreated = false;
        }

        // The first run comes after 60000 ms and then every 60000 ms; because the rate is fixed,
        // runs delayed by a busy thread are caught up.
        timeUpdateTimer = new Timer("TimeUpdateTimer");
        timeUpdateTimer.scheduleAtFixedRate(new RelativeTimeUpdateTask(), 60000L, 60000L);

        // The load state is taken from the repository; for example, an unfilled repository and an
        // empty list give showLoadResult(false, true, 400).
        boolean hasData = NotificationRepository.getInstance().isFilled();
        showLoadResult(notifications != null && !notifications.isEmpty(),
                !hasData,
                hasData ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupLastRefresh(getView());
        getHandler().post(refreshRunnable);
    }

    /**
     * Sets seen on every loaded item and returns true if at least one was unseen; for example,
     * [seen, unseen, unseen] changes two and returns true. The adapter is not redrawn here.
     */
    public boolean markAllSeen() {
        boolean anyNew = false;
        for (JoinedNotification notification : notifications) {
            if (!notification.seen) {
                anyNew = true;
                notification.seen = true;
            }
        }

        return anyNew;
    }

}
