/*
 * Inflates a horizontal row holding an avatar and a name, then forwards each setter to one of
 * those two child views. The banner registers itself as the avatar's transition source and gives
 * the name view a shared-element transition name from resources, so a screen transition can match
 * it with a view of the same name.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;

/**
 * Shows a contact's name with avatar.
 */
public class ContactBanner extends LinearLayout {

    private PmAvatarView avatarView;

    private TextView nameView;

    /**
     * Creates a contact banner.
     */
    public ContactBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.contact_banner, this, true);

        avatarView = (PmAvatarView) findViewById(R.id.avatar);
        // The whole banner, not just the avatar, is passed as the avatar's transition source view.
        avatarView.setTransitionSourceView(this);

        nameView = (TextView) findViewById(R.id.contact_name);
        ViewCompat.setTransitionName(nameView,
                getResources().getString(R.string.contact_details_banner_transition_name));
    }

    public void setAvatarVisible(boolean visible) {
        avatarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAvatarImage(Bitmap bitmap, boolean isPlaceholder) {
        avatarView.setAvatarWithState(bitmap, isPlaceholder);
    }

    public void setDisplayName(String firstName, String lastName) {
        // Both name parts go to TextUtils2.formatPersonName, which builds the shown text.
        nameView.setText(TextUtils2.formatPersonName(firstName, lastName));
    }

    public void setAvatar(Bitmap dpfAvatar) {
        avatarView.setAvatar(dpfAvatar);
    }

    public void setAvatarReactToClicks(boolean reactToClicks) {
        avatarView.setReactToClicks(reactToClicks);
    }

    public void setContactId(String id) {
        avatarView.setContactId(id);
    }
}
