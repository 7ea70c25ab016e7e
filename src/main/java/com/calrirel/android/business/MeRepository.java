/*
 * Keeps one profile for the signed-in user, loaded lazily from the person table or supplied by
 * server refresh results, and publishes it through the base repository's replaceAllEntities. The
 * setters change the in-memory profile under personLock only when the result status is OK; they
 * then hand the profile to the base class either way. Unless a replaceEntities call is in
 * progress, dispatchTimestamps picks a default business or job for the recruiter, manager and
 * employee contexts. It then calls BusinessUnitDataTable.deleteOrphanedRows. getTimeZone goes
 * through getCurrent, so the time zone cache is filled before the lookup.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.RefreshTask;
import com.calrirel.android.notifications.BusinessUnitTimeZones;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitDataTable;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityRepository2;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.datamodel2.privacysettings.PrivacySettings;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds the signed-in user's profile in memory, backed by the person table, along with time zones
 * derived from it. personLock guards person and timeZoneCache.
 */
public final class MeRepository extends EntityRepository2<EmployeeProfile> implements TableProvider {
    /**
     * Created only inside getInstance, which is synchronized, so only one thread builds and loads
     * it.
     */
    private static MeRepository instance;
    private final Object personLock = new Object();
    private EmployeeProfile person;
    /**
     * Rebuilt only when the profile is replaced as a whole, in setPerson and getCurrent. The
     * in-place setters leave it as it is.
     */
    private BusinessUnitTimeZones timeZoneCache;

    private MeRepository() {
        super(PersonTable.INSTANCE);
    }

    /**
     * The repository is stored in instance only after openAndLoad returns, so other callers of
     * this synchronized method never receive an unloaded repository.
     */
    public synchronized static MeRepository getInstance() {
        if (instance == null) {
            MeRepository repository = new MeRepository();
            EntityRepository.openAndLoad(repository);
            instance = repository;
        }
        return instance;
    }

