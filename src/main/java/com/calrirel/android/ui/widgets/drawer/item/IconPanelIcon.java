/*
 * Builds a labelled icon with a badge for a drawer icon panel, inflated from
 * drawer_icon_panel_icon and filled from attributes read through the theme. The icon prefers a
 * vector resource over a plain top drawable and is always tinted with action_tint, while insets
 * position the icon and badge. After construction only the badge visibility can change.
 */
package com.calrirel.android.ui.widgets.drawer.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calrirel.android.R;

public class IconPanelIcon extends RelativeLayout
{
    private ImageView badgeView;

    public IconPanelIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context, attrs, 0, 0);
    }


    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleResource)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches to this view, so the lookups below search its new
        // children.
        inflater.inflate(R.layout.drawer_icon_panel_icon, this);

        TextView textView = (TextView) findViewById(R.id.icon_text_view);
        ImageView iconView = (ImageView) findViewById(R.id.icon_icon_view);
        badgeView = (ImageView) findViewById(R.id.icon_badge_view);

        // Indices follow this array: 0 text, 1 drawableTop, 2 right inset, 3 badge top inset, 4
        // badge drawable, 5 vector drawable; unlike ApplicationDrawerItem, this also runs in the
        // layout editor.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                new int[]{ android.R.attr.text, android.R.attr.drawableTop,
                        R.attr.iconPanelIconInsetRight, R.attr.iconBadgeInsetTop,
                        R.attr.iconBadgeDrawable, R.attr.pmVectorDrawable },
                defStyleAttr, defStyleResource);
        try
        {
            String text = array.getString(0);
            if(text != null)
            {
                textView.setText(text);
            }

            // get either vector compat or standard drawable
            int drawableId = array.getResourceId(5, -1);
            Drawable drawable = null;
            // drawableTop is used only without a vector resource; wrapping lets DrawableCompat
            // tint it on older API levels.
            if(drawableId == -1)
            {
                drawable = array.getDrawable(1);
                if(drawable != null)
                {
                    drawable = DrawableCompat.wrap(drawable);
                }
            }
            else
            {
                drawable = VectorDrawableCompat.create(context.getResources(), drawableId, null);
            }

            // With no icon from either attribute, the layout's own image stays untinted.
            if(drawable != null)
            {
                DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(context, R.color.action_tint));
                iconView.setImageDrawable(drawable);
            }

            int right = array.getDimensionPixelSize(2,
                    context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_badge_right_inset));
            // The one inset pads both sides equally: an inset of 8px adds 8px left and 8px right.
            iconView.setPadding(right, 0, right, 0);

            // padding for keeping badge in the correct spot, varies per item
            int top = array.getDimensionPixelSize(3,
                    context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_badge_top_inset));
            badgeView.setPadding(0, top, 0, 0);
            Drawable badgeDrawable = array.getDrawable(4);
            // The layout's badge image stays unless one is given.
            if(badgeDrawable != null)
            {
                badgeView.setImageDrawable(badgeDrawable);
            }
        }
        finally
        {
            array.recycle();
        }
    }


    /**
     * Accepts a View visibility constant; only the badge view changes.
     */
    public void setBadgeVisibility(int visibility)
    {
        badgeView.setVisibility(visibility);
    }
}
