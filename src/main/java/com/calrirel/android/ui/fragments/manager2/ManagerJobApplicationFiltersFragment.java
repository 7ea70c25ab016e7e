/*
 * Shows the manager's saved job-application filters as a list the user can drag to reorder and
 * swipe to delete. A FilterListenerProxy loads the filters, and its listener copies them into the
 * local filters list and builds the adapter. Every later insert, edit, swap or delete changes that
 * list first and then refreshes the adapter from it. Adding and editing happen in
 * ManagerJobApplicationEditFilterActivity, started with request codes 250 and 251, and the
 * returned filter is merged in onActivityResult. A delete is confirmed through a
 * ConfirmationDialog tagged "delete_item_tag"; its filter id is saved with the instance state and
 * reattached when the fragment is recreated.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.ManageFiltersAdapter;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterListenerProxy;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterRegistry;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.dialogs.ConfirmationDialog;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditFilterActivity;
import com.calrirel.android.ui.util.PressFeedbackTouchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ManagerJobApplicationFiltersFragment extends BaseSelectableListFragment<ManagerJobApplicationFilter> {

	/**
	 * Read from resources in onCreate; canAddFilter compares the loaded list size against it, and
	 * the info dialog shows it to the user.
	 */
	private int maxFilterCount;
	/**
	 * Stays null until onFiltersLoaded runs, so canAddFilter returns false and activity results
	 * are ignored until the first load finishes.
	 */
	private ArrayList<ManagerJobApplicationFilter> filters;
	/**
	 * Created in onCreate and detached and nulled in onDestroy, so it only exists between those
	 * two calls.
	 */
	private FilterListenerProxy filterRepository;
	/**
	 * Holds the last inserted, moved or deleted row; -1 means none, and it is only written to the
	 * saved state when it is not -1.
	 */
	private int lastManipulatedPosition = -1;

	public static ManagerJobApplicationFiltersFragment newInstance() {
		ManagerJobApplicationFiltersFragment fragment = new ManagerJobApplicationFiltersFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onListActionWithData(String id, Bundle args) {
		// The dialog uses the same tag that onSaveInstanceState and onActivityCreated look up,
		// which is how the pending filter id survives recreation.
		ConfirmationDialog.newInstance(R.string.delete_filter, R.string.are_you_sure, R.string.yes, R.string.no, new DeleteFilterCallback(id), "delete_item_tag")
				.show(getActivity().getSupportFragmentManager(), "delete_item_tag");
		super.onListActionWithData(id, args);
	}

	@Override
	public void onListItemOpened(String id, Bundle args) {
		Intent intent = new Intent(getActivity(), ManagerJobApplicationEditFilterActivity.class);
		intent.putExtra("id", id);
		// Request code 251 marks an edit; onActivityResult replaces the matching filter in place.
		startActivityForResult(intent, 251);
	}

	public boolean canAddFilter() {
		// For example, with a limit of 5 and 5 filters loaded this returns false.
		return filters != null && filters.size() < maxFilterCount;
	}

	public int getFilterCount() {
		if (adapter != null) {
			// Counts the adapter's source items rather than the filters list, and returns 0 before
			// the first load creates an adapter.
			return adapter.getSourceCount();
		} else {
			return 0;
		}
	}

	public int getLastManipulatedPosition() {
		return lastManipulatedPosition;
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean isInteractionBlocked() {
		return true;
	}

	public void openAddFilter() {
		Intent intent = new Intent(getActivity(), ManagerJobApplicationEditFilterActivity.class);
		// The editor gets the rank and count for a new filter, and its result comes back under
		// request code 250.
		intent.putExtra("index", FilterListenerProxy.nextRank());
		intent.putExtra("count", FilterListenerProxy.count());
		startActivityForResult(intent, 250);
	}

	@Override
	protected void onRefreshTick() {
		// no-op
	}

	@Override
	protected Date getRefreshDate() {
		return null;
	}

	@Override
	protected void onRefreshRequested() {
		// no-op
	}

	@Override
	protected boolean hasItemDividers() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After recreation, the restored dialog is found by tag and given a new
		// DeleteFilterCallback built from the saved id, so confirming still deletes that filter.
		if (savedInstanceState != null) {
			String deleteFilterId = savedInstanceState.getString("delete_item_id");
			if (deleteFilterId != null) {
				ConfirmationDialog dialog = (ConfirmationDialog)getActivity().getSupportFragmentManager().findFragmentByTag("delete_item_tag");
				if (dialog != null) {
					dialog.setListener(new DeleteFilterCallback(deleteFilterId));
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 250) {
			if (resultCode == Activity.RESULT_OK) {
				ManagerJobApplicationFilter filter = data.getParcelableExtra("filter");
				if (filter != null && filters != null && adapter != null) {
					// insertFilter returns the index where the new filter was placed. The adapter
					// gets the whole list first and then a single-row insert notification for that
					// index.
					lastManipulatedPosition = FilterRegistry.insertFilter(filters, filter);
					adapter.replaceItemsWithRefresh(filters, false);
					adapter.notifyItemInserted(lastManipulatedPosition);
					updateEmptyState(true, getSearchText());
					if (callback != null) {
						callback.onFragmentDataLoaded(this, RefreshTrigger.FOREGROUND_LOAD);
					}
				}
			}
		} else if (requestCode == 251) {
			if (resultCode == Activity.RESULT_OK) {
				ManagerJobApplicationFilter filter = data.getParcelableExtra("filter");
				if (filter != null && filters != null && adapter != null) {
					// An edit keeps the row's position, so lastManipulatedPosition is left
					// unchanged here.
					int position = FilterRegistry.replaceInList(filters, filter);
					adapter.replaceItemsWithRefresh(filters, false);
					adapter.notifyItemChanged(position);
					updateEmptyState(true, getSearchText());
					if (callback != null) {
						callback.onFragmentDataLoaded(this, RefreshTrigger.FOREGROUND_LOAD);
					}
				}
			}
		}
	}

	@Override
	public void setRefreshing(boolean refresh) {
		// no op
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Context context = PmApplication.getInstance();
		maxFilterCount = context.getResources().getInteger(R.integer.max_filter_count);
		emptyTextResId = R.string.empty_filer_list;
		if (savedInstanceState != null) {
			lastManipulatedPosition = savedInstanceState.getInt("last_manipulated_filter_position", -1);
		}
		// Must exist before onViewCreated calls loadFilters, and it is created before
		// super.onCreate runs.
		filterRepository = new FilterListenerProxy(new FilterListLoadListener());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.manager_job_applications_manage_filters_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		// Detaching the listener stops load and delete callbacks from touching filters or the
		// adapter after the fragment is gone.
		filterRepository.detachListener();
		filterRepository = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag("delete_item_tag");
		if (fragment != null) {
			ConfirmationDialog dialog = (ConfirmationDialog)fragment;
			// The saved id comes from the dialog's own listener, so it is always the filter the
			// open dialog refers to.
			DeleteFilterCallback listener = (DeleteFilterCallback)dialog.getListener();
			if (listener != null) {
				outState.putString("delete_item_id", listener.getFilterId());
			}
		}
		if (lastManipulatedPosition != -1) {
			outState.putInt("last_manipulated_filter_position", lastManipulatedPosition);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View infoButton = view.findViewById(R.id.info_button);
		infoButton.setOnTouchListener(new PressFeedbackTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The dialog opens only on ACTION_UP, while every touch event is still passed to
				// the base listener for press feedback.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int filterCountLimit = maxFilterCount;
					// The limit is formatted into an HTML string resource and then turned into
					// plain text for the dialog.
					String message = Html.fromHtml(getString(R.string.manage_filters_info, filterCountLimit)).toString();
					ConfirmationDialog.newInstanceWithText(R.string.filter_info, message, R.string.ok, null, "show_info_tag")
							.show(getActivity().getSupportFragmentManager(), "show_info_tag");
				}
				return super.onTouch(view, event);
			}
		});

		// Loading starts only once the view exists, because the load listener sets the adapter on
		// recyclerView.
		filterRepository.loadFilters();
	}

	@Override
	public void releaseData() {
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		if (recyclerView != null) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
			// Dragging up or down reorders the rows, and swiping left or right asks to delete a
			// row, both through reorderCallback.
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(reorderCallback);
			itemTouchHelper.attachToRecyclerView(recyclerView);
			RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
			// Change animations are turned off, so the notifyItemChanged after an edit redraws the
			// row in place instead of cross-fading it.
			if (itemAnimator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
			}
		}
	}

	@Override
	protected void updateEmptyState(boolean dataLoaded, CharSequence searchText) {
		super.updateEmptyState(dataLoaded, searchText);
		if (getView() != null) {
			View infoButton = getView().findViewById(R.id.info_button);
			// The info button is visible only while dataLoaded is true.
			infoButton.setVisibility(dataLoaded ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected Bundle createItemBundle(OptionalText item) {
		Bundle bundle = new Bundle();
		// The row id placed in the bundle is the item's title text.
		bundle.putString("id", item.getTitle());
		return bundle;
	}

	/**
	 * A field initializer, so it already exists when bindViews attaches it during view creation.
	 */
	private final ItemTouchHelper.SimpleCallback reorderCallback = new FilterReorderCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

	private class FilterReorderCallback extends ItemTouchHelper.SimpleCallback {

		public FilterReorderCallback(int dragDirs, int swipeDirs) {
			super(dragDirs, swipeDirs);
		}

		@Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// ask for deletion of the swiped filter
			int pos = viewHolder.getAdapterPosition();
			// The swiped row stays displaced until the user answers; on "no", onNegativeClick
			// calls notifyDataSetChanged to redraw it.
			ManagerJobApplicationFilter filter = filters.get(pos);
			onListActionWithData(filter.entityId, null);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			// Notify the adapter of the move
			int oldPos = viewHolder.getAdapterPosition();
			int newPos = target.getAdapterPosition();
			// Dragging row 2 onto row 1 swaps them in filters, sets lastManipulatedPosition to 1,
			// moves the selection from 2 to 1 and swaps the stored ranks. An out-of-range position
			// returns false, so ItemTouchHelper does not move the row.
			if (oldPos < filters.size() && newPos < filters.size()) {
				ManagerJobApplicationFilter targetFilter = filters.get(newPos);
				ManagerJobApplicationFilter draggedFilter = filters.get(oldPos);
				lastManipulatedPosition = newPos;
				filters.set(newPos, draggedFilter);
				filters.set(oldPos, targetFilter);
				adapter.replaceItemsWithRefresh(filters, false);
				onListItemContentClicked(viewHolder.itemView); // force selection change
				((ManageFiltersAdapter)adapter).moveSelection(oldPos, newPos);
				if (Log2.isLevelEnabled(Log.DEBUG)) {
					Log2.logTrace(ManagerJobApplicationFiltersFragment.this.getClass().getSimpleName() + " - moved item from " + oldPos + " to " + newPos);
				}
				filterRepository.swapRanks(oldPos, newPos);
				return true;
			}

			return false;
		}
	}

	private class FilterListLoadListener extends FilterListenerProxy.NoOpFilterListener {

		@Override
		public void onFiltersLoaded(final List<ManagerJobApplicationFilter> rawFilters) {
			// The list copy is made at once, but creating the adapter and updating the view is
			// posted to the fragment's handler.
			filters = new ArrayList<>();
			filters.addAll(rawFilters);
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					adapter = new ManageFiltersAdapter(getContext(), filters, ManagerJobApplicationFiltersFragment.this, getSearchText(), getSavedArguments());
					recyclerView.setAdapter(adapter);
					onDataLoaded(!filters.isEmpty(), false, 200);
					if (callback != null) {
						callback.onFragmentDataLoaded(ManagerJobApplicationFiltersFragment.this, RefreshTrigger.FOREGROUND_LOAD);
					}
				}
			});
			super.onFiltersLoaded(rawFilters);
		}

		@Override
		public void onFilterDeleted(String id) {
			// The filter is found by entityId. The next row then takes its index, or the new last
			// row does when the removed one was last. For example, deleting index 2 of 3 gives 1,
			// and deleting the only filter gives -1.
			for (int i = 0; i < filters.size(); i++) {
				ManagerJobApplicationFilter filter = filters.get(i);
				if (filter.entityId.equals(id)) {
					filters.remove(i);
					if (i >= filters.size()) {
						lastManipulatedPosition = filters.size() - 1;
					} else {
						lastManipulatedPosition = i;
					}
					adapter.replaceItemsWithRefresh(filters, false);
					adapter.notifyItemRemoved(i);
					if (callback != null) {
						callback.onFragmentDataLoaded(ManagerJobApplicationFiltersFragment.this, RefreshTrigger.FOREGROUND_LOAD);
					}
					break;
				}
			}
			super.onFilterDeleted(id);
		}
	}

	private class DeleteFilterCallback implements ConfirmationDialog.ConfirmationListener {

		private final String filterId;

		/**
		 * Holds only the filter id, so onActivityCreated can rebuild it from the saved state.
		 */
		DeleteFilterCallback(String id) {
			filterId = id;
		}

		@Override
		public void onNegativeClick(String tag) {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPositiveClick(String tag) {
			// The row disappears later, when the proxy reports the deletion through
			// onFilterDeleted.
			filterRepository.deleteFilter(filterId);
		}

		public String getFilterId() {
			return filterId;
		}
	}
}
