package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    private final Pattern numberPattern;

    /**
     *
     * @param allowedWholeDigits - How many digits are allowed before the decimal point.
     * @param allowedPostDecimalDigits - How many digits are allowed after the decimal place.
     */
    public DecimalInputFilter(int allowedWholeDigits, int allowedPostDecimalDigits) {
        // With (3, 2), "123.45", ".5", "." and "" match, while "1234" and "1.234" do not. The
        // empty alternative after || also admits "".
        numberPattern = Pattern.compile("[0-9]{0," + allowedWholeDigits+ "}+((\\.[0-9]{0," + allowedPostDecimalDigits + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted range start..end is used here.
        CharSequence newValue =
            TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));
        if (!numberPattern.matcher(newValue).matches()) {
            // Rejects the whole insertion. No part of it is kept.
            return "";
        } else {
            return null;
        }
    }
}
