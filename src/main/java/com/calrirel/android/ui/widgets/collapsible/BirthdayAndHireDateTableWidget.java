/*
 * Shows the birthday and hire date section of the employee details page as a collapsible list in
 * which each MilestoneRow builds its own row view. Rows have no prefix views, with delimiters
 * between rows and no bottom divider. The section's collapsed state is read from and written to
 * one preference key.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.MilestoneRow;

/**
 * Displays the "Birthday and Hire Date:" section of the employee details page.
 *
 */
public class BirthdayAndHireDateTableWidget extends CollapsibleWidget<MilestoneRow> {

    public BirthdayAndHireDateTableWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // Each element inflates its own view with the shared inflater, so this widget needs no
        // knowledge of the row layout.
        return elements.get(position).createView(inflater, parent);
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.birthday_and_hire_date);
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_CONTACT_DETAILS_BIRTHDAY_AND_HIRE_DATE_SECTION_COLLAPSED);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        noBottomDivider = true;
        showDelimiters = true;

        super.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onCollapseChanged() {
        // Uses the same key that getCollapsedStatusInSettings reads, so the collapsed state
        // persists between instances.
        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_CONTACT_DETAILS_BIRTHDAY_AND_HIRE_DATE_SECTION_COLLAPSED, collapsed);
    }
}
