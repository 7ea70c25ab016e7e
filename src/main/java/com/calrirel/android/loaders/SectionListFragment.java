/*
 * Supplies a fixed list of section entries to a ListEditListener without any loader: a personal
 * information entry is always present, and an emergency contact entry only when the session
 * profile allows it. Entries are built in the constructor and rebuilt when setListener gets
 * forceLoad true, then delivered through a Handler post on a later message loop pass. The instance
 * is retained across configuration changes.
 */
package com.calrirel.android.loaders;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.ui.adapters.models.DisplayEntity;
import com.calrirel.android.ui.fragments.LoggingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that supplies the section entries (personal information, emergency contact).
 */
public class SectionListFragment extends LoggingFragment {

  private List<DisplayEntity> entries;
  private ListEditListener<List<DisplayEntity>> listener;
  private String cachedTag;

  public SectionListFragment() {
    super();
    entries = new ArrayList<DisplayEntity>();
    loadEntries();
  }

  private String buildTag() {
    return SectionListFragment.class.getSimpleName() + "("
        + System.identityHashCode(this) + ")";
  }

  private void loadEntries() {
    // Uses the application's resources because a newly constructed fragment is not attached and
    // has no host Resources yet.
    Resources res = PmApplication.getInstance().getResources();

    // personal info entry
    entries = new ArrayList<DisplayEntity>();
    entries.add(new DisplayEntity("1", res
        .getString(R.string.personal_information_title)));

    // emergency contact entry
    EmployeeProfile employeeProfile = PmApplication.getSessionData();
    // The emergency contact entry needs a session profile where allCanEditEmergencyContact is true
    // or an emergency contact exists; with no session data only the personal information entry
    // remains.
    if (employeeProfile != null
        && (employeeProfile.allCanEditEmergencyContact || employeeProfile.emergencyContact != null)) {
      entries.add(new DisplayEntity("2", res
          .getString(R.string.emergency_contact_title)));
    }
  }

  private String getLogTag() {
    if (cachedTag == null) {
      cachedTag = buildTag();
    }

    return cachedTag;
  }

  private void notifyListener(boolean loadData) {
    if(loadData) {
      // Reloading happens before the isAdded check, so entries are rebuilt even when delivery is
      // skipped.
      loadEntries();
    }
    
    if (!isAdded()) {
      return;
    }

    // Deliver the entries on the next message loop pass
    Handler h = new Handler();
    h.post(new Runnable() {

      @Override
      public void run() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
          Log2.logTrace(getLogTag() + "["
              + (listener == null ? "NO" : "WITH") + "LISTENERS]");
        }

        if (listener != null) {
          listener.addItem(entries);
        }
      }
    });
  }

  // /////////////////////////////////////////////
  // UI events
  // /////////////////////////////////////////////

  public void setListener(ListEditListener<List<DisplayEntity>> listener, boolean loadData, boolean forceLoad) {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(getLogTag() + "::setListener id="
          + (listener == null ? "NULL loadData: " + loadData : System.identityHashCode(listener)));
    }
    this.listener = listener;
    // loadData false only stores the listener; forceLoad decides whether entries are rebuilt from
    // current session data before delivery.
    if (listener != null && loadData) {
      notifyListener(forceLoad);
    }
  }

  // /////////////////////////////////////////////
  // Lifecycle events
  // /////////////////////////////////////////////

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setRetainInstance(true);
    super.onCreate(savedInstanceState);

    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(getLogTag()
          + "::onCreate (" + System.identityHashCode(this) + ")");
    }
  }

  @Override
  public void onDestroy() {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(getLogTag() + "::onDestroy (" + System.identityHashCode(this) + ")");
    }

    super.onDestroy();
  }
}
