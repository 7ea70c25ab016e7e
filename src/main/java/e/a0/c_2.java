package e.a0;

import java.util.Iterator;
import java.util.List;

/**
 * Static forwarders only; each passes its argument unchanged to f_2 or h.
 */
public final class c_2 extends h {
	public static <T> b_2<T> a(Iterator<? extends T> iterator) {
		return f_2.a(iterator);
	}
	public static <T> List<T> d(b_2<? extends T> sequence) {
		return h.d(sequence);
	}
}
