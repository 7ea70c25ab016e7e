/*
 * Sort options for completed course details: by name or by completion date. Each key has its own
 * saved direction, and the active key is saved too. After restoring those three preferences and
 * wiring the clicks, setup marks the item for the stored key. A click on the inactive item makes
 * its key active and keeps its saved direction; a click on the active item flips the direction.
 * Every change is saved before the no-argument listener call, and the other item is deselected.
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
import com.calrirel.android.logging.PmPreferences.NameDisplay;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerCourseCompletedDetailsSortOptionsLayout extends RelativeLayout {

    private OptionsChangedListener optionsChangedListener = null;

    /**
     * BY_FIRST_LAST and BY_LAST_FIRST both mean the name item is active; BY_COMPLETED_DATE means
     * the completion date item is.
     */
    private CourseSortOrder sortMode;
    private final PrefKey sortOrderPref = PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_ORDER;

    private DrawerItemLayout nameItem;
    private final PrefKey namePref = PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_NAME_DIRECTION;
    /**
     * True only when the stored name direction is ASC; any other value reads as descending.
     */
    private boolean nameAscending;

    private DrawerItemLayout completionDateItem;
    /**
     * Kept across key switches, so returning to completion date shows its previous arrow.
     */
    private boolean completionDateAscending;
    private final PrefKey completionDatePref = PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION;

    public interface OptionsChangedListener {
        void onOptionsChanged();
    }

    public ManagerCourseCompletedDetailsSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(attrs);
    }

    private void setupViews(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.drawer_manager_course_completed_details_sort_layout, this);

        nameItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_name);
        completionDateItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_completion_date);
        // Preference reads and click wiring are skipped in the layout editor preview.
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

            restoreState();
        }
    }

    private void notifyOptionsChanged() {
        if (optionsChangedListener != null) {
            optionsChangedListener.onOptionsChanged();
        }
    }

    /**
     * Worked case: stored key BY_FIRST_LAST and completionDateAscending false. A click shows the
     * down arrow, stores BY_COMPLETED_DATE, notifies and then clears the name item. The next click
     * flips to ascending, stores ASC, notifies and shows the up arrow. restore true skips the
     * flip, and restoreState uses it only when the key is already BY_COMPLETED_DATE.
     */
    private void selectCompletionDate(boolean restore) {
        if (sortMode == CourseSortOrder.BY_COMPLETED_DATE) { // toggle sort direction
            if (!restore) {
                completionDateAscending = !completionDateAscending;
                PmPreferences.setSortDirection(completionDatePref, completionDateAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            completionDateItem.setStatusDrawable(completionDateAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            completionDateItem.setStatusViewVisibility(true);
        } else {
            completionDateItem.setStatusDrawable(completionDateAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            completionDateItem.setStatusViewVisibility(true);
            sortMode = CourseSortOrder.BY_COMPLETED_DATE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortMode);
            notifyOptionsChanged();
        }
        deselectName();
        completionDateItem.setItemSelected(true);
    }

    /**
     * The name key follows the name display preference: FIRST_NAME_FIRST gives BY_FIRST_LAST, and
     * any other value gives BY_LAST_FIRST. Once a name key is stored, later clicks keep it and
     * only flip nameAscending.
     */
    private void selectName(boolean restore) {
        if (sortMode == CourseSortOrder.BY_FIRST_LAST ||
                sortMode == CourseSortOrder.BY_LAST_FIRST) { // toggle sort direction
            if (!restore) {
                nameAscending = !nameAscending;
                PmPreferences.setSortDirection(namePref, nameAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
        } else {
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
            sortMode = PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST ?
                    CourseSortOrder.BY_FIRST_LAST : CourseSortOrder.BY_LAST_FIRST;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortMode);
            notifyOptionsChanged();
        }
        deselectCompletionDate();
        nameItem.setItemSelected(true);
    }

    /**
     * Does nothing when the item was not found in the layout.
     */
    private void deselectCompletionDate() {
        if (completionDateItem != null) {
            completionDateItem.setItemSelected(false);
            completionDateItem.setStatusViewVisibility(false);
        }
    }
    /**
     * Like deselectCompletionDate, this skips the work when the name item is null.
     */
    private void deselectName() {
        if (nameItem != null) {
            nameItem.setItemSelected(false);
            nameItem.setStatusViewVisibility(false);
        }
    }


    /**
     * Both directions are loaded before the select calls below, because those calls draw the arrow
     * from them.
     */
    private void restoreState() {
        sortMode = PmPreferences.getLearnSortOrder(sortOrderPref);

        nameAscending = PmPreferences.getSortDirection(namePref) == SortOrder.ASC;
        nameItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectName(false);
            }
        });
        completionDateAscending = PmPreferences.getSortDirection(completionDatePref) == SortOrder.ASC;
        completionDateItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCompletionDate(false);
            }
        });

        // The name keys are tested first; a stored key matching neither branch leaves both items
        // unmarked by this code.
        if (sortMode == CourseSortOrder.BY_FIRST_LAST ||
                sortMode == CourseSortOrder.BY_LAST_FIRST) {
            selectName(true);
        } else if (sortMode == CourseSortOrder.BY_COMPLETED_DATE) {
            selectCompletionDate(true);
        }
    }

    /**
     * A later call replaces the earlier listener; null stops notifications.
     */
    public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }
}
