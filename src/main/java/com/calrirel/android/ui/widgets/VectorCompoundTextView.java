package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.Arrays;

import androidx.appcompat.widget.AppCompatTextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;

/**
 * It's a custom {@link android.widget.TextView} that allows for vector custom tinting.
 * 
 */
public class VectorCompoundTextView extends AppCompatTextView {

    /**
     * Creates a new instance of the class.
     */
    public VectorCompoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Zero style attribute and resource mean only XML attributes and the theme supply the
        // drawables.
        applyCompoundDrawables(context, attrs, 0, 0);
    }

    protected void applyCompoundDrawables(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With no attributes, or in edit mode, no compound drawables are applied here.
        if (attrs == null || isInEditMode()) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.PMGeneric);

        // fetch the tint color - default to the action color
        int tintColor;
        try {
            tintColor = a.getColor(5, androidx.core.content.ContextCompat.getColor(context, R.color.action_tint));
        }
        finally {
            // make sure that we recycle the TypedArray instance
            a.recycle();
        }

        // Index i holds the vector attribute for a side and i + 4 the platform attribute for the
        // same side. Both follow the left, top, right, bottom order of
        // setCompoundDrawablesWithIntrinsicBounds.
        int[] attrsArray = new int[8];
        attrsArray[0] = R.attr.pmVectorStartDrawable;
        attrsArray[1] = R.attr.pmVectorTopDrawable;
        attrsArray[2] = R.attr.pmVectorEndDrawable;
        attrsArray[3] = R.attr.pmVectorBottomDrawable;
        attrsArray[4] = android.R.attr.drawableLeft;
        attrsArray[5] = android.R.attr.drawableTop;
        attrsArray[6] = android.R.attr.drawableRight;
        attrsArray[7] = android.R.attr.drawableBottom;

        // The lookup needs the attribute ids in ascending order.
        int[] sortedAttrs = attrsArray.clone();
        Arrays.sort(sortedAttrs);

        a = context.getTheme().obtainStyledAttributes(attrs, sortedAttrs, defStyleAttr, defStyleRes);
        try {
            Drawable[] compoundDrawables = new Drawable[4];
            int i = 0;
            while (i < 4) {
                // -1 means no vector resource. A vector attribute wins over the platform drawable
                // for the same side.
                int id = a.getResourceId(Arrays.binarySearch(sortedAttrs, attrsArray[i]), -1);
                if (id != -1) {
                    // load the vector drawable from its resource ID
                    compoundDrawables[i] = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), id, null);

                    // then tint the drawable
                    if (compoundDrawables[i] != null && tintColor != Color.TRANSPARENT) {
                        // A transparent tint leaves the drawable's own colours.
                        androidx.core.graphics.drawable.DrawableCompat.setTint(compoundDrawables[i], tintColor);
                    }
                }
                else {
                    // check if we have a Drawable anyway
                    Drawable d = a.getDrawable(Arrays.binarySearch(sortedAttrs, attrsArray[i + 4]));
                    if (d != null) {
                        compoundDrawables[i] = androidx.core.graphics.drawable.DrawableCompat.wrap(d);
                        if (compoundDrawables[i] != null && tintColor != Color.TRANSPARENT) {
                            androidx.core.graphics.drawable.DrawableCompat.setTint(compoundDrawables[i], tintColor);
                        }
                    }
                }

                ++i;
            }

            // A side with neither attribute receives null, which clears any drawable on that side.
            setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
        finally {
            // make sure that we recycle the TypedArray instance
            a.recycle();
        }
    }
}
