/*
 * Provides a base for shift fragments that refresh on a timer and show a "last refreshed" child
 * fragment. Subclasses supply the tick work, the refresh date and the refreshing state. The shared
 * refreshRunnable forwards each tick to onRefreshTick, and onDestroy removes any pending posts of
 * it. setupLastRefresh has to run first, because the error and text updaters do nothing while the
 * child reference is still null.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.Date;
import java.util.TimeZone;

public abstract class RefreshableShiftFragment extends OptionsListFragment {
	/**
	 * A single runnable instance is kept so that removeCallbacks in onDestroy matches every post
	 * made with it.
	 */
	protected final Runnable refreshRunnable = new Runnable() {
    	@Override
		public void run() {
			onRefreshTick();
		}
    };
    /**
     * When true, the refresh time is shown in the device zone with a zone label. Otherwise it uses
     * the manager or employee context zone.
     */
    protected boolean useDeviceTimeZone;
    
    private LastRefreshFragment lastRefreshFragment;
    protected void setupLastRefresh(final View v) {
    	if(shouldShowLastRefresh()) {
			// The child is looked up by tag first, so a child the fragment manager restored is
			// reused instead of a second one being added.
			lastRefreshFragment = (LastRefreshFragment) 
            getChildFragmentManager().findFragmentByTag("lastRefreshFragment");
    		
	        if(lastRefreshFragment == null) {
	            lastRefreshFragment = LastRefreshFragment.newInstance();
	            
	            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
	            transaction.add(R.id.last_refresh_fragment_container, lastRefreshFragment,
	                    "lastRefreshFragment");
	            transaction.commit();
	        }
    	}
    }
    
    protected void setLastRefreshErrorVisible(final boolean show) {
    	if(shouldShowLastRefresh() && lastRefreshFragment != null) {
    			lastRefreshFragment.setErrorIconVisible(show);
    	}
    }
    
	protected void updateLastRefreshText() {
    	if(shouldShowLastRefresh() && lastRefreshFragment != null) {
    		lastRefreshFragment.setRefreshVisible(true);
    		final Date lastRefreshDate = getRefreshDate();
    		if(lastRefreshDate != null) {
	    		// The manager context is chosen over the employee context only when
	    		// isManagerMode() reports manager mode.
	    		final TimeZone timeZone = useDeviceTimeZone ?
	    				TimeZone.getDefault() :
	    				(UserContextManager.getInstance().isManagerMode()
	    						? UserContextManager.getManagerContext().getTimeZone()
	    						: UserContextManager.getEmployeeContext().getTimeZone());
	    		boolean includeTZ = true;
	    		// The zone label is dropped only when the context zone ID matches the device zone
	    		// ID, ignoring case. For example, device "Europe/London" and context
	    		// "Europe/London" give no label, while context "America/New_York" keeps it.
	    		if(!useDeviceTimeZone) {
	    			final String deviceTimeZoneId = TimeZone.getDefault().getID();
	    			if(deviceTimeZoneId.compareToIgnoreCase(timeZone.getID()) == 0) {
	    				includeTZ = false;
	    			}
	    		}
	    		lastRefreshFragment.setLastRefreshDate(
	    				DateTimeFormats.formatDateShort(lastRefreshDate, timeZone, includeTZ));
    		} else {
    			// A null refresh date clears the shown text, but the refresh row stays visible.
    			lastRefreshFragment.setLastRefreshDate(null);
    		}
    	}
	}
    
    public abstract void setRefreshing(final boolean refreshing);
 
    protected abstract void onRefreshTick();
    
    protected abstract Date getRefreshDate();
    
    /**
     * Subclasses return false to hide the container in onViewCreated, which also makes the
     * updaters no-ops.
     */
    protected boolean shouldShowLastRefresh() {
		return true;
	}
    
    @Override
	public void onDestroy() {
    	// Removing queued ticks keeps onRefreshTick from running after the fragment is destroyed.
    	getHandler().removeCallbacks(refreshRunnable);
    	super.onDestroy();
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	final View tmpView = view.findViewById(R.id.last_refresh_and_options_container);
    	// The null check lets layouts without this container use the class.
    	if(tmpView != null) {
    		tmpView.setVisibility(shouldShowLastRefresh() ? View.VISIBLE : View.GONE);
    	}
    }
}
