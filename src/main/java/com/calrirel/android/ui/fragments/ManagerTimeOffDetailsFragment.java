/*
 * Shows one time-off request to a manager and lets them approve or deny it, with an optional reply
 * note. The host calls restoreState, which sets the person and request ids, starts the avatar load
 * and calls requestDetails. Results arrive in requestCallback, which stores timeOff and calls
 * bindDetails to fill the views and the list of the employee's other requests. The approve and
 * deny buttons go through submitDecision. In the two-step flow they switch flowStep to Approve or
 * Deny and reveal the note row, and the action bar item then submits. In the one-step flow they
 * submit at once. submitResponse restarts a ShiftOfferActionRepository loader, and loaderCallbacks
 * reports the outcome to the host through FragmentDismissListener. flowStep, timeOff and busy are
 * shared by the view binding, the icon and text helpers and the options menu.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.shiftoffer.ShiftOffer;
import com.calrirel.android.shiftoffer.ShiftOfferActionRepository;
import com.calrirel.android.shiftoffer.ShiftOfferGroup;
import com.calrirel.android.shiftoffer.TimeOffDetailResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentDismissListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.NameSearchLoaderCallbacks;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.CommentView;
import com.calrirel.android.ui.widgets.ContactBanner;
import com.calrirel.android.ui.widgets.DateSectionLayout;
import com.calrirel.android.ui.widgets.ListItemIcon;
import com.calrirel.android.ui.widgets.TextSectionLayout;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host activity must implement FragmentDismissListener (onAttach enforces it), and every
 * outcome, prompt and loading change is sent to it.
 */
public class ManagerTimeOffDetailsFragment extends BaseLoaderFragment {
	
	/**
	 * ShowDetails and ShowDetailsOneStep are the two steps that isShowingDetails accepts. Approve
	 * and Deny are entered only from ShowDetails, after a decision button is tapped.
	 * createArguments and putArguments store the ordinal, so reordering these constants changes
	 * the meaning of stored values.
	 */
	public static enum FlowStep {
		NotSet,
		ShowDetails,          // this step shows the time off details
		ShowDetailsOneStep,   // this step shows the time off details and the note which will be sent with the response
		Approve,
		Deny
	}

	private static final String ARG_PERSON_ID = "person_id";
	/**
	 * Also read back by restoreState. A change of this value there triggers a full reset of the
	 * shown details.
	 */
	private static final String ARG_REQUEST_ID = "request_id";
	private static final String ARG_FLOW_STEP = "flow_step";
	private static final String ARG_HAS_AVATAR = "has_avatar";
	/**
	 * Used only inside the loader bundle built by submitResponse, never in fragment arguments.
	 */
	private static final String ARG_IS_APPROVE = "is_approve";
	
	/**
	 * The details loader is run through NameSearchLoaderCallbacks and the response loader through
	 * this fragment's LoaderManager. onLoadFinished ignores any id other than 121, so the two ids
	 * must stay distinct.
	 */
	private static final int LOADER_ID_TIME_OFF_DETAILS = 120;
	private static final int LOADER_ID_RESPOND_TO_TIME_OFF = 121;
	
	// Application error codes returned with the response:
	private static final int APP_ERROR_ALREADY_APPROVED_PARTIALLY				= 2702;
	/**
	 * The codes in this group are compared against Result.getRetryCount(), both in onLoadFinished
	 * (on success) and in handleFailure (on HTTP 409).
	 */
	private static final int APP_ERROR_ALREADY_DENIED_PARTIALLY					= 2703;
	private static final int APP_ERROR_ALREADY_DENIED_ALREADY_PARTIALLY_OVER	= 2704;
	private static final int APP_ERROR_PREVIOUSLY_RESCINDED						= 2705;
	private static final int APP_ERROR_ALREADY_APPROVED_ALREADY_PARTIALLY_OVER	= 2706;
	private static final int APP_ERROR_NO_LONGER_VALID							= 2707;
	
	
	/**
	 * Contact whose avatar is requested and cancelled. Kept when another request of the same
	 * employee is opened from the list, and cleared only by resetDetails(true).
	 */
	private String personId;
	private String requestId;
	/**
	 * Set from the layout attribute in onInflate. When true, a decision submits immediately
	 * instead of passing through the Approve or Deny step.
	 */
	private boolean oneStepFlow;
	/**
	 * When false, the details listener is detached after the first result, so later refreshes do
	 * not rebind until requestDetails attaches it again.
	 */
	private boolean autoLoad;
	/**
	 * Kept in the fragment so onViewCreated can reapply it when the view is recreated while the
	 * fragment is retained.
	 */
	private Bitmap avatarBitmap = null;
	private boolean hasAvatar;
	/**
	 * True from requestAvatar until one of the avatarRequester callbacks runs. releaseAvatar
	 * cancels only while this is set.
	 */
	private boolean avatarLoading = false;
	private Resources resources;
	/**
	 * One of three conditions gating the action bar decision item, together with a non-details
	 * step and canEdit. bindDetails and applyDecisionView set it; submitResponse and
	 * cancelDecision clear it.
	 */
	private boolean busy = false;
	/**
	 * Latest loaded request, or null before the first result and after resetDetails. Its offers
	 * list feeds the other-requests table.
	 */
	private ShiftOfferGroup timeOff;
	private FlowStep flowStep;
	private LayoutInflater inflater;
	/**
	 * Null until onCreateView. submitResponse and onCreateLoader use it without a null check, so
	 * they need the view to exist.
	 */
	private CommentView commentView = null;
	private FragmentDismissListener listener;
	/**
	 * Created lazily by requestDetails or onVisibilityChanged. It is set back to null only when
	 * clearRequest destroys the loader.
	 */
	private NameSearchLoaderCallbacks detailsRequest;
	
