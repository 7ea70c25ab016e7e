/*
 * Shows one shift with a chosen replacement person and lets a manager confirm the reassignment,
 * sending it as a request through loader 101. Values built by createArguments are read into fields
 * by readArguments. The shift comes either straight from setShiftState or, when live updates are
 * on, from a TextSearchLoader that reports through shiftLoadListener. updateDetailsView hands the
 * shift and the candidate data to a child ManagerShiftDetailsFragment. Both the child's positive
 * button and the publish menu item lead to submitResponse, which either asks the host to confirm
 * the rule violations or starts the request. handleReassignResult then reports success or maps the
 * failure to an alert, while optionsMenuEnabled hides the publish item until the request
 * completes.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.roster.ConflictLoader;
import com.calrirel.android.roster.ConflictResult;
import com.calrirel.android.roster.RosterResult;
import com.calrirel.android.roster.RosterShift;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.TextSearchLoader;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.net.HttpURLConnection;
import java.util.Date;

/*
    lets a manager reassign a shift to another person and publish the change
 */
public class ManagerShiftEditResponseFragment extends BaseLoaderFragment {

	/**
	 * Host activity cast in onAttach; receives shift-load notifications, load-progress visibility
	 * and load errors from showError.
	 */
	private FragmentCallbacks listener;
	/**
	 * The same host activity seen through a second interface; receives the violation confirmation,
	 * reassign progress, the success bundle and reassign error alerts.
	 */
	private FragmentLifecycleListener alertListener;
	/**
	 * Child fragment looked up in onCreateView. readArguments and pushResponseToDetails use it
	 * without a null check, so both need onCreateView to have run first.
	 */
	private ManagerShiftDetailsFragment detailsFragment;
	/**
	 * Created only when liveUpdatesEnabled is true; it delivers shift loads to shiftLoadListener.
	 */
	private TextSearchLoader presenter;

	/**
	 * The last non-null bundle given to the fragment; it is saved under "bundleArgs" and read back
	 * in onActivityCreated.
	 */
	private Bundle arguments;
	private RosterShift shift;

	/**
	 * Set from the layout attribute in onInflate (true when the attribute is absent); it stays
	 * false when the fragment is not inflated from XML.
	 */
	private boolean liveUpdatesEnabled;
	/**
	 * Gates the publish menu item; startReassignLoader clears it and a COMPLETE result sets it
	 * again.
	 */
	private boolean optionsMenuEnabled = true;
	private String shiftId;
	private String candidateId;
	private String requestId;
	private String versionId;

	/**
	 * Minutes the candidate already has scheduled, not counting this shift; readArguments defaults
	 * it to -1 when the key is missing.
	 */
	private int minutesScheduled;
	/**
	 * readArguments defaults both limits to Integer.MAX_VALUE, so a missing limit can never be
	 * exceeded in exceedsLimits.
	 */
	private int acaLimitMinutes;
	private int overtimeLimitMinutes;
	private boolean isUnavailable;
	private boolean hasConflictingTimeOff;
	private String firstName;
	private String lastName;
	private String candidateLevel;
	private String ownerLevel;


	private void submitResponse() {
		// Between 0 and 3, one for each of: limits exceeded, unavailable, conflicting time off.
		int violationCount = countViolations();

		// With violations, nothing is sent here; the host shows a confirmation whose plural
		// wording follows the count, e.g. 2 violations picks the plural form with the formatted
		// name. If alertListener is null, the press does nothing.
		if (violationCount > 0) {
			if (alertListener != null) {
				final Resources res = PmApplication.getInstance().getResources();
				String violationMessage = res.getQuantityString(R.plurals.shift_reassign_violations_warning, violationCount, TextUtils2.formatPersonName(firstName, lastName));
				alertListener.onFragmentItemSelected(this,
						violationMessage,
						R.string.override_warnings_button,
						R.string.don_t_approve_overtime_button,
						"message_manager_shift_edit_response_approve_overtime");
			}
		} else {
			// No violations, so the request goes out with all override flags false.
			startReassignLoader(false, false, false);
		}
	}

