/*
 * Drawer section with three independent on/off display options: description, due date and
 * estimated time, each stored as a boolean in PmPreferences. Construction wires the click
 * handlers, reads the three booleans and calls each setup method in restore mode, which draws the
 * item without writing or notifying. A tap calls the matching setup method in toggle mode. That
 * method flips the flag, stores it, tells the listener which option changed, and then redraws the
 * item. Changing one option leaves the other two untouched.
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
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerCoursesDisplayOptionsLayout extends RelativeLayout {

    /**
     * Null until registered; toggles made before that still persist and redraw but report to no
     * one.
     */
    private DisplayOptionsListener listener = null;

    private DrawerItemLayout descriptionItem;
    private DrawerItemLayout dueDateItem;
    private DrawerItemLayout estimatedTimeItem;
    /**
     * After construction these flags match the stored booleans, and each tap keeps flag and
     * preference equal.
     */
    private boolean showDescription;
    private boolean showDueDate;
    private boolean showEstimatedTime;

    private final PmPreferences.PrefKey showDescriptionPref = PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SHOW_DESCRIPTION;
    private final PmPreferences.PrefKey showDueDatePref = PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SHOW_DUE_DATE;
    private final PmPreferences.PrefKey showEstimatedTimePref = PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SHOW_ESTIMATED_TIME;

    public ManagerCoursesDisplayOptionsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs){
        final ViewGroup view = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.drawer_manager_courses_display_layout, this);

        descriptionItem = (DrawerItemLayout)view.findViewById(R.id.show_description);
        dueDateItem = (DrawerItemLayout)view.findViewById(R.id.show_due_date);
        estimatedTimeItem = (DrawerItemLayout)view.findViewById(R.id.show_estimated_time);

        if(!isInEditMode()){

            if(attrs != null){
                final TypedArray drawerTypedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

                // Missing text at this index leaves the header text from the inflated layout in
                // place.
                String headerText = drawerTypedArray.getString(5);
                if(headerText != null){
                    final TextView headerTextView = (TextView)view.findViewById(R.id.drawer_header_text);
                    headerTextView.setText(headerText);
                }
                drawerTypedArray.recycle();
            }

            // Handlers are attached before the flags are read; the items are drawn only after all
            // three flags are loaded below.
            descriptionItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupDescriptionOption(false);
                }
            });
            dueDateItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupDueDateOption(false);
                }
            });
            estimatedTimeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupEstimatedTimeOption(false);
                }
            });

            showDescription = PmPreferences.getBooleanPref(showDescriptionPref);
            showDueDate = PmPreferences.getBooleanPref(showDueDatePref);
            showEstimatedTime = PmPreferences.getBooleanPref(showEstimatedTimePref);

            setupDescriptionOption(true);
            setupDueDateOption(true);
            setupEstimatedTimeOption(true);
        }else{
            showDescription = false;
            showDueDate = false;
            showEstimatedTime = false;
        }
    }

    /**
     * The option argument lets a single listener tell the three toggles apart.
     */
    private void notifyListener(SectionController.SectionDisplayOption option){
        if(listener != null){
            listener.onOptionsChanged(option);
        }
    }

    private void setupDescriptionOption(boolean isRestore){
        // In toggle mode, showDescription false becomes true, true is stored, and the listener
        // receives ShowDescriptionManager; the item then shows the on text and is marked selected.
        // Restore mode skips straight to drawing.
        if(!isRestore) {
            showDescription = !showDescription;
            PmPreferences.setBooleanPref(showDescriptionPref, showDescription);
            notifyListener(SectionController.SectionDisplayOption.ShowDescriptionManager);
        }
        // Status text and selection both follow the flag, so an option that is off shows the off
        // text and an unselected item.
        descriptionItem.setStatusText(showDescription ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        descriptionItem.setItemSelected(showDescription);
    }

    private void setupDueDateOption(boolean isRestore){
        // Same toggle as for the description option, reporting ShowDueDate to the listener.
        if(!isRestore) {
            showDueDate = !showDueDate;
            PmPreferences.setBooleanPref(showDueDatePref, showDueDate);
            notifyListener(SectionController.SectionDisplayOption.ShowDueDate);
        }
        dueDateItem.setStatusText(showDueDate ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        dueDateItem.setItemSelected(showDueDate);
    }

    private void setupEstimatedTimeOption(boolean isRestore){
        // Same toggle again, reporting ShowEstimatedTime to the listener.
        if(!isRestore) {
            showEstimatedTime = !showEstimatedTime;
            PmPreferences.setBooleanPref(showEstimatedTimePref, showEstimatedTime);
            notifyListener(SectionController.SectionDisplayOption.ShowEstimatedTime);
        }
        estimatedTimeItem.setStatusText(showEstimatedTime ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        estimatedTimeItem.setItemSelected(showEstimatedTime);
    }

    public void setOnOptionsChangedListener(DisplayOptionsListener listener){
        this.listener = listener;
    }

    public interface DisplayOptionsListener {
        void onOptionsChanged(SectionController.SectionDisplayOption option);
    }
}
