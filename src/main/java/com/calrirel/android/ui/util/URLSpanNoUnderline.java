/*
 * A link span that keeps URLSpan's click handling and link styling but draws the text without an
 * underline.
 */
package com.calrirel.android.ui.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan
{
    public URLSpanNoUnderline(final String url)
    {
        super(url);
    }


    @Override
    public void updateDrawState(final TextPaint ds)
    {
        // Super runs first because it turns the underline on; clearing it afterwards is what
        // removes the underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
