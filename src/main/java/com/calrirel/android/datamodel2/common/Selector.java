/*
 * Describes a selection by its id and time zone and tests it against a Permission.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.business.Permission;

import java.util.TimeZone;

public interface Selector {
    String getSelectorId();

    TimeZone getTimeZone();

    boolean matches(Permission access);
}
