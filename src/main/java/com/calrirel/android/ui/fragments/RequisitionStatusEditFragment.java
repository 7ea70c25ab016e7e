/*
 * Shows a form for changing a requisition's status: radio buttons for the new status, yes/no
 * questions about starting and stopping acceptance, and a note. readEntityId decodes the arguments
 * made by createArguments and maps each status radio id to a status. loadData fills the radios,
 * and the click listeners store the user's choices in fields and call refreshActionState, which
 * asks isReady whether the action button may be enabled. onActionClicked validates the note and
 * then adds a headless ScheduleEditFragment under EXECUTOR_TAG that sends the request;
 * onRequestFinished removes it, and onFailure turns errors into messages for the listener. Choices
 * survive recreation through onSaveInstanceState and onCreate, which also reattaches the result
 * callback to an executor that still exists.
 */
package com.calrirel.android.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.recruiter.requisitions.RequisitionStatusResult;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.ScheduleEditFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;
import java.util.Date;

public class RequisitionStatusEditFragment extends RequisitionDetailFragment<RequisitionStatusResult> {

    private static final String TAG = RequisitionStatusEditFragment.class.getSimpleName();

    /**
     * Keys for the saved-instance bundle. The answer keys end in "2" so they differ from the
     * argument keys below, which hold the answers the requisition had when the screen opened.
     * OPENED_DATE_KEY is used both in the arguments and in the saved state.
     */
    private static final String STATUS_KEY = "status_2";
    private static final String OPENED_DATE_KEY = "opened_date";
    private static final String START_ACCEPTING_KEY = "start_accepting_when_open2";
    private static final String STOP_ACCEPTING_KEY = "stop_accepting_when_closed2";
    private static final String COMMENT_KEY = "notes";
    private static final String TYPE_KEY = "type";
    private static final String START_ACCEPTING_INITIAL_KEY = "start_accepting_when_open";
    private static final String STOP_ACCEPTING_INITIAL_KEY = "stop_accepting_when_closed";
    /**
     * The tag under which the executor fragment is registered with the activity's FragmentManager.
     * onActionClicked adds a new executor only when no fragment carries this tag,
     * onRequestFinished removes it, and onCreate looks it up to reattach the callback.
     */
    private static final String EXECUTOR_TAG = "EDIT_STATUS_EXECUTOR";

    private TextView numberText;
    private CommentView commentView;
    /**
     * The status radio that is checked right now. StatusClickListener unchecks it before checking
     * the new one, so it must be set by setupStatusRadios before any click arrives.
     */
    private RadioButton selectedStatusRadio;
    /**
     * Maps a status radio's view id to the status it stands for. It is filled in readEntityId with
     * four entries when the requisition is Pending and with three otherwise.
     */
    private SparseArray<RequisitionStatus> statusByRadioId;
    /**
     * The status the user picked, or null until a pick is made or restored. Where it is null, the
     * code falls back to requisitionStatus.
     */
    private RequisitionStatus status;
    private String openedDate;
    private RadioButton selectedStartRadio;
    private RadioButton selectedStopRadio;
    /**
     * The user's answers on this screen; null means the question has not been answered here yet.
     * isReady and applyAnswerVisibility then fall back to the initial answers.
     */
    private EmpAnswer startAccepting;
    private EmpAnswer stopAccepting;

    /**
     * The answers the requisition already had, parsed from the arguments in readEntityId.
     * Unanswered means the question is still open and its radios are shown.
     */
    private EmpAnswer initialStartAccepting;
    private EmpAnswer initialStopAccepting;

