package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * This utility class helps to properly setup the {@code RelativeLayout} and
 * inflate the view element.
 * 
 */
public abstract class InflatingRelativeLayout extends RelativeLayout {
    
    /**
     * The constructor that must be called from within the subclasses.
     * 
     * @param context The context to setup.
     */
    protected InflatingRelativeLayout(Context context) {
        super(context);
        // setUp runs inside this constructor, before a subclass's field initializers and
        // constructor body. Any field a subclass reads there still has its default value.
        setUp(context);
    }
    
    /**
     * The method to be implemented with inflating and further setup. The
     * {@code context} herein lies to be further used to perform specific
     * actions as necessary.
     * 
     * @param context The context for the execution.
     */
    protected abstract void setUp(Context context);

}
