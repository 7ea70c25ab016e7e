/*
 * Drives a two-step shift action screen, either offering or accepting a shift. The offer step
 * shows the description, a footer warning, a comment box and a send action. showConfirmation then
 * switches onConfirmation and rebinds the same layout as the confirmation step. On tablets the
 * action is the in-layout button, whose click goes to this fragment. On phones it is a menu item
 * with id button2, enabled according to menuItemEnabled. The notes and the step flag are written
 * to the saved state, and only the notes are read back, in onCreateView.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.ui.widgets.CommentView;
import com.calrirel.android.ui.widgets.TextSectionLayout;

public abstract class ShiftActionFragment extends ShiftDetailsBaseFragment
				implements View.OnClickListener, DataCallback<Result> {
	/**
	 * These string resource IDs are read by bindDetailsLayout, so they need values before
	 * onCreateView runs.
	 */
	protected int offerHeaderRes, offerTextRes, confirmHeaderRes, confirmTextRes;
	/**
	 * False means the offer step and true means the confirmation step. Binding, the menu and
	 * isOfferPending all branch on it.
	 */
	protected boolean onConfirmation;
	protected Button actionButton;
	protected enum ShiftActionType {
		OFFER_SHIFT,
		ACCEPT_SHIFT
	}
	protected ShiftActionType actionType;
	/**
	 * This is the enabled state for the phone menu item. Both onCreateOptionsMenu and
	 * onPrepareOptionsMenu apply it.
	 */
	private boolean menuItemEnabled = true;
	protected boolean useLoaderAfter = true;
	protected CommentView commentView = null;
	
	
	/**
	 * This holds the layout's original left padding. The confirmation step indents with it, and
	 * the offer step resets padding to zero.
	 */
	private int columnPaddingLeft = 0;
	
	protected abstract void onSendRequest();
	
	/**
	 * The layout is rebound from onConfirmation on creation and again by showConfirmation. Every
	 * visibility and padding is set in both branches, so a repeated bind leaves no state from the
	 * other step.
	 */
	private void bindDetailsLayout(View fragmentView) {
		//fill in static details
		final View detailsLayout = fragmentView.findViewById(R.id.shift_details_layout);
		//set status image
		((ImageView) detailsLayout.findViewById(R.id.action_description_status_image)).
				setImageResource(onConfirmation ? R.drawable.shift_offer_pending : R.drawable.shift_plain);
		detailsLayout.findViewById(R.id.action_description_status_image).
				setVisibility(View.VISIBLE);
		//set the action description
		final TextSectionLayout detailsTextSection = (TextSectionLayout) detailsLayout.findViewById(R.id.action_description_text_blob);
		//all the column padding must be set in here
		if(onConfirmation) {
			detailsTextSection.setPadding(columnPaddingLeft, 0, 0, 0);
		} else {
			detailsTextSection.setPadding(0, 0, 0, 0);
		}

		if(onConfirmation) {
			detailsTextSection.setHeaderText(confirmHeaderRes);
			detailsTextSection.setText1(confirmTextRes);
		} else {
			detailsTextSection.setHeaderText(offerHeaderRes);
			detailsTextSection.setText1(offerTextRes);
		}
		detailsLayout.findViewById(R.id.action_description_row).
				setVisibility(View.VISIBLE);
		//hide offerers note
		detailsLayout.findViewById(R.id.offerer_notes_row).
			setVisibility(View.GONE);
		//hide the shift status image
		detailsLayout.findViewById(R.id.shift_details_status_image).
			setVisibility(View.INVISIBLE);
		//adjust column padding
		if(onConfirmation) {
			detailsLayout.findViewById(R.id.shift_details_row_column2).
				setPadding(columnPaddingLeft, 0, 0, 0);
		} else {
			detailsLayout.findViewById(R.id.shift_details_row_column2).
				setPadding(0, 0, 0, 0);
		}
		//setup button
		actionButton = (Button)detailsLayout.findViewById(R.id.shift_details_button);
		// Tablets show and wire the in-layout button. Phones hide that row and use the menu item
		// instead.
		if(isTablet) {
			if(onConfirmation)
				actionButton.setText(R.string.ok);
			else
				actionButton.setText(R.string.send_request);
			
			detailsLayout.findViewById(R.id.shift_details_buttons_row).
				setVisibility(View.VISIBLE);
			
			actionButton.setOnClickListener(this);
		} else {
			detailsLayout.findViewById(R.id.shift_details_buttons_row).
				setVisibility(View.GONE);
		}
		
			
		
		// Confirmation hides the footer warning and action rows. The offer step picks the warning
		// text by actionType.
		if(onConfirmation) {
			detailsLayout.findViewById(R.id.shift_action_footprint_row).setVisibility(View.GONE);
			detailsLayout.findViewById(R.id.shift_action_row).setVisibility(View.GONE);
		} else {
			//set the action footprint
			TextView footprint = (TextView)detailsLayout.findViewById(R.id.action_footprint);
			footprint.setText(actionType == ShiftActionType.ACCEPT_SHIFT?
							R.string.shift_accept_footer_warning:
							R.string.offer_shift_footer_warning);
			detailsLayout.findViewById(R.id.shift_action_footprint_row).setVisibility(View.VISIBLE);
			detailsLayout.findViewById(R.id.shift_action_row).setVisibility(View.VISIBLE);
		}
		
		
		
		// commentView is fetched again on each bind, so it always refers to the current layout.
		commentView = (CommentView) detailsLayout.findViewById(R.id.comment);
		commentView.bindListeners();
	}
	
	/**
	 * The value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS. The button2 id links this item to
	 * onOptionsItemSelected and onPrepareOptionsMenu.
	 */
	private static void addRequestMenuItem(Menu menu) {
		final MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
		MenuItemCompat.setShowAsAction(item, 2);
		item.setTitle(R.string.send_request);
	}
	
	private void clearNotes() {
		if(commentView != null) {
			commentView.setCommentFiltered(null);
		}
	}
	
	/**
	 * This only resets the flag and the comment. It neither rebinds the views nor refreshes the
	 * menu.
	 */
	protected void resetToOffer() {
		onConfirmation = false;
		if(commentView != null) {
			commentView.setComment(null);
		}
	}

	protected void reset() {
		resetToOffer();
	}
	
	public boolean isOfferPending() {
		return !onConfirmation;
	}
	
	/**
	 * The flag is stored first, and invalidating makes onPrepareOptionsMenu apply it. When the
	 * fragment is detached, the flag takes effect at the next menu build.
	 */
	protected void updateOptionsMenu(final boolean enable) {
		menuItemEnabled = enable;
		if(getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * The flag must be set before binding so the confirmation views are chosen. Invalidating the
	 * menu afterwards makes onPrepareOptionsMenu remove the phone item.
	 */
	protected void showConfirmation() {
		onConfirmation = true;
		bindDetailsLayout(getView());
		clearNotes();
		updateOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//add our items
		if(onConfirmation == false &&
						isTablet == false) {
			addRequestMenuItem(menu);
			menu.findItem(android.R.id.button2).setEnabled(menuItemEnabled);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate the details layout
		final View fragmentView = inflater.inflate(R.layout.employee_shift_action_fragment,
				container, false);
		
		// The padding is read before bindDetailsLayout, which sets it to zero on the offer step
		// and would lose the original value.
		columnPaddingLeft = fragmentView.findViewById(R.id.shift_details_row_column2).getPaddingLeft();
		
		bindDetailsLayout(fragmentView);

		// The notes are restored only after binding, because commentView is assigned there.
		if(savedInstanceState != null) {
			commentView.setCommentFiltered(savedInstanceState.getString("notes"));
		}
		
		return fragmentView;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.button2: //send request
			onSendRequest();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
	    MenuItem item = menu.findItem(android.R.id.button2);
	    // The item is removed on confirmation or tablets. Otherwise it is added only if absent,
	    // which avoids duplicates across repeated prepares.
	    if (onConfirmation || isTablet) {
		    if(item != null) {
			    menu.removeItem(android.R.id.button2);
		    }
		} else {
			//only add if it wasn't added before.
			if(item == null) {
				addRequestMenuItem(menu);
				item = menu.findItem(android.R.id.button2);
			}
			item.setEnabled(menuItemEnabled);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saves the loader flag, the current notes and the step flag before the superclass saves
		// its state.
		state.putBoolean("use_loader_after", useLoaderAfter);
		if(commentView != null) {
			state.putString("notes", commentView.getComment());
		}
		state.putBoolean("is_on_confirmation", onConfirmation);
		super.onSaveInstanceState(state);
	}

	@Override
	public void onItemLoaded(Result item) {
	}
}
