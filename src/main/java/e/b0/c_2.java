package e.b0;

/**
 * Every method forwards its arguments unchanged and in the same order to kotlin.text.StringsKt, and
 * returns that result without extra checks. The methods taking a mask stand for Kotlin's synthetic
 * "$default" forms, which javac cannot call: a set mask bit selects the parameter's Kotlin default
 * (startIndex 0, ignoreCase false, missingDelimiterValue the text itself) before forwarding.
 */
public final class c_2 {
	public static Integer a(String text) {
		return kotlin.text.StringsKt.toIntOrNull(text);
	}

	public static Long c(String text) {
		return kotlin.text.StringsKt.toLongOrNull(text);
	}

	public static boolean g(String text, String part, boolean flag, int mask, Object marker) {
		return kotlin.text.StringsKt.startsWith(text, part, (mask & 4) != 0 ? false : flag);
	}

    public static int m(CharSequence text, char ch, int start, boolean flag, int mask, Object marker) {
        return kotlin.text.StringsKt.indexOf(text, ch, (mask & 4) != 0 ? 0 : start, (mask & 8) != 0 ? false : flag);
    }

    public static int s(CharSequence text, String part, int start, boolean flag, int mask, Object marker) {
        return kotlin.text.StringsKt.indexOf(text, part, (mask & 4) != 0 ? 0 : start, (mask & 8) != 0 ? false : flag);
    }

    public static String w(String text, String part, String other, int mask, Object marker) {
        return kotlin.text.StringsKt.substringAfter(text, part, (mask & 4) != 0 ? text : other);
    }

    public static String y(String text, char ch, String other, int mask, Object marker) {
        return kotlin.text.StringsKt.substringAfter(text, ch, (mask & 4) != 0 ? text : other);
    }

    public static String B(String text, char ch, String other, int mask, Object marker) {
        return kotlin.text.StringsKt.substringBefore(text, ch, (mask & 4) != 0 ? text : other);
    }

    public static String C(String text, String part, String other, int mask, Object marker) {
        return kotlin.text.StringsKt.substringBefore(text, part, (mask & 4) != 0 ? text : other);
    }

    public static CharSequence D(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }
}
