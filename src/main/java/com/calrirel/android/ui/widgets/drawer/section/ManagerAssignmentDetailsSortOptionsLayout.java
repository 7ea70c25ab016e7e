/*
 * Lets the user pick one of two sort keys for assignment details, due date or title, and flip that
 * key's direction. The active key and each key's direction are stored in preferences. Construction
 * reads the stored key and both directions, wires the clicks and marks the stored key's item as
 * selected. A click on the unselected item makes its key active without changing its saved
 * direction; a click on the selected item flips the direction. Either change is saved and then
 * reported through onOptionsChanged, which takes no arguments.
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
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerAssignmentDetailsSortOptionsLayout extends RelativeLayout {

    private OptionsChangedListener optionsChangedListener = null;

    /**
     * The active sort key. restoreState sets it from the stored preference, and it is replaced
     * when the other item is clicked.
     */
    private CourseSortOrder sortMode;
    private final PrefKey sortOrderPref = PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER;

    private DrawerItemLayout dueDateItem;
    /**
     * True only when the stored direction is ASC; any other stored value reads as descending. It
     * is kept while title is the active key, so switching back to due date shows the old arrow
     * again.
     */
    private boolean dueDateAscending;
    private final PrefKey dueDatePref = PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_DUE_DATE_DIRECTION;

    private DrawerItemLayout titleItem;
    private boolean titleAscending;
    private final PrefKey titlePref = PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION;

    public interface OptionsChangedListener {
        void onOptionsChanged();
    }

    public ManagerAssignmentDetailsSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(attrs);
    }

    /**
     * Gets the inflater from the system service, then inflates into this view as root, just as the
     * other sections do.
     */
    private void setupViews(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.drawer_manager_assignment_details_sort_layout, this);

        dueDateItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_due_date);
        titleItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_title);

        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray array = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                String headerText = array.getString(5);
                if (headerText != null) {
                    TextView headerTextView = ((TextView) rootView.findViewById(R.id.drawer_header_text));
                    headerTextView.setText(headerText);
                }
                array.recycle();
            }
            // restoreState is what wires the clicks, so in the layout editor preview the items do
            // nothing.
            restoreState();
        }
    }

    private void notifyOptionsChanged() {
        if (optionsChangedListener != null) {
            optionsChangedListener.onOptionsChanged();
        }
    }

    /**
     * Worked case: sortMode is BY_COURSE_TITLE and dueDateAscending is false. A click takes the
     * else branch, shows the down arrow, sets BY_DUE_DATE, saves it and notifies. A second click
     * finds BY_DUE_DATE, flips to ascending, saves ASC, notifies and shows the up arrow.
     * restoreState passes restore true only when sortMode is already BY_DUE_DATE, so the flag only
     * matters for skipping the toggle.
     */
    private void selectDueDate(boolean restore) {
        if (sortMode == CourseSortOrder.BY_DUE_DATE) { // toggle sort direction
            if (!restore) {
                dueDateAscending = !dueDateAscending;
                PmPreferences.setSortDirection(dueDatePref, dueDateAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            dueDateItem.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            dueDateItem.setStatusViewVisibility(true);
        } else {
            dueDateItem.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            dueDateItem.setStatusViewVisibility(true);
            sortMode = CourseSortOrder.BY_DUE_DATE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortMode);
            notifyOptionsChanged();
        }
        // Title is cleared on every path, so only one item shows as selected with a visible arrow.
        deselectTitle();
        dueDateItem.setItemSelected(true);
    }

    /**
     * Mirrors selectDueDate for the title key and BY_COURSE_TITLE; restore true only redraws the
     * current arrow.
     */
    private void selectTitle(boolean restore) {
        if (sortMode == CourseSortOrder.BY_COURSE_TITLE) { // toggle sort direction
            if (!restore) {
                titleAscending = !titleAscending;
                PmPreferences.setSortDirection(titlePref, titleAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            titleItem.setStatusDrawable(titleAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            titleItem.setStatusViewVisibility(true);
        } else {
            titleItem.setStatusDrawable(titleAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            titleItem.setStatusViewVisibility(true);
            sortMode = CourseSortOrder.BY_COURSE_TITLE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortMode);
            notifyOptionsChanged();
        }
        deselectDueDate();
        titleItem.setItemSelected(true);
    }

    /**
     * Hiding the status view removes the arrow, so only the active key shows one.
     */
    private void deselectDueDate() {
        dueDateItem.setItemSelected(false);
        dueDateItem.setStatusViewVisibility(false);
    }

    private void deselectTitle() {
        titleItem.setItemSelected(false);
        titleItem.setStatusViewVisibility(false);
    }


    private void restoreState() {
        // Reads the same key that sortOrderPref holds.
        sortMode = PmPreferences.getLearnSortOrder(PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER);

        dueDateAscending = PmPreferences.getSortDirection(dueDatePref) == SortOrder.ASC;
        dueDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDueDate(false);
            }
        });
        titleAscending = PmPreferences.getSortDirection(titlePref) == SortOrder.ASC;
        titleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTitle(false);
            }
        });

        // A stored key that is neither due date nor title leaves both items unmarked by this code
        // until one is clicked.
        if (sortMode == CourseSortOrder.BY_DUE_DATE) {
            selectDueDate(true);
        } else if (sortMode == CourseSortOrder.BY_COURSE_TITLE) {
            selectTitle(true);
        }
    }

    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }
}
