/*
 * Shows one employee time-off request (its date range, a day-count badge, a status image and text,
 * and the relevant note) and lets the employee rescind it. restoreState reads the request id and
 * type, then starts a QueryLoader that reports back through requestObserver. That observer stores
 * the loaded TimeOff and redraws it through refreshView, or passes errors to showError. A rescind
 * starts from the phone menu item or the tablet button, both of which only ask the host to
 * confirm. rescindRequest then runs loader 16, and handleRescindResult passes its progress,
 * success or error to the host. The host activity must implement both FragmentCallbacks and
 * FragmentLifecycleListener, which onAttach checks.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.actions.TimeOffDetailResult;
import com.calrirel.android.actions.TimeOffSyncLoader;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.QueryLoader;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment to show the employee request time-off details
 */
public class EmployeeTimeOffDetailsFragment extends BaseLoaderFragment {
  private static final String TAG = EmployeeTimeOffDetailsFragment.class.getSimpleName();
  /**
   * Set only by requestObserver.addItem and cleared by clearRequest. While it is null, refreshView
   * does nothing and canRescind returns false.
   */
  private TimeOff timeOffRequest;
  /**
   * Filled by restoreState or setRequestId and cleared whenever the tracker is released.
   * rescindRequest refuses to start while it is null or empty.
   */
  private String requestId;
  // 0 = approved, 1 = denied, 2 = pending
  private int    requestType;

  /**
   * Set by rescindRequest and not cleared in this class. Once it is set, a 404 seen by showError
   * no longer shows the "request not valid anymore" dialog.
   */
  private boolean rescindPending;
  /**
   * Read in onInflate from the layout attribute at index 2, defaulting to true there. It stays
   * false if the fragment is not inflated from XML. When false, the observer detaches after the
   * first result or error, and setResultVisible never creates a tracker.
   */
  private boolean ownsRequestLoader;

  /**
   * Created by restoreState or setResultVisible. It is invalidated in onPause, and released and
   * nulled by releaseTracker, including in onDestroy.
   */
  private QueryLoader          requestTracker;
  /**
   * Both listeners are the host activity itself, cast in onAttach, so neither is null after
   * attach.
   */
  private FragmentCallbacks    employeeListener;
  private FragmentLifecycleListener dialogListener;

