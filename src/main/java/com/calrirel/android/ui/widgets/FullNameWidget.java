package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.pin.PinFormData;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.util.filters.NameInputFilter;

/**
 * A custom control that glues together the vagaries of naming schemes,
 * including optional middle initial and required first and last names.
 */
public class FullNameWidget extends LinearLayout
{

    //================================================================================
    // Members
    //================================================================================

    private Fragment    containingFragment;

    private String      firstNameError;
    private String      middleInitialError;
    private String      lastNameError;
    private int         firstLastMaxLength;
    private int         middleInitialMaxLength;

    //================================================================================
    // Methods
    //================================================================================

    /**
     * Constructor.
     *
     * @param context   Context object.
     */
    public FullNameWidget( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // initialize() runs in the constructor body, after the validator fields below have been
        // assigned, so setValidators() never binds a null validator. Calling it from code the
        // superclass constructor runs would see those fields still null.
        initialize( context );
    }

    /**
     * Private method for validating the first name and displaying or hiding
     * any error messages as appropriate.
     *
     * @param result    Result object to use for validation.
     */
    private String firstNameErrorMessage( ValidatingEditBox.ValidationResult result )
    {
        // The first name error is shown in its own TextView, not by the edit box. A non-null
        // return ("") marks failure and null marks success, so the message text is not passed back
        // to the caller.
        TextView etv = (TextView)findViewById( R.id.first_name_error );

        String retVal = null;
        if( result != ValidatingEditBox.ValidationResult.OK )
        {
            etv.setText( firstNameError );
            // The text is always set on failure, but it is only made visible if the edit box
            // agrees to show it.
            etv.setVisibility( getFirstNameView().shouldShowError( firstNameError ) ? View.VISIBLE : View.GONE );
            retVal = "";
        }
        else
        {
            etv.setText( "" );
            etv.setVisibility( View.GONE );
        }
        return retVal;
    }

    /**
     * Private method for validating the middle initial name and displaying or hiding
     * any error messages as appropriate.
     *
     * @param result    Result object to use for validation.
     */
    private String middleInitialErrorMessage( ValidatingEditBox.ValidationResult result )
    {
        // Follows the same pattern as the first name: "" on failure, null on success, and the
        // message goes to the separate middle_initial_error view.
        TextView etv = (TextView)findViewById( R.id.middle_initial_error );

        String retVal = null;
        if( result != ValidatingEditBox.ValidationResult.OK )
        {
            etv.setText( middleInitialError );
            etv.setVisibility( getMiddleInitialView().shouldShowError( middleInitialError ) ? View.VISIBLE : View.GONE );
            retVal = "";
        }
        else
        {
            etv.setText( "" );
            etv.setVisibility( View.GONE );
        }
        return retVal;
    }

    /**
     * Private method for the layout inflation.
     */
    private void inflateLayout( Context context )
    {
        LayoutInflater inflater = LayoutInflater.from( context );
        inflater.inflate( R.layout.full_name, this, true );

        TextView tv = findViewById( R.id.name_section_title );
        tv.setText( context.getString( R.string.person_name ) );

        // Must come after inflate(), because the edit boxes it binds only exist once the layout is
        // attached to this view.
        setValidators();
    }

    /**
     * Initialize the control.
     *
     * @param context   Context object.
     */
    private void initialize( Context context )
    {
        // Error strings and length limits are loaded before inflateLayout(). Validation can run as
        // soon as the validators are bound.
        firstNameError = context.getString( R.string.invalid_first_name_field );
        middleInitialError = context.getString( R.string.invalid_middle_initial_field );
        lastNameError = context.getString( R.string.invalid_last_name_field );
        firstLastMaxLength = context.getResources().getInteger( R.integer.first_last_name_max_characters );
        middleInitialMaxLength = context.getResources().getInteger( R.integer.middle_initial_max_characters );

        setOrientation( LinearLayout.VERTICAL );
        inflateLayout( context );
    }

    /**
     * Instantiate and bind this object to the individual edit box and other
     * parts of the UI.
     */
    private void setValidators()
    {
        getFirstNameView().setValidator( firstNameValidator );
        getMiddleInitialView().setValidator( middleInitialValidator );
        getLastNameView().setValidator( lastNameValidator );
    }

    /**
     * Private method for validating the middle initial.
     *
     * @param sequence   Middle initial text to be validated.
     *
     * @return  Result of the validation test.
     */
    private ValidatingEditBox.ValidationResult validateMiddleInitial( CharSequence sequence )
    {
        // The middle initial is optional, so an empty value is OK and only the length is checked.
        // The limit comes from a resource, separate from the one-character cut in sanitize().
        ValidatingEditBox.ValidationResult retVal =
            ( ( sequence.length() > middleInitialMaxLength ) ?
                ValidatingEditBox.ValidationResult.TOO_LONG :
                ValidatingEditBox.ValidationResult.OK );
        return retVal;
    }

