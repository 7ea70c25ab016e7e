/*
 * Drives a time off request screen with three panes: a child location picker, an action area where
 * the user edits a date range, an all-day flag and a comment, and a confirmation area shown after
 * a successful submit. Business units come from MeRepository; with exactly one unit the action
 * area opens directly, with several the picker is attached and onLocationPicked brings the choice
 * back. Submitting runs doRequest, which checks the range against the first unit's time off rules
 * and then starts a TimeOffRequestLoader whose result goes through handleCreateRequestResult to
 * either the confirmation pane or an error dialog raised through the hosting
 * FragmentLifecycleListener. The pane flags, dates, chosen units and request id are written in
 * onSaveInstanceState and read back in onViewCreated to rebuild the same pane.
 */
package com.calrirel.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.dialogs.DateTimePickerDialogFragment;
import com.calrirel.android.actions.TimeOffRequestLoader;
import com.calrirel.android.actions.TimeOffRequestResult;
import com.calrirel.android.business.Business;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.business.TimeOffRuleType;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment used to make a time off request.
 */
public class EmployeeTimeOffDoRequestFragment extends Fragment implements View.OnClickListener,
        LocationsPickerFragment.OnLocationPickedListener {
    private static final String LOG_TAG = EmployeeTimeOffDoRequestFragment.class.getSimpleName();

    /**
     * Host activity cast in onAttach; every dialog, prompt and state hand-off leaves the fragment
     * through it, and each use checks it for null first.
     */
    private FragmentLifecycleListener callbacks;
    /**
     * Read once in onCreate from a boolean resource; on tablets submit is the in-layout send
     * button, otherwise it is an action bar menu item.
     */
    private boolean isTablet;
    /**
     * True while the action (editing) pane is showing; drives whether the send menu item exists
     * and which pane onViewCreated rebuilds.
     */
    private boolean isOnRequestTimeOff;
    /**
     * True while the confirmation pane is showing; the show methods set it opposite to
     * isOnRequestTimeOff, and both false means the location picker is showing.
     */
    private boolean isOnConfirmation;
    private Button okButton;
    private Button sendRequestButton;
    private Button addNewRequestButton;
    private Button startDateButton;
    private Button endDateButton;
    private Button startTimeButton;
    private Button endTimeButton;
    /**
     * Taken from the note of a successful loader result and handed to the host in a bundle under
     * "request_id"; also saved and restored with instance state.
     */
    private String requestId;

    /**
     * Moves the calendar to the last millisecond of its own day in its own time zone, so 14:30
     * becomes 23:59:59.999; used for the end of all-day ranges when submitting and when formatting
     * the confirmation.
     */
    private static void setToEndOfDay(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Outcome of validateTimeOff; doRequest maps each value to the dialog or prompt the user sees.
     */
    public enum RequestValidationResult {
        OK, DATE_IN_THE_PAST, END_DATE_BEFORE_START_DATE, END_TIME_BEFORE_START_TIME, TIME_OFF_RULES_BROKEN
    }

    /**
     * Child fragment tagged "location_picker", found or created in onCreateView; attached while a
     * unit is being chosen and detached whenever the action or confirmation pane is shown.
     */
    private LocationsPickerFragment locationsPicker;

    /**
     * Parallel to businessUnitIds; only index 0 feeds the header and confirmation texts. Set by
     * loadBusinessUnits for a single unit, by onLocationPicked, or from saved state.
     */
    private String[] businessUnitNames = null;
    /**
     * Index 0 selects the time zone, the time off rules and the unit sent with the request;
     * validateTimeOff, buildRulesMessage and updateDateTimeControls read it without checks, so it
     * must hold at least one entry before the action area is shown.
     */
    private String[] businessUnitIds = null;
    /**
     * Names of units that have had a request accepted; handleCreateResponse adds each name once,
     * loadBusinessUnits passes the list to the picker, and both reset methods clear it.
     */
    private ArrayList<String> visitedBusinessUnitNames = new ArrayList<String>();

    /**
     * Zone of the first chosen unit, or MeRepository's default when none is chosen; loaded by
     * refreshControls before any date is built, and every Calendar and formatter here uses it.
     */
    private TimeZone timeZone = null;

    /**
     * Set at the end of initializeControls; while true, refreshControls only refreshes the date
     * controls instead of rebinding views. The reset methods clear it so the next refresh starts
     * from defaults again.
     */
    private boolean controlsInitialized = false;
    /**
     * Applied to the send menu item in onPrepareOptionsMenu; false while a request is in flight so
     * it cannot be sent twice.
     */
    private boolean submitEnabled = true;

    private CommentView commentView = null;
    private CheckBox allDayCheckBox = null;

    /**
     * Start of the range being edited; the pickers change it in place, and all-day trimming is
     * only ever applied to clones at submit and display time.
     */
    private Calendar startDate = null;
    /**
     * End of the range being edited; the picker listeners keep it after startDate by pushing or
     * pulling the other end.
     */
    private Calendar endDate = null;

    /**
     * Runs the checks in a fixed order and the first failure wins: end before start, start not
     * after today's midnight, the minimum-notice rule, then the maximum-horizon rule.
     */
    private RequestValidationResult validateTimeOff() {
        RequestValidationResult retVal = RequestValidationResult.OK;

        if(startDate.after(endDate)) {
            retVal = RequestValidationResult.END_DATE_BEFORE_START_DATE;
        } else {
            // "now" is truncated to midnight in the unit's zone, so every later comparison is
            // against the start of today rather than the current instant.
            Calendar now = Calendar.getInstance(timeZone);

            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            // Start must be strictly after today's midnight, so 08:00 today passes even when it is
            // already afternoon, while exactly 00:00 today fails.
            if(!startDate.after(now)) {
                retVal = RequestValidationResult.DATE_IN_THE_PAST;
            } else {
                boolean timeOffRulesOk = true;
                // Both rules come from the Business looked up by the first unit id; the count
                // fields are in days whatever the rule type, as buildRulesMessage divides them by
                // 7 for week wording.
                Business business = UserContextManager.getInstance().findRelatedUser(businessUnitIds[0]);
                TimeOffRuleType minDaysInAdvanceRuleType = business.timeOffMinDaysInAdvanceType;
                TimeOffRuleType maxDaysInFutureRuleType = business.timeOffMaxDaysInFutureType;

                // With a minimum of 3 days the start must be at least midnight today plus 3 days,
                // so a start at 08:00 two days from now fails and one at 08:00 three days from now
                // passes.
                if(minDaysInAdvanceRuleType != TimeOffRuleType.NoRule &&
                   startDate.getTimeInMillis() < now.getTimeInMillis() + (business.timeOffMinDaysInAdvance * DateUtils.DAY_IN_MILLIS)) {
                    retVal = RequestValidationResult.TIME_OFF_RULES_BROKEN;
                    timeOffRulesOk = false;
                }

                // The limit adds one extra day so the end may fall anywhere on the last allowed
                // day: with a maximum of 14, the limit is midnight fifteen days ahead and 23:59 on
                // day 14 still passes. Skipped once the minimum rule has failed.
                if(timeOffRulesOk && maxDaysInFutureRuleType != TimeOffRuleType.NoRule &&
                   endDate.getTimeInMillis() > now.getTimeInMillis() + ((business.timeOffMaxDaysInFuture + 1) * DateUtils.DAY_IN_MILLIS)) {
                    retVal = RequestValidationResult.TIME_OFF_RULES_BROKEN;
                }
            }
        }

        return retVal;
    }

    /**
     * Shared by the tablet send button and the phone menu item. Dates are validated first, then
     * the comment, then the presence of a unit id, and only then is the loader started; each
     * failure is reported through callbacks instead.
     */
    private void doRequest() {
        if(getView() == null) {
            if(Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(LOG_TAG + "::doRequest - getView() is null");
            }
            return;
        }

        RequestValidationResult validationResult = validateTimeOff();

        if(validationResult == RequestValidationResult.OK) {
            final CommentView.ValidationResult commentValidationResult = commentView.validate();

            if(commentValidationResult == CommentView.ValidationResult.OK) {
                if(businessUnitIds != null && businessUnitIds.length > 0) {
                    // Hide keyboard
                    commentView.hideKeyboard();

                    // Prevent the user from altering states
                    setSubmitEnabled(false);

                    // Clones keep all-day trimming out of the edited range, so unticking all-day
                    // afterwards still shows the user's chosen times.
                    final Calendar requestStartDate = (Calendar)startDate.clone();
                    final Calendar requestEndDate = (Calendar)endDate.clone();

                    boolean allDay = ((CheckBox)getView().findViewById(R.id.allDay)).isChecked();

                    // For all-day requests 08:00 on the first day becomes 00:00:00.000 and 12:00
                    // on the last day becomes 23:59:59.999 of that day.
                    if(allDay) {
                        requestStartDate.set(Calendar.HOUR_OF_DAY, 0);
                        requestStartDate.set(Calendar.MINUTE, 0);
                        requestStartDate.set(Calendar.SECOND, 0);
                        requestStartDate.set(Calendar.MILLISECOND, 0);
                        setToEndOfDay(requestEndDate);
                    }

                    // initLoader reuses a live loader with the same id and redelivers its last
                    // result, which is why handleCreateRequestResult destroys loader 18 once a
                    // request completes or fails.
                    getLoaderManager().initLoader(18, TimeOffRequestLoader.makeArguments(businessUnitIds[0],
                            requestStartDate.getTime(), requestEndDate.getTime(), commentView.getComment()), loaderCallbacks);
                } else {
                    if(Log2.isLevelEnabled(Log.ERROR)) {
                        Log2.logVerbose(LOG_TAG + " - no business unit ids available!");
                    }
                }
            } else {
                if(callbacks != null) {
                    // The message is formatted with the comment view's maximum character count.
                    String commentTooLongMessage = String.format(getString(R.string.note_too_long), commentView.getMaxCharactersCount());

                    callbacks.onFragmentPromptAnswered(this, -1, commentTooLongMessage, "employee_request_time_off_note_too_long");
                }
            }
        } else if(validationResult == RequestValidationResult.DATE_IN_THE_PAST) {
            if(callbacks != null) {
                callbacks.onFragmentDialogShown(this, -1, R.string.time_off_error_dates_in_the_past, "employee_create_time_off_date_in_past");
            }
        } else if(validationResult == RequestValidationResult.END_DATE_BEFORE_START_DATE ||
                  validationResult == RequestValidationResult.END_TIME_BEFORE_START_TIME) {
            // Resets both dates to their defaults before showing the error, so the form no longer
            // holds the bad range.
            updateDateTimeControls(true);

            if(callbacks != null) {
                callbacks.onFragmentDialogShown(this, -1, R.string.time_off_date_time_error, "employee_create_time_off_end_before_start");
            }
        } else if(validationResult == RequestValidationResult.TIME_OFF_RULES_BROKEN) {
            // Resets the range to defaults, which start the minimum notice ahead, before the rules
            // prompt is shown.
            updateDateTimeControls(true);

            if(callbacks != null) {
                // The dialog variant of the rules text is sent as a prompt message rather than a
                // string resource.
                callbacks.onFragmentPromptAnswered(this, -1, buildRulesMessage(true), "employee_request_time_off_rules_broken");
            }
        } else {
            if(callbacks != null) {
                callbacks.onFragmentDialogShown(this, -1, R.string.time_off_date_time_error, "employee_create_time_off_end_before_start");
            }
        }
    }

    /**
     * Chooses wording by which rules are set: minimum only, maximum only, or both; with neither
     * rule the initial value is returned unchanged. forDialog selects the "sorry" variant of each
     * string.
     */
    private String buildRulesMessage(boolean forDialog) {
        String rulesMessage = TextUtils2.nullToEmpty(null);
        Business business = UserContextManager.getInstance().findRelatedUser(businessUnitIds[0]);
        final TimeOffRuleType maxDaysInFutureRuleType = business.timeOffMaxDaysInFutureType;
        final TimeOffRuleType minDaysInAdvanceRuleType = business.timeOffMinDaysInAdvanceType;

        if(maxDaysInFutureRuleType == TimeOffRuleType.NoRule && minDaysInAdvanceRuleType != TimeOffRuleType.NoRule) {
            final String quantitiesText;

            if(minDaysInAdvanceRuleType == TimeOffRuleType.Weeks) {
                // Week rules are shown as whole weeks with integer division, so 14 days gives "2
                // weeks" and 10 days gives 1 week.
                quantitiesText = getResources().getQuantityString(R.plurals.weeks, business.timeOffMinDaysInAdvance / 7,
                        business.timeOffMinDaysInAdvance / 7);
            } else { // Days
                quantitiesText = getResources().getQuantityString(R.plurals.days, business.timeOffMinDaysInAdvance,
                        business.timeOffMinDaysInAdvance);
            }

            rulesMessage = getResources().getString(forDialog ? R.string.time_off_action_area_first_rule_sorry : R.string.time_off_action_area_first_rule,
                    quantitiesText);
        } else if(maxDaysInFutureRuleType != TimeOffRuleType.NoRule && minDaysInAdvanceRuleType == TimeOffRuleType.NoRule) {
            final String quantitiesText;

            if(maxDaysInFutureRuleType == TimeOffRuleType.Weeks) {
                quantitiesText = getResources().getQuantityString(R.plurals.weeks, business.timeOffMaxDaysInFuture / 7,
                        business.timeOffMaxDaysInFuture / 7);
            } else { // Days
                quantitiesText = getResources().getQuantityString(R.plurals.days, business.timeOffMaxDaysInFuture,
                        business.timeOffMaxDaysInFuture);
            }

            rulesMessage = getResources().getString(forDialog ? R.string.time_off_action_area_second_rule_sorry : R.string.time_off_action_area_second_rule,
                    quantitiesText);
        } else if(maxDaysInFutureRuleType != TimeOffRuleType.NoRule) {
            final String minQuantitiesText;
            final String maxQuantitiesText;

            if(minDaysInAdvanceRuleType == TimeOffRuleType.Weeks) {
                minQuantitiesText = getResources().getQuantityString(R.plurals.weeks, business.timeOffMinDaysInAdvance / 7,
                        business.timeOffMinDaysInAdvance / 7);
            } else { // Days
                minQuantitiesText = getResources().getQuantityString(R.plurals.days, business.timeOffMinDaysInAdvance,
                        business.timeOffMinDaysInAdvance);
            }

            if(maxDaysInFutureRuleType == TimeOffRuleType.Weeks) {
                maxQuantitiesText = getResources().getQuantityString(R.plurals.weeks, business.timeOffMaxDaysInFuture / 7,
                        business.timeOffMaxDaysInFuture / 7);
            } else { // Days
                maxQuantitiesText = getResources().getQuantityString(R.plurals.days, business.timeOffMaxDaysInFuture,
                        business.timeOffMaxDaysInFuture);
            }

            rulesMessage = getResources().getString(forDialog ? R.string.time_off_action_area_both_rules_sorry : R.string.time_off_action_area_both_rules,
                    minQuantitiesText, maxQuantitiesText);
        }

        return rulesMessage;
    }

    /**
     * Maps the loader's status, HTTP code and app status to one message and shows it; rules-broken
     * codes instead build a text prompt. Submit is always enabled again before anything is shown.
     */
    private void handleCreateRequestError(final ResponseStatus status, final int httpStatus, final int appStatus) {
        if(getView() == null) {
            if(Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(LOG_TAG + "::handleCreateRequestError - getView() is null");
            }
            return;
        }

        int errorMessageId = R.string.generic_processing_request_message;
        String rulesMessage = null;

        switch(status) {
            case OK:
                // A dialog is still shown for this case; the -1 falls back to the generic message
                // below.
                errorMessageId = -1; // Clear the error ...
                break;
            case HTTP_ERROR:
                if(Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(LOG_TAG + " - create time off request failed" +
                                  " - error " + status +
                                  " ; httpStatus = " + httpStatus +
                                  " ; appStatus = " + appStatus);
                }

                // HTTP failures return to the action pane so the user can change the request.
                getView().findViewById(R.id.action_scroll_area).setVisibility(View.VISIBLE);
                isOnRequestTimeOff = true;

                getView().findViewById(R.id.confirmation_scroll_area).setVisibility(View.GONE);
                isOnConfirmation = false;

                // Conflicts are split by app status into two specific messages and a generic one;
                // forbidden has a single message; precondition failures get the detailed switch
                // below; any other code only checks for the blackout status.
                if(httpStatus == HttpURLConnection.HTTP_CONFLICT) {
                    if(appStatus == 2513) { // Overlapping Time Offs
                        errorMessageId = R.string.time_off_error_overlapping_time_offs;
                    } else if(appStatus == 2514) { // Already on schedule
                        errorMessageId = R.string.time_off_error_already_on_schedule;
                    } else {
                        errorMessageId = R.string.generic_processing_request_message;
                    }
                } else if(httpStatus == HttpURLConnection.HTTP_FORBIDDEN) { // Not an employee of any of the specified business units.
                    errorMessageId = R.string.time_off_not_employed_here;
                } else if(httpStatus == HttpURLConnection.HTTP_PRECON_FAILED) {
                    if(appStatus == 2519) { // Blackout Dates Exist
                        errorMessageId = R.string.time_off_error_blackout_dates_exist;
                    } else if(appStatus == 2521 || appStatus == 2522) { // Time Off Rules Broken
                        // Rules broken: dates go back to defaults, the on-form rules text is
                        // refreshed, and a non-null rulesMessage makes the end of this method send
                        // a prompt instead of a dialog.
                        updateDateTimeControls(true);
                        updateRulesText();
                        rulesMessage = buildRulesMessage(true);
                    } else {
                        switch(appStatus) {
                            case 2503: // No Dates Specified
                            case 2505:
                                errorMessageId = R.string.time_off_error_no_dates;
                                break;

                            case 2504: // Dates in the past
                            case 2506:
                                // Dates are reset to defaults as well, since the range sent is no
                                // longer valid.
                                updateDateTimeControls(true);
                                errorMessageId = R.string.time_off_error_dates_in_the_past;
                                break;

                            case 2507: // No time difference
                                errorMessageId = R.string.time_off_error_no_time_difference;
                                break;

                            default: // Unknown
                                errorMessageId = R.string.generic_processing_request_message;
                        }
                    }
                } else { // Global catch-all
                    if(appStatus == 2519) { // Blackout Dates Exist
                        errorMessageId = R.string.time_off_error_blackout_dates_exist;
                    } else {
                        errorMessageId = R.string.generic_processing_request_message;
                    }
                }
                break;
            case NO_CONNECTIVITY:
                errorMessageId = R.string.error_not_connected;
                break;
            default:
                errorMessageId = R.string.generic_processing_request_message;
                break;
        }

        // Runs for every status so the user can try again.
        setSubmitEnabled(true);

        if(callbacks != null) {
            if(rulesMessage != null) {
                callbacks.onFragmentPromptAnswered(this, -1, rulesMessage, "employee_request_time_off_rules_broken");
            } else {
                // When errorMessageId was cleared to -1 the generic message is shown instead.
                callbacks.onFragmentDialogShown(this, -1, errorMessageId != -1 ? errorMessageId : R.string.generic_processing_request_message,
                        "employee_create_time_off_generic_processing");
            }
        }
    }

    /**
     * In-progress statuses only notify the host through onFragmentCreated. COMPLETE and ERROR
     * first destroy loader 18, then COMPLETE with an OK error type goes to handleCreateResponse
     * and every other outcome to handleCreateRequestError.
     */
    private void handleCreateRequestResult(final TimeOffRequestResult result) {
        switch(result.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if(Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(LOG_TAG + " - request in progress");
                }

                if(callbacks != null) {
                    callbacks.onFragmentCreated(this);
                }
                break;
            case COMPLETE:
                getLoaderManager().destroyLoader(18);

                switch(result.getErrorType()) {
                    case OK:
                        if(Log2.isLevelEnabled(Log.DEBUG)) {
                            Log2.logTrace(LOG_TAG + " - time off request succeeded: " + result.getStatusCode());
                        }

                        // Stored before handleCreateResponse so the bundle it sends to the host
                        // carries this id.
                        requestId = result.note;

                        handleCreateResponse(result.getStatusCode());
                        break;
                    default:
                        // The third argument here is the result's retry count, which
                        // handleCreateRequestError compares against its app status codes.
                        handleCreateRequestError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
                }

                break;

            case ERROR:
                getLoaderManager().destroyLoader(18);

                handleCreateRequestError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
                break;
        }
    }

    /**
     * HTTP 200 is treated as a request that already exists: a dialog is shown and the form stays
     * open. Any other status reaching here records the units as visited, shows the confirmation,
     * and hands the request id to the host.
     */
    private void handleCreateResponse(final int httpStatus) {
        boolean showConfirmation = true;

        if(httpStatus == HttpURLConnection.HTTP_OK) {
            showConfirmation = false;

            if(callbacks != null) {
                callbacks.onFragmentDialogShown(this, -1, R.string.time_off_message_already_requested,
                        "employee_create_time_off_already_requested");
            }
        } else {
            // Each chosen unit name is added once, so repeating a request for the same unit does
            // not duplicate it in the picker's list.
            for(final String businessUnitName : businessUnitNames) {
                if(!visitedBusinessUnitNames.contains(businessUnitName)) {
                    visitedBusinessUnitNames.add(businessUnitName);
                }
            }

            showConfirmation();
        }

        setSubmitEnabled(true);

        if(callbacks != null && showConfirmation) {
            final Bundle bundle = new Bundle();

            bundle.putString("request_id", requestId);

            callbacks.onFragmentStateSaved(this, bundle);
        }
    }

    /**
     * Looks up and wires the date and time buttons, customises the shared confirmation layout so
     * button_1 is OK and button_2 adds a new request, and shows the send button only on tablets.
     * Fills the date controls last.
     */
    private void initializeControls(boolean resetDates) {
        if(getView() == null) {
            if(Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(LOG_TAG + "::initializeControls - getView() is null");
            }
            return;
        }

        startDateButton = (Button)getView().findViewById(R.id.start_date_button);
        startTimeButton = (Button)getView().findViewById(R.id.start_time_button);
        endTimeButton = (Button)getView().findViewById(R.id.end_time_button);

        startDateButton.setOnClickListener(this);

        endDateButton = (Button)getView().findViewById(R.id.end_date_button);
        endDateButton.setOnClickListener(this);

        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);

        View confirmationScrollArea = getView().findViewById(R.id.confirmation_scroll_area);

        // When the layout has no confirmation area, okButton and addNewRequestButton stay null and
        // onClick never matches them.
        if(confirmationScrollArea != null) {
            // Show relevant elements
            confirmationScrollArea.findViewById(R.id.time_off_confirmation).setVisibility(View.VISIBLE);

            ((ImageView)confirmationScrollArea.findViewById(R.id.action_result_image)).setImageResource(R.drawable.time_off_pending);

            // The shared result layout's third info line and comment section are hidden for time
            // off confirmations.
            confirmationScrollArea.findViewById(R.id.action_result_info_area_text3).setVisibility(View.GONE);
            confirmationScrollArea.findViewById(R.id.action_result_comment_header).setVisibility(View.GONE);
            confirmationScrollArea.findViewById(R.id.action_result_comment_text).setVisibility(View.GONE);

            // Customize
            ((TextView)confirmationScrollArea.findViewById(R.id.action_result_info_area_header)).setText(R.string.time_off_confirmation_heading);

            confirmationScrollArea.findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);

            addNewRequestButton = (Button)confirmationScrollArea.findViewById(R.id.button_2);

            addNewRequestButton.setVisibility(View.VISIBLE);
            addNewRequestButton.setText(R.string.time_off_add_new_request);
            addNewRequestButton.setOnClickListener(this);

            okButton = (Button)confirmationScrollArea.findViewById(R.id.button_1);

            okButton.setVisibility(View.VISIBLE);
            okButton.setText(R.string.ok);
            okButton.setOnClickListener(this);
        }

        sendRequestButton = (Button)getView().findViewById(R.id.employee_send_time_off_request);

        // Phones submit through the action bar item added in onCreateOptionsMenu, so the in-layout
        // button is hidden there.
        if(isTablet) {
            sendRequestButton.setOnClickListener(this);

            sendRequestButton.setVisibility(View.VISIBLE);
        } else {
            sendRequestButton.setVisibility(View.GONE);
        }

        // Runs while controlsInitialized is still false, so the all-day box starts ticked on each
        // first setup after a reset.
        if(!controlsInitialized) {
            allDayCheckBox.setChecked(true);
        }

        // controlsInitialized is still false at this point, so updateDateTimeControls always
        // builds default dates here whatever resetDates says.
        updateDateTimeControls(resetDates);

        controlsInitialized = true;
    }

    /**
     * refreshControls must run first because it binds the buttons that updateControls writes to
     * and clears the comment; updateControls then writes back the saved comment, flag and any
     * saved dates.
     */
    private void restoreState(final String comment, final boolean allDay, final long startDateMillis, final long endDateMillis) {
        refreshControls(true);
        updateControls(comment, allDay, startDateMillis, endDateMillis);

        notifyChanged();
    }

    /**
     * The zone is loaded first because the date defaults and formatters built next depend on it.
     */
    private void refreshControls(boolean resetDates) {
        loadTimeZone();

        if(!controlsInitialized) {
            initializeControls(resetDates);
        } else {
            updateDateTimeControls(false);
        }

        notifyChanged();
    }

    /**
     * Only loader id 18 is created and handled; any other id yields no loader and is ignored on
     * finish.
     */
    private final LoaderManager.LoaderCallbacks<TimeOffRequestResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<TimeOffRequestResult>() {
        @Override
        public TimeOffRequestLoader onCreateLoader(final int id, final Bundle args) {
            switch(id) {
                case 18:
                    return new TimeOffRequestLoader(getActivity(), args);
                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(final Loader<TimeOffRequestResult> loader) {
            if(Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(getClass().getSimpleName() + "::mCreateRequestLoaderCallback::onLoaderReset");
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onLoadFinished(final Loader<TimeOffRequestResult> loader, final TimeOffRequestResult result) {
            switch(loader.getId()) {
                case 18:
                    if(Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(getClass().getSimpleName() + "::mCreateRequestLoaderCallback::onLoadFinished");
                    }
                    handleCreateRequestResult(result);
                    break;
            }
        }
    };

    private static void addSendMenuItem(final Menu menu) {
        // Uses android.R.id.button2 as the item id, the same id onPrepareOptionsMenu and
        // onOptionsItemSelected look up.
        final MenuItem sendMenuItem = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        MenuItemCompat.setShowAsAction(sendMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        sendMenuItem.setTitle(R.string.send_request);
    }

    /**
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu, which copies
     * submitEnabled onto the send item; requires the fragment to be attached to an activity.
     */
    private void setSubmitEnabled(final boolean enabled) {
        submitEnabled = enabled;

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Falls back to the repository's zone for a null id when no unit has been chosen yet.
     */
    private void loadTimeZone() {
        if(businessUnitIds != null && businessUnitIds.length > 0) {
            timeZone = MeRepository.getInstance().getTimeZone(businessUnitIds[0]);
        } else {
            timeZone = MeRepository.getInstance().getTimeZone(null); // Default
        }
    }

    /**
     * One unit opens the action area directly with the comment cleared; several fill the picker,
     * including the visited names, and show it; with no units nothing changes. The local arrays in
     * the multi-unit branch shadow the fields, which stay unchanged until onLocationPicked.
     */
    private void loadBusinessUnits(boolean resetDates) {
        List<Business2> businesses = MeRepository.getInstance().getCurrent().getPrimaryEntries();
        int businessesCount = businesses.size();

        if(businessesCount == 1) {
            businessUnitNames = new String[1];
            businessUnitNames[0] = businesses.get(0).getName();
            businessUnitIds = new String[1];
            businessUnitIds[0] = businesses.get(0).getSelectorId();

            showActionArea(resetDates, true);
        } else if(businessesCount > 1) {
            String[] businessUnitNames = new String[businessesCount];
            String[] businessUnitIds = new String[businessesCount];

            for(int i = 0; i < businessesCount; i++) {
                businessUnitNames[i] = businesses.get(i).getName();
                businessUnitIds[i] = businesses.get(i).getSelectorId();
            }

            final Bundle bundle = LocationsPickerFragment.createArguments(businessUnitNames, businessUnitIds, visitedBusinessUnitNames);

            locationsPicker.loadArguments(bundle);

            showLocationsPicker();
        }
    }

    /**
     * Formats the range, trimming clones to whole days when all-day is ticked, shows a day count
     * only for all-day ranges over several days, then switches to the confirmation pane and
     * detaches the picker.
     */
    private void showConfirmation() {
        if(getView() == null) {
            return;
        }

        String formattedRequestDates;
        boolean allDay = ((CheckBox)getView().findViewById(R.id.allDay)).isChecked();
        Calendar rangeStartDate = startDate;
        Calendar rangeEndDate = endDate;

        if(allDay) {
            Calendar formattedStartDate = (Calendar)startDate.clone();
            Calendar formattedEndDate = (Calendar)endDate.clone();

            formattedStartDate.set(Calendar.HOUR_OF_DAY, 0);
            formattedStartDate.set(Calendar.MINUTE, 0);
            formattedStartDate.set(Calendar.SECOND, 0);
            formattedStartDate.set(Calendar.MILLISECOND, 0);
            setToEndOfDay(formattedEndDate);
            // The trimmed copies are also used for the day classification and count below, so a
            // range from 08:00 to 12:00 counts as all-day when the box is ticked.
            rangeStartDate = formattedStartDate;
            rangeEndDate = formattedEndDate;

            formattedRequestDates = DateTimeFormats.formatDateRange(formattedStartDate.getTime(),
                    formattedEndDate.getTime(), timeZone, false, false);
        } else {
            formattedRequestDates = DateTimeFormats.formatDateRange(startDate.getTime(), endDate.getTime(), timeZone,
                    false, false);
        }

        final View confirmationScrollArea = getView().findViewById(R.id.confirmation_scroll_area);
        final TextView dateRangeTextView = (TextView)confirmationScrollArea.findViewById(R.id.action_result_info_area_text2);

        dateRangeTextView.setText(formattedRequestDates);

        // Show the number of requested days only for all-day requests spanning multiple days
        final DateHelper.DayType requestType = DateHelper.classifyDayRange(rangeStartDate.getTime(),
                rangeEndDate.getTime(), timeZone);

        switch(requestType) {
            case ALL_DAY_SINGLE_DAY:
                confirmationScrollArea.findViewById(R.id.days_number_area).setVisibility(View.GONE);
                break;
            case ALL_DAY_MULTIPLE_DAYS:
                // Count from DateHelper.daysBetween over the same range that was classified above,
                // shown as a badge.
                int requestedDays = DateHelper.daysBetween(rangeStartDate.getTime(), rangeEndDate.getTime(), timeZone);

                ((TextView)confirmationScrollArea.findViewById(R.id.badge_area)).setText(String.format(Locale
                        .getDefault(), "%d", requestedDays));
                confirmationScrollArea.findViewById(R.id.days_number_area).setVisibility(View.VISIBLE);
                break;
            case PARTIAL_DAY_SINGLE_DAY:
                confirmationScrollArea.findViewById(R.id.days_number_area).setVisibility(View.GONE);
                break;
            case PARTIAL_DAY_MULTIPLE_DAYS:
                confirmationScrollArea.findViewById(R.id.days_number_area).setVisibility(View.GONE);
                break;
        }

        getView().findViewById(R.id.action_scroll_area).setVisibility(View.GONE);
        isOnRequestTimeOff = false;

        confirmationScrollArea.setVisibility(View.VISIBLE);
        isOnConfirmation = true;

        // Detaching only when attached avoids committing a redundant transaction.
        if(locationsPicker != null && !locationsPicker.isDetached()) {
            final FragmentTransaction locationsPickerTransaction = getChildFragmentManager().beginTransaction();
            locationsPickerTransaction.detach(locationsPicker);
            locationsPickerTransaction.commit();
        }

        setSubmitEnabled(true);
    }

    /**
     * The flags are updated even without a view, so a later onViewCreated falls through to loading
     * the units and showing the picker again.
     */
    private void showLocationsPicker() {
        final View view = getView();

        if(view != null) {
            view.findViewById(R.id.action_scroll_area).setVisibility(View.GONE);
        }
        isOnRequestTimeOff = false;

        if(view != null) {
            view.findViewById(R.id.confirmation_scroll_area).setVisibility(View.GONE);
        }
        isOnConfirmation = false;

        // Attached only when detached, because a fresh picker is already added in onCreateView.
        if(locationsPicker != null && locationsPicker.isDetached()) {
            final FragmentTransaction locationsPickerTransaction = getChildFragmentManager().beginTransaction();
            locationsPickerTransaction.attach(locationsPicker);
            locationsPickerTransaction.commit();
        }

        setSubmitEnabled(true);
    }

    /**
     * Clears the comment when asked, hides the day badge, refreshes the controls and then swaps
     * panes; the picker is detached so only the action area shows.
     */
    private void showActionArea(boolean resetDates, boolean resetComment) {
        if(resetComment) {
            commentView.setCommentFiltered("");
        }

        final View view = getView();

        if(view != null) {
            view.findViewById(R.id.days_number_area).setVisibility(View.GONE);
        }

        // Refreshing before the pane becomes visible means the user never sees stale dates or a
        // stale unit name.
        refreshControls(resetDates);

        if(view != null) {
            view.findViewById(R.id.action_scroll_area).setVisibility(View.VISIBLE);
        }

        isOnRequestTimeOff = true;

        if(view != null) {
            view.findViewById(R.id.confirmation_scroll_area).setVisibility(View.GONE);
        }

        isOnConfirmation = false;

        if(locationsPicker != null && !locationsPicker.isDetached()) {
            final FragmentTransaction locationsPickerTransaction = getChildFragmentManager().beginTransaction();
            locationsPickerTransaction.detach(locationsPicker);
            locationsPickerTransaction.commit();
        }

        setSubmitEnabled(true);
    }

    /**
     * A millis value of -1 means the date was not saved, so the default built by refreshControls
     * is kept. The confirmation is redrawn when it is the current pane so it reflects the restored
     * values.
     */
    private void updateControls(final String comment, final boolean allDay, final long startDateMillis, final long endDateMillis) {
        commentView.setCommentFiltered(comment);

        if(startDateMillis != -1l) {
            startDate = Calendar.getInstance(timeZone);
            startDate.setTimeInMillis(startDateMillis);

            final SimpleDateFormat anyDateFormatter = DateHelper.newDateFormat(DateTimeFormats.getEventPattern(),
                    timeZone);
            startDateButton.setText(anyDateFormatter.format(startDate.getTime()));

            final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                    DateTimeFormats.getTimePattern(getActivity()), timeZone);
            startTimeButton.setText(anyTimeFormatter.format(startDate.getTime()));
        }

        if(endDateMillis != -1l) {
            endDate = Calendar.getInstance(timeZone);
            endDate.setTimeInMillis(endDateMillis);

            final SimpleDateFormat anyDateFormatter = DateHelper.newDateFormat(DateTimeFormats.getEventPattern(),
                    timeZone);
            endDateButton.setText(anyDateFormatter.format(endDate.getTime()));

            final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                    DateTimeFormats.getTimePattern(getActivity()), timeZone);
            endTimeButton.setText(anyTimeFormatter.format(endDate.getTime()));
        }

        if(getView() != null) {
            ((CheckBox)getView().findViewById(R.id.allDay)).setChecked(allDay);
        } else {
            if(Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(LOG_TAG + ":;updateControls - getView() is null");
            }
        }

        if(isOnConfirmation) {
            showConfirmation();
        }
    }

    /**
     * Writes the unit name into both header texts, refreshes the rules text, rebinds the comment
     * view and clears the comment, then sets the two dates and their buttons.
     */
    private void updateDateTimeControls(boolean resetDates) {
        if(getView() == null) {
            if(Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(LOG_TAG + "::updateControls - getView() is null");
            }
            return;
        }

        TextView timeOffActionAreaText1 = ((TextView)getView().findViewById(R.id.time_off_action_area_text1));

        timeOffActionAreaText1.setText(String.format(getString(R.string.time_off_action_area_text), businessUnitNames[0]));

        updateRulesText();

        TextView actionResultInfoText1TextView = ((TextView)getView().findViewById(R.id.action_result_info_area_text1));

        actionResultInfoText1TextView.setText(String.format(getString(R.string.time_off_confirmation_text),
                businessUnitNames[0]));

        // The comment is cleared here on every refresh; callers that must keep a comment, such as
        // restoreState, write it back afterwards.
        commentView.bindListeners();
        commentView.setComment("");

        final SimpleDateFormat anyDateFormatter = DateHelper.newDateFormat(DateTimeFormats.getEventPattern(), timeZone);
        Business business = UserContextManager.getInstance().findRelatedUser(businessUnitIds[0]);
        final TimeOffRuleType minDaysInAdvanceRuleType = business.timeOffMinDaysInAdvanceType;

        // Existing dates are kept only when not resetting and already initialized; with all-day
        // ticked the kept days are snapped to 08:00 start and 12:00 end. Otherwise the start
        // defaults to 08:00 tomorrow, or 08:00 the minimum notice ahead, e.g. three days ahead for
        // a 3-day rule, which passes validateTimeOff.
        if(!resetDates && controlsInitialized) {
            if(startDate == null || allDayCheckBox == null || !allDayCheckBox.isChecked()) {
                if(startDate == null) {
                    startDate = Calendar.getInstance(timeZone);
                }
            } else {
                startDate.set(Calendar.HOUR_OF_DAY, 8);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
                startDate.set(Calendar.MILLISECOND, 0);
            }
        } else {
            startDate = Calendar.getInstance(timeZone);
            startDate.set(Calendar.HOUR_OF_DAY, 8);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);

            if(minDaysInAdvanceRuleType == TimeOffRuleType.NoRule) {
                startDate.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                startDate.add(Calendar.DAY_OF_MONTH, business.timeOffMinDaysInAdvance);
            }
        }

        // Applies the current unit's zone to a Calendar that may have been built for an earlier
        // unit before it is formatted and edited.
        startDate.setTimeZone(timeZone);
        startDateButton.setText(anyDateFormatter.format(startDate.getTime()));

        // Same keep-or-default rule as the start, with 12:00 as the end time, so a default range
        // covers 08:00 to 12:00 on one day.
        if(!resetDates && controlsInitialized) {
            if(endDate == null || allDayCheckBox == null || !allDayCheckBox.isChecked()) {
                if(endDate == null) {
                    endDate = Calendar.getInstance(timeZone);
                }
            } else {
                endDate.set(Calendar.HOUR_OF_DAY, 12);
                endDate.set(Calendar.MINUTE, 0);
                endDate.set(Calendar.SECOND, 0);
                endDate.set(Calendar.MILLISECOND, 0);
            }
        } else {
            endDate = Calendar.getInstance(timeZone);
            endDate.set(Calendar.HOUR_OF_DAY, 12);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.MILLISECOND, 0);

            if(minDaysInAdvanceRuleType == TimeOffRuleType.NoRule) {
                endDate.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                endDate.add(Calendar.DAY_OF_MONTH, business.timeOffMinDaysInAdvance);
            }

        }

        // Ensure equivalent time zones
        endDate.setTimeZone(timeZone);

        endDateButton.setText(anyDateFormatter.format(endDate.getTime()));

        final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                DateTimeFormats.getTimePattern(getActivity()), timeZone);
        startTimeButton.setText(anyTimeFormatter.format(startDate.getTime()));
        endTimeButton.setText(anyTimeFormatter.format(endDate.getTime()));
    }

    /**
     * Shows the plain (non-dialog) rules wording under the header, or hides the text view when no
     * rule gives a message.
     */
    private void updateRulesText() {
        if(getView() == null) {
            if(Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(LOG_TAG + "::updateRulesArea - getView() is null");
            }
            return;
        }

        String rulesMessage = buildRulesMessage(false);

        if(!TextUtils2.isNullOrEmpty(rulesMessage)) {
            TextView rulesTextView = ((TextView)getView().findViewById(R.id.time_off_action_area_text2));

            rulesTextView.setText(rulesMessage);
            rulesTextView.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.time_off_action_area_text2).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the pane flags, visited names and comment and ticks all-day without reloading units;
     * the next refreshControls will initialize the controls and rebuild default dates.
     */
    public void resetState() {
        if(visitedBusinessUnitNames != null) {
            visitedBusinessUnitNames.clear();
        }
        isOnConfirmation = false;
        isOnRequestTimeOff = false;
        controlsInitialized = false;

        if(commentView != null) {
            commentView.setCommentFiltered(null);
        }

        if(allDayCheckBox != null) {
            allDayCheckBox.setChecked(true);
        }
    }

    /**
     * Stores the picker's arrays, then opens the action area keeping dates but clearing the
     * comment; after a reset, controlsInitialized is false so the dates are rebuilt to defaults
     * anyway.
     */
    @Override
    public void onLocationPicked(final String[] businessUnitNames, String... businessUnitIds) {
        this.businessUnitNames = businessUnitNames;
        this.businessUnitIds = businessUnitIds;
        showActionArea(false, true);
    }

    /**
     * Same clearing as resetState, with an optional reload that rebuilds dates; the reload runs
     * before the comment is cleared and all-day ticked, so those two end in their reset values.
     */
    public void resetFormState(boolean loadBusinessUnits) {
        if(visitedBusinessUnitNames != null) {
            visitedBusinessUnitNames.clear();
        }
        isOnConfirmation = false;
        isOnRequestTimeOff = false;
        controlsInitialized = false;

        if(loadBusinessUnits) {
            loadBusinessUnits(true);
        }

        if(commentView != null) {
            commentView.setCommentFiltered(null);
        }

        if(allDayCheckBox != null) {
            allDayCheckBox.setChecked(true);
        }
    }

    /**
     * The host must implement FragmentLifecycleListener; otherwise this rethrows with a message
     * naming the host class, before super.onAttach runs.
     */
    @Override
    public void onAttach(final Context context) {
        try {
            callbacks = (FragmentLifecycleListener)context;
        } catch(final ClassCastException castException) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " +
                                         FragmentLifecycleListener.class);
        }

        super.onAttach(context);
    }

    /**
     * Buttons are matched against the stored references. Add-new reloads units keeping the dates;
     * OK sends the host a bundle with the confirmation flag and request id; the four date and time
     * buttons open a picker dialog bound to the matching Calendar.
     */
    @Override
    public void onClick(View view) {
        if(view instanceof Button) {
            Button button = (Button)view;

            if(button.equals(sendRequestButton)) {
                doRequest();
            } else if(button.equals(addNewRequestButton)) {
                loadBusinessUnits(false);
            } else if(button.equals(okButton)) {
                if(callbacks != null) {
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("is_on_confirmation", true);
                    bundle.putString("request_id", requestId);

                    callbacks.onFragmentStateSaved(this, bundle);
                }
            } else if(button.equals(startDateButton)) {
                DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // priorDiff is the span before the edit. With 08:00 to 12:00 on the same
                        // day, moving the start two days later makes diff negative, so the end
                        // becomes 12:00 on that new day. Only the date fields change; the time of
                        // day is kept.
                        final long priorDiff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        startDate.set(Calendar.YEAR, year);
                        startDate.set(Calendar.MONTH, monthOfYear);
                        startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        final long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        final SimpleDateFormat anyDateFormatter = DateHelper
                                .newDateFormat(DateTimeFormats.getEventPattern(), timeZone);
                        startDateButton.setText(anyDateFormatter.format(startDate.getTime()));

                        // If the two dates are the same or the newly selected start date is chronologically after the
                        // current end date then "push out" the end date to reflect the prior time difference.
                        if(diff <= 0) {
                            // When the prior span was not positive, one hour is used instead, so
                            // the end always lands after the start.
                            endDate.setTimeInMillis(startDate.getTimeInMillis() + (priorDiff > 0 ? priorDiff : DateUtils.HOUR_IN_MILLIS));
                            endDateButton.setText(anyDateFormatter.format(endDate.getTime()));

                            final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                                    DateTimeFormats.getTimePattern(getActivity()), timeZone);

                            startTimeButton.setText(anyTimeFormatter.format(startDate.getTime()));
                            endTimeButton.setText(anyTimeFormatter.format(endDate.getTime()));
                        }

                        notifyChanged();
                    }
                };

                DateTimePickerDialogFragment dateTimeDialogFragment = new DateTimePickerDialogFragment();

                dateTimeDialogFragment.setCalendar(startDate);
                dateTimeDialogFragment.setOnDateSetListener(startDateListener);
                dateTimeDialogFragment.show(getChildFragmentManager(), "dateTimePicker");
            } else if(button.equals(endDateButton)) {
                DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Mirror of the start-date case: if the new end is not after the start,
                        // the start is pulled back by the prior span, or by one hour when that
                        // span was not positive.
                        final long priorDiff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        endDate.set(Calendar.YEAR, year);
                        endDate.set(Calendar.MONTH, monthOfYear);
                        endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        final long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        final SimpleDateFormat anyDateFormatter = DateHelper
                                .newDateFormat(DateTimeFormats.getEventPattern(), timeZone);
                        endDateButton.setText(anyDateFormatter.format(endDate.getTime()));

                        // If the two dates are the same or the newly selected end date is chronologically before the
                        // current start date then "pull in" the start date to reflect the prior time difference.
                        if(diff <= 0) {
                            startDate.setTimeInMillis(endDate.getTimeInMillis() - (priorDiff > 0 ? priorDiff : DateUtils.HOUR_IN_MILLIS));
                            startDateButton.setText(anyDateFormatter.format(startDate.getTime()));

                            final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                                    DateTimeFormats.getTimePattern(getActivity()), timeZone);
                            // The end time is not refreshed here because only the end date's
                            // fields changed.
                            startTimeButton.setText(anyTimeFormatter.format(startDate.getTime()));
                        }

                        notifyChanged();
                    }
                };

                DateTimePickerDialogFragment dateTimeDialogFragment = new DateTimePickerDialogFragment();

                dateTimeDialogFragment.setCalendar(endDate);
                dateTimeDialogFragment.setOnDateSetListener(endDateListener);
                dateTimeDialogFragment.show(getChildFragmentManager(), "dateTimePicker");
            } else if(button.equals(startTimeButton)) {
                TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Moving the start from 08:00 to 13:00 against a 12:00 end makes diff
                        // negative, so the end becomes 17:00, keeping the prior 4-hour span.
                        final long priorDiff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startDate.set(Calendar.MINUTE, minute);

                        final long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        final SimpleDateFormat anyDateFormatter = DateHelper
                                .newDateFormat(DateTimeFormats.getEventPattern(), timeZone);
                        final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                                DateTimeFormats.getTimePattern(getActivity()), timeZone);

                        startTimeButton.setText(anyTimeFormatter.format(startDate.getTime()));

                        // If the two times are the same or the newly selected start date is chronologically after the
                        // current end date then "push out" the end date to reflect the prior time difference.
                        if(diff <= 0) {
                            endDate.setTimeInMillis(startDate.getTimeInMillis() + (priorDiff > 0 ? priorDiff : DateUtils.HOUR_IN_MILLIS));
                            endDateButton.setText(anyDateFormatter.format(endDate.getTime()));
                            endTimeButton.setText(anyTimeFormatter.format(endDate.getTime()));
                        }

                        notifyChanged();
                    }
                };

                DateTimePickerDialogFragment dateTimeDialogFragment = new DateTimePickerDialogFragment();

                dateTimeDialogFragment.setCalendar(startDate);
                dateTimeDialogFragment.setOnTimeSetListener(startTimeListener);
                dateTimeDialogFragment.show(getChildFragmentManager(), "dateTimePicker");
            } else if(button.equals(endTimeButton)) {
                TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Moving the end from 12:00 to 07:00 against an 08:00 start pulls the
                        // start back to 03:00, keeping the prior 4-hour span.
                        final long priorDiff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        endDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endDate.set(Calendar.MINUTE, minute);

                        final long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

                        final SimpleDateFormat anyTimeFormatter = DateHelper.newDateFormat(
                                DateTimeFormats.getTimePattern(getActivity()), timeZone);

                        endTimeButton.setText(anyTimeFormatter.format(endDate.getTime()));

                        // If the two times are the same or the newly selected end date is chronologically before the
                        // current start date then "pull in" the start date to reflect the prior time difference.
                        if(diff <= 0) {
                            startDate.setTimeInMillis(endDate.getTimeInMillis() - (priorDiff > 0 ? priorDiff : DateUtils.HOUR_IN_MILLIS));

                            final SimpleDateFormat anyDateFormatter = DateHelper.newDateFormat(
                                    DateTimeFormats.getEventPattern(), timeZone);
                            startDateButton.setText(anyDateFormatter.format(startDate.getTime()));
                            startTimeButton.setText(anyTimeFormatter.format(startDate.getTime()));
                        }

                        notifyChanged();
                    }
                };

                DateTimePickerDialogFragment dateTimeDialogFragment = new DateTimePickerDialogFragment();

                dateTimeDialogFragment.setCalendar(endDate);
                dateTimeDialogFragment.setOnTimeSetListener(endTimeListener);
                dateTimeDialogFragment.show(getChildFragmentManager(), "dateTimePicker");
            }
        }
    }

    /**
     * The options menu, and with it the send item, is only enabled on phones.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Determine whether we are running on a tablet or not.
        isTablet = PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet);

        // If we are not running on a tablet then enable the options menu
        // (so the ActionBar is created and has buttons).
        setHasOptionsMenu(!isTablet);

        super.onCreate(savedInstanceState);
    }

    /**
     * The send item is added only on phones and only while the action pane is showing, with its
     * enabled state taken from submitEnabled.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        if(isOnRequestTimeOff && !isTablet) {
            addSendMenuItem(menu);

            menu.findItem(android.R.id.button2).setEnabled(submitEnabled);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Inflates the layout, reuses the child picker found by its tag after recreation or adds a new
     * one, and wires the comment view and the all-day box.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup parent,
                             final Bundle savedInstanceState) {
        final View view = layoutInflater.inflate(R.layout.employee_time_off_do_request_fragment, parent, false);

        locationsPicker = (LocationsPickerFragment)getChildFragmentManager().findFragmentByTag("location_picker");

        if(locationsPicker == null) {
            locationsPicker = new LocationsPickerFragment();

            final FragmentTransaction locationPickerTransaction = getChildFragmentManager().beginTransaction();
            locationPickerTransaction.add(R.id.location_picker_stub, locationsPicker, "location_picker");
            locationPickerTransaction.commit();
        }

        // Set on both found and newly created pickers, so the choice always reaches
        // onLocationPicked.
        locationsPicker.setOnLocationPickedListener(this);

        commentView = (CommentView)view.findViewById(R.id.comment);

        allDayCheckBox = (CheckBox)view.findViewById(R.id.allDay);

        ((CheckBox)view.findViewById(R.id.allDay)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final Button startTimeButton = (Button)view.findViewById(R.id.start_time_button);
                        final Button endTimeButton = (Button)view.findViewById(R.id.end_time_button);

                        if(isChecked) {
                            startTimeButton.setVisibility(View.INVISIBLE);
                            endTimeButton.setVisibility(View.INVISIBLE);

                            notifyChanged();
                        } else {
                            startTimeButton.setVisibility(View.VISIBLE);
                            endTimeButton.setVisibility(View.VISIBLE);

                            notifyChanged();
                        }
                    }
                });

        return view;
    }

    @Override
    public void onDestroy() {
        // Destroys loader 18 only when one exists, so a request still running when the fragment
        // goes away does not deliver its result later.
        final Loader loader = getLoaderManager().getLoader(18);

        if(loader != null) {
            getLoaderManager().destroyLoader(18);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Matches the id used by addSendMenuItem.
        if(item.getItemId() == android.R.id.button2) {
            doRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the send item if the menu lacks it, then syncs its enabled state; outside the action
     * pane or on tablets the item is removed.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        MenuItem requestMenuItem = menu.findItem(android.R.id.button2);

        if(isOnRequestTimeOff && !isTablet) {
            if(requestMenuItem == null) {
                addSendMenuItem(menu);

                requestMenuItem = menu.findItem(android.R.id.button2);
            }

            requestMenuItem.setEnabled(submitEnabled);
        } else {
            if(requestMenuItem != null) {
                menu.removeItem(android.R.id.button2);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every key written here is read back in onViewCreated; the comment and all-day flag need the
     * view, and dates are written only when set so a missing one reads back as -1.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putStringArray("business_unit_names", businessUnitNames);
        bundle.putStringArray("business_unit_ids", businessUnitIds);
        bundle.putStringArrayList("visited_business_unit_names", visitedBusinessUnitNames);

        if(getView() != null) {
            bundle.putString("notes", commentView.getComment());
        }

        if(getView() != null) {
            bundle.putBoolean("is_all_day", allDayCheckBox.isChecked());
        }

        if(startDate != null) {
            bundle.putLong("start_date", startDate.getTimeInMillis());
        }

        if(endDate != null) {
            bundle.putLong("end_date", endDate.getTimeInMillis());
        }

        bundle.putBoolean("is_on_confirmation", isOnConfirmation);
        bundle.putBoolean("is_on_request_time_off", isOnRequestTimeOff);

        if(requestId != null) {
            bundle.putString("request_id", requestId);
        }
    }

    /**
     * Restores fields from saved state, calling restoreState only when both unit arrays are
     * non-empty, then rebuilds the pane: confirmation, action area, or a fresh unit load.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null) {
            businessUnitNames = savedInstanceState.getStringArray("business_unit_names");
            businessUnitIds = savedInstanceState.getStringArray("business_unit_ids");
            visitedBusinessUnitNames = savedInstanceState.getStringArrayList("visited_business_unit_names");

            String savedComment = savedInstanceState.getString("notes");
            final boolean savedAllDay = savedInstanceState.getBoolean("is_all_day");
            final long savedStartDate = savedInstanceState.getLong("start_date", -1l);
            final long savedEndDate = savedInstanceState.getLong("end_date", -1l);

            isOnRequestTimeOff = savedInstanceState.getBoolean("is_on_request_time_off");
            isOnConfirmation = savedInstanceState.getBoolean("is_on_confirmation");

            requestId = savedInstanceState.getString("request_id");

            if(businessUnitIds != null &&
               businessUnitIds.length > 0 &&
               businessUnitNames != null &&
               businessUnitNames.length > 0) {
                restoreState(savedComment, savedAllDay, savedStartDate, savedEndDate);
            }
        }

        if(isOnConfirmation) {
            showConfirmation();
        } else if(isOnRequestTimeOff) {
            // A fresh create resets both dates and comment; a recreation keeps the restored
            // values.
            showActionArea(savedInstanceState == null, savedInstanceState != null ? false : true);
        } else {
            // Dates are rebuilt only on a fresh create; after recreation the saved ones are kept.
            loadBusinessUnits(savedInstanceState != null ? false : true);
        }
    }

    private void notifyChanged() {
    }
}