	// layouts:
	private DateSectionLayout requestDatesLayout;
	/**
	 * Assigned in onCreateView. resetDetails, restoreState and the avatar callbacks use these
	 * fields without null checks, so they must run after the view exists.
	 */
	private ContactBanner contactBanner;
	private ImageView statusIcon;
	private TextSectionLayout employeeNoteSection;
	private TextSectionLayout managerNoteSection;
	private TextSectionLayout approverSection;
	private TextSectionLayout expiredSection;
	
	
	/**
	 * Receives the AvatarCache result for personId. Both callbacks clear avatarLoading so that
	 * releaseAvatar stops trying to cancel.
	 */
	private final AvatarListener avatarRequester = new AvatarListener() {
		
		@Override
		public void onAvatarError(String callingObjectId, Bitmap bitmap) {
			// The bitmap passed on error is shown as a placeholder; the true flag matches the
			// !hasAvatar value that onViewCreated uses for it.
			avatarBitmap = bitmap;
			hasAvatar = false;
			contactBanner.setAvatarImage(avatarBitmap, true);
			if (Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace(ManagerTimeOffDetailsFragment.this.getClass().getSimpleName() + "::AvatarRequester::avatarLoadFailed - avatar not available: " + callingObjectId);
			}
			avatarLoading = false;
		}


		@Override
		public void onAvatarLoaded(String callingObjectId, Bitmap bitmap) {
			// Stored so onViewCreated can restore it, then shown with false because a real avatar
			// exists.
			avatarBitmap = Bitmap.createBitmap(bitmap);
			contactBanner.setAvatarImage(avatarBitmap, false);
			avatarLoading = false;
			hasAvatar = true;
			if (Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace(ManagerTimeOffDetailsFragment.this.getClass().getSimpleName() + "::AvatarRequester::depositAvatar - avatar request successful: " + callingObjectId);
			}
		}
		
	};
	
