package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stands in for androidx.percentlayout's PercentRelativeLayout (androidx.percentlayout:percentlayout), which is
 * not served here. A RelativeLayout whose children may give their width as a percentage of the layout's
 * width: the XML attribute {@code app:layout_widthPercent} (namespace http://schemas.android.com/apk/res-auto,
 * a value such as "50%") is read from each child's layout attributes by name, and the app may change it later
 * through {@link LayoutParams#getPercentLayoutInfo()}. Only width percentages are supported, as that is all the
 * app uses.
 */
public class PercentRelativeLayout extends RelativeLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A child with a width percentage gets that share of the width inside the padding; the
        // RelativeLayout then measures and places it as if that width had been given in the XML.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getLayoutParams() instanceof LayoutParams) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    if (lp.info.widthPercent >= 0) {
                        lp.width = Math.max(0, Math.round(available * lp.info.widthPercent));
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Parses "50%" (or "50%p", or a plain fraction "0.5") to 0.5; -1 when absent or unreadable. */
    static float parsePercent(String value) {
        if (value == null) {
            return -1f;
        }
        String v = value.trim();
        try {
            if (v.endsWith("%p")) {
                return Float.parseFloat(v.substring(0, v.length() - 2)) / 100f;
            }
            if (v.endsWith("%")) {
                return Float.parseFloat(v.substring(0, v.length() - 1)) / 100f;
            }
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return -1f;
        }
    }

    /** The percentage settings of one child; a negative value means "not set". */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private final PercentLayoutInfo info = new PercentLayoutInfo();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            if (attrs != null) {
                info.widthPercent = parsePercent(attrs.getAttributeValue(RES_AUTO, "layout_widthPercent"));
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return info;
        }
    }
}
