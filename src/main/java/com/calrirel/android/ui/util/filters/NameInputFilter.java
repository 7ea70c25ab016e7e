/*
 * Keeps person-name fields to letters, including common accented Latin letters, plus hyphen,
 * apostrophe and space. sanitize also cuts the text to a maximum length taken from app resources.
 * The input filter checks only the characters and not the length.
 */
package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameInputFilter implements InputFilter {

    /**
     * Read once, when the class loads, through PmApplication.getInstance(), so that instance must
     * exist before this class is first used.
     */
    private static final int maxLength = PmApplication.getInstance().getResources().
        getInteger(R.integer.first_last_name_max_characters);

    private static final Pattern allowedNamePattern = Pattern
        .compile("[A-Za-z-' ÀÈÌÒÙàèìòùÁÉÍÓÚÝáéíóúýÂÊÎÔÛâêîôûÃÑÕãñõÄËÏÖÜäëïöüçÇßØøÅåÆæÞþÐð]*");

    public static String sanitize(String value) {
        String val = TextUtils2.nullToEmpty(value);
        val = val.replaceAll("[^A-Za-z-' ÀÈÌÒÙàèìòùÁÉÍÓÚÝáéíóúýÂÊÎÔÛâêîôûÃÑÕãñõÄËÏÖÜäëïöüçÇßØøÅåÆæÞþÐð]*", "");

        // Keeps the first maxLength characters, or the whole string if it is shorter.
        return val.substring(0, (val.length() < maxLength) ? val.length() : maxLength);
    }

    public static boolean isValidName(CharSequence name) {
        Matcher matcher = allowedNamePattern.matcher(name);
        return matcher.matches();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.length() == 0) {
            return null;
        }
        CharSequence newValue =
            TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));

        if (!allowedNamePattern.matcher(newValue).matches()) {
            // If the edited text would hold any disallowed character, the inserted text is
            // replaced by itself with those characters removed.
            return source.toString().replaceAll("[^A-Za-z-' ÀÈÌÒÙàèìòùÁÉÍÓÚÝáéíóúýÂÊÎÔÛâêîôûÃÑÕãñõÄËÏÖÜäëïöüçÇßØøÅåÆæÞþÐð]*", "");
        } else {
            return null;
        }
    }
}
