/*
 * Circular avatar image view that pads a non-square bitmap to a square, rounds it with
 * RoundedBitmapDrawable, and draws a ring and an optional overlay over it. setAvatar tracks the
 * last bitmap by identity hash; while that hash is 0, the setImageBitmap and setImageDrawable
 * overrides send images through setAvatar. The overlay is scaled to the view size into a
 * BitmapShader. When click handling is on and a real contact id is set, a tap opens that contact's
 * details and the ring uses the border color.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.dialogs.ContactDetailsDialog;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.UuidUtils;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.controllers.ActivityStackManager;
import com.calrirel.android.ui.util.ViewUtils;

/***
 * Similar to a ImageView but also can handle a "state"
 */
public class PmAvatarView extends ImageView {

    private Paint borderPaint;

    private Paint dividerPaint;

    private Paint fillPaint;

    private Paint shaderPaint;

    private Bitmap overlayBitmap;

    private Bitmap scaledBitmap;

    private int strokeWidth;

    /**
     * Identity hash of the bitmap last given to setAvatar; 0 means none, which sends the image
     * setters through setAvatar, and a repeat call with the same bitmap is skipped.
     */
    private int avatarHash;

    /**
     * -1 means no overlay; setOverlay compares against this to avoid decoding the same resource
     * again.
     */
    private int overlayResId;

    private float centerX;

    private float centerY;

    /**
     * Sent, inverted, as the has_avatar extra when contact details open; set through
     * setAvatarWithState.
     */
    private boolean isPlaceholder;

    /**
     * If enabled, the view will redirect the user to the contact details screen of the avatar
     */
    private boolean reactToClicks;

    private String contactId;

