package e;

public final class g extends i {
	/**
	 * Delegates straight to h.a and adds no behavior of its own.
	 */
	public static <T> f_2<T> a(e.w.b.a<? extends T> initializer) {
		return h.a(initializer);
	}
}
