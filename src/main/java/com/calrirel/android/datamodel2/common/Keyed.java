package com.calrirel.android.datamodel2.common;

import com.calrirel.android.business.ManagerPermission;

/**
 * Exposes the ManagerPermission tied to an instance.
 */
public interface Keyed {
  /**
   * @return The permission for this instance
   */
  ManagerPermission getKey();
}
