package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.ViewUtils;

/**
 * 	SpannableTextView is a custom TextView highlighting a part of its text with a color and, optionally, in bold.
 * 	Construction of SpannableTextView is the same as for a standard TextView.
 */
public class SpannableTextView extends TextView {

    private int textColor;
    private boolean bold = false;

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // An empty state set matches every view state, so this single colour applies in all
        // states.
        ColorStateList colors = null;
        if (!isInEditMode()) {
            colors = new ColorStateList(
                    new int[][]{
                            new int[]{} //default
                    },
                    new int[]{
                            ContextCompat.getColor(context, R.color.text_color_dark)
                    }
            );
        }

        if (attrs != null && !isInEditMode()) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.SpannableTextView);
            // Attribute 1 is the highlight colour and defaults to R.color.negative. Attribute 2 is
            // the text colour list and attribute 0 is the bold flag.
            textColor = a.getColor(1, ContextCompat.getColor(context, R.color.negative));
            ColorStateList colorsFromAttrs = a.getColorStateList(2);

            if (colorsFromAttrs != null) {
                colors = colorsFromAttrs;
            }

            bold = a.getBoolean(0, false);
            setTextColor(colors);
            a.recycle();
        } else {
            bold = false;
            // In edit mode no colours are applied and textColor stays 0.
            if (!isInEditMode()) {
                textColor = ContextCompat.getColor(context, R.color.negative);
                setTextColor(colors);
            }
        }
    }

    /**
     * Sets text with highlighted part between given indices.
     *
     * @param text  Text displayed in this TextView
     * @param start Inclusive start index of highlighted portion
     * @param end Exclusive end index of highlighted portion
     */
    public void setHighlightSpan(String text, int start, int end) {
        if (text == null) {
            text = TextUtils2.nullToEmpty(null);
        }
        final Spannable str = new SpannableStringBuilder(text);
        if(start < 0){
            start = 0;
        }
        // An end past the text or equal to -1 becomes the text length, so the highlight runs
        // through the final character.
        if(end > text.length() || end == -1){
            end = text.length();
        }
        // When start equals end no span is set and the text shows plain.
        if(start != end) {
            str.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (bold) {
                final String fontFamily = ViewUtils.getSansSerifFamily();
                str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new TypefaceSpan(fontFamily), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        setText(str, BufferType.SPANNABLE);
    }

    /**
     * Only the first case-sensitive occurrence is coloured. rawText must be non-null whenever
     * highlightedText is non-empty.
     */
    public void setHighlightedText(String rawText, String highlightedText){
        this.setText(rawText, BufferType.SPANNABLE);
        if(highlightedText != null && !highlightedText.isEmpty()){
            // The cast holds because the text was just set with BufferType.SPANNABLE.
            final Spannable str = (Spannable) getText();
            final int startIdx = rawText.indexOf(highlightedText);
            if(startIdx != -1){
                str.setSpan(new ForegroundColorSpan(textColor), startIdx, startIdx + highlightedText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
