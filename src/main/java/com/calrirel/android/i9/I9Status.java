/*
 * Lists the I9 status flags and maps sets of them to and from an int mask in which each constant
 * owns bit 1 << ordinal, so the order of the constants fixes the meaning of stored masks.
 */
package com.calrirel.android.i9;

import java.util.EnumSet;

public enum I9Status
{
	OVERDUE,
	WAITING_FOR_EMPLOYEE,
	WAITING_FOR_EMPLOYER,
	ACTIVE_E_VERIFY_CASE,
	COMPLETE,
	WAITING_FOR_AUDITOR,
	EXPIRING_WORK_DOCUMENTATION,
	WAITING_FOR_SSN,
	REVERIFICATION_DUE;
	
	/**
	 * {OVERDUE, COMPLETE} gives 1 | 16 = 17.
	 */
	public static int toMask(Iterable<I9Status> status)
	{
		int mask = 0;
		for (I9Status item : status)
			mask |= 1 << item.ordinal();
		return mask;
	}
	
	public static EnumSet<I9Status> fromMask(int mask)
	{
		EnumSet<I9Status> status = EnumSet.noneOf(I9Status.class);
		// Shifts right until no bits remain, adding the constant for each set bit. Only bits 0 to
		// 8 map to constants.
		for (int i=0; mask != 0; mask >>= 1, ++i)
			if ((mask & 1) != 0)
				status.add(values()[i]);
		return status;
	}
	
	public int getMask()
	{
		return 1 << ordinal();
	}
}
