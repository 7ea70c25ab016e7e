package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.List;

/**
 * A view designed to handle the display of a {@link EmpFeedItem}
 */
public class MessageListItemView extends RelativeLayout {
	private TextView messageText;
	private TextView secondaryText;
	private TextView locationsText;
	private TextView creationTimeText;
	private View deleteMark;

	public MessageListItemView(Context context) {
		super(context);
		// Inflation and view lookup happen once here. Every setter relies on these fields being
		// set.
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.messages_list_item, this, true);
		messageText = (TextView)findViewById(R.id.message_english);
		secondaryText = (TextView)findViewById(R.id.message_secondary_message);
		locationsText = (TextView)findViewById(R.id.locations_info);
		creationTimeText = (TextView)findViewById(R.id.creation_time);
		deleteMark = findViewById(R.id.delete_mark);
	}

	/**
	 * Toggle the visibility of the delete mark
	 * @param visible boolean if the delete mark should be visible
	 */
	public void setDeleteMarkVisible(boolean visible) {
		deleteMark.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Toggle the visibility of the locations
	 * @param visible boolean if the locations should be visible
	 */
	public void setLocationsVisible(boolean visible) {
		locationsText.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Toggle the visibility of the secondary message
	 * @param visible boolean if the secondary message should be visible
	 */
	public void setSecondaryVisible(boolean visible) {
		secondaryText.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Set the content of the view
	 * @param content The empFeedItem to be display
	 */
	public void setContent(EmpFeedItem content) {
		// The location line is shown only in multi-location sessions.
		boolean multiLocation = PmApplication.getSessionData().hasDistinctEntries();
		setMessage(content.text);
		setSecondaryMessage(content.author);
		if (multiLocation) {
			List<String> businessIds = content.getBusinessUnitIds();
			StringBuilder nameBuilder = new StringBuilder();
			// An id with no business in the session adds no name but still gets a separator. For
			// example, ids a, b, c with b unknown give A, an empty line, then C.
			for (int i = 0; i < businessIds.size(); ++ i) {
				Business2 bus = PmApplication.getSessionData().findEntry(businessIds.get(i));
				if (bus != null) {
					nameBuilder.append(bus.getName());
				}
				// The separator goes between entries, never after the last.
				if (i < businessIds.size() - 1) {
					nameBuilder.append(TextUtils2.LINE_SEPARATOR);
				}
			}

			setLocations(nameBuilder.toString());
			setLocationsVisible(true);
		} else {
			setLocationsVisible(false);
		}
		setCreationTime(DateTimeFormats.formatRelativeTime(content.getCreationDate(), getResources(), true, null));
	}

	/**
	 * Set the creation time formatted for relative time
	 * @param text The formatted relative time
	 */
	public void setCreationTime(CharSequence text) {
		// Null is shown as an empty string, so earlier text does not remain.
		creationTimeText.setText(text != null ? text : "");
	}

	/**
	 * Set the click listener for the delete mark
	 * @param listener The listener
	 */
	public void setDeleteButtonClickListener(View.OnClickListener listener) {
		deleteMark.setOnClickListener(listener);
	}

	/**
	 * Set the tag object for the delete view
	 * @param tag The object stored against the tag
	 */
	public void setDeleteButtonTag(Object tag) {
		deleteMark.setTag(tag);
	}

	/**
	 * Set the location field
	 * @param locations The locations
	 */
	public void setLocations(CharSequence locations) {
		locationsText.setText(locations != null ? locations : "");
	}

	/**
	 * Set the message field
	 * @param message The message
	 */
	public void setMessage(CharSequence message) {
		messageText.setText(message != null ? message : "");
	}

	/**
	 * Set the secondary message field
	 * @param message The secondary message
	 */
	public void setSecondaryMessage(CharSequence message) {
		secondaryText.setText(message != null ? message : "");
	}
}
