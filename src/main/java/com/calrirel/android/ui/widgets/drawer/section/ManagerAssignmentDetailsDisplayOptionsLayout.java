/*
 * Shows two on/off drawer items, one for the assignment description and one for the estimated
 * time, and keeps each state in a boolean preference. Construction inflates the layout, reads both
 * preferences and draws them. Each click flips one flag, writes it back, tells the listener which
 * option changed and redraws that item. All setup runs in the constructor, before any listener can
 * be set, so the listener only hears about clicks.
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
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerAssignmentDetailsDisplayOptionsLayout extends RelativeLayout {

    /**
     * Null until setOnOptionsChangedListener is called; notifyOptionChanged skips the call while
     * it is null.
     */
    private OptionsChangedListener optionsChangedListener = null;

    private DrawerItemLayout descriptionItem;
    /**
     * Mirrors the stored preference once setup has run. It starts false, and stays false in the
     * layout editor preview.
     */
    private boolean showDescription;
    private final PrefKey descriptionPref = PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION;

    private DrawerItemLayout estimatedTimeItem;
    private boolean showEstimatedTime;
    private final PrefKey estimatedTimePref = PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_ESTIMATED_TIME;

    public interface OptionsChangedListener {
        void onOptionChanged(SectionController.SectionDisplayOption option);
    }

    public ManagerAssignmentDetailsDisplayOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(attrs);
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly to it, so the
     * items are looked up through rootView.
     */
    private void setupViews(AttributeSet attrs) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.drawer_manager_assignment_details_display_layout, this);

        descriptionItem = (DrawerItemLayout) rootView.findViewById(R.id.show_description);
        estimatedTimeItem = (DrawerItemLayout) rootView.findViewById(R.id.show_estimated_time);
        showDescription = false;
        showEstimatedTime = false;

        // The layout editor preview skips preference reads, header text and click listeners, so
        // neither item gets its status text or selection drawn.
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray array = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                // Index 5 of the DrawerSectionView attributes supplies optional header text; when
                // it is absent, the layout's own header text stays.
                String headerText = array.getString(5);
                if (headerText != null) {
                    TextView headerTextView = ((TextView) rootView.findViewById(R.id.drawer_header_text));
                    headerTextView.setText(headerText);
                }
                // A TypedArray has to be recycled after use so the platform can reuse it.
                array.recycle();
            }

            descriptionItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupDescriptionOption(false);
                }
            });

            estimatedTimeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupEstimatedTimeOption(false);
                }
            });

            // Preferences are read before the restore calls below because those calls draw
            // whatever the fields hold.
            showDescription = PmPreferences.getBooleanPref(descriptionPref);
            showEstimatedTime = PmPreferences.getBooleanPref(estimatedTimePref);

            setupDescriptionOption(true);
            setupEstimatedTimeOption(true);
        }
    }

    private void notifyOptionChanged(SectionController.SectionDisplayOption option) {
        if (optionsChangedListener != null) {
            optionsChangedListener.onOptionChanged(option);
        }
    }

    /**
     * With restore true, only the current flag is drawn. With false, the flag flips (for example
     * true to false), is saved, and the listener gets ShowDescriptionManagerAssignmentDetails; the
     * item then shows the off text and the unselected state.
     */
    private void setupDescriptionOption(boolean restore) {
        if (restore) {
            // keep current show description setting
        } else {
            // toggle show description setting and update preference
            showDescription = !showDescription;
            PmPreferences.setBooleanPref(descriptionPref, showDescription);
            notifyOptionChanged(SectionController.SectionDisplayOption.ShowDescriptionManagerAssignmentDetails);
        }
        descriptionItem.setStatusText(showDescription ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        descriptionItem.setItemSelected(showDescription);
    }

    /**
     * Same flow as setupDescriptionOption, using the estimated time flag, its own preference and
     * ShowEstimatedTimeAssignmentDetails.
     */
    private void setupEstimatedTimeOption(boolean restore) {
        if (restore) {
            // keep current show estimated time setting
        } else {
            // toggle show estimated time setting and update preference
            showEstimatedTime = !showEstimatedTime;
            PmPreferences.setBooleanPref(estimatedTimePref, showEstimatedTime);
            notifyOptionChanged(SectionController.SectionDisplayOption.ShowEstimatedTimeAssignmentDetails);
        }
        estimatedTimeItem.setStatusText(showEstimatedTime ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        estimatedTimeItem.setItemSelected(showEstimatedTime);
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }
}
