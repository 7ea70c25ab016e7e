/*
 * Shows colour swatches for a filter, one row per FilterColorItem, and marks the selected one with
 * a white tick. createRow turns each model into a ColorItem that holds a tinted vector swatch. The
 * constructor publishes those rows and then selects currentColor, unless that value is -1.
 * onBindViewHolder reads each row back from getDisplayItems(), draws its swatch as the background
 * and shows the tick only when the position equals getSelectedPosition(); a tap passes the
 * holder's current position to onItemSelected.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.adapters.models.FilterColorItem;

import java.util.List;

public class FilterColorAdapter extends SectionedListAdapter<FilterColorItem, FilterColorAdapter.ColorViewHolder> {

    /**
     * White-tinted tick drawn over the selected swatch; it is built once in the constructor and
     * reused on every bind.
     */
    private final Drawable checkedIcon;

    public FilterColorAdapter(Context context, List<FilterColorItem> colors, int currentColor, ListItemActionListener listener, Bundle restoreState) {
        super(context, colors, listener, null, restoreState);

        // Cache the tick drawable for the colour swatches

        checkedIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.icon_approved_accepted));
        // Tinted white so the tick stands out against the coloured swatch it is drawn over.
        androidx.core.graphics.drawable.DrawableCompat.setTint(checkedIcon, androidx.core.content.ContextCompat.getColor(context, android.R.color.white));

        // Rows are published before anything is selected, so onItemSelected works on a filled
        // display list.
        publishDisplayItems(rebuildRows(true));
        if (currentColor != -1) {
            onItemSelected(currentColor);
        }
    }

    @Override
    protected boolean hasItemWithId(String id) {
        List<FilterColorItem> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (FilterColorItem c : sourceItems) {
                // Matches on colorValue as text, the same string ColorItem.getTitle returns; for
                // example, a colorValue of 5 matches the id "5".
                if (String.valueOf(c.colorValue).equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] keys) {
        // not needed, there is no search field
    }

    @Override
    protected int searchFieldCount() {
        // Zero fields, matching fillSearchFields, which fills nothing.
        return 0;
    }


    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        final ColorItem item = (ColorItem) getDisplayItems().get(position);
        holder.itemView.setTag(item);
        // Selection is compared by display position, not by colour value.
        boolean selected = position == getSelectedPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the holder may have been rebound to
                // another row after this listener was set.
                int pos = holder.getAdapterPosition();
                onItemSelected(pos);
            }
        });

        holder.colorView.setBackgroundDrawable(item.swatch);
        // A null image on unselected rows removes any tick left by an earlier bind of this
        // recycled holder.
        holder.colorView.setImageDrawable(selected ? checkedIcon : null);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(R.layout.manager_job_applications_filter_color_list_item, parent, false));
    }

    @Override
    protected OptionalText createRow(FilterColorItem model) {
        ColorItem item = new ColorItem();
        item.colorData = model;

        // Generate a color swatch
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(PmApplication.getInstance().getResources(), R.drawable.vector_color_box, null);
        // create can return null; the row then keeps a null swatch and binds with no background.
        // Otherwise the swatch is tinted with the model's colorIndex.
        if (drawable != null) {
            drawable.setTint(item.colorData.colorIndex);
        }

        item.swatch = drawable;
        return item;
    }

    /* Custom view holder which provides access to the list item views */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView colorView;

        public ColorViewHolder(View v) {
            super(v);
            super.itemView.setClickable(true);
            colorView = (AppCompatImageView) v.findViewById(R.id.item);
        }
    }

    /* List item data model kept by the adapter */
    public static class ColorItem extends OptionalText {

        public FilterColorItem colorData;
        public androidx.vectordrawable.graphics.drawable.VectorDrawableCompat swatch;

        @Override
        public String getTitle() {
            // Gives the same string that hasItemWithId compares ids against.
            return String.valueOf(colorData.colorValue);
        }
    }
}
