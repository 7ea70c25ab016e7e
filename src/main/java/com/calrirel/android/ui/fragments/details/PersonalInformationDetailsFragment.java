/*
 * Shows an employee's personal details (name, country, address, two phones and email) for editing
 * and saves them through a separate executor fragment that is looked up by tag. Loaded data flows
 * through updateViews into the widgets. Unsaved edits restored into editedInfo take priority over
 * the loaded profile, and they are used only once. The Save menu item is added, enabled or removed
 * from the edit permission, form validity, the saveInProgress flag and whether anything changed. A
 * save first validates the form and strips phone formatting; if computeChangeFlags reports phone
 * changes, a warning dialog must be confirmed before the executor starts, and saveListener then
 * handles progress, success and failure. Edits, focus, caret and field errors go into the instance
 * state bundle and are read back in onCreate, onCreateView and onActivityCreated.
 */
package com.calrirel.android.ui.fragments.details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.dialogs.IvrConfirmationDialog;
import com.calrirel.android.dialogs.PhoneWarningDialog;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.PersonalInfoFragment;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.PersonalInfoPresenter;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.pin.PinFormData;
import com.calrirel.android.pin.PinResult;
import com.calrirel.android.pin.PinSaveResult;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.controllers.ContactElementController;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.util.filters.EmailFormatter;
import com.calrirel.android.ui.util.filters.PhoneNumberInputFilter;
import com.calrirel.android.ui.widgets.AddressWidget;
import com.calrirel.android.ui.widgets.FullNameWidget;
import com.calrirel.android.ui.widgets.ValidatingEditBox;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import java.net.HttpURLConnection;

/**
 * Loads a PinResult through the presenter from createLoader; extractData turns it into the
 * EmployeeProfile that getData returns to the rest of the fragment.
 */
public class PersonalInformationDetailsFragment extends DataLoadFragment<PinResult, EmployeeProfile> {
    /**
     * Form snapshot restored from the saved state in onCreate, or collected in
     * onSaveInstanceState. updateViews shows it instead of the loaded profile and then sets it to
     * null, so later data updates show the server data. onCreateView also reads it to set the
     * address layout, and onCreate uses it to rebind a restored warning dialog.
     */
    private PinFormData editedInfo;


    /**
     * Read once in onCreate because the validators need a Context to get these strings; messageFor
     * returns them for INVALID results only.
     */
    private String phoneErrorText;
    private String emailErrorText;
    /**
     * Id of the ValidatingEditBox that held the focused EditText, or 0 for none; restoreFocus uses
     * it once and then resets it to 0.
     */
    private int focusedViewId;
    /**
     * Caret selection saved with focusedViewId. restoreFocus applies it only when both values are
     * non-zero, so a selection that starts at 0 is not restored.
     */
    private int focusedCaretStart;
    private int focusedCaretEnd;

    /**
     * Stops a second submission while one is running. It is set when Save is tapped. It is cleared
     * when the form is invalid, when the warning is cancelled, and when the save succeeds or
     * fails. canSave reads it, so each supportInvalidateOptionsMenu call disables Save while it is
     * true.
     */
    private boolean saveInProgress;


    /**
     * The id stored under "id" is read in onCreateView and used as the header's transition name.
     */
    public static PersonalInformationDetailsFragment newInstance(final String id) {
        PersonalInformationDetailsFragment fragment = new PersonalInformationDetailsFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Closes the soft keyboard for every editable field before a save starts; it does nothing when
     * the view is gone.
     */
    private void hideKeyboard() {
        if (getView() != null) {
            getFullNameWidget(getView()).hideKeyboards();
            getAddressWidget(getView()).hideKeyboards();
            ViewUtils.hideKeyboard(getMobilePhoneBox(getView()));
            ViewUtils.hideKeyboard(getHomePhoneBox(getView()));
            ViewUtils.hideKeyboard(getEmailBox(getView()));
        }
    }


    @Override
    protected void updateViews(final boolean dataWasPresent) {
        // With no profile there is nothing to show, so the content stays hidden without animation.
        EmployeeProfile data = getData();
        if (data == null) {
            setContentVisibleAnimated(false, false);
            return;
        }

        // Without a view the widgets cannot be filled. The content is revealed only when this is
        // the first data the fragment receives, and it is not revealed again on later updates.
        if (getView() == null) {
            if (!dataWasPresent) {
                setContentVisibleAnimated(true, false);
            }

            return;
        }

        PinFormData formData;
        // Restored edits take priority, so a rotation keeps what the user typed rather than
        // reverting to the server copy.
        if (editedInfo != null) {
            formData =  editedInfo;
        } else {
            formData = new PinFormData(data);
        }

        // 2 = Canadian address layout, 1 = US address layout
        int addressCountry = 2;
        // Country codes are compared case-insensitively: "ca" or "CA" keeps layout 2, while null,
        // "US" or any other code gives layout 1.
        String value = formData.countryCode;
        if ((value == null) || (value.compareToIgnoreCase("CA") != 0)) {
            addressCountry = 1;
        }
        getAddressWidget(getView()).setCountry(addressCountry);

        TextView notEditableTextView = (TextView) getView().findViewById(R.id.why_not_editable);
        Spinner countrySpinner = getCountrySpinner(getView());

        ValidatingEditBox mobilePhoneBox = getMobilePhoneBox(getView());
        ValidatingEditBox homePhoneBox = getHomePhoneBox(getView());

        ValidatingEditBox emailBox = getEmailBox(getView());

        // Spinner position 0 is US and 1 is CA. This mapping must match collectPersonalInfo and
        // CountrySelectionListener, which turn position 0 back into "US" and any other position
        // into "CA".
        int countryIndex = 0;
        String internalCountry = formData.countryCode;

        if ((internalCountry != null) && (internalCountry.compareToIgnoreCase("CA") == 0)) {
            countryIndex = 1;
        }

        String editedCellPhone = formData.cellPhone;
        String editedHomePhone = formData.homePhone;

        // A missing email is shown as an empty box rather than passed as null.
        String editedEmail = TextUtils2.nullToEmpty(formData.email);
        // Pre-fill fields with data
        final boolean fullEditAccess = data.allCanEditPersonalInfo;
        // Cleared before the widgets are bound, so the restored edits are applied exactly once.
        // Any later call shows the loaded profile.
        editedInfo = null;

        // The widgets get the edit permission along with the values, so they can lock their own
        // fields when editing is not allowed.
        getFullNameWidget(getView()).bindPersonName(formData, fullEditAccess);
        countrySpinner.setSelection(countryIndex);
        getAddressWidget(getView()).populate(formData, fullEditAccess);

        // The required-phone hint with its star is shown only to users who can edit, because
        // read-only users cannot fill the fields.
        if (fullEditAccess) {
            View phoneRequired = getView().findViewById(R.id.phone_required_info_container);
            TextView requiredAsterisk = (TextView) phoneRequired.findViewById(R.id.required_indicator);
            CharSequence requiredDisplay = ViewUtils.createStarSpannable();

            requiredAsterisk.setText(requiredDisplay);
            phoneRequired.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.phone_required_info_container).setVisibility(View.GONE);
        }

        // Phones are shown in display format. collectPersonalInfo(true) strips that format again
        // before saving.
        mobilePhoneBox.setTextAndValidate(ContactElementController.formatPhone(editedCellPhone), false);
        homePhoneBox.setTextAndValidate(ContactElementController.formatPhone(editedHomePhone), false);
        emailBox.setTextAndValidate(editedEmail, false);

        // if not permitted - inform why
        if (fullEditAccess) {
            notEditableTextView.setVisibility(View.GONE);
            notEditableTextView.setText("");
        } else {
            // The plural form of the explanation is chosen by how many businesses the profile
            // lists.
            String messageTemplate = getResources().getQuantityString(R.plurals.why_cant_edit_info, data.businesses.size());
            notEditableTextView.setText(messageTemplate);
            notEditableTextView.setVisibility(View.VISIBLE);
        }

        // Country, phones and email are disabled here; the name and address widgets handle their
        // own locking through the flag passed to them above.
        countrySpinner.setEnabled(fullEditAccess);
        mobilePhoneBox.setEnabled(fullEditAccess);
        homePhoneBox.setEnabled(fullEditAccess);
        emailBox.setEnabled(fullEditAccess);

        // Focus and caret are put back only when the fields are editable. restoreFocus clears the
        // saved values in either case.
        restoreFocus(fullEditAccess);

        // update the visibility
        if (!dataWasPresent) {
            setContentVisibleAnimated(true, false);
        }
    }

