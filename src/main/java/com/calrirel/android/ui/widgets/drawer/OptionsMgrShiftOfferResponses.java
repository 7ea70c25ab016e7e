/*
 * Options panel for shift offer responses: it inflates options_mgr_shift_offer_responses and
 * passes a shift-offer mode, read from XML, to both its sort and display widgets. Sort changes
 * reset the section controller and display selections are forwarded to it. Whether employee levels
 * appear, and whether the display widget shows at all, depend on the manager's job account.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOfferResponsesDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOfferResponsesSortOptionsLayout;

public class OptionsMgrShiftOfferResponses extends OptionsPanel {
    /**
     * Selects shift-offer mode for both widgets; it is true unless the XML attribute says
     * otherwise.
     */
    private boolean shiftOfferMode;

    public OptionsMgrShiftOfferResponses(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_mgr_shift_offer_responses;
        shiftOfferMode = true;
        // Skipped in the editor and for views built without attributes, which leaves the default
        // of true.
        if (!isInEditMode() && attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
            // Reads the boolean at index 4 of the DrawerSectionView styleable with a default of
            // true, and recycle releases the TypedArray.
            shiftOfferMode = a.getBoolean(4, true);
            a.recycle();
        }
    }

    @Override
    public void inflateLayout() {
        super.inflateLayout();
        ShiftOfferResponsesSortOptionsLayout sortOptionsLayout =
                ((ShiftOfferResponsesSortOptionsLayout)
                        findViewById(R.id.options_sort_widget));
        // Each widget is optional in the layout, and a missing one is skipped instead of bound.
        if (sortOptionsLayout != null) {
            sortOptionsLayout.setOnOptionsChangedListener(
                    new ShiftOfferResponsesSortOptionsLayout.OptionsChangedListener() {
                        @Override
                        public void onOptionsChanged() {
                            if (listener != null) listener.reset();
                        }
                    });
            sortOptionsLayout.setShiftOfferMode(shiftOfferMode);
        }
        ShiftOfferResponsesDisplayOptionsLayout screenOptionsLayout =
                (ShiftOfferResponsesDisplayOptionsLayout)
                        findViewById(R.id.options_display_widget);
        if (screenOptionsLayout != null) {
            screenOptionsLayout.setOnOptionsChangedListener(
                    new ShiftOfferResponsesDisplayOptionsLayout.OnOptionsChangedListener() {
                        @Override
                        public void onOptionSelected(SectionController.SectionDisplayOption option) {
                            if (listener != null) listener.setDisplayOption(option);
                        }
                    });
            // True only when the manager context has a job whose account has levels enabled; the
            // null check guards getJob before account is read.
            boolean isManager = UserContextManager.getManagerContext().getJob() != null
                    && UserContextManager.getManagerContext().getJob().account.isLevelsEnabled();
            screenOptionsLayout.setEmployeeLevelsVisible(isManager);
            screenOptionsLayout.setShiftOfferMode(shiftOfferMode);
            // The widget is hidden only when levels are off and shift-offer mode is false. For
            // example, with levels off and mode true it stays visible without employee levels.
            if (!isManager) {
                if (!shiftOfferMode) {
                    screenOptionsLayout.setVisibility(GONE);
                }
            }
        }
    }
}
