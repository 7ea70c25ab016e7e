package e.b0;

/**
 * Every method forwards its arguments unchanged and in the same order to k, l or m, and returns
 * that result without extra checks or defaults.
 */
public final class c_2 extends o {
	public static Integer a(String text) {
		return k.a(text);
	}

	public static Long c(String text) {
		return k.c(text);
	}

	public static boolean g(String text, String part, boolean flag, int mask, Object marker) {
		return l.g(text, part, flag, mask, marker);
	}

    public static int m(CharSequence text, char ch, int start, boolean flag, int mask, Object marker) {
        // No variable here is named m, so m.m resolves to the static method of class m, not to
        // this method.
        return m.m(text, ch, start, flag, mask, marker);
    }

    public static int s(CharSequence text, String part, int start, boolean flag, int mask, Object marker) {
        return m.s(text, part, start, flag, mask, marker);
    }

    public static String w(String text, String part, String other, int mask, Object marker) {
        return m.w(text, part, other, mask, marker);
    }

    public static String y(String text, char ch, String other, int mask, Object marker) {
        return m.y(text, ch, other, mask, marker);
    }

    public static String B(String text, char ch, String other, int mask, Object marker) {
        return m.B(text, ch, other, mask, marker);
    }

    public static String C(String text, String part, String other, int mask, Object marker) {
        return m.C(text, part, other, mask, marker);
    }

    public static CharSequence D(CharSequence text) {
        return m.D(text);
    }
}
