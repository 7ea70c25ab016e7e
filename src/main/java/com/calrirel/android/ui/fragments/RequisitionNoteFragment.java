/*
 * Shows a form for writing a note about a person on a requisition, with a public or limited
 * visibility choice. The requisition id and the person's first and last names come from the
 * arguments: readEntityId stores them and loadData shows them. On save, the comment length is
 * checked first. A view-less ReviewFragment is then added under the tag
 * "ADD_PERSON_NOTE_EXECUTOR", given the entity id, comment and visibility, wired to resultCallback
 * and reloaded. onRequestFinished removes that executor again. The comment and visibility are kept
 * across recreation, and a surviving executor is re-attached to resultCallback in onCreate.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.applicant.NoteResult;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.ReviewFragment;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;

public class RequisitionNoteFragment extends AbstractResultFragment<NoteResult> {

    /**
     * Used for the restore trace in onCreate; inside onFailure a local variable of the same name
     * hides it.
     */
    private static final String   logTag = RequisitionNoteFragment.class.getSimpleName();

    private TextView    requisitionNumberView;
    private TextView    personNameView;

    private CommentView commentView;

    /**
     * Read from the "id_2" argument and formatted into the title through the
     * requisition_with_number string.
     */
    private String  requisitionId;
    private String  personName;

    /**
     * Visibility passed to the executor; true on a fresh screen, otherwise restored from
     * "is_public".
     */
    private boolean isPublic;


    /**
     * Adds the requisition id and names to the base arguments from createArgs; the keys must match
     * the ones readEntityId reads back.
     */
    public static Bundle buildArguments (String entityId, String requisitionId, String firstName, String lastName) {
        Bundle args = createArgs (entityId);
        args.putString ("id_2", requisitionId);
        args.putString ("first_name", firstName);
        args.putString ("last_name", lastName);
        return args;
    }


    /**
     * Stores the note only when it is non-empty, so for a null or empty comment the "notes" key is
     * absent and restoring reads null.
     */
    private static Bundle addNoteToBundle (Bundle args, String note) {
        if (note != null && !note.isEmpty ()) {
            args.putString ("notes", note);
        }
        return args;
    }


    public static RequisitionNoteFragment newInstance (Bundle args) {
        RequisitionNoteFragment fragment = new RequisitionNoteFragment ();
        fragment.setArguments (args);
        return fragment;
    }


    @Override
    protected void onRequestFinished() {
        // The removal is posted to the handler rather than done inside this callback, so it runs
        // later from the message queue.
        getHandler ().post (new Runnable () {

            @Override
            public void run () {
                // By the time the runnable runs the fragment may no longer be attached, so a null
                // activity skips the removal.
                if (getActivity () != null) {
                    FragmentManager fm = getActivity ().getSupportFragmentManager ();
                    // Same tag that onActionClicked adds under and onCreate looks up, so only this
                    // screen's executor is removed.
                    Fragment fragment = fm.findFragmentByTag ("ADD_PERSON_NOTE_EXECUTOR");
                    if (fragment != null) {
                        FragmentTransaction t = fm.beginTransaction ();
                        t.remove (fragment);
                        t.commit ();

                        // Immediately execute the pending transactions
                        fm.executePendingTransactions ();
                    }
                }
            }
        });
    }

    @Override
    protected boolean isReady (boolean forced) {
        // The action is ready only when the base rule holds and the comment is non-empty;
        // commentView is null until onCreateView has run.
        return super.isReady (forced) && commentView != null && !commentView.getComment ().isEmpty ();
    }

    @Override
    protected void onViewDestroyed () {
        // Also called from onActionClicked, so the keyboard closes before the request starts.
        commentView.hideKeyboard ();
    }

    @Override
    protected void readEntityId () {
        // The base class reads the entity id first; this then adds the requisition id and the
        // formatted person name.
        super.readEntityId ();
        final Bundle bundle = getArguments ();
        if (bundle != null) {
            requisitionId = bundle.getString ("id_2");
            personName = TextUtils2.formatPersonName (
                                        bundle.getString ("first_name"),
                                        bundle.getString ("last_name"));
        }
    }

    @Override
    protected void loadData () {
        // The text views exist only after onCreateView, so nothing is set while there is no view.
        if (getView () != null) {
            // Set the requisition number in the title
            requisitionNumberView.setText (String.format (getResources ().getString (R.string.requisition_with_number),
                    requisitionId));

            // Set the person name
            personNameView.setText (personName);

            setVisible (true);
        }
    }

    @Override
    protected int getActionViewId () {
        return R.id.add_person_note_button;
    }

    @Override
    protected int getActionTitleRes () {
        return R.string.save;
    }

    @Override
    public void onActionClicked () {
        // loading is set before the refresh so the action reflects the in-progress state; the
        // failed-validation path clears it again.
        loading = true;
        refreshActionState (false);

        // Any result other than OK is reported as the note-too-long prompt, with the maximum
        // character count filled in.
        if (commentView.validate () != CommentView.ValidationResult.OK) {
            loading = false;
            refreshActionState (false);

            if (listener != null) {
                final String message = getString (R.string.note_too_long, commentView.getMaxCharactersCount ());
                listener.onFragmentPromptAnswered (this, R.string.add_note, message,
                                    "recruiter_requisition_details_add_person_note_note_too_long");
            }

            return;
        }

        onViewDestroyed ();

        // Check the fragment was already added using its tag
        if ((ReviewFragment) getActivity ().getSupportFragmentManager ().findFragmentByTag ("ADD_PERSON_NOTE_EXECUTOR") == null) {
            // Create the fragment and add it, setting the listener and the data
            BaseLoaderFragment addNoteFragment = ReviewFragment.fromBundle (ReviewFragment.buildArgs (
                                                                entityId, commentView.getComment (), isPublic));
            // The executor is added without a container, so it has no view of its own; executing
            // pending transactions attaches it at once.
            FragmentTransaction t = getActivity ().getSupportFragmentManager ().beginTransaction ();
            t.add (addNoteFragment, "ADD_PERSON_NOTE_EXECUTOR");
            t.commit ();

            // Immediately execute the pending transactions
            getActivity ().getSupportFragmentManager ().executePendingTransactions ();

            // The listener and reload happen only for a newly added executor. If one with the tag
            // already exists, the click only sets loading and hides the keyboard.
            addNoteFragment.setListener (resultCallback);
            addNoteFragment.reload ();
        }
    }

    @Override
    protected void onSuccess (NoteResult result) {

    }

    /**
     * Maps the failure to a message, an action title and a log tag. Example: HTTP_ERROR with
     * status 403 gives no_permissions and refresh_me_data; 404 gives the not-found message and a
     * back-one-step action. Any other HTTP status keeps the generic processing message.
     */
    @Override
    protected void onFailure(NoteResult result) {
        ResponseStatus errorType = result.getErrorType ();
        int httpStatus = result.getStatusCode ();
        // The retry count appears only in the trace, labelled appStatus.
        int statusCode = result.getRetryCount ();

        String logTag = "recruiter_requisition_details_add_person_note_generic_processing";
        int messageResId = R.string.generic_processing_request_message;
        int actionTitleResId = R.string.ok_no_action;
        switch (errorType) {
            // An OK status clears the message id, so the listener call below is skipped.
            case OK:
                logTag = null;
                messageResId = 0;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled (android.util.Log.DEBUG)) {
                    Log2.logTrace (RequisitionNoteFragment.class.getSimpleName ()
                            + " - create requisition note request failed - error " + errorType
                            + "; httpStatus = " + httpStatus + "; appStatus = " + statusCode);
                }
                switch (httpStatus) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageResId = R.string.no_permissions;
                        actionTitleResId = R.string.refresh_me_data;
                        logTag = "recruiter_requisition_details_add_person_note_no_permissions";
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        messageResId = R.string.requisition_applicant_note_business_or_person_not_found;
                        actionTitleResId = R.string.ok_failure_back_one_step;
                        logTag = "recruiter_requisition_details_add_person_note_business_or_person_not_found";
                        break;

                }
                break;
            case NO_CONNECTIVITY:
                messageResId = R.string.error_not_connected;
                logTag = "recruiter_requisition_details_add_person_note_not_connected";
                break;
        }

        // A zero message id means there is nothing to report.
        if (this.listener != null && messageResId != 0) {
            this.listener.onFragmentItemUpdated (this, messageResId, actionTitleResId, logTag);
        }
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the visibility chosen before recreation; onCreateView relies on it to set
            // the radio buttons.
            isPublic = savedInstanceState.getBoolean ("is_public");
            // Check the fragment was already added using its tag
            BaseLoaderFragment fragment = (ReviewFragment) getActivity ().getSupportFragmentManager ().findFragmentByTag ("ADD_PERSON_NOTE_EXECUTOR");
            // An executor that survived recreation still needs the new instance's resultCallback,
            // or its result would not reach this fragment.
            if (fragment != null) {
                if (Log2.isLevelEnabled (android.util.Log.DEBUG)) {
                    Log2.logTrace (logTag + " - found executor on restore, setting the listener");
                }
                fragment.setListener (resultCallback);
            }
        } else {
            // A new screen starts with public visibility.
            isPublic = true;
        }

        refreshActionState (true);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View  layout = inflater.inflate (R.layout.recruiter_requisition_add_person_note_fragment_refed,
                                               container, false);

        requisitionNumberView = (TextView) layout.findViewById (R.id.req_number);
        personNameView = (TextView) layout.findViewById (R.id.person_name);
        final RadioButton publicButton = (RadioButton) layout.findViewById (R.id.public_visibility);
        final RadioButton limitedButton = (RadioButton) layout.findViewById (R.id.limited_visibility);
        // isPublic was already set in onCreate, so the buttons reflect the restored or default
        // choice.
        publicButton.setChecked (isPublic);
        limitedButton.setChecked (!isPublic);

        // Each click sets isPublic and checks one button while unchecking the other, keeping the
        // two exclusive in code.
        publicButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                isPublic = true;
                publicButton.setChecked (true);
                limitedButton.setChecked (false);
            }
        });
        limitedButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                isPublic = false;
                limitedButton.setChecked (true);
                publicButton.setChecked (false);
            }
        });

        commentView = (CommentView) layout.findViewById (R.id.comment);
        commentView.bindListeners ();
        commentView.setTitle (0);
        commentView.lockWidth ();
        commentView.setListener (new CommentView.CommentListener () {

            @Override
            public void onCloseRequested() {

            }

            @Override
            public void onCommentStarted() {
                // Starting or clearing the comment changes the non-empty check in isReady, so the
                // action state is refreshed.
                refreshActionState (false);
            }

            @Override
            public void onCommentCleared() {
                refreshActionState (false);
            }

            @Override
            public void onFocusLost () {

            }

            @Override
            public void onFocusGained () {

            }

            @Override
            public void onCommentChanged() {

            }
        });

        if (savedInstanceState != null) {
            // Reads the note saved by addNoteToBundle; the key is absent when the comment was
            // empty.
            commentView.setComment (savedInstanceState.getString ("notes"));
        }

        return layout;
    }

    @Override
    public void onResume () {
        super.onResume ();

        // Each resume focuses the comment and toggles the keyboard for it.
        commentView.requestFocus ();
        commentView.toggleKeyboard ();
    }

    @Override
    public void onSaveInstanceState (Bundle bundle) {
        // The keys "notes" and "is_public" must match those read back in onCreateView and
        // onCreate.
        addNoteToBundle (bundle, commentView.getComment ());
        bundle.putBoolean ("is_public", isPublic);

        super.onSaveInstanceState (bundle);
    }
}
