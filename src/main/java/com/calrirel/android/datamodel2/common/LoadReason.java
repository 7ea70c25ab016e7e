/*
 * Why a load was requested; each reason maps one-to-one to the RefreshTrigger of the same name,
 * returned by getSourceType for status records.
 */
package com.calrirel.android.datamodel2.common;

public enum LoadReason {
    FOREGROUND_LOAD(RefreshTrigger.FOREGROUND_LOAD), REFRESH_TIMER(
            RefreshTrigger.REFRESH_TIMER), PUSH(RefreshTrigger.PUSH),
    SYSTEM(RefreshTrigger.SYSTEM), FOREGROUND_ACTION(RefreshTrigger.FOREGROUND_ACTION);
    private final RefreshTrigger trigger;

    private LoadReason(RefreshTrigger trigger) {
        this.trigger = trigger;
    }

    public RefreshTrigger getSourceType() {
        return trigger;
    }
}
