package e.a0;

import java.util.Iterator;
import java.util.List;

/**
 * Static forwarders only; each passes its argument unchanged to kotlin.sequences.SequencesKt.
 */
public final class c_2 {
	public static <T> kotlin.sequences.Sequence<T> a(Iterator<? extends T> iterator) {
		return kotlin.sequences.SequencesKt.asSequence(iterator);
	}
	public static <T> List<T> d(kotlin.sequences.Sequence<? extends T> sequence) {
		return kotlin.sequences.SequencesKt.toList(sequence);
	}
}
