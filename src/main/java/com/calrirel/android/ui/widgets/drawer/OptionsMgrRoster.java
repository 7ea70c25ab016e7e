/*
 * Options panel for the manager roster: it inflates options_mgr_roster and ties its display and
 * sort widgets to the section controller. A selected display option is forwarded, plain option
 * updates are ignored, and sort changes trigger a controller reset.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.RosterDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.RosterSortOptionsLayout;

public class OptionsMgrRoster extends OptionsPanel {
    public OptionsMgrRoster(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_mgr_roster;
    }

    @Override
    public void inflateLayout() {
        // Inflate before the lookups, which depend on the layout being present.
        super.inflateLayout();

        RosterDisplayOptionsLayout screenOptionsLayout =
                (RosterDisplayOptionsLayout) findViewById(R.id.options_display_widget);
        screenOptionsLayout.setOnOptionsChangedListener(
                new RosterDisplayOptionsLayout.OnOptionsChangedListener() {
                    // Updates that carry no selection are ignored; only onOptionSelected reaches
                    // the controller.
                    @Override
                    public void onOptionsUpdated() {
                    }

                    @Override
                    public void onOptionSelected(SectionController.SectionDisplayOption option) {
                        if (listener != null) listener.setDisplayOption(option);
                    }
                });
        RosterSortOptionsLayout sortOptionsLayout =
                (RosterSortOptionsLayout) findViewById(R.id.options_sort_widget);

        sortOptionsLayout.setOnOptionsChangedListener(
                new RosterSortOptionsLayout.OnOptionsChangedListener() {
                    @Override
                    public void onSortChanged() {
                        // Nothing is sent when no listener is attached.
                        if (listener != null) listener.reset();
                    }
                });
    }
}
