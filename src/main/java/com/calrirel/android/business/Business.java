/*
 * Holds one business's settings for the signed-in employee, built either from a server JSON object
 * or from a row of the my_businesses table, and written back through BusinessSchema and
 * BusinessDao. Both constructors fill the same fields, load the business units, and end by sorting
 * those units into personal-info and emergency-contact lists, which needs businessUnits to be
 * filled first. The time-off rules, the three share flags and the two derived unit lists are not
 * final. applyPrivacySettings changes the share flags in memory only, while
 * BusinessRepository.updateBusinessSettings writes the time-off rules to the table without
 * touching this object.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.Selector;
import com.calrirel.android.datamodel2.privacysettings.PrivacySettings;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.logging.TextUtils2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business settings
 * <p/>
 * Data model for business settings, the member of MyBusinesses Array
 */
public class Business extends Entity implements Selector
{
    /**
     * Owner passed in by both constructors; BusinessSchema.bindValues stores its entityId as
     * person_id, so it must be set before the row is written.
     */
    public final EmployeeProfile employer;
    public final String name;
    public final boolean scheduleEnabled;
    public final boolean avatarsEnabled;

    public final int overtimeLimitMinutes;
    public final int acaLimitMinutes;

    public final boolean levelsEnabled;
    public final boolean rosterEnabled;
    public final boolean learnEnabled;
    public final boolean hasI9Audit;

    /**
     * Unlike most settings these stay mutable; the count and its TimeOffRuleType are stored as a
     * number plus the type's ordinal.
     */
    public int timeOffMinDaysInAdvance;
    public TimeOffRuleType timeOffMinDaysInAdvanceType;

    public int timeOffMaxDaysInFuture;
    public TimeOffRuleType timeOffMaxDaysInFutureType;

    public final boolean employeeCanViewContacts;
    public final List<Business2> businessUnits;
    public final EnumSet<RecruiterPermission> privileges;
    public final EVerifySettings i9Settings;
    public final boolean employeeCanEditPersonalInfo;
    public final boolean employeeCanEditEmergencyContact;
    public final boolean employeeCanEditAvailabilities;
    public final boolean ivrEnabled;
    public final boolean smsEnabled;

    /**
     * Nullable, so an unset value can be told apart from false; hasShareSettings is true only when
     * all three are non-null.
     */
    public Boolean shareEmail;
    public Boolean shareHomePhone;
    public Boolean shareCellPhone;

    /**
     * Derived from businessUnits by indexPersonalAndEmergencyUnits; each list stays null, not
     * empty, when no unit qualifies.
     */
    public List<Business2> personalInfoUnits;
    public List<Business2> emergencyContactUnits;

