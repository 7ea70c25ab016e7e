/*
 * Runs the manager's shift-offer screen: a list fragment of offers and, when the layout has a
 * details pane, three fragments that share that pane (offer details, deny-all and response), with
 * activeSection naming the current one. Fragment callbacks move between panes through
 * swapFragments or showDetails and request list reloads. loadOffer starts loader 119 for one
 * request id, and its callback gives the fetched offer and responses to all three pane fragments
 * before updateVisibility shows or hides the pane by whether that id is still listed.
 * activeSection and userRefresh are stored in the saved instance state and read back in onCreate.
 * Load and request failures end in alerts whose tags come back through onOkAction and
 * handleRefreshAction.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.g.shiftoffer.ShiftOfferResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ScheduleFragmentListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.ManagerShiftOfferDenyAllFragment;
import com.calrirel.android.ui.fragments.ManagerShiftOfferDetailsFragment;
import com.calrirel.android.ui.fragments.ManagerShiftOfferResponseFragment;
import com.calrirel.android.ui.fragments.ManagerShiftOffersFragment;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Receives ScheduleFragmentListener callbacks from its fragments; several callbacks tell the
 * sender apart by its class or by its view id before acting.
 */
public class ManagerShiftOffersActivity extends ManagerContextActivity implements ScheduleFragmentListener
{
	/**
	 * Names the pane fragment currently shown in the details area; the name string is what
	 * onSaveInstanceState stores and onCreate parses back with valueOf.
	 */
	private enum ActiveSection { ShiftOfferDetails, ShiftOfferResponse, ShiftOfferDenyAll }

	private ManagerShiftOffersFragment offersFragment;
	private ManagerShiftOfferDetailsFragment detailsFragment;
	private ManagerShiftOfferDenyAllFragment denyAllFragment;
	private ManagerShiftOfferResponseFragment responseFragment;

	/**
	 * swapFragments, showDetails and the loader callback change this; loader results fall back to
	 * ShiftOfferDetails when the deny-all or response pane no longer matches the fetched data.
	 */
	private ActiveSection activeSection;
	/**
	 * True from refreshOffers until the next ERROR or COMPLETE loader result; while set, fetched
	 * data is passed on with RefreshTrigger.FOREGROUND_ACTION instead of FROM_DB.
	 */
	private boolean userRefresh;
	/**
	 * Copied from reopenDialog in onFragmentViewCreated; progress statuses only make the details
	 * fragment visible while it is set.
	 */
	private boolean detailsOpen = false;

	/**
	 * Read from the fragment's bundle and passed to loadOffer as its refresh flag; IN_PROGRESS
	 * also requires it to show details, SERVER_LOAD_IN_PROGRESS does not.
	 */
	private boolean shiftOfferOpen = true;

	private void updateVisibility()
	{
		// indexOfId gives -1 when the details fragment's request id is not among the listed
		// offers; then the active pane and the split details are hidden.
		int position = offersFragment.indexOfId(detailsFragment.getRequestId());
		boolean showLayout = position != -1;
		int visibility = (showLayout ? View.VISIBLE : View.GONE);
		if (activeSection == ActiveSection.ShiftOfferDetails)
		{
			findViewById(detailsFragment.getId()).setVisibility(visibility);
		}
		else if (activeSection == ActiveSection.ShiftOfferResponse)
		{
			findViewById(responseFragment.getId()).setVisibility(visibility);
		}
		else if (activeSection == ActiveSection.ShiftOfferDenyAll)
		{
			findViewById(denyAllFragment.getId()).setVisibility(visibility);
		}
		setSplitDetailsVisible(showLayout);
	}

	/**
	 * Deactivates and hides all three pane fragments, passing animate and forceLoad to each;
	 * activeSection keeps its value.
	 */
	private void hideAllFragments(boolean animate, boolean forceLoad)
	{
		detailsFragment.setActive(false, animate, forceLoad);
		denyAllFragment.setActive(false, animate, forceLoad);
		responseFragment.setRequestActive(false, animate, forceLoad);
		findViewById(detailsFragment.getId()).setVisibility(View.GONE);
		findViewById(denyAllFragment.getId()).setVisibility(View.GONE);
		findViewById(responseFragment.getId()).setVisibility(View.GONE);
	}

	private void refreshOffers()
	{
		if (offersFragment != null)
		{
			// Marks the load that follows as user-triggered; nothing is set when the list fragment
			// is absent.
			userRefresh = true;
			offersFragment.setRefreshing(true);
		}
	}

