/*
 * Shows I9 case records as RecyclerView rows, with header rows showing an initial when the list is
 * sorted by first or last name. Header rows are null entries in the display list, and case rows
 * are CaseItem wrappers made by createRow. The constructor reads strings and colours once, then
 * loads the sort order from preferences before building and publishing rows. buildRows reloads the
 * sort order and recomputes today's UTC midnight before delegating, so grouping and overdue checks
 * use current values. Binding picks the status text, colours and due-date visibility for one of
 * three cases: active E-Verify, overdue or upcoming.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.i9.I9Record;
import com.calrirel.android.i9.I9Status;
import com.calrirel.android.i9.I9StatusListLoader.SortOrder;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DueCaseAdapter extends SectionedListAdapter<I9Record, DueCaseAdapter.BaseViewHolder> {
   ////////////////////////////////////////////////////////////////////////////
   // Constants

   private enum RowType {
      /**
       * Ordinals act as RecyclerView view types (Header 0, Item 1); getItemViewType and
       * onCreateViewHolder both use ordinal(), so they stay consistent if constants are reordered.
       */
      Header,
      Item
   }

   ////////////////////////////////////////////////////////////////////////////
   // BaseViewHolder

   public static class BaseViewHolder extends RecyclerView.ViewHolder {

      public BaseViewHolder(View itemView) {
         super(itemView);
      }

   }

   ////////////////////////////////////////////////////////////////////////////
   // HeaderViewHolder

   public static class HeaderViewHolder extends BaseViewHolder {
      public final TextView headerTextView;

      public HeaderViewHolder(final View itemView) {
         super(itemView);
         // Setting a click listener on the header text makes that view clickable, so taps on it
         // are consumed there while the row itself stays non-clickable.
         itemView.setClickable(false);
         headerTextView = (TextView) itemView.findViewById(R.id.list_header_text);
         headerTextView.setOnClickListener(NO_OP_LISTENER);
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   // CaseViewHolder

   public static class CaseViewHolder extends BaseViewHolder {
      public final TextView nameView;
      public final TextView statusView;
      public final TextView dueDateView;

      public CaseViewHolder(View itemView) {
         super(itemView);
         itemView.setClickable(true);
         nameView = (TextView) itemView.findViewById(R.id.name);
         statusView = (TextView) itemView.findViewById(R.id.status);
         dueDateView = (TextView) itemView.findViewById(R.id.due_date);
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   // CaseItem

   public static class CaseItem extends OptionalText {
      public I9Record caseRecord;

      @Override
      public String getTitle() {
         // With no record, the title is null and the display text falls back to the base class;
         // otherwise the display text is the personId, which onBindViewHolder also uses as the
         // transition name.
         return caseRecord != null ? caseRecord.entityId : null;
      }

      @Override
      public String getDisplayText() {
         return caseRecord != null ? caseRecord.personId : super.getDisplayText();
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   // fields

   private final int primaryTextColor;
   private final int negativeColor;

   private final String yesterdayText;
   private final String todayText;
   private final String tomorrowText;
   private final String dueOnHardDateText;
   private final String ssnNeededText;
   private final String reverificationDueText;

   private final String waitingEmployeeText;
   private final String waitingEmployerText;
   private final String waitingAuditorText;
   private final String updateWorkDocsText;
   private final String activeEVerifyText;

   private final String overdueFormat;
   private final String upcomingFormat;

   /**
    * Midnight UTC of the current day, reset on every buildRows; isOverdue and both due-date
    * formatting calls compare against it.
    */
   private Date today;
   /**
    * Read from preferences; drives usesSeparators, isSameGroup and firstLetter.
    */
   private SortOrder sortMode;

   private static final View.OnClickListener NO_OP_LISTENER = new NoOpClickListener();

   ////////////////////////////////////////////////////////////////////////////
   // methods

   public DueCaseAdapter(Context context,
                         List<I9Record> items,
                         ListItemActionListener listener,
                         String defaultSearchHint,
                         Bundle savedState) {
      super(context, items, listener, defaultSearchHint, savedState);

      Resources res = PmApplication.getInstance().getResources();

      overdueFormat = res.getString(R.string.overdue_i9);
      upcomingFormat = res.getString(R.string.upcoming_i9);

      Locale loc = Locale.getDefault();
      // These labels are lower-cased with the default locale because statusText joins them with ",
      // " and the result is inserted into the overdue or upcoming format; activeEVerifyText is
      // shown on its own and keeps its case.
      waitingEmployeeText = res.getString(R.string.waiting_for_employee).toLowerCase(loc);
      waitingEmployerText = res.getString(R.string.waiting_for_employer).toLowerCase(loc);
      waitingAuditorText = res.getString(R.string.waiting_for_auditor).toLowerCase(loc);
      updateWorkDocsText = res.getString(R.string.update_work_docs).toLowerCase(loc);
      activeEVerifyText = res.getString(R.string.active_eVerify_long);
      ssnNeededText = res.getString(R.string.ssn_needed).toLowerCase(loc);
      reverificationDueText = res.getString(R.string.reverification_due).toLowerCase(loc);

      primaryTextColor = ContextCompat.getColor(context, R.color.text_color_dark);
      negativeColor = ContextCompat.getColor(context, R.color.negative);

      yesterdayText = res.getString(R.string.yesterday);
      todayText = res.getString(R.string.today);
      tomorrowText = res.getString(R.string.tomorrow);
      dueOnHardDateText = res.getString(R.string.due_on_hard_date);

      // The sort mode must be known before rows are built, since grouping and separators depend on
      // it.
      loadSortMode();

      List<? extends OptionalText> displayItems = rebuildRows(true);
      publishDisplayItems(displayItems);
   }

   /**
    * Checks statuses in priority order, and only the first matching branch applies. For example,
    * {WAITING_FOR_EMPLOYER, EXPIRING_WORK_DOCUMENTATION, REVERIFICATION_DUE} gives
    * waitingEmployerText + ", " + updateWorkDocsText + ", " + reverificationDueText.
    * WAITING_FOR_SSN is appended only after the employee wait, or used alone as the last fallback.
    * A null record or no matching status gives "".
    */
   private String statusText(I9Record caseItem) {
      String statusText = "";
      if (caseItem != null) {
         if (caseItem.statuses.contains(I9Status.WAITING_FOR_EMPLOYEE)) {
            statusText = waitingEmployeeText;
            if (caseItem.statuses.contains(I9Status.WAITING_FOR_SSN)) {
               statusText = statusText + ", " + ssnNeededText;
            }
         } else if (caseItem.statuses.contains(I9Status.WAITING_FOR_EMPLOYER)) {
            statusText = waitingEmployerText;
            if (caseItem.statuses.contains(I9Status.EXPIRING_WORK_DOCUMENTATION)) {
               statusText = statusText + ", " + updateWorkDocsText;
            }
            if (caseItem.statuses.contains(I9Status.REVERIFICATION_DUE)) {
               statusText = statusText + ", " + reverificationDueText;
            }
         } else if (caseItem.statuses.contains(I9Status.WAITING_FOR_AUDITOR)) {
            statusText = waitingAuditorText;
         } else if (caseItem.statuses.contains(I9Status.EXPIRING_WORK_DOCUMENTATION)) {
            statusText = updateWorkDocsText;
         } else if (caseItem.statuses.contains(I9Status.WAITING_FOR_SSN)) {
            statusText = ssnNeededText;
         }
      }
      return statusText;
   }

   @SuppressLint("DefaultLocale")
   private Character firstLetter(I9Record caseItem) {
      // '\0' is returned for sort modes other than the two name sorts. Under a name sort, that
      // name must be non-empty, because charAt(0) throws on an empty string.
      Character firstLetter = '\0';
      if (sortMode == SortOrder.BY_FIRST_NAME) {
         firstLetter = caseItem.firstName.charAt(0);
      } else if (sortMode == SortOrder.BY_LAST_NAME) {
         firstLetter = caseItem.lastName.charAt(0);
      }
      // Only letters are upper-cased, so a digit or symbol initial is returned unchanged.
      return Character.isLetter(firstLetter) ? Character.toUpperCase(firstLetter) : firstLetter;
   }

   @Override
   public int firstItemIndex() {
      // Returns the index of the first non-null entry, skipping leading header rows, or -1 when
      // the list is null or holds only headers.
      if (getDisplayItems() != null) {
         for (int i = 0; i < getDisplayItems().size(); i++) {
            OptionalText item = getDisplayItems().get(i);
            if (item != null) {
               return i;
            }
         }
      }
      return -1;
   }

   @Override
   protected void fillSearchFields(OptionalText item, String[] keys) {
      // Fills the two slots that searchFieldCount declares; header rows are null, fail the
      // instanceof check, and leave keys untouched.
      if (item instanceof CaseItem) {
         CaseItem caseItem = (CaseItem)item;
         keys[0] = caseItem.caseRecord.firstName.toLowerCase(Locale.getDefault());
         keys[1] = caseItem.caseRecord.lastName.toLowerCase(Locale.getDefault());
      }
   }

   @Override
   protected boolean hasItemWithId(String entityId) {
      // Scans getSourceItems rather than the display rows, comparing each record's selector id;
      // each id must be non-null, because equals is called on it.
      List<I9Record> items = getSourceItems();
      if (items != null) {
         for (I9Record item : items) {
            String id = item.getSelectorId();
            if (id.equals(entityId)) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   protected boolean usesSeparators() {
      // Only name sorts get separators; both complete-by-date sorts produce none.
      return sortMode == SortOrder.BY_FIRST_NAME
            || sortMode == SortOrder.BY_LAST_NAME;
   }

   private boolean isOverdue(I9Record caseItem) {
      // Active E-Verify cases are never overdue. Because after() is strict, a due date equal to
      // today's midnight is not overdue, while yesterday's midnight is.
      return (I9Status.ACTIVE_E_VERIFY_CASE.getMask() & I9Status.toMask(caseItem.statuses)) == 0 && today.after(caseItem.completeByDate);
   }

   /**
    * Every branch sets the text, colour and visibility it uses, because recycled views keep values
    * from their previous row.
    */
   private void bindDueStatus(TextView statusView, TextView dueDateView, I9Record caseItem) {
      if ((I9Status.ACTIVE_E_VERIFY_CASE.getMask() & I9Status.toMask(caseItem.statuses)) != 0) {
         statusView.setText(activeEVerifyText);
         statusView.setTextColor(primaryTextColor);
         dueDateView.setVisibility(View.GONE);
      } else if (isOverdue(caseItem)) {
         statusView.setText(String.format(overdueFormat, statusText(caseItem)));
         statusView.setTextColor(negativeColor);
         // The relative-day text is computed in UTC, matching how today is derived.
         dueDateView.setText(DateTimeFormats.formatRelativeDay(caseItem.completeByDate.getTime(), today.getTime(), yesterdayText, todayText, tomorrowText, dueOnHardDateText, DateHelper.UTC));
         dueDateView.setTextColor(negativeColor);
         dueDateView.setVisibility(View.VISIBLE);
      } else {
         statusView.setText(String.format(upcomingFormat, statusText(caseItem)));
         statusView.setTextColor(primaryTextColor);
         // Upcoming cases that are waiting for an SSN hide the due date.
         if ((I9Status.WAITING_FOR_SSN.getMask() & I9Status.toMask(caseItem.statuses)) != 0) {
            dueDateView.setVisibility(View.GONE);
         } else {
            dueDateView.setText(DateTimeFormats.formatRelativeDay(caseItem.completeByDate.getTime(), today.getTime(), yesterdayText, todayText, tomorrowText, dueOnHardDateText, DateHelper.UTC));
            dueDateView.setTextColor(primaryTextColor);
            dueDateView.setVisibility(View.VISIBLE);
         }
      }
   }

   private void loadSortMode() {
      sortMode = PmPreferences.getI9SortOrder();
   }

   @Override
   protected List<? extends OptionalText> buildRows(List<I9Record> sourceItems, boolean triggerFilter) {
      loadSortMode();
      // Truncates the current UTC time to midnight. A list left open past midnight therefore only
      // picks up the new day on its next rebuild.
      Calendar calendar = Calendar.getInstance(DateHelper.UTC);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      today = calendar.getTime();

      return super.buildRows(sourceItems, triggerFilter);
   }

   @Override
   public int getItemViewType(int position) {
      OptionalText item = getDisplayItems().get(position);
      // Null display entries are the header rows inserted between groups.
      if (item == null) {
         return RowType.Header.ordinal();
      } else {
         return RowType.Item.ordinal();
      }
   }

   @Override
   @SuppressLint("DefaultLocale")
   protected boolean isSameGroup(I9Record a, I9Record b) {
      // Complete-by-date sorts treat all records as one group.
      if (sortMode == SortOrder.BY_COMPLETE_BY_DATE_FIRST_LAST || sortMode == SortOrder.BY_COMPLETE_BY_DATE_LAST_FIRST) {
         return true;
      }

      // Compares upper-cased initials, so "anna" and "Alex" fall in the same group; as with
      // firstLetter, the names must be non-empty.
      if (sortMode == SortOrder.BY_FIRST_NAME &&
            Character.toUpperCase(a.firstName.charAt(0)) != Character.toUpperCase(b.firstName.charAt(0))) {
         return false;
      }

      if (sortMode == SortOrder.BY_LAST_NAME &&
            Character.toUpperCase(a.lastName.charAt(0)) != Character.toUpperCase(b.lastName.charAt(0))) {
         return false;
      }

      return true;
   }

   @Override
   protected int searchFieldCount() {
      return 2;
   }

   @Override
   public void onBindViewHolder(final BaseViewHolder holder, int position) {
      super.onBindViewHolder(holder, position);

      // The cast is safe for header rows because they are null, and createRow produces only
      // CaseItem instances for real rows.
      CaseItem caseItem = (CaseItem) getDisplayItems().get(position);
      if (holder instanceof CaseViewHolder && caseItem != null) {
         // The checked state is reset on every bind so that recycled rows don't keep a stale
         // selection.
         boolean checked = position == getSelectedPosition();
         ((CheckableRelativeLayout)holder.itemView).setChecked(checked);
         holder.itemView.setTag(caseItem);
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position is read when the click happens rather than captured at bind time, so
               // it stays correct after rows move.
               onItemSelected(holder.getAdapterPosition());
               if (listener != null) {
                  listener.onListItemContentClicked(v);
               }
            }
         });
         CaseViewHolder caseHolder = (CaseViewHolder)holder;
         caseHolder.nameView.setText(TextUtils2.formatPersonName(caseItem.caseRecord.firstName, caseItem.caseRecord.lastName));
         bindDueStatus(caseHolder.statusView, caseHolder.dueDateView, caseItem.caseRecord);
         ViewCompat.setTransitionName(caseHolder.nameView, caseItem.getDisplayText());
      } else if (holder instanceof HeaderViewHolder && caseItem == null) {
         // a header row shows the initial of the item that follows it
         CaseItem nextCaseItem = (CaseItem)getDisplayItems().get(position + 1);
         ((HeaderViewHolder)holder).headerTextView.setText(String.valueOf(firstLetter(nextCaseItem.caseRecord)));
      }
   }

   @Override
   public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Any view type other than Item inflates the header layout.
      if (viewType == RowType.Item.ordinal()) {
         return new CaseViewHolder(inflater.inflate(R.layout.manager_i9_list_item, parent, false));
      } else {
         return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
      }
   }

   @Override
   protected CaseItem createRow(I9Record source) {
      CaseItem item = new CaseItem();
      item.caseRecord = source;
      return item;
   }

   /**
    * Shared by all header rows through the static NO_OP_LISTENER.
    */
   private static class NoOpClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {}
   }
}
