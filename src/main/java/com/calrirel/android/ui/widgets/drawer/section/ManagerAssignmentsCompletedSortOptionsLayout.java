/*
 * Offers a single sort-by-name item for completed assignments, storing the sort key and the name
 * direction in preferences. While another key is stored, the first click switches to a name key
 * chosen from the name display preference. Later clicks flip the direction. Every change is saved
 * first and then reported through onOptionsChanged.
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
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.NameDisplay;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerAssignmentsCompletedSortOptionsLayout extends RelativeLayout {

    private OptionsChangedListener optionsChangedListener = null;

    private DrawerItemLayout nameItem;
    private final PrefKey sortOrderPref = PrefKey.PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_ORDER;
    private final PrefKey nameDirectionPref = PrefKey.PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION;
    /**
     * True only when the stored direction is ASC; any other value reads as descending.
     */
    private boolean nameAscending;

    /**
     * Either BY_FIRST_LAST or BY_LAST_FIRST counts as sorting by name; any other value means this
     * item is not active.
     */
    private CourseSortOrder sortMode;

    public interface OptionsChangedListener {
        void onOptionsChanged();
    }

    public ManagerAssignmentsCompletedSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(attrs);
    }

    private void setupViews(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.drawer_manager_assignments_completed_sort_layout, this);

        nameItem = (DrawerItemLayout) rootView.findViewById(R.id.sort_by_name);
        // The layout editor preview skips the attributes, the preference reads and the click
        // listener.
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
     * Worked case: a non-name key is stored and the name display is FIRST_NAME_FIRST. A click
     * shows the arrow for the stored direction, saves BY_FIRST_LAST and notifies. Another click
     * finds a name key, flips nameAscending, saves the new direction and notifies. If the name
     * display changes while a name key is stored, clicks keep the stored key and only flip the
     * direction.
     */
    private void selectName(boolean restore) {
        if (sortMode == CourseSortOrder.BY_FIRST_LAST ||
                sortMode == CourseSortOrder.BY_LAST_FIRST) { // toggle sort direction
            if (!restore) {
                nameAscending = !nameAscending;
                PmPreferences.setSortDirection(nameDirectionPref, nameAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
        } else {
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up
                    : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
            // Any name display other than FIRST_NAME_FIRST maps to BY_LAST_FIRST.
            sortMode = PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST ?
                    CourseSortOrder.BY_FIRST_LAST : CourseSortOrder.BY_LAST_FIRST;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortMode);
            notifyOptionsChanged();
        }
        // With no other item to clear, the name item stays selected once it has been chosen.
        nameItem.setItemSelected(true);
    }

    private void restoreState() {
        sortMode = PmPreferences.getLearnSortOrder(sortOrderPref);
        nameAscending = PmPreferences.getSortDirection(nameDirectionPref) == SortOrder.ASC;
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectName(false);
            }
        });

        // Only a stored name key marks the item as selected at start; otherwise it waits for a
        // click.
        if (sortMode == CourseSortOrder.BY_FIRST_LAST ||
                sortMode == CourseSortOrder.BY_LAST_FIRST) {
            selectName(true);
        }
    }

    /**
     * A later call replaces the earlier listener; null stops notifications.
     */
    public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }
}
