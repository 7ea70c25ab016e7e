/*
 * Base broadcast receiver for alarms: createIntent builds an explicit intent to the subclass, and
 * the final onReceive logs, then calls restoreState before onTrigger so each trigger is handled
 * with restored state.
 */
package com.calrirel.android.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;

//
// Base receiver for scheduled alarm broadcasts.
//
public abstract class ScheduledReceiver extends BroadcastReceiver {
    public ScheduledReceiver() { }

    /*
     * Create the Intent for scheduling our alarm.
     */
    public Intent createIntent(Context pContext) {
        // Targets the runtime subclass, so each subclass schedules and cancels only its own alarm.
        return new Intent(pContext, this.getClass());
    }

    @Override
    public final void onReceive(Context pContext, Intent pIntent) {
        if ( Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + " Triggered at " + DateHelper.nowUtcString());
        }

        restoreState(pContext, pIntent);

        onTrigger(pContext, pIntent);
    }

    protected abstract void restoreState(Context pContext, Intent pIntent);

    public abstract void onTrigger(Context pContext, Intent pIntent);
}
