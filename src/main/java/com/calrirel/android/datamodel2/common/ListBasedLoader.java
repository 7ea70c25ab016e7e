package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business2;

import java.util.Collections;
import java.util.List;

public abstract class ListBasedLoader
        <E extends Entity, P extends SelectorRepositoryBase<E, Business2>, V, R extends Result>
        extends BusinessUnitLoader<E, P, List<V>, R>
{
    protected ListBasedLoader(Context context, Bundle args, P repository)
    {
        super(context, args, repository);
    }

    protected R convertResult(SyncStatus status, List<V> items)
    {
        // A null list is replaced by the immutable empty list, so buildResult never gets null and
        // must not add to what it receives.
        if (items == null) { items = Collections.emptyList(); }
        return buildResult(status, items);
    }

    protected abstract R buildResult(SyncStatus status, List<V> items);
}
