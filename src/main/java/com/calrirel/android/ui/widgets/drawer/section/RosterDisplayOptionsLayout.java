/*
 * Shows a drawer section of on/off roster display switches, three of which are backed by stored
 * boolean preferences, plus a department picker. Construction inflates the layout, reads the three
 * flags from preferences, wires click handlers and paints each item's state. A click flips one
 * flag, writes it back to preferences and reports it through the registered listener; department
 * events are relayed to the same listener. The host registers the listener after construction and
 * calls refresh when employee data changes.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController.SectionDisplayOption;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DepartmentDrawerItemLayout;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class RosterDisplayOptionsLayout extends RelativeLayout {

    /**
     * Each flag mirrors a stored preference; it is read once at construction and afterwards
     * changed only by a click on its item, which writes it straight back.
     */
    private boolean showJobTitleAndHours;
    private boolean showUnassignedShifts;
    private boolean showTasks;

    private DrawerItemLayout jobTitleAndHoursItem;
    private DrawerItemLayout unassignedShiftsItem;
    private DrawerItemLayout tasksItem;

    private DepartmentDrawerItemLayout departmentItem;

    /**
     * Stays null until the host registers one, so every notification checks for null; no event can
     * reach a listener during construction.
     */
    private OnOptionsChangedListener optionsChangedListener = null;

    public RosterDisplayOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null parent the inflater attaches the layout to this view and returns that
        // parent, so the lookups below search this view's own children.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.drawer_roster_display_layout, this);
        departmentItem = (DepartmentDrawerItemLayout) root.findViewById(R.id.drawer_roster_display_as_layout_ids_departments);
        jobTitleAndHoursItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_display_as_layout_ids_show_job_title_and_hours);
        unassignedShiftsItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_display_as_layout_ids_show_unassigned_shifts);
        tasksItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_display_as_layout_ids_show_tasks);

        // The layout preview skips preferences, repository access and listeners, so it only shows
        // the bare inflated items.
        if (!isInEditMode()) {
            showJobTitleAndHours = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS);
            showUnassignedShifts = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS);
            showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_TASKS);

            // Without XML attributes the header keeps whatever text the inflated layout gives it.
            if (attrs != null) {
                TypedArray attributes = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                // header title attribute
                String title = attributes.getString(5);
                if (title != null) {
                    ((TextView) root.findViewById(R.id.drawer_header_text)).setText(title);
                }

                // The TypedArray must be recycled once read; it is not touched after this call.
                attributes.recycle();
            }

            departmentItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the department row itself always collapses it rather than
                    // toggling it.
                    departmentItem.setExpanded(false);
                }
            });

            // Selection changes are reported as a department option, while expanding or collapsing
            // are reported only as a general update, since the section's height changes.
            departmentItem.setOnDepartmentSelectionChangedListener(new DepartmentDrawerItemLayout.DepartmentSelectionListener() {
                @Override
                public void onSelectionChanged() {
                    if (optionsChangedListener != null) {
                        optionsChangedListener.onOptionSelected(SectionDisplayOption.Department);
                    }
                }

                @Override
                public void onCollapsed() {
                    if (optionsChangedListener != null) {
                        optionsChangedListener.onOptionsUpdated();
                    }
                }

                @Override
                public void onExpanded() {
                    if (optionsChangedListener != null) {
                        optionsChangedListener.onOptionsUpdated();
                    }
                }
            });

            // The department item is shown only when the employee repository reports more than one
            // job; refresh re-applies this rule later.
            departmentItem.setVisibility(EmployeeRepository.getInstance().hasMultipleJobs ? VISIBLE : GONE);

            jobTitleAndHoursItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupShowJobTitleAndHoursOption(false);
                }
            });

            unassignedShiftsItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupUnassignedShiftsOption(false);
                }
            });

            tasksItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupTasksOption(false);
                }
            });

            // Passing true only paints each item from the loaded flag, without flipping it, saving
            // it or notifying.
            setupShowJobTitleAndHoursOption(true);
            setupUnassignedShiftsOption(true);
            setupTasksOption(true);

        }
    }

    /**
     * With onStart false this flips the flag, persists it and notifies; in both cases it then sets
     * the on/off text and selected state from the current flag, e.g. true becomes false, the off
     * text is shown and the item is deselected.
     */
    private void setupShowJobTitleAndHoursOption(boolean onStart) {
        if (!onStart) {
            showJobTitleAndHours = !showJobTitleAndHours;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS, showJobTitleAndHours);
            if (optionsChangedListener != null) {
                optionsChangedListener.onOptionSelected(SectionDisplayOption.JobTitleAndHours);
            }
        }

        jobTitleAndHoursItem.setStatusText(showJobTitleAndHours ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        jobTitleAndHoursItem.setItemSelected(showJobTitleAndHours);
    }

    /**
     * Same toggle-persist-notify-paint sequence as the job title option, for the tasks flag and
     * its own preference key.
     */
    private void setupTasksOption(boolean onStart) {
        if (!onStart) {
            showTasks = !showTasks;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_TASKS, showTasks);
            if (optionsChangedListener != null) {
                optionsChangedListener.onOptionSelected(SectionDisplayOption.ShowTasks);
            }
        }

        tasksItem.setStatusText(showTasks ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        tasksItem.setItemSelected(showTasks);
    }

    /**
     * Same toggle-persist-notify-paint sequence, for the unassigned shifts flag.
     */
    private void setupUnassignedShiftsOption(boolean onStart) {
        if (!onStart) {
            showUnassignedShifts = !showUnassignedShifts;
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS, showUnassignedShifts);
            if (optionsChangedListener != null) {
                optionsChangedListener.onOptionSelected(SectionDisplayOption.UnassignedShifts);
            }
        }

        unassignedShiftsItem.setStatusText(showUnassignedShifts ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        unassignedShiftsItem.setItemSelected(showUnassignedShifts);
    }

    /**
     * Reloads the department list and re-checks the multiple-jobs rule, so the picker can appear
     * or disappear after data changes; it does nothing while departmentItem is null.
     */
    public void refresh() {
        if (departmentItem != null) {
            departmentItem.reload();
            boolean hasMultipleJobs = EmployeeRepository.getInstance().hasMultipleJobs;
            departmentItem.setVisibility(hasMultipleJobs ? VISIBLE : GONE);
        }
    }

    public void setOnOptionsChangedListener(OnOptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }

    /**
     * onOptionSelected carries which option changed; onOptionsUpdated carries no option and
     * follows a department expand or collapse.
     */
    public interface OnOptionsChangedListener {
        void onOptionSelected(SectionDisplayOption option);

        void onOptionsUpdated();
    }
}
