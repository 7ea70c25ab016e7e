/*
 * Lists the manager's messages and deletes one after the user confirms. Loading goes through a
 * PendingRequestsFragment presenter, which onStart finds by tag or adds and onStop detaches from
 * its listener. The presenter's callbacks rebuild the adapter through showMessages and pass load
 * state to the host FragmentEventListener. A positive click in the delete dialog restarts loader
 * 134, and handleDeleteResult routes its result to success, progress or handleError. Search is
 * switched off, and the search callbacks do nothing.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.R;
import com.calrirel.android.feed.BusinessFeedItemsLoader;
import com.calrirel.android.feed.EditFeedItemRepository;
import com.calrirel.android.feed.FeedItem;
import com.calrirel.android.feed.FeedResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.adapters.LocatedItemAdapter;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.dialogs.ConfirmationDialog;
import com.calrirel.android.loaders.PendingRequestsFragment;
import com.calrirel.android.session.UserContextManager;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

/**
 * Lists the manager messages and lets the user delete them.
 */
public class ManagerMessagesFragment extends BaseSearchListFragment {

    /**
     * A new adapter is built for each presenter result; until the first one arrives,
     * findDefaultIndex returns -1.
     */
    private LocatedItemAdapter adapter;
    /**
     * Held in the fragment manager under a tag, so onStart finds the existing one by that tag
     * instead of adding another.
     */
    private PendingRequestsFragment presenter;

    @Override
    public void onAttach(Context activity) {
        try {
            // The host must implement FragmentEventListener; the cast result goes into the
            // inherited listener field that every callback here reports to.
            listener = (FragmentEventListener) activity;
        } catch (ClassCastException cce){
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " +
                    FragmentEventListener.class.getSimpleName());
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty and error texts the base list shows for load results.
        emptyMessageRes = R.string.mgr_messages_no_messages_yet;
        errorMessageRes = R.string.mgr_messages_no_messages_because_error;

        setSearchEnabled(false);
    }

    @Override
    public void onListItemOpened(String searchString, Bundle appData) {

    }

    @Override
    public void onSearchTextChanged(String searchText) {

    }

