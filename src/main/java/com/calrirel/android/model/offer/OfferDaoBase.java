package com.calrirel.android.model.offer;

import com.calrirel.android.datamodel2.common.SelectionQuery;

/**
 * An abstract class that provides a method for selecting shift replacement requests.
 */
public abstract class OfferDaoBase<E extends ShiftOffer, T extends OfferTableBase<E>, C extends ShiftOfferColumns> extends SelectionQuery<E, T, C> {
    /**
     * Adds no behavior; it fixes the generic types and hands the table to SelectionQuery.
     */
    protected OfferDaoBase(T table) {
        super(table);
    }
}
