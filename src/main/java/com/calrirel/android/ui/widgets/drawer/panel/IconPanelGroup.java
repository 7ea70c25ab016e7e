/*
 * Shows a card of drawer icons laid out in two rows, with the icons taken from a layout that is
 * inflated into the first row. applyFilter asks the listener which icons to show, moves visible
 * icons beyond the per-row limit into the second row, connects each visible icon's click to the
 * listener and sets its badge. It then hides the whole card when no icon is visible and records
 * that in the public empty flag, which IconPanel reads to skip the card in its animations.
 */
package com.calrirel.android.ui.widgets.drawer.panel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.ui.callbacks.ItemStateListener;
import com.calrirel.android.ui.controllers.NavVisibility;
import com.calrirel.android.ui.widgets.drawer.item.IconPanelIcon;

public class IconPanelGroup extends CardView {

    /**
     * Holds every icon after inflation; icons past the row limit are moved out of it by
     * applyFilter.
     */
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    /**
     * Stays true until applyFilter finds a visible icon; IconPanel reads it to decide which groups
     * to animate.
     */
    public boolean empty = true;

    /**
     * Replaced in init by a resource value, so 3 applies only until then.
     */
    private int iconsPerRow = 3;

    public IconPanelGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        Resources res = context.getResources();
        iconsPerRow = res.getInteger(R.integer.drawer_icons_per_row);

        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme
                .obtainStyledAttributes(attrs, AppStyleables.IconPanelGroup,
                        defStyle, 0);
        try {
            String title = a.getString(1);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The template must contain the title view and both row containers looked up below.
            inflater.inflate(R.layout.drawer_icon_panel_group_template, this);

            TextView titleView = findViewById(R.id.icon_group_title);
            if(title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                // A group without a title attribute hides its title view rather than showing it
                // blank.
                titleView.setVisibility(View.GONE);
            }

            firstRow = findViewById(R.id.icon_panel_group_contents);
            secondRow = findViewById(R.id.icon_panel_group_contents_row2);

            // load contained icons
            int groupContentsId = a.getResourceId(0, 0);
            // A resource id of 0 means no icon layout was given, so the group has no icons and
            // stays empty.
            if (groupContentsId != 0) {
                inflater.inflate(groupContentsId, firstRow);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns true when at least one icon is visible. Example: with iconsPerRow 3 and visible
     * icons A, B, C, D and E in the first row, A to C stay there and D and E move to the second
     * row. Hidden icons are set to GONE and count toward neither row.
     */
    public boolean applyFilter(ItemStateListener listener) {
        boolean hidden = true;

        // One click listener instance is shared by all icons in this group.
        IconClickListener iconClickListener = new IconClickListener(listener);

        int rows = 0;
        // number of icons already moved out of the first row
        int shifted = 0;
        int count = firstRow.getChildCount();
        for(int i = 0; i < count; i++) {
            // Each removal shifts later children down one index, so subtracting shifted keeps
            // pointing at the i-th child as originally laid out; count is read before the loop for
            // the same reason.
            View view = firstRow.getChildAt(i - shifted);
            if(view instanceof IconPanelIcon) {
                IconPanelIcon icon = (IconPanelIcon)view;
                if(listener.isVisible(icon.getId())) {
                    // Shift this view from row 1 to 2 if necessary.
                    if (rows < iconsPerRow) {
                        // rows counts the visible icons kept in the first row, not a number of
                        // rows.
                        rows++;
                    } else {
                        shifted++;
                        firstRow.removeView(icon);

                        secondRow.addView(icon);
                        secondRow.setVisibility(VISIBLE);
                    }

                    icon.setVisibility(View.VISIBLE);
                    icon.setOnClickListener(iconClickListener);

                    icon.setBadgeVisibility(NavVisibility.isItemVisible(icon.getId()) ? VISIBLE : GONE);

                    hidden = false;
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }

        setVisibility(hidden ? View.GONE : View.VISIBLE);
        // Updated on every call, so the next IconPanel animation uses the latest filter result.
        empty = hidden;
        return !hidden;
    }

    private static class IconClickListener implements OnClickListener {
        private final ItemStateListener listener;
        public IconClickListener(ItemStateListener listener) {
            this.listener = listener;
        }
        @Override
        public void onClick(View v) {
            listener.onIconClicked(v);
        }
    }
}
