/*
 * Colors a tax-credit mask drawable with one band chosen from a type code, and converts flag
 * values into those codes.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.calrirel.android.R;

import java.util.ArrayList;

public class TaxCreditFlagView extends ColorBandMaskView {
    public TaxCreditFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlagType(int type) {
        final ArrayList<Integer> clrs = new ArrayList<>();
        // Types 4, 2 and 1 pick the positive, negative and neutral colors; any other type passes
        // an empty list.
        if (type == 4) {
            clrs.add(ContextCompat.getColor(getContext(), R.color.positive));
        } else if (type == 2) {
            clrs.add(ContextCompat.getColor(getContext(), R.color.negative));
        } else if (type == 1) {
            clrs.add(ContextCompat.getColor(getContext(), R.color.neutral));
        }

        setColors(clrs, true);
    }

    // converter function
    public static int flagToMaskBits(int flags) {
        // Maps 4 to 4, 8 to 2 and 2 to 1, and anything else to 0, giving codes that setFlagType
        // understands.
        if (flags == 4) {
            return 4;
        } else if (flags == 8) {
            return 2;
        } else if (flags == 2) {
            return 1;
        }

        return 0;
    }

    @Override
    protected int getMaskId() {
       return R.drawable.mask_tax_credits;
    }
}
