/*
 * Runs a recruiter home screen with two requisition sections and a task-list presenter fragment.
 * The host context must implement SectionClickListener and FragmentCallbacks, which onAttach
 * checks. Sections are found in onViewCreated, and the "my requisitions" section is only set up
 * and shown while the recruiter context has the MobileRecruiter permission. The presenter is found
 * or added by tag in onActivityCreated. Its callback refreshes the last-refresh text and error row
 * through refreshAll, reloads the sections, and passes dialogs, load results and progress to the
 * host. Section clicks are forwarded to the host.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionActionListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.loaders.TaskListFragment;
import com.calrirel.android.ui.widgets.dashboard.recruiter.RcrHomeAllRequisitionsSection;
import com.calrirel.android.ui.widgets.dashboard.recruiter.RcrHomeMyRequisitionsSection;

import java.net.HttpURLConnection;
import java.util.Date;

public class RecruiterHomeFragment extends RefreshableShiftFragment implements SectionActionListener {
    //region Private Members
    private RcrHomeMyRequisitionsSection myRequisitionsSection;
    private RcrHomeAllRequisitionsSection allRequisitionsSection;
    private SectionClickListener actionListener;
    private FragmentCallbacks navigationListener;
    private TaskListFragment presenter;
    //endregion

    //region Private Presenter Methods
    private boolean hasRequisitions() {
        // False when both sections are missing; otherwise true if either section has content.
        return (myRequisitionsSection != null && myRequisitionsSection.hasContent())
                || (allRequisitionsSection != null && allRequisitionsSection.hasContent());
    }

    private void refreshAll() {
        // The last-refresh text is updated in a later handler message, while the error row
        // visibility is set at once from hasRequisitions().
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateLastRefreshText();
            }
        });
        setLastRefreshErrorVisible(hasRequisitions());
    }

    private void setupMyRequisitions() {
        if (myRequisitionsSection != null) {
            // The permission is checked on every call, and reloadSections calls this, so a lost
            // permission detaches the listener and hides the section at the next reload.
            if (UserContextManager.getRecruiterContext().hasPermission(RecruiterPermission.MobileRecruiter)) {
                myRequisitionsSection.setup(this);
                myRequisitionsSection.setListener(this);
                myRequisitionsSection.refreshSection();
                setMyRequisitionsVisible(true);
            } else {
                myRequisitionsSection.setListener(null);
                setMyRequisitionsVisible(false);
            }
        }
    }

    private void setMyRequisitionsVisible(boolean state) {
        // Does nothing without a view, so calls before onCreateView or after the view is gone are
        // ignored.
        if (getView() != null && myRequisitionsSection != null) {
            myRequisitionsSection.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }
    //endregion

    //region Overridden Refresh Methods
    @Override
    public Date getRefreshDate() {
        return RequisitionRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean state) {
        if (presenter != null) {
            // Does nothing until onActivityCreated has set the presenter.
            presenter.loadData(state, false);
        }
    }

    @Override
    protected void onRefreshTick() {
        // do nothing
    }

    public void refresh() {
        // Only the sections are reloaded here; no presenter load is started.
        reloadSections();
    }

    //endregion

    //region Public Presenter Methods
    public void reloadSections() {
        setupMyRequisitions();
        if (myRequisitionsSection != null) {
            // Runs after setupMyRequisitions so both sections recompute item visibility with the
            // current permission state.
            myRequisitionsSection.updateItemVisibility();
        }
        if (allRequisitionsSection != null) {
            allRequisitionsSection.updateItemVisibility();
        }
    }
    //endregion

    //region Overridden SectionActionListener Methods
    @Override
    public void onRefresh() {
        // Refresh, expand and collapse events from a section all lead to the same refreshAll.
        refreshAll();
    }

    @Override
    public void onExpand() {
        refreshAll();
    }

    @Override
    public void onCollapse() {
        refreshAll();
    }
    //endregion

    //region Overridden Section Click Methods
    @Override
    public void onSectionClicked(View v, SectionCallbacks.SectionType type, Bundle args) {
        // actionListener is the host set in onAttach; clicks are dropped if it is null.
        if (actionListener != null) {
            actionListener.onSectionClicked(v, type, args);
        }
    }
    //endregion

    //region Overridden Fragment Methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        // Both branches bind presenterCallback with setListenerWithLoad(false); unlike the
        // time-off list, no refresh is posted for a new presenter.
        presenter = (TaskListFragment)fm.findFragmentByTag("recruiter_home_presenter");
        if (presenter == null) {
            presenter = new TaskListFragment();
            presenter.setListenerWithLoad(presenterCallback, false);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(presenter, "recruiter_home_presenter");
            trans.commit();
        } else {
            presenter.setListenerWithLoad(presenterCallback, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // Both casts run before super.onAttach. A host missing an interface gets a
            // ClassCastException whose message is the host's simple class name followed by " must
            // implement " and the interface name.
            actionListener = (SectionClickListener) context;
        } catch (ClassCastException exp) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + SectionClickListener.class.getSimpleName());
        }
        try {
            navigationListener = (FragmentCallbacks) context;
        } catch (ClassCastException exp) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentCallbacks.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recruiter_home_fragment, container, false);
        setupOptionsButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Stops the presenter from calling back into this fragment after it is destroyed.
            presenter.clearListener();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLastRefresh(view);
        // The field must be assigned before setupMyRequisitions, which returns early on null; the
        // all-requisitions section is set up without a permission check.
        myRequisitionsSection = view.findViewById(R.id.recruiter_my_reqs_section);
        setupMyRequisitions();
        allRequisitionsSection = view.findViewById(R.id.recruiter_all_reqs_section);
        if (allRequisitionsSection != null) {
            allRequisitionsSection.setup(this);
            allRequisitionsSection.setListener(this);
            allRequisitionsSection.refreshSection();
        }
    }
    //endregion

    //region Presenter Callback
    private final ListEditListener<Result> presenterCallback = new ListEditListener<Result>() {
        @Override
        public void clear() {
            
        }

        @Override
        public void updateItem(Result item) {
            String tag;
            int messageRes, buttonRes;
            // An HTTP status equal to HTTP_FORBIDDEN (403) shows the no-permissions message with a
            // refresh button. Any other value shows the generic processing message with OK. The
            // tag tells the host which of the two dialogs it is handling.
            if (item.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                messageRes = R.string.no_permissions;
                buttonRes = R.string.refresh_me_data;
                tag = "recruiter_home_no_permissions";
            } else {
                messageRes = R.string.generic_processing_request_message;
                buttonRes = R.string.ok;
                tag = "recruiter_home_generic_processing";
            }
            // After a dialog is chosen, the screen is refreshed and the host is asked to show it
            // with the message, button and tag picked above.
            refreshAll();
            if (navigationListener != null) {
                navigationListener.onFragmentRequestSent(
                        RecruiterHomeFragment.this,
                        messageRes,
                        buttonRes,
                        tag);
            }
        }

        @Override
        public void addItem(Result item) {
            refreshAll();
            // A finished load refreshes the text and error row, reloads both sections, then tells
            // the host the data's source.
            reloadSections();
            if (navigationListener != null) {
                navigationListener.onFragmentDataLoaded(RecruiterHomeFragment.this, item.getSource());
            }
        }

        @Override
        public void removeItem(Result item) {
            // The host is told the fragment is busy only while the status is
            // SERVER_LOAD_IN_PROGRESS.
            setLastRefreshErrorVisible(hasRequisitions());
            if (navigationListener != null) {
                navigationListener.onFragmentVisibilityChanged(
                        RecruiterHomeFragment.this,
                        item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }
    };
    //endregion
}
