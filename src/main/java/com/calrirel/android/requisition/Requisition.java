/*
 * Abstract requisition entity that is built either from a server JSON object or from a stored
 * cursor row. The JSON constructor reads required fields with getString and getInt, which throw
 * JSONException when a key is absent, and reads optional ones through JsonFields.optString. It
 * then builds the notes, expenses and sources lists, each tied to the requisition's entityId. The
 * cursor constructor reads scalar columns only, with enums stored as ordinals; the three-argument
 * form adds the child lists through the subclass load hooks.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.appstate.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Requisition extends Entity {

    public final String requisitionNumber;
    public final RequestorType requestorType;
    public final String requestorId;
    public final String requestorFirstName;
    public final String requestorLastName;
    public final String requestorEmail;
    public final String requestorMobilePhone;

    public final String recruiterId;
    public final String recruiterFirstName;
    public final String recruiterLastName;
    public final String recruiterEmail;
    public final String recruiterMobilePhone;
    public final Date openedDate;
    public final Date createdDate;
    public final Date closedDate;
    public final String jobTitle;
    public final String businessUnitName;
    public final RequisitionStatus status;
    public final int numPositions;
    public final int numFilled;
    public final int applicantCount;
    public final int candidateCount;
    public final EmpAnswer startAcceptingWhenOpen;
    public final EmpAnswer stopAcceptingWhenClosed;
    public final Date changedDate;

    /**
     * Holds the construction time for JSON-built objects; the cursor constructor replaces it with
     * the stored last-update value, which can be null.
     */
    public Date fetchedAt = new Date();

    /**
     * Not final: the two-argument cursor constructor leaves these three lists null, and the
     * SQLiteDatabase constructor fills them afterwards.
     */
    public List<RequisitionNote> notes;
    public List<RequisitionItem> expenses;
    public List<RequisitionLabel> sources;

    public Requisition(JSONObject json) throws JSONException {
        super(json);

        requisitionNumber = json.getString("RequisitionNumber");
        requestorType = RequestorType.parse(json.getString("RequestorType"));
        // Requestor details are read only for KNOWN (Internal); for the other two types all five
        // fields are null and those keys are never read.
        if (requestorType == RequestorType.KNOWN) {
            requestorId = json.getString("RequestorId");
            requestorFirstName = json.getString("RequestorFirstName");
            requestorLastName = json.getString("RequestorLastName");
            // For KNOWN requestors the id and both names are required, while email and phone are
            // optional.
            requestorEmail = JsonFields.optString(json, "RequestorEmail");
            requestorMobilePhone = JsonFields.optString(json, "RequestorMobilePhoneNumber");
        } else {
            requestorId = null;
            requestorFirstName = null;
            requestorLastName = null;
            requestorEmail = null;
            requestorMobilePhone = null;
        }

        recruiterId = json.getString("RecruiterId");
        recruiterFirstName = json.getString("RecruiterFirstName");
        recruiterLastName = json.getString("RecruiterLastName");
        recruiterEmail = JsonFields.optString(json, "RecruiterEmail");
        recruiterMobilePhone = JsonFields.optString(json, "RecruiterMobilePhoneNumber");

        // OpenedDate is parsed as a date only and the other three as date-times; each falls back
        // to the null default passed in.
        openedDate = DateHelper.parseDateOrDefault(JsonFields.optString(json, "OpenedDate"), null);
        createdDate = DateHelper.parseDateTimeOrDefault(JsonFields.optString(json, "CreatedDateTime"), null);
        closedDate = DateHelper.parseDateTimeOrDefault(JsonFields.optString(json, "ClosedDateTime"), null);
        changedDate = DateHelper.parseDateTimeOrDefault(JsonFields.optString(json, "ChangedDateTime"), null);

        jobTitle = json.getString("JobTitle");
        businessUnitName = json.getString("BusinessUnitName");
        status = RequisitionStatus.parse(json.getString("Status"));
        numPositions = json.getInt("NumPositions");
        numFilled = json.getInt("NumFilled");

        // Each value must be exactly Unanswered, No or Yes, otherwise EmpAnswer.parse throws
        // JSONException.
        startAcceptingWhenOpen = EmpAnswer.parse(json.getString("StartAcceptingWhenOpen"));
        stopAcceptingWhenClosed = EmpAnswer.parse(json.getString("StopAcceptingWhenClosed"));
        applicantCount = json.getInt("ApplicantCount");
        candidateCount = json.getInt("CandidateCount");

        notes = new ArrayList<>();
        // All three arrays are required, because getJSONArray throws when a key is missing; an
        // empty list must therefore arrive as [].
        JSONArray notesJson = json.getJSONArray("Notes");
        for (int i = 0, n = notesJson.length(); i < n; ++i) {
            // entityId comes from the Entity superclass, whose constructor has already run, and is
            // passed to each child as its parent id.
            notes.add(new RequisitionNote(notesJson.getJSONObject(i), entityId));
        }

        expenses = new ArrayList<>();
        JSONArray expenseJson = json.getJSONArray("Expenses");
        for (int i = 0, n = expenseJson.length(); i < n; ++i) {
            expenses.add(new RequisitionItem(expenseJson.getJSONObject(i), entityId));
        }

        sources = new ArrayList<>();
        JSONArray sourceJson = json.getJSONArray("Sources");
        for (int i = 0, n = sourceJson.length(); i < n; ++i) {
            sources.add(new RequisitionLabel(sourceJson.getJSONObject(i), entityId));
        }
    }

    public Requisition(Cursor cr, RequisitionCursor rc) {
        super(cr, rc);
        requisitionNumber = cr.getString(rc.requisitionNumber);
        // Enums are stored as ordinals, so reordering or inserting constants in RequestorType,
        // RequisitionStatus or EmpAnswer changes how existing rows decode; an out-of-range value
        // throws ArrayIndexOutOfBoundsException.
        requestorType = RequestorType.values()[cr.getInt(rc.requestorType)];
        requestorId = cr.getString(rc.requestorId);
        requestorFirstName = cr.getString(rc.requestorFirstName);
        requestorLastName = cr.getString(rc.requestorLastName);
        requestorEmail = cr.getString(rc.requestorEmail);
        requestorMobilePhone = cr.getString(rc.requestorMobileNumber);

        recruiterId = cr.getString(rc.recruiterId);
        recruiterFirstName = cr.getString(rc.recruiterFirstName);
        recruiterLastName = cr.getString(rc.recruiterLastName);
        recruiterEmail = cr.getString(rc.recruiterEmail);
        recruiterMobilePhone = cr.getString(rc.recruiterMobileNumber);
        // The cursor path parses with DateUtils rather than DateHelper; opened, created and closed
        // dates default to null.
        openedDate = DateUtils.parseDateOrDefault(cr.getString(rc.openedDate), null);
        createdDate = DateUtils.parseDateOrDefault(cr.getString(rc.createdDateTime), null);
        closedDate = DateUtils.parseDateOrDefault(cr.getString(rc.closedDateTime), null);
        jobTitle = cr.getString(rc.jobTitle);
        businessUnitName = cr.getString(rc.businessUnitName);
        status = RequisitionStatus.values()[cr.getInt(rc.status)];
        // numPositions is filled from the stored numOpen column.
        numPositions = cr.getInt(rc.numOpen);
        numFilled = cr.getInt(rc.numFilled);

        startAcceptingWhenOpen = EmpAnswer.values()[cr.getInt(rc.startAcceptingWhenOpen)];
        stopAcceptingWhenClosed = EmpAnswer.values()[cr.getInt(rc.stopAcceptingWhenClosed)];
        // Both values go through parseNullableDate, so a missing stored value can leave fetchedAt
        // null.
        fetchedAt = DateUtils.parseNullableDate(cr.getString(rc.lastUpdateDateTime));
        changedDate = DateUtils.parseNullableDate(cr.getString(rc.changedDateTime));

        applicantCount = cr.getInt(rc.applicantCount);
        candidateCount = cr.getInt(rc.candidateCount);
    }

    /**
     * Runs the scalar cursor constructor first so entityId is set, then loads each child list by
     * that id.
     */
    public Requisition(SQLiteDatabase db, Cursor cr, RequisitionCursor rc) {
        this(cr, rc);

        notes = loadNotes(db, entityId);
        expenses = loadExpenses(db, entityId);
        sources = loadSources(db, entityId);
    }

    /**
     * These hooks are called from a Requisition constructor before any subclass field initializer
     * or constructor body runs, so implementations may rely only on their arguments.
     */
    protected abstract List<RequisitionNote> loadNotes(SQLiteDatabase db, String requisitionId);

    protected abstract List<RequisitionItem> loadExpenses(SQLiteDatabase db, String requisitionId);

    protected abstract List<RequisitionLabel> loadSources(SQLiteDatabase db, String requisitionId);
}
