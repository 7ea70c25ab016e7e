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
 * Business-scoped session state. Every accessor locks this instance, so reads see the business and
 * list from the last update; subclasses supply performLoad.
 */
public abstract class PersonContext extends RoleContext {
    private Business currentBusiness;
    private List<Business> businesses;
    private ResourceCache<Business> loader;
    /**
     * getValue reads the field at call time, so observers always get the latest business.
     */
    private final ObservableValue<Business> businessProvider = new ObservableValue<Business>() {
        @Override
        public Business getValue() {
            return currentBusiness;
        }
    };

    protected synchronized void setLoader(ResourceCache<Business> loader) {
        this.loader = loader;
    }

    @Override
    protected synchronized void setStopped() {
        super.setStopped();
        currentBusiness = null;
        // After reset the list is empty rather than null. getBusinessCount still guards null because
        // setBusinesses accepts null.
        businesses = Collections.emptyList();
    }

    public synchronized void addListener(ValueObserver<Business> listener) {
        businessProvider.addObserver(listener);
    }

    public synchronized Business getCurrentBusiness() {
        return currentBusiness;
    }

    public synchronized String getBusinessName() {
        return currentBusiness != null ? currentBusiness.getName() : null;
    }

    public synchronized List<Business> getBusinesses() {
        return businesses;
    }

    public synchronized int getBusinessCount() {
        return businesses == null ? 0 : businesses.size();
    }

    public synchronized String getBusinessId() {
        return currentBusiness != null ? currentBusiness.getSelectorId() : null;
    }

    protected synchronized ResourceCache<Business> getLoader() {
        return loader;
    }

    public synchronized boolean hasPermission(RecruiterPermission perm) {
        return currentBusiness != null && currentBusiness.hasPrivilege(perm);
    }

    protected synchronized void updateCurrentBusiness(Business business, LoadReason reason) {
        currentBusiness = business;
        // currentBusiness is assigned before publishing, so an observer that reads getValue or
        // getCurrentBusiness during notification sees the new business.
        businessProvider.markChanged();
        businessProvider.publish(business);
    }

    public synchronized void loadBusiness(String businessId) {
        startLoad(MeRepository.getInstance().getCurrent(), businessId, LoadReason.FOREGROUND_LOAD);
    }

    public synchronized void setBusinesses(List<Business> businesses) {
        this.businesses = businesses;
    }

    protected synchronized void startLoad(EmployeeProfile me, String selectorId, LoadReason reason) {
        // The base ignores selectorId. Only reason reaches performLoad, and overrides may resolve
        // the id first.
        performLoad(me, reason);
    }

    protected abstract void performLoad(EmployeeProfile me, LoadReason reason);
}
