/*
 * Repository base for shifts received from the server, typed by a shift subtype and backed by the
 * OfferRecordsBase store given to its constructor. Each shift that arrives through filterEntities,
 * replaceEntity or replaceEntitySilently gets its start day and submitted day written as
 * year-month-day text. These use the time zone that MeRepository reports for the shift's business
 * unit. prune flags shifts whose start has passed as expired. getRequestKey builds SQL for the
 * earliest start among unexpired shifts whose status equals OPEN's ordinal.
 */
package com.calrirel.android.model.offer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.ExpirableTable;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.notifications.ShiftOfferStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A table that contains shifts that have been received from the server.
 */
abstract public class BaseOfferDao<T extends Shift> extends SelectorRepositoryBase<T, Business2> implements ExpirableTable {
    /**
     * prune compares this column as text against the current time formatted by
     * DateUtils.formatDateTimeValue, so stored values must use that same format for the comparison
     * to give the right rows.
     */
    public static final String startDateColumn = ShiftTable.SHIFT_START_DATE.name;

    protected BaseOfferDao(OfferRecordsBase<T> store) {
        super(store);
    }


    @Override
    protected void onReplaced(RefreshResult refreshResult, RefreshTrigger trigger) {
        // Runs after the store has been replaced and marks data for this trigger as filled.
        refreshController.markFilled(trigger);
    }

    public int prune(SQLiteDatabase txn, RefreshTrigger trigger) {
        ContentValues values = new ContentValues();
        // flag shifts that have already started as expired
        values.put(ShiftTable.EXPIRED.name, 1);
        // Rows already flagged are left out, so only shifts that are still unexpired and whose
        // start is at or before now get rewritten.
        String where = "(" + startDateColumn + "<=?) AND (" + ShiftTable.EXPIRED + " == '0')";
        return updateWhere(txn, trigger, values, where, DateUtils.formatDateTimeValue(new Date()));
    }

    @Override
    protected List<T> filterEntities(List<T> entities, Date serverTime) {
        // businessUnitId starts as null, so the first shift never matches it and always creates a
        // Calendar.
        String businessUnitId = null;
        Calendar calendar = null;
        for (T s : entities) {
            // get the timezone for the shift from the business unit information
            if (!s.getBusinessUnitId().equals(businessUnitId)) {
                // The calendar is rebuilt only when the business unit differs from the previous
                // shift's, so the time zone is looked up once per run of equal ids. For example,
                // units A, A, B need two lookups, while A, B, A need three.
                businessUnitId = s.getBusinessUnitId();
                calendar = Calendar.getInstance(MeRepository.getInstance().getTimeZone(businessUnitId));
            }

            // store the date in local time for UI elements
            calendar.setTime(s.getShiftStart());
            s.setShiftStartDayLocal(DateHelper.formatYmd(calendar));
            calendar.setTime(s.getCreatedDate());
            s.setSubmittedDayLocal(DateHelper.formatYmd(calendar));
        }

        // The same list comes back with its shifts changed in place; no entries are removed.
        return entities;
    }


    /**
     * Only builds the SQL text; nothing is run here. EXPIRED is matched against '0' and STATUS
     * against the OPEN ordinal, quoted as text.
     */
    public String getRequestKey() {
        return "SELECT MIN(" + startDateColumn + ") AS as_date FROM " + store.getTableName() + " WHERE (" + ShiftTable.EXPIRED + " == '0') AND (" + ShiftTable.STATUS
                + " == '" + ShiftOfferStatus.OPEN.ordinal() + "');";
    }


    @Override
    public void replaceEntity(RefreshResult result, T entity, LoadReason loadReason) {
        // The shift is converted to local day fields before the base class stores it.
        super.replaceEntity(result, toLocalTime(entity), loadReason);
    }


    /*
     * Make dates relative to the local time zone of the organization.
     */
    public T toLocalTime(T s) {
        // A null shift is returned unchanged, with no time zone lookup.
        if (s != null) {
            // Unlike filterEntities, each call creates a fresh Calendar for the shift's own
            // business unit.
            Calendar calendar = Calendar.getInstance(MeRepository.getInstance().getTimeZone(s.getBusinessUnitId()));
            calendar.setTime(s.getShiftStart());
            s.setShiftStartDayLocal(DateHelper.formatYmd(calendar));
            calendar.setTime(s.getCreatedDate());
            s.setSubmittedDayLocal(DateHelper.formatYmd(calendar));
        }
        return s;
    }


    @Override
    public void replaceEntitySilently(RefreshResult result, T entity, LoadReason loadReason) {
        // Applies the same local-day conversion as replaceEntity, then hands the shift to the
        // silent path.
        super.replaceEntitySilently(result, toLocalTime(entity), loadReason);
    }
}
