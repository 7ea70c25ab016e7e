/*
 * Shows a sectioned RecyclerView list of employee and business contacts, where each null entry in
 * the display list is a header row. A header's text is taken from the contact just after it. The
 * base class builds rows from the source contacts, using createRow to wrap each contact and
 * isSameGroup to decide where a new section starts; this class supplies those hooks, the two
 * search keys per row, and the view binding. Employees are grouped by the upper-cased first letter
 * of their first or last name, chosen by the name-display preference. Business contacts fall into
 * one section labelled with the places string.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calrirel.android.R;
import com.calrirel.android.model.employeecontact.BusinessContact;
import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.model.employeecontact.EmployeeContact;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.List;
import java.util.Locale;

public class ContactAdapter
	extends SectionedListAdapter<ContactListItem, ContactAdapter.BaseHolder>
{
	/**
	 * Row object for one contact; its title is the contact's selector id, or null when no contact
	 * is set.
	 */
	public static class ContactItem extends OptionalText
	{
		public ContactListItem contact;

		@Override
		public String getTitle()
		{
			return contact != null
				? contact.getSelectorId()
				: null;
		}
	}

	public static class BaseHolder extends RecyclerView.ViewHolder
	{
		public BaseHolder(View view)
		{
			super(view);
		}
	}

	/**
	 * Header row view; it is made non-clickable so a tap on a section label does nothing.
	 */
	public static class HeaderHolder extends BaseHolder
	{
		public final TextView headerText;

		public HeaderHolder(View view)
		{
			super(view);

			view.setClickable(false);
			headerText = (TextView)view.findViewById(R.id.list_header_text);
		}
	}


	public static class ContactHolder extends BaseHolder
	{
		public final ImageView icon;
		public final TextView name;

		public ContactHolder(View view)
		{
			super(view);
			view.setClickable(true);

			icon = (ImageView)view.findViewById(R.id.icon);
			name = (TextView)view.findViewById(R.id.employee_name);
		}
	}

	/**
	 * Label for the business-contacts section header, read once in the constructor.
	 */
	private final String placesText;

	/**
	 * Returns the header label for the section that item starts. For employees it uses the same
	 * name-display preference as isSameGroup, so header text and grouping agree; the chosen name
	 * must be non-empty or substring throws. Example: with last-name display, a contact with last
	 * name lopez gives L. Every business contact gives the places label, and any other type gives
	 * an empty label.
	 */
	@SuppressLint("DefaultLocale")
	private CharSequence initialOf(ContactListItem item)
	{
		if (item instanceof EmployeeContact)
		{
			PmPreferences.NameDisplay display = PmPreferences.getNameDisplay();
			if (display == PmPreferences.NameDisplay.FIRST_NAME_FIRST)
			{
				return ((EmployeeContact)item).firstName.substring(0, 1).toUpperCase();
			}
			else
			{
				return ((EmployeeContact)item).lastName.substring(0, 1).toUpperCase();
			}
		}
		else if (item instanceof BusinessContact)
		{
			return placesText;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Shared drawables reused by every row: the location icon marks businesses and the managerial
	 * icon marks managerial employees.
	 */
	final VectorDrawableCompat locationIcon;
	final VectorDrawableCompat managerialIcon;

	public ContactAdapter(Context context, List<ContactListItem> items, ListItemActionListener listener, String uiIdPrefix, Bundle selectionState)
	{
		super(context, items, listener, uiIdPrefix, selectionState);

		placesText = context.getString(R.string.places);
		locationIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vector_icon_location_contact, null);
		managerialIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vector_icon_managerial_contact, null);

		// onDataChanged has an empty body; the rows are then built with filtering triggered and
		// published, so the list is filled before it is first shown.
		onDataChanged();

		List<? extends OptionalText> displayItems = rebuildRows(true);
		publishDisplayItems(displayItems);
	}

	/**
	 * Fills the two slots declared by searchFieldCount with keys lower-cased in the default
	 * locale. Employees give their first and last name; businesses give their name plus null. Rows
	 * of any other type leave the array untouched.
	 */
	@Override
	protected void fillSearchFields(OptionalText item, String[] searchKeys)
	{
		if (item instanceof ContactItem)
		{
			ContactListItem contact = ((ContactItem) item).contact;
			if (contact instanceof EmployeeContact)
			{
				searchKeys[0] = ((EmployeeContact) contact).firstName.toLowerCase(Locale.getDefault());
				searchKeys[1] = ((EmployeeContact) ((ContactItem) item).contact).lastName.toLowerCase(Locale.getDefault());
			}
			else if (contact instanceof BusinessContact)
			{
				searchKeys[0] = ((BusinessContact) contact).name.toLowerCase(Locale.getDefault());
				searchKeys[1] = null;
			}
		}
	}

	private void onDataChanged()
	{
	}

	@Override
	public int getItemViewType(int position)
	{
		// A null display entry marks a section header and every other entry is a contact row;
		// onCreateViewHolder maps these two types back to layouts.
		Object entry = getDisplayItems().get(position);
		if (entry == null)
		{
			return FilterableAdapter.RowType.Header.ordinal();
		}
		else
		{
			return FilterableAdapter.RowType.Item.ordinal();
		}
	}

	@Override
	protected int searchFieldCount()
	{
		return 2;
	}

	@Override
	protected boolean usesSeparators()
	{
		return true;
	}

	@Override
	protected ContactItem createRow(ContactListItem contact)
	{
		ContactItem item = new ContactItem();
		item.contact = contact;

		return item;
	}

	/**
	 * Decides whether b stays in a's section. Two employees match when their chosen initials are
	 * equal after upper-casing, so Adams and adler share the A section. An employee and a
	 * non-employee never match, and two businesses always match. When a is neither type, the
	 * result stays true whatever b is.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	protected boolean isSameGroup(ContactListItem a, ContactListItem b)
	{
		//items that are neither employees nor businesses count as one section.
		boolean isSame = true;
		if (a instanceof EmployeeContact)
		{
			if (b instanceof EmployeeContact)
			{
				PmPreferences.NameDisplay display = PmPreferences.getNameDisplay();
				if (display == PmPreferences.NameDisplay.FIRST_NAME_FIRST)
				{
					char initialA = Character.toUpperCase(((EmployeeContact)a).firstName.charAt(0));
					char initialB = Character.toUpperCase(((EmployeeContact)b).firstName.charAt(0));

					isSame = initialA == initialB;
				}
				else
				{
					char initialA = Character.toUpperCase(((EmployeeContact)a).lastName.charAt(0));
					char initialB = Character.toUpperCase(((EmployeeContact)b).lastName.charAt(0));

					isSame = initialA == initialB;
				}
			}
			else
			{
				isSame = false;
			}
		}
		else if (a instanceof BusinessContact)
		{
			isSame = b instanceof BusinessContact;
		}

		return isSame;
	}

	@Override
	protected boolean hasItemWithId(String id)
	{
		// Linear scan of the source items by selector id; a null source list reports false. Each
		// item's selector id must be non-null, since equals is called on it.
		List<ContactListItem> items = getSourceItems();
		boolean hasId = false;

		if (null != items)
		{
			for (ContactListItem item : items)
			{
				if (item.getSelectorId().equals(id))
				{
					hasId = true;
					break;
				}
			}
		}

		return hasId;
	}

	@Override
	protected List<? extends OptionalText> buildRows(List<ContactListItem> sourceItems, boolean triggerFilter)
	{
		// The data-changed hook runs before each rebuild, as it does in the constructor.
		onDataChanged();
		return super.buildRows(sourceItems, triggerFilter);
	}

	@Override
	public void onBindViewHolder(final BaseHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);

		ContactItem item = (ContactItem)getDisplayItems().get(position);
		if (holder instanceof ContactHolder && null != item)
		{
			// The checked state is set again on every bind because holders are recycled between
			// positions.
			boolean selected = position == getSelectedPosition();
			((CheckableRelativeLayout) holder.itemView).setChecked(selected);

			holder.itemView.setTag(item);
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Uses the holder's current adapter position rather than the bound position,
					// since rows may have moved after binding.
					onItemSelected(holder.getAdapterPosition());
					ListItemActionListener listener = ContactAdapter.this.listener;
					if (null != listener)
					{
						listener.onListItemContentClicked(view);
					}
				}
			});

			ContactListItem contact = item.contact;
			// Non-managerial employees get a null drawable and a hidden icon, so a recycled holder
			// never keeps a stale icon.
			if (contact instanceof EmployeeContact)
			{
				((ContactHolder)holder).icon.setImageDrawable(((EmployeeContact)contact).isManagerial ? managerialIcon : null);
				((ContactHolder)holder).icon.setVisibility(((EmployeeContact)item.contact).isManagerial ? View.VISIBLE : View.GONE);
				((ContactHolder)holder).name.setText(TextUtils2.formatPersonName(((EmployeeContact)item.contact).firstName, ((EmployeeContact)item.contact).lastName));
			}
			else if (contact instanceof BusinessContact)
			{
				((ContactHolder)holder).icon.setImageDrawable(locationIcon);
				((ContactHolder)holder).icon.setVisibility(View.VISIBLE);
				((ContactHolder)holder).name.setText(((BusinessContact)contact).name);
			}

			// Ties the name view to the row's display text for shared-element transitions.
			ViewCompat.setTransitionName(((ContactHolder)holder).name, item.getDisplayText());
		}
		else if (holder instanceof HeaderHolder && null == item)
		{
			//the header text is inferred from the item that follows it.
			ContactItem next = (ContactItem)getDisplayItems().get(position + 1);

			// Reading position + 1 requires every header to be followed by a contact row; a header
			// in the last position would read past the list.
			HeaderHolder header = (HeaderHolder)holder;
			header.headerText.setText(initialOf(next.contact));
		}
	}

	@Override
	public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int type)
	{
		BaseHolder holder;
		View view;

		// Any type other than Item, which here means the Header type from getItemViewType, gets
		// the header layout.
		if (type == FilterableAdapter.RowType.Item.ordinal())
		{
			view = inflater.inflate(R.layout.contacts_list_item, viewGroup, false);
			holder = new ContactHolder(view);
		}
		else
		{
			view = inflater.inflate(R.layout.list_header, viewGroup, false);
			holder = new HeaderHolder(view);
		}

		return holder;
	}
}
