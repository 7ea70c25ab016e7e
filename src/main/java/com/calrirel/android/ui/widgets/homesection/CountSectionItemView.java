/*
 * Builds a home-row label from two counts and two text pieces, with the numbers in a standout
 * style and the words in a plain style. Subclasses store values through setPrimary, setSecondary,
 * setText1, setText2 or setTextPair and then call refreshText. Only refreshText assembles the
 * spans and hands them to setItemText; the setters do not redraw. showWhenEmpty is shared with
 * subclasses so they can keep an empty row visible.
 */
package com.calrirel.android.ui.widgets.homesection;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;

import java.util.Locale;

public abstract class CountSectionItemView extends SectionItemView {
    /**
     * Read by subclasses and by initViews; changing it with setShowWhenNoElements does not change
     * the current visibility by itself.
     */
    protected boolean showWhenEmpty = false;

    private int primaryCount;
    private int secondaryCount;

    private String primaryText;
    private String secondaryText;

    private boolean forcePrimary;
    private boolean forceSecondary;
    /**
     * Once setTextPair sets this it stays true, since nothing clears it, and the counts are no
     * longer drawn from then on.
     */
    private boolean hasTextPair;

    public CountSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // This runs from the SectionItemView constructor, before this class's field initializers,
        // so showWhenEmpty is still false here and the row starts hidden.
        setItemVisible(showWhenEmpty);
    }

    protected void refreshText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Text-pair mode ignores the counts: it draws primaryText in the standout style, then the
        // space delimiter, then secondaryText.
        if (hasTextPair) {
            TextAppearanceSpan drawSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemStandoutTextPiece);
            TextUtils2.appendSpan(builder, TextUtils2.nullToEmpty(primaryText), drawSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan delimSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemTextPiece);
            TextUtils2.appendSpan(builder, getResources().getString(R.string.space_delimiter), delimSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemTextPiece);
            TextUtils2.appendSpan(builder, TextUtils2.nullToEmpty(secondaryText), textSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } else {

            // primary count
            if (primaryCount != 0 || forcePrimary || (secondaryCount == 0 && !forceSecondary)) {
                // The primary piece is drawn when its count is nonzero, when it is forced, or as a
                // fallback when the secondary piece will not be drawn. So with both counts zero
                // and nothing forced, the row still reads "0 " plus primaryText.
                TextAppearanceSpan drawSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemStandoutTextPiece);
                // Counts are formatted with the default locale, so the digits follow the device
                // settings; the trailing space separates the number from the word.
                TextUtils2.appendSpan(builder, String.format(Locale.getDefault(), "%d ", primaryCount), drawSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                TextAppearanceSpan textSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemTextPiece);
                TextUtils2.appendSpan(builder, TextUtils2.nullToEmpty(primaryText), textSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // secondary count
            if (secondaryCount != 0 || forceSecondary) {

                // The enum delimiter goes in only after a primary piece. Example: primary 3 and
                // secondary 2 give "3 " primaryText, the delimiter, then "2 " secondaryText, while
                // an unforced primary 0 gives just "2 " secondaryText.
                if (builder.length() > 0) {
                    TextAppearanceSpan delimSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemTextPiece);
                    TextUtils2.appendSpan(builder, getResources().getString(R.string.enum_delimiter), delimSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                TextAppearanceSpan drawSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemStandoutTextPiece);
                TextUtils2.appendSpan(builder, String.format(Locale.getDefault(), "%d ", secondaryCount), drawSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                TextAppearanceSpan textSpan = new TextAppearanceSpan(getContext(), R.style.PMHomeSectionItemTextPiece);
                TextUtils2.appendSpan(builder, TextUtils2.nullToEmpty(secondaryText), textSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        setItemText(builder);
    }

    protected void setPrimary(int count, boolean forcePrimary) {
        this.primaryCount = count;
        this.forcePrimary = forcePrimary;
    }

    protected void setSecondary(int count, boolean forceSecondary) {
        this.secondaryCount = count;
        this.forceSecondary = forceSecondary;
    }

    /**
     * Unlike setText1 and setText2, this stores nulls as given; refreshText turns them into empty
     * text when it draws.
     */
    protected void setTextPair(String text1, String text2) {
        primaryText = text1;
        secondaryText = text2;
        hasTextPair = true;
    }

    public void setShowWhenNoElements(boolean val) {
        showWhenEmpty = val;
    }

    protected void setText1(String text) {
        primaryText = TextUtils2.nullToEmpty(text);
    }

    protected void setText2(String text) {
        secondaryText = TextUtils2.nullToEmpty(text);
    }
}
