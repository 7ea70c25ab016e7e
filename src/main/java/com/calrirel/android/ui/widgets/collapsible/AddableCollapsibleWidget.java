/*
 * Specialises the collapsible table widget into a list that starts collapsed and shows an add icon
 * in its header. It always offers an empty-list placeholder and draws rows with no delimiters,
 * prefixes or bottom divider.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.R;

public abstract class AddableCollapsibleWidget<T> extends CollapsibleWidget<T> {

    protected AddableCollapsibleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int styleResId, int defStyleRes) {
        // These are set before super.init because the base init already draws the indicators,
        // which read noBottomDivider. Since init runs from the base constructor, there is no later
        // point to set them before that first draw.
        noBottomDivider = true;
        showDelimiters = false;
        super.init(context, attrs, styleResId, defStyleRes);
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return true;
    }

    @Override
    protected View createCustomView(ViewGroup parent) {
        // Inflate small add icon
        return inflater.inflate(R.layout.add_item_indicator_collapsible_widget, parent, false);
    }

    // Returns the add icon from the custom header view
    @Override
    public View getHeaderCustomView() {
        return findViewById(R.id.add_item);
    }

    @Override
    protected boolean hasEmptyPlaceholder() { return true; }
    @Override
    protected void onCollapseChanged() { }
    @Override
    protected View createItemPrefix(int i, ViewGroup contentTable) {
        return null;
    }
}
