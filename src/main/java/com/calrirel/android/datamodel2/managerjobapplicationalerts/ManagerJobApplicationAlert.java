/*
 * Models one job-application alert for a business unit, covering either any job or a list of job
 * ids. A new alert gets a random UUID as its entity id. An alert can also be rebuilt from a cursor
 * row, loading its job ids from the jobs link table, or from a Parcel. writeToParcel and the
 * Parcel constructor must read and write fields in the same order, and writeChildRows stores the
 * job ids as link rows after the base child rows.
 */
package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ManagerJobApplicationAlert extends Entity implements Parcelable  {

    public final String businessUnitId;
    /**
     * Kept exclusive with jobIds: setting it true empties the list, and setJobIds sets it false
     * whenever ids are given.
     */
    private boolean anyJobs;
    public final List<String> jobIds;

    public ManagerJobApplicationAlert(String businessUnitId) {
        super(UUID.randomUUID().toString());
        this.businessUnitId = businessUnitId;
        anyJobs = false;
        jobIds = new ArrayList<String>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(businessUnitId);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (anyJobs ? 1 : 0));
        dest.writeStringList(jobIds);
    }

    public static final Parcelable.Creator<ManagerJobApplicationAlert> CREATOR = new Parcelable.Creator<ManagerJobApplicationAlert>() {
        @Override
        public ManagerJobApplicationAlert createFromParcel(Parcel in) {
            return new ManagerJobApplicationAlert(in);
        }

        @Override
        public ManagerJobApplicationAlert[] newArray(int size) {
            return new ManagerJobApplicationAlert[size];
        }
    };

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        super.writeChildRows(db);
        ManagerJobApplicationAlertJobsTable.INSTANCE.insertLinks(db, entityId, jobIds);
    }

    public ManagerJobApplicationAlert(SQLiteDatabase db, Cursor cursor, AlertCursorColumns cursorCache) {
        super(cursor, cursorCache);
        businessUnitId = cursor.getString(cursorCache.businessUnitIdIndex);
        anyJobs = cursor.getInt(cursorCache.anyJobsIndex) != 0;
        jobIds = ManagerJobApplicationAlertJobsTable.INSTANCE.loadLinked(db, entityId);
    }

    protected ManagerJobApplicationAlert(Parcel in) {
        super(in);
        businessUnitId = in.readString();
        anyJobs = in.readByte() != 0;
        jobIds = new ArrayList<String>();
        in.readStringList(jobIds);
    }

    public boolean getAnyJobs() {
        return anyJobs;
    }

    /**
     * Setting false leaves the list as it is, so the caller must supply ids through setJobIds.
     */
    public void setAnyJobs(boolean anyJobs) {
        this.anyJobs = anyJobs;
        if (anyJobs) {
            jobIds.clear();
        }
    }

    public void setJobIds(Collection<String> jobIds) {
        this.jobIds.clear();
        // A null or empty collection means any job: setJobIds(emptyList) leaves jobIds empty and
        // anyJobs true.
        if (jobIds == null || jobIds.isEmpty()) {
            setAnyJobs(true);
        } else {
            anyJobs = false;
            this.jobIds.addAll(jobIds);
        }
    }
}
