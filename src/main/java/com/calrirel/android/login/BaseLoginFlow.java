/*
 * Default LoginFlow behavior. handleOutcome calls onAppUpdateRequired for an update outcome and
 * returns whether the outcome blocks. The flow reports not logged in and online.
 */
package com.calrirel.android.login;

public abstract class BaseLoginFlow implements LoginFlow
{
    public boolean handleOutcome( LoginFlow.LoginOutcome outcome )
    {
        if ( outcome == LoginOutcome.APP_UPDATE_REQUIRED )
            onAppUpdateRequired();
        return outcome.isBlocking();
    }

    @Override
    public boolean isLoggedIn()
    {
        return false;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public boolean isOnline()
    {
        return true;
    }
}
