/*
 * Groups the cell phone, home phone and email rows of a contact screen behind one controller, so a
 * detail screen can fill, clear or hide them together. The row controllers are created in the
 * constructor, but the section view and the email button are found only in bindViews. So bindViews
 * must run before reset, setEmail or setSectionVisibility.
 */
package com.calrirel.android.ui.controllers;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DashboardListener;

/**
 * Available contact info : <br/>
 * <b>- Cell phone</b><br/>
 * <b>- Home Phone</b><br/>
 * <b>- Email</b><br/>
 * The view can set its configuration data, or just delegate the event to its controller
 */
public class ContactInfoController {


    /**
     * Set in bindViews and null until then, so setSectionVisibility needs bindViews to have run
     * first.
     */
    private View contactInfoSection;
    private final ContactElementController cellphoneRow;
    private final ContactElementController homePhoneRow;
    private final EmailRowController emailRow;

    /**
     * All three rows share the same fragment and listener.
     */
    public ContactInfoController(Fragment fragment, DashboardListener listener) {
        cellphoneRow = new ContactElementController(fragment, listener);
        homePhoneRow = new ContactElementController(fragment, listener);
        emailRow = new EmailRowController(fragment, listener);
    }

    public void reset() {
        cellphoneRow.clearPhone();
        homePhoneRow.clearPhone();
        emailRow.clearEmail();
    }

    /**
     * Each row is looked up inside the contact info section rather than the whole view, so the row
     * ids must sit under that section in the layout.
     */
    public void bindViews(View view) {
        contactInfoSection = view.findViewById(R.id.contact_info_section);
        cellphoneRow.bind(contactInfoSection, R.id.cellphone_layout, R.string.cell_phone_label);
        homePhoneRow.bind(contactInfoSection, R.id.home_phone_layout, R.string.home_phone_label);
        emailRow.bindEmailButton(contactInfoSection, R.id.email_button);
    }

    public void setCellphone(String cellphoneNumber) {
        cellphoneRow.setPhone(cellphoneNumber);
    }

    /**
     * Unlike setCellphone, this also replaces the row's label with the given string resource.
     */
    public void setCellphoneLabel(String phone, int labelResId) {
        cellphoneRow.setLabelAndPhone(phone, labelResId);
    }

    public void setEmail(String email) {
        emailRow.setEmail(email);
    }

    public void setHomePhone(String homePhone) {
        homePhoneRow.setPhone(homePhone);
    }

    /**
     * One flag goes to both phone rows; the email row takes no SMS setting.
     */
    public void setSmsVisible(boolean visible) {
        cellphoneRow.setSmsVisible(visible);
        homePhoneRow.setSmsVisible(visible);
    }

    public void setSectionVisibility(int visibility) {
        contactInfoSection.setVisibility(visibility);
    }

}
