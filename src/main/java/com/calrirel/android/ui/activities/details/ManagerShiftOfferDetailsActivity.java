/*
 * Shows one shift offer request to a manager and routes the fragment's follow-up actions to two
 * child screens: onFragmentSwitched opens the deny-all screen with request code 1002 and
 * onFragmentFormSubmitted opens the response screen with 1003. onActivityResult reads the boolean
 * extra those screens return and either forwards it to this screen's own caller and finishes, or
 * restarts the fragment's presenter to reload. The fragment also serves as the drawer model, and
 * updateFragmentState keeps the drawers and options menu in step with fragment.canEdit().
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.ScheduleFragmentListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.fragments.ManagerShiftOfferDetailsFragment;

/**
 * Shows the details of a Shift Offer Request from a Manager's perspective.
 */
public class ManagerShiftOfferDetailsActivity extends DrawerActivity
		implements ScheduleFragmentListener {

	private ManagerShiftOfferDetailsFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_shift_offer_details_activity);
		settingsDrawerEnabled = false;

		fragment = (ManagerShiftOfferDetailsFragment)getSupportFragmentManager()
				.findFragmentById(R.id
				.manager_shift_edit_details_fragment);

		if (savedInstanceState == null) {
			// A fresh launch starts from false, so the first updateFragmentState that sees
			// canEdit() true rebuilds the drawers.
			useActivityDrawer = false;

			Bundle bundle = new Bundle();
			Intent intent = getIntent();

			bundle.putString("id", intent.getStringExtra("id"));
			bundle.putString("request_id", intent.getStringExtra
					("request_id"));
			bundle.putBoolean("has_avatar", intent
					.getBooleanExtra("has_avatar", false));

			fragment.restoreState(bundle);
		} else {
			// On recreation the intent is not re-read; the presenter is restarted and the drawer
			// and menu state is synced again instead.
			fragment.startPresenter();

			updateFragmentState();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Handles only RESULT_OK from the two child screens launched here. Example: the response
		// screen closing with refreshElementNeeded matches neither extra below, so the presenter
		// restarts and the details reload in place; refresh_list_needed or noActionNeeded is
		// passed on unchanged to this screen's caller and the screen finishes.
		if (((requestCode == 1003) ||
				(requestCode == 1002)) &&
				(resultCode == RESULT_OK)) {
			if (data.getBooleanExtra("refresh_list_needed", false)) {
				Intent refreshList = new Intent();
				refreshList.putExtra("refresh_list_needed", true);

				setResult(RESULT_OK, refreshList);
				finish();
			} else if (data.getBooleanExtra("noActionNeeded", false)) {
				Intent noActionList = new Intent();
				noActionList.putExtra("noActionNeeded", true);

				setResult(RESULT_OK, noActionList);
				finish();
			} else {
				fragment.startPresenter();
			}
		} else {
			// Other request codes, and canceled results from the children, go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();

		// Only hide the title bar's title and subtitle while the right
		// drawer is closed
		if (isRightDrawerClosed()) {
			if (titleBar != null) {
				titleBar.setTitleEnabled(false);
				titleBar.setSubtitleEnabled(false);
			}
		}
	}

	@Override
	protected void handleRefreshAction(int code) {
		super.handleRefreshAction(code);

		// ok_failure finishes without calling setResult, so the caller receives the default
		// RESULT_CANCELED.
		if (code == R.string.ok_failure) {
			finish();
		}
	}

	/**
	 * The hosted fragment itself is returned as the SectionController the drawers are built from.
	 */
	@Override
	public SectionController createDrawerModel() {
		return fragment;
	}


	@Override
	public void onFragmentSwitched(Fragment fragment, String viewId,
								   String secondaryId, boolean hasAvatar) {
		Intent intent = new Intent(this,
				ManagerShiftOfferDenyAllActivity.class);

		// viewId is sent as request_id and secondaryId as id, the keys the deny-all screen copies
		// into its fragment.
		intent.putExtra("request_id", viewId);
		intent.putExtra("id", secondaryId);
		intent.putExtra("has_avatar", hasAvatar);

		startActivityForResult(intent, 1002);
	}

	@Override
	public void onFragmentCreated(Fragment fragment) {

	}

	@Override
	public void onFragmentActionSelected(Fragment fragment,
										 int action,
										 int title,
										 int confirmMsg,
										 String entityId) {

	}

	@Override
	public void onFragmentItemUpdated(Fragment fragment,
									  int title,
									  int alertTitle,
									  String alertMsg) {

	}

	@Override
	public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger viewState) {
		// A load can change the fragment's edit state, so drawers and menu are synced before the
		// progress indicator is hidden.
		updateFragmentState();
		hideProgressIndicator();
	}

	@Override
	public void onFragmentFormSubmitted(Fragment fragment,
											  String parentId, String
														entityId,
											  String parentId2, String entityId2,
											  boolean hasAvatarParent,
											  boolean hasAvatarList) {
		Intent intent = new Intent(this, ManagerShiftOfferResponseActivity
				.class);

		// Maps the two id pairs onto the keys the response screen reads: parentId to request_id,
		// entityId to request_id_2, parentId2 to id and entityId2 to id_2.
		intent.putExtra("request_id", parentId);
		intent.putExtra("request_id_2", entityId);
		intent.putExtra("id", parentId2);
		intent.putExtra("id_2", entityId2);
		intent.putExtra("has_avatar", hasAvatarParent);
		intent.putExtra("has_avatar_2", hasAvatarList);

		startActivityForResult(intent, 1003);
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
		updateFragmentState();
		hideProgressIndicator();
		showAlertWithTitle(R.string.shift_offer, title, alertTitle, alertMsg);
	}

	@Override
	public void onFragmentStateSaved(Fragment fragment, Bundle bundle) {

	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment,
	                                        boolean isVisible) {
		// Shows progress for any visibility change, whether isVisible is true or false;
		// onFragmentDataLoaded and onFragmentRequestSent hide it again.
		showProgressIndicator();
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {

	}

	@Override
	public void onFragmentStarted(Fragment fragment) {
		updateFragmentState();
	}

	@Override
	public void onFragmentTitleChanged(Fragment fragment, String title) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentViewCreated(View view, Fragment fragment,
	                                  Bundle savedInstanceState,
									  boolean rightDrawerChanged, boolean
													  leftDrawerChanged) {
		// Nothing to do here...
	}

	@Override
	public void onFragmentDialogShown(Fragment fragment,
									  int title,
									  int subtitle,
									  String message) {
		// Nothing to implement here...
	}

	@Override
	public void onFormCancelled() {
		// Nothing to do here...
	}

	@Override
	public void onFragmentHiddenChanged(Fragment fragment, boolean isHidden) {
		// Nothing to implement here...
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

	}

	/**
	 * Example: with useActivityDrawer false and canEdit() true, changeDrawers is true, the flag
	 * becomes true and setupDrawers(false) runs; a second call with canEdit() still true skips the
	 * rebuild. The options menu is invalidated on every call either way.
	 */
	private void updateFragmentState() {
		// Rebuild the drawers only when the fragment's edit state changed
		boolean changeDrawers = useActivityDrawer !=
				fragment.canEdit();

		useActivityDrawer = fragment.canEdit();

		if (changeDrawers) {
			setupDrawers(false);
		}

		invalidateOptionsMenu();
	}
}
