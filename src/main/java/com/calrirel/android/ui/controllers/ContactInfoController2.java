package com.calrirel.android.ui.controllers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.model.employeecontact.BusinessContact;
import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.model.employeecontact.EmployeeContact;
import com.calrirel.android.ui.callbacks.DashboardListener;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.AddressLine;
import com.calrirel.android.ui.widgets.ContactBanner;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

/**
 * Displays the details of the selected contact in the hosting fragment's view.
 *
 */
public class ContactInfoController2 {

	/**
	 * The fragment which contains the contact views
	 */
	protected final Fragment fragment;
	/**
	 * The currently selected contact information
	 */
	private ContactListItem contactInfo;
	/**
	 * Controller for the contact detail rows
	 */
	private final ContactInfoController contactSection;
	/**
	 * Id of the contact whose avatar is loaded
	 */
	private String avatarId;

	/**
	 * A boolean value to check up the state of the avatar
	 */
	private boolean hasAvatar;

	/**
	 * Used to identify if this is a person
	 */
	private boolean isPerson;
	/**
	 * The view which will display the progress bar to the screen
	 */
	private View progressView;
	/**
	 * The content banner that displays avatars and such
	 */
	private ContactBanner contactBanner;

	/**
	 * A container which displays the address of the contacts
	 */
	private View addressContainer;

	/**
	 * Last avatar shown on the banner. It is kept so that renderContact can draw it again without
	 * a new request, provided no request is pending.
	 */
	private Bitmap avatar = null;

	/**
	 * Id of the AvatarCache request still in flight, or null when there is none. While it is
	 * non-null a callback may still arrive, and cancelAvatarRequest has to cancel it.
	 */
	private String pendingAvatarId = null;

	/**
	 * A boolean used to determine if the default avatar is being used in a situation where the avatar was not loaded
	 * because of an error during load.
	 */
	private boolean avatarIsFallback;

	/**
	 * Callback for an avatar load
	 */
	private final AvatarListener avatarCallback = new AvatarCallback();
	/**
	 * The container that is hidden while progress is shown
	 */
	private View invisibleContainer;

	/**
	 * Constructs a new instance of this controller
	 * 
	 * @param fragment
	 *            The UI fragment instance
	 */
	public ContactInfoController2(Fragment fragment, DashboardListener dashboardCallback) {
		this.fragment = fragment;
		contactSection = new ContactInfoController(this.fragment, dashboardCallback);
	}

	/**
	 * Implementation of the {@link AvatarListener} used to handle an incoming avatar request, this will render the
	 * default avatar if loading fails.
	 * 
	 */
	private class AvatarCallback implements AvatarListener {

		@Override
		public void onAvatarError(String avatarId, Bitmap bitmap) {
			// Clearing hasAvatar means later renders of the same contact request no avatar again;
			// only a render with newContact true retries.
			avatar = bitmap;
			avatarIsFallback = true;
			ContactInfoController2.this.hasAvatar = false;

			contactBanner.setAvatarImage(avatar, true);
			if (Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace("avatar not available");
			}
			pendingAvatarId = null;
		}

		@Override
		public void onAvatarLoaded(String avatarId, Bitmap bitmap) {
			avatar = Bitmap.createBitmap(bitmap);
			avatarIsFallback = false;

			hasAvatar = true;

			contactBanner.setAvatarImage(avatar, false);

			// With no request pending, renderContact may redraw this stored avatar on later
			// renders.
			pendingAvatarId = null;
			if (Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace("avatar request successful");
			}

		}
	}

	/**
	 * Resets the state of the Info controller to its defaults with no avatars or contact information
	 */
	private void resetState() {
		// bindViews must have run first, because contactBanner, addressContainer and
		// invisibleContainer are used here without null checks.
		cancelAvatarRequest();
		contactSection.reset();
		contactInfo = null;
		avatarId = null;

		contactBanner.setAvatar(null);

		addressContainer.setVisibility(View.GONE);
		invisibleContainer.setVisibility(View.GONE);

		if(fragment!=null && fragment.getView()!=null){
			fragment.getView().findViewById(R.id.content_area).setVisibility(View.GONE);
			fragment.getView().findViewById(R.id.not_shared_info).setVisibility(View.GONE);
		}

		hasAvatar = false;
		isPerson = false;
		avatar = null;
		avatarIsFallback = false;
	}

