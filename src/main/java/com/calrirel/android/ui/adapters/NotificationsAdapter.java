/*
 * Renders joined notifications as iconed rows: the message, a details line that depends on the
 * resource type, the change time relative to now in bold, and an arrow when the notification can
 * be acted on and has not expired. The icon comes from resolveIcon, which picks a drawable
 * resource from the resource and change types and caches one Drawable per resource id for the life
 * of the adapter. Whether business unit names prefix the details is read once from session data in
 * the constructor. getItem wraps the notification's resource id in a TextRow, while each row's
 * view holder records the type and id of the notification it shows.
 */
package com.calrirel.android.ui.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel.notifications.JoinedNotification;
import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.notifications.ResourceType;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ListItemIcon;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationsAdapter
        extends BaseAdapter
{

    /**
     * Keyed by drawable resource id; each drawable is loaded once and the same instance is then
     * handed to every row that needs that icon.
     */
    private final androidx.collection.SparseArrayCompat<Drawable> iconCache = new androidx.collection.SparseArrayCompat<>();
    private final List<JoinedNotification> items;
    private final Resources resources;
    /**
     * Container margin in pixels, used as the top padding of both detail lines.
     */
    private final int marginPx;
    private final LayoutInflater inflater;
    /**
     * Read once here, so rows keep prefixing or omitting business unit names until a new adapter
     * is built.
     */
    private final boolean showNames;

    public NotificationsAdapter(LayoutInflater inflater, List<JoinedNotification> items)
    {
        super();

        this.items = items;
        this.inflater = inflater;
        resources = PmApplication.getInstance().getResources();
        marginPx = resources.getDimensionPixelOffset(R.dimen.container_margin);
        showNames = PmApplication.getSessionData().hasDistinctEntries();
    }

    /**
     * Shift offers map approvals to the approved icon and denials, rescinds and server
     * invalidations to the denied icon; time off maps approved and denied the same way; schedules,
     * new or rescinded time off, and every unexpected pair end with the default schedule icon, the
     * unexpected ones after logging.
     */
    private Drawable resolveIcon(JoinedNotification notification)
    {
        // Default used for any combination that no case below overrides.
        int resId = R.drawable.notification_new_schedule;

        switch (notification.resourceType)
        {
            case SHIFT_OFFER:
                switch (notification.changeType)
                {
                    case SHIFT_OFFER_REQUEST_APPROVED:
                    case SHIFT_OFFER_ACCEPTANCE_APPROVED:
                        resId = R.drawable.icon_approved_accepted;
                        break;

                    case SHIFT_OFFER_REQUEST_DENIED:
                    case SHIFT_OFFER_ACCEPTANCE_DENIED:
                    case RESCINDED_SHIFT_OFFER:
                    case SHIFT_OFFER_INVALIDATED_BY_SERVER:
                        resId = R.drawable.icon_denied_declined;
                        break;

                    default:
                        if (Log2.isLevelEnabled(Log.WARN))
                            Log2.logFatal(NotificationsAdapter.class.getSimpleName() + " - Unexpected change type ("
                                          + notification.changeType + ") for resource type (" + notification.resourceType + " - SHIFT_OFFER)");
                        break;
                }
                break;

            case TIME_OFF_REQUEST:
                switch (notification.changeType)
                {
                    case TIME_OFF_REQUEST_APPROVED:
                        resId = R.drawable.icon_approved_accepted;
                        break;

                    case TIME_OFF_REQUEST_DENIED:
                        resId = R.drawable.icon_denied_declined;
                        break;

                    case NEW_TIME_OFF_REQUEST:
                    case RESCINDED_TIME_OFF_REQUEST:
                        // These keep the default icon.
                        break;

                    default:
                        if (Log2.isLevelEnabled(Log.WARN))
                            Log2.logFatal(NotificationsAdapter.class.getSimpleName() + " - Unexpected change type ("
                                          + notification.changeType + ") for resource type (" + notification.resourceType + " - TIME_OFF_REQUEST)");
                        break;
                }
                break;

            case SCHEDULE:
                switch (notification.changeType)
                {
                    case NEW_SCHEDULE:
                    case UPDATED_SCHEDULE:
                        resId = R.drawable.notification_new_schedule;
                        break;

                    default:
                        if (Log2.isLevelEnabled(Log.WARN))
                            Log2.logFatal(NotificationsAdapter.class.getSimpleName() + " - Unexpected change type ("
                                          + notification.changeType + ") for resource type (" + notification.resourceType + " - SCHEDULE)");
                        break;
                }
                break;

            case UNKNOWN:
                if (Log2.isLevelEnabled(Log.WARN))
                    Log2.logFatal(NotificationsAdapter.class.getSimpleName() + " - Unknown resource type (" + notification.resourceType + " - UNRESOLVED)");
                break;

            default:
                if (Log2.isLevelEnabled(Log.WARN))
                    Log2.logFatal(NotificationsAdapter.class.getSimpleName() + " - Unexpected resource type (" + notification.resourceType + ")");
                break;
        }

        // Looking up before loading means each resource id is decoded at most once per adapter.
        Drawable icon = iconCache.get(resId);
        if (icon == null)
        {
            icon = ViewUtils.getDrawableCompat(resources, resId);
            iconCache.put(resId, icon);
        }

        return icon;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        JoinedNotification joinedNotification = items.get(position);
        // A new TextRow is built on each call; a null notification yields a row whose title is
        // null.
        return new TextRow(joinedNotification != null ? joinedNotification.resourceId : null);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        JoinedNotification notificationItem = items.get(i);

        final ResourceViewHolder vh;
        // The holder and the padding are set up only for a newly inflated row; a recycled row
        // already carries both from its own first inflation.
        if (convertView == null)
        {
            vh = new ResourceViewHolder();
            convertView = inflater.inflate(R.layout.iconed_list_item, viewGroup, false);
            vh.messageView = (TextView)convertView.findViewById(R.id.message);
            vh.detailsView = (TextView)convertView.findViewById(R.id.details_text);
            vh.detailsTwoView = (TextView)convertView.findViewById(R.id.details_text_2);
            vh.icon = (ListItemIcon)convertView.findViewById(R.id.icon_layout);
            vh.arrowLayout = (LinearLayout)convertView.findViewById(R.id.arrow_layout);
            vh.daysBadgeArea = (LinearLayout)convertView.findViewById(R.id.days_number_area);

            // Set the top padding of both detail lines to the container margin.
            vh.detailsTwoView.setPadding(vh.detailsTwoView.getPaddingLeft(), marginPx, vh.detailsTwoView.getPaddingRight(), vh.detailsTwoView.getPaddingBottom());
            vh.detailsView.setPadding(vh.detailsView.getPaddingLeft(), marginPx, vh.detailsView.getPaddingRight(), vh.detailsView.getPaddingBottom());

            convertView.setTag(vh);
        }
        else
        {
            vh = (ResourceViewHolder)convertView.getTag();
        }

        // Stuff that needs to be set for all rows goes here.
        vh.actionable = notificationItem.actionable;
        // These fields are rewritten on every bind so a recycled holder always describes the
        // notification now shown; the holder's getTitle returns resourceId.
        vh.resourceType = notificationItem.resourceType;
        vh.changeType = notificationItem.changeType;
        vh.resourceId = notificationItem.resourceId;
        vh.messageView.setText(notificationItem.message);

        // Each branch below sets both the details line and the days badge on every path, because a
        // recycled row would otherwise keep the text or visibility of the notification it showed
        // before.
        if (notificationItem.resourceType == ResourceType.SHIFT_OFFER)
        {
            ShiftOffer so = notificationItem.shiftOfferItem;
            vh.daysBadgeArea.setVisibility(View.GONE);  // A shift offer has nothing to render here

            if (so != null)
            {
                // With names shown the details read as the unit name, a line break, then the
                // formatted range; without them only the range.
                String text = showNames ? so.businessUnitName + TextUtils2.LINE_SEPARATOR : "";
                text += DateTimeFormats.formatEntryRange(so);
                vh.detailsView.setText(text);

                // Visibility is changed only when the line is hidden, such as after a row with no
                // shift offer was recycled here.
                if (vh.detailsView.getVisibility() == View.GONE)
                    vh.detailsView.setVisibility(View.VISIBLE);
            }
            else
            {
                // With no shift offer attached the text is cleared as well as hidden, so stale
                // text cannot reappear when a later bind makes the line visible.
                vh.detailsView.setText(R.string.empty_string);
                vh.detailsView.setVisibility(View.GONE);
            }
        }
        else if (notificationItem.resourceType == ResourceType.SCHEDULE)
        {
            BusinessUnitSummary bus = notificationItem.scheduleItem;
            vh.daysBadgeArea.setVisibility(View.GONE); // A schedule has nothing to render here

            if (bus != null)
            {
                String text = showNames ? bus.businessUnitName + TextUtils2.LINE_SEPARATOR : "";
                text += DateTimeFormats.formatStoredRange(bus);
                vh.detailsView.setText(text);
                vh.detailsView.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.detailsView.setText(R.string.empty_string);
                vh.detailsView.setVisibility(View.GONE);
            }
        }
        else if (notificationItem.resourceType == ResourceType.TIME_OFF_REQUEST)
        {
            TimeOff item = notificationItem.timeOffItem;
            if (item != null)
            {
                String text = showNames ? item.getBusinessUnitName() + TextUtils2.LINE_SEPARATOR : "";
                text += DateTimeFormats.formatItemDates(item);
                vh.detailsView.setText(text);

                if (vh.detailsView.getVisibility() == View.GONE)
                    vh.detailsView.setVisibility(View.VISIBLE);

                // The day type and the day count below both use the time-off item's own time zone.
                TimeZone zone = item.getTimeZone();
                DateHelper.DayType type = DateHelper.classifyDayRange(item.getStartDate(), item.getEndDate(), zone);

                // Only an all-day range spanning several days gets the numeric days badge; every
                // other day type hides it.
                if (type == DateHelper.DayType.ALL_DAY_MULTIPLE_DAYS)
                {
                    int days = DateHelper.daysBetween(item.getStartDate(), item.getEndDate(), zone);
                    // The badge text view is looked up on each bind rather than held in the view
                    // holder; the count is formatted with the device's default locale, so its
                    // digits follow that locale.
                    TextView viewItem = (TextView)convertView.findViewById(R.id.badge_area);
                    viewItem.setText(String.format(Locale.getDefault(), "%d", days));

                    // add days to MULTI DAY events
                    vh.daysBadgeArea.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Not an all-day multi-day Time Off item
                    vh.daysBadgeArea.setVisibility(View.GONE);
                }
            }
            else
            {
                // A time-off notification without its item hides both the badge and the details.
                vh.daysBadgeArea.setVisibility(View.GONE);
                vh.detailsView.setText(R.string.empty_string);
                vh.detailsView.setVisibility(View.GONE);
            }
        }
        else
        {
            // UNKNOWN or some other resource type.
            vh.daysBadgeArea.setVisibility(View.GONE);
            // Such rows show only the message, the time and, when actionable and not expired, the
            // arrow.
            vh.detailsView.setText(R.string.empty_string);
            vh.detailsView.setVisibility(View.GONE);
        }

        // The relative change time goes through Html.fromHtml so it renders in bold.
        vh.detailsTwoView.setText(Html.fromHtml("<b>" + DateTimeFormats.formatRelativeTime(notificationItem.changeDate, resources, true, null) + "</b>"));

        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so rows with and
        // without an arrow line up.
        if (notificationItem.actionable && !notificationItem.isExpired())
            vh.arrowLayout.setVisibility(View.VISIBLE);
        else
            vh.arrowLayout.setVisibility(View.INVISIBLE);

        vh.icon.setIconMode(true);
        // Resolved on each bind; after the first use of a resource id this is a cache hit.
        vh.icon.setIcon(resolveIcon(notificationItem));

        return convertView;
    }

    /**
     * Holds a row's views together with the resource type, change type and id of the notification
     * it shows; getTitle exposes the resource id.
     */
    public static class ResourceViewHolder
            implements Titled
    {
        public ListItemIcon icon;
        public TextView messageView;
        public TextView detailsView;
        public TextView detailsTwoView;
        public LinearLayout arrowLayout;
        public LinearLayout daysBadgeArea;
        public boolean actionable;
        public ResourceType resourceType;
        public ChangeType changeType;
        public String resourceId;

        @Override
        public String getTitle()
        {
            return resourceId;
        }
    }

    /**
     * Minimal OptionalText whose title is the string it was built with, which may be null.
     */
    private static class TextRow
            extends OptionalText
    {
        private final String text;

        public TextRow(String t)
        {
            text = t;
        }

        @Override
        public String getTitle()
        {
            return text;
        }
    }
}
