/*
 * Tints a mask image with one to three horizontal colour bands. setColors builds a bitmap with one
 * filled rectangle per colour. It then draws the mask and that band bitmap onto a new composite
 * with SRC_IN, so band colours appear only where the mask has coverage. Each new composite
 * replaces the previous one, which is recycled. With no colours, the raw mask is set but the view
 * is made invisible or gone. Subclasses choose the mask through getMaskId, which is read once in
 * the constructor.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

abstract public class ColorBandMaskView extends AppCompatImageView {

    private Bitmap maskBitmap;
    private Bitmap compositeBitmap;
    private final ArrayList<Paint> paints = new ArrayList<>();
    private final ArrayList<Rect> bands = new ArrayList<>();

    public ColorBandMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMask(context);
    }

    private void updateBands(ArrayList<Integer> colors, boolean hideWhenEmpty) {
        paints.clear();
        for (int i = 0; i < colors.size(); i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            paints.add(paint);
        }

        bands.clear();
        if (colors.size() == 1) {
            Rect rect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            bands.add(rect);
        } else if (colors.size() == 2) {
            // Two bands split at 45% of the height: for a 200-pixel mask, rows 0 to 89 take the
            // first colour and rows 90 to 199 the second.
            int splitAt = (maskBitmap.getHeight() * 45) / 100;
            Rect rect1 = new Rect(0, 0, maskBitmap.getWidth(), splitAt);
            bands.add(rect1);
            Rect rect2 = new Rect(0, splitAt, maskBitmap.getWidth(), maskBitmap.getHeight());
            bands.add(rect2);
        } else if (colors.size() == 3) {
            // Three bands: the first two are each 28.5% of the height and the third takes the
            // rest. For 200 pixels, the splits fall at 57 and 114, leaving 86 rows for the last
            // band.
            int splitAt1 = (int) (28.5f * maskBitmap.getHeight() / 100);
            Rect rect1 = new Rect(0, 0, maskBitmap.getWidth(), splitAt1);
            bands.add(rect1);
            int splitAt2 = splitAt1 * 2;
            Rect rect2 = new Rect(0, splitAt1, maskBitmap.getWidth(), splitAt2);
            bands.add(rect2);
            Rect rect3 = new Rect(0, splitAt2, maskBitmap.getWidth(), maskBitmap.getHeight());
            bands.add(rect3);
        }

        // The old composite is still set on the view here, but both branches below replace the
        // view's image.
        if (compositeBitmap != null && !compositeBitmap.isRecycled()) {
            compositeBitmap.recycle();
            compositeBitmap = null;
        }
        if (!colors.isEmpty()) {
            Bitmap bitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            for (int rectIndex = 0; rectIndex < bands.size(); rectIndex++) {
                canvas.drawRect(bands.get(rectIndex), paints.get(rectIndex));
            }

            compositeBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setBitmap(compositeBitmap);
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();
        }

        // compositeBitmap is null here only when colors is empty, because the old one was cleared
        // above.
        if (compositeBitmap != null) {
            setImageBitmap(compositeBitmap);
            setVisibility(VISIBLE);
        } else {
            setImageBitmap(maskBitmap);
            setVisibility(hideWhenEmpty ? GONE : INVISIBLE);
        }
    }

    private void loadMask(Context context) {
        maskBitmap = BitmapFactory.decodeResource(context.getResources(), getMaskId());
    }

    public void clearComposite() {
        if (compositeBitmap != null && !compositeBitmap.isRecycled()) {
            // The view lets go of the bitmap before it is recycled, so it is not asked to draw a
            // recycled bitmap.
            setImageBitmap(null);
            compositeBitmap.recycle();
            compositeBitmap = null;
        }
    }

    protected void setColors(ArrayList<Integer> colors, boolean hideWhenEmpty) {
        updateBands(colors, hideWhenEmpty);
    }

    protected abstract int getMaskId();
}