    /**
     * Extends the base arguments with the opened date, the type flag and the initial answers. The
     * answers are stored by name and read back with valueOf, so both must be non-null.
     */
    public static Bundle createArguments(String entityId, String reqCode,
                                         long changedDateTime, String openedDate, RequisitionStatus status, boolean isFulfilledWorkers,
                                         EmpAnswer startAccepting, EmpAnswer stopAccepting) {
        Bundle b = RequisitionDetailFragment.newArguments(entityId, reqCode, changedDateTime, status);
        b.putString(OPENED_DATE_KEY, openedDate);
        b.putBoolean(TYPE_KEY, isFulfilledWorkers);
        b.putString(START_ACCEPTING_INITIAL_KEY, startAccepting.toString());
        b.putString(STOP_ACCEPTING_INITIAL_KEY, stopAccepting.toString());
        return b;
    }

    /**
     * Returns the label resource for the status mapped to a radio id, or -1 when that radio has no
     * status. For example, radio_4 when the requisition is not Pending and only three entries
     * exist. setupStatusRadios hides the fourth radio on -1.
     */
    private int getStatusLabelRes(int indexRadioId) {
        RequisitionStatus status = statusByRadioId.get(indexRadioId);
        if (status != null) {
            switch (status) {
                case Pending:
                    return R.string.requisition_status_pending;
                case OnHold:
                    return R.string.requisition_status_on_hold;
                case Open:
                    return R.string.requisition_status_open;
                case Canceled:
                    return R.string.requisition_status_canceled;
                case Closed:
                    return R.string.requisition_status_closed;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Returns false when the view is gone, so callers fall through to the non-animated branches.
     */
    private boolean isAdditionalAreaVisible() {
        return getView() != null && getView().findViewById(R.id.additional_area).getVisibility() == View.VISIBLE;
    }

    /**
     * Restores only what saveState wrote. Missing enum keys leave their fields unchanged, but
     * openedDate is assigned directly and becomes null if it was not saved. The note is not read
     * here but in onCreateView, once commentView exists.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String recoveredValue = savedInstanceState.getString(STATUS_KEY);
        if (recoveredValue != null) {
            this.status = RequisitionStatus.valueOf(recoveredValue);
        }

        openedDate = savedInstanceState.getString(OPENED_DATE_KEY);
        recoveredValue = savedInstanceState.getString(START_ACCEPTING_KEY);
        if (recoveredValue != null) {
            startAccepting = EmpAnswer.valueOf(recoveredValue);
        }
        String valueStop = savedInstanceState.getString(STOP_ACCEPTING_KEY);
        if (valueStop != null) {
            stopAccepting = EmpAnswer.valueOf(valueStop);
        }
    }

    /**
     * Writes only non-null values, and the note only when it is non-empty. On restore, a missing
     * key therefore means "no choice made", not a saved null.
     */
    private static Bundle saveState(Bundle outState, RequisitionStatus status, String openedDate,
                                    EmpAnswer startAccepting, EmpAnswer stopAccepting, String comment) {
        if (status != null) {
            outState.putString(STATUS_KEY, status.toString());
        }

        if (openedDate != null) {
            outState.putString(OPENED_DATE_KEY, openedDate);
        }

        if (startAccepting != null) {
            outState.putString(START_ACCEPTING_KEY, startAccepting.toString());
        }
        if (stopAccepting != null) {
            outState.putString(STOP_ACCEPTING_KEY, stopAccepting.toString());
        }

        if (comment != null && !comment.isEmpty()) {
            outState.putString(COMMENT_KEY, comment);
        }

        return outState;
    }


    /**
     * Creates the fragment with arguments normally built by createArguments.
     */
    public static RequisitionStatusEditFragment newInstance(Bundle arguments) {
        RequisitionStatusEditFragment fragment = new RequisitionStatusEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Handles clicks on the start-accepting yes/no radios. It keeps its own record of the checked
     * button and unchecks the previous one by hand.
     */
    private class StartAcceptingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RadioButton selectedRadio = (RadioButton) v;
            if (selectedRadio != selectedStartRadio) {
                boolean previousSelected = selectedStartRadio != null;
                if (previousSelected) {
                    selectedStartRadio.setChecked(false);
                }
                selectedStartRadio = selectedRadio;
                selectedStartRadio.setChecked(true);
                // Reset first, so a click from any id other than the two below leaves the answer
                // as Unanswered.
                startAccepting = EmpAnswer.Unanswered;
                switch (v.getId()) {
                    case R.id.start_yes:
                        startAccepting = EmpAnswer.Yes;
                        break;
                    case R.id.start_no:
                        startAccepting = EmpAnswer.No;
                        break;
                }
                // only the first answer can change the action's readiness
                if (!previousSelected) {
                    refreshActionState(false);
                }
            }
        }
    }

    /**
     * Checks the radio that matches the answer. When input is not available, or the user has not
     * answered yet, the initial answer is shown. clearCheck runs first so a check left over from
     * an earlier layout is removed.
     */
    private void setupStartAcceptingRadios(boolean inputAvailable) {
        if (getView() != null) {
            RadioGroup rg = (RadioGroup) getView().findViewById(R.id.start_accepting_radio_group);
            rg.clearCheck();

            RadioButton yesButton = (RadioButton) rg.findViewById(R.id.start_yes);
            RadioButton noButton = (RadioButton) rg.findViewById(R.id.start_no);

            EmpAnswer answerToCheck = ((inputAvailable == false) || (startAccepting == null)) ?
                initialStartAccepting : startAccepting;

            // Unanswered leaves no radio checked and selectedStartRadio null, so the user's first
            // click counts as a first answer and refreshes the action state. With an initial No,
            // the No radio is recorded instead, and a later click on Yes does not refresh it.
            switch (answerToCheck) {
                case Yes:
                    selectedStartRadio = yesButton;
                    break;
                case No:
                    selectedStartRadio = noButton;
                    break;
                case Unanswered:
                default:
                    selectedStartRadio = null;
                    break;
            }

            if (selectedStartRadio != null) {
                selectedStartRadio.setChecked(true);
            }

            yesButton.setOnClickListener(new StartAcceptingClickListener());
            noButton.setOnClickListener(new StartAcceptingClickListener());
        }
    }

    /**
     * Handles a change of status: it swaps the checked radio and records the mapped status. It
     * then animates the answer and note areas to fit the new status and rechecks whether the
     * action can run.
     */
    private class StatusClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RadioButton newStatusRadio = (RadioButton) v;
            if (newStatusRadio != selectedStatusRadio) {
                selectedStatusRadio.setChecked(false);
                selectedStatusRadio = newStatusRadio;
                selectedStatusRadio.setChecked(true);
                status = statusByRadioId.get(v.getId());
                applyAnswerVisibility(true);
                refreshActionState(false);
            }
        }
    }

