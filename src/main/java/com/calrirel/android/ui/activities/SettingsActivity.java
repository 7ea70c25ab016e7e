/*
 * Settings screen that inflates its content into the shared tab template and logs an analytics
 * impression with the user's role context. On every resume it rebuilds a vertical list of settings
 * rows for the ContextMode named under "type" in the intent's "args_bundle".
 */
package com.calrirel.android.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.SettingsRowAdapter;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;

public class SettingsActivity extends BaseActivity {
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		if (titleBar != null) {
			titleBar.setSubtitleEnabled(false);
			titleBar.setTitle(getString(R.string.settings));
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_template_layout);

		final ViewGroup container = (ViewGroup)findViewById(R.id.content_container);
		LayoutInflater.from(this).inflate(R.layout.settings_activity_content, container, true);

		// Track impression if this is the first time loading the activity.
		if (savedInstanceState == null) {
			// Recreation after a configuration change passes a non-null bundle, so the impression
			// is not logged again.
			Localytics.tagEvent("SETTINGS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a new adapter is built each time the screen returns to the
		// foreground.
		setupSettingsList();
	}

	private void setupSettingsList() {
		ContextMode type = getSettingsType();
		if (type == null) {
			// finish() only asks for the activity to close; execution continues below with the
			// same type value.
			finish();
		}

		final RecyclerView listView = (RecyclerView)findViewById(R.id.settings_container);
		// onResume runs this many times, and each addItemDecoration call adds another margin, so
		// the decoration is added only while none exists.
		if (listView.getItemDecorationCount() == 0) {
			listView.addItemDecoration(new SettingsRowAdapter.ContainerMarginDecoration(this));
		}
		listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		listView.setAdapter(new SettingsRowAdapter(type, isXLargeScreen));

	}

	/**
	 * Returns null if the intent, the bundle or the "type" entry is missing. ContextMode.valueOf
	 * throws IllegalArgumentException if the string is not exactly the name of a constant.
	 */
	private ContextMode getSettingsType() {
		if (getIntent()!= null) {
			final Bundle argsBundle = getIntent().getBundleExtra("args_bundle");

			if (argsBundle != null) {
				final String typeName = argsBundle.getString("type");
				if (typeName != null) {
					return(ContextMode.valueOf(typeName));
				}
			}
		}
		return(null);
	}
}
