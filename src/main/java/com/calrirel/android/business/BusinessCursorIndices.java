/*
 * Resolves, once per cursor, the position of each my_businesses column that the Business cursor
 * constructor and EVerifySettings read, so every row can be read by index instead of by name.
 * BusinessRepository builds it through createCache and loadCache before iterating a query's rows.
 */
package com.calrirel.android.business;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

/**
 * Every field is final and set from the column names declared in BusinessSchema, so a column
 * renamed there is looked up here under its new name without further change.
 */
public class BusinessCursorIndices extends CursorColumns
{
    public final int nameIndex, scheduleEnabledIndex, avatarsEnabledIndex, overtimeLimitIndex, acaLimitIndex;
    public final int levelsEnabledIndex;
    public final int rosterEnabledIndex;
    public final int learnEnabledIndex;
    public final int hasI9AuditIndex;
    public final int timeOffMinDaysInAdvanceIndex, timeOffMinDaysInAdvanceTypeIndex;
    public final int timeOffMaxDaysInFutureIndex, timeOffMaxDaysInFutureTypeIndex;
    /**
     * privilegesIndex points at the long bitmask decoded by RecruiterPermission.fromMask. The four
     * everify and three nonEverify positions are not read in Business itself; the whole object is
     * handed to EVerifySettings(cursor, cache).
     */
    public final int privilegesIndex, everifyFormI9Index, everifyPhotoMatchingIndex, everifyAbcDocumentsIndex, everifyOtherIndex;
    public final int nonEverifyFormI9Index, nonEverifyAbcDocumentsIndex, nonEverifyOtherIndex;
    public final int employeeCanEditPersonalInfoIndex, employeeCanEditEmergencyContactIndex, employeeCanEditAvailabilitiesIndex;
    public final int ivrEnabledIndex;
    public final int smsEnabledIndex;
    /**
     * Positions of the three nullable share flags.
     */
    public final int shareEmailIndex, shareHomePhoneIndex, shareCellPhoneIndex;
    public final int employeeCanViewContactsIndex;

    /**
     * Cursor.getColumnIndex returns -1 for a name absent from the result set, so the query must
     * select every column listed here; BusinessRepository.loadBusinesses passes a null projection,
     * which returns all of them.
     */
    public BusinessCursorIndices(Cursor cursor)
    {
        super(cursor);
        nameIndex = cursor.getColumnIndex(BusinessSchema.nameColumn.name);
        scheduleEnabledIndex = cursor.getColumnIndex(BusinessSchema.scheduleEnabledColumn.name);
        avatarsEnabledIndex = cursor.getColumnIndex(BusinessSchema.avatarsEnabledColumn.name);
        overtimeLimitIndex = cursor.getColumnIndex(BusinessSchema.overtimeLimitColumn.name);
        acaLimitIndex = cursor.getColumnIndex(BusinessSchema.acaLimitColumn.name);
        levelsEnabledIndex = cursor.getColumnIndex(BusinessSchema.levelsEnabledColumn.name);
        rosterEnabledIndex = cursor.getColumnIndex(BusinessSchema.rosterEnabledColumn.name);
        learnEnabledIndex = cursor.getColumnIndex(BusinessSchema.learnEnabledColumn.name);
        hasI9AuditIndex = cursor.getColumnIndex(BusinessSchema.hasI9AuditColumn.name);
        timeOffMinDaysInAdvanceIndex = cursor.getColumnIndex(BusinessSchema.timeOffMinDaysInAdvanceColumn.name);
        timeOffMinDaysInAdvanceTypeIndex = cursor.getColumnIndex(BusinessSchema.timeOffMinDaysInAdvanceTypeColumn.name);
        timeOffMaxDaysInFutureIndex = cursor.getColumnIndex(BusinessSchema.timeOffMaxDaysInFutureColumn.name);
        timeOffMaxDaysInFutureTypeIndex = cursor.getColumnIndex(BusinessSchema.timeOffMaxDaysInFutureTypeColumn.name);
        privilegesIndex = cursor.getColumnIndex(BusinessSchema.privilegesColumn.name);
        everifyFormI9Index = cursor.getColumnIndex(BusinessSchema.everifyFormI9Column.name);
        everifyPhotoMatchingIndex= cursor.getColumnIndex(BusinessSchema.everifyPhotoMatchingColumn.name);
        everifyAbcDocumentsIndex = cursor.getColumnIndex(BusinessSchema.everifyAbcDocumentsColumn.name);
        everifyOtherIndex = cursor.getColumnIndex(BusinessSchema.everifyOtherColumn.name);
        nonEverifyFormI9Index = cursor.getColumnIndex(BusinessSchema.nonEverifyFormI9Column.name);
        nonEverifyAbcDocumentsIndex = cursor.getColumnIndex(BusinessSchema.nonEverifyAbcDocumentsColumn.name);
        nonEverifyOtherIndex = cursor.getColumnIndex(BusinessSchema.nonEverifyOtherColumn.name);
        employeeCanEditPersonalInfoIndex = cursor.getColumnIndex(BusinessSchema.employeeCanEditPersonalInfoColumn.name);
        employeeCanEditEmergencyContactIndex = cursor.getColumnIndex(BusinessSchema.employeeCanEditEmergencyContactColumn.name);
        employeeCanEditAvailabilitiesIndex = cursor.getColumnIndex(BusinessSchema.employeeCanEditAvailabilitiesColumn.name);
        ivrEnabledIndex = cursor.getColumnIndex(BusinessSchema.ivrEnabledColumn.name);
        smsEnabledIndex = cursor.getColumnIndex(BusinessSchema.smsEnabledColumn.name);
        shareEmailIndex = cursor.getColumnIndex(BusinessSchema.shareEmailColumn.name);
        shareHomePhoneIndex = cursor.getColumnIndex(BusinessSchema.shareHomePhoneColumn.name);
        shareCellPhoneIndex = cursor.getColumnIndex(BusinessSchema.shareCellPhoneColumn.name);
        employeeCanViewContactsIndex = cursor.getColumnIndex(BusinessSchema.employeeCanViewContactsColumn.name);
    }
}
