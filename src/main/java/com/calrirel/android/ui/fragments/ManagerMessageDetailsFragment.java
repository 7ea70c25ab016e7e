/*
 * Builds a manager note for the wall and sends it, in English with an optional Spanish
 * translation, to either the manager's current location or all locations. The form state lives in
 * the radio buttons, the two CommentView notes and the sendToAll and spanishNoteOn flags.
 * onSaveInstanceState saves that state and onViewStateRestored pushes it back into the views. A
 * send starts from the tablet create button or from the send menu item on other devices;
 * submitMessage validates the notes and restarts loader 135, and handleCreateResult routes the
 * result to success or error reporting on the host listener. sendEnabled is cleared while a
 * request runs and set back on validation failure, error or success, and each change invalidates
 * the options menu.
 */
package com.calrirel.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.feed.EditFeedItemLoader;
import com.calrirel.android.feed.EditFeedItemResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;

/**
 * A fragment used to create a note on the wall
 */
public class ManagerMessageDetailsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ManagerMessageDetailsFragment.class.getSimpleName();
    /**
     * Bundle keys for the saved state: both note texts, the location choice and whether the
     * Spanish note is on. onSaveInstanceState writes them and onViewStateRestored reads them back
     * with the same keys.
     */
    private static final String BUNDLE_STATE_EN_TEXT = "ENText";
    private static final String BUNDLE_STATE_ES_TEXT = "ESText";
    private static final String BUNDLE_STATE_SEND_TO_ALL = "toAll";
    private static final String BUNDLE_STATE_ES_ON = "ESOn";

    // The event listener of the hosting context.
    private FragmentLifecycleListener callbacks;

    /**
     * The two location choices, kept opposite to each other by setSendToAll. The shared radio
     * listener treats any view other than the one-location option as a choice to send to all.
     */
    private RadioButton oneLocationRadio, allLocationsRadio;
    /**
     * When false, submitMessage sends a one-element array holding the manager context's job id;
     * when true it leaves the location ids null.
     */
    private boolean sendToAll;

    private CommentView englishNote;
    private CommentView spanishNote;
    /**
     * Decides whether the Spanish note is validated, sent and has its keyboard hidden. It is set
     * by setSpanishNoteVisible, by the translation link's touch handler and by the note's close
     * request.
     */
    private boolean spanishNoteOn;

    /**
     * Read from resources in onCreate. It picks the sending path: the on-screen create button on
     * tablets, a send item in the options menu otherwise.
     */
    private boolean isTablet;
    private Button createButton;

    /**
     * Mirrored into the send menu item's enabled state by onCreateOptionsMenu and
     * onPrepareOptionsMenu. It starts true, so the form can be sent at once.
     */
    private boolean sendEnabled = true;

    /**
     * Resets the manager message details fragment to its initial state.
     */
    public void reset() {
        // The flags change first and the form is cleared after. setSpanishNoteVisible returns
        // early when there is no view, and then spanishNoteOn keeps its old value.
        setSendToAll(false);
        setSpanishNoteVisible(false);
        resetForm();
    }

    private void resetForm() {
        // The label is formatted again from the manager context's current job code, and the
        // one-location choice is checked again.
        oneLocationRadio.setText(getString(R.string.send_message_this_location,
                UserContextManager.getManagerContext().getJobCode()));
        oneLocationRadio.setChecked(true);
        englishNote.setComment(null);
        spanishNote.setComment(null);
    }

    /**
     * Validates the notes and starts the loader that creates the feed item.
     */
    private void submitMessage() {
        // Disables sending before validation, so a second tap or menu press cannot start another
        // request; each early return below turns sending back on.
        setSendEnabled(false);
        final CommentView.ValidationResult englishResult = englishNote.validate();

        // Any English result other than OK blocks the send. NOTE_TOO_LONG gets a message with the
        // maximum character count, and every other failure is reported as an empty message.
        if (englishResult != CommentView.ValidationResult.OK) {
            setSendEnabled(true);

            if (callbacks != null) {
                String errorMessage;
                if (englishResult == CommentView.ValidationResult.NOTE_TOO_LONG) {
                    errorMessage = getString(R.string.english_message_too_long,
                            englishNote.getMaxCharactersCount());
                } else {
                    errorMessage = getString(R.string.english_message_empty);
                }
                // Validation errors go to the host as a prompt with BUTTON_POSITIVE and an error
                // tag; nothing is shown when no host is attached.
                callbacks.onFragmentPromptAnswered(
                        this,
                        DialogInterface.BUTTON_POSITIVE,
                        errorMessage,
                        "manager_messages_too_long"
                );
            }
            return;
        }

        // The Spanish note is validated only while it is on. Any failure, whatever its kind, is
        // reported with the too-long message and the maximum character count.
        if (spanishNoteOn) {
            final CommentView.ValidationResult spanishResult = spanishNote.validate();
            if (spanishResult != CommentView.ValidationResult.OK) {
                setSendEnabled(true);

                if (callbacks != null) {
                    callbacks.onFragmentPromptAnswered(this, DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.spanish_message_too_long, spanishNote.getMaxCharactersCount()),
                            "manager_messages_too_long"
                    );
                }
                return;
            }
        }

        englishNote.hideKeyboard();
        if (spanishNoteOn) {
            spanishNote.hideKeyboard();
        }
        // Spanish text is sent only while the note is on, so text left in a closed note is not
        // sent.
        String esComment = spanishNoteOn ? spanishNote.getComment() : null;

        // Stays null when sending to all locations; otherwise it becomes, for example, {jobId} for
        // the current job.
        String[] locationIds = null;
        if (!sendToAll) {
            String locationId = UserContextManager.getManagerContext().getJobId();
            locationIds = new String[] { locationId };
        }

        Bundle loaderArgs = EditFeedItemLoader.createArgs(
                UserContextManager.getManagerContext().getEmployeeNumber(),
                locationIds,
                englishNote.getComment(),
                esComment);
        // restartLoader drops any earlier loader 135 and starts a new request with these
        // arguments. The id must match the case the callbacks switch on.
        getLoaderManager().restartLoader(135, loaderArgs, createRequestCallback);
    }

    /**
     * Creates an EditFeedItemLoader only for id 135 and passes its results to handleCreateResult;
     * any other id gets no loader and its results are ignored.
     */
    private final LoaderManager.LoaderCallbacks<EditFeedItemResult> createRequestCallback =
            new LoaderManager.LoaderCallbacks<EditFeedItemResult>() {
        @Override
        public EditFeedItemLoader onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 135:
                    return new EditFeedItemLoader(getActivity(), args);

                default: return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<EditFeedItemResult> loader, EditFeedItemResult data) {
            switch (loader.getId()) {
                case 135:
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(getClass().getSimpleName() +
                                "::mCreateRequestLoaderCallback::onLoadFinished");
                    }
                    handleCreateResult(data);
                    break;

                default: break;
            }
        }

        @Override
        public void onLoaderReset(Loader<EditFeedItemResult> loader) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(getClass().getSimpleName() +
                        "::mCreateRequestLoaderCallback::onLoaderReset");
            }
        }
    };

    /**
     * Defaults to a generic processing message with an OK action. NO_CONNECTIVITY switches to the
     * not-connected message; HTTP_ERROR with 403 switches to a no-permissions message with a
     * refresh action; other HTTP codes keep the generic message. OK sets messageId to 0 so nothing
     * is reported.
     */
    private void handleCreateError(ResponseStatus status, int http, int app) {
        int messageId = R.string.generic_processing_request_message;
        int actionId = R.string.ok_no_action;
        String error = "manager_message_details_generic_processing";

        switch (status) {
            case NO_CONNECTIVITY:
                error = "manager_message_details_not_connected";
                messageId = R.string.error_not_connected;
                break;

            case OK:
                error = null;
                messageId = 0;
                break;

            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(TAG + " - create feed  item request failed - error " + status +
                            "; httpStatus = " + http + "; appStatus = " + app);
                }
                switch (http) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        error = "manager_message_details_no_permissions";
                        actionId = R.string.refresh_me_data;
                        messageId = R.string.no_permissions;
                        break;

                    default: break;
                }
                break;

            default: break;
        }

        // Sending is turned back on in every case, including OK.
        setSendEnabled(true);

        // messageId is 0 only for OK, which keeps the host from being told about an error.
        if (callbacks != null && messageId != 0) {
            callbacks.onFragmentItemUpdated(this, messageId, actionId, error);
        }
    }

    /**
     * In-progress states tell the host through onFragmentCreated and keep the loader running.
     * ERROR and COMPLETE both destroy loader 135 before handling the outcome. COMPLETE with OK
     * goes to onSendSuccess, and COMPLETE with any other error type goes to handleCreateError.
     */
    private void handleCreateResult(EditFeedItemResult addResult) {
        switch (addResult.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(TAG + " - request in progress");
                }
                if (callbacks != null) {
                    callbacks.onFragmentCreated(this);
                }
                break;

            case ERROR:
                getLoaderManager().destroyLoader(135);
                handleCreateError(addResult.getErrorType(),
                        addResult.getStatusCode(), addResult.getRetryCount());
                break;

            case COMPLETE:
                getLoaderManager().destroyLoader(135);
                switch (addResult.getErrorType()) {
                    case OK:
                        if (Log2.isLevelEnabled(Log.DEBUG)) {
                            Log2.logTrace(TAG + " - create feed item request succeeded: " +
                                    addResult.getStatusCode());
                        }
                        onSendSuccess();
                        break;

                    default: handleCreateError(addResult.getErrorType(),
                            addResult.getStatusCode(), addResult.getRetryCount());
                }
                break;

            default: break;
        }
    }

    /**
     * The field and both radios change only when the value differs, and the radios are always set
     * opposite to each other.
     */
    private void setSendToAll(boolean sendToAll) {
        if (this.sendToAll != sendToAll) {
            this.sendToAll = sendToAll;
            oneLocationRadio.setChecked(!sendToAll);
            allLocationsRadio.setChecked(this.sendToAll);
        }
    }

    /**
     * Without a view the call is logged and ignored, and spanishNoteOn is left unchanged. With a
     * view, the Spanish note and the translation link swap places: one is VISIBLE and the other
     * GONE.
     */
    private void setSpanishNoteVisible(boolean visible) {
        if (getView() == null) {
            if (Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(TAG + "::handleSpanishNoteVisibilityChange - getView() is null");
            }
            return;
        }
        spanishNoteOn = visible;
        if (visible) {
            spanishNote.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.spanish_translation_link).setVisibility(View.GONE);
        } else {
            spanishNote.setVisibility(View.GONE);
            getView().findViewById(R.id.spanish_translation_link).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        try {
            // The host context must implement FragmentLifecycleListener. Otherwise a
            // ClassCastException naming the host class is thrown before super.onAttach runs.
            callbacks = (FragmentLifecycleListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " +
                    FragmentLifecycleListener.class);
        }

        super.onAttach(activity);
    }

    private void onSendSuccess() {
        // Sending is turned back on and the host is told of the save with a null payload; the form
        // is not cleared here.
        setSendEnabled(true);

        if (callbacks != null) {
            callbacks.onFragmentStateSaved(this, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create button submits; the radio buttons have their own listener.
        if (v instanceof Button && ((Button) v).equals(createButton)) {
            submitMessage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isTablet is read before the menu is registered, so only non-tablet devices get an
        // options menu and the send item.
        isTablet = PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
        setHasOptionsMenu(!isTablet);
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_message_details_fragment, container, false);

        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any clicked radio other than the one-location option means send to all.
                setSendToAll(v.getId() != R.id.one_location_option);
            }
        };

        oneLocationRadio = view.findViewById(R.id.one_location_option);
        oneLocationRadio.setText(getString(R.string.send_message_this_location,
                UserContextManager.getManagerContext().getJobCode()));
        oneLocationRadio.setChecked(true);
        oneLocationRadio.setOnClickListener(radioListener);

        allLocationsRadio = view.findViewById(R.id.all_locations_option);
        allLocationsRadio.setOnClickListener(radioListener);

        englishNote = view.findViewById(R.id.english_note);
        englishNote.setTitle(R.string.message);
        // The English note may not be empty, so its validation can fail with an empty-message
        // result.
        englishNote.setAllowEmptyComment(false);

        // Touching the link shows the Spanish note and marks it on, once per tap, when the finger
        // is lifted. Every touch event is consumed because the handler always returns true.
        view.findViewById(R.id.spanish_translation_link)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        if (e.getActionMasked() == MotionEvent.ACTION_UP && getView() != null) {
                            spanishNoteOn = true;
                            ViewUtils.showViews(
                                    getView().findViewById(R.id.spanish_note),
                                    getView().findViewById(R.id.spanish_translation_link));
                        }
                        return true;
                    }
                });

        spanishNote = view.findViewById(R.id.spanish_note);
        // Only the close request does anything: it turns the Spanish note off, hides its keyboard
        // and animates the note out and the link back in.
        spanishNote.setListener(new CommentView.CommentListener() {
            @Override
            public void onCommentStarted() {}

            @Override
            public void onCommentChanged() {}

            @Override
            public void onCommentCleared() {}

            @Override
            public void onFocusLost() {}

            @Override
            public void onFocusGained() {}

            @Override
            public void onCloseRequested() {
                if (getView() != null) {
                    spanishNoteOn = false;
                    spanishNote.hideKeyboard();
                    ViewUtils.animateVisibilityDefault(
                            getView().findViewById(R.id.spanish_note),
                            getView().findViewById(R.id.spanish_translation_link),
                            true);
                }
            }
        });
        spanishNote.setTitle(R.string.spanish_translation);
        spanishNote.setCloseButtonEnabled(true);
        spanishNote.setHint(getString(R.string.enter_spanish_translation));

        // On a fresh create the note listeners are bound here. After recreation,
        // onViewStateRestored binds them after restoring the saved text.
        if (savedInstanceState == null) {
            englishNote.bindListeners();
            spanishNote.bindListeners();
        }

        createButton = view.findViewById(R.id.create_message_button);
        // Tablets send through the visible create button; other devices hide the button and send
        // through the menu item.
        if (isTablet) {
            createButton.setOnClickListener(this);
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.button2 is the id addSendMenuItem gives the send item.
        if (item.getItemId() == android.R.id.button2) {
            submitMessage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isTablet) {
            addSendMenuItem(menu);
            // The item is disabled while sendEnabled is false, so it is greyed out while a request
            // runs.
            menu.findItem(android.R.id.button2).setEnabled(sendEnabled);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private static void addSendMenuItem(Menu menu) {
        // The item is added with no title and then titled from resources, and it is always shown
        // as an action.
        final MenuItem sendItem = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);

        MenuItemCompat.setShowAsAction(sendItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        sendItem.setTitle(R.string.send_request);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // refresh the menu item's state
        MenuItem item = menu.findItem(android.R.id.button2);
        // On non-tablets the send item is re-added if it is missing and then synced with
        // sendEnabled. On tablets any send item found is removed.
        if (!isTablet) {
            if (item == null) {
                addSendMenuItem(menu);
                item = menu.findItem(android.R.id.button2);
            }
            item.setEnabled(sendEnabled);
        } else {
            if (item != null) {
                menu.removeItem(android.R.id.button2);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both texts are saved even when the Spanish note is off, so a closed translation is kept
        // across recreation.
        outState.putString(BUNDLE_STATE_EN_TEXT, englishNote.getComment());
        outState.putString(BUNDLE_STATE_ES_TEXT, spanishNote.getComment());
        outState.putBoolean(BUNDLE_STATE_SEND_TO_ALL, sendToAll);
        outState.putBoolean(BUNDLE_STATE_ES_ON, spanishNoteOn);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The saved fields are restored first and then applied to the views. Each note's text is
        // set before its listeners are bound.
        if (savedInstanceState != null) {
            String enText = savedInstanceState.getString(BUNDLE_STATE_EN_TEXT);
            String esText = savedInstanceState.getString(BUNDLE_STATE_ES_TEXT);
            sendToAll = savedInstanceState.getBoolean(BUNDLE_STATE_SEND_TO_ALL, false);
            spanishNoteOn = savedInstanceState.getBoolean(BUNDLE_STATE_ES_ON, false);

            setSendToAll(sendToAll);
            englishNote.setComment(enText);
            englishNote.bindListeners();
            setSpanishNoteVisible(spanishNoteOn);
            spanishNote.setComment(esText);
            spanishNote.bindListeners();
        }
    }

    private void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
        // Invalidating the menu makes onPrepareOptionsMenu run again and pick up the new value.
        // This needs an attached activity.
        getActivity().supportInvalidateOptionsMenu();
    }
}
