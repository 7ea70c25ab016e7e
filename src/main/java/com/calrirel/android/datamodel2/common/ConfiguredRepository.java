/*
 * Gates repository loads on a recruiter privilege: after loading its state it registers the
 * inherited selector listener with the recruiter context, and each load first asks the selector
 * whether it grants the privilege for this repository's service.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.business.Business;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.session.UserContextManager;

/**
 * Repository that only loads when the selector grants its permission
 * 
 * @param <E>
 */
public abstract class ConfiguredRepository<E extends Entity> extends SelectorRepositoryBase<E, Business> implements
        SelectorRepository<E, Business, RecruiterPermission> {

    protected ConfiguredRepository(EntityTable<E, ? extends CursorColumns> repository) {
        super(repository);
    }

    @Override
    protected void loadState(SQLiteDatabase db) {
        super.loadState(db);
        UserContextManager.getRecruiterContext().addListener(selectorListener);
    }

    /**
     * Check if we can perform the specified task
     */
    @Override
    public LoginFlow load(LoadReason reason, String id, boolean doForce) {
        // Without the privilege no load is started and the caller receives null instead of a login
        // flow.
        if (getSelector().hasPrivilege(getService())) {
            return super.load(reason, id, doForce);
        } else {
            return null;
        }

    }

}
