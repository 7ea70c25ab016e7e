package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.calendar.MilestoneWindowResult;
import com.calrirel.android.calendar.WindowedMilestoneLoader;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Loader controller for a window of milestones, keyed by the window's start date.
 */
public class DateLoaderCallbacks extends BaseLoaderController<MilestoneWindowResult>
        implements LoaderManager.LoaderCallbacks<MilestoneWindowResult> {

    public DateLoaderCallbacks(Fragment fragment,
                               int loaderId,
                               ListEditListener<MilestoneWindowResult> editListener) {
        super(fragment, loaderId, editListener);
    }

    @Override
    protected Loader<MilestoneWindowResult>  createLoader(Bundle args) {
        return new WindowedMilestoneLoader(fragment.getActivity(), args);
    }

    /**
     * The id must be a YYYY-MM-DD window start, or the parser throws NumberFormatException. The
     * forceRefresh flag is not used here.
     */
    @Override
    protected Bundle createArgs(String id, boolean forceRefresh) {
        // Parse the window start date (YYYY-MM-DD) in the user's time zone.
        Date start = DateHelper.parseDateOnlyInZone(id, UserContextManager.getManagerContext()
                .getTimeZone());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);

        // Build the window arguments starting at the parsed date.
        return WindowedMilestoneLoader.createWindowArgs(
                UserContextManager.getManagerContext().getJobId(),
                calendar.getTime(), 1, false, true);
    }

    /**
     * The cache key is the loader's window start text, so each window start maps to one cached
     * result.
     */
    @Override
    protected String getCacheKey() {
        return ((WindowedMilestoneLoader)getLoader()).getWindowStartText();
    }

    /**
     * These casts assume the current loader came from createLoader. Any other loader type throws
     * ClassCastException.
     */
    @Override
    protected void restoreState(Bundle args) {
        ((WindowedMilestoneLoader)getLoader()).restoreState(args);
    }
}
