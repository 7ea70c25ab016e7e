/*
 * Defines the columns of the work history child table and binds a WorkHistoryItem's fields into a
 * prepared statement. Binding is by position, so the column list passed to addColumns and the
 * order of binds in bindValues must match one to one. Both follow the same sixteen fields, after
 * whatever bindValuesWithParent binds first.
 */
package com.calrirel.android.workhistory;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.StringColumn;

public class WorkHistoryTable extends ChildTable<WorkHistoryItem> {

  public static final PrefixedTextColumn COMPANY_NAME
      = new PrefixedTextColumn("company_name");
  public static final PrefixedTextColumn COMPANY_ADDRESS1
      = new PrefixedTextColumn("company_address1");
  public static final PrefixedTextColumn COMPANY_ADDRESS2
      = new PrefixedTextColumn("company_address2");
  public static final PrefixedTextColumn COMPANY_CITY
      = new PrefixedTextColumn("company_city");
  public static final PrefixedTextColumn COMPANY_STATE
      = new PrefixedTextColumn("company_state");
  public static final PrefixedTextColumn COMPANY_ZIP_CODE
      = new PrefixedTextColumn("company_zip_code");
  public static final PrefixedTextColumn SUPERVISOR
      = new PrefixedTextColumn("supervisor");
  public static final PrefixedTextColumn PHONE_NUMBER
      = new PrefixedTextColumn("phone_number");
  public static final PrefixedTextColumn POSITION
      = new PrefixedTextColumn("position");
  /**
   * Dates are kept in a text column: bindNullableDate writes them and DateUtils.getDate reads them
   * back in WorkHistoryItem.
   */
  public static final StringColumn START_DATE
      = new StringColumn("start_date");
  public static final StringColumn END_DATE
      = new StringColumn("end_date");
  public static final PrefixedTextColumn RESPONSIBILITIES
      = new PrefixedTextColumn("responsibilities");
  /**
   * Wage is a long column although the item holds an Integer, and it is bound through
   * bindNullableInteger.
   */
  public static final LongColumn WAGE_IN_CENTS
      = new LongColumn("wage_in_cents");
  public static final PrefixedTextColumn REASON_FOR_LEAVING
      = new PrefixedTextColumn("reason_for_leaving");
  /**
   * The reference flag is kept in an integer column and bound from a Boolean.
   */
  public static final IntegerColumn CAN_CONTACT_FOR_REFERENCE
      = new IntegerColumn("can_contact_for_reference");
  public static final LongColumn SEQUENCE
      = new LongColumn("sequence");

  /**
   * This order sets the positions that bindValues fills, so a new field has to go at the same
   * place in both lists.
   */
  public WorkHistoryTable(final String name) {
    super(name);
    this.addColumns(COMPANY_NAME, COMPANY_ADDRESS1, COMPANY_ADDRESS2, COMPANY_CITY,
        COMPANY_STATE, COMPANY_ZIP_CODE, SUPERVISOR, PHONE_NUMBER, POSITION, START_DATE,
        END_DATE, RESPONSIBILITIES, WAGE_IN_CENTS, REASON_FOR_LEAVING,
        CAN_CONTACT_FOR_REFERENCE, SEQUENCE);
  }

  @Override
  public int bindValues(final SQLiteStatement stmt, final WorkHistoryItem item) {
    // Starts at the index that bindValuesWithParent returns; if that is k, companyName goes to k
    // and sequence to k+15, and k+16 is returned as the next free index.
    int idx = super.bindValuesWithParent(stmt, item);
    this.bindNullableString(stmt, idx++, item.companyName);
    this.bindNullableString(stmt, idx++, item.companyAddress1);
    this.bindNullableString(stmt, idx++, item.companyAddress2);
    this.bindNullableString(stmt, idx++, item.companyCity);
    this.bindNullableString(stmt, idx++, item.companyState);
    this.bindNullableString(stmt, idx++, item.companyZipCode);
    this.bindNullableString(stmt, idx++, item.supervisor);
    this.bindNullableString(stmt, idx++, item.phoneNumber);
    this.bindNullableString(stmt, idx++, item.position);
    this.bindNullableDate(stmt, idx++, item.startDate);
    this.bindNullableDate(stmt, idx++, item.endDate);
    this.bindNullableString(stmt, idx++, item.responsibilities);
    this.bindNullableInteger(stmt, idx++, item.wageInCents);
    this.bindNullableString(stmt, idx++, item.reasonForLeaving);
    this.bindNullableBoolean(stmt, idx++, item.canContactForReference);
    // sequence is a primitive int, so it is boxed here and is never bound as null.
    this.bindNullableInteger(stmt, idx++, item.sequence);
    return idx;
  }

}
