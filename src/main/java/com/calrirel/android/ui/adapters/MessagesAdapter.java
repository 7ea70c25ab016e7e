/*
 * Binds a list of feed messages to MessageListItemView rows, each showing the message text, the
 * author after a dash, and the creation time relative to now. When the session has distinct
 * entries, each row also lists the names of the business units the message belongs to, one per
 * line. That flag is read once in the constructor, so a change needs a new adapter.
 */
package com.calrirel.android.ui.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.feeditems.FeedItem;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.MessageListItemView;

import java.util.List;

public class MessagesAdapter
        extends BaseAdapter
{
    private final boolean showLocations;

    private final Resources resources;
    private final List<EmpFeedItem> items;

    //region Constructors
    public MessagesAdapter(List<EmpFeedItem> feedItems)
    {
        super();

        resources = PmApplication.getInstance().getResources();
        items = feedItems;
        showLocations = PmApplication.getSessionData().hasDistinctEntries();
    }
    //endregion Constructors

    //region BaseAdapter
    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        FeedItem feedItem = items.get(i);
        if (view == null)
            view = new MessageListItemView(viewGroup.getContext());

        // The cast relies on every row this adapter hands out being a MessageListItemView, which
        // holds because new rows are only created just above.
        final MessageListItemView viewItem = (MessageListItemView)view;
        viewItem.setMessage(feedItem.getText());
        viewItem.setSecondaryMessage("- " + feedItem.getAuthor());

        if (showLocations)
        {
            List<String> busIds = feedItem.getBusinessUnitIds();
            StringBuilder locations = new StringBuilder();
            // Names are joined with a line separator between ids; an id with no session entry adds
            // no name but still gets its separator, so ids [a, b, c] with b unknown give the name
            // for a, an empty line, then the name for c.
            for (int j = 0; j < busIds.size(); ++j)
            {
                Business2 bus = PmApplication.getSessionData().findEntry(busIds.get(j));
                if (bus != null)
                    locations.append(bus.getName());
                if (j < busIds.size() - 1)
                    locations.append(TextUtils2.LINE_SEPARATOR);
            }

            viewItem.setLocations(locations.toString());
            viewItem.setLocationsVisible(true);
        }
        else
        {
            viewItem.setLocationsVisible(false);
        }

        viewItem.setCreationTime(DateTimeFormats.formatRelativeTime(feedItem.getCreationDate(), resources, true, null));

        return view;
    }
    //endregion BaseAdapter
}
