/*
 * Shows one shift offer to a manager, with a details child fragment for the offer, offerer and
 * taker and a candidates child fragment for the responses. The offer id arrives through
 * restoreState's bundle, setRequestId, showShiftOffer or saved instance state, and startPresenter
 * hands it to a ProgressPresenter. That presenter's callback feeds results through setShiftOffer,
 * refreshUi and updateViews. Both child fragments are looked up in onViewCreated, and several
 * methods use detailsFragment without a null check, so they need the view to exist first. onAttach
 * requires the host to be a ScheduleFragmentListener, and candidate taps are forwarded to it.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.g.shiftoffer.ShiftOfferResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ScheduleFragmentListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.loaders.ProgressPresenter;
import com.calrirel.android.options.ShiftOfferResponsesOptions;
import com.calrirel.android.session.UserContextManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows a shift offer and the list of candidates who might be taking the shift.
 */
public class ManagerShiftOfferDetailsFragment extends OptionsListFragment {

	/**
	 * Created lazily by setActive or startPresenter, and set back to null only by a cancelling
	 * stopPresenter, so the next start after a cancel builds a fresh one.
	 */
	private ProgressPresenter offerPresenter;
	private ManagerShiftCandidatesFragment candidatesFragment;
	private ManagerShiftDetailsFragment detailsFragment;
	
	private ScheduleFragmentListener actionsListener;
	private String shiftOfferId;
	private String offererId;
	/**
	 * Person id of the approved taker. It is set only when an APPROVED offer has exactly one
	 * manager-approved response, cleared for OPEN and other statuses, and kept across recreation
	 * through the saved state.
	 */
	private String takerId = null;
	private ShiftOffer shiftOffer;
	/**
	 * Read from the inflation attributes. When false, no presenter is ever created and reset
	 * cancels the form instead of reloading.
	 */
	private boolean actionable;
	/**
	 * Replaced wholesale by setShiftOffer. updateViews calls isEmpty and reads the first entry, so
	 * this must not be null when the view is refreshed.
	 */
	private List<ShiftOfferResponse> candidates = new ArrayList<>();
	
	/**
	 * Clears ids and data, then pushes the empty state into both child fragments. shiftOffer is
	 * already null when it is passed to showForOffer.
	 */
	private void resetState() {
		offererId = null;
		takerId = null;
		shiftOfferId = null;
		shiftOffer = null;
		candidates = new ArrayList<>();
		detailsFragment.clearView();
		candidatesFragment.showForOffer(shiftOffer, candidates, false);
	}

