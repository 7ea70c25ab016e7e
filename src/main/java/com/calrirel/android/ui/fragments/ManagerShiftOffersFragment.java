/*
 * Lists shift offers with search filtering and periodic refresh. In onStart a headless
 * ShiftOffersFragment presenter is found under a fixed tag or added, and in onStop it is unbound.
 * Its callback feeds each ShiftOfferListResult into a ShiftOfferAdapter, which is created on the
 * first result and refilled afterwards. getSelectionArgs and buildArgsForId turn an adapter entry
 * into the bundle that ManagerShiftOfferDetailsFragment.restoreState reads.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.g.shiftoffer.ShiftOfferListResult;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.ui.adapters.ShiftOfferAdapter;
import com.calrirel.android.ui.adapters.ShiftOfferAdapter.ShiftOfferItem;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.ShiftOffersOptions;
import com.calrirel.android.loaders.ShiftOffersFragment;

import java.util.Date;

/**
 * List of the shift offers managed by the current user.
 */
public class ManagerShiftOffersFragment extends BaseSearchListFragment implements
		ListItemActionListener {

	/**
	 * Kept in the fragment manager under a fixed tag, so onStart reuses one already added. Null
	 * until onStart runs.
	 */
	private ShiftOffersFragment presenter;
	/**
	 * Created from the first result and only refilled after that. It is null until data arrives,
	 * which is why most methods check it.
	 */
	private ShiftOfferAdapter adapter;

	/**
	 * Rebinds the callback without a load, then calls loadData(forceReload, refreshExisting). Does
	 * nothing until onStart has created or found the presenter.
	 */
	private void loadPresenterData(boolean forceReload, boolean refreshExisting) {
		if (presenter != null) {
			presenter.setListenerWithLoad(presenterCallback, false);
			presenter.loadData(forceReload, refreshExisting);
		}
	}
	
	/**
	 * addItem and updateItem both refresh the load state and the adapter. Only updateItem routes
	 * the result to showError, and only addItem reports the data source to the host. removeItem
	 * also accepts a null result.
	 */
	private final ListEditListener<ShiftOfferListResult> presenterCallback = 
			new ListEditListener<ShiftOfferListResult>() {

		@Override
		public void updateItem(ShiftOfferListResult item) {
			showLoadResult(!item.getItems().isEmpty(), true, item.getStatusCode());
			updateAdapter(item);
			showError(item, listener);
		}
		
		@Override
		public void clear() {
			
		}
		
		@Override
		public void addItem(ShiftOfferListResult item) {
			showLoadResult(!item.getItems().isEmpty(), false, item.getStatusCode());
			updateAdapter(item);
			if (listener != null) {
				listener.onFragmentDataLoaded(ManagerShiftOffersFragment.this, item.getSource());
			}
		}

		@Override
		public void removeItem(ShiftOfferListResult item) {
			if (item != null) {
				updateAdapter(item);
			}
			if (listener != null) {
				listener.onFragmentVisibilityChanged(ManagerShiftOffersFragment.this,
						item != null && item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
			}
		}
		
	};
	
	/**
	 * A null result skips the rebind but still reports the item count, which is 0 without an
	 * adapter. The list layout is looked up through getActivity, so the fragment must be attached.
	 */
	private void updateAdapter(ShiftOfferListResult result) {
		if (result != null) {
			if (adapter != null) {
				adapter.setShifts(result.getItems());
			} else {
				adapter = new ShiftOfferAdapter(result.getItems(), this);
			}
			bindAdapter();
			getActivity().findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
		}
		onItemsLoaded(adapter != null?adapter.getCount():0);
	}
	
	private void bindAdapter() {
		useGenericList();
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		setupListView(getView());
	}
	
	/**
	 * Arguments are built only when the adapter holds more than one entry and the first is an
	 * offer. Otherwise the bundle is empty. For example, two offers give the first offer's id,
	 * person, photo flag and whether it is OPEN.
	 */
	@Override
	public Bundle getSelectionArgs() {
		Bundle bundle = new Bundle();
		if (adapter != null) {
			int count = adapter.getCount();
			if (count > 1) {
				OptionalText first = adapter.getFirstItem();
				if (first instanceof ShiftOfferItem) {
					ShiftOfferItem offer = (ShiftOfferItem) first;
					bundle = buildArguments(offer.shift.getSelectorId(), offer.shift.getPersonId(),
							offer.shift.hasPhoto(), offer.shift.getStatus() == ShiftOfferStatus.OPEN);
				}
			}
		}
		return bundle;
	}
	
	/**
	 * Scans for the first offer whose selector id matches id, ignoring case. No match returns an
	 * empty bundle, and a null id throws from compareToIgnoreCase once an offer item is reached.
	 */
	@Override
	public Bundle buildArgsForId(String id) {
		Bundle bundle = new Bundle();
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Object item = adapter.getItem(i);
				if (item instanceof ShiftOfferItem) {
					ShiftOfferItem offer = (ShiftOfferItem) item;
					if (offer.shift.getSelectorId().compareToIgnoreCase(id) == 0) {
						bundle = buildArguments(offer.shift.getSelectorId(), offer.shift.personId, offer.shift.hasPhoto,
								offer.shift.status == ShiftOfferStatus.OPEN);
						break;
					}
				}
			}
		}
		return bundle;
	}
	
	@Override
	public Date getRefreshDate() {
		return ShiftOfferRepository.getInstance().getLastUpdate();
	}
	
	@Override
	protected void onOptionsClicked(View view) {
		if (optionsMenu == null) {
			optionsMenu = new ShiftOffersOptions(getActivity(), this);
			optionsMenu.setAnchorAndShow(view, getActivity().getWindow());
		}
		super.onOptionsClicked(view);
	}
	
	@Override
	public void onRefreshTick() {
		refreshPresenterData();
	}
	
	@Override
	public void setRefreshing(boolean refreshing) {
		// The refreshing flag becomes forceReload, while refreshExisting stays false.
		loadPresenterData(refreshing, false);
	}
	
	/**
	 * Same calls as loadPresenterData(false, false), used by the refresh tick.
	 */
	private void refreshPresenterData() {
		if (presenter != null) {
			presenter.setListenerWithLoad(presenterCallback, false);
			presenter.loadData(false, false);
		}
	}
	
	@Override
	public int findDefaultIndex() {
		// -1 means there is no default position while no adapter exists.
		return adapter != null ? adapter.getFirstItemPosition() : -1;
	}

	@Override
	public void onListItemOpened(String itemId, Bundle extras) {
		
	}

	@Override
	public void onSearchTextChanged(String text) {
		if (adapter != null) {
			adapter.getFilter().filter(text);
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		loadPresenterData(false, true);
	}
	
	@Override
	public void onStop() {
		// Unbinding keeps results from reaching this fragment while it is stopped, and onStart
		// binds it again.
		if (presenter != null) {
			presenter.setListener(null);
		}
		super.onStop();
	}
	
	/**
	 * Keys match those that ManagerShiftOfferDetailsFragment.restoreState reads.
	 * shift_offer_is_open is true only for an OPEN offer.
	 */
	private static Bundle buildArguments(String requestId, String personId, boolean hasPhoto, boolean allowEdit) {
		Bundle b = new Bundle();
		b.putString("id", personId);
		b.putString("request_id", requestId);
		b.putBoolean("has_avatar", hasPhoto);
		b.putBoolean("shift_offer_is_open", allowEdit);
		return b;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emptyMessageRes = R.string.manager_shift_offer_no_shift_offers;
		errorMessageRes = R.string.manager_shift_offer_no_shift_offers_because_error;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manager_requests_fragment, container,
				false);
		setupOptionsButton(view);
		setupListView(view);
		return view;
	}
	
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.setCallback(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		// bind the listener for change in the model to the presenter
		super.onStart();
		setupLastRefresh(getView());
		FragmentManager fm = getFragmentManager();
		presenter = (ShiftOffersFragment) fm.findFragmentByTag("manager_shift_offers_list_presenter");
		// First start: the new presenter is bound without loading and added by tag. The refresh is
		// posted to the handler instead of running inline.
		if (presenter == null) {
			presenter = new ShiftOffersFragment();
			presenter.setListenerWithLoad(presenterCallback, false);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(presenter, "manager_shift_offers_list_presenter");
			trans.commit();
			getHandler().post(refreshRunnable);
		} else {
			// An existing presenter only gets the listener rebound, and no load starts here.
			presenter.setListener(presenterCallback);
		}
	}

	@Override
	public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
		super.setDisplayOption(displayOption);
		// The Department option reloads the data. Any other option only redraws the adapter and
		// reports a foreground-action refresh to the host.
		if (displayOption == SectionController.SectionDisplayOption.Department) {
			loadPresenterData(false, true);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (listener != null) {
				listener.onFragmentDataLoaded(this, RefreshTrigger.FOREGROUND_ACTION);
			}
		}
	}
}
