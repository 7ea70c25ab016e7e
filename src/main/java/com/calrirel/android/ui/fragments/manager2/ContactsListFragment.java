/*
 * Shows the employee's contacts in a selectable list, loaded through a viewless LearningFragment
 * presenter kept in the activity's fragment manager under a fixed tag. onStart binds the views and
 * then finds or creates that presenter, onStop unhooks its listener, and releaseData removes it;
 * results arrive through presenterCallback, which fills the adapter and reports load state and
 * data source. For users with active subordinates, it adds a settings menu item that opens privacy
 * settings through a DrawerActivity host. It also shows a header while any of the business's phone
 * or email sharing preferences is unset. The header is inflated hidden in onCreateView and
 * re-checked after each data delivery and on resume.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.ContactAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.LearningFragment;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.business.Business;
import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.model.employeecontact.EmployeeContact;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.DrawerActivity;

import java.util.Date;
import java.util.List;

public class ContactsListFragment extends BaseSelectableListFragment<ContactListItem> {

    /**
     * Set by attachPresenter and cleared by detachPresenter; refresh is a no-op while it is null.
     */
    private LearningFragment contactsPresenter;

    /**
     * updateItem and addItem both redraw the list and report whether it has items, differing in
     * the flag given to onDataLoaded; only updateItem shows errors, and only addItem reports the
     * data source to the host. removeItem only signals whether a server load is running.
     */
    private final ListEditListener<ListResult<ContactListItem>> presenterCallback = new ListEditListener<ListResult<ContactListItem>>() {
        @Override
        public void updateItem(ListResult<ContactListItem> data) {
            showContacts(data.getItems());
            onDataLoaded(!data.getItems().isEmpty(), true, data.getStatusCode());
            showError(data, callback);
        }


        @Override
        public void addItem(ListResult<ContactListItem> data) {
            showContacts(data.getItems());
            onDataLoaded(!data.getItems().isEmpty(), false, data.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ContactsListFragment.this, data.getSource());
            }
        }

        @Override
        public void removeItem(ListResult<ContactListItem> data) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(ContactsListFragment.this, data.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {}
    };

    /**
     * Adds the settings item only for users with active subordinates and returns whether it did,
     * so callers look the item up only when it exists.
     */
    private static boolean addSettingsItem(Menu menu) {
        boolean result = UserContextManager.getEmployeeContext().hasActiveSubordinates();
        if (result) {
            MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
            androidx.core.view.MenuItemCompat.setShowAsAction(item, 2);
            item.setIcon(R.drawable.vector_settings);
            item.setTitle(R.string.settings);
        }
        return result;
    }

    /**
     * Arguments stay empty because the contact list has no modes, unlike the action item list.
     */
    public static ContactsListFragment newInstance() {
        ContactsListFragment fragment = new ContactsListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Search visibility follows the adapter's count rather than the list size, and the header is
     * re-checked each time new data arrives.
     */
    private void showContacts(List<ContactListItem> items) {
        if (adapter == null) {
            adapter = new ContactAdapter(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
        updateHeaderVisibility();
    }

    /**
     * The tag is fixed, so a presenter left in the fragment manager is reused with only its
     * listener rebound; a new one starts without loading and gets its first load from
     * refreshRunnable posted on the handler.
     */
    private void attachPresenter(FragmentManager fragmentManager) {
        String presenterTag = "employee_contacts_list_presenter";

        contactsPresenter = (LearningFragment) fragmentManager.findFragmentByTag(presenterTag);

        if (contactsPresenter == null) {
            contactsPresenter = new LearningFragment();
            contactsPresenter.setListenerWithLoad(presenterCallback, false);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(contactsPresenter, presenterTag);
            transaction.commit();
            // we attached the presenter and we are about to start loading.
            getHandler().post(refreshRunnable);
        } else {
            contactsPresenter.setListener(presenterCallback);
        }
    }

    private void detachPresenter(FragmentManager fragmentManager) {
        if (contactsPresenter != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(contactsPresenter);
            transaction.commit();
            // Runs the removal now so that a following attachPresenter cannot find the removed
            // presenter by tag and creates a new one.
            fragmentManager.executePendingTransactions();
            contactsPresenter = null;
        }
    }

    /**
     * With attach set and a presenter present, replaces the presenter, whose first load
     * attachPresenter then posts; otherwise re-registers the callback and asks the existing
     * presenter to reload. Without a presenter nothing happens.
     */
    private void refresh(boolean force, boolean attach, boolean changeVisibility) {
        if (attach && contactsPresenter != null) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                detachPresenter(fragmentManager);
                attachPresenter(fragmentManager);
            }
        } else if (contactsPresenter != null) {
            // if presenter is available use it to load.
            contactsPresenter.setListenerWithLoad(presenterCallback, false);
            contactsPresenter.reloadData(force, false, changeVisibility);
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    public void onRefreshTick() {
        refresh(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        return EmployeeContactRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean force) {
        refresh(force, false, false);
    }

    /**
     * Every bundle carries the title as "id"; "is_person" is true only for a ContactItem that
     * wraps an EmployeeContact, which also adds "has_avatar" from its isActive flag. Any other
     * item gets "is_person" false and no "has_avatar" key.
     */
    @Override
    protected Bundle createItemBundle(OptionalText data) {
        String id = data.getTitle();
        Bundle args = new Bundle();
        args.putString("id", id);

        if (data instanceof ContactAdapter.ContactItem) {
            ContactListItem contact = ((ContactAdapter.ContactItem) data).contact;
            if (contact instanceof EmployeeContact) {
                args.putBoolean("has_avatar", ((EmployeeContact) contact).isActive);
                args.putBoolean("is_person", true);
            } else {
                args.putBoolean("is_person", false);
            }

        } else {
            args.putBoolean("is_person", false);
        }

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The options menu is requested before the base onCreate runs, so this fragment's menu
        // callbacks are called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        emptyTextResId = R.string.no_contacts;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item;

        // Enables the item only when it was just added; for users without active subordinates the
        // menu gets no settings item.
        if (addSettingsItem(menu)) {
            item = menu.findItem(android.R.id.button2);
            item.setEnabled(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout's custom_header_view gets the contacts header inflated into it and
        // starts hidden; updateHeaderVisibility later decides whether to show it.
        View result = super.onCreateView(inflater, container, savedInstanceState);

        if (result != null) {
            View headerView = result.findViewById(R.id.custom_header_view);

            if (headerView instanceof ViewGroup) {
                inflater.inflate(R.layout.employee_contacts_header, (ViewGroup) headerView, true);
                headerView.setVisibility(View.GONE);
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.setListener(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item goes to the base class.
        if (item.getItemId() != android.R.id.button2) {
            return super.onOptionsItemSelected(item);
        }
        // if the settings item was clicked let the activity handle it.
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).openPrivacySettingsActivity();
        }
        // The settings click is consumed even if the host is not a DrawerActivity, in which case
        // nothing opens.
        return true;

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item may be missing when the menu was built before the user had subordinates, so it
        // is added here if the check now passes; in both cases it ends up enabled.
        MenuItem item = menu.findItem(android.R.id.button2);

        if (item == null) {
            if (addSettingsItem(menu)) {
                item = menu.findItem(android.R.id.button2);
            }
        }

        if (item != null) {
            item.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on resume because the sharing preferences can change on the settings screen
        // and data may not reload.
        updateHeaderVisibility();
    }

    /**
     * Does nothing without a view or header, and leaves visibility alone for users without active
     * subordinates, so the header keeps the GONE state set in onCreateView.
     */
    private void updateHeaderVisibility() {
        if (getView() != null) {
            View headerView = getView().findViewById(R.id.custom_header_view);

            if (headerView != null) {
                if (UserContextManager.getEmployeeContext().hasActiveSubordinates()) {
                    // show the header while any of the contact sharing preferences is still unset
                    Business business = UserContextManager.getEmployeeContext().getJob().getAccount();

                    // Any single null preference shows the header: cell and home phone set but
                    // email null gives VISIBLE, and only all three set hides it.
                    if (business.shareCellPhone == null || business.shareHomePhone == null || business.shareEmail == null) {
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound before attaching, since a reused presenter's callback writes into
        // recyclerView.
        bindViews(getView());

        attachPresenter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onStop() {
        // The presenter survives the stop, so its listener is cleared until onStart rebinds it.
        if (contactsPresenter != null) {
            contactsPresenter.setListener(null);
        }

        super.onStop();
    }

    @Override
    public void releaseData() {
        if (getActivity() != null) {
            detachPresenter(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onListItemOpened(String requestKey, Bundle result) {
    }
}
