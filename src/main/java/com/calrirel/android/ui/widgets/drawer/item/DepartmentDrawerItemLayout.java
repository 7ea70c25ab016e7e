/*
 * Turns a drawer row into the header of a department filter: one 'all departments' row followed by
 * one row per job title from EmployeeRepository, each toggling a selection stored in
 * PmPreferences. The preference key depends on the list source read from the DrawerItemView
 * attributes, with roster, shiftOffers and contacts each mapped to their own key. Clicks go
 * through onItemClick, which writes the preference, keeps the 'all' row and the department rows
 * mutually exclusive, refreshes the header text and notifies the listener. initAttributes runs
 * from the superclass constructor, so all fields are set up and the rows built before this class's
 * constructor body runs.
 */
package com.calrirel.android.ui.widgets.drawer.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A special drawer item layout that will show it with a header text of all selected departments, and
 * populate children with all departments as well.
 */
public class DepartmentDrawerItemLayout extends DrawerItemLayout
{
    /**
     * Index 0 is always the 'all' row with a null tag; the rest follow repository order and are
     * tagged with their department name, which onItemClick relies on.
     */
    private List<DrawerItemLayout> itemViews;
    /**
     * Found inside the inflated drawer_list_item layout; its visibility is what setExpanded
     * toggles.
     */
    private ViewGroup itemContainer;
    private OnClickListener itemClickListener;
    /**
     * Holds roster, shiftOffers or contacts once initAttributes has run, so getPreferenceName
     * never switches on null.
     */
    private String listSource;
    /**
     * Null until setOnDepartmentSelectionChangedListener is called, so the setExpanded call made
     * during initialization notifies nobody.
     */
    private DepartmentSelectionListener selectionListener;

    /**
     * onExpanded and onCollapsed fire from setExpanded; onSelectionChanged fires after every click
     * that onItemClick does not ignore.
     */
    public interface DepartmentSelectionListener
    {
        void onExpanded();

        void onCollapsed();

        void onSelectionChanged();
    }


