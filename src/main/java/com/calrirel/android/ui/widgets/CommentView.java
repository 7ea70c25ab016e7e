/*
 * Wraps an inflated note layout holding a title, a remaining-character counter, an edit box and a
 * close view, and reports edits, focus changes and close taps to a single CommentListener.
 * Construction reads the edit box's id (English or Spanish) and the length limit from XML
 * attributes, and every later lookup of the box goes through that id. Callers call bindListeners
 * once after construction so the counter follows typing and the listener receives events;
 * setListener can come before or after it. validate checks the current text against the limit and,
 * after setAllowEmptyComment(false), against emptiness.
 */
package com.calrirel.android.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;

import java.util.Locale;

/**
 * A view for entering or displaying English or Spanish note text, with a character counter and an optional close button.
 */
public class CommentView extends RelativeLayout {

    /**
     * Result of validate; NOTE_TOO_LONG is checked first, so it wins over NOTE_EMPTY.
     */
    public enum ValidationResult {
        OK, NOTE_TOO_LONG, NOTE_EMPTY
    }

    /**
     * Acts only on the up event, so once per tap. Returning true consumes every event, so the
     * title and close views never receive a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener closeTouchListener = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move events are consumed here with no effect.
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return true;
            }
            // The text is cleared first, so when bindListeners is active the listener hears
            // onCommentCleared before onCloseRequested.
            setComment(null);
            if (listener != null) {
                listener.onCloseRequested();
            }
            return true;
        }
    };

    /**
     * Largest accepted note length; 144 when no attribute supplies it.
     */
    private int maxLength;

    /**
     * Id that the inflated comment_box is renamed to, used for every later lookup of the edit box.
     */
    private int editBoxId;

    /**
     * False by default, so empty notes pass validate until setAllowEmptyComment(false) is called.
     */
    private boolean rejectEmpty;

    private String hintText = null;

    private CommentListener listener;

