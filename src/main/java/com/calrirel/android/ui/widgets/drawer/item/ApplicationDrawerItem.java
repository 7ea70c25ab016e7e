/*
 * Builds a drawer row holding a text, an icon and a badge image, inflated from drawer_single_item
 * and filled from XML attributes. Construction reads a tint color from the PMGeneric styleable
 * first, then a second attribute set through the theme, choosing a vector icon over a plain one
 * and tinting it. After that only the badge's visibility can change, through setBadgeVisibility.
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

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;

public class ApplicationDrawerItem extends RelativeLayout
{
    private ImageView badgeView;


    public ApplicationDrawerItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Default style attribute and resource are both 0, so values come only from the XML
        // attributes and the theme.
        initViews(context, attrs, 0, 0);
    }


    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleResource)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.drawer_single_item, this, true);

        TextView textView = (TextView) findViewById(R.id.text_view);
        ImageView iconView = (ImageView) findViewById(R.id.icon_view);
        badgeView = (ImageView) findViewById(R.id.icon_badge_view);

        // Without attributes, or in the layout editor, every view keeps what drawer_single_item
        // defines.
        if(attrs != null && !isInEditMode())
        {
            //get the tint color
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    AppStyleables.PMGeneric);
            int iconTintColor = 0;
            try
            {
                // Falls back to action_tint when index 5 of PMGeneric is unset; a result of 0
                // later means no tint is applied.
                iconTintColor = typedArray.getColor(5,
                        ContextCompat.getColor(context, R.color.action_tint));
            }
            finally
            {
                typedArray.recycle();
            }

            // Indices below follow this array's order: 0 vector drawable, 1 plain drawable, 2
            // badge drawable, 3 badge top inset, 4 item text.
            typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    new int[]{ R.attr.pmVectorDrawable, android.R.attr.drawable, R.attr.iconBadgeDrawable,
                            R.attr.iconBadgeInsetTop, R.attr.itemText }, defStyleAttr, defStyleResource);
            try
            {
                // get either vector compat or standard drawable
                int drawableId = typedArray.getResourceId(0, -1);
                Drawable drawable = null;
                // When the vector attribute is set, the plain drawable attribute is never read,
                // even if vector creation returns null.
                if(drawableId != -1)
                {
                    drawable = VectorDrawableCompat.create(context.getResources(), drawableId, null);
                    if(drawable != null && iconTintColor != 0)
                    {
                        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, iconTintColor);
                    }
                }
                else
                {
                    drawableId = typedArray.getResourceId(1, -1);
                    if(drawableId != -1)
                    {
                        drawable = ContextCompat.getDrawable(context, drawableId);
                        if(drawable != null)
                        {
                            // Wrapping lets DrawableCompat apply the tint on older API levels.
                            drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId));
                            if(drawable != null && iconTintColor != 0)
                            {
                                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, iconTintColor);
                            }
                        }
                    }
                }
                // Also runs when neither attribute is set, giving the icon view a null drawable.
                iconView.setImageDrawable(drawable);

                drawable = typedArray.getDrawable(2);
                // The layout's own badge image stays unless one is given.
                if(drawable != null)
                {
                    badgeView.setImageDrawable(drawable);
                }

                // padding for keeping badge in the correct spot, varies per item
                int top = typedArray.getDimensionPixelSize(3,
                        context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_badge_top_inset));
                badgeView.setPadding(0, top, 0, 0);

                String itemText = typedArray.getString(4);
                if(itemText != null)
                {
                    textView.setText(itemText);
                }
            }
            finally
            {
                typedArray.recycle();
            }
        }
    }


    /**
     * Takes a View visibility constant such as VISIBLE or GONE; only the badge changes, the icon
     * and text stay.
     */
    public void setBadgeVisibility(int visibility)
    {
        badgeView.setVisibility(visibility);
    }
}
