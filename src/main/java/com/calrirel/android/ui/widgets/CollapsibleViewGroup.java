/*
 * Vertical group that holds subclass content followed by a shared trigger text. It starts
 * collapsed, and once setHasCollapsibleContent(true) is called, a click anywhere on the group
 * flips between expanded and collapsed. setExpanded keeps the trigger text and the subclass's
 * collapsible area in step with the stored flag.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.ViewUtils;

public abstract class CollapsibleViewGroup extends LinearLayoutCompat {

    private boolean expanded;

    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setExpanded(!isExpanded(), true);
        }
    };

    public CollapsibleViewGroup(Context context) {
        super(context);
        init(context);
    }

    /**
     * Stores the flag first, then updates the trigger label, and only then the area. A subclass
     * with no area id, or no matching view, still gets the label change.
     */
    protected void setExpanded(boolean newValue, boolean withAnimation) {
        expanded = newValue;

        // The animated path uses TextSwitcher.setText, which swaps to the next child with its
        // animations, while setCurrentText replaces the shown text without animating.
        if (withAnimation) {
            ((TextSwitcher) findViewById(R.id.expand_collapse_trigger)).setText(getResources()
                    .getString(expanded ? R.string.view_less : R.string.view_more));
        } else {
            ((TextSwitcher) findViewById(R.id.expand_collapse_trigger)).setCurrentText(getResources().getString(expanded ? R.string.view_less : R.string.view_more));
        }

        int collapsibleAreaResourceId = getCollapsibleAreaResourceId();
        if (getCollapsibleAreaResourceId() == 0) {
            return;
        }
        View area = findViewById(collapsibleAreaResourceId);
        if (area == null) {
            return;
        }
        // Collapsing always goes through the helper, with withAnimation passed on, while expanding
        // chooses between the helper and a plain visibility change.
        if (!expanded) {
            ViewUtils.animateVisibilityDefault(area, null, withAnimation);
        } else {
            if (withAnimation) {
                ViewUtils.showViews(area, null);
            } else {
                area.setVisibility(VISIBLE);
            }
        }
    }

    // Inflates the layout and the trigger, and starts collapsed.
    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // getLayoutResourceId runs during construction, before a subclass's own field
        // initialisers, so it must not depend on them; 0 means there is no content layout.
        int layoutResourceId = getLayoutResourceId();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (layoutResourceId != 0) {
            // The trigger is inflated after the content, so it sits below it. It is inflated
            // even when there is no layout id.
            inflater.inflate(layoutResourceId, this, true);
        }
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.collapsible_view_group_trigger, this, true);

        setBackgroundResource(R.drawable.touch_area_selector);

        setCollapsed(true);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCollapsed(boolean newValue) {
        setExpanded(!newValue, false);
    }

    protected void setHasCollapsibleContent(boolean hasCollapsibleContent) {
        findViewById(R.id.expand_collapse_trigger).setVisibility(
                hasCollapsibleContent ? VISIBLE : GONE);
        setOnClickListener(hasCollapsibleContent ? toggleListener : null);
    }

    protected abstract int getCollapsibleAreaResourceId();

    protected abstract int getLayoutResourceId();
}