    private View transitionSourceView;

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps unless clicks are enabled and the id is set and differs from the nil
            // UUID string, the same test draw uses to choose the border color.
            if (reactToClicks && contactId != null && !contactId.equals(UuidUtils.NIL_UUID.toString())) {
                BaseActivity activity = ActivityStackManager.getInstance().getTopActivity();
                if (activity != null) {
                    // When the isTablet boolean resource is true the details show as a dialog;
                    // otherwise ManagerContactDetailsActivity starts with the id and has_avatar
                    // extras.
                    if (PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet)) {
                        ContactDetailsDialog dialog = ContactDetailsDialog.newInstance(contactId, !isPlaceholder);
                        dialog.show(activity.getSupportFragmentManager(), "contact_details_dialog");
                    } else {
                        Intent intent = new Intent(activity, ManagerContactDetailsActivity.class);
                        intent.putExtra("id", contactId);
                        intent.putExtra("has_avatar", !isPlaceholder);

                        // A given source view animates with the named banner transition; otherwise
                        // this avatar is the source, with no transition name.
                        if (transitionSourceView != null) {
                            String transitionName = getResources().getString(R.string.contact_details_banner_transition_name);
                            ViewUtils.startActivityWithTransition(activity, intent, transitionSourceView, transitionName);
                        } else {
                            ViewUtils.startActivityWithTransition(activity, intent, PmAvatarView.this, null);
                        }
                    }
                }
            }
        }
    };

    public PmAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Returns a square bitmap; square input comes back as is and null gives null. With scaleUp the
     * side is the larger dimension and the whole image is centered over a circle filled with
     * fillPaint; without it the side is the smaller dimension and the center is cut out. Example:
     * 200x100 with scaleUp gives size 200, source (0,0,200,100) into (0,50,200,150); without it,
     * size 100 and source (50,0,150,100) into (0,0,100,100).
     */
    private Bitmap circleCrop(Bitmap bitmap, boolean scaleUp) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (height == width) {
            return bitmap;
        }

        // needed for scaling
        Rect srcRect;
        Rect destRect;

        int size = scaleUp ? Math.max(width, height) : Math.min(width, height);
        float radius = size / 2f;

        Bitmap outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        if (!scaleUp) {
            srcRect = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
            destRect = new Rect(0, 0, size, size);

        } else {
            srcRect = new Rect(0, 0, width, height);
            destRect = new Rect((size - width) / 2, (size - height) / 2, (width + size) / 2, (height + size) / 2);
        }

        if (fillPaint != null) {
            canvas.drawCircle(radius, radius, radius, fillPaint);
        }
        canvas.drawBitmap(bitmap, srcRect, destRect, null);

        return outputBitmap;
    }

    private void init(Context context, AttributeSet attrs) {
        overlayResId = -1;
        avatarHash = 0;
        isPlaceholder = true;

        // Edit mode uses a literal 1 px instead of converting 1 dp through ViewUtils.
        if (isInEditMode()) {
            strokeWidth = 1;
        } else {
            strokeWidth = ViewUtils.dpToPx(1);
        }

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.action_button_normal));
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.divider_dark));
        dividerPaint.setStrokeWidth(strokeWidth);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.container_background));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        shaderPaint = new Paint();

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.PmAvatarView);

            // Index 0 of the PmAvatarView styleable turns on click handling; it defaults to off.
            reactToClicks = a.getBoolean(0, false);

            a.recycle();
        } else {
            reactToClicks = false;
        }

        if (reactToClicks) {
            setOnClickListener(clickListener);
        }
    }

    /**
     * Rebuilds only when no scaled bitmap exists yet or force is set, and only if an overlay is
     * loaded; the scaled copy is not filtered.
     */
    private void updateShader(int width, int height, boolean force) {
        if (scaledBitmap == null || force) {
            if (overlayBitmap != null) {
                scaledBitmap = Bitmap.createScaledBitmap(overlayBitmap, width, height, false);
                BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shaderPaint.setShader(shader);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Pulls the ring a quarter stroke inside the larger half-dimension: a 48x48 view with a 2
        // px stroke gives 24 - 0.5 = 23.5.
        float radius = Math.max(centerX, centerY) - (strokeWidth / 4f);
        if (reactToClicks && contactId != null && !contactId.equals(UuidUtils.NIL_UUID.toString())) {
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, dividerPaint);
        }

        // The overlay is drawn after the image and ring, clipped to an ellipse by corner radii of
        // half its width and half its height.
        updateShader(getWidth(), getHeight(), false);
        if (scaledBitmap != null) {
            canvas.drawRoundRect(new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()),
                    scaledBitmap.getWidth() / 2f, scaledBitmap.getHeight() / 2f, shaderPaint);
        }
    }

    /**
     * With scaledBitmap null and no overlay bitmap, draw skips the overlay, although shaderPaint
     * keeps its old shader.
     */
    public void clearOverlay() {
        overlayResId = -1;
        overlayBitmap = null;
        scaledBitmap = null;
    }

    public void setAvatarWithState(Bitmap bitmap, boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
        setAvatar(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Forced, because the overlay has to match the new size.
        updateShader(w, h, true);
    }

    /**
     * Sets the bitmap. It will crop the image to a circle if its no already one.
     */
    public void setAvatar(Bitmap theBitmap) {
        // A null bitmap only clears avatarHash and leaves the current drawable on screen.
        if (theBitmap == null) {
            avatarHash = 0;
            return;
        }

        int hash = System.identityHashCode(theBitmap);
        if (avatarHash != hash) {
            // Set before setImageDrawable below so that the override sees a nonzero hash and
            // passes the rounded drawable straight to ImageView.
            avatarHash = hash;

            theBitmap = circleCrop(theBitmap, true);

            final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), theBitmap);
            if (theBitmap != null) {
                // A corner radius of half the square side makes the drawable a circle.
                drawable.setCornerRadius(theBitmap.getWidth() / 2f);
            }
            setImageDrawable(drawable);
        }
    }

    public void setContactId(String id) {
        contactId = id;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Once an avatar is set, plain bitmaps skip the crop; before that, setAvatar prepares
        // them.
        if (avatarHash != 0) {
            super.setImageBitmap(bm);
        } else {
            setAvatar(bm);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (avatarHash != 0) {
            super.setImageDrawable(drawable);
        } else {
            boolean prepared = false;
            // Only a BitmapDrawable holding a bitmap can be prepared; anything else is logged and
            // shown unchanged.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null) {
                    setAvatar(bitmap);
                    prepared = true;
                }
            }

            if (!prepared) {
                if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(PmAvatarView.class.getSimpleName() + "::setImageDrawable called directly. You should use setAvatar instead so that the image could be prepared.");
                }

                super.setImageDrawable(drawable);
            }
        }
    }

    public void setOverlay(int resId) {
        // Repeating the current id does nothing, and -1 removes the overlay.
        if (overlayResId == resId) {
            return;
        }

        if (resId == -1) {
            clearOverlay();
            return;
        }

        overlayResId = resId;

        overlayBitmap = BitmapFactory.decodeResource(getResources(), overlayResId);

        shaderPaint.setAntiAlias(true);
        shaderPaint.setDither(true);

        // Before layout, onSizeChanged or draw builds the shader later.
        if (getHeight() > 0 && getWidth() > 0) {
            updateShader(getWidth(), getHeight(), true);
        }
    }

    public void setReactToClicks(boolean reactToClicks) {
        // Only a real change updates the listener and redraws, since the ring color depends on
        // this flag.
        if (this.reactToClicks != reactToClicks) {
            this.reactToClicks = reactToClicks;

            if (reactToClicks) {
                setOnClickListener(clickListener);
            } else {
                setOnClickListener(null);
            }

            invalidate();
        }
    }

    public void setTransitionSourceView(View view) {
        transitionSourceView = view;
    }

    public void setAvatar(int resourceId) {
        // -1 clears avatarHash without changing the shown image, as setAvatar(null) does.
        if (resourceId == -1) {
            avatarHash = 0;
            return;
        }

        setAvatar(BitmapFactory.decodeResource(getResources(), resourceId));
    }
}
