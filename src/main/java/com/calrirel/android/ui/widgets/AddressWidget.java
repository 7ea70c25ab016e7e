/*
 * Builds an address form of five fields: two street lines, city, state or province, and postal
 * code. Its layout, messages and checks depend on the country id given to setCountry. Nothing is
 * inflated until setCountry switches to a new id. setCountry then inflates the US or Canadian
 * layout and binds one validator to each field. Each validator reruns the matching check method on
 * every edit and asks the host activity to rebuild its options menu; for city, state and zip it
 * also shows or hides a separate error label. isValid uses the same check methods on all five
 * fields, so field feedback and the overall result agree.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.pin.PinFormData;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.util.filters.CanadianPostalCodeFilter;
import com.calrirel.android.ui.util.filters.CanadianProvinceFilter;
import com.calrirel.android.ui.util.filters.UsStateInputFilter;
import com.calrirel.android.ui.util.filters.ZipCodeInputFilter;

/**
 * A vertical LinearLayout whose children are all replaced each time the country changes.
 */
public class AddressWidget extends LinearLayout {
    // 0 = none, 1 = US, 2 = Canada
    private int country;
    /**
     * Optional. When it is null, or not attached to an activity, the validators skip the options
     * menu refresh.
     */
    private Fragment containingFragment;

    /**
     * Both street lines use this message for any result other than OK, whether the text is empty
     * or too long.
     */
    private String invalidAddressMessage;
    private String invalidCityMessage;
    /**
     * Only setCountry sets these two, and only when the country changes, so they stay null until
     * the first switch. Id 2 picks the province and postal code wording; any other id picks the
     * state and zip wording.
     */
    private String invalidStateMessage;
    private String invalidZipMessage;

    /**
     * Upper limit for each street line; longer text gives TOO_LONG.
     */
    private int maxAddressLength;
    private int maxCityLength;
    /**
     * Unlike the other limits, state text must be exactly this long.
     */
    private int maxStateLength;

    /**
     * Validator for street line one. messageFor returns the base class message for OK and
     * invalidAddressMessage for anything else.
     */
    private final ValidatingEditBox.Validator addressOneValidator = new ValidatingEditBox.DefaultValidator() {
        @Override
        public String messageFor(ValidatingEditBox.ValidationResult result) {
            return result == ValidatingEditBox.ValidationResult.OK ?
                    super.messageFor(result) :
                    invalidAddressMessage;
        }

        @Override
        public ValidatingEditBox.ValidationResult validate(String newText) {
            // Refreshes the host activity's options menu on each edit so that menu state can be
            // worked out again from the new text. The guard covers a fragment that is unset or has
            // no activity.
            if (containingFragment != null && containingFragment.getActivity() != null) {
                containingFragment.getActivity().supportInvalidateOptionsMenu();
            }
            return checkAddressOne(newText);
        }
    };

    /**
     * Same as line one, except that checkAddressTwo accepts empty text, so the second line is
     * optional.
     */
    private final ValidatingEditBox.Validator addressTwoValidator = new ValidatingEditBox.DefaultValidator() {
        @Override
        public String messageFor(ValidatingEditBox.ValidationResult result) {
            return result == ValidatingEditBox.ValidationResult.OK ?
                    super.messageFor(result) :
                    invalidAddressMessage;
        }

        @Override
        public ValidatingEditBox.ValidationResult validate(String newText) {
            if (containingFragment != null && containingFragment.getActivity() != null) {
                containingFragment.getActivity().supportInvalidateOptionsMenu();
            }
            return checkAddressTwo(newText);
        }
    };

    /**
     * messageFor goes through validateCity, which also updates the separate city_error label.
     */
    private final ValidatingEditBox.Validator cityValidator = new ValidatingEditBox.DefaultValidator() {
        @Override
        public String messageFor(ValidatingEditBox.ValidationResult result) {
            return validateCity(result);
        }

        @Override
        public ValidatingEditBox.ValidationResult validate(String newText) {
            if (containingFragment != null && containingFragment.getActivity() != null) {
                containingFragment.getActivity().supportInvalidateOptionsMenu();
            }
            return checkCity(newText);
        }
    };

