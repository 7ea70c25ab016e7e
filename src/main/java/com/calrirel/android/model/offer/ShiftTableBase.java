package com.calrirel.android.model.offer;

import com.calrirel.android.datamodel2.common.EntityFinder;

/**
 * Base class for entity finders to retrieve shift data
 */
public abstract class ShiftTableBase<
E extends Shift,
TE extends Shift,
T extends OfferRecordsBase<TE>>
extends EntityFinder<E, TE, T> {

    /**
     * Hands the shift data table to EntityFinder.
     */
    protected ShiftTableBase(T table) {
        super(table);
    }
}
