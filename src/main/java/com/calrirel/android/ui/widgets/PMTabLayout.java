package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom TabLayout:
 * forwards tab selection with the second argument set to false.
 */

public class PMTabLayout extends com.google.android.material.tabs.TabLayout {

    public PMTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every tab passed to c is forwarded to e with false instead of going through the base
     * handling.
     */
    @Override
    public void addTab(com.google.android.material.tabs.TabLayout.Tab tab) {
        addTab(tab, false);
    }
}
