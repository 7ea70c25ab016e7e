package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.TimedEntity;
import com.calrirel.android.applicantnotes.ApplicantNote;
import com.calrirel.android.applicantnotes.ApplicantNoteDao;
import com.calrirel.android.applicantnotes.ApplicantNoteTable;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.workhistory.WorkHistoryDao;
import com.calrirel.android.workhistory.WorkHistoryItem;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job application with applicant details, jobs, availabilities, notes and work history. It is built from
 * JSON or from a cursor together with its child rows.
 */
public class JobApplication extends TimedEntity {
    public final String personId;
    public final String firstName;
    public final String lastName;
    public final String homePhoneNumber;
    public final String mobilePhoneNumber;
    public final String email;
    public final boolean hired;
    public final AuthorType applicationStatus;
    public final String resumeId;
    public final String resumeFileName;
    public final Date submittedDate;
    public final AttitudeScore attitudeScore;
    /**
     * Bit flag for the tax credit status: 1 shifted left by the status value (0 to 5).
     */
    public final int taxCreditStatus;
    public final List<ManagerJobApplicationJob> jobs;
    public final boolean availableAllWeek;
    public final boolean viewed;
    public final List<Availability> availabilities;
    /**
     * notes holds ApplicantNote items and workHistory holds WorkHistoryItem items. Both are non-null
     * after either constructor.
     */
    public List<ApplicantNote> notes;
    public List<WorkHistoryItem> workHistory;

    public JobApplication(final JSONObject json) throws JSONException {
        super(json);
        personId = json.getString("PersonId");
        firstName = json.getString("FirstName");
        lastName = json.getString("LastName");
        // Contact and resume fields are optional. Name, status, hired, date, tax credit status and
        // the lists are required, and their getters throw JSONException when missing.
        homePhoneNumber = JsonFields.optNonEmptyString(json, "HomePhoneNumber");
        mobilePhoneNumber = JsonFields.optNonEmptyString(json, "MobilePhoneNumber");
        email = JsonFields.optNonEmptyString(json, "Email");
        hired = json.getBoolean("IsHired");
        String statusDescription = json.getString("Status");
        applicationStatus = AuthorType.parse(statusDescription);
        resumeId = JsonFields.optNonEmptyString(json, "ResumeId");
        resumeFileName = JsonFields.optNonEmptyString(json, "ResumeFileName");

        submittedDate = DateHelper.parseJsonDateTime(json.getString("SubmittedDateTime"));
        attitudeScore = new AttitudeScore(json, "AttitudeScore");
        // Stored as the bit flag, not the raw status; status 2 gives 4. The cursor constructor
        // reads the stored flag back unchanged.
        taxCreditStatus = TaxCreditStatusFlags.toBitFlag(json.getInt("TaxCreditStatus"));
        // Either key name may carry the viewed flag.
        final String viewedLabel = json.has("IsViewed") ?  "IsViewed" : "Viewed";
        viewed = json.getBoolean(viewedLabel);

        jobs = new ArrayList<>();
        JSONArray jobsJson = json.getJSONArray("Jobs");
        int length = jobsJson.length();
        for (int i = 0; i < length; i++) {
            // Each job and availability is tied to this application's entityId, which the parent
            // constructor sets.
            jobs.add(new ManagerJobApplicationJob(jobsJson.getJSONObject(i), entityId));
        }
        availableAllWeek = json.getBoolean("IsAvailableAllWeek");
        availabilities = new ArrayList<>();
        JSONArray availabilitiesJson = json.getJSONArray("Availabilities");
        length = availabilitiesJson.length();
        for (int i = 0; i < length; i++) {
            availabilities.add(new Availability(availabilitiesJson.getJSONObject(i), entityId));
        }
        // The JSON carries no notes or work history, so both start empty.
        notes = new ArrayList<>();
        this.workHistory = new ArrayList<>();
        // Availabilities sort by start, end, then name; jobs sort by TITLE_COMPARATOR.
        Collections.sort(this.availabilities, TimeSlot.timeOrder);
        Collections.sort(this.jobs, ManagerJobApplicationJob.TITLE_COMPARATOR);
    }

    /**
     * Also stores the jobs and availabilities in their tables.
     * @param database Writable database.
     */
    @Override
    public void writeChildRows(final SQLiteDatabase database) {
        // Jobs and availabilities are inserted after super.writeChildRows. Notes and work history are not
        // written here.
        super.writeChildRows(database);
        ManagerJobApplicationJobTable.INSTANCE.upsertAll(database, jobs);
        ManagerJobApplicationAvailabilityTable.INSTANCE.upsertAll(database, availabilities);
    }

    public boolean isUnavailable() {
        // True only when the applicant is not available all week and has no availability slots.
        return !availableAllWeek && availabilities.isEmpty();
    }

    public JobApplication(final SQLiteDatabase database, final Cursor cursor,
                          final ManagerJobApplicationAvailabilityColumns cache) {
        super(cursor, cache);
        personId = cursor.getString(cache.personIdColumn);
        firstName = cursor.getString(cache.firstNameColumn);
        lastName = cursor.getString(cache.lastNameColumn);
        homePhoneNumber = cursor.getString(cache.homePhoneColumn);
        mobilePhoneNumber = cursor.getString(cache.mobilePhoneColumn);
        email = cursor.getString(cache.emailColumn);
        hired = cursor.getInt(cache.isAlreadyHiredColumn) != 0;
        // Status is stored as an AuthorType ordinal. Reordering AuthorType changes how stored rows
        // read back, and an ordinal outside the enum throws.
        applicationStatus = AuthorType.values()[cursor.getInt(cache.statusColumn)];
        resumeId = cursor.getString(cache.resumeIdColumn);
        resumeFileName = cursor.getString(cache.resumeFilenameColumn);
        submittedDate = DateHelper.parseSqlDate(cursor.getString(cache.submittedDateTimeColumn));

        attitudeScore = new AttitudeScore(cursor, cache.attitudeScoreColumn);
        // Already a bit flag in the table, so it does not go through toBitFlag again.
        taxCreditStatus = cursor.getInt(cache.taxCreditStatusColumn);
        viewed = cursor.getInt(cache.isViewedColumn) != 0;
        // Jobs come back sorted by title ignoring case in SQL rather than by TITLE_COMPARATOR.
        jobs = ManagerJobApplicationJobTable.INSTANCE.queryJobs(
                database, ManagerJobApplicationJobBinder.JOB_TITLE + " COLLATE NOCASE ASC", entityId);

        availableAllWeek = cursor.getInt(cache.isAvailableAllWeekColumn) != 0;
        availabilities = ManagerJobApplicationAvailabilityTable.INSTANCE
                .queryAvailability(database, null, entityId);
        // Notes load newest first only when the load state is COMPLETE; otherwise the list is
        // empty but not null.
        if (status.phase == LoadState.COMPLETE) {
            notes = ApplicantNoteDao.INSTANCE.queryNotes(
                database,
                ApplicantNoteTable.createdDateTimeColumn.name + " DESC",
                entityId);
        } else {
            notes = new ArrayList<>();
        }
        workHistory = WorkHistoryDao.INSTANCE.queryAll(database, null, entityId);
        // Availabilities are queried without an order and sorted in memory. Work history is sorted by
        // DATE_ORDER.
        Collections.sort(this.availabilities, TimeSlot.timeOrder);
        Collections.sort(this.workHistory, WorkHistoryItem.DATE_ORDER);
    }
}
