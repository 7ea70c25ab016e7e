/*
 * Builds a collapsible drawer panel whose body holds the IconPanelGroup cards found among the
 * children of a layout named by a styled attribute. init inflates the template and reads the
 * starting collapsed flag, the title and the group layout from attributes. It then collects the
 * groups and applies the state without animation. Each title click goes through updateState, which
 * stores the flag, swaps the arrow drawable, runs collapse or expand and, only for animated
 * changes, reports the new state to the listener. bind supplies that listener and either hides the
 * whole panel or filters each group and restores the saved state; groups the filter leaves empty
 * are skipped by both animations.
 */
package com.calrirel.android.ui.widgets.drawer.panel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.ui.callbacks.ItemStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collapsible drawer panel. A title click toggles the panel, and its IconPanelGroup children fade
 * in or out one after another. The `collapsed` flag and the direction arrow are updated together in
 * updateState.
 */
public class IconPanel extends LinearLayout {
    /**
     * Title row that takes the toggle clicks and shows the direction arrow as its end compound
     * drawable.
     */
    private TextView titleView;
    /**
     * Container for the inflated groups; it is hidden as a whole when collapsed, and after an
     * animated collapse only once the fade of group 0 ends.
     */
    private LinearLayout contentsView;
    /**
     * Kept in step with the arrow by updateState, and read by the click listener to pick the
     * direction of each toggle.
     */
    private boolean collapsed;
    /**
     * Total time for one full cascade, split evenly across the groups, so each group's fade gets
     * shorter as groups are added.
     */
    private long animationDuration;
    /**
     * Set by bind and cleared by clearListener; while null, state changes are not reported.
     */
    private ItemStateListener listener = null;

    /**
     * Groups in layout order; only direct IconPanelGroup children of contentsView are collected,
     * once, in init.
     */
    private final List<IconPanelGroup> groups = new ArrayList<>();

