package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView showing a summary that, when collapsible, can be collapsed to one ellipsized line
 * and expanded to its full length by a click. The listener hears of each change.
 */
public class ExpandableTextView extends TextView {

    public interface OnDisplayStateChangeListener {
        void onDisplayStateChanged(TextView view, boolean expanded);
    }

    private boolean collapsible = true;
    private boolean collapsed;
    private OnDisplayStateChangeListener displayStateChangeListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (collapsible) {
                    applyCollapsed(!collapsed);
                    if (displayStateChangeListener != null) {
                        displayStateChangeListener.onDisplayStateChanged(ExpandableTextView.this, !collapsed);
                    }
                }
            }
        });
    }

    /**
     * A view that is not collapsible always shows the whole summary.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        setClickable(collapsible);
        if (!collapsible) {
            applyCollapsed(false);
        }
    }

    public void setSummary(CharSequence summary, boolean collapsed) {
        setText(summary);
        applyCollapsed(collapsible && collapsed);
    }

    public void setOnDisplayStateChangeListener(OnDisplayStateChangeListener listener) {
        displayStateChangeListener = listener;
    }

    private void applyCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        setMaxLines(collapsed ? 1 : Integer.MAX_VALUE);
    }
}
