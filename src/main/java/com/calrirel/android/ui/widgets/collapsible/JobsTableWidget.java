/*
 * Lists job titles in a collapsible section, grouped under business-unit subheaders when the list
 * spans more than one unit. setElements first decides whether subheaders are needed, then hands
 * the list to the base class. createItemPrefix then adds a subheader view before each item whose
 * unit differs from the one before. The collapsed state is kept in a stored preference.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.employee.JobTitleSummary;
import com.calrirel.android.logging.PmPreferences;

import java.util.List;

public class JobsTableWidget extends CollapsibleWidget<JobTitleSummary> {

    /**
     * Reset on each setElements call. It becomes true only when the list has two or more entries
     * and the first and last business unit names differ.
     */
    private boolean hasSubheaders = false;

    public JobsTableWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setElements(List<JobTitleSummary> elements) {
        hasSubheaders = false;
        if (elements != null && elements.size() > 1) {
            //Check first and last elements to see if we have subheaders
            int last = elements.size() - 1;
            // Only the first and last entries are compared, case-sensitively. Units A, B, A
            // compare equal and give no subheaders, while A, A, B gives true.
            hasSubheaders = !(elements.get(0).getBusinessUnitName().compareTo(elements.get(last).getBusinessUnitName()) == 0);
        }
        // The flag is updated before the base class receives the list, so it matches the new
        // elements when prefixes are built.
        super.setElements(elements);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        noBottomDivider = true;
        super.init(context, attrs, defStyle, errorTextVisibilityState);
    }

    @Override
    protected View createItemView(int position, ViewGroup container) {
        View jobView = inflater.inflate(R.layout.job_table_list_item, container, false);
        TextView textView = (TextView) jobView.findViewById(R.id.job_table_list_item_ids_text);
        textView.setText(elements.get(position).getTitle());
        return jobView;
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_CONTACT_DETAILS_JOB_SECTION_COLLAPSED);
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.jobs);
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup container) {
        View prefixView = null;
        // When grouping is on, position 0 always gets a subheader, and later positions get one
        // only when the unit name changes, ignoring case. Units A, A, B give subheaders at
        // positions 0 and 2.
        if (hasSubheaders && (position == 0 || elements.get(position).getBusinessUnitName().compareToIgnoreCase(elements.get(position - 1).getBusinessUnitName()) != 0)) {
            prefixView = inflater.inflate(R.layout.job_table_subheader, container, false);
            TextView buHeaderText = (TextView) prefixView.findViewById(R.id.job_table_sub_header_ids_text);
            buHeaderText.setText(elements.get(position).getBusinessUnitName());
        }
        // Null means the row has no prefix.
        return prefixView;
    }

    @Override
    public void onCollapseChanged() {
        // Stores the collapsed field under the key getCollapsedStatusInSettings reads.
        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_CONTACT_DETAILS_JOB_SECTION_COLLAPSED, collapsed);
    }

}