    /**
     * A class rather than a shared field, so bindValidators creates a fresh instance on every
     * layout inflation.
     */
    private class StateValidator extends ValidatingEditBox.DefaultValidator {
        @Override
        public String messageFor(ValidatingEditBox.ValidationResult result) {
            return validateState(result);
        }

        @Override
        public String sanitize(String text) {
            String sanitized;
            // Normalizes with the filter for the current country; id 0 falls back to the base
            // sanitizer.
            if (country == 1) {
                sanitized = UsStateInputFilter.normalize(text);
            } else if (country == 2) {
                sanitized = CanadianProvinceFilter.normalize(text);
            } else {
                sanitized = super.sanitize(text);
            }
            return sanitized;
        }

        @Override
        public ValidatingEditBox.ValidationResult validate(String newText) {
            if (containingFragment != null && containingFragment.getActivity() != null) {
                containingFragment.getActivity().supportInvalidateOptionsMenu();
            }
            return checkState(newText);
        }
    }

    /**
     * Works like StateValidator but for the postal code: US text goes through
     * ZipCodeInputFilter.sanitize and Canadian text through CanadianPostalCodeFilter.format.
     */
    private class ZipValidator extends ValidatingEditBox.DefaultValidator {
        @Override
        public String messageFor(ValidatingEditBox.ValidationResult result) {
            return validateZip(result);
        }

        @Override
        public String sanitize(String text) {
            String sanitized;
            if (country == 1) {
                sanitized = ZipCodeInputFilter.sanitize(text);
            } else if (country == 2) {
                sanitized = CanadianPostalCodeFilter.format(text);
            } else {
                sanitized = super.sanitize(text);
            }
            return sanitized;
        }

        @Override
        public ValidatingEditBox.ValidationResult validate(String newText) {
            if (containingFragment != null && containingFragment.getActivity() != null) {
                containingFragment.getActivity().supportInvalidateOptionsMenu();
            }
            return checkZip(newText);
        }
    }

