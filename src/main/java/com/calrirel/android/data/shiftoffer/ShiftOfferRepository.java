/*
 * Keeps the locally stored shift offers current by finding offers by id, deleting offers whose
 * status and dates put them past their life, and reporting the oldest date still due for pruning.
 * Static SQL fragments built from ShiftTable columns and ShiftOfferStatus ordinals are combined in
 * readLastPruned and expire. The singleton is created lazily and is opened and loaded before it is
 * handed out. Refresh queuing is handed to NotificationRepository, and startServerRefresh returns
 * null.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.model.offer.BaseOfferDao;
import com.calrirel.android.model.offer.ShiftTable;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.NonSelectorRepository;
import com.calrirel.android.datamodel2.common.PrunableTable;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SyncListener;
import com.calrirel.android.datamodel2.common.TimerReceiver;

import java.util.Date;

public final class ShiftOfferRepository extends BaseOfferDao<ShiftOffer> implements PrunableTable, SyncListener, NonSelectorRepository<ShiftOffer> {
    /**
     * Each fragment is wrapped in parentheses so it can be joined with bare AND and OR. Status
     * values are enum ordinals, so stored statuses must follow the declaration order of
     * ShiftOfferStatus.
     */
    private static final String offeredClause = "(" + ShiftOfferTable.isOfferedColumn + "=1)";
    private static final String openClause = "(" + ShiftTable.STATUS + "=" + ShiftOfferStatus.OPEN.ordinal() + ")";
    private static final String rescindedClause = "(" + ShiftTable.STATUS + "=" + ShiftOfferStatus.RESCINDED.ordinal() + ")";
    private static final String invalidatedClause = "(" + ShiftTable.STATUS + "=" + ShiftOfferStatus.INVALIDATED.ordinal() + ")";
    private static final String approvedClause = "(" + ShiftTable.STATUS + "=" + ShiftOfferStatus.APPROVED.ordinal() + ")";

    /**
     * Each fragment holds one ? placeholder, which expire binds to the current time.
     */
    private static final String expiresBeforeClause = "(" + ShiftTable.SHIFT_START_DATE + "<=?)";
    private static final String pruneBeforeClause = "(" + ShiftTable.SHIFT_END_DATE + "<=?)";

    /**
     * Takes the earliest start date among open or rescinded offers and the earliest end date among
     * approved or invalidated ones, and returns the earlier of the two. Example: a start minimum
     * on day 5 and an end minimum on day 2 give day 2. If one query yields null the other is
     * returned, and if both are null the result is null.
     */
    @Override
    public Date readLastPruned(SQLiteDatabase db) {
        Date startDate = queryDate(db,
                "SELECT MIN(" + ShiftTable.SHIFT_START_DATE + ") AS as_date " +
                        "FROM " + store.getTableName() + " " +
                        "WHERE " + openClause + "OR" + rescindedClause + ";");
        Date endDate = queryDate(db,
                "SELECT MIN(" + ShiftTable.SHIFT_END_DATE + ") AS as_date " +
                        "FROM " + store.getTableName() + " " +
                        "WHERE " + approvedClause + "OR" + invalidatedClause + ";");

        // Equal dates fall to endDate, which holds the same value.
        return startDate == null ? endDate :
                (endDate == null || startDate.before(endDate)) ? startDate : endDate;
    }

    private static ShiftOfferRepository instance = null;

    private ShiftOfferRepository() {super(ShiftOfferDao.getInstance());}

    /**
     * Created on the first call; the repository is opened and loaded through
     * EntityRepository.openAndLoad before it is stored and returned.
     */
    public static ShiftOfferRepository getInstance() {
        if (instance == null) {
            ShiftOfferRepository repo = new ShiftOfferRepository();
            EntityRepository.openAndLoad(repo);
            instance = repo;
        }
        return instance;
    }

    /**
     * Returns the offer whose id column equals id, or null if there is none. The cursor is closed
     * in finally, and the column indexes come from the DAO's cached ShiftOfferColumns.
     */
    public static ShiftOffer findById(final String id) {
        return DatabaseHelper.queryDatabase(new DatabaseHelper.DatabaseReader<ShiftOffer>() {
            @Override
            public ShiftOffer read(SQLiteDatabase db) {
                Cursor cursorA = db.query("emp_shift_offer", null,
                        IdTable.idColumn + "=?", new String[]{id}, null, null, null);
                try {
                    if (!cursorA.moveToFirst())
                        return null;
                    ShiftOfferColumns columns = ShiftOfferDao.getInstance().loadCache(cursorA);
                    return new ShiftOffer(cursorA, columns);
                } finally {
                    cursorA.close();
                }
            }
        });
    }

    @Override
    public String getName() {
        return "EmpShiftOfferRepository";
    }

    @Override
    public String getPruneDateQuery() {
        // Throws, so callers must not ask this repository for getPruneDateQuery.
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public boolean isUserScoped() {
        return true;
    }

    /**
     * Uses the EmployeeShiftOfferExpire timer action, while getExpireTimer uses
     * EmployeeShiftOfferPrune.
     */
    @Override
    public RefreshTimer getRefreshTimer(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeShiftOfferExpire);
    }

    @Override
    public void onLoaded(LoadReason loadReason, String logTag, boolean forceLoad) {startRefresh(loadReason, logTag, true, forceLoad);}

    /**
     * Deletes rows in any of four cases: open or invalidated offers whose shift has started,
     * rescinded offers that are offered or have started, and approved offers whose shift has
     * ended. Example: an approved offer that started an hour ago but ends tomorrow is kept, while
     * a rescinded offer with is_offered=1 is removed whatever its dates.
     */
    @Override
    public int expire(SQLiteDatabase db, RefreshTrigger trigger) {
        String now = DateUtils.formatDateTimeValue(new Date());
        String clause = "(" + openClause + "AND" + expiresBeforeClause + ")" +
                "OR" +
                "(" + rescindedClause + "AND(" + offeredClause + "OR" + expiresBeforeClause + "))" +
                "OR" +
                "(" + invalidatedClause + "AND" + expiresBeforeClause + ")" +
                "OR" +
                "(" + approvedClause + "AND" + pruneBeforeClause + ")";
        // The clause has four ? placeholders, one for each date comparison in order, so now is
        // passed four times; adding a comparison needs another argument.
        return deleteWhere(db, trigger, clause, now, now, now, now);
    }

    @Override
    public LoginFlow queueRefresh(LoadReason loadReason, String logTag, boolean forceLoad) {
        // Refresh requests are queued through NotificationRepository.
        return NotificationRepository.getInstance().queueRefresh(loadReason, logTag, forceLoad);
    }

    @Override
    public LoginFlow startServerRefresh(LoadReason loadReason, boolean forceLoad, boolean initial) {
        return null;
    }

    @Override
    public RefreshTimer getExpireTimer(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeShiftOfferPrune);
    }
}
