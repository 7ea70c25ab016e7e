package com.calrirel.android.logging;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.SpannableStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Static helper methods for text.
 */
public final class TextUtils2 {

	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * Allows appending spans to a SpannableStringBuilder that takes only
	 * CharSequence until API 21.
	 * 
	 * @param spannedText
	 *            The SpannableStringBuilder to append the CharSequence to, or
	 *            null to create a new one
	 * @param text
	 *            The text to append
	 * @param what
	 *            The span to apply to the appended text
	 * @param flags
	 *            Span flags
	 * @return Spannable, new or same as input
	 */
	public static SpannableStringBuilder appendSpan(
			SpannableStringBuilder spannedText, CharSequence text, Object what,
			int flags) {
		if (spannedText == null) {
			spannedText = new SpannableStringBuilder();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			spannedText = appendSpanApi21(spannedText, text, what, flags);
		} else {
			// The span covers only the appended text: appending "cd" to "ab" spans 2..4.
			final int before = spannedText.length();
			spannedText.append(text);
			spannedText.setSpan(what, before, spannedText.length(), flags);
		}
		return spannedText;
	}

	@TargetApi(21)
	private static SpannableStringBuilder appendSpanApi21(
			SpannableStringBuilder spannedText, CharSequence text, Object what,
			int flags) {
		return spannedText.append(text, what, flags);
	}

	/**
	 * A null or empty part is dropped: (null, "Lee") gives "Lee", and both empty gives "".
	 * Otherwise the preference picks "Ann Lee" or "Lee, Ann".
	 */
	public static String formatPersonName(String firstName, String lastName) {
		final PmPreferences.NameDisplay nameDisplay = PmPreferences.getNameDisplay();
		if (firstName == null || firstName.isEmpty()) {
			return lastName != null && !lastName.isEmpty() ? lastName : "";
		} else if (lastName == null || lastName.isEmpty()) {
			return firstName;
		} else if (nameDisplay == PmPreferences.NameDisplay.FIRST_NAME_FIRST) {
			return nullToEmpty(firstName) + " " + nullToEmpty(lastName);
		} else {
			return nullToEmpty(lastName) + ", " + nullToEmpty(firstName);
		}
	}

	/**
	 * Every line, the last included, ends with LINE_SEPARATOR, whatever terminator the input used.
	 * Empty input gives "". The stream is closed on return.
	 */
	public static String readAll(InputStream input) throws IOException {
		final StringBuilder buf = new StringBuilder();
		final BufferedReader bufReader = new BufferedReader(
				new InputStreamReader(input), 8192);
		try {
			String line;
			while ((line = bufReader.readLine()) != null) {
				buf.append(line);
				buf.append(LINE_SEPARATOR);
			}
		} finally {
			bufReader.close();
		}
		return buf.toString();
	}

	public static boolean isNullOrEmpty(final CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Checks that the string parses to a UUID other than the nil UUID, which
	 * has zero for both high and low bits.
	 * 
	 * @param uuid
	 *            The string to parse into a UUID object
	 * @return True if not nil
	 */
	public static boolean isValidUuid(String uuid) {
		boolean valid;
		// A malformed string throws IllegalArgumentException rather than returning false.
		final UUID asUuid = UUID.fromString(uuid);
		if (asUuid.getLeastSignificantBits() == 0
				&& asUuid.getMostSignificantBits() == 0) {
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	public static String emptyToNull(String str) {
		return isNullOrEmpty(str) ? null : str;
	}

	/**
	 * Strips a single trailing slash: "a/b/" and "a/b" give "b", "abc" gives "abc", "/" gives "",
	 * and null gives null.
	 */
	public static String lastPathSegment(final String uri) {
		final String working;
		if (uri == null) {
			return null;
		} else if (uri.endsWith("/")) {
			working = uri.substring(0, uri.length() - 1);
		} else {
			working = uri;
		}
		final int slashPos = working.lastIndexOf('/');
		final String segment;
		if (slashPos == -1) {
			segment = working;
		} else {
			segment = working.substring(slashPos + 1);
		}
		return segment;
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

}
