package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calrirel.android.logging.TextUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CanadianProvinceFilter implements InputFilter {

    /**
     * Accepts exactly one whole code, so "ON" matches but "ONQC" and the empty string do not.
     * Matching ignores case.
     */
    private static final Pattern provinceCodePattern = Pattern.compile("^(?:AB|BC|MB|N[BLTSU]|ON|PE|QC|SK|YT)$", Pattern.CASE_INSENSITIVE);

    /**
     * Letters that can start a province code. A single one is let through so the user can finish
     * typing the code.
     */
    private static final Pattern provinceInitialPattern = Pattern.compile("[ABMNOPQSY]", Pattern.CASE_INSENSITIVE);

    public static String normalize(String province) {
        String value = TextUtils2.nullToEmpty(province);
        // Keeps the value only if it is one whole code, empty, or one starting letter, and otherwise
        // returns "". The case is left as given.
        if (!matchesProvinces(value) && !isEmptyOrInitial(value)) {
            return "";
        }
        return value;
    }
    private static boolean matchesProvinces(CharSequence province) {
        Matcher matcher = provinceCodePattern.matcher(province);
        return matcher.matches();
    }

    private static boolean isEmptyOrInitial(CharSequence state) {
        return state == null || state.length() == 0 || (state.length() == 1 && provinceInitialPattern.matcher(state).matches());
    }

    public static boolean isValid(String value) {
        return matchesProvinces(TextUtils2.nullToEmpty(value));
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source is a deletion. Returning null keeps the edit as made.
        if (source.length() == 0) {
            return null;
        }
        // The whole field text as it would read after this edit.
        String newState = TextUtils.concat(dest.subSequence(0, dstart), source, dest.subSequence(dend, dest.length())).toString();
        if(matchesProvinces(newState) || isEmptyOrInitial(newState)) {
            // Accepted input is shown in upper case, even though the pattern would accept lower
            // case.
            return source.toString().toUpperCase();
        } else {
            //Invalid input, return nothing.
            return "";
        }
    }
}
