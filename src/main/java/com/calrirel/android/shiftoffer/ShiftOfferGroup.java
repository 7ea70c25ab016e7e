package com.calrirel.android.shiftoffer;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A ShiftOffer that also holds a list of other offers.
 */
public class ShiftOfferGroup extends ShiftOffer {
	/**
	 * Starts empty and is filled through addOffer. getOffers returns this same list, not a copy.
	 */
	final List<ShiftOffer> offers = new ArrayList<ShiftOffer>();

	public ShiftOfferGroup(Cursor c, ShiftOfferCursorColumns cc) {
		super(c, cc);
	}

	void addOffer(ShiftOffer offer) {
		offers.add(offer);
	}

	public List<ShiftOffer> getOffers() {
		return offers;
	}
}
