/*
 * Shows roster entries as selectable shift tiles. The selection lives in the SectionFilterHolder:
 * a tile is checked when the filter's rosterId equals the shift's rosterId, and clicking a tile
 * sets the filter to that shift. The click path goes through the row's tag, which bindShift sets
 * on every bind. Binding formats the day, month, date and time in the time zone of the shift's
 * business unit, and picks a banner from whether the shift is the user's own and from its offer
 * state. setShifts replaces the list and rebinds every row.
 */
package com.calrirel.android.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.ui.callbacks.SectionFilterHolder;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ShiftNavigationAdapter extends RecyclerView.Adapter<ShiftNavigationAdapter.ShiftViewHolder> {

    /**
     * Rows are inflated with the application context rather than the parent's context.
     */
    private final LayoutInflater inflater = LayoutInflater.from(PmApplication.getInstance().getApplicationContext());
    private final SectionFilterHolder filterHolder;
    private List<RosterEntry> shifts;
    /**
     * The TBD text and both colors are resolved once per adapter instead of on each bind.
     */
    private final String tbdText = PmApplication.getInstance().getResources().getString(R.string.tbd);
    private final int onDarkColor = androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.text_on_dark_background);
    private final int accentColor = androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.primary_action_color);

    public ShiftNavigationAdapter(final List<RosterEntry> shifts, final SectionFilterHolder filterHolder) {
        // A null list is replaced with an empty one so that getItemCount and get never see null.
        this.shifts = shifts != null ? shifts : new ArrayList<RosterEntry>();
        this.filterHolder = filterHolder;
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

    @Override
    public void onBindViewHolder(final ShiftViewHolder holder, final int position) {
        RosterEntry shift = shifts.get(position);
        // Null entries are skipped without being bound.
        if (shift == null) {
            return;
        }
        // Selection is matched by rosterId, not by object identity. With no filter holder, or no
        // current filter, every tile is unchecked.
        boolean selected = filterHolder != null &&
                filterHolder.getFilter() != null &&
                filterHolder.getFilter().rosterId.equals(shift.rosterId);

        // Every format below uses this time zone, so the day shown is the unit's local day. For
        // example, a shift starting at 02:00 UTC on a Tuesday shows as Monday for a unit at UTC−8.
        TimeZone tz = shift.businessUnit.timeZone;
        // The tag set here is what the click listener reads to find the shift.
        holder.bindShift(shift);
        holder.getShiftLayout().setChecked(selected);

        SimpleDateFormat df = DateHelper.newDateFormat("EEEE", tz);
        String date = df.format(shift.startDate);
        holder.getDayView().setText(date);

        df = DateHelper.newDateFormat("MMM", tz);
        date = df.format(shift.startDate);
        // The month is upper-cased with the default locale, so "Mar" is shown as "MAR".
        date = date.toUpperCase(Locale.getDefault());
        holder.getMonthView().setText(date);

        df = DateHelper.newDateFormat("dd", tz);
        date = df.format(shift.startDate);
        holder.getDateView().setText(date);

        // The user's own shifts get the filled button style with light text; other shifts get the
        // reversed style in the accent color.
        if (shift.isMine) {
            holder.getTimeView().setBackgroundResource(R.drawable.action_button);
            holder.getTimeView().setTextColor(onDarkColor);
        } else {
            holder.getTimeView().setBackgroundResource(R.drawable.action_button_reversed);
            holder.getTimeView().setTextColor(accentColor);
        }

        // The start and end times are joined by TextUtils2.LINE_SEPARATOR; when earlyOutClose is
        // set, the TBD text takes the place of the end time.
        df = DateHelper.newDateFormat(DateTimeFormats.getTimePattern(PmApplication.getInstance().getApplicationContext()), tz);
        String time = df.format(shift.startDate) + TextUtils2.LINE_SEPARATOR;
        if (shift.earlyOutClose) {
            time = time + tbdText;
        } else {
            time = time + df.format(shift.endDate);
        }
        holder.getTimeView().setText(time);

        // For a shift that is not the user's, an open offer shows "requested" if the offer is
        // accepted and pending approval, and otherwise "available" with an indicator icon. For the
        // user's own shift, offerFlag shows "offered".
        if (!shift.isMine) {
            if (shift.offerId != null) {
                if (shift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
                    holder.getBannerView().setText(R.string.banner_requested);
                    // Drawables are set explicitly in each visible case so that a recycled tile
                    // does not keep the availability icon from an earlier shift.
                    holder.getBannerView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.getBannerView().setBackgroundResource(R.drawable.shift_banner_card_regular);
                } else {
                    holder.getBannerView().setText(R.string.banner_available);
                    holder.getBannerView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.shift_available_indicator, 0, 0, 0);
                    holder.getBannerView().setBackgroundResource(R.drawable.shift_banner_card_special);
                }
                holder.getBannerView().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the banner's space, so tiles keep the same
                // layout whether or not a banner is shown.
                holder.getBannerView().setVisibility(View.INVISIBLE);
            }
        } else {
            if (shift.offerFlag) {
                holder.getBannerView().setText(R.string.banner_offered);
                holder.getBannerView().setVisibility(View.VISIBLE);
                holder.getBannerView().setBackgroundResource(R.drawable.shift_banner_card_regular);
            } else {
                holder.getBannerView().setVisibility(View.INVISIBLE);
            }
            holder.getBannerView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public ShiftViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemRow = inflater.inflate(R.layout.employee_shift_details_navigation_item, parent, false);

        // The click callback only sets the filter; with a null filter holder, taps on a tile do
        // nothing.
        ShiftViewHolder vh = new ShiftViewHolder(itemRow, new ShiftClickListener() {
            @Override
            public void onShiftSelected(final RosterEntry shift) {
                if (filterHolder != null) {
                    // select current shift
                    filterHolder.setFilter(shift);
                }
            }
        });
        return vh;
    }

    public void setShifts(final List<RosterEntry> shifts) {
        this.shifts = shifts != null ? shifts : new ArrayList<RosterEntry>();
        // Any list change redraws all rows, which also refreshes each tile's check state against
        // the current filter.
        notifyDataSetChanged();
    }

    public interface ShiftClickListener {
        void onShiftSelected(RosterEntry shift);
    }

    public static class ShiftViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;
        private final CheckableRelativeLayout shiftLayout;
        private final TextView dayView;
        private final TextView dateView;
        private final TextView monthView;
        private final TextView timeView;
        private final TextView bannerView;
        private final ShiftClickListener clickListener;

        public ShiftViewHolder(final View itemView, final ShiftClickListener listener) {
            super(itemView);
            clickListener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener reads the holder's own itemView field, which is assigned after
                    // this registration. That works because the field is only read when a click
                    // arrives. Tiles with no RosterEntry tag ignore clicks.
                    Object tag = ShiftViewHolder.this.itemView.getTag();
                    if (tag != null && tag instanceof RosterEntry) {
                        RosterEntry entry = (RosterEntry) tag;
                        if (clickListener != null) {
                            clickListener.onShiftSelected(entry);
                        }
                    }
                }
            });
            this.itemView = itemView;
            shiftLayout = itemView.findViewById(R.id.pm_shift);
            dayView = itemView.findViewById(R.id.pm_shift_day);
            dateView = itemView.findViewById(R.id.pm_shift_date);
            monthView = itemView.findViewById(R.id.pm_shift_month);
            timeView = itemView.findViewById(R.id.pm_shift_time);
            bannerView = itemView.findViewById(R.id.banner_indicator);
        }

        public TextView getBannerView() {
            return bannerView;
        }

        /**
         * The layout is exposed only as a Checkable, so callers can do no more than toggle its
         * checked state.
         */
        public Checkable getShiftLayout() {
            return shiftLayout;
        }

        public TextView getDayView() {
            return dayView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getMonthView() {
            return monthView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void bindShift(RosterEntry shift) {
            itemView.setTag(shift);
        }
    }
}
