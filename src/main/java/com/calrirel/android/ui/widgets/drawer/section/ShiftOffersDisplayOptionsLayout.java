/*
 * Drawer section with a department picker and four on/off toggles (approved offers, offers with no
 * candidates, employee levels, tasks), each toggle backed by a boolean preference. initViews loads
 * the four values, inflates a header chosen by the tablet flag, wires the items and paints each
 * toggle from its stored value. A tap flips the value, saves it and reports the matching
 * SectionDisplayOption to the listener; painting at startup passes restore true and only redraws.
 * The department item is only shown and wired when the employee has multiple jobs.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.item.DepartmentDrawerItemLayout;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

/**
 * Used to display shift offer options.
 */
public class ShiftOffersDisplayOptionsLayout extends RelativeLayout {

    /**
     * Each toggle reports its own SectionDisplayOption and a department selection reports
     * Department. Collapsing or expanding the department item calls onFilterCleared.
     */
    public interface FilterChangeListener {
        void onFilterChanged(SectionController.SectionDisplayOption changedFilter);
        void onFilterCleared();
    }
    /**
     * Null until set; toggles before then are still saved but not reported.
     */
    private FilterChangeListener filterChangeListener = null;

    private DepartmentDrawerItemLayout departmentItem;
    private DrawerItemLayout approvedItem, noCandidatesItem, employeeLevelsItem, tasksItem;

    /**
     * Current toggle values, loaded from preferences in initViews and changed only by the setup
     * methods with restore false.
     */
    private boolean showApproved, showNoCandidates, showEmployeeLevels, showTasks;

    public ShiftOffersDisplayOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    // private methods

    private void initViews(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.drawer_shift_offers_display_layout, this);

