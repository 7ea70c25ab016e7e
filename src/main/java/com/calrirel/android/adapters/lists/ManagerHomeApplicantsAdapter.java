/*
 * Shows the manager home's applicant entries as tinted icon rows, using a single ViewHolder type
 * and no section headers. createRow wraps each ManagerHomeApplicantItem in an ApplicantItem and
 * resolves the tint color from its status once. onBindViewHolder then draws the icon, two
 * indicators and a partly highlighted text from that row. Applicants are identified by name, with
 * null treated as an empty string, in both hasItemWithId and replaceItem. replaceItem swaps one
 * entry in the source list and its displayed row in place.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.adapters.models.ManagerHomeApplicantItem;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.widgets.SpannableTextView;

import java.util.List;
import java.util.Locale;

public class ManagerHomeApplicantsAdapter extends FilterableAdapter<ManagerHomeApplicantItem, ManagerHomeApplicantsAdapter.ApplicantViewHolder> {
    public ManagerHomeApplicantsAdapter(Context context, List<ManagerHomeApplicantItem> items,
                                        final ListItemActionListener listener,
                                        final String selectedId,
                                        final Bundle savedInstanceState
    ) {
        super(context, items, listener, selectedId, savedInstanceState);
        // The rows are built and published during construction, so the adapter has display items
        // from the start.
        publishDisplayItems(rebuildRows(true));
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<ManagerHomeApplicantItem> sourceItems, boolean triggerFilter) {
        return super.buildRows(sourceItems, triggerFilter);
    }

    @Override
    protected boolean hasItemWithId(String applicantName) {
        final List<ManagerHomeApplicantItem> items = getSourceItems();
        if (items != null) {
            // A null name is treated as empty, so a null argument matches an item whose name is
            // null or empty; the scan stops at the first match.
            applicantName = TextUtils2.nullToEmpty(applicantName);

            for (final ManagerHomeApplicantItem item : items) {
                if (TextUtils2.nullToEmpty(item.applicantName).equals(applicantName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(ApplicantViewHolder holder, int position) {
        final ApplicantItem item = (ApplicantItem) getDisplayItems().get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(holder.getAdapterPosition());

                if (listener != null) {
                    listener.onListItemContentClicked(v);
                }
            }
        });

        // mutate() gives this row its own drawable state, so tinting it leaves the shared icon of
        // other rows unchanged.
        final Drawable icon = androidx.core.content.ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.home_icon_applicants).mutate();
        final Drawable temp = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(temp, item.tintColor);
        holder.iconView.setImageDrawable(temp);
        // The error indicator shows when the applicant's enabled flag is true, and the progress
        // bar when its highlighted flag is true.
        holder.errorIndicator.setVisibility(item.applicant.enabled ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(item.applicant.highlighted ? View.VISIBLE : View.GONE);

        if (item.applicant.title != null) {
            // The type number comes first, and the highlight covers just its characters: type 12
            // with title "new" gives "12 new" and count 2, so characters 0 to 2 are highlighted.
            // With no title, the text view is hidden.
            String text = String.format(Locale.getDefault(), "%1$d %2$s", item.applicant.type, item.applicant.title);
            int count =  String.valueOf(item.applicant.type).length();
            holder.textView.setHighlightSpan(text, 0, count);
            holder.textView.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setVisibility(View.GONE);
        }
    }

    @Override
    public ApplicantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets this layout, and its inner section layout is made visible once per
        // created holder rather than on each bind.
        ApplicantViewHolder holder = new ApplicantViewHolder(inflater.inflate(R.layout.home_section_item_new, parent, false));
        View root = holder.itemView;
        root.findViewById(R.id.home_section_item_layout).setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    protected int searchFieldCount() {
        // No search fields are declared, so fillSearchFields has nothing to write.
        return 0;
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] searchFields) {

    }

    @Override
    protected ApplicantItem createRow(ManagerHomeApplicantItem item) {
        ApplicantItem applicantItem = new ApplicantItem();
        applicantItem.applicant = item;

        // Set the icon tint color
        if (item.status == 0) {
            // The color is resolved here through the application context and kept in tintColor, so
            // binding does not look it up again; nonzero statuses take the resource
            // FilterColors.colorFor maps them to.
            applicantItem.tintColor = androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.primary_color);
        } else {
            applicantItem.tintColor = androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), FilterColors.colorFor(item.status));
        }

        return applicantItem;
    }

    /**
     * Clicks still reach the listener, since onClick calls this method first and then notifies the
     * listener.
     */
    @Override
    public void onItemSelected(int position) {
        // No-op: items of this list are not highlighted on selection
    }

    /**
     * Replaces the item with the same applicant name by the given one and refreshes its row
     * @param job the new item
     */
    public void replaceItem(final ManagerHomeApplicantItem job) {
        // Finds the first source entry whose name matches the new item's, with null equal to
        // empty, and replaces it; if no name matches, nothing changes.
        for (int i = 0, cnt = getSourceItems().size(); i < cnt; ++i) {
            if (TextUtils2.nullToEmpty(getSourceItems().get(i).applicantName).equals(TextUtils2.nullToEmpty(job.applicantName))) {
                getSourceItems().set(i, job);

                // Find the displayed item and update it
                final ApplicantItem newItem = createRow(job);
                // The displayed row is matched by getTitle, which for an ApplicantItem is the name
                // with null as empty, and only that row is replaced and redrawn. If no display row
                // matches, only the source list changes.
                for (int j = 0, jCnt = getDisplayItems().size(); j < jCnt; ++j) {
                    if (TextUtils2.nullToEmpty(getDisplayItems().get(j).getTitle()).equals(TextUtils2.nullToEmpty(newItem.getTitle()))) {
                        ((List) getDisplayItems()).set(j, newItem);
                        notifyItemChanged(j);
                        break;
                    }
                }

                // Only the first matching name is replaced, even if later entries share it.
                break;
            }
        }
    }

    public static class ApplicantViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final ImageView errorIndicator;
        public final ProgressBar progressBar;
        public final SpannableTextView textView;

        public ApplicantViewHolder(View view) {
            super(view);

            // Rows are clickable for the listener set in onBindViewHolder; the four views are
            // looked up once per holder.
            view.setClickable(true);
            iconView = (ImageView) view.findViewById(R.id.home_section_item_layout_icon);
            errorIndicator = (ImageView)view.findViewById(R.id.home_section_item_layout_error_indicator);
            progressBar = (ProgressBar)view.findViewById(R.id.item_layout_progress);
            textView = (SpannableTextView) view.findViewById(R.id.home_section_item_layout_text);
        }
    }

    public static class ApplicantItem extends OptionalText {
        public ManagerHomeApplicantItem applicant;
        public int tintColor;
        @Override
        public String getTitle() {
            // The name comes back with null as empty, so replaceItem can compare titles directly;
            // only a row without an applicant gives null.
            return applicant != null ? TextUtils2.nullToEmpty(applicant.applicantName) : null;
        }
    }
}
