/*
 * Shows a drawer section that chooses a sort field for requisition lists (date, job title or
 * location) and a direction for each field. The field is read and written for the current onlyMine
 * and status scope. Each field's direction has its own preference, whose key depends on onlyMine
 * and on whether the status is Pending. loadOptions fixes the scope, then selectDirectionKeys
 * picks the keys and reads the field and the three directions. refreshSelection relabels the date
 * item and replays the current field without storing anything. A tap on the selected field flips
 * its direction, while a tap on another field selects it. Either change is stored and reported to
 * the listener.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionListLoader;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

/**
 * Used to set the sort options for open / pending recruiter requisitions (date, job title, location).
 */
public class RecruiterRequisitionsSortOptionsLayout extends RelativeLayout
{
    private static final String TAG = RecruiterRequisitionsSortOptionsLayout.class.getSimpleName();
    /**
     * These three fields are set only by applyOptions. Once optionsLoaded is true, loadOptions
     * uses the external values instead of reading preferences.
     */
    private boolean optionsLoaded = false;
    private boolean externalOnlyMine = false;
    private RequisitionStatus externalStatus = RequisitionStatus.Pending;

    private DrawerItemLayout dateItem, jobTitleItem, locationItem;

    private PmPreferences.PrefKey dateDirectionKey, jobTitleDirectionKey, locationDirectionKey;

    /**
     * The field currently chosen. refreshSelection switches on it, so it must be loaded before
     * that runs.
     */
    private RequisitionListLoader.SortOrder sortField;
    private boolean onlyMine;
    /**
     * Each field keeps its own direction, so switching back to a field restores the arrow it had
     * before.
     */
    private boolean dateAscending, jobTitleAscending, locationAscending;
    /**
     * Comes from preferences or from externalStatus. It selects the direction keys, the date label
     * and the scope used to store the sort field.
     */
    private RequisitionStatus requisitionStatus;
    private SortOptionsChangedListener listener = null;

    public RecruiterRequisitionsSortOptionsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupViews(attrs);
    }

    private void setupViews(AttributeSet attrs)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.drawer_recruiter_requisitions_sort_layout, this);

        dateItem = rootLayout.findViewById(R.id.drawer_requisitions_sort_layout_by_date);
        jobTitleItem = rootLayout.findViewById(R.id.drawer_requisitions_sort_layout_by_job_title);
        locationItem = rootLayout.findViewById(R.id.drawer_requisitions_sort_layout_by_location);

        // In the layout editor this returns before preferences, handlers and selection are
        // touched.
        if (isInEditMode()) return;

        // Must run before refreshSelection at the end of setup, because that method needs
        // sortField and the directions.
        loadOptions();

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

        dateItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sortByDate(false);
            }
        });
        jobTitleItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sortByJobTitle(false);
            }
        });
        locationItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sortByLocation(false);
            }
        });

        refreshSelection();
    }

    /**
     * Fixes onlyMine and the status, either from applyOptions or from preferences, before choosing
     * the keys. This way the keys, the sort field and the stored sort order all use the same
     * scope.
     */
    private void loadOptions()
    {
        if (optionsLoaded)
        {
            onlyMine = externalOnlyMine;
            requisitionStatus = externalStatus;
        }
        else
        {
            onlyMine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
            requisitionStatus = PmPreferences.getRequisitionStatus(onlyMine);
        }

        selectDirectionKeys(onlyMine, requisitionStatus);
    }
    private void notifyListener()
    {
        // Nothing is sent while no listener is set.
        if (listener != null) { listener.onOptionsChanged(); }
    }

    /**
     * Pending selects the pending direction keys and any other status selects the open keys. Both
     * callers pass the fields, so the parameters equal onlyMine and requisitionStatus. For
     * example, onlyMine true with Open gives the MY_OPEN date, job title and location direction
     * keys.
     */
    private void selectDirectionKeys(boolean onlyMine, RequisitionStatus status)
    {
        if ((status != RequisitionStatus.Open) && (requisitionStatus != RequisitionStatus.Pending))
        {
            if (Log2.isLevelEnabled(Log.WARN))
            {
                Log2.logFatal(TAG + "::readOptions - unexpected requisition status: " + status);
            }
        }

        if (status == RequisitionStatus.Pending)
        {
            dateDirectionKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION :
                    PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION;
            jobTitleDirectionKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION :
                    PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION;
            locationDirectionKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION :
                    PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION;
        }
        else
        {
            dateDirectionKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION :
                    PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION;
            jobTitleDirectionKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION :
                    PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION;
            locationDirectionKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION :
                    PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION;
        }

        // Only a stored ASC counts as ascending. Any other stored direction is treated as
        // descending.
        sortField = PmPreferences.getRequisitionSortOrder(this.onlyMine, requisitionStatus);
        dateAscending = PmPreferences.getSortDirection(dateDirectionKey) == SortOrder.ASC;
        jobTitleAscending = PmPreferences.getSortDirection(jobTitleDirectionKey) == SortOrder.ASC;
        locationAscending = PmPreferences.getSortDirection(locationDirectionKey) == SortOrder.ASC;
    }

    /**
     * refreshSelection calls this only when sortField is already BY_DATE, so the switching branch
     * runs only on taps. A tap on the selected date item flips its direction. For example, if
     * dateAscending is true, the tap stores DESC, shows the down arrow and notifies.
     */
    private void sortByDate(boolean initializing)
    {
        if (sortField == RequisitionListLoader.SortOrder.BY_DATE)
        {
            if (!initializing)
            {
                dateAscending = !dateAscending;
                PmPreferences.setSortDirection(dateDirectionKey, dateAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }

            dateItem.setStatusDrawable(dateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            dateItem.setStatusViewVisibility(true);
        }
        else
        {
            // Switching keeps the loaded dateAscending, so the arrow shows the last direction
            // stored for date. Only the new field is stored, not the direction.
            sortField = RequisitionListLoader.SortOrder.BY_DATE;
            dateItem.setStatusDrawable(dateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            dateItem.setStatusViewVisibility(true);
            PmPreferences.setRequisitionSortOrder(sortField, onlyMine, requisitionStatus);
            notifyListener();
        }

        // The other two items are cleared before this one is marked, so exactly one item ends up
        // selected.
        deselectJobTitle();
        deselectLocation();
        dateItem.setItemSelected(true);
    }
    /**
     * Same flow as sortByDate, using the job title item, its direction key and BY_JOB_TITLE.
     */
    private void sortByJobTitle(boolean initializing)
    {
        if (sortField == RequisitionListLoader.SortOrder.BY_JOB_TITLE)
        {
            if (!initializing)
            {
                jobTitleAscending = !jobTitleAscending;
                PmPreferences.setSortDirection(jobTitleDirectionKey, jobTitleAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }
            jobTitleItem.setStatusDrawable(jobTitleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobTitleItem.setStatusViewVisibility(true);
        }
        else
        {
            sortField = RequisitionListLoader.SortOrder.BY_JOB_TITLE;
            jobTitleItem.setStatusDrawable(jobTitleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            jobTitleItem.setStatusViewVisibility(true);
            PmPreferences.setRequisitionSortOrder(sortField, onlyMine, requisitionStatus);
            notifyListener();
        }

        deselectDate();
        deselectLocation();
        jobTitleItem.setItemSelected(true);
    }
    /**
     * Same flow as sortByDate, using the location item, its direction key and BY_LOCATION.
     */
    private void sortByLocation(boolean initializing)
    {
        if (sortField == RequisitionListLoader.SortOrder.BY_LOCATION)
        {
            if (!initializing)
            {
                locationAscending = !locationAscending;
                PmPreferences.setSortDirection(locationDirectionKey, locationAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyListener();
            }
            locationItem.setStatusDrawable(locationAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            locationItem.setStatusViewVisibility(true);
        }
        else
        {
            sortField = RequisitionListLoader.SortOrder.BY_LOCATION;
            locationItem.setStatusDrawable(locationAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            locationItem.setStatusViewVisibility(true);
            PmPreferences.setRequisitionSortOrder(sortField, onlyMine, requisitionStatus);
            notifyListener();
        }

        deselectDate();
        deselectJobTitle();
        locationItem.setItemSelected(true);
    }

    /**
     * Clears the selection and hides the arrow. The stored direction is kept for the next time
     * this field is chosen.
     */
    private void deselectDate()
    {
        dateItem.setItemSelected(false);
        dateItem.setStatusViewVisibility(false);
    }
    private void deselectJobTitle()
    {
        jobTitleItem.setItemSelected(false);
        jobTitleItem.setStatusViewVisibility(false);
    }
    private void deselectLocation()
    {
        locationItem.setItemSelected(false);
        locationItem.setStatusViewVisibility(false);
    }
    /**
     * Pending shows the date-created label and any other status shows the date-opened label. The
     * current field is then replayed with initializing true, which redraws without storing or
     * notifying.
     */
    private void refreshSelection()
    {
        dateItem.setText((requisitionStatus == RequisitionStatus.Pending) ? R.string.drawer_option_date_created : R.string.drawer_option_date_opened);

        switch (sortField)
        {
            case BY_DATE     : sortByDate(true);     break;
            case BY_JOB_TITLE: sortByJobTitle(true); break;
            case BY_LOCATION : sortByLocation(true); break;
        }
    }

    /**
     * Records the caller's scope, reloads the field and directions for it and redraws, without
     * notifying the listener.
     */
    public void applyOptions(boolean onlyMine, RequisitionStatus requisitionStatus)
    {
        optionsLoaded = true;
        this.externalOnlyMine = onlyMine;
        externalStatus = requisitionStatus;
        loadOptions();
        refreshSelection();
    }

    /**
     * Used to register a listener for changes to these options.
     */
    public void setOnOptionsChangedListener(SortOptionsChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * The callback carries no details. The new field or direction is already stored when it fires.
     */
    public interface SortOptionsChangedListener
    {
        /**
         * Call when options have changed.
         */
        void onOptionsChanged();
    }

}
