package com.calrirel.android.datamodel2.common;

import com.calrirel.android.business.Business2;

/**
 * Abstract base repository for entities matching a {@link Business2}
 */
public abstract class EntityRepository2<T extends Entity>
  extends SelectorRepositoryBase<T, Business2>
  implements NonSelectorRepository<T>, Keyed {

  /**
   * Fixes the selector type to Business2 and hands the table unchanged to the superclass.
   */
  protected EntityRepository2(EntityTable<T, ? extends CursorColumns> table) {
    super(table);

  }
}
