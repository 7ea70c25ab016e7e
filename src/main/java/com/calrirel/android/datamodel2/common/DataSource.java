/*
 * Starts a load for a given reason and force flag, returning a LoginFlow.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.login.LoginFlow;

public interface DataSource {
    LoginFlow load(LoadReason reason, String stackTrace, boolean forced);
}
