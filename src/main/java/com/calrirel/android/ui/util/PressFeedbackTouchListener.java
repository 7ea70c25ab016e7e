/*
 * Scales the touched view up when a press starts and back down when it ends or is cancelled, using
 * the application context.
 */
package com.calrirel.android.ui.util;

import com.calrirel.android.PmApplication;

/**
 * Callback for any ui element to copy the scale up/down feedback when item is pressed
 */
public class PressFeedbackTouchListener implements android.view.View.OnTouchListener {

  @Override
  public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
      ViewUtils.scaleUp(
          PmApplication.getInstance().getApplicationContext(),
          v);
      // Returning true on down keeps the rest of the gesture coming to this listener, so the up or
      // cancel event arrives.
      return true;
    } else if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
      ViewUtils.scaleDown(
          PmApplication.getInstance().getApplicationContext(),
          v);
      // Returning false passes up and cancel on to the view's own handling.
      return false;
    }
    return false;
  }
}
