/*
 * Shows the manager's job application alerts in a RecyclerView grid and keeps a local alerts list
 * in step with the presenter, the add and edit screens, and the delete dialog. An
 * AlertListenerForwarder built in onCreate starts loading in onViewCreated and reports back
 * through AlertsListener. Removals, additions and edits change the alerts list in place and then
 * update the adapter. Whenever the alert count crosses between one and two, bindViews is called
 * again to switch between a single narrowed column and columnCount columns. The id of a pending
 * deletion is saved with the instance state and handed back to the restored dialog, and a checkbox
 * stores the new-applicant notification preference.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.JobAlertAdapter;
import com.calrirel.android.decoration.GridDividerDecoration;
import com.calrirel.android.dialogs.ConfirmationDialog;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.AlertListenerForwarder;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertCache;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditAlertActivity;
import com.calrirel.android.ui.adapters.models.ManagerJobApplicationAlertView;
import com.calrirel.android.ui.adapters.models.SelectableBusinessUnit;
import com.calrirel.android.ui.util.PressFeedbackTouchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Displays list of {@link ManagerJobApplicationAlertView} in a recyclable list allowing the user to create new alerts
 */
public class ManagerJobAlertsFragment extends BaseListFragment<ManagerJobApplicationAlertView> {
    /**
     * Receives the presenter's events: onRemoved edits the current list by index, while onLoaded
     * replaces the whole list and builds a new adapter.
     */
    private class AlertsListener extends AlertListenerForwarder.NoOpAlertListener {
        @Override
        public void onRemoved(int alertIndex, String alertId) {
            // An out-of-range index changes nothing, but callback and super are still notified.
            if (alertIndex >= 0 && alertIndex < alerts.size()) {
                alerts.remove(alertIndex);
                adapter.replaceItemsWithRefresh(alerts, false);

                if (alerts.size() == 1) {
                    // Only one alert is left, so the recycler view is laid out again with a single column
                    bindViews(getView());
                } else {
                    // With zero or at least two alerts left, the grid keeps its column count, so
                    // only the removed row is animated, at its index from before the removal. For
                    // example, removing index 1 of three alerts leaves two, and
                    // notifyItemRemoved(1) is called.
                    adapter.notifyItemRemoved(alertIndex);
                }
            }
            if (callback != null) callback.onFragmentDataLoaded(ManagerJobAlertsFragment.this, RefreshTrigger.FOREGROUND_LOAD);
            super.onRemoved(alertIndex, alertId);
        }

