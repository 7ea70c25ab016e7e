/*
 * Collects alert dialog options as Bundle arguments and turns them into an AlertDialogFragment,
 * which rebuilds the dialog from those arguments in onCreateDialog. Because the options live in
 * the fragment's arguments, they survive the fragment being recreated. onCreateDialog checks each
 * known key and, when the key is present, calls the matching AlertDialogBuilder setter; absent
 * keys leave the builder's defaults in place. Button clicks go back to the hosting activity
 * through ButtonClickCallback, carrying the button id, its text resource and the stored item
 * string.
 */
package com.calrirel.android.ui.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.activities.BaseActivity;

/**
 * Builds an alert {@link DialogFragment} from bundle arguments. NOTE: requires the hosting activity to implement
 * {@link ButtonClickCallback}, which is used to return the initiating action.
 */
public class AlertDialogArgsBuilder {

  /**
   * Implemented by the hosting activity. pButtonId is the id given to setPositiveButton or
   * setNegativeButton, pButtonNameId is the button's text resource, and pCategory is the item
   * string stored with that button, which is null for buttons added through the public setters.
   */
  public interface ButtonClickCallback {
    public void onButtonClicked(int pButtonId, int pButtonNameId, String pCategory);
  }

  /**
   * Reads only its fragment arguments, so it expects them to come from build() or to use the same
   * keys. If no arguments were set, getArguments() returns null.
   */
  public static class AlertDialogFragment extends DialogFragment {

    /**
     * Attached only to dialogs that have a button. It returns true for every back key event, down
     * and up, so the dialog never handles back. Any other key returns false and is left to the
     * dialog.
     */
    private static class BackKeyDismissListener implements DialogInterface.OnKeyListener {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
        }
        return false;
      }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final Bundle args = getArguments();
      final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
      // A title resource id wins over a title string when both keys are present, whatever order
      // the setters were called in.
      if (args.containsKey(ARG_TITLE_ID)) {
        builder.setTitleResource(args.getInt(ARG_TITLE_ID));
      } else if (args.containsKey(ARG_TITLE)) {
        builder.setTitle(args.getString(ARG_TITLE));
      }
      // A bitmap title icon wins over a vector one. setVectorTitleIcon always stores the icon and
      // its tint together, so the tint key is present whenever the vector key is.
      if (args.containsKey(ARG_TITLE_ICON_ID)) {
        builder.setTitleIconResource(args.getInt(ARG_TITLE_ICON_ID));
      } else if (args.containsKey(ARG_TITLE_VECTOR_ICON_ID)) {
        builder.setVectorTitleIcon(args.getInt(ARG_TITLE_VECTOR_ICON_ID), args.getInt(ARG_TITLE_VECTOR_ICON_TINT_ID));
      }

      if (args.containsKey(ARG_MESSAGE_ICON_ID)) {
        builder.setMessageIconResource(args.getInt(ARG_MESSAGE_ICON_ID));
      }

      // A message resource id wins over a message string, the same way as the title.
      if (args.containsKey(ARG_MESSAGE_ID)) {
        builder.setMessageResource(args.getInt(ARG_MESSAGE_ID));
      } else if (args.containsKey(ARG_MESSAGE)) {
        builder.setMessage(args.getString(ARG_MESSAGE));
      }
      // When this key is absent, the builder's cancelable field stays false, so the dialog can't
      // be cancelled unless setCancelable(true) was called.
      if (args.containsKey(ARG_CANCELABLE)) {
        builder.setCancelable(args.getBoolean(ARG_CANCELABLE));
      }
      // The resource may be a float (a fraction of screen width) or a dimension (pixels);
      // AlertDialogBuilder.setWidthFromResource decides which.
      if (args.containsKey(ARG_FIXED_WIDTH_DIMENSION_ID)) {
        builder.setWidthFromResource(args.getInt(ARG_FIXED_WIDTH_DIMENSION_ID));
      }
      if (args.containsKey(ARG_LAYOUT_ID)) {
        builder.setLayoutResource(args.getInt(ARG_LAYOUT_ID));
      }

