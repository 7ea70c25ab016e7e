/*
 * Vertical layout that pairs a check box with a content area, shown while the box is checked and
 * hidden while it is not. When the user clicks, the change listener updates the content with
 * animation. The check and uncheck methods instead set the box themselves, mute that listener with
 * a flag, and then update the content once, using the animation choice the caller passes.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.ViewUtils;

abstract public class CheckBoxWithContent extends LinearLayout {

    private CheckBox checkBox;
    private ViewGroup contentContainer;
    /**
     * True only while check or uncheck call setChecked, so the listener does not update the
     * content a second time.
     */
    private boolean settingCheckedInternally;
    /**
     * When not NO_ID, init gives the inflated check box this id instead of the one from the
     * layout.
     */
    protected int checkBoxId = View.NO_ID;

    public CheckBoxWithContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void updateContent(boolean isChecked, boolean withAnimation) {
        if (isChecked) {
            if (withAnimation) {
                ViewUtils.showViews(contentContainer, null);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (withAnimation) {
                ViewUtils.animateVisibilityDefault(contentContainer, null, true);
            } else {
                contentContainer.setVisibility(View.GONE);
            }
        }
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as root and attached, so the layout's views become children of this
        // group and the findViewById calls below can reach them.
        inflater.inflate(R.layout.checkbox_with_content, this, true);

        checkBox = findViewById(R.id.name);
        if (checkBoxId != View.NO_ID) {
            checkBox.setId(checkBoxId);
        }
        contentContainer = findViewById(R.id.content);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!settingCheckedInternally) {
                    updateContent(isChecked, true);
                }
            }
        });
    }

    protected boolean isChecked() {
        return checkBox.isChecked();
    }

    protected void check(boolean withAnimation) {
        // No-op when already checked. The listener is skipped here, so the content is updated
        // once, with withAnimation.
        if (!checkBox.isChecked()) {
            settingCheckedInternally = true;
            checkBox.setChecked(true);
            settingCheckedInternally = false;
            updateContent(true, withAnimation);
        }
    }

    /**
     * Mirror of check: it does nothing when the box is already unchecked, and otherwise hides the
     * content once, animated only if asked.
     */
    protected void uncheck(boolean withAnimation) {
        if (checkBox.isChecked()) {
            settingCheckedInternally = true;
            checkBox.setChecked(false);
            settingCheckedInternally = false;
            updateContent(false, withAnimation);
        }
    }

    protected ViewGroup getContentContainer() {
        return contentContainer;
    }

    protected void setName(CharSequence name) {
        checkBox.setText(name);
    }
}
