package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A subclass of Button that supports a start-aligned icon. Adjusts the icon spacing such that
 * the entire group of text and icon is centered.
 */
public class CenteredIconButton extends Button {

    private final Rect textBounds;
    private final Rect iconBounds;

    public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBounds = new Rect();
        iconBounds = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only adjust the icon spacing if we're changing bounds. If not changing bounds, don't do
        // anything just get out
        if (!changed) {
            return;
        }
        // Determine the needed width by calculating the text bounds and getting the icon bounds.
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
        } else {
            textBounds.setEmpty();
        }
        // For example, a 200 px button with 16 px padding on each side leaves 168. With 80 px of
        // text, a 24 px icon, a zero right padding offset and 8 px of drawable padding, the icon's
        // left becomes (168 - 104 + 0) / 2 - 8 = 24.
        int width = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        width -= paddingLeft + paddingRight;
        Drawable[] drawables = getCompoundDrawables();
        // Only the left drawable is moved, and its width and vertical bounds are kept.
        if (drawables[0] != null) {
            drawables[0].copyBounds(iconBounds);
            // Set the left of the icon so that text and icon are centered in the available
            // width, taking padding into account.
            int center = (width - (textBounds.width() + iconBounds.width()) +
                    getRightPaddingOffset()) / 2 - getCompoundDrawablePadding();
            iconBounds.set(center, iconBounds.top, center + iconBounds.width(), iconBounds.bottom);
            drawables[0].setBounds(iconBounds);
        }
    }
}
