/*
 * Arranges settings widgets in rows of one or two columns. buildRows picks element types for the
 * manager or recruiter context through access checks, then packs them in order into groups, one
 * group per row. When the last group does not fill a row, a null blank slot is added to it. Each
 * group is one adapter item whose view type equals its position, so onCreateViewHolder builds all
 * of a row's widgets and onBindViewHolder has nothing to do. ContainerMarginDecoration spaces the
 * rows vertically.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.ui.controllers.AccessChecks;
import com.calrirel.android.ui.controllers.AccessChecks2;
import com.calrirel.android.ui.widgets.InflatingRelativeLayout;
import com.calrirel.android.ui.widgets.MilestonesSettingsView;
import com.calrirel.android.ui.widgets.NotificationSettingsView;
import com.calrirel.android.ui.widgets.RecruiterNotificationSettingsView;
import com.calrirel.android.ui.widgets.RecruiterRequisitionSettingsWidget;
import com.calrirel.android.ui.widgets.RetentionSettingsView;

import java.util.ArrayList;

public class SettingsRowAdapter extends RecyclerView.Adapter<SettingsRowAdapter.GroupViewHolder> {


    /**
     * When this is true, a row spans at most 2 columns; otherwise it spans 1.
     */
    private final boolean twoColumns;
    private final ContextMode userContext;



    /**
     * Each inner list is one row of one or two element types; a null entry is an empty slot.
     */
    private ArrayList<ArrayList<SettingsElementType>> groups = null;

    public static class ContainerMarginDecoration extends RecyclerView.ItemDecoration {

        private final int margin;

        public ContainerMarginDecoration(Context context) {
            this.margin = context.getResources().getDimensionPixelOffset(R.dimen.container_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets a bottom margin. Only the item for which parent.getChildAdapterPosition(view) returns 0
            // also gets a top margin, so the gap between two rows is a single margin.
            outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? margin : 0, 0, margin);
        }
    }

    public SettingsRowAdapter(ContextMode context, boolean twoColumns) {
        this.twoColumns = twoColumns;
        this.userContext = context;
        // Rows are computed once, when the adapter is constructed.
        buildRows();
    }

    /**
     * In two-column mode ManagerMilestones fills the whole row with a span of 2; every other type
     * has a span of 1, and in one-column mode every type has a span of 1.
     */
    private int getColumnSpan(SettingsElementType type) {
        int ret = 1;

        switch (type) {
            case ManagerMilestones:
                ret = twoColumns ? 2 : 1;
                break;
            default:
                ret = 1;
                break;
        }

        return ret;
    }

    /**
     * A null type, meaning a blank slot, matches none of the branches and gives null. Callers then
     * leave that container empty.
     */
    private static InflatingRelativeLayout createElementView(Context context, SettingsElementType type) {
        InflatingRelativeLayout item = null;

        if (type == SettingsElementType.ManagerMilestones) {
            item = new MilestonesSettingsView(context);
        } else if (type == SettingsElementType.ManagerNotifications) {
            item = new NotificationSettingsView(context);
        } else if (type == SettingsElementType.ManagerI9) {
            item = new RetentionSettingsView(context);
        } else if (type == SettingsElementType.RecruiterRequisitionsWindow) {
            item = new RecruiterRequisitionSettingsWidget(context);
        } else if (type == SettingsElementType.RecruiterNotifications) {
            item = new RecruiterNotificationSettingsView(context);
        }

        return item;
    }

    private void buildRows() {
        final int maxColumns = twoColumns ? 2 : 1;
        ArrayList<SettingsElementType> elements = new ArrayList<>();

        // The manager context yields up to three elements and the recruiter context up to two. Any
        // other context yields none, so the adapter has zero rows.
        if (userContext == ContextMode.ManagerContext) {
            if (AccessChecks.isHistoryAvailable()) {
                elements.add(SettingsElementType.ManagerMilestones);
            }

            if (AccessChecks.isDigestAvailable()) {
                elements.add(SettingsElementType.ManagerNotifications);
            }

            if (AccessChecks.isViewI9Enabled()) {
                elements.add(SettingsElementType.ManagerI9);
            }

        } else if (userContext == ContextMode.RecruiterContext) {
            if (AccessChecks2.canEditRequisitions()) {
                elements.add(SettingsElementType.RecruiterRequisitionsWindow);
            }

            if (AccessChecks2.hasEditAccess()) {
                elements.add(SettingsElementType.RecruiterNotifications);
            }
        }

        // The list is reused and cleared if it already exists, so rebuilding never adds rows on
        // top of old ones.
        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups.clear();
        }

        int currentGroup = 0;
        int currentGroupSpan = 0;
        // Example in two-column mode with all three manager elements: Milestones has a span of 2
        // and fills group 0. Notifications then needs 2 + 1 > 2, so it starts group 1. I9 makes 1
        // + 1 = 2, so it joins group 1. The result is [[Milestones], [Notifications, I9]], and no
        // blank slot is needed.
        for (int elIndex = 0; elIndex < elements.size(); ++elIndex) {
            // This creates group 0 for the first element; later groups are added by the overflow
            // branch, so this check only adds a group on the first pass.
            if (groups.size() < (currentGroup + 1)) {
                groups.add(new ArrayList<SettingsElementType>());
            }

            SettingsElementType currentElement = elements.get(elIndex);
            final int elementSpan = getColumnSpan(currentElement);
            ArrayList<SettingsElementType> group = null;
            if ((currentGroupSpan + elementSpan) > maxColumns) {
                // the element does not fit, start a new row
                group = new ArrayList<>();
                groups.add(group);
                currentGroup++;
                currentGroupSpan = 0;
            } else {
                group = groups.get(currentGroup);
            }
            group.add(currentElement);

            currentGroupSpan += elementSpan;
            // The padding applies only to the final group. For example, two columns with only
            // Notifications give [[Notifications, null]]. In one-column mode every group fills its
            // row, so no blank slot is ever added.
            if ((elIndex == elements.size() - 1) && (currentGroupSpan < maxColumns)) {
                // put a blank item
                group.add(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Because the view type equals the position, this reads the row at that position. Every
        // row also has its own view type, so RecyclerView never hands one row's holder to another
        // row.
        final ArrayList<SettingsElementType> group = groups.get(viewType);

        // A group of size 1 uses the single-element layout. Any other size is 2, since a row holds
        // at most two columns, and uses the two-element layout, where a null second slot leaves
        // its container empty.
        if (group.size() == 1) {
            view = inflater.inflate(R.layout.settings_item_one_element, parent, false);
            InflatingRelativeLayout element = createElementView(parent.getContext(), group.get(0));
            if (element != null) {
                ViewGroup container = view.findViewById(R.id.settings_element);
                container.addView(element);
            }
        } else {
            view = inflater.inflate(R.layout.settings_item_two_elements, parent, false);

            InflatingRelativeLayout element = createElementView(parent.getContext(), group.get(0));
            if (element != null) {
                ViewGroup container = view.findViewById(R.id.settings_element_1);
                container.addView(element);
            }

            element = createElementView(parent.getContext(), group.get(1));
            if (element != null) {
                ViewGroup container = view.findViewById(R.id.settings_element_2);
                container.addView(element);
            }
        }

        // The element count, 1 or 2, is what the holder receives as its viewType argument.
        return new GroupViewHolder(view, group.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // do nothing
    }

    public enum SettingsElementType {
        ManagerMilestones,
        ManagerNotifications,
        ManagerI9,
        RecruiterRequisitionsWindow,
        RecruiterNotifications,
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup elementContainer;
        public ViewGroup secondElementContainer;

        /**
         * Despite its name, viewType here is the group's element count, which picks which
         * containers to look up.
         */
        public GroupViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 1) {
                elementContainer = itemView.findViewById(R.id.settings_element);
            } else if (viewType == 2) {
                elementContainer = itemView.findViewById(R.id.settings_element_1);
                secondElementContainer = itemView.findViewById(R.id.settings_element_2);
            }
        }
    }
}
