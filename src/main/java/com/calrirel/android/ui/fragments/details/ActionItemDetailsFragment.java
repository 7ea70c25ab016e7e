/*
 * Shows one action item's details and drives its completion through a separate headless executor
 * fragment. Loaded data reaches updateViews, which fills the title and description, builds a
 * type-specific DetailsController once for blocking items, and shows the acknowledgement checkbox
 * until the item is acknowledged. startActionItemExecutor adds an IdDetailFragment under the tag
 * COMPLETE_ACTION_ITEM_EXECUTOR and listens to it through executorListener. That listener's saved
 * and deleted callbacks clear inProgress, report to the host and remove the executor. The
 * inProgress flag and that tag are the state shared by starting, restoring and removing the
 * executor.
 */
package com.calrirel.android.ui.fragments.details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.actionitems.ActionItemLoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.IdDetailFragment;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.callbacks.ControllerEventListener;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.ui.controllers.DetailsController;
import com.calrirel.android.ui.controllers.DocumentDetailsController;
import com.calrirel.android.ui.controllers.LinkDetailsController;
import com.calrirel.android.ui.controllers.MessageDetailsController;
import com.calrirel.android.ui.controllers.VideoDetailsController;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.ActionItemPresenter;
import com.calrirel.android.ui.util.ViewUtils;

import java.net.HttpURLConnection;

