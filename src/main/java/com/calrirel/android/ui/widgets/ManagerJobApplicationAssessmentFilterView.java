package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;

public class ManagerJobApplicationAssessmentFilterView extends CheckBoxWithContent
{

    //================================================================================
    // Members
    //================================================================================

    private AssessmentSeekBar   seekBar;

    //================================================================================
    // Methods
    //================================================================================

    /**
     * Constructor.
     *
     * @param context   Context in which this view is to be created.
     * @param attrs     Super-class data elements passed directly back to the super.
     */
    public ManagerJobApplicationAssessmentFilterView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /**
     * Initializes the object.
     *
     * @param context   Context in which this view is to be created.
     */
    @Override
    protected void init( Context context )
    {
        // Assigned ahead of super.init() so the value is in place when the base initialization
        // runs.
        checkBoxId = R.id.assessments_filter_section;
        super.init( context );
        setName( context.getString( R.string.assessments ) );

        ViewGroup root = getContentContainer();
        LayoutInflater inflater = LayoutInflater.from( context );
        inflater.inflate( R.layout.manager_job_applications_edit_filter_additional_options_assessment_content,
                          root, true );
        seekBar = root.findViewById( R.id.assessments_seek_bar );
    }

    //================================================================================
    // Properties
    //================================================================================

    /**
     * Returns whether the view is checked or not.
     *
     * @return  Flag indicating the checked status of the item.
     */
    public boolean isActive()
    {
        return isChecked();
    }

    /**
     * Gets the value set to the rating seek bar.
     *
     * @return  Currently-set rating, or UNKNOWN if the view is not checked.
     */
    public ScoreCategory getRating()
    {
        // When the section is unchecked the seek bar position is ignored and UNKNOWN is reported.
        return ( ( isChecked() ) ?
            seekBar.getRating() :
            ScoreCategory.UNKNOWN );
    }

    /**
     * Sets/clears the filter-is-present view indicator
     *
     * @param hasFilter Filter-present flag.
     */
    public void setHasFilter( boolean hasFilter )
    {
        if( hasFilter )
        {
            check( false );
        }
        else
        {
            uncheck( false );
        }

    }

    /**
     * Sets the appropriate seek bar position for the provided job fit rating.
     *
     * @param rating    Job fit rating.
     */
    public void setRating( ScoreCategory rating )
    {
        seekBar.setRating( rating );
        // UNKNOWN clears the filter section. Any other rating checks it, after the seek bar has
        // been moved.
        setHasFilter( rating != ScoreCategory.UNKNOWN );
    }

}
