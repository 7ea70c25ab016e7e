/*
 * Screen for an applicant who was not hired: it shows help text with a link and a button that
 * signs out to the login screen.
 */
package com.calrirel.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;

public class NotHiredActivity extends BaseActivity {
	/**
	 * Left empty, so the base class's action-bar setup is skipped.
	 */
	@Override
	protected void configureActionBar() {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.not_hired_activity);

		// The help string is a format pattern that receives the domain to display. That same text
		// is then turned into a link whose target depends on whether the locale is Spanish.
		final String s = getString(R.string.applicant_explanation_help);
		final TextView textView = (TextView) findViewById(R.id.help);
		final String dl = "support.example";
		textView.setText(String.format(s, dl));
		final String helpURL = DateTimeFormats.isSpanish() ? "support-sp.example" : "support.example";

		ViewUtils.linkifyText(textView, dl, helpURL, "http://");

		findViewById(R.id.button_sign_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToLogin(null);
			}
		});
	}
}
