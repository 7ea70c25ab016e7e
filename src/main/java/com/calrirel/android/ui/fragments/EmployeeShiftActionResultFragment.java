/*
 * Shows the outcome of a shift-offer action. An AvailabilityController loads the offer detail, and
 * its ListEditListener stores the offer and manager note and calls bindViews, which picks an image
 * and texts by actionResultType. loadFromArguments sets the id, type and multi-location flag and
 * starts the load. addItem binds and reports the data as loaded, updateItem reports an error, and
 * removeItem reports load progress to the host activity, which must implement FragmentCallbacks.
 * The instance is retained, and autoLoad, read from layout attributes, decides whether the
 * callback stays attached after the first delivery and is reattached when the view is shown.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.data.shiftoffer.ShiftOfferDetail;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.AvailabilityController;
import com.calrirel.android.ui.widgets.SpannableTextView;

/**
 * A fragment that shows the detailed result state of a shift offer.
 */
public class EmployeeShiftActionResultFragment extends ShiftDetailsBaseFragment {

	/**
	 * Kept while the view is hidden so it can be reused. It is released and set to null only when
	 * the fragment is destroyed.
	 */
	private AvailabilityController pendingRequest;
	private FragmentCallbacks listener;

	private ShiftOffer shift;
	private String comment;
	private String requestId;
	/**
	 * Selects one of four cases in bindViews, 0 to 3. It must also be non-zero for the manager
	 * comment to show, so type 0 never shows a comment.
	 */
	private int actionResultType;
	/**
	 * Stays false unless onInflate reads layout attributes, where a missing value defaults to
	 * true.
	 */
	private boolean autoLoad;
	private boolean multipleLocations;

	/**
	 * Clears only shift and requestId. The comment, type and flags remain.
	 */
	private void clearState() {
		shift = null;
		requestId = null;
	}

	/**
	 * With forDestroy false the controller is released but kept, so setResultVisible or
	 * loadFromArguments can reattach it.
	 */
	private void cancelRequest(boolean forDestroy) {
		if (pendingRequest != null){
			pendingRequest.release(forDestroy);
			if (forDestroy){
				pendingRequest = null;
			}
		}
		clearState();
	}

