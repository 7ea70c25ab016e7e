/*
 * Shows two sort choices for contacts, by name and by job, and keeps them in step with stored
 * preferences. init reads the stored sort order and one direction per choice, then marks the
 * active choice. A click on the inactive choice makes it active, stores a sort order matched to
 * the current name display setting and notifies. A click on the active choice flips its direction,
 * stores it and notifies. sortByName decides which branch each click takes, and the selected item
 * always shows an arrow while the other shows none.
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

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.employee.EmployeeListLoader;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ContactsSortOptionsLayout extends RelativeLayout {

    private DrawerItemLayout nameSortItem;
    private DrawerItemLayout jobSortItem;
    /**
     * Directions are kept per choice, so switching back to a choice shows the direction it had
     * before.
     */
    private boolean nameAscending;
    private boolean jobAscending;
    /**
     * Which choice is active; it is updated only after the new order has been stored.
     */
    private boolean sortByName;

    private SortOptionsChangedListener optionsListener = null;

    public ContactsSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
                R.layout.drawer_contacts_sort_layout, this);

        nameSortItem = viewGroup
                .findViewById(R.id.drawer_contacts_sort_by_layout_ids_sort_by_name);
        jobSortItem = viewGroup
                .findViewById(R.id.drawer_contacts_sort_by_layout_ids_sort_by_date);

        if(isInEditMode()) return;

        EmployeeListLoader.SortOrder order =
                PmPreferences.getContactsSortOrder();
        // Only the two name orders count as name sort; any other stored order, the job orders
        // included, starts on job sort.
        sortByName = order == EmployeeListLoader.SortOrder.BY_FIRST_LAST || order == EmployeeListLoader.SortOrder.BY_LAST_FIRST;
        nameAscending = PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_CONTACTS_SORT_BY_NAME_DIRECTION) == SortOrder.ASC;
        jobAscending = PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_CONTACTS_SORT_BY_JOB_DIRECTION) == SortOrder.ASC;

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    AppStyleables.DrawerSectionView);

            // If a header text is defined apply it.
            String headerText = a.getString(5);
            if(headerText != null) {
                TextView headerTextView = viewGroup.findViewById(R.id.drawer_header_text);
                headerTextView.setText(headerText);
            }

            a.recycle();
        }

        nameSortItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks pass false so that a click on the active choice flips its direction.
                applyNameSort(false);
            }
        });
        jobSortItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               applyJobSort(false);
            }
        });

        // Passing true marks the stored choice without flipping a direction; the calls that store
        // and notify run only when a click changes the choice.
        if (sortByName) {
            applyNameSort(true);
        } else {
            applyJobSort(true);
        }
    }

    private void notifyOptionsChanged() {
        if (optionsListener != null) optionsListener.onSortOptionsChanged();
    }

    /**
     * Switches to job sort or flips its direction. Example: from name sort with FIRST_NAME_FIRST
     * display, it stores BY_JOB_FIRST_LAST and shows the saved job arrow; a second click flips
     * jobAscending from true to false, stores DESC and shows the down arrow.
     */
    private void applyJobSort(boolean firstApplication) {
        if (sortByName) {
            jobSortItem.setStatusDrawable(jobAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobSortItem.setStatusViewVisibility(true);

            PmPreferences.NameDisplay display =
                    PmPreferences.getNameDisplay();
            // FIRST_NAME_FIRST gives BY_JOB_FIRST_LAST; any other display setting gives
            // BY_JOB_LAST_FIRST.
            EmployeeListLoader.SortOrder sortOrder = display ==
                    PmPreferences.NameDisplay.FIRST_NAME_FIRST ?
                    EmployeeListLoader.SortOrder.BY_JOB_FIRST_LAST :
                    EmployeeListLoader.SortOrder.BY_JOB_LAST_FIRST;

            PmPreferences.setContactsSortOrder(sortOrder);
            notifyOptionsChanged();

            // Set only after storing, so the next click on this item flips the direction instead
            // of switching again.
            sortByName = false;
        } else {

            // On the first application the stored direction is shown as it is, not flipped.
            if(!firstApplication) {
                jobAscending = !jobAscending;
                SortOrder order = jobAscending ?
                        SortOrder.ASC : SortOrder.DESC;
                PmPreferences.setSortDirection(PmPreferences.PrefKey
                        .PREF_MGR_CONTACTS_SORT_BY_JOB_DIRECTION, order);
                notifyOptionsChanged();
            }

            jobSortItem.setStatusDrawable(jobAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobSortItem.setStatusViewVisibility(true);
        }

        clearNameSortSelection();

        jobSortItem.setItemSelected(true);
    }

    /**
     * Same flow as applyJobSort for the name item: a click from job sort stores a name order and
     * keeps the saved name direction, and a click while name sort is active flips and stores that
     * direction.
     */
    private void applyNameSort(boolean firstApplication) {
        if (sortByName) {
            if(!firstApplication) {
                nameAscending = !nameAscending;
                SortOrder order = nameAscending ?
                        SortOrder.ASC : SortOrder.DESC;
                PmPreferences.setSortDirection(PmPreferences.PrefKey
                        .PREF_MGR_CONTACTS_SORT_BY_NAME_DIRECTION, order);
                notifyOptionsChanged();
            }

            nameSortItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameSortItem.setStatusViewVisibility(true);
        } else {
            nameSortItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameSortItem.setStatusViewVisibility(true);

            PmPreferences.NameDisplay display =
                    PmPreferences.getNameDisplay();
            // FIRST_NAME_FIRST gives BY_FIRST_LAST and any other setting gives BY_LAST_FIRST, the
            // two orders that init treats as name sort.
            EmployeeListLoader.SortOrder sortOrder = display ==
                    PmPreferences.NameDisplay.FIRST_NAME_FIRST ?
                    EmployeeListLoader.SortOrder.BY_FIRST_LAST :
                    EmployeeListLoader.SortOrder.BY_LAST_FIRST;

            PmPreferences.setContactsSortOrder(sortOrder);
            notifyOptionsChanged();

            sortByName = true;
        }

        clearJobSortSelection();

        nameSortItem.setItemSelected(true);
    }

    /**
     * The arrow is hidden together with the selection so that only the active item shows a
     * direction.
     */
    private void clearJobSortSelection() {
        jobSortItem.setItemSelected(false);
        jobSortItem.setStatusViewVisibility(false);
    }

    private void clearNameSortSelection() {
        nameSortItem.setItemSelected(false);
        nameSortItem.setStatusViewVisibility(false);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnOptionsChangedListener(SortOptionsChangedListener listener) {
        this.optionsListener = listener;
    }

    public interface SortOptionsChangedListener {
        void onSortOptionsChanged();
    }
}
