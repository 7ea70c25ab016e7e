/*
 * Loads one shift offer and its responses for a detail view, serving the local cache and asking
 * the server for fresh data. A server refresh runs as a fetch task on the shared request queue,
 * and that task calls saveOffer to write the result into the repository and post a content change.
 * fetchEntity then reads the offer row and its responses back from the database, sorted by the
 * order and direction carried in the loader's arguments. Both sort settings are stored as enum
 * ordinals in a Bundle, so createArguments, the constructor and restoreArgs must use the same
 * keys.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.CachedLoader;
import com.calrirel.android.datamodel2.common.FillStatus;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshLoader;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.StatusSnapshot;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.logging.PmPreferences;

import java.net.HttpURLConnection;
import java.util.List;

public class ShiftOfferDetailLoader extends CachedLoader<ShiftOffer, ShiftOfferRepository, ShiftOfferResult> {
    /**
     * Chooses which columns lead the ORDER BY in queryResponses; sortDirection is appended after
     * every column.
     */
    private SortOrder sortOrder;
    private com.calrirel.android.datamodel2.common.SortOrder sortDirection;

    public enum SortOrder {
        BY_FIRST_LAST,
        BY_LAST_FIRST,
        BY_SCHEDULED_HOURS,
        BY_VOLUNTEER_DATE
    }

    public ShiftOfferDetailLoader(Context context, Bundle args) {
        super(context, args, ShiftOfferRepository.getInstance());

        // Values are stored as ordinals, so reordering or removing enum constants maps existing
        // arguments to a different sort. A missing key reads as 0, the first constant, and an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        sortOrder = SortOrder.values()[args.getInt("sort_order")];
        sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[args.getInt("sort_direction")];
    }

    public static Bundle createArguments(String offerId, SortOrder sortOrder, com.calrirel.android.datamodel2.common.SortOrder direction, boolean allowCachedResponse) {
        Bundle args = RefreshLoader.createArgs(offerId, allowCachedResponse);
        args.putInt("sort_order", sortOrder.ordinal());
        args.putInt("sort_direction", direction.ordinal());
        return args;
    }

    @Override
    public void restoreArgs(Bundle state) {
        super.restoreArgs(state);

        sortOrder = SortOrder.values()[state.getInt("sort_order")];
        sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[state.getInt("sort_direction")];
    }

    @Override
    public void refreshFromServer(String id, LoadReason reason) {
        ApiRequestQueue.getInstance().submit(new ShiftOfferFetchTask(id, reason, this));
    }

    @Override
    public ShiftOfferResult resultForReason(RefreshTrigger trigger) {
        // The placeholder result is a load in progress with an OK status, HTTP 200 and a retry
        // value of 0.
        return new ShiftOfferResult(LoadState.SERVER_LOAD_IN_PROGRESS, trigger, ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
    }

    /**
     * The fetch task calls this with the server result; a null offer still records that refresh
     * result in the repository.
     */
    public void saveOffer(RefreshResult refreshResult, ShiftOffer offer, LoadReason reason) {
        if (offer != null) {
            ShiftOfferWithResponsesMapper mapper = new ShiftOfferWithResponsesMapper();
            // The stored copy, including its responses, decides between replaceEntity and
            // replaceEntitySilently. Only a stored copy that differs takes replaceEntity; when
            // nothing is stored yet, or the copies are equal, the silent path runs. A plain
            // ShiftOffer never equals a stored ShiftOfferWithResponses, because that equals
            // requires the subclass.
            ShiftOfferWithResponses stored = mapper.findById(offer.getSelectorId());
            if (stored != null && !stored.equals(offer)) {
                repository.replaceEntity(refreshResult, offer, reason);
            } else {
                repository.replaceEntitySilently(refreshResult, offer, reason);
            }
        } else {
            repository.replaceEntity(refreshResult, null, reason);
        }
        // Posted after every branch, including the silent one, so the loader is told its content
        // changed.
        postOnContentChange();
    }

    /**
     * Builds an ORDER BY string whose first column comes from sortOrder, with the remaining
     * columns as tie-breakers, then has the response table run the query for this offer.
     */
    protected List<ShiftOfferResponse> queryResponses(SQLiteDatabase db, ShiftOffer offer) {
        String sortString = sortDirection.toString();
        String param = null;

        // For example, BY_LAST_FIRST with a direction that prints as ASC gives last name NOCASE
        // ASC, first name NOCASE ASC, response date ASC, scheduled minutes ASC; name columns use
        // COLLATE NOCASE so letter case does not split otherwise equal names.
        switch (sortOrder) {
            case BY_FIRST_LAST:
                param = com.calrirel.android.model.offer.ShiftOfferTable.firstNameColumn + " COLLATE NOCASE " + sortString + ", "
                        + com.calrirel.android.model.offer.ShiftOfferTable.lastNameColumn + " COLLATE NOCASE " + sortString + ", "
                        + com.calrirel.android.model.offer.ShiftOfferTable.responseDateColumn + " " + sortString + ", "
                        + ShiftOfferResponseSchema.scheduledMinutesColumn + " " + sortString;
                break;
            case BY_LAST_FIRST:
                param = com.calrirel.android.model.offer.ShiftOfferTable.lastNameColumn + " COLLATE NOCASE " + sortString + ", "
                        + com.calrirel.android.model.offer.ShiftOfferTable.firstNameColumn + " COLLATE NOCASE " + sortString + ", "
                        + com.calrirel.android.model.offer.ShiftOfferTable.responseDateColumn + " " + sortString + ", "
                        + ShiftOfferResponseSchema.scheduledMinutesColumn + " " + sortString;
                break;
            case BY_SCHEDULED_HOURS:
                param = ShiftOfferResponseSchema.scheduledMinutesColumn + " " + sortString + ", "
                        + com.calrirel.android.model.offer.ShiftOfferTable.responseDateColumn + ' ' + sortString + ", "
                        + (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST
                        ? com.calrirel.android.model.offer.ShiftOfferTable.firstNameColumn
                        : com.calrirel.android.model.offer.ShiftOfferTable.lastNameColumn)
                        + " COLLATE NOCASE " + sortString;
                break;
            case BY_VOLUNTEER_DATE:
                param = com.calrirel.android.model.offer.ShiftOfferTable.responseDateColumn + " " + sortString + ", "
                        + ShiftOfferResponseSchema.scheduledMinutesColumn + ' ' + sortString + ", "
                        + (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST
                        ? com.calrirel.android.model.offer.ShiftOfferTable.firstNameColumn
                        : com.calrirel.android.model.offer.ShiftOfferTable.lastNameColumn)
                        + " COLLATE NOCASE " + sortString;
                break;
        }

        ShiftOfferResponseTable responseTable = ShiftOfferResponseTable.getInstance();
        return responseTable.findByShiftOffer(db, offer, param);
    }

    @Override
    protected ShiftOfferResult fetchEntity(String objectId, RefreshTrigger reason) {
        StatusSnapshot status = repository.getRefreshController();
        SyncStatus result = new SyncStatus(status);
        FillStatus fillStatus = status.status;
        ShiftOfferResult dataResult = new ShiftOfferResult(result, reason);
        // The cache is read only when the repository reports it filled or in conflict; otherwise
        // the result carries just the sync status, with a null offer and null responses.
        if (fillStatus == FillStatus.FILLED || fillStatus == FillStatus.CONFLICT) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            try {
                // Queries the offer table directly by id, and only the first matching row is used.
                Cursor cursor = db.query("mgr_shift_offer", null, IdTable.idColumn + "=?", new String[]{objectId}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        // Column indexes are resolved from this cursor before the row is read.
                        ShiftOfferColumnIndexes indexes = ShiftOfferTable.getInstance().loadCache(cursor);
                        ShiftOffer offer = new ShiftOffer(cursor, indexes);
                        // Responses are queried while the database is still open, before the
                        // finally blocks close the cursor and the helper.
                        dataResult.responses = queryResponses(db, offer);
                        dataResult.offer = offer;
                    } else {
                        // When no row has this id, the result is marked not found instead of being
                        // left empty.
                        dataResult.setNotFound();
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                helper.close();
            }
        }

        return dataResult;
    }
}
