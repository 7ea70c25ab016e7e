/*
 * Shows a manager's view of one time-off request, passing the intent's person_id, request_id and
 * has_avatar to the fragment on every creation. The Back key first cancels a pending decision and
 * returns to the details view before it can close the screen. The fragment reports through the
 * FragmentDismissListener callbacks, which show or hide the progress indicator, release the
 * orientation and show alerts, while alert button codes end the screen through handleRefreshAction
 * and closeWithResult.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentDismissListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.ManagerTimeOffDetailsFragment;

public class ManagerTimeOffDetailsActivity extends BaseActivity
		implements FragmentDismissListener {

	private ManagerTimeOffDetailsFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_time_off_details_activity);

		fragment = (ManagerTimeOffDetailsFragment)getSupportFragmentManager()
				.findFragmentById(R.id
				.manager_time_off_details_fragment);

		// Unlike the shift offer screens, this copy also runs on recreation, so the fragment is
		// re-seeded from the launch extras each time.
		Bundle bundle = new Bundle();
		Intent intent = getIntent();

		bundle.putString("person_id", intent.getStringExtra("person_id"));
		bundle.putString("request_id", intent.getStringExtra("request_id"));
		bundle.putBoolean("has_avatar", intent
				.getBooleanExtra("has_avatar", false));

		fragment.restoreState(bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the details view before leaving the screen
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()
				== 0) && (!fragment.isShowingDetails())) {
			// Reached only on the first press (repeat count 0) while details are not showing;
			// returning true consumes the key so the activity stays open.
			fragment.cancelDecision();
			return true;
		}

		return super.onKeyDown(keyCode, event);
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

	@Override
	protected void handleRefreshAction(int code) {
		super.handleRefreshAction(code);

		// ok_failure finishes without a result, while request_outdated_button and ok_no_action
		// return an extra through closeWithResult.
		if (code == R.string.ok_failure) {
			finish();
		} else if (code == R.string.request_outdated_button) {
			closeWithResult("refresh_list_needed");
		} else if (code == R.string.ok_no_action) {
			closeWithResult("noActionNeeded");
		}
	}

	/**
	 * Keys are matched with equals, so case must match exactly; "refresh_list_needed" gives
	 * RESULT_OK with that extra set to true, and any other string gives RESULT_CANCELED. The
	 * screen finishes either way.
	 */
	private void closeWithResult(String resultKey) {
		Intent intent = new Intent();

		if (resultKey.equals("refresh_list_needed") ||
				resultKey.equals("refreshElementNeeded") ||
				resultKey.equals("noActionNeeded")) {
			intent.putExtra(resultKey, true);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}

		finish();
	}

	@Override
	public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger viewState) {
		hideProgressIndicator();
	}

	@Override
	public void onFragmentSectionChanged(Fragment fragment,
												 SectionController
												 .HomeSection newSection) {
		// Nothing to do here...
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
		hideProgressIndicator();
		unlockOrientation();

		// A title of -1 means no alert is shown; progress and orientation are still released.
		if (title != -1) {
			showAlertWithTitle(R.string.time_off,
					title, alertTitle, alertMsg);
		}
	}

	@Override
	public void onFragmentRequestSent(Fragment fragment,
									  int title,
									  int alertTitle,
									  String alertMsg) {
		hideProgressIndicator();
		// The orientation is not released here, unlike onFragmentItemUpdated.
		showAlertWithTitle(R.string.time_off, title, alertTitle, alertMsg);
	}

	@Override
	public void onFragmentViewCreated(View view,
									  Fragment fragment,
									  Bundle savedInstanceState,
									  boolean rightDrawerChanged,
									  boolean leftDrawerChanged) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentStateSaved(Fragment fragment, Bundle bundle) {
		// Only clears progress and orientation; unlike the shift offer screens, a saved state does
		// not close this one.
		hideProgressIndicator();
		unlockOrientation();
	}

	@Override
	public void onFragmentStarted(Fragment fragment) {

	}

	@Override
	public void onFragmentResumed(Fragment fragment) {

	}

	@Override
	public void onFragmentDismissed(Fragment fragment) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentItemSelected(Fragment fragment, String message,
										int positiveResult,
										 int negativeResult,
										 String format) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentHiddenChanged(Fragment fragment, boolean isHidden) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment, boolean
			isVisible) {
		// Shows progress for any visibility change; onFragmentDataLoaded and the alert callbacks
		// hide it again.
		showProgressIndicator();
	}

	@Override
	public void onFragmentTitleChanged(Fragment fragment, String title) {

	}

	@Override
	public void onFragmentDialogShown(Fragment fragment,
									  int title,
									  int subtitle,
									  String message) {
		hideProgressIndicator();
		unlockOrientation();
		showOkAlert(title, subtitle, message);
	}

	@Override
	public void onFragmentPromptAnswered(Fragment fragment,
										 int title,
										 String subtitle,
										 String message) {
		hideProgressIndicator();
		unlockOrientation();

		showTitledAlert(title, subtitle, message);
	}
}
