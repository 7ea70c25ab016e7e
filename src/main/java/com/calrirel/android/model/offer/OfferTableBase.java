package com.calrirel.android.model.offer;

import com.calrirel.android.datamodel2.common.CompositeTable;
import com.calrirel.android.datamodel2.common.CursorColumns;

/**
 * The abstract table definition for all shift replacement requests.
 */
abstract public class OfferTableBase<E extends ShiftOffer> extends CompositeTable<E, CursorColumns> {
    /**
     * Common base for offer tables; OfferDaoBase bounds its table type by it.
     */
    protected OfferTableBase( String uniqueKey ) {
        super(uniqueKey);
    }
}
