/*
 * Shows the applicants or candidates tied to one requisition in a selectable list. createArguments
 * packs the requisition id, status ordinal and use_loader_after flag, and onCreate reads them back
 * and picks the empty and header texts from the status. setRefreshing makes sure a
 * ListLoaderCallbacks is bound to the inner ListEditListener and asks it to load. Results return
 * through updateItem or addItem, which rebuild the adapter, record lastUpdated for the refresh
 * date and notify the callback. onStop invalidates and detaches the loader, the next load
 * reattaches it through ensureLoader, and onDestroy destroys it.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.R;
import com.calrirel.android.app.adapters.lists.ApplicantAdapter;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.loaders.ListLoaderCallbacks;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.recruiter.applicant.ApplicantRecord;
import com.calrirel.android.recruiter.applicant.ApplicantsResult;
import com.calrirel.android.datamodel.comments.AuthorType;

import java.util.Date;
import java.util.List;

public class RequisitionCandidateListFragment extends
		com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment<ApplicantRecord>
{
	private ListLoaderCallbacks loader;
	/**
	 * Stays Unknown when the fragment has no arguments.
	 */
	private AuthorType status = AuthorType.Unknown;
	private String requisitionId;
	/**
	 * When false, the listener is detached after the first delivery. Later loader results are
	 * ignored until ensureLoader reattaches it on the next load.
	 */
	private boolean useLoaderAfter;
	/**
	 * Null until the first result arrives, and returned as the refresh date.
	 */
	private Date lastUpdated = null;

	public static Bundle createArguments(String requisitionId, AuthorType status, boolean useLoaderAfter)
	{
		Bundle args = new Bundle();
		args.putString("id", requisitionId);
		// Stored as an ordinal that readArguments uses as an index into values(). Reordering the
		// AuthorType constants changes what saved arguments mean.
		args.putInt("status", status.ordinal());
		args.putBoolean("use_loader_after", useLoaderAfter);
		return args;
	}


	/**
	 * With destroy true the reference is dropped, so ensureLoader builds a new loader. With false
	 * the same loader is kept and can be reused.
	 */
	private void cancelLoader(boolean destroy)
	{
		if (loader != null)
		{
			loader.destroyLoader(destroy);
			if (destroy)
			{
				loader = null;
			}
		}
	}


	private void readArguments()
	{
		Bundle args = getArguments();
		if (args != null)
		{
			requisitionId = args.getString("id");
			// A missing key reads as 0, which selects the first AuthorType constant.
			status = AuthorType.values()[args.getInt("status")];
			useLoaderAfter = args.getBoolean("use_loader_after");
		}
	}


	public static RequisitionCandidateListFragment newInstance(Bundle args)
	{
		RequisitionCandidateListFragment frag = new RequisitionCandidateListFragment();
		frag.setArguments(args);
		return frag;
	}


	private void showItems(List<ApplicantRecord> items)
	{
		// A new adapter replaces the old one on every delivery. The search control is sized from
		// the new list's item count.
		adapter = new ApplicantAdapter(getActivity(), items, this, null);
		updateSearchVisibility(((ApplicantAdapter) adapter).getListModel().size());
		recyclerView.setAdapter(adapter);
	}


	private final ListEditListener<ApplicantsResult> loaderCallbacks = new ListEditListener<ApplicantsResult>()
	{
		@Override
		public void updateItem(ApplicantsResult result)
		{
			lastUpdated = result.lastUpdated;

			showItems(result.getItems());
			// Passes true here and false in addItem. This path reports errors through showError,
			// while addItem notifies onFragmentDataLoaded instead.
			onDataLoaded(!result.getItems().isEmpty(), true, result.getStatusCode());

			if (!useLoaderAfter)
			{
				loader.setListener(null);
			}

			showError(result, callback);
		}

		@Override
		public void addItem(ApplicantsResult result)
		{
			lastUpdated = result.lastUpdated;

			showItems(result.getItems());
			onDataLoaded(!result.getItems().isEmpty(), false, result.getStatusCode());

			if (!useLoaderAfter)
			{
				loader.setListener(null);
			}

			if (callback != null)
			{
				callback.onFragmentDataLoaded(RequisitionCandidateListFragment.this, result.getSource());
			}
		}

		@Override
		public void removeItem(ApplicantsResult entity)
		{
			if (callback != null)
			{
				// Used as a progress signal: the flag is true only while the status is
				// SERVER_LOAD_IN_PROGRESS.
				callback.onFragmentVisibilityChanged(RequisitionCandidateListFragment.this, entity.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
			}
		}

		@Override
		public void clear()
		{

		}
	};


	/**
	 * Three cases: no loader, so one is created already bound; a loader detached by onStop or by a
	 * one-shot delivery, so it is rebound; a loader that is already bound, which is left as it is.
	 */
	private void ensureLoader()
	{
		if (loader == null)
		{
			loader = new ListLoaderCallbacks(this, loaderCallbacks);
		}
		else if (!loader.hasListener())
		{
			loader.setListener(loaderCallbacks);
		}
	}


	/**
	 * Example: status Candidate selects rcr_requisitions_no_candidates.
	 */
	private void updateEmptyMessage()
	{
		// Figure out correct messages.
		switch (status)
		{
		// Unknown shares the applicant text. Any other status keeps whatever emptyTextResId
		// already held.
		case Unknown:
		case Applicant:
			emptyTextResId = R.string.rcr_requisitions_no_applicants;
			break;
		case Candidate:
			emptyTextResId = R.string.rcr_requisitions_no_candidates;
			break;
		}
	}


	@Override
	protected void showError(Result result, FragmentCallbacks listener)
	{
		// No errors are shown for foreground actions.
		if (result.getSource() == RefreshTrigger.FOREGROUND_ACTION)
		{
			return;
		}
		// Only these two types get the list-specific tag. Everything else, such as an HTTP 403,
		// falls through to the base mapping.
		switch (result.getErrorType())
		{
		case NO_CONNECTIVITY:
		case EXCEPTION:
			if (listener != null)
			{
				listener.onFragmentRequestSent(this, R.string.generic_processing_request_message,
						R.string.ok_no_action, "base_generic_list_processing");
			}
			break;
		default:
			super.showError(result, listener);
			break;
		}
	}


	@Override
	public void onRefreshRequested()
	{
		// A user-requested refresh forces a reload (true). A periodic tick loads without forcing
		// (false).
		setRefreshing(true);
	}


	@Override
	public void onRefreshTick()
	{
		setRefreshing(false);
	}


	@Override
	protected Date getRefreshDate()
	{
		return lastUpdated;
	}


	@Override
	public void setRefreshing(boolean forceRefresh)
	{
		if (Log2.isLevelEnabled(Log.DEBUG))
		{
			Log2.logTrace(RequisitionCandidateListFragment.class.getSimpleName() + "::loadData refresh="
						+ forceRefresh);
		}
		if (getActivity() == null)
		{
			return;
		}
		ensureLoader();
		// The last argument is true on phones and false on tablets.
		loader.load(requisitionId, status, forceRefresh, !isTablet);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must be read before the empty and header texts are chosen, because both depend
		// on status.
		setEditMode(false);

		// Read arguments.
		readArguments();

		// Update empty text.
		updateEmptyMessage();

		setHeaderText(getString(status == AuthorType.Candidate ? R.string.rcr_requisitions_candidates_tied_to_req : R.string.rcr_requisitions_applicants_tied_to_req));
	}


	@Override
	public void onDestroy()
	{
		if (adapter != null)
		{
			// The adapter's listener is cleared before the loader is destroyed.
			adapter.setListener(null);
		}
		cancelLoader(true);
		super.onDestroy();
	}


	@Override
	public void onListItemOpened(String key, Bundle result)
	{
	}


	@Override
	public void releaseData()
	{
	}


	@Override
	public void onStart()
	{
		super.onStart();
		setupLastRefresh(getView());
	}


	@Override
	public void onStop()
	{
		if (loader != null)
		{
			// Stops delivery while stopped. The next setRefreshing reattaches the listener through
			// ensureLoader.
			loader.invalidate();
			loader.setListener(null);
		}

		super.onStop();
	}


	@Override
	protected Bundle createItemBundle(OptionalText entity)
	{
		Bundle args = new Bundle();
		// The "id" key carries the entity's title.
		args.putString("id", entity.getTitle());
		return args;
	}


	@Override
	protected boolean isRefreshEnabled()
	{
		return false;
	}

}
