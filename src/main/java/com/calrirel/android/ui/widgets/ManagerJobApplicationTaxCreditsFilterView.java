package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calrirel.android.R;

public class ManagerJobApplicationTaxCreditsFilterView extends CheckBoxWithContent
{

    //================================================================================
    // Members
    //================================================================================

    private CheckBox    preQualifiedBox;
    private CheckBox    notPreQualifiedBox;
    private CheckBox    notPreScreenedBox;

    //================================================================================
    // Methods
    //================================================================================

    /**
     * Constructor.
     *
     * @param context   Context in which this view is to be created.
     * @param attrs     Super-class data elements passed directly back to the super.
     */
    public ManagerJobApplicationTaxCreditsFilterView( Context context, AttributeSet attrs )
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
        checkBoxId = R.id.tax_credits_filter_section;
        super.init( context );
        setName( context.getString( R.string.tax_credits ) );

        ViewGroup root = getContentContainer();
        LayoutInflater inflater = LayoutInflater.from( context );
        inflater.inflate( R.layout.manager_job_applications_edit_filter_additional_options_tax_credits_content,
                          root, true );

        preQualifiedBox = root.findViewById( R.id.pre_qualified );
        notPreQualifiedBox = root.findViewById( R.id.not_pre_qualified );
        notPreScreenedBox = root.findViewById( R.id.not_pre_screened );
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
     * Builds the status bit mask: 4 pre-qualified, 8 not pre-qualified, 2 not pre-screened.
     */
    public int getTaxCreditStatus()
    {
        // Bit 1 is neither set nor read in this class.
        int retVal = 0;
        if( preQualifiedBox.isChecked() )
        {
            retVal |= 4;
        }
        if( notPreQualifiedBox.isChecked() )
        {
            retVal |= 8;
        }
        if( notPreScreenedBox.isChecked() )
        {
            retVal |= 2;
        }

        return retVal;
    }

    public void setTaxCreditStatus( int tcType, boolean updateFilter )
    {
        // A status of 0 ticks all three boxes, so no filter shows every choice. Reading back at
        // once then gives 4|8|2 = 14, not 0.
        preQualifiedBox.setChecked(
            ( ( tcType & 4 ) != 0 ) ||
            ( tcType == 0 ) );
        notPreQualifiedBox.setChecked(
            ( ( tcType & 8 ) != 0 ) ||
            ( tcType == 0 ) );
        notPreScreenedBox.setChecked(
            ( ( tcType & 2 ) != 0 ) ||
            ( tcType == 0 ) );

        // With updateFilter false only the boxes change and the section keeps its checked state.
        // For example, 6 (4|2) ticks pre-qualified and not pre-screened.
        if( updateFilter )
        {
            setHasFilter( tcType != 0 );
        }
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

}
