package com.calrirel.android.decoration;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Divider between the rows of a vertical list, drawn with the theme's list divider.
 */
public class SimpleDividerDecoration extends MainListDividerDecoration {

    public SimpleDividerDecoration(Context context) {
        super(themeDivider(context), false, false);
    }

    private static android.graphics.drawable.Drawable themeDivider(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        try {
            return attributes.getDrawable(0);
        } finally {
            attributes.recycle();
        }
    }
}
