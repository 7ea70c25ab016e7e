/*
 * Lays out milestone entries as one flat list in which person rows are mixed with header rows: an
 * optional date header and a milestone-type header come before each new group. Two entries form
 * one group when they share a date and a type heading resource. createSeparators decides which
 * headers go before an entry, and isSeparator marks every non-person row. getItemViewType and
 * onCreateViewHolder map the three row classes to view holders through the ItemType ordinals, and
 * binding fills in the name, the description and the avatar. When an avatar load completes,
 * selectionListener refreshes the matching row; unbindAvatars releases the avatar binding of every
 * person row.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.calendar.MilestoneCategory;
import com.calrirel.android.calendar.MilestoneListItem;
import com.calrirel.android.calendar.MilestoneType;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.ui.widgets.PmAvatarView;
import com.calrirel.android.logging.TextUtils2;

import java.util.ArrayList;
import java.util.List;

public class MilestonesTodayAdapter
    extends SectionedListAdapter<MilestoneListItem, MilestonesTodayAdapter.ListViewHolder> {

    /**
     * App-wide resources, used for the plural occurrence descriptions.
     */
    private final Resources resources;
    /**
     * When false, date headers are left out and only type headers separate the groups.
     */
    private final boolean showDateHeaders;
    /**
     * When false, avatars are still shown but made non-clickable.
     */
    private final boolean personClickable;

    public MilestonesTodayAdapter(Context context,
            List<MilestoneListItem> initItems,
            ListItemActionListener listener,
            String searchFilter,
            Bundle savedState,
            boolean showDateHeaders,
            boolean personClickable) {
        super(context, initItems, listener, searchFilter, savedState);
        resources = PmApplication.getInstance().getResources();
        this.showDateHeaders = showDateHeaders;
        this.personClickable = personClickable;
        prepareItems();
        publishDisplayItems(rebuildRows(true));
    }

    /**
     * Skips any leading header rows and returns the first person row, or NO_POSITION when there is
     * none.
     */
    @Override
    public int firstItemIndex() {
        List<? extends OptionalText> items = getDisplayItems();
        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                OptionalText item = items.get(i);
                if(item instanceof PersonItem) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Exact, case-sensitive match against each source entry's selector id.
     */
    @Override
    protected boolean hasItemWithId(String selectorId) {
        List<MilestoneListItem> sourceItems = getSourceItems();
        if(sourceItems != null) {
            for(MilestoneListItem i: sourceItems) {
              if(i.getSelectorId().equals(selectorId)) {
                  return true;
              }
            }
        }
        return false;
    }

    @Override
    protected int searchFieldCount() {
        return 0;
    }

    @Override
    protected void fillSearchFields(OptionalText source, String[] fields) {
        //no fields to fill
    }

    @Override
    protected boolean usesSeparators() {
        return true;
    }

    /**
     * Every date header and type header counts as a separator; only PersonItem rows carry an
     * entry.
     */
    @Override
    protected boolean isSeparator(OptionalText row) {
        return !(row instanceof PersonItem);
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<MilestoneListItem> sourceItems, boolean triggerFilter) {
        prepareItems();
        return super.buildRows(sourceItems, triggerFilter);
    }

    private void prepareItems() {
    }

    /**
     * Compares heading resources rather than the type objects, so two types that share a heading
     * fall into one group. Two nulls count as equal, while one null against a non-null does not.
     */
    private static boolean isSameMilestoneType(MilestoneListItem a, MilestoneListItem b) {
        if(a == null) {
            return b == null;
        }
        if(b == null) {
            return false;
        }
        return a.type.headingRes == b.type.headingRes;
    }

    /**
     * Year, month and day must all match; null is handled the same way as in isSameMilestoneType.
     */
    private static boolean isSameDate(MilestoneListItem a, MilestoneListItem b) {
        if(a == null) {
            return b == null;
        }
        if(b == null) {
            return false;
        }
        return a.day == b.day && a.month == b.month && a.year == b.year;
    }

    @Override
    @SuppressWarnings("PointlessBooleanExpression")
    protected boolean isSameGroup(MilestoneListItem a, MilestoneListItem b) {
        return isSameMilestoneType(a, b) && isSameDate(a, b);
    }

    @Override
    protected PersonItem createRow(MilestoneListItem row) {
        return new PersonItem(row);
    }

    /**
     * Returns the headers that go before entry a, given the other entry b. A date change yields
     * the date header (when enabled) and then a's type header; a type change alone yields only the
     * type header; an empty list means no header is needed. A null b differs in date from a
     * non-null a, so both headers are produced.
     */
    @Override
    protected ArrayList<OptionalText> createSeparators(
            MilestoneListItem a,
            MilestoneListItem b) {
        ArrayList<OptionalText> separators = new ArrayList<>();
        if(!isSameDate(b, a)) {
            if(showDateHeaders) {
                separators.add(new DateItem(a));
            }
            separators.add(new MilestoneTypeItem(a));
        }
        else if(!isSameMilestoneType(a, b)) {
            separators.add(new MilestoneTypeItem(a));
        }
        return separators;
    }

    /**
     * A row's title is its entityId, so selectorId is compared with entity ids here; only the
     * first matching row is refreshed.
     */
    private final  MilestoneListItem.AvatarListener selectionListener = new MilestoneListItem.AvatarListener() {
        @Override
        public void onAvatarLoaded(String selectorId) {
            List<? extends OptionalText> items = getDisplayItems();
            if(items != null) {
                for(int index = 0; index < getDisplayItems().size(); index++) {
                    OptionalText item = getDisplayItems().get(index);
                    if (item instanceof PersonItem) {
                        PersonItem personItem = ((PersonItem) item);
                        if (personItem.getTitle() != null && selectorId != null && personItem.getTitle().equals(selectorId)) {
                          notifyItemChanged(index);
                          break;
                        }
                    }
                }
            }
        }
    };

    /**
     * The ordinal ties each row class to the holder built in onCreateViewHolder; both methods use
     * ordinal(), so reordering ItemType keeps them in step.
     */
    @Override
    public int getItemViewType(int position) {
        OptionalText item = getDisplayItems().get(position);
        if(item instanceof DateItem) {
            return ItemType.Date.ordinal();
        }
        if(item instanceof MilestoneTypeItem) {
            return ItemType.MilestoneType.ordinal();
        }
        return ItemType.Person.ordinal();
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, int position) {
      super.onBindViewHolder(holder, position);
      OptionalText item = getDisplayItems().get(position);
      if(holder instanceof DateViewHolder && item instanceof DateItem) {
          DateItem dateItem = (DateItem)item;
          // The listener receives this view with the DateItem as its tag.
          holder.itemView.setTag(item);
          ((DateViewHolder) holder).dateView.setText(DateTimeFormats.formatDateFromParts(
                 dateItem.year, dateItem.month, dateItem.day, "yyyy", "MMMM", "d"));
          holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
              @Override
              public void onClick(android.view.View v) {
                  if(listener != null) {
                      listener.onListItemContentClicked(v);
                  }
              }
          });
      }
      else if(holder instanceof HeaderViewHolder && item instanceof MilestoneTypeItem) {
          ((HeaderViewHolder)holder).headerView.setText(((MilestoneTypeItem)item).milestoneType.headingRes);
      }
      else if(holder instanceof PersonViewHolder && item instanceof PersonItem) {
          // The checked state follows the adapter's selected position and is reset on every bind,
          // because holders are reused.
          boolean isSelected = position == getSelectedPosition();
          ((CheckableRelativeLayout)holder.itemView).setChecked(isSelected);
          holder.itemView.setTag(item);
          PersonItem personItem = (PersonItem)item;
          PersonViewHolder personHolder = (PersonViewHolder) holder;
          personHolder.nameView.setText(TextUtils2.formatPersonName(
              personItem.milestone.displayName, personItem.milestone.secondaryName));
          // Only recurring types show a description; for all other types the description view is
          // hidden.
          if(personItem.milestone.type.recurring) {
              personHolder.descriptionView.setVisibility(android.view.View.VISIBLE);
              if(personItem.milestone.category == MilestoneCategory.Business) {
                  // occurrence selects the plural form and is also the first format argument;
                  // business entries add the job title as the second argument. In English, for
                  // example, an occurrence of 5 selects the "other" form with 5 in the text.
                  personHolder.descriptionView.setText(resources.getQuantityString(
                          personItem.milestone.type.businessDescriptionRes,
                          personItem.milestone.occurrence, personItem.milestone.occurrence, UserContextManager.getManagerContext().getJobTitle()));
              }
              else {
                  personHolder.descriptionView.setText(resources.getQuantityString(
                          personItem.milestone.type.descriptionRes,
                          personItem.milestone.occurrence, personItem.milestone.occurrence));
              }
          }
          else {
              personHolder.descriptionView.setVisibility(android.view.View.GONE);
          }
          // The avatar is keyed by employeeId.
          personHolder.avatarView.setContactId(personItem.milestone.employeeId);
          //we still show the avatar when personClickable is false, just don't show it as clickable
          if(!personClickable) {
            personHolder.avatarView.setClickable(false);
          }
          // selectionListener is passed in so that a later avatar load can refresh this row.
          personItem.milestone.bindAvatar(personHolder.avatarView, selectionListener, false);
          holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
              @Override
              public void onClick(android.view.View v) {
                  // The position is read at click time, so it stays correct after rows move.
                  onItemSelected(holder.getAdapterPosition());
                  if(listener != null) {
                      listener.onListItemContentClicked(v);
                  }
              }
          });
          // The shared-element transition name is the employee id, which is what PersonItem
          // returns as its display text.
          androidx.core.view.ViewCompat.setTransitionName(personHolder.nameView, item.getDisplayText());
      }
    }

    /**
     * Any unknown view type yields null.
     */
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ItemType.Date.ordinal()) {
            return new DateViewHolder(inflater.inflate(R.layout.manager_milestones_today_list_date_header, parent, false));
        }
        if(viewType == ItemType.MilestoneType.ordinal()) {
            return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
        }
        if(viewType == ItemType.Person.ordinal()) {
            return new PersonViewHolder(inflater.inflate(R.layout.manager_milestones_today_list_item, parent, false));
        }
        return null;
    }

    /**
     * Releases the avatar binding of every person row and skips header rows.
     */
    public void unbindAvatars() {
        List<? extends OptionalText> items = getDisplayItems();
        if(items != null) {
            for (OptionalText item : getDisplayItems()) {
                if (item instanceof PersonItem) {
                    ((PersonItem) item).milestone.unbindAvatar();
                }
            }
        }
    }

    /**
     * Only the ordinals are used, as view type ids.
     */
    private static enum ItemType {
        Person,
        Date,
        MilestoneType
    }
    /**
     * Header rows have no title; PersonItem overrides this.
     */
    private static abstract class MilestoneItem extends OptionalText {
        @Override
        public String getTitle() {
            return null;
        }
    }

    public static final class PersonItem extends MilestoneItem {
        public final MilestoneListItem milestone;

        public PersonItem(MilestoneListItem milestone) {
            this.milestone = milestone;
        }

        @Override
        public String getTitle() {
            // The title is entityId and the display text is employeeId; with no milestone, the
            // base values apply.
            return milestone != null ? milestone.entityId : super.getTitle();
        }

        @Override
        public String getDisplayText() {
            return milestone != null ? milestone.employeeId : super.getDisplayText();
        }
    }

    /**
     * Header for one milestone type; binding shows its headingRes.
     */
    public static final class MilestoneTypeItem extends MilestoneItem {
        public final MilestoneType milestoneType;

        private MilestoneTypeItem(MilestoneListItem base) {
            milestoneType = base.type;
        }
    }

    /**
     * Copies the entry's date, which binding formats as year, month name and day.
     */
    public static final class DateItem extends MilestoneItem {
        public final int year;
        public final int month;
        public final int day;

        private DateItem(MilestoneListItem base) {
            this.year = base.year;
            this.month = base.month;
            this.day = base.day;
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        public ListViewHolder(android.view.View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ListViewHolder {
        public final TextView headerView;

        public HeaderViewHolder(android.view.View itemView) {
            super(itemView);
            itemView.setClickable(true);
            headerView = (TextView) itemView.findViewById(R.id.list_header_text);
        }
    }

    /**
     * Uses the same text id as the type header, but is inflated from the date-header layout.
     */
    public static class DateViewHolder extends ListViewHolder {
        public final TextView dateView;

        public DateViewHolder(android.view.View itemView) {
            super(itemView);
            itemView.setClickable(true);
            dateView = (TextView) itemView.findViewById(R.id.list_header_text);
        }
    }


    /**
     * Holds the name, avatar and description views of one person row.
     */
    public static class PersonViewHolder extends ListViewHolder {
        public final TextView nameView;
        public final PmAvatarView avatarView;
        public final TextView descriptionView;

        public PersonViewHolder(android.view.View itemView) {
            super(itemView);
            itemView.setClickable(true);
            nameView = (TextView)itemView.findViewById(R.id.manager_milestone_person_name);
            avatarView = (PmAvatarView)itemView.findViewById(R.id.manager_milestone_avatar);
            descriptionView = (TextView)itemView.findViewById(R.id.manager_milestone_description);
        }
    }
}
