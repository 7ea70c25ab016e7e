package com.calrirel.android.ui.callbacks;

/**
 * Callbacks for notifying when a user has interacted with a value field.
 */
public interface ValueListener {
    /**
     * Kept separate from text and value changes, which each carry the new content.
     */
    void onClear();

    /**
     * Once the end of editing has been reached.
     */
    void onTextSubmitted(String text);

    /**
     * Once a text has changed.
     */
    void onTextChanged(String text);

    /**
     * Once a selection has been made, no text is read.
     */
    void onValueChanged(Object value);
}
