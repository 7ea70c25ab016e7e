/*
 * Holds alert options in fields and builds a Dialog from them in create(), which inflates the
 * alert layout, fills in and shows only the parts that were set, wires the buttons and sizes the
 * window. The layout must contain the ids that create() looks up. Text from resources is resolved
 * when a setter is called, while icons, tint and width resources are applied at creation. Width
 * works in two ways: a minimum width on the alert container, given as a ratio of screen width by
 * default, or an explicit window width in pixels or as a screen fraction. Setting an explicit
 * width clears the minimum-width settings.
 */
package com.calrirel.android.ui.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calrirel.android.R;

/** Builder for Dialog instances that permits setting attributes only used in alert dialogs. */
public class AlertDialogBuilder {

  public interface ViewInflatedListener {
    public void onInflated(View v);
  }

  /**
   * Used to resolve strings, dimensions and colors and to reach the window and layout inflater
   * services.
   */
  private final Context context;
  /**
   * Defaults to false, so a dialog built without setCancelable(true) can't be cancelled.
   */
  private boolean cancelable;
  private String message;
  private DialogInterface.OnShowListener showListener;
  private String negativeText;
  private DialogInterface.OnClickListener negativeListener;
  private String positiveText;
  private DialogInterface.OnClickListener positiveListener;
  private String title;
  private boolean titleDelimiterVisible;
  private int titleIconRes;
  private int titleVectorIconRes;
  private int titleVectorIconTint;
  private int messageIconRes;
  private boolean negativeButtonReversed;
  /**
   * The default layout, replaced by setLayoutResource.
   */
  private int layoutRes = R.layout.dialog_default_alert;
  /**
   * widthPercent and widthPixels set the window width; minimumWidth and widthRatio set the
   * container's minimum width. The default ratio of 0.5 gives a 540-pixel minimum on a
   * 1080-pixel-wide screen.
   */
  private float widthPercent = 0;
  private int widthPixels = 0;
  private int minimumWidth;
  private float widthRatio = 0.5f;
  private View customView;
  private int customViewLayoutId;
  private ViewInflatedListener customViewCallback;
  private int negativeButtonWidthRes;
  /**
   * Caches the screen width for this builder; 0 means it hasn't been measured yet.
   */
  private int screenWidth = 0;

  public AlertDialogBuilder(Context context) {
    this.context = context;
  }

