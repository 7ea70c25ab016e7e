/*
 * Shows a drawer section with three mutually exclusive windows for completed courses: one, three
 * or seven days. On construction it inflates its layout, wires a click handler to each item and
 * restores the stored window from preferences. Any stored value other than 7 or 3 falls back to
 * one day. A tap goes through the matching select method with initial false, which stores the new
 * window, notifies the listener, marks the tapped item selected and clears the other two. The
 * restore at construction passes true, so it only redraws and writes nothing.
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
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerLearnCompletedRangeOptionsLayout extends RelativeLayout
{

    private DrawerItemLayout oneDayItem;
    private DrawerItemLayout threeDaysItem;
    private DrawerItemLayout sevenDaysItem;

    /**
     * Holds 1, 3 or 7 once setup finishes, because each select method assigns it before doing
     * anything else.
     */
    private int windowDays;
    /**
     * Stays null until setOnOptionsChangedListener is called. The restore in the constructor never
     * notifies, so a listener added afterwards misses no change.
     */
    private RangeOptionsChangedListener listener = null;

    public ManagerLearnCompletedRangeOptionsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupViews(attrs);
    }

    private void setupViews(AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.drawer_manager_learn_completed_range_layout, this);

        oneDayItem = rootLayout.findViewById(R.id.drawer_manager_learn_completed_range_layout_one_day);
        threeDaysItem = rootLayout.findViewById(R.id.drawer_manager_learn_completed_range_layout_three_days);
        sevenDaysItem = rootLayout.findViewById(R.id.drawer_manager_learn_completed_range_layout_seven_days);

        // In the layout editor this returns once the items are found, so no preferences are read
        // and no click handlers are attached.
        if (isInEditMode()) return;

        if (attrs != null)
        {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

            // index 5 holds the section header text
            String textHeader = ta.getString(5);
            if (textHeader != null)
            {
                TextView headerTv = rootLayout.findViewById(R.id.drawer_header_text);
                headerTv.setText(textHeader);
            }

            ta.recycle();
        }

        oneDayItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectOneDay(false);
            }
        });
        threeDaysItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectThreeDays(false);
            }
        });
        sevenDaysItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectSevenDays(false);
            }
        });

        // Stored values other than 7 or 3, such as 1 or 5, take the one-day branch. In that case
        // windowDays becomes 1 but the preference keeps its old value, because initial is true.
        windowDays = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS);
        if (windowDays == 7)
        {
            selectSevenDays(true);
        }
        else if (windowDays == 3)
        {
            selectThreeDays(true);
        }
        else
        {
            selectOneDay(true);
        }
    }

    /**
     * The listener is optional, so changes are silently dropped while none is registered.
     */
    private void notifyListener()
    {
        if (listener != null) { listener.onOptionsChanged(); }
    }

    /**
     * With initial false this stores 1 and notifies before redrawing. A second tap on an item that
     * is already selected still stores and notifies again.
     */
    private void selectOneDay(boolean initial)
    {
        windowDays = 1;
        if (!initial)
        {
            PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS, 1);
            notifyListener();
        }
        oneDayItem.setStatusViewVisibility(true);
        oneDayItem.setItemSelected(true);
        deselectItem(threeDaysItem);
        deselectItem(sevenDaysItem);
    }
    /**
     * Works like selectOneDay for the three-day item and stores 3.
     */
    private void selectThreeDays(boolean initial)
    {
        windowDays = 3;
        if (!initial)
        {
            PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS, 3);
            notifyListener();
        }
        threeDaysItem.setStatusViewVisibility(true);
        threeDaysItem.setItemSelected(true);
        deselectItem(oneDayItem);
        deselectItem(sevenDaysItem);
    }
    /**
     * Works like selectOneDay for the seven-day item and stores 7.
     */
    private void selectSevenDays(boolean initial)
    {
        windowDays = 7;
        if (!initial)
        {
            PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS, 7);
            notifyListener();
        }
        sevenDaysItem.setStatusViewVisibility(true);
        sevenDaysItem.setItemSelected(true);
        deselectItem(oneDayItem);
        deselectItem(threeDaysItem);
    }

    /**
     * Hides the item's status view and clears its selected state, so only the item chosen by the
     * caller stays marked.
     */
    private static void deselectItem(DrawerItemLayout item)
    {
        item.setStatusViewVisibility(false);
        item.setItemSelected(false);
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setOnOptionsChangedListener(RangeOptionsChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * The callback carries no value. By the time it fires, the new window is already in the
     * preference.
     */
    public interface RangeOptionsChangedListener
    {
        void onOptionsChanged();
    }

}