    /**
     * Labels radios one to three from the map and shows the fourth only when a status is mapped to
     * it. It then checks the radio for the user's status, or for the current status as a fallback.
     */
    private void setupStatusRadios(boolean inputAvailable) {
        if (getView() != null) {
            RadioGroup rg = (RadioGroup) getView().findViewById(R.id.status_radio_group);
            rg.clearCheck();

            RadioButton firstRadio = (RadioButton) rg.findViewById(R.id.requisition_status_radio_1);
            firstRadio.setText(getStatusLabelRes(R.id.requisition_status_radio_1));
            firstRadio.setOnClickListener(new StatusClickListener());

            RadioButton secondRadio = (RadioButton) rg.findViewById(R.id.requisition_status_radio_2);
            secondRadio.setText(getStatusLabelRes(R.id.requisition_status_radio_2));
            secondRadio.setOnClickListener(new StatusClickListener());

            RadioButton thirdRadio = (RadioButton) rg.findViewById(R.id.requisition_status_radio_3);
            thirdRadio.setText(getStatusLabelRes(R.id.requisition_status_radio_3));
            thirdRadio.setOnClickListener(new StatusClickListener());

            RadioButton fourthRadio = (RadioButton) rg.findViewById(R.id.requisition_status_radio_4);
            int fourthStatusTextRes = getStatusLabelRes(R.id.requisition_status_radio_4);
            if (fourthStatusTextRes != -1) {
                fourthRadio.setText(fourthStatusTextRes);
                fourthRadio.setVisibility(View.VISIBLE);
                fourthRadio.setOnClickListener(new StatusClickListener());
            } else {
                fourthRadio.setVisibility(View.GONE);
                fourthRadio.setOnClickListener(null);
            }

            // With three radios, the requisition is not Pending and no radio maps to Pending. A
            // restored Pending choice is therefore dropped, and the current status is checked
            // instead.
            if ((statusByRadioId.size() == 3) && (status == RequisitionStatus.Pending)) {
                status = null;
            }

            RequisitionStatus statusToCheck = ((inputAvailable == false) || (status == null)) ?
                requisitionStatus : status;

            // indexOfValue compares by identity, which is fine for enum constants. Example: the
            // requisition is Open and not Pending, so the map is {radio_1: Open, radio_2: OnHold,
            // radio_3: Closed or Canceled}. Open is found at index 0, and radio_1 is checked.
            final int index = statusByRadioId.indexOfValue(statusToCheck);
            selectedStatusRadio = (RadioButton) rg.findViewById(statusByRadioId.keyAt(index));
            selectedStatusRadio.setChecked(true);
        }
    }

