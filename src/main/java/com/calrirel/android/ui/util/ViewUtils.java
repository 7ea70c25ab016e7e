/*
 * Static helpers for Android views that pick between newer and older platform calls by SDK level,
 * usually by routing to a private method marked with the API level it needs or with deprecation
 * suppressed. The screen density, used by dpToPx, is read once from the application's resources
 * when the class loads, and the two typefaces are built at the same time. The visibility helpers
 * hide one view and show another; on Lollipop and later they use a circular reveal, and on earlier
 * versions they use fade animations. Those helpers all call cancelAnimation first, so a
 * half-finished animation is restarted rather than skipped.
 */
package com.calrirel.android.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.activities.BaseActivity;

import java.util.regex.Pattern;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

/**
 * Utility functions for view sizing and manipulation.
 *
 * DisplayMetrics is acquired statically.
 */
public final class ViewUtils {
    /**
     * Set once in the static block below, so every dpToPx call uses the density captured when the
     * class was first initialized.
     */
    private static final DisplayMetrics displayMetrics;

    /**
     * Static field initializers and the static block run in source order, so both typefaces are
     * created before the density is read.
     */
    public static final Typeface lightTypeface = createLightTypeface();
    public static final Typeface regularTypeface = createRegularTypeface();

    static {
        // If getInstance returns null here, the class fails to initialize and every later use of
        // ViewUtils fails as well, so the application instance must exist before any code touches
        // this class.
        PmApplication app = PmApplication.getInstance();
        displayMetrics = app.getResources().getDisplayMetrics();
    }

