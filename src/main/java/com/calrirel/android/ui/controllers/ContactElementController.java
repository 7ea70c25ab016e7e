package com.calrirel.android.ui.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.DashboardListener;

/**
 * Manages common behavior of phone number elements with dial buttons in them
 */
public class ContactElementController
{
    // region Properties
    private View itemView;
    /**
     * bind must run before setPhone, clearPhone, setLabelAndPhone or setSmsVisible, which use
     * these views without null checks.
     */
    private final Fragment fragment;
    private Button callButton;
    private ImageButton smsButton;
    private final DashboardListener listener;
    // endregion

    // region Life cycle
    /**
     * Create element controller for a fragment
     */
    public ContactElementController(Fragment fragment, DashboardListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }
    // endregion

    // region Methods
    private void dialNumber(String phone)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));

        try
        {
            // Wrapped in a chooser. When nothing can handle the intent, the optional listener is
            // told instead of crashing.
            fragment.startActivity(Intent.createChooser(intent, null));
        }
        catch (ActivityNotFoundException ex)
        {
            if (listener != null)
                listener.onSaveClicked();
        }
    }

    /**
     * Formats phone numbers as per the following patterns:
     *   - xxxxxxxxxx -> (xxx) xxx-xxxx
     *   - all others are unmodified
     */
    public static String formatPhone(String inputPhone)
    {
        // Only the length is checked, not the characters, e.g. "5551234567" becomes "(555)
        // 123-4567". Null, empty and other lengths come back unchanged.
        if (!TextUtils2.isNullOrEmpty(inputPhone) && inputPhone.length() == 10)
        {
            return String.format(
                    "(%s) %s-%s",
                    inputPhone.substring(0, 3),
                    inputPhone.substring(3, 6),
                    inputPhone.substring(6));
        }

        return inputPhone;
    }

    /**
     * Open the native sms app pre-filled with the specified number, if possible.
     */
    private void sendSms(String recipientNumber)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opened with ACTION_VIEW on an "sms:" URI. It gets the same chooser and listener fallback
        // as dialing.
        intent.setData(Uri.parse("sms:" + recipientNumber));
        try
        {
            fragment.startActivity(Intent.createChooser(intent, null));
        }
        catch (ActivityNotFoundException ex)
        {
            if (listener != null)
                listener.onRetry();
        }
    }

    /**
     * Clears the number shown in the UI
     */
    public void clearPhone()
    {
        // Only the text is cleared. The tags keep the old number, so both buttons still act on it
        // and the element stays visible.
        callButton.setText("");
    }

    /**
     * Binds this to the top level layout container in the hierarchy that also contains the phone button.
     * @param idLabel The string resource id for the item label text
     */
    public void bind(View container, int elementId, int idLabel)
    {
        itemView = container.findViewById(elementId);
        ((TextView) itemView.findViewById(R.id.contact_element_label)).setText(idLabel);

        callButton = (Button) itemView.findViewById(R.id.call_button);

        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is read at click time, so later setPhone calls apply without rebinding.
                // A null tag makes the click do nothing.
                final Object phone = callButton.getTag();

                if (phone instanceof String)
                {
                    dialNumber((String) phone);
                }
            }
        });

        smsButton = (ImageButton) itemView.findViewById(R.id.send_sms_button);

        smsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Object phone = smsButton.getTag();

                if (phone instanceof String)
                {
                    sendSms((String) phone);
                }
            }
        });
    }

    /**
     * Sets the state of the control to display a new phone number
     * @param phone New phone number to use
     */
    public void setPhone(String phone)
    {
        // Both buttons carry the raw number. Only the call button's text is formatted. A null or
        // empty number hides the whole element.
        callButton.setTag(phone);
        callButton.setText(formatPhone(phone));

        smsButton.setTag(phone);

        // hide view if phone is not set
        itemView.setVisibility(phone != null && !phone.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the state of the control to display a new phone number and a different label
     * @param phone New phone number to use
     * @param idStringResource String resource id with new label value
     */
    public void setLabelAndPhone(String phone, int idStringResource)
    {
        ((TextView) itemView.findViewById(R.id.contact_element_label)).setText(idStringResource);
        setPhone(phone);
    }

    public void setSmsVisible(boolean visible)
    {
        smsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    // endregion
}
