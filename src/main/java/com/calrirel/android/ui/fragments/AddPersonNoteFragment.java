/*
 * Lets a manager write a note about a person, choose public or limited visibility and save it.
 * Saving validates the comment, then adds a headless RequestDetailFragment under the tag
 * ADD_PERSON_NOTE_EXECUTOR. That executor carries the job id, entity id, comment text and
 * visibility, gets resultCallback and is started with reload. Results come back through the
 * inherited onSuccess and onFailure hooks, and onRequestFinished removes the executor so a later
 * save can add a new one. The shared tag also links instances across recreation, because a
 * restored fragment finds the running executor and reattaches its callback.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.fragments.RequestDetailFragment;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.applicantnotes.ApplicantNoteResult;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.CommentView;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import java.net.HttpURLConnection;

public class AddPersonNoteFragment extends AbstractResultFragment<ApplicantNoteResult> {

    private String                  personName;
    private TextView personNameView;
    private CommentView             commentView;
    /**
     * Chosen visibility, true meaning public: it is true on a fresh start, restored from
     * is_public, changed only by the radio button clicks and sent with the request.
     */
    private boolean                 isPublic;

    /**
     * Writes the text under notes only when it is non-null and non-empty, so an empty comment
     * leaves the key absent and onCreateView then reads null for it.
     */
    private static Bundle addNotesToBundle(Bundle bundle, String notes) {
        if (notes != null && !notes.isEmpty()) {
            bundle.putString("notes", notes);
        }
        return bundle;
    }

    /**
     * The id from createArgs is read back by readEntityId, the name parts become the displayed
     * name, and is_current_employee decides whether the current-employee view is shown.
     */
    public static AddPersonNoteFragment newInstance(String managerJobApplicationId, String firstName, String lastName, boolean isCurrentEmployee) {
        AddPersonNoteFragment fragment = new AddPersonNoteFragment();

        Bundle args = AbstractResultFragment.createArgs(managerJobApplicationId);
        args.putString("first_name", firstName);
        args.putString("last_name", lastName);

        args.putBoolean("is_current_employee", isCurrentEmployee);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onRequestFinished() {
        // Removes the note executor fragment once the request has finished.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The removal is posted to the handler, so it runs after the current callback
                // returns; it is skipped once the fragment has no activity.
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment executor = fragmentManager.findFragmentByTag("ADD_PERSON_NOTE_EXECUTOR");
                    if (executor != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(executor);
                        transaction.commit();
                        // Running the transaction at once means the tag lookup in onActionClicked
                        // no longer finds the old executor, so the next save can start a new
                        // request.
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
        });
    }

    @Override
    protected boolean isReady(boolean active) {
        // The action is ready only when the inherited checks pass and the comment holds text;
        // before onCreateView binds the view this is false.
        if (super.isReady(active)) {
            CommentView commentView = this.commentView;
            return commentView != null && !commentView.getComment().isEmpty();
        }
        return false;
    }

    @Override
    protected void onViewDestroyed() {
        commentView.hideKeyboard();
    }

    @Override
    protected void readEntityId() {
        super.readEntityId();

        Bundle args = getArguments();
        if (args != null) {
            personName = TextUtils2.formatPersonName(args.getString("first_name"), args.getString("last_name"));
        }
    }

    @Override protected void loadData() {
        View rootView = getView();
        // The name is written only while a view exists; otherwise nothing is bound or shown.
        if (rootView != null) {
            personNameView.setText(personName);
            setVisible(true);
        }
    }

    @Override
    protected int getActionViewId() {
        return R.id.add_person_note_button;
    }

    @Override
    protected int getActionTitleRes() {
        return R.string.save;
    }

    @Override
    public void onActionClicked() {
        // Sets loading and refreshes the action state before validating; the failing branch resets
        // both.
        loading = true;
        refreshActionState(false);

        CommentView.ValidationResult validationResult = commentView.validate();
        // Any result other than OK is reported with the note_too_long text, formatted with the
        // view's maximum character count, through the listener's prompt callback.
        if (validationResult != CommentView.ValidationResult.OK) {
            loading = false;
            refreshActionState(false);

            FragmentLifecycleListener listener = this.listener;
            if (listener != null) {
                String message = getString(R.string.note_too_long, commentView.getMaxCharactersCount());
                listener.onFragmentPromptAnswered(this, R.string.add_note, message, "manager_job_application_details_add_person_note_note_too_long");
            }
        } else {
            onViewDestroyed();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            BaseLoaderFragment executor = (RequestDetailFragment) fragmentManager.findFragmentByTag("ADD_PERSON_NOTE_EXECUTOR");
            // An executor still under the tag means an earlier request has not finished, because
            // onRequestFinished removes it, so no second request is added. A new one is added only
            // when the manager context's job id is non-null.
            if (executor == null) {
                String businessUnitId = UserContextManager.getManagerContext().getJobId();
                if (businessUnitId != null) {
                    executor = RequestDetailFragment.fromBundle(RequestDetailFragment.buildArgs(businessUnitId, entityId, commentView.getComment(), isPublic));
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(executor, "ADD_PERSON_NOTE_EXECUTOR");
                    transaction.commit();
                    // Pending transactions run first so the executor is attached before it gets
                    // the listener and reload starts the request.
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    executor.setListener(resultCallback);
                    executor.reload();
                }
            }
        }
    }

    @Override
    protected void onSuccess(ApplicantNoteResult result) {
        // nothing to bind
    }

    @Override
    protected void onFailure(ApplicantNoteResult result) {
        // appStatus is the result's retry count and appears only in the debug trace.
        ResponseStatus status = result.getErrorType();
        int httpStatus = result.getStatusCode();
        int appStatus = result.getRetryCount();

        // These defaults cover any status not matched below, including HTTP errors other than 403
        // and 404: a generic processing message with a plain OK action.
        String eventName = "manager_job_application_details_add_person_note_generic_processing";
        int message = R.string.generic_processing_request_message;
        int action = R.string.ok_no_action;
        switch (status) {
            case OK:
                eventName = null;
                message = 0;
                break;
            case NO_CONNECTIVITY:
                eventName = "manager_job_application_details_add_person_note_not_connected";
                message = R.string.error_not_connected;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(AddPersonNoteFragment.class.getSimpleName() + " - create note request failed - error " + status + "; httpStatus = " + httpStatus + "; appStatus = " + appStatus);
                }

                // Example: a 403 shows no_permissions with a refresh action, a 404 shows the
                // not-found text with a back-one-step action, and a 500 keeps the generic
                // defaults.
                switch (httpStatus) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        eventName = "manager_job_application_details_add_person_note_no_permissions";
                        message = R.string.no_permissions;
                        action = R.string.refresh_me_data;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        eventName = "manager_job_application_details_add_person_note_business_unit_or_job_application_not_found";
                        message = R.string.manager_job_application_note_business_unit_or_job_application_not_found;
                        action = R.string.ok_failure_back_one_step;
                        break;
                }
        }

        FragmentLifecycleListener listener = this.listener;
        // Nothing is reported when the listener is null or when the message is 0, which is the OK
        // case.
        if (listener != null && message != 0) {
            listener.onFragmentItemUpdated(this, message, action, eventName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the visibility is restored, and a running executor found by tag gets this
        // instance's resultCallback so its result reaches the new fragment.
        if (savedInstanceState != null) {
            isPublic = savedInstanceState.getBoolean("is_public");

            BaseLoaderFragment executor = (RequestDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ADD_PERSON_NOTE_EXECUTOR");
            if (executor != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(AddPersonNoteFragment.class.getSimpleName() + " - found executor on restore, setting the listener");
                }
                executor.setListener(resultCallback);
            }
        } else {
            isPublic = true;
        }

        refreshActionState(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manager_job_application_add_person_note_fragment, container, false);

        personNameView = (TextView) rootView.findViewById(R.id.person_name);

        View employeeView = rootView.findViewById(R.id.current_employee_view);
        employeeView.setVisibility(getArguments().getBoolean("is_current_employee") ? View.VISIBLE : View.GONE);

        final RadioButton publicButton = (RadioButton) rootView.findViewById(R.id.public_visibility);
        final RadioButton limitedButton = (RadioButton) rootView.findViewById(R.id.limited_visibility);
        // The two buttons are kept exclusive by hand. The starting state mirrors isPublic, and
        // each click sets isPublic, checks one button and unchecks the other.
        publicButton.setChecked(isPublic);
        limitedButton.setChecked(!isPublic);
        publicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPublic = true;
                publicButton.setChecked(true);
                limitedButton.setChecked(false);
            }
        });
        limitedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPublic = false;
                limitedButton.setChecked(true);
                publicButton.setChecked(false);
            }
        });

        commentView = (CommentView) rootView.findViewById(R.id.comment);
        commentView.bindListeners();
        commentView.setTitle(0);
        commentView.lockWidth();
        // Starting or clearing the comment refreshes the action state so that isReady is checked
        // again; the other events are ignored.
        commentView.setListener(new CommentView.CommentListener() {
            @Override
            public void onCommentStarted() {
                refreshActionState(false);
            }

            @Override
            public void onCommentCleared() {
                refreshActionState(false);
            }

            @Override
            public void onCommentChanged() {

            }

            @Override
            public void onCloseRequested() {

            }

            @Override
            public void onFocusLost() {

            }

            @Override
            public void onFocusGained() {

            }
        });

        // Restores the typed text; when the saved comment was empty the notes key is absent and
        // null is passed.
        if (savedInstanceState != null) {
            commentView.setComment(savedInstanceState.getString("notes"));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        commentView.requestFocus();
        commentView.toggleKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves text and visibility under the keys that onCreate and onCreateView read back.
        addNotesToBundle(bundle, commentView.getComment());

        bundle.putBoolean("is_public", isPublic);

        super.onSaveInstanceState(bundle);
    }
}
