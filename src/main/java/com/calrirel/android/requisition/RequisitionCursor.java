/*
 * Resolves the position of each requisition column in a query result once, so that rows can be
 * read by index rather than by name. The constructor looks up each name through the static column
 * definitions of RequisitionTable and stores the result in a matching final field. Code reading a
 * row then passes these fields to the cursor's getters. The CursorColumns parent receives the
 * cursor before any of these lookups run.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class RequisitionCursor extends CursorColumns {

  /**
   * getColumnIndex returns -1 for a column the query did not select. A projection that leaves out
   * a column therefore leaves that field at -1, which is not a valid column position for later
   * reads.
   */
  public RequisitionCursor(Cursor cursor) {
    super(cursor);

    // The indices depend only on the projection, not on the current row. One instance can serve
    // every row of this cursor, but not a cursor with a different column set.
    requisitionNumber = cursor.getColumnIndex(RequisitionTable.requisitionNumber.name);
    requestorId = cursor.getColumnIndex(RequisitionTable.requestorId.name);
    requestorFirstName = cursor.getColumnIndex(RequisitionTable.requestorFirstName.name);
    requestorLastName = cursor.getColumnIndex(RequisitionTable.requestorLastName.name);
    requestorEmail = cursor.getColumnIndex(RequisitionTable.requestorEmail.name);
    requestorMobileNumber = cursor.getColumnIndex(RequisitionTable.requestorMobileNumber.name);
    requestorType = cursor.getColumnIndex(RequisitionTable.requestorType.name);
    recruiterId = cursor.getColumnIndex(RequisitionTable.recruiterId.name);
    recruiterFirstName = cursor.getColumnIndex(RequisitionTable.recruiterFirstName.name);
    recruiterLastName = cursor.getColumnIndex(RequisitionTable.recruiterLastName.name);
    recruiterEmail = cursor.getColumnIndex(RequisitionTable.recruiterEmail.name);
    recruiterMobileNumber = cursor.getColumnIndex(RequisitionTable.recruiterMobileNumber.name);
    openedDate = cursor.getColumnIndex(RequisitionTable.openedDate.name);
    createdDateTime = cursor.getColumnIndex(RequisitionTable.createdDateTime.name);
    closedDateTime = cursor.getColumnIndex(RequisitionTable.closedDateTime.name);
    jobTitle = cursor.getColumnIndex(RequisitionTable.jobTitle.name);
    businessUnitName = cursor.getColumnIndex(RequisitionTable.businessUnitName.name);
    status = cursor.getColumnIndex(RequisitionTable.status.name);
    numOpen = cursor.getColumnIndex(RequisitionTable.numOpen.name);
    numFilled = cursor.getColumnIndex(RequisitionTable.numFilled.name);
    startAcceptingWhenOpen = cursor.getColumnIndex(RequisitionTable.startAcceptingWhenOpen.name);
    stopAcceptingWhenClosed = cursor.getColumnIndex(RequisitionTable.stopAcceptingWhenClosed.name);
    lastUpdateDateTime = cursor.getColumnIndex(RequisitionTable.lastUpdateDateTime.name);
    changedDateTime = cursor.getColumnIndex(RequisitionTable.changedDateTime.name);
    applicantCount = cursor.getColumnIndex(RequisitionTable.applicantCount.name);
    candidateCount = cursor.getColumnIndex(RequisitionTable.candidateCount.name);
  }

  /**
   * Each field holds the zero-based position of the matching column, e.g. requisitionNumber is 0
   * when its column is the first one selected.
   */
  public final int requisitionNumber;
  public final int requestorId;
  public final int requestorFirstName;
  public final int requestorLastName;
  public final int requestorEmail;
  public final int requestorMobileNumber;
  public final int requestorType;
  public final int recruiterId;
  public final int recruiterFirstName;
  public final int recruiterLastName;
  public final int recruiterEmail;
  public final int recruiterMobileNumber;
  public final int openedDate;
  public final int createdDateTime;
  public final int closedDateTime;
  public final int jobTitle;
  public final int businessUnitName;
  public final int status;
  public final int numOpen;
  public final int numFilled;
  public final int startAcceptingWhenOpen;
  public final int stopAcceptingWhenClosed;
  public final int lastUpdateDateTime;
  public final int changedDateTime;
  public final int applicantCount;
  public final int candidateCount;
}
