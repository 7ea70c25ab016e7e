/*
 * Base for milestone list loaders over the employee repository. While observers are registered, it
 * listens to repository changes and to the enabled-milestones preference. A repository
 * notification always marks the content changed. A preference notification reloads only when
 * isTypeMaskChanged reports a new value, and subclasses extend that check and loadTypeMask for
 * their own preferences. Registration reads the mask after attaching the listeners, and
 * unregistration detaches them.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.calrirel.android.employee.Employee;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.logging.PmPreferences;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adds observers for changes in the employee repository and changes in
 * the shared preference for which milestones to display, reloading on a
 * preference change only if the preference was actually changed.
 */
public abstract class ObservingMilestoneLoader<E, R extends ListResult<E>>
        extends ListBasedLoader<Employee, EmployeeRepository, E, R> {

    /**
     * Enabled types last read from preferences. Subclasses use this value as their query filter.
     */
    protected final AtomicInteger typeMask = new AtomicInteger();

    protected final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // isTypeMaskChanged also stores the new value, so it is called once per
                    // notification and its answer is acted on directly.
                    if (isTypeMaskChanged(sharedPreferences, key)) {
                        // On the main thread the load is forced directly. From any other thread,
                        // onContentChanged is used instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            forceLoad();
                        } else {
                            onContentChanged();
                        }
                    }
                }
            };

    private final Observer dataObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            onContentChanged();
        }

    };

    public ObservingMilestoneLoader(Context context, Bundle args) {
        super(context, args, EmployeeRepository.getInstance());
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        repository.addObserver(dataObserver);
        PmPreferences.registerPrefListener(preferenceListener);
        // The mask is read after the listener is attached, so a change that arrives between the
        // two steps is caught either by this read or by the listener.
        loadTypeMask();
    }

    /**
     * Detaches in reverse order of onObserverRegistered.
     */
    @Override
    protected void onObserverUnregistered() {
        PmPreferences.unregisterPrefListener(preferenceListener);
        repository.removeObserver(dataObserver);
        super.onObserverUnregistered();
    }

    protected void loadTypeMask() {
        typeMask.set(PmPreferences.getContactEnabledMilestones());
    }

    /**
     * Returns true only for the enabled-milestones key when its value differs from the stored one.
     * Every other key returns false, which lets subclasses OR in checks for their own keys.
     */
    protected boolean isTypeMaskChanged(SharedPreferences prefs, String key) {
        if (key.equals(PmPreferences.PrefKey.PREF_MGR_CONTACT_ENABLED_MILESTONES.name())) {
            int newValue = PmPreferences.getContactEnabledMilestones();
            if (newValue != typeMask.getAndSet(newValue)) {
                return true;
            }
        }
        return false;
    }

}
