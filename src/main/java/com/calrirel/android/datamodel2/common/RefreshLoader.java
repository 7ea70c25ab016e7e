/*
 * Single-entity loader that decides, while holding the repository's logged lock, whether to
 * refresh from the server or fall back to the parent's load. A refresh is chosen by an explicit
 * request in the arguments or by the repository's fill status, and subclasses perform it and
 * supply the matching result.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RefreshLoader<E extends Entity, S extends Selector, V extends SelectorRepositoryBase<E, S>, R extends Result>
        extends SingleEntityLoader<E, S, V, R> {

    private static final String ARG_REFRESH = "refresh";

    public static Bundle createArgs(String id, boolean doRefresh) {
        Bundle args = SingleEntityLoader.createArgs(id);
        args.putBoolean(ARG_REFRESH, doRefresh);
        return args;
    }

    /** Yes - a pending refresh before the first access will perform a server load */
    private final AtomicBoolean refreshPending = new AtomicBoolean(true);
    private boolean firstLoad = true;

    protected RefreshLoader(Context context, Bundle args, V view) {
        super(context, args, view);
        // Overwrites the field's initial value; a Bundle without the refresh flag yields false, so
        // only an explicit request forces a refresh.
        refreshPending.set(args.getBoolean(ARG_REFRESH));
    }

    @Override
    public R loadData() {
        repository.lockLogged(this, "doLoadInBackground");
        R rr;
        try {
            // getAndSet consumes the request so only the next load honours it; firstLoad likewise
            // limits retrying an errored or conflicting fill to the first load.
            boolean doRefresh = refreshPending.getAndSet(false);
            boolean firstTime = firstLoad;
            firstLoad = false;
            StatusSnapshot refresh = repository.getRefreshController();

            // Example: status ERROR and dirty on a later load matches no clause, so the cached
            // path through super.loadData runs.
            if (doRefresh
                    || refresh.status == FillStatus.CLEARED
                    || (firstTime && (refresh.status == FillStatus.ERROR || refresh.status == FillStatus.CONFLICT))
                    || (refresh.dirty && !(refresh.status == FillStatus.ERROR || refresh.status == FillStatus.CONFLICT))) {
                LoadReason reason = doRefresh ? LoadReason.FOREGROUND_LOAD : LoadReason.REFRESH_TIMER;
                refreshFromServer(entityId, reason);
                rr = resultForReason(reason.getSourceType());
            } else {
                rr = super.loadData();
            }

        } finally {
            // unlockLogged is in finally so it stays paired with lockLogged even when the load
            // throws.
            repository.unlockLogged(this, "doLoadInBackground");
        }
        return rr;
    }

    public abstract R resultForReason(RefreshTrigger reason);

    public abstract void refreshFromServer(String id, LoadReason reason);

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        refreshPending.set(args.getBoolean(ARG_REFRESH));
    }

}
