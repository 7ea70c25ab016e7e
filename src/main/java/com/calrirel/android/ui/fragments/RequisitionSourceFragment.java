/*
 * Shows a form for adding a named source with an optional note to a requisition, titled with the
 * inherited secondaryId. A TextWatcher on the source field shows or hides an extra area whenever
 * the field switches between empty and non-empty. On save, the source must be non-empty and within
 * an integer resource limit, and the note must pass its own length check. A view-less
 * DatedEntryFragment is then added under "ADD_SOURCE_EXECUTOR" with the entity id, source text, a
 * Date built from changedDateTime and the note, then wired to resultCallback and reloaded.
 * Failures are turned into a message, an action title and a log tag for the listener. The source,
 * note and focused field are kept across recreation.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;
import com.calrirel.android.fragments.DatedEntryFragment;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * secondaryId, changedDateTime, conflictMessage and entityId are not declared here and come from
 * the base class.
 */
public class RequisitionSourceFragment extends RequisitionDetailFragment<RequisitionActionResult> {

    private static final String   logTag = RequisitionSourceFragment.class.getSimpleName();

    private TextView    requisitionNumberView;

    private EditText    sourceEditText;
    private CommentView commentView;

    /**
     * Picks the field that gets focus and the keyboard in onResume; saved and restored under
     * "flow_step".
     */
    private boolean focusSourceField;


    /**
     * Builds the saved state. Empty or null source and note are skipped, so restoring reads null
     * for them, while "flow_step" is always written.
     */
    private static Bundle buildArguments (Bundle args, String source, String note, boolean sourceFocused) {
        if (source != null && !source.isEmpty ()) {
            args.putString ("source", source);
        }
        if (note != null && !note.isEmpty ()) {
            args.putString ("notes", note);
        }
        args.putBoolean ("flow_step", sourceFocused);
        return args;
    }


    public static RequisitionSourceFragment newInstance (Bundle args) {
        RequisitionSourceFragment fragment = new RequisitionSourceFragment ();
        fragment.setArguments (args);
        return fragment;
    }


    /**
     * A non-empty source defers to the base updateAdditionalArea. An empty one hides the
     * additional area, animated from the bottom or set to GONE at once. Without a view the call
     * does nothing.
     */
    private void updateAdditionalAreaForInput (boolean animate) {
        if (getView () == null) {
            return;
        }

        if (sourceEditText.getText ().length () > 0) {
            updateAdditionalArea (animate);
        } else if (animate) {
            ViewUtils.animateVisibilityWithOrigin (getView ().findViewById (R.id.additional_area), null,
                                   ViewUtils.RevealOrigin.Bottom, true);
        } else {
            getView ().findViewById (R.id.additional_area).setVisibility (View.GONE);
        }
    }


