/*
 * Adds a one-shot dismiss callback to the base popover: after the window closes the listener's
 * refresh runs and the reference is cleared, so later dismiss calls do not call it again.
 */
package com.calrirel.android.dialogs;

import android.content.Context;

import com.calrirel.android.ui.callbacks.Refreshable;

public class CallbackPopover extends BasePopover {
	
	private Refreshable dismissListener;
	
	protected CallbackPopover(Context context, Refreshable dismissListener, boolean initializeView) {
		super(context, initializeView);
		this.dismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (dismissListener != null) {
			dismissListener.refresh();
		}
		
		// Lose the reference after dismissal.
		dismissListener = null;
	}
}
