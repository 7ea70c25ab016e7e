/*
 * Loader that registers with ContentChangeDispatcher on its first start and unregisters on reset;
 * each start then either reloads or re-delivers lastResult.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.logging.Log2;

public abstract class RegisteringLoader<R extends Result> extends ContentLoader<R>
{
    protected boolean registered;
    
    protected RegisteringLoader(Context context, Bundle args)
    {
        super(context, args);
    }

    @Override
    protected void releaseResult(R result)
    {
        // Clearing lastResult makes the next onStartLoading force a load instead of delivering a
        // released result.
        lastResult = null;
        super.releaseResult(result);
    }
    
    protected void unregisterObserver()
    {
        ContentChangeDispatcher.notifyContentChanged(this);
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // The hook runs before the flag is cleared and before dispatcher unregistration, so
        // subclasses still see the registered state.
        onObserverUnregistered();
        
        // Reset clears the flag, so a later start registers again.
        registered = false;
        ContentChangeDispatcher.unregister(this);
    }

    @Override
    protected void onStartLoading()
    {
        if (Log2.isLevelEnabled(Log.VERBOSE))
        {
            Log2.logLong(logTag + " onStartLoading");
        }
        
        // The flag keeps the loader registered only once across repeated starts.
        if (!registered)
        {
            ContentChangeDispatcher.register(this);
            registered = true;
            
            onObserverRegistered();
        }

        // A pending content change takes priority over cached data and forces a reload even when
        // lastResult is set.
        if (takeContentChanged())
        {
            if (Log2.isLevelEnabled(Log.VERBOSE))
            {
                Log2.logLong(logTag + " onStartLoading - content changed - forceLoad");
            }

            forceLoad();
        }
        else if (lastResult == null)
        {
            if (Log2.isLevelEnabled(Log.VERBOSE))
            {
                Log2.logLong(logTag + " onStartLoading - no current data - forceLoad");
            }
            
            forceLoad();
        }
        else
        {
            if (Log2.isLevelEnabled(Log.VERBOSE))
            {
                Log2.logLong(logTag + " onStartLoading - deliver previously loaded data");
            }
            
            deliverResult(lastResult);
        }
    }

    protected void onObserverUnregistered()
    {
        /* optional */
    }

    protected void onObserverRegistered()
    {
        /* optional */
    }
}
