/*
 * Shows one recruiting requisition loaded through a feed loader and hosts child fragments in an
 * operation area for editing its status, adding expenses, sources and notes, and browsing
 * applicants or candidates. newInstance stores the id, the onlyMine filter and the status ordinal;
 * createLoader turns the filter and status into a loader id; extractData pulls the requisition out
 * of the result; updateViews binds it using labels cached in onCreate. A child is opened by fading
 * out the main container and committing the child to the operation area under a back-stack entry
 * named by its tag. When a child reports success, ChildOperationListener tells the host, pops that
 * entry and reloads on tablets. Collapsible widget state is snapshotted in onPause and
 * onSaveInstanceState and restored in onCreateView.
 */
package com.calrirel.android.ui.fragments.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.EmptyFragmentListener;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.FeedLoaderCallbacks;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionDetailResult;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.ui.fragments.AbstractResultFragment;
import com.calrirel.android.ui.fragments.AddExpenseFragment;
import com.calrirel.android.ui.fragments.AddNoteFragment;
import com.calrirel.android.ui.fragments.LastRefreshFragment;
import com.calrirel.android.ui.fragments.RequisitionCandidateListFragment;
import com.calrirel.android.ui.fragments.RequisitionDetailFragment;
import com.calrirel.android.ui.fragments.RequisitionSourceFragment;
import com.calrirel.android.ui.fragments.RequisitionStatusEditFragment;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.PersonRowView;
import com.calrirel.android.ui.widgets.SpannableTextView;
import com.calrirel.android.ui.widgets.collapsible.RecruiterRequisitionExpensesWidget;
import com.calrirel.android.ui.widgets.collapsible.RecruiterRequisitionNotesWidget;
import com.calrirel.android.ui.widgets.collapsible.RecruiterRequisitionSourcesWidget;

import java.util.Date;
import java.util.TimeZone;

public class RecruiterRequisitionDetailsFragment extends DataLoadFragment<RequisitionDetailResult, RequisitionDetails> {
	/**
	 * Prefix for every log message written by this fragment.
	 */
	private static final String logTag = RecruiterRequisitionDetailsFragment.class.getSimpleName();
	private TextView reqNumberView;
	private TextView applicantsView;
	private TextView candidatesView;
	private SpannableTextView dateView;
	private SpannableTextView jobTitleView;
	private SpannableTextView locationView;
	private SpannableTextView filledPositionsView;
	private PersonRowView requesterView;
	private PersonRowView recruiterView;
	private SpannableTextView statusView;
	private RecruiterRequisitionExpensesWidget expensesWidget;
	private RecruiterRequisitionSourcesWidget sourcesWidget;
	private RecruiterRequisitionNotesWidget notesWidget;
	private LastRefreshFragment lastRefreshFragment;
	/**
	 * Format strings and labels resolved once in onCreate. The *Label ones go through
	 * bindSpannableText or bindPersonRow, which highlight everything before the value and so
	 * expect the value to end the formatted text.
	 */
	private String requisitionTitleFormat;
	private String applicantsFormat;
	private String candidatesFormat;
	private String dateCreatedLabel;
	private String dateOpenedLabel;
	private String dateClosedLabel;
	private String dateCanceledLabel;
	private String jobTitleLabel;
	private String locationLabel;
	private String filledPositionsLabel;
	private String requestorLabel;
	private String recruiterLabel;
	private String statusLabel;
	private String pendingStatusLabel;
	private String openStatusLabel;
	private String closedStatusLabel;
	private String onHoldStatusLabel;
	private String canceledStatusLabel;
	/**
	 * Last snapshot of each collapsible widget's state, kept so onSaveInstanceState can still
	 * write a bundle when the widget field is null.
	 */
	private Bundle expensesWidgetState;
	private Bundle sourcesWidgetState;
	private Bundle notesWidgetState;
	/**
	 * One listener per child operation, each bound to the action it completes. The same instances
	 * are attached again to restored children in onViewCreated.
	 */
	private final FragmentLifecycleListener editStatusListener = new ChildOperationListener(RequisitionAction.EditStatus);
	private final FragmentLifecycleListener addExpenseListener = new ChildOperationListener(RequisitionAction.AddExpense);
	private final FragmentLifecycleListener addSourceListener = new ChildOperationListener(RequisitionAction.AddSource);
	private final FragmentLifecycleListener addNoteListener = new ChildOperationListener(RequisitionAction.AddNote);
	/**
	 * Routes events from the candidate list child. Loading, error and visibility events pass to
	 * this fragment's data listener, and a created list view opens the applicant details fragment
	 * on top.
	 */
	private final FragmentEventListener applicantListListener = new EmptyFragmentListener() {
		@Override
		public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
			super.onFragmentDataLoaded(fragment, trigger);
			handleDataLoaded(trigger);
		}

		@Override
		public void onFragmentRequestSent(Fragment fragment, int requestId, int errorId, String message) {
			super.onFragmentRequestSent(fragment, requestId, errorId, message);
			handleError(requestId, errorId, message);
		}

		@Override
		public void onFragmentVisibilityChanged(Fragment fragment, boolean isVisible) {
			super.onFragmentVisibilityChanged(fragment, isVisible);
			onLoadingChanged(isVisible);
		}