	/**
	 * Helper to determine whether this contact has any business contact metadata
	 * 
	 * @return <code>true</code> if the contact has any business contact data, <code>false</code> otherwise
	 */
	private boolean hasBusinessDetails() {
		// True only for a BusinessContact with at least one non-empty address field. Country is
		// not checked, so an address holding only a country keeps the address container hidden.
		if (contactInfo == null) {
			return false;
		}
		if (contactInfo instanceof BusinessContact) {
			BusinessContact c = (BusinessContact) contactInfo;
			return !(TextUtils2.nullToEmpty(c.addressLine1).isEmpty()
					&& TextUtils2.nullToEmpty(c.addressLine2).isEmpty()
					&& TextUtils2.nullToEmpty(c.city).isEmpty()
					&& TextUtils2.nullToEmpty(c.postalCode).isEmpty()
					&& TextUtils2.nullToEmpty(c.state).isEmpty());
		}
		return false;
	}

	/**
	 * Helper to determine whether this contact has any personal contact metadata
	 * 
	 * @return <code>true</code> if the contact has any personal contact data or is not an employee contact,
	 *         <code>false</code> otherwise
	 */
	private boolean hasPersonalDetails() {

		// Contacts that are not employees always count as having details. An employee needs a
		// non-empty displayName, or a department or email that is not null; an empty department or
		// email string still counts.
		if (contactInfo == null) {
			return false;
		}

		if (contactInfo instanceof EmployeeContact) {
			EmployeeContact c = (EmployeeContact) contactInfo;

			return (!TextUtils2.nullToEmpty(c.displayName).isEmpty()
					|| c.department != null
					|| c.email != null);
		}
		return true;
	}

	/**
	 * When newContact is true the progress view is still visible after this returns; only
	 * showProgress(false) hides it.
	 */
	private void renderContact(boolean newContact) {

		showProgress(newContact);
		// Progress is toggled before this check, so a null contact or a fragment without a view
		// still changes the progress state.
		if (contactInfo == null || fragment.getView() == null) {
			return;
		}

		TextView dashNotShared = (TextView) fragment.getView().findViewById(R.id.not_shared_info);
		fragment.getView().findViewById(R.id.content_area).setVisibility(View.VISIBLE);
		contactSection.setSectionVisibility(View.VISIBLE);

		if (contactInfo instanceof EmployeeContact) {
			EmployeeContact contact = (EmployeeContact) contactInfo;
			contactBanner.setAvatarVisible(true);
			// The stored avatar is drawn only when no request is pending; otherwise the pending
			// callback sets the image.
			if (avatar != null && pendingAvatarId == null) {
				contactBanner.setAvatarImage(avatar, avatarIsFallback);
			}

			String fullName = TextUtils2.formatPersonName(contact.firstName, contact.lastName);
			TextView contactName = (TextView) fragment.getView().findViewById(R.id.contact_name);
			contactName.setText(fullName);

			addressContainer.setVisibility(View.GONE);
			if (hasPersonalDetails()) {
				String email = contact.email;

				String department = contact.department;
				String displayName = contact.displayName;

				// A request goes out only for active contacts. For a contact already shown, it
				// goes out only while hasAvatar holds, so after an error a re-render does not
				// retry.
				if (contact.isActive && (hasAvatar || newContact)) {
					loadAvatar();
				}

				contactSection.setCellphoneLabel(department, R.string.cell_phone_label);
				contactSection.setHomePhone(email);
				contactSection.setEmail(displayName);

				dashNotShared.setVisibility(View.GONE);
			}
			else {
				contactSection.setSectionVisibility(View.GONE);
				// Cancelled so no late callback updates the banner while this contact's details
				// are hidden.
				cancelAvatarRequest();
				dashNotShared.setText(dashNotShared.getResources().getString(R.string.info_not_shared, fullName));
				dashNotShared.setVisibility(View.VISIBLE);
			}
		}
		else if (contactInfo instanceof BusinessContact) {

			// Business contacts never show an avatar, so a request left over from an earlier
			// employee contact is dropped.
			cancelAvatarRequest();

			dashNotShared.setVisibility(View.GONE);

			BusinessContact contact = (BusinessContact) contactInfo;
			contactBanner.setAvatarVisible(false);

			TextView contactName = (TextView) fragment.getView().findViewById(R.id.contact_name);
			contactName.setText(contact.name);

			if (hasBusinessDetails()) {
				addressContainer.setVisibility(View.VISIBLE);
				((AddressLine) addressContainer.findViewById(R.id.address_line))
						.setFormattedAddress(contact.addressLine1, contact.addressLine2,
								contact.city, contact.state, contact.postalCode, contact.country);
			}
			else {
				addressContainer.setVisibility(View.GONE);
			}

			contactSection.setCellphoneLabel(contact.phone, R.string.phone);
			contactSection.setHomePhone(null);
			contactSection.setEmail(contact.displayName);
		}

	}

	/**
	 * Sets the currently displayed contact.
	 * 
	 */
	private void setContactInfo(ContactListItem contactInfo) {
		this.contactInfo = contactInfo;
	}

