/*
 * Drawer section with a single sort key, course title; whether title is the active order, and its
 * direction, are stored in PmPreferences under their own keys. Construction inflates the section,
 * reads both preferences and draws the title item if title is the stored order. Each tap then runs
 * selectTitle, which either flips the direction or makes title the active order, persists the
 * change and calls the listener. Since there is only one item, nothing needs to be deselected.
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

public class ManagerCoursesCompletedSortOptionsLayout extends RelativeLayout {

    /**
     * Null until setOnOptionsChangedListener is called; taps before that only persist and redraw.
     */
    private CompletedSortOptionsListener listener = null;

    private DrawerItemLayout titleItem;

    /**
     * Mirrors the order stored under sortOrderPref; any value other than BY_COURSE_TITLE means the
     * title item has not been chosen yet.
     */
    private CourseSortOrder sortOption;
    /**
     * True only when the stored direction is ASC; any other stored value is treated as descending.
     */
    private boolean titleAscending;

    private final PmPreferences.PrefKey sortOrderPref = PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_ORDER;
    private final PmPreferences.PrefKey titleDirectionPref = PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_BY_TITLE_DIRECTION;

    public ManagerCoursesCompletedSortOptionsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs){
        final ViewGroup view = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.drawer_manager_courses_completed_sort_layout, this);

        titleItem = (DrawerItemLayout)view.findViewById(R.id.sort_by_title);

        // In the layout editor only inflation and the lookup run; no header text, preferences or
        // click handler.
        if(!isInEditMode()){

            if(attrs != null){
                final TypedArray drawerTypedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

                // If no text is given at this index, the header keeps the text from the inflated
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

    private void selectTitle(boolean isRestore){
        // Title already active: a tap flips the direction. For example, ascending becomes false,
        // DESC is stored, the listener is called and the arrow turns down. During restore the
        // stored direction is only drawn.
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
        titleItem.setItemSelected(true);
    }

    private void restoreState(){
        sortOption = PmPreferences.getLearnSortOrder(sortOrderPref);

        titleAscending = PmPreferences.getSortDirection(titleDirectionPref) == SortOrder.ASC;
        titleItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTitle(false);
            }
        });

        // For any other stored order the item keeps its inflated look until the first tap, which
        // takes the switching branch.
        if(sortOption == CourseSortOrder.BY_COURSE_TITLE){
            selectTitle(true);
        }
    }

    public void setOnOptionsChangedListener(CompletedSortOptionsListener listener){
        this.listener = listener;
    }

    public interface CompletedSortOptionsListener {
        void onOptionsChanged();
    }
}