    /**
     * Creates a comment view displaying the label, counter, and edit box.
     */
    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        boolean useSpanishComments;
        // Attributes are skipped in the layout editor, which gets the English box, the 144 limit
        // and the shared hint resource.
        if (attrs != null && !isInEditMode()) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.CommentView);
            // styleable indices: 0 hint, 1 Spanish comment box, 2 maximum note length
            useSpanishComments = a.getBoolean(1, false);
            maxLength = a.getInt(2, 144);
            hintText = a.getString(0);
            a.recycle();
        } else {
            useSpanishComments = false;
            maxLength = 144;
        }
        // Covers both a missing hint attribute and the layout-editor path.
        if (hintText == null) {
            hintText = getResources().getString(R.string.shared_note_hint);
        }
        editBoxId = useSpanishComments ? R.id.spanish_comment_box : R.id.english_comment_box;

        LayoutInflater.from(getContext()).inflate(R.layout.note_with_counter, this, true);


        EditText commentBox = (EditText) findViewById(R.id.comment_box);
        if (commentBox != null) {
            commentBox.setHint(hintText);
            // After the rename, findViewById(R.id.comment_box) no longer finds the box, so the
            // rest of the class searches by editBoxId.
            if (commentBox.getId() != editBoxId) {
                commentBox.setId(editBoxId);
            }
        }
    }

    private void setTitle(String title) {
        // A null title is shown as the empty_string resource text.
        if (title == null) {
            title = PmApplication.getInstance().getResources().getString(R.string.empty_string);
        }
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    public void hideKeyboard() {
        Context appContext = PmApplication.getInstance().getApplicationContext().getApplicationContext();
        InputMethodManager inputManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        EditText commentText = (EditText) findViewById(editBoxId);
        inputManager.hideSoftInputFromWindow(commentText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void bindListeners() {
        EditText commentText = (EditText) findViewById(editBoxId);
        commentText.addTextChangedListener(new TextWatcher() {
            // Set in beforeTextChanged, which Android calls before onTextChanged and
            // afterTextChanged for each edit, so it holds whether the text was empty before the
            // current change.
            boolean wasEmpty = false;

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter(s.toString());
                // Example: typing "a" into an empty box gives onCommentChanged, then
                // onCommentStarted; deleting the last character gives onCommentChanged, then
                // onCommentCleared. Setting empty text on an already empty box reports both
                // started and cleared.
                if (wasEmpty && listener != null) {
                    wasEmpty = false;
                    listener.onCommentStarted();
                }
                if (s.length() == 0 && listener != null) {
                    listener.onCommentCleared();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                wasEmpty = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, ahead of the started and cleared callbacks for the same
                // edit.
                if (listener != null) {
                    listener.onCommentChanged();
                }
            }
        });
        commentText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    if (hasFocus) {
                        listener.onFocusGained();
                    } else {
                        listener.onFocusLost();
                    }
                }
            }
        });
        // in case some text is already set
        updateCounter(getComment());
    }

    public void lockWidth() {
        EditText commentText = (EditText) findViewById(editBoxId);
        // Uses the box's current laid-out width as its maximum, so call it after layout; getWidth
        // is 0 before then.
        commentText.setMaxWidth(commentText.getWidth());
    }

    public void toggleKeyboard() {
        Context appContext = PmApplication.getInstance().getApplicationContext().getApplicationContext();
        InputMethodManager inputManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        EditText commentText = (EditText) findViewById(editBoxId);
        // Shows the keyboard if it is hidden and hides it if it is shown, using the edit box's
        // window token.
        inputManager.toggleSoftInputFromWindow(commentText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public void updateCounter(CharSequence text) {
        // Goes negative once the text passes the limit; with the 144 limit, 150 characters shows
        // -6.
        int charactersLeft = maxLength - text.length();
        TextView counter = (TextView) findViewById(R.id.shared_note_widget_counter);
        // With the 144 limit the counter takes the negative color at 134 characters (10 left) and
        // keeps it beyond the limit.
        if (charactersLeft <= 10) {
            counter.setTextColor(ContextCompat.getColor(getContext(), R.color.negative));
        } else {
            counter.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_dark));
        }
        // Formats with the default locale so the digits follow the user's locale.
        counter.setText(String.format(Locale.getDefault(), "%d", charactersLeft)); //$NON-NLS-1$
    }

    public String getComment() {
        return ((EditText) findViewById(editBoxId)).getText().toString();
    }

    public int getMaxCharactersCount() {
        return maxLength;
    }

    public void setCommentFiltered(String initialText) {
        EditText commentTextView = (EditText) findViewById(editBoxId);
        String filteredText = TextUtils2.nullToEmpty(initialText);
        commentTextView.setText(filteredText);
        updateCounter(filteredText);
    }

    public ValidationResult validate() {
        ValidationResult result = ValidationResult.OK;
        EditText commentBox = (EditText) findViewById(editBoxId);

        // The length check comes first, so an over-long note is NOTE_TOO_LONG whatever rejectEmpty
        // says.
        if (commentBox.getText().length() > maxLength) {
            result = ValidationResult.NOTE_TOO_LONG;
        } else if (rejectEmpty && commentBox.getText().length() == 0) {
            result = ValidationResult.NOTE_EMPTY;
        }

        return result;
    }

    public void setAllowEmptyComment(boolean allowEmpty) {
        this.rejectEmpty = !allowEmpty;
    }

    public void setCloseButtonEnabled(boolean enabled) {
        View header = findViewById(R.id.title);
        View close = findViewById(R.id.close);
        // Title and close view share one listener, so tapping either one clears the note and
        // requests closing.
        if (enabled) {
            header.setOnTouchListener(closeTouchListener);
            close.setOnTouchListener(closeTouchListener);
            close.setVisibility(View.VISIBLE);
        } else {
            header.setOnTouchListener(null);
            close.setOnTouchListener(null);
            close.setVisibility(View.GONE);
        }
    }

    /**
     * Does not call updateCounter itself; the counter follows only through the TextWatcher added
     * by bindListeners.
     */
    public void setComment(String text) {
        ((EditText) findViewById(editBoxId)).setText(TextUtils2.nullToEmpty(text));
    }

    public void setHint(CharSequence hint) {
        ((EditText) findViewById(editBoxId)).setHint(hint);
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setTitle(int resourceId) {
        // Id 0 means no title and is shown as the empty_string resource.
        if (resourceId == 0) {
            resourceId = R.string.empty_string;
        }
        Resources res = PmApplication.getInstance().getResources();
        setTitle(res.getString(resourceId));
    }

    public interface CommentListener {
        /**
         * Text has been changed.
         */
        void onCommentChanged();

        /**
         * Text was empty before this change.
         */
        void onCommentStarted();

        /**
         * Text is empty after a change.
         */
        void onCommentCleared();

        /**
         * The title or close button was touched and the comment was cleared.
         */
        void onCloseRequested();

        /**
         * The edit box lost focus.
         */
        void onFocusLost();

        /**
         * The edit box gained focus.
         */
        void onFocusGained();
    }
}
