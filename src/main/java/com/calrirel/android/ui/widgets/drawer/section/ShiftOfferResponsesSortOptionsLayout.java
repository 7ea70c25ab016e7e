/*
 * Drawer section where a manager picks one of three sort keys (volunteer date, scheduled hours,
 * name) and a direction for it. Both the key and the direction are kept in PmPreferences. The
 * constructor inflates the items, loads the saved sort and per-key directions, wires taps and
 * paints the saved state through restoreSelection. Each tap goes to a select method: tapping the
 * active key flips and saves its direction, and tapping another key makes it active with its
 * stored direction and saves the sort; both cases call the listener. setShiftOfferMode switches
 * between the shift offer and shift edit preference sets and repaints.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.g.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ShiftOfferResponsesSortOptionsLayout extends RelativeLayout {

    /**
     * Called after a tap changes the saved sort or a direction, and not while a selection is only
     * being repainted. No values are passed with the call.
     */
    public interface OptionsChangedListener {
        void onOptionsChanged();
    }
    /**
     * Null until setOnOptionsChangedListener is called; taps before then still save their changes
     * but report nothing.
     */
    private OptionsChangedListener optionsChangedListener = null;

    /**
     * Starts true, so the constructor always loads the shift offer preferences; setShiftOfferMode
     * reloads them for the other set.
     */
    private boolean shiftOfferMode = true;
    private DrawerItemLayout volunteerDateItem, scheduledHoursItem, nameItem;
    /**
     * Per-key directions, true meaning ascending and drawn as an up arrow. Each is kept while its
     * key is not the active sort, so selecting a key again brings back its last direction.
     */
    private boolean volunteerDateAscending, scheduledHoursAscending, nameAscending;
    /**
     * The scheduled hours and name direction keys change with the mode, while the volunteer date
     * key is fixed and written inline.
     */
    private PmPreferences.PrefKey scheduledHoursPrefKey = PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION;
    private PmPreferences.PrefKey namePrefKey = PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION;

    /**
     * The active sort. Each select method compares it with its own key to choose between flipping
     * the direction and switching to that key; BY_FIRST_LAST and BY_LAST_FIRST both count as the
     * name sort.
     */
    private ShiftOfferDetailLoader.SortOrder selectedSort;

    public ShiftOfferResponsesSortOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the inflated children are attached here and the root is
        // returned, so the lookups below search those children.
        ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.drawer_shift_offer_responses_sort_layout, this);

        volunteerDateItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_responses_sort_layout_ids_sort_by_volunteer_date);
        scheduledHoursItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_responses_sort_layout_ids_sort_by_scheduled_hours);
        nameItem = (DrawerItemLayout)parent.findViewById(R.id.drawer_shift_offer_responses_sort_layout_ids_sort_by_name);

        // In the layout editor no preferences are read, no click listeners are attached and
        // nothing is painted; only a default sort is set.
        if (!isInEditMode()) {

            selectedSort = shiftOfferMode ? PmPreferences.getShiftOfferResponsesSortOrder() : PmPreferences.getShiftEditSortOrder();
            // A stored direction counts as ascending only when it equals ASC; any other value,
            // DESC included, reads as descending.
            volunteerDateAscending = (PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_VOLUNTEER_DATE_DIRECTION) == SortOrder.ASC);
            scheduledHoursAscending = (PmPreferences.getSortDirection(scheduledHoursPrefKey) == SortOrder.ASC);
            nameAscending = (PmPreferences.getSortDirection(namePrefKey) == SortOrder.ASC);

            if (attrs != null) {
                TypedArray styled = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                // The string at index 5 of the DrawerSectionView styleable, when present, replaces
                // the header text; the typed array is recycled either way.
                String text = styled.getString(5);

                if (text != null) {
                    TextView header = (TextView)parent.findViewById(R.id.drawer_header_text);
                    header.setText(text);
                }
                styled.recycle();
            }

            // Taps pass restore false, so a tap on the active item flips its direction and a tap
            // on another item switches the sort.
            volunteerDateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectVolunteerDateSort(false);
                }
            });
            scheduledHoursItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectScheduledHoursSort(false);
                }
            });
            nameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectNameSort(false);
                }
            });

            // Paints the saved selection with restore true, so nothing is flipped, saved or
            // reported during construction.
            restoreSelection();
        } else {
            selectedSort = ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST;
        }
    }

    private void notifyOptionsChanged() {
        if (optionsChangedListener != null) {
            optionsChangedListener.onOptionsChanged();
        }
    }

    /**
     * With restore true this only redraws: the direction is not flipped and the listener is
     * not called. If name sort is already active, a tap flips and saves the name direction.
     * Otherwise the sort switches to name, keeps its last direction, and the new order is saved.
     */
    private void selectNameSort(boolean restore) {
        // Either name order means name sort is active, so a tap here flips the name direction
        // instead of switching.
        if (selectedSort == ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST || selectedSort == ShiftOfferDetailLoader.SortOrder.BY_LAST_FIRST) { // current sort
            if (!restore) {
                nameAscending = !nameAscending; // reverse
                PmPreferences.setSortDirection(namePrefKey, nameAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
        } else {
            nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            nameItem.setStatusViewVisibility(true);
            // The name order follows the name display preference: FIRST_NAME_FIRST gives
            // BY_FIRST_LAST and any other value gives BY_LAST_FIRST. It is only chosen when
            // switching, and a flip keeps whichever order is set.
            selectedSort = PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST ? ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST : ShiftOfferDetailLoader.SortOrder.BY_LAST_FIRST;
            savePreferenceMode();
            notifyOptionsChanged();
        }
        // The other two items are cleared on every call, restore included, so only this item shows
        // as selected with an arrow.
        clearVolunteerDateSelection();
        clearScheduledHoursSelection();
        nameItem.setItemSelected(true);
    }

    private void selectScheduledHoursSort(boolean restore) {
        // Example: with hours active and ascending true, a tap sets it false, saves DESC, notifies
        // and shows the down arrow. With name active, a tap here shows the stored hours arrow,
        // sets BY_SCHEDULED_HOURS, saves it and notifies.
        if (selectedSort == ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS) { // current sort
            if (!restore) {
                scheduledHoursAscending = !scheduledHoursAscending; // reverse
                PmPreferences.setSortDirection(scheduledHoursPrefKey, scheduledHoursAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            scheduledHoursItem.setStatusDrawable(scheduledHoursAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            scheduledHoursItem.setStatusViewVisibility(true);
        } else { // by scheduled hours
            // Switching never flips the direction; the arrow shows the stored one.
            scheduledHoursItem.setStatusDrawable(scheduledHoursAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            scheduledHoursItem.setStatusViewVisibility(true);
            selectedSort = ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS;
            savePreferenceMode();
            notifyOptionsChanged();
        }
        clearVolunteerDateSelection();
        clearNameSelection();
        scheduledHoursItem.setItemSelected(true);
    }

    private void selectVolunteerDateSort(boolean restore) {
        // Same flow as the other two select methods, using the volunteer date direction key in
        // both modes.
        if (selectedSort == ShiftOfferDetailLoader.SortOrder.BY_VOLUNTEER_DATE) { // current sort
            if (!restore) {
                volunteerDateAscending = !volunteerDateAscending; // reverse
                PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_VOLUNTEER_DATE_DIRECTION, volunteerDateAscending ? SortOrder.ASC : SortOrder.DESC);
                notifyOptionsChanged();
            }
            volunteerDateItem.setStatusDrawable(volunteerDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            volunteerDateItem.setStatusViewVisibility(true);
        } else {
            volunteerDateItem.setStatusDrawable(volunteerDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
            volunteerDateItem.setStatusViewVisibility(true);
            selectedSort = ShiftOfferDetailLoader.SortOrder.BY_VOLUNTEER_DATE;
            savePreferenceMode();
            notifyOptionsChanged();
        }
        clearScheduledHoursSelection();
        clearNameSelection();
        volunteerDateItem.setItemSelected(true);
    }

    /**
     * Paints the item for the saved sort with restore true. If selectedSort is none of the four
     * handled values, no item is changed.
     */
    private void restoreSelection() {
        if (selectedSort == ShiftOfferDetailLoader.SortOrder.BY_VOLUNTEER_DATE) {
            selectVolunteerDateSort(true);
        } else if (selectedSort == ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS) {
            selectScheduledHoursSort(true);
        } else if (selectedSort == ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST || selectedSort == ShiftOfferDetailLoader.SortOrder.BY_LAST_FIRST) {
            selectNameSort(true);
        }
    }

    /**
     * Only setShiftOfferMode calls this. GONE removes the item from the layout rather than leaving
     * an empty gap.
     */
    private void setVolunteerDateVisible(boolean visible) {
        volunteerDateItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void clearNameSelection() {
        nameItem.setItemSelected(false);
        nameItem.setStatusViewVisibility(false);
    }

    private void clearScheduledHoursSelection() {
        scheduledHoursItem.setItemSelected(false);
        scheduledHoursItem.setStatusViewVisibility(false);
    }

    private void clearVolunteerDateSelection() {
        volunteerDateItem.setItemSelected(false);
        volunteerDateItem.setStatusViewVisibility(false);
    }

    /**
     * Saves the active sort under the current mode's key; directions are saved separately through
     * setSortDirection.
     */
    private void savePreferenceMode() {
        if (shiftOfferMode)
            PmPreferences.setShiftOfferResponsesSortOrder(selectedSort);
        else
            PmPreferences.setShiftEditSortOrder(selectedSort);
    }

    public void setOnOptionsChangedListener(OptionsChangedListener listener) {
        optionsChangedListener = listener;
    }

    /**
     * The mode, keys and directions must all be set before restoreSelection, because it paints
     * from them. The volunteer date direction is not reloaded and keeps the value read at
     * construction.
     */
    public void setShiftOfferMode(boolean mode) {
        shiftOfferMode = mode;
        selectedSort = shiftOfferMode ? PmPreferences.getShiftOfferResponsesSortOrder() : PmPreferences.getShiftEditSortOrder();
        setVolunteerDateVisible(shiftOfferMode);
        scheduledHoursPrefKey = shiftOfferMode ? PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION : PmPreferences.PrefKey.PREF_MGR_SHIFT_EDIT_SORT_BY_SCHEDULED_HOURS_DIRECTION;
        scheduledHoursAscending = (PmPreferences.getSortDirection(scheduledHoursPrefKey) == SortOrder.ASC);
        namePrefKey = shiftOfferMode ? PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION : PmPreferences.PrefKey.PREF_MGR_SHIFT_EDIT_SORT_BY_NAME_DIRECTION;
        nameAscending = (PmPreferences.getSortDirection(namePrefKey) == SortOrder.ASC);
        // The repaint runs with restore true, so changing the mode saves nothing and does not call
        // the listener.
        restoreSelection();
    }
}
