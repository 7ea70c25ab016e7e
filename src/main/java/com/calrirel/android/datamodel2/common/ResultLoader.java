/*
 * Loader whose loadData returns a result stored earlier by depositResult rather than computing
 * one. On start it delivers lastResult if present, otherwise calls doLoadInBackground directly and
 * delivers what it returns; onForegroundLoad runs only on the first start. depositResult stores
 * the result and then calls postOnContentChange through onResultReady.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.logging.Log2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ResultLoader<R extends Result> extends ContentLoader<R>
{
    private R result;
    
    /**
     * getAndSet(true) returns false only on its first call, so firstTime is true for exactly one
     * start per loader.
     */
    private final AtomicBoolean firstStart = new AtomicBoolean();
    
    public ResultLoader(Context context, Bundle args)
    {
        super(context, args);
    }

    @Override
    public R loadData()
    {
        if (Log2.isLevelEnabled(Log.VERBOSE))
        {
            Log2.logLong(logTag + " doLoadInBackground returns " + result.getStatus() + " " + result.getSource());
        }

        return result;
    }
    
    public abstract R doLoadInBackground(RefreshTrigger trigger, boolean firstTime);

    public abstract void onForegroundLoad(RefreshTrigger trigger);
    
    public void depositResult(R result)
    {
        if (Log2.isLevelEnabled(Log.VERBOSE))
        {
            Log2.logLong(logTag + " depositResult: " + result.getStatus() + " " + result.getSource());
        }
        
        this.result = result;
        onResultReady();
    }

    protected boolean hasResult()
    {
        // Checks the inherited lastResult, not the deposited result field.
        return lastResult != null;
    }

    protected void onResultReady()
    {
        postOnContentChange();
    }
    
    @Override
    protected void onStartLoading()
    {
        boolean haveResults = hasResult();
        if (Log2.isLevelEnabled(Log.VERBOSE))
        {
            Log2.logLong(logTag + " onStartLoading, haveResults = " + haveResults);
        }
        boolean firstTime = !firstStart.getAndSet(true);
        if (haveResults)
        {
            deliverResult(lastResult);
        }
        else
        {
            // doLoadInBackground runs on the thread calling onStartLoading here, not on a worker.
            deliverResult(doLoadInBackground(RefreshTrigger.FOREGROUND_ACTION, firstTime));
        }
        if (firstTime)
        {
            onForegroundLoad(RefreshTrigger.FOREGROUND_ACTION);
        }

        if (takeContentChanged())
        {
            forceLoad();
        }
    }
}
