/*
 * Options panel for manager time offs: it inflates options_mgr_time_offs, forwards display changes
 * and sort changes to the section controller, and forces both widgets visible.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.TimeOffDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.TimeOffSortOptionsLayout;

public class OptionsMgrTimeOffs extends OptionsPanel {


    public OptionsMgrTimeOffs(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutId = R.layout.options_mgr_time_offs;
    }

    private void bindDisplayOptions() {
        // This layout uses the display_widget and sort_widget ids, not the options_ ids the other
        // panels use, so renaming them in options_mgr_time_offs breaks these lookups.
        TimeOffDisplayOptionsLayout displayOptions =
                (TimeOffDisplayOptionsLayout) findViewById(R.id.display_widget);

        displayOptions.setOnOptionsChangedListener(
                new TimeOffDisplayOptionsLayout.OptionsChangedListener() {
                    @Override
                    public void onDisplayOptionChanged(SectionController.SectionDisplayOption option) {
                        if (listener != null) listener.setDisplayOption(option);
                    }
                });
        // Made visible whatever the layout declares.
        findViewById(R.id.display_widget).setVisibility(VISIBLE);
    }

    private void bindSortOptions() {
        TimeOffSortOptionsLayout sortOptionsLayout =
                (TimeOffSortOptionsLayout) findViewById(R.id.sort_widget);
        sortOptionsLayout.setOnOptionsChangedListener(
                new TimeOffSortOptionsLayout.OptionsChangedListener() {
                    @Override
                    public void onOptionsChanged() {
                        // Sort changes only reset the controller.
                        if (listener != null) listener.reset();
                    }
                });
        findViewById(R.id.sort_widget).setVisibility(VISIBLE);
    }

    @Override
    public void inflateLayout() {
        // Both bind helpers need the widgets that this inflation creates.
        super.inflateLayout();

        bindDisplayOptions();
        bindSortOptions();
    }
}
