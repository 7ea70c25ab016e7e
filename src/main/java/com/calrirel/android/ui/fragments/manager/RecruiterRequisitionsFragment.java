/*
 * Hosts the recruiter requisitions list and its details, supplying the list fragment, details
 * fragment and details activity through the ListDetailFragment hooks. The onlyMine flag and
 * requisition status given to newInstance live in the fragment arguments. They are read back when
 * building the list, the details fragment and the details intent. When child fragments report
 * saved actions, it shows a snackbar confirming the update or the added note.
 */
package com.calrirel.android.ui.fragments.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.recruiter.requisitions.RequisitionDetailResult;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.RecruiterRequisitionDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.RecruiterRequisitionDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.RequisitionsListFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.session.UserContextManager;

public class RecruiterRequisitionsFragment
        extends ListDetailFragment<RequisitionDetails, RequisitionDetailResult, RequisitionDetails> {

    /**
     * Does nothing once the view is gone; the snackbar is anchored on the master container.
     */
    private void showSnackbar(CharSequence text) {
        if (getView() == null) {
            return;
        }
        ViewUtils.makeSnackbar(getView().findViewById(R.id.master_container), text).show();
    }

    /**
     * The status is stored as its ordinal, so reordering the RequisitionStatus constants would
     * change which status a stored index means.
     */
    public static RecruiterRequisitionsFragment newInstance(boolean onlyMine, RequisitionStatus status) {
        final RecruiterRequisitionsFragment fragment = new RecruiterRequisitionsFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("onlyMine", onlyMine);
        arguments.putInt("reqStatus", status.ordinal());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Before the base class prepares, clears pending applicant notifications for the current
     * filter. This filter comes from preferences, not from the arguments, and only the Open status
     * clears anything. With only-mine set, the applied and linked notifications for the
     * recruiter's own requisitions are cancelled; otherwise those for any requisition are. Each
     * notification is identified by a tag holding the recruiter business id and an id equal to the
     * ChangeType ordinal.
     */
    @Override
    protected void onPrepare() {
        final String contactTag = String.format("PMRcr-Applicant%s", UserContextManager.getRecruiterContext().getBusinessId());

        final boolean mine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
        final RequisitionStatus status = PmPreferences.getRequisitionStatus(mine);
        if (status == RequisitionStatus.Open) {
            final NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mine) {
                nm.cancel(contactTag, ChangeType.RECRUITER_APPLICANT_APPLIED_TO_MY_REQUISITION.ordinal());
                nm.cancel(contactTag, ChangeType.RECRUITER_APPLICANT_LINKED_TO_MY_REQUISITION.ordinal());
            } else {
                nm.cancel(contactTag, ChangeType.RECRUITER_APPLICANT_APPLIED_TO_ANY_REQUISITION.ordinal());
                nm.cancel(contactTag, ChangeType.RECRUITER_APPLICANT_LINKED_TO_ANY_REQUISITION.ordinal());
            }
        }
        super.onPrepare();
    }

    @Override
    protected Intent createDetailsIntent(Intent intent, String entityId, Bundle detailArguments) {
        // Copies the item id and the same filter arguments onto the intent for the details
        // activity.
        intent.putExtra("id", entityId);
        intent.putExtra("onlyMine", getArguments().getBoolean("onlyMine"));
        intent.putExtra("reqStatus", getArguments().getInt("reqStatus"));
        return intent;
    }

    @Override
    public DataLoadFragment<RequisitionDetailResult, RequisitionDetails> findDetailsFragment(Fragment fragment) {
        // Returns the fragment only when it is the requisition details type; any other fragment
        // gives null.
        if (fragment instanceof RecruiterRequisitionDetailsFragment) {
            return (RecruiterRequisitionDetailsFragment)fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<RequisitionDetails> findListFragment(Fragment fragment) {
        // Returns the fragment only when it is the requisitions list type; any other fragment
        // gives null.
        if (fragment instanceof RequisitionsListFragment) {
            return (RequisitionsListFragment)fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<RequisitionDetailResult, RequisitionDetails> createDetailsFragment(Bundle detailArguments) {
        // Builds details for the list's current selection using the same filter. The loader is
        // used only on non-tablet devices.
        final boolean onlyMine = getArguments().getBoolean("onlyMine");
        final int statusIndex = getArguments().getInt("reqStatus", -1);
        final RequisitionStatus status = RequisitionStatus.values()[statusIndex];
        final RecruiterRequisitionDetailsFragment detailsFragment =
                RecruiterRequisitionDetailsFragment.newInstance(getListFragment().getSelectedSubId(false), onlyMine, status);
        detailsFragment.setUseLoader(!isTablet());
        return detailsFragment;
    }

    @Override
    protected BaseSelectableListFragment<RequisitionDetails> createListFragment() {
        // On tablets the list gets the options-menu drawable; elsewhere -1 is passed.
        return RequisitionsListFragment.newInstance(isOnlyMine(), getRequisitionStatus(), isTablet(),
                isTablet() ? R.drawable.show_options_menu_tablet : -1);
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle detailArguments) {
        return RecruiterRequisitionDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View recyclerView) {
        // Uses the number view as the click target when present, and the whole row otherwise.
        final View answer = recyclerView.findViewById(R.id.number);
        if (answer != null) {
            return answer;
        }
        // the base result is not used; the row itself is returned
        super.getItemClickView(recyclerView);
        return recyclerView;
    }

    public void onRequisitionAction(int type) {
        // Four actions (edit status, add expense, add source and add note) confirm with a
        // requisition-updated snackbar; other types show nothing.
        if (type == RecruiterRequisitionDetailsFragment.RequisitionAction.EditStatus.ordinal() ||
                type == RecruiterRequisitionDetailsFragment.RequisitionAction.AddExpense.ordinal() ||
                type == RecruiterRequisitionDetailsFragment.RequisitionAction.AddSource.ordinal() ||
                type == RecruiterRequisitionDetailsFragment.RequisitionAction.AddNote.ordinal()) {
            showSnackbar(getString(R.string.requisition_updated));
        }
    }

    public boolean isOnlyMine() {
        return getArguments().getBoolean("onlyMine");
    }

    public RequisitionStatus getRequisitionStatus() {
        // Needs the reqStatus argument set by newInstance. Without it the -1 default is not a
        // valid index, and the lookup throws.
        final int statusIndex = getArguments().getInt("reqStatus", -1);
        return RequisitionStatus.values()[statusIndex];
    }

    @Override
    public void onFragmentStateSaved(Fragment childFragment, Bundle data) {
        // Child results carry the action ordinal under "type", and a missing bundle or a type of
        // -1 shows nothing. AddPersonNote gets its own note-added message, while any other type
        // goes through onRequisitionAction. The base class is called afterwards in every case.
        if (data != null) {
            final int fragmentActionType = data.getInt("type", -1);
            if (fragmentActionType != -1) {
                if (fragmentActionType == RecruiterRequisitionDetailsFragment.RequisitionAction.AddPersonNote.ordinal()) {
                    showSnackbar(getString(R.string.note_added));
                } else {
                    onRequisitionAction(fragmentActionType);
                }
            }
        }
        super.onFragmentStateSaved(childFragment, data);
    }
}
