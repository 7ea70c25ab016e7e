/*
 * Shows job applications, either for one filter or for all of them when filter_id is null, and
 * hands loading to a headless ApplicantJobApplicationsFragment presenter. That presenter sits in
 * the activity's FragmentManager under a tag built from the filter id. onStart binds the views and
 * then attaches the presenter, either finding the existing one by tag or creating and adding a new
 * one. onStop clears the presenter's listener, and releaseData removes the presenter entirely.
 * Results arrive through presenterListener, which builds or refreshes the adapter and the color
 * stripe and reports the loaded state.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.adapters.lists.JobApplicationAdapter;
import com.calrirel.android.pager.JobApplicationFilterPagerAdapter.FilterMode;
import com.calrirel.android.loaders.ApplicantJobApplicationsFragment;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.Date;
import java.util.List;

public class ManagerJobApplicationsFragment extends BaseSelectableListFragment<JobApplication> {

	/**
	 * The filter id is joined to a fixed prefix, so a null id gives a tag ending in "null".
	 */
	private String presenterTag; // this is computed in onCreate
	private ApplicantJobApplicationsFragment presenter;

	/**
	 * updateItem passes true to onDataLoaded and shows any error, while addItem passes false and
	 * reports the result's source to the callback. removeItem only reports whether a server load
	 * is still running.
	 */
	private final ListEditListener<ListResult<JobApplication>> presenterListener = new ListEditListener<ListResult<JobApplication>>() {
		@Override
		public void updateItem(ListResult<JobApplication> result) {
			updateAdapter(result.getItems());
			onDataLoaded(!result.getItems().isEmpty(), true, result.getStatusCode());
			showError(result, callback);
		}

		@Override
		public void addItem(ListResult<JobApplication> result) {
			updateAdapter(result.getItems());
			onDataLoaded(!result.getItems().isEmpty(), false, result.getStatusCode());
			if (callback != null) {
				callback.onFragmentDataLoaded(ManagerJobApplicationsFragment.this, result.getSource());
			}
		}

		@Override
		public void removeItem(ListResult<JobApplication> result) {
			if (callback != null) {
				callback.onFragmentVisibilityChanged(ManagerJobApplicationsFragment.this, result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
			}
		}

		@Override
		public void clear() {
		}
	};

	private void refreshPresenter(boolean refresh, boolean forceReinitManager, boolean notify) {
		// A forced reinit removes the presenter and adds a fresh one, which posts refreshRunnable.
		// Without an attached activity nothing happens.
		if (forceReinitManager && presenter != null) {
			if (getActivity() != null) {
				// detach and reattach presenter to refresh data
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				detachPresenter(fragmentManager);
				attachPresenter(fragmentManager);
			}
		} else {
			if (presenter != null) {
				presenter.setListenerWithLoad(presenterListener, false);
				presenter.reloadData(refresh, false, notify);
			}
		}
	}

	public static ManagerJobApplicationsFragment newInstance(FilterMode filterMode, String filterId, int filterColorCode) {
		ManagerJobApplicationsFragment fragment = new ManagerJobApplicationsFragment();
		Bundle args = new Bundle();
		// The FilterMode is stored by ordinal, so reordering its constants changes how stored
		// arguments are read.
		args.putInt("tab_type", filterMode.ordinal());
		args.putString("filter_id", filterId);
		args.putInt("filter_color_code", filterColorCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onListItemOpened(String id, Bundle args) {
	}

	@Override
	protected Bundle createItemBundle(OptionalText item) {
		Bundle bundle = new Bundle();
		bundle.putString("id", item.getTitle());
		return bundle;
	}

	@Override
	protected void onEditTabTouched() {
		Bundle arguments = getArguments();
		String filterId = arguments.getString("filter_id");
		// Only a tab with a filter id is passed to PresenterCache; the edit tab releases the id
		// and the delete tab adds it.
		if (filterId != null) {
			PresenterCache.release(filterId);
		}
		super.onEditTabTouched();
	}

	@Override
	protected void onDeleteTabTouched() {
		Bundle arguments = getArguments();
		String filterId = arguments.getString("filter_id");
		if (filterId != null) {
			PresenterCache.add(filterId);
		}
		super.onDeleteTabTouched();
	}

	@Override
	public void onRefreshRequested() {
		setRefreshing(true);
	}

	@Override
	public void onRefreshTick() {
		refreshPresenter(false, false, false);
	}

	@Override
	public Date getRefreshDate() {
		return ManagerJobApplicationRepository.getInstance().getLastUpdate();
	}

	private void updateAdapter(List<JobApplication> items) {
		// The first result creates the adapter, and later results swap the items into the same
		// adapter.
		if (adapter == null) {
			JobApplicationAdapter jobApplicationAdapter = new JobApplicationAdapter(getActivity(), items, this, getSearchText(), null);
			adapter = jobApplicationAdapter;
			recyclerView.setAdapter(adapter);
		} else {
			adapter.replaceItems(items);
			recyclerView.swapAdapter(adapter, false);
		}
		Bundle args = getArguments();
		// A missing color code reads as 0.
		int filterColorCode = args.getInt("filter_color_code");
		setColorStripe(FilterColors.colorFor(filterColorCode));
		updateSearchVisibility(adapter.getItemCount());
	}

	@Override
	public void setRefreshing(boolean refresh) {
		refreshPresenter(refresh, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useDeviceTimeZone = true;
		updatePresenterTag();

		Bundle args = getArguments();
		String filterId = args.getString("filter_id");
		// A tab without a filter id shows the general no-applicants text and stays out of edit
		// mode.
		emptyTextResId = filterId == null ? R.string.mgr_no_applicants : R.string.mgr_no_applicants_in_filter;
		setEditMode(filterId != null);
		setHeaderText(getString(R.string.last_14_days));
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.setListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listener callback write to recyclerView, so the views are bound before the presenter is
		// attached.
		bindViews(getView());
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		attachPresenter(fragmentManager);
	}

	@Override
	public void onStop() {
		// A stopped fragment gets no presenter callback. The presenter stays in the
		// FragmentManager and is found again by tag on the next onStart.
		if (presenter != null) {
			presenter.setListener(null);
		}
		super.onStop();
	}

	@Override
	public void releaseData() {
		if (Log2.isLevelEnabled(Log.DEBUG)) {
			Log2.logTrace(ManagerJobApplicationsFragment.class.getSimpleName() + "::shutdown; presenterTag=" + presenterTag);
		}
		if (getActivity() != null) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			detachPresenter(fragmentManager);
		}
	}

	private void attachPresenter(FragmentManager fragmentManager) {
		updatePresenterTag();
		// After recreation the presenter is still in the FragmentManager, so it only gets the
		// listener again and is not reloaded.
		presenter = (ApplicantJobApplicationsFragment) fragmentManager.findFragmentByTag(presenterTag);
		if (presenter == null) {
			Bundle args = getArguments();
			String filterId = args.getString("filter_id");
			presenter = ApplicantJobApplicationsFragment.newInstance(filterId);
			presenter.setListenerWithLoad(presenterListener, false);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(presenter, presenterTag);
			transaction.commit();

			// A refresh is posted only for a newly created presenter.
			getHandler().post(refreshRunnable);
		} else {
			presenter.setListener(presenterListener);
		}
	}

	private void detachPresenter(FragmentManager fragmentManager) {
		if (presenter != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(presenter);
			transaction.commit();
			// Running the removal at once means that a following attachPresenter will not find the
			// removed presenter by its tag.
			fragmentManager.executePendingTransactions();
			presenter = null;
		}
	}

	private void updatePresenterTag() {
		Bundle args = getArguments();
		String filterId = args.getString("filter_id");
		presenterTag = "mgr_job_applications_presenter_" + filterId;
		if (Log2.isLevelEnabled(Log.DEBUG)) {
			Log2.logTrace(ManagerJobApplicationsFragment.class.getSimpleName() + "::updatePresenterTag - " + presenterTag);
		}
	}
}
