/*
 * Base class for item detail panels. A subclass's inflateInto inflates its layout and calls bind,
 * which keeps the callbacks and activity, while setItem stores the item separately. clearActivity
 * makes getActivity return null, and onStart and onStop are empty hooks.
 */
package com.calrirel.android.ui.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.ui.callbacks.ControllerEventListener;
import com.calrirel.android.ui.activities.BaseActivity;

public abstract class DetailsController
{
    private ActionItem item;
    private ControllerEventListener callbacks;
    private BaseActivity activity;

    protected BaseActivity getActivity()
    {
        return this.activity;
    }

    protected ActionItem getItem()
    {
        return this.item;
    }

    public ControllerEventListener getCallbacks()
    {
        return callbacks;
    }

    /**
     * content is unused here; overrides call super first and then find their views in it.
     */
    protected void bind(ControllerEventListener _callbacks, BaseActivity activity, View content)
    {
        this.callbacks = _callbacks;
        this.activity = activity;
    }

    public abstract void inflateInto(ControllerEventListener _callbacks, BaseActivity activity, LayoutInflater inflater, ViewGroup container);

    public void setItem(ActionItem item)
    {
        this.item = item;
    }

    public void clearActivity()
    {
        activity = null;
    }

    public void onStop()
    {
    }

    public void onStart()
    {
    }
}
