/*
 * Shows a manager's messages list, and on layouts that include a details fragment also shows that
 * details pane beside it. Whether the details fragment exists decides the mode. Without it, the
 * floating button opens a separate details activity instead. Fragment callbacks end the progress
 * and refresh states, unlock orientation, show titled alerts, and reveal the split details once
 * data or a request result arrives.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.details.ManagerMessageDetailsActivity;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.ManagerMessageDetailsFragment;
import com.calrirel.android.ui.fragments.ManagerMessagesFragment;

public class ManagerMessagesActivity extends ManagerContextActivity implements FragmentEventListener {
  private ManagerMessagesFragment messagesFragment;
  /**
   * This stays null on single-pane layouts, so every use of it is guarded.
   */
  private ManagerMessageDetailsFragment detailsFragment;

  @Override
  protected void refreshToolbar() {
    super.refreshToolbar();
    if (isTablet) {
      if (titleBar != null) {
        titleBar.setTitle(getString(com.calrirel.android.R.string.messages));
      }
    }
  }

  @Override
  protected void reloadContent() {
    // `reloadContent` may run before `onCreate` has found the list fragment, hence the null check
    // on the local copy.
    ManagerMessagesFragment fragment = messagesFragment;
    if (fragment != null) {
      fragment.setRefreshing(true);
    }
  }

  @Override
  public boolean onPopupAction(String search) {
    // Only when the base class does not handle the popup action is the details pane hidden and
    // reset, and a list refresh started. The base result is returned unchanged.
    boolean success = super.onPopupAction(search);
    if (!success) {
      setSplitDetailsVisible(false);
      if (detailsFragment != null) {
        detailsFragment.reset();
      }
      messagesFragment.setRefreshing(true);
    }
    return success;
  }

  //region Life cycle methods

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.manager_messages_activity);
    messagesFragment = (ManagerMessagesFragment) getSupportFragmentManager().findFragmentById(com.calrirel.android.R.id.manager_messages_fragment);
    useActivityDrawer = false;
    if (savedInstanceState == null) {
      Localytics.tagEvent("MANAGER_MESSAGES_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
    }

    // The presence of the details view in the inflated layout selects two-pane mode. In
    // single-pane mode the field is cleared and the floating button is wired instead.
    if (findViewById(R.id.manager_message_details_fragment) != null) {
      detailsFragment = (ManagerMessageDetailsFragment) getSupportFragmentManager().findFragmentById(com.calrirel.android.R.id.manager_message_details_fragment);
    } else {
      detailsFragment = null;
      View fab = findViewById(R.id.fab);
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          Intent intent = new Intent(ManagerMessagesActivity.this, ManagerMessageDetailsActivity.class);
          startActivity(intent);
        }
      });
    }
  }

  @Override
  public void onFragmentStateSaved(Fragment source, Bundle arguments) {
    hideProgressIndicator();
    unlockOrientation();
    // A details save clears the form for the next message. Progress and the orientation lock are
    // released for any source.
    if (source.getClass().equals(ManagerMessageDetailsFragment.class)) {
      if (detailsFragment != null) {
        detailsFragment.reset();
      }
    }
  }

  @Override
  public void onFragmentHiddenChanged(Fragment target, boolean hidden) {
    setRefreshEnabled(hidden);
  }

  @Override
  public SectionController createDrawerModel() {
    return null;
  }

  @Override
  public void onFragmentStarted(Fragment source) {
  }

  //endregion

  //region Callback methods

  @Override
  public void onFragmentActionSelected(Fragment source, int resultCode, int requestCode, int messageType, String entityText) {
  }

  @Override
  public void onFragmentItemSelected(Fragment source, String tag, int responseCode, int requestCode, String entityText) {
  }

  @Override
  public void onFragmentDataLoaded(Fragment source, RefreshTrigger refreshTrigger) {
    hideRefreshing();
    unlockOrientation();
    // Only a list load reveals the split area, and only when a details pane exists to show.
    if (source.getClass().equals(ManagerMessagesFragment.class)) {
      if (detailsFragment != null) {
        setSplitDetailsVisible(true);
      }
    }
  }

  @Override
  public void onFragmentDialogShown(Fragment source, int id, int resultCode, String entityText) {
    hideProgressIndicator();
    unlockOrientation();
    // -1 means no title id was supplied, so the new-message title is used.
    // `onFragmentPromptAnswered` follows the same rule.
    showOkAlert((id == -1 ? com.calrirel.android.R.string.create_new_message : id), resultCode, entityText);
  }

  @Override
  public void onFragmentPromptAnswered(Fragment source, int id, String title, String entityText) {
    hideProgressIndicator();
    unlockOrientation();
    showTitledAlert((id == -1 ? com.calrirel.android.R.string.create_new_message : id), title, entityText);
  }

  @Override
  public void onFragmentRequestSent(Fragment source, int statusCode, int alertAction, String requestId) {
    // The list fragment reports only a permission failure. Other sources always alert: a status of
    // -1 becomes the generic processing message, and an `alertAction` of -1 picks a plain OK
    // alert. For example, status -1 with action -1 shows OK with the generic message.
    if (source.getClass().equals(ManagerMessagesFragment.class)) {
      if (statusCode == com.calrirel.android.R.string.no_permissions) {
        showAlertWithTitle(com.calrirel.android.R.string.messages, com.calrirel.android.R.string.no_permissions, alertAction, requestId);
      }
    } else {
      int resultType = statusCode != -1 ? statusCode : com.calrirel.android.R.string.generic_processing_request_message;
      if (alertAction == -1) {
        showOkAlert(com.calrirel.android.R.string.messages, resultType, requestId);
      } else {
        showAlertWithTitle(com.calrirel.android.R.string.messages, resultType, alertAction, requestId);
      }
    }
    // Runs for every source, even on single-pane layouts, together with ending refresh and
    // unlocking orientation.
    setSplitDetailsVisible(true);
    hideRefreshing();
    unlockOrientation();
  }

  @Override
  public void onFragmentViewCreated(View sharedView, Fragment source, Bundle recipients, boolean stateSaved, boolean hasLoadedData) {
  }

  @Override
  public void onFragmentCreated(Fragment source) {
    applyRotationOrientation();
    showProgressIndicator();
  }

  @Override
  public void onFragmentVisibilityChanged(Fragment source, boolean visible) {
    // The orientation is locked while refreshing and unlocked by the load and request callbacks.
    applyRotationOrientation();
    showRefreshing();
  }

  @Override
  public void onFragmentResumed(Fragment source) {
  }

  @Override
  public void onFragmentItemUpdated(Fragment source, int dialogTitle, int dialogMessage, String entityText) {
    hideProgressIndicator();
    unlockOrientation();
    // A title of -1 suppresses the alert. Otherwise the dialog title depends on which fragment
    // sent the update, and sources other than these two show nothing.
    if (dialogTitle != -1) {
      if (source.getClass().equals(ManagerMessagesFragment.class)) {
        showAlertWithTitle(com.calrirel.android.R.string.messages, dialogTitle, dialogMessage, entityText);
      } else if (source.getClass().equals(ManagerMessageDetailsFragment.class)) {
        showAlertWithTitle(com.calrirel.android.R.string.create_new_message, dialogTitle, dialogMessage, entityText);
      }
    }
  }

  @Override
  public void onFragmentSectionChanged(Fragment source, SectionController.HomeSection section) {
  }

  @Override
  public void onFragmentTitleChanged(Fragment source, String fragmentTitle) {
  }
  //endregion
}
