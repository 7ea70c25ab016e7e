/*
 * Fixes a selector repository's selector type to Business2 and its permission type to
 * EmployeePermission.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeePermission;

public interface EntityStore2<T extends Entity> extends SelectorRepository<T, Business2, EmployeePermission> {
}
