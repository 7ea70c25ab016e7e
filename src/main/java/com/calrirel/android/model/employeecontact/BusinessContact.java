package com.calrirel.android.model.employeecontact;

import com.calrirel.android.business.Business2;

/**
 * The business entry of the contact list: the business unit's name, address and phone, with the
 * business email as its display name.
 */
public class BusinessContact extends ContactListItem {
    public final String name;
    public final String addressLine1;
    public final String addressLine2;
    public final String city;
    public final String state;
    public final String postalCode;
    public final String country;
    public final String phone;

    public BusinessContact(Business2 business) {
        super(business);
        name = business.name;
        addressLine1 = business.address1;
        addressLine2 = business.address2;
        city = business.city;
        state = business.stateOrProvince;
        postalCode = business.postalCode;
        country = business.countryCode;
        phone = business.phoneNumber;
    }
}