    /**
     * Only the attribute-based constructor exists, so the panel is configured from layout XML.
     */
    public IconPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * A single listener instance is enough, because updateState reads the current `collapsed` field
     * on each click.
     */
    private final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateState(!collapsed, true);
        }
    };

    /**
     * Fades the groups out from last to first, so the bottom card goes first. Example: with 4
     * groups and 400 ms, each fade lasts 100 ms, and groups 3, 2, 1 and 0 start at 0, 100, 200 and
     * 300 ms. Groups that are empty, or any group when not animated, are hidden at once.
     */
    private void collapse(boolean animated) {
        int groupsSize = groups.size();
        // The check on groupsSize avoids a division by zero when the panel has no groups.
        long groupAnimationDuration = groupsSize > 0 ? animationDuration / groupsSize : 0;

        // The post-decrement makes the first index groupsSize - 1 and the last one 0.
        for (int i = groupsSize; i-- > 0; ) {
            final IconPanelGroup g = groups.get(i);
            if (animated && !g.empty) {
                // Group 0 starts last and so ends last, which is why its end action also hides the
                // container.
                final boolean lastGroup = i == 0;
                ViewPropertyAnimatorCompat viewPropertyAnimator = ViewCompat.animate(g);
                // animate all views in a cascading fashion
                viewPropertyAnimator.setStartDelay(groupAnimationDuration * (groupsSize - i - 1));
                viewPropertyAnimator.setDuration(groupAnimationDuration);
                viewPropertyAnimator.alpha(0);
                // Opacity is reset to 1 when the fade begins, so a group left transparent by an
                // earlier animation fades from fully visible.
                viewPropertyAnimator.withStartAction(new ResetAlphaRunnable(g));
                viewPropertyAnimator.withEndAction(lastGroup ?  new Runnable() {
                    @Override
                    public void run() {
                        g.setVisibility(GONE);
                        contentsView.setVisibility(GONE);
                    }
                } : new HideGroupRunnable(g));
                viewPropertyAnimator.start();
            } else {
                g.setVisibility(GONE);
            }
        }

        // When animated, the container is hidden by group 0's end action instead, so it stays on
        // screen while the groups fade.
        if (!animated) contentsView.setVisibility(GONE);
    }

    /**
     * Shows the container first, then reveals the non-empty groups in order. Example: with 4
     * groups and 400 ms, group i waits i*100 ms and then fades in over 100 ms. Empty groups keep
     * whatever visibility they already had.
     */
    private void expand(boolean animated) {
        int groupsSize = groups.size();

        contentsView.setVisibility(VISIBLE);

        for (int i = 0; i < groupsSize; i++) {
            final IconPanelGroup g = groups.get(i);
            if (animated && !g.empty) {
                // groupsSize is at least 1 whenever the loop body runs, so this division never
                // divides by zero.
                long groupAnimationDuration =
                        this.animationDuration / groupsSize;

                ViewPropertyAnimatorCompat viewPropertyAnimator = ViewCompat.animate(g);

                // animate all views in a cascading fashion
                viewPropertyAnimator.setStartDelay(groupAnimationDuration * i);
                viewPropertyAnimator.setDuration(groupAnimationDuration);
                viewPropertyAnimator.alpha(1);
                // The group becomes visible at zero opacity only when its delay ends, so it does
                // not appear at full opacity before its turn in the cascade.
                viewPropertyAnimator.withStartAction(new ShowGroupRunnable(g));
                viewPropertyAnimator.start();
            } else if (!g.empty) {
                g.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The inflated template must provide the title and contents ids. Indices 0, 1 and 2 of the
     * styleable are read as the collapsed flag, the group layout and the title.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        Resources res = context.getResources();
        // The arrow animation time also serves as the total cascade duration.
        this.animationDuration =
                (long) res.getInteger(R.integer.reverse_arrow_animation_time);

        final LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drawer_icon_panel_template, this);

        titleView = findViewById(R.id.icon_panel_title);
        contentsView = findViewById(R.id.icon_panel_contents);

        final Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs,
                AppStyleables.IconPanel, defStyle, defStyleRes);
        try {
            // The panel starts expanded when the attribute is absent.
            collapsed = a.getBoolean(0, false);

            String title = a.getString(2);
            if(title != null) {
                titleView.setText(title);
            }
            titleView.setOnClickListener(toggleClickListener);

            // load contained icon panel groups
            int groupContentsId = a.getResourceId(1, 0);
            // A resource id of 0 means no group layout was given, which leaves the panel with no
            // groups.
            if (groupContentsId != 0) {
                inflater.inflate(groupContentsId, contentsView);

                // Children that are not IconPanelGroup are still shown, but they are never
                // animated or filtered.
                for (int i = 0, len = contentsView.getChildCount(); i < len; i++) {
                    View child = contentsView.getChildAt(i);
                    if (child instanceof IconPanelGroup) {
                        groups.add((IconPanelGroup) child);
                    }
                }
            }

            // Runs without animation, and because listener is still null here, nothing is
            // reported.
            updateState(collapsed, false);
        } finally {
            a.recycle();
        }

        // Sets the same container visibility that the non-animated updateState call has just
        // applied.
        contentsView.setVisibility(collapsed ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * Only this method writes collapsed. The arrow points down when collapsed and up when
     * expanded.
     */
    private void updateState(boolean collapsed, boolean animate) {
        this.collapsed = collapsed;

        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                collapsed ? R.drawable.nav_arrow_down
                        : R.drawable.nav_arrow_up, 0);

        // Drawables that implement Animatable are started only on API 21 and later; on earlier
        // versions the new arrow is just shown.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Drawable dr : titleView.getCompoundDrawables()) {
                if (dr instanceof Animatable) {
                    ((Animatable) dr).start();
                }
            }
        }

        if (this.collapsed) {
            collapse(animate);
        } else {
            expand(animate);
        }

        // Only animated changes, which come from title clicks, are reported; init and bind pass
        // false, so restoring a saved state is not echoed back.
        if(animate && listener != null) listener.setCollapsed(getId(), this.collapsed);
    }

    /**
     * Updates this IconPanel with the supplied filter.
     *
     * In addition, updates the expanded / collapsed state of the
     * view with the supplied value.
     *
     * @param listener {@link ItemStateListener} Listener for application state.
     */
    public void bind(ItemStateListener listener) {
        // listener must not be null; it is dereferenced on the next line. The panel is hidden
        // entirely unless the listener reports it as visible.
        this.listener = listener;
        // The state lookups are keyed by the view id, so each panel needs its own id to keep its
        // visibility and collapsed state apart.
        if(this.listener.isPanelVisible(getId())) {
            setVisibility(VISIBLE);
            // Update all groups with the supplied filter.
            for(IconPanelGroup g : groups) {
                // Filtering runs before updateState so that each group's empty flag is current
                // when expand decides which groups to reveal.
                g.applyFilter(listener);
            }

            // The saved collapsed state is applied without animation or notification.
            updateState(this.listener.isCollapsed(getId()), false);
        } else {
            // The groups are not filtered in this branch, so they keep the visibility they were
            // last given.
            setVisibility(GONE);
        }
    }

    /**
     * Stops reporting later toggles only; the icon click listeners created by bind still hold the
     * old listener.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Start action for a fade-out: gives the group full opacity before it fades.
     */
    private static class ResetAlphaRunnable implements Runnable {
        private final IconPanelGroup view;
        public ResetAlphaRunnable(IconPanelGroup view) {
            this.view = view;
        }
        @Override
        public void run() {
            ViewCompat.setAlpha(view, 1f);
        }
    }

    /**
     * Start action for a fade-in: makes the group visible at zero opacity so the animation starts
     * from transparent.
     */
    private static class ShowGroupRunnable implements Runnable {
        private final IconPanelGroup group;
        public ShowGroupRunnable(IconPanelGroup group) {
            this.group = group;
        }
        @Override
        public void run() {
            group.setVisibility(View.VISIBLE);
            ViewCompat.setAlpha(group, 0);
        }
    }

    /**
     * End action for the fade-out of every group except group 0, whose own end action also hides
     * the container.
     */
    private static class HideGroupRunnable implements Runnable {
        private final IconPanelGroup group;
        public HideGroupRunnable(IconPanelGroup group) {
            this.group = group;
        }
        @Override
        public void run() {
            group.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title of this view
     * to the supplied value.
     *
     * @param title CharSequence Title of this view.
     */
    public void setTitle(CharSequence title) {
        // Replaces any title that was set from the attributes in init.
        titleView.setText(title);
    }
}