        departmentItem = (DepartmentDrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_display_layout_ids_departments);
        approvedItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_display_layout_ids_show_approved);
        noCandidatesItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_display_layout_ids_show_no_candidates);
        employeeLevelsItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_display_layout_ids_display_employee_levels);
        tasksItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_display_layout_ids_display_tasks);

        // isInEditMode is tested first, so the manager context is never queried in the layout
        // editor. The item is also hidden when there is no job or the account has levels disabled.
        if (employeeLevelsItem != null)
            employeeLevelsItem.setVisibility((isInEditMode() || UserContextManager.getManagerContext().getJob() == null || !UserContextManager.getManagerContext().getJob().account.isLevelsEnabled()) ? View.GONE : View.VISIBLE);

        // In the layout editor, preferences, the header stub and all listeners are skipped.
        if (!isInEditMode()) {
            showApproved = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_APPROVED);
            showNoCandidates = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES);
            showEmployeeLevels = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_DISPLAY_EMPLOYEE_LEVEL);
            showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_TASKS);

            // inflate section header
            ViewStub header = (ViewStub)ShiftOffersDisplayOptionsLayout.this.findViewById(R.id.section_header_stub);
            Resources res = PmApplication.getInstance().getResources();
            // The tablet flag comes from resources and only selects the bordered header template.
            boolean isTablet = res.getBoolean(R.bool.isTablet);
            if (isTablet)
                header.setLayoutResource(R.layout.drawer_section_header_bordered_with_text_template);
            else
                header.setLayoutResource(R.layout.drawer_section_header_with_text_template);
            // A ViewStub can be inflated only once, so initViews must run a single time per view.
            // The header is inflated before the header text lookup below.
            header.inflate();

            if (attrs != null) {
                TypedArray styled = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                // The string at index 5 of the DrawerSectionView styleable, when present, replaces
                // the header text.
                String text = styled.getString(5);

                if (text != null) {
                    TextView headerText = (TextView)parent.findViewById(R.id.drawer_header_text);
                    headerText.setText(text);
                }
                styled.recycle();
            }

            // With a single job the department item is hidden and both its listeners are cleared.
            if (EmployeeRepository.getInstance().hasMultipleJobs) {
                departmentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the department item collapses it rather than toggling a value.
                        departmentItem.setExpanded(false);
                    }
                });
                departmentItem.setOnDepartmentSelectionChangedListener(new DepartmentDrawerItemLayout.DepartmentSelectionListener() {
                    @Override
                    public void onSelectionChanged() {
                        if (filterChangeListener != null)
                            filterChangeListener.onFilterChanged(SectionController.SectionDisplayOption.Department);
                    }

                    @Override
                    public void onCollapsed() {
                        if (filterChangeListener != null)
                            filterChangeListener.onFilterCleared();
                    }

                    @Override
                    public void onExpanded() {
                        if (filterChangeListener != null)
                            filterChangeListener.onFilterCleared();
                    }
                });
                departmentItem.setVisibility(View.VISIBLE);
            } else {
                departmentItem.setVisibility(View.GONE);
                departmentItem.setOnClickListener(null);
                departmentItem.setOnDepartmentSelectionChangedListener(null);
            }
            // Taps pass restore false, so each one flips, saves and reports its option.
            approvedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupShowingApprovedShiftOffers(false);
                }
            });
            noCandidatesItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupShowingShiftOffersWithNoCandidates(false);
                }
            });

            employeeLevelsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupDisplayingEmployeeLevels(false);
                }
            });

            tasksItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupDisplayingTasks(false);
                }
            });

            // Paint every toggle from the loaded values without saving or notifying.
            setupShowingApprovedShiftOffers(true);
            setupShowingShiftOffersWithNoCandidates(true);
            setupDisplayingEmployeeLevels(true);
            setupDisplayingTasks(true);
        }
    }

    /**
     * Example: with showEmployeeLevels false, a tap sets it true, saves true, reports
     * EmployeeLevels, then shows the on text and marks the item selected. With restore true only
     * the last two steps run.
     */
    private void setupDisplayingEmployeeLevels(boolean restore) {
        if (!restore) {
            showEmployeeLevels = !showEmployeeLevels;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_DISPLAY_EMPLOYEE_LEVEL, showEmployeeLevels);
            if (filterChangeListener != null)
                filterChangeListener.onFilterChanged(SectionController.SectionDisplayOption.EmployeeLevels);
        }
        employeeLevelsItem.setStatusText(showEmployeeLevels ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        employeeLevelsItem.setItemSelected(showEmployeeLevels);
    }

    private void setupDisplayingTasks(boolean restore) {
        if (!restore) {
            showTasks = !showTasks;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_TASKS, showTasks);
            if (filterChangeListener != null)
                filterChangeListener.onFilterChanged(SectionController.SectionDisplayOption.ShowTasks);
        }
        tasksItem.setStatusText(showTasks ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        tasksItem.setItemSelected(showTasks);
    }

    private void setupShowingApprovedShiftOffers(boolean restore) {
        if (!restore) {
            showApproved = !showApproved;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_APPROVED, showApproved);
            if (filterChangeListener != null)
                filterChangeListener.onFilterChanged(SectionController.SectionDisplayOption.ShowApprovedShiftOffers);
        }
        approvedItem.setStatusText(showApproved ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        approvedItem.setItemSelected(showApproved);
    }

    private void setupShowingShiftOffersWithNoCandidates(boolean restore) {
        if (!restore) {
            showNoCandidates = !showNoCandidates;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES, showNoCandidates);
            if (filterChangeListener != null)
                filterChangeListener.onFilterChanged(SectionController.SectionDisplayOption.ShowShiftOffersWithNoCandidates);
        }
        noCandidatesItem.setStatusText(showNoCandidates ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        noCandidatesItem.setItemSelected(showNoCandidates);
    }

    // public methods

    public void setOnOptionsChangedListener(FilterChangeListener listener) {
        // Only one listener is held; a new call replaces it and null stops reporting.
        filterChangeListener = listener;
    }
}
