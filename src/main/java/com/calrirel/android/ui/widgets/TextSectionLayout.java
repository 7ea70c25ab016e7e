/*
 * Shows a header line above two text lines from an inflated layout, with the header optionally set
 * from XML. Each text line is hidden with GONE when given empty text and shown otherwise, so
 * clearing collapses the section to its header. In the layout editor the child views are not
 * looked up and the XML header is not applied.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;

public class TextSectionLayout extends LinearLayout {

    private TextView headerView;
    private TextView text1View;
    private TextView text2View;

    public TextSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_section_with_header, this, true);

        // Child lookups and attributes are skipped in the layout editor, which leaves the fields
        // null there.
        if (!isInEditMode()) {
            headerView = (TextView) findViewById(R.id.text_section_header);
            text1View = (TextView) findViewById(R.id.text_section_text_1);
            text2View = (TextView) findViewById(R.id.text_section_text_2);

            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.TextSectionLayout);
                // Attribute index 0 holds the header; when it is absent, the inflated layout's
                // header text stays.
                final String header = a.getString(0);
                if (header != null) {
                    setHeaderText(header);
                }

                a.recycle();
            }
        }
    }

    private void setHeaderText(CharSequence text) {
        headerView.setText(text);
    }

    /**
     * Empties both text lines, which also hides them; the header is cleared only on request and is
     * never hidden.
     */
    public void clearTexts(boolean clearHeader) {
        if (clearHeader) {
            setHeaderText("");
        }

        setText1("");
        setText2("");
    }

    public void setText1(String text) {
        if (text == null) {
            text = TextUtils2.nullToEmpty(null);
        }
        text1View.setText(text);
        // The line takes no space while its text is empty and reappears once text is set.
        text1View.setVisibility(text.isEmpty() ? View.GONE : VISIBLE);
    }

    public void setText2(String text) {
        if (text == null) {
            text = TextUtils2.nullToEmpty(null);
        }
        text2View.setText(text);
        text2View.setVisibility(text.isEmpty() ? View.GONE : VISIBLE);
    }

    public void setHeaderText(int resId) {
        // Resource ids of zero or below are treated as no text instead of being looked up.
        String text = resId <= 0 ? TextUtils2.nullToEmpty(null) : getResources().getString(resId);
        setHeaderText(text);
    }

    public void setText1(int resId) {
        String text = resId <= 0 ? TextUtils2.nullToEmpty(null) : getResources().getString(resId);
        setText1(text);
    }

}
