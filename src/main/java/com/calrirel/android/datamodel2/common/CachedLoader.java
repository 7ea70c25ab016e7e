package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business2;

/**
 * <p>
 * Refresh loader for entities selected by a {@link Business2}.
 * 
 * @param <E> entity type
 * @param <V> repository the entity is loaded from
 * @param <R> result type
 */
public abstract class CachedLoader<E extends Entity, V extends SelectorRepositoryBase<E, Business2>, R extends Result>
        extends RefreshLoader<E, Business2, V, R> {

    /**
     * Fixes the selector type to Business2; all refresh behaviour comes from RefreshLoader.
     */
    public CachedLoader(Context context, Bundle args, V view) {
        super(context, args, view);
    }

}
