package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business2;

/**
 * Loads sub items
 * 
 * 
 * @param <E>
 * @param <V>
 * @param <I>
 * @param <R>
 */
public abstract class ViewLoader<E extends Entity, V extends SelectorRepositoryBase<E, Business2>, I, R extends Result>
        extends ListLoader<E, Business2, V, I, R> {



    /**
     * Fixes the selector type to Business2; list loading comes from ListLoader.
     */
    public ViewLoader(Context context, Bundle args, V view) {
        super(context, args, view);
    }


}