        @Override
        public void onLoaded(List<ManagerJobApplicationAlertView> alerts) {
            // The alerts are copied into a new ArrayList, so later inserts and removals in this
            // fragment leave the presenter's list alone.
            ManagerJobAlertsFragment.this.alerts = new ArrayList<>();
            ManagerJobAlertsFragment.this.alerts.addAll(alerts);
            // The field is set at once, but the adapter is rebuilt later in a Runnable posted to
            // the fragment's handler.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The previous count comes from the adapter still attached to the recycler
                    // view, read before it is replaced, and is 0 if there is none.
                    int previousCount = 0;
                    if (recyclerView != null && recyclerView.getAdapter() != null)
                        previousCount = ((JobAlertAdapter)recyclerView.getAdapter()).getSourceCount();
                    adapter = new JobAlertAdapter(getContext(), ManagerJobAlertsFragment.this.alerts, ManagerJobAlertsFragment.this,
                            getSearchText(), getSavedArguments());

                    // A rebind happens only when the count crosses the two-alert boundary. Going
                    // from 1 to 3 rebinds, so bindViews picks columnCount columns and sets the
                    // adapter. Going from 3 to 4 just swaps the adapter.
                    if ((previousCount < 2 && adapter.getSourceCount() >= 2) ||
                        (previousCount >= 2 && adapter.getSourceCount() < 2)) {
                        // Recycler view may need to be dynamically resized
                        bindViews(getView());
                    } else {
                        recyclerView.setAdapter(adapter);
                    }

                    if (callback != null) callback.onFragmentDataLoaded(ManagerJobAlertsFragment.this, RefreshTrigger.FOREGROUND_LOAD);
                }
            });
            super.onLoaded(alerts);
        }
    }

    /**
     * Private class for handling ConfirmationDialog events
     */
    private class DeleteCallback implements ConfirmationDialog.ConfirmationListener {
        /**
         * Id of the alert this dialog asks to delete; onSaveInstanceState reads it back so it
         * outlives recreation.
         */
        private final String alertId;
        DeleteCallback(String alertId){
            this.alertId = alertId;
        }

        @Override
        public void onPositiveClick(String dialogTag) {
            // Deletion is asynchronous, and the list only changes when the presenter later calls
            // AlertsListener.onRemoved.
            alertsPresenter.removeAsync(alertId);
        }

        @Override
        public void onNegativeClick(String dialogTag) {
            // Do nothing
        }

        public String getAlertId(){
            return this.alertId;
        }
    }

    /**
     * Alerts currently shown in the list
     */
    private ArrayList<ManagerJobApplicationAlertView> alerts;

    /**
     * Presenter loading and deleting the alerts
     */
    private AlertListenerForwarder alertsPresenter;

    /**
     * Width fraction read in onCreate; bindViews applies it to the recycler view only in
     * single-column mode.
     */
    private float widthPercentage;

    /**
     * Number of grid columns used once more than one alert is shown.
     */
    private int columnCount;

    /**
     * Kept so that bindViews can remove the previous decoration before adding a new one; without
     * that, dividers would pile up on each rebind.
     */
    private GridDividerDecoration itemDecoration;

    /**
     * Starts the {@link ManagerJobApplicationEditAlertActivity} with intent to add a new alert.
     * The ids of the business units that already have an alert are passed along.
     */
    public void openAddAlert(){
        Intent intent = new Intent(getActivity(), ManagerJobApplicationEditAlertActivity.class);
        // If no alerts have loaded yet, an empty id list is sent.
        ArrayList<String> alreadyAlertedBUids = new ArrayList<>();

        if (alerts != null) {
            for (ManagerJobApplicationAlertView alert : alerts ) {
                alreadyAlertedBUids.add(alert.alert.businessUnitId);
            }
        }
        intent.putStringArrayListExtra("business_unit_ids", alreadyAlertedBUids);

        // Request code 250 marks an add result in onActivityResult.
        startActivityForResult(intent, 250);
    }

    /**
     * Starts the {@link ManagerJobApplicationEditAlertActivity} with intent to edit an existing
     * alert.
     *
     * @param alertView View model of the alert the user is editing
     */
    private void openEditAlert(ManagerJobApplicationAlertView alertView){
        Intent intent = new Intent(getActivity(), ManagerJobApplicationEditAlertActivity.class);
        intent.putExtra("alert", alertView);

        // Request code 251 marks an edit result in onActivityResult.
        startActivityForResult(intent, 251);
    }

    public static ManagerJobAlertsFragment newInstance() {
        ManagerJobAlertsFragment fragment = new ManagerJobAlertsFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    public boolean hasUnassignedBusinessUnits() {
        // Starts from the units that allow viewing job applications and removes one unit for each
        // alert whose businessUnitId matches. For example, with units A, B and C and alerts for A
        // and C, B remains and the method returns true. The break leaves the inner loop right
        // after remove, so the for-each never goes on over the list it just changed.
        List<SelectableBusinessUnit> allBUs = SelectableBusinessUnit.getMatchingUnits(EmployeePermission.ViewJobApplications);
        for(ManagerJobApplicationAlertView view : alerts) {
            for(Entity bu : allBUs) {
                if(bu.entityId.equals(view.alert.businessUnitId)) {
                    allBUs.remove(bu);
                    break;
                }
            }
        }

        return !allBUs.isEmpty();
    }

    /**
     * Returns no refresh date, and the refresh hooks below do nothing. In this class the alerts
     * are loaded only from onViewCreated, not on a timer or pull.
     */
    @Override
    protected Date getRefreshDate() {
        return null;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    protected void onRefreshTick() {

    }

    @Override
    protected boolean shouldShowLastRefresh() {
        return false;
    }

    @Override
    public void onListActionWithData(String itemId, Bundle itemArgs) {
        // The itemId becomes the DeleteCallback's alert id. The "delete_item_tag" tag is the one
        // that onSaveInstanceState and onActivityCreated use to find this dialog again.
        ConfirmationDialog.newInstance(R.string.delete_alert, R.string.are_you_sure, R.string.yes, R.string.no,
                new DeleteCallback(itemId), "delete_item_tag")
                .show(getActivity().getSupportFragmentManager(), "delete_item_tag");

        super.onListActionWithData(itemId, itemArgs);
    }

    @Override
    protected void updateEmptyState(boolean hasUserFilters, CharSequence searchText) {
        if (getView() == null)
            return;

        // A true flag hides the add-alert container and shows the alerts layout, and false does
        // the reverse. The add and edit results below always pass true.
        getView().findViewById(R.id.add_alert_container).setVisibility(hasUserFilters ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.alerts_collection_view_layout).setVisibility(hasUserFilters ? View.VISIBLE : View.GONE);

        super.updateEmptyState(hasUserFilters, searchText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, the id saved in onSaveInstanceState gives a still-shown delete dialog
        // a new DeleteCallback, so confirming it still deletes the right alert.
        if (savedInstanceState != null) {
            String bundleId = savedInstanceState.getString("delete_item_id");

            if(bundleId != null){
                ConfirmationDialog dialog = (ConfirmationDialog)getActivity().getSupportFragmentManager().findFragmentByTag("delete_item_tag");
                if(dialog != null){
                    dialog.setListener(new DeleteCallback(bundleId));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

         if (requestCode == 250 && resultCode == Activity.RESULT_OK) {
            ManagerJobApplicationAlertView alert = data.getBundleExtra("args_bundle").getParcelable("alert");
            if (alert != null && alerts != null && adapter != null) {
                // insertSorted returns the position the new alert took, which is then used for the
                // insert animation.
                int index = ManagerJobApplicationAlertCache.insertSorted(alerts, alert);

                adapter.replaceItemsWithRefresh(alerts, false);

                if (alerts.size() == 2) {
                    // Some other alert is already being shown and a 2 column layout must now be used
                    bindViews(getView());
                } else {
                    // This branch also handles the very first alert (size 1), which keeps the
                    // single-column layout. For example, a new alert sorted to the front of three
                    // gives notifyItemInserted(0).
                    adapter.notifyItemInserted(index);
                }

                updateEmptyState(true, getSearchText());
                if (callback != null) callback.onFragmentDataLoaded(this, RefreshTrigger.FOREGROUND_LOAD);
            }
        } else if (requestCode == 251 && resultCode == Activity.RESULT_OK) {
             ManagerJobApplicationAlertView alert = data.getBundleExtra("args_bundle").getParcelable("alert");
             if (alert != null && alerts != null && adapter != null) {
                 // An edit keeps the size unchanged, so the column layout stays as it is and only
                 // the row at the returned index is redrawn.
                 int replacedIndex = ManagerJobApplicationAlertCache.replaceInList(alerts, alert);
                 adapter.replaceItemsWithRefresh(alerts, false);
                 adapter.notifyItemChanged(replacedIndex);

                 updateEmptyState(true, getSearchText());
                 if (callback != null) callback.onFragmentDataLoaded(this, RefreshTrigger.FOREGROUND_LOAD);
             }
         }
    }

    @Override
    public void onListItemOpened(String requestCode, Bundle result) {
        // The opened item's bundle carries its alert under "alert", and a missing one is ignored.
        ManagerJobApplicationAlertView alert = result.getParcelable("alert");

        if(alert != null)
            openEditAlert(alert);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With base and pbase set to 1, getFraction returns a percentage resource as a plain
        // fraction, for example 0.8 for 80%.
        widthPercentage = getContext().getResources().getFraction(R.fraction.restricted_list_width_percentage, 1, 1);
        columnCount = getContext().getResources().getInteger(R.integer.job_applications_alerts_columns_count);

        // The presenter has to exist before onViewCreated calls loadAllAsync and before onDestroy
        // detaches it.
        alertsPresenter = new AlertListenerForwarder(new AlertsListener());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manager_job_applications_alerts_fragment, container, false);

        ImageView addAlert = rootView.findViewById(R.id.add_alert);
        // Only ACTION_UP opens the add screen. super.onTouch still gives the press feedback, and
        // its result decides whether the event is consumed.
        addAlert.setOnTouchListener(new PressFeedbackTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    openAddAlert();
                return super.onTouch(v, event);
            }
        });

        CheckBox notificationsEnabled = rootView.findViewById(R.id.new_applicants_notifications_setting);

        boolean checked = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_NEW_APPLICANT_NOTIFICATIONS_ENABLED);
        notificationsEnabled.setChecked(checked);
        // The "not applied until" note is visible only while notifications are off.
        rootView.findViewById(R.id.settings_not_applied_until).setVisibility(checked ? View.GONE : View.VISIBLE);

        // The listener is set after setChecked, so restoring the saved state neither writes the
        // preference nor re-registers the token.
        notificationsEnabled.setOnCheckedChangeListener(new NotificationToggleListener(PmPreferences.PrefKey.PREF_MGR_NEW_APPLICANT_NOTIFICATIONS_ENABLED));

        return rootView;
    }

    /**
     * Callback to handle toggles of the new notifications enabled checkbox
     */
    private final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Preference to be toggled
         */
        private final PmPreferences.PrefKey preference;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PmPreferences.setBooleanPref(preference, isChecked);

            if (getView() != null)
                getView().findViewById(R.id.settings_not_applied_until).setVisibility(isChecked ? View.GONE : View.VISIBLE);

            // The push token is registered again after every toggle, whether it turns
            // notifications on or off.
            FcmTokenRegistrar.reRegister();
        }

        /**
         * Creates a new callback
         *
         * @param preference Preference to toggle
         */
        private NotificationToggleListener(PmPreferences.PrefKey preference) {
            this.preference = preference;
        }
    }

    @Override
    public void onDestroy() {
        // The forwarder is detached and the field is cleared, so a later use of alertsPresenter in
        // this fragment would throw.
        alertsPresenter.detach();
        alertsPresenter = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A dialog still showing has its pending alert id saved for onActivityCreated to read
        // back.
        ConfirmationDialog dialog = (ConfirmationDialog)getActivity().getSupportFragmentManager().findFragmentByTag("delete_item_tag");
        if(dialog != null) {
            DeleteCallback callback = (DeleteCallback)dialog.getListener();
            if(callback != null) {
                outState.putString("delete_item_id", callback.getAlertId());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void releaseData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts each time a view is created, and the result arrives through
        // AlertsListener.onLoaded.
        alertsPresenter.loadAllAsync();
    }

    @Override
    protected void bindViews(View mLayout){
        super.bindViews(mLayout);

        if(recyclerView != null){
            // One column is used unless the adapter holds more than one alert, in which case
            // columnCount columns are used.
            int columns = 1;
            if (adapter != null && adapter.getSourceCount() > 1) {
                // Show multiple alerts so display a multi column grid
                columns = columnCount;
            }

            // The width is narrowed only when a single column is shown and columnCount is not 1.
            // For example, with columnCount 2 and one alert, widthPercentage is used; with
            // columnCount 1 the list always spans full width.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns, LinearLayoutManager.VERTICAL, false));

            ((PercentRelativeLayout.LayoutParams)recyclerView.getLayoutParams()).getPercentLayoutInfo().widthPercent =
                    columns < 2 && columns != columnCount ? widthPercentage : 1.0f;

            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }

            // The decoration gets the same column count as the layout manager, so its dividers
            // match the grid.
            itemDecoration = new GridDividerDecoration(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.container_padding), columns);
            recyclerView.addItemDecoration(itemDecoration);

            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Change animations are turned off, so notifyItemChanged after an edit redraws the
            // item in place.
            if(animator instanceof androidx.recyclerview.widget.SimpleItemAnimator)
                ((androidx.recyclerview.widget.SimpleItemAnimator)animator).setSupportsChangeAnimations(false);

            if (adapter != null) {
                // The adapter is set again so that the new layout manager lays out the current
                // items.
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Counts the adapter's source items, and returns 0 before the first load has built an adapter.
     */
    public int getAdapterItemCount() {
        return adapter != null ? adapter.getSourceCount() : 0;
    }
}
