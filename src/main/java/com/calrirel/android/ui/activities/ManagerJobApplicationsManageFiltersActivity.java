/*
 * Hosts a fragment that lists job application filters, finding it by the tag
 * "filters_list_fragment", and drives the floating add button from it. Each time the activity
 * resumes, the fragment is attached again and given a data-loaded callback that shows the button
 * only while another filter can be added. Tapping the button asks the fragment to open the
 * add-filter flow. Leaving by back or home returns RESULT_OK, with the fragment's last manipulated
 * position under "index" when the fragment is present.
 */
package com.calrirel.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.EmptyFragmentListener;
import com.calrirel.android.ui.fragments.manager2.ManagerJobApplicationFiltersFragment;

public class ManagerJobApplicationsManageFiltersActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_job_applications_manage_filters_activity);

		// The fragment is looked up by tag when the button is tapped, so the tap reaches whichever
		// instance onPostResume last attached; if none is attached yet, the tap does nothing.
		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Fragment filterListFragment = getSupportFragmentManager().findFragmentByTag("filters_list_fragment");

				if (filterListFragment != null) {
					((ManagerJobApplicationFiltersFragment) filterListFragment).openAddFilter();
				}
			}
		});
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		// Shows a blank title and no subtitle, and does nothing when there is no title bar.
		if (titleBar != null) {
			titleBar.setSubtitleEnabled(false);
			titleBar.setTitle(getString(R.string.empty_string));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home goes through onBackPressed so that the result below is set on this path too.
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		final Intent resultIntent = new Intent();
		final Fragment filterListFragment = getSupportFragmentManager().findFragmentByTag("filters_list_fragment");

		// With no fragment found, the activity still returns RESULT_OK but without an "index"
		// extra, so the caller must handle a missing extra.
		if (filterListFragment instanceof ManagerJobApplicationFiltersFragment) {
			final ManagerJobApplicationFiltersFragment mFragment = (ManagerJobApplicationFiltersFragment) filterListFragment;

			resultIntent.putExtra("index", mFragment.getLastManipulatedPosition());
		}

		// The result has to be set before super.onBackPressed() finishes the activity, or the
		// caller does not receive it.
		setResult(RESULT_OK, resultIntent);

		super.onBackPressed();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		Fragment filterListFragment = getSupportFragmentManager().findFragmentByTag("filters_list_fragment");

		// On the first resume a new fragment is created. On later resumes the existing one is
		// reused and the button is set from its filter count: with max_filter_count 5, four
		// filters show the button and five hide it.
		if (filterListFragment == null) {
			filterListFragment = ManagerJobApplicationFiltersFragment.newInstance();
		} else {
			final ManagerJobApplicationFiltersFragment mFragment = (ManagerJobApplicationFiltersFragment) filterListFragment;
			final int maxFilters = getResources().getInteger(R.integer.max_filter_count);

			findViewById(R.id.fab).setVisibility((mFragment.getFilterCount() < maxFilters) ? View.VISIBLE : View.GONE);
		}
		// Uses the same tag that the click handler and onBackPressed search for.
		tran.replace(R.id.fragment_container, filterListFragment, "filters_list_fragment");

		((ManagerJobApplicationFiltersFragment) filterListFragment).setCallback(new EmptyFragmentListener() {
			@Override
			public void onFragmentDataLoaded(final Fragment fragment, final RefreshTrigger triggeredBy) {
				final ManagerJobApplicationFiltersFragment mFragment = (ManagerJobApplicationFiltersFragment) fragment;

				findViewById(R.id.fab).setVisibility(mFragment.canAddFilter() ? View.VISIBLE : View.GONE);
				super.onFragmentDataLoaded(fragment, triggeredBy);
			}
		});
		tran.commit();
	}
}
