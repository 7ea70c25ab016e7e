/*
 * Hosts a list child fragment and, on tablets, a details child fragment in a split pane, and
 * forwards most FragmentEventListener callbacks from its children to the host activity after
 * acting on some of them. onCreateView finds or creates the list fragment under the tag "list",
 * reattaches any existing details fragment under the tag "details", and registers this fragment as
 * listener on both. Data-loaded and request-sent callbacks from the list lead to
 * handleDetailsAfterItemSelection, which creates, reloads or removes the details fragment for the
 * current selection; on phones an item click starts a details activity instead. refreshPending is
 * shared across these paths: onClear and timer, push or foreground refreshes set it, details
 * reloads receive it, and it is cleared once the details have been handled. Subclasses supply the
 * concrete fragments, the finders that map a callback's trigger to them, and the details activity
 * and intent.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.util.ViewUtils;

/**
 * List Info Main Fragment which shows a List and its Info details.
 */
public abstract class ListDetailFragment<LIST_ENTITY extends Entity,
        DETAILS_RESULTS extends Result, DETAILS_ENTITY extends Entity> extends BaseDetailFragment
        implements FragmentEventListener {

    /**
     * Assigned in onCreateView; several methods (isEditable, onFragmentDataLoaded,
     * onFragmentTitleChanged) dereference it without a null check, so they need onCreateView to
     * have run.
     */
    private BaseSelectableListFragment<LIST_ENTITY> listFragment;
    /**
     * Null whenever no details pane is shown; replaced by createAndAddDetailsFragment and cleared
     * by removeDetailsFragment and refreshData.
     */
    private DataLoadFragment<DETAILS_RESULTS, DETAILS_ENTITY> detailsFragment;
    /**
     * Marks that the next details reload should be passed true; cleared after details handling in
     * onFragmentDataLoaded and onFragmentRequestSent.
     */
    private boolean refreshPending;
    /**
     * Taken from the attaching context once, in onAttach; receives forwarded callbacks.
     */
    private FragmentEventListener hostListener;
    
    /**
     * Swaps in a fresh details fragment for the given arguments; the old one has its resources
     * released before the subclass builds the new one. If createDetailsFragment returns null,
     * nothing is committed and the field stays null.
     */
    private void createAndAddDetailsFragment(@Nullable Bundle arguments) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "::" + "createAndAddDetailsFragment");
        }
        
        if (detailsFragment != null) {
            detailsFragment.releaseResources();
            detailsFragment = null;
        }
    
        detailsFragment = createDetailsFragment(arguments);
        
        if (detailsFragment != null) {
            // Listeners are set before the transaction is committed, so callbacks the new fragment
            // fires once it is added reach this fragment.
            attachDetailsListeners();
    
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            
            fragmentTransaction.setCustomAnimations(R.anim.view_fade_in, R.anim.view_fade_out);
            // The "details" tag is what removeDetailsFragment and onCreateView use to find this
            // fragment again after recreation.
            fragmentTransaction.replace(R.id.details_fragment_stub,
                    detailsFragment, "details");
            // commit is asynchronous here, unlike removeDetailsFragment, which forces pending
            // transactions to run.
            fragmentTransaction.commit();
        }
    }

    /**
     * Runs only on tablets, where details sit in a split pane beside the list. With no details
     * fragment, one is created only if an id is selected. With the same id, the existing fragment
     * reloads in place. With a different id, it is recreated. With no id, it reloads if the selected
     * item is hidden and is otherwise removed, and the split pane is hidden either way.
     */
    private void handleDetailsAfterItemSelection(@Nullable Bundle arguments) {

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "::" + "handleDetailsAfterItemSelection");
        }

        if (!isTablet()) {
            return;
        }

        // The hidden flag is read first because it both shapes the id lookup and later decides
        // whether a missing id means reload or remove.
        boolean selectedItemHidden = listFragment.isSelectedItemHidden();
        
        String selectedId = listFragment.resolveSelectedId(true,
                !selectedItemHidden);

        // A null argument (from the data-loaded and request-sent paths) is rebuilt from the
        // current selection; an item click passes the clicked item's own bundle.
        if (arguments == null) {
            arguments = listFragment.buildSelectionBundle(selectedId);
        }

        if (detailsFragment == null) {
            if (selectedId != null) {
                createAndAddDetailsFragment(arguments);
            }
        } else {
            if (selectedId != null) {
                // is the id of the item changing?
                if (detailsFragment.getArgumentId().equals(
                        selectedId)) {
                    // Same id: the fragment stays and reloads, passing the pending-refresh flag
                    // along.
                    detailsFragment.load(refreshPending);
                } else {
                    createAndAddDetailsFragment(arguments);
                }

            } else {
                // no item selected
                if (selectedItemHidden) {
                    detailsFragment.load(refreshPending);
                } else {
                    removeDetailsFragment();
                }
                
                // Hidden even when the details fragment is kept and reloaded for a hidden selected
                // item.
                setSplitDetailsVisible(false);
            }
        }
    }

    /**
     * Wires this fragment as both host callbacks and data listener of the details fragment; a
     * no-op when there is none, so onCreateView can call it unconditionally.
     */
    private void attachDetailsListeners() {
        if (detailsFragment != null) {
            detailsFragment.setHostCallbacks(this);
            detailsFragment.setDataListener(this);
        }
    }

    /**
     * Paired with onSectionResumed: list refreshing stops while the section is paused and starts
     * again on resume.
     */
    @Override
    public void onSectionPaused() {
        if (listFragment != null) {
            listFragment.stopRefreshing();
        }
    }

    @Override
    public void onClear() {
        // Set before super.onClear runs, so the next details reload triggered after clearing
        // passes true.
        refreshPending = true;

        super.onClear();
    }

    @Override
    public void onFragmentActionSelected(Fragment trigger, int actionId,
            int errorId, int requestId, String requestName) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" +
                    System.identityHashCode(ListDetailFragment.this) + ")::" +
                    "operationNeedsValidation");
        }
        hostListener.onFragmentActionSelected(trigger, actionId, errorId, requestId, requestName);
    }
    
    /**
     * Delegates to the list; needs listFragment to have been created.
     */
    @Override
    public boolean isEditable() {
        return listFragment.isListEditable();
    }

    @Override
    public void onSectionResumed() {
        if (listFragment != null) {
            listFragment.startRefreshing();
        }
    }

    /**
     * Drops list data and any details fragment; resources are released before
     * removeDetailsFragment nulls the field.
     */
    @Override
    public void refreshData() {
        if (listFragment != null) {
            listFragment.releaseData();
        }

        if (detailsFragment != null) {
            detailsFragment.releaseResources();
            removeDetailsFragment();
        }
    }

    /**
     * The list fragment acts as section controller; null before onCreateView.
     */
    @Override
    public SectionController getSectionController() {
        return listFragment;
    }
    
    @Override
    public void onFragmentStarted(Fragment trigger) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "viewRefreshed");
        }
        hostListener.onFragmentStarted(trigger);
    }
    
    @Override
    public void onFragmentItemSelected(Fragment trigger, String info, int actionId,
            int errorId, String response) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationNeedsValidation");
        }
        hostListener.onFragmentItemSelected(trigger, info, actionId, errorId, response);
    }

    /**
     * Derives the id to open from an item's bundle: "id_2" wins over "id", and a missing
     * "has_details" counts as true. Examples: {id_2="a", id="b"} gives "a"; {id="b"} gives "b";
     * {has_details=false, id="b"} gives null; a null bundle gives null.
     */
    protected String getSelectedItemId(@Nullable Bundle itemArguments) {

        String id = null;

        if (itemArguments != null) {
            boolean hasDetails = itemArguments.getBoolean("has_details", true);

            if (hasDetails) {
                id = itemArguments.getString("id_2");

                if (id == null) {
                    id = itemArguments.getString("id");
                }
            }

        }

        return id;
    }
    
    @Override
    public void onFragmentDataLoaded(Fragment trigger, RefreshTrigger refreshType) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "dataLoaded updateReason=" + refreshType);
        }

        // Progress is hidden for every trigger, not only the list.
        listFragment.hideProgressIndicator();

        // findListFragment maps the trigger to the list type; if it yields null, equals is false
        // and the list branch is skipped.
        if (listFragment.equals(findListFragment(trigger))) {

            // Only these three trigger kinds mark a refresh as pending; any other leaves the flag
            // as it was, for example still true after onClear.
            if (refreshType == RefreshTrigger.REFRESH_TIMER ||
                    refreshType == RefreshTrigger.PUSH ||
                    refreshType == RefreshTrigger.FOREGROUND_ACTION) {
                refreshPending = true;
            }

            // onPrepare touches the view hierarchy, so it is skipped when the view is gone.
            if (getView() != null) {
                onPrepare();
            }

            // Deferred through the handler, so it runs only after this callback and the forward to
            // hostListener have returned.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handleDetailsAfterItemSelection(null);
                    // Cleared only after the details were handled, so the reload above still sees
                    // the flag.
                    refreshPending = false;
                }
            });
            
        } else if (detailsFragment != null && 
                detailsFragment.getClass().equals(trigger.getClass())) {
            // The details fragment is matched by class, not by instance. The pane stays hidden
            // while the selected item is hidden.
            Boolean hidden = listFragment.isSelectedItemHidden();

            // A null result leaves the pane's visibility unchanged.
            if (hidden != null) {
                setSplitDetailsVisible(!hidden);
            }
        }

        // Forwarded after local handling, whichever branch ran.
        hostListener.onFragmentDataLoaded(trigger, refreshType);
    }

    @Override
    public void onFragmentDialogShown(Fragment trigger, int errorId,
            int errorCode, String info) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationError errorCode=" + errorCode);
        }
        hostListener.onFragmentDialogShown(trigger, errorId, errorCode, info);
    }
    
    @Override
    public boolean isSectionVisible() {
        // True only when a details fragment exists and reports itself reloadable.
        return detailsFragment != null && detailsFragment.isReloadable();
    }

    public DataLoadFragment<DETAILS_RESULTS, DETAILS_ENTITY> getDetailsFragment() {
        return detailsFragment;
    }
    
    /**
     * Hidden-state changes from children are neither handled nor forwarded to the host.
     */
    @Override
    public void onFragmentHiddenChanged(Fragment trigger, boolean hidden) {
    }
    
    @Override
    public void onFragmentPromptAnswered(Fragment trigger, int actionId,
            String info, String response) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationError message=" + info);
        }
        hostListener.onFragmentPromptAnswered(trigger, actionId, info, response);
    }

    public BaseSelectableListFragment<LIST_ENTITY> getListFragment() {
        return listFragment;
    }
    
    /**
     * May return null, in which case no details fragment is added.
     */
    protected abstract DataLoadFragment<DETAILS_RESULTS, DETAILS_ENTITY>
        createDetailsFragment(@Nullable Bundle arguments);
    /**
     * Maps a callback trigger (or a fragment found by tag) to the typed details fragment; results
     * are compared with equals or checked for null.
     */
    protected abstract DataLoadFragment<DETAILS_RESULTS, DETAILS_ENTITY>
        findDetailsFragment(Fragment trigger);
    protected abstract BaseSelectableListFragment<LIST_ENTITY>
        createListFragment();
    protected abstract BaseSelectableListFragment<LIST_ENTITY>
        findListFragment(Fragment trigger);
    /**
     * A null result makes a phone click start no activity, though the click is still forwarded.
     */
    protected abstract Class<? extends BaseActivity>
        getDetailsActivityClass(@Nullable Bundle arguments);
    /**
     * Receives a new Intent already aimed at the details activity class; the returned intent is
     * the one started.
     */
    protected abstract Intent createDetailsIntent(Intent intent, String id, @Nullable Bundle itemArguments);
    /**
     * Chooses the shared-element view for the phone transition; defaults to the clicked view, and
     * a null result starts the activity without a transition name.
     */
    protected View getItemClickView(View v) {
        return v;
    }
    
    /**
     * When the field is null, the fragment is recovered by its "details" tag, which covers a
     * fragment restored by the child manager that this instance never created.
     */
    protected void removeDetailsFragment() {
        if (detailsFragment == null) {
            detailsFragment = findDetailsFragment(getChildFragmentManager().findFragmentByTag(
                            "details"));
        }
        
        if (detailsFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(detailsFragment);
            fragmentTransaction.commit();
    
            detailsFragment = null;
            
            // Runs the removal now, so a lookup by tag or a following add does not still see the
            // old fragment.
            getChildFragmentManager().executePendingTransactions();
        }
    }
    
    protected void setSplitDetailsVisible(boolean isVisible) {
        // No-op without a view or when the layout has no split details view.
        if (getView() == null) {
            return;
        }
        
        View splitDetailView = getView().findViewById(R.id.split_details_view);
        if (splitDetailView != null) {
            if (isVisible) {
                ViewUtils.showViewsWithOrigin(splitDetailView, 
                        null, ViewUtils.RevealOrigin.Middle);
            } else {
                ViewUtils.animateVisibility(splitDetailView, 
                        null, ViewUtils.RevealOrigin.Middle, false, true);
            }
        }
    }
    
    /**
     * Only shows the title on the details fragment while refreshing; otherwise ignored.
     */
    @Override
    public void setSectionVisible(String title, boolean isRefreshing) {
        if (isRefreshing && detailsFragment != null) {
            detailsFragment.onStatusMessage(title);
        }
    }

    @Override
    public void onFragmentSectionChanged(Fragment trigger, SectionController.HomeSection viewMode) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "viewModeChangeRequested viewMode=" + viewMode);
        }
        // A section change cancels any details load and hides the pane before the host hears of
        // it.
        if (detailsFragment != null) {
            detailsFragment.cancelLoader(true, true);
            setSplitDetailsVisible(false);
        }

        hostListener.onFragmentSectionChanged(trigger, viewMode);
    }

    @Override
    public void onFragmentRequestSent(Fragment trigger, int requestId,
            int actionId, String needsValidation) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "dataLoadError errorId=" + requestId + " actionId=" + actionId);
        }

        // Unlike onFragmentDataLoaded, details are handled synchronously here and the pending flag
        // is cleared at once; a request id equal to the no-permissions string leaves the details
        // untouched.
        if (listFragment.equals(findListFragment(trigger))) {
            if (getView() != null) {
                onPrepare();
            }

            if (requestId != R.string.no_permissions && isTablet()) {
                handleDetailsAfterItemSelection(null);
            }

            refreshPending = false;
        }

        // Progress is hidden for any trigger, after the list-specific handling.
        listFragment.hideProgressIndicator();
        
        hostListener.onFragmentRequestSent(trigger, requestId, actionId, needsValidation);
    }

    @Override
    public void onFragmentCreated(Fragment trigger) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationInProgress");
        }
        hostListener.onFragmentCreated(trigger);
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment trigger, boolean isRemote) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "dataLoading isRemote=" + isRemote);
        }

        // Only remote loads react: the list shows progress, while a details load reveals the pane.
        // The details fragment is matched by instance here, not by class.
        if (isRemote) {
            if (listFragment.equals(findListFragment(trigger))) {
                listFragment.showProgressIndicator();
            } else if (detailsFragment != null && detailsFragment.equals(findDetailsFragment(trigger))){
                setSplitDetailsVisible(true);
            }
        }
        hostListener.onFragmentVisibilityChanged(trigger, isRemote);
    }

    /**
     * Called when a list item is clicked.
     */
    @Override
    public void onFragmentViewCreated(View trigger, Fragment openForView, 
            Bundle itemArguments, boolean shouldClear, boolean animate) {
        
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "itemClicked");
        }

        // The fragment's root view takes focus on every click, before either path runs.
        if (getView() != null) {
            getView().requestFocus();
        }
        
        // Phone path: opens the details activity for the item; nothing starts when the subclass
        // gives no activity class or the bundle yields no id.
        if (!isTablet()) {
            Class<? extends BaseActivity> detailsActivityClass =
                    getDetailsActivityClass(itemArguments);

            if (detailsActivityClass != null) {
                String itemId = getSelectedItemId(itemArguments);
    
                if (itemId != null) {
                    Intent intent = createDetailsIntent(
                            new Intent(getActivity(), detailsActivityClass),
                            itemId,
                            itemArguments);

                    View sharedView = getItemClickView(trigger);
    
                    // Request code 1 is used for the result; the host activity must be a
                    // BaseActivity for this cast.
                    ViewUtils.startActivityForResultWithTransition((BaseActivity) getActivity(),
                            intent, 1, sharedView, sharedView != null ?
                                    ViewCompat.getTransitionName(sharedView) : null);
                }
            }

        } else {

            // Tablet path: the old details fragment is told its view is released, then the click's
            // own bundle is used, so it is not rebuilt from the selection.
            if (detailsFragment != null) {
                detailsFragment.onViewReleased();
            }
            handleDetailsAfterItemSelection(itemArguments);
        }
        // The click is forwarded to the host on both paths.
        hostListener.onFragmentViewCreated(trigger, openForView, itemArguments, shouldClear, animate);
    }

    @Override
    public void onFragmentItemUpdated(Fragment trigger, int errorId,
            int actionId, String requestName) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationErrorWithActionCode errorId=" + errorId +
                    " actionId=" + actionId);
        }
        hostListener.onFragmentItemUpdated(trigger, errorId, actionId, requestName);
    }

    @Override
    public void onAttach(android.content.Context activity) {
        try {
            // Only the first attach sets the listener; later attaches keep it. A context that does
            // not implement the interface fails with a ClassCastException.
            if (hostListener == null) {
                hostListener = (FragmentEventListener) activity;
            }
        }
        catch (java.lang.ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement IFragmentListEventListener");
        }
        super.onAttach(activity);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle
            savedInstanceState) {

        // Inflates with a context-derived inflater rather than the passed one; the layout holds
        // both the list container and the details stub.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_fragment_with_list, 
                container, 
                false);

        // After recreation the child manager already holds the list under its tag, so it is reused
        // instead of created.
        listFragment = findListFragment(getChildFragmentManager().findFragmentByTag("list"));

        if (listFragment == null) {
            listFragment = createListFragment();
        }

        if (listFragment != null) {
            listFragment.setDataSource(this);
            listFragment.setCallback(this);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.list_fragment_container, listFragment,
                    "list");
            fragmentTransaction.commit();
        }

        // Any details fragment restored by the child manager is reattached under the same tag with
        // listeners restored.
        detailsFragment = findDetailsFragment(getChildFragmentManager().findFragmentByTag(
                "details"));

        attachDetailsListeners();

        if (detailsFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.details_fragment_stub, detailsFragment,
                    "details");

            fragmentTransaction.commit();
        }
        // Forces both transactions to run before the view is returned, so the child fragments are
        // in place immediately.
        getChildFragmentManager().executePendingTransactions();

        return view;
    }

    @Override
    public void onFragmentStateSaved(Fragment trigger, Bundle savedState) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationSucceeded");
        }
        hostListener.onFragmentStateSaved(trigger, savedState);
    }

    @Override
    public void onFragmentResumed(Fragment trigger) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "operationValidated");
        }
        hostListener.onFragmentResumed(trigger);
    }

    /**
     * Re-syncs the list's current index with the selection after a title (search text) change; the
     * pane stays visible for null or empty text or when the item is found. Example: text "ab" with
     * the selected id not in the list gives index -1, so the current index becomes -1 and the pane
     * is hidden.
     */
    @Override
    public void onFragmentTitleChanged(Fragment trigger, String text) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "searching text=" + text);
        }
        
        String itemId = listFragment.resolveSelectedId(true, false);

        int index = listFragment.findItemPosition(itemId);

        listFragment.setCurrentIndex(index);
        
        boolean isValidSearch = text == null || text.isEmpty() || index != -1;
        setSplitDetailsVisible(isValidSearch);
    
        hostListener.onFragmentTitleChanged(trigger, text);
    }
}