    /**
     * Mirrors StartAcceptingClickListener for the stop-accepting question and updates
     * stopAccepting.
     */
    private class StopAcceptingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RadioButton selectedRadio = (RadioButton) v;
            if (selectedRadio != selectedStopRadio) {
                boolean previousSelected = selectedStopRadio != null;
                if (previousSelected) {
                    selectedStopRadio.setChecked(false);
                }
                selectedStopRadio = selectedRadio;
                selectedStopRadio.setChecked(true);
                // Reset first, so an unexpected id leaves the answer as Unanswered.
                stopAccepting = EmpAnswer.Unanswered;
                switch (v.getId()) {
                    case R.id.stop_yes:
                        stopAccepting = EmpAnswer.Yes;
                        break;
                    case R.id.stop_no:
                        stopAccepting = EmpAnswer.No;
                        break;
                }

                // only the first answer can change the action's readiness
                if (!previousSelected) {
                    refreshActionState(false);
                }
            }
        }
    }

    /**
     * Mirrors setupStartAcceptingRadios. It uses the initial stop answer when input is not
     * available or the user has not answered, and leaves no radio checked for Unanswered.
     */
    private void setupStopAcceptingRadios(boolean inputAvailable) {
        if (getView() != null) {
            RadioGroup rg = (RadioGroup) getView().findViewById(R.id.stop_accepting_radio_group);
            rg.clearCheck();

            RadioButton yesButton = (RadioButton) rg.findViewById(R.id.stop_yes);
            RadioButton noButton = (RadioButton) rg.findViewById(R.id.stop_no);

            EmpAnswer answerToCheck = ((inputAvailable == false) || (stopAccepting == null)) ?
                initialStopAccepting : stopAccepting;

            switch (answerToCheck) {
                case Yes:
                    selectedStopRadio = yesButton;
                    break;
                case No:
                    selectedStopRadio = noButton;
                    break;
                case Unanswered:
                default:
                    selectedStopRadio = null;
                    break;
            }

            if (selectedStopRadio != null) {
                selectedStopRadio.setChecked(true);

            }

            yesButton.setOnClickListener(new StopAcceptingClickListener());
            noButton.setOnClickListener(new StopAcceptingClickListener());
        }
    }

    /**
     * Fills the header and all three radio groups before making the content visible, so the user
     * never sees unset radios.
     */
    private void populateViews(boolean inputAvailable) {
        if (getView() != null) {
            final Resources resources = getResources();
            numberText.setText(String.format(resources.getString(R.string.requisition_with_number),
                secondaryId));
            setupStatusRadios(inputAvailable);
            setupStartAcceptingRadios(inputAvailable);
            setupStopAcceptingRadios(inputAvailable);

            setVisible(true);
        }
    }

    /**
     * Shows or hides the answer questions, the note and the additional area for the chosen status,
     * or for the current status when none is chosen. The animate flag is true for user clicks and
     * false for the first layout.
     */
    private void applyAnswerVisibility(boolean animate) {
        View view = getView();
        if (view == null) {
            return;
        }
        RequisitionStatus statusToCheck = status != null ? status : this.requisitionStatus;
        if (statusToCheck != null) {
            switch (statusToCheck) {
                case OnHold:
                case Canceled:
                case Closed:
                case Open: {
                    //show answers
                    if (initialStartAccepting == EmpAnswer.Unanswered) {
                        getView().findViewById(R.id.start_radios).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.start_accepting_text_result).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.start_radios).setVisibility(View.GONE);
                        TextView text = (TextView) getView().findViewById(R.id.start_accepting_text_result);
                        EmpAnswer answer = startAccepting != null ? startAccepting : initialStartAccepting;
                        text.setText(answer != EmpAnswer.Yes ? R.string.no : R.string.yes);
                        text.setVisibility(View.VISIBLE);
                    }

                    if (initialStopAccepting == EmpAnswer.Unanswered) {
                        getView().findViewById(R.id.stop_radios).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.stop_accepting_text_result).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.stop_radios).setVisibility(View.GONE);
                        TextView text = (TextView) getView().findViewById(R.id.stop_accepting_text_result);
                        EmpAnswer answer = stopAccepting != null ? stopAccepting : initialStopAccepting;
                        text.setText(answer != EmpAnswer.Yes ? R.string.no : R.string.yes);
                        text.setVisibility(View.VISIBLE);
                    }
                    getView().findViewById(R.id.questions_area).setVisibility(View.VISIBLE);
                    // Picking the status the requisition already has means nothing will change, so
                    // the note is hidden. Any other pick shows it. Animation is only used when the
                    // surrounding area is already on screen.
                    if (statusToCheck == this.requisitionStatus) {
                        if (isAdditionalAreaVisible()) {
                            if (animate) {
                                ViewUtils.animateVisibilityWithOrigin(getView().findViewById(R.id.comment_container), null,
                                    ViewUtils.RevealOrigin.Bottom, true);
                            } else {
                                getView().findViewById(R.id.comment_container).setVisibility(View.GONE);
                            }
                        } else {
                            getView().findViewById(R.id.comment_container).setVisibility(View.GONE);
                        }
                    } else {
                        if (isAdditionalAreaVisible()) {
                            if (animate) {
                                ViewUtils.showViewsWithOrigin(getView().findViewById(R.id.comment_container), null,
                                    ViewUtils.RevealOrigin.Bottom);
                            } else {
                                getView().findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
                            }
                        } else {
                            getView().findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
                        }
                    }
                    updateAdditionalArea(animate);
                    break;
                }
                // Pending asks no questions, so the whole additional area is hidden.
                case Pending: {
                    //status has been set to pending, hide answers and comment
                    if (animate) {
                        ViewUtils.animateVisibilityWithOrigin(getView().findViewById(R.id.additional_area), null,
                            ViewUtils.RevealOrigin.Bottom, true);
                    } else {
                        getView().findViewById(R.id.additional_area).setVisibility(View.GONE);
                    }
                    break;
                }
                // Any other status hides the area when it equals the current status. Otherwise it
                // hides only the questions and keeps the note.
                default:
                    if (statusToCheck == this.requisitionStatus) {
                        if (animate) {
                            ViewUtils.animateVisibilityWithOrigin(getView().findViewById(R.id.additional_area), null,
                                ViewUtils.RevealOrigin.Bottom, true);
                        } else {
                            getView().findViewById(R.id.additional_area).setVisibility(View.GONE);
                        }
                    } else {
                        getView().findViewById(R.id.questions_area).setVisibility(View.GONE);
                        getView().findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
                        updateAdditionalArea(animate);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRequestFinished() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment executor = fragmentManager.findFragmentByTag(EXECUTOR_TAG);
                    if (executor != null) {
                        final FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.remove(executor);
                        ft.commit();
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
        });
    }

    @Override
    protected boolean isReady(boolean checkFrozen) {
        boolean baseReady = super.isReady(checkFrozen);
        boolean result = baseReady && (status != null) && status != requisitionStatus;
        if (result) {
            switch (status) {
                case Open:
                case OnHold:
                    result = (startAccepting != null) || (initialStartAccepting != EmpAnswer.Unanswered);
                    if (result) {
                        result = (stopAccepting != null) || (initialStopAccepting != EmpAnswer.Unanswered);
                    }
                    break;
                case Canceled:
                case Closed:
                    result = (stopAccepting != null) || (initialStopAccepting != EmpAnswer.Unanswered);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onViewDestroyed() {
        commentView.hideKeyboard();
    }

    @Override
    public void onActionClicked() {
        loading = true;
        refreshActionState(false);
        CommentView.ValidationResult validationResult = commentView.validate();
        if (validationResult != CommentView.ValidationResult.OK) {
            loading = false;
            refreshActionState(false);
            if (listener != null) {
                String text = getString(R.string.note_too_long, commentView.getMaxCharactersCount());
                listener.onFragmentPromptAnswered(this, R.string.edit_status_error_title,
                    text, "recruiter_requisition_details_edit_status_note_too_long");
            }
            return;
        }
        onViewDestroyed();
        final ScheduleEditFragment executor = (ScheduleEditFragment)
            getActivity().getSupportFragmentManager().findFragmentByTag(EXECUTOR_TAG);
        // An executor that is still present means a request is already running, so nothing new is
        // started.
        if (executor == null) {
            final String entityId = this.entityId;
            final RequisitionStatus status = this.status;
            // The date passed to the executor as the opened date is built from changedDateTime in
            // milliseconds.
            final Date openedDate = new Date(changedDateTime);
            final EmpAnswer startAccepting = this.startAccepting;
            final EmpAnswer stopAccepting = this.stopAccepting;
            // The status, answers and note are copied at click time. Later edits on the form do
            // not change the request being sent.
            final String comment = commentView.getComment();
            BaseLoaderFragment newExecutor =
                ScheduleEditFragment.fromBundle(ScheduleEditFragment.buildArgs(
                    entityId, status, openedDate, null, startAccepting, stopAccepting, comment));
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(newExecutor, EXECUTOR_TAG);
            ft.commit();
            // Executing the transaction attaches the executor right away. Only then are the result
            // callback set and reload called.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            newExecutor.setListener(resultCallback);
            newExecutor.reload();
        }
    }

    @Override
    protected void readEntityId() {
        super.readEntityId();
        final Bundle args = getArguments();
        if (args != null) {
            openedDate = args.getString(OPENED_DATE_KEY);
            boolean isFulfilledWorkers = args.getBoolean(TYPE_KEY);
            if (requisitionStatus != null) {
                // The map is cleared and reused if it already exists, so a second call does not
                // duplicate entries.
                if (statusByRadioId != null) {
                    statusByRadioId.clear();
                } else {
                    statusByRadioId = new SparseArray<>();
                }
                if (requisitionStatus == RequisitionStatus.Pending) {
                    statusByRadioId.append(R.id.requisition_status_radio_1, RequisitionStatus.Pending);
                    statusByRadioId.append(R.id.requisition_status_radio_2, RequisitionStatus.Open);
                    statusByRadioId.append(R.id.requisition_status_radio_3, RequisitionStatus.OnHold);
                    statusByRadioId.append(R.id.requisition_status_radio_4,
                        isFulfilledWorkers ? RequisitionStatus.Canceled : RequisitionStatus.Closed);
                } else {
                    statusByRadioId.append(R.id.requisition_status_radio_1, RequisitionStatus.Open);
                    statusByRadioId.append(R.id.requisition_status_radio_2, RequisitionStatus.OnHold);
                    statusByRadioId.append(R.id.requisition_status_radio_3,
                        isFulfilledWorkers ? RequisitionStatus.Canceled : RequisitionStatus.Closed);
                }
            }

            String startAccepting = args.getString(START_ACCEPTING_INITIAL_KEY);
            String stopAccepting = args.getString(STOP_ACCEPTING_INITIAL_KEY);
            // valueOf fails when an answer is missing or not a constant name, so the arguments
            // must come from createArguments.
            initialStartAccepting = EmpAnswer.valueOf(startAccepting);
            initialStopAccepting = EmpAnswer.valueOf(stopAccepting);
        }
    }

    @Override
    protected void loadData() {
        populateViews(true);
    }

    @Override
    protected int getActionViewId() {
        return R.id.edit_status_button;
    }

    @Override
    protected void onFailure(RequisitionStatusResult result) {
        ResponseStatus errorType = result.getErrorType();
        int statusCode = result.getStatusCode();
        int appStatus = result.getStatusCode();
        String trackString = "recruiter_requisition_details_edit_status_generic_processing";
        int messageRes = R.string.generic_processing_request_message;
        int actionLabelRes = R.string.ok_no_action;

        switch (errorType) {
            case OK:
                trackString = null;
                messageRes = 0;
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(RequisitionStatusEditFragment.class.getSimpleName() + " - "
                        + "update requisition status request failed"
                        + " - error " + errorType + "; httpStatus = " + statusCode + "; appStatus = " + appStatus);
                }
                switch (statusCode) {
                    // A 409 conflict builds its message from the requisition returned with the
                    // result, or uses -1 when there is none, and offers a back-one-step action.
                    case HttpURLConnection.HTTP_CONFLICT:
                        RequisitionDetails requisition = result.requisition;
                        if (requisition != null) {
                            messageRes = conflictMessage(requisition);
                        } else {
                            messageRes = -1;
                        }
                        actionLabelRes = R.string.ok_failure_back_one_step;
                        trackString = "recruiter_requisition_details_edit_status_conflict";
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageRes = R.string.no_permissions;
                        actionLabelRes = R.string.refresh_me_data;
                        trackString = "recruiter_requisition_details_edit_status_no_permissions";
                        break;

                    default:
                        break;
                }
                break;
            case NO_CONNECTIVITY:
                messageRes = R.string.error_not_connected;
                trackString = "recruiter_requisition_details_edit_status_not_connected";
                break;
            default:
                break;
        }

        // Only a messageRes of 0 suppresses the report, so the -1 from a conflict without a
        // requisition is still passed to the listener.
        if ((listener != null) && (messageRes != 0)) {
            listener.onFragmentItemUpdated(this, messageRes, actionLabelRes, trackString);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyAnswerVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final BaseLoaderFragment executor = (ScheduleEditFragment)
                fragmentManager.findFragmentByTag(EXECUTOR_TAG);
            if (executor != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(TAG + " - found executor on restore, setting the listener");
                }
                executor.setListener(resultCallback);
            }
        }
        refreshActionState(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recruiter_requisition_edit_status_fragment_refed, container,
            false);
        numberText = (TextView) view.findViewById(R.id.req_number);
        commentView = (CommentView) view.findViewById(R.id.comment);
        commentView.bindListeners();
        commentView.setTitle(R.string.add_note);

        commentView.lockWidth();

        if (savedInstanceState != null) {
            commentView.setComment(savedInstanceState.getString(COMMENT_KEY));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState, status, openedDate, startAccepting, stopAccepting, commentView.getComment());
        super.onSaveInstanceState(outState);
    }
}