public class ActionItemDetailsFragment extends DataLoadFragment<ActionItemLoadState, ActionItem>
    implements ControllerEventListener {

    /**
     * Built on the first updateViews for a blocking item whose type has a controller, then reused
     * with setItem. It stays null for non-blocking or unknown types, so every use checks for null
     * first.
     */
    DetailsController controller;
    /**
     * True from startActionItemExecutor until the executor reports success or failure. While it is
     * true, a further start request does nothing.
     */
    private boolean inProgress;

    /**
     * Maps the executor's callbacks to outcomes: onItemLoaded means the request is running,
     * onItemSaved means it succeeded, and onItemDeleted means it failed.
     */
    private final DataCallback<Result> executorListener = new DataCallback<Result>() {
        @Override
        public void clear() { }

        @Override
        public void onItemLoaded(Result data) {
            // Marks the request as running again. This matters after a restore, where inProgress
            // starts out false but the executor still exists and calls back.
            inProgress = true;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ActionItemDetailsFragment.this.getClass().getSimpleName() + " - IN PROGRESS");
            }
            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentCreated(ActionItemDetailsFragment.this);
            }
        }

        @Override
        public void onItemSaved(Result data) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ActionItemDetailsFragment.this.getClass().getSimpleName() + " - SUCCESS");
            }
            // Removal is posted rather than run now, because this callback is being called by the
            // executor itself.
            scheduleExecutorRemoval();
            inProgress = false;
            // Rebuilds the options menu so that it reflects the request is no longer in progress.
            getActivity().supportInvalidateOptionsMenu();
            if (getHostCallbacks() != null) {
                getHostCallbacks().onFragmentStateSaved(ActionItemDetailsFragment.this, null);
            }
        }

        @Override
        public void onItemDeleted(Result data) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ActionItemDetailsFragment.this.getClass().getSimpleName() + " - FAILED");
            }
            inProgress = false;
            // Shows a message that matches the error type; handleFailure chooses the text.
            handleFailure(data);
            scheduleExecutorRemoval();
            getActivity().supportInvalidateOptionsMenu();
        }
    };

    /**
     * Defers removeExecutor to a later pass of the handler's message loop. This way the executor
     * is not removed, and its transaction not executed, while it is still calling back into this
     * fragment.
     */
    private void scheduleExecutorRemoval() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeExecutor();
            }
        });
    }

    /**
     * Looks up the executor by its tag and removes it at once. executePendingTransactions makes
     * the removal take effect before returning, so a later findFragmentByTag no longer finds it.
     * Does nothing when there is no activity or no executor.
     */
    private void removeExecutor() {
        if (getActivity() != null) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final Fragment executor = fm.findFragmentByTag("COMPLETE_ACTION_ITEM_EXECUTOR");
            if (executor != null) {
                final FragmentTransaction ft = fm.beginTransaction();
                ft.remove(executor);
                ft.commit();
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Chooses the controller from item.type: 0 gives message, 1 document, 2 video and 3 link, and
     * any other type yields null. A new controller inflates its layout into the type_content
     * container; this step is skipped when the view is gone.
     */
    private DetailsController createController(ActionItem item) {
        DetailsController answer = null;
        switch (item.type) {
            case 1:
                answer = new DocumentDetailsController();
                break;
            case 0:
                answer = new MessageDetailsController();
                break;
            case 2:
                answer = new VideoDetailsController();
                break;
            case 3:
                answer = new LinkDetailsController();
                break;
            default:
                break;
        }
        if (answer != null && getView() != null) {
            answer.inflateInto(this, (BaseActivity) getActivity(), LayoutInflater.from(getContext()),
                    (ViewGroup) getView().findViewById(R.id.type_content));
        }
        return answer;
    }

    /**
     * Picks the acknowledgement text using the same type codes as createController. An unknown
     * type returns null, which leaves the message empty.
     */
    private CharSequence getAckMessage(ActionItem item) {
        switch (item.type) {
            case 1:
                return getString(R.string.action_item_document_ack);
            case 0:
                return getString(R.string.action_item_message_ack);
            case 2:
                return getString(R.string.action_item_video_ack);
            case 3:
                return getString(R.string.action_item_link_ack);
            default:
                break;
        }
        return null;
    }

    /**
     * Turns a failed result into a host message. It starts from the generic processing message
     * with no yes button (-1), and the error type may override that. A 403 gives the
     * no-permissions text with a refresh button, NO_CONNECTIVITY gives the not-connected text, and
     * 400 or any other type keeps the generic text. OK sets messageId to 0, which suppresses the
     * host callback entirely.
     */
    private void handleFailure(Result result) {
        final ResponseStatus type = result.getErrorType();
        String eventName = "complete_action_item_details_generic_processing";
        int messageId = R.string.generic_processing_request_message;
        int yesButtonId = -1;

        int httpErrorCode = result.getStatusCode();
        int langStatusCode = result.getRetryCount();

        switch (type) {
            case OK:
                messageId = 0;
                eventName = null;
                yesButtonId = R.string.ok_no_action;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(ActionItemDetailsFragment.class.getSimpleName() + " - complete action item request failed - error " +
                            type + "; httpStatus = " + httpErrorCode + "; appStatus = " + langStatusCode);
                }
                // Only 400 and 403 are matched here; every other HTTP code keeps the generic
                // message.
                switch (httpErrorCode){
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        // bad request keeps the generic message
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageId = R.string.no_permissions;
                        yesButtonId = R.string.refresh_me_data;
                        eventName = "complete_action_item_details_no_permissions";
                        break;
                }
                break;
            case NO_CONNECTIVITY:
                messageId = R.string.error_not_connected;
                eventName = "complete_action_item_details_not_connected";
                break;
            default:
                break;
        }
        if (getHostCallbacks() != null && messageId != 0) {
            getHostCallbacks().onFragmentItemUpdated(this, messageId, yesButtonId, eventName);
        }
    }

    /**
     * The id is stored under "id" and later used as the title's transition name.
     */
    public static ActionItemDetailsFragment newInstance(String itemId) {
        final ActionItemDetailsFragment fragment = new ActionItemDetailsFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("id", itemId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onControllerItemClicked(DetailsController activity, int type, int addressId, int subType, String item) {
        // Only the write-to-storage permission request is forwarded to the host, and other clicks
        // are ignored. item must not be null, since equals is called on it.
        if (getHostCallbacks() != null && item.equals("action_item_details_request_permission_write_to_storage")) {
            getHostCallbacks().onFragmentActionSelected(this, type, addressId, subType, item);
        }
    }

    @Override
    protected BaseLoaderController<ActionItemLoadState> createLoader() {
        return new ActionItemPresenter(
                this,
                502,
                this
        );
    }

    @Override
    public void onControllerPrompt(DetailsController activity, int messageId, String yesAction, String noAction) {
        if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentPromptAnswered(this, messageId, yesAction, noAction);
        }
    }

    @Override
    protected ActionItem extractData(ActionItemLoadState data) {
        // The details shown are only the actionItem field of the loaded state.
        return data.actionItem;
    }

    /**
     * After a configuration change the fragment manager restores the executor, but without this
     * fragment's listener, so the listener is re-attached here. On a first creation there is
     * nothing to reconnect.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            final BaseLoaderFragment executor = (IdDetailFragment)getActivity().getSupportFragmentManager().findFragmentByTag("COMPLETE_ACTION_ITEM_EXECUTOR");
            if (executor != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(ActionItemDetailsFragment.class.getSimpleName() + " - found executor on restore, setting the listener");
                }
                executor.setListener(executorListener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(ActionItemDetailsFragment.class.getSimpleName() + "::onCreateView");
        }
        final View view =  inflater.inflate(R.layout.action_item_details_fragment, container, false);
        final View title = view.findViewById(R.id.title);
        if (title != null) {
            // Uses the item id as the shared-element transition name of the title, so a view
            // elsewhere with the same name can animate into it.
            ViewCompat.setTransitionName(title, getArguments().getString("id"));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the controller from the activity before the view it was inflated into is
        // destroyed.
        if (controller != null) {
            controller.clearActivity();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (controller != null) {
            // The controller is stopped and started in step with the fragment's pause and resume.
            controller.onStop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onStart();
        }
    }

    /**
     * An acknowledgement is needed only for a loaded item that is blocking and has no
     * acknowledgement time. With no data the result is false.
     */
    public boolean isAckRequired() {
        return getData() != null && getData().blocking && getData().acknowledgedDateTime == null;
    }

    /**
     * Returns false when the view or the checkbox is missing, so an absent box reads the same as
     * an unchecked one.
     */
    public boolean isAcknowledgeChecked() {
        if (getView() != null) {
            final CheckBox ack = (CheckBox)getView().findViewById(R.id.ack);
            return (ack != null) && ack.isChecked();
        }
        return false;
    }

    @Override
    public void onStatusMessage(String message) {
    }

    @Override
    public boolean isReloadable() {
        return false;
    }

    /**
     * Refills the whole view from the current data on every call. With null data the content is
     * hidden instead.
     */
    @Override
    protected void updateViews(boolean fadeTransition) {
        final ActionItem item = getData();
        if (item != null) {
            if (getView() != null) {
                final TextView title = (TextView)getView().findViewById(R.id.title);
                title.setText(item.title);
                final TextView description = (TextView)getView().findViewById(R.id.description);
                if (item.description == null || item.description.isEmpty()) {
                    description.setVisibility(View.GONE);
                } else {
                    description.setText(item.description);
                    description.setVisibility(View.VISIBLE);
                }
                // Blocking items get the type-specific content and acknowledgement text, while
                // other items show only the not-supported info.
                if (item.blocking) {
                    if (controller == null) {
                        controller = createController(item);
                    }
                    if (controller != null) {
                        controller.setItem(item);
                    }
                    final TextView ackMessage = (TextView)getView().findViewById(R.id.ack_message);
                    ackMessage.setText(getAckMessage(item));
                    ViewUtils.showViews(getView().findViewById(R.id.supported_content), getView().findViewById(R.id.not_supported_info));
                } else {
                    ViewUtils.showViews(getView().findViewById(R.id.not_supported_info), getView().findViewById(R.id.supported_content));
                }
                // Once the item is acknowledged, the checkbox block is hidden. Otherwise the
                // listeners are attached again on every update.
                if (item.acknowledgedDateTime != null) {
                    getView().findViewById(R.id.ack_container).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.ack_container).setVisibility(View.VISIBLE);
                    final CheckBox ack = (CheckBox)getView().findViewById(R.id.ack);
                    if (ack != null) {
                        // Each change rebuilds the options menu so menu items can reflect the new
                        // checked state.
                        ack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (getActivity() != null) {
                                    getActivity().supportInvalidateOptionsMenu();
                                }
                            }
                        });
                    }
                    // Tapping the message text toggles the checkbox, just as tapping the box
                    // itself would.
                    getView().findViewById(R.id.ack_message).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                getActivity().supportInvalidateOptionsMenu();
                            }
                            final CheckBox ack = (CheckBox)getView().findViewById(R.id.ack);
                            if (ack != null) {
                                ack.toggle();
                            }
                        }
                    });
                }
            }
            // The content is made visible here only when there is no fade transition.
            if (!fadeTransition) {
                setContentVisibleAnimated(true, false);
            }
        } else {
            setContentVisibleAnimated(false, false);
        }
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Removes the executor through onViewReleased before the base class releases its resources.
     */
    @Override
    public void releaseResources() {
        if(Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(ActionItemDetailsFragment.class.getSimpleName()+ "::shutdown");
        }
        onViewReleased();
        super.releaseResources();
    }

    @Override
    public void onViewReleased() {
        removeExecutor();
        super.onViewReleased();
    }

    /**
     * Starts completing the current item, and the inProgress guard makes repeated calls do nothing
     * while one is running. Any existing executor is removed first, so only one fragment carries
     * the COMPLETE_ACTION_ITEM_EXECUTOR tag. Loaded data is required, since its selector id
     * identifies the request.
     */
    public void startActionItemExecutor() {
        if (getActivity() != null && !inProgress) {
            inProgress = true;
            getActivity().supportInvalidateOptionsMenu();
            // Remove the old ones...
            FragmentManager fm = getActivity().getSupportFragmentManager();
            final Fragment existingExecutor = fm.findFragmentByTag("COMPLETE_ACTION_ITEM_EXECUTOR");
            if (existingExecutor != null) {
                removeExecutor();
            }

            final BaseLoaderFragment executor = IdDetailFragment.newWithId(getData().getSelectorId());
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(executor, "COMPLETE_ACTION_ITEM_EXECUTOR");
            ft.commit();
            // Executes the add immediately so the executor is attached before its listener is set
            // and reload is called.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            executor.setListener(executorListener);
            executor.reload();
        }
    }
}