	private void loadOffer(String requestId, boolean refresh)
	{
		if (requestId != null)
		{
			final LoaderManager loaderManager = getSupportLoaderManager();
			final Bundle bundle = new Bundle();

			bundle.putString("request_id", requestId);
			bundle.putBoolean("do_refresh", refresh);
			// initLoader reuses an existing loader with id 119 and ignores the new bundle, so the
			// callback destroys loader 119 after each ERROR or COMPLETE result to let the next
			// call build a fresh loader for the new request id. A null id loads nothing.
			loaderManager.initLoader(119, bundle, shiftOfferLoaderCallback);
		}
	}

	private void showDetails(boolean lockState)
	{
		findViewById(detailsFragment.getId()).setVisibility(View.VISIBLE);
		findViewById(denyAllFragment.getId()).setVisibility(View.GONE);
		findViewById(responseFragment.getId()).setVisibility(View.GONE);
		// With lockState the presenter is stopped and the section forced to details; without it
		// activeSection keeps its value even though the details view is the one made visible.
		if (lockState)
		{
			detailsFragment.stopPresenter(false, true);
			activeSection = ActiveSection.ShiftOfferDetails;
		}
		// lockState goes to all three fragments in the third flag, the same slot hideAllFragments
		// fills with forceLoad.
		detailsFragment.setActive(true, false, lockState);
		denyAllFragment.setActive(false, false, lockState);
		responseFragment.setRequestActive(false, false, lockState);
	}

	/**
	 * Shows and activates newFragment, then hides and deactivates fragment; either may be null.
	 * Panes are recognised by view id, so a fragment with none of the three pane ids is only shown
	 * or hidden and activeSection stays unchanged.
	 */
	private void swapFragments(Fragment fragment, Fragment newFragment)
	{
		if (newFragment != null)
		{
			findViewById(newFragment.getId()).setVisibility(View.VISIBLE);
			if (newFragment.getId() == R.id.manager_shift_offer_details_fragment)
			{
				activeSection = ActiveSection.ShiftOfferDetails;
				((ManagerShiftOfferDetailsFragment) newFragment).setActive(true, false, false);
			}
			else if (newFragment.getId() == R.id.manager_shift_offer_deny_all_fragment)
			{
				activeSection = ActiveSection.ShiftOfferDenyAll;
				((ManagerShiftOfferDenyAllFragment) newFragment).setActive(true, false, false);
			}
			else if (newFragment.getId() == R.id.manager_shift_offer_response_fragment)
			{
				activeSection = ActiveSection.ShiftOfferResponse;
				((ManagerShiftOfferResponseFragment) newFragment).setRequestActive(true, false, false);
			}
		}
		if (fragment != null)
		{
			findViewById(fragment.getId()).setVisibility(View.GONE);
			if (fragment.getId() == R.id.manager_shift_offer_details_fragment)
			{
				((ManagerShiftOfferDetailsFragment) fragment).setActive(false, false, false);
			}
			else if (fragment.getId() == R.id.manager_shift_offer_deny_all_fragment)
			{
				((ManagerShiftOfferDenyAllFragment) fragment).setActive(false, false, false);
			}
			else if (fragment.getId() == R.id.manager_shift_offer_response_fragment)
			{
				((ManagerShiftOfferResponseFragment) fragment).setRequestActive(false, false, false);
			}
		}
	}

