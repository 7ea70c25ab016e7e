/*
 * Base for activities whose layout contains a PMSwipeRefreshLayout under swipe_refresh. It finds
 * and styles the layout in onPostCreate, after a subclass's onCreate has set the content view. The
 * pull gesture is routed to the abstract reloadContent. While either drawer is even partly open,
 * the gesture is disabled. Every helper does nothing when the layout is absent.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrirel.android.R;
import com.calrirel.android.ui.activities.base.BaseActivity;
import com.calrirel.android.ui.widgets.PMSwipeRefreshLayout;

public abstract class SwipeRefreshActivity
    extends BaseActivity
{
    /**
     * Null until onPostCreate, and stays null when the current layout has no swipe_refresh view.
     */
    private PMSwipeRefreshLayout swipeRefreshLayout;

    /**
     * A single listener instance, created with the activity and attached whenever initSwipeRefresh
     * finds the layout.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
            reloadContent();
        }
    };

    @Override
    protected void onLeftDrawerSlide(float slideOffset)
    {
        // Any nonzero offset disables the gesture; for example, 0.3 disables it and 0 re-enables
        // it. Both drawers write the same flag, so the latest slide event from either one decides.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(slideOffset == 0f);
        super.onLeftDrawerSlide(slideOffset);
    }

    @Override
    protected void onRightDrawerSlide(float slideOffset)
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(slideOffset == 0f);
        super.onRightDrawerSlide(slideOffset);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Runs after super.onPostCreate, once the content view from the subclass's onCreate is in
        // place to search.
        initSwipeRefresh();
        refreshToolbar();
    }

    protected void setRefreshEnabled(boolean enable)
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(enable);
    }

    protected void initSwipeRefresh()
    {
        swipeRefreshLayout = (PMSwipeRefreshLayout)findViewById(R.id.swipe_refresh);

        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.progress_view_background_color);
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.progress_view_arrow_color));
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    protected void showRefreshing()
    {
        if (swipeRefreshLayout != null)
        {
            // The base progress indicator and the swipe spinner are toggled together, and only
            // when the layout exists.
            showProgressIndicator();
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void hideRefreshing()
    {
        if (swipeRefreshLayout != null)
        {
            hideProgressIndicator();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected abstract void reloadContent();
}