	/**
	 * True only for an OPEN offer, with the EditShiftOffers permission in the manager context,
	 * while the shift start is still ahead. A null offer or any other status gives false.
	 */
	public static boolean isEditable(ShiftOffer shift) {
		if (shift == null) return false;
		if (shift.getStatus() == ShiftOfferStatus.OPEN) {
			UserContextManager ucm = UserContextManager.getInstance();
			if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditShiftOffers)) {
				// the shift is in the future
				Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				Calendar shiftStart = Calendar.getInstance(shift.getTimeZone());
				shiftStart.setTime(shift.getShiftStart());
				// Calendar.before compares instants in milliseconds, so the UTC clock and the
				// offer's own time zone do not skew the result. A shift starting at this very
				// millisecond is no longer editable.
				if (now.before(shiftStart)) return true;
			}
		}
		return false;
	}
	
	/**
	 * The details fragment gets the first response, or null when there are none. The offer status
	 * then decides the options-button mode, the taker avatar and whether candidate rows get
	 * actions, and the candidates list is redrawn last.
	 */
	private void updateViews(View v) {
		if (v == null) return;
		// we use the first response if available
		detailsFragment.showShiftWithOffer(shiftOffer, candidates.isEmpty()?null:candidates.get(0),
				ManagerShiftDetailsFragment.ViewMode.ShiftOfferDetails, false);
		boolean showCandidateActions = false;
		// With no offer, optionsAsButton and takerId keep their previous values.
		if (shiftOffer != null) {
			switch (shiftOffer.getStatus()) {
			case OPEN:
				optionsAsButton = true;
				takerId = null;
				// candidate actions only while the offer is editable and has candidates
				showCandidateActions = isEditable(shiftOffer) && !candidates.isEmpty();
				break;
			// The taker is shown only if there is exactly one response and it is manager-approved.
			// With zero or several responses, takerId keeps whatever it held before.
			case APPROVED:
				optionsAsButton = false;
				if (candidates.size() == 1) {
					ShiftOfferResponse response = candidates.get(0);
					if (response.getStatus() == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_MANAGER_APPROVED) {
						// show the approved taker
						takerId = response.getPersonId();
						detailsFragment.setTakerAvatar(takerId, response.hasPhoto, true);
					}
				}
				break;
			// Any other status hides the options button and passes the current takerId to the
			// avatar before clearing it.
			default:
				optionsAsButton = false;
				detailsFragment.setTakerAvatar(takerId, false, true);
				takerId = null;
			}
		}
		// Runs after optionsAsButton is chosen above, so the button is set up with the mode for
		// this status.
		setupOptionsButton(detailsFragment.getView());
		candidatesFragment.showForOffer(shiftOffer, candidates, showCandidateActions);
	}
	
	/**
	 * Does nothing before the view exists. Once an offer is known, the details container is made
	 * visible and the details fragment redraws the shift before updateViews refreshes the rest.
	 */
	private void refreshUi() {
		View v = getView();
		if (v == null) return;
		if (shiftOffer != null) {
			v.findViewById(R.id.shift_edit_shift_details).setVisibility(View.VISIBLE);
		}
		if (detailsFragment != null) {
			// with this, the view is updated
			detailsFragment.showShift(shiftOffer);
		}
		// this updates candidate view
		updateViews(v);
	}
	
	private void setShiftOffer(ShiftOffer offer, List<ShiftOfferResponse> candidates) {
		shiftOffer = offer;
		this.candidates = candidates;
		refreshUi();
	}
	
	/**
	 * Presenter callback. addItem replaces the offer and tells the host where the data came from,
	 * updateItem only routes the result to showError, and removeItem tells the host whether a
	 * server load is in progress.
	 */
	private final ListEditListener<ShiftOfferResult> presenterCallback = 
			new ListEditListener<ShiftOfferResult>() {

		@Override
		public void updateItem(ShiftOfferResult item) {
			showError(item, actionsListener);
		}
		
		@Override
		public void clear() {
			
		}
		
		@Override
		public void addItem(ShiftOfferResult item) {
			setShiftOffer(item.getOffer(), item.getResponses());
			if (actionsListener != null) {
				actionsListener.onFragmentDataLoaded(ManagerShiftOfferDetailsFragment.this,
						item.getSource());
			}
		}

		@Override
		public void removeItem(ShiftOfferResult item) {
			if (actionsListener != null) {
				actionsListener.onFragmentVisibilityChanged(ManagerShiftOfferDetailsFragment.this,
						item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
			}
		}
	};
	
	/**
	 * Maps a result to a message, a retry label and a message key. OK shows nothing, HTTP 404 and
	 * 409 mean the offer is no longer valid, and 403 means missing permissions. Any other HTTP
	 * code or error type keeps the generic message. For example, a 409 yields
	 * manager_offer_not_valid_anymore with ok_failure.
	 */
	@Override
	protected void showError(Result result, FragmentCallbacks listener) {
		int message = R.string.generic_processing_request_message;
		int retryMessage = R.string.ok_no_action;
		String messageId = "manager_shift_offer_details_generic_processing";
		switch (result.getErrorType()) {
		case OK:
			return;
		case HTTP_ERROR:
			switch (result.getStatusCode()) {
			case HttpURLConnection.HTTP_CONFLICT: // conflict
			case HttpURLConnection.HTTP_NOT_FOUND: // not found
				message = R.string.manager_offer_not_valid_anymore;
				retryMessage = R.string.ok_failure;
				messageId = "manager_shift_offer_details_no_longer_valid";
				break;
			case HttpURLConnection.HTTP_FORBIDDEN: // not allowed
				message = R.string.no_permissions;
				retryMessage = R.string.refresh_me_data;
				messageId = "manager_shift_offer_details_no_permissions";
				break;
			}
			break;
		default:
			message = R.string.generic_processing_request_message;
			break;
		}
		if (message != 0 && actionsListener != null) {
			listener.onFragmentRequestSent(this, message, retryMessage, messageId);
		}
	}
	
	public boolean canEdit() {
		return isEditable(shiftOffer);
	}
	
	public String getRequestId() {
		return shiftOfferId;
	}
	
	public void setActive(boolean active, boolean cancel, boolean clearUi) {
		// Activating only creates or rebinds the presenter and does not start a load. It does nothing
		// when the fragment is not actionable.
		if (active) {
			if (actionable) {
				if (offerPresenter == null) {
					offerPresenter = new ProgressPresenter(this, presenterCallback, 
							109);
				} else {
					offerPresenter.setListener(presenterCallback);
				}
			}
		} else {
			// Deactivating passes the cancel and clearUi flags straight to stopPresenter.
			stopPresenter(cancel, clearUi);
		}
	}
	
	/**
	 * This will stop the loading invoked with {@link #setActive(boolean, boolean, boolean)}
	 */
	public void stopPresenter(boolean cancel, boolean clearUi) {
		// Without cancel the presenter object is kept, so a later startPresenter only rebinds its
		// listener. detailsFragment is reset even when no presenter exists, and clearUi also wipes
		// ids and data through resetState.
		if (offerPresenter != null) {
			offerPresenter.destroyLoader(cancel);
			if (cancel) {
				offerPresenter = null;
			}
		}
		detailsFragment.reset(clearUi);
		if (clearUi) {
			resetState();
		}
	}
	
	/**
	 * Creates or rebinds the loader and loads the current shift offer.
	 */
	public void startPresenter() {
		// Needs an attached activity and an actionable fragment. shiftOfferId should already be
		// set, since it is the only key handed to load.
		if (getActivity() != null && actionable) {
			if (offerPresenter == null) {
				offerPresenter = new ProgressPresenter(this, presenterCallback, 
						109);
			} else {
				offerPresenter.setListener(presenterCallback);
			}
			offerPresenter.load(shiftOfferId, false);
		}
	}
	
	/**
	 * Loads the shift offer described by the given arguments.
	 */
	public void restoreState(Bundle bundle) {
		// Reads the keys that ManagerShiftOffersFragment.buildArguments writes, with "id" as the
		// offerer and "request_id" as the offer. The taker avatar is set from the current takerId
		// before the load starts.
		if (bundle != null) {
			offererId = bundle.getString("id");
			shiftOfferId = bundle.getString("request_id");
			detailsFragment.setOffererAvatar(offererId, 
					bundle.getBoolean("has_avatar", false), false);
			detailsFragment.setTakerAvatar(takerId, true, false);
			startPresenter();
		}
	}
	
	/**
	 * Shows an already-loaded offer without going through the presenter. A null offer is ignored
	 * and leaves the current state as it was.
	 */
	public void showShiftOffer(ShiftOffer offer, final List<ShiftOfferResponse> candidates) {
		if (offer != null) {
			offererId = offer.personId;
			shiftOfferId = offer.getSelectorId();
			detailsFragment.setOffererAvatar(offererId, offer.hasPhoto(), false);
			detailsFragment.setTakerAvatar(takerId, true, false);
			setShiftOffer(offer, candidates);
		}
	}
	
	public void setRequestId(String requestId) {
		shiftOfferId = requestId;
	}

	public void setDetailsVisible(boolean visible) {
		if (detailsFragment != null) {
			detailsFragment.setLoading(visible);
		}
	}

	@Override
	public void reset() {
		super.reset();
		// An actionable fragment reloads its offer. Otherwise the host is told the form was
		// cancelled.
		if (actionable) {
			startPresenter();
		} else if (actionsListener != null) {
			actionsListener.onFormCancelled();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		// Fails fast, naming the host class, when the activity cannot receive this fragment's
		// callbacks.
		try {
			actionsListener = (ScheduleFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getSimpleName()+" must "
					+ "implement "+ScheduleFragmentListener.class.getSimpleName());
		}
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.manager_shift_edit_details_fragment, 
				container, false);
	}
	
	@Override
	public void onDestroy() {
		// Cancels loading and drops the presenter but leaves the shown data in place.
		stopPresenter(true, false);
		super.onDestroy();
	}
	
	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		// The attribute at index 2 sets actionable, defaulting to true. With no attributes,
		// actionable stays false.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
			actionable = a.getBoolean(2, true);
			a.recycle();
		}
		if (savedInstanceState != null) {
			// Restores the ids under the same keys that onSaveInstanceState writes.
			offererId = savedInstanceState.getString("offererId");
			takerId = savedInstanceState.getString("takerId");
			shiftOfferId = savedInstanceState.getString("shiftOfferId");
		}
		super.onInflate(context, attrs, savedInstanceState);
	}
	
	@Override
	public void onPause() {
		if (offerPresenter != null) {
			offerPresenter.invalidate();
		}
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("offererId", offererId);
		outState.putString("takerId", takerId);
		outState.putString("shiftOfferId", shiftOfferId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Child fragments are looked up only once, and later view recreations reuse the stored
		// references.
		if (detailsFragment == null) {
			detailsFragment = (ManagerShiftDetailsFragment) getChildFragmentManager().findFragmentById(
					R.id.shift_edit_shift_details);
		}
		setupOptionsButton(detailsFragment.getView());
		if (candidatesFragment == null) {
			candidatesFragment = (ManagerShiftCandidatesFragment) getChildFragmentManager().findFragmentById(
					R.id.shift_edit_candidates);
		}
		// A tap on one response submits it with both people's ids and avatar flags. The
		// all-candidates action passes the offer and offerer to the host's onFragmentSwitched.
		candidatesFragment.setListener(new ManagerShiftCandidatesFragment.CandidateActionListener() {
			
			@Override
			public void onItemAction(Object item) {
				if (item != null && item instanceof ShiftOfferResponse) {
					if (actionsListener != null) {
						ShiftOfferResponse response = (ShiftOfferResponse) item;
						actionsListener.onFragmentFormSubmitted(ManagerShiftOfferDetailsFragment.this, 
								shiftOfferId, response.getSelectorId(), offererId, response.getPersonId(), 
								detailsFragment.isOffererHasAvatar(), response.isHasPhoto());
					}
				}
			}
			
			@Override
			public void onAllAction() {
				if (actionsListener != null) {
					actionsListener.onFragmentSwitched(ManagerShiftOfferDetailsFragment.this,
							shiftOfferId, offererId, detailsFragment.isOffererHasAvatar());
				}
			}
		});
	}
	
	@Override
	protected void onOptionsClicked(View source) {
		// The menu is built and shown only on the first click, and every click then goes to the
		// superclass.
		if (optionsMenu == null) {
			optionsMenu = new ShiftOfferResponsesOptions(getActivity(), this, true);
			optionsMenu.setAnchorAndShow(source, getActivity().getWindow());
		}
		super.onOptionsClicked(source);
	}

	@Override
	public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
		super.setDisplayOption(displayOption);
		refreshUi();
	}
}
