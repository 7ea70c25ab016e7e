/*
 * Sets up a list/detail screen for action items. The list fragment shows completed or open items,
 * depending on the "completed" argument. A selection opens either an ActionItemDetailsFragment in
 * place or ActionItemDetailsActivity through an intent that carries the id. When the details
 * fragment reports its state saved, a success snackbar is shown and a list refresh is posted to
 * the handler. Completion and acknowledgement queries are passed on to whichever details fragment
 * is current.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.actionitems.ActionItemLoadState;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ActionItemDetailsActivity;
import com.calrirel.android.ui.fragments.details.ActionItemDetailsFragment;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.manager2.ActionItemsListFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.util.ViewUtils;

public class ActionItemListFragment extends ListDetailFragment<ActionItem, ActionItemLoadState, ActionItem> {

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle bundle) {
        // The bundle is not read, so id and the list_to_details flag are the only extras this
        // screen adds.
        intent.putExtra("id", id);
        intent.putExtra("list_to_details", true);
        return intent;
    }

    @Override
    public DataLoadFragment<ActionItemLoadState, ActionItem> findDetailsFragment(Fragment fragment) {
        // Only ActionItemDetailsFragment is recognised; any other fragment gives null, and so does
        // a null argument, since instanceof is false for null.
        if (fragment instanceof ActionItemDetailsFragment) {
            return (ActionItemDetailsFragment) fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<ActionItem> findListFragment(Fragment fragment) {
        if (fragment instanceof ActionItemsListFragment) {
            return (ActionItemsListFragment) fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<ActionItemLoadState, ActionItem> createDetailsFragment(Bundle bundle) {
        // The details fragment is built for the id the list currently has selected. setUseLoader
        // gets true on phones and false on tablets.
        ActionItemDetailsFragment fragment = ActionItemDetailsFragment.newInstance(getListFragment().getSelectedSubId(false));
        fragment.setUseLoader(!isTablet());
        return fragment;
    }


    @Override
    protected BaseSelectableListFragment<ActionItem> createListFragment() {
        // getArguments() holds the "completed" flag only when the fragment was made through
        // newInstance; with a bare constructor it is null and this line throws
        // NullPointerException.
        return ActionItemsListFragment.newInstance(getArguments().getBoolean("completed"));
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle bundle) {
        return ActionItemDetailsActivity.class;
    }

    /**
     * Stores the completed flag in the arguments so it survives fragment recreation, and
     * createListFragment reads it back.
     */
    public static ActionItemListFragment newInstance(boolean completed) {
        ActionItemListFragment fragment = new ActionItemListFragment();
        Bundle args = new Bundle();
        args.putBoolean("completed", completed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getItemClickView(View view) {
        // The title view is preferred as the click target.
        View clickedView = view.findViewById(com.calrirel.android.R.id.title);
        if (clickedView != null) {
            return clickedView;
        } else {
            // The base lookup still runs, but the row itself is used as the click view
            super.getItemClickView(view);
            return view;
        }
    }

    public void completeActionItem() {
        // The cast assumes the current details fragment is an ActionItemDetailsFragment; if
        // getDetailsFragment returns null, the next call throws NullPointerException.
        ActionItemDetailsFragment fragment = (ActionItemDetailsFragment) getDetailsFragment();
        fragment.startActionItemExecutor();
    }

    public void showUpdateSuccessSnackbar() {
        // Returns quietly once the view is gone, because the snackbar is anchored to the
        // master_container view.
        if (getView() == null) {
            return;
        }
        ViewUtils.makeSnackbar(getView().findViewById(com.calrirel.android.R.id.master_container), getString(com.calrirel.android.R.string.edit_info_update_success)).show();
    }

    public boolean isAckRequired() {
        ActionItemDetailsFragment fragment = (ActionItemDetailsFragment) getDetailsFragment();
        // With no details fragment shown, no acknowledgement is required.
        return fragment != null && fragment.isAckRequired();
    }

    public boolean isAcknowledgeChecked() {
        ActionItemDetailsFragment fragment = (ActionItemDetailsFragment) getDetailsFragment();
        // With no details fragment shown, nothing is checked.
        return fragment != null && fragment.isAcknowledgeChecked();
    }

    public void scheduleSummaryRefresh() {
        // The refresh is posted rather than run directly, so it happens after the current callback
        // returns; BaseDetailFragment.onDestroyView clears the handler, so a refresh still pending
        // then never runs.
        getHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ActionItemsListFragment) getListFragment()).refresh(false, true, true);
                    }
                }
        );

    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedInstanceState) {
        // Only saves from the action item details fragment give feedback; the snackbar and the
        // posted refresh come before the base handling runs.
        if (fragment instanceof ActionItemDetailsFragment) {
            showUpdateSuccessSnackbar();
            scheduleSummaryRefresh();
        }
        super.onFragmentStateSaved(fragment, savedInstanceState);
    }
}
