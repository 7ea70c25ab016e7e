/*
 * Shows an employee's time-off requests as a list with a floating add button. On a tablet the
 * screen also shows one side pane, either the selected request's details or a new-request form,
 * chosen by `activePane`. The two pane fragments are kept under the tags "details_tag" and
 * "do_request_tag" and are swapped by detaching one and attaching the other. On a phone, choosing
 * a request or starting a new one opens a separate activity. Fragment callbacks drive the alerts,
 * the progress and refresh indicators and the orientation lock. The active pane is saved with the
 * instance state and restored in `onCreate`.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.EmployeeTimeOffDoRequestActivity;
import com.calrirel.android.ui.activities.details.EmployeeTimeOffDetailsActivity;
import com.calrirel.android.ui.callbacks.NewRequestListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeTimeOffDetailsFragment;
import com.calrirel.android.ui.fragments.EmployeeTimeOffDoRequestFragment;
import com.calrirel.android.ui.fragments.EmployeeTimeOffsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;

public class EmployeeTimeOffsActivity extends EmployeeContextActivity implements NewRequestListener {
  /**
   * Looked up by id in `onCreate`, and used without a null check everywhere after that, so the
   * layout must contain `employee_time_off_list_fragment`.
   */
  private EmployeeTimeOffsFragment listFragment;

  private EmployeeTimeOffDetailsFragment detailsFragment;
  private EmployeeTimeOffDoRequestFragment doRequestFragment;
  /**
   * Holds which side pane is meant to be shown. It is set only by `showDetailsPane`,
   * `showDoRequestPane` and `onCreate`, and it is read when deciding whether a list load or a view
   * callback should touch the details pane.
   */
  private PaneState activePane;

  /**
   * On a tablet the form opens in the side pane. On a phone the user's primary business units are
   * counted first. Several units pass null name and id arrays. Exactly one unit passes its name
   * and selector id as one-element arrays. With none, nothing opens and a log line is written at
   * most.
   */
  private void handleNewRequest(final View sharedView) {
    if (isTablet) {
      showDoRequestPane();
    } else {
      List<Business2> businessUnits = MeRepository.getInstance().getCurrent().getPrimaryEntries();
      int size = businessUnits.size();
      if (size > 1) {
        openDoRequest(sharedView, null, null);
      } else if (size == 1) {
        openDoRequest(sharedView, new String[]{businessUnits.get(0).getName()}, new String[]{businessUnits.get(0).getSelectorId()});
      } else {
        if (Log2.isLevelEnabled(Log.ERROR)) {
          Log2.logVerbose(EmployeeTimeOffsActivity.class.getSimpleName() + " - user in this view when not having Schedule...");
        }
      }
    }
  }

  /**
   * Both extras may be null, for the several-units case. They travel as parallel arrays whose
   * index i describes the same unit.
   */
  private void openDoRequest(View sharedView, String[] bUnitNames, String[] businessUnitIds) {
    Intent intent = new Intent(this, EmployeeTimeOffDoRequestActivity.class);
    intent.putExtra("business_unit_names", bUnitNames);
    intent.putExtra("business_unit_ids", businessUnitIds);
    ViewUtils.startActivityWithTransition(this, intent, sharedView, null);
  }

  private void setListRefreshing(boolean refreshing) {
    listFragment.setRefreshing(refreshing);
  }

  /**
   * Two examples: with `activePane` = TimeOffDetails and refreshing false, the split details is
   * hidden and nothing more happens. With `activePane` = TimeOffDoRequest and refreshing true, the
   * split is hidden and then the details pane is brought back.
   */
  private void updatePanesForRefresh(boolean refreshing) {
    if (activePane == PaneState.TimeOffDetails || refreshing) {
      setSplitDetailsVisible(false);
    }
    if (refreshing) {
      showDetailsPane();
    }
  }

  /**
   * The form is reset before it is detached, so a later attach starts from a blank state. If the
   * form reference is unknown, it is only recovered from the fragment manager here and is not
   * detached.
   */
  private void showDetailsPane() {
    if (doRequestFragment != null) {
      if (!doRequestFragment.isDetached()) {
        doRequestFragment.resetState();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.detach(doRequestFragment);
        transaction.commit();
      }
    } else {
      doRequestFragment = (EmployeeTimeOffDoRequestFragment) getSupportFragmentManager().findFragmentByTag("do_request_tag");
    }
    // With no reference yet, `ensureDetailsFragment` reuses or creates the fragment. An existing
    // detached one is reattached, and either way its result view is made visible.
    if (detailsFragment == null) {
      ensureDetailsFragment();
    } else {
      if (detailsFragment.isDetached()) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.attach(detailsFragment);
        transaction.commit();
        detailsFragment.setResultVisible(true, false);
      } else {
        detailsFragment.setResultVisible(true, false);
      }
    }
    // Recorded last, so `onSaveInstanceState` persists the pane that was just shown.
    activePane = PaneState.TimeOffDetails;
  }

  /**
   * This mirrors `showDetailsPane` with the roles swapped. The details result is hidden before
   * detaching.
   */
  private void showDoRequestPane() {
    if (detailsFragment != null) {
      if (!detailsFragment.isDetached()) {
        detailsFragment.setResultVisible(false, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.detach(detailsFragment);
        transaction.commit();
      }
    } else {
      detailsFragment = (EmployeeTimeOffDetailsFragment) getSupportFragmentManager().findFragmentByTag("details_tag");
    }
    // `resetFormState` gets false when the form is being reattached and true when it is already on
    // screen. The flag is the only difference between the two paths.
    if (doRequestFragment == null) {
      ensureDoRequestFragment();
    } else {
      if (doRequestFragment.isDetached()) {
        doRequestFragment.resetFormState(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.attach(doRequestFragment);
        transaction.commit();
      } else {
        doRequestFragment.resetFormState(true);
      }
    }
    // -1 clears the list's checked row, because no existing request belongs to a new-request form.
    listFragment.setCheckedPosition(-1);
    activePane = PaneState.TimeOffDoRequest;
    setSplitDetailsVisible(true);
  }

  //region Form methods

  private void ensureDetailsFragment() {
    // An existing fragment is found by tag and only attached. A new one is added with `replace`
    // under "details_tag", so later tag lookups find it. With no `details_container` in the
    // layout, the field is still set, but no transaction is committed.
    boolean exists = true;
    detailsFragment = (EmployeeTimeOffDetailsFragment) getSupportFragmentManager().findFragmentByTag("details_tag");
    if (detailsFragment == null) {
      detailsFragment = new EmployeeTimeOffDetailsFragment();
      exists = false;
    }

    View container = findViewById(R.id.details_container);
    if (container != null) {
      if (exists) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.attach(detailsFragment);
        transaction.commit();
      } else {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.details_container, detailsFragment, "details_tag");
        transaction.commit();
      }
    }
  }

  /**
   * Same reuse-or-create logic as `ensureDetailsFragment`, using "do_request_tag" and
   * `do_request_container`.
   */
  private void ensureDoRequestFragment() {
    boolean exists = true;
    doRequestFragment = (EmployeeTimeOffDoRequestFragment) getSupportFragmentManager().findFragmentByTag("do_request_tag");
    if (doRequestFragment == null) {
      doRequestFragment = new EmployeeTimeOffDoRequestFragment();
      exists = false;
    }

    View container = findViewById(R.id.do_request_container);
    if (container != null) {
      if (exists) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.attach(doRequestFragment);
        transaction.commit();
      } else {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.do_request_container, doRequestFragment, "do_request_tag");
        transaction.commit();
      }
    }
  }
  //endregion

  //region Callback methods

  @Override
  public void onFragmentActionSelected(Fragment source, int requestCode, int messageType, int titleType, String entityText) {
    // Only the details fragment raises this alert. The remove-time-off message gets its own title,
    // and every other message uses the generic time-off title.
    if (source.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
      showStandardAlert(messageType == com.calrirel.android.R.string.time_off_remove_time_off ? com.calrirel.android.R.string.time_off_remove_time_off_title : com.calrirel.android.R.string.time_off, requestCode, messageType, titleType, entityText);
    }
  }

  @Override
  protected void refreshToolbar() {
    super.refreshToolbar();
    if (isTablet) {
      if (titleBar != null) {
        titleBar.setTitle(getString(com.calrirel.android.R.string.time_off));
      }
    }
  }

  @Override
  public boolean handleSearch() {
    // The result of `super` is ignored. The return value is whether the list's search box took
    // focus.
    super.handleSearch();
    return listFragment.focusSearchBox();
  }

  @Override
  public void onFragmentItemSelected(Fragment source, String tag, int alertAction, int requestCode, String entityText) {
    // Same title choice as `onFragmentActionSelected`, but routed to the message alert with the
    // given tag.
    if (source.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
      showMessageAlertDefault(alertAction == com.calrirel.android.R.string.time_off_remove_time_off ? com.calrirel.android.R.string.time_off_remove_time_off_title : com.calrirel.android.R.string.time_off, tag, alertAction, requestCode, entityText);
    }
  }

  @Override
  public void onFragmentDataLoaded(Fragment source, RefreshTrigger refreshTrigger) {
    hideRefreshing();
    // Only a list load on the details pane tries to restore a selection. The id is taken in this
    // order: the "id" in the launch intent's "bundle_from_home" bundle, read on the first load
    // only because `initialLaunch` is cleared; then the list's own selection; then the request the
    // details fragment shows.
    if (source.getClass().equals(EmployeeTimeOffsFragment.class)) {
      if (activePane == PaneState.TimeOffDetails) {
        String selectedId = null;
        if (initialLaunch) {
          Intent intent = getIntent();
          if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle_from_home");
            if (bundle != null) {
              selectedId = bundle.getString("id");
            }
          }
          initialLaunch = false;
        }
        if (selectedId == null) {
          selectedId = listFragment.getSelectedId(true);
        }
        if (detailsFragment != null && selectedId == null) {
          selectedId = detailsFragment.getRequestId();
        }
        // The restore is attempted when a details fragment exists even if no id was found, so that
        // a failed match can hide it.
        if (detailsFragment != null || selectedId != null) {
          if (!listFragment.selectItem(null, selectedId, false)) {
            // The selection could not be restored, so the details pane is hidden
            handler.post(new Runnable() {
              @Override
              public void run() {
                if (detailsFragment != null && !detailsFragment.isDetached()) {
                  detailsFragment.setResultVisible(false, false);
                  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                  transaction.detach(detailsFragment);
                  transaction.commit();
                }
              }
            });
          }
        }
      }
    } else if (source.getClass().equals(EmployeeTimeOffDetailsFragment.class) || source.getClass().equals(EmployeeTimeOffDoRequestFragment.class)) {
      // A load in either pane fragment means there is content to show, so the split area is
      // revealed.
      setSplitDetailsVisible(true);
    }
  }

  @Override
  public void onFragmentDialogShown(Fragment source, int colorCode, int messageCode, String dateRange) {
    hideProgressIndicator();
    unlockOrientation();
    // -1 stands for "no title given" and falls back to the generic time-off title. The same
    // convention applies in `onFragmentPromptAnswered`.
    showOkAlert((colorCode == -1 ? com.calrirel.android.R.string.time_off : colorCode), messageCode, dateRange);
  }

  @Override
  public void onFragmentPromptAnswered(Fragment source, int status, String employeeName, String recipientName) {
    hideProgressIndicator();
    unlockOrientation();
    showTitledAlert((status == -1 ? com.calrirel.android.R.string.time_off : status), employeeName, recipientName);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The repository is told about changes with false here and in `onPause`, `onResume` and
    // `onDestroy`.
    TimeOffRepository.getInstance().notifyChanges(false);
  }

  @Override
  public void onFragmentRequestSent(Fragment source, int statusCode, int alertAction, String requestId) {
    hideRefreshing();
    // Only the no-permissions status produces an alert. Every other status just stops the refresh
    // indicator.
    if (statusCode == com.calrirel.android.R.string.no_permissions) {
      showAlertWithTitle(com.calrirel.android.R.string.time_off, com.calrirel.android.R.string.no_permissions, alertAction, requestId);
    }
  }

  @Override
  protected void onOkAction(int alertAction) {
    super.onOkAction(alertAction);
    // Only the remove action rescinds. Progress is shown only when rescindRequest returns true.
    if (alertAction == R.string.time_off_remove_time_off) {
      if (detailsFragment.rescindRequest()) {
        applyRotationOrientation();
        showProgressIndicator();
      }
    }
  }

  @Override
  public void onFragmentCreated(Fragment source) {
    // The creation callback pairs with the `hideProgressIndicator`/`unlockOrientation` calls in
    // the result callbacks, which end this progress state.
    applyRotationOrientation();
    showProgressIndicator();
  }

  @Override
  protected void onPause() {
    super.onPause();
    TimeOffRepository.getInstance().notifyChanges(false);
  }

  @Override
  public void onFragmentVisibilityChanged(Fragment source, boolean visible) {
    // Any visibility change, shown or hidden, starts the refresh indicator. It is stopped in
    // `onFragmentDataLoaded` and `onFragmentRequestSent`.
    showRefreshing();
  }

  @Override
  public void onFragmentViewCreated(View sharedView, Fragment source, Bundle arguments, boolean stateSaved, boolean hasLoadedData) {
    // With no arguments nothing is selected or opened. A missing "action_result_type" reads as 0,
    // the `Bundle` default.
    if (arguments == null) {
      return;
    }
    String rid = arguments.getString("request_id");
    listFragment.setSelectedId(rid);
    int resultType = arguments.getInt("action_result_type");
    if (!isTablet) {
      Intent intent = new Intent(this, EmployeeTimeOffDetailsActivity.class);
      EmployeeTimeOffDetailsFragment.putResultExtras(intent, resultType, rid);
      ViewUtils.startActivityWithTransition(this, intent, sharedView, null);
    } else {
      // `stateSaved` acts as the refreshing flag. True hides the split and switches to the details
      // pane. False hides the split only if details was already active.
      updatePanesForRefresh(stateSaved);
      if (activePane == PaneState.TimeOffDetails) {
        // The result type and id are repacked in the form the details fragment expects and then
        // replayed into it.
        arguments = EmployeeTimeOffDetailsFragment.createResultArgs(resultType, rid);
        detailsFragment.restoreState(arguments);
      }
    }
  }

  @Override
  public void newRequest(View view) {
    handleNewRequest(view);
  }

  @Override
  public void onFragmentItemUpdated(Fragment source, int dialogTitle, int dialogMessage, String entityText) {
    hideProgressIndicator();
    unlockOrientation();
    showAlertWithTitle(com.calrirel.android.R.string.time_off, dialogTitle, dialogMessage, entityText);
  }
  //endregion

  @Override
  protected void reloadContent() {
    setListRefreshing(true);
  }

  //region Activity life cycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.calrirel.android.R.layout.employee_time_offs_activity);
    // The drawer is switched off for this screen, and `createDrawerModel` returns null to match.
    useActivityDrawer = false;
    if (savedInstanceState == null) {
      activePane = PaneState.TimeOffDetails;
      Localytics.tagEvent("EMPLOYEE_TIME_OFF_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
    } else {
      String savedActivePane = savedInstanceState.getString("active_details_fragment");
      // The saved string must equal a `PaneState` constant name, because `valueOf` rejects
      // anything else. A missing value falls back to the details pane.
      activePane = savedActivePane != null ? PaneState.valueOf(savedActivePane) : PaneState.TimeOffDetails;
    }
    listFragment = (EmployeeTimeOffsFragment) getSupportFragmentManager().findFragmentById(R.id.employee_time_off_list_fragment);
    // Only the tablet layout uses single-choice rows and a side pane. On phones the pane fragments
    // are never created here.
    if (isTablet) {
      listFragment.setSingleChoice(true);
      if (activePane == PaneState.TimeOffDetails) {
        showDetailsPane();
      } else if (activePane == PaneState.TimeOffDoRequest) {
        showDoRequestPane();
      }
    }

    View fab = findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        handleNewRequest(v);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    TimeOffRepository.getInstance().notifyChanges(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    TimeOffRepository.getInstance().notifyChanges(false);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // `toString` on an enum gives its constant name, which is exactly what `valueOf` in `onCreate`
    // reads back.
    outState.putString("active_details_fragment", activePane.toString());
  }

  @Override
  public void onFragmentStateSaved(Fragment source, Bundle arguments) {
    // Only the form reports a saved request here. The new id is handed to the details fragment,
    // and it is selected in the list only when the list already holds it (index not -1).
    // `is_on_confirmation` is passed through as the notify flag.
    if (source.getClass().equals(EmployeeTimeOffDoRequestFragment.class) && arguments != null) {
      String requestId = arguments.getString("request_id");
      boolean isOnConfirmation = arguments.getBoolean("is_on_confirmation", false);
      if (requestId != null) {
        if (detailsFragment != null) {
          detailsFragment.setRequestId(requestId);
        }
        int newIdx = listFragment.indexOfId(requestId);
        if (newIdx != -1) {
          listFragment.selectIdNotifying(requestId, isOnConfirmation);
        }
      }
    }
    // Runs for every source and every argument value, ending the progress state started in
    // `onFragmentCreated`.
    hideProgressIndicator();
    unlockOrientation();
  }

  @Override
  public void onFragmentHiddenChanged(Fragment target, boolean hidden) {
    // Pull-to-refresh is enabled while the fragment is hidden and disabled while it is shown.
    setRefreshEnabled(hidden);
  }

  @Override
  public SectionController createDrawerModel() {
    return null;
  }

  @Override
  public void onFragmentStarted(Fragment source) {
  }

  @Override
  public void onFragmentSectionChanged(Fragment source, SectionController.HomeSection section) {
  }

  @Override
  public void onFragmentResumed(Fragment source) {
  }

  @Override
  public void onFragmentTitleChanged(Fragment source, String fragmentTitle) {
  }
  //endregion

  //region Nested types

  private enum PaneState {
    /**
     * The constant names are persisted and parsed back, so renaming one stops an older saved state
     * from restoring.
     */
    TimeOffDetails,
    TimeOffDoRequest
  }
  //endregion
}