		@Override
		public void onFragmentViewCreated(View view, Fragment fragment, Bundle savedInstanceState, boolean isMadeByLoader, boolean isRestored) {
			super.onFragmentViewCreated(view, fragment, savedInstanceState, isMadeByLoader, isRestored);
			// The bundle from the callback is handed on and gains the requisition number before it
			// becomes the details fragment's arguments.
			showApplicantDetails(savedInstanceState);
		}
	};

	/**
	 * Same routing as the list listener for the details child. Started and section-change events
	 * are ignored.
	 */
	private final FragmentCallbacks applicantDetailsListener = new FragmentCallbacks() {
		@Override
		public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
			handleDataLoaded(trigger);
		}

		@Override
		public void onFragmentRequestSent(Fragment fragment, int requestId, int errorId, String message) {
			handleError(requestId, errorId, message);
		}

		@Override
		public void onFragmentVisibilityChanged(Fragment fragment, boolean isVisible) {
			onLoadingChanged(isVisible);
		}

		@Override
		public void onFragmentStarted(Fragment fragment) {}

		@Override
		public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {}
	};


	/**
	 * requisitionStatus must be non-null because its ordinal is stored; createLoader maps the
	 * ordinal back with values(). A null requisitionNumber leaves "id" absent, so the transition
	 * name set in onCreateView is null.
	 */
	public static RecruiterRequisitionDetailsFragment newInstance(String requisitionNumber, boolean filterByRecruiter,
	                                                              RequisitionStatus requisitionStatus) {
		RecruiterRequisitionDetailsFragment fragment = new RecruiterRequisitionDetailsFragment();
		Bundle args = new Bundle();
		if (requisitionNumber != null) {
			args.putString("id", requisitionNumber);
		}
		args.putBoolean("onlyMine", filterByRecruiter);
		args.putInt("reqStatus", requisitionStatus.ordinal());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * notifyOperation sends the ordinal to the host under "type", so reordering constants changes
	 * the numbers the host receives. ChildOperationListener handles only the first four.
	 */
	public enum RequisitionAction {
		EditStatus,
		AddExpense,
		AddSource,
		AddNote,
		Call,
		Email,
		Applicants,
		AddPersonNote,
	}

	/**
	 * Forwards every child event to the host callbacks with this fragment as the source, so the
	 * host never sees the child itself. onFragmentStateSaved is the exception: it is the child's
	 * success signal and runs performOperation.
	 */
	private class ChildOperationListener implements FragmentLifecycleListener {
		private final RequisitionAction operation;

		public ChildOperationListener(RequisitionAction operation) {
			this.operation = operation;
		}

		/**
		 * For each handled action the order is the same: tell the host, pop the child with a
		 * fade-in of the main container, then reload. Any other action does nothing.
		 */
		private void performOperation() {
			switch (operation) {
				case EditStatus: {
					notifyOperation(RequisitionAction.EditStatus);
					dismissFragment("edit_status_fragment", true);
					reloadAfterOperation();
					break;
				}
				case AddExpense: {
					notifyOperation(RequisitionAction.AddExpense);
					dismissFragment("add_expense_fragment", true);
					reloadAfterOperation();
					break;
				}
				case AddSource: {
					notifyOperation(RequisitionAction.AddSource);
					dismissFragment("add_source_fragment", true);
					reloadAfterOperation();
					break;
				}
				case AddNote: {
					notifyOperation(RequisitionAction.AddNote);
					dismissFragment("add_note_fragment", true);
					reloadAfterOperation();
					break;
				}
			}
		}

		/**
		 * Reloads only on tablets. load(true) is posted to the handler instead of being called, so
		 * it runs after the current callback returns.
		 */
		private void reloadAfterOperation() {
			if (isTablet) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						load(true);
					}
				});
			}
		}

		/**
		 * Each forwarder does nothing when no host callbacks are set.
		 */
		@Override
		public void onFragmentActionSelected(Fragment fragment, int dialogId, int optionId, int requestCode, String tag) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentActionSelected(RecruiterRequisitionDetailsFragment.this, dialogId, optionId, requestCode, tag);
			}
		}

		@Override
		public void onFragmentItemSelected(Fragment fragment, String action, int requestCode, int resultCode, String message) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentItemSelected(RecruiterRequisitionDetailsFragment.this, action, requestCode, resultCode, message);
			}
		}

		@Override
		public void onFragmentDialogShown(Fragment fragment, int dialogId, int requestCode, String tag) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentDialogShown(RecruiterRequisitionDetailsFragment.this, dialogId, requestCode, tag);
			}
		}

		@Override
		public void onFragmentPromptAnswered(Fragment fragment, int requestCode, String text, String tag) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentPromptAnswered(RecruiterRequisitionDetailsFragment.this, requestCode, text, tag);
			}
		}

		@Override
		public void onFragmentCreated(Fragment fragment) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentCreated(RecruiterRequisitionDetailsFragment.this);
			}
		}

		@Override
		public void onFragmentItemUpdated(Fragment fragment, int itemId, int sectionId, String message) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentItemUpdated(RecruiterRequisitionDetailsFragment.this, itemId, sectionId, message);
			}
		}

		/**
		 * The saved bundle is ignored; the action to perform comes from the constructor.
		 */
		@Override
		public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
			performOperation();
		}

		@Override
		public void onFragmentResumed(Fragment fragment) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentResumed(RecruiterRequisitionDetailsFragment.this);
			}
		}
	}

	/**
	 * Hides the view once a fade-out finishes. A plain view animation does not change visibility
	 * itself, so without this the container would reappear after fading.
	 */
	private static class AnimationEndHider implements Animation.AnimationListener {
		private final View view;

		public AnimationEndHider(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Stub
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Stub
		}
	}

	/**
	 * Requires loaded data with a non-null changedDate. All three add screens get the same
	 * arguments: content id, requisition number, change time in milliseconds and status.
	 */
	private void showAddExpenseFragment() {
		RequisitionDetails data = getData();
		Bundle args = RequisitionDetailFragment.newArguments(getContentId(), data.requisitionNumber,
				data.changedDate.getTime(), data.status);
		// The main container fades out before the child is committed into the operation area.
		hideContainer(true);
		showChildFragment(AddExpenseFragment.newInstance(args), "add_expense_fragment", addExpenseListener);
	}

	/**
	 * Same flow as the expense screen, tagged add_note_fragment.
	 */
	private void showAddNoteFragment() {
		RequisitionDetails data = getData();
		Bundle args = RequisitionDetailFragment.newArguments(getContentId(), data.requisitionNumber,
				data.changedDate.getTime(), data.status);
		hideContainer(true);
		showChildFragment(AddNoteFragment.newInstance(args), "add_note_fragment", addNoteListener);
	}

	/**
	 * Same flow, tagged add_source_fragment.
	 */
	private void showAddSourceFragment() {
		RequisitionDetails data = getData();
		Bundle args = RequisitionDetailFragment.newArguments(getContentId(), data.requisitionNumber,
				data.changedDate.getTime(), data.status);
		hideContainer(true);
		showChildFragment(RequisitionSourceFragment.newInstance(args), "add_source_fragment", addSourceListener);
	}

	/**
	 * The details child uses its own loader only on phones. On tablets it is driven through this
	 * fragment's load. Data and errors come back through applicantDetailsListener, and the host
	 * callbacks are passed straight through.
	 */
	private void showApplicantDetails(Bundle savedInstanceState) {
		savedInstanceState.putString("id_2", getData().requisitionNumber);
		ApplicantDetailsFragment fragment = ApplicantDetailsFragment.newInstance(savedInstanceState);
		fragment.setUseLoader(!isTablet);
		fragment.setDataListener(applicantDetailsListener);
		fragment.setHostCallbacks(getHostCallbacks());
		commitFragment(fragment, "applicant_details_fragment");
	}

	/**
	 * authorType picks applicants or candidates. setRefreshing is safe to call right after
	 * commitFragment because that method runs pending transactions synchronously.
	 */
	private void showApplicantList(AuthorType authorType) {
		Bundle args = RequisitionCandidateListFragment.createArguments(getContentId(), authorType, !isTablet);
		hideContainer(true);
		RequisitionCandidateListFragment fragment = RequisitionCandidateListFragment.newInstance(args);
		fragment.setCallback(applicantListListener);
		commitFragment(fragment, "applicant_list_fragment");
		fragment.setRefreshing(false);
	}

	/**
	 * The opened date is passed as Date.toString(), or null when the requisition has never opened.
	 * isUnfilled means no positions are filled yet; for example, numFilled 0 of 3 gives true and 1
	 * of 3 gives false.
	 */
	private void showEditStatus() {
		RequisitionDetails data = getData();
		String contentId = getContentId();
		String requisitionNumber = data.requisitionNumber;
		long changedDate = data.changedDate.getTime();
		Date opened = data.openedDate;
		String openedDate = opened != null ? opened.toString() : null;
		RequisitionStatus status = data.status;
		boolean isUnfilled = (data.numFilled == 0);
		EmpAnswer startAcceptingApplicantsWhenOpen = data.startAcceptingWhenOpen;
		EmpAnswer stopAcceptingApplicantsWhenClosed = data.stopAcceptingWhenClosed;
		Bundle args = RequisitionStatusEditFragment.createArguments(contentId, requisitionNumber, changedDate, openedDate,
				status, isUnfilled, startAcceptingApplicantsWhenOpen, stopAcceptingApplicantsWhenClosed);
		hideContainer(true);
		showChildFragment(RequisitionStatusEditFragment.newInstance(args), "edit_status_fragment", editStatusListener);
	}

	/**
	 * Hides the progress view and shows the operation area, where the reporting child lives,
	 * before passing the error to the data listener.
	 */
	private void handleError(int requestId, int errorId, String message) {
		setProgressVisible(false, true);
		if (getDataListener() != null) {
			getDataListener().onFragmentRequestSent(this, requestId, errorId, message);
		}
	}

	/**
	 * Same visibility change as handleError, then passes the load on to the data listener.
	 */
	private void handleDataLoaded(RefreshTrigger trigger) {
		setProgressVisible(false, true);
		if (getDataListener() != null) {
			getDataListener().onFragmentDataLoaded(this, trigger);
		}
	}

	/**
	 * Does nothing unless onViewCreated found the refresh child. It shows the error icon when the
	 * last load failed and shows the fetch time as a short date in the device time zone; without
	 * data or fetchedAt it passes null.
	 */
	private void refreshLastRefreshTime() {
		if (lastRefreshFragment != null) {
			lastRefreshFragment.setErrorIconVisible(hasLoadError());
			lastRefreshFragment.setRefreshVisible(true);
			RequisitionDetails data = getData();
			if (data != null && data.fetchedAt != null) {
				lastRefreshFragment.setLastRefreshDate(DateTimeFormats.formatDateShort(data.fetchedAt,
						TimeZone.getDefault(), false));
			} else {
				lastRefreshFragment.setLastRefreshDate(null);
			}
		}
	}

	/**
	 * Updates the refresh stamp after the base class has stored the new result.
	 */
	@Override
	public void addItem(RequisitionDetailResult loadResult) {
		super.addItem(loadResult);
		refreshLastRefreshTime();
	}

	@Override
	protected RequisitionDetails extractData(RequisitionDetailResult loadResult) {
		return loadResult.requisition;
	}

	/**
	 * Precondition: "reqStatus" must be present, because the -1 default is not a valid index into
	 * values(). Mapping: onlyMine with Open gives 308, with Pending 309; without onlyMine, Open
	 * gives 310 and Pending 311. For example, onlyMine false with Pending leads to 311. Closed,
	 * OnHold and Canceled return null.
	 */
	@Override
	protected BaseLoaderController<RequisitionDetailResult> createLoader() {
		boolean filterByRecruiter = getArguments().getBoolean("onlyMine");
		int reqStatusOrdinal = getArguments().getInt("reqStatus", -1);
		RequisitionStatus requisitionStatus = RequisitionStatus.values()[reqStatusOrdinal];
		int loaderId = -1;
		if (filterByRecruiter) {
			if (requisitionStatus == RequisitionStatus.Open) {
				loaderId = 308;
			} else if (requisitionStatus == RequisitionStatus.Pending) {
				loaderId = 309;
			}
		} else {
			if (requisitionStatus == RequisitionStatus.Open) {
				loaderId = 310;
			} else if (requisitionStatus == RequisitionStatus.Pending) {
				loaderId = 311;
			}
		}
		if (loaderId != -1) {
			return new FeedLoaderCallbacks(this, loaderId, this);
		} else {
			return null;
		}
	}

	/**
	 * After the base load, a visible details child decides the rest. A pull-to-refresh removes it
	 * and the list without animation; otherwise the details child reloads itself. With only the
	 * list shown, a pull-to-refresh dismisses it with animation; otherwise its refresh indicator
	 * is stopped.
	 */
	@Override
	public void load(boolean isPullToRefreshOperation) {
		super.load(isPullToRefreshOperation);
		ApplicantDetailsFragment applicantDetailsFragment = (ApplicantDetailsFragment) getChildFragmentManager()
				.findFragmentByTag("applicant_details_fragment");
		if (applicantDetailsFragment != null) {
			if (isPullToRefreshOperation) {
				// true shows the operation area once the posted pop runs.
				unloadFragment("applicant_details_fragment", true);
				dismissApplicantList(false);
			} else {
				applicantDetailsFragment.load(false);
			}
		} else {
			RequisitionCandidateListFragment listFragment = (RequisitionCandidateListFragment) getChildFragmentManager()
					.findFragmentByTag("applicant_list_fragment");
			if (listFragment != null) {
				if (isPullToRefreshOperation) {
					dismissApplicantList(true);
				} else {
					listFragment.setRefreshing(false);
				}
			}
		}
	}

	/**
	 * Only the two storage-permission message keys reach the details child; any other message is
	 * dropped. message must be non-null.
	 */
	@Override
	public void onStatusMessage(String message) {
		if (message.equals("rcr_applicant_details_resume_request_permission_write_to_storage") ||
				message.equals("rcr_applicant_details_job_application_request_permission_write_to_storage")) {
			ApplicantDetailsFragment fragment = (ApplicantDetailsFragment) getChildFragmentManager()
					.findFragmentByTag("applicant_details_fragment");
			if (fragment != null) {
				fragment.onStatusMessage(message);
			}
		}
	}

	/**
	 * Runs only when both data and a view exist. The applicant and candidate counts row shows only
	 * for Open or OnHold. This method makes the content visible itself only when animate is false.
	 */
	@Override
	protected void updateViews(boolean animate) {
		final RequisitionDetails item = getData();
		if (item != null && getView() != null) {
			reqNumberView.setText(String.format(requisitionTitleFormat, item.requisitionNumber));
			if (isOpenOrOnHold()) {
				applicantsView.setText(String.format(applicantsFormat, item.applicantCount));
				candidatesView.setText(String.format(candidatesFormat, item.candidateCount));
				getView().findViewById(R.id.applicants_candidates_count_container).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.applicants_candidates_count_container).setVisibility(View.GONE);
			}
			updateDateView();
			bindSpannableText(jobTitleView, jobTitleLabel, item.jobTitle);
			bindSpannableText(locationView, locationLabel, item.businessUnitName);
			// The value is built first and then wrapped by the label. For example, numFilled 2 and
			// numPositions 5 fill filled_positions_value with 2 and 5.
			bindSpannableText(filledPositionsView, filledPositionsLabel,
					String.format(getString(R.string.filled_positions_value),
							item.numFilled, item.numPositions));
			String requestorName;
			// KNOWN formats the first and last name. OTHER and UNKNOWN use fixed strings. Any
			// other value falls back to the unknown string and is logged.
			switch (item.requestorType) {
				case KNOWN:
					requestorName = TextUtils2.formatPersonName(item.requestorFirstName, item.requestorLastName);
					break;
				case OTHER:
					requestorName = getString(R.string.requestor_type_other);
					break;
				case UNKNOWN:
					requestorName = getString(R.string.unknown);
					break;
				default:
					requestorName = getString(R.string.unknown);
					if (Log2.isLevelEnabled(Log.ERROR)) {
						Log2.logVerbose(logTag + "::refreshView - unknown RequestorType: " + item.requestorType);
					}
			}
			// An empty or null name clears the whole row, including phone and email.
			bindPersonRow(requesterView, requestorLabel, requestorName, item.requestorMobilePhone,
					item.requestorEmail);
			bindPersonRow(recruiterView, recruiterLabel, TextUtils2.formatPersonName(
					item.recruiterFirstName, item.recruiterLastName),
					item.recruiterMobilePhone, item.recruiterEmail);
			// An unmapped status yields "", which makes bindSpannableText hide the status row.
			bindSpannableText(statusView, statusLabel, requisitionStatusToString(item.status));
			// Each update replaces the whole list shown by each widget.
			expensesWidget.setElements(item.expenses);
			sourcesWidget.setElements(item.sources);
			notesWidget.setElements(item.notes);
			if (!animate) {
				setContentVisibleAnimated(true, false);
			}
		}
	}

	/**
	 * Also dismisses the operation children and the list, without animation.
	 */
	@Override
	public void releaseResources() {
		super.releaseResources();
		onViewReleased();
	}

	/**
	 * Each operation child and the candidate list are popped without animation. Each pop is
	 * posted, so it runs after this method returns.
	 */
	@Override
	public void onViewReleased() {
		super.onViewReleased();
		dismissFragment("edit_status_fragment", false);
		dismissFragment("add_expense_fragment", false);
		dismissFragment("add_source_fragment", false);
		dismissFragment("add_note_fragment", false);
		dismissApplicantList(false);
	}

	/**
	 * All strings are resolved before the base class's onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requisitionTitleFormat = getResources().getString(R.string.requisition_with_number);
		applicantsFormat = getResources().getString(R.string.applicants_with_value);
		candidatesFormat = getResources().getString(R.string.candidates_with_value);
		dateCreatedLabel = getResources().getString(R.string.date_created_with_value);
		dateOpenedLabel = getResources().getString(R.string.date_opened_with_value);
		dateClosedLabel = getResources().getString(R.string.date_closed_with_value);
		dateCanceledLabel = getResources().getString(R.string.date_canceled_with_value);
		jobTitleLabel = getResources().getString(R.string.job_title_with_value);
		locationLabel = getResources().getString(R.string.location_with_value);
		filledPositionsLabel = getResources().getString(R.string.filled_positions_with_value);
		requestorLabel = getResources().getString(R.string.requestor_with_value);
		recruiterLabel = getResources().getString(R.string.recruiter_with_value);
		statusLabel = getResources().getString(R.string.status_with_value);
		pendingStatusLabel = getResources().getString(R.string.requisition_status_pending);
		openStatusLabel = getResources().getString(R.string.requisition_status_open);
		closedStatusLabel = getResources().getString(R.string.requisition_status_closed);
		onHoldStatusLabel = getResources().getString(R.string.requisition_status_on_hold);
		canceledStatusLabel = getResources().getString(R.string.requisition_status_canceled);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Views are found and wired here. Each widget restores the bundle saved under the same key
	 * that onSaveInstanceState writes. A widget with no header custom view gets no add action.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recruiter_requisition_details_fragment, container, false);
		reqNumberView = (TextView) view.findViewById(R.id.req_number);
		// The transition name comes from the "id" argument.
		androidx.core.view.ViewCompat.setTransitionName(reqNumberView, getArguments().getString("id"));
		applicantsView = (TextView) view.findViewById(R.id.applicants);
		applicantsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showApplicantList(AuthorType.Applicant);
			}
		});
		candidatesView = (TextView) view.findViewById(R.id.candidates);
		candidatesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showApplicantList(AuthorType.Candidate);
			}
		});
		dateView = (SpannableTextView) view.findViewById(R.id.date);
		jobTitleView = (SpannableTextView) view.findViewById(R.id.job_title);
		locationView = (SpannableTextView) view.findViewById(R.id.location);
		filledPositionsView = (SpannableTextView) view.findViewById(R.id.filled_positions);
		requesterView = (PersonRowView) view.findViewById(R.id.requester_container);
		// Both contact rows ignore taps with a null phone number or address.
		requesterView.setListener(new PersonRowView.ContactActionListener() {
			@Override
			public void onPhoneClick(String phoneNumber) {
				if (phoneNumber != null) {
					dialPhone(phoneNumber);
				}
			}

			@Override
			public void onEmailClick(String emailAddress) {
				if (emailAddress != null) {
					sendEmail(emailAddress);
				}
			}
		});
		recruiterView = (PersonRowView) view.findViewById(R.id.recruiter_container);
		recruiterView.setListener(new PersonRowView.ContactActionListener() {
			@Override
			public void onPhoneClick(String phoneNumber) {
				if (phoneNumber != null) {
					dialPhone(phoneNumber);
				}
			}

			@Override
			public void onEmailClick(String emailAddress) {
				if (emailAddress != null) {
					sendEmail(emailAddress);
				}
			}
		});
		statusView = (SpannableTextView) view.findViewById(R.id.status);
		// Tapping the status opens the status editor
		statusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditStatus();
			}
		});
		expensesWidget = (RecruiterRequisitionExpensesWidget) view.findViewById(R.id.expenses_widget);
		// The key matches the one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			expensesWidget.restoreState(savedInstanceState.getBundle("expenses_widget_bundle"));
		}
		View headerView = expensesWidget.getHeaderCustomView();
		if (headerView != null) {
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddExpenseFragment();
				}
			});
		}
		sourcesWidget = (RecruiterRequisitionSourcesWidget) view.findViewById(R.id.sources_widget);
		if (savedInstanceState != null) {
			sourcesWidget.restoreState(savedInstanceState.getBundle("sources_widget_bundle"));
		}
		View sourceHeaderView = sourcesWidget.getHeaderCustomView();
		if (sourceHeaderView != null) {
			sourceHeaderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddSourceFragment();
				}
			});
		}
		notesWidget = (RecruiterRequisitionNotesWidget) view.findViewById(R.id.notes_widget);
		if (savedInstanceState != null) {
			notesWidget.restoreState(savedInstanceState.getBundle("notes_widget_bundle"));
		}
		View noteHeaderView = notesWidget.getHeaderCustomView();
		if (noteHeaderView != null) {
			noteHeaderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddNoteFragment();
				}
			});
		}
		return view;
	}

	/**
	 * Snapshots widget state while the widgets still exist, as a fallback for onSaveInstanceState.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (expensesWidget != null) {
			expensesWidgetState = expensesWidget.saveState();
		}
		if (sourcesWidget != null) {
			sourcesWidgetState = sourcesWidget.saveState();
		}
		if (notesWidget != null) {
			notesWidgetState = notesWidget.saveState();
		}
	}

	/**
	 * Takes a fresh snapshot when a widget exists, otherwise reuses the one from onPause. Only
	 * non-null bundles are written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (expensesWidget != null) {
			expensesWidgetState = expensesWidget.saveState();
		}
		if (expensesWidgetState != null) {
			outState.putBundle("expenses_widget_bundle", expensesWidgetState);
		}
		if (sourcesWidget != null) {
			sourcesWidgetState = sourcesWidget.saveState();
		}
		if (sourcesWidgetState != null) {
			outState.putBundle("sources_widget_bundle", sourcesWidgetState);
		}
		if (notesWidget != null) {
			notesWidgetState = notesWidget.saveState();
		}
		if (notesWidgetState != null) {
			outState.putBundle("notes_widget_bundle", notesWidgetState);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * The refresh child is found by id, and its stamp is filled before super when restoring with
	 * data. After super, every child that survived recreation is a new instance with no listener
	 * set through a setter. Each one gets its listener back, and the main container is hidden at
	 * once.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		lastRefreshFragment = (LastRefreshFragment) getChildFragmentManager().findFragmentById(
				R.id.shared_ids_last_refresh_fragment);
		if (savedInstanceState != null && getData() != null) {
			refreshLastRefreshTime();
		}
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			RequisitionStatusEditFragment requisitionStatusEditFragment = (RequisitionStatusEditFragment)
					getChildFragmentManager().findFragmentByTag("edit_status_fragment");
			if (requisitionStatusEditFragment != null) {
				hideContainer(false);
				requisitionStatusEditFragment.setListener(editStatusListener);
			}
			AddExpenseFragment addExpenseFragment = (AddExpenseFragment) getChildFragmentManager().findFragmentByTag("add_expense_fragment");
			if (addExpenseFragment != null) {
				hideContainer(false);
				addExpenseFragment.setListener(addExpenseListener);
			}
			RequisitionSourceFragment requisitionSourceFragment = (RequisitionSourceFragment)
					getChildFragmentManager().findFragmentByTag("add_source_fragment");
			if (requisitionSourceFragment != null) {
				hideContainer(false);
				requisitionSourceFragment.setListener(addSourceListener);
			}
			AddNoteFragment addNoteFragment = (AddNoteFragment) getChildFragmentManager().findFragmentByTag("add_note_fragment");
			if (addNoteFragment != null) {
				hideContainer(false);
				addNoteFragment.setListener(addNoteListener);
			}
			RequisitionCandidateListFragment listFragment = (RequisitionCandidateListFragment) getChildFragmentManager()
					.findFragmentByTag("applicant_list_fragment");
			if (listFragment != null) {
				hideContainer(false);
				listFragment.setCallback(applicantListListener);
			}
			ApplicantDetailsFragment applicantDetailsFragment = (ApplicantDetailsFragment)
					getChildFragmentManager().findFragmentByTag("applicant_details_fragment");
			if (applicantDetailsFragment != null) {
				hideContainer(false);
				applicantDetailsFragment.setDataListener(applicantDetailsListener);
				applicantDetailsFragment.setHostCallbacks(getHostCallbacks());
			}
		}
	}

	/**
	 * Tries each dismissal in order and stops at the first that succeeds: details, the four
	 * operation children, then the list. It returns false only when none of them had anything to
	 * close.
	 */
	@Override
	public boolean isReloadable() {
		return dismissApplicantDetails() ||
				dismissFragment("edit_status_fragment", true) ||
				dismissFragment("add_expense_fragment", true) ||
				dismissFragment("add_source_fragment", true) ||
				dismissFragment("add_note_fragment", true) ||
				dismissApplicantList(true);
	}

	@Override
	public void updateItem(RequisitionDetailResult result) {
		super.updateItem(result);
		refreshLastRefreshTime();
	}

	/**
	 * The host gets the action's ordinal under "type"; for example, AddSource sends 2.
	 */
	private void notifyOperation(RequisitionAction success) {
		if (getHostCallbacks() != null) {
			Bundle savedState = new Bundle();
			savedState.putInt("type", success.ordinal());
			getHostCallbacks().onFragmentStateSaved(this, savedState);
		}
	}

	// Status

	private String requisitionStatusToString(RequisitionStatus requisitionStatus) {
		// Maps each status to the label cached in onCreate. An unknown value is logged and yields
		// an empty string.
		switch (requisitionStatus) {
			case Pending:
				return pendingStatusLabel;
			case Open:
				return openStatusLabel;
			case Closed:
				return closedStatusLabel;
			case OnHold:
				return onHoldStatusLabel;
			case Canceled:
				return canceledStatusLabel;
			default:
				if (Log2.isLevelEnabled(Log.WARN)) {
					Log2.logVerbose(logTag + "::requisitionStatusToString - unknown requisition status : " + requisitionStatus);
				}
				return "";
		}
	}

	/**
	 * Sends an ACTION_SEND intent with the address in EXTRA_EMAIL and type message/rfc822 through
	 * an untitled chooser. If no activity handles it, the host is asked to show the oops dialog
	 * with the no-email-app message.
	 */
	private void sendEmail(String email) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		intent.setType("message/rfc822");
		try {
			startActivity(Intent.createChooser(intent, null));
		} catch (ActivityNotFoundException e) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentDialogShown(RecruiterRequisitionDetailsFragment.this, R.string.oops,
						R.string.no_app_to_email, "recruiter_requisition_details_no_email_app_alert");
			}
		}
	}

	/**
	 * False when no data is loaded.
	 */
	private boolean isOpenOrOnHold() {
		RequisitionDetails data = getData();
		return data != null && (data.status == RequisitionStatus.Open || data.status == RequisitionStatus.OnHold);
	}

	/**
	 * With progressVisible true, both the main container and the operation area are hidden.
	 * Otherwise, showOperationArea picks which one becomes visible: true shows the operation area,
	 * false shows the main container.
	 */
	private void setProgressVisible(boolean progressVisible, boolean showOperationArea) {
		// Does nothing once the view is gone.
		if (getView() != null) {
			View progressView = getView().findViewById(R.id.progress_layout_container);
			if (progressView != null) {
				progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
			}
			// This lookup only matters when progress is hidden; in the progress case both areas
			// are looked up again and hidden.
			View contentContainer = getView().findViewById(
					showOperationArea ? R.id.operation_area : R.id.container);
			if (progressVisible) {
				contentContainer = getView().findViewById(R.id.container);
				if (contentContainer != null) {
					contentContainer.setVisibility(View.GONE);
				}
				contentContainer = getView().findViewById(R.id.operation_area);
				if (contentContainer != null) {
					contentContainer.setVisibility(View.GONE);
				}
			} else if (contentContainer != null) {
				contentContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true only when a child with the tag exists. The main container is shown at once, and
	 * the posted pop later shows it again because false is passed for showOperationArea. The
	 * layout must contain R.id.container.
	 */
	private boolean dismissFragment(String tag, boolean animate) {
		boolean fragmentDismissed = unloadFragment(tag, false);
		if (fragmentDismissed) {
			if (getView() != null) {
				View container = getView().findViewById(R.id.container);
				container.setVisibility(View.VISIBLE);
				if (animate) {
					container.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_fade_in));
				}
			}
		}
		return fragmentDismissed;
	}

	/**
	 * The list's data is released before the list is popped. The result is the same as from
	 * dismissFragment.
	 */
	private boolean dismissApplicantList(boolean animate) {
		RequisitionCandidateListFragment fragment = (RequisitionCandidateListFragment)
				getChildFragmentManager().findFragmentByTag("applicant_list_fragment");
		if (fragment != null) {
			fragment.releaseData();
		}
		return dismissFragment("applicant_list_fragment", animate);
	}

	/**
	 * Returns true as soon as the tag is found, but the pop runs later on the handler, so callers
	 * see true while the child is still attached. commitFragment names each back-stack entry after
	 * its tag, and the inclusive pop also removes entries added later. For example, popping
	 * applicant_list_fragment also removes applicant_details_fragment if it was committed
	 * afterwards.
	 */
	private boolean unloadFragment(final String tag, final boolean showOperationArea) {
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager == null) {
			return false;
		}
		boolean fragmentDismissed = false;
		if (fragmentManager.findFragmentByTag(tag) != null) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					// The null check runs again because the fragment manager can change between
					// posting and running.
					if (getChildFragmentManager() != null) {
						getChildFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					setProgressVisible(false, showOperationArea);
				}
			});
			fragmentDismissed = true;
		}
		if (Log2.isLevelEnabled(Log.DEBUG)) {
			Log2.logTrace(logTag + "::unloadFragment " + tag + " handled = " + fragmentDismissed);
		}
		return fragmentDismissed;
	}

	/**
	 * With animate, the container fades out and AnimationEndHider sets it to GONE at the end;
	 * without it, the container goes GONE at once. The layout must contain R.id.container.
	 */
	private void hideContainer(boolean animate) {
		if (getView() != null) {
			final View container = getView().findViewById(R.id.container);
			if (animate) {
				Animation disappear = AnimationUtils.loadAnimation(getActivity(), R.anim.view_fade_out);
				disappear.setAnimationListener(new AnimationEndHider(container));
				container.startAnimation(disappear);
			} else {
				container.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Open shows the opened date. Closed shows closedDate with the closed label, and Canceled
	 * shows the same closedDate with the canceled label. Pending, OnHold and anything else show
	 * the created date. All dates are formatted in UTC.
	 */
	private void updateDateView() {
		RequisitionDetails data = getData();
		if (data == null) {
			dateView.setText("");
		} else {
			if (data.status == RequisitionStatus.Open) {
				String openedDate = DateTimeFormats.formatDateWithPattern(data.openedDate, DateHelper.UTC,
						false, false, true, false);
				bindSpannableText(dateView, dateOpenedLabel, openedDate);
			} else if (data.status == RequisitionStatus.Closed) {
				String closedDate = DateTimeFormats.formatDateWithPattern(data.closedDate, DateHelper.UTC,
						false, false, true, false);
				bindSpannableText(dateView, dateClosedLabel, closedDate);
			} else if (data.status == RequisitionStatus.Canceled) {
				String canceledDate = DateTimeFormats.formatDateWithPattern(data.closedDate, DateHelper.UTC,
						false, false, true, false);
				bindSpannableText(dateView, dateCanceledLabel, canceledDate);
			} else {
				String createdDate = DateTimeFormats.formatDateWithPattern(data.createdDate, DateHelper.UTC,
						false, false, true, false);
				bindSpannableText(dateView, dateCreatedLabel, createdDate);
			}
		}
	}

	/**
	 * The highlight covers the label part, from 0 to the text length minus the name length. For
	 * example, a 10-character name in a 21-character text highlights the first 11 characters,
	 * which holds only if the label puts the name last.
	 */
	private static void bindPersonRow(PersonRowView personRowView, String label, String personName, String mobileNumber,
	                                  String emailAddress) {
		if (personName != null && !personName.isEmpty()) {
			String text = String.format(label, personName);
			personRowView.showSpannableText(text, 0, text.length() - personName.length());
			personRowView.setPhoneNumber(mobileNumber);
			personRowView.setEmailAddress(emailAddress);
		} else {
			personRowView.clear();
		}
	}

	/**
	 * A null or empty value hides the row instead of showing a bare label. Otherwise the same
	 * label-before-value highlight as bindPersonRow applies.
	 */
	private static void bindSpannableText(SpannableTextView textView, String label, String value) {
		if (value == null || value.isEmpty()) {
			textView.setVisibility(View.GONE);
		} else {
			String text = String.format(label, value);
			textView.setHighlightSpan(text, 0, text.length() - value.length());
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The listener is set after commitFragment has run the transaction, so the child is already
	 * attached when it receives the listener.
	 */
	private void showChildFragment(AbstractResultFragment<? extends Result> fragment, String tag, FragmentLifecycleListener listener) {
		commitFragment(fragment, tag);
		fragment.setListener(listener);
	}

	/**
	 * Replaces whatever is in the operation area, with a fade-in on enter and no exit animation.
	 * The back-stack entry is named after the tag so unloadFragment can pop by tag.
	 * executePendingTransactions makes the commit take effect before this method returns.
	 */
	private void commitFragment(Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.view_fade_in, 0);
		fragmentTransaction.replace(R.id.operation_area, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * On tablets a child starting to load shows the progress view and hides both areas. The
	 * visibility change is always passed on to the data listener.
	 */
	private void onLoadingChanged(boolean isVisible) {
		if (getView() != null) {
			if (isVisible && isTablet) {
				setProgressVisible(true, false);
			}
		}
		if (getDataListener() != null) {
			getDataListener().onFragmentVisibilityChanged(this, isVisible);
		}
	}

	/**
	 * First lets the details child close something of its own through its isReloadable. Only if it
	 * reports nothing handled is the details child itself removed and the list's refresh indicator
	 * stopped. Returns false when no details child exists.
	 */
	private boolean dismissApplicantDetails() {
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager == null) {
			return false;
		}
		ApplicantDetailsFragment applicantDetailsFragment = (ApplicantDetailsFragment)
				fragmentManager.findFragmentByTag("applicant_details_fragment");
		boolean fragmentDismissed = false;
		if (applicantDetailsFragment != null) {
			fragmentDismissed = applicantDetailsFragment.isReloadable();
			if (!fragmentDismissed) {
				fragmentDismissed = unloadFragment("applicant_details_fragment", true);
				RequisitionCandidateListFragment listFragment = (RequisitionCandidateListFragment)
						getChildFragmentManager().findFragmentByTag("applicant_list_fragment");
				if (listFragment != null) {
					listFragment.setRefreshing(false);
				}
			}
		}
		return fragmentDismissed;
	}

	/**
	 * Opens the dialer with a tel: URI through an untitled chooser. If no activity handles it, the
	 * host is asked for the oops dialog under its own phone-alert tag.
	 */
	private void dialPhone(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		try {
			startActivity(Intent.createChooser(intent, null));
		} catch (ActivityNotFoundException e) {
			if (getHostCallbacks() != null) {
				getHostCallbacks().onFragmentDialogShown(RecruiterRequisitionDetailsFragment.this, R.string.oops,
						R.string.no_app_to_email, "recruiter_requisition_details_no_phone_app_alert");
			}
		}
	}
}
