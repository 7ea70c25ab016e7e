/*
 * Builds the manager home options drawer. It inflates the home layout, then binds the today widget
 * and, through it, the learn-mode widget. Each widget change tells the listener which home section
 * to show: today changes select TodaySectionInManagerHome, and learn-mode changes select
 * LearnSectionInManagerHome. The learn-mode widget is shown and bound only when the manager
 * context holds the ViewLearn permission; otherwise it is hidden and gets no listener. The
 * permission is checked only while the content is set up.
 */
package com.calrirel.android.options;

import android.content.Context;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerHomeLearnModeOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerHomeTodayOptionsLayout;

public class ManagerHomeOptionsPanel extends BaseOptionsPanel {

    public ManagerHomeOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    private void bindLearnModeOption() {
        // Fetched as a plain View so it can be hidden without a cast; the cast to the layout type
        // happens only in the permitted branch.
        View view = contentContainer.findViewById(R.id.options_learn_mode_widget);

        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn)) {
            view.setVisibility(View.VISIBLE);

            ManagerHomeLearnModeOptionsLayout layout = (ManagerHomeLearnModeOptionsLayout) view;
            layout.setOnOptionsChangedListener(new ManagerHomeLearnModeOptionsLayout.HomeLearnModeOptionsListener() {
                @Override
                public void onOptionsChanged() {
                    if (listener != null) {
                        listener.setSection(SectionController.HomeSection.LearnSectionInManagerHome);
                    }
                }
            });
        } else {
            // GONE also removes the widget from the drawer's layout space.
            view.setVisibility(View.GONE);
        }        
    }

    private void bindTodayOption() {
        // The cast assumes the layout holds the today id with this widget type.
        ManagerHomeTodayOptionsLayout info = (ManagerHomeTodayOptionsLayout) contentContainer
                .findViewById(R.id.options_today_widget);
        info.setOnOptionsChangedListener(new ManagerHomeTodayOptionsLayout.OnOptionsChangedListener() {
            @Override
            public void onOptionsChanged() {
                if (listener != null) {
                    listener.setSection(SectionController.HomeSection.TodaySectionInManagerHome);
                }
            }
        });

        // Learn-mode binding is chained here, so setupContent reaches it only through
        // bindTodayOption.
        bindLearnModeOption();
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_mgr_home, contentContainer);
        // Runs after the inflate, because both bind methods look their widgets up in
        // contentContainer.
        bindTodayOption();
    }

}
