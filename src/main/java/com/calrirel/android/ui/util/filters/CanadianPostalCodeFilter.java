/*
 * Formats and checks Canadian postal codes of the form letter-digit-letter, space,
 * digit-letter-digit, and filters typing so a field only ever holds a code or a valid start of
 * one. Each step of the filter and format() rebuilds a candidate string and accepts it when
 * matchesFullPostalCode or isPartialPostalCode holds. isPartialPostalCode picks one of the stage
 * patterns by length, so the space after the third character is part of every prefix longer than
 * three. Letter case is never changed.
 */
package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calrirel.android.logging.TextUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CanadianPostalCodeFilter implements InputFilter {

    private static final Pattern letterPattern = Pattern.compile("[A-Za-z]");

    private static final Pattern letterDigitPattern = Pattern.compile("[A-Za-z][0-9]");

    private static final Pattern letterDigitLetterPattern = Pattern.compile("[A-Za-z][0-9][A-Za-z]");

    private static final Pattern letterDigitLetterSpacePattern = Pattern.compile("[A-Za-z][0-9][A-Za-z] ");

    private static final Pattern prefixSpaceDigitPattern = Pattern.compile("[A-Za-z][0-9][A-Za-z] [0-9]");

    private static final Pattern prefixSpaceDigitLetterPattern = Pattern.compile("[A-Za-z][0-9][A-Za-z] [0-9][A-Za-z]");

    private static final Pattern fullPostalCodePattern = Pattern.compile("[A-Za-z][0-9][A-Za-z] [0-9][A-Za-z][0-9]");

    /**
     * Strips every non-alphanumeric character, then puts a space after the third character when
     * more remain. For example, "k1a0b1" becomes "k1a 0b1" and is returned, while "K1A0B1X"
     * becomes "K1A 0B1X", which matches no pattern, so "" is returned.
     */
    public static String format(String postalCode) {
        String ret = "";
        String value = TextUtils2.nullToEmpty(postalCode);
        value = value.replaceAll("[^0-9a-zA-Z]", "");
        if (value.length() <= 3) {
            if (matchesFullPostalCode(value) || isPartialPostalCode(value)) {
                ret = value;
            }
        } else {
            value = value.substring(0, 3) + " " + value.substring(3, value.length());
            if (matchesFullPostalCode(value) || isPartialPostalCode(value)) {
                ret = value;
            }
        }
        return ret;
    }
    private static boolean matchesFullPostalCode(CharSequence postalCode) {
        Matcher matcher = fullPostalCodePattern.matcher(postalCode);
        return matcher.matches();
    }

    /**
     * Null and empty count as partial. Lengths 1 to 6 are checked against the pattern for that
     * stage, and anything longer is false, so a complete code passes only through
     * matchesFullPostalCode.
     */
    private static boolean isPartialPostalCode(CharSequence postalCode) {
        boolean ret = false;
        if (postalCode == null || postalCode.length() == 0) {
            ret = true;
        } else if (postalCode.length() == 1) {
            Matcher matcher = letterPattern.matcher(postalCode);
            ret = matcher.matches();
        }else if (postalCode.length() == 2) {
            Matcher matcher = letterDigitPattern.matcher(postalCode);
            ret = matcher.matches();
        }else if  (postalCode.length() == 3) {
            Matcher matcher = letterDigitLetterPattern.matcher(postalCode);
            ret = matcher.matches();
        } else if (postalCode.length() == 4) {
            Matcher matcher = letterDigitLetterSpacePattern.matcher(postalCode);
            ret = matcher.matches();
        } else if (postalCode.length() == 5) {
            Matcher matcher = prefixSpaceDigitPattern.matcher(postalCode);
            ret = matcher.matches();
        } else if (postalCode.length() == 6) {
            Matcher matcher = prefixSpaceDigitLetterPattern.matcher(postalCode);
            ret = matcher.matches();
        }
        return ret;
    }

    public static boolean isValid(CharSequence postalCode) {
        return matchesFullPostalCode(postalCode);
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.length() == 0) {
            return null;
        }
        // Builds the field text as it would read after the edit, so the whole value is checked and
        // not just the inserted characters.
        String newPostalCode = TextUtils.concat(dest.subSequence(0, dstart), source, dest.subSequence(dend, dest.length())).toString();
        if(!matchesFullPostalCode(newPostalCode) && !isPartialPostalCode(newPostalCode)) {
            String possiblePostalCode = source.subSequence(start, end).toString().replaceAll("[^0-9a-zA-Z] ", "");
            String candidatePostalCode = TextUtils.concat(dest.subSequence(0, dstart), possiblePostalCode, dest.subSequence(dend, dest.length())).toString();
            if (matchesFullPostalCode(candidatePostalCode) || isPartialPostalCode(candidatePostalCode)) {
                return possiblePostalCode;
            }

            //Valid partial postal codes will have a space in the middle. Ignore that when we check for validity.
            possiblePostalCode = source.subSequence(start, end).toString().replaceAll("[^0-9a-zA-Z]", "");
            // Last try: the whole edited text is reformatted with its separators ignored. For
            // example, with "K1A" in the field and "0" typed, "K1A0" fails the four-character
            // pattern, but format gives "K1A 0", which is a valid prefix, so "0" is returned.
            newPostalCode = format(newPostalCode.replaceAll("[^0-9a-zA-Z]", ""));
            if (newPostalCode.isEmpty() || !matchesFullPostalCode(newPostalCode) && !isPartialPostalCode(newPostalCode)) {
                possiblePostalCode = "";
            }
            return possiblePostalCode;
        } else {
            return null;
        }
    }
}