    /**
     * Checks run in order: name, address, then each non-empty phone, the phone count, and finally
     * email. The first failure returns false, and so does a missing view. Each phone may be empty
     * on its own, but at least one must be filled. For example, an empty mobile and a complete
     * home number give filled = 1 and pass, while two empty boxes give filled = 0 and fail. An
     * empty email passes because validateEmail treats it as OK.
     */
    private boolean isFormValid() {
        if (getView() == null) {
            return false;
        }

        if (!getFullNameWidget(getView()).isValid()) {
            return false;
        }

        if (!getAddressWidget(getView()).isValid()) {
            return false;
        }

        int filled = 0;

        final String cellPhone = getMobilePhoneBox(getView()).getText();
        if (!cellPhone.isEmpty()) {
            // validatePhone returns INVALID only when PhoneNumberInputFilter.isCompletePhone
            // rejects the text; it cannot fail on empty text, which the check above already skips.
            if (validatePhone(cellPhone) != ValidatingEditBox.ValidationResult.OK) {
                return false;
            }

            filled++;
        }

        final String homePhone = getHomePhoneBox(getView()).getText();
        if (!homePhone.isEmpty()) {
            if (validatePhone(homePhone) != ValidatingEditBox.ValidationResult.OK) {
                return false;
            }

            filled++;
        }

        // At least one Phone must be filled
        if (filled < 1) {
            return false;
        }

        // The email is checked last; an empty one passes validateEmail, so the email field is
        // optional.
        final String email = getEmailBox(getView()).getText();
        if (validateEmail(email) != ValidatingEditBox.ValidationResult.OK) {
            return false;
        }

        return true;
    }

    @Override
    protected EmployeeProfile extractData(final PinResult response) {
        // The response's data becomes the profile that getData returns to every other method here.
        return response.data;
    }

    @Override
    protected BaseLoaderController<PinResult> createLoader() {
        // The presenter receives this fragment for both of its fragment arguments, so load results
        // come back to updateItem, addItem and removeItem below.
        return new PersonalInfoPresenter(this, 31, this);
    }

    /**
     * Removes the save executor, unless the state is saved (the activity is stopped, turned or
     * closing: a commit then throws, a turned screen finds the retained executor again and a
     * closing one destroys it along with itself), and shuts down the widgets. It is called from
     * onDestroyView. The null checks cover lookups that find no view.
     */
    @Override
    public void releaseResources() {
        // The trace string is built only when debug logging is on.
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(PersonalInformationDetailsFragment.class.getSimpleName() + "::shutdown");
        }

        if (!isStateSaved()) {
            removeSaveExecutor();
        }

        if (getView() != null) {
            FullNameWidget nameWidget = getFullNameWidget(getView());
            if (nameWidget != null) {
                nameWidget.shutdown();
            }

            AddressWidget addressWidget = getAddressWidget(getView());
            if (addressWidget != null) {
                addressWidget.shutdown();
            }

            ValidatingEditBox mobilePhoneEditBox = getMobilePhoneBox(getView());
            if (mobilePhoneEditBox != null) {
                mobilePhoneEditBox.shutdown();
            }

            ValidatingEditBox homePhoneEditBox = getHomePhoneBox(getView());
            if (homePhoneEditBox != null) {
                homePhoneEditBox.shutdown();
            }

            ValidatingEditBox emailEditBox = getEmailBox(getView());
            if (emailEditBox != null) {
                emailEditBox.shutdown();
            }
        }

