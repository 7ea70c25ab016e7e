/*
 * Collects a single note for a requisition and submits it through a headless executor fragment
 * registered under the tag ADD_NOTE_EXECUTOR. The comment view's start and clear callbacks call
 * refreshActionState, and isReady is true only for a non-empty note. onActionClicked validates the
 * note, adds the executor with resultCallback and starts it. onFailure turns the result's status
 * into a message for the listener, and onRequestFinished removes the executor afterwards. The note
 * text is saved and restored across recreation, and onCreate gives resultCallback to any executor
 * that survives it.
 */
package com.calrirel.android.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.DateEntryFragment;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;
import java.util.Date;

public class AddNoteFragment extends RequisitionDetailFragment<RequisitionActionResult> {
    private static final String logTag = AddNoteFragment.class.getSimpleName();

    //
    // members
    //

    private CommentView commentView;
    private TextView requisitionNumberView;

    @Override
    protected void loadData() {
        if (getView() == null) return;

        Resources resources = getResources();
        // secondaryId fills the placeholder in the requisition_with_number format string. The
        // early return above covers calls made before onCreateView has set requisitionNumberView.
        String requisitionNumberLabel = String.format(resources.getString(R.string.requisition_with_number), secondaryId);
        requisitionNumberView.setText(requisitionNumberLabel);
        setVisible(true);
    }

    @Override
    protected int getActionViewId() {
        return R.id.add_note_button;
    }

    /**
     * Left empty, so this screen has no extra area to reveal.
     */
    @Override
    protected void updateAdditionalArea(boolean animate) {
    }

