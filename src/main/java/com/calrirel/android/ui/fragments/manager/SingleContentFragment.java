/*
 * Hosts one content child fragment beneath a swipe-to-refresh layout and forwards each content
 * callback it implements to the host activity. onCreateView finds or creates the content fragment
 * under the tag "content_fragment" and registers this fragment as its handler and presenter;
 * onViewCreated then wires the swipe layout, whose enabled state depends on that content fragment.
 * A visibility-change callback shows the refresh spinner and a data-loaded or request-sent
 * callback hides it, each posted to the handler and paired with orientation and listener calls. A
 * swipe gesture goes to the subclass through onRefreshRequested.
 */
package com.calrirel.android.ui.fragments.manager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeBaseFragment;
import com.calrirel.android.ui.widgets.PMSwipeRefreshLayout;

/**
 * Fragment which shows a single content fragment with swipe to refresh.
 */
public abstract class SingleContentFragment extends BaseDetailFragment implements
        FragmentCallbacks {

    private FragmentCallbacks hostListener;
    /**
     * Set in onCreateView from the finder or createContentFragment and used without null checks by
     * most callbacks.
     */
    private ManagerHomeBaseFragment contentFragment;
    /**
     * Null until setupSwipeToRefresh finds it in the view; every use is null-checked.
     */
    private PMSwipeRefreshLayout swipeRefresh;
    /**
     * A single listener instance, routing each swipe to onRefreshRequested.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            onRefreshRequested();
        }
    };
    
    /**
     * Toggles only whether the gesture is allowed, not the spinner; a no-op without the layout.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (swipeRefresh != null) {

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(getClass().getSimpleName() + "(" +
                        System.identityHashCode(this) + ")::" +
                        "enableProgressIndicator " + enabled);
            }

            swipeRefresh.setEnabled(enabled);
        }
    }

    /**
     * Needs the view, so it runs from onViewCreated, after onCreateView has set contentFragment.
     */
    private void setupSwipeToRefresh() {
        if (getView() == null) {
            return;
        }
        
        swipeRefresh = getView().findViewById(R.id.fragment_swipe_refresh);
        
        if (swipeRefresh != null) {
            swipeRefresh.setProgressBackgroundColorSchemeResource(
                    R.color.progress_view_background_color);

            swipeRefresh.setColorSchemeColors(
                    ContextCompat.getColor(getContext(), R.color.progress_view_arrow_color));

            swipeRefresh.setOnRefreshListener(refreshListener);

            // A missing content fragment is only logged; the gesture is then disabled below.
            if (contentFragment == null) {
                if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(getClass().getSimpleName() + "(" +
                            System.identityHashCode(this) + ")::" +
                            "setupSwipeToRefresh - NO CONTENT FRAGMENT");
                }
            }

            // The gesture is enabled only when the content fragment allows pull-to-refresh.
            setRefreshEnabled(contentFragment != null &&
                    contentFragment.isPullToRefreshEnabled());
        }
    }
    
    @Override
    public boolean isEditable() {
        return contentFragment.isBlocking();
    }

    @Override
    public void refreshData() {
        if (contentFragment != null) {
            contentFragment.onResetState();
        }
    }

    @Override
    public SectionController getSectionController() {
        return contentFragment;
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
    public void onFragmentDataLoaded(Fragment trigger, RefreshTrigger refreshType) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "dataLoaded updateReason=" + refreshType);
        }

        // The spinner stop is posted for any trigger; onPrepare runs only for this fragment's own
        // content and only with a view.
        stopProgressIndicator();
        
        if (contentFragment.equals(findContentFragment(trigger)) && getView() != null) {
            onPrepare();
        }

        hostListener.onFragmentDataLoaded(trigger, refreshType);
    }

    @Override
    public void onFragmentSectionChanged(Fragment trigger, SectionController.HomeSection viewMode) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "viewModeChangeRequested viewMode=" + viewMode);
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
        
        // Here onPrepare runs before the spinner stop is posted, the reverse of
        // onFragmentDataLoaded.
        if (contentFragment.equals(findContentFragment(trigger)) && getView() != null) {
            onPrepare();
        }

        stopProgressIndicator();

        hostListener.onFragmentRequestSent(trigger, requestId, actionId, needsValidation);
    }
    
    @Override
    public void onFragmentVisibilityChanged(Fragment trigger, boolean isRemote) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "(" + System.identityHashCode(this) + ")::" +
                    "dataLoading isRemote=" + isRemote);
        }
        
        // Shown for every trigger, whether or not the load is remote.
        showProgressIndicator();

        hostListener.onFragmentVisibilityChanged(trigger, isRemote);
    }

    @Override
    public void onAttach(android.content.Context activity) {
        try {
            // Only the first attach sets the listener; a context not implementing
            // FragmentCallbacks fails with a ClassCastException.
            if (hostListener == null) {
                hostListener = (FragmentCallbacks) activity;
            }

        }
        catch (java.lang.ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() +
                    " must implement ILoadFragmentEventListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = LayoutInflater.from(
                getContext()).inflate(R.layout.main_fragment_with_single_content,
                container,
                false);

        // A content fragment restored by the child manager is reused instead of creating a second
        // one.
        contentFragment = findContentFragment(
                getChildFragmentManager().findFragmentByTag("content_fragment"));

        if (contentFragment == null) {
            contentFragment = createContentFragment();
        }

        // Registered before the commit, so the content fragment can reach this fragment as soon as
        // it is added.
        contentFragment.handleAction(this);
        contentFragment.setPresenter(this);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment_container, contentFragment,
                "content_fragment");
        // Committed asynchronously; the swipe setup in onViewCreated reads only the field, not the
        // added fragment.
        fragmentTransaction.commit();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSwipeToRefresh();
    }

    @Override
    public boolean isSectionVisible() {
        // Reports the content fragment's isLoadingMore state; false when there is none.
        return contentFragment != null && contentFragment.isLoadingMore();
    }

    public ManagerHomeBaseFragment getContentFragment() {
        return contentFragment;
    }

    protected abstract ManagerHomeBaseFragment createContentFragment();
    protected abstract ManagerHomeBaseFragment findContentFragment(Fragment trigger);
    /**
     * Invoked on each swipe gesture.
     */
    protected abstract void onRefreshRequested();


    public void showRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }
    
    /**
     * Posted to the handler, so the work runs after the current callback returns; the activity may
     * be gone by then, hence the getActivity check.
     */
    public void showProgressIndicator() {
        
        getHandler().post(new Runnable() {
            @Override
            public void run() {

                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(SingleContentFragment.this.getClass().getSimpleName() + "(" + System.identityHashCode(SingleContentFragment.this)
                            + ")::" + "showProgressIndicator");
                }

                showRefreshing();

                // Orientation handling and the listener call happen only when a swipe layout
                // exists and an activity is attached; stopProgressIndicator mirrors this with
                // unlockOrientation and onFragmentAdded.
                if (swipeRefresh != null && getActivity() != null) {

                    ((BaseActivity) getActivity()).applyRotationOrientation();

                    if (getListener() != null) {
                        getListener().onFragmentRemoved(SingleContentFragment.this);
                    }
                }
            }
        });
    }

    /**
     * Posted like showProgressIndicator, so a show and stop posted in order run in that order.
     */
    public void stopProgressIndicator() {

        getHandler().post(new Runnable() {
            @Override
            public void run() {

                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(SingleContentFragment.this.getClass().getSimpleName() + "(" + System.identityHashCode(SingleContentFragment.this)
                            + ")::" + "stopProgressIndicator");
                }

                hideRefreshing();

                if (swipeRefresh != null && getActivity() != null) {

                    ((BaseActivity) getActivity()).unlockOrientation();

                    if (getListener() != null) {
                        getListener().onFragmentAdded(SingleContentFragment.this);
                    }
                }
            }
        });

    }
}
