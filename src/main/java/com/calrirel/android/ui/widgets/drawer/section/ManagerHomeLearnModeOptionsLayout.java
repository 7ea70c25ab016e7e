/*
 * Drawer section for choosing between two learn modes, by course or by assignment, stored as a
 * single learn-mode value in PmPreferences. Construction inflates the section and, outside the
 * layout editor, fills a header stub, attaches the click handlers and draws the stored mode. Each
 * tap calls the matching select method, which writes the mode, notifies the listener, marks its
 * own item and clears the other. Restore mode performs the same drawing but skips the write and
 * the notification.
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
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerHomeLearnModeOptionsLayout extends RelativeLayout {

    private DrawerItemLayout courseModeItem;
    private DrawerItemLayout assignmentModeItem;

    /**
     * Set by each select method so that it follows the mode currently drawn.
     */
    private boolean courseModeSelected;

    /**
     * Null until setOnOptionsChangedListener is called; earlier taps still write the mode.
     */
    private HomeLearnModeOptionsListener listener = null;

    public ManagerHomeLearnModeOptionsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs){
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this layout as the root, so the returned group is this layout and the
        // lookups search its children.
        final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.drawer_manager_home_learn_mode_layout, this);

        courseModeItem = (DrawerItemLayout)view.findViewById(R.id.drawer_manager_learn_mode_layout_ids_by_course);
        assignmentModeItem = (DrawerItemLayout)view.findViewById(R.id.drawer_manager_learn_mode_layout_ids_by_assignment);

        // The layout editor gets only the inflated items, with no header stub, handlers or
        // preference read.
        if(isInEditMode()) {
            return;
        }

        // Which template fills the header depends only on whether attributes were supplied: the
        // plain text template with attributes, the bordered template without.
        if(attrs != null) {
            final TypedArray drawerTypedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

            String headerText = drawerTypedArray.getString(5);

            final ViewStub headerStub = (ViewStub) findViewById(R.id.section_header_stub);
            headerStub.setLayoutResource(com.calrirel.android.R.layout.drawer_section_header_with_text_template);
            // The stub is replaced by its template before drawer_header_text is looked up, so the
            // lookup sees the inflated header.
            headerStub.inflate();

            if (headerText != null) {
                final TextView headerTextView = (TextView) view.findViewById(R.id.drawer_header_text);
                headerTextView.setText(headerText);
            }
            drawerTypedArray.recycle();
        }else{
            final ViewStub headerStub = (ViewStub) findViewById(R.id.section_header_stub);
            headerStub.setLayoutResource(com.calrirel.android.R.layout.drawer_section_header_bordered_with_text_template);
            headerStub.inflate();
        }

        courseModeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCourseMode(false);
            }
        });

        assignmentModeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAssignmentMode(false);
            }
        });

        // Any stored mode other than BY_COURSE_MODE is restored as assignment mode.
        courseModeSelected = (PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE);
        if(courseModeSelected){
            selectCourseMode(true);
        }else{
            selectAssignmentMode(true);
        }
    }

    private void notifyListener() {
        if(listener != null){
            listener.onOptionsChanged();
        }
    }

    private void selectAssignmentMode(boolean isRestore) {
        courseModeSelected = false;

        // Unlike the sort sections there is no direction to flip, so tapping the already selected
        // mode writes the same mode again and notifies again.
        if(!isRestore) {
            PmPreferences.setLearnMode(PmPreferences.LearnMode.BY_ASSIGNMENT_MODE);
            notifyListener();
        }

        assignmentModeItem.setStatusViewVisibility(true);
        assignmentModeItem.setItemSelected(true);

        // The other item is cleared after this one is marked, so only one mode shows as selected.
        deselectCourseMode();
    }

    private void selectCourseMode(boolean isRestore) {
        courseModeSelected = true;

        if(!isRestore) {
            PmPreferences.setLearnMode(PmPreferences.LearnMode.BY_COURSE_MODE);
            notifyListener();
        }

        courseModeItem.setStatusViewVisibility(true);
        courseModeItem.setItemSelected(true);

        // Mirrors selectAssignmentMode with the roles swapped.
        deselectAssignmentMode();
    }

    private void deselectAssignmentMode() {
        assignmentModeItem.setStatusViewVisibility(false);
        assignmentModeItem.setItemSelected(false);
    }

    private void deselectCourseMode() {
        courseModeItem.setStatusViewVisibility(false);
        courseModeItem.setItemSelected(false);
    }

    public void setOnOptionsChangedListener(HomeLearnModeOptionsListener listener){
        this.listener = listener;
    }

    public interface HomeLearnModeOptionsListener {
        void onOptionsChanged();
    }
}
