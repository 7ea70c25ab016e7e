/*
 * Lets a manager answer one shift offer request as a second step opened from the details screen.
 * onCreate passes two sets of id, request id and avatar flag from the intent to the fragment and
 * asks it to refresh the offer on every creation. A single action-bar item submits the response;
 * it appears only while menuEnabled is true and the fragment reports both canEditOffer() and
 * isSecondPhase(), and its title reads approve or deny. Alert button codes handled in
 * handleRefreshAction and onOkAction either close the screen through closeWithResult, reload the
 * offer, or submit an approval.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.ManagerShiftOfferResponseFragment;

/**
 * Provides an interface to respond to an individual Shift Offer Request from a
 * Manager's perspective.
 */
public class ManagerShiftOfferResponseActivity extends BaseActivity
		implements FragmentCallbacks, FragmentLifecycleListener {

	private ManagerShiftOfferResponseFragment fragment;

	/**
	 * Cleared when the fragment resumes and just before submitApproval; set again when an update,
	 * dialog or prompt result arrives.
	 */
	private boolean menuEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_shift_offer_response_activity);

		fragment = (ManagerShiftOfferResponseFragment)getSupportFragmentManager()
				.findFragmentById(R.id
				.manager_shift_offer_response_activity_ids_request_info_layout);

		// Only a fresh launch copies the intent extras; both the first and second id sets must be
		// present for the fragment to know which two records the response concerns.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			Intent intent = getIntent();

			bundle.putString("id", intent.getStringExtra("id"));
			bundle.putString("id_2", intent.getStringExtra("id_2"));
			bundle.putString("request_id",
					intent.getStringExtra("request_id"));
			bundle.putString("request_id_2", intent.getStringExtra
					("request_id_2"));
			bundle.putBoolean("has_avatar", intent
					.getBooleanExtra("has_avatar", false));
			bundle.putBoolean("has_avatar_2", intent
					.getBooleanExtra("has_avatar_2", false));

			fragment.restoreState(bundle);
		}

		// Runs on fresh launches and recreations alike; the request_outdated_button_no_action path
		// calls it again with true.
		fragment.refreshOfferRequest(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.button2) {
			fragment.submitResponse();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Same id as the item addApproveMenuItem adds; the item is added or removed only as
		// needed, so repeated calls keep at most one.
		MenuItem response = menu.findItem(android.R.id.button2);


		// Show the response menu item in the action bar
		if (menuEnabled && fragment.canEditOffer() && fragment
				.isSecondPhase()) {
			if (response == null) {
				addApproveMenuItem(menu);
			}
		} else {
			if (response != null) {
				menu.removeItem(android.R.id.button2);
			}
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Only add the response menu item if necessary
		if (menuEnabled && fragment.canEditOffer() && fragment
				.isSecondPhase()) {
			addApproveMenuItem(menu);
		}

		return true;
	}

	private void addApproveMenuItem(Menu menu) {
		MenuItem accept = menu.add(Menu.NONE, android.R.id.button2,
				Menu.NONE, null);

		MenuItemCompat.setShowAsAction(accept,
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// The title is chosen from isPhaseTwoApprove() when the item is added; an item already in
		// the menu keeps its title through onPrepareOptionsMenu.
		accept.setTitle(fragment.isPhaseTwoApprove() ? R.string
				.approve : R.string.deny);
	}

	private void invalidateMenu() {
		invalidateOptionsMenu();
	}

	private void setMenuEnabled(boolean enabled) {
		menuEnabled = enabled;
		invalidateMenu();
	}

	private void resetFragment() {
		if (fragment != null) {
			fragment.showOfferDetails();
		}
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();

		// Hide the title bar's title and subtitle
		if (titleBar != null) {
			titleBar.setTitleEnabled(false);
			titleBar.setSubtitleEnabled(false);
		}
	}

	/**
	 * request_outdated_button and ok_failure return refresh_list_needed, ok_no_action returns
	 * noActionNeeded, ok_failure_back_one_step returns refreshElementNeeded so the details screen
	 * reloads, and request_outdated_button_no_action keeps the screen open, refreshing the offer
	 * and switching the fragment back to its details view.
	 */
	@Override
	protected void handleRefreshAction(int code) {
		super.handleRefreshAction(code);

		if (code == R.string.request_outdated_button || code == R
				.string.ok_failure) {
			closeWithResult("refresh_list_needed");
		} else if (code == R.string.ok_no_action) {
			closeWithResult("noActionNeeded");
		} else if (code == R.string.ok_failure_back_one_step) {
			closeWithResult("refreshElementNeeded");
		} else if (code == R.string.request_outdated_button_no_action) {
			if (fragment != null) {
				fragment.refreshOfferRequest(true);
			}

			resetFragment();
		}
	}

	@Override
	protected void onOkAction(int code) {
		// Disabling the menu first hides the response item while the approval is submitted; the
		// base handling still runs for every code afterwards.
		if (code == R.string.approve_overtime_button) {
			setMenuEnabled(false);

			fragment.submitApproval();
		}

		super.onOkAction(code);
	}

	/**
	 * Same rules as the deny-all screen: three keys matched case-insensitively become a true extra
	 * under RESULT_OK, anything else gives RESULT_CANCELED, and the screen always finishes.
	 */
	private void closeWithResult(String resultKey) {
		Intent intent = new Intent();

		if (resultKey.compareToIgnoreCase("refresh_list_needed") ==
				0 || resultKey.compareToIgnoreCase(
				"refreshElementNeeded") == 0 || resultKey
				.compareToIgnoreCase("noActionNeeded") == 0) {
			intent.putExtra(resultKey, true);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}

		finish();
	}

	@Override
	public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger
			viewState) {

	}

	@Override
	public void onFragmentSectionChanged(Fragment fragment,
												 SectionController
												 .HomeSection newSection) {

	}

	@Override
	public void onFragmentCreated(Fragment fragment) {
		applyRotationOrientation();
		showProgressIndicator();
	}

	@Override
	public void onFragmentActionSelected(Fragment fragment,
										 int action,
										 int title,
										 int confirmMsg,
										 String entityId) {

		// The confirmation alert is shown through the base class with an "are you sure" title,
		// carrying the fragment's action, title, message and entity id.
		showStandardAlert(R.string.are_you_sure, action, title, confirmMsg,
				entityId);
	}

	@Override
	public void onFragmentItemUpdated(Fragment fragment,
									  int title,
									  int alertTitle,
									  String alertMsg) {

		setMenuEnabled(true);
		hideProgressIndicator();
		unlockOrientation();
		showAlertWithTitle(R.string.manager_shift_offer_response, title,
				alertTitle, alertMsg);
	}

	@Override
	public void onFragmentRequestSent(Fragment fragment,
									  int title,
									  int alertTitle,
									  String alertMsg) {
		// Unlike the other alert callbacks, this one leaves the menu flag, progress indicator and
		// orientation unchanged.
		showAlertWithTitle(R.string.shift_offer, title, alertTitle, alertMsg);
	}

	@Override
	public void onFragmentStateSaved(Fragment fragment, Bundle bundle) {
		hideProgressIndicator();
		unlockOrientation();

		// Returns refreshElementNeeded, which the details screen handles by restarting its
		// presenter instead of closing.
		closeWithResult("refreshElementNeeded");
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
		setMenuEnabled(false);
	}

	@Override
	public void onFragmentStarted(Fragment fragment) {
		// Re-runs onPrepareOptionsMenu without touching menuEnabled, so the item follows the
		// fragment's current edit and phase state.
		invalidateMenu();
	}

	@Override
	public void onFragmentDialogShown(Fragment fragment,
									  int title,
									  int subtitle,
									  String message) {
		setMenuEnabled(true);
		hideProgressIndicator();
		unlockOrientation();

		showOkAlert(title, subtitle, message);
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment, boolean
			isVisible) {

	}

	@Override
	public void onFragmentItemSelected(Fragment fragment, String message,
										int positiveResult,
										 int negativeResult,
										 String format) {

		showMessageAlertDefault(R.string.are_you_sure, message,
				positiveResult, negativeResult, format);
	}

	@Override
	public void onFragmentPromptAnswered(Fragment fragment,
										 int title,
										 String subtitle,
										 String message) {
		setMenuEnabled(true);
		hideProgressIndicator();
		unlockOrientation();

		showTitledAlert(title, subtitle, message);
	}
}