    @Override
    protected void onFailure(RequisitionActionResult result) {
        ResponseStatus status = result.getErrorType();
        int httpStatus = result.getStatusCode();
        int appStatus = result.getRetryCount();
        // These defaults (generic message, plain OK action) apply to any status or HTTP code the
        // switch below does not match.
        String analyticsName = "recruiter_requisition_details_add_note_generic_processing";

        int messageId = R.string.generic_processing_request_message;
        int actionId = R.string.ok_no_action;
        switch (status) {
            case NO_CONNECTIVITY:
                messageId = R.string.error_not_connected;
                analyticsName = "recruiter_requisition_details_add_note_not_connected";
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    String logMessage = AddNoteFragment.class.getSimpleName()
                            + " - create requisition note request failed - error " + status + "; httpStatus = " + httpStatus + "; appStatus = " + appStatus;
                    Log2.logTrace(logMessage);
                }

                // Only 403 and 409 get specific handling. Other HTTP codes keep the generic
                // defaults.
                switch (httpStatus) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageId = R.string.no_permissions;
                        actionId = R.string.refresh_me_data;
                        analyticsName = "recruiter_requisition_details_add_note_no_permissions";
                        break;
                    case HttpURLConnection.HTTP_CONFLICT:
                        // Without a requisition in the result, messageId becomes -1, which is
                        // non-zero and is still passed to the listener.
                        if (result.requisition != null) {
                            messageId = conflictMessage(result.requisition);
                        } else {
                            messageId = -1;
                        }
                        actionId = R.string.ok_failure_back_one_step;
                        analyticsName = "recruiter_requisition_details_add_note_conflict";
                        break;
                }
                break;
            case OK:
                // A zero messageId makes the check below skip the listener.
                messageId = 0;
                break;
        }

        if (listener != null && messageId != 0) {
            listener.onFragmentItemUpdated(this, messageId, actionId, analyticsName);
        }
    }

    @Override
    protected void onRequestFinished() {
        // The removal is deferred through the handler and rechecks getActivity, since the fragment
        // can be detached before the Runnable runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("ADD_NOTE_EXECUTOR");
                    if (fragment != null) {
                        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                        // Applies the removal at once, so the tag is free for the next
                        // submission's recheck in onActionClicked.
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
        });
    }

    @Override
    protected void onViewDestroyed() {
        commentView.hideKeyboard();
    }

    /**
     * An empty note is not written, so restoring reads null for the missing key.
     */
    private static Bundle putNoteArguments(Bundle args, String notes) {
        if (notes != null && !notes.isEmpty()) {
            args.putString("notes", notes);
        }

        return args;
    }

    public static AddNoteFragment newInstance(Bundle arguments) {
        AddNoteFragment fragment = new AddNoteFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean isReady(boolean fromLoaded) {
        // Ready only once the comment view exists and holds non-empty text.
        return super.isReady(fromLoaded) && commentView != null && !commentView.getComment().isEmpty();
    }

    //
    // Fragment inherited functions
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // try and find an executor that survived the restore
            BaseLoaderFragment dateFragment = (DateEntryFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ADD_NOTE_EXECUTOR");
            if (dateFragment != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    String message = logTag + " - found executor on restore, setting the listener";
                    Log2.logTrace(message);
                }

                // set the listener
                dateFragment.setListener(resultCallback);
            }
        }
        refreshActionState(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.recruiter_requisition_add_note_fragment_refed, container, false);
        requisitionNumberView = (TextView)fragmentView.findViewById(R.id.req_number);

        //
        // Comment area
        //

        commentView = (CommentView)fragmentView.findViewById(R.id.comment);
        commentView.bindListeners();
        commentView.setTitle(R.string.add_note);
        commentView.lockWidth();
        // Only the start and clear callbacks refresh the action state, because those are the
        // moments when the note crosses between empty and non-empty, which is what isReady depends
        // on.
        commentView.setListener(new CommentView.CommentListener() {
            @Override
            public void onFocusGained() {
            }

            @Override
            public void onFocusLost() {
            }

            @Override
            public void onCloseRequested() {
            }

            @Override
            public void onCommentChanged() {
            }

            @Override
            public void onCommentStarted() {
                refreshActionState(false);
            }

            @Override
            public void onCommentCleared() {
                refreshActionState(false);
            }
        });

        //
        // restore state
        //

        if (savedInstanceState != null) {
            // Restores the note text that onSaveInstanceState wrote, or null when it was empty.
            commentView.setComment(savedInstanceState.getString("notes"));
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The note is the only input, so every resume focuses it and toggles its keyboard.
        commentView.requestFocus();
        commentView.toggleKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super under the "notes" key that onCreateView reads back.
        putNoteArguments(outState, commentView.getComment());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActionClicked() {
        // Locks the action while validating. A failed validation unlocks it again.
        loading = true;
        refreshActionState(false);

        // Any non-OK validation result is reported as the note being too long, with the maximum
        // character count filled into the message.
        if (commentView.validate() != CommentView.ValidationResult.OK) {
            loading = false;
            refreshActionState(false);

            if (listener != null) {
                String errorMessage = getString(R.string.note_too_long, commentView.getMaxCharactersCount());
                listener.onFragmentPromptAnswered(this, R.string.add_note_error_title, errorMessage, "recruiter_requisition_details_add_note_note_too_long");
            }
            return;
        }
        // Hides the keyboard before handing off.
        onViewDestroyed();

        // recheck, before adding the fragment
        DateEntryFragment existingExecutor = (DateEntryFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ADD_NOTE_EXECUTOR");
        // While an executor is still registered under the tag, the click returns without starting
        // a second request.
        if (existingExecutor != null) {
            return;
        }

        // create and register a DateEntryFragment
        BaseLoaderFragment executor = DateEntryFragment.fromBundle(DateEntryFragment.buildArgs(entityId, commentView.getComment(), new Date(changedDateTime)));
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(executor, "ADD_NOTE_EXECUTOR");
        fragmentTransaction.commit();

        // execute
        getActivity().getSupportFragmentManager().executePendingTransactions();
        executor.setListener(resultCallback);
        executor.reload();
    }
}
