package com.calrirel.android.model.offer;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

/**
 * A database table containing shifts that have been advertised via the service.
 */
abstract public class OfferRecordsBase<T extends Shift> extends EntityTable<T, CursorColumns> {

    /**
     * BaseOfferDao takes one of these as its store, linked to an offer table.
     */
    protected OfferRecordsBase(String uniqueKey, OfferTableBase<?> table) {
        super(uniqueKey, table);
    }
}
