/*
 * Hosts EditAvailabilityFragment for one availability entry and builds its arguments from intent
 * extras and PmApplication session data. When launched with list_to_details, onCreate postpones
 * the enter transition. The data-loaded, request-sent or visibility callbacks then start it.
 * finishAfterTransition sets resultSet, so the shared-element callback empties its mapping on
 * exit. After a user data update, the screen closes itself if the session reports no tertiary
 * entries. Any saved state closes it with result code 100.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.CoreActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.details.EditAvailabilityFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class EmployeeAvailabilityDetailsActivity extends CoreActivity implements
		FragmentCallbacks, FragmentLifecycleListener {

	/**
	 * Set only in finishAfterTransition when opened from the list; the shared-element callback
	 * reads it.
	 */
	private boolean resultSet;
	private boolean openedFromList;
	/**
	 * Becomes true when the fragment first reports visible, which stops later data and request
	 * callbacks from starting the transition.
	 */
	private boolean readyToReturn;

	private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
		@Override
		public void onMapSharedElements(List<String> names,
				Map<String, View> elements) {
			// Once the result is set, no views are mapped as shared elements for the exit.
			if (resultSet) {
				names.clear();
				elements.clear();
			}
		}
	};

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		if (titleBar != null) {
			titleBar.setTitleEnabled(false);
			titleBar.setSubtitleEnabled(false);
		}
	}

	@Override
	public void onUserDataUpdated() {
		runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Void, Void, Long>() {

					protected Long doInBackground(Void... params) {
						return 0L;
					}

					protected void onPostExecute(Long result) {
						// Runs after a background step that only returns 0. A null session skips
						// the check. An empty tertiary entry list finishes through
						// finishAfterTransition, which also sets the result when opened from the
						// list.
						if (PmApplication.getSessionData() != null
								&& PmApplication.getSessionData().getTertiaryEntries().isEmpty()) {
							finishAfterTransition();
						}
					}

				}.execute();
			}
		});
		super.onUserDataUpdated();
	}

	@Override
	public void onFragmentActionSelected(Fragment fragment,
			int remoteRequestCode, int dialogTitle, int dialogMessage, String tag) {
	}

	@Override
	public void onFragmentCreated(Fragment fragment) {
		// Locks rotation and shows progress. The dialog, item-updated, prompt and state-saved
		// callbacks release both.
		applyRotationOrientation();
		showProgressIndicator();
	}

	@Override
	public void onFragmentDataLoaded(Fragment fragment,
			RefreshTrigger refreshTrigger) {
		if (openedFromList) {
			setEnterSharedElementCallback(sharedElementCallback);
		}
		if (!readyToReturn && openedFromList) {
			ViewUtils.startPostponedEnterTransition(this);
		}
	}

	@Override
	public void onFragmentDialogShown(Fragment fragment, int dialogTitle,
			int dialogMessage, String tag) {
		hideProgressIndicator();
		unlockOrientation();
		showOkAlert(dialogTitle, dialogMessage, tag);
	}

	@Override
	public void onFragmentItemSelected(Fragment fragment, String type, int targetIndex,
			int sourceIndex, String tag) {
	}

	@Override
	public void onFragmentItemUpdated(Fragment fragment, int entityName,
			int dialogTitle, String tag) {
		hideProgressIndicator();
		unlockOrientation();
		// An entityName of -1 shows nothing. A dialogTitle of -1 gives an OK alert titled
		// availability, and refresh_me_data gives a titled alert. Other values only release
		// progress and orientation.
		if (entityName != -1) {
			if (dialogTitle == -1) {
				showOkAlert(R.string.availability, entityName, tag);
			} else if (dialogTitle == R.string.refresh_me_data) {
				showAlertWithTitle(R.string.availability, entityName,
						R.string.refresh_me_data, tag);
			}
		}
	}

	@Override
	public void onFragmentPromptAnswered(Fragment fragment,
			int remoteRequestCode, String title, String tag) {
		// Only releases progress and orientation; no alert is shown for the answer.
		hideProgressIndicator();
		unlockOrientation();
	}

	@Override
	public void onFragmentRequestSent(Fragment fragment, int dialogTitle,
			int dialogMessage, String tag) {
		if (!readyToReturn && openedFromList) {
			ViewUtils.startPostponedEnterTransition(this);
		}
		showAlertWithTitle(R.string.details, dialogTitle, dialogMessage, tag);
	}

	@Override
	public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection mSection) {
	}

	@Override
	public void onFragmentStateSaved(Fragment fragment, Bundle data) {
		hideProgressIndicator();
		unlockOrientation();

		// Any saved state ends the screen with result code 100 and no data intent, whether or not
		// it was opened from the list.
		setResult(100, null);
		finish();
	}

	@Override
	public void onFragmentStarted(Fragment fragment) {
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
		if (visible) {
			readyToReturn = true;
			if (openedFromList) {
				ViewUtils.startPostponedEnterTransition(this);
			}
		}
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
	}

	@Override
	protected void handleRefreshAction(int remoteRequestCode) {
		super.handleRefreshAction(remoteRequestCode);
		if (remoteRequestCode == R.string.ok_failure) {
			finish();
		}
	}

	@Override
	public void finishAfterTransition() {
		// resultSet is set before super.finishAfterTransition so the shared-element callback
		// already sees it.
		if (openedFromList) {
			resultSet = true;
			setResult(RESULT_OK, new Intent());
		}
		super.finishAfterTransition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the transition is postponed first.
		openedFromList = getIntent().getBooleanExtra("list_to_details", false);
		if (openedFromList) {
			ViewUtils.postponeEnterTransition(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_details_activity);
		// Held only in this local. After onCreate, the activity calls nothing on the fragment and
		// only receives its callbacks.
		EditAvailabilityFragment detailsFragment = (EditAvailabilityFragment) getSupportFragmentManager()
				.findFragmentByTag("details");
		if (detailsFragment == null) {
			Intent intent = getIntent();
			String idToShow = intent.getStringExtra("id");
			String name = intent.getStringExtra("name");
			String businessUnitId = intent.getStringExtra("business_unit_id");
			// index is -1 when the extra is missing.
			int index = intent.getIntExtra("index", -1);
			// True with more than one business, or with exactly one business that has more than
			// one unit. One business with 2 units gives true; one business with 1 unit, or no
			// businesses, gives false. Session data is read here without a null check.
			boolean shouldShowBusinessListTitle = (PmApplication.getSessionData().getBusinesses().size() > 1 || (PmApplication.getSessionData().getBusinesses().size() == 1 && PmApplication.getSessionData().getBusinesses().get(0).businessUnits.size() > 1));
			detailsFragment = EditAvailabilityFragment.newInstance(idToShow, name, businessUnitId,
					index, shouldShowBusinessListTitle, PmApplication.getSessionData().canEditAvailabilities());
			detailsFragment.setUseLoader(!embedded);
		}
		detailsFragment.setDataListener(this);
		detailsFragment.setHostCallbacks(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.details_fragment_stub, detailsFragment, "details");
		ft.commit();
		// Attaches the fragment before onCreate returns.
		getSupportFragmentManager().executePendingTransactions();
		if (openedFromList) {
			setEnterSharedElementCallback(sharedElementCallback);
		}
	}
}