    /**
     * Keys read with getX throw JSONException when missing or of the wrong type, so a partial
     * object fails the whole parse; the PrivacySettings object and BusinessUnits array are
     * required too.
     */
    public Business(JSONObject json, EmployeeProfile employer) throws JSONException
    {
        super(json);
        this.employer = employer;
        name = json.getString("Name");

        scheduleEnabled = json.getBoolean("ScheduleEnabled");
        avatarsEnabled = json.getBoolean("AvatarsEnabled");
        overtimeLimitMinutes = json.getInt("EmployeeOvertimeLimitMinutes");
        acaLimitMinutes = json.getInt("EmployeeACALimitMinutes");
        levelsEnabled = json.getBoolean("EmployeeLevelsEnabled");
        rosterEnabled = json.getBoolean("EmployeeCanViewRoster");
        learnEnabled = json.getBoolean("LearnEnabled");
        hasI9Audit = json.getBoolean("HasI9Audit");

        timeOffMinDaysInAdvance = json.getInt("TimeOffRuleMinDaysInAdvance");
        timeOffMinDaysInAdvanceType = TimeOffRuleType.fromIndex(json.getInt("TimeOffRuleMinDaysInAdvanceType"));
        timeOffMaxDaysInFuture = json.getInt("TimeOffRuleMaxDaysInFuture");
        timeOffMaxDaysInFutureType = TimeOffRuleType.fromIndex(json.getInt("TimeOffRuleMaxDaysInFutureType"));
        ivrEnabled = json.getBoolean("IVREnabled");
        // optBoolean yields false when SMSEnabled is absent instead of throwing.
        smsEnabled = json.optBoolean("SMSEnabled");

        JSONObject privacy = json.getJSONObject("PrivacySettings");
        shareEmail = JsonFields.optBoolean(privacy, "ShareEmail");
        shareHomePhone = JsonFields.optBoolean(privacy, "ShareHomePhone");
        shareCellPhone = JsonFields.optBoolean(privacy, "ShareCellPhone");

        businessUnits = new ArrayList<>();
        JSONArray businessUnitsJson = json.getJSONArray("BusinessUnits");
        int businessUnitsJsonLength = businessUnitsJson.length();
        // Each unit receives this Business while the constructor is still running, so privileges,
        // i9Settings and the edit and contact flags are not assigned yet when Business2 is built.
        for (int i=0; i<businessUnitsJsonLength; i++)
            businessUnits.add(new Business2(businessUnitsJson.getJSONObject(i), this));

        // Permissions and eVerify settings
        privileges = EnumSet.noneOf(RecruiterPermission.class);
        // A missing array leaves the set empty; a name that is not a RecruiterPermission constant
        // makes valueOf throw IllegalArgumentException and is skipped, and repeated names collapse
        // in the EnumSet.
        JSONArray privilegeArray = json.optJSONArray("Privileges");
        if (privilegeArray != null)
            for (int i=0, n=privilegeArray.length(); i<n; i++)
                try { privileges.add(RecruiterPermission.valueOf(privilegeArray.getString(i))); }
                catch (IllegalArgumentException ex) { }

        // Without I9Settings the no-argument EVerifySettings is used, so i9Settings is never null.
        JSONObject i9Settings = json.optJSONObject("I9Settings");
        if (i9Settings != null)
            this.i9Settings = new EVerifySettings(i9Settings);
        else
            this.i9Settings = new EVerifySettings();

        employeeCanEditPersonalInfo = json.getBoolean("EmployeeCanEditPersonalInfo");
        employeeCanEditEmergencyContact = json.getBoolean("EmployeeCanEditEmergencyContact");
        employeeCanEditAvailabilities = json.getBoolean("EmployeeCanEditAvailabilities");
        employeeCanViewContacts = json.getBoolean("EmployeeCanViewEmployeeContacts");

        // Must come after businessUnits is filled, since it iterates that list.
        indexPersonalAndEmergencyUnits();
    }

    /**
     * A unit with a managerial job goes only to personalInfoUnits, even if it also has a
     * non-managerial one; a unit with neither flag goes to neither list. Lists are created on
     * first use.
     */
    private void indexPersonalAndEmergencyUnits()
    {
        for (Business2 b : businessUnits) {
            if (b.hasManagerialJob) {
                if (personalInfoUnits == null) personalInfoUnits = new ArrayList<>();
                personalInfoUnits.add(b);
            } else if (b.hasNonManagerialJob) {
                if (emergencyContactUnits == null) emergencyContactUnits = new ArrayList<>();
                emergencyContactUnits.add(b);
            }
        }
    }

    /**
     * Returns the device's current default zone; no zone is read from the JSON or the table.
     */
    @Override public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Only RecruiterPermission values can match; any other Permission type gives false without
     * consulting privileges.
     */
    @Override
    public boolean matches(Permission permission)
    {
        return permission instanceof RecruiterPermission && hasPrivilege((RecruiterPermission)permission);
    }

    /**
     * Writes the parent's child rows first, then upserts the units through BusinessDao in the same
     * database.
     */
    @Override public void writeChildRows(SQLiteDatabase db)
    {
        super.writeChildRows(db);
        BusinessDao.getInstance().upsertAll(db, businessUnits);
    }

    public boolean isAvatarsEnabled() {
        return avatarsEnabled;
    }

    public boolean isLevelsEnabled() {
        return levelsEnabled;
    }

    public boolean hasShareSettings()
    {
        return shareEmail != null && shareHomePhone != null && shareCellPhone != null;
    }

    public List<Business2> getBusinessUnits() {
        return businessUnits;
    }

    public String getName() {
        return name;
    }

