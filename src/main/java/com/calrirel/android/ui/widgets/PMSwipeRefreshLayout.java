/*
 * SwipeRefreshLayout whose onTouchEvent catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the library's touch handling. It logs the action and pointer
 * index and reports the event as consumed instead of letting the exception propagate.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.calrirel.android.logging.Log2;

/**
 * Swallows the IllegalArgumentException and ArrayIndexOutOfBoundsException that the
 * support library's SwipeRefreshLayout can throw while handling touch events.
 */
public class PMSwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public PMSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    /**
     * The message takes the pointer count and action index from the event; it logs the exception's
     * class name but not its stack trace.
     */
    private static void logException(MotionEvent event, Exception e) {
        int pointerCount = androidx.core.view.MotionEventCompat.getPointerCount(event);
        int pointerIndex = androidx.core.view.MotionEventCompat.getActionIndex(event);
        if (Log2.isLevelEnabled(Log.ERROR)) {
            Log2.logVerbose(PMSwipeRefreshLayout.class.getSimpleName() + "::logException - prevented " + e.getClass().getSimpleName()
                    + " exception in the support library's SwipeRefreshLayout for action "
                    + event.getAction() + " on pointer index " + pointerIndex + " out of " + pointerCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            logException(event, e);
            // Returning true claims the event as handled, even though the library code stopped
            // partway.
            return true;
        } catch (ArrayIndexOutOfBoundsException e) {
            logException(event, e);
            return true;
        }
    }

}
