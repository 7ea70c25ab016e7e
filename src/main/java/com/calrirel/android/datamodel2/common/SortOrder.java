package com.calrirel.android.datamodel2.common;

/**
 * Valid sort orders.
 */
public enum SortOrder {
  /**
   * Sort direction; ASC ascends and DESC descends.
   */
  ASC,
  DESC
}
