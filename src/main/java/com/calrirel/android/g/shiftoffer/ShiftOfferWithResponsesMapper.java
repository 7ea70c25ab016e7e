/*
 * Reads offer rows together with their responses, which the detail loader uses for its change
 * check. For each row it resolves column indexes from the cursor and then loads that offer's
 * responses.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ShiftOfferWithResponsesMapper extends ShiftOfferDaoBase<ShiftOfferWithResponses> {
    protected ShiftOfferWithResponsesMapper() {
        super(ShiftOfferTable.getInstance());
    }

    @Override
    public ShiftOfferWithResponses readRow(SQLiteDatabase db, Cursor cursor) {
        ShiftOfferColumnIndexes columnIndexes = table.loadCache(cursor);

        return new ShiftOfferWithResponses(db, cursor, columnIndexes);
    }
}