    /**
     * The argument is passed through TextUtils2.nullToEmpty and compared ignoring case; each
     * unit's getSelectorId() must not be null, since it is the receiver of the comparison.
     */
    public boolean hasBusinessUnit(String businessUnitId){
        if (businessUnits == null) {
            return false;
        }
        for (Business2 b : businessUnits){
            if (b.getSelectorId().compareToIgnoreCase(TextUtils2.nullToEmpty(businessUnitId)) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one unit has a non-empty getEmployeePrivileges(); false for an empty unit
     * list.
     */
    public boolean hasUnitsWithValue(){
        for (Business2 b : businessUnits) {
            if (!b.getEmployeePrivileges().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPrivilege(RecruiterPermission permission) {
        return privileges.contains(permission);
    }

    public boolean isLearnEnabled() {
        return learnEnabled;
    }

    public boolean isScheduleEnabled(){
        return scheduleEnabled;
    }

    /**
     * Overwrites all three share flags on this object only; nothing is written to the database
     * here.
     */
    public void applyPrivacySettings(PrivacySettings privacySettings)
    {
        shareEmail = privacySettings.shareEmail;
        shareHomePhone = privacySettings.shareHomePhone;
        shareCellPhone = privacySettings.shareCellPhone;
    }

    /**
     * Rebuilds a Business from the cursor's current row using positions resolved once in cache; db
     * must be open, because the units are loaded from it during construction.
     */
    public Business(SQLiteDatabase db, Cursor cursor, BusinessCursorIndices cache, EmployeeProfile employer)
    {
        super(cursor, cache);
        this.employer = employer;
        name = cursor.getString(cache.nameIndex);
        // Flags are stored as integers: 0 reads as false, any other value as true.
        scheduleEnabled = cursor.getInt(cache.scheduleEnabledIndex) == 0 ? false : true;
        avatarsEnabled = cursor.getInt(cache.avatarsEnabledIndex)==0?false:true;
        // These columns are LongColumns but read with getInt; the values were bound from int
        // fields.
        overtimeLimitMinutes = cursor.getInt(cache.overtimeLimitIndex);
        acaLimitMinutes =  cursor.getInt(cache.acaLimitIndex);
        levelsEnabled = cursor.getInt(cache.levelsEnabledIndex) == 0 ? false : true;
        rosterEnabled = cursor.getInt(cache.rosterEnabledIndex) == 0 ? false : true;
        learnEnabled = cursor.getInt(cache.learnEnabledIndex) == 0 ? false : true;
        hasI9Audit = cursor.getInt(cache.hasI9AuditIndex) == 0 ? false : true;

        timeOffMinDaysInAdvance = cursor.getInt(cache.timeOffMinDaysInAdvanceIndex);
        // Types are stored as ordinal() and read back through fromIndex.
        timeOffMinDaysInAdvanceType = TimeOffRuleType.fromIndex(cursor.getInt(cache.timeOffMinDaysInAdvanceTypeIndex));
        timeOffMaxDaysInFuture = cursor.getInt(cache.timeOffMaxDaysInFutureIndex);
        timeOffMaxDaysInFutureType = TimeOffRuleType.fromIndex(cursor.getInt(cache.timeOffMaxDaysInFutureTypeIndex));

        // Runs before privileges and the later fields are assigned, so findBusinesses receives a
        // partly built Business.
        businessUnits = BusinessDao.getInstance().findBusinesses(db, this);

        // Decodes the long written by RecruiterPermission.toMask in BusinessSchema.bindValues.
        privileges = RecruiterPermission.fromMask(cursor.getLong(cache.privilegesIndex));
        // EVerifySettings reads its seven flags itself through the everify and nonEverify
        // positions held in cache.
        i9Settings = new EVerifySettings(cursor, cache);
        employeeCanEditPersonalInfo = cursor.getInt(cache.employeeCanEditPersonalInfoIndex) == 0? false: true;
        employeeCanEditEmergencyContact = cursor.getInt(cache.employeeCanEditEmergencyContactIndex) == 0? false: true;
        employeeCanEditAvailabilities = cursor.getInt(cache.employeeCanEditAvailabilitiesIndex) == 0 ? false : true;
        employeeCanViewContacts = cursor.getInt(cache.employeeCanViewContactsIndex) == 0? false: true;
        ivrEnabled = cursor.getInt(cache.ivrEnabledIndex) == 0? false: true;
        smsEnabled = cursor.getInt(cache.smsEnabledIndex) == 0? false: true;
        // Stored with bindNullableBoolean and read through DateUtils.getBoolean into the Boolean
        // fields.
        shareEmail = DateUtils.getBoolean(cursor, cache.shareEmailIndex);
        shareHomePhone = DateUtils.getBoolean(cursor, cache.shareHomePhoneIndex);
        shareCellPhone = DateUtils.getBoolean(cursor, cache.shareCellPhoneIndex);

        indexPersonalAndEmergencyUnits();
    }
}
