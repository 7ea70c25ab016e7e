/*
 * Hosts ContactDetailsFragment for one contact, built from the id, has_avatar and is_person
 * extras. It follows the same list-to-details shared-element pattern: the transition is postponed
 * in onCreate, started from the data-loaded, request-sent or visibility callbacks, and resultSet
 * empties the shared-element mapping on exit. A user data update reloads the fragment in a later
 * UI-thread callback. Most fragment callbacks here do nothing; only dialogs and sent requests
 * produce alerts.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.CoreActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.details.ContactDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class EmployeeContactDetailsActivity extends CoreActivity implements
		FragmentCallbacks, FragmentLifecycleListener {

	/**
	 * Assigned in onCreate; onUserDataUpdated reloads it.
	 */
	private ContactDetailsFragment contactFragment;
	private boolean openedFromList;
	private boolean readyToReturn;
	private boolean resultSet;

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
						// The background step's 0 is ignored; the reload runs in this later
						// UI-thread callback.
						contactFragment.load(true);
					}

				}.execute();
			}
		});
		super.onUserDataUpdated();
	}

	@Override
	public void onFragmentActionSelected(Fragment fragment,
			int remoteRequestCode, int dialogTitle, int dialogMessage,
			String tag) {
	}

	/**
	 * Empty, so this screen applies no progress indicator or rotation lock on creation, and no
	 * callback here releases one.
	 */
	@Override
	public void onFragmentCreated(Fragment fragment) {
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
		// Shows the alert without touching the progress indicator or the orientation.
		showOkAlert(dialogTitle, dialogMessage, tag);
	}

	@Override
	public void onFragmentItemSelected(Fragment fragmenet, String type,
			int targetIndex, int sourceIndex, String tag) {
	}

	@Override
	public void onFragmentItemUpdated(Fragment fragment, int entityName,
			int dialogTitle, String tag) {
	}

	@Override
	public void onFragmentPromptAnswered(Fragment fragment,
			int remoteRequestCode, String title, String tag) {
	}

	@Override
	public void onFragmentRequestSent(Fragment fragment, int dialogTitle,
			int dialogMessage, String tag) {
		// Same guard as in onFragmentDataLoaded, so a request reported before the data or the
		// visibility change still starts the transition.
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
	}

	@Override
	public void onFragmentStarted(Fragment fragment) {
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
		if (visible) {
			// Once set, it stays true, and this path starts the transition on each visible report
			// while opened from the list.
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
		// Read before super.onCreate so the postpone call comes first.
		openedFromList = getIntent().getBooleanExtra("list_to_details", false);
		if (openedFromList) {
			ViewUtils.postponeEnterTransition(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_details_activity);

		contactFragment = (ContactDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag("details");
		// A new fragment is built only when none is found under "details". has_avatar and
		// is_person default to false when missing, and setUseLoader is applied only to the new
		// instance.
		if (contactFragment == null) {
			Intent intent = getIntent();
			String idToShow = intent
					.getStringExtra("id");
			boolean hasAvatar = intent.getBooleanExtra(
					"has_avatar", false);
			boolean isPerson = intent.getBooleanExtra(
					"is_person", false);
			contactFragment = ContactDetailsFragment.newInstance(idToShow,
					hasAvatar, isPerson);
			contactFragment.setUseLoader(!embedded);
		}
		contactFragment.setDataListener(this);
		contactFragment.setHostCallbacks(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.details_fragment_stub, contactFragment, "details");
		ft.commit();
		// Attaches the fragment before onCreate returns and before the shared-element callback is
		// registered.
		getSupportFragmentManager().executePendingTransactions();
		if (openedFromList) {
			setEnterSharedElementCallback(sharedElementCallback);
		}
	}
}
