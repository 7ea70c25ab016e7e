/*
 * Lets an employee choose, per business, whether to share contact details, and saves the choice
 * through a headless PrivacySettingsFragment added under the tag
 * "UPDATE_PRIVACY_SETTINGS_EXECUTOR". onCreate fills or restores the `settings` list. onCreateView
 * adds one yes/no section per entry, and each radio button carries its entry's list index. A click
 * writes the choice into that entry and refreshes the action state, and isReady reports ready only
 * when every entry is complete and at least one has changed. Results return through
 * resultCallback, failures become a message and label for the listener, and the executor is
 * removed after the request finishes.
 */
package com.calrirel.android.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.privacysettings.PrivacySettings;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.business.Business;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.controllers.FeatureFlags;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.PrivacySettingsFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Controller for employee privacy settings
 */
public class EmployeePrivacySettingsMain extends AbstractResultFragment<Result> {

	/**
	 * One entry per section, in the same order as the sections, so a button's index tag is a
	 * position in this list. It is parceled under "edited_settings" so edits survive recreation.
	 */
	private ArrayList<PrivacySettingsWithName> settings;

	/**
	 * Adds the company name and a snapshot of the three share flags taken at construction, so
	 * hasChanged can compare edits with the loaded values. The snapshot is parceled too, so a
	 * restored entry still compares against the original values.
	 */
	private static class PrivacySettingsWithName extends PrivacySettings {
		public final String companyName;
		public final Boolean initialShareEmail;
		public final Boolean initialShareHomePhone;
		public final Boolean initialShareCellPhone;

		public PrivacySettingsWithName(Business business) {
			super(business);
			this.companyName = business.name;
			initialShareEmail = this.shareEmail;
			initialShareHomePhone = this.shareHomePhone;
			initialShareCellPhone = this.shareCellPhone;
		}

		/**
		 * Null-safe comparison in which two nulls count as equal. For example, differs(null, null)
		 * is false, differs(null, FALSE) is true, and differs(TRUE, null) is !TRUE.equals(null),
		 * which is true.
		 */
		private static boolean differs(Boolean one, Boolean other) {
			if (one == null) {
				return (other != null);
			}
			return !one.equals(other);
		}

		/**
		 * True if any of the three flags no longer matches its snapshot.
		 */
		public boolean hasChanged() {
			return differs(initialShareEmail, shareEmail) ||
			   differs(initialShareHomePhone, shareHomePhone) ||
			   differs(initialShareCellPhone, shareCellPhone);
		}

		public static final Parcelable.Creator<PrivacySettingsWithName> CREATOR = new Parcelable.Creator<PrivacySettingsWithName>() {

			@Override
			public PrivacySettingsWithName createFromParcel(Parcel source) {
				return new PrivacySettingsWithName(source);
			}

			@Override
			public PrivacySettingsWithName[] newArray(int size) {
				return new PrivacySettingsWithName[size];
			}
		};

		/**
		 * The write order must match the Parcel constructor: superclass fields, then the name,
		 * then the three snapshot values.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(companyName);
			dest.writeValue(initialShareEmail);
			dest.writeValue(initialShareHomePhone);
			dest.writeValue(initialShareCellPhone);
		}

		/**
		 * readValue with a null loader falls back to the default loader, which is enough for the
		 * Boolean values that writeValue stored.
		 */
		@SuppressLint("ParcelClassLoader")
		public PrivacySettingsWithName(Parcel in) {
			super(in);
			companyName = in.readString();
			initialShareEmail = (Boolean)in.readValue(null);
			initialShareHomePhone = (Boolean)in.readValue(null);
			initialShareCellPhone = (Boolean)in.readValue(null);
		}

	}


