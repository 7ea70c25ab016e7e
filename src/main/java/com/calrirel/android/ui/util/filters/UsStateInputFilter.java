package com.calrirel.android.ui.util.filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.calrirel.android.logging.TextUtils2;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a supplied "word" to ensure only valid state abbreviations can be entered.
 */
public class UsStateInputFilter implements InputFilter {

    /**
     * Exactly one whole code. The match is case-sensitive, so callers convert to upper case first.
     */
    private static final Pattern statePattern =
        Pattern.compile("^(?:A[KLRZ]|C[AOT]|D[CE]|FL|GA|HI|I[ADLN]|K[SY]|LA|M[ADEINOST]|N[CDEHJMVY]|O[HKR]|PA|RI|S[CD]|T[NX]|UT|V[AT]|W[AIVY])$");
    /**
     * Letters that can start a state code. A single one is accepted while the user types.
     */
    private static final Pattern stateInitialPattern = Pattern.compile("[ACDFGHIKLMNOPRSTUVW]");

    public static String normalize(String rawInput) {
        String state = TextUtils2.nullToEmpty(rawInput).toUpperCase(Locale.US);
        if (!matchesStates(state) && !isEmptyOrInitial(state)) {
            return "";
        }
        return state;
    }
    //Ensures that the supplied state is a valid US State string. (Not whether it's an actual state, just valid string.)
    private static boolean matchesStates(CharSequence state) {
        Matcher matcher = statePattern.matcher(state);
        return matcher.matches();
    }

    private static boolean isEmptyOrInitial(CharSequence state) {
        return state == null || state.length() == 0 || (state.length() == 1 && stateInitialPattern.matcher(state).matches());
    }

    public static boolean isValid(String state){
        return matchesStates(state.toUpperCase(Locale.US));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.length() == 0) {
            return null;
        }
        // Converted to upper case before matching, because statePattern is case-sensitive. The
        // field shows the converted text.
        String sourceString = source.toString().toUpperCase(Locale.US);
        String newState = TextUtils.concat(dest.subSequence(0, dstart), sourceString, dest.subSequence(dend, dest.length())).toString();
        if((matchesStates(newState) || isEmptyOrInitial(newState))) {
            return sourceString;
        } else {
            return "";
        }
    }
}
