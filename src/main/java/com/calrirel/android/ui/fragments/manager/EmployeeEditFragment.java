/*
 * Drives the employee edit-info screen, whose list entries are keyed by id: "1" opens personal
 * information and "2" the emergency contact. Each opens either as an in-place details fragment or
 * as its own activity. Any other id, or no selection, gives a null details fragment and a null
 * activity class. After a save a success snackbar is shown, unless the personal information
 * fragment's saved state says a confirmation was already displayed. prepareToLeave marks the list
 * as leaving before the base step runs.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.pin.PinResult;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.EmployeeEditEmergencyContactDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeEditPersonalInformationDetailsActivity;
import com.calrirel.android.ui.adapters.models.DisplayEntity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.EmergencyContactDetailsFragment;
import com.calrirel.android.ui.fragments.details.PersonalInformationDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.EditInfoListFragment;
import com.calrirel.android.ui.util.ViewUtils;

public class EmployeeEditFragment extends ListDetailFragment<DisplayEntity, PinResult, EmployeeProfile> {

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle bundle) {
        // The bundle is ignored; the details screen is told only the id and that it came from the
        // list.
        intent.putExtra("id", id);
        intent.putExtra("list_to_details", true);
        return intent;
    }


    @Override
    public DataLoadFragment<PinResult, EmployeeProfile> findDetailsFragment(Fragment fragment) {
        // Both kinds of details fragment share the same result and profile types, so either is
        // returned under the common DataLoadFragment type.
        if (fragment instanceof EmergencyContactDetailsFragment) {
            return (EmergencyContactDetailsFragment) fragment;
        }

        if (fragment instanceof PersonalInformationDetailsFragment) {
            return (PersonalInformationDetailsFragment) fragment;
        }

        return null;
    }

    @Override
    public BaseSelectableListFragment<DisplayEntity> findListFragment(Fragment fragment) {
        if (fragment instanceof EditInfoListFragment) {
            return (EditInfoListFragment) fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<PinResult, EmployeeProfile> createDetailsFragment(Bundle bundle) {
        DataLoadFragment<PinResult, EmployeeProfile> detailsFragment = null;
        // May be null when nothing is selected; the checks below then leave the fragment null.
        String selectedId = getListFragment().getSelectedSubId(false);
        if (selectedId != null) {
            // "1" is personal information, "2" is the emergency contact
            if (selectedId.equals("1")) {
                detailsFragment = PersonalInformationDetailsFragment.newInstance(selectedId);
            } else if (selectedId.equals("2")) {
                detailsFragment = EmergencyContactDetailsFragment.newInstance(selectedId);
            }
        }
        // setUseLoader is skipped when no fragment was built, so a null or unknown id returns null
        // and does not throw.
        if (detailsFragment != null) {
            detailsFragment.setUseLoader(!isTablet());
        }
        return detailsFragment;
    }


    @Override
    protected BaseSelectableListFragment<DisplayEntity> createListFragment() {
        return EditInfoListFragment.newInstance();
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle bundle) {
        // The id is taken from the bundle, not from the list. For example, "2" gives the emergency
        // contact activity, while "3" or a missing id falls through to null.
        String selectedId = getSelectedItemId(bundle);
        if (selectedId != null) {
            if (selectedId.equals("1")) {
                return EmployeeEditPersonalInformationDetailsActivity.class;
            } else if (selectedId.equals("2")) {
                return EmployeeEditEmergencyContactDetailsActivity.class;
            }
        }
        return null;
    }

    public static EmployeeEditFragment newInstance() {
        EmployeeEditFragment fragment = new EmployeeEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getItemClickView(View view) {
        View clickedView = view.findViewById(com.calrirel.android.R.id.name);
        if (clickedView != null) {
            return clickedView;
        } else {
            // The base lookup still runs, but the row itself is used as the click view
            super.getItemClickView(view);
            return view;
        }
    }

    @Override
    public void prepareToLeave() {
        // The list fragment may not exist yet, so it is flagged as leaving only when present.
        if (getListFragment() != null) {
            getListFragment().setLeaving(true);
        }
        super.prepareToLeave();
    }

    /**
     * Shows nothing once the view is gone, because the snackbar is anchored to master_container.
     */
    private void showSnackbar(CharSequence success) {
        if (getView() == null) {
            return;
        }
        ViewUtils.makeSnackbar(getView().findViewById(com.calrirel.android.R.id.master_container), success).show();
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedInstanceState) {
        // Exact class equality is used here rather than instanceof, so a subclass of either
        // details fragment gets no snackbar.
        if (fragment.getClass().equals(EmergencyContactDetailsFragment.class)) {
            showSnackbar(getString(com.calrirel.android.R.string.edit_info_update_success));
        } else if (fragment.getClass().equals(PersonalInformationDetailsFragment.class)
                && (savedInstanceState == null || !savedInstanceState.getBoolean("confirmation_displayed", false))) {
            // This branch is reached only when there is no saved state, or when its
            // confirmation_displayed flag is false (a missing key counts as false). A bundle with
            // confirmation_displayed set to true suppresses the snackbar.
            showSnackbar(getString(com.calrirel.android.R.string.edit_info_update_success));
        }

        // The base handling runs whether or not a snackbar was shown.
        super.onFragmentStateSaved(fragment, savedInstanceState);
    }
}
