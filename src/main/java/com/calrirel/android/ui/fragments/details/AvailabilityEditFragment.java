/*
 * Edits one business unit's availability for a single day of the week and saves it through a
 * separate fragment added without a container. The day loads through the presenter from
 * createLoader. updateViews hands it, or an edited copy kept from saved state, to
 * AvailabilityDetailsController, which holds the inputs. canSave enables the Save menu item by
 * comparing createDayView(true) with the loaded day. Save runs startSaveExecutor, which adds an
 * MgrAvailabilityFragment under the tag UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR and reloads it.
 * saveExecutorListener takes that fragment's results and later removes it, and onActivityCreated
 * finds the tag again after a restore.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.MgrAvailabilityFragment;
import com.calrirel.android.ui.loaders2.BusinessUnitAvailabilityPresenter;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayViewResult;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityDayViewLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.controllers.AvailabilityDetailsController;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The arguments "id", "person_id", "name", "business_unit_id" and "index", set in newInstance, are
 * read throughout. The loaded result's business-unit day view is the data being edited.
 */
public class AvailabilityEditFragment extends DataLoadFragment<MgrAvailabilityBusinessUnitDayViewResult, MgrAvailabilityBusinessUnitDayView> {

    // true while a save request is running
    private boolean saveInProgress;
    /**
     * Holds the inputs taken in onSaveInstanceState and read back in onCreate. updateViews binds
     * it once in place of the loaded day, then clears it, so later data updates show the loaded
     * day.
     */
    private MgrAvailabilityBusinessUnitDayView editedAvailability;

    // view controllers
    private AvailabilityDetailsController availabilityController;

    /**
     * onItemLoaded marks the save as running. onItemSaved and onItemDeleted end it with success or
     * an error. Both end paths schedule removal of the executor and invalidate the menu so Save is
     * judged again.
     */
    private final DataCallback<Result> saveExecutorListener = new DataCallback<Result>() {

        @Override
        public void onItemLoaded(Result item) {
            // The flag is set here as well as in onOptionsItemSelected. It is not written to the
            // saved state, so after a restore it starts false and only this callback marks the
            // reattached save as running.
            saveInProgress = true;
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace(AvailabilityEditFragment.this.getClass().getSimpleName() + " - IN PROGRESS");
            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentCreated(AvailabilityEditFragment.this);
            }
        }

