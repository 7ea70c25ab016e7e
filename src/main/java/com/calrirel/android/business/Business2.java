/*
 * Holds one business unit's profile, its two privilege sets, its time zone, its job positions and
 * its availability days, built either from a database cursor row or from a JSON object. Both
 * constructors fill the final fields and then call updateManagerialFlags, which derives the two
 * managerial flags from the loaded job positions, so the job list must be assigned before that
 * call. The cursor constructor also queries the job-position and availability tables through the
 * same database handle. writeChildRows stores those two child lists after the base class has
 * written its own child rows. matches routes a permission check to one of the two privilege sets
 * by the permission's runtime type.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.Selector;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDay;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDayTable;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.logging.TimeZones;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business2 extends Entity implements Selector
{

    public final Business account;
    public final String name;
    /**
     * Raw stored value: a negative number means hasSchedule is false, and getScheduleStartDay
     * reports such a value as 0.
     */
    public final int scheduleStartDay;
    public final boolean hasEVerifyEnabled;
    /**
     * Not final because updateManagerialFlags assigns it after the job list is loaded; true when
     * at least one job position is managerial.
     */
    public boolean hasManagerialJob;
    public boolean hasNonManagerialJob;
    /**
     * Holds EmployeePermission values as the type states; hasManagerPrivilege and
     * hasManagerPrivileges read it, and BusinessTable stores it as a bit mask.
     */
    public final EnumSet<EmployeePermission> managerPrivileges;
    /**
     * Holds ManagerPermission values as the type states; hasEmployeePrivilege reads it, and it is
     * stored as a bit mask alongside managerPrivileges.
     */
    public final EnumSet<ManagerPermission> employeePrivileges;
    public final TimeZone timeZone;
    public final List<JobPosition> jobPositions;
    public final String email;
    public final String phoneNumber;
    public final String address1;
    public final String address2;
    public final String city;
    public final String stateOrProvince;
    public final String countryCode;
    public final String postalCode;
    public final List<EmpAvailabilityDay> availabilities;

    /**
     * Orders businesses by name, ignoring case, with a null business placed before any non-null
     * one.
     */
    public static class BusinessNameComparator implements Comparator<Business2>
    {
        @Override
        public int compare(Business2 first, Business2 second)
        {
            if (first == null && second != null)
            {
                return -1;
            }
            if (first != null && second == null)
            {
                return 1;
            }
            // Both are non-null here because the mixed cases already returned; two nulls fall
            // through to 0.
            if (first != null)
            {
                return first.getName().compareToIgnoreCase(second.getName());
            }
            return 0;
        }

    }

    /**
     * Reads the row at the cursor's current position using indexes precomputed in columns, so the
     * caller must have moved the cursor onto a row. The child lookups below run further queries on
     * db while the caller's cursor is still open.
     */
    public Business2(SQLiteDatabase db, Cursor cursor, Business account, BusinessColumns columns)
    {
        super(cursor, columns);
        this.account = account;
        this.name = cursor.getString(columns.nameIndex);
        this.timeZone = TimeZones.timeZoneOrDefault(cursor
                .getString(columns.timezoneIndex));
        this.scheduleStartDay = cursor
                .getInt(columns.scheduleStartDayIndex);
        this.hasEVerifyEnabled = cursor.getInt(columns.hasEVerifyEnabledIndex) != 0;
        this.email = cursor.getString(columns.emailIndex);
        this.phoneNumber = cursor.getString(columns.phoneNumberIndex);
        this.address1 = cursor.getString(columns.address1Index);
        this.address2 = cursor.getString(columns.address2Index);
        this.city = cursor.getString(columns.cityIndex);
        this.stateOrProvince = cursor.getString(columns.stateOrProvinceIndex);
        this.countryCode = cursor.getString(columns.countryCodeIndex);
        this.postalCode = cursor.getString(columns.postalCodeIndex);
        this.managerPrivileges = EmployeePermission.fromMask(cursor
                .getInt(columns.managerPrivilegesIndex));
        this.employeePrivileges = ManagerPermission.fromMask(cursor
                .getInt(columns.employeePrivilegesIndex));
        // Passes this partly built object so each JobPosition can point back to it; jobPositions
        // must be set before updateManagerialFlags runs at the end.
        this.jobPositions = JobPositionDao.INSTANCE.findJobPositions(db, this);
        // entityId was filled by the Entity super constructor from the same cursor row.
        this.availabilities = EmpAvailabilityDayTable.INSTANCE.findByBusinessUnitId(db, entityId);
        updateManagerialFlags();
    }

    /**
     * Scans the jobs once and stops as soon as both kinds have been seen; for example,
     * [managerial, non-managerial, managerial] stops at the second element with both flags true.
     * An empty list leaves both flags false.
     */
    private void updateManagerialFlags()
    {
        boolean managerialJobs = false;
        boolean nonManagerialJobs = false;
        for (JobPosition position : jobPositions)
        {
            if (position.managerial)
            {
                managerialJobs = true;
                if (nonManagerialJobs)
                {
                    break;
                }
            }
            else
            {
                nonManagerialJobs = true;
                if (managerialJobs)
                {
                    break;
                }
            }
        }
        this.hasManagerialJob = managerialJobs;
        this.hasNonManagerialJob = nonManagerialJobs;
    }

    /**
     * Keys read with getString, getInt, getBoolean or getJSONArray are required and throw
     * JSONException when absent, while Email, PhoneNumber and Address2 go through
     * JsonFields.optString.
     */
    public Business2(JSONObject json, Business account)
            throws JSONException
    {
        super(json);
        this.account = account;
        this.name = json.getString("Name");
        this.scheduleStartDay = json.getInt("ScheduleStartDay");
        this.hasEVerifyEnabled = json.getBoolean("HasEVerifyEnabled");
        this.email = JsonFields.optString(json, "Email");
        this.phoneNumber = JsonFields.optString(json, "PhoneNumber");
        this.address1 = json.getString("Address1");
        this.address2 = JsonFields.optString(json, "Address2");
        this.city = json.getString("City");
        this.stateOrProvince = json.getString("StateOrProvince");
        this.countryCode = json.getString("CountryCode");
        this.postalCode = json.getString("PostalCode");
        this.managerPrivileges = EnumSet
                .noneOf(EmployeePermission.class);
        // A missing privilege array gives an empty set; each name must match an enum constant name
        // exactly, because valueOf is used.
        JSONArray managerPrivilegeNames = json
                .optJSONArray("ManagerPrivileges");
        int managerPrivilegeCount = managerPrivilegeNames == null ? 0
                : managerPrivilegeNames.length();
        for (int i = 0; i < managerPrivilegeCount; i++)
        {
            try
            {
                this.managerPrivileges.add(EmployeePermission
                        .valueOf(managerPrivilegeNames.getString(i)));
            }
            catch (IllegalArgumentException ex)
            {
                // Unknown privilege names are skipped.
            }
        }
        this.employeePrivileges = EnumSet
                .noneOf(ManagerPermission.class);
        JSONArray employeePrivilegeNames = json
                .optJSONArray("EmployeePrivileges");
        int employeePrivilegeCount = employeePrivilegeNames == null ? 0
                : employeePrivilegeNames.length();
        for (int i = 0; i < employeePrivilegeCount; i++)
        {
            try
            {
                this.employeePrivileges.add(ManagerPermission
                        .valueOf(employeePrivilegeNames.getString(i)));
            }
            catch (IllegalArgumentException ex)
            {
                // Unknown privilege names are skipped.
            }
        }
        // TimeZone is a required key; a null or empty value is replaced with "GMT" before lookup.
        String timezone = json.getString("TimeZone");
        this.timeZone = TimeZones.timeZoneOrDefault(TextUtils2
                .isNullOrEmpty(timezone) ? "GMT" : timezone);
        this.jobPositions = new ArrayList<JobPosition>();
        // JobPositions is required; each job is given this object as its owning business.
        JSONArray jobsJson = json.getJSONArray("JobPositions");
        int jobsCount = jobsJson.length();
        for (int i = 0; i < jobsCount; i++)
        {
            this.jobPositions.add(new JobPosition(jobsJson
                    .getJSONObject(i), this));
        }
        this.availabilities = new ArrayList<EmpAvailabilityDay>();
        JSONArray availabilitiesJson = json.getJSONArray("Availabilities");
        int availabilityCount = availabilitiesJson.length();
        for (int i = 0; i < availabilityCount; i++)
        {
            // Each availability day gets the employer's selector id, this unit's selector id and
            // its name. account.employer is dereferenced here, so a null account throws
            // NullPointerException.
            this.availabilities
                    .add(new EmpAvailabilityDay(
                            availabilitiesJson.getJSONObject(i), account.employer.getSelectorId(),
                            getSelectorId(), name));
        }

        updateManagerialFlags();
    }

    @Override
    public TimeZone getTimeZone()
    {
        return this.timeZone;
    }

    @Override
    public boolean matches(Permission required)
    {
        if (required instanceof EmployeePermission)
        {
            return hasManagerPrivilege((EmployeePermission) required);
        }
        if (required instanceof ManagerPermission)
        {
            return hasEmployeePrivilege((ManagerPermission) required);
        }
        return false;
    }

    @Override
    public void writeChildRows(SQLiteDatabase db)
    {
        super.writeChildRows(db);
        JobPositionDao.INSTANCE.upsertAll(db, jobPositions);
        EmpAvailabilityDayTable.INSTANCE.upsertAll(db, availabilities);
    }

    /**
     * @return the employeePrivileges
     */
    public EnumSet<ManagerPermission> getEmployeePrivileges()
    {
        return employeePrivileges;
    }

    /**
     * @return the account
     */
    public Business getAccount()
    {
        return account;
    }

    /**
     * @return the jobPositions
     */
    public List<JobPosition> getJobPositions()
    {
        return jobPositions;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the scheduleStartDay
     */
    public int getScheduleStartDay()
    {
        // A negative stored value is reported as 0, so -1 gives 0 and 3 gives 3.
        return scheduleStartDay < 0 ? 0 : scheduleStartDay;
    }

    public boolean hasEmployeePrivilege(ManagerPermission managerPermission)
    {
        return this.employeePrivileges.contains(managerPermission);
    }

    public boolean hasManagerPrivilege(EmployeePermission employeePermission)
    {
        return this.managerPrivileges.contains(employeePermission);
    }

    public boolean hasSchedule()
    {
        // Zero or more means a schedule exists; for -1 this returns false while
        // getScheduleStartDay still returns 0.
        return this.scheduleStartDay >= 0;
    }

    public boolean hasManagerPrivileges()
    {
        return !this.managerPrivileges.isEmpty();
    }

    /**
     * @return the privileges
     */
    public EnumSet<EmployeePermission> getManagerPrivileges()
    {
        return managerPrivileges;
    }

}
