/*
 * Shows an applicant's work history as a collapsible list of EmploymentHistoryItemView rows, each
 * of which can also expand or collapse on its own. Each row's collapsed flag is tracked by its
 * index among the item views in the collapsible area. itemViewListener updates collapsedStates as
 * rows change, and saveState writes a map built from the live views into the bundle. restoreState
 * reads that map back so createItemView can reapply it. Contact taps inside a row reach the
 * EmploymentItemListener as a phone number.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.R;
import com.calrirel.android.ui.widgets.EmploymentHistoryItemView;
import com.calrirel.android.workhistory.WorkHistoryItem;

import java.util.HashMap;

public class ManagerJobApplicationEmploymentHistoryWidget extends CollapsibleWidget<WorkHistoryItem> {

    public interface EmploymentItemListener {
        void onItemClicked(String phoneNumber);
    }

    private EmploymentItemListener itemListener;

    private String collapsedItemsKey;
    /**
     * Keys count only EmploymentHistoryItemView children, and a value of true means collapsed. The
     * map is null until the first change or restore.
     */
    private HashMap<Integer, Boolean> collapsedStates;

    private final EmploymentHistoryItemView.EmploymentHistoryListener itemViewListener = new EmploymentHistoryItemView.EmploymentHistoryListener() {

        @Override
        public void onContactSelected(String phoneNumber) {
            if (itemListener != null) {
                itemListener.onItemClicked(phoneNumber);
            }
        }

        // Finds changedView's index by counting the item-view children before it and skipping any
        // other views. Children item, delimiter, changed item give index 1.
        @Override
        public void onExpandedChanged(View changedView, boolean isExpanded) {
            if (collapsedStates == null) {
                collapsedStates = new HashMap<>();
            }
            int posInGroup = 0;
            ViewGroup groupContainer = getCollapsibleArea();
            for (int i = 0; i < groupContainer.getChildCount(); i++) {
                View child = groupContainer.getChildAt(i);
                if (child instanceof EmploymentHistoryItemView) {
                    if (child.equals(changedView)) {
                        break;
                    }
                    posInGroup++;
                }
            }
            if (posInGroup != -1) {
                // Stored as the inverse of isExpanded, so every value in the map means collapsed.
                collapsedStates.put(posInGroup, !isExpanded);
            }
        }
    };

    public ManagerJobApplicationEmploymentHistoryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }


    @Override
    protected View createItemView(int position, ViewGroup parent) {
        EmploymentHistoryItemView itemView = new EmploymentHistoryItemView(getContext());
        // A missing map or a missing entry means collapsed. Only an explicit false entry opens the
        // row.
        itemView.setCollapsed(collapsedStates == null || collapsedStates.get(position) == null || collapsedStates.get(position));
        itemView.setData(elements.get(position));
        itemView.setListener(itemViewListener);
        return itemView;
    }

    @Override
    protected String getErrorText() {
        return getResources().getString(R.string.error_loading_employment_history);
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return true;
    }

    protected boolean isCollapsedByDefault() {
        return true;
    }

    @Override
    protected void onCollapseChanged() {

    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.employment_history);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        noBottomDivider = true;
        showDelimiters = true;
        // The bundle key for the per-row map, read by both saveState and restoreState.
        collapsedItemsKey = ManagerJobApplicationEmploymentHistoryWidget.class.getSimpleName() + "_collapsedItems";
        super.init(context, attrs, defStyle, errorTextVisibilityState);
    }

    @Override
    public Bundle saveState() {
        // Starts from the base bundle, so the base class's own state is saved alongside the row
        // map.
        Bundle bundle = super.saveState();
        // Save our internal bits
        HashMap<Integer, Boolean> collapsedPositions = new HashMap<>();
        int posInGroup = 0;
        final ViewGroup groupContainer = getCollapsibleArea();
        // If the collapsible area is not available, an empty map is saved.
        if (groupContainer != null) {
            for (int i = 0; i < groupContainer.getChildCount(); i++) {
                View child = groupContainer.getChildAt(i);
                if (child instanceof EmploymentHistoryItemView) {
                    EmploymentHistoryItemView childView = (EmploymentHistoryItemView) child;
                    collapsedPositions.put(posInGroup, !childView.isExpanded());
                    posInGroup++;
                }
            }
        }

        // A HashMap is Serializable, which lets it go into the bundle whole.
        bundle.putSerializable(collapsedItemsKey, collapsedPositions);
        return bundle;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        if (savedState != null) {
            // Replaces any in-memory map. A bundle without the key yields null, so every row then
            // defaults to collapsed.
            collapsedStates = (HashMap<Integer, Boolean>) savedState.getSerializable(collapsedItemsKey);
        }
    }

    public void setItemListener(EmploymentItemListener listener) {
        this.itemListener = listener;
    }
}
