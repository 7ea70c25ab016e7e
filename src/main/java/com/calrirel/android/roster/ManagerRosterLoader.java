/*
 * Day-roster loader that also asks for a refresh whenever the manager roster repository's cached
 * date range does not cover the loader's date.
 */
package com.calrirel.android.roster;

import android.content.Context;
import android.os.Bundle;

/**
 * Loads the manager's roster
 */
public class ManagerRosterLoader extends BaseRosterLoader {

    public ManagerRosterLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected boolean needsRefresh() {
        return super.needsRefresh() || repository.needsReload(date);
    }
}
