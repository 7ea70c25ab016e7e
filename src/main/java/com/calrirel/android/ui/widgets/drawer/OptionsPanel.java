/*
 * Base for the drawer's options panels. A subclass sets layoutId in its constructor, then
 * inflateLayout fills the panel with that layout, and the subclass binds its widgets after calling
 * super. The SectionController in listener is shared with subclasses, which read it when a
 * callback fires, so setListener and clearListener change where later widget events go.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;

public abstract class OptionsPanel extends LinearLayout {
    /**
     * Must be set by the subclass constructor before inflateLayout, which inflates it.
     */
    int layoutId;
    SectionController listener;

    protected OptionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SectionController listener) {
        this.listener = listener;
    }

    public void inflateLayout() {
        // Drops earlier children so a repeated inflate replaces the layout instead of appending to
        // it.
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);

        // On phones the panel header is hidden, so every layout used here must contain
        // drawer_ids_header.
        if (!PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet)) {
            findViewById(R.id.drawer_ids_header).setVisibility(GONE);
        }
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Closes the right-hand drawer that holds this panel. Does nothing outside a DrawerLayout.
     */
    public void closeDrawer() {
        ViewParent parent = getParent();
        // Walks up through any depth of nesting, not just the direct parent, until it finds a
        // DrawerLayout.
        while (parent != null && !(parent instanceof DrawerLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((DrawerLayout) parent).closeDrawer(Gravity.END);
        }
    }
}
