/*
 * Runs a manager's screen for answering an employee's response to an offered shift. A
 * ProgressPresenter loads the offer and its responses, the response whose selector id equals
 * offerId is picked, and both are handed to a child ManagerShiftDetailsFragment. On phones the
 * manager goes through two phases: first choose approve or deny, then confirm with a comment. On
 * tablets the two phases are shown together and a button press submits at once. An approval runs
 * through an OvertimeOverrideShiftOfferAction loader and a denial through a ShiftOfferAction
 * loader, and each outcome becomes a message, a button label and a tag for the host activity.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.g.shiftoffer.OvertimeOverrideShiftOfferAction;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferAction;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponseAction;
import com.calrirel.android.g.shiftoffer.ShiftOfferResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.ProgressPresenter;
import com.calrirel.android.ui.widgets.CommentView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ManagerShiftOfferResponseFragment extends BaseLoaderFragment
{
	/**
	 * Each of the three loaders has its own id, so restarting the approve or deny loader never
	 * replaces the offer load, and each callbacks object acts only on its own id.
	 */
	private static final int REQUEST_LOADER_ID = 111;
	private static final int APPROVE_LOADER_ID = 112;
	private static final int DENY_LOADER_ID = 113;

	/**
	 * These are saved under "id", "id_2", "request_id" and "request_id_2". offererId is the
	 * offer's personId, employeeId is the taker, requestId is the offer's selector id and offerId
	 * is the chosen response's selector id.
	 */
	private String offererId;
	private String employeeId;
	private String requestId;
	private String offerId;

	/**
	 * Holds the last loaded offer and its responses. offerIndex must be recomputed or reset
	 * whenever offers is replaced.
	 */
	private ShiftOffer offerRequest;
	private List<ShiftOfferResponse> offers = new ArrayList<>();

	/**
	 * detailsFragment is found in onViewCreated, and most public methods use it directly, so they
	 * must only run after the view exists.
	 */
	private ProgressPresenter offerRequester;
	private ManagerShiftDetailsFragment detailsFragment;


	/**
	 * autoRequest comes from the inflation attributes and defaults to true. inflatedOnTablet comes
	 * from the isTablet resource. phaseOneActive is true while a phone shows the first phase, and
	 * approveMode records which button was last pressed.
	 */
	private boolean autoRequest;
	private boolean inflatedOnTablet;
	private boolean requestActive;
	private boolean phaseOneActive;
	private boolean approveMode;
	/**
	 * Index into offers of the selected response; -1 means no response matched.
	 */
	private int offerIndex = -1;

	/**
	 * Both listeners are the host activity, assigned in onAttach.
	 */
	private FragmentCallbacks feedbackListener;
	private FragmentLifecycleListener offerResponseListener;

	/**
	 * Puts the ids, the loaded data and the index back to their starting values and empties the
	 * details view. The phase and approve flags are left as they are.
	 */
	private void resetState( )
	{
		this.offererId = null;
		this.employeeId = null;
		this.requestId = null;
		this.offerId = null;

		this.offerRequest = null;
		this.offers = new ArrayList<>();
		this.offerIndex = -1;

		if ( this.detailsFragment != null )
			this.detailsFragment.clearView( );

	}

	/**
	 * When stop is true, the loader is destroyed and the presenter is dropped, so the next refresh
	 * builds a new one. When stop is false, the presenter object is kept so setRequestActive can
	 * re-bind it. The details fragment is reset in both cases, and clearState also wipes the ids
	 * and the data.
	 */
	private void releaseRequester( boolean stop , boolean clearState )
	{
		if ( this.offerRequester != null )
		{
			this.offerRequester.destroyLoader( stop );
			if ( stop )
				this.offerRequester = null;
		}
		if ( this.detailsFragment != null )
			this.detailsFragment.reset( false );

		if ( clearState )
			this.resetState( );
	}

	/**
	 * Creates only the APPROVE_LOADER_ID loader, returning null for any other id, and passes its
	 * results to handleApproveResult.
	 */
	private final LoaderManager.LoaderCallbacks<Result> approveLoaderCallbacks = new LoaderManager.LoaderCallbacks<Result>( )
		{
			@Override
			public OvertimeOverrideShiftOfferAction onCreateLoader( int id , Bundle args )
			{
				switch ( id )
				{
					case APPROVE_LOADER_ID:
						return new OvertimeOverrideShiftOfferAction( getActivity( ) , args );

					default:
						return null;
				}
			}

			@Override
			public void onLoadFinished( Loader<Result> loader , Result data )
			{
				switch ( loader.getId( ) )
				{
					case APPROVE_LOADER_ID:
						if ( Log2.isLevelEnabled( Log.DEBUG ) )
							Log2.logTrace( this.getClass( ).getSimpleName( ) + "::mApproveRequestLoaderCallback::onLoadFinished" );
						handleApproveResult( data );
						break;

					default:
						break;
				}

			}

			@Override
			public void onLoaderReset( Loader<Result> loader )
			{
				if ( Log2.isLevelEnabled( Log.DEBUG ) )
					Log2.logTrace( this.getClass( ).getSimpleName( ) + "::mApproveRequestLoaderCallback::onLoaderReset" );
			}
		};

	/**
	 * Turns a failed approval into a message resource, a button resource and a feedback tag,
	 * starting from the generic-processing set. Only HTTP errors are refined, first by HTTP status
	 * and then by the app code. For example, 409 with 2415 gives the shift-conflict message and
	 * the back-one-step button, while 409 with an unlisted code keeps the generic set. An OK
	 * status sets the message to 0, which suppresses the callback.
	 */
	private void showApproveError( ResponseStatus status , int httpStatus , int appStatus )
	{
		int stringRes = R.string.generic_processing_request_message;
		int spinnerText = R.string.ok;
		String feedbackTag = "manager_shift_offer_response_generic_processing";

		switch ( status )
		{
			case OK:
				stringRes = 0;
				spinnerText = 0;
				feedbackTag = null;
				break;

			case NO_CONNECTIVITY:
				stringRes = R.string.error_not_connected;
				feedbackTag = "manager_shift_offer_response_not_connected";
				break;

			case HTTP_ERROR:
				if ( Log2.isLevelEnabled( Log.ERROR ) )
					Log2.logVerbose( ManagerShiftOfferResponseFragment.class.getSimpleName( ) + " - request failed - http(" + httpStatus + ") : appCode(" + appStatus + ")" );
				switch ( httpStatus )
				{
					case HttpURLConnection.HTTP_CONFLICT:
						switch ( appStatus )
						{
							case 2403: // already approved
								stringRes = R.string.manager_cannot_change_offer_because_already_approved;
								feedbackTag = "manager_shift_offer_response_already_approved";
								spinnerText = R.string.request_outdated_button;
								break;

							case 2404:
							case 2406:
							case 2407:
							case 2414:
								spinnerText = R.string.request_outdated_button;
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								break;

							case 2408: // already denied
								stringRes = R.string.manager_cannot_change_offer_because_already_denied;
								feedbackTag = "manager_shift_offer_response_previously_denied";
								spinnerText = R.string.request_outdated_button;
								break;

							case 2409: // employee not eligible
								stringRes = R.string.employee_ineligible;
								feedbackTag = "manager_shift_offer_response_employee_not_eligible";
								spinnerText = R.string.request_outdated_button;
								break;

							case 2415:
								stringRes = R.string.manager_offer_schedule_shift_conflict;
								feedbackTag = "manager_shift_offer_response_has_conflicting_shift";
								spinnerText = R.string.ok_failure_back_one_step;
								break;

							case 2416:
								stringRes = R.string.manager_offer_schedule_time_off_conflict;
								feedbackTag = "manager_shift_offer_response_has_conflicting_time_offs";
								spinnerText = R.string.ok_failure_back_one_step;
								break;

							// 2413 gets the no-action variant of the outdated button, unlike the
							// other outdated codes.
							case 2413:
								stringRes = R.string.overtime_or_aca_alert;
								spinnerText = R.string.request_outdated_button_no_action;
								feedbackTag = "manager_shift_offer_response_overtime_or_aca_exceeded";
								break;

							// These codes keep the generic message and tag and change only the
							// button to the outdated-request label.
							case 2410:
							case 2411:
							case 2412:
								spinnerText = R.string.request_outdated_button;
								break;

							default:
								break;
						}
						break;

					case HttpURLConnection.HTTP_BAD_REQUEST:
						switch ( appStatus )
						{
							case 2402:
								spinnerText = R.string.request_outdated_button;
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								break;
						}
						break;

					case HttpURLConnection.HTTP_NOT_FOUND:
						switch ( appStatus )
						{
							case 2401:
								spinnerText = R.string.request_outdated_button;
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								break;
						}
						break;

					// A 403 is handled the same way whatever the app code is.
					case HttpURLConnection.HTTP_FORBIDDEN:
						stringRes = R.string.no_permissions;
						spinnerText = R.string.refresh_me_data;
						feedbackTag = "manager_shift_offer_response_no_permissions";
						break;
				}
				break;

			default:
				break;
		}

		// Nothing is sent when no listener is attached or the status was OK.
		if ( this.offerResponseListener != null && stringRes != 0 )
			this.offerResponseListener.onFragmentItemUpdated( this , stringRes , spinnerText , feedbackTag );

	}

	/**
	 * Routes an approval result by its load state. The in-progress states notify
	 * onFragmentCreated. ERROR, and COMPLETE with a non-OK error type, go to showApproveError.
	 * Only COMPLETE with OK reports success, through onFragmentStateSaved with null. The app code
	 * that showApproveError matches on is the value of getRetryCount, and the HTTP status is
	 * getStatusCode.
	 */
	private void handleApproveResult( Result results )
	{
		switch ( results.getStatus( ) )
		{
			case IN_PROGRESS:
			case SERVER_LOAD_IN_PROGRESS:
				if ( this.offerResponseListener != null )
					this.offerResponseListener.onFragmentCreated( this );
				break;

			case ERROR:
				showApproveError( results.getErrorType( ) , results.getStatusCode( ) , results.getRetryCount( ) );
				break;

			case COMPLETE:
				switch ( results.getErrorType( ) )
				{
					case OK:
						if ( this.offerResponseListener != null )
							this.offerResponseListener.onFragmentStateSaved( this , null );
						break;

					default:
						showApproveError( results.getErrorType( ) , results.getStatusCode( ) , results.getRetryCount( ) );
						break;
				}
				break;

			// Any other load state is ignored.
			default:
				break;
		}
	}

	/**
	 * Creates only the DENY_LOADER_ID loader and passes its results to handleDenyResult.
	 */
	private final LoaderManager.LoaderCallbacks<Result> denyLoaderCallbacks = new LoaderManager.LoaderCallbacks<Result>( )
		{
			@Override
			public ShiftOfferAction onCreateLoader( int id , Bundle args )
			{
				switch ( id )
				{
					case DENY_LOADER_ID:
						return new ShiftOfferAction( getActivity( ) , args );

					default:
						return null;
				}
			}

			@Override
			public void onLoadFinished( Loader<Result> loader , Result data )
			{
				switch ( loader.getId( ) )
				{
					case DENY_LOADER_ID:
						if ( Log2.isLevelEnabled( Log.DEBUG ) )
							Log2.logTrace( this.getClass( ).getSimpleName( ) + "::mDenyRequestLoaderCallback::onLoadFinished" );

						handleDenyResult( data );
						break;

					default:
						break;
				}

			}

			@Override
			public void onLoaderReset( Loader<Result> loader )
			{
				if ( Log2.isLevelEnabled( Log.DEBUG ) )
					Log2.logTrace( this.getClass( ).getSimpleName( ) + "::mDenyRequestLoaderCallback::onLoaderReset" );

			}
		};

	/**
	 * Uses the same mapping scheme as showApproveError, but with the app codes returned on denial:
	 * 2302 means already approved, 2303 already denied, and 2301, 2304, 2306 and 2307 no longer
	 * valid. Each code is recognised only under its own HTTP status. For example, 404 with 2306
	 * gives the no-longer-valid message, but 404 with 2304 keeps the generic message and OK
	 * button.
	 */
	private void showDenyError( ResponseStatus status , int httpStatus , int appStatus )
	{
		int stringRes = R.string.generic_processing_request_message;
		int spinnerText = R.string.ok;
		String feedbackTag = "manager_shift_offer_response_generic_processing";

		switch ( status )
		{
			case OK:
				stringRes = 0;
				spinnerText = 0;
				feedbackTag = null;
				break;

			case NO_CONNECTIVITY:
				stringRes = R.string.error_not_connected;
				feedbackTag = "manager_shift_offer_response_not_connected";
				break;

			case HTTP_ERROR:
				if ( Log2.isLevelEnabled( Log.ERROR ) )
					Log2.logVerbose( ManagerShiftOfferResponseFragment.class.getSimpleName( ) + " - request failed - http(" + httpStatus + ") : appCode(" + appStatus + ")" );
				switch ( httpStatus )
				{
					case HttpURLConnection.HTTP_CONFLICT:
						switch ( appStatus )
						{
							case 2302:
								stringRes = R.string.manager_cannot_change_offer_because_already_approved;
								feedbackTag = "manager_shift_offer_response_already_approved";
								spinnerText = R.string.request_outdated_button;
								break;

							case 2303:
								stringRes = R.string.manager_cannot_change_offer_because_already_denied;
								feedbackTag = "manager_shift_offer_response_already_denied";
								spinnerText = R.string.request_outdated_button;
								break;

							case 2304:
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								spinnerText = R.string.request_outdated_button;
								break;

							case 2307:
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								spinnerText = R.string.request_outdated_button;
								break;
						}
						break;

					case HttpURLConnection.HTTP_BAD_REQUEST:
						switch ( appStatus )
						{
							case 2301:
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								spinnerText = R.string.request_outdated_button;
								break;
						}
						break;

					case HttpURLConnection.HTTP_NOT_FOUND:
						switch ( appStatus )
						{
							case 2306:
								stringRes = R.string.manager_offer_not_valid_anymore;
								feedbackTag = "manager_shift_offer_response_no_longer_valid";
								spinnerText = R.string.request_outdated_button;
								break;
						}
						break;

					case HttpURLConnection.HTTP_FORBIDDEN:
						stringRes = R.string.no_permissions;
						spinnerText = R.string.refresh_me_data;
						feedbackTag = "manager_shift_offer_response_no_permissions";
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
		if ( this.offerResponseListener != null && stringRes != 0 )
			this.offerResponseListener.onFragmentItemUpdated( this , stringRes , spinnerText , feedbackTag );

	}

	/**
	 * Works like handleApproveResult, except for one case: a COMPLETE result with OK whose app
	 * code is 2303 is shown as already denied, with the outdated button, instead of as a success.
	 */
	private void handleDenyResult( Result results )
	{
		switch ( results.getStatus( ) )
		{
			case IN_PROGRESS:
			case SERVER_LOAD_IN_PROGRESS:
				if ( this.offerResponseListener != null )
					this.offerResponseListener.onFragmentCreated( this );
				break;

			case ERROR:
				showDenyError( results.getErrorType( ) , results.getStatusCode( ) , results.getRetryCount( ) );
				break;

			case COMPLETE:
				switch ( results.getErrorType( ) )
				{
					case OK:
						if ( this.offerResponseListener != null )
						{
							if ( results.getRetryCount( ) == 2303 ) // already denied
								this.offerResponseListener.onFragmentItemUpdated( this ,
										R.string.manager_cannot_change_offer_because_already_denied ,
										R.string.request_outdated_button ,
										"manager_shift_offer_response_already_denied" );
							else
								this.offerResponseListener.onFragmentStateSaved( this , null );
						}
						break;

					default:
						showDenyError( results.getErrorType( ) , results.getStatusCode( ) , results.getRetryCount( ) );
						break;
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Receives the presenter's results for the offer load. A failure goes to showError, fresh data
	 * goes through applyOfferRequest, a removal reports whether a server load is still running,
	 * and clear does nothing.
	 */
	private final ListEditListener<ShiftOfferResult> offerLoadCallbacks = new ListEditListener<ShiftOfferResult>( )
		{
			@Override
			public void updateItem( final ShiftOfferResult item )
			{
				ManagerShiftOfferResponseFragment.this.showError( item , ManagerShiftOfferResponseFragment.this.feedbackListener );
			}

			@Override
			public void addItem( final ShiftOfferResult item )
			{
				// applyOfferRequest recomputes the index only for open offers, so this reset stops
				// a stale index from outliving a closed offer or a null result.
				ManagerShiftOfferResponseFragment.this.offerIndex = -1;
				boolean stopRequest = ManagerShiftOfferResponseFragment.this.applyOfferRequest( item.getOffer( ) , item.getResponses( ) , item.getSource( ) );

				// The host hears that data loaded only when the offer is still usable.
				if ( ManagerShiftOfferResponseFragment.this.feedbackListener != null && !stopRequest )
					ManagerShiftOfferResponseFragment.this.feedbackListener.onFragmentDataLoaded( ManagerShiftOfferResponseFragment.this , item.getSource( ) );
			}

			@Override
			public void removeItem( final ShiftOfferResult item )
			{
				if ( ManagerShiftOfferResponseFragment.this.feedbackListener != null )
					ManagerShiftOfferResponseFragment.this.feedbackListener.onFragmentVisibilityChanged( ManagerShiftOfferResponseFragment.this , item.getStatus( ) == LoadState.SERVER_LOAD_IN_PROGRESS );
			}

			@Override
			public void clear( )
			{
			}
		};

	/**
	 * Stores the offer and responses and returns true when the screen should stop showing them. A
	 * null offer returns true at once and changes nothing. A closed offer, or an open one with no
	 * response matching offerId, stops the request. In that case the host is told the offer is no
	 * longer valid, but only if the request is active or the inherited isTablet flag is false. A
	 * FOREGROUND_ACTION refresh never stops and never reports. Whenever the result is false, the
	 * details are redrawn.
	 */
	private boolean applyOfferRequest( ShiftOffer offerRequest , List<ShiftOfferResponse> offers , RefreshTrigger refreshTrigger )
	{
		if ( offerRequest == null )
			return true;

		boolean stopRequest = true;

		this.offerRequest = offerRequest;
		this.offers = offers;

		ShiftOfferStatus offerStatus = this.offerRequest.getStatus( );
		if ( offerStatus == ShiftOfferStatus.OPEN )
		{
			this.offerIndex = -1;
			if ( this.offers != null && !this.offers.isEmpty( ) )
			{
				for ( int i = 0; i < this.offers.size( ); i++ )
				{
					// offerId must be non-null here, because compareToIgnoreCase throws on null;
					// the match ignores case.
					if ( this.offers.get( i ).getSelectorId( ).compareToIgnoreCase( this.offerId ) == 0 )
					{
						this.offerIndex = i;
						break;
					}
				}
			}

			if ( this.offerIndex == -1 )
			{
				// For example, a timer refresh with no match reports no-longer-valid with the
				// back-one-step button, while a FOREGROUND_ACTION refresh with no match returns
				// false and still shows the offer.
				if ( refreshTrigger != RefreshTrigger.FOREGROUND_ACTION )
				{
					if ( this.feedbackListener != null && ( this.requestActive || !this.isTablet ) )
						this.feedbackListener.onFragmentRequestSent( this , R.string.manager_offer_not_valid_anymore ,
								R.string.ok_failure_back_one_step , "manager_shift_offer_response_no_longer_valid" );
				}
				else
					stopRequest = false;
			}
			else
			{
				// An expired open offer on an EXPIRE refresh sends a phone back to phase one; on a
				// tablet phaseOneActive becomes false.
				if ( refreshTrigger == RefreshTrigger.EXPIRE && this.offerRequest.expired )
					this.phaseOneActive = !this.inflatedOnTablet;
				stopRequest = false;
			}
		}
		else
		{
			if ( refreshTrigger != RefreshTrigger.FOREGROUND_ACTION )
			{
				if ( this.feedbackListener != null && ( this.requestActive || !this.isTablet ) )
					this.feedbackListener.onFragmentRequestSent( this , R.string.manager_offer_not_valid_anymore ,
							this.autoRequest ? R.string.ok_failure : R.string.ok_failure_back_one_step , "manager_shift_offer_response_no_longer_valid" );
			}
			else
				stopRequest = false;

		}

		if ( !stopRequest )
			showOfferDetails( );

		return stopRequest;

	}

	/**
	 * Turns a failed offer load into a message, a button and a tag for onFragmentRequestSent, and
	 * never reports FOREGROUND_ACTION loads. A 403 asks for a permission refresh. A 404 or 409
	 * means the offer is no longer valid: timer, push and prune triggers get the no-action button,
	 * and any other trigger gets the failure button. Other errors keep the generic message with
	 * the no-action button, and OK sends nothing.
	 */
	@Override
	protected void showError( Result resultSet , FragmentCallbacks callbacks )
	{
		if ( resultSet.getSource( ) == RefreshTrigger.FOREGROUND_ACTION )
			return;

		int spinnerStringValue = 0;
		int dataProcessResult = R.string.generic_processing_request_message;
		String tags = "manager_shift_offer_response_generic_processing";

		switch ( resultSet.getErrorType( ) )
		{
			case OK:
				dataProcessResult = 0;
				tags = null;
				break;

			case HTTP_ERROR:
				switch ( resultSet.getStatusCode( ) ) //http
				{
					case HttpURLConnection.HTTP_FORBIDDEN:
						dataProcessResult = R.string.no_permissions;
						spinnerStringValue = R.string.refresh_me_data;
						tags = "manger_shift_offer_response_no_permissions";
						break;

					case HttpURLConnection.HTTP_NOT_FOUND:
					case HttpURLConnection.HTTP_CONFLICT:
						dataProcessResult = R.string.manager_offer_not_valid_anymore;
						if ( resultSet.getSource( ) == RefreshTrigger.REFRESH_TIMER || resultSet.getSource( ) == RefreshTrigger.PUSH || resultSet.getSource( ) == RefreshTrigger.PRUNE )
						{
							spinnerStringValue = R.string.ok_no_action;
							tags = "manager_shift_offer_response_no_longer_valid";
						}
						else
						{
							spinnerStringValue = R.string.ok_failure;
							tags = "manager_shift_offer_response_no_longer_valid";
						}
						break;
					default:
						spinnerStringValue = R.string.ok_no_action;
						break;
				}
				break;
			default:
				spinnerStringValue = R.string.ok_no_action;
				break;
		}
		if ( callbacks != null && dataProcessResult != 0 )
			callbacks.onFragmentRequestSent( this , dataProcessResult , spinnerStringValue , tags );

	}

	// Starts listening for offer results when active, otherwise releases the requester.
	public void setRequestActive( boolean active , boolean stop , boolean clearState )
	{
		// A requester is created or re-bound only when autoRequest is set.
		this.requestActive = active;

		// The stop and clearState arguments matter only when deactivating.
		if ( active )
		{
			if ( this.autoRequest )
			{
				// An existing presenter is kept and only re-bound to the callbacks.
				if ( this.offerRequester == null )
					this.offerRequester = new ProgressPresenter( this , this.offerLoadCallbacks , REQUEST_LOADER_ID );
				else
					this.offerRequester.setListener( this.offerLoadCallbacks );

			}
		}
		else
			this.releaseRequester( stop , clearState );

	}

	public String getOfferId( )
	{
		return this.offerId;
	}

	/**
	 * A tablet always counts as being in the second phase, because both phases are combined there;
	 * a phone counts once phaseOneActive is false.
	 */
	public boolean isSecondPhase( )
	{
		return this.inflatedOnTablet || !this.phaseOneActive;
	}

	/**
	 * True only on a phone that is in phase two after the approve button was pressed.
	 */
	public boolean isPhaseTwoApprove( )
	{
		return !this.inflatedOnTablet && !this.phaseOneActive && this.approveMode;
	}

	/**
	 * Every condition must hold: an open, unexpired offer, the EditShiftOffers permission, and a
	 * selected response whose recipient accepted and which awaits approval. The offerIndex check
	 * comes before offers.get, so with no selection the expression ends early instead of indexing
	 * with -1.
	 */
	public boolean canEditOffer( )
	{
		return this.offerRequest != null
				&& this.offerRequest.getStatus( ) == ShiftOfferStatus.OPEN
				&& UserContextManager.getManagerContext( ).hasPermission( EmployeePermission.EditShiftOffers )
				&& this.offerIndex != -1
				&& this.offers.get( this.offerIndex ).getStatus( ) == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL
				&& !this.offerRequest.expired;

	}

	/**
	 * Does nothing until the fragment is attached and requestId is known. It creates the presenter
	 * on demand, even when autoRequest is off, and passes instantFail on to load.
	 */
	public void refreshOfferRequest( boolean instantFail )
	{
		if ( getActivity( ) != null && this.requestId != null )
		{
			if ( this.offerRequester == null )
				this.offerRequester = new ProgressPresenter( this , this.offerLoadCallbacks , REQUEST_LOADER_ID );

			this.offerRequester.load( this.requestId , instantFail );
		}
	}

	/**
	 * Sends an approval with true as the fourth builder argument, where submitResponse passes
	 * false. It does not make the index, comment-validation or limit checks that submitResponse
	 * makes.
	 */
	public void submitApproval( )
	{
		this.detailsFragment.hideCommentKeyboard( );

		Bundle args = OvertimeOverrideShiftOfferAction.buildOvertimeOverrideArguments( this.requestId ,
				this.offerId , this.detailsFragment.getCommentText( ) , true , true );
		getLoaderManager( ).restartLoader( APPROVE_LOADER_ID , args , this.approveLoaderCallbacks );
	}

	/**
	 * Passes the offer to the details fragment even when it is null. Only for a non-null offer
	 * does it redraw the current phase without toggling it, and show this fragment's view when
	 * autoRequest is set.
	 */
	public void showOfferDetails( )
	{
		if ( this.detailsFragment != null )
			this.detailsFragment.showShift( this.offerRequest );

		if ( this.offerRequest != null )
		{
			showDetailsPhase( false );
			if ( this.autoRequest && getView( ) != null )
				getView( ).setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Needs a valid offerIndex and a comment that passes validation; an invalid comment sends a
	 * prompt quoting the maximum character count. A denial restarts the deny loader directly. An
	 * approval first checks the new weekly total against the response's ACA and overtime limits.
	 */
	public void submitResponse( )
	{
		if ( this.offerIndex != -1 && this.offers.size( ) > this.offerIndex )
		{
			if ( this.detailsFragment.getCommentValidationState( ) == CommentView.ValidationResult.OK )
			{
				LoaderManager loaderManager = getLoaderManager( );
				if ( this.approveMode )
				{
					ShiftOfferResponse respose = this.offers.get( this.offerIndex );
					// The total is the response's scheduled minutes plus the length of the offered
					// shift. For example, 2300 plus a 480-minute shift gives 2780. With an ACA
					// limit of 3000 and an overtime limit of 2400, only the overtime limit is
					// exceeded, so the overtime warning is prompted.
					int shiftDuration = respose.getScheduledMinutes( )
							+ DateHelper.minutesBetween( this.offerRequest.getShiftStart( ) , this.offerRequest.getShiftEnd( ) , this.offerRequest.getTimeZone( ) );

					// Both limits are inclusive: a total equal to a limit is sent without a
					// prompt.
					if ( shiftDuration <= respose.acaLimit && shiftDuration <= respose.overtimeLimit )
					{
						if ( this.offerResponseListener != null )
							this.offerResponseListener.onFragmentResumed( this );
						this.detailsFragment.hideCommentKeyboard( );
						Bundle args = OvertimeOverrideShiftOfferAction.buildOvertimeOverrideArguments( this.requestId ,
								this.offerId , this.detailsFragment.getCommentText( ) , false , true );
						loaderManager.restartLoader( APPROVE_LOADER_ID , args , this.approveLoaderCallbacks );
					}
					else
					{
						if ( this.offerResponseListener != null )
						{
							int promptStringRes;
							// Exceeding both limits picks the combined warning, exceeding only the
							// ACA limit picks the ACA warning, and anything else reaching here
							// picks the overtime warning.
							if ( shiftDuration > respose.acaLimit )
							{
								if ( shiftDuration > respose.overtimeLimit )
									promptStringRes = R.string.approve_aca_and_overtime_warning_text;
								else
									promptStringRes = R.string.approve_aca_warning_text;
							}
							else
								promptStringRes = R.string.approve_overtime_warning_text;

							// The prompt is filled with the employee's formatted name and the
							// total as hours, and the host gets approve and don't-approve labels;
							// nothing is submitted here.
							this.offerResponseListener.onFragmentItemSelected( this , this.getString( promptStringRes ,
											TextUtils2.formatPersonName( respose.getFirstName( ) , respose.getLastName( ) ) , DateHelper.formatHoursCounter( PmApplication.getInstance( ).getResources( ) , shiftDuration ) ) ,
									R.string.approve_overtime_button , R.string.don_t_approve_overtime_button , "message_manager_shift_offer_response_approve_overtime" );
						}
					}
				}
				else
				{
					if ( this.offerResponseListener != null )
						this.offerResponseListener.onFragmentResumed( this );
					this.detailsFragment.hideCommentKeyboard( );
					Bundle args = ShiftOfferResponseAction.buildArguments( this.requestId , this.offerId , this.detailsFragment.getCommentText( ) );
					loaderManager.restartLoader( DENY_LOADER_ID , args , this.denyLoaderCallbacks );
				}
			}
			else
			{
				if ( this.offerResponseListener != null )
					this.offerResponseListener.onFragmentPromptAnswered( ManagerShiftOfferResponseFragment.this , R.string.shift_offer ,
							String.format( getString( R.string.note_too_long ) , this.detailsFragment.getCommentView( ).getMaxCharactersCount( ) ) , "manager_shift_offer_response_note_too_long" );
			}
		}
	}

	/**
	 * Restores the four ids and the avatar flags. Unlike onInflate, it ignores any saved phase and
	 * approve flags and always returns to the starting phase; detailsFragment must already exist.
	 */
	public void restoreState( Bundle savedState )
	{
		if ( savedState != null )
		{
			this.offererId = savedState.getString( "id" );
			this.employeeId = savedState.getString( "id_2" );
			this.requestId = savedState.getString( "request_id" );
			this.offerId = savedState.getString( "request_id_2" );

			this.detailsFragment.setOffererAvatar( this.offererId , savedState.getBoolean( "has_avatar" , false ) , false );
			this.detailsFragment.setTakerAvatar( this.employeeId , savedState.getBoolean( "has_avatar_2" , false ) , true );

			this.phaseOneActive = !this.inflatedOnTablet; // force phase 1 for phones
			this.approveMode = false;
		}
	}

	/**
	 * Takes in a new offer, updates the avatars, returns to the starting phase with approve off,
	 * and then applies the offer and responses. A null offer is ignored entirely. A takerId or
	 * offerId argument replaces the stored value only when it is non-null.
	 */
	public void setOffer( ShiftOffer offer , List<ShiftOfferResponse> responses ,
			String takerId , String offerId , boolean takerHasAvatar , RefreshTrigger refreshTrigger )
	{
		if ( offer != null )
		{
			// default to the first response when no taker is known yet
			if ( takerId == null && this.employeeId == null && responses != null && !responses.isEmpty( ) )
			{
				// For example, with no taker known and responses [A, B], A's person, selector id
				// and photo flag are used and offerIndex starts at 0. For an open offer,
				// applyOfferRequest then recomputes the index.
				takerId = responses.get( 0 ).personId;
				offerId = responses.get( 0 ).getSelectorId( );
				takerHasAvatar = responses.get( 0 ).isHasPhoto( );

				this.offerIndex = 0;
			}

			this.offererId = offer.personId;
			if ( takerId != null )
				this.employeeId = takerId;

			this.requestId = offer.getSelectorId( );
			if ( offerId != null )
				this.offerId = offerId;

			this.detailsFragment.setOffererAvatar( this.offererId , offer.hasPhoto( ) , false );
			if ( takerId != null )
				this.detailsFragment.setTakerAvatar( this.employeeId , takerHasAvatar , true );

			this.phaseOneActive = !this.inflatedOnTablet; // force phase 1 for phones
			this.approveMode = false;

			applyOfferRequest( offer , responses , refreshTrigger );
		}
	}

	/**
	 * Switches the selected response against the offer and responses already loaded, overwriting
	 * both ids even with null. If no offer is loaded yet, applyOfferRequest returns at once.
	 */
	public void updateOfferIds( String takerId , String offerId , boolean takerHasAvatar , RefreshTrigger refreshTrigger )
	{
		this.employeeId = takerId;
		this.offerId = offerId;

		this.detailsFragment.setTakerAvatar( takerId , takerHasAvatar , true );

		applyOfferRequest( offerRequest , offers , refreshTrigger );
	}

	@Override
	public void onAttach( Context activity )
	{
		try
		{
			this.feedbackListener = (FragmentCallbacks)activity;
		}
		catch (ClassCastException cce)
		{
			throw new ClassCastException(activity.getClass().getSimpleName()
											 + " must implement "
											 + FragmentCallbacks.class.getSimpleName());
		}

		try
		{
			this.offerResponseListener = (FragmentLifecycleListener)activity;
		}
		catch (ClassCastException cce)
		{
			throw new ClassCastException(activity.getClass().getSimpleName()
											 + " must implement "
                                             + FragmentLifecycleListener.class.getSimpleName());
		}

		super.onAttach( activity );
	}

	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup group , Bundle savedState )
	{
		return inflater.inflate( R.layout.manager_shift_offer_response_fragment , group , false );
	}

	@Override
	public void onDestroy( )
	{
		this.releaseRequester( true , false );
		super.onDestroy( );
	}

	@Override
	public void onInflate( Context context , AttributeSet attrs , Bundle savedState )
	{
		if ( attrs != null )
		{
			TypedArray arrayAttrs = context.obtainStyledAttributes( attrs , AppStyleables.FragmentArguments );
			this.autoRequest = arrayAttrs.getBoolean( 2 , true );
			arrayAttrs.recycle( );
		}
		this.inflatedOnTablet = PmApplication.getInstance( ).getResources( ).getBoolean( R.bool.isTablet );

		if ( savedState != null )
		{
			this.requestId = savedState.getString( "request_id" );
			this.offerId = savedState.getString( "request_id_2" );
			this.offererId = savedState.getString( "id" );
			this.employeeId = savedState.getString( "id_2" );
			this.phaseOneActive = savedState.getBoolean( "is_phase_one" );
			this.approveMode = savedState.getBoolean( "is_approve" );
		}
		else
		{
			this.phaseOneActive = !this.inflatedOnTablet; // force phase 1 for phones
			this.approveMode = false;
		}

		super.onInflate( context , attrs , savedState );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		outState.putString( "request_id" , this.requestId );
		outState.putString( "request_id_2" , this.offerId );
		outState.putString( "id" , this.offererId );
		outState.putString( "id_2" , this.employeeId );
		outState.putBoolean( "is_phase_one" , this.phaseOneActive );
		outState.putBoolean( "is_approve" , this.approveMode );

		super.onSaveInstanceState( outState );
	}

	@Override
	public void onViewCreated( View view , Bundle savedState )
	{

		super.onViewCreated( view , savedState );

		if ( this.detailsFragment == null )
			this.detailsFragment = (ManagerShiftDetailsFragment)getChildFragmentManager( ).findFragmentById( R.id.manager_shift_details_fragment_from_response );

		this.detailsFragment.getNegativeButton( ).setOnClickListener( new View.OnClickListener( )
			{
				@Override
				public void onClick( View v )
				{
					approveMode = false;
					if ( inflatedOnTablet )
						submitResponse( );
					else
						showDetailsPhase( true );
				}
			} );

		this.detailsFragment.getPositiveButton( ).setOnClickListener( new View.OnClickListener( )
			{
				@Override
				public void onClick( View v )
				{
					approveMode = true;
					if ( inflatedOnTablet )
						submitResponse( );
					else
						showDetailsPhase( true );

				}
			} );
	}

	/**
	 * Redraws the details for the current phase. A button click toggles phaseOneActive on phones,
	 * so one click moves to phase two and another returns to phase one. Tablets never toggle and
	 * always use the combined view.
	 */
	private void showDetailsPhase( boolean buttonClicked )
	{
		if ( buttonClicked )
		{
			if ( !this.inflatedOnTablet )
				this.phaseOneActive = !this.phaseOneActive;
		}

		boolean editOffer = this.canEditOffer( );

		// pick the details layout for the device type and current phase
		ManagerShiftDetailsFragment.ViewMode shiftMode = this.inflatedOnTablet ?   ManagerShiftDetailsFragment.ViewMode.ShiftOfferResponseCombinedPhases :
				this.phaseOneActive ?   ManagerShiftDetailsFragment.ViewMode.ShiftOfferResponsePhase1 :
						approveMode ?   ManagerShiftDetailsFragment.ViewMode.ShiftOfferResponsePhase2Approve :
								ManagerShiftDetailsFragment.ViewMode.ShiftOfferResponsePhase2Deny;

		// Null is passed as the response when nothing is selected, so get(-1) is never called.
		this.detailsFragment.showShiftWithOffer( this.offerRequest ,
				this.offerIndex != -1 ? this.offers.get( this.offerIndex ) : null , shiftMode , editOffer );

		// The host is notified after every redraw.
		if ( this.feedbackListener != null )
			this.feedbackListener.onFragmentStarted( this );
	}
}
