/*
 * Reuses the action-items home section unchanged, passing 39 to its constructor and adding no
 * behaviour of its own.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.ui.widgets.homesection.ActionItemsSectionView;

public class EmpHomeActionItemSectionItem extends ActionItemsSectionView {
    public EmpHomeActionItemSectionItem(Context context, AttributeSet attrs) {
        super(context, attrs, 39);
    }
}
