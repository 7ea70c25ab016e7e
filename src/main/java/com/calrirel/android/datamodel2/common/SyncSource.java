package com.calrirel.android.datamodel2.common;

import com.calrirel.android.login.LoginFlow;

import java.util.TimeZone;

/**
 * Supplies the time zone, sync key and load request used for one sync.
 */
public interface SyncSource<T extends Entity, S extends Selector>
{
    TimeZone getTimeZone();

    String getSyncKey();
    LoginFlow createRequest(String type, LoadReason reason, boolean partialUpdate);
}