        @Override
        public void onItemSaved(Result item) {
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace(AvailabilityEditFragment.this.getClass().getSimpleName() + " - SUCCESS");
            // Removal is posted to the handler, so the executor fragment is not removed while its
            // own callback is still running.
            postDismissSaveExecutor();
            saveInProgress = false;
            // Invalidating the menu makes onPrepareOptionsMenu call canSave again, now with
            // saveInProgress false.
            getActivity().supportInvalidateOptionsMenu();
            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentStateSaved(AvailabilityEditFragment.this, null);
            }
        }

        @Override
        public void onItemDeleted(Result item) {
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace(AvailabilityEditFragment.this.getClass().getSimpleName() + " - FAILED");
            saveInProgress = false;
            showSaveError(item);
            postDismissSaveExecutor();
            getActivity().supportInvalidateOptionsMenu();
        }

        @Override
        public void clear() {
            // unused
        }
    };

    /**
     * Returns null when there is no view. Otherwise the controller state maps to flags as follows.
     * Available all day gives available=true and allDayUnavailable=false. Unavailable gives false
     * and true. Anything else is a partial day, giving false and false.
     */
    private MgrAvailabilityBusinessUnitDayView createDayView(boolean forSave) {
        MgrAvailabilityBusinessUnitDayView availability = null;

        if (getView() != null) {
            String entityId = getArguments().getString("id");
            int dayOfWeek = getArguments().getInt("index");
            String businessUnitId = getArguments().getString("business_unit_id");
            String businessUnitName = getArguments().getString("name");

            // get current state
            availability = new MgrAvailabilityBusinessUnitDayView(entityId, dayOfWeek, businessUnitId, businessUnitName);
            if (availabilityController.isAvailableAllDay()) {
                availability.available = true;
                availability.allDayUnavailable = false;
            }
            else if (availabilityController.isUnavailable()) {
                availability.available = false;
                availability.allDayUnavailable = true;
            }
            else {
                availability.available = false;
                availability.allDayUnavailable = false;
            }
            // With forSave true, ranges are kept only for a partial day: an all-day-available day
            // gets an empty list even if the controller still holds ranges. With forSave false the
            // ranges are kept as entered, so saved instance state can bring them back.
            if (forSave) {
                if (!availability.available && !availability.allDayUnavailable) {
                    availability.timeRanges = availabilityController.getRanges();
                }
                else {
                    availability.timeRanges = new ArrayList<>();
                }
            }
            else {
                availability.timeRanges = availabilityController.getRanges();
            }
            availability.note = availabilityController.getComment();
        }

        return availability;
    }

    /**
     * Save is allowed only when a view and a loaded day exist, the inputs differ from the loaded
     * day or apply-to-all-days is on, no save is running, and the controller reports valid input.
     */
    private boolean canSave() {
        View view = getView();
        if (view == null || getData() == null)
            return false;

        // data has changed?
        MgrAvailabilityBusinessUnitDayView dayView = createDayView(true);
        // Apply-to-all-days skips the change test, so an unchanged day can still be saved to every
        // day.
        if (!availabilityController.isApplyToAllDays() && dayView.isSameAs(getData()))
            return false;

        // enable save when there are no inputs on error
        return !saveInProgress && availabilityController.isValid();
    }

    private void postDismissSaveExecutor() {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                dismissSaveExecutor();
            }
        });
    }

    /**
     * The transaction is executed at once, so a following findFragmentByTag or add under the same
     * tag already sees the executor gone.
     */
    private void dismissSaveExecutor() {
        if (getActivity() != null) {
            // clean-up the data load executor
            FragmentManager m = getActivity().getSupportFragmentManager();
            Fragment f = m.findFragmentByTag("UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            if (f != null) {
                FragmentTransaction txn = m.beginTransaction();
                txn.remove(f);
                txn.commit();
                m.executePendingTransactions();
            }
        }
    }

    /**
     * person_id decides whether a save can start at all: startSaveExecutor adds nothing when it is
     * null.
     */
    public static AvailabilityEditFragment newInstance(String entityId, String personId, String businessUnitName,
                                                       String businessUnitId, int dayOfWeek) {
        AvailabilityEditFragment f = new AvailabilityEditFragment();

        Bundle args = new Bundle();
        args.putString("id", entityId);
        args.putString("person_id", personId);
        args.putString("name", businessUnitName);
        args.putString("business_unit_id", businessUnitId);
        args.putInt("index", dayOfWeek);

        f.setArguments(args);
        return f;
    }

    /**
     * Maps the failed save's status to a message resource, a context button and a message key,
     * then passes them to the host. Any case left unmatched keeps the defaults: the generic
     * message, button -1 and the generic key. OK sets errRes to 0, which stops the host call. For
     * example, HTTP_ERROR with status 403 gives no_permissions plus the refresh button.
     */
    private void showSaveError(Result saveResult) {
        ResponseStatus error = saveResult.getErrorType();
        // The value compared with HTTP status codes below comes from getStatusCode.
        int errorCode = saveResult.getStatusCode();
        // appCode is used only in the debug log line.
        int appCode = saveResult.getRetryCount();
        int errRes = R.string.generic_processing_request_message;
        String msgKey = "manager_edit_availability_details_generic_processing";
        int ctxSpecificButton = -1;

        switch (error) {
            case OK:
                errRes = 0;
                ctxSpecificButton = R.string.ok_no_action;
                msgKey = null;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG))
                    Log2.logTrace(AvailabilityEditFragment.class.getSimpleName() +
                            " - update availability request failed - error " +
                            error + "; httpStatus = " + errorCode + "; appStatus = " + appCode);

                switch (errorCode) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        errRes = R.string.no_permissions;
                        ctxSpecificButton = R.string.refresh_me_data;
                        msgKey = "manager_edit_availability_details_no_permissions";
                        break;
                    // Status 400 keeps the generic defaults, the same as any status not listed.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        break;
                }
                break;
            case NO_CONNECTIVITY:
                errRes = R.string.error_not_connected;
                msgKey = "manager_edit_availability_details_not_connected";
                break;
        }
        if (getHostCallbacks() != null && errRes != 0) {
            getHostCallbacks().onFragmentItemUpdated(this, errRes, ctxSpecificButton, msgKey);
        }
    }

    /**
     * The Save item's id is android.R.id.button2, which onCreateOptionsMenu, onPrepareOptionsMenu
     * and onOptionsItemSelected look up. The item is always shown as an action.
     */
    private void addSaveMenuItem(Menu menu) {
        MenuItem item;

        item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(getString(R.string.save));
    }

    /**
     * Start the executor of save actions
     *
     */
    private void startSaveExecutor() {
        // Does nothing without an activity. The entity is built in save form, so ranges are
        // dropped unless the day is partly available.
        if (getActivity() != null) {
            boolean applyToAllDays = availabilityController.isApplyToAllDays();
            MgrAvailabilityBusinessUnitDayView entity = createDayView(true);

            Fragment executorFragment = getActivity().getSupportFragmentManager().findFragmentByTag("UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            // Any earlier executor under the tag is removed first, so at most one exists and later
            // lookups by tag find the new one.
            if (executorFragment != null)
                dismissSaveExecutor();
            BaseLoaderFragment dataLoader = null;
            String personId = getArguments().getString("person_id");
            if (personId != null) {
                // The executor receives the person id, false, the apply-to-all-days flag and the
                // day to save.
                dataLoader = MgrAvailabilityFragment.newInstance(personId, false, applyToAllDays, entity);
            }

            // add save executor fragment to the activity start it up
            if (dataLoader != null) {
                FragmentTransaction txn;
                txn = getActivity().getSupportFragmentManager().beginTransaction();
                txn.add(dataLoader, "UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
                txn.commit();
                // Executing the add now attaches the executor before its listener is set and
                // reload is called.
                getActivity().getSupportFragmentManager().executePendingTransactions();

                // The listener is set before reload, so callbacks made during reload reach this
                // fragment.
                dataLoader.setListener(saveExecutorListener);
                dataLoader.reload();
            }
        }
    }

    @Override
    protected BaseLoaderController<MgrAvailabilityBusinessUnitDayViewResult> createLoader() {
        String businessUnitName = getArguments().getString("name");
        return new BusinessUnitAvailabilityPresenter(this, 169, businessUnitName, this);
    }

    @Override
    protected void updateViews(boolean forceShow) {
        // With no loaded day the content is hidden, even if an edited copy exists.
        MgrAvailabilityBusinessUnitDayView day = getData();
        if (day == null) {
            setContentVisibleAnimated(false, false);
            return;
        }

        if (getView() != null){
            // use an edited copy if present
            if (editedAvailability != null)
                day = editedAvailability;

            // set views based on state
            availabilityController.bindDay(day, day.businessUnitName);
            editedAvailability = null;
        }

        // When forceShow is true the content is not animated into view here.
        if (!forceShow)
            setContentVisibleAnimated(true, false);
    }

    @Override
    public void releaseResources() {
        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(AvailabilityEditFragment.class.getSimpleName() + "::shutdown");

        // onDestroyView calls this method. A running save executor is removed only while the
        // state is not saved: once the activity is stopped (turned or closing) a commit throws,
        // a turned screen finds the retained executor again in onActivityCreated, and a closing
        // one destroys it along with itself.
        if (!isStateSaved())
            dismissSaveExecutor();
        super.releaseResources();
    }

    @Override
    public void updateItem(MgrAvailabilityBusinessUnitDayViewResult resultData) {
        setLoading(false);
        // The connectivity fallback runs before the error type is read below, and only when a day
        // view is present. An OK result goes to the base addItem; any other status goes to the
        // base updateItem.
        if (resultData.businessUnitDayView != null) {
            resultData.applyConnectivityFallback();
        }
        if (resultData.getErrorType() == ResponseStatus.OK) {
            super.addItem(resultData);
        }
        else {
            super.updateItem(resultData);
        }
    }

    @Override
    public void addItem(MgrAvailabilityBusinessUnitDayViewResult resultData) {
        setLoading(false);
        super.addItem(resultData);
    }

    @Override
    public void removeItem(MgrAvailabilityBusinessUnitDayViewResult resultData) {
        // A result still loading from the server shows the progress view. The base removeItem runs
        // in every case.
        if (resultData.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
            setLoading(true);
        }
        super.removeItem(resultData);
    }

    /**
     * Loading shows the progress container and hides the details container; not loading does the
     * reverse. Missing views are skipped, and nothing happens without a root view.
     */
    private void setLoading(boolean loading) {
        if (getView() == null) {
            return;
        }

        View view = getView().findViewById(R.id.progress_layout_container);
        if (view != null) {
            view.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        view = getView().findViewById(R.id.details_container);
        if (view != null) {
            view.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on a restore. The cast holds because startSaveExecutor adds only
        // MgrAvailabilityFragment under this tag.
        if (savedInstanceState != null) {
            // reattach the listener to a save executor still present after a restore
            FragmentManager m = getActivity().getSupportFragmentManager();
            BaseLoaderFragment saveExecutor = (MgrAvailabilityFragment) m.findFragmentByTag("UPDATE_AVAILABILITY_SAVE_ACTION_EXECUTOR");
            if (saveExecutor != null) {
                if (Log2.isLevelEnabled(Log.DEBUG))
                    Log2.logTrace(AvailabilityEditFragment.class.getSimpleName() + " - found executor on restore, setting the listener");
                saveExecutor.setListener(saveExecutorListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        setHasOptionsMenu(true);

        // The controller is created before any view, so onCreateView and the menu callbacks can
        // use it.
        availabilityController = new AvailabilityDetailsController();
        super.onCreate(bundle);
        if (bundle != null) {
            // The restored copy may be null if there was no view when state was saved, since
            // createDayView then returns null.
            editedAvailability = bundle.getParcelable("edited_availability");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addSaveMenuItem(menu);
        // Each time the menu is built, the item is added and enabled from canSave.
        menu.findItem(android.R.id.button2).setEnabled(canSave());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AvailabilityDetailsController.getLayoutResId(), container, false);
        String entityId = getArguments().getString("id");
        availabilityController.attach(getActivity(), view, entityId, false, true, true);
        if (savedInstanceState != null) {
            // Restores the controller from the bundle written by saveState in onSaveInstanceState,
            // after attach has bound it to the new views.
            availabilityController.restoreState(savedInstanceState.getBundle("controller_bundle"));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // releaseResources runs first, then the controller is released before the base teardown.
        releaseResources();
        availabilityController.release();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items go to the base class. A tap while a save is running is consumed and ignored.
        if (item.getItemId() != android.R.id.button2) {
            return super.onOptionsItemSelected(item);
        }
        if (saveInProgress) {
            return true;
        }
        // The flag is set and the menu invalidated before validation, so Save turns off at once.
        // On invalid input the flag is cleared again and the host shows a generic message.
        saveInProgress = true;
        getActivity().supportInvalidateOptionsMenu();

        if (availabilityController.isValid()) {
            startSaveExecutor();
        }
        else {
            saveInProgress = false;
            getActivity().supportInvalidateOptionsMenu();
            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentDialogShown(this, R.string.availability,
                        R.string.generic_processing_request_message, "employee_edit_availability_details_generic_processing");
            }
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(android.R.id.button2);
        // If the menu was rebuilt without the Save item, it is added again before its enabled
        // state is set.
        if (item == null) {
            addSaveMenuItem(menu);
            item = menu.findItem(android.R.id.button2);
        }
        item.setEnabled(canSave());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current inputs in display form, keeping ranges even for all-day choices,
        // together with the controller's own bundle. onCreate and onCreateView read both back.
        editedAvailability = createDayView(false);
        outState.putParcelable("edited_availability", editedAvailability);
        outState.putBundle("controller_bundle", availabilityController.saveState());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected MgrAvailabilityBusinessUnitDayView extractData(MgrAvailabilityBusinessUnitDayViewResult resultData) {
        // business unit day entries take their index and names from the fragment arguments
        MgrAvailabilityBusinessUnitDayView bu = resultData.businessUnitDayView;
        // Only business-unit day ids take the day, name and unit id from the fragment arguments.
        // A day the cache no longer holds (a save replaced it) gives no day view.
        if (bu != null && MgrAvailabilityDayViewLoader.isBusinessUnitDayId(bu.entityId)){
            bu.dayOfWeek = getArguments().getInt("index");
            bu.businessUnitName = getArguments().getString("name");
            bu.businessUnitId = getArguments().getString("business_unit_id");
        }
        // Returns null when the result holds no day view, which updateViews treats as no data.
        return bu;
    }

    @Override
    public void onStatusMessage(String message) {
    }

    @Override
    public boolean isReloadable() {
        return false;
    }
}
