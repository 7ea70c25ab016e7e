/*
 * Base row widget for the home screen: it inflates an icon, a progress bar, an error indicator and
 * a text view into itself. It reports clicks to a SectionCallbacks listener along with the
 * subclass's section type and click bundle. Loading is driven by visibility: setup stores the
 * fragment and makes the row visible, onVisibilityChanged then calls loadItems, and showLoading
 * switches to the progress state and tells the listener onExpand.
 */
package com.calrirel.android.ui.widgets.homesection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.widgets.SpannableTextView;

public abstract class SectionItemView extends LinearLayout {

    private AppCompatImageView iconView;
    private ImageView errorIndicator;
    private ProgressBar progressBar;
    private SpannableTextView textView;

    protected Fragment fragment;

    protected SectionCallbacks listener;

    public SectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews runs before any subclass field initializers, so overrides must not depend on
        // subclass fields.
        initViews(context);
    }

    protected abstract SectionCallbacks.SectionType getSectionItemType();

    protected abstract void loadItems();

    /**
     * The default click payload is null; subclasses override this to pass arguments with the
     * click.
     */
    protected Bundle getBundleForItemClicking() {
        return null;
    }

    private void notifyItemClicked() {
        if (listener != null) {
            listener.onSectionClicked(this, getSectionItemType(), getBundleForItemClicking());
        }
    }

    public boolean isErrorShown() {
        // Returns false when the layout had no indicator as well as when the indicator is hidden.
        return (errorIndicator != null) && (errorIndicator.getVisibility() == View.VISIBLE);
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflater returns this view itself, so findViewById on this
        // and on subView search the same tree.
        View subView = inflater.inflate(R.layout.home_section_item_new_non_list, this, true);
        if (subView == null) {
            return;
        } else {
            iconView = (AppCompatImageView) findViewById(R.id.home_section_item_layout_icon);
            progressBar = (ProgressBar) subView.findViewById(R.id.item_layout_progress);

            // get the indicator
            errorIndicator = (ImageView) subView.findViewById(R.id.home_section_item_layout_error_indicator);

            // get the text field
            textView = (SpannableTextView) findViewById(R.id.home_section_item_layout_text);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClicked();
                }
            });
        }
    }

    /**
     * Clears the error indicator before showing progress, so the two indicators are not visible
     * together.
     */
    protected void showLoading(boolean resetFields) {
        setErrorVisible(false);
        setProgressVisible(true);

        if (listener != null) {
            listener.onExpand();
        }
    }

    protected void setItemVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setErrorVisible(boolean visible) {
        if (errorIndicator != null) {
            errorIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // This also fires when an ancestor's visibility changes, so a new load starts each time
        // the row or a parent becomes visible.
        if (visibility == View.VISIBLE) {
            loadItems();
        }
    }

    /**
     * A resource id of 0 clears the background and hides the icon view.
     */
    protected void setIcon(int resourceId) {
        iconView.setBackgroundResource(resourceId);
        iconView.setVisibility((resourceId == 0) ? View.GONE : View.VISIBLE);
    }

    protected void setIcon(Drawable drawable) {
        iconView.setBackgroundDrawable(drawable);
        iconView.setVisibility((drawable == null) ? View.GONE : View.VISIBLE);
    }

    protected void setItemText(Spannable text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setListener(SectionCallbacks listener) {
        this.listener = listener;
    }

    public void setup(Fragment fragment) {
        // The fragment is stored before the visibility change because that change can trigger
        // loadItems, which may need it.
        this.fragment = fragment;

        setVisibility(View.VISIBLE);
    }
}