	private void resetState() {
		// Returns the fields to their declared defaults. These differ from readArguments'
		// defaults; for example, the limits become 0 here, not Integer.MAX_VALUE.
		shiftId = null;
		candidateId = null;
		requestId = null;
		versionId = null;

		// With shift null, canEditShift returns false, so the publish item stays hidden until a
		// new shift arrives.
		shift = null;
		minutesScheduled = 0;
		acaLimitMinutes = 0;
		overtimeLimitMinutes = 0;
		isUnavailable = false;
		hasConflictingTimeOff = false;
		firstName = null;
		lastName = null;
		candidateLevel = null;
		ownerLevel = null;

		optionsMenuEnabled = true;
	}

	/**
	 * The details fragment is always reset; the fragment's own state is cleared only when
	 * clearState is true.
	 */
	private void updateDetailsState(boolean visibility, boolean clearState) {
		if (detailsFragment != null) {
			detailsFragment.reset(clearState);
		}

		if (clearState) {
			resetState();
		}
	}

	/**
	 * Keys written here must match those read in readArguments and copied in
	 * copyArgumentsToIntent. "id" carries the shift id, paired with hasAvatar, and "id_2" carries
	 * the candidate id, paired with hasCandidateAvatar.
	 */
	public static Bundle createArguments(String shiftId, boolean hasAvatar,
										 String ownerLevel,String candidateId, boolean hasCandidateAvatar,
										 String firstName, String lastName, String candidateLevel,
										 String requestId, String versionId,
										 int minutesScheduled, int acaLimitMinutes, int overtimeLimitMinutes,
										 boolean isUnavailable, boolean hasConflictingTimeOff)
	{
		Bundle args = new Bundle();

		args.putString("id", shiftId);
		args.putBoolean("has_avatar", hasAvatar);
		args.putString("owner_level", ownerLevel);
		args.putString("id_2", candidateId);
		args.putBoolean("has_avatar_2", hasCandidateAvatar);
		args.putString("first_name", firstName);
		args.putString("last_name", lastName);
		args.putString("candidate_level", candidateLevel);
		args.putString("request_id", requestId);
		args.putString("version_id", versionId);
		args.putInt("minutes_scheduled", minutesScheduled);
		args.putInt("acaLimit_minutes", acaLimitMinutes);
		args.putInt("overtime_limit_minutes", overtimeLimitMinutes);
		args.putBoolean("is_unavailable", isUnavailable);
		args.putBoolean("has_conflicting_time_off", hasConflictingTimeOff);

		return args;
	}

	public static Intent copyArgumentsToIntent(Intent intent, Bundle source) {
		// A null intent is returned unchanged. Otherwise source must be non-null, and keys absent
		// from source are copied as Bundle's null, false or 0 rather than readArguments' own
		// defaults.
		if (intent != null) {
			intent.putExtra("id", source.getString("id"));
			intent.putExtra("has_avatar", source.getBoolean("has_avatar"));
			intent.putExtra("owner_level", source.getString("owner_level"));
			intent.putExtra("id_2", source.getString("id_2"));
			intent.putExtra("has_avatar_2", source.getBoolean("has_avatar_2"));
			intent.putExtra("first_name", source.getString("first_name"));
			intent.putExtra("last_name", source.getString("last_name"));
			intent.putExtra("candidate_level", source.getString("candidate_level"));
			intent.putExtra("request_id", source.getString("request_id"));
			intent.putExtra("version_id", source.getString("version_id"));
			intent.putExtra("minutes_scheduled", source.getInt("minutes_scheduled"));
			intent.putExtra("acaLimit_minutes", source.getInt("acaLimit_minutes"));
			intent.putExtra("overtime_limit_minutes", source.getInt("overtime_limit_minutes"));
			intent.putExtra("is_unavailable", source.getBoolean("is_unavailable"));
			intent.putExtra("has_conflicting_time_off", source.getBoolean("has_conflicting_time_off"));
		}

		return intent;
	}

