/*
 * Helpers that turn int bit masks into text and enum constants into single-bit masks.
 */
package com.calrirel.android.logging;

public final class BitFlags {

	public static String toBitString(int value) {
		StringBuilder text = new StringBuilder("(");
		int curBit = 0;
		boolean first = true;
		// Unsigned shift ends the loop for negatives too; 5 gives "(0,2)", 0 gives "()".
		while (value != 0) {
			if ((value & 1) != 0) {
				if (first) {
					first = false;
				} else {
					text.append(',');
				}
				text.append(curBit);
			}
			curBit++;
			value >>>= 1;
		}
		text.append(')');
		return text.toString();
	}

	/**
	 * Ordinal 3 gives 8; ordinal 31 sets the sign bit, and ordinals from 32 up wrap because int
	 * shifts use only the low five bits.
	 */
	public static <E extends Enum<E>> int enumToBit(Enum<E> value) {
		int ordinal = value.ordinal();
		return 1 << ordinal;
	}

}
