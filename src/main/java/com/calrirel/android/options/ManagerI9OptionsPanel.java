/*
 * Builds the manager I9 options drawer. After the base setup it inflates the I9 layout and binds
 * three widgets. Sort changes call reset. The overdue-status widget and the display widget both
 * pass a SectionDisplayOption to setDisplayOption, so the listener receives both kinds of choice
 * through the same method and cannot tell from the call which widget sent it. Every callback does
 * nothing when listener is null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerI9DisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerI9OverdueStatusOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerI9SortOptionsLayout;

public class ManagerI9OptionsPanel extends BaseOptionsPanel {

    public ManagerI9OptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        // The layout must hold the sort, overdue-status and display ids, since all three lookups
        // are cast and used without a null check.
        inflater.inflate(R.layout.options_mgr_i9, contentContainer);
        
        ManagerI9SortOptionsLayout sortOption = (ManagerI9SortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sortOption.setOnOptionsChangedListener(new ManagerI9SortOptionsLayout.OnSortOptionChangedListener() {
            @Override
            public void onSortOptionChanged() {
                // The sort widget reports no value; reset is the whole notification.
                if (listener != null) { listener.reset(); }
            }
        });
        ManagerI9OverdueStatusOptionsLayout overdueOption = (ManagerI9OverdueStatusOptionsLayout) contentContainer.findViewById(R.id.options_overdue_status_widget);
        overdueOption.setOnOptionsChangedListener(new ManagerI9OverdueStatusOptionsLayout.OnOverdueOptionChangedListener() {
            @Override
            public void onOverdueOptionChanged(SectionController.SectionDisplayOption option) {
                // The overdue choice travels as a display option, through the same listener call
                // as the display widget below.
                if (listener != null) { listener.setDisplayOption(option); }                 
            }
        });
        ManagerI9DisplayOptionsLayout displayOption = (ManagerI9DisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        displayOption.setOnOptionsChangedListener(new ManagerI9DisplayOptionsLayout.OnDisplayOptionChangedListener() {
            @Override
            public void onDisplayOptionChanged(SectionController.SectionDisplayOption option) {
                // The display option is forwarded unchanged, sharing setDisplayOption with the
                // overdue-status widget.
                if (listener != null) { listener.setDisplayOption(option); }                 
            }
        });
    }

}
