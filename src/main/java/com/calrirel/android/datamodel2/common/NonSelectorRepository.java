package com.calrirel.android.datamodel2.common;

import com.calrirel.android.login.LoginFlow;

/**
 * Repository that refreshes from the server without a selector
 */
public interface NonSelectorRepository<T extends Entity> {
    /**
     * Starts a server refresh.
     *
     * @param trigger source of the refresh
     * @return the pending refresh
     */
    LoginFlow startServerRefresh(LoadReason trigger, boolean requireSuccess, boolean sibling);
}