	private void showErrorAlert(ResponseStatus errorStatus, int httpCode, int appCode) {
		// A text id of 0 means no alert; it stays 0 only for the OK status, so the final check
		// then skips the callback.
		int errorTextId = 0;
		int alertButtonTextId = 0;
		String logKey = null;

		switch (errorStatus) {
			case OK:
				break;

			case NO_CONNECTIVITY:
				// no connection
				errorTextId = R.string.error_not_connected;
				alertButtonTextId = R.string.ok_no_action;
				logKey = "manager_shift_offer_response_not_connected";
				break;

			case HTTP_ERROR:
				if (Log2.isLevelEnabled(Log.ERROR)) {
					Log2.logVerbose(ManagerShiftEditResponseFragment.class.getSimpleName() + " - request failed" + " - http(" + httpCode + ") : appCode(" + appCode + ")");
				}

				// The HTTP code picks the group and the app code picks the message inside it. For
				// example, 412 with app code 2809 gives the schedule-changed text with the
				// request-outdated button.
				switch (httpCode) {
					case HttpURLConnection.HTTP_NOT_FOUND:
						// shift not found on attempt to edit
						switch (appCode) {
							case 2401:
								errorTextId = R.string.manager_offer_not_valid_anymore;
								alertButtonTextId = R.string.request_outdated_button;
								logKey = "manager_shift_offer_response_no_longer_valid";
								break;

							default:
								errorTextId = R.string.generic_processing_request_message;
								alertButtonTextId = R.string.ok_failure;
								logKey = "manager_shift_offer_response_generic_processing";
								break;
						}
						break;

					case HttpURLConnection.HTTP_FORBIDDEN:
						errorTextId = R.string.no_permissions;
						alertButtonTextId = R.string.refresh_me_data;
						logKey = "manager_shift_offer_response_no_permissions";
						break;

					// Each specific 409 app code uses the back-one-step button; unknown codes get
					// the generic text with the no-action button.
					case HttpURLConnection.HTTP_CONFLICT:
						switch (appCode) {
							case 2808:
								errorTextId = R.string.shift_edit_error_person_has_conflicting_availability;
								alertButtonTextId = R.string.ok_failure_back_one_step;
								logKey = "manager_shift_offer_response_has_conflicting_availability";
								break;

							case 2806:
								errorTextId = R.string.shift_edit_error_person_has_conflicting_time_offs;
								alertButtonTextId = R.string.ok_failure_back_one_step;
								logKey = "manager_shift_offer_response_has_conflicting_time_offs";
								break;

							case 2805:
								errorTextId = R.string.shift_edit_error_person_has_conflicting_shift_offers;
								alertButtonTextId = R.string.ok_failure_back_one_step;
								logKey = "manager_shift_offer_response_has_conflicting_shift_offers";
								break;

							default:
								errorTextId = R.string.generic_processing_request_message;
								alertButtonTextId = R.string.ok_no_action;
								logKey = "manager_shift_offer_response_generic_processing";
								break;
						}
						break;


					case HttpURLConnection.HTTP_PRECON_FAILED:
						switch (appCode) {
							case 2802:
								errorTextId = R.string.shift_edit_error_person_not_eligible;
								logKey = "manager_shift_offer_response_person_not_eligible";
								alertButtonTextId = R.string.ok_failure_back_one_step;
								break;

							case 2809:
								errorTextId = R.string.shift_edit_error_schedule_changed;
								logKey = "manager_shift_offer_response_schedule_changed";
								alertButtonTextId = R.string.request_outdated_button;
								break;

							case 2807:
								errorTextId = R.string.shift_edit_error_schedule_publish_failed;
								logKey = "manager_shift_offer_response_schedule_publish_failed";
								alertButtonTextId = R.string.request_outdated_button;
								break;

							case 2801:
								errorTextId = R.string.shift_edit_error_shift_already_started;
								logKey = "manager_shift_offer_response_already_started";
								alertButtonTextId = R.string.ok_failure_back_one_step;
								break;

							// Both app codes share one overtime/ACA message and key.
							case 2803:
							case 2804:
								errorTextId = R.string.overtime_or_aca_alert_on_reassign;
								logKey = "manager_shift_offer_response_overtime_or_aca_exceeded";
								alertButtonTextId = R.string.ok_failure_back_one_step;
								break;

							default:
								errorTextId = R.string.generic_processing_request_message;
								logKey = "manager_shift_offer_response_generic_processing";
								alertButtonTextId = R.string.ok_no_action;
								break;
						}
						break;

					default:
						errorTextId = R.string.generic_processing_request_message;
						alertButtonTextId = R.string.ok_no_action;
						logKey = "manager_shift_offer_response_generic_processing";
						break;
				}
				break;

			default:
				errorTextId = R.string.generic_processing_request_message;
				alertButtonTextId = R.string.ok_no_action;
				logKey = "manager_shift_offer_response_generic_processing";
				break;
		}
		// An alert goes out only when a host is attached and a message was chosen.
		if (alertListener != null && errorTextId != 0) {
			alertListener.onFragmentItemUpdated(this,
					errorTextId,
					alertButtonTextId,
					logKey);
		}
	}