    @Override
    public void onListActionWithData(String message, Bundle data) {
        // Deletion needs confirmation first. The dialog is tagged so onCreateView can find it
        // after recreation and give it deleteListener again.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                R.string.delete_messages,
                R.string.manager_delete_message,
                R.string.delete,
                R.string.cancel,
                deleteListener,
                message
        );
        dialog.show(getFragmentManager(), "delete_message_tag");
    }

    @Override
    public Bundle getSelectionArgs() {
        return null;
    }

    @Override
    public Bundle buildArgsForId(String entityId) {
        return null;
    }

    @Override
    public void onRefreshTick() {
        // A refresh tick becomes a reload with refresh set to false through setRefreshing.
        setRefreshing(false);
    }

    @Override
    public Date getRefreshDate() {
        return EditFeedItemRepository.getInstance().getLastUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_messages_fragment, container, false);

        setupOptionsButton(view);
        setupListView(view);

        // After recreation, a delete dialog that is still showing is found by its tag and pointed
        // at this instance's deleteListener.
        if (savedInstanceState != null) {

            ConfirmationDialog dialog =
                    (ConfirmationDialog) getFragmentManager().findFragmentByTag("delete_message_tag");

            if (dialog != null) {
                dialog.setListener(deleteListener);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The last-refresh display needs the view, so it is set here after the view exists.
        setupLastRefresh(getView());

        // Reuses the presenter fragment tagged "manager_messages_presenter" if one exists. Only a
        // newly added presenter schedules refreshRunnable, while an existing one just gets the
        // listener back.
        FragmentManager fragManager = getFragmentManager();
        //see if fragment exists
        presenter = (PendingRequestsFragment)fragManager.findFragmentByTag("manager_messages_presenter");
        //new instance
        if (presenter == null) {
            presenter = new PendingRequestsFragment();

            presenter.setListenerWithLoad(presenterListener, false);

            FragmentTransaction trans = fragManager.beginTransaction();
            trans.add(presenter,"manager_messages_presenter");
            trans.commit();
            getHandler().post(refreshRunnable);
        } else {
            // An existing presenter only gets its listener back; no load is posted for it here.
            presenter.setListener(presenterListener);
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            // The listener is cleared so the presenter stops calling back into a stopped fragment;
            // onStart sets it again.
            presenter.setListener(null);
        }

        super.onStop();
    }

    @Override
    public void setRefreshing(boolean refresh) {
        // Registers the listener again without loading, then loads with the given refresh flag.
        // Nothing happens before onStart has found or added the presenter.
        if (presenter != null) {
            presenter.setListenerWithLoad(presenterListener, false);
            presenter.loadData(refresh, false);
        }
    }

    @Override
    public int findDefaultIndex() {
        return adapter != null ? adapter.firstPosition() : -1;
    }

    private void showMessages(List<FeedItem> messages, boolean isSuccess, int statusCode) {
        // showLoadResult gets whether there are items, whether this is an error and the status
        // code. For example, an empty successful list passes false, false.
        showLoadResult(!messages.isEmpty(), !isSuccess, statusCode);
        adapter = new LocatedItemAdapter(messages, this);
        listView.setAdapter(adapter);
        onItemsLoaded(adapter != null ? adapter.getCount() : 0);
    }

    /**
     * updateItem carries a failed load: it shows whatever items came back, then reports the error.
     * addItem carries a success and tells the host its source. removeItem only reports whether a
     * server load is still in progress.
     */
    private final ListEditListener<FeedResult> presenterListener =
            new ListEditListener<FeedResult>() {
        @Override
        public void updateItem(FeedResult result) {
            showMessages(result.getItems(), false, result.getStatusCode());
            showError(result, listener);
        }

        @Override
        public void addItem(FeedResult result) {
            showMessages(result.getItems(), true, result.getStatusCode());
            if (listener != null) {
                listener.onFragmentDataLoaded(ManagerMessagesFragment.this, result.getSource());
            }
        }

        @Override
        public void removeItem(FeedResult result) {
            if (listener != null) {
                listener.onFragmentVisibilityChanged(ManagerMessagesFragment.this,
                        result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
            // not used
        }
    };

    /**
     * Defaults to a generic message with an OK action. An HTTP 404 counts as handled and is
     * reported like a successful save. A 403 switches to a no-permissions message with a refresh
     * action. NO_CONNECTIVITY switches to the not-connected message, and OK sets messageId to 0.
     */
    private void handleError(ResponseStatus status, int http, int app) {
        int messageId = R.string.generic_processing_request_message;
        int actionId = R.string.ok_no_action;
        String error = "manager_messages_generic_processing";

        boolean handled = false;
        switch (status) {
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(ManagerMessagesFragment.class.getSimpleName() +
                            " - request failed - http(" + http + ") : appCode(" + app + ")");
                }
                switch (http) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        handled = true;
                        break;

                    case HttpURLConnection.HTTP_FORBIDDEN:
                        error = "manager_messages_no_permissions";
                        actionId = R.string.refresh_me_data;
                        messageId = R.string.no_permissions;
                        break;

                    default: break;
                }
                break;

            case NO_CONNECTIVITY:
                error = "manager_messages_not_connected";
                messageId = R.string.error_not_connected;
                break;

            case OK:
                messageId = 0;
                error = null;
                break;

            default: break;
        }

        if (listener != null) {
            // A handled 404 is reported as a save and no message is shown; otherwise a message
            // goes out only when messageId is not 0.
            if (handled) {
                listener.onFragmentStateSaved(this, null);
            } else if (messageId != 0) {
                listener.onFragmentItemUpdated(this, messageId, actionId, error);
            }
        }
    }

    private final ConfirmationDialog.ConfirmationListener deleteListener =
            new ConfirmationDialog.ConfirmationListener() {
        @Override
        public void onPositiveClick(String entityId) {
            // The arguments hold the entity id from the dialog and the manager's employee number.
            // restartLoader replaces any earlier delete request with this one.
            Bundle loaderArgs = BusinessFeedItemsLoader.createArgs(entityId,
                    UserContextManager.getManagerContext().getEmployeeNumber());

            getLoaderManager().restartLoader(
                    134,
                    loaderArgs, deleteLoaderCallback);
        }

        @Override
        public void onNegativeClick(String entityId) {
            // not used
        }
    };

    private final LoaderManager.LoaderCallbacks<Result> deleteLoaderCallback =
            new LoaderManager.LoaderCallbacks<Result>() {
        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle loadArgs) {
            switch (loaderId) {
                case 134:
                    // The host is told a request has started as soon as the loader is created,
                    // before any result arrives.
                    if (listener != null) {
                        listener.onFragmentCreated(ManagerMessagesFragment.this);
                    }
                    return new BusinessFeedItemsLoader(getActivity(), loadArgs);
                default: return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            switch (loader.getId()) {
                case 134:
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(getClass().getSimpleName() +
                                "::mDeleteMessageLoaderCallback::onLoadFinished");
                    }
                    handleDeleteResult(result);
                    break;
                default: break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {}
    };

    private void handleDeleteResult(Result result) {
        // ERROR, and COMPLETE with an error other than OK, go to handleError. COMPLETE with OK
        // reports a save. In-progress states tell the host again through onFragmentCreated.
        switch (result.getStatus()) {
            case ERROR:
                handleError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
                break;

            case COMPLETE:
                switch (result.getErrorType()) {
                    case OK:
                        if (listener != null) {
                            listener.onFragmentStateSaved(this, null);
                        }
                        break;
                    default: handleError(result.getErrorType(),
                            result.getStatusCode(), result.getRetryCount());
                }
                break;

            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) {
                    listener.onFragmentCreated(this);
                }
                break;
            default: break;
        }
    }

}