	/**
	 * The section is tagged with businessId so loadData can find it with findViewWithTag. Both
	 * buttons are tagged with the list index so onChoiceClicked knows which entry to change.
	 */
	private void addSectionView(LayoutInflater inflater, LinearLayout parent, PrivacySettingsWithName setting, int index) {
		LinearLayout section = (LinearLayout)inflater.inflate(R.layout.employee_privacy_settings_section, parent, false);
		TextView companyNameLabel = (TextView)section.findViewById(R.id.employee_privacy_company_name);
		RadioButton yesButton = (RadioButton)section.findViewById(R.id.employee_privacy_yes);
		RadioButton noButton = (RadioButton)section.findViewById(R.id.employee_privacy_no);
		companyNameLabel.setText(setting.companyName);
		section.setTag(setting.businessId);
		yesButton.setTag(Integer.valueOf(index));
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceClicked(v, true);
			}
		});
		noButton.setTag(Integer.valueOf(index));
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceClicked(v, false);
			}
		});

		parent.addView(section);
	}

	/**
	 * Returns false as soon as any entry lacks a value, even if another entry changed. An empty
	 * list also gives false. For example, with A complete but unchanged and B missing a value, the
	 * result is false.
	 */
	private boolean hasCompleteChanges() {
		boolean anyChanged = false;

		for (PrivacySettingsWithName setting : settings){
			if (!setting.hasAllValues()){
				return false;
			}
			// After one change is found, hasChanged is not called again, but the loop keeps going
			// so every remaining entry is still checked for completeness.
			if (!anyChanged) {
				anyChanged = setting.hasChanged();
			}
		}
		return anyChanged;
	}

	@Override
	protected boolean isReady(boolean requireListener) {
		return (super.isReady(requireListener) && hasCompleteChanges());
	}

	@Override
	protected void onSuccess(Result result) {
		// handle successful result here, if there is any
	}

	/**
	 * executePendingTransactions makes the removal take effect at once, so a lookup by the same
	 * tag straight afterwards no longer finds the fragment.
	 */
	private void removeExecutorFragment(){
		if (getActivity() != null) {
			FragmentManager executorMgr = getActivity().getSupportFragmentManager();
			Fragment exec = executorMgr.findFragmentByTag("UPDATE_PRIVACY_SETTINGS_EXECUTOR");
			if (exec != null) {
				FragmentTransaction ft = executorMgr.beginTransaction();
				ft.remove(exec);
				ft.commit();
				executorMgr.executePendingTransactions();
			}
		}
	}

	/**
	 * Removal is posted to the handler, so it runs after onRequestFinished has returned.
	 */
	@Override
	protected void onRequestFinished() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				removeExecutorFragment();
			}
		});
	}

	@Override
	protected void onFailure(Result failure) {
		ResponseStatus errorType = failure.getErrorType();
		int httpStatus = failure.getStatusCode();
		int errorStatus = failure.getStatusCode();
		// These defaults, a generic message with an OK label, apply to any error type the switch
		// does not match.
		String logKey = "employee_update_privacy_settings_generic_processing";
		int textId = R.string.generic_processing_request_message;
		int labelId = R.string.ok_no_action;
		switch (errorType) {
			case OK:
				// A zero textId stops the listener from being called below.
				logKey = null;
				textId = 0;
				break;
			case HTTP_ERROR:
				//show message according to error code received from server
				if (Log2.isLevelEnabled(Log.DEBUG)){
					Log2.logTrace(EmployeePrivacySettingsMain.class.getSimpleName() + " - update privacy settings failed - error " + errorType + "; httpStatus = " + httpStatus + "; appStatus = " + errorStatus);
				}
				// Only 403 switches to the no-permission text with a refresh label. Any other HTTP
				// code keeps the generic message.
				if (httpStatus == HttpURLConnection.HTTP_FORBIDDEN){
					//user doesn't have permissions, offer to refresh profile
					textId = R.string.no_permissions;
					labelId = R.string.refresh_me_data;
					logKey = "employee_update_privacy_settings_no_permissions";
				}
				break;
			case NO_CONNECTIVITY:
				//user is offline
				textId = R.string.error_not_connected;
				logKey = "employee_update_privacy_settings_not_connected";
				break;
		}
		FragmentLifecycleListener listener = this.listener;
		if (listener != null && textId!=0){
			listener.onFragmentItemUpdated(this, textId, labelId, logKey);
		}
	}
	@Override
	protected void onViewDestroyed() {

	}

	/**
	 * Syncs the radio buttons with `settings`. Both buttons are set explicitly each time so that
	 * an entry with missing values shows neither button checked. It returns early when there is no
	 * view or the feature is off.
	 */
	@Override
	protected void loadData() {
		View view = getView();
		if (view == null || !FeatureFlags.isFeatureEnabled()) {
			return;
		}
		for (PrivacySettingsWithName setting : settings){
			LinearLayout sectionArea = (LinearLayout) view.findViewWithTag(setting.businessId);
			if (sectionArea != null) {
				TextView companyNameLabel = (TextView) sectionArea.findViewById(R.id.employee_privacy_company_name);
				RadioButton yesButton = (RadioButton) sectionArea.findViewById(R.id.employee_privacy_yes);
				RadioButton noButton = (RadioButton) sectionArea.findViewById(R.id.employee_privacy_no);
				companyNameLabel.setText(setting.companyName);
				// If all flags are shared, yes is checked. If all are set but not all shared, no
				// is checked. Otherwise neither is checked.
				if (setting.isAllShared()) {
					yesButton.setChecked(true);
					noButton.setChecked(false);
				} else if (setting.hasAllValues()) {
					noButton.setChecked(true);
					yesButton.setChecked(false);
				} else {
					yesButton.setChecked(false);
					noButton.setChecked(false);
				}
			}
		}
	}

	/**
	 * Any existing executor is removed first, so a new one is always built from the current edits.
	 * The add is executed at once so the fragment is attached before setListener and reload start
	 * the request.
	 */
	@Override
	protected void onActionClicked() {
		loading = true;
		refreshActionState(false);
		// Find and start the executor
		if (getActivity().getSupportFragmentManager().findFragmentByTag("UPDATE_PRIVACY_SETTINGS_EXECUTOR") != null){
			removeExecutorFragment();
		}
		PrivacySettingsFragment updateExecutor = (PrivacySettingsFragment)getFragmentManager().findFragmentByTag("UPDATE_PRIVACY_SETTINGS_EXECUTOR");
		if (updateExecutor == null) {
			BaseLoaderFragment newExecutor = PrivacySettingsFragment.newInstance(PrivacySettingsFragment.buildArguments(settings));

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(newExecutor, "UPDATE_PRIVACY_SETTINGS_EXECUTOR");
			ft.commit();
			getActivity().getSupportFragmentManager().executePendingTransactions();
			newExecutor.setListener(resultCallback);
			newExecutor.reload();
		}
	}

	/**
	 * The index comes from the button tag and is checked against the list size. setAllShared
	 * applies one choice to every flag of that entry, and refreshActionState then re-evaluates
	 * readiness.
	 */
	private void onChoiceClicked(View forButton, boolean yesChoice) {
		Object indexObj = forButton.getTag();
		if (indexObj instanceof Integer){
			int index = (int)indexObj;
			if (index < settings.size()){
				settings.get(index).setAllShared(yesChoice);
				refreshActionState(true);
			}
		}
	}

	@Override
	protected int getActionViewId() {
		return 0;
	}

	public void setListener(FragmentLifecycleListener aListener) {
		listener = aListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// On restore, the parceled entries bring back both the edits and the snapshots. An
		// executor that outlived recreation gets resultCallback again so its result still reaches
		// this fragment.
		super.onCreate(savedInstanceState);
		// first check if we restored from a saved state
		if (savedInstanceState != null) {
			settings = savedInstanceState.getParcelableArrayList("edited_settings");
			PrivacySettingsFragment executor = (PrivacySettingsFragment)getFragmentManager().findFragmentByTag("UPDATE_PRIVACY_SETTINGS_EXECUTOR");
			if (executor != null){
				if (Log2.isLevelEnabled(Log.DEBUG)){
					Log2.logTrace(EmployeePrivacySettingsMain.class.getSimpleName() + " - found executor on restore, setting the listener");
				}
				executor.setListener(resultCallback);
			}
		} else {
			//load the privacy settings data for all contacted business units
            settings = new ArrayList<PrivacySettingsWithName>();
            // On a fresh start, only businesses with employeeCanViewContacts and non-null
            // emergencyContactUnits get an entry. With the feature off the list stays empty.
            if (FeatureFlags.isFeatureEnabled()) {
                //only add privacy settings options if the feature is enabled
				for (Business job : PmApplication.getSessionData().getBusinesses()) {
					if (job.employeeCanViewContacts && job.emergencyContactUnits != null) {
							settings.add(new PrivacySettingsWithName(job));
					}
				}
			}
		}
		// This runs after `settings` is set, because readiness depends on it.
		refreshActionState(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentRoot = inflater.inflate(R.layout.employee_settings_layout, container, false);

		ViewGroup elementTarget = (ViewGroup) fragmentRoot.findViewById(R.id.settings_element);
		View fragmentEntry = inflater.inflate(R.layout.employee_privacy_settings_card, elementTarget, true);
		LinearLayout sectionArea = (LinearLayout) fragmentEntry.findViewById(R.id.employee_privacy_settings_parent);

        if (FeatureFlags.isFeatureEnabled()) {
            //show section per business unit to which employee can set options
            LinearLayout parentView = sectionArea;
            int sectionArea2Index = 0;
            // Sections are added in list order with a running index, which keeps each button tag
            // equal to its entry's position.
            for (PrivacySettingsWithName setting : settings){
                addSectionView(inflater, parentView, setting, sectionArea2Index++);
            }
            parentView.setVisibility(View.VISIBLE);
        } else {
            sectionArea.setVisibility(View.GONE);
        }
		return fragmentRoot;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads on restore.
		outState.putParcelableArrayList("edited_settings", settings);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean isTabletLayout() {
		// Fixed layout mode: always phone, never tablet.
		return false;
	}

	@Override
	protected boolean isPhoneLayout() {
		return true;
	}

	@Override
	protected int getActionTitleRes() {
		return R.string.save;
	}
}
