/*
 * A drawer section of seven independent on/off filters for an I-9 list, each kept as a boolean
 * preference. Two filters depend on the user context: waiting-for-auditor needs full access, and
 * active E-Verify needs a job with E-Verify enabled. When its condition fails, that item is
 * hidden, its flag is forced false, it gets no click handler and it is never painted. Each
 * setupShow method flips its flag on a click, persists it and reports the matching
 * SectionDisplayOption to the listener. With isInitializing true it only paints the on/off status
 * text and selection from the loaded flag.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionController.SectionDisplayOption;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerI9DisplayOptionsLayout extends RelativeLayout {

	private DrawerItemLayout waitingForEmployeeLayout;
	private DrawerItemLayout waitingForEmployerLayout;
	private DrawerItemLayout waitingForAuditorLayout;
	private DrawerItemLayout updateWorkDocsLayout;
	private DrawerItemLayout activeEVerifyLayout;
	private DrawerItemLayout ssnNeededLayout;
	private DrawerItemLayout reverificationDueLayout;

	/**
	 * Each flag mirrors its preference and is changed only by its own setupShow method in response
	 * to a click.
	 */
	private boolean showWaitingForEmployee;
	private boolean showWaitingForEmployer;
	private boolean showWaitingForAuditor;
	private boolean showUpdateWorkDocs;
	private boolean showActiveEVerify;
	private boolean showSsnNeeded;
	private boolean showReverificationDue;

	private OnDisplayOptionChangedListener optionsChangedListener = null;

	public ManagerI9DisplayOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {

		// Both conditions are computed before inflating. In edit mode they are false through
		// short-circuiting, so UserContextManager is never touched. The job is checked for null
		// before hasEVerifyEnabled is read from it.
		boolean fullAccess = !isInEditMode() && UserContextManager.getInstance().hasFullAccess();
		boolean eVerifyEnabled = !isInEditMode() && UserContextManager.getManagerContext().getJob() != null
				&& UserContextManager.getManagerContext().getJob().hasEVerifyEnabled;

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup optionsView = (ViewGroup) layoutInflater.inflate(R.layout.drawer_manager_i9_display_layout, this);

		waitingForEmployeeLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_waiting_for_employee);
		waitingForEmployerLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_waiting_for_employer);
		waitingForAuditorLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_waiting_for_auditor);
		updateWorkDocsLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_update_work_docs);
		activeEVerifyLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_active_e_verify);
		ssnNeededLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_ssn_needed);
		reverificationDueLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_display_layout_ids_show_reverification_due);

		// GONE, unlike INVISIBLE, removes the item from layout, so the remaining items close up.
		waitingForAuditorLayout.setVisibility(fullAccess ? View.VISIBLE : View.GONE);
		activeEVerifyLayout.setVisibility(eVerifyEnabled ? View.VISIBLE : View.GONE);

		// Set before the edit-mode return and before preferences load. A disabled filter therefore
		// reads false even when its stored preference is true.
		showWaitingForAuditor = false;
		showActiveEVerify = false;

		if (isInEditMode()) {
			// just show as it looks on phone
			return;
		}

		// get preference values
		showWaitingForEmployee = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYEE);
		showWaitingForEmployer = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYER);
		// The auditor preference is read only with full access; otherwise the false set above
		// stays.
		if (fullAccess) {
			showWaitingForAuditor = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_AUDITOR);
		}
		showUpdateWorkDocs = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_UPDATE_WORK_DOCS);
		// Likewise, the E-Verify preference is read only when the job has E-Verify enabled.
		if (eVerifyEnabled) {
			showActiveEVerify = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY);
		}
		showSsnNeeded = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_SSN_NEEDED);
		showReverificationDue = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_REVERIFICATION_DUE);

		if (attrs != null) {
			// The string at styleable index 5 becomes the header text; absent, the layout's own
			// text is kept.
			TypedArray arr = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			String title = arr.getString(5);
			if (title != null) {
				TextView tv = (TextView) optionsView.findViewById(R.id.drawer_header_text);
				tv.setText(title);
			}
			arr.recycle();
		}

		// setup listeners

		waitingForEmployeeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowWaitingForEmployee(false);
			}
		});

		waitingForEmployerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowWaitingForEmployer(false);
			}
		});

		// Without full access the item gets no click handler, so its flag can never be toggled on.
		if (fullAccess) {
			waitingForAuditorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setupShowWaitingForAuditor(false);
				}
			});
		}

		updateWorkDocsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowUpdateWorkDocs(false);
			}
		});

		if (eVerifyEnabled) {
			activeEVerifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setupShowActiveEVerify(false);
				}
			});
		}

		ssnNeededLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowSSNNeeded(false);
			}
		});

		reverificationDueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowReverificationDue(false);
			}
		});

		// The initial pass with true paints each item from its loaded flag without writing
		// preferences or notifying. The two conditional items are skipped when disabled, so they
		// keep their inflated look while hidden.
		setupShowWaitingForEmployee(true);
		setupShowWaitingForEmployer(true);
		if (fullAccess) {
			setupShowWaitingForAuditor(true);
		}
		setupShowUpdateWorkDocs(true);
		if (eVerifyEnabled) {
			setupShowActiveEVerify(true);
		}
		setupShowSSNNeeded(true);
		setupShowReverificationDue(true);
	}

	/**
	 * Passes which filter changed, so the listener can react to that one option.
	 */
	private void notifyOptionChanged(SectionDisplayOption option) {
		if (optionsChangedListener != null) {
			optionsChangedListener.onDisplayOptionChanged(option);
		}
	}

	/**
	 * Example: with showActiveEVerify false, a click makes it true, stores true, reports
	 * ShowActiveEVerify, then shows the "on" status text and marks the item selected. A second
	 * click reverses every step.
	 */
	private void setupShowActiveEVerify(boolean isInitializing) {
		if (!isInitializing) {
			showActiveEVerify = !showActiveEVerify;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY, showActiveEVerify);
			notifyOptionChanged(SectionDisplayOption.ShowActiveEVerify);
		}

		activeEVerifyLayout.setStatusText(showActiveEVerify ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		activeEVerifyLayout.setItemSelected(showActiveEVerify);
	}

	/**
	 * Same toggle pattern, reporting ShowReverificationDue. The state is flipped before
	 * persisting, so the stored value always matches what is shown.
	 */
	private void setupShowReverificationDue(boolean isInitializing) {
		if (!isInitializing) {
			showReverificationDue = !showReverificationDue;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_REVERIFICATION_DUE, showReverificationDue);
			notifyOptionChanged(SectionDisplayOption.ShowReverificationDue);
		}

		reverificationDueLayout.setStatusText(showReverificationDue ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		reverificationDueLayout.setItemSelected(showReverificationDue);
	}

	/**
	 * Same toggle pattern for the SSN-needed filter; note that the enum constant is spelled
	 * ShowSSNNeeded.
	 */
	private void setupShowSSNNeeded(boolean isInitializing) {
		if (!isInitializing) {
			showSsnNeeded = !showSsnNeeded;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_SSN_NEEDED, showSsnNeeded);
			notifyOptionChanged(SectionDisplayOption.ShowSSNNeeded);
		}

		ssnNeededLayout.setStatusText(showSsnNeeded ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		ssnNeededLayout.setItemSelected(showSsnNeeded);
	}

	/**
	 * Same toggle pattern, reporting ShowUpdateWorkDocs.
	 */
	private void setupShowUpdateWorkDocs(boolean isInitializing) {
		if (!isInitializing) {
			showUpdateWorkDocs = !showUpdateWorkDocs;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_UPDATE_WORK_DOCS, showUpdateWorkDocs);
			notifyOptionChanged(SectionDisplayOption.ShowUpdateWorkDocs);
		}

		updateWorkDocsLayout.setStatusText(showUpdateWorkDocs ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		updateWorkDocsLayout.setItemSelected(showUpdateWorkDocs);
	}

	/**
	 * Reached on a click only when the full-access handler was attached, and at startup only with
	 * full access.
	 */
	private void setupShowWaitingForAuditor(boolean isInitializing) {
		if (!isInitializing) {
			showWaitingForAuditor = !showWaitingForAuditor;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_AUDITOR, showWaitingForAuditor);
			notifyOptionChanged(SectionDisplayOption.ShowWaitingForAuditor);
		}

		waitingForAuditorLayout.setStatusText(showWaitingForAuditor ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		waitingForAuditorLayout.setItemSelected(showWaitingForAuditor);
	}

	/**
	 * Same toggle pattern, reporting ShowWaitingForEmployee.
	 */
	private void setupShowWaitingForEmployee(boolean isInitializing) {
		if (!isInitializing) {
			showWaitingForEmployee = !showWaitingForEmployee;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYEE, showWaitingForEmployee);
			notifyOptionChanged(SectionDisplayOption.ShowWaitingForEmployee);
		}

		waitingForEmployeeLayout.setStatusText(showWaitingForEmployee ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		waitingForEmployeeLayout.setItemSelected(showWaitingForEmployee);
	}

	/**
	 * Same toggle pattern, reporting ShowWaitingForEmployer.
	 */
	private void setupShowWaitingForEmployer(boolean isInitializing) {
		if (!isInitializing) {
			showWaitingForEmployer = !showWaitingForEmployer;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYER, showWaitingForEmployer);
			notifyOptionChanged(SectionDisplayOption.ShowWaitingForEmployer);
		}

		waitingForEmployerLayout.setStatusText(showWaitingForEmployer ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		waitingForEmployerLayout.setItemSelected(showWaitingForEmployer);
	}

	/**
	 * Replaces any earlier listener; null stops notifications while still allowing preferences to
	 * be saved.
	 */
	public void setOnOptionsChangedListener(OnDisplayOptionChangedListener listener) {
		this.optionsChangedListener = listener;
	}

	public interface OnDisplayOptionChangedListener {
		public void onDisplayOptionChanged(SectionDisplayOption option);
	}

}
