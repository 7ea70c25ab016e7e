/*
 * A login flow that is also a chained SyncHandle. Once a delegate set through setNext reports
 * done, its response and done state take precedence. Until then the holder answers from
 * createStatus and its own offline and failure checks. notifyChanged tells registered observers,
 * passing this holder.
 */
package com.calrirel.android.login;

import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.RefreshResult;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

public abstract class LoginStateHolder extends BaseLoginFlow implements SyncHandle
{
    private final NamedObservable observable = new NamedObservable();
    /**
     * An AtomicReference makes a delegate set by setNext visible to readers on other threads.
     */
    protected final AtomicReference<SyncHandle> delegate = new AtomicReference<>();

    protected abstract RefreshResult createStatus();

    @Override
    public RefreshResult getResponse()
    {
        // Reading the delegate once keeps the done check and the getResponse call on the same
        // object even if setNext runs meanwhile.
        final SyncHandle next = this.delegate.get();
        if ( next != null && next.isDone() )
        {
            return next.getResponse();
        }

        return this.createStatus();
    }

    @Override
    public void addObserver( final Observer observer )
    {
        this.observable.addObserver( observer );
    }

    @Override
    public void setNext( final SyncHandle next )
    {
        this.delegate.set( next );
    }

    @Override
    public boolean isDone()
    {
        final SyncHandle next = this.delegate.get();
        if ( next != null && next.isDone() )
        {
            return true;
        }

        // Without a finished delegate, done means offline or stopped by a failure.
        return this.isOffline() || this.isStoppedByFailure();
    }

    protected abstract boolean isStoppedByFailure();

    protected void notifyChanged()
    {
        this.observable.setChanged();
        this.observable.notifyObservers( this );
    }

    protected LoginFlow.LoginOutcome getFallbackOutcome()
    {
        // By default there is no fallback outcome.
        return null;
    }

    public boolean isOffline()
    {
        return false;
    }
}