    public AddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor inflates no fields. Callers must call setCountry with a non-zero id
        // before using any method that dereferences a field view.
        country = 0;
        loadResources(context);
    }

    /**
     * When the result is OK, the zip_error label is cleared and hidden. Otherwise the label shows
     * invalidZipMessage, but only when the zip view's shouldShowError agrees. Returns null for OK
     * and an empty string otherwise; the message text itself goes to the label.
     */
    private String validateZip(ValidatingEditBox.ValidationResult result) {
        TextView validation = (TextView) findViewById(R.id.zip_error);

        if (result == ValidatingEditBox.ValidationResult.OK) {
            validation.setText("");
            validation.setVisibility(GONE);
            return null;
        } else {
            validation.setText(invalidZipMessage);
            validation.setVisibility(getZipView().shouldShowError(invalidZipMessage) ?
                    VISIBLE : GONE);
            return "";
        }
    }

    /**
     * Same scheme as validateZip, applied to the state_error label and invalidStateMessage.
     */
    private String validateState(ValidatingEditBox.ValidationResult result) {
        TextView validation = (TextView) findViewById(R.id.state_error);

        if (result == ValidatingEditBox.ValidationResult.OK) {
            validation.setText("");
            validation.setVisibility(GONE);
            return null;
        } else {
            validation.setText(invalidStateMessage);
            validation.setVisibility(getStateView().shouldShowError(invalidStateMessage) ?
                    VISIBLE : GONE);
            return "";
        }
    }

    /**
     * Same scheme as validateZip, applied to the city_error label and invalidCityMessage.
     */
    private String validateCity(ValidatingEditBox.ValidationResult result) {
        TextView validation = (TextView) findViewById(R.id.city_error);

        if (result == ValidatingEditBox.ValidationResult.OK) {
            validation.setText("");
            validation.setVisibility(GONE);
            return null;
        } else {
            validation.setText(invalidCityMessage);
            validation.setVisibility(getCityView().shouldShowError(invalidCityMessage) ?
                    VISIBLE : GONE);
            return "";
        }
    }

    /**
     * Any id other than 1, including 0, inflates the Canadian layout.
     */
    private void initLayout(Context context) {
        int layoutId;
        if (country == 1) {
            layoutId = R.layout.address_us;
        } else {
            layoutId = R.layout.address_ca;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);

        TextView title = (TextView) findViewById(R.id.address_section_title);
        title.setText(context.getString(R.string.address));

        // Must come after inflate, because bindValidators looks the fields up by id.
        bindValidators();
    }

    /**
     * Reads the length limits and the street and city messages from resources once per widget. The
     * state and zip messages are left to setCountry because they depend on the country.
     */
    private void loadResources(Context context) {
        country = 0;

        maxAddressLength = context.getResources().getInteger(R.integer.address_max_characters);
        maxCityLength = context.getResources().getInteger(R.integer.city_max_characters);
        maxStateLength = context.getResources().getInteger(R.integer.state_max_characters);

        invalidAddressMessage = context.getString(R.string.invalid_address_field);
        invalidCityMessage = context.getString(R.string.invalid_city_field);

        setOrientation(VERTICAL);

        if (country != 0) {
            initLayout(context);
        }
    }

    /**
     * Binds to the views of the current layout. It must run after every inflation, since
     * removeAllViews throws away the previous fields along with their validators.
     */
    private void bindValidators() {
        getAddressOneView().setValidator(addressOneValidator);
        getAddressTwoView().setValidator(addressTwoValidator);
        getCityView().setValidator(cityValidator);
        getStateView().setValidator(new StateValidator());
        getZipView().setValidator(new ZipValidator());
    }

    /**
     * Example with a limit of 40: null or empty text gives EMPTY, 41 characters give TOO_LONG, and
     * 40 give OK.
     */
    private ValidatingEditBox.ValidationResult checkAddressOne(String newText) {
        if (newText == null || newText.isEmpty()) {
            return ValidatingEditBox.ValidationResult.EMPTY;
        } else if (newText.length() > maxAddressLength) {
            return ValidatingEditBox.ValidationResult.TOO_LONG;
        } else {
            return ValidatingEditBox.ValidationResult.OK;
        }
    }

    /**
     * No emptiness check, so an empty second line is OK. Only the length is limited, by the same
     * maximum as line one.
     */
    private ValidatingEditBox.ValidationResult checkAddressTwo(CharSequence newText) {
        if (newText.length() > maxAddressLength) {
            return ValidatingEditBox.ValidationResult.TOO_LONG;
        } else {
            return ValidatingEditBox.ValidationResult.OK;
        }
    }

    private ValidatingEditBox.ValidationResult checkCity(String newText) {
        if (newText == null || newText.isEmpty()) {
            return ValidatingEditBox.ValidationResult.EMPTY;
        } else if (newText.length() > maxCityLength) {
            return ValidatingEditBox.ValidationResult.TOO_LONG;
        } else {
            return ValidatingEditBox.ValidationResult.OK;
        }
    }

    /**
     * Length is tested before the country lookup, so text of the wrong length is INVALID without
     * consulting any filter. For id 0, any text of exactly the right length is OK. For example,
     * with a limit of 2, "ON" passes the length test and "Ont" does not.
     */
    private ValidatingEditBox.ValidationResult checkState(String text) {
        if (text == null || text.isEmpty()) {
            return ValidatingEditBox.ValidationResult.EMPTY;
        } else if (text.length() != maxStateLength) {
            return ValidatingEditBox.ValidationResult.INVALID;
        } else if (country == 1) {
            if (!UsStateInputFilter.isValid(text)) {
                return ValidatingEditBox.ValidationResult.INVALID;
            }
        } else if (country == 2) {
            if (!CanadianProvinceFilter.isValid(text)) {
                return ValidatingEditBox.ValidationResult.INVALID;
            }
        }
        return ValidatingEditBox.ValidationResult.OK;
    }

    /**
     * No length check here. For country id 0, any non-empty text is OK.
     */
    private ValidatingEditBox.ValidationResult checkZip(String text) {
        if (text == null || text.isEmpty()) {
            return ValidatingEditBox.ValidationResult.EMPTY;
        } else if (country == 1 && !ZipCodeInputFilter.isValidZip(text)) {
            return ValidatingEditBox.ValidationResult.INVALID;
        } else if (country == 2
                && !CanadianPostalCodeFilter.isValid(text)) {
            return ValidatingEditBox.ValidationResult.INVALID;
        }
        return ValidatingEditBox.ValidationResult.OK;
    }

    /**
     * The field accessors look the view up on every call. Before setCountry has inflated a layout,
     * they find nothing and return null.
     */
    public String getAddressOne() {
        return getAddressOneView().getText();
    }

    public String getAddressOneErrorText() {
        return getAddressOneView().getErrorText();
    }

    public ValidatingEditBox getAddressOneView() {
        return (ValidatingEditBox) findViewById(R.id.address_one);
    }

    public String getAddressTwo() {
        return getAddressTwoView().getText();
    }

    public String getAddressTwoErrorText() {
        return getAddressTwoView().getErrorText();
    }

    public ValidatingEditBox getAddressTwoView() {
        return (ValidatingEditBox) findViewById(R.id.address_two);
    }

    public String getCity() {
        return getCityView().getText();
    }

    /**
     * The city, state and zip error getters read their separate label's text, while the street
     * line getters ask the edit box itself for its error.
     */
    public String getCityErrorText() {
        TextView cityValidation = (TextView) findViewById(R.id.city_error);
        return cityValidation.getText().toString();
    }

    public ValidatingEditBox getCityView() {
        return (ValidatingEditBox) findViewById(R.id.city);
    }

    public String getPostalCode() {
        return getZipView().getText();
    }

    public String getState() {
        return getStateView().getText();
    }

    public String getStateErrorText() {
        TextView stateValidation = (TextView) findViewById(R.id.state_error);
        return stateValidation.getText().toString();
    }

    public ValidatingEditBox getStateView() {
        return (ValidatingEditBox) findViewById(R.id.state);
    }

    public String getZipErrorText() {
        TextView zipValidation = (TextView) findViewById(R.id.zip_error);
        return zipValidation.getText().toString();
    }

    public ValidatingEditBox getZipView() {
        return (ValidatingEditBox) findViewById(R.id.zip);
    }

    /**
     * Hides the soft keyboard for each field.
     */
    public void hideKeyboards() {
        ViewUtils.hideKeyboard(getAddressOneView());
        ViewUtils.hideKeyboard(getAddressTwoView());
        ViewUtils.hideKeyboard(getCityView());
        ViewUtils.hideKeyboard(getStateView());
        ViewUtils.hideKeyboard(getZipView());
    }

    /**
     * The star indicator and the enabled state of all five fields both follow isRequired, so a
     * form that is not required is shown with every field disabled.
     */
    public void populate(PinFormData formData, boolean isRequired) {
        if (isRequired) {
            TextView requiredIndicator = (TextView) findViewById(R.id.required_indicator);
            requiredIndicator.setText(ViewUtils.createStarSpannable());
            requiredIndicator.setVisibility(VISIBLE);
        } else {
            findViewById(R.id.required_indicator).setVisibility(GONE);
        }

        String addressOne = TextUtils2.nullToEmpty(formData.address1);
        String addressTwo = TextUtils2.nullToEmpty(formData.address2);
        String city = TextUtils2.nullToEmpty(formData.city);
        String state = TextUtils2.nullToEmpty(formData.stateOrProvince);
        String postal = TextUtils2.nullToEmpty(formData.postalCode);
        ValidatingEditBox addressOneEdit = getAddressOneView();
        // Each field is null-checked here, so populate also runs before any layout is inflated.
        if (addressOneEdit != null) {
            addressOneEdit.setTextAndValidate(addressOne, false);
            addressOneEdit.setEnabled(isRequired);
        }
        ValidatingEditBox addressTwoEdit = getAddressTwoView();
        if (addressTwoEdit != null) {
            addressTwoEdit.setTextAndValidate(addressTwo, false);
            addressTwoEdit.setEnabled(isRequired);
        }
        ValidatingEditBox cityEdit = getCityView();
        if (cityEdit != null) {
            cityEdit.setTextAndValidate(city, false);
            cityEdit.setEnabled(isRequired);
        }
        ValidatingEditBox stateEdit = getStateView();
        if (stateEdit != null) {
            stateEdit.setTextAndValidate(state, false);
            stateEdit.setEnabled(isRequired);
        }
        ValidatingEditBox postalCodeEdit = getZipView();
        if (postalCodeEdit != null) {
            postalCodeEdit.setTextAndValidate(postal, false);
            postalCodeEdit.setEnabled(isRequired);
        }
    }

    public void setAddressOneErrorText(String text) {
        getAddressOneView().setError(text);
    }

    public void setAddressTwoErrorText(String text) {
        getAddressTwoView().setError(text);
    }

    /**
     * The argument is checked with checkCity as if it were city text. Only the resulting OK or
     * failure reaches the label, which then shows invalidCityMessage rather than the argument. The
     * state and zip setters follow the same pattern.
     */
    public void setCityErrorText(String text) {
        ValidatingEditBox.ValidationResult result = checkCity(text);
        validateCity(result);
    }

    public void setContainingFragment(Fragment fragment) {
        containingFragment = fragment;
    }

    /**
     * Does nothing when the id is unchanged, so the current fields and their text survive repeated
     * calls. Otherwise the old fields are removed and new, empty ones are inflated.
     */
    public void setCountry(int countryId) {
        if (country != countryId) {
            invalidStateMessage = getContext().getString(
                    countryId == 2 ?
                            R.string.invalid_province_field : R.string.invalid_state_field);
            invalidZipMessage = getContext().getString(
                    countryId == 2 ?
                            R.string.invalid_postal_code_field : R.string.invalid_zip_field);
            removeAllViews();
            // Assigned before initLayout, which picks the layout from this field, and before any
            // new validator can read it.
            country = countryId;
            initLayout(getContext());
        }
    }

    /**
     * Passes the flag to every field. The lookups are not null-checked here, so a layout must
     * already be inflated.
     */
    @Override
    public void setEnabled(boolean enabled) {
        getAddressOneView().setEnabled(enabled);
        getAddressTwoView().setEnabled(enabled);
        getCityView().setEnabled(enabled);
        getStateView().setEnabled(enabled);
        getZipView().setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setStateErrorText(String text) {
        ValidatingEditBox.ValidationResult result = checkState(text);
        validateState(result);
    }

    public void setZipErrorText(String text) {
        ValidatingEditBox.ValidationResult result = checkZip(text);
        validateZip(result);
    }

    public void shutdown() {
        // The trace string is only built when debug logging is enabled.
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(AddressWidget.class.getSimpleName() + "::shutdown");
        }
        ValidatingEditBox addressOneEdit = getAddressOneView();
        if (addressOneEdit != null) {
            addressOneEdit.shutdown();
        }
        ValidatingEditBox addressTwoEdit = getAddressTwoView();
        if (addressTwoEdit != null) {
            addressTwoEdit.shutdown();
        }
        ValidatingEditBox cityEdit = getCityView();
        if (cityEdit != null) {
            cityEdit.shutdown();
        }
        ValidatingEditBox stateEdit = getStateView();
        if (stateEdit != null) {
            stateEdit.shutdown();
        }
        ValidatingEditBox postalCodeEdit = getZipView();
        if (postalCodeEdit != null) {
            postalCodeEdit.shutdown();
        }
    }

    /**
     * Checks the current text of every field again rather than reading label state, and the &&
     * stops at the first field that fails. An empty street line one, city, state or zip makes the
     * form invalid; an empty line two does not.
     */
    public boolean isValid() {
        return (checkAddressOne(getAddressOneView().getText()) ==
                ValidatingEditBox.ValidationResult.OK) &&
                (checkAddressTwo(getAddressTwoView().getText()) ==
                        ValidatingEditBox.ValidationResult.OK) &&
                (checkCity(getCityView().getText()) == ValidatingEditBox.ValidationResult.OK) &&
                (checkState(getStateView().getText()) == ValidatingEditBox.ValidationResult.OK) &&
                (checkZip(getZipView().getText()) == ValidatingEditBox.ValidationResult.OK);
    }
}
