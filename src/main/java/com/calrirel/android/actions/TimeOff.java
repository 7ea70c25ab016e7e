/*
 * Holds one time off request with its start and end, business unit, status and the employee's and
 * manager's notes. It is built either from a server JSON object or from a row of the local table,
 * and the row is read through the column indexes cached in TimeOffColumns. TimeOffTable writes the
 * same fields back to that table. All fields are final, so an instance does not change once built,
 * and getTimeZone resolves its zone through MeRepository by business unit ID.
 */
package com.calrirel.android.actions;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOff extends Entity {
    
    public final Date startDate;

    public final Date endDate;

    public final String businessUnitId;

    public final String businessUnitName;

    public final RequestStatus status;

    public final String note;
    
    public final String managerNote;
    
    /**
     * getString and getInt throw JSONException when a key is absent, so the dates, the business
     * unit fields and the status are required; the two notes are optional and are read through
     * optNonEmptyString.
     */
    public TimeOff(JSONObject data) throws JSONException {
        super(data);
        startDate = DateHelper.parseJsonDateTime(data.getString("StartDateTime"));
        endDate = DateHelper.parseJsonDateTime(data.getString("EndDateTime"));
        businessUnitName = data.getString("BusinessUnitName");
        businessUnitId = data.getString("BusinessUnitId");
        status = RequestStatus.fromValue(data.getInt("Status"));
        note = JsonFields.optNonEmptyString(data, "Note");
        managerNote = JsonFields.optNonEmptyString(data, "ManagerResponseNote");
    }
    
    public TimeOff(Cursor cursor, TimeOffColumns columns) {
        super(cursor, columns);
        startDate = DateUtils.parseNullableDate(cursor.getString(columns.startDateIndex));
        endDate = DateUtils.parseNullableDate(cursor.getString(columns.endDateIndex));
        businessUnitId = cursor.getString(columns.businessUnitIdIndex);
        businessUnitName = cursor.getString(columns.businessUnitNameIndex);
        // The status column holds the enum ordinal, as TimeOffTable.bindValues writes it, so the
        // order of the RequestStatus constants must not change while rows are stored.
        status = RequestStatus.values()[cursor.getInt(columns.statusIndex)];
        note = cursor.getString(columns.employeeNoteIndex);
        managerNote = cursor.getString(columns.managerNoteIndex);
    }
    
    public TimeZone getTimeZone() {
        return MeRepository.getInstance().getTimeZone(getBusinessUnitId());
    }

    public String getBusinessUnitId() {
        return businessUnitId;
    }

    public String getBusinessUnitName() {
        return businessUnitName;
    }

    public String getNote() {
        return note;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getManagerNote() {
        return managerNote;
    }

    public Date getStartDate() {
        return startDate;
    }

    public RequestStatus getStatus() {
        return status;
    }
    
    public boolean isPending() {
        return status == RequestStatus.Pending;
    }
}
