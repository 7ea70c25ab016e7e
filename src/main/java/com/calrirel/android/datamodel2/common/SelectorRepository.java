package com.calrirel.android.datamodel2.common;

import com.calrirel.android.business.Permission;

/**
 * Repository keyed by a selector
 * @param <T> Entity
 * @param <S> Selector
 * @param <P> Permission
 */
public interface SelectorRepository<T extends Entity, S extends Selector, P extends Permission> extends SyncSource<T, S>, DataSource {

    /**
     * Returns a P, which as a Permission can be passed to Selector.matches.
     */
    P getService();
}
