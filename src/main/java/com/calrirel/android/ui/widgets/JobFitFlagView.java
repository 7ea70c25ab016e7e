/*
 * Turns the job-fit levels of a set of jobs into a small bit set and shows one color band per set
 * bit. combinedFlags ORs each job's level flag together, and the result is passed to showFlags,
 * which converts bits to colors for the ColorBandMaskView base. For example, one RECOMMEND job and
 * one DISCONTINUE job give 1 | 4 = 5, which shows the positive and negative colors.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationJob;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;

import java.util.ArrayList;

public class JobFitFlagView extends ColorBandMaskView
{

    public JobFitFlagView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    protected int getMaskId()
    {
        return R.drawable.vertical_ribbon;
    }

    /**
     * Maps RECOMMEND to 1, CAUTION to 2 and DISCONTINUE to 4, and any other level to 0, so the
     * values can be ORed without colliding.
     */
    private static int ratingFlag( ManagerJobApplicationJob j )
    {
        return ( j.jobFitScore.getLevel() == ScoreCategory.RECOMMEND ) ? 1 :
               ( j.jobFitScore.getLevel() == ScoreCategory.CAUTION ) ? 2 :
               ( j.jobFitScore.getLevel() == ScoreCategory.DISCONTINUE ) ? 4 :
               0;
    }

    /**
     * An empty iterable returns 0, and repeated levels do not change the result because OR keeps
     * each bit only once.
     */
    public static int combinedFlags( Iterable<ManagerJobApplicationJob> jobs )
    {
        int result = 0;
        for( ManagerJobApplicationJob j : jobs )
        {
            result |= ratingFlag( j );
        }
        return result;
    }

    /**
     * Colors are added in the fixed order positive, warning, negative, whatever order the jobs
     * came in; with value 0 the list is empty and hideWhenEmpty is passed on.
     */
    public void showFlags( int value, boolean hideWhenEmpty )
    {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        if( ( value & 1 ) != 0 )
        {
            colors.add( ContextCompat.getColor( getContext(), R.color.positive ) );
        }
        if( ( value & 2 ) != 0 )
        {
            colors.add( ContextCompat.getColor( getContext(), R.color.warning ) );
        }
        if( ( value & 4 ) != 0 )
        {
            colors.add( ContextCompat.getColor( getContext(), R.color.negative ) );
        }
        setColors( colors, hideWhenEmpty );

    }

}
