/*
 * Presents two sort keys for the assignment list, number overdue and name. Each has its own stored
 * direction, and the active key is stored too. Setup reads the three preferences, shows and wires
 * both items and selects the stored key's item. Clicking the inactive item makes it the active key
 * with its saved direction; clicking the active item flips that direction. Each change is written
 * to preferences before the listener's no-argument onOptionsChanged runs, and the other item is
 * cleared so only one shows an arrow.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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

public class ManagerAssignmentsSortOptionsLayout extends RelativeLayout {

    private OptionsChangedListener optionsChangedListener = null;

    /**
     * The number-overdue item; restoreState makes it visible.
     */
    private DrawerItemLayout overdueItem;
    private final PrefKey sortOrderPref = PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_ORDER;
    private final PrefKey overduePref = PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_OVERDUE_NUMBER_DIRECTION;
    /**
     * True only when the stored overdue direction is ASC.
     */
    private boolean overdueAscending;

    private DrawerItemLayout nameItem;
    private final PrefKey namePref = PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION;
    /**
     * True only when the stored name direction is ASC.
     */
    private boolean nameAscending;

    /**
     * BY_NUMBER_OVERDUE selects overdueItem; BY_FIRST_LAST or BY_LAST_FIRST selects nameItem.
     */
    private CourseSortOrder sortMode;

    public interface OptionsChangedListener {
        void onOptionsChanged();
    }

    public ManagerAssignmentsSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(attrs);
    }

    private void setupViews(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.drawer_manager_assignments_sort_layout, this);

        overdueItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_overdue_and_upcoming);
        nameItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_name);

        if (!isInEditMode()) {
            // When the view has XML attributes, header text comes from index 5 of the
            // DrawerSectionView attributes, if present.
            if (attrs != null) {
                TypedArray array = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                String headerText = array.getString(5);
                if (headerText != null) {
                    TextView headerTextView = ((TextView) rootView.findViewById(R.id.drawer_header_text));
                    headerTextView.setText(headerText);
                }
                array.recycle();
            } else {
                ViewStub headerStub = (ViewStub) findViewById(R.id.section_header_stub);
                headerStub.setLayoutResource(R.layout.drawer_section_header_with_text_template);
                headerStub.inflate();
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
     * The name key comes from the name display preference: FIRST_NAME_FIRST gives BY_FIRST_LAST,
     * and anything else gives BY_LAST_FIRST. Once either key is stored, clicks only flip
     * nameAscending.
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
        // Clearing the overdue item keeps a single selected item.
        deselectOverdue();
        nameItem.setItemSelected(true);
    }

    /**
     * Worked case: stored key BY_LAST_FIRST and overdueAscending true. A click shows the up arrow,
     * stores BY_NUMBER_OVERDUE, notifies and clears the name item. The next click sets
     * overdueAscending to false, stores DESC, notifies and shows the down arrow.
     */
    private void selectOverdue(boolean restore) {
        if (sortMode == CourseSortOrder.BY_NUMBER_OVERDUE) { // toggle sort direction
            if (!restore) {
                overdueAscending = !overdueAscending;
                PmPreferences.setSortDirection(overduePref, overdueAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            overdueItem.setStatusDrawable(overdueAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            overdueItem.setStatusViewVisibility(true);
        } else {
            overdueItem.setStatusDrawable(overdueAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            overdueItem.setStatusViewVisibility(true);
            sortMode = CourseSortOrder.BY_NUMBER_OVERDUE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortMode);
            notifyOptionsChanged();
        }
        deselectName();
        overdueItem.setItemSelected(true);
   }

    /**
     * Hides the arrow as well as the selection.
     */
    private void deselectOverdue() {
        overdueItem.setItemSelected(false);
        overdueItem.setStatusViewVisibility(false);
    }

    private void deselectName() {
        nameItem.setItemSelected(false);
        nameItem.setStatusViewVisibility(false);
    }

    private void restoreState() {
        sortMode = PmPreferences.getLearnSortOrder(sortOrderPref);

        overdueAscending = PmPreferences.getSortDirection(overduePref) == SortOrder.ASC;
        // Both items are made visible here, after the preferences load, and only outside the
        // layout editor.
        overdueItem.setVisibility(View.VISIBLE);
        overdueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOverdue(false);
            }
        });

        nameAscending = PmPreferences.getSortDirection(namePref) == SortOrder.ASC;
        nameItem.setVisibility(View.VISIBLE);
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectName(false);
            }
        });

        // Any other stored key leaves both items unmarked by this code.
        if (sortMode == CourseSortOrder.BY_NUMBER_OVERDUE) {
            selectOverdue(true);
        } else if (sortMode == CourseSortOrder.BY_FIRST_LAST ||
           sortMode == CourseSortOrder.BY_LAST_FIRST) {
            selectName(true);
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }
}
