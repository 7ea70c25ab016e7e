/*
 * Shows the signed-in employee's roster as a scrollable table, with a date-range header per roster
 * group, a row per day, and location, job, shift and task rows inside each day. Data comes from a
 * headless ShiftOffersFragment2 found or added by tag in onStart. Its callbacks (addItem,
 * updateItem, removeItem) rebuild the whole table through populateSchedules. The shiftButtons and
 * shiftRows lists are filled together in addShiftRow, so one index addresses both. Each button's
 * ViewOptions tag drives lookups by roster id, the shift-details arguments and the confirmation
 * choices.
 */
package com.calrirel.android.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.roster3.RosterData;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.roster3.RosterGroup;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.ui.adapters.ShiftListAdapter.ViewOptions;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.loaders.ShiftOffersFragment2;
import com.calrirel.android.options.EmployeeScheduleOptionsPanel;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.PMScrollView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as click listener for every shift button and as the list-edit listener that receives
 * RosterData from the presenter.
 */
public class EmployeeScheduleFragment extends BaseCaptureFragment
    implements View.OnClickListener, ListEditListener<RosterData> {
  /**
   * The ids container inside the inflated layout, not the fragment's root view; every table and
   * empty-state lookup goes through it.
   */
  private LinearLayout container;
  /**
   * Holds the scroll view of the current table, and is null whenever no table is shown;
   * highlightRow and the scroll listener depend on it.
   */
  private PMScrollView scrollView;
  private TableLayout scheduleTable;
  /**
   * These three sizes stay 0 until the first addShiftRow after onResume measures them; all later
   * buttons reuse them.
   */
  private int parentMinWidth = 0;
  private int buttonMinWidth = 0;
  private int buttonMargin = 0;
  /**
   * Read once when the fragment is constructed, from application resources rather than the
   * fragment's context.
   */
  private final int bannerElevation = PmApplication.getInstance()
      .getResources().getInteger(R.integer.banner_elevation_over_button);
  /**
   * Parallel to shiftRows: addShiftRow appends to both at once, so shiftButtons[i] sits in
   * shiftRows[i].
   */
  private final ArrayList<Button> shiftButtons = new ArrayList<>();
  /**
   * Index into shiftRows of the highlighted row, or -1 when none; it is reset on every rebuild.
   */
  private int selectedIndex = -1;
  private final ArrayList<TableRow> shiftRows = new ArrayList<>();
  /**
   * Kept from onCreate so that table rebuilds triggered by presenter callbacks can inflate rows
   * outside onCreateView.
   */
  private LayoutInflater inflater;
  /**
   * Headless presenter fragment; it is set in onStart, and cleared either by completeCapture,
   * which also removes it, or by onDestroy.
   */
  private ShiftOffersFragment2 listPresenter;
  /**
   * Inflates the job layout attached to the row, then fills the job text view found inside that
   * row.
   */
  private static void addJobRow(
      final LayoutInflater inflater, final TableRow row, final CharSequence jobText) {
    if (inflater.inflate(R.layout.employee_schedules_row_job, row) == null) {
      return;
    }
    TextView jobTextView = row.findViewById(R.id.schedule_shift_job);
    jobTextView.setText(jobText);
  }

  private static void addLocationRow(
      final LayoutInflater inflater, final TableRow row, final CharSequence locationText) {
    if (inflater.inflate(R.layout.employee_schedules_row_location, row) == null) {
      return;
    }
    TextView locationTextView = row.findViewById(R.id.schedule_shift_location);
    locationTextView.setText(locationText);
  }

  /**
   * Adds a day row to the table and fills two labels in the given time zone: the day of the month
   * ("d") and the weekday ("EEE") upper-cased in the default locale. Returns the nested table
   * inside that row, where the day's entries go. It returns null if a view is missing, even though
   * the row was already added.
   */
  private static TableLayout addDayRow(
      final LayoutInflater inflater, final TableLayout parent, Date date, TimeZone tz) {
    final TableRow row =
        (TableRow) inflater.inflate(R.layout.employee_schedules_day_row, parent, false);
    if (row == null) {
      return null;
    }
    parent.addView(row);
    final TextView dateText = row.findViewById(R.id.schedule_shift_date);
    if (dateText == null) {
      return null;
    }
    SimpleDateFormat sdf = DateHelper.newDateFormat("d", tz);
    String dateStr = sdf.format(date);
    dateText.setText(dateStr);
    final TextView dayText = row.findViewById(R.id.schedule_shift_day);
    if (dayText == null) {
      return null;
    }
    sdf = DateHelper.newDateFormat("EEE", tz);
    final String dayStr = sdf.format(date).toUpperCase(Locale.getDefault());
    dayText.setText(dayStr);
    return row.findViewById(R.id.schedule_location_job_shift_table);
  }

  /**
   * Inflates without attaching so the cast to TableRow applies to the row itself, then adds it;
   * returns null when inflation yields nothing.
   */
  private static TableRow addRow(final LayoutInflater inflater, final TableLayout parent) {
    final TableRow row =
        (TableRow) inflater.inflate(R.layout.employee_schedules_row, parent, false);
    if (row == null) {
      return null;
    }
    parent.addView(row);
    return row;
  }

  /**
   * Builds the "start – end" header, joined by an en dash, using the date pattern from
   * DateTimeFormats in the group's time zone. The header is added only after both of its views are
   * found.
   */
  private static void addDateHeader(final LayoutInflater inflater,
                                    final TableLayout parent,
                                    final Date startDate,
                                    final Date endDate,
                                    final TimeZone tz) {
    final View header = inflater.inflate(R.layout.list_header, parent, false);
    if (header == null) {
      return;
    }
    final TextView labelView = header.findViewById(R.id.list_header_text);
    if (labelView == null) {
      return;
    }
    final SimpleDateFormat sdf =
        DateHelper.newDateFormat(DateTimeFormats.getDatePattern(false), tz);
    labelView.setText(sdf.format(startDate) + " \u2013 " +
        sdf.format(endDate));
    parent.addView(header);
  }

  private static void addSeparator(final LayoutInflater inflater, final TableRow parent) {
    inflater.inflate(R.layout.employee_schedules_horizontal_separator, parent);
  }

  /**
   * Renders one shift button into the row and registers the button and the row for index-based
   * lookup. The ViewOptions flags and the banner depend on ownership and offer state. Widths are
   * measured once on the first button.
   */
  private void addShiftRow(
      final LayoutInflater inflater, final TableRow parent, final RosterEntry rosterEntry,
      final TimeZone tz) {
    if (inflater.inflate(R.layout.employee_schedules_row_shift, parent) == null) {
      return;
    }
    // The row comes fresh from addRow and holds at most a job or dummy cell, so this lookup finds
    // the button just inflated.
    final Button shift = parent.findViewById(R.id.schedule_shift);
    if (shift == null) {
      return;
    }
    final ViewOptions viewOptions = new ViewOptions();
    // for scrolling
    shiftButtons.add(shift);
    shiftRows.add(parent);
    final TextView banner = parent.findViewById(R.id.banner_text);
    ViewUtils.setElevationPair(
        shift, banner, -1 /* shift resting elevation*/, bannerElevation);
    // For someone else's shift, enabled is true only when this user's acceptance awaits approval
    // ("requested"). Any other offer shows "available" with an indicator. Without an offer id the
    // banner is hidden.
    if (!rosterEntry.isMine) {
      // external shift option (enabled, value, selected, expanded)
      viewOptions.expanded = false;
      if (rosterEntry.offerId != null) {
        if (rosterEntry.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
          viewOptions.enabled = true;
          banner.setText(R.string.banner_requested);
          banner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          banner.setBackgroundResource(R.drawable.shift_banner_regular);
        } else {
          viewOptions.enabled = false;
          banner.setText(R.string.banner_available);
          banner.setCompoundDrawablesWithIntrinsicBounds(
              R.drawable.shift_available_indicator, 0, 0, 0);
          banner.setBackgroundResource(R.drawable.shift_banner_special);
        }
        banner.setVisibility(View.VISIBLE);
      } else {
        viewOptions.enabled = false;
        banner.setVisibility(View.GONE);
      }
      shift.setBackgroundResource(R.drawable.action_button_reversed);
      shift.setTextColor(ContextCompat.getColor(
          getContext(), R.color.action_button_normal));
    } else {
      // my shift option (enabled, value, selected, expanded)
      viewOptions.enabled = false;
      viewOptions.expanded = rosterEntry.offerFlag;
      if (rosterEntry.offerFlag) {
        banner.setText(R.string.banner_offered);
        banner.setBackgroundResource(R.drawable.shift_banner_regular);
        banner.setVisibility(View.VISIBLE);
      } else {
        banner.setVisibility(View.GONE);
      }
      banner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    // size calculations
    if (buttonMinWidth == 0) {
      buttonMinWidth = (int) measureButtonText(shift.getPaint()) + shift.getPaddingLeft() +
          shift.getPaddingRight();
      buttonMargin = shift.getPaddingLeft() * 2;
      parentMinWidth = buttonMinWidth + buttonMargin * 2;
    }
    shift.setMinimumWidth(buttonMinWidth);
    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
        shift.getLayoutParams();
    // Only the left margin changes; the cast requires the button's layout params to support
    // margins.
    params.setMargins(buttonMargin, params.topMargin, params.rightMargin, params.bottomMargin);
    final RelativeLayout buttonParent = (RelativeLayout) shift.getParent();
    if (buttonParent != null) {
      buttonParent.setMinimumWidth(parentMinWidth);
    }
    // earlyOutClose goes into formatShiftRange's noEarlyOut flag, so when it is true the end time
    // is replaced by the "tbd" string.
    shift.setText(formatShiftRange(
        rosterEntry.startDate, rosterEntry.endDate, tz, rosterEntry.earlyOutClose));
    // The tag is name = rosterId, value = offerId and selected = isMine. onClick, indexOfShift and
    // the two choose methods all read it back.
    viewOptions.name = rosterEntry.rosterId;
    viewOptions.value = rosterEntry.offerId;
    viewOptions.selected = rosterEntry.isMine;
    shift.setTag(viewOptions);
    shift.setOnClickListener(this);
  }

  /**
   * The tasks row is always built; the preference only sets its visibility, so
   * updateTasksVisibility can toggle it later without a rebuild.
   */
  private static void addTasksRow(
      final LayoutInflater inflater, final TableRow parent, final CharSequence taskText,
      boolean visible) {
    if (inflater.inflate(R.layout.employee_schedules_row_tasks, parent) == null) {
      return;
    }
    final TextView tasks = parent.findViewById(R.id.schedule_shift_tasks);
    tasks.setVisibility(visible ? View.VISIBLE : View.GONE);
    tasks.setText(taskText);
  }

  /**
   * While buttonMinWidth is 0, it measures a range formatted from one fixed sample date-time, used
   * as both start and end in UTC, with the button's paint; otherwise it returns the cached width.
   */
  private float measureButtonText(final Paint paint) {
    float minWidth;
    if (buttonMinWidth == 0) {
      final GregorianCalendar cal = new GregorianCalendar(2088, 11, 28, 12, 48);
      cal.setTimeZone(DateHelper.UTC);
      minWidth = paint.measureText(formatShiftRange(cal.getTime(), cal.getTime(), DateHelper.UTC, false));
    } else {
      minWidth = buttonMinWidth;
    }
    return minWidth;
  }

  /**
   * Inflates the no-items layout into the ids container. startupState true shows the error text;
   * false shows the "no schedules yet" text.
   */
  private void showEmptyState(boolean startupState) {
    final ViewGroup container = this.container.findViewById(
        R.id.employee_schedule_fragment_ids_container);
    if (container == null) {
      return;
    }
    if (inflater.inflate(R.layout.no_list_items, container) == null) {
      return;
    }
    final View noItemsNode = container.findViewById(R.id.no_items_layout);
    noItemsNode.setVisibility(View.VISIBLE);
    if (!startupState) {
      final TextView noContentsView = container.findViewById(R.id.no_items_text_view);
      noContentsView.setText(getString(R.string.no_schedules_yet));
    } else {
      final TextView noContentsView = container.findViewById(R.id.no_items_text_view);
      noContentsView.setText(getString(R.string.no_schedules_because_error));
    }
  }

  /**
   * The old table's shift buttons stop reporting clicks to this fragment before they are dropped.
   */
  private void resetSchedules() {
    for (Button button : shiftButtons) {
      button.setOnClickListener(null);
    }
  }

  /**
   * Tears down the old table and rebuilds it from the groups; the order of steps matters because
   * the button lists are cleared before any new button is registered.
   */
  @SuppressLint("CutPasteId")
  private void populateSchedules(
      final Collection<RosterGroup> schedules, boolean startupLoad) {
    // Listeners, the selection and both lists are cleared first, so no stale index or button
    // survives into the new table.
    resetSchedules();
    selectedIndex = -1;
    shiftButtons.clear();
    shiftRows.clear();
    final boolean showTasks = PmPreferences.getBooleanPref(
        PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_TASKS);
    boolean contentAvailable = schedules != null && !schedules.isEmpty();
    PMScrollView scrollView = this.container.findViewById(R.id.schedule_scrollview);
    boolean noContentsShown = false;
    // If no table is attached, an empty-state view may be showing. It is kept when there is still
    // no content, which stops it from being inflated twice, and removed when content has arrived.
    // Otherwise the old scroll view is removed.
    if (scrollView == null || scrollView.getParent() == null) {
      final View noItemsLayout = this.container.findViewById(R.id.no_items_layout);
      if (noItemsLayout != null && noItemsLayout.getParent() != null) {
        if (!contentAvailable) {
          noContentsShown = true;
        } else {
          final ViewGroup parent = (ViewGroup) noItemsLayout.getParent();
          parent.removeView(noItemsLayout);
        }
      }
    } else {
      final ViewGroup parent = (ViewGroup) scrollView.getParent();
      parent.removeView(scrollView);
    }
    this.scrollView = null;
    scheduleTable = null;
    // An empty list from removeItem (startupLoad true) leaves the area blank. Other callers get
    // the empty state, showing the error text while the repository is not filled.
    if (!contentAvailable) {
      if (!startupLoad && !noContentsShown) {
        showEmptyState(!RosterRepository.getInstance().isFilled());
      }
      return;
    }
    // add the scrollable schedule table
    final ViewGroup container = this.container.findViewById(
        R.id.employee_schedule_fragment_ids_container);
    if (container == null) {
      return;
    }
    if (inflater.inflate(R.layout.employee_schedules_scrollview, container) == null) {
      return;
    }
    // The scroll listener must be set on each newly inflated scroll view, because the previous one
    // was removed above.
    this.scrollView = this.container.findViewById(R.id.schedule_scrollview);
    this.scrollView.setScrollListener(scrollListener);
    scheduleTable = this.container.findViewById(R.id.schedule_table);
    if (scheduleTable == null) {
      return;
    }
    // Location header rows are emitted only when the session has several primary units.
    final boolean sortByWorkUnit = PmApplication.getSessionData()
            .hasMultiplePrimary;
    // loop through schedules
    String nextUnit = null;
    String nextJob = null;
    TableLayout scheduleTableForDay = null;
    for (final RosterGroup rosterGroup : schedules) {
      addDateHeader(inflater, scheduleTable, rosterGroup.startDate, rosterGroup.endDate, rosterGroup.timeZone);
      // A group with no entries still gets its header, followed by a "not scheduled" row.
      if (rosterGroup.entries.isEmpty()) {
        inflater.inflate(R.layout.employee_schedules_not_scheduled, scheduleTable);
        continue;
      }
      RosterEntry dayEntry = null;
      for (RosterEntry rosterEntry : rosterGroup.entries) {
        // dayEntry starts as null in each group. Whenever isSameDay reports a different day, a new
        // day row and delimiter begin, and entries then go into that day's nested table.
        if (!rosterEntry.isSameDay(dayEntry)) {
          scheduleTableForDay =
              addDayRow(inflater, scheduleTable, rosterEntry.startDate, rosterEntry.businessUnit.timeZone);
          inflater.inflate(R.layout.horizontal_delimiter, scheduleTable, true);
          nextUnit = null;
          nextJob = null;
          dayEntry = rosterEntry;
        }
        // Trace with work-unit sorting and entries A/X, A/X, A/Y on one day. Row1 gets location A.
        // Row2 gets job X and shift 1. Row3 gets a dummy cell and shift 2. Row4 gets a separator.
        // Row5 gets job Y and shift 3.
        TableRow headerRow = addRow(inflater, scheduleTableForDay);
        if (sortByWorkUnit &&
            (!rosterEntry.businessUnit.businessUnitName.equals(nextUnit))) {
          if (nextUnit != null) {
            addSeparator(inflater, headerRow);
            headerRow = addRow(inflater, scheduleTableForDay);
          }
          addLocationRow(inflater, headerRow, rosterEntry.businessUnit.businessUnitName);
          headerRow = addRow(inflater, scheduleTableForDay);
          nextUnit = rosterEntry.businessUnit.businessUnitName;
          nextJob = null;
        }
        if (!rosterEntry.jobTitle.equals(nextJob)) {
          if (nextJob != null) {
            addSeparator(inflater, headerRow);
            headerRow = addRow(inflater, scheduleTableForDay);
          }
          addJobRow(inflater, headerRow, rosterEntry.jobTitle);
          nextJob = rosterEntry.jobTitle;
        } else {
          // When the job repeats, a dummy layout takes the job cell's place before the shift.
          inflater.inflate(R.layout.employee_schedules_row_dummy, headerRow);
        }
        addShiftRow(inflater, headerRow, rosterEntry, rosterEntry.businessUnit.timeZone);
        // A tasks row exists only for entries whose tasks are non-null; its visibility follows the
        // preference.
        if (rosterEntry.tasks != null) {
          final TableRow tasksRow = addRow(inflater, scheduleTableForDay);
          addTasksRow(inflater, tasksRow, rosterEntry.tasks, showTasks);
        }
      }
    }
  }

  /**
   * Returns an empty Bundle when there are no buttons or the first tag is not ViewOptions; the two
   * flags are the inverse of isTablet.
   */
  private Bundle buildFirstShiftArguments() {
    Bundle args = new Bundle();
    if (shiftButtons != null && !shiftButtons.isEmpty()) {
      Object tag = shiftButtons.get(0).getTag();
      if (tag instanceof ViewOptions) {
        final ViewOptions viewOptions = (ViewOptions) tag;
        final String shiftName = viewOptions.name;
        final String shiftValue = viewOptions.value;
        args = EmployeeShiftDetailsFragment.createArguments(
            shiftName, shiftValue, !isTablet, !isTablet);
      }
    }
    return args;
  }

  /**
   * Matches the roster id case-insensitively and the first match wins; with no match the Bundle
   * stays empty.
   */
  private Bundle buildShiftArguments(final String openShiftKey) {
    Bundle args = new Bundle();
    if (shiftButtons != null) {
      int size = shiftButtons.size();
      for (int i = 0; i < size; i++) {
        Object tag = shiftButtons.get(i).getTag();
        if (tag instanceof ViewOptions) {
          ViewOptions viewOptions = (ViewOptions) tag;
          if (viewOptions.name.compareToIgnoreCase(openShiftKey) == 0) {
            final String shiftName = viewOptions.name;
            final String shiftValue = viewOptions.value;
            args = EmployeeShiftDetailsFragment.createArguments(
                shiftName, shiftValue, !isTablet, !isTablet);
            break;
          }
        }
      }
    }
    return args;
  }

  /**
   * The result indexes both shiftButtons and shiftRows; -1 means a null key or no match. Example:
   * key "ab" matches a button named "AB".
   */
  private int indexOfShift(final String naturalKey) {
    if (shiftButtons != null && naturalKey != null) {
      int size = shiftButtons.size();
      for (int i = 0; i < size; i++) {
        Object tag = shiftButtons.get(i).getTag();
        if (tag instanceof ViewOptions) {
          ViewOptions viewOptions = (ViewOptions) tag;
          if (viewOptions.name != null &&
              viewOptions.name.compareToIgnoreCase(naturalKey) == 0) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Opens only when there is at least one shift. With none it returns false, and nothing is
   * highlighted or opened.
   */
  private boolean openFirstShift(boolean replaceBackHistory, boolean refresh) {
    if (shiftButtons != null && !shiftButtons.isEmpty()) {
      highlightRow(0);
      listener.onFragmentViewCreated(
          null, this, buildFirstShiftArguments(),
          replaceBackHistory, refresh);
      return true;
    }
    return false;
  }

  /**
   * Compares by identity. A button that is not in the list is ignored, and reselecting the
   * highlighted row does nothing.
   */
  private void selectButton(final Button button) {
    for (int i = 0; i < shiftButtons.size(); i++) {
      if (shiftButtons.get(i) == button) {
        // do not reset selected row
        if (i != selectedIndex) {
          highlightRow(i);
        }
        break;
      }
    }
  }

  /**
   * Uses the activity's time pattern in the given zone. When the flag is true, the end is the
   * "tbd" string instead of a formatted end time.
   */
  private String formatShiftRange(Date startDate, Date endDate, TimeZone tz, boolean noEarlyOut) {
    final SimpleDateFormat sdf = DateHelper.newDateFormat(DateTimeFormats.getTimePattern(getActivity()), tz);
    if (noEarlyOut) {
      return sdf.format(startDate) + " \u2013 " +
          getResources().getString(R.string.tbd);
    } else {
      return sdf.format(startDate) + " \u2013 " +
          sdf.format(endDate);
    }
  }

  /**
   * Restores the previous row's background, colours the new row, and asks the scroll view to focus
   * the button.
   */
  private void highlightRow(int rowIndex) {
    // reset previous color
    if (selectedIndex != -1) {
      shiftRows.get(selectedIndex).setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.container_background));
    }
    // highlight row
    selectedIndex = rowIndex;
    final TableRow tableRow = shiftRows.get(rowIndex);
    tableRow.setBackgroundColor(
        ContextCompat.getColor(getContext(), R.color.selector));
    if (scrollView != null && scheduleTable != null) {
      final Button button = shiftButtons.get(rowIndex);
      scrollView.requestChildFocus(scheduleTable, button);
      // Posted so it runs after layout. getLocalVisibleRect returns false only when no part of the
      // button is visible, and then the view scrolls smoothly to the button's y position in the
      // window.
      scrollView.post(new Runnable() {
        @Override
        public void run() {
          Rect r = new Rect();
          EmployeeScheduleFragment.this.scrollView.getHitRect(r);
          if (!button.getLocalVisibleRect(r)) {
            final int[] loc = new int[2];
            button.getLocationInWindow(loc);
            EmployeeScheduleFragment.this.scrollView.smoothScrollTo(0, loc[1]);
          }
        }
      });
    }
  }

  /** Sets up the Options Panel on demand */
  @Override
  protected void onOptionsClicked(final View anchor) {
    // The panel is created and shown only on the first click; later clicks go straight to the
    // superclass.
    if (optionsMenu == null) {
      optionsMenu = new EmployeeScheduleOptionsPanel(getActivity(), this);
      optionsMenu.setAnchorAndShow(anchor, getActivity().getWindow());
    }
    super.onOptionsClicked(anchor);
  }

  @Override
  protected void onRefreshTick() {
    setRefreshing(false);
  }

  @Override
  public Date getRefreshDate() {
    return RosterRepository.getInstance().getLastUpdate();
  }

  /**
   * Rebinds this fragment without an immediate load, then loads with the given refresh flag;
   * startCapture, stopCapture and onRefreshTick all route through here.
   */
  @Override
  public void setRefreshing(boolean refreshing) {
    if (listPresenter != null) {
      listPresenter.setListenerWithLoad(this, false);
      listPresenter.loadData(refreshing, false);
    }
  }

  /**
   * Returns Yes for a null entry and No when its shift is not in the table. It returns
   * YesIfOnConfirmation when the entry no longer matches the button's tag. For a shift shown as
   * mine: not mine anymore, or shown offered but no longer flagged. For one shown with an offer:
   * the offer id is gone, or it was shown pending and the status changed. For a plain shift: an
   * offer id appeared.
   */
  @Override
  public ConfirmationChoice chooseNoteAction(final RosterEntry refEntry) {
    if (refEntry == null) {
      return ConfirmationChoice.Yes;
    }
    final int idx = indexOfShift(refEntry.rosterId);
    if (idx == -1) {
      return ConfirmationChoice.No;
    }
    ConfirmationChoice verifyNeeded = ConfirmationChoice.Yes;
    if (shiftButtons != null && shiftButtons.size() > idx) {
      final ViewOptions vo = (ViewOptions)
          shiftButtons.get(idx).getTag();
      if (vo.selected) {
        if (!refEntry.isMine ||
            (vo.expanded && !refEntry.offerFlag)) {
          verifyNeeded = ConfirmationChoice.YesIfOnConfirmation;
        }
      } else if (vo.value != null) {
        if (refEntry.offerId == null ||
            (vo.enabled && refEntry.offerStatus !=
                ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL)) {
          verifyNeeded = ConfirmationChoice.YesIfOnConfirmation;
        }
      } else {
        if (refEntry.offerId != null) {
          verifyNeeded = ConfirmationChoice.YesIfOnConfirmation;
        }
      }
    }
    return verifyNeeded;
  }

  /**
   * Same lookup keyed by openShiftKey. A shift shown as mine always needs confirmation. One shown
   * with an offer needs it only if shown pending and the offer's status differs. A plain one needs
   * it when the offer has a selector id.
   */
  @Override
  public ConfirmationChoice chooseGroupAction(final ShiftOffer offer) {
    if (offer == null) {
      return ConfirmationChoice.Yes;
    }
    int idx = indexOfShift(offer.openShiftKey);
    if (idx == -1) {
      return ConfirmationChoice.No;
    }
    ConfirmationChoice verifyNeeded = ConfirmationChoice.Yes;
    if (shiftButtons != null && shiftButtons.size() > idx) {
      final ViewOptions vo = (ViewOptions)
          shiftButtons.get(idx).getTag();
      if (vo.selected) {
        verifyNeeded = ConfirmationChoice.YesIfOnConfirmation;
      } else {
        if (vo.value != null) {
          if (vo.enabled && offer.myStatus !=
              ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
            verifyNeeded = ConfirmationChoice.YesIfOnConfirmation;
          }
        } else {
          if (offer.getSelectorId() != null) {
            verifyNeeded = ConfirmationChoice.YesIfOnConfirmation;
          }
        }
      }
    }
    return verifyNeeded;
  }

  @Override
  public void startCapture() {
    setRefreshing(true);
  }

  @Override
  public void stopCapture() {
    setRefreshing(false);
  }

  /**
   * Detaches listeners in both directions, removes the presenter fragment, and drops the reference
   * so the next onStart adds a fresh one.
   */
  @Override
  public void completeCapture() {
    setListener(null);
    if (listPresenter != null) {
      listPresenter.setListener(null);
      listPresenter.clearListener();
      final FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.remove(listPresenter);
      ft.commit();
      listPresenter = null;
    }
  }

  /**
   * An unknown id falls back to the first shift with back history replaced. The result is false
   * only when the table has no shifts; a found id returns true even without a listener.
   */
  @Override
  public boolean onFileSelected(final String rosterId, boolean replaceBackHistory,
                                boolean clearStack) {
    boolean success = true;
    int idx = indexOfShift(rosterId);
    if (idx == -1) {
      success = openFirstShift(true, clearStack);
    } else {
      highlightRow(idx);
      if (listener != null) {
        listener.onFragmentViewCreated(null, EmployeeScheduleFragment.this,
            buildShiftArguments(rosterId), replaceBackHistory, clearStack);
      }
    }
    return success;
  }

  /**
   * Rebuilding with an empty list and startupLoad false shows the empty state, unless the fragment
   * is being removed or is detached.
   */
  @Override
  public void clear() {
    if (!(isRemoving() || isDetached())) {
      populateSchedules(Collections.emptyList(), false);
    }
  }

  /**
   * Marks the error view visible and still shows whatever items the model carries. An HTTP status
   * of exactly 403 selects the no-permissions message; every other value gets the generic one.
   */
  @Override
  public void updateItem(RosterData model) {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(EmployeeScheduleFragment.class.getSimpleName() + "::" +
          "dataLoadError");
    }
    setLastRefreshErrorVisible(true);
    populateSchedules(model.getItems(), false);
    if (listener != null) {
      if (model.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
        listener.onFragmentRequestSent(this, R.string.no_permissions, R.string.refresh_me_data,
            "employee_schedule_no_permissions");
      } else {
        listener.onFragmentRequestSent(this, -1, R.string.ok_no_action,
            "employee_schedule_generic_processing");
      }
    }
  }

  /**
   * On a successful load, hides the error marker, rebuilds, and reports the data source to the
   * listener.
   */
  @Override
  public void addItem(RosterData model) {
    setLastRefreshErrorVisible(false);
    populateSchedules(model.getItems(), false);
    if (listener != null) {
      listener.onFragmentDataLoaded(this, model.getSource());
    }
  }

  /**
   * Passes startupLoad true so an empty list leaves no empty-state view. It reports true while a
   * server load is in progress.
   */
  @Override
  public void removeItem(RosterData model) {
    populateSchedules(model.getItems(), true);
    if (listener != null) {
      listener.onFragmentVisibilityChanged(
          this, model.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
    }
  }

  @Override
  public void onClick(View v) {
    // Only buttons are handled, and only while attached to an activity with a listener. Tablets
    // also highlight the row; phones open details without selection.
    if (v instanceof Button && getActivity() != null && listener != null) {
      Button button = (Button) v;
      if (isTablet) {
        selectButton(button);
      }
      final String shiftName = ((ViewOptions) button.getTag()).name;
      final String shiftValue = ((ViewOptions) button.getTag()).value;
      final Bundle arguments = EmployeeShiftDetailsFragment.createArguments(
          shiftName, shiftValue, !isTablet, !isTablet);
      listener.onFragmentViewCreated(v, this, arguments, true, true);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inflater = getLayoutInflater(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View view =
        inflater.inflate(R.layout.employee_schedules_fragment, container, false);
    // Keeps the ids container, not the root view, as the base for all later lookups.
    this.container = (LinearLayout) view.findViewById(
        R.id.employee_schedule_fragment_ids_container);
    setupOptionsButton(view);
    return view;
  }

  @Override
  public void onDestroy() {
    // Clears the presenter's listener but leaves the fragment in the manager, unlike
    // completeCapture.
    setListener(null);
    if (listPresenter != null) {
      if (Log2.isLevelEnabled(Log.DEBUG)) {
        Log2.logTrace(EmployeeScheduleFragment.class.getSimpleName() + "::" +
            "onDestroy - prepareShutdown was not called. It is ok if this is on " +
            "activity shutdown");
      }
      listPresenter.setListener(null);
      listPresenter = null;
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // re-compute
    buttonMinWidth = 0;
  }

  @Override
  public void onStart() {
    super.onStart();
    final View contents = getView();
    setupLastRefresh(contents);
    // link list presenter
    final FragmentManager fm = getFragmentManager();
    // Looked up by tag so an existing presenter is reused across fragment recreation. A new one is
    // bound without loading, and the first load comes from the posted refreshRunnable.
    listPresenter = (ShiftOffersFragment2) fm.findFragmentByTag(
        "employee_schedule_list_presenter");
    if (listPresenter == null) {
      listPresenter = new ShiftOffersFragment2();
      listPresenter.setListenerWithLoad(this, false);
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(listPresenter, "employee_schedule_list_presenter");
      ft.commit();
      getHandler().post(refreshRunnable);
    } else {
      listPresenter.setListener(this);
    }
  }

  @Override
  public void onStop() {
    // Unbinding here keeps presenter callbacks from reaching a stopped fragment; onStart rebinds.
    if (listPresenter != null) {
      listPresenter.setListener(null);
    }
    super.onStop();
  }

  /**
   * Rebinds and reloads with the second load flag set to true.
   */
  public void reattachPresenter() {
    if (listPresenter != null) {
      // rebind
      listPresenter.setListener(this);
      listPresenter.loadData(false, true);
    }
  }

  @Override
  public void setSection(SectionController.HomeSection homeSection) {
    super.setSection(homeSection);
    // An open options panel is dismissed before the section change is reported.
    if (optionsMenu != null
            && optionsMenu.isShowing()) {
      optionsMenu.dismiss();
    }
    if (listener != null) {
      listener.onFragmentSectionChanged(this, homeSection);
    }
  }

  @Override
  public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
    super.setDisplayOption(displayOption);
    // ShowTasks toggles task rows in place; any other option reloads through the presenter.
    if (displayOption == SectionController.SectionDisplayOption.ShowTasks) {
      updateTasksVisibility();
    } else {
      reattachPresenter();
    }
  }

  /**
   * Walks every tasks view under the container and applies the current preference, with no table
   * rebuild.
   */
  public void updateTasksVisibility() {
    ArrayList<View> views = BaseActivity.findChildrenById(container,
        R.id.schedule_shift_tasks);
    boolean contentVisible = PmPreferences.getBooleanPref(
        PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_TASKS);
    for (View view : views) {
      view.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Reports to the listener whether the table is scrolled to the very top (t == 0).
   */
  private final PMScrollView.ScrollListener scrollListener = new PMScrollView.ScrollListener() {
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
      if (listener != null) {
        listener.onFragmentHiddenChanged(EmployeeScheduleFragment.this, t == 0);
      }
    }
  };
}
