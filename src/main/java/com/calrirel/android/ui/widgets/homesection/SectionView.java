/*
 * Section container that wraps a title, an error icon and a progress icon around a
 * subclass-supplied subsection layout, and acts as the SectionCallbacks for the rows inside it. It
 * turns row events into its own indicator state and passes each event, and each click, on to an
 * outer SectionActionListener. Both indicators change only when a subclass turns on
 * errorIconEnabled or progressEnabled.
 */
package com.calrirel.android.ui.widgets.homesection;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionActionListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.logging.TextUtils2;

public abstract class SectionView extends LinearLayout implements SectionCallbacks {
    /**
     * Both flags start false, which makes setErrorIconVisible and setProgressVisible do nothing
     * until a subclass enables them.
     */
    protected boolean errorIconEnabled = false;
    protected boolean progressEnabled = false;

    protected ImageView errorIcon;
    private ProgressBar progressIcon;
    private TextView titleView;

    protected SectionActionListener listener;

    protected Fragment fragment;

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews calls getSubsectionResourceId during construction, before subclass fields are
        // set, so that id must not depend on them.
        initViews(context);
    }

    @Override
    public void onSectionClicked(View view, SectionType type, Bundle args) {
        if (listener != null) {
            listener.onSectionClicked(view, type, args);
        }
    }

    @Override
    public void onRefresh() {
        setProgressVisible(false);

        // Example: a subclass that reports no content gets its error icon hidden and the outer
        // listener told onRefresh; with content, the icon is shown and onCollapse is sent instead.
        if (!hasContent()) {
            // hide if there is no data
            setErrorIconVisible(false);

            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            setErrorIconVisible(true);

            if (listener != null) {
                listener.onCollapse();
            }
        }
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so the call returns the layout's own root rather than
        // this; that lets the subsection be inflated into it before it is added below.
        View subView = inflater.inflate(R.layout.home_section_new, this, false);

        // get the error icon
        errorIcon = (ImageView) subView.findViewById(R.id.error_icon);
        progressIcon = (ProgressBar) subView.findViewById(R.id.progress_icon);

        // inflate the subsection into the section layout
        inflater.inflate(getSubsectionResourceId(), (ViewGroup) subView, true);

        // get the text field
        titleView = (TextView) subView.findViewById(R.id.home_section_title);

        addView(subView);
    }

    protected void setErrorIconVisible(boolean visible) {
        if (errorIcon != null && errorIconEnabled) {
            errorIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressIcon != null && progressEnabled) {
            progressIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract boolean hasContent();

    protected abstract int getSubsectionResourceId();

    @Override
    public void onExpand() {
        setErrorIconVisible(false);
        setProgressVisible(true);

        if (listener != null) {
            listener.onExpand();
        }
    }

    @Override
    public void onCollapse() {
        setProgressVisible(false);
        setErrorIconVisible(true);

        if (listener != null) {
            listener.onCollapse();
        }
    }

    public void setListener(SectionActionListener listener) {
        this.listener = listener;
    }

    protected void setTitle(String title) {
        titleView.setText(TextUtils2.nullToEmpty(title));
        // Null or empty titles set the title view to GONE, so a missing title takes no space.
        titleView.setVisibility((title == null || title.isEmpty())
                ? View.GONE
                : View.VISIBLE);
    }

    public void setup(Fragment fragment) {
        // Unlike SectionItemView.setup, this does not change visibility.
        this.fragment = fragment;
    }
}
