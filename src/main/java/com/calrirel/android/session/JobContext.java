/*
 * Holds the current job and its time zone for a role context and tells observers when the job
 * changes. loadJob passes the current profile to startLoad, which hands off to the subclass's
 * performLoad; in EmployeeContext that ends in updateJob. updateJob sets both fields before
 * publishing, and setStopped clears them. Every accessor locks this instance.
 */
package com.calrirel.android.session;

import com.calrirel.android.datamodel2.common.ObservableValue;
import com.calrirel.android.datamodel2.common.ValueObserver;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;

import java.util.TimeZone;

public abstract class JobContext extends RoleContext {
    private Business2 job;
    private TimeZone timeZone;
    /**
     * getValue reads the field at call time, so observers always see the latest job.
     */
    private final ObservableValue<Business2> jobProvider = new ObservableValue<Business2>() {
        @Override
        public Business2 getValue() {
            return job;
        }
    };

    @Override
    protected synchronized void setStopped() {
        super.setStopped();
        // After a stop getTimeZone returns null until the next updateJob.
        job = null;
        timeZone = null;
    }

    public synchronized void addListener(ValueObserver<Business2> listener) {
        jobProvider.addObserver(listener);
    }

    public synchronized void removeListener(ValueObserver<Business2> listener) {
        jobProvider.removeObserver(listener);
    }

    public synchronized String getJobTitle() {
        return job == null ? null: job.account.name;
    }

    public synchronized Business2 getJob() {
        return job;
    }

    public synchronized String getJobId() {
        return job != null ? job.getSelectorId(): null;
    }

    public synchronized String getJobCode() {
        return job == null ? null: job.getName();
    }

    /**
     * Returns the account's selector id, and null when there is no job or no current profile.
     */
    public synchronized String getEmployeeNumber() {
        if (job == null || MeRepository.getInstance().getCurrent() == null)
            return null;
        return job.account.getSelectorId();
    }

    /**
     * Get instance of TimeZone for User's business unit
     */
    public synchronized TimeZone getTimeZone() {
      return timeZone;
    }

    protected synchronized void updateJob(Business2 job, LoadReason reason) {
        this.job = job;
        // A null job gives the device default zone, so after updateJob(null) the time zone is
        // non-null, unlike after a stop.
        this.timeZone = job != null ? job.getTimeZone() : TimeZone.getDefault();
        // The job is assigned above before publishing, so an observer that reads getJob during
        // notification sees the new value.
        jobProvider.markChanged();
        jobProvider.publish(job);
    }

    public synchronized void loadJob(String selectorId) {
        // Always loads against the current profile with a foreground reason; subclasses decide the
        // job in startLoad or performLoad.
        startLoad(MeRepository.getInstance().getCurrent(), selectorId, LoadReason.FOREGROUND_LOAD);
    }

    protected synchronized void startLoad(EmployeeProfile me, String selectorId, LoadReason reason) {
        performLoad(me, reason);
    }

    protected abstract void performLoad(EmployeeProfile me, LoadReason reason);
}
