package com.calrirel.android.loaders;

import com.calrirel.android.datamodel2.common.ContentLoader;
import com.calrirel.android.datamodel2.common.ListResult;

/**
 * Base class for implementing list fragments operating with list results.
 */
public abstract class ResultListFragment<L extends ContentLoader<R>, R extends ListResult<V>, V>
    extends LoaderListFragment<L, R>
{
}
