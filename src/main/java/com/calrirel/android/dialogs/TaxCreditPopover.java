/*
 * Shows a popover with one line of context text in a given color, using the tax credit layout.
 * Text and color are assigned before initialize because setupContent reads them while building the
 * view.
 */
package com.calrirel.android.dialogs;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.Refreshable;

public class TaxCreditPopover extends CallbackPopover {
	private final String contextText;	
	private final int contextColor;
	
	public TaxCreditPopover(Context context, Refreshable dismissListener, String contextText, int contextColor) {
		super(context, dismissListener, false);
		this.contextText = contextText;
		// A color of 0 falls back to the dark text color; the resource id is turned into a color
		// value once, here.
		this.contextColor = ContextCompat.getColor(context, contextColor == 0 ? R.color.text_color_dark : contextColor);
		initialize(context);		
	}
	
	@Override
	protected void setupContent(Class<?> constructorContext) {
		super.setupContent(constructorContext);
		inflater.inflate(R.layout.info_popover_tax_credit, this.contentContainer);
		
		TextView text = (TextView) contentContainer.findViewById(R.id.context_text);
		text.setTextColor(contextColor);
		text.setText(contextText);
	}
}
