/*
 * Observable with a name, by default the runtime class's simple name.
 */
package com.calrirel.android.datamodel2.common;

import java.util.Observable;

public class NamedObservable extends Observable
{
    public final String name;

    public NamedObservable()
    {
        this.name = getClass().getSimpleName();
    }

    public NamedObservable(String name)
    {
        this.name = name;
    }

    @Override
    public void setChanged()
    {
        // Made public so outside callers can flag a change before notifyObservers.
        super.setChanged();
    }
}
