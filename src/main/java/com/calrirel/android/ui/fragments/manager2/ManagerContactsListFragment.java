/*
 * Lists contacts in a selectable list whose rows come from a headless loader fragment that is
 * found or added under a fixed tag. onStart binds the views before attaching the loader, and the
 * listener then replaces the rows and reports load state and source to callback. fetchData is the
 * single route for reloads. Ticks and user refreshes reload the current loader, while refresh()
 * and a change of display option replace it with a new one. onStop clears the listener, and
 * releaseData removes the loader from the fragment manager.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.ContactsAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.loaders.ContactsFragment;
import com.calrirel.android.options.ContactsOptionsPanel;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListResult;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.datamodel2.common.LoadState;

import java.util.Date;
import java.util.List;

public class ManagerContactsListFragment extends BaseSelectableListFragment<EmployeeListItem>{

    /**
     * Null before the first onStart and after releaseData; every use is guarded by a null check.
     */
    private ContactsFragment contactsPresenter;

    /**
     * updateItem and addItem both replace the rows. They pass different empty-state flags and
     * report loading to callback differently.
     */
    private final ListEditListener<EmployeeListResult> listener = new ListEditListener<EmployeeListResult>() {
        @Override
        public void updateItem(EmployeeListResult output) {
            updateAdapter(output.getItems());
            // The first flag is false only for a result with zero contacts.
            onDataLoaded(!output.getItems().isEmpty(), true, output.getStatusCode());
            showError(output, callback);
        }

        @Override
        public void addItem(EmployeeListResult output) {
            updateAdapter(output.getItems());
            onDataLoaded(!output.getItems().isEmpty(), false, output.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ManagerContactsListFragment.this, output.getSource());
            }
        }

        @Override
        public void clear() {

        }

        @Override
        public void removeItem(EmployeeListResult output) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(ManagerContactsListFragment.this, output.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }
    };

    /**
     * The two options values are written to the arguments only; this class never reads them.
     */
    public static ManagerContactsListFragment newInstance(boolean optionsAsButton, int optionsDrawable) {
        ManagerContactsListFragment fragment = new ManagerContactsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("optionsAsButton", optionsAsButton);
        args.putInt("optionsDrawable", optionsDrawable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is created once and afterwards only refilled and swapped back in with false,
     * which keeps the existing item views. Search visibility follows the adapter's count after the
     * refill.
     */
    private void updateAdapter(List<EmployeeListItem> items) {
        if (adapter == null) {
            adapter = new ContactsAdapter(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    /**
     * Reusing a loader found by its tag keeps its data and only rewires the listener. A new loader
     * starts its first load through the posted refreshRunnable, after the commit has been queued.
     */
    private void attachPresenter(FragmentManager fm) {
        contactsPresenter = (ContactsFragment) fm.findFragmentByTag("manager_contacts_list_presenter");
        if (contactsPresenter == null) {
            contactsPresenter = new ContactsFragment();
            contactsPresenter.setListenerWithLoad(listener, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(contactsPresenter, "manager_contacts_list_presenter");
            ft.commit();
            getHandler().post(refreshRunnable);
        } else {
            contactsPresenter.setListener(listener);
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (contactsPresenter != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(contactsPresenter);
            ft.commit();
            // Running pending transactions now makes the removal take effect before any following
            // attachPresenter looks up the tag.
            fm.executePendingTransactions();
            contactsPresenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View view) {
        // The panel is built and shown only on the first click; later clicks go straight to the
        // base handler.
        if (optionsMenu == null) {
            optionsMenu = new ContactsOptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(view, getActivity().getWindow());
        }
        super.onOptionsClicked(view);
    }

    @Override
    public void onRefreshTick() {
        // Ticks reload without forcing and keep the current loader.
        fetchData(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        // The refresh time comes from the shared EmployeeRepository singleton.
        return EmployeeRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean forceReload) {
        fetchData(forceReload, false, false);
    }

    /**
     * reattach discards the presenter and adds a new one. Otherwise the existing presenter reloads
     * with forceReload and showEmptyState. With no presenter, nothing happens.
     */
    private void fetchData(final boolean forceReload, final boolean reattach, final boolean showEmptyState) {
        // Example: setDisplayOption calls fetchData(false, true, true), so the loader is replaced.
        // A tick calls fetchData(false, false, false), which reloads the current loader with both
        // flags false.
        if (reattach && contactsPresenter != null) {
            // Drop the current presenter and attach a fresh one
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else
            if (contactsPresenter != null) {
                // The listener is set again before each reload because onStop clears it.
                contactsPresenter.setListenerWithLoad(listener, false);
                contactsPresenter.reloadData(forceReload, false, showEmptyState);
            }
    }

    @Override
    public void refresh() {
        super.refresh();
        fetchData(false, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message used for the empty list.
        emptyTextResId = R.string.no_contacts;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's reference to this fragment before it is destroyed.
        if (adapter != null) {
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Views are bound before the loader attaches because the listener writes to recyclerView.
        bindViews(getView());
        attachPresenter(fm);
    }

    @Override
    public void onStop() {
        // Stops callbacks while stopped; onStart rewires the listener on the same loader.
        if (contactsPresenter != null) {
            contactsPresenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void releaseData() {
        // Removes the loader itself, so the next onStart builds a new one and posts a new load.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            detachPresenter(fm);
        }
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption display) {
        // A new display option replaces the loader, so the list is loaded again from scratch.
        super.setDisplayOption(display);
        fetchData(false, true, true);
    }

    @Override
    protected Bundle createItemBundle(OptionalText object) {
        String id = object.getTitle();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);

        if (object instanceof ContactsAdapter.ContactItem) {
            bundle.putBoolean("has_avatar", ((ContactsAdapter.ContactItem) object).employee.isActive());
        }
        return bundle;
    }

    @Override
    public void onListItemOpened(String requestKey, Bundle result) {

    }
}
