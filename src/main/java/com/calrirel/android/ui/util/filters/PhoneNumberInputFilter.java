/*
 * Guides phone entry toward the form (XXX) XXX-XXXX. isValidPrefix accepts empty text or any stage
 * on the way there: "(" with up to three digits, a closed area code, a space with up to three
 * digits, then a hyphen with up to four. The filter accepts an edit as typed, then with stray
 * characters removed, then as bare digits when the reformatted whole would be a valid prefix.
 * format and isCompletePhone are static helpers for values that are already stored.
 */
package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calrirel.android.logging.TextUtils2;

import java.util.regex.Pattern;

public class PhoneNumberInputFilter implements InputFilter {
    private static final Pattern partialAreaCodePattern = Pattern.compile("^([(][0-9]{0,3})$");

    private static final Pattern areaCodePattern = Pattern.compile("^([(][0-9]{3}[)])$");

    private static final Pattern areaCodeSpacePattern = Pattern.compile("^([(][0-9]{3}[)][ ][0-9]{0,3})$");

    private static final Pattern partialNumberPattern = Pattern.compile("^([(][0-9]{3}[)][ ][0-9]{3}[-][0-9]{0,4})$");

    private static final Pattern fullPhonePattern = Pattern.compile("^([(][0-9]{3}[)][ ][0-9]{3}[-][0-9]{4})$");

    private static final Pattern tenDigitPattern = Pattern.compile("[0-9]{10}");

    /**
     * Formats a phone number as (XXX) XXX-XXXX, keeping at most ten digits.
     */
    public static String format(String value) {
        return formatDigits(value, true);
    }

    /**
     * Only the digits decide the layout. For example, "4165551234" gives "(416) 555-1234", "4165"
     * gives "(416) 5", and six digits give "(416) 555" with no hyphen. A value that is empty after
     * the first replace returns "". When canTruncate is false, extra digits go after the hyphen,
     * so 11 digits give "(416) 555-12345".
     */
    private static String formatDigits(String value, boolean canTruncate) {
        value = TextUtils2.nullToEmpty(value);
        value = value.replaceAll("[^0-9() -]", "");

        if (value.isEmpty()) {
            return value;
        }

        String digits = value.replaceAll("[^0-9]", "");
        StringBuilder builder = new StringBuilder("(");
        if (digits.length() <= 3) {
            builder.append(digits);
        } else if (digits.length() < 6) {
            builder.append(digits.subSequence(0, 3));
            builder.append(") ");
            builder.append(digits.subSequence(3, digits.length()));
        } else if (digits.length() == 6) {
            builder.append(digits.subSequence(0, 3));
            builder.append(") ");
            builder.append(digits.subSequence(3, 6));
        } else if (digits.length() <= 10) {
            builder.append(digits.subSequence(0, 3));
            builder.append(") ");
            builder.append(digits.subSequence(3, 6));
            builder.append('-');
            builder.append(digits.subSequence(6, digits.length()));
        } else {
            builder.append(digits.subSequence(0, 3));
            builder.append(") ");
            builder.append(digits.subSequence(3, 6));
            builder.append('-');
            builder.append(digits.subSequence(6, canTruncate ? 10 : digits.length()));
        }

        return builder.toString();
    }

    private static boolean isValidPrefix(CharSequence source) {
        return source == null || source.length() == 0 || partialNumberPattern.matcher(source).matches() || areaCodeSpacePattern.matcher(source).matches()
            || areaCodePattern.matcher(source).matches() || partialAreaCodePattern.matcher(source).matches();
    }

    /**
     * True for the exact formatted shape, or for any text with exactly ten digits once other
     * characters are ignored. For example, "416-555-1234" passes.
     */
    public static boolean isCompletePhone(CharSequence source) {
        boolean ret = false;
        ret = fullPhonePattern.matcher(source).matches();
        if (!ret) {
            String digitsOnly = source.toString().replaceAll("[^0-9]", "");
            ret = tenDigitPattern.matcher(digitsOnly).matches();
        }

        return ret;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.length() == 0) {
            return null;
        }
        // Rebuilds the whole field as it would read after the edit, so the prefix check covers
        // everything already typed.
        String newVal = TextUtils.concat(dest.subSequence(0, dstart), source, dest.subSequence(dend, dest.length())).toString();

        if (isValidPrefix(newVal)) { //Regular input, no formatting change necessary
            return null;
        }

        String onlyNumsAndSymbols = source.subSequence(start, end).toString().replaceAll("[^0-9() -]", "");

        if (isValidPrefix(TextUtils.concat(dest.subSequence(0, dstart), onlyNumsAndSymbols, dest.subSequence(dend, dest.length())).toString())) {
            return onlyNumsAndSymbols;
        }

        onlyNumsAndSymbols = source.subSequence(start, end).toString().replaceAll("[^0-9]", "");
        // Reformats all digits without cutting them off. For example, typing "4" into an empty
        // field fails the first two checks, but formatDigits("4") gives "(4", which is a valid
        // prefix, so "4" is returned.
        newVal = formatDigits(newVal.replaceAll("[^0-9]", ""), false);
        if (isValidPrefix(newVal)) { //Accept the digits if they reformat into a valid prefix.
            return onlyNumsAndSymbols;
        }

        return "";
    }
}
