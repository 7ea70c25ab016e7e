/*
 * A repository loader for one entity whose id is read from the "id" argument. While an observer is
 * registered, the loader also listens to the repository's refresh notifications, so each flagged
 * refresh change posts a content change. loadData then calls the subclass's fetchEntity under the
 * repository lock, with the trigger taken from the current load state.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

/**
 * Loader for a single entity of a selector repository, identified by the id in its arguments.
 * @param <E> Entity type
 * @param <S> Selector type
 * @param <P> Provider type
 */
public abstract class SingleEntityLoader<E extends Entity, S extends Selector, P extends SelectorRepositoryBase<E, S>, R extends Result> extends
        RepositoryLoader2<E, S, P, R> {

    protected String entityId;

    public SingleEntityLoader(Context context, Bundle args, P repo) {
        super(context, repo, args);
        // This key is "id", not the "Id" that IdLoader uses, so a Bundle from IdLoader.createArgs
        // leaves entityId null here.
        entityId = args.getString("id");
    }

    public static Bundle createArgs(String id) {

        Bundle b = new Bundle();
        b.putString("id", id);
        return b;
    }

    @Override
    public R loadData() {

        repository.lockLogged(this, "doLoadInBackground");
        try {
            return fetchEntity(entityId, repository.getLoadState().trigger);
        } finally {
            repository.unlockLogged(this, "doLoadInBackground");
        }
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        repository.addRefreshObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeRefreshObserver(this);
        super.onObserverUnregistered();
    }

    public String getEntityId() {
        return entityId;
    }

    public void restoreArgs(Bundle args) {
        entityId = args.getString("id");
    }

    protected abstract R fetchEntity(String entityId, RefreshTrigger trigger);
}
