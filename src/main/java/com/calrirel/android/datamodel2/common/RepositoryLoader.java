/*
 * Narrows SingleEntityLoader to repositories selected by Business2 and passes the context, args
 * and repository through unchanged.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business2;

/**
 * @see SingleEntityLoader
 */
abstract public class RepositoryLoader<E extends Entity, P extends SelectorRepositoryBase<E, Business2>, R extends Result>
    extends SingleEntityLoader<E, Business2, P, R> {

  public RepositoryLoader(Context context, Bundle args, P repository) {
    super(context, args, repository);
  }
}
