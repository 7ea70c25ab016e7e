package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import com.calrirel.android.logging.TextUtils2;

/**
 * Input filter for email fields: whitespace is never accepted. isValidEmail checks a whole
 * address.
 */
public class EmailFormatter implements InputFilter {

    /**
     * Drops every whitespace character; null becomes "".
     */
    public static String format(String value) {
        return TextUtils2.nullToEmpty(value).replaceAll("\\s", "");
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence typed = source.subSequence(start, end);
        String cleaned = format(typed.toString());
        // null keeps the typed text as is
        return cleaned.length() == typed.length() ? null : cleaned;
    }
}
