/*
 * Holds one work history entry, filled either from a server JSON object or from a stored database
 * row, and defines the display order of a list of entries. Both constructors set the same fields.
 * DATE_ORDER sorts entries first by which dates they have, then by date with the newest first, and
 * breaks ties by sequence.
 */
package com.calrirel.android.workhistory;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.KeyedModel;
import com.calrirel.android.logging.JsonFields;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkHistoryItem extends KeyedModel {

  /**
   * Reverses compareByDates. The result puts start-only entries first, latest start first; then
   * entries with an end date, latest end first, where on an equal end date the entry that also has
   * a start date goes first; entries with no dates go last. Ties on the deciding date go by
   * sequence, lowest first: sequences 5 and 2 sort as 2, 5.
   */
  public static final Comparator<WorkHistoryItem> DATE_ORDER = new Comparator<WorkHistoryItem>() {
    @Override
    public int compare(final WorkHistoryItem lhs, final WorkHistoryItem rhs) {
      return -lhs.compareByDates(rhs);
    }
  };

  public final String companyName;
  public final String companyAddress1;
  public final String companyAddress2;
  public final String companyCity;
  public final String companyState;
  public final String companyZipCode;
  public final String supervisor;
  public final String phoneNumber;
  public final String position;
  public final Date startDate;
  public final Date endDate;
  public final String responsibilities;
  public final Integer wageInCents;
  public final String reasonForLeaving;
  public final Boolean canContactForReference;
  public final int sequence;

  public WorkHistoryItem(final JSONObject obj, final String applicantId) throws JSONException {
    super(obj, applicantId);
    this.companyName = JsonFields.optString(obj, "CompanyName");
    this.companyAddress1 = JsonFields.optString(obj, "CompanyAddress1");
    this.companyAddress2 = JsonFields.optString(obj, "CompanyAddress2");
    this.companyCity = JsonFields.optString(obj, "CompanyCity");
    this.companyState = JsonFields.optString(obj, "CompanyState");
    this.companyZipCode = JsonFields.optString(obj, "CompanyZipCode");
    this.supervisor = JsonFields.optString(obj, "Supervisor");
    this.phoneNumber = JsonFields.optString(obj, "PhoneNumber");
    this.position = JsonFields.optString(obj, "Position");
    this.startDate = JsonFields.optDate(obj, "StartDate");
    this.endDate = JsonFields.optDate(obj, "EndDate");
    this.responsibilities = JsonFields.optString(obj, "Responsibilities");
    this.wageInCents = JsonFields.optInt(obj, "WageInCents");
    this.reasonForLeaving = JsonFields.optString(obj, "ReasonForLeaving");
    this.canContactForReference = JsonFields.optBoolean(obj, "CanContactForReference");
    // A missing Sequence becomes 0, because sequence is a primitive int and cannot hold null like
    // the other optional fields.
    this.sequence = obj.optInt("Sequence", 0);
  }

  /**
   * Reads one stored row through the indices in WorkHistoryColumns; dates, wage and the reference
   * flag go through DateUtils helpers into object types, while sequence is read as a plain int.
   */
  public WorkHistoryItem(final Cursor cursor, final WorkHistoryColumns columns) {
    super(cursor, columns);
    this.companyName = cursor.getString(columns.companyNameIndex);
    this.companyAddress1 = cursor.getString(columns.companyAddress1Index);
    this.companyAddress2 = cursor.getString(columns.companyAddress2Index);
    this.companyCity = cursor.getString(columns.companyCityIndex);
    this.companyState = cursor.getString(columns.companyStateIndex);
    this.companyZipCode = cursor.getString(columns.companyZipCodeIndex);
    this.supervisor = cursor.getString(columns.supervisorIndex);
    this.phoneNumber = cursor.getString(columns.phoneNumberIndex);
    this.position = cursor.getString(columns.positionIndex);
    this.startDate = DateUtils.getDate(cursor, columns.startDateIndex);
    this.endDate = DateUtils.getDate(cursor, columns.endDateIndex);
    this.responsibilities = cursor.getString(columns.responsibilitiesIndex);
    this.wageInCents = DateUtils.getInteger(cursor, columns.wageInCentsIndex);
    this.reasonForLeaving = cursor.getString(columns.reasonForLeavingIndex);
    this.canContactForReference = DateUtils.getBoolean(cursor, columns.canContactForReferenceIndex);
    this.sequence = cursor.getInt(columns.sequenceIndex);
  }

  /**
   * Ranks both items with dateRank and compares within or across ranks. A date is compared only in
   * ranks where both items have it, so Date.compareTo never gets a null. Across ranks: no dates
   * sorts lowest and start-only highest, and end-only against both dates is settled by end date.
   */
  public int compareByDates(final WorkHistoryItem other) {
    switch (this.dateRank()) {
      case 0:
        switch (other.dateRank()) {
          case 0:
            return this.compareSequence(other);
          case 1:
          case 2:
          case 3:
        }
          // Reached by falling out of the inner switch: an item without dates is lower than any
          // item with a date.
          return -1;
      case 1:
        switch (other.dateRank()) {
          case 0:
            return 1;
          case 1:
            return this.compareStartDatesThenSequence(other);
          case 2:
          case 3:
        }
          // Reached by falling out of the inner switch: a start-only item is higher than an item
          // with an end date.
          return 1;
      case 2:
        switch (other.dateRank()) {
          case 0:
            return 1;
          case 1:
            return -1;
          case 2:
            return this.compareEndDatesThenSequence(other);
          case 3:
            // With equal end dates, end-only counts as lower than both-dates, and the mirrored
            // case below returns 1, so the answer agrees from either side.
            int endDateCompare = this.compareEndDates(other);
            if (endDateCompare == 0) {
              return -1;
            }
            return endDateCompare;
        }
      case 3:
        switch (other.dateRank()) {
          case 0:
            return 1;
          case 1:
            return -1;
          case 2:
            int endDateCompare = this.compareEndDates(other);
            if (endDateCompare == 0) {
              return 1;
            }
            return endDateCompare;
          case 3:
            // Both items have both dates: end date decides, then start date, then sequence.
            return this.compareEndDatesThenStart(other);
        }
    }
    // Reached only if dateRank returns something other than 0 to 3, which its code never does.
    return 0;
  }

  // 0: no dates, 1: start date only, 2: end date only, 3: both dates
  private int dateRank() {
    return this.endDate == null
        ? (this.startDate == null ? 0 : 1)
        : (this.startDate == null ? 2 : 3);
  }

  private int compareEndDatesThenSequence(final WorkHistoryItem other) {
    final int endDateOrder = this.compareEndDates(other);
    return endDateOrder == 0 ? this.compareSequence(other) : endDateOrder;
  }

  private int compareEndDatesThenStart(final WorkHistoryItem other) {
    final int endDateOrder = this.compareEndDates(other);
    return endDateOrder == 0 ? this.compareStartDatesThenSequence(other) : endDateOrder;
  }

  private int compareEndDates(final WorkHistoryItem other) {
    return this.endDate.compareTo(other.endDate);
  }

  private int compareSequence(final WorkHistoryItem other) {
    int myIndex = this.sequence;
    int otherIndex = other.sequence;
    // A higher sequence compares as lower: 5 against 2 gives -1, which DATE_ORDER's negation turns
    // into ascending order; comparing instead of subtracting cannot overflow.
    return myIndex > otherIndex ? -1 : (myIndex == otherIndex ? 0 : 1);
  }

  private int compareStartDatesThenSequence(final WorkHistoryItem other) {
    final int startDateOrder = this.compareStartDates(other);
    return startDateOrder == 0 ? this.compareSequence(other) : startDateOrder;
  }

  private int compareStartDates(final WorkHistoryItem other) {
    return this.startDate.compareTo(other.startDate);
  }

}