	@Override
	public SectionController createDrawerModel()
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_shift_offers_activity_big);

		// Turns off the activity drawer; createDrawerModel also returns null for this screen.
		useActivityDrawer = false;

		offersFragment = (ManagerShiftOffersFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shift_offers_fragment);
		detailsFragment = (ManagerShiftOfferDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shift_offer_details_fragment);
		// The details fragment is only found when the layout contains the details pane; then the
		// list switches to single-choice so one row can be checked.
		if (detailsFragment != null)
		{
			offersFragment.setSingleChoice(true);
		}
		denyAllFragment = (ManagerShiftOfferDenyAllFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shift_offer_deny_all_fragment);
		responseFragment = (ManagerShiftOfferResponseFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shift_offer_response_fragment);

		if (savedInstanceState != null)
		{
			String detailsMode = savedInstanceState.getString("active_details_fragment");
			// A missing name falls back to the details section.
			this.activeSection = (detailsMode == null ? ActiveSection.ShiftOfferDetails : ActiveSection.valueOf(detailsMode));
			userRefresh = savedInstanceState.getBoolean("is_user_refresh", false);
		}
		else
		{
			this.activeSection = ActiveSection.ShiftOfferDetails;
			userRefresh = false;
			// The impression event is tagged only on a fresh start, not when the activity is
			// recreated from saved state.
			Localytics.tagEvent("SCHEDULE_SHIFT_OFFERS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
		}

		if (detailsFragment != null)
		{
			// All panes start hidden until showDetails, swapFragments or updateVisibility makes
			// one visible.
			hideAllFragments(false, false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The intent is handled on every resume, not only on creation.
		handleIntent(getIntent());
	}

	@Override
	protected void onExtraSetup()
	{
		// The tag carries the manager's job id, e.g. job id 42 gives "PMMgr-ShiftOffers42"; the
		// notification ids are the ordinals of the two ChangeType values, so both shift-offer
		// notifications for that job are cancelled.
		final String cancelTag = String.format("PMMgr-ShiftOffers%s", UserContextManager.getManagerContext().getJobId());
		NotificationManager myNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		myNM.cancel(cancelTag, ChangeType.MANAGER_NEW_SHIFT_OFFER.ordinal());
		myNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		myNM.cancel(cancelTag, ChangeType.MANAGER_SHIFT_OFFER_ACCEPTED.ordinal());
		super.onExtraSetup();
	}

	@Override
	protected void configureActionBar()
	{
		super.configureActionBar();
		if (titleBar != null)
		{
			titleBar.setTitle(getString(R.string.shift_offers));
		}
	}

	@Override
	public void onFragmentCreated(Fragment fragment)
	{
		// Each created fragment triggers refreshOffers through reloadContent, so the next load
		// counts as user-triggered.
		reloadContent();
	}

	@Override
	public void onFragmentStarted(Fragment fragment)
	{
	}

	@Override
	public void onFragmentResumed(Fragment fragment)
	{
	}

	@Override
	public void onFragmentViewCreated(View view, Fragment fragment, Bundle savedInstanceState, boolean reopenDialog, boolean forceRefresh)
	{
		// The bundle supplies the request id and open flag; the details pane is shown, pointed at
		// that id, and the offer loaded with shift_offer_is_open as the loader's refresh flag.
		detailsOpen = reopenDialog;
		String detailsMode = savedInstanceState.getString("request_id");
		shiftOfferOpen = savedInstanceState.getBoolean("shift_offer_is_open");
		showDetails(reopenDialog);
		detailsFragment.setRequestId(detailsMode);
		loadOffer(detailsMode, shiftOfferOpen);
	}

	@Override
	public void onFragmentSectionChanged(final Fragment fragment, final SectionController.HomeSection section)
	{
	}

	@Override
	public void onFragmentStateSaved(Fragment fragment, Bundle outState)
	{
		hideProgressIndicator();
		// When the deny-all or response fragment saves its state, the pane returns to offer
		// details; other fragments only hide the progress indicator.
		if (fragment.getClass().equals(ManagerShiftOfferDenyAllFragment.class))
		{
			swapFragments(denyAllFragment, detailsFragment);
		}
		else if (fragment.getClass().equals(ManagerShiftOfferResponseFragment.class))
		{
			swapFragments(responseFragment, detailsFragment);
		}
	}

	@Override
	public void onFragmentSwitched(Fragment fragment, String requestId, String title, boolean createShift)
	{
		// Whatever the arguments, the details pane gives way to the deny-all pane.
		swapFragments(detailsFragment, denyAllFragment);
	}

	@Override
	public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger triggerUsed)
	{
		// While resumed, a finished list load cancels the shift-offer notifications again.
		if (fragment.getClass().equals(ManagerShiftOffersFragment.class) && resumed)
		{
			onExtraSetup();
		}
		if (detailsFragment != null)
		{
			// The split details show when selectItem finds and reselects the current request id in
			// the list, or when the details fragment itself loaded; a load from any other fragment
			// hides them.
			boolean requestfound = false;
			if (offersFragment.getClass().equals(fragment.getClass()))
			{
				requestfound = offersFragment.selectItem(null, detailsFragment.getRequestId(), false);
			}
			else if (detailsFragment.getClass().equals(fragment.getClass()))
			{
				requestfound = true;
			}
			setSplitDetailsVisible(requestfound);
		}
		configureActionBar();
	}

	@Override
	public void onFragmentFormSubmitted(Fragment fragment, final String employeeName, final String presentationHourTotal, final String totalHoursText, final String requestId, boolean timeOff, final boolean showLocation)
	{
		// The response pane receives the request id, hour total and location flag before it
		// becomes the active pane.
		responseFragment.updateOfferIds(requestId, presentationHourTotal, showLocation, RefreshTrigger.FOREGROUND_ACTION);
		swapFragments(detailsFragment, responseFragment);
	}

	@Override
	public void onFragmentDialogShown(Fragment fragment, int title, int message, String actionId)
	{
		showOkAlert(title, message, actionId);
	}

	@Override
	public void onFragmentPromptAnswered(Fragment fragment, final int promptId, final String actionId, final String reason)
	{
		hideProgressIndicator();
		showTitledAlert(promptId, actionId, reason);
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment, boolean visible)
	{
		// Reloads on any visibility change of the list fragment, and on any other fragment
		// becoming visible.
		if (fragment.getClass().equals(ManagerShiftOffersFragment.class) || visible)
		{
			reloadContent();
		}
	}

	@Override
	public void onFragmentHiddenChanged(Fragment fragment, boolean hidden)
	{
		// Refresh is enabled exactly when the reporting fragment is hidden.
		setRefreshEnabled(hidden);
	}

	@Override
	public void onFragmentTitleChanged(final Fragment fragment, final String title)
	{
		// Keeps the list's checked row in step with the details fragment's request id; a -1
		// position is passed on as is, and updateVisibility then hides the pane.
		int position = offersFragment.indexOfId(detailsFragment.getRequestId());
		offersFragment.setCheckedPosition(position);
		updateVisibility();
	}

	@Override
	protected boolean onPopupAction(String from)
	{
		boolean handled = super.onPopupAction(from);
		if (!handled)
		{
			// Only when the base class did not handle the popup: panes are hidden with animation
			// and the list refreshed directly, so userRefresh is not set as refreshOffers would
			// set it.
			hideAllFragments(true, true);
			offersFragment.setRefreshing(true);
		}
		return handled;
	}

	@Override
	public boolean handleSearch()
	{
		super.handleSearch();
		// The base class's search handling runs, but its result is replaced by whether the list's
		// search box took focus.
		return offersFragment.focusSearchBox();
	}

	@Override
	public void onFragmentItemUpdated(Fragment fragment, final int message, final int retryMessage, final String retryTag)
	{
		hideProgressIndicator();
		showAlertWithTitle(R.string.shift_offer, message, retryMessage, retryTag);
	}

	@Override
	public void onFragmentRequestSent(Fragment fragment, final int message, final int retryMessage, final String retryTag)
	{
		// Stays false unless the list fragment reports a non-permission result and still holds the
		// current request, so every alert path here also hides the split details.
		boolean requestfound = false;

		if (fragment.getClass().equals(ManagerShiftOffersFragment.class) && resumed)
		{
			onExtraSetup();
		}
		if (fragment.getClass().equals(ManagerShiftOffersFragment.class))
		{
			// A permissions failure from the list gets a fixed alert; other list results reselect
			// the current offer, when a details pane exists, without any alert.
			if (message == R.string.no_permissions)
			{
				showAlertWithTitle(R.string.shift_offer, R.string.no_permissions, retryMessage, retryTag);
			}
			else if (detailsFragment != null)
			{
				requestfound = offersFragment.selectItem(null, detailsFragment.getRequestId(), false);
			}
		}
		else
		{
			showAlertWithTitle(R.string.shift_offer, message, retryMessage, retryTag);
		}

		setSplitDetailsVisible(requestfound);
		configureActionBar();
	}

	@Override
	public void onFormCancelled()
	{
		// Reloads the offer shown in the details pane with the refresh flag off.
		loadOffer(detailsFragment.getRequestId(), false);
	}

	@Override
	protected void reloadContent()
	{
		refreshOffers();
	}

	@Override
	public void onFragmentActionSelected(Fragment fragment, int message, int positiveText, int negativeText, String tag)
	{
		showStandardAlert(R.string.are_you_sure, message, positiveText, negativeText, tag);
	}

	@Override
	public void onFragmentItemSelected(Fragment fragment, String actionId, int message, int okTitle, String okTag)
	{
		showMessageAlertDefault(R.string.are_you_sure, actionId, message, okTitle, okTag);
	}

	@Override
	protected void onOkAction(int tag)
	{
		// Only the approve-overtime tag has its own action here; every tag, that one included,
		// then reaches the base class.
		switch (tag)
		{
			case R.string.approve_overtime_button:
				responseFragment.submitApproval();
				break;
		}
		super.onOkAction(tag);
	}

	@Override
	protected void handleRefreshAction(int tag)
	{
		// The base class handles the tag first; the cases below add this screen's own recovery.
		super.handleRefreshAction(tag);
		switch (tag)
		{
			case R.string.request_outdated_button:
				refreshOffers();
				break;
			case R.string.request_outdated_button_no_action:
				// Refetches the current offer with the refresh flag set; the id is passed through
				// TextUtils2.nullToEmpty before reaching loadOffer's null check.
				loadOffer(TextUtils2.nullToEmpty(detailsFragment.getRequestId()), true);
				break;
			case R.string.ok_failure:
				refreshOffers();
				break;
			case R.string.ok_failure_back_one_step:
				// Steps back to the details pane without forcing the section, reselects the
				// current offer with selectItem's last flag set, and lets updateVisibility hide
				// the pane if the offer is no longer listed.
				showDetails(false);
				setSplitDetailsVisible(offersFragment.selectItem(null, detailsFragment.getRequestId(), true));
				updateVisibility();
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored by enum name so onCreate can restore it with valueOf.
		outState.putString("active_details_fragment", this.activeSection.toString());
		outState.putBoolean("is_user_refresh", userRefresh);
	}

	/**
	 * Handles only loader id 119, the single-offer fetch started by loadOffer; other ids create no
	 * loader and are ignored when finished.
	 */
	private final LoaderManager.LoaderCallbacks<ShiftOfferResult> shiftOfferLoaderCallback = new LoaderManager.LoaderCallbacks<ShiftOfferResult>()
	{
		@Override
		public void onLoadFinished(Loader<ShiftOfferResult> loader, ShiftOfferResult result)
		{
			switch (loader.getId())
			{
				case 119:
					if (Log2.isLevelEnabled(Log.DEBUG))
					{
						Log2.logTrace(getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - loader status (" + result.getStatus() + ") : response status(" + result.getErrorType() + ") : http(" + result.getRetryCount() + ") : appCode(" + result.getStatusCode() + ") : reason(" + result.getSource() + ")");
					}
					// Progress statuses return early, leaving the loader alive and userRefresh
					// set; ERROR and COMPLETE destroy the loader so loadOffer's next initLoader
					// call starts over.
					switch (result.getStatus())
					{
						case ERROR:
							if (activeSection == ActiveSection.ShiftOfferDetails)
							{
								detailsFragment.setDetailsVisible(false);
							}
							hideProgressIndicator();
							getSupportLoaderManager().destroyLoader(119);
							handleError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
							break;
						case IN_PROGRESS:
							// IN_PROGRESS needs shiftOfferOpen as well as detailsOpen and the
							// details section; SERVER_LOAD_IN_PROGRESS below needs only the last
							// two.
							if (shiftOfferOpen && detailsOpen && activeSection == ActiveSection.ShiftOfferDetails)
							{
								detailsFragment.setDetailsVisible(true);
							}
							return;
						case SERVER_LOAD_IN_PROGRESS:
							if (detailsOpen && activeSection == ActiveSection.ShiftOfferDetails)
							{
								detailsFragment.setDetailsVisible(true);
							}
							return;
						case COMPLETE:
							hideProgressIndicator();
							getSupportLoaderManager().destroyLoader(119);
							if (activeSection == ActiveSection.ShiftOfferDetails)
							{
								detailsFragment.setDetailsVisible(false);
							}
							// A COMPLETE load still carries a response status: OK hands the data
							// out, anything else goes to handleError.
							switch (result.getErrorType())
							{
								case OK:
									ShiftOffer shiftOffer = result.getOffer();
									List<ShiftOfferResponse> responses = result.getResponses();
									// Every pane fragment receives the new data even when
									// inactive, so each pane shows the same fetch.
									responseFragment.setOffer(shiftOffer, result.getResponses(), null, null, false, userRefresh ? RefreshTrigger.FOREGROUND_ACTION : RefreshTrigger.FROM_DB);
									boolean isRequestInList = false;
									// Example: with responses whose selector ids are A and B, a
									// response pane showing B keeps its section, while one showing
									// C falls back to details.
									if (activeSection == ActiveSection.ShiftOfferResponse)
									{
										for (ShiftOfferResponse shift : responses)
										{
											if (shift.getSelectorId().equals(responseFragment.getOfferId()))
											{
												isRequestInList = true;
												break;
											}
										}
										if (!isRequestInList)
										{
											// the shown response is gone: go back to the offer details
											activeSection = ActiveSection.ShiftOfferDetails;
										}
									}
									denyAllFragment.setOffer(shiftOffer, result.getResponses(), userRefresh ? RefreshTrigger.FOREGROUND_ACTION : RefreshTrigger.FROM_DB);
									if (activeSection == ActiveSection.ShiftOfferDenyAll)
									{
										if (denyAllFragment.isShiftListChanged(result.getResponses()))
										{
											// the responses changed: go back to the offer details
											activeSection = ActiveSection.ShiftOfferDetails;
										}
									}
									detailsFragment.showShiftOffer(shiftOffer, result.getResponses());
									// Applies visibility to the fragment of whichever section the
									// checks above left active.
									updateVisibility();
									userRefresh = false;
									break;
								default:
									handleError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
									userRefresh = false;
									break;
							}
							break;
					}
					// Reset after every final status; progress statuses return above and keep it.
					userRefresh = false;
					break;
			}
		}

		// Turns a failed response into an alert; the second argument, which callers take from the
		// result's getStatusCode, is matched against HTTP codes, and OK produces no alert.
		private void handleError(ResponseStatus errorType, int httpResult, int statusCode)
		{
			switch (errorType)
			{
				case NO_CONNECTIVITY:
					if (Log2.isLevelEnabled(Log.ERROR))
					{
						Log2.logVerbose(getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - failed(not connected) - http(" + httpResult + ") : appCode(" + statusCode + ")");
					}
					showOkAlert(R.string.shift_offer, R.string.error_not_connected, "manager_shift_offers_not_connected");
					break;
				case HTTP_ERROR:
					if (Log2.isLevelEnabled(Log.ERROR))
					{
						Log2.logVerbose(getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - failed - http(" + httpResult + ") : appCode(" + statusCode + ")");
					}
					switch (httpResult)
					{
						// 403 offers a refresh button, 409 and 404 both report the offer as no
						// longer valid, and other HTTP codes get the generic message.
						case HttpURLConnection.HTTP_FORBIDDEN:
							showAlertWithTitle(R.string.shift_offer, R.string.no_permissions, R.string.refresh_me_data, "manager_shift_offers_no_permissions");
							break;
						case HttpURLConnection.HTTP_CONFLICT:
							showOkAlert(R.string.shift_offer, R.string.manager_offer_not_valid_anymore, "manager_shift_offers_no_longer_valid");
							break;
						case HttpURLConnection.HTTP_NOT_FOUND:
							showOkAlert(R.string.shift_offer, R.string.manager_offer_not_valid_anymore, "manager_shift_offers_no_longer_valid");
							break;
						default:
							showOkAlert(R.string.shift_offer, R.string.generic_processing_request_message, "manager_shift_offers_generic_processing");
							break;
					}
					break;
				case OK:
					break;
				default:
					if (Log2.isLevelEnabled(Log.ERROR))
					{
						Log2.logVerbose(getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - failed(exception or not known) - http(" + httpResult + ") : appCode(" + statusCode + ")");
					}
					showOkAlert(R.string.shift_offer, R.string.generic_processing_request_message, "manager_shift_offers_generic_processing");
					break;
			}
		}

		@Override
		public Loader<ShiftOfferResult> onCreateLoader(int loaderId, Bundle bundle)
		{
			switch (loaderId)
			{
				case 119:
				{
					// The progress indicator shown here is hidden again when the load reaches
					// ERROR or COMPLETE.
					showProgressIndicator();
					ShiftOfferDetailLoader.SortOrder sortOrder = PmPreferences.getShiftOfferResponsesSortOrder();
					// Name orders (first-last or last-first) take their direction from the
					// name-sort preference; any other order uses the scheduled-hours direction.
					SortOrder direction = sortOrder == ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST || sortOrder == ShiftOfferDetailLoader.SortOrder.BY_LAST_FIRST ? PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION)
							: PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION);
					// The request id and refresh flag come from the bundle that loadOffer built.
					Bundle args = ShiftOfferDetailLoader.createArguments(bundle.getString("request_id"), sortOrder, direction, bundle.getBoolean("do_refresh"));
					return new ShiftOfferDetailLoader(ManagerShiftOffersActivity.this, args);
				}
				default:
					break;
			}
			return null;
		}

		@Override
		public void onLoaderReset(Loader<ShiftOfferResult> loader)
		{
			// A reset is only logged, at debug level.
			if (Log2.isLevelEnabled(Log.DEBUG))
			{
				Log2.logTrace(getClass().getSimpleName() + "::mSendRequestLoaderCallback::onLoaderReset");
			}

		}


	};
}