        super.releaseResources();
    }

    /**
     * The lookup helpers return null when there is no view. Callers that skip their own getView
     * check rely on a view being present.
     */
    private static AddressWidget getAddressWidget(View view) {
        if (view != null) {
            return view.findViewById(R.id.address_container);
        }

        return null;
    }

    private static Spinner getCountrySpinner(View view) {
        if (view != null) {
            return view.findViewById(R.id.country);
        }

        return null;
    }

    private static FullNameWidget getFullNameWidget(View view) {
        if (view != null) {
            return view.findViewById(R.id.full_name_container);
        }

        return null;
    }

    private static ValidatingEditBox getMobilePhoneBox(View view) {
        if (view != null) {
            return view.findViewById(R.id.mobile);
        }

        return null;
    }

    private static ValidatingEditBox getHomePhoneBox(View view) {
        if (view != null) {
            return view.findViewById(R.id.home);
        }

        return null;
    }

    private static ValidatingEditBox getEmailBox(View view) {
        if (view != null) {
            return view.findViewById(R.id.email);
        }

        return null;
    }

    /**
     * Looks up the saved wrapper by its id and then its inner R.id.edit_box. The caret is clamped
     * to the current text length, because the text may have been re-formatted or changed since it
     * was saved. For example, a saved range of 3..12 on 8 characters becomes 3..8, and 10..12
     * becomes 8..8.
     */
    private void restoreFocus(final boolean enabled) {
        final View view = getView();

        if (view == null) {
            return;
        }

        if ((focusedViewId != 0) && (enabled)) {
            final View fieldLayoutView = view.findViewById(focusedViewId);

            if (fieldLayoutView != null) {
                final View editBoxView = fieldLayoutView.findViewById(R.id.edit_box);

                if (editBoxView != null) {
                    editBoxView.requestFocus();
                }

                if (editBoxView instanceof EditText) {
                    EditText editText = (EditText) editBoxView;

                    // A caret of 0 counts as not saved, so ranges that start at the first
                    // character are skipped.
                    if ((focusedCaretStart != 0) && (focusedCaretEnd != 0)) {
                        final int textLength = editText.getText().length();

                        if (focusedCaretEnd > textLength) {
                            focusedCaretEnd = textLength;
                        }

                        if (focusedCaretStart > focusedCaretEnd) {
                            focusedCaretStart = focusedCaretEnd;
                        }

                        editText.setSelection(focusedCaretStart, focusedCaretEnd);
                    }
                }
            }
        }

        // Reset whether or not focus was applied, so a later updateViews call does not move focus
        // again.
        focusedCaretStart = 0;
        focusedCaretEnd = 0;
        focusedViewId = 0;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            BaseLoaderFragment dataHandlerFragment = (PersonalInfoFragment)
                    getActivity().getSupportFragmentManager().findFragmentByTag("PERSONAL_INFORMATION_SAVE_ACTION_EXECUTOR");

            if (dataHandlerFragment != null) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(PersonalInformationDetailsFragment.class.getSimpleName()
                            + " - found executor on restore, setting the listener");
                }

                dataHandlerFragment.setListener(saveListener);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);

        phoneErrorText = getContext().getString(R.string.invalid_phone_field);
        emailErrorText = getContext().getString(R.string.invalid_email_field);

        // Restores the edited form and the focus and caret values. updateViews and restoreFocus
        // use them once the profile and the view are both ready.
        if (savedInstanceState != null) {
            Bundle savedData = savedInstanceState.getBundle("edited_personal_information");
            if (savedData != null) {
                editedInfo = new PinFormData(savedData);
            }

            focusedViewId = savedInstanceState.getInt("focused_control_id", 0);
            focusedCaretStart = savedInstanceState.getInt("focused_control_caret_start_position", 0);
            focusedCaretEnd = savedInstanceState.getInt("focused_control_caret_end_position", 0);

            // A warning dialog restored by the FragmentManager has lost its listener, so it is
            // bound again to the restored edits. The phones are unformatted first, because
            // onSaveInstanceState collected them with forSave false, and a confirmed save must
            // send the same digits-only form as collectPersonalInfo(true). If the edits are
            // missing, the dialog is left unbound and only a log entry is written.
            Fragment dialog = getFragmentManager().findFragmentByTag("ivr_sms_warning");
            if (dialog instanceof PhoneWarningDialog) {
                PinFormData editedInfo = this.editedInfo;
                if (editedInfo != null) {
                    PhoneWarningDialog warning = (PhoneWarningDialog) dialog;
                    unformatPhones(editedInfo);
                    bindWarningCallbacks(warning, editedInfo);
                } else if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(PersonalInformationDetailsFragment.class.getSimpleName()
                            + "::onCreate - mSavedPersonalInformation is NULL before reconstructing the warning dialog");
                }
            }
        }
    }

    /**
     * Strips parentheses, spaces and hyphens in place and returns the same object. For example,
     * "(555) 123-4567" becomes "5551234567". A null phone is left as null and only logged.
     */
    private static PinFormData unformatPhones(PinFormData data) {
        if (data.cellPhone != null) {
            data.cellPhone = data.cellPhone.replaceAll("[() -]", "");
        } else if (Log2.isLevelEnabled(Log.WARN)) {
            Log2.logFatal(PersonalInformationDetailsFragment.class.getSimpleName() + "::unformatPersonalInformation - mCellPhone is NULL");
        }

        if (data.homePhone != null) {
            data.homePhone = data.homePhone.replaceAll("[() -]", "");
        } else if (Log2.isLevelEnabled(Log.WARN)) {
            Log2.logFatal(PersonalInformationDetailsFragment.class.getSimpleName() + "::unformatPersonalInformation - mHomePhone is NULL");
        }

        return data;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        EmployeeProfile data = getData();
        if ((data != null) && (data.allCanEditPersonalInfo)) {
            addSaveMenuItem(menu);
            menu.findItem(android.R.id.button2).setEnabled(canSave());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
            final Bundle savedInstanceState) {
        final View view = layoutInflater.inflate(R.layout.employee_edit_info_personal_info_details_fragment,
                viewGroup, false);
        // The "id" argument from newInstance becomes the header's transition name, which is used
        // to match shared-element transitions.
        final String employeeId = getArguments().getString("id");

        ViewCompat.setTransitionName(view.findViewById(R.id.header), employeeId);

        final FullNameWidget fullNameWidget = getFullNameWidget(view);
        fullNameWidget.setContainingFragment(this);

        if (savedInstanceState != null) {
            String error = savedInstanceState.getString("first_name_error");
            if (error != null) {
                fullNameWidget.setFirstNameErrorText(error);
            }

            error = savedInstanceState.getString("middle_initial_error");
            if (error != null) {
                fullNameWidget.setMiddleInitialErrorText(error);
            }

            error = savedInstanceState.getString("last_name_error");
            if (error != null) {
                fullNameWidget.setLastNameErrorText(error);
            }

            // Address errors are restored only when edits were saved. The address layout is first
            // set from the edited country with the same CA rule as updateViews, and only then are
            // the saved address errors applied.
            if (editedInfo != null) {
                final AddressWidget addressWidget = getAddressWidget(view);
                int addressType = 2;

                final String internalCountry = editedInfo.countryCode;
                if ((internalCountry == null) || (internalCountry.compareToIgnoreCase("CA") != 0)) {
                    addressType = 1;
                }

                addressWidget.setCountry(addressType);

                error = savedInstanceState.getString("address_one_error");
                if (error != null) {
                    addressWidget.setAddressOneErrorText(error);
                }

                error = savedInstanceState.getString("address_two_error");
                if (error != null) {
                    addressWidget.setAddressTwoErrorText(error);
                }

                error = savedInstanceState.getString("city_error");
                if (error != null) {
                    addressWidget.setCityErrorText(error);
                }

                error = savedInstanceState.getString("state_error");
                if (error != null) {
                    addressWidget.setStateErrorText(error);
                }

                error = savedInstanceState.getString("zip_error");
                if (error != null) {
                    addressWidget.setZipErrorText(error);
                }
            }

            error = savedInstanceState.getString("mobile_error");
            if (error != null) {
                getMobilePhoneBox(view).setError(error);
            }

            error = savedInstanceState.getString("home_error");
            if (error != null) {
                getHomePhoneBox(view).setError(error);
            }

            error = savedInstanceState.getString("email_error");
            if (error != null) {
                getEmailBox(view).setError(error);
            }
        }

        TextView countryLabel = (TextView) view.findViewById(R.id.country_title);
        countryLabel.setText(getString(R.string.country));

        // The order of the countries array must stay US then CA, because positions are turned into
        // country codes by index elsewhere in this class.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.countries, R.layout.spinner_selected_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner countryView = getCountrySpinner(view);
        countryView.setAdapter(adapter);
        // Each inflated view gets a new listener, so its previousPosition starts at -1 again.
        countryView.setOnItemSelectedListener(new CountrySelectionListener());

        final AddressWidget addressWidget = getAddressWidget(view);
        addressWidget.setContainingFragment(this);

        // The validators call supportInvalidateOptionsMenu on every check, so the Save item's
        // enabled state follows the text as it changes.
        getMobilePhoneBox(view).setValidator(phoneValidator);
        getHomePhoneBox(view).setValidator(phoneValidator);
        getEmailBox(view).setValidator(emailValidator);

        return view;
    }

    @Override
    public void onDestroyView() {
        releaseResources();

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.button2:
                EmployeeProfile data = getData();

                // Without a profile that allows editing, Save is not handled here and the parent
                // handles the item instead.
                if ((data == null) || (!data.allCanEditPersonalInfo)) {
                    return super.onOptionsItemSelected(menuItem);
                }

                PinFormData personalInformation;

                // Taps while a save runs are ignored but still return true, so the parent does not
                // also handle them.
                if (!saveInProgress) {
                    saveInProgress = true;

                    // Refreshes the menu so canSave sees saveInProgress set and disables Save
                    // straight away.
                    getActivity().supportInvalidateOptionsMenu();

                    if (isFormValid()) {
                        hideKeyboard();
                        // Collected in save form, with phone punctuation removed, so both the
                        // change check and the request use digits only.
                        personalInformation = collectPersonalInfo(true);

                        // Check if the 'save' is going to cause 'IVR/SMS' issues
                        int infoChanges = computeChangeFlags(personalInformation);
                        // With no flags set the save starts directly. Otherwise the warning dialog
                        // decides: its onSave starts the executor and its onCancel clears
                        // saveInProgress.
                        if (infoChanges == 0) {
                            startSaveExecutor(personalInformation);
                        } else {
                            showSmsWarning(infoChanges, personalInformation);
                        }
                    } else {
                        // An invalid form undoes the in-progress state so Save can be tapped
                        // again, and the host is asked to show a message.
                        saveInProgress = false;

                        getActivity().supportInvalidateOptionsMenu();

                        if (getHostCallbacks() != null) {
                            getHostCallbacks().onFragmentDialogShown(this, R.string.personal_information_title,
                                    R.string.generic_processing_request_message,
                                    "employee_edit_personal_information_details_generic_processing");
                        }
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        EmployeeProfile data = getData();

        MenuItem item = menu.findItem(android.R.id.button2);
        if (item == null) {
            if ((data != null) && (data.allCanEditPersonalInfo)) {
                addSaveMenuItem(menu);
                menu.findItem(android.R.id.button2).setEnabled(canSave());
            }
        } else if ((data == null) || (!data.allCanEditPersonalInfo)) {
            menu.removeItem(android.R.id.button2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        if ((getData() != null) && (getData().allCanEditPersonalInfo)) {
            if (getView() != null) {
                editedInfo = collectPersonalInfo(false);
            }
            if (editedInfo != null) {
                bundle.putBundle("edited_personal_information", editedInfo.toBundle());
            }
        }

        if (getView() != null) {
            // A focus id is saved only when the focused EditText sits directly in a
            // ValidatingEditBox. Caret positions are saved for any focused EditText.
            final View currentFocusView = getView().findFocus();

            if (currentFocusView instanceof EditText) {
                final ViewParent enclosingParent = currentFocusView.getParent();

                if (enclosingParent instanceof ValidatingEditBox) {
                    bundle.putInt("focused_control_id", ((View) enclosingParent).getId());
                }

                final EditText focusedEditText = (EditText) currentFocusView;

                bundle.putInt("focused_control_caret_start_position", focusedEditText.getSelectionStart());
                bundle.putInt("focused_control_caret_end_position", focusedEditText.getSelectionEnd());
            }

            // Name fields are read without null checks, while address fields are null-checked
            // because the address widget may not provide every field view.
            final FullNameWidget fullNameWidget = getFullNameWidget(getView());
            ValidatingEditBox validatingEditBox = fullNameWidget.getFirstNameView();
            if (validatingEditBox.hasError()) {
                bundle.putString("first_name_error", fullNameWidget.getFirstNameErrorText());
            }

            validatingEditBox = fullNameWidget.getMiddleInitialView();
            if (validatingEditBox.hasError()) {
                bundle.putString("middle_initial_error", fullNameWidget.getMiddleInitialErrorText());
            }

            validatingEditBox = fullNameWidget.getLastNameView();
            if (validatingEditBox.hasError()) {
                bundle.putString("last_name_error", fullNameWidget.getLastNameErrorText());
            }

            final AddressWidget addressWidget = getAddressWidget(getView());
            validatingEditBox = addressWidget.getAddressOneView();
            if ((validatingEditBox != null) && (validatingEditBox.hasError())) {
                bundle.putString("address_one_error", addressWidget.getAddressOneErrorText());
            }

            validatingEditBox = addressWidget.getAddressTwoView();
            if ((validatingEditBox != null) && (validatingEditBox.hasError())) {
                bundle.putString("address_two_error", addressWidget.getAddressTwoErrorText());
            }

            validatingEditBox = addressWidget.getCityView();
            if ((validatingEditBox != null) && (validatingEditBox.hasError())) {
                bundle.putString("city_error", addressWidget.getCityErrorText());
            }

            validatingEditBox = addressWidget.getStateView();
            if ((validatingEditBox != null) && (validatingEditBox.hasError())) {
                bundle.putString("state_error", addressWidget.getStateErrorText());
            }

            validatingEditBox = addressWidget.getZipView();
            if ((validatingEditBox != null) && (validatingEditBox.hasError())) {
                bundle.putString("zip_error", addressWidget.getZipErrorText());
            }

            validatingEditBox = getMobilePhoneBox(getView());
            if (validatingEditBox.hasError()) {
                bundle.putString("mobile_error", validatingEditBox.getErrorText());
            }

            validatingEditBox = getHomePhoneBox(getView());
            if (validatingEditBox.hasError()) {
                bundle.putString("home_error", validatingEditBox.getErrorText());
            }

            validatingEditBox = getEmailBox(getView());
            if (validatingEditBox.hasError()) {
                bundle.putString("email_error", validatingEditBox.getErrorText());
            }
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void updateItem(final PinResult response) {
        setProgressVisible(false);

        if (response.data != null) {
            response.applyConnectivityFallback();
        }

        if (response.getErrorType() == ResponseStatus.OK) {
            super.addItem(response);
        } else {
            super.updateItem(response);
        }
    }

    @Override
    public void addItem(PinResult response) {
        // The progress view is hidden before the parent shows the added data.
        setProgressVisible(false);

        super.addItem(response);
    }

    @Override
    public void removeItem(final PinResult response) {
        if (response.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
            setProgressVisible(true);
        }

        super.removeItem(response);
    }

    @Override
    public void onStatusMessage(final String message) {
        // Intentionally empty
    }

    @Override
    public boolean isReloadable() {
        return false;
    }

    /**
     * Any executor already under the tag is removed first, so only one save runs at a time.
     * executePendingTransactions runs the add at once, so the fragment is in place before its
     * listener is set and reload starts the request. Without an activity nothing happens.
     */
    private void startSaveExecutor(final PinFormData data) {
        if (getActivity() != null) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("PERSONAL_INFORMATION_SAVE_ACTION_EXECUTOR");

            if (fragment != null) {
                removeSaveExecutor();
            }

            BaseLoaderFragment dataHandlerFragment = PersonalInfoFragment.buildArgs(data);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(dataHandlerFragment, "PERSONAL_INFORMATION_SAVE_ACTION_EXECUTOR");
            transaction.commit();
            getActivity().getSupportFragmentManager().executePendingTransactions();
            dataHandlerFragment.setListener(saveListener);
            dataHandlerFragment.reload();
        }
    }

    /**
     * Removal is posted to the handler, so it runs after the current saveListener callback returns
     * rather than from inside the executor's own callback.
     */
    private void scheduleRemoveExecutor() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeSaveExecutor();
            }
        });
    }

    /**
     * Removes the executor found under the tag and runs the transaction at once. It does nothing
     * when there is no activity or no such fragment.
     */
    private void removeSaveExecutor() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            Fragment fragment = fm.findFragmentByTag("PERSONAL_INFORMATION_SAVE_ACTION_EXECUTOR");

            if (fragment != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Builds a bit set from the edited phones against the profile. Bit 4 means both phones were
     * cleared while IVR was on and the profile had one; bit 1 means a phone changed while IVR was
     * on; bit 2 means the cell phone changed while SMS and schedule SMS were on. Phone comparisons
     * ignore case. For example, with profile cell A and home B and form cell B and home empty, the
     * cell phone only moved over from home, so bit 1 stays clear; with SMS on, B differs from A
     * and the result is 2.
     */
    private int computeChangeFlags(final PinFormData personalInfo) {
        int result = 0;
        EmployeeProfile employeeProfile = getData();

        if (employeeProfile != null) {
            if (employeeProfile.anyIvrEnabled) {
                // Both phones cleared while the profile still has at least one
                if ((TextUtils2.isNullOrEmpty(personalInfo.cellPhone)) &&
                        (TextUtils2.isNullOrEmpty(personalInfo.homePhone))) {
                    // Plain assignment works here because no earlier check has set a bit yet.
                    if ((!TextUtils2.isNullOrEmpty(employeeProfile.cellPhone)) ||
                            (!TextUtils2.isNullOrEmpty(employeeProfile.homePhone))) {
                        result = 4;
                    }
                }

                // The check needs both an old and a new cell phone; a cell phone added where none
                // existed sets no bit.
                if ((!TextUtils2.isNullOrEmpty(employeeProfile.cellPhone)) &&
                        (!TextUtils2.isNullOrEmpty(personalInfo.cellPhone))) {
                    // A changed number counts, unless it only moved over from the home phone
                    if ((employeeProfile.cellPhone.compareToIgnoreCase(personalInfo.cellPhone) != 0) &&
                            (TextUtils2.nullToEmpty(employeeProfile.homePhone).compareToIgnoreCase(personalInfo.cellPhone) != 0)) {
                        result |= 1;
                    }
                }

                if ((!TextUtils2.isNullOrEmpty(employeeProfile.homePhone)) &&
                        (!TextUtils2.isNullOrEmpty(personalInfo.homePhone))) {
                    // A changed number counts, unless it only moved over from the cell phone
                    if ((employeeProfile.homePhone.compareToIgnoreCase(personalInfo.homePhone) != 0) &&
                            (TextUtils2.nullToEmpty(employeeProfile.cellPhone).compareToIgnoreCase(personalInfo.homePhone) != 0)) {
                        result |= 1;
                    }
                }
            }

            // Both SMS flags must be true; the move-over exception used for IVR does not apply
            // here, so any differing cell phone sets bit 2.
            if ((employeeProfile.anySmsEnabled) && (employeeProfile.hasScheduleSmsEnabled)) {
                if ((!TextUtils2.isNullOrEmpty(employeeProfile.cellPhone)) &&
                        (!TextUtils2.isNullOrEmpty(personalInfo.cellPhone))) {
                    // The cell phone used for SMS has changed
                    if (employeeProfile.cellPhone.compareToIgnoreCase(personalInfo.cellPhone) != 0) {
                        result |= 2;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Save reuses the platform id android.R.id.button2. It is always shown as an action, and its
     * title comes from the application context, so this static helper needs no fragment.
     */
    private static void addSaveMenuItem(final Menu menu) {
        MenuItem addMenuItem = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        MenuItemCompat.setShowAsAction(addMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        addMenuItem.setTitle(PmApplication.getInstance().getString(R.string.save));
    }

    /**
     * An empty or null email is OK, which makes the field optional. Any other text must pass
     * EmailFormatter.isValidEmail.
     */
    private static ValidatingEditBox.ValidationResult validateEmail(String rawEmail) {
        if ((rawEmail == null) || (rawEmail.isEmpty())) {
            return ValidatingEditBox.ValidationResult.OK;
        }

        if (!EmailFormatter.isValidEmail(rawEmail)) {
            return ValidatingEditBox.ValidationResult.INVALID;
        }

        return ValidatingEditBox.ValidationResult.OK;
    }

    /**
     * Empty text is OK so that either phone can be left blank; isFormValid separately requires at
     * least one filled phone.
     */
    private static ValidatingEditBox.ValidationResult validatePhone(final String rawPhone) {
        if ((rawPhone == null) || (rawPhone.isEmpty())) {
            return ValidatingEditBox.ValidationResult.OK;
        }

        if (!PhoneNumberInputFilter.isCompletePhone(rawPhone)) {
            return ValidatingEditBox.ValidationResult.INVALID;
        }

        return ValidatingEditBox.ValidationResult.OK;
    }

    /**
     * Save stays disabled when the save-form values match the loaded profile, even if they are
     * valid. Otherwise it needs no save in progress and a valid form. Callers check getData first,
     * because collectPersonalInfo returns null without a profile.
     */
    private boolean canSave() {
        final View view = getView();

        if (view != null) {
            if ((collectPersonalInfo(true)).matches(getData())) {
                return false;
            }

            return !saveInProgress && isFormValid();
        }

        return false;
    }

    /**
     * Reads every field into a new PinFormData and returns null when there is no profile or no
     * view. forSave strips parentheses, spaces and hyphens from the phones, while false keeps them
     * as displayed for the saved state. The spinner position maps 0 to "US" and anything else to
     * "CA".
     */
    private PinFormData collectPersonalInfo(final boolean forSave) {
        PinFormData personalInfo = null;
        EmployeeProfile data = getData();

        if ((data != null) && (getView() != null)) {
            personalInfo = new PinFormData();

            personalInfo.firstName = getFullNameWidget(getView()).getFirstName();
            personalInfo.middleInitial = getFullNameWidget(getView()).getMiddleInitial();
            personalInfo.lastName = getFullNameWidget(getView()).getLastName();
            personalInfo.countryCode = (getCountrySpinner(getView()).getSelectedItemPosition() == 0) ? "US" : "CA";

            personalInfo.address1 = getAddressWidget(getView()).getAddressOne();
            personalInfo.address2 = getAddressWidget(getView()).getAddressTwo();
            personalInfo.city = getAddressWidget(getView()).getCity();
            personalInfo.stateOrProvince = getAddressWidget(getView()).getState();
            personalInfo.postalCode = getAddressWidget(getView()).getPostalCode();

            if (forSave) {
                personalInfo.cellPhone = getMobilePhoneBox(getView()).getText().replaceAll("[() -]", "");
                personalInfo.homePhone = getHomePhoneBox(getView()).getText().replaceAll("[() -]", "");
            } else {
                personalInfo.cellPhone = getMobilePhoneBox(getView()).getText();
                personalInfo.homePhone = getHomePhoneBox(getView()).getText();
            }

            personalInfo.email = getEmailBox(getView()).getText();
        }

        return personalInfo;
    }

    /**
     * The three executor callbacks handle the save: onItemSaved for success, onItemLoaded while
     * the request is running, and onItemDeleted for failure, as the comments inside them note.
     */
    private final DataCallback<PinSaveResult> saveListener =
            new DataCallback<PinSaveResult>() {
                @Override
                public void onItemSaved(final PinSaveResult response) {
                    // On success the executor removal is only scheduled, because this method still
                    // runs inside the executor's callback.
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(PersonalInformationDetailsFragment.this.getClass().getSimpleName() + " - SUCCESS");
                    }

                    scheduleRemoveExecutor();
                    saveInProgress = false;

                    getActivity().supportInvalidateOptionsMenu();

                    Bundle confirmationInfo = null;

                    // A confirmation is shown only when response.pin is not null. The host then
                    // gets a bundle with "confirmation_displayed" set to true, and otherwise it
                    // gets null.
                    final String ivrNumber = response.pin;
                    if (ivrNumber != null) {
                        final String pinNumber = response.ivrNumber;
                        // Returned phones are put into display format for the confirmation dialog.
                        final String cellPhone = PhoneNumberInputFilter.format(response.cellPhone);
                        final String homePhone = PhoneNumberInputFilter.format(response.homePhone);

                        // The dialog is posted to the handler, so its fragment transaction runs
                        // after this callback has returned.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showIvrConfirmation(pinNumber, ivrNumber, cellPhone, homePhone);
                            }
                        });

                        confirmationInfo = new Bundle();
                        confirmationInfo.putBoolean("confirmation_displayed", true);
                    }

                    if (getHostCallbacks() != null) {
                        getHostCallbacks().onFragmentStateSaved(PersonalInformationDetailsFragment.this, confirmationInfo);
                    }
                }

                @Override
                public void onItemLoaded(final PinSaveResult response) {
                    // Load In Progress
                    saveInProgress = true;

                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(PersonalInformationDetailsFragment.this.getClass().getSimpleName() + " - IN PROGRESS");
                    }

                    if (getHostCallbacks() != null) {
                        getHostCallbacks().onFragmentCreated(PersonalInformationDetailsFragment.this);
                    }
                }

                @Override
                public void onItemDeleted(final PinSaveResult response) {
                    // Load Failed
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(PersonalInformationDetailsFragment.this.getClass().getSimpleName() + " - FAILED");
                    }

                    // The error is shown before the executor removal is scheduled, and the menu
                    // refresh lets Save be tapped again.
                    saveInProgress = false;

                    showSaveError(response);
                    scheduleRemoveExecutor();
                    getActivity().supportInvalidateOptionsMenu();
                }

                @Override
                public void clear() {
                    // Intentionally empty
                }
            };

    /**
     * Shows an error message based on the data save result passed in.
     *
     * @param data The result to show an error for.
     */
    private void showSaveError(final PinSaveResult data) {
        // The starting explanation is used as it stands by the 4118 case, which sets no
        // explanation of its own. actionId -1 is used by the branches that offer no action.
        int explanationId = R.string.invalid_email_field;
        int actionId;
        String statId = "employee_edit_personal_information_details_no_permissions";

        final ResponseStatus error = data.getErrorType();
        final int httpStatus = data.getStatusCode();
        final int appStatus = data.getRetryCount();

        // An OK result sets explanationId to 0 and statId to null, and the final check then skips
        // the host message.
        switch (error) {
            case OK:
                explanationId = 0;
                actionId = R.string.ok_no_action;
                statId = null;
                break;

            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(PersonalInformationDetailsFragment.class.getSimpleName()
                            + " - saving personal information request failed - error " + error
                            + "; httpStatus = " + httpStatus + "; appStatus = " + appStatus);
                }

                // Only 400 and 409 responses are checked for the server's field codes. A 403 is
                // treated like the no-permission codes, and any other HTTP status gets the generic
                // message.
                if ((httpStatus == HttpURLConnection.HTTP_BAD_REQUEST) || (httpStatus == HttpURLConnection.HTTP_CONFLICT)) {
                    if (appStatus == 4123) {
                        statId = "employee_edit_personal_information_details_ivr_problems";
                        explanationId = R.string.invalid_phone_field_in_use_for_sms;
                        actionId = -1;
                    } else if ((appStatus == 4126) || (appStatus == 4131)) {
                        explanationId = R.string.no_permissions;
                        statId = "employee_edit_personal_information_details_no_permissions";
                        actionId = R.string.refresh_me_data;
                    } else {
                        actionId = R.string.ok_failure;

                        // Server-originated field, error cases
                        switch (appStatus) {
                            case 4101:
                                statId = "employee_edit_personal_information_details_invalid_first_name";
                                explanationId = R.string.invalid_first_name_field;

                                if (getView() != null) {
                                    ValidatingEditBox firstNameView = getFullNameWidget(getView()).getFirstNameView();
                                    firstNameView.setError(getString(R.string.invalid_first_name_field));
                                    firstNameView.requestFocus();
                                }
                                break;

                            case 4102:
                                statId = "employee_edit_personal_information_details_invalid_middle_initial";
                                explanationId = R.string.invalid_middle_initial_field;

                                if (getView() != null) {
                                    ValidatingEditBox middleInitialView = getFullNameWidget(getView()).getMiddleInitialView();
                                    middleInitialView.setError(getString(R.string.invalid_middle_initial_field));
                                    middleInitialView.requestFocus();
                                }
                                break;

                            case 4103:
                                statId = "employee_edit_personal_information_details_invalid_last_name";
                                explanationId = R.string.invalid_last_name_field;

                                if (getView() != null) {
                                    ValidatingEditBox lastNameView = getFullNameWidget(getView()).getLastNameView();
                                    lastNameView.setError(getString(R.string.invalid_last_name_field));
                                    lastNameView.requestFocus();
                                }
                                break;

                            case 4105:
                                statId = "employee_edit_personal_information_details_invalid_address_one";
                                explanationId = R.string.invalid_address_field;

                                if (getView() != null) {
                                    ValidatingEditBox addressOneView = getAddressWidget(getView()).getAddressOneView();
                                    addressOneView.setError(getString(R.string.invalid_address_field));
                                    addressOneView.requestFocus();
                                }
                                break;

                            case 4106:
                                statId = "employee_edit_personal_information_details_invalid_address_two";
                                explanationId = R.string.invalid_address_field;

                                if (getView() != null) {
                                    ValidatingEditBox addressTwoView = getAddressWidget(getView()).getAddressTwoView();
                                    addressTwoView.setError(getString(R.string.invalid_address_field));
                                    addressTwoView.requestFocus();
                                }
                                break;

                            case 4107:
                                statId = "employee_edit_personal_information_details_invalid_city";
                                explanationId = R.string.invalid_city_field;

                                if (getView() != null) {
                                    ValidatingEditBox cityView = getAddressWidget(getView()).getCityView();
                                    cityView.setError(getString(R.string.invalid_city_field));
                                    cityView.requestFocus();
                                }
                                break;

                            case 4108:
                                statId = "employee_edit_personal_information_details_invalid_state_or_province";
                                explanationId = R.string.invalid_state_field;

                                if (getView() != null) {
                                    ValidatingEditBox stateView = getAddressWidget(getView()).getStateView();
                                    stateView.setError(getString(R.string.invalid_state_field));
                                    stateView.requestFocus();
                                }
                                break;

                            case 4109:
                                statId = "employee_edit_personal_information_details_invalid_postal_code";
                                explanationId = R.string.invalid_postal_code_field;

                                if (getView() != null) {
                                    ValidatingEditBox zipView = getAddressWidget(getView()).getZipView();
                                    zipView.setError(getString(R.string.invalid_postal_code_field));
                                    zipView.requestFocus();
                                }
                                break;

                            case 4119:
                                statId = "employee_edit_personal_information_details_phone_number_required";
                                explanationId = R.string.one_phone_number_required;

                                // The mobile box gets an empty error text, which marks the field
                                // and moves focus to it; the explanation names the rule.
                                if (getView() != null) {
                                    ValidatingEditBox mobilePhoneBox = getMobilePhoneBox(getView());
                                    mobilePhoneBox.setError("");
                                    mobilePhoneBox.requestFocus();
                                }
                                break;

                            case 4121:
                                statId = "employee_edit_personal_information_details_invalid_mobile_phone_number";
                                explanationId = R.string.invalid_phone_field;

                                if (getView() != null) {
                                    ValidatingEditBox mobilePhoneBox = getMobilePhoneBox(getView());
                                    mobilePhoneBox.setError(getString(R.string.invalid_phone_field));
                                    mobilePhoneBox.requestFocus();
                                }
                                break;

                            case 4120:
                                statId = "employee_edit_personal_information_details_invalid_home_phone_number";
                                explanationId = R.string.invalid_phone_field;

                                if (getView() != null) {
                                    ValidatingEditBox homePhoneBox = getHomePhoneBox(getView());
                                    homePhoneBox.setError(getString(R.string.invalid_phone_field));
                                    homePhoneBox.requestFocus();
                                }
                                break;

                            // This case changes no field and offers no action; only the message is
                            // reported.
                            case 4117:
                                statId = "employee_edit_personal_information_details_email_changed_but_no_notification";
                                explanationId = R.string.email_field_changed_but_notification;
                                actionId = -1;
                                break;

                            case 4118:
                                statId = "employee_edit_personal_information_details_invalid_email";

                                if (getView() != null) {
                                    ValidatingEditBox emailBox = getEmailBox(getView());
                                    emailBox.setError(getString(R.string.invalid_email_field));
                                    emailBox.requestFocus();
                                }
                                break;

                            default:
                                explanationId = R.string.generic_processing_request_message;
                                statId = "employee_edit_personal_information_details_generic_processing";
                                actionId = -1;
                                break;
                        }
                    }
                } else if (httpStatus == HttpURLConnection.HTTP_FORBIDDEN) {
                    explanationId = R.string.no_permissions;
                    statId = "employee_edit_personal_information_details_no_permissions";
                    actionId = R.string.refresh_me_data;
                } else {
                    explanationId = R.string.generic_processing_request_message;
                    statId = "employee_edit_personal_information_details_generic_processing";
                    actionId = -1;
                }
                break;

            case NO_CONNECTIVITY:
                explanationId = R.string.error_not_connected;
                statId = "employee_edit_personal_information_details_not_connected";
                actionId = -1;
                break;

            default:
                explanationId = R.string.generic_processing_request_message;
                statId = "employee_edit_personal_information_details_generic_processing";
                actionId = -1;
                break;
        }

        // The host shows a message only when one was chosen, so the OK case stays silent.
        if ((getHostCallbacks() != null) && (explanationId != 0)) {
            getHostCallbacks().onFragmentItemUpdated(this, explanationId, actionId, statId);
        }
    }

    /**
     * An earlier dialog under the same tag is dismissed first, so only one confirmation is shown.
     * The new dialog is shown with a transaction opened before that dismissal.
     */
    private void showIvrConfirmation(
            final String pin, final String ivrNumber, final String mobile, final String home) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Dismiss any previous dialog fragment properly
        Fragment previousFragment = getFragmentManager().findFragmentByTag("ivr_confirmation");
        if (previousFragment != null) {
            ((IvrConfirmationDialog) previousFragment).dismiss();
        }

        IvrConfirmationDialog.newInstance(pin, ivrNumber, mobile, home).show(transaction, "ivr_confirmation");
    }

    /**
     * The change flags are passed to the dialog. It cannot be cancelled by the user, so
     * saveInProgress ends only through its onSave or onCancel callbacks.
     */
    private void showSmsWarning(final int infoChanges, final PinFormData personalInfo) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Remove previous dialog fragment properly
        Fragment previousFragment = getFragmentManager().findFragmentByTag("ivr_sms_warning");
        if (previousFragment != null) {
            ((PhoneWarningDialog) previousFragment).dismiss();
        }

        PhoneWarningDialog warning = PhoneWarningDialog.newInstance(infoChanges);
        bindWarningCallbacks(warning, personalInfo);
        warning.setCancelable(false);

        warning.show(transaction, "ivr_sms_warning");
    }

    /**
     * The listener captures the form that was validated, so a confirmed save sends those values
     * even after rotation. onCreate binds a restored dialog through this same method.
     */
    private void bindWarningCallbacks(PhoneWarningDialog warning, final PinFormData personalInfo) {
        warning.setListener(new PhoneWarningDialog.PhoneWarningListener() {
            @Override
            public void onSave() {
                startSaveExecutor(personalInfo);
            }

            @Override
            public void onCancel() {
                saveInProgress = false;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Progress and details are shown in turn, never both together; either view may be missing from
     * the layout.
     */
    private void setProgressVisible(final boolean visible) {
        if (getView() != null) {
            final View progressLayoutView = getView().findViewById(R.id.progress_layout_container);
            if (progressLayoutView != null) {
                progressLayoutView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            final View detailsContainerView = getView().findViewById(R.id.details_container);
            if (detailsContainerView != null) {
                detailsContainerView.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Fills the address for the chosen country. previousPosition starts at -1 so the first
     * selection is not treated as a change.
     */
    private class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
        private int previousPosition = -1;

        public CountrySelectionListener() {
            // Intentionally empty
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                   final long id) {
            if (getView() != null) {
                EmployeeProfile data = getData();
                if (data != null) {
                    // As an example, with a US profile: choosing CA clears the state and zip.
                    // Choosing US again, with previousPosition 1, restores the profile's state and
                    // zip. The first selection, at position 0 with previousPosition -1, keeps the
                    // fields as collected.
                    String selectedCountry = (position == 0) ? "US" : "CA";
                    // A profile without a country code is treated as US.
                    String sourceCountry = (data.countryCode != null) ? data.countryCode : "US";
                    // Values are collected before the layout switches, so the typed address lines
                    // carry over into the new country's layout.
                    final PinFormData personalInfo = collectPersonalInfo(false);

                    final AddressWidget addressWidget = getAddressWidget(getView());
                    addressWidget.setCountry((position == 0) ? 1 : 2);
                    final String country = sourceCountry;

                    if (country.compareToIgnoreCase(selectedCountry) == 0) {
                        // Back on the profile's country after a change: restore its state + zip
                        if ((previousPosition != -1) && (previousPosition != position)) {
                            personalInfo.stateOrProvince = TextUtils2.nullToEmpty(data.stateOrProvince);
                            personalInfo.postalCode = TextUtils2.nullToEmpty(data.postalCode);
                        }
                    } else {
                        // Different country from the profile, so clear out state + zip
                        personalInfo.stateOrProvince = "";
                        personalInfo.postalCode = "";
                    }

                    // The edit permission is passed back so the address widget keeps its locking.
                    addressWidget.populate(personalInfo, data.allCanEditPersonalInfo);
                }
            }

            // Recorded on every call, even without a view or a profile.
            previousPosition = position;
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // Intentionally empty
        }
    }

    /**
     * Each check refreshes the options menu so Save follows the current phone text. sanitize
     * returns the text in PhoneNumberInputFilter display format.
     */
    private final ValidatingEditBox.Validator phoneValidator = new ValidatingEditBox.Validator() {
        @Override
        public ValidatingEditBox.ValidationResult validate(final String text) {
            getActivity().supportInvalidateOptionsMenu();
            return validatePhone(text);
        }

        @Override
        public String messageFor(final ValidatingEditBox.ValidationResult validationResult) {
            // Only INVALID gets a message; any other result returns null.
            if (validationResult == ValidatingEditBox.ValidationResult.INVALID) {
                return phoneErrorText;
            }

            return null;
        }

        @Override
        public String sanitize(String text) {
            return PhoneNumberInputFilter.format(text);
        }
    };

    /**
     * Works the same way as the phone validator but uses the email rules, and sanitize passes the
     * text through EmailFormatter.format.
     */
    private final ValidatingEditBox.Validator emailValidator = new ValidatingEditBox.Validator() {
        @Override
        public ValidatingEditBox.ValidationResult validate(final String text) {
            getActivity().supportInvalidateOptionsMenu();
            return validateEmail(text);
        }

        @Override
        public String messageFor(final ValidatingEditBox.ValidationResult validationResult) {
            if (validationResult == ValidatingEditBox.ValidationResult.INVALID) {
                return emailErrorText;
            }

            return null;
        }

        @Override
        public String sanitize(String text) {
            return EmailFormatter.format(text);
        }
    };
}