    @Override
    protected void onRequestFinished() {
        // Posted so the executor is removed later from the handler queue rather than inside this
        // callback; the activity check covers a detached fragment.
        getHandler ().post (new Runnable () {

            @Override
            public void run () {
                if (getActivity () != null) {
                    FragmentManager fm = getActivity ().getSupportFragmentManager ();
                    Fragment fragment = fm.findFragmentByTag ("ADD_SOURCE_EXECUTOR");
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
        // Only a non-empty source is required to enable the action; the note is optional.
        return super.isReady (forced) && sourceEditText != null && sourceEditText.getText ().length () > 0;
    }


    @Override
    protected int getActionViewId () {
        return R.id.add_source_button;
    }

    @Override
    protected void onViewDestroyed () {
        // Hides only the source field's keyboard; onActionClicked hides the comment's keyboard
        // separately.
        ViewUtils.hideKeyboard (sourceEditText);
    }

    @Override
    protected void loadData () {
        if (getView () != null) {
            // Set the requisition number in the title
            requisitionNumberView.setText (String.format (getResources ().getString (R.string.requisition_with_number),
                                                                                    secondaryId));
            setVisible (true);
        }
    }

    @Override
    public void onActionClicked () {
        loading = true;
        refreshActionState (false);

        boolean valid = false;
        String  errorMessage = null;
        String  errorTag = null;

        // Example: with a limit of 50, a 51-character source gives source_too_long filled with 50,
        // and an empty source gives source_empty.
        final int maxSourceNameCharacters = getResources ().getInteger (R.integer.max_characters_requisition_source_name);
        // make sure the name is set & not over the limit
        if (sourceEditText.getText ().length () == 0) {
            errorMessage = getString (R.string.source_empty);
            errorTag = "recruiter_requisition_details_add_source_name_empty";
        } else if (sourceEditText.getText ().length () > maxSourceNameCharacters) {
            errorMessage = getString (R.string.source_too_long, maxSourceNameCharacters);
            errorTag = "recruiter_requisition_details_add_source_name_too_long";
        } else {
            valid = true;
        }

        if (valid) {
            // The note is checked only after the source passes, so exactly one error is reported,
            // with source errors first.
            if (commentView.validate () != CommentView.ValidationResult.OK) {
                // the note must not exceed its maximum length
                errorMessage = getString (R.string.note_too_long, commentView.getMaxCharactersCount ());
                errorTag = "recruiter_requisition_details_add_source_note_too_long";
                valid = false;
            }
        }

        // Every failed check clears loading, refreshes the action and shows the single collected
        // message under add_source_error_title.
        if (!valid) {
            loading = false;
            refreshActionState (false);

            if (listener != null) {
                listener.onFragmentPromptAnswered (this, R.string.add_source_error_title, errorMessage, errorTag);
            }
        } else {
            onViewDestroyed ();
            commentView.hideKeyboard ();

            // Check the fragment was already added using its tag
            if ((DatedEntryFragment) getActivity ().getSupportFragmentManager ().findFragmentByTag ("ADD_SOURCE_EXECUTOR") == null) {
                // Create the fragment and add it, setting the listener and the data
                BaseLoaderFragment addToListFragment = DatedEntryFragment.fromBundle (DatedEntryFragment.buildArgs (
                                                                                entityId,
                                                                                sourceEditText.getText ().toString (),
                                                                                new Date (changedDateTime),
                                                                                commentView.getComment ()
                ));
                // Added without a container and committed, then executed at once so it is attached
                // before its listener is set; if an executor with the tag already exists, nothing
                // new is started.
                FragmentTransaction t = getActivity ().getSupportFragmentManager ().beginTransaction ();
                t.add (addToListFragment, "ADD_SOURCE_EXECUTOR");
                t.commit ();

                // Immediately execute the pending transactions
                getActivity ().getSupportFragmentManager ().executePendingTransactions ();

                addToListFragment.setListener (resultCallback);
                addToListFragment.reload ();
            }
        }
    }


    /**
     * Maps the failure to a message, an action title and a log tag. Statuses other than OK,
     * HTTP_ERROR and NO_CONNECTIVITY, and HTTP codes other than 409 and 403, keep the generic
     * processing message with ok_no_action.
     */
    @Override
    protected void onFailure(RequisitionActionResult result) {
        ResponseStatus errorType = result.getErrorType ();
        int httpStatus = result.getStatusCode ();
        // The retry count only appears in the trace as appStatus.
        int statusCode = result.getRetryCount ();

        String errorLogTag = "recruiter_requisition_details_add_source_generic_processing";
        int messageResId = R.string.generic_processing_request_message;
        int actionTitleResId = R.string.ok_no_action;
        switch (errorType) {
            case OK:
                errorLogTag = null;
                messageResId = 0;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled (android.util.Log.DEBUG)) {
                    Log2.logTrace (RequisitionSourceFragment.class.getSimpleName () + " - create requisition source request failed - error " + errorType
                            + "; httpStatus = " + httpStatus + "; appStatus = " + statusCode);
                }
                switch (httpStatus) {
                    case HttpURLConnection.HTTP_CONFLICT:
                        if (result.requisition != null) {
                            // The conflict message is chosen by the inherited conflictMessage from
                            // the returned requisition.
                            messageResId = conflictMessage (result.requisition);
                        } else {
                            // -1 is not 0, so the listener below is still called, with -1 as the
                            // message id.
                            messageResId = -1;
                        }
                        actionTitleResId = R.string.ok_failure_back_one_step;

                        errorLogTag = "recruiter_requisition_details_add_source_conflict";
                        break;

                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageResId = R.string.no_permissions;
                        actionTitleResId = R.string.refresh_me_data;
                        errorLogTag = "recruiter_requisition_details_add_source_no_permissions";
                        break;
                }
                break;
            case NO_CONNECTIVITY:
                messageResId = R.string.error_not_connected;
                errorLogTag = "recruiter_requisition_details_add_source_not_connected";
                break;
        }

        if (this.listener != null && messageResId != 0) {
            this.listener.onFragmentItemUpdated (this, messageResId, actionTitleResId, errorLogTag);
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        // Restored text set during onCreateView fires the watcher while getView is still null, so
        // that animated update is skipped; this call sets the initial state of the area without
        // animation.
        super.onActivityCreated (savedInstanceState);

        updateAdditionalAreaForInput (false);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        if (savedInstanceState != null) {
            // Restores whether the source field had focus when the state was saved.
            focusSourceField = savedInstanceState.getBoolean ("flow_step");

            // Check the fragment was already added using its tag
            BaseLoaderFragment fragment = (DatedEntryFragment) getActivity ().getSupportFragmentManager ().findFragmentByTag ("ADD_SOURCE_EXECUTOR");
            if (fragment != null) {
                if (Log2.isLevelEnabled (android.util.Log.DEBUG)) {
                    Log2.logTrace (logTag + " - found executor on restore, setting the listener");
                }

                // Re-attaches a surviving executor to this instance's resultCallback so its result
                // is still delivered.
                fragment.setListener (resultCallback);
            }
        } else {
            // A new screen starts with focus on the source field.
            focusSourceField = true;
        }

        refreshActionState (true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  layout = inflater.inflate (R.layout.recruiter_requisition_add_source_fragment_refed, container, false);

        requisitionNumberView = (TextView) layout.findViewById (R.id.req_number);

        sourceEditText = (EditText) layout.findViewById (R.id.add_source_edit_text);
        // Acts only when the field switches between empty and non-empty. Example: typing "a" into
        // an empty field marks wasEmpty in beforeTextChanged, so the area and action update;
        // typing "b" next does nothing; deleting back to length 0 updates again.
        sourceEditText.addTextChangedListener (new TextWatcher () {

            boolean wasEmpty = false;

            @Override
            public void afterTextChanged (Editable editable) {
                if (wasEmpty) {
                    wasEmpty = false;

                    updateAdditionalAreaForInput (true);
                    refreshActionState (false);
                } else if (editable.length () == 0) {
                    updateAdditionalAreaForInput (true);
                    refreshActionState (false);
                }
            }

            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int j, int k) {
                wasEmpty = charSequence.length () == 0;
            }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int j, int k) {

            }
        });

        commentView = (CommentView) layout.findViewById (R.id.comment);
        commentView.bindListeners ();
        // Unlike the note screen, the comment gets a visible add_note title here.
        commentView.setTitle (R.string.add_note);
        commentView.lockWidth ();

        if (savedInstanceState != null) {
            // Setting the text fires the watcher, but getView is still null here, so the area
            // update waits for onActivityCreated.
            sourceEditText.setText (savedInstanceState.getString ("source"));
            commentView.setComment (savedInstanceState.getString ("notes"));
        }

        return layout;
    }

    @Override
    public void onResume () {
        super.onResume ();

        // The source field gets focus and the keyboard; otherwise the comment gets focus.
        if (focusSourceField) {
            // The soft keyboard is toggled through the application's InputMethodManager using the
            // source field's window token.
            sourceEditText.requestFocus ();
            InputMethodManager imm = (InputMethodManager) PmApplication.getInstance ().getApplicationContext ().getApplicationContext ().
                                                                       getSystemService (Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow (sourceEditText.getWindowToken (),
                                           InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            // When the comment had focus at save time, it regains focus and toggles its own
            // keyboard.
            commentView.requestFocus ();
            commentView.toggleKeyboard ();
        }
    }

    @Override
    public void onSaveInstanceState (Bundle bundle) {
        // The source field's current focus is saved as "flow_step", so onCreate restores
        // focusSourceField and onResume focuses the same field again.
        buildArguments (bundle, sourceEditText.getText ().toString (), commentView.getComment (), sourceEditText.hasFocus ());

        super.onSaveInstanceState (bundle);
    }
}