    /**
     * Below Jelly Bean only the deprecated setBackgroundDrawable exists, so the call is split into
     * two private methods, each annotated for the level it targets.
     */
    public static void setViewBackground(View view, Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ViewUtils.setBackgroundLegacy(view, drawable);
        } else {
            ViewUtils.setBackgroundApi16(view, drawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setBackgroundApi16(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundLegacy(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Does nothing before Lollipop. requestWindowFeature must run before the activity sets its
     * content view, so call this early in onCreate. Pair it with startPostponedEnterTransition,
     * because the enter transition does not begin until that is called.
     */
    public static void postponeEnterTransition(BaseActivity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransitionApi21(activity);
        }
    }

    @TargetApi(LOLLIPOP)
    private static void postponeEnterTransitionApi21(BaseActivity activity) {
        activity.requestWindowFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
        activity.postponeEnterTransition();
    }

    /**
     * A shared-element transition is built only when both the view and the name are non-null;
     * otherwise the options bundle is null and the activity starts with no scene transition.
     */
    public static void startActivityWithTransition(BaseActivity sourceActivity,
                                                   Intent intent,
                                                   View sharedElement,
                                                   String transitionName) {
        ActivityOptionsCompat options = null;

        if (sharedElement != null && transitionName != null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(sourceActivity,
                sharedElement,
                transitionName);
        }

        ContextCompat.startActivity(sourceActivity,
            intent,
            options != null ? options.toBundle() : null);
    }
    /**
     * Works like startActivityWithTransition, but passes requestCode so the result comes back to
     * sourceActivity.
     */
    public static void startActivityForResultWithTransition(BaseActivity sourceActivity,
                                                   Intent intent, int requestCode,
                                                   View sharedElement,
                                                   String transitionName) {
        ActivityOptionsCompat options = null;

        if (sharedElement != null && transitionName != null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(sourceActivity,
                sharedElement,
                transitionName);
        }

        // A null bundle is passed when no shared element was given, which starts the activity
        // without transition options.
        ActivityCompat.startActivityForResult(sourceActivity, intent, requestCode, options != null ? options.toBundle() : null);
    }

    /**
     * Does nothing before Lollipop, which matches postponeEnterTransition, because nothing was
     * postponed on those versions.
     */
    public static void startPostponedEnterTransition(BaseActivity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            startPostponedEnterTransitionApi21(activity);
        }
    }

    @TargetApi(LOLLIPOP)
    private static void startPostponedEnterTransitionApi21(BaseActivity activity) {
        activity.startPostponedEnterTransition();
    }

    /**
     * The cast requires the TextView's text to already be a Spannable, as it is after
     * Linkify.addLinks in linkifyText; plain text here throws ClassCastException.
     */
    private static void replaceUrlSpansWithNoUnderline(TextView textView) {
        Spannable spans = (Spannable) textView.getText();
        URLSpan[] urls = spans.getSpans(0, spans.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = spans.getSpanStart(span);
            int end = spans.getSpanEnd(span);
            // The old span is removed before the new one is set on the same start and end, so the
            // range never carries two URL spans.
            spans.removeSpan(span);
            // Reuses the loop variable for a URLSpanNoUnderline that holds the same URL, so the
            // link target does not change.
            span = new URLSpanNoUnderline(span.getURL());
            spans.setSpan(span, start, end, 0);
        }
        // Sets the edited spannable back on the view so it shows the replaced spans.
        textView.setText(spans);
    }

    /**
     * Lollipop and later tint with ColorStateLists; older versions use a colour filter on the
     * progress drawable instead.
     */
    public static void tintSeekBar(Context context, AppCompatSeekBar seekBar, int colorId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tintSeekBarLegacy(context, seekBar, colorId);
        } else {
            tintSeekBarApi21(context, seekBar, colorId);
        }
    }

    @TargetApi(LOLLIPOP)
    private static void tintSeekBarApi21(Context context, AppCompatSeekBar seekBar, int colorId) {
        // The same list is applied to the thumb, the progress and the progress background, so all
        // three take their colour from colorId.
        ColorStateList csl = ContextCompat.getColorStateList(context, colorId);
        seekBar.setThumbTintList(csl);
        seekBar.setProgressTintList(csl);
        seekBar.setProgressBackgroundTintList(csl);
    }

    /**
     * Only the progress drawable takes colorId, multiplied over its pixels. The thumb is tinted
     * with the fixed action_tint colour, not with colorId.
     */
    private static void tintSeekBarLegacy(Context context, AppCompatSeekBar seekBar, int colorId) {
        Drawable progressDrawable = seekBar.getProgressDrawable();
        progressDrawable.setColorFilter(
            ContextCompat.getColor(context, colorId),
            PorterDuff.Mode.MULTIPLY
        );
        // getThumb was added in Jelly Bean, so before that level the thumb keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable thumb = seekBar.getThumb();
            if (thumb != null) {
                // The wrapped drawable is set back on the seek bar because wrap may return a
                // different object from the thumb it was given.
                Drawable wrapped = DrawableCompat.wrap(thumb);
                DrawableCompat.setTintList(wrapped,
                    ContextCompat.getColorStateList(context, R.color.action_tint));
                seekBar.setThumb(wrapped);
            }
        }
    }

    /**
     * Clears any orientation lock, for example one set by setOrientationFromRotation, so the
     * system chooses the orientation again.
     */
    public static void setUnspecifiedOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // cancels any animation and returns whether one was still running
    @SuppressWarnings("deprecation")
    private static boolean cancelAnimation(View view) {
        // Returns true only for an animation that has started and not yet ended. A view with no
        // animation, or with one that finished, returns false; callers read false as "nothing was
        // interrupted".
        Animation animation = view.getAnimation();
        boolean startedAndNotFinished = false;

        if (animation != null) {
            startedAndNotFinished = animation.hasStarted() && !animation.hasEnded();
            animation.cancel();
        }

        return startedAndNotFinished;
    }

