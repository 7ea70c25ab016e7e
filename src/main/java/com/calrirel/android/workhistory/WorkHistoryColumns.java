/*
 * Finds, once per cursor, where each work history column sits, so rows can be read by position
 * instead of looking up names for every row. The constructor asks the cursor for each column named
 * in WorkHistoryTable and keeps the answer in a final field. WorkHistoryItem's cursor constructor
 * then reads one value per stored index, and the base IndexedRecord works from the same cursor.
 */
package com.calrirel.android.workhistory;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public class WorkHistoryColumns extends IndexedRecord {

  /**
   * Each index is whatever Cursor.getColumnIndex returned, which is -1 when the cursor's
   * projection lacks that column; no field here is checked for that.
   */
  public final int companyNameIndex;
  public final int companyAddress1Index;
  public final int companyAddress2Index;
  public final int companyCityIndex;
  public final int companyStateIndex;
  public final int companyZipCodeIndex;
  public final int supervisorIndex;
  public final int phoneNumberIndex;
  public final int positionIndex;
  public final int startDateIndex;
  public final int endDateIndex;
  public final int responsibilitiesIndex;
  public final int wageInCentsIndex;
  public final int reasonForLeavingIndex;
  public final int canContactForReferenceIndex;
  public final int sequenceIndex;

  /**
   * The indices are positions in this cursor's projection, not names, so an instance only fits
   * cursors with the same columns in the same order; a cursor with another projection needs its
   * own instance.
   */
  public WorkHistoryColumns(final Cursor cursor) {
    super(cursor);
    this.companyNameIndex = cursor.getColumnIndex(WorkHistoryTable.COMPANY_NAME.name);
    this.companyAddress1Index = cursor.getColumnIndex(WorkHistoryTable.COMPANY_ADDRESS1.name);
    this.companyAddress2Index = cursor.getColumnIndex(WorkHistoryTable.COMPANY_ADDRESS2.name);
    this.companyCityIndex = cursor.getColumnIndex(WorkHistoryTable.COMPANY_CITY.name);
    this.companyStateIndex = cursor.getColumnIndex(WorkHistoryTable.COMPANY_STATE.name);
    this.companyZipCodeIndex = cursor.getColumnIndex(WorkHistoryTable.COMPANY_ZIP_CODE.name);
    this.supervisorIndex = cursor.getColumnIndex(WorkHistoryTable.SUPERVISOR.name);
    this.phoneNumberIndex = cursor.getColumnIndex(WorkHistoryTable.PHONE_NUMBER.name);
    this.positionIndex = cursor.getColumnIndex(WorkHistoryTable.POSITION.name);
    this.startDateIndex = cursor.getColumnIndex(WorkHistoryTable.START_DATE.name);
    this.endDateIndex = cursor.getColumnIndex(WorkHistoryTable.END_DATE.name);
    this.responsibilitiesIndex = cursor.getColumnIndex(WorkHistoryTable.RESPONSIBILITIES.name);
    this.wageInCentsIndex = cursor.getColumnIndex(WorkHistoryTable.WAGE_IN_CENTS.name);
    this.reasonForLeavingIndex = cursor.getColumnIndex(WorkHistoryTable.REASON_FOR_LEAVING.name);
    this.canContactForReferenceIndex =
        cursor.getColumnIndex(WorkHistoryTable.CAN_CONTACT_FOR_REFERENCE.name);
    this.sequenceIndex = cursor.getColumnIndex(WorkHistoryTable.SEQUENCE.name);
  }

}