      // The button is added only if the activity implements the callback when the dialog is
      // created. Otherwise a verbose log is written and the dialog appears without this button.
      if (args.containsKey(ARG_POSITIVE_BUTTON_ID)) {
        if (getActivity() instanceof ButtonClickCallback) {
          // These are copied into finals so the click listener can capture them.
          final int id = args.getInt(ARG_POSITIVE_BUTTON_ID);
          final int textId = args.getInt(ARG_POSITIVE_BUTTON_TEXT_ID);
          final String itemId = args.getString(ARG_POSITIVE_BUTTON_ITEM_ID);
          builder.setPositiveButton(
              textId,
              new DialogInterface.OnClickListener() {

                // The activity is checked again at click time because it may have been recreated
                // since creation. When the fragment is detached, getActivity() is null and the
                // instanceof test fails, so the click only dismisses the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // id of null button will be used to take no action if positive or negative button selected
                  if (id != R.id.generic_alert_null_action_button
                      && (getActivity() instanceof ButtonClickCallback)) {
                    ((ButtonClickCallback) getActivity()).onButtonClicked(id, textId, itemId);
                  }
                }
              });
        } else {
          Log2.logVerbose(
              getActivity().getClass().getCanonicalName()
                  + " must implement "
                  + ButtonClickCallback.class.getSimpleName());
        }
      }

      if (args.containsKey(ARG_NEGATIVE_BUTTON_ID)) {
        if (getActivity() instanceof ButtonClickCallback) {
          final int id = args.getInt(ARG_NEGATIVE_BUTTON_ID);
          final int textId = args.getInt(ARG_NEGATIVE_BUTTON_TEXT_ID);
          final String itemId = args.getString(ARG_NEGATIVE_BUTTON_ITEM_ID);
          // The reversed flag picks which negative button view in the layout is used. This class's
          // setNegativeButton always stores true.
          builder.setNegativeButtonReversible(
              textId,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // id of null button will be used to take no action if positive or negative button
                  // selected
                  if (id != R.id.generic_alert_null_action_button
                      && (getActivity() instanceof ButtonClickCallback)) {
                    ((ButtonClickCallback) getActivity()).onButtonClicked(id, textId, itemId);
                  }
                }
              },
              args.getBoolean(ARG_NEGATIVE_BUTTON_REVERSED));
        } else {
          Log2.logVerbose(
              getActivity().getClass().getCanonicalName()
                  + " must implement "
                  + ButtonClickCallback.class.getSimpleName());
        }
      }

      Dialog result = builder.create();
      // Back is blocked only when a button exists, so the user has to choose one. A dialog with no
      // buttons still lets back reach it.
      if (args.containsKey(ARG_POSITIVE_BUTTON_ID) || args.containsKey(ARG_NEGATIVE_BUTTON_ID)) {
        result.setOnKeyListener(new BackKeyDismissListener());
      }

      // resetLayout runs when the dialog is created, and unlockOrientation runs on dismiss. Both
      // happen only when the host is a BaseActivity.
      if (args.getBoolean(ARG_LOCK_ORIENTATION, false)) {
        if (getActivity() instanceof BaseActivity) {
          result.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((BaseActivity) getActivity()).unlockOrientation();
            }
          });
          ((BaseActivity) getActivity()).applyRotationOrientation();
        }
      }
      return result;
    }
  }

  /**
   * Argument keys. onCreateDialog acts on whether a key is present, not on its value, so a setter
   * that was never called has no effect.
   */
  private static final String ARG_CANCELABLE = "cancelable";
  private static final String ARG_FIXED_WIDTH_DIMENSION_ID = "fixed_width_dimension_id";
  private static final String ARG_LAYOUT_ID = "layout_id";
  private static final String ARG_LOCK_ORIENTATION = "lock_orientation";
  private static final String ARG_MESSAGE = "message";
  private static final String ARG_MESSAGE_ICON_ID = "message_icon_id";
  private static final String ARG_MESSAGE_ID = "message_id";
  private static final String ARG_NEGATIVE_BUTTON_ID = "negative_button_id";
  private static final String ARG_NEGATIVE_BUTTON_ITEM_ID = "negative_button_item_id";
  private static final String ARG_NEGATIVE_BUTTON_TEXT_ID = "negative_button_text_id";
  private static final String ARG_NEGATIVE_BUTTON_REVERSED = "negative_button_reversed";
  private static final String ARG_POSITIVE_BUTTON_ID = "positive_button_id";
  private static final String ARG_POSITIVE_BUTTON_ITEM_ID = "positive_button_item_id";
  private static final String ARG_POSITIVE_BUTTON_TEXT_ID = "positive_button_text_id";

  private static final String ARG_TITLE = "title";

  private static final String ARG_TITLE_ID = "title_id";

  private static final String ARG_TITLE_ICON_ID = "title_icon_id";

  private static final String ARG_TITLE_VECTOR_ICON_ID = "vector_title_icon_id";

  private static final String ARG_TITLE_VECTOR_ICON_TINT_ID = "vector_title_icon_tint_id";

  /**
   * Every setter writes into this one bundle, so calling a setter again overwrites the earlier
   * value for its key.
   */
  private final Bundle args = new Bundle();

  private AlertDialogArgsBuilder setFixedWidthDimension(int pWidthId) {
    args.putInt(ARG_FIXED_WIDTH_DIMENSION_ID, pWidthId);
    return this;
  }

  /**
   * Stores all four negative-button keys together, so whenever onCreateDialog finds the id key,
   * the text id, item string and reversed flag are there too.
   */
  private AlertDialogArgsBuilder putNegativeButtonArgs(
      int pIdValue, int pTextId, String pActionPath, boolean alternateLook) {
    args.putInt(ARG_NEGATIVE_BUTTON_ID, pIdValue);
    args.putInt(ARG_NEGATIVE_BUTTON_TEXT_ID, pTextId);
    args.putString(ARG_NEGATIVE_BUTTON_ITEM_ID, pActionPath);
    args.putBoolean(ARG_NEGATIVE_BUTTON_REVERSED, alternateLook);
    return this;
  }

  /**
   * Stores the id, text id and item string together, so onCreateDialog can read all three whenever
   * the positive id key exists.
   */
  private AlertDialogArgsBuilder putPositiveButtonArgs(int pIdValue, int pTextId, String pActionPath) {
    args.putInt(ARG_POSITIVE_BUTTON_ID, pIdValue);
    args.putInt(ARG_POSITIVE_BUTTON_TEXT_ID, pTextId);
    args.putString(ARG_POSITIVE_BUTTON_ITEM_ID, pActionPath);
    return this;
  }

  /**
   * Each call returns a new fragment set up with the arguments collected so far.
   */
  public DialogFragment build() {
    final AlertDialogFragment fragment = new AlertDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public AlertDialogArgsBuilder setCancelable(boolean cancelable) {
    args.putBoolean(ARG_CANCELABLE, cancelable);
    return this;
  }

  /**
   * Only a host that is a BaseActivity reacts to this flag: the orientation is applied when the
   * dialog is created and unlocked on dismiss.
   */
  public AlertDialogArgsBuilder setLockOrientation(boolean lockOrientation) {
    args.putBoolean(ARG_LOCK_ORIENTATION, lockOrientation);
    return this;
  }

  public AlertDialogArgsBuilder setMessageId(int id) {
    args.putInt(ARG_MESSAGE_ID, id);
    return this;
  }

  public AlertDialogArgsBuilder setMessage(String message) {
    args.putString(ARG_MESSAGE, message);
    return this;
  }

  public AlertDialogArgsBuilder setMessageIconId(int iconId) {
    args.putInt(ARG_MESSAGE_ICON_ID, iconId);
    return this;
  }

  /**
   * Stores a null item string and the reversed look, so the callback receives null as pCategory.
   */
  public AlertDialogArgsBuilder setNegativeButton(int pIdValue, int pTextId) {
    return putNegativeButtonArgs(pIdValue, pTextId, null, true);
  }

  /**
   * The text id is later passed to AlertDialogBuilder.setPositiveButton, where -1 selects the OK
   * string.
   */
  public AlertDialogArgsBuilder setPositiveButton(int pIdValue, int pTextId) {
    return putPositiveButtonArgs(pIdValue, pTextId, null);
  }

  public AlertDialogArgsBuilder setTitleId(int id) {
    args.putInt(ARG_TITLE_ID, id);
    return this;
  }

  public AlertDialogArgsBuilder setTitleIconId(int id) {
    args.putInt(ARG_TITLE_ICON_ID, id);
    return this;
  }

  /**
   * Uses the shared default width resource, which is read as either a screen fraction or a pixel
   * size.
   */
  public AlertDialogArgsBuilder useDefaultWidth() {
    setFixedWidthDimension(R.dimen.dialog_alert_default_width_percent);
    return this;
  }

  /**
   * The vector icon is used only when no bitmap title icon id is set. tintId is a color resource,
   * resolved when the dialog is created.
   */
  public AlertDialogArgsBuilder setVectorTitleIcon(int iconId, int tintId) {
    args.putInt(ARG_TITLE_VECTOR_ICON_ID, iconId);
    args.putInt(ARG_TITLE_VECTOR_ICON_TINT_ID, tintId);
    return this;
  }
}