	/**
	 * Rows in the other-requests table carry the offer's selector id as their tag. A click loads
	 * that request into this same fragment, keeping the employee and avatar. It first clears any
	 * draft reply so the note is not sent with the wrong request.
	 */
	private final View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null) {
				
				if (commentView != null) {
					commentView.setComment(null);
				}
				
				requestId = (String) tag;
				requestDetails();
				// swap the request contents for the new item
				if (listener != null) {
					// The host is told about the swap after the new load has started.
					listener.onFragmentDismissed(ManagerTimeOffDetailsFragment.this);
				}
			}
		}
	};
	
	// Icon cache:
	private final androidx.collection.SparseArrayCompat<Drawable> iconCache = new androidx.collection.SparseArrayCompat<Drawable>();
	
	
	/**
	 * In the Approve or Deny step this does nothing; bindDetails hides the buttons row there
	 * anyway.
	 */
	private void submitDecision(boolean approve) {
		if (flowStep == FlowStep.ShowDetails) {
			applyDecisionView(approve);
		} else if (flowStep == FlowStep.ShowDetailsOneStep) {
			submitResponse(approve);
		}
	}


	/**
	 * With clearAvatarData false only the request-specific state is cleared, so the same
	 * employee's banner survives. Calling updateOtherTimeOffs with timeOff now null hides the
	 * other-requests block. flowStep and busy are left unchanged.
	 */
	private void resetDetails(boolean clearAvatarData) {
		
		if (clearAvatarData) {
			releaseAvatar();
			contactBanner.setAvatar(null);
			avatarBitmap = null;
			hasAvatar = false;
			personId = null;
		}
		if (commentView != null) {
			commentView.setComment(null);
		}
		requestId = null;
		timeOff = null;
		employeeNoteSection.clearTexts(false);
		managerNoteSection.clearTexts(false);
		approverSection.clearTexts(false);
		expiredSection.clearTexts(false);
		
		requestDatesLayout.clear();
		updateOtherTimeOffs();
	}
	
	
	/**
	 * destroyLoader drops detailsRequest, so the next requestDetails builds a fresh one. clearData
	 * true does the full reset, including the avatar; otherwise only a pending avatar load is
	 * cancelled and the shown data stays.
	 */
	private void clearRequest(boolean destroyLoader, boolean clearData) {
		if (detailsRequest != null) {
			detailsRequest.destroyLoader(destroyLoader);
			if (destroyLoader) {
				detailsRequest = null;
			}
		}
		if (clearData) {
			resetDetails(true);
		} else {
			releaseAvatar();
		}
	}
	

	
	/**
	 * restoreState reads only the person, request and has-avatar keys from such a bundle. The flow
	 * step is stored as an int ordinal.
	 */
	public static Bundle createArguments(String personId, String requestId, boolean hasAvatar, FlowStep flowStep) {
		Bundle b = new Bundle();
		b.putString(ARG_PERSON_ID, personId);
		b.putString(ARG_REQUEST_ID, requestId);
		b.putBoolean(ARG_HAS_AVATAR, hasAvatar);
		b.putInt(ARG_FLOW_STEP, flowStep.ordinal());
		return b;
	}
	
	/**
	 * A null intent is returned unchanged with nothing added. The keys match createArguments, so
	 * either form can be given to restoreState.
	 */
	public static Intent putArguments(Intent intent, String personId, String requestId, boolean hasAvatar, FlowStep flowStep) {
		if (intent != null) {
			intent.putExtra(ARG_PERSON_ID, personId);
			intent.putExtra(ARG_REQUEST_ID, requestId);
			intent.putExtra(ARG_FLOW_STEP, flowStep.ordinal());
			intent.putExtra(ARG_HAS_AVATAR, hasAvatar);
		}
		return intent;
	}
	

	/**
	 * The large icon for a pending request previews the decision while in the Approve or Deny
	 * step. For example, Pending with small false, flowStep Approve and oneStepFlow false gives
	 * time_off_approved_accepted. List rows use small, which shows the stored status as it is. Any
	 * other status, for example Rescind, falls back to the small pending icon and logs the value.
	 */
	private Drawable getStatusIcon(ShiftOffer shiftOffer, boolean small) {
		
		int drawableId;
		switch (shiftOffer.getStatus()) {
		case Pending:
			if (small) {
				drawableId = R.drawable.icon_pending;
			} else {
				if (flowStep == FlowStep.Approve && !oneStepFlow) {
					drawableId = R.drawable.time_off_approved_accepted;
				} else if (flowStep == FlowStep.Deny && !oneStepFlow) {
					drawableId = R.drawable.time_off_denied_declined;
				} else {
					drawableId = R.drawable.time_off_pending;
				}
			}
			break;
		case ManagerApprove:
			if (small) {
				drawableId = R.drawable.icon_approved_accepted;
			} else {
				drawableId = R.drawable.time_off_approved_accepted;
			}
			break;
		case ManagerDecline:
			if (small) {
				drawableId = R.drawable.icon_denied_declined;
			} else {
				drawableId = R.drawable.time_off_denied_declined;
			}
			break;
		default:
			drawableId = R.drawable.icon_pending;
			if (Log2.isLevelEnabled(Log.WARN) ) {
				Log2.logFatal(ManagerTimeOffDetailsFragment.class.getSimpleName() + " - Unexpected time off status: " + shiftOffer.getStatus());
			}
			break;
		}
		
		// Keyed by drawable id, so each drawable is loaded once per fragment instance and then
		// shared by the header and every list row.
		Drawable d = iconCache.get(drawableId);
		if (d == null) {
			d = ViewUtils.getDrawableCompat(resources, drawableId);
			iconCache.put(drawableId, d);
		}
		
		return d;
		
	}

	
	/**
	 * Mirrors getStatusIcon. A pending request reads as approving or denying while that step is
	 * active, and any other status gives the empty string and a log entry.
	 */
	private CharSequence getStatusText(ShiftOffer shiftOffer) {
		
		final CharSequence text;
		switch (shiftOffer.getStatus()) {
		case Pending:
			if (flowStep == FlowStep.Approve && !oneStepFlow) {
				text = resources.getString(R.string.manager_time_off_approving);
			} else if (flowStep == FlowStep.Deny && !oneStepFlow) {
				text = resources.getString(R.string.manager_time_off_denying);
			} else {
				text = resources.getString(R.string.time_off_requested);
			}
			break;
		case ManagerApprove:
			text = resources.getString(R.string.manager_time_off_approved);
			break;
		case ManagerDecline:
			text = resources.getString(R.string.manager_time_off_denied);
			break;
		default:
			text = resources.getString(R.string.empty_string);

			if (Log2.isLevelEnabled(Log.WARN) ) {
				Log2.logFatal(ManagerTimeOffDetailsFragment.class.getSimpleName() + " - Unexpected time off status: " + shiftOffer.getStatus());
			}
			break;
		}
		
		return text;
	}

	
	/**
	 * The item id android.R.id.button2 is the same id that onPrepareOptionsMenu looks up and
	 * removes and that onOptionsItemSelected handles. The title follows flowStep, so Deny gives
	 * the deny label.
	 */
	private void addDecisionMenuItem(Menu menu) {
		
		if (!isShowingDetails()) {
			MenuItem menuItem = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, (CharSequence) null);
			
			// Always show the action on the action bar
			androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setTitle(flowStep == FlowStep.Approve ? R.string.approve : R.string.deny);
		}
	}

	
	/**
	 * Editable only while pending, while the manager holds EditTimeOffs, and while the start is
	 * strictly in the future. For example, a start of 09:00 checked at 09:00 exactly gives
	 * before() false, so the request is not editable.
	 */
	private static boolean canEdit(ShiftOffer shiftOffer) {
		if (shiftOffer == null || shiftOffer.getStatus() != RequestStatus.Pending
				|| !UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditTimeOffs)
				|| new Date().before(shiftOffer.getStartDateTime()) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Pending with a start strictly before now. At the exact start instant neither this nor
	 * canEdit is true, so neither the buttons nor the expired notice are shown for it.
	 */
	private static boolean isExpired(ShiftOffer shiftOffer) {
		if (shiftOffer != null && shiftOffer.getStatus() == RequestStatus.Pending) {
			Date now = new Date();
			if (shiftOffer.getStartDateTime().before(now)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing without an activity or a request id. A listener detached because autoLoad is
	 * off is reattached here, so an explicit load still binds its result.
	 */
	private void requestDetails() {
		
		if (getActivity() == null || requestId == null) {
			return;
		}
		
		if (detailsRequest == null) {
			detailsRequest = new NameSearchLoaderCallbacks(this, requestCallback, LOADER_ID_TIME_OFF_DETAILS);
		} else {
			if (!detailsRequest.hasListener()) {
				detailsRequest.setListener(requestCallback);
			}
		}
		
		detailsRequest.load(requestId, !isTablet);
	}
	
	
	/**
	 * Invalidating the menu makes onPrepareOptionsMenu check the decision item again.
	 * getActivity() must not be null here.
	 */
	private void setBusy(boolean busy) {
		this.busy = busy;
		getActivity().supportInvalidateOptionsMenu();
	}

	
	/**
	 * Does nothing without a view. With timeOff null it only refreshes the other-requests block.
	 */
	private void bindDetails() {

		View fragmentView = getView();
		if (fragmentView == null) {
			return;
		}
		
		if (timeOff != null) {
			
			// Sets one of the conditions for the decision menu item; the item is still shown only
			// outside the details steps and while canEdit holds.
			setBusy(true);
			
			TextView nameLabel = (TextView) fragmentView.findViewById(R.id.contact_name);
			nameLabel.setText(TextUtils2.formatPersonName(timeOff.getFirstName(), timeOff.getLastName()));
	
			statusIcon.setImageDrawable(getStatusIcon(timeOff, false));

			// Request dates:
			requestDatesLayout.setHeaderText(getStatusText(timeOff));

			// Employee Note:
			String employeeNote = timeOff.getNote();
			if (employeeNote != null && !employeeNote.isEmpty()) {
				employeeNoteSection.setText1(employeeNote);
				fragmentView.findViewById(R.id.employee_note_row).setVisibility(View.VISIBLE);
			} else {
				fragmentView.findViewById(R.id.employee_note_row).setVisibility(View.GONE);
			}
			
			requestDatesLayout.setDates(timeOff.getStartDateTime(), 
					timeOff.getEndDateTime(), timeOff.getTimeZone(), true);
			
			// buttons row or edit note row
			if (isShowingDetails()) {
				if (canEdit(timeOff)) {
					fragmentView.findViewById(R.id.buttons_row).setVisibility(View.VISIBLE);
					// the edit note row is shown upfront only in the one step flow
					fragmentView.findViewById(R.id.manager_edit_note_row).setVisibility(
							(flowStep == FlowStep.ShowDetailsOneStep ? View.VISIBLE : View.GONE));
				} else { // the request can't be edited
					fragmentView.findViewById(R.id.buttons_row).setVisibility(View.GONE);
					fragmentView.findViewById(R.id.manager_edit_note_row).setVisibility(View.GONE);
				}
			} else {
				fragmentView.findViewById(R.id.buttons_row).setVisibility(View.GONE);
				fragmentView.findViewById(R.id.expired_row).setVisibility(View.GONE);

				fragmentView.findViewById(R.id.manager_edit_note_row).setVisibility(View.VISIBLE);
			}
			
			// Runs after the button logic, so for an expired request it has the last word on the
			// buttons and the expired row.
			if (isExpired(timeOff)) {
				fragmentView.findViewById(R.id.buttons_row).setVisibility(View.GONE);
				expiredSection.setHeaderText(R.string.manager_time_off_expired_header);
				expiredSection.setText1(R.string.manager_time_off_expired_message);
				fragmentView.findViewById(R.id.expired_row).setVisibility(View.VISIBLE);
			} else {
				fragmentView.findViewById(R.id.expired_row).setVisibility(View.GONE);
			}
			
			
			// Decided requests, including ApprovedAndRescind, show the manager's note and
			// approver. Every other status hides both rows, so stale values from a previous
			// request are not shown.
			if (timeOff.getStatus() == RequestStatus.ManagerApprove
					|| timeOff.getStatus() == RequestStatus.ManagerDecline
					|| timeOff.getStatus() == RequestStatus.ApprovedAndRescind) {
				
				// Manager Note
				String managerNote = timeOff.getManagerResponseNote();
				if (managerNote != null && !managerNote.isEmpty()) {
					managerNoteSection.setText1(managerNote);
					fragmentView.findViewById(R.id.manager_note_row).setVisibility(View.VISIBLE);
				} else {
					fragmentView.findViewById(R.id.manager_note_row).setVisibility(View.GONE);
				}
	
				// Approver
				if (timeOff.getManagerName() != null && !timeOff.getManagerName().isEmpty()
						&& timeOff.getManagerResponseDateTime() != null) {

					// A decline uses the denier label; approved and approved-then-rescinded use
					// the approver label.
					approverSection.setHeaderText((timeOff.getStatus() == RequestStatus.ManagerDecline) ? 
							R.string.manager_time_off_denier : R.string.manager_approver);
					approverSection.setText1(timeOff.getManagerName());
					// The response time is formatted in the request's own time zone.
					approverSection.setText2(DateTimeFormats.formatRelativeTime(timeOff.getManagerResponseDateTime(),
							resources, false, timeOff.getTimeZone()));


					fragmentView.findViewById(R.id.approver_row).setVisibility(View.VISIBLE);
				} else {
					fragmentView.findViewById(R.id.approver_row).setVisibility(View.GONE);
				}
				
			} else {
				
				fragmentView.findViewById(R.id.manager_note_row).setVisibility(View.GONE);
				fragmentView.findViewById(R.id.approver_row).setVisibility(View.GONE);
			}
	
			// Show the fragment's content
			fragmentView.findViewById(R.id.request_info_layout).setVisibility(View.VISIBLE);
		}
		
		updateOtherTimeOffs();
	}
	
	
	/**
	 * Sends the decision only if the note passes validation. Otherwise the host shows a
	 * note-too-long prompt filled with the maximum character count. setBusy(false) removes the
	 * action bar item until a COMPLETE result sets the flag again.
	 */
	private void submitResponse(boolean approve) {
		
		if (commentView.validate() == CommentView.ValidationResult.OK) {

			commentView.hideKeyboard();
			
			setBusy(false);

			Bundle bundle = new Bundle();
			bundle.putBoolean(ARG_IS_APPROVE, approve);
			// restartLoader drops any earlier response loader, so onCreateLoader runs again and
			// reads the current note and decision.
			getLoaderManager().restartLoader(LOADER_ID_RESPOND_TO_TIME_OFF, bundle, loaderCallbacks);

		} else {
			if (listener != null) {
				listener.onFragmentPromptAnswered(
						this,
						R.string.time_off, 
						String.format(getString(R.string.note_too_long),
								commentView.getMaxCharactersCount()),
						"manager_time_off_details_note_too_long");
			}
		}
	}
	
	
	/**
	 * Cancels only while a request is pending. personId must still hold the id that was requested.
	 */
	private void releaseAvatar() {
		if (avatarLoading) {
			AvatarCache.getInstance().cancelRequest(avatarRequester, personId);
			avatarLoading = false;
		}
	}

	
	/**
	 * Switches to the approve or deny step and reveals the note row
	 * in place of the buttons row
	 */
	private void applyDecisionView(boolean approve) {
		
		View fragmentView = getView();
		if (fragmentView != null) {
			
			// flowStep is changed before the icon and text are refreshed so that they show the
			// approving or denying preview. Calling updateOtherTimeOffs then hides the
			// other-requests block, because this step is not a details step.
			flowStep = (approve ? FlowStep.Approve : FlowStep.Deny);

			setBusy(true);

			ViewUtils.showViewsWithOrigin(
					fragmentView.findViewById(R.id.manager_edit_note_row), 
					fragmentView.findViewById(R.id.buttons_row),
					ViewUtils.RevealOrigin.Middle);
			
			statusIcon.setImageDrawable(getStatusIcon(timeOff, false));
			requestDatesLayout.setHeaderText(getStatusText(timeOff));
			updateOtherTimeOffs();
		}
	}
	
	/**
	 * Rebuilds the table from scratch on each call. The block is shown only in a details step with
	 * a non-empty offers list; in every other case it is hidden.
	 */
	private void updateOtherTimeOffs() {
		View fragmentView = getView();
		if (fragmentView == null) {
			return;
		}
		
		boolean showBlock = false;
		
		View otherTimeOffsLayout = fragmentView.findViewById(R.id.other_time_offs_layout);
		TableLayout list = (TableLayout) fragmentView.findViewById(R.id.other_time_offs_list);
		
		list.removeAllViews();
		
		if (timeOff != null && isShowingDetails()) {
			
			TextView listLabel = (TextView) fragmentView.findViewById(R.id.list_header_text);
			listLabel.setText(resources.getString(R.string.manager_time_off_other_time_off_requests_by_employee, 
					timeOff.getFirstName()));
			
			List<ShiftOffer> offers = timeOff.getOffers();
			if (offers != null && !offers.isEmpty()) {
				showBlock = true;
				
				int i = 0;
				for (int count = offers.size(); i < count; i++) {
					ShiftOffer shiftOffer = offers.get(i);

					View row = inflater.inflate(R.layout.time_offs_list_item, list, false);
					// The selector id tag is what tagClickListener reads to open that request.
					row.setTag(shiftOffer.getSelectorId());
					row.setOnClickListener(tagClickListener);
					
					// status icon:
					ListItemIcon icon = (ListItemIcon) row.findViewById(R.id.icon_layout);
					icon.setIcon(getStatusIcon(shiftOffer, true));
					
					// hide the name:
					row.findViewById(R.id.name).setVisibility(View.GONE);
					
					// time off description:
					TextView details = (TextView) row.findViewById(R.id.details);
					details.setText(DateTimeFormats.formatEventDates(shiftOffer));
					
					// multiple day circle
					LinearLayout areaContainer = (LinearLayout) row.findViewById(R.id.days_number_area);
					// The day-count badge appears only for requests that span several whole days,
					// with the count taken in the offer's time zone.
					if (DateHelper.classifyDayRange(shiftOffer.getStartDateTime(), shiftOffer.getEndDateTime(), shiftOffer.getTimeZone()) == DateHelper.DayType.ALL_DAY_MULTIPLE_DAYS) {
						int numDays = DateHelper.daysBetween(shiftOffer.getStartDateTime(), shiftOffer.getEndDateTime(), shiftOffer.getTimeZone());
						TextView text = (TextView) row.findViewById(R.id.badge_area); 
						text.setText(String.format(Locale.getDefault(), "%d", numDays));
						areaContainer.setVisibility(View.VISIBLE);
					} else {
						areaContainer.setVisibility(View.GONE);
					}
					
					list.addView(row);
					
					// On phones a delimiter follows every row, including the last; on tablets it
					// follows every row but the last. For example, three offers give three
					// delimiters on a phone and two on a tablet.
					if (!isTablet && (i < count) || isTablet && (i < count - 1)) {
						inflater.inflate(R.layout.horizontal_delimiter, list, true);
					}
				}
			}
		}
		otherTimeOffsLayout.setVisibility(showBlock ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * HTTP 409 or 404 means the request is no longer valid. A foreground-triggered load shows
	 * nothing here. For a timer, push or prune refresh during the Approve or Deny step the button
	 * is ok_no_action; otherwise it is ok_failure. All other errors go to the base class.
	 */
	@Override
	protected void showError(Result result, FragmentCallbacks activity) {
		if (result.getErrorType() == ResponseStatus.HTTP_ERROR
				&& (result.getStatusCode() == HttpURLConnection.HTTP_CONFLICT
					|| result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND)) {
			String prompt = 
					"manager_time_off_details_no_longer_valid";
			if (result.getSource() == RefreshTrigger.FOREGROUND_ACTION) {
				// nothing to do here
			} else {
				int button = R.string.ok_failure;
				if (!isShowingDetails() && (result.getSource() == RefreshTrigger.REFRESH_TIMER
					|| result.getSource() == RefreshTrigger.PUSH
					|| result.getSource() == RefreshTrigger.PRUNE)) {
					button = R.string.ok_no_action;
				}
				
				if (listener != null) {
					activity.onFragmentRequestSent(this, R.string.manager_request_not_valid_anymore, button, prompt);
				}
			}
		} else {
			super.showError(result, activity);
		}
	}
	
	
	/**
	 * The ListEditListener methods are used as follows: updateItem carries errors, removeItem
	 * carries the loading state, and addItem carries loaded data.
	 */
	private final ListEditListener<TimeOffDetailResult> requestCallback = new ListEditListener<TimeOffDetailResult>() {
		
		@Override
		public void updateItem(TimeOffDetailResult result) {
			showError(result, listener);

			// With autoLoad off, the listener is detached after an error as well as after data.
			if (!autoLoad && detailsRequest != null) {
				detailsRequest.setListener(null);
			}
		}
		
		
		@Override
		public void removeItem(TimeOffDetailResult data) {

			// Reports true only while a server load is in progress.
			if (listener != null) {
				boolean loading = (data.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
				listener.onFragmentVisibilityChanged(ManagerTimeOffDetailsFragment.this, loading);
			}
			
		}
		
		
		@Override
		public void addItem(TimeOffDetailResult data) {
			
			timeOff = data.requestSet;
			
			boolean stopLoading = true;
			if (isShowingDetails()) {
				bindDetails();
				
				if (!autoLoad && detailsRequest != null) {
					detailsRequest.setListener(null);
				}
			} else if (timeOff.getStatus() == RequestStatus.Pending) {
				bindDetails();
			} else if (timeOff.getStatus() == RequestStatus.Rescind 
					|| timeOff.getStatus() == RequestStatus.ApprovedAndRescind) {
				if (data.getSource() != RefreshTrigger.FOREGROUND_ACTION) {
					if (listener != null) {
						listener.onFragmentRequestSent(ManagerTimeOffDetailsFragment.this, 
								R.string.manager_request_not_valid_anymore, 
								R.string.ok_no_action, 
								"manager_time_off_details_no_longer_valid");
					}
				} else {
					stopLoading = false;
				}

			} else {
				if (data.getSource() != RefreshTrigger.FOREGROUND_ACTION) {
					if (listener != null) {
						listener.onFragmentRequestSent(ManagerTimeOffDetailsFragment.this, 
								R.string.manager_request_not_valid_anymore, 
								R.string.ok_failure, 
								"manager_time_off_details_no_longer_valid");
					}
				} else {
					stopLoading = false;
				}
			}
			
			if (listener != null && stopLoading) {
				listener.onFragmentDataLoaded(ManagerTimeOffDetailsFragment.this, data.getSource());
			}
			
		}
		
		@Override
		public void clear() {
			// do nothing
		}
	};
	
	
	private final androidx.loader.app.LoaderManager.LoaderCallbacks<Result> loaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<Result>() {

		// Returns null for any other id or for a missing bundle. If the approve flag is absent it
		// falls back to whether flowStep is Approve. The note is read now, at loader creation.
		@Override
		public androidx.loader.content.Loader<Result> onCreateLoader(int id, Bundle args) {
			
			androidx.loader.content.Loader<Result> loader = null;
			switch (id) {
			case LOADER_ID_RESPOND_TO_TIME_OFF:
				if (args != null) {
					boolean isApprove = args.getBoolean(ManagerTimeOffDetailsFragment.ARG_IS_APPROVE, flowStep == FlowStep.Approve);
					Bundle loaderArgs = ShiftOfferActionRepository.createArgs(requestId, isApprove ? RequestStatus.ManagerApprove : RequestStatus.ManagerDecline, commentView.getComment());
		            loader = new ShiftOfferActionRepository(getActivity(), loaderArgs);
				}
				break;
			}
			
			return loader;
		}

		@Override
		public void onLoadFinished(androidx.loader.content.Loader<Result> loader, Result result) {

            // The details loader uses id 120 and is handled elsewhere, so only response results
            // are handled here.
            int loaderId = loader.getId();
            if (loaderId != LOADER_ID_RESPOND_TO_TIME_OFF) {
                return;
            }
            switch (result.getStatus()) {
			// Both in-progress states are reported to the host as onFragmentCreated.
			case IN_PROGRESS:
			case SERVER_LOAD_IN_PROGRESS:
				if (listener != null) {
					listener.onFragmentCreated(ManagerTimeOffDetailsFragment.this);
				}
				break;
			case COMPLETE:
				setBusy(true);
				
				switch (result.getErrorType()) {
				case OK:
					
					// A successful response returns to the details step for this flow, so the
					// action bar item is not shown again.
					flowStep = (oneStepFlow ? FlowStep.ShowDetailsOneStep : FlowStep.ShowDetails);

					// Even on success the server can report that the request was already approved
					// (2702) or denied (2703). Any other value is treated as done and reported
					// through onFragmentStateSaved.
					switch (result.getRetryCount()) {
					case APP_ERROR_ALREADY_APPROVED_PARTIALLY:
						if (listener != null) {
							listener.onFragmentItemUpdated(ManagerTimeOffDetailsFragment.this, 
									R.string.manager_cannot_change_request_because_already_approved,
									R.string.request_outdated_button,
									"manager_create_time_off_response_already_approved");
						}
						break;
					case APP_ERROR_ALREADY_DENIED_PARTIALLY:
						if (listener != null) {
							listener.onFragmentItemUpdated(ManagerTimeOffDetailsFragment.this, 
									R.string.manager_cannot_change_request_because_already_denied,
									R.string.request_outdated_button,
									"manager_create_time_off_response_already_denied");
						}
						break;
					default:
						if (listener != null) {
							listener.onFragmentStateSaved(ManagerTimeOffDetailsFragment.this, null);
						}
						break;
					}
					break;
				default:
					handleFailure(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
					break;
				}
				break;
			case ERROR:
				handleFailure(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
				break;
			default:
				break;
			}
		}


		@Override
		public void onLoaderReset(androidx.loader.content.Loader<Result> loader) {
			// do nothing
		}
		
		
		// The message, button and prompt tag start as "no longer valid" and are then narrowed by
		// error type. OK gives no message at all. A 409 with an unknown app code, or any other
		// HTTP status, keeps the generic processing message. For example, HTTP_ERROR with 409 and
		// 2705 gives the previously rescinded prompt with request_outdated_button.
		private void handleFailure(ResponseStatus errorType, int httpErrorCode, int appErrorCode) {

			int strResource = R.string.manager_request_not_valid_anymore;
			int btnResource = 0;
			String prompt = "manager_create_time_off_response_already_denied";
			
			switch (errorType) {
			case OK:
				strResource = 0;
				prompt = null;
				break;
			case NO_CONNECTIVITY:
				strResource = R.string.error_not_connected;
				prompt = "manager_create_time_off_response_not_connected";
				btnResource = R.string.ok_no_action;
				break;
			case HTTP_ERROR:
				if (Log2.isLevelEnabled(Log.ERROR)) {
					Log2.logVerbose(getClass().getSimpleName() + " - request failed - http(" + httpErrorCode + ") : appCode(" + appErrorCode + ")");
				}
				prompt = "manager_create_time_off_response_generic_processing";
				strResource = R.string.generic_processing_request_message;
				btnResource = R.string.ok_no_action;
				switch (httpErrorCode) {
				case HttpURLConnection.HTTP_FORBIDDEN: // no permission for this action
					strResource = R.string.no_permissions;
					btnResource = R.string.refresh_me_data;
					prompt = "manager_create_time_off_response_no_permissions";
					break;
				case HttpURLConnection.HTTP_CONFLICT:
					switch (appErrorCode) {
					case APP_ERROR_ALREADY_APPROVED_PARTIALLY:
					case APP_ERROR_ALREADY_APPROVED_ALREADY_PARTIALLY_OVER:
						prompt = "manager_create_time_off_response_already_approved";
						strResource = R.string.manager_cannot_change_request_because_already_approved;
						btnResource = R.string.request_outdated_button;
						break;
					case APP_ERROR_ALREADY_DENIED_PARTIALLY:
					case APP_ERROR_ALREADY_DENIED_ALREADY_PARTIALLY_OVER:
						prompt = "manager_create_time_off_response_already_denied";
						strResource = R.string.manager_cannot_change_request_because_already_denied;
						btnResource = R.string.request_outdated_button;
						break;
					case APP_ERROR_PREVIOUSLY_RESCINDED:
						prompt = "manager_create_time_off_response_previously_rescinded";
						strResource = R.string.manager_request_not_valid_anymore;
						btnResource = R.string.request_outdated_button;
						break;
					case APP_ERROR_NO_LONGER_VALID: 
						prompt = "manager_create_time_off_response_no_longer_valid";
						strResource = R.string.manager_request_not_valid_anymore;
						btnResource = R.string.request_outdated_button;
						break;
					default:
						break;
					}
					break;
				}
				break;
			default:
				prompt = "manager_create_time_off_response_generic_processing";
				strResource = R.string.generic_processing_request_message;
				btnResource = R.string.ok_no_action;
			}
			
			// A zero message (the OK case) means nothing is shown.
			if (listener != null && strResource != 0) {
				listener.onFragmentItemUpdated(ManagerTimeOffDetailsFragment.this, strResource, btnResource, prompt);
			}
		}
		
	};
	
	

	/**
	 * Null before restoreState and after resetDetails.
	 */
	public String getRequestId() {
		return requestId;
	}
	

	/**
	 * False for Approve and Deny, and also for NotSet or a flowStep never set.
	 */
	public boolean isShowingDetails() {
		return (flowStep == FlowStep.ShowDetails || flowStep == FlowStep.ShowDetailsOneStep);
	}


	
	/**
	 * The listener, inflater and resources are cached before super so that later callbacks can use
	 * them. resources comes from the application object, not from the context passed in.
	 */
	@Override
	public void onAttach(Context context) {
		try {
			listener = (FragmentDismissListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentDismissListener.class.getSimpleName());
		}
		
		inflater = LayoutInflater.from(context);
		resources = PmApplication.getInstance().getResources();

		super.onAttach(context);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// On tablets the instance, including timeOff and the avatar bitmap, survives configuration
		// changes; onStart and onViewCreated rebind it.
		if (isTablet) {
			// Keep this fragment across configuration changes
			setRetainInstance(true);
		}
		setHasOptionsMenu(true);
		
		// Reads the "id" key written by onSaveInstanceState.
		if (savedInstanceState != null) {
			requestId = savedInstanceState.getString("id");
		}
		
		super.onCreate(savedInstanceState);
	}
	
	
	// Attaches the details listener when visible, otherwise releases the request
	public void onVisibilityChanged(boolean isVisible, boolean performDestroy, boolean clearMemory) {
		// With autoLoad off, becoming visible attaches nothing; requestDetails reattaches on the
		// next explicit load. Becoming hidden passes both flags on to clearRequest.
		if (isVisible) {
			if (autoLoad) {
				if (detailsRequest == null) {
					detailsRequest = new NameSearchLoaderCallbacks(this, requestCallback, LOADER_ID_TIME_OFF_DETAILS);
				} else {
					detailsRequest.setListener(requestCallback);
				}
			}
		} else {
			clearRequest(performDestroy, clearMemory);
		}
	}
	
	
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
			
			// Index 2 is autoLoad (default true) and index 1 is oneStepFlow (default
			// false). Without attributes both keep their field value, false.
			autoLoad = typedArray.getBoolean(2, true);
			oneStepFlow = typedArray.getBoolean(1, false);
			
			typedArray.recycle();
		}

		// The starting step chosen here is also the one that cancelDecision and a successful
		// response return to.
		flowStep = (oneStepFlow ? FlowStep.ShowDetailsOneStep : FlowStep.ShowDetails);
		
		super.onInflate(context, attrs, savedInstanceState);
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Uses the same gate as onPrepareOptionsMenu, so both agree on when the item exists.
		if (!isShowingDetails() && busy && canEdit(timeOff)) {
			addDecisionMenuItem(menu);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The section headers are set once here; resetDetails clears only the texts, not the
		// headers.
		View fragmentView = inflater.inflate(R.layout.manager_time_off_details_fragment, container, false);

		statusIcon = (ImageView) fragmentView.findViewById(R.id.status_icon);
		
		requestDatesLayout = (DateSectionLayout) fragmentView.findViewById(R.id.request_dates_layout);

		employeeNoteSection = (TextSectionLayout) fragmentView.findViewById(R.id.employee_note_layout);
		employeeNoteSection.setHeaderText(R.string.manager_request_employee_note);

		managerNoteSection = (TextSectionLayout) fragmentView.findViewById(R.id.manager_note_layout);
		managerNoteSection.setHeaderText(R.string.manager_comment);

		approverSection = (TextSectionLayout) fragmentView.findViewById(R.id.approver_layout);

		expiredSection = (TextSectionLayout) fragmentView.findViewById(R.id.expired_layout);

		((Button) fragmentView.findViewById(R.id.deny_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitDecision(false);
			}
		});

		((Button) fragmentView.findViewById(R.id.approve_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitDecision(true);
			}
		});
		
		contactBanner = (ContactBanner) fragmentView.findViewById(R.id.contact_banner);
		contactBanner.setAvatarReactToClicks(true);
		
		commentView = (CommentView) fragmentView.findViewById(R.id.comment);
		
		commentView.bindListeners();
		commentView.setTitle(R.string.manager_your_reply);
		commentView.lockWidth();

		return fragmentView;
	}


	@Override
	public void onDestroy() {
		
		// Destroys the details loader but leaves the shown data in place; only a pending avatar
		// load is cancelled.
		clearRequest(true, false);
		super.onDestroy();
	}

	
	@Override
	public void onPause() {
		if (detailsRequest != null) {
			// detailsRequest is kept so onVisibilityChanged or requestDetails can reuse it.
			detailsRequest.invalidate(); // pause
		}
		super.onPause();
	}

	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem menuItem = menu.findItem(android.R.id.button2);
		// Adds the item only if it is missing and removes it otherwise, so repeated invalidations
		// never add a duplicate.
		if (!isShowingDetails() && busy && canEdit(timeOff)) {
			
			if (menuItem == null) {
				addDecisionMenuItem(menu);
			}
		} else {
			if (menuItem != null) {
				menu.removeItem(android.R.id.button2);
			}
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, and onViewCreated then reloads the details for it.
		outState.putString("id", requestId);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.button2:
			// The item exists only in the Approve or Deny step, and flowStep decides the decision.
			// The event is consumed even when nothing is sent.
			if (!isShowingDetails()) {
				submitResponse(flowStep == FlowStep.Approve);
			}
			return true;
        }
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onStart() {
		
		// Runs before super, so data that already exists (for example on a retained tablet
		// instance) is shown again as soon as the view is ready.
		bindDetails();
		
		super.onStart();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Reapplies an avatar kept in the fields when no load is pending; the flag marks a
		// placeholder.
		if (personId != null && avatarBitmap != null && !avatarLoading) {
			contactBanner.setContactId(personId);
			contactBanner.setAvatarImage(avatarBitmap, !hasAvatar);
		}

		// requestId was already restored in onCreate, so only a load is needed.
		if (savedInstanceState != null) {
			requestDetails();
		}
		
		super.onViewCreated(view, savedInstanceState);
	}
	

	public void restoreState(Bundle state) {

		if (state != null) {
			
			String data = state.getString(ARG_REQUEST_ID);
			// null and empty ids compare equal here. For example, null stored and "" passed means
			// no reset. A different id clears everything, including the avatar, before the new
			// values are applied.
			if (!TextUtils2.nullToEmpty(data).equals(TextUtils2.nullToEmpty(requestId))) {
				resetDetails(true);
			}

			personId = state.getString(ARG_PERSON_ID);
			requestId = data;
			hasAvatar = state.getBoolean(ARG_HAS_AVATAR, false);
			
			contactBanner.setContactId(personId);
			
			String me = UserContextManager.getManagerContext().getJobId();
			// The avatar is requested only when avatars are enabled for the manager's job, the
			// person has one and a user id resolves; otherwise the default bitmap is shown as a
			// placeholder.
			if (PmApplication.getSessionData().isAvatarsEnabled(me) && hasAvatar) {
				
				String userId = UserContextManager.getInstance().getUserIdentifier(me);
				if (userId != null) {
					avatarLoading = true;
					AvatarCache.getInstance().requestAvatar(avatarRequester, personId, userId, true);
				}
			}
			if (!avatarLoading) {
				avatarBitmap = AvatarCache.getInstance().getDefaultBitmap();
				contactBanner.setAvatarImage(avatarBitmap, true);
			}
			
			requestDetails();
		}
	}

	/**
	 * We use this API to signal that the user cancelled the approval/denial response flow
	 */
	public void cancelDecision() {
		
		// Returns to the flow's details step and clears busy, which removes the action bar item.
		// It then swaps the note row back for the buttons row and refreshes the header and the
		// other-requests block.
		View fragmentView = getView();
		if (fragmentView != null) {

			flowStep = (oneStepFlow ? FlowStep.ShowDetailsOneStep : FlowStep.ShowDetails);
			
			setBusy(false);

			ViewUtils.showViewsWithOrigin(
					fragmentView.findViewById(R.id.buttons_row),
					fragmentView.findViewById(R.id.manager_edit_note_row),
					ViewUtils.RevealOrigin.Middle);
			// The header icon is refreshed only in the two-step flow, the only flow in which
			// applyDecisionView changes it.
			if (flowStep == FlowStep.ShowDetails) {
				statusIcon.setImageDrawable(getStatusIcon(timeOff, false));
			}
			requestDatesLayout.setHeaderText(getStatusText(timeOff));
			updateOtherTimeOffs();
		}
	}

}
