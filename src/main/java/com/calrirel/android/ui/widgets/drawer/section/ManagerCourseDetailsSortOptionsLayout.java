/*
 * Drawer section that offers two sort keys, due date and name, only one of which is active at a
 * time; the active key and each key's direction are stored in PmPreferences. Construction inflates
 * the section, reads those preferences and draws the stored selection without notifying anyone.
 * After that, each tap runs a select method. If that key is already active, the method flips its
 * direction; otherwise it switches to that key. It then writes the change back and calls the
 * listener. Both select methods share sortOption and clear the other item, so once either has run,
 * only its own item is marked selected.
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

public class ManagerCourseDetailsSortOptionsLayout extends RelativeLayout {

    /**
     * Stays null until setOnOptionsChangedListener is called, so the state drawn during
     * construction reaches no listener. Taps made before registration only update preferences and
     * views.
     */
    private DetailsSortOptionsListener listener = null;

    private DrawerItemLayout dueDateItem;
    private DrawerItemLayout nameItem;

    /**
     * Mirrors the value stored under sortOrderPref; both BY_FIRST_LAST and BY_LAST_FIRST count as
     * the name key.
     */
    private CourseSortOrder sortOption;
    /**
     * Each key keeps its own direction, so switching away and back shows the direction last used
     * for that key instead of resetting it.
     */
    private boolean dueDateAscending;
    private boolean nameAscending;

    private final PmPreferences.PrefKey sortOrderPref = PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER;
    private final PmPreferences.PrefKey dueDateDirectionPref = PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_DUE_DATE_DIRECTION;
    private final PmPreferences.PrefKey nameDirectionPref = PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_NAME_DIRECTION;

    public ManagerCourseDetailsSortOptionsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs){
        // Because this layout is passed as the root, the inflated children attach here and the
        // returned group is this layout itself, so the lookups below search its own children.
        final ViewGroup view = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.drawer_manager_course_details_sort_layout, this);

        dueDateItem = (DrawerItemLayout)view.findViewById(R.id.sort_by_due_date);
        nameItem = (DrawerItemLayout)view.findViewById(R.id.sort_by_name);

        // In the layout editor only inflation and the item lookups run; header text, preference
        // reads and click handlers are skipped.
        if(!isInEditMode()){

            if(attrs != null){
                final TypedArray drawerTypedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

                // When the styled attributes give no text at this index, the header keeps whatever
                // text the inflated layout defines.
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

    private void selectDueDate(boolean isRestore){
        // Tapping the active key only flips its direction. For example, with due date active and
        // ascending, a tap sets dueDateAscending to false, stores DESC, notifies, and the arrow
        // turns down. During restore the stored direction is only drawn.
        if(sortOption == CourseSortOrder.BY_DUE_DATE){
            if(!isRestore) {
                dueDateAscending = !dueDateAscending;
                PmPreferences.setSortDirection(dueDateDirectionPref, dueDateAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }
            dueDateItem.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            dueDateItem.setStatusViewVisibility(true);
        }else {
            dueDateItem.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            dueDateItem.setStatusViewVisibility(true);

            sortOption = CourseSortOrder.BY_DUE_DATE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortOption);

            notifyListener();
        }
        // The other item is cleared before this one is marked, so the two never show as selected
        // together.
        deselectName();
        dueDateItem.setItemSelected(true);
    }

    private void selectName(boolean isRestore){
        if(sortOption == CourseSortOrder.BY_FIRST_LAST || sortOption ==  CourseSortOrder.BY_LAST_FIRST){
            if(!isRestore) {
                nameAscending = !nameAscending;
                PmPreferences.setSortDirection(nameDirectionPref, nameAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
        }else {
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);

            // The name order is taken from the name display preference at the moment of switching.
            // While a name order is already active, further taps only flip nameAscending and do
            // not read that preference again.
            sortOption = (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST) ?
                    CourseSortOrder.BY_FIRST_LAST : CourseSortOrder.BY_LAST_FIRST;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortOption);

            notifyListener();
        }
        deselectDueDate();
        nameItem.setItemSelected(true);
    }

    private void deselectDueDate(){
        dueDateItem.setItemSelected(false);
        dueDateItem.setStatusViewVisibility(false);
    }

    private void deselectName(){
        nameItem.setItemSelected(false);
        nameItem.setStatusViewVisibility(false);
    }

    private void restoreState(){
        // Reads the same key that sortOrderPref holds.
        sortOption = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER);

        dueDateAscending = PmPreferences.getSortDirection(dueDateDirectionPref) == SortOrder.ASC;
        dueDateItem.setVisibility(VISIBLE);
        // Click handlers are attached only outside edit mode, because this method runs only from
        // that branch of initLayout.
        dueDateItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDueDate(false);
            }
        });

        nameAscending = PmPreferences.getSortDirection(nameDirectionPref) == SortOrder.ASC;
        nameItem.setVisibility(VISIBLE);
        nameItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectName(false);
            }
        });

        // A stored order that matches neither key runs no select method, so no item is marked
        // here, and the first tap on either item takes its switching branch.
        if(sortOption == CourseSortOrder.BY_DUE_DATE){
            selectDueDate(true);
        }else if(sortOption == CourseSortOrder.BY_FIRST_LAST || sortOption ==  CourseSortOrder.BY_LAST_FIRST){
            selectName(true);
        }
    }

    public void setOnOptionsChangedListener(DetailsSortOptionsListener listener){
        this.listener = listener;
    }

    public interface DetailsSortOptionsListener{
        void onOptionsChanged();
    }
}
