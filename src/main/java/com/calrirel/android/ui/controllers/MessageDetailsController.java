/*
 * Shows an action item's message and hides the text view when there is nothing to show.
 * inflateInto inflates the layout and bind finds the view, so setItem must come after inflateInto.
 */
package com.calrirel.android.ui.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.ui.callbacks.ControllerEventListener;
import com.calrirel.android.ui.activities.BaseActivity;

public class MessageDetailsController extends DetailsController
{
	private TextView messageView;

	@Override
	protected void bind(ControllerEventListener callbacks,
			BaseActivity activity, View result)
	{
		super.bind(callbacks, activity, result);

		messageView = (TextView) result.findViewById(R.id.message);
	}

	@Override
	public void inflateInto(ControllerEventListener callbacks,
			BaseActivity activity, LayoutInflater inflater, ViewGroup container)
	{
		inflater.inflate(R.layout.action_item_details_message, container, true);
		bind(callbacks, activity, container);
	}

	public void setItem(ActionItem item)
	{
		super.setItem(item);

		// A null or empty message hides the view. Any other text, even whitespace, is shown and
		// makes the view visible again after an earlier hide.
		if (item.message == null || item.message.isEmpty())
			messageView.setVisibility(View.GONE);
		else
		{
			messageView.setText(item.message);
			messageView.setVisibility(View.VISIBLE);
		}
	}

}
