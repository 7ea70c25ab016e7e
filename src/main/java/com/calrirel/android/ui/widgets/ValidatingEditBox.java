/*
 * Wraps an EditText with a title or label, a required star, a remaining-character counter and an
 * error line, all configured from layout attributes. initialize reads the attributes, turns a flag
 * word into an input type and input filters, inflates the layout, and wires up a text watcher and
 * a focus listener. On each edit the watcher sanitizes the text through the current Validator,
 * restores the cursor, updates the counter, then validates and passes the message to setError,
 * which sets the error text, hasError and the background. With validateOnFocusLoss, errors stay
 * hidden while the user types in the focused box, and a check is posted when focus leaves.
 * shutdown resets the validator, drops the focus listener and pending posts, and runs on detach
 * and on child removal.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.util.filters.CanadianPostalCodeFilter;
import com.calrirel.android.ui.util.filters.CanadianProvinceFilter;
import com.calrirel.android.ui.util.filters.EmailFormatter;
import com.calrirel.android.ui.util.filters.NameInputFilter;
import com.calrirel.android.ui.util.filters.PhoneNumberInputFilter;
import com.calrirel.android.ui.util.filters.UsStateInputFilter;
import com.calrirel.android.ui.util.filters.ZipCodeInputFilter;

import java.util.ArrayList;
import java.util.Locale;

public class ValidatingEditBox extends LinearLayout {

	/**
	 * sanitize may rewrite the text before validate sees it; messageFor returning null means no
	 * error, because setError derives hasError from null.
	 */
	public interface Validator {
		ValidationResult validate(String data);
		String sanitize(String data);
		String messageFor(ValidationResult result);
	}
	public enum ValidationResult {
		OK, TOO_LONG, EMPTY, DUPLICATE, INVALID
	}

	private String hint = null;
	private String label = null;

	/**
	 * Built lazily by loadRequiredIndicator and reused afterwards.
	 */
	private Spannable requiredIndicatorText = null;

	/**
	 * -1 means no length limit and no counter.
	 */
	private int maxCharacters;
	private boolean required = false;
	private boolean counterEnabled;
	/**
	 * When true, errors are not shown while the focused box is being typed into, and a validation
	 * is posted when focus is lost.
	 */
	private boolean validateOnFocusLoss = false;
	/**
	 * True whenever the last setError got a non-null message, even an empty one.
	 */
	private boolean hasError;

	private int editBoxId;

	/**
	 * Either both backgrounds are set or neither: initialize drops normalBackground when the error
	 * drawable is missing, and backgrounds are swapped only while normalBackground is non-null.
	 */
	private Drawable normalBackground;
	private Drawable errorBackground;

	/**
	 * Never null, because setValidator and shutdown fall back to DefaultValidator.
	 */
	private Validator validator = new DefaultValidator();

	/**
	 * Cleared when the box gains focus and set by the text watcher when the text changes while
	 * focused.
	 */
	public boolean userTyped = false;

    /**
     * Created without a Looper argument, so it posts to the creating thread's looper; it carries
     * the focus-loss validation and is emptied in shutdown.
     */
    private final Handler handler = new Handler();

    public ValidatingEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
    }

	private void loadRequiredIndicator(){
		if (this.required && this.requiredIndicatorText == null) {
			this.requiredIndicatorText = ViewUtils.createStarSpannable();
		}
	}

	/**
	 * Returns false only when validateOnFocusLoss is on, the view has focus and the user has typed
	 * since gaining it; in every other case errors may show.
	 */
	private boolean shouldShowErrorWhenFocused(){
		if (validateOnFocusLoss && hasFocus())
			return !userTyped;
		return true;
	}

	/**
	 * The error background needs both a current error and permission to show it, so typing in a
	 * focused box keeps the normal look.
	 */
	private Drawable getBackgroundDrawableForState(){
		if (hasError){
			if (shouldShowErrorWhenFocused()){
				return errorBackground;
			} else {
				return normalBackground;
			}
		} else {
			return normalBackground;
		}
	}

	/**
	 * Used only by the debug trace in shutdown.
	 */
	private String getTitle(){
		return ((TextView)findViewById(R.id.header_text)).getText().toString();
	}

	private void initialize(Context context,  AttributeSet attrs){
		//Pick the edit box ID
		editBoxId = R.id.edit_box;
		boolean useHeader = false;
		// custom input flags from the layout attributes
		int inputFlags;
		int inputType;
		setOrientation(LinearLayout.VERTICAL);

		// Defaults apply when there are no attributes or in the layout editor; the placeholder
		// hint and label are set only outside the editor.
		if (attrs == null || isInEditMode()) {
			required = true;
			maxCharacters = -1;
			counterEnabled = true;
			normalBackground = null;
			errorBackground = null;
			if (!isInEditMode()) {
				hint = "Hint";
				label = "Label";
			}
			inputFlags = 8;
			inputType = InputType.TYPE_CLASS_TEXT;
		} else {
			TypedArray array = context.obtainStyledAttributes(attrs,
					AppStyleables.ValidatingEditBox);

			// get some parameters
	     	maxCharacters = array.getInt(5, -1);
			hint = array.getString(2);
			label = array.getString(4);
			required = array.getBoolean(9, false);
			validateOnFocusLoss = array.getBoolean(8, false);
			useHeader = array.getBoolean(3, false);
			counterEnabled = array.getBoolean(0, true);
			normalBackground = array.getDrawable(7);
			// The error drawable is read only when a normal drawable exists.
			if (normalBackground != null) {
				errorBackground = array.getDrawable(1);
				if (errorBackground == null) {
					normalBackground = null;
				}
			}

			inputFlags = array.getInt(6, 8);
			// The base type is text with the visible-password variation and no suggestions; the
			// bits below add capitalisation or swap the class.
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

			// Bit 1 replaces the text class with the phone class.
			if((inputFlags & 1) != 0) {
				inputType &= ~InputType.TYPE_CLASS_TEXT;
				inputType |= InputType.TYPE_CLASS_PHONE;
			}

			if((inputFlags & 2) != 0) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			}
			if((inputFlags & 4) != 0) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			}
			if ((inputFlags & 8) != 0) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}
			if((inputFlags & 32) != 0 || (inputFlags & 64) != 0) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			}

			if((inputFlags & 128) != 0) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			}

			if((inputFlags & 256) != 0) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			}

			// The two high bits are read here only together with bit 512; e.g. 512 | 268435456
			// gives a number class with the decimal flag and, further down, ZipCodeInputFilter.
			if((inputFlags & 512) != 0) {
				if((inputFlags & 268435456) != 0) {
					inputType &= ~InputType.TYPE_CLASS_TEXT;
					inputType |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
				}

				if((inputFlags & 536870912) != 0) {
					inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				}
			}
			// The TypedArray must be recycled once every value has been read.
			array.recycle();
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.validating_edit_box, this, true);


		// based on if a title is enabled or not, determine what layout to inflate.
		ViewStub header = (ViewStub)findViewById(R.id.header_text_stub);
		if(header != null) {
			header.setLayoutResource((useHeader ? R.layout.validating_edit_box_header_title : R.layout.validating_edit_box_label_title));
			header.inflate();
		}

		final EditText etEditBox = (EditText)findViewById(editBoxId);
		etEditBox.setInputType(inputType);
		if(normalBackground != null){
			ViewUtils.setViewBackground(etEditBox, normalBackground);
		}

		ArrayList<InputFilter> filters = new ArrayList<InputFilter>();

		// The number of characters is only hard-limited
		// when the counter is disabled.
		if((maxCharacters != -1) && (!counterEnabled)) {
			filters.add(new InputFilter.LengthFilter(maxCharacters));
		}

		// Only the first matching branch adds a filter, checked in the order 2 or 4, then 1, 16,
		// 512, 256; flags 1 | 16, for instance, get only the phone filter.
		if((inputFlags & 2) != 0 || (inputFlags & 4) != 0) {
			filters.add(new NameInputFilter());
		} else if((inputFlags & 1) != 0) {
			filters.add(new PhoneNumberInputFilter());
		} else if((inputFlags & 16) != 0) {
			filters.add(new EmailFormatter());
		} else if((inputFlags & 512) != 0) {
			// Assume 512 is a postal code: either a US zip code or a Canadian postal code
			if((inputFlags & 268435456) != 0) {
				filters.add(new ZipCodeInputFilter());
			} else if((inputFlags & 536870912) != 0) {
				filters.add(new CanadianPostalCodeFilter());
			}
		} else if((inputFlags & 256) != 0) {
			// Check to see if we have to filter US States or Canadian provinces
			if((inputFlags & 268435456) != 0) {
				filters.add(new UsStateInputFilter());
			} else if((inputFlags & 536870912) != 0) {
				filters.add(new CanadianProvinceFilter());
			}
		}

		// The EditText's filters are replaced only when at least one filter was chosen.
		if(!filters.isEmpty()) {
			InputFilter[] list = filters.toArray(new InputFilter[filters.size()]);
			etEditBox.setFilters(list);
		}

		setTitle(label);

		TextView requiredIndicator = (TextView) findViewById(R.id.required_indicator);
		// The star needs a required box with a non-empty label, and is never shown in the editor.
		if(this.required && !TextUtils2.isNullOrEmpty(this.label) && !isInEditMode()){
			loadRequiredIndicator();
			requiredIndicator.setText(requiredIndicatorText);
			requiredIndicator.setVisibility(View.VISIBLE);
		} else {
			requiredIndicator.setVisibility(View.GONE);
		}

		etEditBox.setHint(hint);
		etEditBox.addTextChangedListener(new ValidatorTextWatcher(etEditBox));
		etEditBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
	        public void onFocusChange(View v, boolean hasFocus) {
	        	if (hasFocus){
	        		// Each new focus starts a fresh typing session for shouldShowErrorWhenFocused.
	        		userTyped = false;
	        	}
	        	if (validateOnFocusLoss && !hasFocus){
	        		// Posting lets the focus change finish before validating; shutdown removes the
	        		// post if the view goes away first.
	        		handler.post(new Runnable() {
	        		  @Override
	        		  public void run() {
	        		      final String result = etEditBox.getText().toString();
						  final ValidationResult validationResult = validator.validate(result);
	        		      setError(validator.messageFor(validationResult));
	        		  }
	        		});
	            }
	        }


	    });

		// Shows the initial remaining count for whatever text the layout supplied.
		updateCounter(getText().length());
	}

	/**
	 * Shows the remaining characters; e.g. with a maximum of 10, 12 characters show -2 in the
	 * negative color, 10 show 0 in the warning color, and 7 show 3 in the normal color.
	 */
	private void updateCounter(int len){
		TextView counter = (TextView)findViewById(R.id.counter);

		if (counterEnabled && maxCharacters != -1){
			int curLength = maxCharacters - len;
			if (curLength < 0) {
				counter.setTextColor(androidx.core.content.ContextCompat.getColor(
						getContext(), R.color.negative));
			} else if (curLength == 0) {
				counter.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.warning));
			} else {
				counter.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.text_color_dark));
			}

			counter.setText(String.format(Locale.getDefault(), "%d", curLength));
			counter.setVisibility(View.VISIBLE);
		} else {
			counter.setVisibility(View.GONE);
		}
	}

	/**
	 * Null becomes empty, and an empty title hides the header view.
	 */
	private void setTitle(String content){
		String title = TextUtils2.nullToEmpty(content);
		TextView textView = ((TextView)findViewById(R.id.header_text));
		textView.setText(title);
		textView.setVisibility(TextUtils2.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public boolean hasError() {
		return hasError;
	}

	public String getErrorText(){
		return ((TextView) findViewById(R.id.error)).getText().toString();
	}

	public int getMaxCharactersCount(){
		return maxCharacters;
	}

	public String getText() {
		return ((EditText) findViewById(editBoxId)).getText().toString();
	}

	/**
	 * An error is hidden when the message is null or empty or the view is disabled; otherwise the
	 * focus rule decides.
	 */
	public boolean shouldShowError(CharSequence str){
		if (TextUtils2.isNullOrEmpty(str) || !isEnabled()) {
			return false;
		}
		return shouldShowErrorWhenFocused();
	}

	public void setTextAndValidate(String text, boolean validate) {
		((EditText) findViewById(editBoxId)).setText(TextUtils2.nullToEmpty(text));
		// The validate flag adds one more check on the text as passed in.
		if(validate) {
			setError(validator.messageFor(validator.validate(text)));
		}
	}

	public void toggleKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		inputMethodManager.toggleSoftInputFromWindow(
		(findViewById(editBoxId)).getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Resetting to DefaultValidator keeps the caller's validator out of later callbacks; the text
	 * watcher stays attached.
	 */
	public void shutdown(){
		if (Log2.isLevelEnabled(Log.DEBUG)){
			Log2.logTrace(ValidatingEditBox.class.getSimpleName() + "::shutdown (" + getTitle() + ")");
		}
		validator = new DefaultValidator();
		((EditText) findViewById(editBoxId)).setOnFocusChangeListener(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		shutdown();
		super.onDetachedFromWindow();
	}

	@Override
	public void onViewRemoved(View child) {
        // Called whenever any child is removed from this layout, not only on teardown.
        shutdown();
		super.onViewRemoved(child);
	}

	/**
	 * The star, error line and hint all follow the enabled state, so disabling hides them without
	 * losing the error text or hint.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		EditText editBoxView = ((EditText) findViewById(editBoxId));
		editBoxView.setEnabled(enabled);

		View requiredIndicatorView = findViewById(R.id.required_indicator);
		if(enabled && required) {
			TextView header = (TextView) findViewById(R.id.header_text);
			requiredIndicatorView.setVisibility((TextUtils2.isNullOrEmpty(header.getText()) ? View.GONE : View.VISIBLE));
		} else {
			requiredIndicatorView.setVisibility(View.GONE);
		}

		TextView errorView = (TextView)findViewById(R.id.error);
		errorView.setVisibility((TextUtils2.isNullOrEmpty(errorView.getText()) || !enabled ? View.GONE : View.VISIBLE));

		editBoxView.setHint((enabled ? hint : null));

		super.setEnabled(enabled);
	}

	private class ValidatorTextWatcher implements TextWatcher {
		private final EditText editText;
		/**
		 * wasEmpty and changeEnd are captured in beforeTextChanged for use by afterTextChanged on
		 * the same edit.
		 */
		private boolean wasEmpty = false;
		private int changeEnd = -1;

		public ValidatorTextWatcher(EditText editText){
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (hasFocus()){
				userTyped = true;
			}

			// Let the validator sanitize the new data
			String val = validator != null ? validator.sanitize(s.toString()) : s.toString();
			// Replacing the text calls this watcher again for the sanitized text before the outer
			// call goes on.
			if(s.toString().compareTo(val) != 0) {
				editText.setText(val);
				s = editText.getText(); // go on with the sanitized text the box now holds
			}

			int end = editText.getText().length();

			// The cursor goes to the end of the changed region, capped at the text length; typing
			// one character at index 3 gives changeEnd 4, so the cursor lands at 4.
			if(end > changeEnd) {
				end = changeEnd;
			}
			editText.setSelection(end, end);

			updateCounter(s.length());

			final ValidationResult validationResult = validator.validate(s.toString());
			// An edit that leaves the text empty still updates the error only if the text was not
			// empty before, so clearing a filled box validates while an empty-to-empty change does
			// not.
			if (s.length() > 0 || (s.length() == 0 && !wasEmpty)){
				setError(validator.messageFor(validationResult));
			}
			wasEmpty = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			wasEmpty = s.length() == 0;
			// start + after is where the inserted text ends, floored at zero.
			changeEnd = start + after;
			if(changeEnd < 0) {
				changeEnd = 0;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * hasError follows null rather than emptiness, while the visibility of the error line follows
	 * shouldShowError.
	 */
	public void setError(String errorText){
		TextView error = (TextView)findViewById(R.id.error);
		error.setText(TextUtils2.nullToEmpty(errorText));
		hasError = errorText != null;
		error.setVisibility(shouldShowError(errorText) ? View.VISIBLE : View.GONE);
		if (normalBackground != null) {
			ViewUtils.setViewBackground(((EditText) findViewById(editBoxId)), getBackgroundDrawableForState());
		}
	}

	public void setValidator(Validator validator){
		// Null restores DefaultValidator, so validator is never null.
		this.validator = validator == null ? new DefaultValidator() : validator;
	}

	public void setTitle(int resId){
		// A resource id of 0 maps to the empty string, which hides the header.
		final int id = resId == 0 ? R.string.empty_string : resId;
		final String text = getContext().getResources().getString(id);
		setTitle(text);
	}

	/**
	 * Accepts any text, never reports an error, and only turns null into an empty string.
	 */
	public static class DefaultValidator implements Validator {
		@Override
		public ValidationResult validate(String data){
			return ValidationResult.OK;
		}

		@Override
		public String messageFor(ValidationResult result){
			return null;
		}

		@Override
		public String sanitize(String data) {
			return TextUtils2.nullToEmpty(data);
		}
	}
}
