package com.calrirel.android.session;

import com.calrirel.android.datamodel2.common.ObservableValue;
import com.calrirel.android.datamodel2.common.ValueObserver;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.business.Business;
import com.calrirel.android.business.RecruiterPermission;

import java.util.Collections;
import java.util.List;

/**
 * Business-scoped session state. Every accessor locks this instance, so reads see the person and
 * list from the last update; subclasses supply performLoad.
 */
public abstract class PersonContext extends RoleContext {
    private Business currentPerson;
    private List<Business> people;
    private ResourceCache<Business> loader;
    /**
     * getValue reads the field at call time, so observers always get the latest person.
     */
    private final ObservableValue<Business> personProvider = new ObservableValue<Business>() {
        @Override
        public Business getValue() {
            return currentPerson;
        }
    };

    protected synchronized void setLoader(ResourceCache<Business> loader) {
        this.loader = loader;
    }

    @Override
    protected synchronized void setStopped() {
        super.setStopped();
        currentPerson = null;
        // After reset the list is empty rather than null. getPeopleCount still guards null because
        // setPeople accepts null.
        people = Collections.emptyList();
    }

    public synchronized void addListener(ValueObserver<Business> listener) {
        personProvider.addObserver(listener);
    }

    public synchronized Business getCurrentPerson() {
        return currentPerson;
    }

    public synchronized String getPersonName() {
        return currentPerson != null ? currentPerson.getName() : null;
    }

    public synchronized List<Business> getPeople() {
        return people;
    }

    public synchronized int getPeopleCount() {
        return people == null ? 0 : people.size();
    }

    public synchronized String getPersonId() {
        return currentPerson != null ? currentPerson.getSelectorId() : null;
    }

    protected synchronized ResourceCache<Business> getLoader() {
        return loader;
    }

    public synchronized boolean hasPermission(RecruiterPermission perm) {
        return currentPerson != null && currentPerson.hasPrivilege(perm);
    }

    protected synchronized void updateCurrentPerson(Business person, LoadReason reason) {
        currentPerson = person;
        // currentPerson is assigned before publishing, so an observer that reads getValue or
        // getCurrentPerson during notification sees the new person.
        personProvider.markChanged();
        personProvider.publish(person);
    }

    public synchronized void loadPerson(String personId) {
        startLoad(MeRepository.getInstance().getCurrent(), personId, LoadReason.FOREGROUND_LOAD);
    }

    public synchronized void setPeople(List<Business> people) {
        this.people = people;
    }

    protected synchronized void startLoad(EmployeeProfile me, String selectorId, LoadReason reason) {
        // The base ignores selectorId. Only reason reaches performLoad, and overrides may resolve
        // the id first.
        performLoad(me, reason);
    }

    protected abstract void performLoad(EmployeeProfile me, LoadReason reason);
}
