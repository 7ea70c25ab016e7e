/*
 * Shows one dashboard row for shift offers, with a count of offers that have pending volunteers
 * and a count of open offers. A subclass creates the loader and hands it shiftOffersListener.
 * addItem and updateItem both pass the two counts from the loaded ShiftOfferCounts to bindCounts,
 * which decides visibility, counts, texts and icon. updateItem also raises the error flag and asks
 * the section listener to collapse, while addItem asks it to refresh; removeItem only ends the
 * loading state.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.manager.loaders.ShiftOfferCounts;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class ManagerShiftOffersSection extends CountSectionItemView {

    /**
     * The inherited listener may be null, so each callback checks it before notifying. clear()
     * does nothing, so a cleared loader leaves the last bound counts on screen.
     */
    protected final ListEditListener<ShiftOfferCounts> shiftOffersListener = new ListEditListener<ShiftOfferCounts>() {

        @Override
        public void updateItem(ShiftOfferCounts shiftOfferCounts) {
            setErrorVisible(true);

            bindCounts(shiftOfferCounts.pendingApprovalCount, shiftOfferCounts.openOfferCount);

            if (listener != null)
                listener.onCollapse();
        }

        @Override
        public void addItem(ShiftOfferCounts shiftOfferCounts) {
            bindCounts(shiftOfferCounts.pendingApprovalCount, shiftOfferCounts.openOfferCount);

            if (listener != null)
                listener.onRefresh();
        }

        @Override
        public void removeItem(ShiftOfferCounts object) {
            showLoading(false);
        }

        @Override
        public void clear() { }
    };

    public ManagerShiftOffersSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row shows if either count is positive or showWhenEmpty is set. The secondary count never
     * gets the empty flag. The primary count gets it only when there are no open offers. Example:
     * pending 0, open 3 gives total 3; text1 is the plural for 0, text2 is the no-volunteers
     * plural for 3, and the plain icon is used. Pending 2, open 1 gives the fixed no-volunteers
     * string and the actionable icon. With total 0 and showWhenEmpty false, the row is hidden and
     * the texts and icon are left as they were.
     */
    private void bindCounts(final int pending, final int open) {
        final int total = pending + open;
        setItemVisible(total > 0 || showWhenEmpty);
        setPrimary(pending, open <= 0 && showWhenEmpty);
        setSecondary(open, false);

        if (total > 0) {
            setText1(getResources().getQuantityString(R.plurals.home_shift_offer_with_volunteers, pending));

            if (pending == 0) {
                setText2(getResources().getQuantityString(R.plurals.home_shift_offer_with_no_volunteers, open));
                setIcon(R.drawable.home_icon_shift_offers);
            }
            else {
                setText2(getResources().getString(R.string.home_shift_offers_no_volunteers));
                setIcon(R.drawable.home_icon_shift_offers_actionable);
            }
        }
        else if (showWhenEmpty) {
            setText1(getResources().getString(R.string.home_no_shift_offers));
            setIcon(R.drawable.home_icon_shift_offers);
        }

        // The progress indicator is turned off on every bind, whatever branch ran above.
        setProgressVisible(false);
        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // These defaults match a zero count, so the row reads sensibly before the first result
        // arrives.
        setIcon(R.drawable.home_icon_shift_offers);
        setText1(getResources().getQuantityString(R.plurals.home_shift_offer_with_volunteers, 0));
    }
}
