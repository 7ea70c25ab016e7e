/*
 * Shows an action item's link as text and makes it tappable through ViewUtils.linkifyText.
 * inflateInto inflates the link layout and bind finds the text view, so setItem works only after
 * inflateInto has run.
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
import com.calrirel.android.ui.util.ViewUtils;

public class LinkDetailsController extends DetailsController
{
	private TextView linkView;

	@Override
	protected void bind(ControllerEventListener callbacks,
			BaseActivity activity, View result)
	{
		super.bind(callbacks, activity, result);

		linkView = (TextView) result.findViewById(R.id.link);
	}

	@Override
	public void inflateInto(ControllerEventListener callbacks,
			BaseActivity activity, LayoutInflater inflater, ViewGroup container)
	{
		inflater.inflate(R.layout.action_item_details_link, container, true);
		bind(callbacks, activity, container);
	}

	/**
	 * Relies on bind having set linkView; a null link is passed unchanged to both calls.
	 */
	public void setItem(ActionItem item)
	{
		super.setItem(item);

		linkView.setText(item.link);
		ViewUtils.linkifyText(linkView, item.link, item.link, null);
	}
}