	private final ListEditListener<ShiftOfferDetail> requestCallback =
	   new ListEditListener<ShiftOfferDetail>() {

		   @Override
		   public void clear() {
			   // n/a
		   }

		   @Override
		   public void updateItem(ShiftOfferDetail item) {
			   // When autoLoad is false, the callback detaches itself after the first
			   // delivery, so later results do not reach this fragment.
			   if (!autoLoad && pendingRequest != null) {
				   pendingRequest.setListener(null);
			   }
			   showError(item, listener);
		   }

		   // The comment becomes empty when there is no response. Views are bound before the
		   // listener is told the data loaded.
		   @Override
		   public void addItem(ShiftOfferDetail item) {
			   shift = item.offer;
			   comment = item.response != null?
			      TextUtils2.nullToEmpty(item.response.managerNote) :
			      "";
			   bindViews();
			   if (!autoLoad && pendingRequest != null) {
				   pendingRequest.setListener(null);
			   }
			   if (listener != null) {
				   listener.onFragmentDataLoaded(EmployeeShiftActionResultFragment.this, item.getSource());
			   }
		   }

		   // Used as a progress signal: the listener gets true while a server load is in progress.
		   @Override
		   public void removeItem(ShiftOfferDetail item) {
			   if (listener != null) {
				   listener.onFragmentVisibilityChanged(EmployeeShiftActionResultFragment.this,
				      item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
			   }
		   }
	   };

	/**
	 * Does nothing without a view. onStart calls it again, so data that arrived before the view
	 * existed is bound once it does.
	 */
	private void bindViews() {
		View contentArea = getView();
		if (contentArea == null) {
			return;
		}
		if (actionResultType!=0 && comment!= null && !comment.isEmpty()) {
			//show manager's comment, if present
			((TextView) contentArea.findViewById(R.id.action_result_comment_header)).setText(getString(R.string.manager_comment));
			((TextView) contentArea.findViewById(R.id.action_result_comment_text)).setText(comment);
			contentArea.findViewById(R.id.action_result_comment_header).setVisibility(View.VISIBLE);
			contentArea.findViewById(R.id.action_result_comment_text).setVisibility(View.VISIBLE);

		} else {
			//hide manager's comment
			contentArea.findViewById(R.id.action_result_comment_header).setVisibility(View.GONE);
			contentArea.findViewById(R.id.action_result_comment_text).setVisibility(View.GONE);
		}

		TextView infoHeader = (TextView) contentArea.findViewById(R.id.action_result_info_area_header);
		TextView infoText1 = (TextView) contentArea.findViewById(R.id.action_result_info_area_text1);
		SpannableTextView shiftText = (SpannableTextView) contentArea.findViewById(R.id.action_result_info_area_text2);
		buildShiftText(shiftText, shift, multipleLocations);
		TextView infoText3 = (TextView) contentArea.findViewById(R.id.action_result_info_area_text3);

		// A type outside 0 to 3 leaves the image and texts as they were.
		switch (actionResultType) {
			case 0:
				// requester: accepted
				((ImageView)contentArea.findViewById(R.id.action_result_image)).setImageResource(R.drawable.shift_offer_approved_accepted);
				infoHeader.setText(R.string.shift_action_result_requester_accepted_header);
				infoText1.setText(R.string.shift_action_result_requester_accepted_text1);
				infoText3.setText(R.string.shift_action_result_requester_accepted_text2);
				infoText3.setVisibility(View.VISIBLE);
				break;
			case 1:
				// candidate: accepted
				((ImageView)contentArea.findViewById(R.id.action_result_image)).setImageResource(R.drawable.shift_offer_approved_accepted);
				infoHeader.setText(R.string.shift_action_result_candidate_accepted_header);
				infoText1.setText(R.string.shift_action_result_candidate_accepted_text1);
				infoText3.setText(R.string.shift_action_result_candidate_accepted_text2);
				infoText3.setVisibility(View.VISIBLE);
				break;
			case 2:
				// requester: denied
				((ImageView)contentArea.findViewById(R.id.action_result_image)).setImageResource(R.drawable.shift_offer_denied_declined);
				infoHeader.setText(R.string.action_result_requester_denied_header);
				infoText1.setText(R.string.shift_action_result_requester_denied_text);
				infoText3.setText(R.string.empty_string);
				infoText3.setVisibility(View.GONE);
				break;
			case 3:
				// candidate: denied
				((ImageView)contentArea.findViewById(R.id.action_result_image)).setImageResource(R.drawable.shift_offer_denied_declined);
				infoHeader.setText(R.string.shift_action_result_candidate_denied_header);
				infoText1.setText(R.string.shift_action_result_candidate_denied_text);
				infoText3.setText(R.string.empty_string);
				infoText3.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Shows or hides the result view; hiding it also cancels the pending request.
	 */
	public void setResultVisible(boolean visible, boolean forDestroy) {
		// When hidden, the request is cancelled and shift and requestId are cleared.
		if (visible) {
			// With autoLoad, showing the view again rebuilds the controller or reattaches
			// the callback that hiding may have removed.
			if (autoLoad){
				if (pendingRequest == null){
					pendingRequest = new AvailabilityController(this, requestCallback);
				} else {
					pendingRequest.setListener(requestCallback);
				}
			}
			if (getView() != null) {
				getView().findViewById(R.id.employee_action_result_fragment).setVisibility(View.VISIBLE);
			}
		} else {
			if (getView() != null) {
				getView().findViewById(R.id.employee_action_result_fragment).setVisibility(View.GONE);
			}
			cancelRequest(forDestroy);
		}
	}

	/**
	 * Without an activity, only the fields are stored and no load starts. A controller whose
	 * callback was detached, as happens when autoLoad is false, gets the callback back before
	 * loading.
	 */
	public void loadFromArguments(Bundle args) {
		if (args != null){
			requestId = args.getString("id");
			actionResultType = args.getInt("action_result_type");
			multipleLocations = args.getBoolean("multiple_locations");
			if (getActivity() != null){
				if (pendingRequest == null){
					pendingRequest = new AvailabilityController(this, requestCallback);
				} else if (!pendingRequest.hasListener()){
					pendingRequest.setListener(requestCallback);
				}
				pendingRequest.loadAvailability(requestId, !isTablet);
			}
		}
	}

	@Override
	public void onAttach(Context activity) {
		try {
			// The host activity must implement FragmentCallbacks. Otherwise the cast fails, and
			// the rethrown exception names the activity class.
			listener = (FragmentCallbacks)activity;
		} catch (ClassCastException cce){
			throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + FragmentCallbacks.class);
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A retained instance keeps its fields and controller across configuration changes, so
		// onDestroy, and with it the final release, runs only on real destruction.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Log2.isLevelEnabled(Log.DEBUG)){
			Log2.logTrace(EmployeeShiftActionResultFragment.class.getSimpleName() + " - onCreateView");
		}
		return inflater.inflate(R.layout.employee_shift_action_result_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		cancelRequest(true);
		super.onDestroy();
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		if (attrs != null){
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
			// Index 2 of the FragmentArguments styleable, defaulting to true when the attribute is
			// absent.
			autoLoad = styledAttrs.getBoolean(2, true);
			styledAttrs.recycle();
		}
		super.onInflate(context, attrs, savedInstanceState);
	}

	@Override
	public void onPause() {
		if (pendingRequest != null){
			// The controller is invalidated on every pause, without being released.
			pendingRequest.invalidate();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		bindViews();
		super.onStart();
	}
}
