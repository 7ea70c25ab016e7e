/*
 * Shows a manager the details of one shift offer request and, when permitted, moves to a reassign
 * step that lists candidate employees. A RefreshableLoader fetches a ShiftDetailResult for
 * requestId, and detailsLoadListener stores the shift, level and sorted candidates before pushing
 * them into the child details and candidates fragments through updateViews and updateDetails.
 * flowStep drives the menu, the view mode and whether loads are forced. Reassign comes from the
 * menu item or the details positive button, switches to ShiftEdit and reloads. Picking a candidate
 * hands a bundle to the host activity, which must implement FragmentBundleListener.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.roster.RosterShift;
import com.calrirel.android.roster.ShiftDetailResult;
import com.calrirel.android.g.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentBundleListener;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.loaders.RefreshableLoader;
import com.calrirel.android.options.ShiftOfferResponsesOptions;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings({"WeakerAccess", "UnusedParameters"})
public class ManagerShiftEditDetailsFragment extends OptionsListFragment {
    // Either ShiftDetails or ShiftEdit; it is saved by name in onSaveInstanceState and restored in
    // onInflate.
    private FlowStep flowStep;
    // The host activity, cast in onAttach, which receives data-loaded, loading-visibility, error
    // and candidate-selection events.
    private FragmentBundleListener listener;
    // Built lazily by startLoader and reused; releaseLoader either releases it and drops the
    // reference or only detaches its listener.
    private RefreshableLoader loader;

    // Values used to recreate state
    private boolean autoLoad;
    // Level name from the last loaded result, passed on to the response fragment and to the
    // details view.
    private String candidateLevel;

    // Data received from loader
    private String offererId;
    private String requestId;
    private String versionId;
    private RosterShift shift;
    @SuppressWarnings("FieldCanBeLocal")
    private String takerId = null;

    // Child fragments
    private ManagerShiftDetailsFragment detailsFragment;
    private ManagerShiftCandidatesFragment candidatesFragment;

    // Holds the loaded candidates after sortCandidates has ordered them in place.
    private List<ShiftOfferResponse> candidates = new ArrayList<>();

    // Receives taps from the candidates list, which is wired only in the ShiftEdit step.
    private final ManagerShiftCandidatesFragment.CandidateActionListener candidateActionListener =
            new ManagerShiftCandidatesFragment.CandidateActionListener() {
        @Override
        public void onItemAction(Object item) {
            // Items of any other type are ignored, and so is a tap made while no host listener is
            // attached.
            if (item instanceof ShiftOfferResponse) {
                ShiftOfferResponse candidate = (ShiftOfferResponse)item;
                if (listener != null) {
                    // Combines the stored offerer and request identifiers with the tapped
                    // candidate's fields; availability is passed inverted as !isAvailable.
                    Bundle bundle = ManagerShiftEditResponseFragment
                            .createArguments(offererId, detailsFragment.isOffererHasAvatar(),
                                    candidateLevel, candidate.getPersonId(), candidate.hasPhoto,
                                    candidate.firstName, candidate.lastName,
                                    candidate.getEmployeeLevelName(), requestId, versionId,
                                    candidate.getScheduledMinutes(), candidate.acaLimit, candidate.overtimeLimit, !candidate.isAvailable,
                                    candidate.hasConflictingTimeOff);

                    listener.onFragmentRestored(ManagerShiftEditDetailsFragment.this, bundle);
                }
            }
        }

        @Override public void onAllAction() {/*ignore*/}
    };

    // Applies loader results: both the update and add paths store the data, re-enable the positive
    // button that startReassign disabled, and end the tablet spinner.
    private final ListEditListener<ShiftDetailResult> detailsLoadListener =
            new ListEditListener<ShiftDetailResult>() {
        @Override
        public void updateItem(ShiftDetailResult data) {
            candidateLevel = data.levelName;
            updateShiftDetails(data.getShift(), data.getAvailableEmployees());
            // Without autoLoad the listener is detached after the first result, so later loader
            // deliveries do not reach this fragment.
            if (!autoLoad) {
                loader.setListener(null);
            }
            if (getView() != null && isTablet) {
                detailsFragment.setLoading(false);
            }
            detailsFragment.getPositiveButton().setEnabled(true);
            // Only the update path reports errors; the add path instead tells the host which
            // source the data came from.
            showError(data, listener);
        }

        @Override
        public void addItem(ShiftDetailResult data) {
            candidateLevel = data.levelName;
            updateShiftDetails(data.getShift(), data.getAvailableEmployees());
            if (!autoLoad) {
                loader.setListener(null);
            }
            if (getView() != null && isTablet) {
                detailsFragment.setLoading(false);
            }
            detailsFragment.getPositiveButton().setEnabled(true);
            if (listener != null) {
                listener.onFragmentDataLoaded(ManagerShiftEditDetailsFragment.this, data.getSource());
            }
        }

        @Override
        public void removeItem(ShiftDetailResult data) {
            // Used only as a progress signal: while a server load is running, a tablet shows a
            // spinner in the details pane and a phone asks the host to show this fragment.
            if (getView() != null && data.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
                if (isTablet) {
                    detailsFragment.setLoading(true);
                }
                if (listener != null && !isTablet) {
                    listener.onFragmentVisibilityChanged(ManagerShiftEditDetailsFragment.this,
                            true);
                }
            }
        }

        @Override
        public void clear() {/*do nothing*/}
    };

    // Returns to an empty ShiftDetails step; a fresh list replaces candidates rather than clearing
    // the old one in place.
    private void clearState() {
        candidateLevel = null;
        offererId = null;
        takerId = null;
        requestId = null;
        versionId = null;
        shift = null;
        setFlowStep(FlowStep.ShiftDetails);
        candidates = new ArrayList<>();
        if (detailsFragment != null) {
            detailsFragment.clearView();
        }
    }

    // With releaseData the loader is released and nulled, so the next startLoader builds a new
    // one; otherwise it is kept and only detached for later reuse.
    private void releaseLoader(boolean releaseData, boolean clearState) {
        if (loader != null) {
            if (releaseData) {
                loader.release();
                loader = null;
            } else {
                loader.setListener(null);
            }
        }
        if (detailsFragment != null) {
            detailsFragment.reset(clearState);
        }
        if (clearState) {
            clearState();
        }
    }

    // Orders by first name, then last name, both ignoring case, then by scheduled minutes
    // ascending.
    private static int compareByFirstLast(ShiftOfferResponse left, ShiftOfferResponse right) {
        int result = left.firstName.compareToIgnoreCase(right.firstName);
        if (result == 0) {
            result = left.lastName.compareToIgnoreCase(right.lastName);
        }

        if (result == 0) {
            result = left.getScheduledMinutes() > right.getScheduledMinutes() ? 1
                    : (left.getScheduledMinutes() < right.getScheduledMinutes() ? -1 : 0);
        }
        return result;
    }

    // Same as compareByFirstLast but with last name as the primary key.
    private static int compareByLastFirst(ShiftOfferResponse left, ShiftOfferResponse right) {
        int result = left.lastName.compareToIgnoreCase(right.lastName);
        if (result == 0) {
            result = left.firstName.compareToIgnoreCase(right.firstName);
        }

        if (result == 0)  {
            result = left.getScheduledMinutes() > right.getScheduledMinutes() ? 1
                    : (left.getScheduledMinutes() < right.getScheduledMinutes() ? -1 : 0);
        }
        return result;
    }

    // Orders by scheduled minutes first; for example 120 against 90 gives 1, so the 90-minute
    // candidate sorts first ascending. Equal minutes fall back to first then last name.
    private static int compareByHours(ShiftOfferResponse left, ShiftOfferResponse right) {
        int result = left.getScheduledMinutes() > right.getScheduledMinutes() ? 1
                : (left.getScheduledMinutes() < right.getScheduledMinutes() ? -1 : 0);
        if (result == 0) {
            result = left.firstName.compareToIgnoreCase(right.firstName);
        }
        if (result == 0)  {
            result = left.lastName.compareToIgnoreCase(right.lastName);
        }
        return result;
    }

    // Keys here are read back by applyArguments; version_id differs from the request_id_2 key used
    // for saved state.
    public static Bundle createArguments(String offererId, boolean offererHasAvatar,
                                              String takerId, boolean takenHasAvatar,
                                              String requestId, String versionId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", offererId);
        bundle.putBoolean("has_avatar", offererHasAvatar);
        bundle.putString("id_2", takerId);
        bundle.putBoolean("has_avatar_2", takenHasAvatar);
        bundle.putString("request_id", requestId);
        bundle.putString("version_id", versionId);
        return bundle;
    }

    // Hours and name orders keep separate direction preferences; both name orders share one.
    private static SortOrder getSortDirection(ShiftOfferDetailLoader.SortOrder sortBy) {
        if (sortBy == ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_EDIT_SORT_BY_SCHEDULED_HOURS_DIRECTION);
        } else {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_EDIT_SORT_BY_NAME_DIRECTION);
        }
    }

    private void refreshCandidates() {
        sortCandidates(candidates);
    }

    // android.R.id.button2 serves as the reassign item's id; onOptionsItemSelected and
    // onPrepareOptionsMenu look it up by that id.
    private void addReassignMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, 1, getString(R.string.reassign));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    // Offers can be edited only with the permission and before the shift starts
    private static boolean canEditOffers(RosterShift shift) {
        if (shift != null && UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditShiftOffers)) {
            // Calendar.before compares absolute instants, so the differing time zones of the two
            // calendars do not change the result.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar shiftStart = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
            shiftStart.setTime(shift.getStartDate());
            // For example, a shift starting at 09:00 checked at 08:59 can still be edited; at
            // 09:00 or later it cannot.
            if (now.before(shiftStart)) {
                return true;
            }
        }
        return false;
    }

    private void updateDetails() {
        // The view mode follows flowStep, and the edit flag is true only for a non-null shift the
        // manager can still change.
        detailsFragment.showOfferDetails(shift, null, flowStep == FlowStep.ShiftDetails ?
                        ManagerShiftDetailsFragment.ViewMode.ShiftDetails : ManagerShiftDetailsFragment.ViewMode.ShiftEdit,
                shift != null && canEditOffers(shift));

        // candidatesFragment is set only while in ShiftEdit, so the candidates list is refreshed
        // just in that step.
        if (candidatesFragment != null) {
            candidatesFragment.showForShift(shift, candidates, false);
        }
    }

    // Does nothing before the view exists; otherwise reveals the details container once a shift is
    // loaded and refreshes both child fragments.
    private void updateViews()
    {
        View root = getView();
        if (root == null) return;
        if (shift != null) {
            View shiftDetails = root.findViewById(R.id.shift_edit_shift_details);
            shiftDetails.setVisibility(View.VISIBLE);
        }

        // only tablet uses the options button.
        optionsAsButton = isTablet && flowStep != FlowStep.ShiftDetails;
        if (detailsFragment != null)
        {
            // The options button is anchored in the details child view when it exists, else in
            // this fragment's root.
            setupOptionsButton(detailsFragment.getView());
            detailsFragment.showShiftDetails(shift, candidateLevel, flowStep != FlowStep.ShiftDetails);
        }
        else
        {
            setupOptionsButton(root);
        }

        updateDetails();
    }

    // Invalidating the menu lets onPrepareOptionsMenu add or remove the reassign item for the new
    // step.
    private void setFlowStep(FlowStep flowStep)
    {
        this.flowStep = flowStep;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void startLoader() {
        if (loader == null) {
            loader = new RefreshableLoader(this, detailsLoadListener);
        } else {
            loader.setListener(detailsLoadListener);
        }
        // requestId is the query; force refresh is requested only in ShiftDetails, so the reload
        // that startReassign triggers after switching to ShiftEdit is not forced.
        loader.setQuery(requestId);
        loader.setForceRefresh(flowStep == FlowStep.ShiftDetails);
    }

    // Sorts the list in place using the preferred order and direction read on each call. A null or
    // empty list returns at once, and an unknown order leaves the list as it is.
    private static void sortCandidates(List<ShiftOfferResponse> candidates) {
        if (candidates == null || candidates.isEmpty()) return;

        ShiftOfferDetailLoader.SortOrder sortOrder = PmPreferences.getShiftEditSortOrder();
        SortOrder sortDirection = getSortDirection(sortOrder);
        if (sortOrder == ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS) {
            if (sortDirection == SortOrder.ASC) {
                Collections.sort(candidates, new Comparator<ShiftOfferResponse>() {
                    @Override
                    public int compare(ShiftOfferResponse item1, ShiftOfferResponse item2) {
                        return compareByHours(item1, item2);
                    }
                });
            } else {
                Collections.sort(candidates, new Comparator<ShiftOfferResponse>() {
                    @Override
                    public int compare(ShiftOfferResponse item1, ShiftOfferResponse item2) {
                        // Descending order negates the ascending comparison, so ties stay ties.
                        return -compareByHours(item1, item2);
                    }
                });
            }
        } else if (sortOrder == ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST) {
            if (sortDirection == SortOrder.ASC) {
                Collections.sort(candidates, new Comparator<ShiftOfferResponse>() {
                    @Override
                    public int compare(ShiftOfferResponse item1, ShiftOfferResponse item2) {
                        return compareByFirstLast(item1, item2);
                    }
                });
            } else {
                Collections.sort(candidates, new Comparator<ShiftOfferResponse>() {
                    @Override
                    public int compare(ShiftOfferResponse item1, ShiftOfferResponse item2) {
                        return -compareByFirstLast(item1, item2);
                    }
                });
            }
        } else if (sortOrder == ShiftOfferDetailLoader.SortOrder.BY_LAST_FIRST) {
            if (sortDirection == SortOrder.ASC) {
                Collections.sort(candidates, new Comparator<ShiftOfferResponse>() {
                    @Override
                    public int compare(ShiftOfferResponse item1, ShiftOfferResponse item2) {
                        return compareByLastFirst(item1, item2);
                    }
                });
            } else {
                Collections.sort(candidates, new Comparator<ShiftOfferResponse>() {
                    @Override
                    public int compare(ShiftOfferResponse item1, ShiftOfferResponse item2) {
                        return -compareByLastFirst(item1, item2);
                    }
                });
            }
        }
    }

    // Only valid from ShiftDetails. The positive button stays disabled until the next result
    // re-enables it in detailsLoadListener, and the step changes before reloadDetails so the load
    // is not forced.
    private void startReassign() {
        if (flowStep == FlowStep.ShiftDetails) {
            detailsFragment.getPositiveButton().setEnabled(false);
            setFlowStep(FlowStep.ShiftEdit);
            detailsFragment.setMode(ManagerShiftDetailsFragment.ViewMode.ShiftEdit);

            if (candidatesFragment == null) {
                // The candidates child is looked up lazily because it is only needed in the edit
                // step.
                candidatesFragment = (ManagerShiftCandidatesFragment) getChildFragmentManager()
                        .findFragmentById(R.id.shift_edit_candidates);
            }
            candidatesFragment.setListener(candidateActionListener);

            reloadDetails();
        } else {
            if (Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(ManagerShiftEditDetailsFragment.class.getSimpleName() +
                        " reassign asked when it was not in ShiftFlowType.ShiftDetails state");
            }
        }
    }

    // The given list is sorted in place and that same reference is kept, so later sorts reorder
    // the loader's list too.
    private void updateShiftDetails(RosterShift shift, List<ShiftOfferResponse> candidates) {
        this.shift = shift;
        sortCandidates(candidates);
        this.candidates = candidates;
        updateViews();
    }

    @Override
    protected void showError(Result result, FragmentCallbacks listener)
    {
        // Defaults used when no case below replaces them: generic message with a plain OK button.
        int errorMessageId = R.string.generic_processing_request_message;
        int okButtonId = R.string.ok_no_action;
        String analyticsEvent;

        switch (result.getErrorType()) {
            case OK:
                // Request was successful, nothing to show
                analyticsEvent = null;
                // Zero ids mean no message, so the check at the end sends nothing.
                okButtonId = 0;
                errorMessageId = 0;
                break;
            case HTTP_ERROR:
                // The HTTP status is read from getStatusCode(); 404 and 409 both mean the offer is
                // no longer valid, 403 means no permission, and any other code keeps the generic
                // message with the default OK button.
                switch (result.getStatusCode()) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_CONFLICT:
                        // Offer is no longer valid
                        errorMessageId = R.string.manager_offer_not_valid_anymore;
                        okButtonId = R.string.ok_failure;
                        analyticsEvent = "manager_shift_edit_no_longer_valid";
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        // No permissions
                        errorMessageId = R.string.no_permissions;
                        okButtonId = R.string.refresh_me_data;
                        analyticsEvent = "manager_shift_edit_no_permissions";
                        break;
                    default:
                        analyticsEvent = "manager_shift_edit_generic_processing";
                        break;
                }
                break;
            default:
                // Any non-HTTP failure keeps the generic message and records a no-connection
                // event.
                analyticsEvent = "manager_shift_edit_no_connection";
                break;
        }

        // The message is sent only while this fragment's host listener is attached.
        if (errorMessageId != 0 && this.listener != null) {
            listener.onFragmentRequestSent(this, errorMessageId, okButtonId, analyticsEvent);
        }
    }

    @Override
    protected void onOptionsClicked(View target) {
        // The popup is created and shown only on the first click; later clicks go straight to the
        // superclass handling.
        if (optionsMenu == null) {
            optionsMenu = new ShiftOfferResponsesOptions(getActivity(), this, false);
            optionsMenu.setAnchorAndShow(target, getActivity().getWindow());
        }

        super.onOptionsClicked(target);
    }

    // Called from outside to match loader use to availability: a loader is started only when
    // autoLoad is set, and unavailability releases it as the flags direct.
    public void onLoaderStateChanged(boolean available, boolean shouldRelease, boolean clearState) {
        if (available) {
            if (autoLoad) {
                startLoader();
            }
        } else {
            releaseLoader(shouldRelease, clearState);
        }
    }

    public FlowStep getFlowStep() {
        return flowStep;
    }

    public String getRequestId() {
        return requestId;
    }

    public RosterShift getShift() {
        return shift;
    }

    // Same rule as canEditOffers on the stored shift, so it is false until a shift has loaded.
    public boolean canReassign() {
        return canEditOffers(shift);
    }

    @Override
    public void reset() {
        super.reset();
        // sortCandidates re-reads the sort preferences, so this applies any order change to the
        // current list before redrawing.
        refreshCandidates();
        updateViews();
    }

    public void reloadDetails() {
        // Without an activity or a request id nothing is loaded; onStart and applyArguments call
        // this again later.
        if (getActivity() != null && requestId != null) {
            startLoader();
            loader.reload(false);
        }
    }

    /* Lifecycle */

    @Override
    public void onAttach(Context activity)
    {
        try
        {
            // The host must implement FragmentBundleListener, or attaching fails with a message
            // naming the class.
            listener = (FragmentBundleListener)activity;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException(activity.getClass().getSimpleName()
                    + " must implement " + FragmentBundleListener.class.getSimpleName());
        }

        super.onAttach(activity);
        // Only phones get the options menu; tablets reach reassign through the details positive
        // button.
        setHasOptionsMenu(!isTablet);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (flowStep == FlowStep.ShiftDetails && canReassign()) {
            addReassignMenuItem(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.manager_shift_edit_details_fragment,
                container, false);
    }

    @Override
    public void onDestroy()
    {
        // Releases the loader's data but keeps the fields, which onSaveInstanceState may still
        // write.
        releaseLoader(true, false);
        super.onDestroy();
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState)
    {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
            // autoLoad defaults to true when the attribute is absent, so results stay connected
            // after the first one.
            autoLoad = attributes.getBoolean(2, true);
            attributes.recycle();
        }

        if (savedInstanceState != null) {
            candidateLevel = savedInstanceState.getString("candidate_level");
            offererId = savedInstanceState.getString("id");
            takerId = savedInstanceState.getString("id_2");
            requestId = savedInstanceState.getString("request_id");
            versionId = savedInstanceState.getString("request_id_2");

            String step = savedInstanceState.getString("flow_step");
            // A missing step falls back to ShiftDetails; a saved name not in FlowStep makes
            // valueOf throw.
            setFlowStep(step != null ? FlowStep.valueOf(step) : FlowStep.ShiftDetails);
        } else {
            setFlowStep(FlowStep.ShiftDetails);
        }

        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.button2) {
            startReassign();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(android.R.id.button2);

        // The reassign item is present only in ShiftDetails with edit permission before shift
        // start, and it is added or removed to match.
        if (flowStep == FlowStep.ShiftDetails &&canReassign()) {
            if (item == null) {
                addReassignMenuItem(menu);
            }
        } else {
            if (item != null) {
                menu.removeItem(android.R.id.button2);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle)
    {
        // Keys must match those read in onInflate; versionId is stored under request_id_2.
        outBundle.putString("candidate_level", candidateLevel);
        outBundle.putString("id", offererId);
        outBundle.putString("id_2", takerId);
        outBundle.putString("request_id", requestId);
        outBundle.putString("request_id_2", versionId);
        outBundle.putString("flow_step", flowStep.name());
        super.onSaveInstanceState(outBundle);
    }

    @Override public void onStart() {
        super.onStart();
        // Reloads on every start so details stay current after the fragment returns to view.
        reloadDetails();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (detailsFragment == null) {
            detailsFragment = (ManagerShiftDetailsFragment) getChildFragmentManager().findFragmentById(R.id.shift_edit_shift_details);
        }

        // Restores child wiring for the current step: ShiftEdit needs the candidates listener,
        // while ShiftDetails detaches it and drops the reference.
        if (flowStep == FlowStep.ShiftEdit) {
            detailsFragment.setMode(ManagerShiftDetailsFragment.ViewMode.ShiftEdit);
            if (candidatesFragment == null) {
                candidatesFragment = (ManagerShiftCandidatesFragment) getChildFragmentManager()
                        .findFragmentById(R.id.shift_edit_candidates);
            }
            candidatesFragment.setListener(candidateActionListener);
        } else {
            detailsFragment.setMode(ManagerShiftDetailsFragment.ViewMode.ShiftDetails);
            if (candidatesFragment != null) {
                candidatesFragment.setListener(null);
                candidatesFragment = null;
            }
        }

        // Tapping the details positive button starts the same reassign path as the menu item.
        detailsFragment.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startReassign();
            }
        });
    }

    // Loads a new request into the existing view; detailsFragment is dereferenced, so this needs
    // onViewCreated to have run. Missing avatar flags default to false.
    public void applyArguments(Bundle arguments) {
        if (arguments != null) {
            offererId = arguments.getString("id");
            takerId = arguments.getString("id_2");
            setFlowStep(FlowStep.ShiftDetails);

            requestId = arguments.getString("request_id");
            versionId = arguments.getString("version_id");
            detailsFragment.setOffererAvatar(offererId, arguments.getBoolean("has_avatar", false), false);
            detailsFragment.setTakerAvatar(takerId, arguments.getBoolean("has_avatar_2", false), false);

            // When not resumed the load is left to onStart, which calls reloadDetails.
            if (isResumed()) {
                reloadDetails();
            }
        }
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        // A changed display option can alter the layout, so the views are refreshed right after.
        super.setDisplayOption(displayOption);
        updateViews();
    }

    // ShiftDetails shows the offer; ShiftEdit lists candidates for reassignment.
    public enum FlowStep {
        ShiftDetails, ShiftEdit
    }
}
