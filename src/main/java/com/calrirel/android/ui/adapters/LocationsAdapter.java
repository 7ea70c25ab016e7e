/*
 * Backs a list of location names for a picker: each row shows one name, drawn in the hint colour
 * when the name is in the selected list and in the normal dark colour otherwise. The selected list
 * is read on every bind, so changes the caller makes to that same list show up on the next redraw.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationsAdapter extends BaseAdapter
{
    private List<String> items = new ArrayList<>();
    private List<String> selected = new ArrayList<>();
    private final LayoutInflater inflater;

    /**
     * Arrays.asList wraps the given array as a fixed-size list, and the selected list is kept by
     * reference, not copied.
     */
    public LocationsAdapter(Context context, String[] locations, List<String> selectedLocations)
    {
        items = Arrays.asList(locations);
        selected = selectedLocations;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        String item = items.get(position);
        LocationViewHolder viewHolder;

        // Only a new row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null)
        {
            viewHolder = new LocationViewHolder();
            convertView = inflater.inflate(R.layout.employee_time_off_locations_picker_item, parent, false);
            viewHolder.label = (TextView)convertView.findViewById(R.id.locations_picker_list_item);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (LocationViewHolder)convertView.getTag();
        }

        // The colour is set on both branches because a recycled row keeps the colour of whatever
        // name it showed before.
        if (selected.contains(item))
            viewHolder.label.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.text_color_dark_hint));
        else
            viewHolder.label.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.text_color_dark));

        viewHolder.label.setText(item);

        return convertView;
    }

    /**
     * This class is the view holder for a locations list row.
     */
    public static class LocationViewHolder
    {
        public TextView label;
    }
}
