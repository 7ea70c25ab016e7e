package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.DueCaseAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.ManagerI9OptionsPanel;
import com.calrirel.android.loaders.I9TasksFragment;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.i9.I9Record;
import com.calrirel.android.i9.I9StatusList;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.logging.Log2;

import java.util.Date;
import java.util.List;

/**
 * Fragment for displaying a list view of I9s
 */
public class ManagerI9ListFragment extends BaseSelectableListFragment<I9Record> {
    /**
     * Loader used to bind the list's data
     */
    private I9TasksFragment listPresenter;

    /**
     * Forwarder for the loader's events to the fragment's methods
     */
    private final ListEditListener<I9StatusList> presenterListener = new ListEditListener<I9StatusList>() {
        // The second argument to updateEmptyState is true here and false in addItem. Listeners are
        // told through notifyLoaded, while addItem calls onFragmentDataLoaded directly.
        @Override
        public void updateItem(I9StatusList i9StatusList) {
            updateAdapter(i9StatusList.getItems());
            onDataLoaded(!i9StatusList.getItems().isEmpty(), true, i9StatusList.getStatusCode());
            showError(i9StatusList, callback);
        }

        // Does the same as updateItem, but passes false to updateEmptyState and forwards the
        // list's own refresh trigger to the callback.
        @Override
        public void addItem(I9StatusList i9StatusList) {
            updateAdapter(i9StatusList.getItems());
            onDataLoaded(!i9StatusList.getItems().isEmpty(), false, i9StatusList.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ManagerI9ListFragment.this, i9StatusList.getSource());
            }
        }

        // This only forwards the loading state and leaves the list unchanged. Loading shows only
        // while the status is SERVER_LOAD_IN_PROGRESS.
        @Override
        public void removeItem(I9StatusList i9StatusList) {
            if (callback != null)
                callback.onFragmentVisibilityChanged(ManagerI9ListFragment.this, i9StatusList.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }

        // Clearing is ignored, so the list keeps its last items.
        @Override
        public void clear() {

        }
    };

    /**
     * Either re-attaches the presenter or asks it to reload its data
     *
     * @param forceReload        Passed to the presenter as the reload flag
     * @param reattach           True to detach and attach the presenter again instead of reloading
     * @param forceServerRefresh Passed to the presenter as the server refresh flag
     */
    private void syncPresenter(boolean forceReload, boolean reattach, boolean forceServerRefresh) {
        // Nothing happens when no presenter is attached, whatever the flags are. A reattach
        // request without an activity does not fall back to a reload.
        if (reattach && listPresenter != null) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                detachPresenter(fragmentManager);
                attachPresenter(fragmentManager);
            }
        } else if (listPresenter != null) {
            // The listener is bound before reloading so that the reload's results reach this
            // fragment.
            listPresenter.setListenerWithLoad(presenterListener, false);
            listPresenter.reloadData(forceReload, false, forceServerRefresh);
        }
    }

    public static ManagerI9ListFragment newInstance(boolean mOptionsAsButton, int navigationIcon) {
        ManagerI9ListFragment fragment = new ManagerI9ListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("optionsAsButton", mOptionsAsButton);
        arguments.putInt("optionsDrawable", navigationIcon);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Updates the stored adapter with new data
     *
     * @param data New items to be shown the user
     */
    private void updateAdapter(List<I9Record> data) {
        // The first call creates the adapter. Later calls refill the same instance and swap it in
        // with false, so existing item views are kept rather than recycled.
        if(adapter == null) {
            adapter = new DueCaseAdapter(getActivity(), data, this, getSearchText(), null);
            recyclerView.setAdapter((DueCaseAdapter)adapter);
        } else {
            adapter.replaceItems(data);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    /**
     * Attaches the presenter (loader) to the UI
     *
     * @param fragmentManager Manager used to attach child fragments
     */
    private void attachPresenter(FragmentManager fragmentManager) {
        // This tag must match the one in shutdown. A new presenter is created only when none is
        // found under it, and only then is refreshRunnable posted.
        String presenterTag = "manager_i9_list_presenter";
        listPresenter = (I9TasksFragment)fragmentManager.findFragmentByTag(presenterTag);
        if(listPresenter == null) {
            listPresenter = new I9TasksFragment();
            listPresenter.setListenerWithLoad(presenterListener, false);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(listPresenter, presenterTag);
            transaction.commit();

            // Posted rather than run inline, so the refresh happens after this attach returns.
            getHandler().post(refreshRunnable);
        } else {
            // A found presenter only gets its listener re-bound, and no load is started here.
            listPresenter.setListener(presenterListener);
        }
    }

    /**
     * Detaches the presenter (loader) from the UI
     *
     * @param fragmentManager Manager used to attach child fragments
     */
    private void detachPresenter(FragmentManager fragmentManager) {
        if(listPresenter != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(listPresenter);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            // Cleared so that syncPresenter does nothing until attachPresenter runs again.
            listPresenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View rootView) {
        if (optionsMenu == null) {
            optionsMenu = new ManagerI9OptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(rootView, getActivity().getWindow());
        }

        super.onOptionsClicked(rootView);
    }

    @Override
    public void onRefreshTick() {
        syncPresenter(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        return I9StatusManager.getInstance().getLastUpdate();
    }

    /**
     * The flag becomes forceReload. False still triggers a reload, just not a forced one.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        syncPresenter(refreshing, false, false);
    }

    @Override
    public void reset() {
        super.reset();
        // A resume always detaches and reattaches and asks for a server refresh.
        syncPresenter(false, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTextResId = R.string.mgr_i9_no_i9;
    }

    @Override
    public void onDestroy() {
        // Unhooked so the adapter no longer calls into this fragment after destruction.
        if (adapter != null)
            adapter.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are bound before attaching, because the presenter's callback update recyclerView.
        bindViews(getView());

        attachPresenter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onStop() {
        if(listPresenter != null) {
            // The presenter stays attached, but no events reach the views while stopped. onStart
            // re-binds the listener.
            listPresenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void releaseData() {
        // Must match the tag used in attachPresenter.
        String presenterTag = "manager_i9_list_presenter";
        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(ManagerI9ListFragment.class.getSimpleName() + "::shutdown; presenterTag=" + presenterTag);
        if (getActivity() != null)
            detachPresenter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        super.setDisplayOption(displayOption);
        syncPresenter(false, true, true);
    }

    @Override
    protected Bundle createItemBundle(OptionalText callback) {
        // The title goes under "id" and the display text under "id_2". "has_avatar" is set only
        // for CaseItem, otherwise it is absent.
        String id = callback.getTitle();
        String name = callback.getDisplayText();

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("id_2", name);
        if (callback instanceof DueCaseAdapter.CaseItem)
            args.putBoolean("has_avatar", true);
        return args;
    }

    @Override
    public void onListItemOpened(String resultTag, Bundle result) {

    }
}
