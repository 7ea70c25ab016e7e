/*
 * Adds multi-selection to the filterable adapter, keyed by each row's getTitle string and kept in
 * an ordered list of ids that addSelection keeps free of duplicates. When the adapter is
 * selectable and no filter text is set, an extra select-all row sits at position 0; it raises the
 * item count by one and has view type 1. Tapping that row switches between selecting every
 * displayed row and clearing the selection. SelectionClickListener toggles a single row and
 * refreshes the select-all row when the all-selected state changes.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SelectableAdapter<ITEM, VH extends RecyclerView.ViewHolder> extends FilterableAdapter<ITEM, VH> {
    private final boolean selectable;
    /**
     * Ids of the selected rows. It starts as a new list copied from the ids passed to the
     * constructor, so later changes to the caller's collection do not reach it.
     */
    private final ArrayList<String> selectedIds;
    // Toggles between selecting all rows and clearing the selection
    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isAllSelected()) {
                clearSelection();
            } else {
                selectAll();
            }
            // Every row's checked state may have changed, so the whole list is refreshed.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onListItemContentClicked(view);
            }
        }
    };

    protected SelectableAdapter(Context context, List<ITEM> items, Collection<String> selectedIds, ListItemActionListener listener, String filterText, boolean selectable, Bundle restoreView) {
        super(context, items, listener, filterText, restoreView);
        this.selectable = selectable;
        if(selectedIds != null) {
            this.selectedIds = new ArrayList<>(selectedIds.size());
            if(!selectedIds.isEmpty()) {
                this.selectedIds.addAll(selectedIds);
            }
        } else {
            this.selectedIds = new ArrayList<>();
        }

        // initialize runs before rows are built and published, so whatever a subclass sets up
        // there already exists during rebuildRows.
        initialize(context);
        publishDisplayItems(rebuildRows(true)); // build the row items once here and publish here
    }

    private boolean hasSelectAllRow() {
        // When filter text is present the select-all row disappears, and positions map straight to
        // displayed rows.
        return selectable && getFilterText().isEmpty();
    }

    private void selectAll() {
        // Select the displayed rows, but only when every source item is displayed.
        selectedIds.clear();
        // Selects only when the displayed row count equals the source count; for example, with 5
        // source items and a filter showing 3, the selection is just cleared.
        if(getDisplayItems().size() == getSourceCount()) {
            for (OptionalText row : getDisplayItems()) {
                selectedIds.add(row.getTitle());
            }
        }
    }

    private void addSelection(String selection) {
        // Adding an id that is already present does nothing, which keeps the count comparison in
        // isAllSelected meaningful.
        if(indexOfSelection(selection) == -1) {
            selectedIds.add(selection);
        }
    }

    private void clearSelection() {
        selectedIds.clear();
    }

    private boolean removeSelection(String selection) {
        // Removes only the first matching id and reports whether one was found.
        int i;
        for(i = 0; i < selectedIds.size(); i++) {
            if(selectedIds.get(i).equals(selection)) {
                selectedIds.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasSelectAllRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the select-all row at position 0; every other position is type 2.
        return (position==0 && selectable && (getFilterText() == null || getFilterText().isEmpty())) ? 1 : 2;
    }

    @Override
    public void onItemSelected(int position) {}

    protected abstract void initialize(Context context);

    protected boolean isAllSelected() {
        // All-selected means the number of selected ids equals the number of source items, not the
        // number of displayed rows.
        return selectedIds.size() == getSourceCount();
    }

    public ArrayList<String> getSelectedIds() {
        // Returns the live list, so changes made by the caller alter the adapter's selection.
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    protected int indexOfSelection(String title) {
        for(int i = 0; i < selectedIds.size(); i++) {
            if(selectedIds.get(i).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    public class SelectionClickListener implements View.OnClickListener {
        private final int position;
        /**
         * The position is fixed when the listener is created, and it is the row refreshed after
         * each click.
         */
        SelectionClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View itemView) {
            OptionalText row = (OptionalText)itemView.getTag();
            // did we click on a separator?
            if(row == null) {
                return;
            }
            if(indexOfSelection(row.getTitle()) != -1) {
                // The all-selected state is captured before removal, so row 0 is refreshed only
                // when this click ends it; for example, going from 4 of 4 selected to 3 of 4.
                boolean wasAllSelected = isAllSelected();
                removeSelection(row.getTitle());
                if(wasAllSelected && hasSelectAllRow()) {
                    notifyItemChanged(0);
                }
            } else {
                addSelection(row.getTitle());
                // After adding, row 0 is refreshed only if this addition completes the selection.
                if(isAllSelected() && hasSelectAllRow()) {
                    notifyItemChanged(0);
                }
            }
            if (listener != null) {
                listener.onListItemContentClicked(itemView);
            }
            notifyItemChanged(position);
        }
    }
}
