/*
 * Edits one day's availability for an employee, for one business unit or for all of them. The day
 * is loaded through an AvailabilityLoader and bound to an AvailabilityDetailsController, which
 * owns the form; the Save menu item is enabled only when canSave finds a valid edit that is
 * changed or aimed at several days or locations. Saving is done by a headless
 * EmpAvailabilityFragment added under a fixed tag, whose callbacks to saveListener drive the
 * saving flag, the menu state and the host notifications, and which is removed once the save ends.
 * An edit in progress is written to the saved-state bundle and preferred over loaded data on the
 * next bind.
 */
package com.calrirel.android.ui.fragments.details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.EmpAvailabilityFragment;
import com.calrirel.android.ui.loaders2.AvailabilityLoader;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDayResult;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityListLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.controllers.AvailabilityDetailsController;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class EditAvailabilityFragment extends DataLoadFragment<EmpAvailabilityDayResult, EmpAvailabilityBusinessUnitDayView> {
    /**
     * Edit restored from saved state; updateViews binds it once in place of the loaded day, then
     * clears it.
     */
    private EmpAvailabilityBusinessUnitDayView editedAvailability;
    /**
     * True while a save is being started or running; it blocks a second save and makes canSave
     * disable the Save item.
     */
    private boolean saving;
    private AvailabilityDetailsController controller;

    /**
     * Builds the day from the controller's form, or returns null while there is no view.
     * applyToAllLocations leaves the business unit id and name null. Available all day sets
     * available, unavailable sets allDayUnavailable, and anything else clears both and relies on
     * time ranges. With applyToAllDays an all-day state gets an empty range list; for example, an
     * all-day-unavailable day built this way carries no ranges even if the form still holds some.
     */
    private EmpAvailabilityBusinessUnitDayView buildAvailability(boolean applyToAllDays, boolean applyToAllLocations) {
        EmpAvailabilityBusinessUnitDayView availability = null;
        View view = getView();
        if (view != null) {
            String dayId = getArguments().getString("id");
            int dayOfWeek = getArguments().getInt("index");
            if (applyToAllLocations) {
                availability = new EmpAvailabilityBusinessUnitDayView(dayId, dayOfWeek, null, null);
            } else {
                String businessUnitId = getArguments().getString("business_unit_id");
                String businessUnitName = getArguments().getString("name");
                availability = new EmpAvailabilityBusinessUnitDayView(dayId, dayOfWeek, businessUnitId, businessUnitName);
            }
            if (controller.isAvailableAllDay()) {
                availability.available = true;
                availability.allDayUnavailable = false;
            } else if (controller.isUnavailable()) {
                availability.available = false;
                availability.allDayUnavailable = true;
            } else {
                availability.available = false;
                availability.allDayUnavailable = false;
            }
            if (applyToAllDays) {
                if (availability.available || availability.allDayUnavailable) {
                    availability.timeRanges = new ArrayList<>();
                } else {
                    availability.timeRanges = controller.getRanges();
                }
            } else {
                availability.timeRanges = controller.getRanges();
            }

        }
        return availability;
    }

    private boolean canSave() {
        boolean canSave = false;
        View view = getView();
        if (view != null && getData() != null) {
            boolean applyToAllLocations = controller.isApplyToAllLocations();
            // Always built with applyToAllDays true, so an all-day state is compared with an empty
            // range list.
            EmpAvailabilityBusinessUnitDayView availability = buildAvailability(true, applyToAllLocations);
            boolean applyToAllDays = controller.isApplyToAllDays();
            // An unchanged single day for a single location has nothing to save
            if (applyToAllDays || applyToAllLocations || !availability.isSameAs(getData())) {
                // While a save is running the item stays disabled whatever the form holds.
                if (!saving) {
                    canSave = controller.isValid();
                }
            }
        }
        return canSave;
    }

    /**
     * Removal is posted to the handler so it runs after the executor's current callback has
     * returned, not inside it.
     */
    private void scheduleRemoveExecutor() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeSaveExecutor();
            }
        });
    }

    /**
     * Finds the executor by its tag and removes it, executing the transaction at once so a
     * following lookup no longer finds it.
     */
    private void removeSaveExecutor() {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment existing = fragmentManager.findFragmentByTag("UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            if (existing != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(existing);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Receives the executor's progress: onItemLoaded marks the save as started, onItemSaved is
     * success and onItemDeleted is failure. Both end states clear saving and invalidate the menu
     * so Save is checked again.
     */
    private final DataCallback<Result> saveListener = new DataCallback<Result>() {
        @Override
        public void onItemLoaded(Result item) {
            // From here, saving stays true until onItemSaved or onItemDeleted.
            saving = true;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EditAvailabilityFragment.this.getClass().getSimpleName() + " - IN PROGRESS");
            }
            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentCreated(EditAvailabilityFragment.this);
            }
        }

        @Override
        public void onItemSaved(Result result) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EditAvailabilityFragment.this.getClass().getSimpleName() + " - SUCCESS");
            }
            scheduleRemoveExecutor();
            saving = false;
            getActivity().supportInvalidateOptionsMenu();

            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentStateSaved(EditAvailabilityFragment.this, null);
            }
        }

        @Override
        public void clear() {
        }

        @Override
        public void onItemDeleted(Result result) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EditAvailabilityFragment.this.getClass().getSimpleName() + " - FAILED");
            }
            saving = false;

            handleSaveError(result);
            scheduleRemoveExecutor();
            getActivity().supportInvalidateOptionsMenu();
        }
    };

    /**
     * Maps the result's error type to a message resource, an action id and a tag string, then
     * reports them to the host. OK sets the resource to 0, which suppresses the report. No
     * connectivity gives the not-connected message with action -1. An HTTP 403 gives the
     * no-permissions message with the refresh action; 400 and every other HTTP code keep the
     * generic processing message with action -1, as does each other error type.
     */
    private void handleSaveError(Result result) {
        ResponseStatus status = result.getErrorType();
        int errorCode = result.getStatusCode();
        int appErrorCode = result.getStatusCode();
        String message;
        int statusResId = R.string.generic_processing_request_message;
        int actionId;
        switch (status) {
            case OK:
                statusResId = 0;
                actionId = R.string.ok_no_action;
                message = null;
                break;
            case NO_CONNECTIVITY:
                statusResId = R.string.error_not_connected;
                message = "employee_edit_availability_details_not_connected";
                actionId = -1;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(EditAvailabilityFragment.class.getSimpleName() + " - update availability request failed - error " + status + "; httpStatus = " + errorCode + "; appStatus = " + appErrorCode);
                }
                switch (errorCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    default:
                        actionId = -1;
                        message = "employee_edit_availability_details_generic_processing";
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        statusResId = R.string.no_permissions;
                        actionId = R.string.refresh_me_data;
                        message = "employee_edit_availability_details_no_permissions";
                        break;
                }
                break;
            default:
                message = "employee_edit_availability_details_generic_processing";
                actionId = -1;
                break;
        }

        if (getHostCallbacks() != null && statusResId != 0) {
            getHostCallbacks().onFragmentItemUpdated(this, statusResId, actionId, message);
        }
    }

    private void addSaveMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(getString(R.string.save));
    }

    /**
     * buildAvailability, extractData, createLoader and onCreateView all read these arguments back
     * by the same keys.
     */
    public static EditAvailabilityFragment newInstance(String id, String name, String businessUnitId, int index, boolean hasMultipleLocations, boolean allowEditing) {
        EditAvailabilityFragment editAvailabilityFragment = new EditAvailabilityFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", name);
        args.putString("business_unit_id", businessUnitId);
        args.putInt("index", index);
        args.putBoolean("multiple_locations", hasMultipleLocations);
        args.putBoolean("all_allow_editing", allowEditing);
        editAvailabilityFragment.setArguments(args);
        return editAvailabilityFragment;
    }

    /**
     * The payload is built with applyToAllDays true, and the real flags go to the executor
     * separately. An executor left from an earlier save is removed first so only one exists under
     * the tag.
     */
    private void startSave() {
        if (getActivity() != null) {
            boolean applyToAllDays = controller.isApplyToAllDays();
            boolean applyToAllLocations = controller.isApplyToAllLocations();
            EmpAvailabilityBusinessUnitDayView availability = buildAvailability(true, applyToAllLocations);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment existing = fragmentManager.findFragmentByTag("UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            if (existing != null) {
                removeSaveExecutor();
            }
            BaseLoaderFragment fragment = EmpAvailabilityFragment.buildArgs(PmApplication.getSessionData().getSelectorId(), applyToAllLocations, applyToAllDays, availability);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            transaction.commit();
            // Pending transactions run before the listener is set and reload is called, so the
            // executor is already attached when it starts.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            fragment.setListener(saveListener);
            fragment.reload();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation a running executor may still exist under the tag; it gets this new
        // instance's saveListener so its results reach the current fragment.
        if (savedInstanceState != null) {
            BaseLoaderFragment fragment = (EmpAvailabilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            if (fragment != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(EditAvailabilityFragment.class.getSimpleName() + " - found executor on restore, setting the listener");
                }
                fragment.setListener(saveListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        controller = new AvailabilityDetailsController();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            editedAvailability = savedInstanceState.getParcelable("edited_availability");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addSaveMenuItem(menu);
        MenuItem item = menu.findItem(android.R.id.button2);
        item.setEnabled(canSave());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        int layoutId = AvailabilityDetailsController.getLayoutResId();
        view = inflater.inflate(layoutId, container, false);

        boolean hasMultipleLocations = getArguments().getBoolean("multiple_locations");
        boolean allowEditing = getArguments().getBoolean("all_allow_editing");
        String id = getArguments().getString("id");
        boolean editAllDayInFuture = false;
        controller.attach(getActivity(), view, id, hasMultipleLocations, allowEditing, editAllDayInFuture);
        if (savedInstanceState != null) {
            // The controller's own state is kept in a nested bundle written by
            // onSaveInstanceState.
            controller.restoreState(savedInstanceState.getBundle("controller_bundle"));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        controller.release();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.button2:
                // saving is set and the menu invalidated before validation, so Save is disabled
                // while the check and startSave run. An invalid form undoes both and shows a
                // generic processing dialog instead.
                if (!saving) {
                    saving = true;
                    getActivity().supportInvalidateOptionsMenu();
                    if (controller.isValid()) {
                        startSave();
                    } else {
                        saving = false;
                        getActivity().supportInvalidateOptionsMenu();
                        if (getHostCallbacks() != null) {
                            getHostCallbacks().onFragmentDialogShown(this, R.string.availability, R.string.generic_processing_request_message, "employee_edit_availability_details_generic_processing");
                        }
                    }
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(android.R.id.button2);
        // If the item is absent it is added first, so setEnabled never runs on a null item.
        if (item == null) {
            addSaveMenuItem(menu);
            item = menu.findItem(android.R.id.button2);
        }
        item.setEnabled(canSave());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as a single-day, single-location edit, so the business unit fields come from the
        // arguments and the form's ranges are kept as they are.
        editedAvailability = buildAvailability(false, false);
        outState.putParcelable("edited_availability", editedAvailability);
        outState.putBundle("controller_bundle", controller.saveState());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected BaseLoaderController<EmpAvailabilityDayResult> createLoader() {
        // The loader gets the business unit name from the arguments and reports back to this
        // fragment.
        return new AvailabilityLoader(this, 35, getArguments().getString("name"), this);
    }

    @Override
    public void onStatusMessage(String message) {

    }

    /**
     * Progress and details are shown in turn: showing one hides the other.
     */
    private void setProgressVisible(boolean visible) {
        if (getView() != null) {
            View progressView = getView().findViewById(R.id.progress_layout_container);
            if (progressView != null) {
                progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            View detailsView = getView().findViewById(R.id.details_container);
            if (detailsView != null) {
                detailsView.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void updateViews(boolean animate) {
        EmpAvailabilityBusinessUnitDayView availability = getData();
        if (availability == null) {
            setContentVisibleAnimated(false, false);
        } else {
            if (getView() != null) {
                // A restored edit replaces the loaded day for this bind only; clearing it
                // afterwards lets later binds use loaded data.
                if (editedAvailability != null) {
                    availability = editedAvailability;
                }
                controller.bindDay(availability, availability.businessUnitName);
                editedAvailability = null;
            }
            if (!animate) {
                setContentVisibleAnimated(true, false);
            }
        }
    }

    @Override
    public void removeItem(EmpAvailabilityDayResult result) {
        if (result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
            setProgressVisible(true);
        }
        super.removeItem(result);
    }

    @Override
    protected EmpAvailabilityBusinessUnitDayView extractData(EmpAvailabilityDayResult result) {
        // When the entity id has the day prefix, the day index and business unit fields are filled
        // from the arguments.
        EmpAvailabilityBusinessUnitDayView dayView = result.dayView;
        if (EmpAvailabilityListLoader.hasDayPrefix(dayView.entityId)) {
            dayView.dayOfWeek = getArguments().getInt("index");
            dayView.businessUnitName = getArguments().getString("name");
            dayView.businessUnitId = getArguments().getString("business_unit_id");
        }
        return dayView;
    }

    @Override
    public void releaseResources() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(EditAvailabilityFragment.class.getSimpleName() + "::shutdown");
        }
        // The save executor is removed before the base class cancels the loader and clears the
        // data.
        removeSaveExecutor();

        super.releaseResources();
    }

    @Override
    public void updateItem(EmpAvailabilityDayResult result) {
        // Progress is hidden first. When a day view is present, fakeSuccessOnConnectivity is
        // called on the result; if the error type is then OK the result takes the base success
        // path and shows the day, otherwise the base error path.
        setProgressVisible(false);

        if (result.dayView != null) {
            result.fakeSuccessOnConnectivity();
        }
        if (result.getErrorType() == ResponseStatus.OK) {
            super.addItem(result);
        } else {
            super.updateItem(result);
        }
    }

    @Override
    public void addItem(EmpAvailabilityDayResult result) {
        setProgressVisible(false);
        super.addItem(result);
    }

    @Override
    public boolean isReloadable() {
        return false;
    }
}
