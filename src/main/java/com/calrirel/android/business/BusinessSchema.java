/*
 * Describes the my_businesses table and binds a Business into a prepared statement for writing.
 * Binding is positional, so the column list given to addColumns and the sequence of binds in
 * bindValues must stay in the same order, each bind taking the next index after the one
 * IdTable.bindValues returns. Readers find the same columns by name through BusinessCursorIndices.
 */
package com.calrirel.android.business;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class BusinessSchema extends IdTable<Business>
{
    /**
     * Not null and filled from the employer's entityId; the ForeignKeyColumn added last links it
     * to the person table.
     */
    public static final PrefixedTextColumn personIdColumn = new PrefixedTextColumn("person_id").setNotNull();
    public static final PrefixedTextColumn nameColumn = new PrefixedTextColumn("name");
    public static final IntegerColumn scheduleEnabledColumn = new IntegerColumn ("employee_schedule_enabled");
    public static final IntegerColumn avatarsEnabledColumn = new IntegerColumn("avatars_enabled");
    /**
     * Minutes held in long columns, bound from int fields with bindLong.
     */
    public static final LongColumn overtimeLimitColumn = new LongColumn("overtime_limit");
    public static final LongColumn acaLimitColumn = new LongColumn("aca_limit");
    public static final IntegerColumn levelsEnabledColumn = new IntegerColumn("employee_levels_enabled");
    public static final IntegerColumn rosterEnabledColumn = new IntegerColumn("employee_roster_enabled");
    public static final IntegerColumn learnEnabledColumn = new IntegerColumn("learn_enabled");
    public static final IntegerColumn hasI9AuditColumn = new IntegerColumn("has_i9_audit");
    /**
     * The two counts and their TimeOffRuleType ordinals; BusinessRepository.updateBusinessSettings
     * also writes these four directly.
     */
    public static final LongColumn timeOffMinDaysInAdvanceColumn = new LongColumn("time_off_rule_min_days_in_advance");
    public static final LongColumn timeOffMinDaysInAdvanceTypeColumn = new LongColumn ("time_off_rule_min_days_in_advance_type");
    public static final LongColumn timeOffMaxDaysInFutureColumn = new LongColumn ("time_off_rule_max_days_in_future");
    public static final LongColumn timeOffMaxDaysInFutureTypeColumn = new LongColumn ("time_off_rule_max_days_in_future_type");
    /**
     * Holds the privilege set packed by RecruiterPermission.toMask into one long.
     */
    public static final LongColumn privilegesColumn = new LongColumn ("privileges");

    /**
     * Seven I-9 flags, bound as one block by bindI9Settings in exactly this order.
     */
    public static final IntegerColumn everifyFormI9Column = new IntegerColumn ("everify_form_i9");
    public static final IntegerColumn everifyPhotoMatchingColumn = new IntegerColumn ("everify_photo_matching");
    public static final IntegerColumn everifyAbcDocumentsColumn = new IntegerColumn ("everify_abc_documents");
    public static final IntegerColumn everifyOtherColumn = new IntegerColumn ("everify_other");

    public static final IntegerColumn nonEverifyFormI9Column = new IntegerColumn ("non_everify_form_i9");
    public static final IntegerColumn nonEverifyAbcDocumentsColumn = new IntegerColumn ("non_everify_abc_documents");
    public static final IntegerColumn nonEverifyOtherColumn = new IntegerColumn ("non_everify_other");

    public static final IntegerColumn employeeCanEditPersonalInfoColumn = new IntegerColumn("employee_can_edit_personal_information");
    public static final IntegerColumn employeeCanEditEmergencyContactColumn = new IntegerColumn("employee_can_edit_emergency_contact");
    public static final IntegerColumn employeeCanEditAvailabilitiesColumn = new IntegerColumn("employee_can_edit_availabilities");

    public static final IntegerColumn ivrEnabledColumn = new IntegerColumn("ivr_enabled");
    public static final IntegerColumn smsEnabledColumn = new IntegerColumn("sms_enabled");

    /**
     * Nullable flags bound with bindNullableBoolean; the other IntegerColumns hold flags bound
     * with bindBoolean.
     */
    public static final IntegerColumn shareEmailColumn = new IntegerColumn("share_email");
    public static final IntegerColumn shareHomePhoneColumn = new IntegerColumn ("share_home_phone");
    public static final IntegerColumn shareCellPhoneColumn = new IntegerColumn ("share_cell_phone");
    public static final IntegerColumn employeeCanViewContactsColumn = new IntegerColumn("employee_can_view_employee_contacts");
    
    /**
     * Keep this order in step with bindValues; the trailing ForeignKeyColumn has no bind there.
     */
    public BusinessSchema(String tableName) {
        super(tableName);
        addColumns(personIdColumn, nameColumn, scheduleEnabledColumn, avatarsEnabledColumn,
                overtimeLimitColumn, acaLimitColumn, levelsEnabledColumn, rosterEnabledColumn, learnEnabledColumn,
                hasI9AuditColumn, timeOffMinDaysInAdvanceColumn, timeOffMinDaysInAdvanceTypeColumn,
                timeOffMaxDaysInFutureColumn, timeOffMaxDaysInFutureTypeColumn,
                privilegesColumn,
                everifyFormI9Column, everifyPhotoMatchingColumn, everifyAbcDocumentsColumn, everifyOtherColumn,
                nonEverifyFormI9Column, nonEverifyAbcDocumentsColumn, nonEverifyOtherColumn,
                employeeCanEditPersonalInfoColumn, employeeCanEditEmergencyContactColumn, employeeCanEditAvailabilitiesColumn,
                ivrEnabledColumn, smsEnabledColumn,
                shareEmailColumn, shareHomePhoneColumn, shareCellPhoneColumn, employeeCanViewContactsColumn,
                new ForeignKeyColumn(personIdColumn, "person"));
    }

    // Binds the seven I-9 flags and returns the next free column index
    private int bindI9Settings(SQLiteStatement statement, int column, EVerifySettings i9)
    {
        // Example: called with column 18, it binds 18 through 24 and returns 25, where bindValues
        // carries on.
        bindBoolean(statement, column++, i9.eVerifyFormI9);
        bindBoolean(statement, column++, i9.eVerifyPhotoMatching);
        bindBoolean(statement, column++, i9.eVerifyAbcDocuments);
        bindBoolean(statement, column++, i9.eVerifyOther);
        bindBoolean(statement, column++, i9.nonEVerifyFormI9);
        bindBoolean(statement, column++, i9.nonEVerifyAbcDocuments);
        bindBoolean(statement, column++, i9.nonEVerifyOther);
        return column;
    }

    /**
     * Starts at the index returned by IdTable.bindValues and returns the next free one. Example:
     * if super returns 3, person_id goes to 3, name to 4, privileges to 17, the I-9 block to 18
     * through 24, employee_can_view_employee_contacts to 33, and the method returns 34.
     */
    @Override
    public int bindValues(SQLiteStatement statement, Business business)
    {
        int column = super.bindValues(statement, business);
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so employer.entityId
        // and name must both be set.
        statement.bindString(column++, business.employer.entityId);
        statement.bindString(column++, business.name);
        bindBoolean(statement, column++, business.scheduleEnabled);
        bindBoolean(statement, column++, business.avatarsEnabled);
        statement.bindLong(column++, business.overtimeLimitMinutes);
        statement.bindLong(column++, business.acaLimitMinutes);
        bindBoolean(statement, column++, business.levelsEnabled);
        bindBoolean(statement, column++, business.rosterEnabled);
        bindBoolean(statement, column++, business.learnEnabled);
        bindBoolean(statement, column++, business.hasI9Audit);
        statement.bindLong(column++, business.timeOffMinDaysInAdvance);
        // ordinal() follows the enum's declaration order, so reordering TimeOffRuleType changes
        // what stored rows mean.
        statement.bindLong(column++, business.timeOffMinDaysInAdvanceType.ordinal());
        statement.bindLong(column++, business.timeOffMaxDaysInFuture);
        statement.bindLong(column++, business.timeOffMaxDaysInFutureType.ordinal());
        // Privileges packed into one long; the Business cursor constructor unpacks it with
        // fromMask.
        statement.bindLong(column++, RecruiterPermission.toMask(business.privileges));
        column = bindI9Settings(statement, column, business.i9Settings);
        bindBoolean(statement, column++, business.employeeCanEditPersonalInfo);
        bindBoolean(statement, column++, business.employeeCanEditEmergencyContact);
        bindBoolean(statement, column++, business.employeeCanEditAvailabilities);
        bindBoolean(statement, column++, business.ivrEnabled);
        bindBoolean(statement, column++, business.smsEnabled);
        // Share flags may be null, so they use bindNullableBoolean instead of bindBoolean.
        bindNullableBoolean(statement, column++, business.shareEmail);
        bindNullableBoolean(statement, column++, business.shareHomePhone);
        bindNullableBoolean(statement, column++, business.shareCellPhone);
        bindBoolean(statement, column++, business.employeeCanViewContacts);
        return column;
    }
}
