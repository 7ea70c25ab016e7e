/*
 * Loads one shift offer and its first stored response from the local database into a
 * ShiftOfferDetail, tagged with the repository's current sync status and the given trigger.
 */
package com.calrirel.android.data.shiftoffer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class ShiftOfferDetailLoader extends RepositoryLoader<ShiftOffer, ShiftOfferRepository, ShiftOfferDetail> {
    public ShiftOfferDetailLoader(Context context, Bundle args) {super(context, args, ShiftOfferRepository.getInstance());}

    @Override
    protected ShiftOfferDetail fetchEntity(String key, RefreshTrigger trigger) {
        SyncStatus loadState = repository.getLoadState();
        final ShiftOfferDetail r = new ShiftOfferDetail(loadState, trigger);

        // Looks up the loader's entityId; findById gives null when no row matches, which leads to
        // setNotFound below.
        final ShiftOffer parent = ShiftOfferRepository.findById(entityId);
        if (parent != null) {
            r.offer = parent;
            r.response = DatabaseHelper.queryDatabase(new DatabaseHelper.DatabaseReader<ShiftOfferResponse>() {
                @Override
                public ShiftOfferResponse read(SQLiteDatabase db) {
                    // A null orderBy leaves the row order to SQLite, so with two stored responses
                    // whichever comes back first is kept; with none the response is null.
                    List<ShiftOfferResponse> responses = ShiftOfferResponseDao.getInstance().queryResponses(db, parent, null);
                    return !responses.isEmpty() ? responses.get(0) : null;
                }
            });
        } else {
            r.setNotFound();
        }
        return r;
    }
}
