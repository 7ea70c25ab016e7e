package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.ui.util.AddressUtils;

/**
 * A text line that shows an address. Clicking a non-empty line opens the address in a maps
 * application.
 */
public class AddressLine extends VectorCompoundTextView {

    /**
     * The click listener is only installed once the parent has applied its compound drawables.
     */
    public AddressLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyCompoundDrawables(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super.applyCompoundDrawables(context, attrs, defStyleAttr, defStyleRes);
        // When clicked, open the address in a maps application.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty line ignores clicks, so no maps request is made for a blank address.
                if (getText().length() > 0) {
                    AddressUtils.openInMaps(getContext(), getText().toString());
                }
            }
        });
    }

    /**
     * Builds an address string using the components passed in and sets the formatted
     * address in the textview.
     */
    public void setFormattedAddress(String streetAddress1, String streetAddress2, String city,
            String state, String postalCode, String country) {
        // Format the address and set the textview text.
        String address = AddressUtils.formatAddress(streetAddress1, streetAddress2, city, state,
                postalCode, country);
        // The formatted text replaces the current text, and a later click opens whatever it
        // contains.
        setText(address);
    }
}
