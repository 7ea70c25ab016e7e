/*
 * Registers 26 columns with the IdTable parent in one fixed order, and writes a requisition's
 * fields into an insert statement in that same order. Binding starts after the indices the parent
 * uses. Enum values are stored as ordinals, dates and timestamps go through their own bind
 * methods, and contact details go through null-aware binds. RequisitionCursor reads rows back by
 * resolving the same column names.
 */
package com.calrirel.android.requisition;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.StringColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

/**
 * Columns shared by the requisition tables, and binding of a
 * {@link Requisition} to an insert statement. Some of the values may be null.
 */
public abstract class RequisitionTable<T extends Requisition> extends IdTable<T> {

  /**
   * bindValues binds in exactly this order, so a new column needs its bind at the matching
   * position in both places.
   */
  public RequisitionTable(String name) {
    super(name);

    addColumns(
        requisitionNumber,
        requestorType, requestorId, requestorFirstName, requestorLastName,
        requestorEmail, requestorMobileNumber,
        recruiterId, recruiterFirstName, recruiterLastName,
        recruiterEmail, recruiterMobileNumber,
        openedDate, createdDateTime, closedDateTime,
        jobTitle, businessUnitName,
        status, numOpen, numFilled,
        startAcceptingWhenOpen, stopAcceptingWhenClosed,
        lastUpdateDateTime, changedDateTime,
        applicantCount, candidateCount);
  }

  public static final PrefixedTextColumn requisitionNumber = new PrefixedTextColumn("requisition_number");
  public static final PrefixedTextColumn requestorId = new PrefixedTextColumn("requestor_id");
  public static final PrefixedTextColumn requestorFirstName = new PrefixedTextColumn("requestor_first_name");
  public static final PrefixedTextColumn requestorLastName = new PrefixedTextColumn("requestor_last_name");
  public static final PrefixedTextColumn requestorEmail = new PrefixedTextColumn("requestor_email");
  public static final PrefixedTextColumn requestorMobileNumber = new PrefixedTextColumn("requestor_mobile_number");
  public static final LongColumn requestorType = new LongColumn("requestor_type");
  public static final PrefixedTextColumn recruiterId = new PrefixedTextColumn("recruiter_id");
  public static final PrefixedTextColumn recruiterFirstName = new PrefixedTextColumn("recruiter_first_name");
  public static final PrefixedTextColumn recruiterLastName = new PrefixedTextColumn("recruiter_last_name");
  public static final PrefixedTextColumn recruiterEmail = new PrefixedTextColumn("recruiter_email");
  public static final PrefixedTextColumn recruiterMobileNumber = new PrefixedTextColumn("recruiter_mobile_number");
  /**
   * openedDate is a StringColumn filled through the date bind, while the created and closed times
   * are TextColumns filled through the timestamp bind.
   */
  public static final StringColumn openedDate = new StringColumn("opened_date");
  public static final TextColumn createdDateTime = new TextColumn("created_date_time");
  public static final TextColumn closedDateTime = new TextColumn("closed_date_time");
  public static final PrefixedTextColumn jobTitle = new PrefixedTextColumn("job_title");
  public static final PrefixedTextColumn businessUnitName = new PrefixedTextColumn("business_unit_name");
  /**
   * The status column and the two accepting columns receive enum ordinals from bindValues, so
   * their stored numbers shift if those enum constants are reordered.
   */
  public static final LongColumn status = new LongColumn("status");
  public static final LongColumn numOpen = new LongColumn("num_open");
  public static final LongColumn numFilled = new LongColumn("num_filled");
  public static final LongColumn startAcceptingWhenOpen = new LongColumn("start_accepting_when_open");
  public static final LongColumn stopAcceptingWhenClosed = new LongColumn("stop_accepting_when_closed");
  public static final TextColumn lastUpdateDateTime = new TextColumn("last_update_date_time");
  public static final TextColumn changedDateTime = new TextColumn("changed_date_time");
  public static final LongColumn applicantCount = new LongColumn("applicant_count");
  public static final LongColumn candidateCount = new LongColumn("candidate_count");

  @Override
  public int bindValues(SQLiteStatement stmt, T entity) {
    // Each bind post-increments the index, starting from the value the parent returns. If the
    // parent returns 2, requisitionNumber goes to 2 and candidateCount to 27, and 28 is returned
    // for a subclass to continue from.
    int columnNum = super.bindValues(stmt, entity);

    // SQLiteStatement.bindString rejects null, so requisitionNumber, jobTitle and businessUnitName
    // must be set, unlike the contact fields bound through bindNullableString.
    stmt.bindString(columnNum++, entity.requisitionNumber);
    stmt.bindLong(columnNum++, entity.requestorType.ordinal());
    bindNullableString(stmt, columnNum++, entity.requestorId);
    bindNullableString(stmt, columnNum++, entity.requestorFirstName);
    bindNullableString(stmt, columnNum++, entity.requestorLastName);
    bindNullableString(stmt, columnNum++, entity.requestorEmail);
    // The entity's mobile phone fields fill the mobile number columns.
    bindNullableString(stmt, columnNum++, entity.requestorMobilePhone);
    bindNullableString(stmt, columnNum++, entity.recruiterId);
    bindNullableString(stmt, columnNum++, entity.recruiterFirstName);
    bindNullableString(stmt, columnNum++, entity.recruiterLastName);
    bindNullableString(stmt, columnNum++, entity.recruiterEmail);
    bindNullableString(stmt, columnNum++, entity.recruiterMobilePhone);
    bindNullableDate(stmt, columnNum++, entity.openedDate);
    bindNullableTimestamp(stmt, columnNum++, entity.createdDate);
    bindNullableTimestamp(stmt, columnNum++, entity.closedDate);
    stmt.bindString(columnNum++, entity.jobTitle);
    stmt.bindString(columnNum++, entity.businessUnitName);
    stmt.bindLong(columnNum++, entity.status.ordinal());
    // numPositions fills the numOpen column.
    stmt.bindLong(columnNum++, entity.numPositions);
    stmt.bindLong(columnNum++, entity.numFilled);
    stmt.bindLong(columnNum++, entity.startAcceptingWhenOpen.ordinal());
    stmt.bindLong(columnNum++, entity.stopAcceptingWhenClosed.ordinal());
    // fetchedAt fills lastUpdateDateTime. Both timestamps here use the non-null bind, unlike the
    // created and closed dates.
    bindTimestamp(stmt, columnNum++, entity.fetchedAt);
    bindTimestamp(stmt, columnNum++, entity.changedDate);
    stmt.bindLong(columnNum++, entity.applicantCount);
    stmt.bindLong(columnNum++, entity.candidateCount);

    return columnNum;
  }
}
