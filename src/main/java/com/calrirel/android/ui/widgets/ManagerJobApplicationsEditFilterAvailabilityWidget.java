/*
 * Builds a vertical list with one AvailabilityDaysView row per BusinessAvailability. Each row is
 * labeled with the availability name and its start and end times, and is tagged with the entity
 * id. setAvailabilities stores the list and the selected-days map, then rebuilds every row.
 * getSelectedAvailabilities reads the rows back by tag into that same map. It loops over the
 * stored list, so setAvailabilities has to be called first.
 */
package com.calrirel.android.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.businessunitdata.BusinessAvailability;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ManagerJobApplicationsEditFilterAvailabilityWidget extends LinearLayout
{

    //================================================================================
    // Members
    //================================================================================

    private ArrayList<BusinessAvailability> availabilities;
    /**
     * Maps an availability entity id to its selected-days value. A map passed to setAvailabilities
     * is stored as is, not copied, so the caller's map is later cleared and refilled.
     */
    private HashMap<String, Integer> selectedDays = new HashMap<>();

    //================================================================================
    // Methods
    //================================================================================

    /**
     * Constructor.
     *
     * @param context   Context object.
     */
    public ManagerJobApplicationsEditFilterAvailabilityWidget( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initialize();
    }

    /**
     * Refreshes the list of items in the widget with the current list of data elements.
     */
    private void refreshRows()
    {
        // Old rows are removed first, so calling setAvailabilities again replaces the rows instead
        // of appending to them; a null list leaves the widget empty.
        removeAllViews();
        if( availabilities != null )
        {
            for( int i = 0; i < availabilities.size(); ++i )
            {
                addView( createRow( i ) );
            }
        }
    }

    /**
     * Creates an individual date control for the given position.
     *
     * @param position  Zero-based position in the date list to be created.
     */
    @SuppressLint( "DefaultLocale" )
    private View createRow( int position )
    {
        AvailabilityDaysView retVal = new AvailabilityDaysView( getContext(), true );

        BusinessAvailability businessAvailability = availabilities.get( position );

        // The offsets are in seconds and are added to the base timestamp in milliseconds; for
        // example, a startSeconds of 32400 adds 32,400,000 ms, and the result is formatted in UTC.
        String startTime = DateTimeFormats.formatTime(
            new Date( baseTimestamp + businessAvailability.startSeconds * 1000L ),
            DateHelper.UTC );
        // A null endSeconds shows the tbd string in place of an end time.
        String endTime = ( ( businessAvailability.endSeconds != null ) ?
            DateTimeFormats.formatTime( new Date( baseTimestamp + businessAvailability.endSeconds * 1000L ),
                DateHelper.UTC ) :
            getResources().getString( R.string.tbd ) );
        retVal.setName( String.format( getResources().getString( R.string.availability_name_and_span ),
            businessAvailability.name, startTime, endTime ) );

        // The entity id tag is how getSelectedAvailabilities finds this row again with
        // findViewWithTag.
        retVal.setTag( businessAvailability.entityId );
        retVal.setDays( businessAvailability.daysOfWeek,
            getSelectedDaysFor( businessAvailability.entityId ) );

        return retVal;
    }

    private int getSelectedDaysFor( String availabilityId )
    {
        Integer value = selectedDays.get( availabilityId );
        // An id that has no entry counts as 0, meaning no days are preselected for that row.
        return( ( value != null ) ? value : 0 );
    }

    /**
     * Computed once in initialize and used as the zero point for every row's start and end
     * offsets.
     */
    private long baseTimestamp;

    /**
     * Initialize the object.
     */
    private void initialize()
    {
        setOrientation( LinearLayout.VERTICAL );

        baseTimestamp = DateHelper.startOfDayInZone( DateHelper.UTC, 0).getTime();
    }

    //================================================================================
    // Properties
    //================================================================================

    public void setAvailabilities( ArrayList<BusinessAvailability> availabilities, HashMap<String, Integer> selectedDays )
    {
        this.availabilities = availabilities;
        // A null map is replaced with an empty one, so the lookups in getSelectedDaysFor and the
        // clear in getSelectedAvailabilities always have a map to work on.
        this.selectedDays = ( selectedDays == null ? new HashMap<String, Integer>()
                                                   : selectedDays );
        refreshRows();
    }

    public HashMap<String, Integer> getSelectedAvailabilities()
    {
        AvailabilityDaysView view;

        // The map is rebuilt from the rows on every call. Rows whose view is not found, or whose
        // selection is 0, are left out, so only ids with at least one selected day remain.
        selectedDays.clear();
        for( BusinessAvailability availability : availabilities )
        {
            int days = 0;
            view = (AvailabilityDaysView) findViewWithTag( availability.entityId );
            if( view != null )
            {
                days = view.getSelectedDays();
            }
            if( days != 0 )
            {
                selectedDays.put( availability.entityId, days );
            }
        }

        return selectedDays;
    }
}