    /**
     * Private method for validating a first or last name.
     *
     * @param text  Name text to be validated.
     *
     * @return  Result of the validation test.
     */
    private ValidatingEditBox.ValidationResult validateName( String text )
    {
        ValidatingEditBox.ValidationResult retVal = ValidatingEditBox.ValidationResult.OK;
        // The checks run in a fixed order and the first failure wins: null or empty gives EMPTY,
        // then over firstLastMaxLength gives TOO_LONG, then a NameInputFilter rejection gives
        // INVALID. For example, an over-long name with bad characters reports TOO_LONG.
        if( ( text == null ) || ( text.isEmpty() ) )
        {
            retVal = ValidatingEditBox.ValidationResult.EMPTY;
        }
        else if( text.length() > firstLastMaxLength )
        {
            retVal = ValidatingEditBox.ValidationResult.TOO_LONG;
        }
        else if( !NameInputFilter.isValidName( text ) )
        {
            retVal = ValidatingEditBox.ValidationResult.INVALID;
        }
        return retVal;
    }

    private final ValidatingEditBox.Validator firstNameValidator =
        new ValidatingEditBox.Validator()
        {
            @Override
            public String sanitize( String text )
            {
                return NameInputFilter.sanitize( text );
            }

            @Override
            public ValidatingEditBox.ValidationResult validate( String text )
            {
                // The call is skipped when no fragment is set or the fragment has no activity, and
                // validation goes ahead either way.
                if( ( containingFragment != null ) && ( containingFragment.getActivity() != null ) )
                {
                    containingFragment.getActivity().supportInvalidateOptionsMenu();
                }
                return FullNameWidget.this.validateName( text );
            }

            @Override
            public String messageFor( ValidatingEditBox.ValidationResult result )
            {
                return FullNameWidget.this.firstNameErrorMessage( result );
            }
        };

    private final ValidatingEditBox.Validator middleInitialValidator =
        new ValidatingEditBox.Validator()
        {
            @Override
            public String sanitize( String text )
            {
                text = TextUtils2.nullToEmpty( text );
                // Null becomes "" and only the first character is kept, for example "Jo" gives
                // "J".
                return ( ( text.length() > 1 ) ? text.substring( 0, 1 ) : text );
            }

            @Override
            public ValidatingEditBox.ValidationResult validate( String text )
            {
                if( ( containingFragment != null ) && ( containingFragment.getActivity() != null ) )
                {
                    containingFragment.getActivity().supportInvalidateOptionsMenu();
                }
                return FullNameWidget.this.validateMiddleInitial( text );
            }

            @Override
            public String messageFor( ValidatingEditBox.ValidationResult result )
            {
                return FullNameWidget.this.middleInitialErrorMessage( result );
            }
        };

    private final ValidatingEditBox.Validator lastNameValidator =
        new ValidatingEditBox.Validator()
        {
            @Override
            public String sanitize( String text )
            {
                return NameInputFilter.sanitize( text );
            }

            @Override
            public ValidatingEditBox.ValidationResult validate( String text )
            {
                if( ( containingFragment != null ) && ( containingFragment.getActivity() != null ) )
                {
                    containingFragment.getActivity().supportInvalidateOptionsMenu();
                }
                return FullNameWidget.this.validateName( text );
            }

            @Override
            public String messageFor( ValidatingEditBox.ValidationResult result )
            {
                // Unlike the first and middle fields, the last name returns the message itself and
                // has no separate error view. getLastNameErrorText() reads it back from the edit
                // box.
                return ( ( result != ValidatingEditBox.ValidationResult.OK ) ? lastNameError : null );
            }
        };

    //================================================================================
    // Properties
    //================================================================================

    /**
     * Gets the first name.
     *
     * @return First name.
     */
    public String getFirstName()
    {
        return getFirstNameView().getText();
    }

    /**
     * Gets the first name error text.
     *
     * @return Error text.
     */
    public String getFirstNameErrorText()
    {
        TextView etv = findViewById( R.id.first_name_error );
        // This reads the separate error TextView, so it is "" whenever the last check passed.
        return etv.getText().toString();
    }

    /**
     * Gets the first name view.
     *
     * @return First name view.
     */
    public ValidatingEditBox getFirstNameView()
    {
        return (ValidatingEditBox) findViewById( R.id.first_name );
    }

    /**
     * Gets the last name.
     *
     * @return Last name.
     */
    public String getLastName()
    {
        return getLastNameView().getText();
    }

    /**
     * Gets the last name error text.
     *
     * @return Error text.
     */
    public String getLastNameErrorText()
    {
        return getLastNameView().getErrorText();
    }

    /**
     * Gets the last name view.
     *
     * @return Last name view.
     */
    public ValidatingEditBox getLastNameView()
    {
        return (ValidatingEditBox) findViewById( R.id.last_name );
    }

    /**
     * Gets the middle initial.
     *
     * @return Middle initial.
     */
    public String getMiddleInitial()
    {
        return getMiddleInitialView().getText();
    }

