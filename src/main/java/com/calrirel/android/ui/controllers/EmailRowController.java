/*
 * Drives the email button of a contact screen. setEmail shows the address and also stores it as
 * the button's tag, and a click reads that tag and opens a chooser for an app that can send email
 * to it. The tag, not the button text, is what gets sent, so a tag that is not a String makes the
 * click do nothing. bindEmailButton must run before clearEmail or setEmail, because both use the
 * button.
 */
package com.calrirel.android.ui.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DashboardListener;

public class EmailRowController {


    private final Fragment fragment;
    private final DashboardListener listener;
    private Button emailButton;

    public EmailRowController(Fragment fragment, DashboardListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Builds an ACTION_SEND intent with the address as the single EXTRA_EMAIL recipient and the
     * message/rfc822 type, so the chooser offers email apps. If no activity can handle it, the
     * listener's onCancelClicked is called instead, but only when a listener was given.
     */
    private void sendEmail(String email) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        intent.setType("message/rfc822");
        try {
            fragment.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onCancelClicked();
            }
        }
    }

    /**
     * Only the text is cleared; the tag keeps the last address, so a later click still sends to
     * it.
     */
    public void clearEmail() {
        emailButton.setText("");
    }

    public void bindEmailButton(View view, int id) {
        emailButton = (Button) view.findViewById(id);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = emailButton.getTag();
                if (o instanceof String) {
                    String email = (String) o;
                    sendEmail(email);
                }
            }
        });
    }

    public void setEmail(String email) {
        emailButton.setText(email);
        emailButton.setTag(email);

        // The layout is updated only while the fragment has a view. A null or empty address sets
        // email_layout to GONE, and any other address shows it.
        if (fragment.getView() != null) {
            boolean emailLayoutVisible = (email != null) && (!email.isEmpty());
            fragment.getView().findViewById(R.id.email_layout).setVisibility(emailLayoutVisible ? View
                    .VISIBLE : View.GONE);
        }
    }
}
