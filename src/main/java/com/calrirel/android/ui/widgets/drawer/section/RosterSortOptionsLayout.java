/*
 * Shows a drawer section of four roster sort keys (start time, name, job code, job title) where
 * exactly one key is active and shows a direction arrow. Construction reads the active sort order
 * and each key's own direction from preferences, choosing manager or employee keys from an XML
 * flag. Clicking the active key flips its direction; clicking another key makes it active with
 * that key's stored direction. Both paths persist the change and call onSortChanged on the
 * registered listener, then deselect the other three items.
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
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class RosterSortOptionsLayout extends RelativeLayout {

    /**
     * One direction per key, kept even while the key is inactive, so switching back to a key
     * restores the direction it last had.
     */
    private boolean startTimeAscending;
    private boolean nameAscending;
    private boolean jobCodeAscending;
    private boolean jobTitleAscending;
    /**
     * The active sort order; each select method compares against it to decide between flipping
     * direction and switching key.
     */
    private RosterList.SortOrder sortMode;

    private DrawerItemLayout startTimeItem;
    private DrawerItemLayout nameItem;
    private DrawerItemLayout jobCodeItem;
    private DrawerItemLayout jobTitleItem;

    /**
     * Stays false when no attributes are given, so the employee preference keys are then used.
     */
    private boolean isManager = false;

    private OnOptionsChangedListener optionsChangedListener = null;

    public RosterSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.drawer_roster_shared_sort_layout, this);
        startTimeItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_shared_sort_layout_ids_sort_by_start_time);
        nameItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_shared_sort_layout_ids_sort_by_name);
        jobCodeItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_shared_sort_layout_ids_sort_by_job_code);
        jobTitleItem = (DrawerItemLayout) root.findViewById(R.id.drawer_roster_shared_sort_layout_ids_sort_by_job_title);

        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray attributes = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                // header title attribute
                String title = attributes.getString(5);
                if (title != null) {
                    ((TextView) root.findViewById(R.id.drawer_header_text)).setText(title);
                }
                // selects the manager or employee preference keys
                isManager = attributes.getBoolean(3, false);
                attributes.recycle();


            }

            // Read after the attribute block because isManager decides which stored sort order is
            // loaded.
            sortMode = PmPreferences.getRosterSortOrder(isManager);


            // A key counts as ascending only when its stored direction equals ASC; any other value
            // reads as descending.
            startTimeAscending = PmPreferences.getSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_START_TIME_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_START_TIME_DIRECTION) == SortOrder.ASC;
            nameAscending = PmPreferences.getSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_NAME_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_NAME_DIRECTION) == SortOrder.ASC;
            jobCodeAscending = PmPreferences.getSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_JOB_CODE_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_JOB_CODE_DIRECTION) == SortOrder.ASC;
            jobTitleAscending = PmPreferences.getSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_JOB_TITLE_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_JOB_TITLE_DIRECTION) == SortOrder.ASC;

            startTimeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectStartTimeSort(false);
                }
            });

            nameItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectNameSort(false);
                }
            });
            jobCodeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectJobCodeSort(false);
                }
            });
            jobTitleItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectJobTitleSort(false);
                }
            });

            // Marks the stored key as active without persisting or notifying; both name orders map
            // to the name item, and an order matching none of these branches leaves every item
            // unselected.
            if (sortMode == RosterList.SortOrder.BY_SHIFT_DATE) {
                selectStartTimeSort(true);
            } else if (sortMode == RosterList.SortOrder.BY_FIRST_LAST || sortMode == RosterList.SortOrder.BY_LAST_FIRST) {
                selectNameSort(true);
            } else if (sortMode == RosterList.SortOrder.BY_JOB_CODE) {
                selectJobCodeSort(true);
            } else if (sortMode == RosterList.SortOrder.BY_JOB_TITLE) {
                selectJobTitleSort(true);
            }
        }
    }

    /**
     * Does nothing when no listener is registered, which is always the case during construction.
     */
    private void notifyListener() {
        if (optionsChangedListener != null) {
            optionsChangedListener.onSortChanged();
        }

    }

    /**
     * Example: with job code active and ascending, a click flips it to descending, saves DESC,
     * notifies and shows the down arrow. With another key active, the click makes job code active,
     * saves that order and keeps jobCodeAscending as it was.
     */
    private void selectJobCodeSort(boolean onStart) {
        if (sortMode == RosterList.SortOrder.BY_JOB_CODE) {
            if (!onStart) {
                jobCodeAscending = !jobCodeAscending;
                PmPreferences.setSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_JOB_CODE_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_JOB_CODE_DIRECTION, jobCodeAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }

            // In the active branch the arrow is repainted on both start and click, so the initial
            // call also shows the loaded direction.
            jobCodeItem.setStatusDrawable(jobCodeAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobCodeItem.setStatusViewVisibility(true);
        } else {
            jobCodeItem.setStatusDrawable(jobCodeAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobCodeItem.setStatusViewVisibility(true);
            // Switching keys saves only the order; the direction preference is left untouched
            // because it did not change.
            sortMode = RosterList.SortOrder.BY_JOB_CODE;
            PmPreferences.setRosterSortOrder(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_ORDER : PrefKey.PREF_EMP_ROSTER_SORT_ORDER, sortMode);
            notifyListener();
        }

        // These clears run on every call, including the initial one, so only the chosen item stays
        // selected with a visible arrow.
        clearStartTimeStatus();
        clearNameStatus();
        clearJobTitleStatus();
        jobCodeItem.setItemSelected(true);
    }

    /**
     * Same flip-or-switch logic as job code, using the job title direction and order.
     */
    private void selectJobTitleSort(boolean onStart) {
        if (sortMode == RosterList.SortOrder.BY_JOB_TITLE) {
            if (!onStart) {
                jobTitleAscending = !jobTitleAscending;
                PmPreferences.setSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_JOB_TITLE_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_JOB_TITLE_DIRECTION, jobTitleAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }

            jobTitleItem.setStatusDrawable(jobTitleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobTitleItem.setStatusViewVisibility(true);
        } else {
            jobTitleItem.setStatusDrawable(jobTitleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobTitleItem.setStatusViewVisibility(true);
            sortMode = RosterList.SortOrder.BY_JOB_TITLE;
            PmPreferences.setRosterSortOrder(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_ORDER : PrefKey.PREF_EMP_ROSTER_SORT_ORDER, sortMode);
            notifyListener();
        }

        clearStartTimeStatus();
        clearNameStatus();
        clearJobCodeStatus();
        jobTitleItem.setItemSelected(true);
    }

    /**
     * Either name order counts as the active name sort, so flipping direction keeps whichever of
     * first-last or last-first is stored.
     */
    private void selectNameSort(boolean onStart) {
        if (sortMode == RosterList.SortOrder.BY_FIRST_LAST || sortMode == RosterList.SortOrder.BY_LAST_FIRST) {
            if (!onStart) {
                nameAscending = !nameAscending;
                PmPreferences.setSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_NAME_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_NAME_DIRECTION, nameAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }

            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
        } else {
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
            // The name order is taken from the name display preference: first-name-first gives
            // BY_FIRST_LAST, anything else gives BY_LAST_FIRST.
            sortMode = PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST ? RosterList.SortOrder.BY_FIRST_LAST : RosterList.SortOrder.BY_LAST_FIRST;
            PmPreferences.setRosterSortOrder(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_ORDER : PrefKey.PREF_EMP_ROSTER_SORT_ORDER, sortMode);
            notifyListener();
        }

        clearStartTimeStatus();
        clearJobCodeStatus();
        clearJobTitleStatus();
        nameItem.setItemSelected(true);
    }

    /**
     * Same flip-or-switch logic, for start time, which maps to the BY_SHIFT_DATE order.
     */
    private void selectStartTimeSort(boolean onStart) {
        if (sortMode == RosterList.SortOrder.BY_SHIFT_DATE) {
            if (!onStart) {
                startTimeAscending = !startTimeAscending;
                PmPreferences.setSortDirection(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_BY_START_TIME_DIRECTION : PrefKey.PREF_EMP_ROSTER_SORT_BY_START_TIME_DIRECTION, startTimeAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }

            startTimeItem.setStatusDrawable(startTimeAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            startTimeItem.setStatusViewVisibility(true);
        } else {
            startTimeItem.setStatusDrawable(startTimeAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            startTimeItem.setStatusViewVisibility(true);
            sortMode = RosterList.SortOrder.BY_SHIFT_DATE;
            PmPreferences.setRosterSortOrder(isManager ? PrefKey.PREF_MGR_ROSTER_SORT_ORDER : PrefKey.PREF_EMP_ROSTER_SORT_ORDER, sortMode);
            notifyListener();
        }

        clearNameStatus();
        clearJobCodeStatus();
        clearJobTitleStatus();
        startTimeItem.setItemSelected(true);
    }

    /**
     * Deselects the item and hides its arrow; its direction flag is kept for a later switch back.
     */
    private void clearJobCodeStatus() {
        jobCodeItem.setItemSelected(false);
        jobCodeItem.setStatusViewVisibility(false);
    }

    private void clearJobTitleStatus() {
        jobTitleItem.setItemSelected(false);
        jobTitleItem.setStatusViewVisibility(false);
    }

    private void clearNameStatus() {
        nameItem.setItemSelected(false);
        nameItem.setStatusViewVisibility(false);
    }

    private void clearStartTimeStatus() {
        startTimeItem.setItemSelected(false);
        startTimeItem.setStatusViewVisibility(false);
    }

    public void setOnOptionsChangedListener(OnOptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }

    /**
     * Called once for each persisted change, whether a direction flip or a switch of key.
     */
    public interface OnOptionsChangedListener {
        void onSortChanged();
    }
}
