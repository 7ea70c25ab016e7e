package e;

public final class g {
	/**
	 * Delegates straight to kotlin.LazyKt.lazy and adds no behavior of its own.
	 */
	public static <T> kotlin.Lazy<T> a(kotlin.jvm.functions.Function0<? extends T> initializer) {
		return kotlin.LazyKt.lazy(initializer);
	}
}
