/*
 * Lists emergency contacts in a collapsible section, one item view per EmergencyContact, showing
 * name, relationship and up to three phone lines. Each non-empty phone is formatted, given a label
 * and a line break, and made tappable through a PhoneClickSpan. The span hands the raw stored
 * number, not the formatted text, to the ContactActionListener. The section reports itself
 * collapsed and persists nothing, since onCollapseChanged is empty.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.controllers.ContactElementController;

/**
 * Collapsible widget for emergency information.
 */
public class EmergencyInfoCollapsibleWidget extends CollapsibleWidget<EmergencyContact> {

    /**
     * Receives the phone string as stored on the contact, not the formatted display text.
     */
    public interface ContactActionListener {
        public void onValueClicked(String value);
    }

    private ContactActionListener actionListener;

    /**
     * A non-static inner class, so each click reads the widget's actionListener at that moment
     * rather than when the span was made.
     */
    private class PhoneClickSpan extends ClickableSpan {
        private final String value;
        public PhoneClickSpan(String val) {
            this.value = val;
        }

        @Override
        public void onClick(View widget) {
            if (actionListener != null) {
                actionListener.onValueClicked(value);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the base span's colour but drops the underline. The touchable text style comes
            // from the TextAppearanceSpan applied alongside it.
            ds.setUnderlineText(false);
        }
    }

    public EmergencyInfoCollapsibleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills one phone line or hides it. A null or empty phone makes the view GONE, so that line
     * takes no space.
     */
    private void bindContactLine(TextView phoneView, String phone, int phoneTypeResId) {
        if (!TextUtils2.isNullOrEmpty(phone)) {
            String cellPhone = ContactElementController.formatPhone(phone);
            // The text is label, then ": ", then the line separator, then the formatted number.
            // With a 14-character formatted number, both spans run from length minus 14 to length,
            // covering only the number.
            StringBuilder stringBuilder = new StringBuilder(getResources().getString(phoneTypeResId));
            stringBuilder.append(": ");
            stringBuilder.append(TextUtils2.LINE_SEPARATOR);
            stringBuilder.append(cellPhone);

            Spannable spannableCellPhone = Spannable.Factory.getInstance().newSpannable(stringBuilder);
            // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the text
            // shows but onClick never fires.
            phoneView.setMovementMethod(LinkMovementMethod.getInstance());
            spannableCellPhone.setSpan(new TextAppearanceSpan(getContext(), R.style.PMMedTextViewStyle_Medium_Touchable), stringBuilder.length() - cellPhone.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The span keeps the raw phone rather than cellPhone, so the listener gets the
            // unformatted value.
            spannableCellPhone.setSpan(new PhoneClickSpan(phone), stringBuilder.length() - cellPhone.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            phoneView.setText(spannableCellPhone);
            phoneView.setVisibility(View.VISIBLE);
        } else {
            phoneView.setVisibility(View.GONE);
        }

    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View contactView = inflater.inflate(R.layout.emergency_contact_table_list_item, parent, false);
        final TextView nameView = (TextView) contactView.findViewById(R.id.name);
        // Each of the three phone lines below is bound or hidden independently, so a contact with
        // only a home phone shows one line.
        nameView.setText(TextUtils2.formatPersonName(elements.get(position).firstName, elements.get(position).lastName));

        final TextView relationshipView = (TextView) contactView.findViewById(R.id.relationship);
        relationshipView.setText(elements.get(position).relationship);

        final TextView mobilePhoneView = (TextView) contactView.findViewById(R.id.mobile_phone);
        bindContactLine(mobilePhoneView, elements.get(position).cellPhone, R.string.cell_phone_label);

        final TextView homePhoneView = (TextView) contactView.findViewById(R.id.home_phone);
        bindContactLine(homePhoneView, elements.get(position).homePhone, R.string.home_phone_label);

        final TextView workPhoneView = (TextView) contactView.findViewById(R.id.work_phone);
        bindContactLine(workPhoneView, elements.get(position).workPhone, R.string.work_phone_label);

        return contactView;
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        // Returns true without reading any preference. Together with the empty onCollapseChanged,
        // this class keeps no collapsed state between widgets.
        return true;
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.emergency_contact);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        noBottomDivider = true;
        super.init(context, attrs, defStyle, errorTextVisibilityState);
    }

    @Override
    public void onCollapseChanged() {

    }

    public void setActionListener(ContactActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Also reports collapsed, matching getCollapsedStatusInSettings.
     */
    protected boolean isCollapsedByDefault() {
        return true;
    }
}
