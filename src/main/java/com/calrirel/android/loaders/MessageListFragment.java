/*
 * Loads employee feed items through EmpFeedItemListLoader, optionally capped to what the home
 * screen shows. With imposeConstraints off, count and day window are both passed as 0; with it on,
 * they come from a resource integer and an int preference. The flag is kept in instance state
 * under the key imposeConstraints.
 */
package com.calrirel.android.loaders;

import android.content.res.Resources;
import android.os.Bundle;

import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemListLoader;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemListResult;

  /**
   * Fragment that fetches a list of messages.
   */
  public class MessageListFragment extends ResultListFragment<EmpFeedItemListLoader, EmpFeedItemListResult, EmpFeedItem> {

    public MessageListFragment() {
      loaderId = 19;
    }
    
    
    private boolean imposeConstraints = false;

    @Override
    protected Bundle createParameters() {
      int maxMessagesCount = 0;
      int messagesWindowDays = 0;
      if (imposeConstraints) {
        // Limit the messages to what the home screen shows
        Resources res = getResources();
        // getResources needs the fragment attached, which loadData ensures by returning early when
        // it is not added.
        maxMessagesCount = res.getInteger(R.integer.max_messages_on_home_screen);
        messagesWindowDays = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS);
      }
      return EmpFeedItemListLoader.createLimitArgs(forceReload, maxMessagesCount, messagesWindowDays);
    }

    @Override
    protected EmpFeedItemListLoader createLoader(Bundle args) {
      return new EmpFeedItemListLoader(getActivity(), args); 
    }
    /**
     * Only affects the next Bundle built by createParameters; a load already running keeps its old
     * limits.
     */
    public void setImposeConstraints(boolean imposeConstraints) {
      this.imposeConstraints = imposeConstraints;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Restore the value set through the setter before recreation
      if(savedInstanceState != null) {
        // Read after super.onCreate; defaults to false when the key is missing.
        imposeConstraints = savedInstanceState.getBoolean("imposeConstraints", false);
      }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean("imposeConstraints", imposeConstraints);
    }
  }