    /**
     * The superscript covers only index 0 to 1, so the star string resource must be at least one
     * character long or setSpan throws.
     */
    public static Spannable createStarSpannable() {
        // Reads the string through the application instance rather than a caller's context.
        String star = PmApplication.getInstance().getString(R.string.star);
        Spannable spannable = new SpannableStringBuilder(star);
        spannable.setSpan(
            new SuperscriptSpan(),
            0,
            1,
            // exclusive so the span does not grow with text inserted at its edges
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Returns the snackbar unshown; the caller must call show(). Its background and text colours
     * are resolved through the application context.
     */
    public static Snackbar makeSnackbar(View anchor, CharSequence message) {
        Snackbar snackbar = Snackbar.make(
            anchor,
            message,
            Snackbar.LENGTH_LONG
        );

        View snackbarView = snackbar.getView();
        Context appContext = PmApplication.getInstance().getApplicationContext();
        snackbarView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.primary_color_dark));

        // Finds the message view by the snackbar_text id inside the snackbar's own view, so it can
        // be recoloured.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(appContext, R.color.text_color_light));

        return snackbar;
    }

    /**
     * Does nothing before Lollipop, because elevation is not available there.
     */
    public static void setElevationPair(View parent, View child, float parentSize, float childSize) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setElevationPairApi21(parent, child, parentSize, childSize);
        }
        // not supported before Lollipop
    }

    @TargetApi(LOLLIPOP)
    private static void setElevationPairApi21(
        View parent, View child,
        float parentSize, float childSize
    ) {
        // A negative parentSize leaves the parent's elevation as it is. The child's elevation is
        // always the parent's current elevation plus childSize, or plus 1 when childSize is
        // negative. Example: parentSize 4 and childSize -1 give the parent 4 and the child 5;
        // parentSize -1 on a parent already at 2 with childSize 3 gives the child 5.
        if (parentSize >= 0) {
            parent.setElevation(parentSize);
        }

        float positiveOffset = 1;
        if (childSize >= 0) {
            positiveOffset = childSize;
        }
        // Reads the elevation back from the parent rather than using parentSize, so the negative
        // case uses the parent's existing value.
        float childElevation = parent.getElevation() + positiveOffset;
        child.setElevation(childElevation);
    }

    /**
     * Before Jelly Bean this falls back to the plain "sans" family at normal style, so no light
     * weight is chosen there.
     */
    private static Typeface createLightTypeface() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
            ? Typeface.create("sans-serif-light", Typeface.NORMAL)
            : Typeface.create("sans", Typeface.NORMAL);
    }

    /**
     * Uses the same family names that getSansSerifFamily returns for each SDK level.
     */
    private static Typeface createRegularTypeface() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
            ? Typeface.create("sans-serif", Typeface.NORMAL)
            : Typeface.create("sans", Typeface.NORMAL);
    }

    /**
     * The loaded animation stays attached to the view, so a later cancelAnimation on this view
     * will see it and cancel it. These legacy view animations change only how the view is drawn,
     * not its layout bounds.
     */
    @SuppressWarnings("deprecation")
    public static void scaleDown(Context context, View animatedView) {
        Animation scaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down);
        // keeps the scaled state after the animation ends
        scaleDown.setFillAfter(true);
        animatedView.startAnimation(scaleDown);
    }

    /**
     * Mirrors scaleDown with the scale_up resource, and holds the final state the same way.
     */
    @SuppressWarnings("deprecation")
    public static void scaleUp(Context context, View animatedView) {
        Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);
        // keeps the scaled state after the animation ends
        scaleUp.setFillAfter(true);
        animatedView.startAnimation(scaleUp);
    }

    // returns number of pixels that equivalent number of dp will occupy on this device
    public static int dpToPx(int dps) {
        // Rounds to the nearest pixel, so with density 2.0, 10 dp gives 20 px, and 0
        // dp gives 0 px.
        return Math.round(dps * displayMetrics.density);
    }

    /**
     * On Lollipop and later the theme argument is null, so the drawable is loaded without a theme.
     */
    public static Drawable getDrawableCompat(Resources resources, int id) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return ViewUtils.getDrawableLegacy(resources, id);
        }

        return ViewUtils.getDrawableApi21(resources, id);
    }

    @TargetApi(LOLLIPOP)
    private static Drawable getDrawableApi21(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }

    @SuppressWarnings("deprecation")
    private static Drawable getDrawableLegacy(Resources resources, int id) {
        return resources.getDrawable(id);
    }

    // accommodates null view
    public static void hideKeyboard(View view) {
        // If the view is not attached to a window its token is null. HIDE_NOT_ALWAYS leaves the
        // keyboard open when it was shown with SHOW_FORCED.
        if (view != null) {
            Context appContext = PmApplication.getInstance().getApplicationContext();
            InputMethodManager inputMethodFramework =
                (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = view.getWindowToken();
            inputMethodFramework.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fixes gone to true, so the hidden view ends as GONE and gives up its layout space.
     */
    public static void animateVisibilityWithOrigin(View animated,
                                                   View otherAnimated,
                                                   RevealOrigin revealOrigin,
                                                   boolean animate) {
        boolean gone = true;
        animateVisibility(animated, otherAnimated, revealOrigin, gone, animate);
    }

    // Hides animated and shows otherAnimated.
    // On Lollipop and later the reveal only animates while the view is attached to a window.
    // Allows configuring animation.
    public static void animateVisibility(View animated,
                                         View otherAnimated,
                                         RevealOrigin revealOrigin,
                                         boolean gone,
                                         boolean animate) {
        // When animated is null the method returns before touching otherAnimated, so nothing is
        // shown either.
        if (animated == null) { return; }

        if (android.os.Build.VERSION.SDK_INT >= LOLLIPOP) {
            revealOrHideApi21(animated, otherAnimated, revealOrigin, gone, animate);
        } else {
            // Not supported on early versions so fallback to fade out/in.
            fadeVisibilityLegacy(animated, otherAnimated, animate, gone);
        }
    }
    /**
     * Uses the Default origin and gone = true.
     */
    public static void animateVisibilityDefault(View first, View second, boolean animate) {
        ViewUtils.animateVisibilityWithOrigin(first, second, RevealOrigin.Default, animate);
    }
    @TargetApi(LOLLIPOP)
    private static void revealOrHideApi21(View animated,
                                          View otherAnimated,
                                          RevealOrigin revealOrigin,
                                          boolean gone,
                                          boolean animate) {
        // isHiding records whether a running hide animation will show otherAnimated when it ends;
        // if it stays false, otherAnimated is shown at once at the end of this method.
        boolean isHiding = false;
        if (animated != null) {
            boolean inMiddleOfAnimation = cancelAnimation(animated);
            // A view that is not attached to a window cannot run a circular reveal, so animate is
            // cleared and the view falls to the immediate setVisibility branch.
            animate &= animated.isAttachedToWindow();

            if (animate) {
                // Animates only when an earlier animation was interrupted or the view is not
                // already in its target state. A view that is already GONE or INVISIBLE with
                // nothing running is left alone.
                if (inMiddleOfAnimation || animated.getVisibility() != (gone ? View.GONE : View.INVISIBLE)) {
                    isHiding = true;
                    // Origin for the hide: Default keeps (0,0), Bottom uses half the width at y 0,
                    // and Middle uses the centre. Example: a 200 by 100 view gives (100,0) for
                    // Bottom and (100,50) for Middle.
                    int x = 0;
                    int y = 0;
                    if (revealOrigin == RevealOrigin.Bottom) {
                        x = animated.getWidth() / 2;
                    } else if (revealOrigin == RevealOrigin.Middle) {
                        x = animated.getWidth() / 2;
                        y = animated.getHeight() / 2;
                    }
                    // This is a hide animation, hence the "end" is 0
                    Animator circularHide = ViewAnimationUtils.createCircularReveal(animated,
                        x,
                        y,
                        animated.getWidth(),
                        0);

                    // The hidden state is applied only after the circle has shrunk to 0. Then
                    // otherAnimated is shown, so the two views swap one after the other rather
                    // than overlapping.
                    circularHide.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animated.setVisibility(gone ? View.GONE : View.INVISIBLE);
                            if (otherAnimated != null) {
                                otherAnimated.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    circularHide.start();
                }
            } else {
                animated.setVisibility(gone ? View.GONE : View.INVISIBLE);
            }
        }

        // Covers the non-animated case and the case where no hide was started; a running hide
        // shows otherAnimated from its listener instead.
        if (otherAnimated != null && !isHiding) {
            otherAnimated.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes animate before gone, the reverse of animateVisibility's order. Unlike the Lollipop
     * path, the fade-out and the fade-in run at the same time.
     */
    @SuppressWarnings("deprecation")
    private static void fadeVisibilityLegacy(View animated,
                                             View otherAnimated,
                                             boolean animate,
                                             boolean gone) {
        if (animated != null) {
            boolean inMiddleOfAnimation = cancelAnimation(animated);

            if (animate) {
                // Only animate when interrupting another animation or when the visibility would change.
                if (inMiddleOfAnimation || animated.getVisibility() != (gone ? View.GONE : View.INVISIBLE)) {

                    // Visibility changes only in onAnimationEnd, so the view stays laid out while
                    // it fades.
                    Animation animation = AnimationUtils.loadAnimation(animated.getContext(), R.anim.view_fade_out);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animated.setVisibility(gone ? View.GONE : View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    animated.startAnimation(animation);
                }
            } else {
                animated.setVisibility(gone ? View.GONE : View.INVISIBLE);
            }
        }

        if (otherAnimated != null) {
            // Cancels the other view's own animation, so a fade-out interrupted partway through is
            // replaced by the fade-in.
            boolean inMiddleOfAnimation = cancelAnimation(otherAnimated);

            if (animate) {
                if (inMiddleOfAnimation || otherAnimated.getVisibility() != View.VISIBLE) {
                    // Made visible before the fade-in starts so the animation has something to
                    // draw.
                    otherAnimated.setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(otherAnimated.getContext(),
                            R.anim.view_fade_in);
                    otherAnimated.startAnimation(animation);
                }
            } else {
                otherAnimated.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * matchText is compiled as a regular expression, so characters such as '.' or '(' must be
     * escaped to match literally. Every match links to uri, because the transform filter ignores
     * the matched text, and scheme is given to Linkify as the prefix for that URL.
     */
    public static void linkifyText(TextView textView, String matchText, String uri, String scheme) {
        // Without LinkMovementMethod the TextView does not pass taps to the link spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(textView,
                Pattern.compile(matchText),
                scheme,
                null,
                (match, url) -> uri
        );
        // Runs after addLinks so that the URLSpans it creates exist and can be swapped.
        ViewUtils.replaceUrlSpansWithNoUnderline(textView);
    }

    /**
     * Locks the activity to its current screen orientation by combining the display rotation with
     * the configuration's portrait or landscape flag. Example: ROTATION_90 with a landscape
     * configuration gives SCREEN_ORIENTATION_LANDSCAPE, while ROTATION_270, which falls to the
     * final else, with landscape gives REVERSE_LANDSCAPE.
     */
    public static void setOrientationFromRotation(Activity activity) {
        Display display = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int rotation = display.getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;

        int newOrientation;
        if (rotation == Surface.ROTATION_0) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (rotation == Surface.ROTATION_90) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            else
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (rotation == Surface.ROTATION_180) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            else
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            // Reached for ROTATION_270 and for any other rotation value.
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        // Stays in force until setUnspecifiedOrientation or another request changes it.
        activity.setRequestedOrientation(newOrientation);
    }

    /**
     * Gives "sans-serif" on Jelly Bean and later and "sans" before it.
     */
    public static String getSansSerifFamily() {
        String family = "sans";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            family = family + "-serif";
        }
        return family;
    }

    /**
     * Uses the Default origin, so a reveal grows from the view's (0,0) corner.
     */
    public static void showViews(View shownView, View hiddenView) {
        showViewsWithOrigin(shownView, hiddenView, RevealOrigin.Default);
    }
    public static void showViewsWithOrigin(View shownView, View hiddenView, RevealOrigin revealOrigin) {
        // A null shownView returns before hiddenView is touched, so hiddenView keeps its
        // visibility.
        if (shownView == null) { return; }

        if (android.os.Build.VERSION.SDK_INT >= LOLLIPOP) {
            showCircularReveal(shownView, hiddenView, revealOrigin);
        } else {
            ViewUtils.showFadeTransition(shownView, hiddenView);
        }
    }

    /**
     * The reveal runs only on attached views; a detached view is simply made visible. In every
     * case hiddenView becomes GONE at once and is not animated.
     */
    @TargetApi(LOLLIPOP)
    private static void showCircularReveal(View shownView,
                                           View hiddenView,
                                           RevealOrigin revealOrigin) {
        if (shownView != null) {
            boolean inTransition = cancelAnimation(shownView);
            // only reveal views that are attached to a window
            if (shownView.isAttachedToWindow()) {
                // An already visible view with no interrupted animation is not revealed again, but
                // hiddenView is still set to GONE below.
                if (inTransition || shownView.getVisibility() != View.VISIBLE) {
                    int x = 0;
                    int y = 0;
                    if (revealOrigin == RevealOrigin.Bottom) {
                        x = shownView.getWidth() / 2;
                    } else if (revealOrigin == RevealOrigin.Middle) {
                        x = shownView.getWidth() / 2;
                        y = shownView.getHeight() / 2;
                    }

                    float startRadius = 0;
                    // end radius is the larger of the view's width and height
                    float endRadius = Math.max(shownView.getWidth(), shownView.getHeight());
                    Animator circleReveal = ViewAnimationUtils.createCircularReveal(shownView,
                        x,
                        y,
                        startRadius,
                        endRadius);

                    // Set visible before start, so the reveal is seen as it grows from radius 0.
                    shownView.setVisibility(View.VISIBLE);

                    circleReveal.start();
                }
            } else {
                shownView.setVisibility(View.VISIBLE);
            }

            if (hiddenView != null) {
                hiddenView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void showFadeTransition(View shownView, View hiddenView) {
        // Only make sure we change the animation if we are in the middle of another one
        // or we haven't quite finished up one yet
        boolean animating = cancelAnimation(shownView);
        // The null check comes after cancelAnimation has already used shownView; that holds only
        // because showViewsWithOrigin returns early on null.
        if (shownView != null && (animating || shownView.getVisibility() != View.VISIBLE)) {
            shownView.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(shownView.getContext(), R.anim.view_fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting VISIBLE again at the end keeps the view shown even if something
                    // changed it during the fade.
                    shownView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shownView.startAnimation(animation);
        }

        // There may not be anything else currently displayed
        if (hiddenView != null) {
            // The fade-out runs even when hiddenView is already GONE, because nothing checks its
            // visibility first.
            Animation animation = AnimationUtils.loadAnimation(hiddenView.getContext(),
                R.anim.view_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hiddenView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Clears any earlier animation on hiddenView just before the fade-out starts; its
            // result is not used here.
            cancelAnimation(hiddenView);
            hiddenView.startAnimation(animation);
        }
    }

    /**
     * Read only by the circular-reveal paths; the fade fallbacks ignore it. Default is the (0,0)
     * corner, Bottom is half the width at y 0, and Middle is the view's centre.
     */
    public enum RevealOrigin {
        Default,
        Bottom,
        Middle
    }
}