  /**
   * Receives the request tracker's callbacks. addItem carries a loaded request, removeItem carries
   * load progress, and updateItem carries a failed load.
   */
  private final ListEditListener<TimeOffDetailResult> requestObserver =
      new ListEditListener<TimeOffDetailResult>() {
        @Override
        public void addItem(TimeOffDetailResult shift) {
          // The request is stored before refreshView, because refreshView reads only this field.
          timeOffRequest = shift.timeOff;
          refreshView();
          // A fragment that does not own the loader takes a single result and then stops
          // listening.
          if (!ownsRequestLoader && requestTracker != null) {
            requestTracker.setListener(null);
          }
          if (employeeListener != null) {
            // Passes the result's source so the host can tell where the data came from.
            employeeListener.onFragmentDataLoaded(EmployeeTimeOffDetailsFragment.this, shift.getSource());
          }
        }

        @Override
        public void removeItem(TimeOffDetailResult shift) {
          if (employeeListener != null) {
            // The flag is true only while the status is SERVER_LOAD_IN_PROGRESS, so the host can
            // show or hide progress.
            employeeListener.onFragmentVisibilityChanged(EmployeeTimeOffDetailsFragment.this,
                                                         shift.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
          }
        }

        @Override
        public void updateItem(TimeOffDetailResult shift) {
          // Detaches on failure too, so a non-owner does not keep receiving later updates.
          if (!ownsRequestLoader && requestTracker != null) {
            requestTracker.setListener(null);
          }
          showError(shift, employeeListener);
        }

        @Override
        public void clear() {
          // ignore
        }
      };

  /**
   * Java binds && tighter than ||, so this reads as pending OR (approved AND starting after now).
   * For example, an approved request that starts tomorrow can be rescinded, one that started
   * yesterday cannot, and a denied request (type 1) never can.
   */
  private boolean canRescind() {
    return timeOffRequest != null
           && (requestType == 2 || requestType == 0 && timeOffRequest.getStartDate().after(new Date()));
  }

  /**
   * Dropping both fields makes canRescind false and makes rescindRequest return false until a new
   * id is set.
   */
  private void clearRequest() {
    timeOffRequest = null;
    requestId = null;
  }

  /**
   * Releasing also forgets the loaded request and its id, so a hidden fragment cannot rescind
   * stale data. The immediate flag is passed straight to QueryLoader.release.
   */
  private void releaseTracker(boolean immediate) {
    if (requestTracker != null) {
      requestTracker.release(immediate);
      requestTracker = null;
    }
    clearRequest();
  }

  /**
   * Uses the same two keys that restoreState reads, so the result can be passed to it directly.
   */
  public static Bundle createResultArgs(int requestType, String requestId) {
    Bundle args = new Bundle();
    args.putInt("action_result_type", requestType);
    args.putString("request_id", requestId);
    return args;
  }

  /**
   * A missing type defaults to 0, which is shown as approved, and a missing id comes back as null.
   */
  public static Bundle readResultArgs(Intent intent) {
    String requestId = intent.getStringExtra("request_id");
    int requestType = intent.getIntExtra("action_result_type", 0);
    Bundle args = new Bundle();
    args.putInt("action_result_type", requestType);
    args.putString("request_id", requestId);
    return args;
  }

  /**
   * Writes the keys that readResultArgs reads. It returns the same intent so calls can be chained.
   */
  public static Intent putResultExtras(Intent intent, int requestType,
                                       String requestId) {
    intent.putExtra("action_result_type", requestType);
    intent.putExtra("request_id", requestId);
    return intent;
  }

  /**
   * Turns a failed request load into a host dialog. OK shows nothing, 403 offers a data refresh,
   * 404 reports an invalid request unless a rescind is pending, and every other HTTP or non-HTTP
   * error shows the generic message.
   */
  @Override
  protected void showError(Result result, FragmentCallbacks listener) {
    switch (result.getErrorType()) {
      case OK:
        break;
      case HTTP_ERROR:
        switch (result.getStatusCode()) {
          case HttpURLConnection.HTTP_FORBIDDEN:
            // 403 - forbidden. wrong permissions
            if (listener != null) {
              listener.onFragmentRequestSent(this, R.string.no_permissions,
                                             R.string.refresh_me_data, "employee_time_off_no_permissions");
            }
            break;
          case HttpURLConnection.HTTP_NOT_FOUND:
            // 404 - request is no longer valid
            if (!rescindPending && listener != null) {
              listener.onFragmentRequestSent(this, R.string.manager_request_not_valid_anymore,
                                             R.string.ok_failure, "employee_time_off_request_no_longer_valid");
            }
            break;
          default:
            if (listener != null) {
              listener.onFragmentRequestSent(this, R.string.generic_processing_request_message, R.string.ok_no_action,
                                             "employee_time_off_generic_processing");
            }
            break;
        }
        break;
      default:
        if (listener != null) {
          listener.onFragmentRequestSent(this, R.string.generic_processing_request_message, R.string.ok_no_action,
                                         "employee_time_off_generic_processing");
        }
        break;
    }
  }

  /**
   * Showing only prepares the tracker and does not start a load, since restoreState calls load.
   * Hiding releases the tracker and clears the request and its id.
   */
  public void setResultVisible(boolean visible, boolean immediate) {
    if (visible) {
      if (ownsRequestLoader) {
        if (requestTracker == null) {
          requestTracker = new QueryLoader(this, requestObserver);
        }
        else {
          requestTracker.setListener(requestObserver);
        }
      }
      // getView is null before onCreateView and after the view is destroyed, so the visibility
      // toggle is skipped then.
      if (getView() != null) {
        getView().findViewById(R.id.employee_action_result_fragment).setVisibility(View.VISIBLE);
      }
    }
    else {
      releaseTracker(immediate);
      if (getView() != null) {
        getView().findViewById(R.id.employee_action_result_fragment).setVisibility(View.GONE);
      }
    }
  }

  public String getRequestId() {
    return requestId;
  }

  /**
   * The id and type are always copied from the arguments. The loader is created and started only
   * while an activity is attached, because QueryLoader is built with this fragment.
   */
  public void restoreState(Bundle arguments) {
    if (arguments != null) {
      requestId = arguments.getString("request_id");
      requestType = arguments.getInt("action_result_type");
      if (getActivity() != null) {
        if (requestTracker == null) {
          requestTracker = new QueryLoader(this, requestObserver);
        }
        else {
          // An existing listener is left in place, and requestObserver is attached only when none
          // is set.
          if (!requestTracker.hasListener()) {
            requestTracker.setListener(requestObserver);
          }
        }
        // The owner flag is passed to the load, so a shared loader is treated differently from a
        // loader this fragment owns.
        requestTracker.load(requestId, ownsRequestLoader);
      }
    }
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  /**
   * Returns true when a rescind is started, not when it succeeds. The outcome arrives later in
   * handleRescindResult.
   */
  public boolean rescindRequest() {
    if (requestId == null || requestId.isEmpty()) {
      return false;
    }
    rescindPending = true;
    // 16 is the id of the rescind loader
    getLoaderManager().restartLoader(16, IdLoader.createArgs(requestId), rescindLoaderCallbacks);
    return true;
  }

  /**
   * Wires loader 16 to a TimeOffSyncLoader and routes its results into handleRescindResult.
   */
  private final androidx.loader.app.LoaderManager.LoaderCallbacks<Result> rescindLoaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<Result>() {
    @Override
    public TimeOffSyncLoader onCreateLoader(int id, Bundle args) {
      switch (id) {
        case 16:
          // Any id other than 16 gets no loader.
          return new TimeOffSyncLoader(getActivity(), args);
      }
      return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Result> loader, Result result) {
      switch (loader.getId()) {
        case 16:
          if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(EmployeeTimeOffDetailsFragment.class.getSimpleName() + "::mRescindRequestLoaderCallback::onLoadFinished");
          }
          handleRescindResult(result);
          break;
      }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Result> loader) {
      if (Log2.isLevelEnabled(Log.DEBUG)) {
        Log2.logTrace(EmployeeTimeOffDetailsFragment.class.getSimpleName() + "::mRescindRequestLoaderCallback::onLoaderReset");
      }
    }
  };

  /**
   * Maps a failed rescind to a message and an event name. For example, HTTP 409 with appCode 2607
   * gives the "already started" message, while HTTP 404 with an unlisted appCode keeps the default
   * "cannot rescind" message. OK sets the message to 0, which suppresses the dialog.
   */
  private void showRescindError(ResponseStatus error, int code, int appCode) {
    // unknown app codes keep the "cannot rescind" message
    int errorMessage = R.string.time_off_rescind_error_cannot_rescind;
    String logEvent = "employee_time_off_action_result_cannot_rescind";
    switch (error) {
      case OK:
        errorMessage = 0;
        logEvent = null;
        break;
      case HTTP_ERROR:
        if (Log2.isLevelEnabled(Log.ERROR)) {
          Log2.logVerbose(EmployeeTimeOffDetailsFragment.class.getSimpleName() + " - rescinding time off failed - http(" +
                     code + ") : appCode(" + appCode + ")");
        }
        // 403, 404 and 409 are matched, and any other HTTP code gets the generic message.
        switch (code) {
          case HttpURLConnection.HTTP_FORBIDDEN:
            errorMessage = R.string.time_off_rescind_error_employee_not_assigned_to_business_unit;
            logEvent = "employee_time_off_action_result_employee_not_assigned_to_business_unit";
            break;
          case HttpURLConnection.HTTP_NOT_FOUND:
            switch (appCode) {
              case 2603:
                errorMessage = R.string.time_off_rescind_error_request_does_not_exist;
                logEvent = "employee_time_off_action_result_does_not_exist";
                break;
              case 2604:
                errorMessage = R.string.time_off_rescind_error_belongs_to_other_user;
                logEvent = "employee_time_off_action_result_belongs_to_another_user";
                break;
              default:
                break;
            }
            break;
          case HttpURLConnection.HTTP_CONFLICT:
            switch (appCode) {
              case 2606:
                errorMessage = R.string.time_off_rescind_error_already_rejected;
                logEvent = "employee_time_off_action_result_already_rejected";
                break;
              case 2607:
                errorMessage = R.string.time_off_rescind_error_already_started;
                logEvent = "employee_time_off_action_result_already_started";
                break;
              default:
                break;
            }
            break;
          default:
            errorMessage = R.string.generic_processing_request_message;
            logEvent = "employee_time_off_action_result_generic_processing";
            break;
        }
        break;
      case NO_CONNECTIVITY:
        errorMessage = R.string.error_not_connected;
        logEvent = "employee_time_off_action_result_not_connected";
        break;
      default:
        errorMessage = R.string.generic_processing_request_message;
        logEvent = "employee_time_off_action_result_generic_processing";
        break;
    }

    // A message of 0 means no error, so no dialog is shown.
    if (dialogListener != null && errorMessage != 0) {
      dialogListener.onFragmentItemUpdated(this, errorMessage,
                                           R.string.ok, logEvent);
    }
  }

  /**
   * While the rescind is in progress the host is told through onFragmentCreated. A COMPLETE result
   * with no error goes to onFragmentStateSaved with null. A COMPLETE result carrying an error, or
   * an ERROR status, goes to showRescindError, and any other status is ignored.
   */
  private void handleRescindResult(Result result) {
    switch (result.getStatus()) {
      case IN_PROGRESS:
      case SERVER_LOAD_IN_PROGRESS:
        if (dialogListener != null) {
          dialogListener.onFragmentCreated(this);
        }
        break;
      case COMPLETE:
        switch (result.getErrorType()) {
          case OK:
            if (dialogListener != null) {
              dialogListener.onFragmentStateSaved(this, null);
            }
            break;
          default:
            showRescindError(result.getErrorType(), result.getStatusCode(),
                             result.getRetryCount());
            break;
        }
        break;
      case ERROR:
        showRescindError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
        break;
      default:
        break;
    }
  }

  /**
   * Fails at attach time with a ClassCastException that names the missing interface, instead of
   * failing at the first callback.
   */
  @Override
  public void onAttach(Context context) {
    try {
      employeeListener = (FragmentCallbacks)context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + String.valueOf(FragmentCallbacks.class));
    }
    try {
      dialogListener = (FragmentLifecycleListener)context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + String.valueOf(FragmentLifecycleListener.class));
    }
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A retained instance survives configuration changes, so the tracker and the loaded request
    // are kept across them.
    setRetainInstance(true);
    super.onCreate(savedInstanceState);
    // Phones offer the rescind as an options menu item, while tablets use the button set up in
    // onCreateView.
    if (!isTablet) {
      setHasOptionsMenu(true);
    }
  }

  /**
   * Only asks the host to show a confirmation. The rescind itself starts through rescindRequest.
   */
  private void confirmRescind() {
    if (dialogListener != null) {
      dialogListener.onFragmentActionSelected(this, R.string.time_off_remove_time_off_message,
                                              R.string.time_off_remove_time_off, R.string.close_button_text, "message_employee_time_off_rescind_confirm");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // At this point the item is added only if the request is already loaded and rescindable.
    // onPrepareOptionsMenu keeps it in sync later.
    if (canRescind() && !isTablet) {
      addRescindMenuItem(menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(TAG + " - onCreateView");
    }
    View v = inflater.inflate(R.layout.employee_shift_action_result_fragment, container, false);
    // On tablets the first layout button becomes the remove action, and updateButtons controls
    // whether it is shown.
    if (isTablet) {
      Button button1 = (Button)v.findViewById(R.id.button_1);
      button1.setText(R.string.remove);
      button1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (view instanceof Button) {
            confirmRescind();
          }
        }
      });
    }
    return v;
  }

  /**
   * Uses android.R.id.button2 as the item id, which onOptionsItemSelected and onPrepareOptionsMenu
   * look up. The title is set after the item is added with a null title.
   */
  private static void addRescindMenuItem(Menu menu) {
    MenuItem menuItem = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, (CharSequence)null);
    androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    menuItem.setTitle(R.string.remove);
  }

  @Override
  public void onDestroy() {
    releaseTracker(true);
    super.onDestroy();
  }

  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    if (attrs != null) {
      TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
      // Attribute index 2 of FragmentArguments decides loader ownership, and it is true when the
      // attribute is absent.
      ownsRequestLoader = styledAttrs.getBoolean(2, true);
      styledAttrs.recycle();
    }
    super.onInflate(context, attrs, savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.button2:
        confirmRescind();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    if (requestTracker != null) {
      // Invalidates the tracker on pause; the request data itself is left in place.
      requestTracker.invalidate();
    }
    super.onPause();
  }

  /**
   * Runs again after updateButtons calls supportInvalidateOptionsMenu, adding or removing the
   * remove item as canRescind changes.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem rescindItem = menu.findItem(android.R.id.button2);
    if (canRescind() && !isTablet) {
      if (rescindItem == null) {
        addRescindMenuItem(menu);
      }
    }
    else {
      if (rescindItem != null) {
        menu.removeItem(android.R.id.button2);
      }
    }
  }

  @Override
  public void onStart() {
    // Redraws once the view exists, which covers data that arrived while getView was still null.
    refreshView();
    super.onStart();
  }

  /**
   * Fills the view from timeOffRequest and requestType. It returns early when no request has been
   * loaded or there is no view yet.
   */
  private void refreshView() {
    if (timeOffRequest == null) {
      return;
    }
    View rootView = getView();
    if (rootView == null) {
      if (Log2.isLevelEnabled(Log.WARN)) {
        Log2.logFatal(TAG + "::refreshView - getView() is null");
      }
      return;
    }
    TimeZone timeZone = timeOffRequest.getTimeZone();
    String dateString = DateTimeFormats.formatDateRange(timeOffRequest.getStartDate(),
                                                        timeOffRequest.getEndDate(),
                                                        timeZone, false, false);
    TextView textView = (TextView)rootView.findViewById(R.id.action_result_info_area_text2);
    textView.setText(dateString);
    // Only an all-day, multi-day range shows the count badge with the value from
    // DateHelper.daysBetween. Every other day type hides the count area.
    DateHelper.DayType dayType = DateHelper.classifyDayRange(timeOffRequest.getStartDate(), timeOffRequest.getEndDate(),
                                                       timeZone);
    int numDays;
    switch (dayType) {
      case ALL_DAY_SINGLE_DAY:
        rootView.findViewById(R.id.days_number_area).setVisibility(View.GONE);
        break;
      case ALL_DAY_MULTIPLE_DAYS:
        numDays = DateHelper.daysBetween(timeOffRequest.getStartDate(),
                                         timeOffRequest.getEndDate(), timeZone);
        TextView badgeText = (TextView)rootView.findViewById(R.id.badge_area);
        // Formats the count with the default locale, so its digits follow the device settings.
        badgeText.setText(String.format(Locale.getDefault(), "%d", numDays));
        rootView.findViewById(R.id.days_number_area).setVisibility(View.VISIBLE);
        break;
      case PARTIAL_DAY_SINGLE_DAY:
        rootView.findViewById(R.id.days_number_area).setVisibility(View.GONE);
        break;
      case PARTIAL_DAY_MULTIPLE_DAYS:
        rootView.findViewById(R.id.days_number_area).setVisibility(View.GONE);
        break;
      default:
        break;
    }

    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(EmployeeTimeOffDetailsFragment.class.getSimpleName() + " - time off request type: " +
                 requestType);
    }
    TextView infoTextHeader = (TextView)rootView.findViewById(R.id.action_result_info_area_header);
    TextView infoText1 = (TextView)rootView.findViewById(R.id.action_result_info_area_text1);
    TextView infoText3 = (TextView)rootView.findViewById(R.id.action_result_info_area_text3);
    TextView commentHeader = (TextView)rootView.findViewById(R.id.action_result_comment_header);
    TextView commentText1 = (TextView)rootView.findViewById(R.id.action_result_comment_text);
    // The button or menu state is refreshed on every redraw, because canRescind depends on the
    // request that was just loaded.
    updateButtons();
    switch (requestType) {
      case 0: // approved
        // The extra approved text shows only while the time off is still in the future, which
        // matches the approved case of canRescind.
        if (timeOffRequest.getStartDate().after(new Date())) {
          infoText3.setText(R.string.time_off_action_result_approved_text);
          infoText3.setVisibility(View.VISIBLE);
        }
        else {
          infoText3.setText(R.string.empty_string);
          infoText3.setVisibility(View.GONE);
        }

        ((ImageView)rootView.findViewById(R.id.action_result_image)).setImageResource(R.drawable.time_off_approved_accepted);
        infoTextHeader.setText(R.string.time_off_action_result_accepted_header);
        String formatArg = getString(R.string.time_off_action_result_accepted_text);
        // The string resource is a format pattern whose argument is the business unit name.
        infoText1.setText(String.format(formatArg, timeOffRequest.getBusinessUnitName()));
        if (timeOffRequest.getManagerNote() != null &&
            !timeOffRequest.getManagerNote().isEmpty()) {
          commentHeader.setText(getString(R.string.manager_comment));
          commentHeader.setVisibility(View.VISIBLE);
          commentText1.setText(timeOffRequest.getManagerNote());
          commentText1.setVisibility(View.VISIBLE);
        }
        else {
          commentHeader.setVisibility(View.GONE);
          commentText1.setVisibility(View.GONE);
        }
        break;
      case 2: // pending
        infoText3.setText(R.string.time_off_action_result_pending_text1);
        infoText3.setVisibility(View.VISIBLE);
        ((ImageView)rootView.findViewById(R.id.action_result_image)).setImageResource(R.drawable.time_off_pending);
        infoTextHeader.setText(R.string.time_off_requested);
        // formatArg is declared in the approved case. All cases of a switch share one scope, so
        // this case can assign it.
        formatArg = getString(R.string.time_off_action_result_pending_text2);
        infoText1.setText(String.format(formatArg, timeOffRequest.getBusinessUnitName()));
        // A pending request shows the employee's own note, while the approved and denied cases
        // show the manager's note.
        if (timeOffRequest.getNote() != null && !timeOffRequest.getNote().isEmpty()) {
          commentHeader.setText(getString(R.string.shared_note));
          commentHeader.setVisibility(View.VISIBLE);
          commentText1.setText(timeOffRequest.getNote());
          commentText1.setVisibility(View.VISIBLE);
        }
        else {
          commentHeader.setVisibility(View.GONE);
          commentText1.setVisibility(View.GONE);
        }
        break;
      case 1: // denied
        ((ImageView)rootView.findViewById(R.id.action_result_image)).setImageResource(R.drawable.time_off_denied_declined);
        infoTextHeader.setText(R.string.action_result_requester_denied_header);
        formatArg = getString(R.string.time_off_action_result_denied_text);
        infoText1.setText(String.format(formatArg, timeOffRequest.getBusinessUnitName()));
        infoText3.setText(R.string.empty_string);
        infoText3.setVisibility(View.GONE);
        if (timeOffRequest.getManagerNote() != null &&
            !timeOffRequest.getManagerNote().isEmpty()) {
          commentHeader.setText(getString(R.string.manager_comment));
          commentHeader.setVisibility(View.VISIBLE);
          commentText1.setText(timeOffRequest.getManagerNote());
          commentText1.setVisibility(View.VISIBLE);
        }
        else {
          commentHeader.setVisibility(View.GONE);
          commentText1.setVisibility(View.GONE);
        }
        break;
      // For any other type the texts keep their previous values, but the root is still made
      // visible below.
      default:
        break;
    }
    // The root is made visible after a successful redraw, the same view that setResultVisible
    // toggles.
    rootView.findViewById(R.id.employee_action_result_fragment).setVisibility(View.VISIBLE);
  }

  /**
   * On tablets the button layout and button are shown only while a rescind is allowed. On phones
   * the options menu is invalidated so that onPrepareOptionsMenu checks canRescind again.
   */
  private void updateButtons() {
    // Buttons layout
    View rootView = getView();
    if (rootView == null) {
      return;
    }
    if (isTablet) {
      rootView.findViewById(R.id.buttons_layout).setVisibility(canRescind() ? View.VISIBLE : View.GONE);
      rootView.findViewById(R.id.button_1).setVisibility(canRescind() ? View.VISIBLE : View.GONE);
    }
    else {
      if (getActivity() != null) {
        getActivity().supportInvalidateOptionsMenu();
      }
    }
  }
}