    /**
     * Gets the middle initial error text.
     *
     * @return Error text.
     */
    public String getMiddleInitialErrorText()
    {
        TextView etv = findViewById( R.id.middle_initial_error );
        return etv.getText().toString();
    }

    /**
     * Gets the middle initial view.
     *
     * @return Middle initial view.
     */
    public ValidatingEditBox getMiddleInitialView()
    {
        return (ValidatingEditBox) findViewById( R.id.middle_initial );
    }

    //================================================================================
    // UI Routines
    //================================================================================

    /**
     * Hides the keyboard for each of the name fields.
     */
    public void hideKeyboards()
    {
        ViewUtils.hideKeyboard( getFirstNameView() );
        ViewUtils.hideKeyboard( getMiddleInitialView() );
        ViewUtils.hideKeyboard( getLastNameView() );
    }

    /**
     * Binds this control to the form data to display within.
     *
     * @param formData      Form data holding the displayed information.
     * @param editableForm  Flag indicating if the form is editable or not.
     */
    public void bindPersonName( PinFormData formData, boolean editableForm )
    {
        // The required-field star is shown only while the form is editable.
        if( editableForm )
        {
            TextView tv = findViewById( R.id.required_indicator );
            tv.setText( ViewUtils.createStarSpannable() );
            tv.setVisibility( View.VISIBLE );
        }
        else
        {
            findViewById( R.id.required_indicator ).setVisibility( View.GONE );
        }

        // Null form values are shown as empty text, not passed to the edit boxes.
        String firstName = TextUtils2.nullToEmpty( formData.firstName );
        String middleInitial = TextUtils2.nullToEmpty( formData.middleInitial );
        String lastName = TextUtils2.nullToEmpty( formData.lastName );

        ValidatingEditBox editBox = getFirstNameView();
        if( editBox != null )
        {
            editBox.setTextAndValidate( firstName, false );
            editBox.setEnabled( editableForm );
        }

        editBox = getMiddleInitialView();
        if( editBox != null )
        {
            editBox.setTextAndValidate( middleInitial, false );
            editBox.setEnabled( editableForm );
        }

        editBox = getLastNameView();
        if( editBox != null )
        {
            editBox.setTextAndValidate( lastName, false );
            editBox.setEnabled( editableForm );
        }
    }

    /**
     * Pre-termination method for the edit box controls. Makes sure each edit box
     * in the form is properly shut down.
     */
    public void shutdown()
    {
        // The guard skips building the trace string when debug logging is off.
        if( Log2.isLevelEnabled( Log.DEBUG ) )
        {
            Log2.logTrace( FullNameWidget.class.getSimpleName() + "::shutdown" );
        }

        ValidatingEditBox editBox = getFirstNameView();
        if( editBox != null )
        {
            editBox.shutdown();
        }

        editBox = getMiddleInitialView();
        if( editBox != null )
        {
            editBox.shutdown();
        }

        editBox = getLastNameView();
        if( editBox != null )
        {
            editBox.shutdown();
        }
    }

    /**
     * Checks the first name, middle initial and last name.
     *
     * @return  Flag indicating whether the form is valid or not.
     */
    public boolean isValid()
    {
        // Checks are recomputed from the current text without touching any error view. The &&
        // stops at the first field that fails.
        return (
            ( validateName( getFirstNameView().getText() ) ==
                ValidatingEditBox.ValidationResult.OK ) &&
            ( validateMiddleInitial( getMiddleInitialView().getText() ) ==
                ValidatingEditBox.ValidationResult.OK ) &&
            ( validateName( getLastNameView().getText() ) ==
                ValidatingEditBox.ValidationResult.OK ) );
    }

    public void setContainingFragment( Fragment containingFragment )
    {
        this.containingFragment = containingFragment;
    }

    /**
     * Sets the enabled flag for the UI.
     *
     * @param enabled   Flag indicating whether the UI is to be enabled or not.
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        getFirstNameView().setEnabled( enabled );
        getMiddleInitialView().setEnabled( enabled );
        getLastNameView().setEnabled( enabled );
        // Children are updated first, then this container's own enabled state.
        super.setEnabled( enabled );
    }

    /**
     * Validates and updates the first name error message field with the given
     * error string.
     *
     * @param text  Error text to set to the error text field.
     */
    public void setFirstNameErrorText( String text )
    {
        firstNameErrorMessage( validateName( text ) );
    }

    /**
     * Sets the last name error text field with the given error string.
     *
     * @param text  Error text to set to the error text field.
     */
    public void setLastNameErrorText( String text )
    {
        getLastNameView().setError( text );
    }

    /**
     * Sets the middle initial error text field with the given error string.
     *
     * @param text  Error text to set to the error text field.
     */
    public void setMiddleInitialErrorText( String text )
    {
        middleInitialErrorMessage( validateMiddleInitial( TextUtils2.nullToEmpty( text ) ) );
    }

}
