/*
 * Limits ZIP entry to five digits or fewer. The filter accepts an edit as typed when the result is
 * all digits, otherwise keeps only the digits it inserts if that still fits, and otherwise rejects
 * it.
 */
package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calrirel.android.logging.TextUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Restricts input to at most five digits.
 */
public class ZipCodeInputFilter implements InputFilter {

    private static final Pattern partialZipPattern = Pattern.compile("[0-9]{0,5}");
    private static final Pattern zipPattern = Pattern.compile("[0-9]{5}");

    /**
     * Keeps digits only and then the first five. For example, "12345-6789" gives "12345".
     */
    public static String sanitize(String rawZip) {
        String sanitized = TextUtils2.nullToEmpty(rawZip);
        sanitized = sanitized.replaceAll("[^0-9]", "");
        int limit = sanitized.length() < 5 ? sanitized.length() : 5;
        return sanitized.substring(0, limit);
    }

    private static boolean matchesPartialZip(CharSequence zip) {
        Matcher matcher = partialZipPattern.matcher(zip);
        return matcher.matches();
    }

    public static boolean isValidZip(CharSequence zip) {
        Matcher matcher = zipPattern.matcher(zip);
        return matcher.matches();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.length() == 0) {
            return null;
        }
        String newZip = TextUtils.concat(dest.subSequence(0, dstart), source, dest.subSequence(dend, dest.length())).toString();
        if (matchesPartialZip(newZip)) {
            return null;
        }
        // Fallback: keep only the pasted digits. For example, with "123" in the field, pasting
        // "4a5" gives "45", making "12345", which is accepted. Pasting "456" would give "123456"
        // and is rejected with "".
        newZip = source.subSequence(start, end).toString().replaceAll("[^0-9]", "");
        if (matchesPartialZip(TextUtils.concat(dest.subSequence(0, dstart), newZip, dest.subSequence(dend, dest.length())).toString())) {
            return newZip;
        } else {
            return "";
        }
    }
}