	private final LoaderManager.LoaderCallbacks<ConflictResult> reassignLoaderCallbacks = new LoaderManager.LoaderCallbacks<ConflictResult>() {
		@Override
		public Loader<ConflictResult> onCreateLoader(int id, Bundle args) {
			// The callbacks serve only loader 101; any other id yields no loader.
			if (id != 101) {
				return null;
			}

			// Reports progress to the host as the loader is created, before any result arrives.
			if (alertListener != null) {
				alertListener.onFragmentCreated(ManagerShiftEditResponseFragment.this);
			}

			// The args are the bundle built by ConflictLoader.createConflictArgs in
			// startReassignLoader.
			return new ConflictLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<ConflictResult> loader, ConflictResult conflictResult) {
			// Results from other loaders are ignored.
			if (loader.getId() != 101) {
				return;
			}

			if (Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace(getClass().getSimpleName() + "::mReassignShiftLoaderCallback::onLoadFinished");
			}

			handleReassignResult(conflictResult);
		}

		@Override
		public void onLoaderReset(Loader<ConflictResult> loader) {
		}
	};

	/**
	 * COMPLETE calls setOptionsMenuEnabled(true) before looking at the error type, so the publish item
	 * comes back after both success and failure. Statuses not listed here are ignored.
	 */
	private void handleReassignResult(ConflictResult result) {
		switch (result.getStatus()) {
			case ERROR:
				showErrorAlert(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
				break;

			// Both in-progress states send the same progress notice to the host.
			case SERVER_LOAD_IN_PROGRESS:
			case IN_PROGRESS:
				if (alertListener != null) {
					alertListener.onFragmentCreated(this);
				}
				break;

			case COMPLETE:
				setOptionsMenuEnabled(true);
				switch (result.getErrorType()) {
					case OK:
						if (alertListener != null) {
							Bundle alertArgs = new Bundle();
							// On success, result.note is passed to the host under the key "id".
							alertArgs.putString("id", result.note);
							alertListener.onFragmentStateSaved(this, alertArgs);
						}
						break;

					default:
						showErrorAlert(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
						break;
				}
				break;

			default:
		}
	}

	// returns true if shift.minutes + minutesScheduled > acaLimit or OT limits
	private boolean exceedsLimits() {
		// add minutes for only this shift
		final int minutesAdded = DateHelper.minutesBetween(
				shift.getStartDate(),
				shift.getEndDate(),
				UserContextManager.getManagerContext().getTimeZone());

		// Example: 2280 minutes already scheduled plus an 8-hour shift (480) gives 2760, which
		// exceeds an overtime limit of 2400, so the result is true. shift must be set, because its
		// dates are read directly.
		int minutesTotal = minutesScheduled + minutesAdded;

		// Either limit alone is enough; the check is strictly greater than, so a total equal to a
		// limit passes.
		return minutesTotal > acaLimitMinutes || minutesTotal > overtimeLimitMinutes;
	}

	private int countViolations() {
		// includes time off conflicts and is unavailable
		int violationCount = 0;
		violationCount += exceedsLimits() ? 1 : 0;
		violationCount += isUnavailable ? 1 : 0;
		violationCount += hasConflictingTimeOff ? 1 : 0;
		return violationCount;
	}

	private static void addPublishMenuItem(Menu menu) {
		// android.R.id.button2 is the id that onOptionsItemSelected and onPrepareOptionsMenu look
		// for.
		MenuItem publishItem = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
		androidx.core.view.MenuItemCompat.setShowAsAction(publishItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		publishItem.setTitle(R.string.publish);
	}

	private boolean canEditShift() {
		// Needs a loaded shift, the EditShiftOffers permission, and a start time strictly after
		// the current moment.
		return shift != null
				&& UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditShiftOffers)
				&& shift.getStartDate().compareTo(new Date()) > 0;
	}

	private void refreshPresenter() {
		if (presenter != null) {
			// The presenter's query is the request id, not the shift id.
			presenter.setQuery(requestId);
			presenter.reload(false);
		}
	}

	private void setOptionsMenuEnabled(boolean enabled) {

		// On tablets the flag is left unchanged and the menu is not invalidated, since onCreate
		// never turns on the options menu there. getActivity must be non-null here.
		if (!PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet)) {
			// add or remove accept button from action bar
			optionsMenuEnabled = enabled;
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * detailsFragment is not null-checked here; it is set in onCreateView. The final
	 * setOptionsMenuEnabled(true) lets the publish item show once details are filled in.
	 */
	private void pushResponseToDetails() {
		// Built with no backing response; only the fields set below carry data to the details
		// view.
		ManagerShiftDetailsFragment.FakeShiftOfferResponse offerResponse = new ManagerShiftDetailsFragment.FakeShiftOfferResponse((ShiftOfferResponse) null);

		offerResponse.setScheduledMinutes(minutesScheduled);
		offerResponse.acaLimit = acaLimitMinutes;
		offerResponse.overtimeLimit = overtimeLimitMinutes;
		offerResponse.isUnavailable = isUnavailable;
		offerResponse.hasTimeOffConflict = hasConflictingTimeOff;

		offerResponse.takerName = firstName;
		offerResponse.takerLastName = lastName;

		offerResponse.takerId = candidateId;
		offerResponse.takerLevel = candidateLevel;

		// The trailing true and the ShiftEdit mode are passed through to the details fragment as
		// they stand.
		detailsFragment.showOfferDetailsWithResponse(shift, offerResponse, ManagerShiftDetailsFragment.ViewMode.ShiftEdit, true);

		setOptionsMenuEnabled(true);
	}

	private void updateDetailsView() {
		if (detailsFragment != null) {
			// Called even when shift is null, so the details fragment also receives the empty
			// state.
			detailsFragment.showShiftDetails(shift, ownerLevel,true);
		}

		// The candidate data and the container's visibility are applied only once a shift exists.
		if (shift != null) {
			pushResponseToDetails();

			if (getView() != null) {
				getView().findViewById(R.id.manager_shift_edit_response_fragment)
						.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startReassignLoader(boolean forceTakeShift, boolean ignoreAvailability, boolean ignoreTimeOffConflict) {
		// Clears the menu flag first, so the publish item is gone while the request runs.
		setOptionsMenuEnabled(false);
		Bundle ldrArgs = ConflictLoader.createConflictArgs(requestId, versionId, candidateId, forceTakeShift, forceTakeShift, ignoreAvailability, ignoreTimeOffConflict);

		// restartLoader drops any earlier loader 101 and starts again with the new args, so only
		// the latest request reports to reassignLoaderCallbacks.
		getLoaderManager().restartLoader(101, ldrArgs, reassignLoaderCallbacks);
	}

	private void readArguments() {
		// A null bundle leaves every field as it was.
		if (arguments == null) {
			return;
		}

		shiftId = arguments.getString("id");
		candidateId = arguments.getString("id_2");
		requestId = arguments.getString("request_id");
		versionId = arguments.getString("version_id");

		// Missing keys fall back to -1 minutes, unlimited limits, unavailable = true and no
		// time-off conflict.
		minutesScheduled = arguments.getInt("minutes_scheduled", -1);
		acaLimitMinutes = arguments.getInt("acaLimit_minutes", Integer.MAX_VALUE);
		overtimeLimitMinutes = arguments.getInt("overtime_limit_minutes", Integer.MAX_VALUE);
		isUnavailable = arguments.getBoolean("is_unavailable", true);
		hasConflictingTimeOff = arguments.getBoolean("has_conflicting_time_off", false);

		firstName = arguments.getString("first_name");
		lastName = arguments.getString("last_name");
		candidateLevel = arguments.getString("candidate_level");
		ownerLevel = arguments.getString("owner_level");


		// The shift id and has_avatar (default false) set the first avatar; the candidate id and
		// has_avatar_2 (default true) set the second.
		detailsFragment.setOffererAvatar(shiftId, arguments.getBoolean("has_avatar", false), false);
		detailsFragment.setTakerAvatar(candidateId, arguments.getBoolean("has_avatar_2", true), true);
	}

	@Override
	protected void showError(Result loaderData, FragmentCallbacks listener) {
		// Errors from a FOREGROUND_ACTION load produce neither a log line nor an alert.
		if (loaderData.getSource() == RefreshTrigger.FOREGROUND_ACTION) {
			return;
		}

		if (Log2.isLevelEnabled(Log.ERROR)) {

			Log2.logVerbose(ManagerShiftEditResponseFragment.class.getSimpleName() + " - onLoadFinished" + " - failed - loader status (" + loaderData.getStatus() + ") : response status(" + loaderData.getErrorType() + ") : http(" + loaderData.getRetryCount() + ") : appCode(" + loaderData.getStatusCode() + ") : reason(" + loaderData.getSource() +")");
		}

		int errorTextId = 0;
		int errorButtonTextId = 0;
		String logKey = null;

		switch (loaderData.getErrorType()) {
			case HTTP_ERROR:
				int httpResponseCode = loaderData.getStatusCode();
				switch (httpResponseCode) {
					case HttpURLConnection.HTTP_NOT_FOUND:
					case HttpURLConnection.HTTP_CONFLICT:
						errorTextId = R.string.shift_edit_error_schedule_changed;

						// For timer, push and prune refreshes the button steps back; for other
						// triggers it is the plain failure button.
						if (loaderData.getSource() == RefreshTrigger.REFRESH_TIMER
								|| loaderData.getSource() == RefreshTrigger.PUSH
								|| loaderData.getSource() == RefreshTrigger.PRUNE) {
							errorButtonTextId = R.string.ok_failure_back_one_step;
						}
						else {
							errorButtonTextId = R.string.ok_failure;
						}

						logKey = "manager_edit_shift_schedule_changed";
						break;

					case HttpURLConnection.HTTP_FORBIDDEN:
						errorTextId =  R.string.no_permissions;
						errorButtonTextId = R.string.refresh_me_data;
						logKey = "manager_edit_shift_no_permissions";
						break;

					default:
						errorTextId = R.string.generic_processing_request_message;
						errorButtonTextId = R.string.ok_no_action;
						logKey = "manager_edit_shift_generic_processing";
						break;
				}

				break;

			case OK:
				break;

			default:
				errorTextId = R.string.generic_processing_request_message;
				errorButtonTextId = R.string.ok_no_action;
				logKey = "manager_edit_shift_generic_processing";
				break;
		}

		// Uses the listener passed in, not the field, though shiftLoadListener passes the field.
		if (listener != null && errorTextId != 0) {
			listener.onFragmentRequestSent(this, errorTextId, errorButtonTextId, logKey);
		}

	}

	// ***** shift loader callbacks
	private final ListEditListener<RosterResult> shiftLoadListener = new ListEditListener<RosterResult>() {

		@Override
		public void updateItem(RosterResult newData) {
			// Load errors arrive through updateItem and go straight to showError.
			showError(newData, listener);
		}

		@Override
		public void addItem(RosterResult newData) {
			// A successful load replaces the held shift before the host is told and the view is
			// redrawn.
			shift = newData.getShift();

			if (listener != null) {
				listener.onFragmentDataLoaded(ManagerShiftEditResponseFragment.this, newData.getSource());
			}

			updateDetailsView();
		}

		@Override
		public void removeItem(RosterResult newData) {
			if (listener != null) {
				// Tells the host whether a server load is still running; any other status hides
				// the progress.
				listener.onFragmentVisibilityChanged(ManagerShiftEditResponseFragment.this, newData.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
			}
		}

		@Override
		public void clear() {
		}
	};

	// ***** external use
	public void onLoadingChanged(boolean isLoading, boolean showProgress, boolean clearState) {
		// While loading, only live-update mode does anything: it creates the presenter or
		// reattaches shiftLoadListener to the existing one.
		if (isLoading) {
			if (liveUpdatesEnabled) {

				if (presenter == null) {
					presenter = new TextSearchLoader(this, shiftLoadListener);
				}
				else {
					presenter.setListener(shiftLoadListener);
				}
			}
		} else {
			// When loading ends, the details fragment is reset, and the fields are cleared only if
			// clearState is true.
			updateDetailsState(showProgress, clearState);
		}
	}

	public String getPersonName() {
		return TextUtils2.formatPersonName(firstName, lastName);
	}


	public void reassignShift() {
		// Sends the request with override flags taken from the current limit check and the two
		// conflict fields, without asking for confirmation.
		startReassignLoader(exceedsLimits(), hasConflictingTimeOff, isUnavailable);
	}


	// ***** external setters
	public void setShiftState(Bundle newArgs, RosterShift shift) {
		// A null newArgs keeps the previous bundle, so a new shift can be shown for the same
		// person.
		if (newArgs != null) {
			arguments = newArgs;
			readArguments();
		}

		if (arguments != null) {
			// In live-update mode the shift parameter is ignored and the presenter reloads by
			// request id instead.
			if (liveUpdatesEnabled) {
				refreshPresenter();
			} else {
				this.shift = shift;
				updateDetailsView();
			}
		}
	}


	// ***** fragment lifecycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Restores the saved bundle before super, once onCreateView has set detailsFragment, which
		// readArguments needs.
		if (savedInstanceState != null) {
			arguments = savedInstanceState.getBundle("bundleArgs");

			readArguments();
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity) {
		try {
			// The host must implement both interfaces; otherwise attaching fails with a
			// ClassCastException that names the missing one.
			listener = (FragmentCallbacks) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implement " + FragmentCallbacks.class.getSimpleName());
		}

		try {
			alertListener = (FragmentLifecycleListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implement " + FragmentLifecycleListener.class.getSimpleName());
		}

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// only use the accept button for smaller screens
		setHasOptionsMenu(!PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet));

		// liveUpdatesEnabled has already been set by onInflate at this point, so the presenter is
		// created only for live-update layouts.
		super.onCreate(savedInstanceState);

		if (presenter == null && liveUpdatesEnabled) {
			presenter = new TextSearchLoader(this, shiftLoadListener);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item is added only when the menu is enabled and the shift can still be edited.
		if (optionsMenuEnabled && canEditShift()) {
			addPublishMenuItem(menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.manager_shift_offer_response_fragment, container, false);

		// The child must be in the inflated layout; a missing child makes the next line throw.
		detailsFragment = (ManagerShiftDetailsFragment) getChildFragmentManager().findFragmentById(R.id.manager_shift_details_fragment_from_response);
		detailsFragment.setMode(ManagerShiftDetailsFragment.ViewMode.ShiftEdit);

		// The child's positive button follows the same path as the publish item.
		detailsFragment.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitResponse();
			}
		});

		return result;
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		// attrs is null when the fragment is not inflated from XML; liveUpdatesEnabled then stays
		// false.
		if (attrs != null) {
			// this happens before onCreate, etc
			TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);

			// index of the live updates attribute in FragmentArguments
			liveUpdatesEnabled = a.getBoolean(2, true);

			// Releases the TypedArray once its value has been read.
			a.recycle();
		}

		super.onInflate(context, attrs, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Only the publish item is handled here; everything else goes to super.
			case android.R.id.button2:
				submitResponse();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Adds or removes the item so it matches the current flag after
		// supportInvalidateOptionsMenu.
		MenuItem publishItem = menu.findItem(android.R.id.button2);

		if (optionsMenuEnabled && canEditShift()) {
			if (publishItem == null) {
				addPublishMenuItem(menu);
			}
		} else if (publishItem != null) {
			menu.removeItem(android.R.id.button2);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved while no bundle has been set, so onActivityCreated then reads a null
		// bundle and keeps the defaults.
		if (arguments != null)
			outState.putBundle("bundleArgs", arguments);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		// In live-update mode the view is redrawn from whatever shift is held each time the
		// fragment starts.
		if (liveUpdatesEnabled) {
			updateDetailsView();
		}
		super.onStart();
	}

}
