/*
 * Collects an expense's details, cost and optional note for a requisition and submits them by
 * adding a headless executor fragment under the tag ADD_EXPENSE_EXECUTOR. Text watchers on the two
 * fields call updateAdditionalAreaForInput and refreshActionState only when a field crosses
 * between empty (or zero cost) and filled, and isReady reports ready only when the details are
 * non-empty and the cost is non-zero. focusTarget is set by the focus listeners, saved with the
 * field text, and used by onResume to choose the field to focus. onActionClicked validates the
 * form and starts the executor with resultCallback. onFailure turns a failed result into a message
 * for the listener, and onRequestFinished removes the executor again.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;
import com.calrirel.android.fragments.AmountEntryFragment;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.ui.util.MoneyFormatter;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.util.filters.DecimalInputFilter;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class AddExpenseFragment extends RequisitionDetailFragment<RequisitionActionResult> {
    private static final String logTag = AddExpenseFragment.class.getSimpleName();

    //
    // members
    //

    private CommentView commentView;
    private EditText detailsEdit;
    private EditText costEdit;
    private TextView requisitionNumberView;
    /**
     * Field that onResume focuses. onCreate sets it from saved state or defaults it to the details
     * field, each input's focus gain updates it, and it is saved under "resource_type".
     */
    private ExpenseFocusTarget focusTarget;

    /**
     * Constant names are written to saved state with toString and read back with valueOf, so a
     * saved string that matches no constant makes valueOf throw IllegalArgumentException.
     */
    private enum ExpenseFocusTarget {
        ExpenseDetailsView,
        ExpenseCostView,
        NoteView
    }

    @Override
    protected void loadData() {
        // Returns early before a view exists, since requisitionNumberView is only assigned in
        // onCreateView.
        if (getView() == null) return;

        Resources resources = getResources();
        // secondaryId fills the placeholder in the requisition_with_number format string.
        String requisitionNumberLabel = String.format(resources.getString(R.string.requisition_with_number), secondaryId);
        requisitionNumberView.setText(requisitionNumberLabel);
        setVisible(true);
    }

    @Override
    protected int getActionViewId() {
        return R.id.add_expense_button;
    }

    @Override
    protected void onFailure(RequisitionActionResult result) {
        ResponseStatus status = result.getErrorType();
        int httpStatus = result.getStatusCode();
        int appStatus = result.getRetryCount();
        // These defaults (generic message, plain OK action) stay in place for any status or HTTP
        // code not matched by the switch below.
        String analyticsName = "recruiter_requisition_details_add_expense_generic_processing";

        int messageId = R.string.generic_processing_request_message;
        int actionId = R.string.ok_no_action;
        switch (status) {
            case NO_CONNECTIVITY:
                messageId = R.string.error_not_connected;
                analyticsName = "recruiter_requisition_details_add_expense_not_connected";
                break;
            case HTTP_ERROR:
                // The trace string is built only when debug logging is enabled.
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    String logMessage = AddExpenseFragment.class.getSimpleName()
                            + " - create requisition expense request failed - error " + status + "; httpStatus = " + httpStatus + "; appStatus = " + appStatus;
                    Log2.logTrace(logMessage);
                }

                // Only 403 and 409 get specific messages and actions; every other HTTP code keeps
                // the generic defaults.
                switch (httpStatus) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageId = R.string.no_permissions;
                        actionId = R.string.refresh_me_data;
                        analyticsName = "recruiter_requisition_details_add_expense_no_permissions";
                        break;
                    case HttpURLConnection.HTTP_CONFLICT:
                        // When the result carries the server's requisition, conflictMessage
                        // derives the message from it. Without one, messageId becomes -1, which is
                        // non-zero and is therefore still passed to the listener.
                        if (result.requisition != null) {
                            messageId = conflictMessage(result.requisition);
                        } else {
                            messageId = -1;
                        }
                        actionId = R.string.ok_failure_back_one_step;
                        analyticsName = "recruiter_requisition_details_add_expense_conflict";
                        break;
                }
                break;
            case OK:
                // A zero messageId is the signal below to skip notifying the listener.
                messageId = 0;
                break;
        }

        if (listener != null && messageId != 0) {
            listener.onFragmentItemUpdated(this, messageId, actionId, analyticsName);
        }
    }

    @Override
    protected void onRequestFinished() {
        // The removal is deferred through the handler. The Runnable rechecks getActivity because
        // the fragment can be detached before it runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("ADD_EXPENSE_EXECUTOR");
                    if (fragment != null) {
                        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                        // Applying the removal at once means a later findFragmentByTag in
                        // onActionClicked no longer finds the finished executor, so a new
                        // submission can start.
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
        });
    }

    @Override
    protected void onViewDestroyed() {
        // Hides the keyboard for all three inputs. onActionClicked also calls this before handing
        // off to the executor.
        ViewUtils.hideKeyboard(detailsEdit);
        ViewUtils.hideKeyboard(costEdit);
        commentView.hideKeyboard();
    }

    /**
     * Writes each text only when it is non-empty, so an empty field leaves its key absent and
     * restoring reads null for it. The focus target is always written, which onCreate relies on
     * when it restores.
     */
    private static Bundle putExpenseArguments(Bundle args, String details, String cost, String notes, ExpenseFocusTarget focusTarget) {
        if (details != null && !details.isEmpty()) {
            args.putString("details", details);
        }
        if (cost != null && !cost.isEmpty()) {
            args.putString("cost", cost);
        }
        if (notes != null && !notes.isEmpty()) {
            args.putString("notes", notes);
        }
        args.putString("resource_type", focusTarget.toString());
        return args;
    }

    public static AddExpenseFragment newInstance(Bundle arguments) {
        AddExpenseFragment fragment = new AddExpenseFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean isReady(boolean fromLoaded) {
        // Both fields must contain text, and a cost that MoneyFormatter treats as zero keeps the
        // form not ready even though the cost field is not empty.
        return super.isReady(fromLoaded) &&
                detailsEdit != null && detailsEdit.getText().length() > 0 &&
                costEdit != null && costEdit.getText().length() > 0 && !MoneyFormatter.isZeroMoney(costEdit.getText().toString());
    }

    //
    // Fragment inherited functions
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Relies on resource_type being present, which onSaveInstanceState always writes.
            focusTarget = ExpenseFocusTarget.valueOf(savedInstanceState.getString("resource_type"));

            // try and find an executor that survived the restore
            BaseLoaderFragment amountEntryFragment = (AmountEntryFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ADD_EXPENSE_EXECUTOR");
            if (amountEntryFragment != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    String message = logTag + " - found executor on restore, setting the listener";
                    Log2.logTrace(message);
                }

                // set the listener
                amountEntryFragment.setListener(resultCallback);
            }
        } else {
            // On a fresh start, focus goes to the details field first.
            focusTarget = ExpenseFocusTarget.ExpenseDetailsView;
        }
        refreshActionState(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.recruiter_requisition_add_expense_fragment_refed, container, false);
        requisitionNumberView = (TextView)fragmentView.findViewById(R.id.req_number);

        //
        // First edit box
        //

        detailsEdit = (EditText)fragmentView.findViewById(R.id.add_expense_details_edit_text);
        TextView textViewCurrency = (TextView)fragmentView.findViewById(R.id.currency_symbol);
        // The symbol is always the US dollar's, taken with the US locale, whatever the device
        // locale is.
        Currency currency = Currency.getInstance(Locale.US);
        String currencySymbol = currency.getSymbol(Locale.US);
        textViewCurrency.setText(currencySymbol);

        //
        // Second edit box
        //

        costEdit = (EditText)fragmentView.findViewById(R.id.add_expense_cost_edit_text);
        costEdit.setHint("0.00");
        detailsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusTarget = ExpenseFocusTarget.ExpenseDetailsView;
                }
            }
        });
        // Reacts only to transitions. beforeTextChanged records whether the field was empty, and
        // afterTextChanged refreshes when text appears in an empty field or when the field becomes
        // empty. Edits that keep the field non-empty do nothing.
        detailsEdit.addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                wasEmpty = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wasEmpty) {
                    wasEmpty = false;
                    updateAdditionalAreaForInput(true);
                    refreshActionState(false);
                } else if (s.length() == 0) {
                    updateAdditionalAreaForInput(true);
                    refreshActionState(false);
                }
            }
        });
        // Input passes through DecimalInputFilter, built with 7 and 2, before the text watcher
        // sees it.
        costEdit.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2)});
        costEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss the cost is normalised with formatMoney, and a zero amount is
                // cleared to empty so the hint shows again. The setText also fires the cost
                // watcher.
                if (!hasFocus) {
                    String cost = costEdit.getText().toString();
                    cost = MoneyFormatter.formatMoney(cost);

                    costEdit.setText(MoneyFormatter.isZeroMoney(cost) ? "" : cost);
                } else {
                    focusTarget = ExpenseFocusTarget.ExpenseCostView;
                }
            }
        });
        costEdit.addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // For the cost, "empty" means zero money rather than zero length, so a zero amount
                // counts the same as a blank field.
                wasEmpty = MoneyFormatter.isZeroMoney(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change from zero to non-zero refreshes, and wasEmpty stays true while the text
                // remains zero. A change from non-zero to zero refreshes as well.
                if (wasEmpty) {
                    if (!MoneyFormatter.isZeroMoney(s.toString())) {
                        wasEmpty = false;
                        updateAdditionalAreaForInput(true);
                        refreshActionState(false);
                    }
                } else if (MoneyFormatter.isZeroMoney(s.toString())) {
                    updateAdditionalAreaForInput(true);
                    refreshActionState(false);
                }
            }
        });

        //
        // Comment area
        //

        commentView = (CommentView)fragmentView.findViewById(R.id.comment);
        // Of the listener callbacks below, only focus gain has an effect: it records the note as
        // the focus target.
        commentView.bindListeners();
        commentView.setTitle(R.string.add_note);
        commentView.lockWidth();
        commentView.setListener(new CommentView.CommentListener() {
            @Override
            public void onFocusGained() {
                focusTarget = ExpenseFocusTarget.NoteView;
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
            }

            @Override
            public void onCommentCleared() {
            }
        });

        //
        // restore state
        //

        if (savedInstanceState != null) {
            // setText fires the watchers, which update the additional area and action state for
            // the restored values. A missing key gives null, which EditText shows as empty.
            detailsEdit.setText(savedInstanceState.getString("details"));
            costEdit.setText(savedInstanceState.getString("cost"));
            commentView.setComment(savedInstanceState.getString("notes"));
        }

        return fragmentView;
    }

    /**
     * Uses the same rule as isReady's field checks: with details present and a non-zero cost, the
     * inherited updateAdditionalArea runs. Otherwise R.id.additional_area is hidden, either
     * animated from the bottom or set to GONE at once.
     */
    private void updateAdditionalAreaForInput(boolean animate) {
        if (getView() == null) return;

        if (detailsEdit.getText().length() > 0 && !MoneyFormatter.isZeroMoney(costEdit.getText().toString())) {
            updateAdditionalArea(animate);
        } else {
            if (animate) {
                ViewUtils.animateVisibilityWithOrigin(getView().findViewById(R.id.additional_area), null, ViewUtils.RevealOrigin.Bottom, true);
            } else {
                getView().findViewById(R.id.additional_area).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the initial state, including any restored text, without animation.
        updateAdditionalAreaForInput(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // focusTarget comes from the focus listeners or the saved state, so after recreation
        // focus returns to the field the user left.
        if (focusTarget == ExpenseFocusTarget.ExpenseDetailsView) {
            detailsEdit.requestFocus();

            // After requesting focus, asks the input method to show the keyboard for that field's
            // window. The cost branch below does the same for its own field.
            InputMethodManager imm = (InputMethodManager)PmApplication.getInstance().getApplicationContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(detailsEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        } else if (focusTarget == ExpenseFocusTarget.ExpenseCostView) {
            costEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager)PmApplication.getInstance().getApplicationContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(costEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            // Any other target, that is NoteView, focuses the comment view and toggles its
            // keyboard.
            commentView.requestFocus();
            commentView.toggleKeyboard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super, under the same keys that onCreate and onCreateView read back.
        putExpenseArguments(outState, detailsEdit.getText().toString(), costEdit.getText().toString(), commentView.getComment(), focusTarget);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActionClicked() {
        // The action is locked while validating. Each validation failure below unlocks it again
        // before prompting.
        loading = true;
        refreshActionState(false);

        int maxCharactersDetails = getResources().getInteger(R.integer.max_characters_requisition_expense_details);
        boolean formComplete = true;
        String errorMessage = null;
        String analyticsName = null;
        // Checks run in order and a later failure overwrites an earlier message, so a zero cost is
        // reported even when the details are also invalid. The note is validated only when
        // everything else has passed.
        if (detailsEdit.getText().length() == 0) {
            formComplete = false;
            errorMessage = getString(R.string.expense_details_empty);
            analyticsName = "recruiter_requisition_details_add_expense_details_empty";
        } else if (detailsEdit.getText().length() > maxCharactersDetails) {
            formComplete = false;
            errorMessage = getString(R.string.expense_details_too_long, maxCharactersDetails);
            analyticsName = "recruiter_requisition_details_add_expense_details_too_long";
        }

        // The cost is reformatted into the field before the zero check and before Double.valueOf
        // parses it below, so the submitted amount comes from the formatted text.
        costEdit.setText(MoneyFormatter.formatMoney(costEdit.getText().toString()));
        if (MoneyFormatter.isZeroMoney(costEdit.getText().toString())) {
            formComplete = false;
            errorMessage = getString(R.string.expense_cost_empty);
            analyticsName = "recruiter_requisition_details_add_expense_cost_empty";
        }

        if (formComplete && commentView.validate() != CommentView.ValidationResult.OK) {
            formComplete = false;
            errorMessage = getString(R.string.note_too_long, commentView.getMaxCharactersCount());
            analyticsName = "recruiter_requisition_details_add_expense_note_too_long";
        }

        if (!formComplete) {
            loading = false;
            refreshActionState(false);

            if (listener != null) {
                listener.onFragmentPromptAnswered(this, R.string.add_expense_error_title, errorMessage, analyticsName);
            }
            return;
        }
        // Hides every keyboard before handing off to the executor.
        onViewDestroyed();

        // recheck, before adding the fragment
        AmountEntryFragment existingExecutor = (AmountEntryFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ADD_EXPENSE_EXECUTOR");
        // While an executor is still registered under the tag, the click returns here without
        // starting a second request.
        if (existingExecutor != null) {
            return;
        }

        // create and register an AmountEntryFragment
        BaseLoaderFragment executor = AmountEntryFragment.fromBundle(AmountEntryFragment.buildArgs(entityId,
                detailsEdit.getText().toString(),
                Double.valueOf(costEdit.getText().toString()),
                new Date(changedDateTime),
                commentView.getComment()));
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(executor, "ADD_EXPENSE_EXECUTOR");
        fragmentTransaction.commit();

        // execute
        getActivity().getSupportFragmentManager().executePendingTransactions();
        executor.setListener(resultCallback);
        executor.reload();
    }
}
