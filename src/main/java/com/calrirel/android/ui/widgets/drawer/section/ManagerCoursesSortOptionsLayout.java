/*
 * Drawer section that offers two sort keys for courses, number overdue and course title, only one
 * of which is active at a time; the active key and each key's direction are kept in PmPreferences.
 * Construction inflates the section and, outside the layout editor, reads the preferences,
 * attaches the click handlers and draws the stored selection without notifying. Each tap runs a
 * select method. If that key is already active, the method flips its direction; otherwise it makes
 * that key the sort order. It then persists the change, calls the listener, clears the other item
 * and marks its own.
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
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerCoursesSortOptionsLayout extends RelativeLayout {

    /**
     * Null until setOnOptionsChangedListener is called; earlier changes are persisted but reported
     * to no one.
     */
    private CoursesSortOptionsListener listener = null;

    private DrawerItemLayout overdueItem;
    private DrawerItemLayout titleItem;

    /**
     * Mirrors the value stored under sortOrderPref and decides whether a tap flips the direction
     * or switches keys.
     */
    private CourseSortOrder sortOption;
    /**
     * Each key remembers its own direction, so going back to a key shows the direction it had
     * before.
     */
    private boolean overdueAscending;
    private boolean titleAscending;

    private final PmPreferences.PrefKey sortOrderPref = PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_ORDER;
    private final PmPreferences.PrefKey overdueDirectionPref = PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_BY_OVERDUE_NUMBER_DIRECTION;
    private final PmPreferences.PrefKey titleDirectionPref = PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_BY_TITLE_DIRECTION;

    public ManagerCoursesSortOptionsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs){
        final ViewGroup view = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.drawer_manager_courses_sort_layout, this);

        overdueItem = (DrawerItemLayout)view.findViewById(R.id.sort_by_overdue_and_upcoming);
        titleItem = (DrawerItemLayout)view.findViewById(R.id.sort_by_title);

        // In the layout editor only inflation and the two lookups run.
        if(!isInEditMode()){

            if(attrs != null){
                final TypedArray drawerTypedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

                // If no text is given at this index, the header shows the text from the inflated
                // layout.
                String headerText = drawerTypedArray.getString(5);
                if(headerText != null){
                    final TextView headerTextView = (TextView)view.findViewById(R.id.drawer_header_text);
                    headerTextView.setText(headerText);
                }
                drawerTypedArray.recycle();
            }
            restoreState();
        }
    }

    private void notifyListener(){
        if(listener != null){
            listener.onOptionsChanged();
        }
    }

    private void selectOverdue(boolean isRestore){
        // Overdue already active: a tap flips the direction. For example, overdueAscending true
        // becomes false, DESC is stored, the listener is called and the arrow turns down. During
        // restore the direction is only drawn.
        if(sortOption == CourseSortOrder.BY_NUMBER_OVERDUE){
            if(!isRestore) {
                overdueAscending = !overdueAscending;
                PmPreferences.setSortDirection(overdueDirectionPref, overdueAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }
            overdueItem.setStatusDrawable(overdueAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            overdueItem.setStatusViewVisibility(true);
        }else {
            overdueItem.setStatusDrawable(overdueAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            overdueItem.setStatusViewVisibility(true);

            sortOption = CourseSortOrder.BY_NUMBER_OVERDUE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortOption);

            notifyListener();
        }
        // Title is cleared before overdue is marked, so only one item shows as selected.
        deselectTitle();
        overdueItem.setItemSelected(true);
    }

    private void selectTitle(boolean isRestore){
        // Title already active: the same flip as for overdue, stored under titleDirectionPref.
        if(sortOption == CourseSortOrder.BY_COURSE_TITLE){
            if(!isRestore) {
                titleAscending = !titleAscending;
                PmPreferences.setSortDirection(titleDirectionPref, titleAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }
            titleItem.setStatusDrawable(titleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            titleItem.setStatusViewVisibility(true);
        }else {
            titleItem.setStatusDrawable(titleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            titleItem.setStatusViewVisibility(true);

            sortOption = CourseSortOrder.BY_COURSE_TITLE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortOption);

            notifyListener();
        }
        deselectOverdue();
        titleItem.setItemSelected(true);
    }

    private void deselectOverdue(){
        overdueItem.setItemSelected(false);
        overdueItem.setStatusViewVisibility(false);
    }

    private void deselectTitle(){
        titleItem.setItemSelected(false);
        titleItem.setStatusViewVisibility(false);
    }

    private void restoreState(){
        sortOption = PmPreferences.getLearnSortOrder(sortOrderPref);

        // Both directions are loaded before any select call, so the first drawn arrow matches the
        // stored direction.
        overdueAscending = PmPreferences.getSortDirection(overdueDirectionPref) == SortOrder.ASC;
        overdueItem.setVisibility(VISIBLE);
        overdueItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOverdue(false);
            }
        });

        titleAscending = PmPreferences.getSortDirection(titleDirectionPref) == SortOrder.ASC;
        titleItem.setVisibility(VISIBLE);
        titleItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTitle(false);
            }
        });

        // A stored order that matches neither key marks no item; the first tap on either item then
        // takes its switching branch.
        if(sortOption == CourseSortOrder.BY_NUMBER_OVERDUE){
            selectOverdue(true);
        }else if(sortOption == CourseSortOrder.BY_COURSE_TITLE){
            selectTitle(true);
        }
    }

    public void setOnOptionsChangedListener(CoursesSortOptionsListener listener){
        this.listener = listener;
    }

    public interface CoursesSortOptionsListener {
        void onOptionsChanged();
    }
}
