/*
 * Wraps a subclass-supplied title; display text defaults to it, and a null display text counts as
 * no text.
 */
package com.calrirel.android.ui.callbacks;

/**
 * Optional wrapper for a text string.
 */
public abstract class OptionalText {
    public abstract String getTitle();

    public String getDisplayText() {
        return getTitle();
    }

    public boolean hasText() {
        return getDisplayText() != null;
    }

    /**
     * A null argument matches only a null title; otherwise the comparison must return 0, so "abc"
     * matches "ABC".
     */
    public boolean matchesIgnoreCase(String title) {
        //noinspection SimplifiableIfStatement
        if (title == null)
            return getTitle() == null;
        else
            return getTitle() != null && getTitle().compareToIgnoreCase(title) == 0;
    }
}
