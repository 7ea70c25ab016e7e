/*
 * Lays out children like its CheckableRelativeLayout parent and, while marked, fills a small right
 * triangle in the top-right corner in the primary color. The triangle's leg length is read once at
 * construction. onMeasure rebuilds the shared Path each time the measured width changes, and
 * onDraw paints that Path only while the marked flag is set.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.ViewUtils;

/**
 * Adds ability to mark current item as "checked"
 */
public class MarkableRelativeLayout extends CheckableRelativeLayout {

    /** Length of the mark sign */
    private int markSignLength;

    /**
     * onDraw reads this flag; setMarked only stores it, so the change shows on the next draw pass.
     */
    private boolean marked;

    private PointF[] points;

    private Path path;

    private Paint paint;

    public MarkableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        int defaultLength = context.getResources().getDimensionPixelSize(R.dimen.mark_sign_length);
        markSignLength = ViewUtils.dpToPx(defaultLength);
        if (attrs != null) {
            final int[] attrsArray = { R.attr.markSignLength };
            final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, attrsArray,
                    defStyleAttr, 0);
            try {
                markSignLength = ta.getDimensionPixelSize(0, defaultLength);
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading the dimension
                // throws.
                ta.recycle();
            }
        }

        // The y values are fixed here, and onMeasure fills in x once the width is known; the
        // fourth point repeats the first so the outline closes.
        points = new PointF[4];
        points[0] = new PointF(0, 0);
        points[1] = new PointF(0, 0);
        points[2] = new PointF(0, markSignLength);
        points[3] = new PointF(0, 0);

        path = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary_color));
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(marked) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        // Skips the rebuild when the width is unchanged or zero. Example: width 300 and length 24
        // give (276,0), (300,0), (300,24), (276,0), a triangle in the top-right corner.
        if(oldWidth != newWidth && newWidth > 0) {
            points[0].x = newWidth - markSignLength;
            points[1].x = newWidth;
            points[2].x = newWidth;
            points[3].x = newWidth - markSignLength;

            path.reset();
            path.moveTo(points[0].x, points[0].y);
            for (int i = 1; i < points.length; i++) {
                path.lineTo(points[i].x, points[i].y);
            }
        }
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