    public DepartmentDrawerItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Rebuilds every row from the stored preference and the current job titles, then sets the
     * header; reload reuses this.
     */
    private void populateItems()
    {
        // clean existing views
        clearItems();

        // check current preference
        boolean showingAll = PmPreferences.isPrefEmpty(getPreferenceName());
        List<String> selected = PmPreferences.getStringList(getPreferenceName());

        // add 'all' option
        DrawerItemLayout itemLayout = new DrawerItemLayout(getContext());
        itemLayout.setText(R.string.drawer_option_all_departments);
        itemLayout.setStatusViewVisibility(true);
        itemLayout.setStatusText(showingAll ? R.string.drawer_option_value_on_check_translation
                : R.string.drawer_option_value_off_check_translation);
        itemLayout.setItemSelected(showingAll);
        itemLayout.setLevel(1);
        itemLayout.setTag(null);
        itemLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClick((DrawerItemLayout) v);
            }
        });
        itemViews.add(itemLayout);
        itemContainer.addView(itemLayout);

        // add all departments
        String onlySelectedDepartment = null;
        // Job titles serve as department names; an empty title is shown with the no-department
        // text.
        List<String> departments = EmployeeRepository.getInstance().getJobTitles();
        int selectedCount = 0;
        if(!departments.isEmpty())
        {
            for(int i = 0; i < departments.size(); i++)
            {
                final String name = departments.get(i);
                boolean selectedDepartment;
                itemLayout = new DrawerItemLayout(getContext());
                if(name.equals(""))
                {
                    itemLayout.setText(R.string.drawer_option_no_department);
                }
                else
                {
                    itemLayout.setText(name);
                }

                // While showing all, every department row starts unselected.
                selectedDepartment = !showingAll && selected.contains(name);
                itemLayout.setStatusViewVisibility(true);
                if(selectedDepartment)
                {
                    selectedCount++;
                    itemLayout.setItemSelected(true);
                    // Only used when selectedCount ends at 1; with several selections this holds
                    // the last one found.
                    onlySelectedDepartment = name;
                }
                else
                {
                    itemLayout.setItemSelected(false);
                }
                itemLayout.setStatusText(selectedDepartment
                        ? R.string.drawer_option_value_on_check_translation
                        : R.string.drawer_option_value_off_check_translation);
                itemLayout.setLevel(1);
                itemLayout.setTag(name);
                itemLayout.setOnClickListener(itemClickListener);
                itemViews.add(itemLayout);
                itemContainer.addView(itemLayout);
            }
        }

        // Example: stored [A, B] with both present gives count 2 and the multiple-departments
        // text; a stored name absent from the repository is not counted, so [X] alone gives the
        // zero-departments text.
        updateHeaderText(showingAll, selectedCount,
                onlySelectedDepartment);
    }


    /**
     * Toggles the clicked row and keeps preference, rows and header in step. Example: with A and B
     * selected, clicking B records B off, the count loop finds only A, and the header shows A.
     */
    private void onItemClick(DrawerItemLayout itemView)
    {
        boolean selected = itemView.isItemSelected();
        selected = !selected;
        boolean selectedAll = false;

        String departmentName = (String) itemView.getTag();

        if(!selected && departmentName == null)
        {
            // ignore clicks on 'all' while it is already selected
            return;
        }

        if(departmentName == null)
        {
            selectedAll = true;
            // Selecting 'all' clears the stored list rather than storing every name, matching the
            // empty-means-all rule in populateItems.
            PmPreferences.removePref(getPreferenceName());
        }
        else
        {
            PmPreferences.updateTokenList(getPreferenceName(), departmentName, selected);
        }
        itemView.setStatusText(selected ? R.string.drawer_option_value_on_check_translation
                : R.string.drawer_option_value_off_check_translation);
        itemView.setItemSelected(selected);

        int countSelected = 0;
        String selectedDepartment = null;
        List<String> selectedDepartments = PmPreferences.getStringList(getPreferenceName());
        DrawerItemLayout itemLayout;
        // The reset loop starts at 1 to skip the 'all' row at index 0.
        if(selectedAll)
        {
            // reset all other selections
            for(int i = 1; i < itemViews.size(); i++)
            {
                itemLayout = itemViews.get(i);
                itemLayout.setStatusText(R.string.drawer_option_value_off_check_translation);
                itemLayout.setItemSelected(false);
            }
        }
        else
        {
            if(selected)
            {
                // reset the 'all' selection
                itemLayout = itemViews.get(0);
                itemLayout.setStatusText(R.string.drawer_option_value_off_check_translation);
                itemLayout.setItemSelected(false);
            }

            // if none selected, return to original state
            for(int i = 0; i < itemViews.size(); i++)
            {
                // Counts from index 0, but the 'all' row is already unselected on this path, so
                // only department rows add to the count.
                itemLayout = itemViews.get(i);
                if(itemLayout.isItemSelected())
                {
                    countSelected++;
                    selectedDepartment = (String) itemLayout.getTag();
                }
            }

            // check if we've unselected all and no departments remaining,
            // rollback to 'all'
            if(!selected && countSelected == 0 && selectedDepartments.isEmpty())
            {
                // Removing the preference makes the stored state mean 'all' again; countSelected
                // stays 0, but selectedAll makes the header show all departments.
                PmPreferences.removePref(getPreferenceName());
                selectedAll = true;
                itemLayout = itemViews.get(0);
                itemLayout.setStatusText(R.string.drawer_option_value_on_check_translation);
                itemLayout.setItemSelected(true);
            }
        }
        updateHeaderText(selectedAll, countSelected, selectedDepartment);
        if(selectionListener != null)
        {
            selectionListener.onSelectionChanged();
        }
    }


    /**
     * The null checks cover a call before initAttributes has created the list and container.
     */
    private void clearItems()
    {
        if(itemViews != null)
        {
            itemViews.clear();
        }
        if(itemContainer != null)
        {
            itemContainer.removeAllViews();
        }
    }


    /**
     * Each recognised list source has its own key; any other value falls to the contacts key.
     */
    private PrefKey getPreferenceName()
    {
        PrefKey prefKey;
        String fragmentBindId = listSource;
        switch(fragmentBindId)
        {
            case "roster":
                prefKey = PrefKey.PREF_MGR_ROSTER_SELECTED_DEPARTMENTS;
                break;
            case "shiftOffers":
                prefKey = PrefKey.PREF_MGR_SHIFT_OFFERS_SELECTED_DEPARTMENTS;
                break;
            default:
                prefKey = PrefKey.PREF_MGR_CONTACTS_SELECTED_DEPARTMENTS;
                break;
        }
        return prefKey;
    }


    /**
     * With showingAll false and a count of 1, selectedDepartment must be non-null; an empty name
     * shows the no-department text.
     */
    private void updateHeaderText(boolean showingAll, int selectedCount, String selectedDepartment)
    {
        if(showingAll)
        {
            setText(R.string.drawer_option_all_departments);
        }
        else
        {
            if(selectedCount == 0)
            {
                setText(R.string.drawer_option_zero_departments);
            }
            else if(selectedCount == 1)
            {
                if(selectedDepartment.equals(""))
                {
                    setText(R.string.drawer_option_no_department);
                }
                else
                {
                    setText(selectedDepartment);
                }
            }
            else if(selectedCount > 1)
            {
                setText(R.string.drawer_option_multiple_departments);
            }
        }
    }


    @Override
    protected void initAttributes(Context context, AttributeSet attrs)
    {
        super.initAttributes(context, attrs);

        // Set before attributes are read, so the key lookup has a value even without attributes or
        // in edit mode.
        listSource = "contacts";
        if(!isInEditMode())
        {
            // The header row itself shows as selected, in bold unless bold is suppressed.
            setItemSelected(true); // always selected
        }

        itemContainer = (ViewGroup) findViewById(R.id.drawer_item_ids_items);
        itemViews = new ArrayList<>();
        itemClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClick((DrawerItemLayout) v);
            }
        };

        if(!isInEditMode())
        {
            if(attrs != null)
            {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                        AppStyleables.DrawerItemView);

                // Index 1 of DrawerItemView holds the list source; only roster and shiftOffers are
                // kept, any other value becomes contacts, and a missing value leaves contacts.
                String fragmentBindId = typedArray.getString(1);
                if(fragmentBindId != null)
                {
                    if(fragmentBindId.equals("roster") || fragmentBindId.equals("shiftOffers"))
                    {
                        listSource = fragmentBindId;
                    }
                    else
                    {
                        listSource = "contacts";
                    }
                }
                typedArray.recycle();
            }
            // Passing true hides the item container and sets the down arrow, so the list starts
            // hidden.
            setExpanded(true);
            populateItems();
        }
    }


    /**
     * Passing true, or calling while the container is visible, hides the container, sets
     * nav_arrow_down and reports onCollapsed; only false with a hidden container shows it, with
     * nav_arrow_up and onExpanded.
     */
    public void setExpanded(boolean expanded)
    {
        expanded = expanded || itemContainer.getVisibility() == View.VISIBLE;
        setStatusDrawable(expanded ? R.drawable.nav_arrow_down : R.drawable.nav_arrow_up);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable drawable = getStatusDrawable();
            if(drawable instanceof Animatable)
            {
                ((Animatable) drawable).start();
            }
        }
        itemContainer.setVisibility(expanded ? View.GONE : View.VISIBLE);

        if(selectionListener != null)
        {
            if(expanded)
            {
                // collapsing
                selectionListener.onCollapsed();
            }
            else
            {
                // expanding
                selectionListener.onExpanded();
            }
        }
    }


    /**
     * Rebuilds all rows from the current preference and job titles, discarding the previous row
     * views.
     */
    public void reload()
    {
        populateItems();
    }


    public void setOnDepartmentSelectionChangedListener(DepartmentSelectionListener departmentSelectionListener)
    {
        selectionListener = departmentSelectionListener;
    }
}