	private void cancelAvatarRequest() {
		if (pendingAvatarId != null) {
			AvatarCache.getInstance().cancelRequest(avatarCallback, pendingAvatarId);
			pendingAvatarId = null;
		}
	}

	private void loadAvatar() {
		// Only one request is kept outstanding; the previous one is cancelled first so its
		// callback cannot overwrite this one.
		cancelAvatarRequest();

		boolean requested = false;
		String managerId = UserContextManager.getEmployeeContext().getJobId();
		// A request needs the employee context's user to be the session's current user and
		// hasAvatar to be set, and then needs both userIdentifier and avatarId to be non-null. In every
		// other case the default avatar is used.
		if (PmApplication.getSessionData().isAvatarsEnabled(managerId)
				&& hasAvatar) {
			String userIdentifier = UserContextManager.getInstance().getUserIdentifier(managerId);
			if (userIdentifier != null && avatarId != null) {
				requested = true;
				pendingAvatarId = avatarId;
				AvatarCache.getInstance().requestAvatar(avatarCallback, pendingAvatarId, userIdentifier, true);
			}
		}

		// no avatar has been requested. We need to assign the default
		// avatar in this case.
		if (!requested) {
			avatarIsFallback = true;
			avatar = AvatarCache.getInstance().getDefaultBitmap();
			contactBanner.setAvatarImage(avatar, true);
		}
	}

	/**
	 * Callback to handle the event that this directory contact has been closed.
	 * 
	 * @param wasShowing whether the list view was previously showing the directory contact page; not used here.
	 * @param isScreenSwitch if <code>true</code> the controller state is reset, otherwise only the pending avatar
	 * request is cancelled.
	 */
	public void onContactClosed(boolean wasShowing, boolean isScreenSwitch) {

		// A screen switch clears all state and hides the content views. Otherwise state is kept so
		// the same contact can be rendered again.
		if (isScreenSwitch) {
			resetState();
		}
		else {
			cancelAvatarRequest();
		}

	}

	/**
	 * Binds all of the views that are going to be used
	 * 
	 * @param parentView the view that contains the contact views
	 */
	public void bindViews(View parentView) {
		// This must run before resetState, renderContact or showProgress, since those use these
		// views without null checks.
		contactBanner = (ContactBanner) parentView.findViewById(R.id.contact_banner);
		addressContainer = parentView.findViewById(R.id.location_address_container);
		progressView = parentView.findViewById(R.id.contact_info_progress);
		contactSection.bindViews(parentView);
		contactSection.setSmsVisible(false); // hidden by default

		invisibleContainer = parentView.findViewById(R.id.invisible_container);
	}

	/**
	 * Restores the contact identity from the provided arguments
	 *
	 */
	public void restoreFromArguments(Bundle args) {
		if (args != null) {
			// A non-null id starts an avatar load at once. If has_avatar is missing, that load
			// shows the default avatar.
			setContactIdentity(
					args.getString("id"),
					args.getBoolean("has_avatar", false),
					args.getBoolean("is_person", false));
		}
	}

	/**
	 * When contactId is non-null, the views must already be bound, because the avatar load writes
	 * to contactBanner.
	 */
	protected void setContactIdentity(String contactId, boolean hasAvatar, boolean isPerson) {
		this.avatarId = contactId;
		this.hasAvatar = hasAvatar;
		this.isPerson = isPerson;

		if (contactId != null) {
			startAvatarLoad();
		}
	}

	public void showContact(ContactListItem contactInfo, boolean newContact) {
		setContactInfo(contactInfo);
		renderContact(newContact);
	}

	/**
	 * Restore controller state from the provided arguments.
	 * 
	 * @param args the bundle that holds the controller's state
	 */
	public void restoreState(Bundle args) {
		// Unlike restoreFromArguments, this starts no avatar load.
		if (args == null) {
			return;
		}
		avatarId = args.getString("id");
		hasAvatar = args.getBoolean("has_avatar");
		isPerson = args.getBoolean("is_person");
	}

	/**
	 * Save controller state to the provided bundle.
	 * 
	 * @param outState the bundle to hold the controller's state
	 */
	public void saveState(Bundle outState) {
		if (outState == null) {
			return;
		}
		// These keys must match the ones read by restoreState and restoreFromArguments.
		outState.putString("id", avatarId);
		outState.putBoolean("has_avatar", hasAvatar);
		outState.putBoolean("is_person", isPerson);
	}

	public void showProgress(boolean show) {

		if (show) {

			invisibleContainer.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else {
			invisibleContainer.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Provides a hook for subclasses to set up the avatar fetch if necessary.
	 * 
	 */
	protected void startAvatarLoad() {
		// Subclasses can override this to defer or skip the fetch.
		loadAvatar();
	}

	/**
	 * Cleanup hook; does nothing here.
	 * 
	 */
	public void release() {
	}
}
