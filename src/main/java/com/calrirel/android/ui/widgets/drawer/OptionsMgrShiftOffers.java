/*
 * Options panel for manager shift offers: it inflates options_mgr_shift_offers, binds its display
 * filter and sort widgets to the section controller and makes both visible. A changed filter
 * forwards its SectionDisplayOption, a cleared filter sends nothing, and any sort change resets
 * the controller.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOffersDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOffersSortOptionsLayout;

public class OptionsMgrShiftOffers extends OptionsPanel {
    public OptionsMgrShiftOffers(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_mgr_shift_offers;
    }

    private void bindDisplayOptions() {
        ShiftOffersDisplayOptionsLayout screenOptionsLayout = (ShiftOffersDisplayOptionsLayout)
                findViewById(R.id.options_display_widget);
        screenOptionsLayout.setOnOptionsChangedListener(
                new ShiftOffersDisplayOptionsLayout.FilterChangeListener() {
                    @Override
                    public void onFilterChanged(SectionController.SectionDisplayOption option) {
                        if (listener != null) listener.setDisplayOption(option);
                    }

                    // Clearing the filter reaches no controller method.
                    @Override
                    public void onFilterCleared() {
                    }
                });
        // Forced visible after binding, whatever visibility the layout declares.
        findViewById(R.id.options_display_widget).setVisibility(VISIBLE);
    }

    private void bindSortOptions() {
        ShiftOffersSortOptionsLayout sortOptionsLayout = (ShiftOffersSortOptionsLayout)
                findViewById(R.id.options_sort_widget);
        sortOptionsLayout.setOnOptionsChangedListener(
                new ShiftOffersSortOptionsLayout.OptionsChangedListener() {
                    @Override
                    public void onOptionsChanged() {
                        if (listener != null) listener.reset();
                    }
                });
        // Also forced visible regardless of the layout's initial state.
        findViewById(R.id.options_sort_widget).setVisibility(VISIBLE);
    }

    @Override
    public void inflateLayout() {
        // Binding must follow inflation, since both helpers look the widgets up in the new layout.
        super.inflateLayout();
        bindDisplayOptions();
        bindSortOptions();
    }
}
