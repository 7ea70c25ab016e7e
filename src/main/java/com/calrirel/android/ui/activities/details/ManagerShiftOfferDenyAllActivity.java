/*
 * Hosts the deny-all fragment for one shift offer request and turns its submit step into a single
 * "Deny all" action-bar item. onCreate copies the launching intent's id, request_id and has_avatar
 * extras into a bundle for the fragment, which then reports progress through the
 * ScheduleFragmentListener callbacks. Those callbacks set the menuEnabled flag, which together
 * with fragment.canDeny() decides whether the item exists, and they also show or hide the progress
 * indicator and orientation state. The screen ends through closeWithResult, which returns a
 * boolean extra that the calling details screen reads to decide what to refresh.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.ScheduleFragmentListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.ManagerShiftOfferDenyAllFragment;

/**
 * Provides an interface to deny a Shift Offer Request from a Manager's
 * perspective.
 */
public class ManagerShiftOfferDenyAllActivity extends BaseActivity
		implements ScheduleFragmentListener {

	/**
	 * Found in the layout rather than created here, so every menu and callback method that
	 * dereferences it relies on the layout declaring a fragment with this id.
	 */
	private ManagerShiftOfferDenyAllFragment fragment;

	/**
	 * Starts true, is cleared when the fragment resumes, and is set again once data loads or an
	 * alert result arrives, so the deny item stays hidden while a load or submission is in flight.
	 */
	private boolean menuEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_shift_offer_deny_all_activity);

		fragment = (ManagerShiftOfferDenyAllFragment)getSupportFragmentManager()
				.findFragmentById(R.id
				.manager_shift_offer_deny_all_fragment_layout);

		// Only a fresh launch seeds the fragment from the intent; after recreation the fragment is
		// not overwritten with the launch extras.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();

			bundle.putString("id", intent.getStringExtra("id"));
			bundle.putString("request_id", intent.getStringExtra
					("request_id"));
			// A missing has_avatar extra defaults to false, while missing string extras arrive as
			// null.
			bundle.putBoolean("has_avatar", intent
					.getBooleanExtra("has_avatar", false));

			fragment.restoreState(bundle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.button2 is reused as the id of the item added in addDenyAllMenuItem, so
		// this check and the findItem/removeItem calls must all use the same id.
		if (item.getItemId() == android.R.id.button2) {
			fragment.submitDeny();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Reconciles the current menu instead of rebuilding it: the item is added only if absent
		// and removed only if present, so repeated invalidations never add it twice.
		MenuItem denyItem = menu.findItem(android.R.id.button2);

		if (menuEnabled && fragment.canDeny()) {
			if (denyItem == null) {
				addDenyAllMenuItem(menu);
			}
		} else {
			if (denyItem != null) {
				menu.removeItem(android.R.id.button2);
			}

		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (menuEnabled && fragment.canDeny()) {
			addDenyAllMenuItem(menu);
		}

		return true;
	}

	/**
	 * The item is added with no title, which is then set from the string resource;
	 * SHOW_AS_ACTION_IF_ROOM lets the bar move it into overflow when space is short.
	 */
	private static void addDenyAllMenuItem(Menu menu) {
		MenuItem denyAllMenuItem = menu.add(Menu.NONE, android.R.id.button2,
				Menu.NONE, null);

		MenuItemCompat.setShowAsAction(denyAllMenuItem,
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		denyAllMenuItem.setTitle(R.string.deny_all);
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
	 * request_outdated_button and ok_failure both ask the caller to refresh its list, ok_no_action
	 * reports that nothing changed, and any other code gets only the base handling.
	 */
	@Override
	protected void handleRefreshAction(int code) {
		super.handleRefreshAction(code);

		if (code == R.string.request_outdated_button || code == R
				.string.ok_failure) {
			closeWithResult("refresh_list_needed");
		} else if (code == R.string.ok_no_action) {
			closeWithResult("noActionNeeded");
		}
	}

	/**
	 * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which is where
	 * the new flag takes effect.
	 */
	private void setMenuEnabled(boolean enabled) {
		menuEnabled = enabled;
		invalidateOptionsMenu();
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
		// Nothing to do here...
	}

	@Override
	public void onFragmentItemUpdated(Fragment fragment,
									  int title,
									  int alertTitle,
									  String alertMsg) {
		// Re-enables the menu, hides progress and calls unlockOrientation before showing the
		// alert, after applyRotationOrientation was called in onFragmentCreated.
		setMenuEnabled(true);
		hideProgressIndicator();
		unlockOrientation();
		showAlertWithTitle(R.string.shift_offer, title,
				alertTitle, alertMsg);
	}

	@Override
	public void onFragmentSwitched(Fragment fragment, String viewId, String
			secondaryId, boolean hasAvatar) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger viewState) {
		setMenuEnabled(true);
	}

	@Override
	public void onFragmentFormSubmitted(Fragment fragment,
											  String parentId,
											  String entityId, String
														parentId2,
											  String entityId2,
											  boolean hasAvatarParent, boolean
													  hasAvatarList) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentSectionChanged(Fragment fragment,
												 SectionController
												 .HomeSection newSection) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentRequestSent(Fragment fragment,
									  int title,
									  int alertTitle,
									  String alertMsg) {
		setMenuEnabled(true);
		showAlertWithTitle(R.string.shift_offer, title, alertTitle, alertMsg);
	}

	@Override
	public void onFragmentStateSaved(Fragment fragment, Bundle bundle) {
		setMenuEnabled(true);
		hideProgressIndicator();
		unlockOrientation();

		// A saved state ends the screen with refreshElementNeeded so the caller reloads just this
		// request.
		closeWithResult("refreshElementNeeded");
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment,
											boolean isVisible) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
		// The item is hidden from here until onFragmentDataLoaded or an alert callback sets the
		// flag again.
		setMenuEnabled(false);
	}

	@Override
	public void onFragmentStarted(Fragment fragment) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentTitleChanged(Fragment fragment, String title) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentViewCreated(View view, Fragment fragment,
									  Bundle savedInstanceState, boolean
													  rightDrawerChanged,
									  boolean leftDrawerChanged) {
		// Nothing to do here...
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
	public void onFormCancelled() {
		// Nothing to do here...
	}

	@Override
	public void onFragmentHiddenChanged(Fragment fragment, boolean isHidden) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentItemSelected(Fragment fragment,
												String message,
												int positiveResult,
												int negativeResult,
												String format) {
		// Nothing to do here...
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

	/**
	 * Accepts only the three known keys, compared case-insensitively, and returns the key itself
	 * as a true boolean extra under RESULT_OK; for example "refresh_list_needed" yields extra
	 * refresh_list_needed=true. Any other key gives RESULT_CANCELED with an empty intent, and the
	 * activity finishes in both cases.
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
}
