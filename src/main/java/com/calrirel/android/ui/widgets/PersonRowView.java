/*
 * Inflates the person_row layout into itself to show a highlighted text line with call and email
 * buttons. Each button is visible only while its stored value is non-empty, and a click passes
 * that value to the ContactActionListener the parent set. showSpannableText shows the row for a
 * non-null string. clear, which a null string also triggers, empties the text, drops both values
 * and hides the whole row.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrirel.android.R;

/**
 * Very simple component to display a row with highlighted text and optional call and email
 * buttons.
 */
public class PersonRowView extends RelativeLayout {

    /**
     * Allows the parent of this view to tell it how to respond to contact actions.
     */
    public interface ContactActionListener {
        /**
         * Called when the call button is clicked
         */
        void onPhoneClick(String phoneNumber);
        /**
         * Called when the email button is clicked
         */
        void onEmailClick(String email);
    }

    private ContactActionListener listener;

    private String phoneNumber;
    private String emailAddress;

    public PersonRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this view (third argument true), so the findViewById calls below find the
        // layout's call, email and spannable_text children.
        inflater.inflate(R.layout.person_row, this, true);

        View phoneView = findViewById(R.id.call);
        phoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set and while the number is null.
                if (listener != null && phoneNumber != null) {
                    listener.onPhoneClick(phoneNumber);
                }
            }
        });

        View emailView = findViewById(R.id.email);
        emailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && emailAddress != null) {
                    listener.onEmailClick(emailAddress);
                }
            }
        });
    }

    /**
     * start and flag pass unchanged to SpannableTextView.setHighlightSpan; a null string hides the
     * row through clear instead.
     */
    public void showSpannableText(String string, int start, int flag) {
        if (string != null) {
            SpannableTextView textView = (SpannableTextView)findViewById(R.id.spannable_text);
            textView.setHighlightSpan(string, start, flag);
            setVisibility(View.VISIBLE);
        } else {
            clear();
        }
    }

    public void clear() {
        setPhoneNumber(null);
        setEmailAddress(null);
        SpannableTextView textView = (SpannableTextView)findViewById(R.id.spannable_text);
        textView.setText("");
        setVisibility(View.GONE);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        View emailView = findViewById(R.id.email);
        // An empty string hides the button just as null does, but the empty string stays stored.
        emailView.setVisibility((this.emailAddress != null && !this.emailAddress.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        View phoneView = findViewById(R.id.call);
        phoneView.setVisibility((this.phoneNumber != null && !this.phoneNumber.isEmpty()) ? View.VISIBLE : View.GONE);
    }
}