  /**
   * Get width of screen
   *
   * @param pContext - Context
   * @return screen width
   */
  private synchronized int getScreenWidth(Context pContext) {
    // API level 13 and up reads the width through Display.getSize; older levels use the deprecated
    // getWidth.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
      return getScreenWidthModern(pContext);
    } else {
      return getScreenWidthLegacy(pContext);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private synchronized int getScreenWidthModern(Context pContext) {
    // Measured once per builder, so later display changes aren't seen by the same builder.
    if (screenWidth == 0) {
      Display display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      screenWidth = size.x;
    }
    return screenWidth;
  }

  private synchronized int getScreenWidthLegacy(Context pContext) {
    if (screenWidth == 0) {
      Display display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      screenWidth = display.getWidth();
    }
    return screenWidth;
  }

  /**
   * The string is resolved now, so the resource must exist when the setter is called.
   */
  private AlertDialogBuilder setNegativeButtonFields(
      int id, DialogInterface.OnClickListener listener, boolean reverseLook, int negativeButtonWidthRes) {
    negativeText = context.getResources().getString(id);
    this.negativeListener = listener;
    this.negativeButtonReversed = reverseLook;
    this.negativeButtonWidthRes = negativeButtonWidthRes;
    return this;
  }

  /**
   * Switches to an explicit pixel width and turns off the ratio-based minimum width. For example,
   * 600 gives a 600-pixel window with no container minimum.
   */
  private AlertDialogBuilder setWidthPixelsValue(int pWidth) {
    widthPixels = pWidth;
    widthPercent = 0;
    minimumWidth = 0;
    widthRatio = 0;
    return this;
  }

  /**
   * Switches to a fraction of screen width. For example, 0.9 on a 1080-pixel-wide screen gives a
   * 972-pixel window and no container minimum.
   */
  private AlertDialogBuilder setWidthPercentValue(float pWidth) {
    widthPercent = pWidth;
    widthPixels = 0;
    minimumWidth = 0;
    widthRatio = 0;
    return this;
  }

  @SuppressLint("InflateParams")
  public Dialog create() {
    final Dialog dialog = new Dialog(context, R.style.PMWindowThemeWithAnimation);
    // Must come before setContentView, because a window feature can't be requested after content
    // is set.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = dialog.getWindow();

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is inflated without a parent because it becomes the dialog's root view.
    View mainView = inflater.inflate(layoutRes, null);
    // The title section, including any title icon, is shown only when a title string was set.
    if (title != null) {
      mainView.findViewById(R.id.dialog_alert_title_container).setVisibility(View.VISIBLE);
      if (titleIconRes != 0 || titleVectorIconRes != 0) {
        ImageView iconView = (ImageView) mainView.findViewById(R.id.dialog_alert_title_icon);
        iconView.setVisibility(View.VISIBLE);
        if (titleIconRes != 0) {
          iconView.setImageResource(titleIconRes);
        } else {
          VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), titleVectorIconRes, null);
          // If the vector drawable can't be created, no tint is applied and the icon view is given
          // null.
          if (icon != null) {
            int color = ContextCompat.getColor(context, titleVectorIconTint);
            DrawableCompat.setTint(icon, color);
          }
          iconView.setImageDrawable(icon);
        }
      }
      if (title != null) {
        TextView titleView = (TextView) mainView.findViewById(R.id.dialog_alert_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
      }
      if (titleDelimiterVisible) {
        mainView.findViewById(R.id.dialog_alert_title_delimiter).setVisibility(View.VISIBLE);
      }
    }

    final ViewGroup alertContainer = (ViewGroup) mainView.findViewById(R.id.dialog_alert_container);
    // A fixed minimum width takes precedence over the ratio; the ratio result is truncated, so 0.5
    // of 1081 gives 540.
    if (minimumWidth != 0) {
      alertContainer.setMinimumWidth(minimumWidth);
    } else if (widthRatio != 0) {
      int width = (int) (getScreenWidth(context) * widthRatio);
      alertContainer.setMinimumWidth(width);
    }

    if (messageIconRes != 0) {
      ImageView messageIconView = (ImageView) mainView.findViewById(R.id.message_icon);
      messageIconView.setVisibility(View.VISIBLE);
      // The icon is set as the view's background, not its image source.
      messageIconView.setBackgroundResource(messageIconRes);
    }

    TextView messageView = (TextView) mainView.findViewById(R.id.dialog_alert_message);
    if (message != null) {
      mainView.findViewById(R.id.dialog_alert_message_container).setVisibility(View.VISIBLE);
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    }

    // a ready custom view is added as is; otherwise the custom layout is inflated and reported
    if (customView != null) {
      FrameLayout viewContainer = (FrameLayout) mainView.findViewById(R.id.dialog_alert_view_container);
      viewContainer.addView(customView);
    } else if (customViewLayoutId != 0) {
      // The view is inflated against alertContainer so it gets layout params, but it isn't
      // attached there. It is added to the view container, and the callback runs afterwards so it
      // can look up children inside an attached view.
      View inflatedView = inflater.inflate(customViewLayoutId, alertContainer, false);
      FrameLayout viewContainer = (FrameLayout) mainView.findViewById(R.id.dialog_alert_view_container);
      viewContainer.addView(inflatedView);
      if (customViewCallback != null) {
        customViewCallback.onInflated(inflatedView);
      }
    }

    // The shared button delimiter is shown if either button exists.
    if (negativeText != null) {
      mainView.findViewById(R.id.dialog_alert_button_delimiter).setVisibility(View.VISIBLE);
      // The layout must contain both negative button ids, since the reversed flag chooses between
      // them.
      Button negativeButton =
          (Button) mainView.findViewById(negativeButtonReversed ? R.id.dialog_alert_negative : R.id.dialog_alert_negative_normal);
      negativeButton.setVisibility(View.VISIBLE);
      negativeButton.setText(negativeText);
      // Without a listener the button is shown but a click does nothing here. With one, the
      // listener runs first and then the dialog is dismissed.
      if (negativeListener != null) {
        negativeButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                dialog.dismiss();
              }
            });
      }
      // Overrides the negative button's layout width with a dimension resource in pixels.
      if (negativeButtonWidthRes != 0) {
        ViewGroup.LayoutParams params = negativeButton.getLayoutParams();
        params.width = context.getResources().getDimensionPixelSize(negativeButtonWidthRes);
      }
    }
    if (positiveText != null) {
      mainView.findViewById(R.id.dialog_alert_button_delimiter).setVisibility(View.VISIBLE);
      Button positiveButton = (Button) mainView.findViewById(R.id.dialog_alert_positive);
      positiveButton.setVisibility(View.VISIBLE);
      positiveButton.setText(positiveText);
      if (positiveListener != null) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
              }
            });
      }
    }

    dialog.setContentView(mainView);
    // apply an explicit window width when one was requested
    if (widthPixels != 0 || widthPercent != 0) {
      // Pixels win over percent. For example, a percent of 0.8 on a 1080-pixel-wide screen gives
      // 864, truncated to an int.
      int width = widthPixels != 0 ? widthPixels : (int) (widthPercent * getScreenWidth(context));
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = width;
      window.setAttributes(params);
    }

    if (showListener != null) {
      dialog.setOnShowListener(showListener);
    }

    // Applied last, from the field's value at the time create() is called.
    dialog.setCancelable(this.cancelable);

    return dialog;
  }

  public AlertDialogBuilder setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    return this;
  }

  public AlertDialogBuilder useDefaultWidth() {
    setWidthFromResource(R.dimen.dialog_alert_default_width_percent);
    return this;
  }

  /**
   * Allows setting either percentage of screen width or absolute pixels using a dimension resource
   */
  public AlertDialogBuilder setWidthFromResource(int pDefaultWidth) {
    TypedValue outValue = new TypedValue();
    context.getResources().getValue(pDefaultWidth, outValue, true);
    // A float resource is treated as a fraction of screen width and a dimension as pixels. Any
    // other resource type leaves the current width settings unchanged.
    if (outValue.type == TypedValue.TYPE_FLOAT) {
      setWidthPercentValue(outValue.getFloat());
    } else if (outValue.type == TypedValue.TYPE_DIMENSION) {
      // Converted using the system display metrics rather than the context's. For example, 300dp
      // at density 2 gives 600 pixels.
      int pixels = (int) outValue.getDimension(Resources.getSystem().getDisplayMetrics());
      setWidthPixelsValue(pixels);
    }
    return this;
  }

  /**
   * Allows overriding the default alert layout so that a more stylized alert box may be defined. If not set, {@link #create()} will use the
   * layout defined by {@link R.layout#dialog_default_alert}. When overriding, requisite item ids must be provided as can be seen in the default
   * alert layout.
   *
   * @param pLayoutRes defines layout to use for this dialog
   */
  public AlertDialogBuilder setLayoutResource(int pLayoutRes) {
    this.layoutRes = pLayoutRes;
    return this;
  }

  public AlertDialogBuilder setMessageResource(int id) {
    this.message = context.getResources().getString(id);
    return this;
  }

  public AlertDialogBuilder setMessage(String message) {
    this.message = message;
    return this;
  }

  public AlertDialogBuilder setMessageIconResource(int iconRes) {
    messageIconRes = iconRes;
    return this;
  }

  public AlertDialogBuilder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
    return setNegativeButtonFields(id, listener, true, 0);
  }

  public AlertDialogBuilder setNegativeButtonReversible(int id, DialogInterface.OnClickListener listener, boolean reverseLook) {
    return setNegativeButtonFields(id, listener, reverseLook, 0);
  }

  /**
   * will use string resource provided by given id, unless -1; if id is -1, a local OK string will be used
   *
   * @see R.string#ok
   */
  public AlertDialogBuilder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
    // -1 selects the built-in OK string in place of a caller-supplied resource.
    if (id == -1) {
      id = R.string.ok;
    }
    this.positiveText = context.getResources().getString(id);
    this.positiveListener = listener;
    return this;
  }

  /**
   * The string is resolved immediately, and the title section then appears in create().
   */
  public AlertDialogBuilder setTitleResource(int id) {
    this.setTitle(context.getResources().getString(id));
    return this;
  }

  public AlertDialogBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public AlertDialogBuilder setTitleDelimiterVisible(boolean visible) {
    this.titleDelimiterVisible = visible;
    return this;
  }

  public AlertDialogBuilder setTitleIconResource(int iconRes) {
    this.titleIconRes = iconRes;
    return this;
  }

  public AlertDialogBuilder setVectorTitleIcon(int iconRes, int tintRes) {
    this.titleVectorIconRes = iconRes;
    this.titleVectorIconTint = tintRes;
    return this;
  }

  /**
   * The layout is inflated only in create(), and the callback may be null.
   */
  public AlertDialogBuilder setCustomView(int layoutId, ViewInflatedListener pCallback) {
    this.customViewLayoutId = layoutId;
    this.customViewCallback = pCallback;
    return this;
  }
}
