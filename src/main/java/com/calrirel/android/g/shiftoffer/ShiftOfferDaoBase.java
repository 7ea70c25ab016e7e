/*
 * Binds the generic shift table accessor to the shift offer table and leaves the concrete row type
 * T to subclasses, such as the mapper that reads offers with responses.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.model.offer.ShiftTableBase;

public abstract class ShiftOfferDaoBase<T extends ShiftOffer> extends ShiftTableBase<T, ShiftOffer, ShiftOfferTable> {
    protected ShiftOfferDaoBase(ShiftOfferTable table) {
        super(table);
    }
}
