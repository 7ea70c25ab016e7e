package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.session.UserContextManager;

/**
 * Repository that only loads when the selector grants the manager permission

 * @param <E>
 */
public abstract class TypedRepository<E extends Entity> extends WeekCalendarRepository<E> implements
        EntityStore2<E> {

    protected TypedRepository(EntityTable<E, ? extends CursorColumns> repository) {
        super(repository);
    }

    @Override
    protected void loadState(SQLiteDatabase db) {
        super.loadState(db);
        // Registered after the base state loads, so the listener follows manager context selector
        // changes.
        UserContextManager.getManagerContext().addListener(selectorListener);
    }

    /**
     * Check if we can perform the specified task
     */
    @Override
    public LoginFlow load(LoadReason reason, String id, boolean doForce) {
        // Null means the selector lacks manager privilege and nothing was loaded.
        if (getSelector().hasManagerPrivilege(getService())) {
            return super.load(reason, id, doForce);
        } else {
            return null;
        }

    }
    
 

}
