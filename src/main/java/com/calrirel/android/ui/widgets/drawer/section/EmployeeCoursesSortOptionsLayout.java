/*
 * Shows two sort choices for courses, by due date and by title, backed by a stored sort order and
 * a stored direction for each choice. init inflates the layout and sets the header from
 * attributes, or inflates a header stub when no attributes are given. restoreSortState then loads
 * the preferences, wires both items and marks the stored choice. Clicking the active choice flips
 * and stores its direction, and clicking the other choice stores it as the new order. Either
 * change notifies any listener, and the selected item shows its arrow while the other is cleared.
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

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class EmployeeCoursesSortOptionsLayout extends RelativeLayout {
    /**
     * Active choice; a stored value other than the two handled orders leaves both items unselected
     * after restore.
     */
    private CourseSortOrder sortOrder;
    private DrawerItemLayout dueDateItem;
    private DrawerItemLayout titleItem;
    private boolean dueDateAscending;
    private boolean titleAscending;

    private final PmPreferences.PrefKey sortOrderPref = PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_ORDER;
    private final PmPreferences.PrefKey dueDateDirectionPref = PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_BY_DUE_DATE_DIRECTION;
    private final PmPreferences.PrefKey titleDirectionPref = PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_BY_TITLE_DIRECTION;

    private CoursesSortOptionsChangedListener optionsListener = null;

    public EmployeeCoursesSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ViewGroup viewGroup = (ViewGroup)layoutInflater.inflate(
                R.layout.drawer_employee_learn_sort_layout, this);

        dueDateItem = viewGroup.findViewById(R.id.sort_by_due_date);
        titleItem = viewGroup.findViewById(R.id.sort_by_title);

        // In the layout editor no preferences are read and the items get no click listeners.
        if (isInEditMode()) return;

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
        } else {
            ViewStub stub = findViewById(R.id.section_header_stub);
            stub.setLayoutResource(R.layout.drawer_section_header_with_text_template);
            stub.inflate();
        }

        restoreSortState();
    }

    private void notifyOptionsChanged() {
        if(optionsListener != null) optionsListener.onSortOptionsChanged();
    }

    /**
     * Switches to due date sort or flips its direction. Example: with due date active and
     * ascending, a click stores DESC and shows the down arrow; from title sort, a click stores
     * BY_DUE_DATE and shows the saved due date direction unchanged.
     */
    private void applyDueDateSort(boolean initialize) {
        if (sortOrder == CourseSortOrder.BY_DUE_DATE) {
            // initialize matters only in this branch, because restoreSortState calls this method
            // only when due date is already the active choice.
            if(!initialize) {
                dueDateAscending = !dueDateAscending;
                SortOrder order = dueDateAscending ?
                        SortOrder.ASC : SortOrder.DESC;
                PmPreferences.setSortDirection(dueDateDirectionPref, order);
                notifyOptionsChanged();
            }

            dueDateItem.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            dueDateItem.setStatusViewVisibility(true);
        } else {
            dueDateItem.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            dueDateItem.setStatusViewVisibility(true);

            // The field and the preference both change before the listener is notified.
            sortOrder = CourseSortOrder.BY_DUE_DATE;
            PmPreferences.setLearnSortOrder(sortOrderPref, sortOrder);
            notifyOptionsChanged();
        }

        clearTitleSelection();
        dueDateItem.setItemSelected(true);
    }

    /**
     * Same flow as applyDueDateSort, applied to the title item and titleDirectionPref.
     */
    private void applyTitleSort(boolean initialize) {
        if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
            if(!initialize) {
                titleAscending = !titleAscending;
                SortOrder order = titleAscending ?
                        SortOrder.ASC : SortOrder.DESC;

                PmPreferences.setSortDirection(titleDirectionPref, order);
                notifyOptionsChanged();
            }

            titleItem.setStatusDrawable(titleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            titleItem.setStatusViewVisibility(true);
        } else {
            titleItem.setStatusDrawable(titleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            titleItem.setStatusViewVisibility(true);

            sortOrder = CourseSortOrder.BY_COURSE_TITLE;
            // The sort order is stored under a separate key from the title direction, so switching
            // choices never changes a saved direction.
            PmPreferences.setLearnSortOrder(sortOrderPref, sortOrder);
            notifyOptionsChanged();
        }

        clearDueDateSelection();
        titleItem.setItemSelected(true);
    }

    /**
     * The arrow is hidden together with the selection so that only the active item shows a
     * direction.
     */
    private void clearDueDateSelection() {
        dueDateItem.setItemSelected(false);
        dueDateItem.setStatusViewVisibility(false);
    }

    private void clearTitleSelection() {
        titleItem.setItemSelected(false);
        titleItem.setStatusViewVisibility(false);
    }

    /**
     * Both directions are loaded before either choice is applied, because applying a choice draws
     * its arrow from the loaded flag. With a sort order other than the two handled ones, neither
     * apply method runs, so no preference is written.
     */
    private void restoreSortState() {
        // Initialize sort by due date preferences
        sortOrder = PmPreferences.getLearnSortOrder(sortOrderPref);
        dueDateAscending = PmPreferences.getSortDirection(dueDateDirectionPref) == SortOrder.ASC;
        dueDateItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDueDateSort(false);
            }
        });

        // Initialize sort by title preferences
        titleAscending = PmPreferences.getSortDirection(titleDirectionPref) == SortOrder.ASC;
        titleItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTitleSort(false);
            }
        });

        // Restore the previous sort order
        if (sortOrder == CourseSortOrder.BY_DUE_DATE) {
            applyDueDateSort(true);
        } else if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
            applyTitleSort(true);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnOptionsChangedListener(CoursesSortOptionsChangedListener listener) {
        this.optionsListener = listener;
    }

    public interface CoursesSortOptionsChangedListener {
        void onSortOptionsChanged();
    }
}