    /**
     * Reads only the first row of the person table inside a transaction. An empty table returns
     * null and still commits. The cursor is closed before the transaction ends. If the
     * EmployeeProfile constructor throws, the transaction is never marked successful, but
     * endTransaction still runs.
     */
    private static EmployeeProfile loadFromDatabase(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            Cursor cursor = db.query("person", null, null, null, null, null, null);
            EmployeeProfile profile;
            try {
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return null;
                }
                profile = new EmployeeProfile(db, cursor);
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
            return profile;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void notifyObservers() {
        // Observers receive the current profile only when the status is FILLED. CLEARED and ERROR
        // both send null, and any other status sends nothing.
        switch (getLoadStatus()) {
            case FILLED:
                changes.notifyObservers(getCurrent());
                break;
            case CLEARED:
                changes.notifyObservers(null);
                break;
            case ERROR:
                changes.notifyObservers(null);
                break;
        }
    }

    private TimeZone resolveTimeZone(String businessUnitId, TimeZone fallback) {
        getCurrent(); // loads the time zone cache from the database if needed
        BusinessUnitTimeZones btz;
        // Only the reference is copied under the lock; the lookup below runs without holding it.
        synchronized (personLock) {
            btz = timeZoneCache;
        }
        // If no profile could be loaded the cache is still null, and the device default zone is
        // returned without consulting fallback.
        if (btz == null) {
            Log2.logVerbose("TimeZoneCache is null, using device default time zone");
            return TimeZone.getDefault();
        }
        return btz.resolveTimeZone(businessUnitId, fallback);
    }

    /**
     * Republishes the already held profile after an in-place change. replacingAll is true for the
     * duration of replaceAllEntities, so dispatchTimestamps skips its context selection. The
     * finally block resets the flag and unlocks even if replaceAllEntities throws.
     */
    private void replaceEntities(RefreshResult result) {
        List<EmployeeProfile> list = new ArrayList<>();
        list.add(person);
        lockLogged(MeRepository.this, "me replaceAllEntities");
        try {
            replacingAll = true;
            replaceAllEntities(result, list, LoadReason.FOREGROUND_ACTION);
        } finally {
            replacingAll = false;
            unlockLogged(MeRepository.this, "me replaceAllEntities");
        }
    }

    /**
     * On OK, the time zone cache is built before the lock is taken, and both fields are swapped
     * together. On any other status the held profile stays, but the given profile is still passed
     * to replaceAllEntities with LoadReason.SYSTEM. replacingAll is not set here.
     */
    public void setPerson(RefreshResult result, EmployeeProfile person) {
        if (result.status == ResponseStatus.OK) {
            BusinessUnitTimeZones timeZones = new BusinessUnitTimeZones(person);
            synchronized (personLock) {
                this.person = person;
                this.timeZoneCache = timeZones;
            }
        }
        List<EmployeeProfile> list = new ArrayList<>();
        list.add(person);
        replaceAllEntities(result, list, LoadReason.SYSTEM);
    }

    /**
     * True only while replaceEntities is inside replaceAllEntities; dispatchTimestamps checks it
     * to skip the context selection.
     */
    private boolean replacingAll;

    /**
     * On OK, copies the fields of employee into the held profile in place, which requires a
     * profile to be held. In either case the current profile is republished through
     * replaceEntities.
     */
    public void setPersonDetails(RefreshResult result, PersonDetails employee) {
        if (result.status == ResponseStatus.OK) {
            synchronized (personLock) {
                this.person.copyFrom(employee);
            }
        }
        replaceEntities(result);
    }

    /**
     * Applies the privacy settings to the held profile only on OK, then republishes the profile.
     */
    public void setPrivacySettings(RefreshResult result, List<PrivacySettings> settings) {
        if (result.status == ResponseStatus.OK) {
            synchronized (personLock) {
                person.applyPrivacySettings(settings);
            }
        }
        replaceEntities(result);
    }

    /**
     * Finds the first business whose selector id matches and overwrites its four time off fields.
     * If no profile is held or no business matches, the profile is unchanged, but
     * BusinessRepository is still updated.
     */
    public void updateTimeOffRule(TimeOffRules timeOffRules) {
        synchronized (personLock) {
            if (person != null) {
                for (Business business : person.businesses) {
                    if (business.getSelectorId().equals(timeOffRules.getSelectorId())) {
                        business.timeOffMinDaysInAdvance = timeOffRules.minDaysInAdvance;
                        business.timeOffMinDaysInAdvanceType = timeOffRules.minDaysInAdvanceType;

                        business.timeOffMaxDaysInFuture = timeOffRules.maxDaysInFuture;
                        business.timeOffMaxDaysInFutureType = timeOffRules.maxDaysInFutureType;
                        break;
                    }
                }
            }
        }
        // Called after personLock is released, so the lock is not held during this update.
        BusinessRepository.updateBusinessSettings(timeOffRules);
    }

    @Override
    public String getName() {
        return "MeRepository";
    }

    @Override
    public ManagerPermission getKey() {
        return null;
    }

    /**
     * Clears the base state first, then drops the profile and its cache together, so the next
     * getCurrent reloads from the database.
     */
    @Override
    public void resetState() {
        super.resetState();
        synchronized (personLock) {
            person = null;
            timeZoneCache = null;
        }
    }

    /**
     * Reads nothing from db itself; when the user is logged in it only calls clearSecondary.
     */
    @Override
    protected void fetchEntities(SQLiteDatabase db, RefreshTrigger trigger) {
        if (PmPreferences.isLoggedIn()) {
            clearSecondary();
        }
    }

    /**
     * Runs the base step first. The selection after it fills in only those contexts that have no
     * current selection.
     */
    @Override
    protected void dispatchTimestamps(SQLiteDatabase db, List<EmployeeProfile> newEntities, RefreshTrigger trigger) {
        super.dispatchTimestamps(db, newEntities, trigger);
        if (!replacingAll) { // skipped while replaceEntities is running
            // Takes a snapshot under personLock, and the steps below use this copy. A profile must be
            // held at this point.
            EmployeeProfile person;
            synchronized (personLock) {
                person = this.person;
            }
            // The recruiter business comes from the saved preference if the profile still has that
            // business. Otherwise it is the first business with requisition edit rights.
            if (UserContextManager.getRecruiterContext().getBusinessId() == null) {
                if (person.hasEditRequisitionBusinesses() && !person.getEditRequisitionBusinesses().isEmpty()) {
                    String businessId = PmPreferences.getStringPref(PmPreferences.PrefKey.PREF_RCR_BUSINESS_ID);
                    if (businessId == null || !person.hasBusinessWithId(businessId)) {
                        businessId = person.getEditRequisitionBusinesses().get(0).entityId;
                    }
                    if (businessId != null) {
                        UserContextManager.getRecruiterContext().loadBusiness(businessId);
                    }
                }
            }
            if (UserContextManager.getManagerContext().getJobId() == null) {
                String business = PmPreferences.getStringPref(PmPreferences.PrefKey.PREF_MGR_BUSINESS_UNIT_ID);
                // A saved unit id is kept only while it is still a searchable entry; otherwise the
                // first searchable entry is used. If there is none, business stays null and no job
                // is loaded.
                if (business == null || !person.hasSearchableEntry(business)) {
                    Entity entry = person.getFirstSearchableEntry();
                    business = entry != null ? entry.entityId : null;
                }
                if (business != null) {
                    String prev = UserContextManager.getManagerContext().getJobId();
                    UserContextManager.getManagerContext().loadJob(business);
                    if (prev == null) {
                        Business2 selected = person.findEntry(business);
                        UserContextManager.getManagerContext().refreshBusinessUnit(selected, LoadReason.FOREGROUND_LOAD, true);
                    }
                }
            }
            if (UserContextManager.getEmployeeContext().getJobId() == null) {
                String business = PmPreferences.getStringPref(PmPreferences.PrefKey.PREF_EMP_BUSINESS_UNIT_ID);
                // Falls back to the profile's preferred entry when the saved id is missing or no
                // longer belongs to the profile.
                if (business == null || !person.hasEntryWithId(business)) {
                    Entity entry = person.getPreferredEntry();
                    business = entry != null ? entry.entityId : null;
                }
                if (business != null) {
                    UserContextManager.getEmployeeContext().loadJob(business);
                }
            }
            BusinessUnitDataTable.deleteOrphanedRows(db);
        }
    }

    @Override
    public LoginFlow startServerRefresh(LoadReason reason, boolean immediate, boolean testOnly) {
        ApiRequestQueue queue = ApiRequestQueue.getInstance();
        RefreshTask refreshTask = new RefreshTask(reason);
        queue.submitWithFlag(refreshTask, testOnly);
        return refreshTask;
    }

    @Override
    public BackoffTimer getTable(SQLiteDatabase db) {
        return new BackoffTimer(db, TimerReceiver.TimerAction.MeDataRefresh);
    }

    /*
     * May trigger an immediate, synchronous database access.
     */
    public EmployeeProfile getCurrent() {
        // When a profile is already held it is returned without touching the database.
        synchronized (personLock) {
            if (person != null)
                return person;
        }
        // The read runs outside personLock, so other threads are not blocked. Two concurrent callers
        // may both load, and the later assignment wins.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            EmployeeProfile p = loadFromDatabase(db);
            // A null result leaves both fields unset, so the next call tries the database again.
            if (p != null) {
                BusinessUnitTimeZones timeZones = new BusinessUnitTimeZones(p);
                synchronized (personLock) {
                    person = p;
                    timeZoneCache = timeZones;
                }
            }
            return p;
        } finally {
            // The helper is closed after every load, including when loadFromDatabase throws.
            dbHelper.close();
        }
    }

    /**
     * The device default zone is the fallback for units the cache cannot resolve.
     */
    public TimeZone getTimeZone(String businessUnitId) {
        return resolveTimeZone(businessUnitId, TimeZone.getDefault());
    }

    public boolean isReplacingAll() {
        return replacingAll;
    }

    /**
     * Returns the queued LoginFlow; requestForegroundLoad below makes the same call with
     * FOREGROUND_LOAD and discards it.
     */
    public LoginFlow requestLoad(LoadReason reason) {
        return queueRefresh(reason, "MeRepository", false);
    }

    public void requestForegroundLoad() {
        queueRefresh(LoadReason.FOREGROUND_LOAD, "MeRepository", false);
    }

    /**
     * Sets the emergency contact on the held profile only on OK, then republishes the profile
     * through replaceEntities.
     */
    public void setEmergencyContact(RefreshResult result, EmergencyContact emergencyContact) {
        if (result.status == ResponseStatus.OK) {
            synchronized (personLock) {
                person.setEmergencyContact(emergencyContact);
            }
        }
        replaceEntities(result);
    }
}
