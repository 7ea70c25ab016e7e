/*
 * A loader base that holds a selector repository and answers java.util.Observable notifications by
 * posting a content change. Subclasses register it as an observer. On each update it logs, at
 * verbose level, the observable's name, or its class name when it is not a NamedObservable, and
 * then calls postOnContentChange.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.logging.Log2;

import java.util.Observable;
import java.util.Observer;

/**
 * Loader that observes a repository and reloads when it changes
 * @param <E> Entity
 * @param <S> Selector
 * @param <P> Provider
 */
public abstract class RepositoryLoader2<E extends Entity, S extends Selector, P extends SelectorRepositoryBase<E, S>, R extends Result> extends RegisteringLoader<R> implements Observer {

    protected final P repository;

    protected RepositoryLoader2(Context context, P provider, Bundle args) {

        super(context, args);
        repository = provider;
    }

    @Override
    public void update(Observable observable, Object data) {

        if (Log2.isLevelEnabled(Log.VERBOSE)) {
            if (observable instanceof NamedObservable) {
                Log2.logLong(logTag + " " + ((NamedObservable) observable).name + " content changed");
            } else {
                Log2.logLong(logTag + " " + observable.getClass().getSimpleName() + " content changed");
            }
        }

        postOnContentChange();
    }



}
