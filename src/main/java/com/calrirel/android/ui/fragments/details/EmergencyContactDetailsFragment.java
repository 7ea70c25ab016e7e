/*
 * Shows and edits one employee's emergency contact. A presenter loads a PinResult, and its
 * EmployeeProfile fills six validating boxes through updateViews. Tapping save checks the form and
 * adds a tagged EmergencyContactFragment as the save executor; its callbacks come back through
 * saveActionListener, which updates the saving flag, the options menu and the host. The edited
 * contact, the error texts and the focused box with its caret range go into the saved state and
 * come back through onCreate, onCreateView and updateViews. On recreation, onActivityCreated
 * attaches the listener to a save executor that is still running.
 */
package com.calrirel.android.ui.fragments.details;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.net.HttpURLConnection;

import androidx.core.view.ViewCompat;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.fragments.BaseLoaderFragment;
import com.calrirel.android.fragments.EmergencyContactFragment;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.PersonalInfoPresenter;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.pin.PinResult;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.controllers.ContactElementController;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.util.filters.NameInputFilter;
import com.calrirel.android.ui.util.filters.PhoneNumberInputFilter;
import com.calrirel.android.ui.widgets.ValidatingEditBox;

/**
 Fragment that displays and edits data of an individual emergency contact
 */
public class EmergencyContactDetailsFragment extends DataLoadFragment<PinResult, EmployeeProfile>
{
	/**
	 * Saved-state keys for the error texts shown on the first name, last name and relationship
	 * boxes, written in onSaveInstanceState and put back on the boxes in onCreateView.
	 */
	private static final String KEY_FIRST_NAME_ERROR                    = "first_name_error";
	private static final String KEY_LAST_NAME_ERROR                     = "last_name_error";
	private static final String KEY_RELATIONSHIP_ERROR                  = "relationship_error";
	/**
	 * Saved-state key for the contact rebuilt from the boxes, read in onCreate and preferred over
	 * loaded data by the next updateViews.
	 */
	private static final String KEY_EDITED_EMERGENCY_CONTACT            = "edited_emergency_contact";
	/**
	 * Saved-state keys for the focused box's view id and its selection range, applied once by
	 * updateViews and then reset to zero.
	 */
	private static final String KEY_FOCUSED_CONTROL_ID                  = "focused_control_id";
	private static final String KEY_FOCUSED_CONTROL_CARET_START         = "focused_control_caret_start_position";
	private static final String KEY_FOCUSED_CONTROL_CARET_END           = "focused_control_caret_end_position";
	/**
	 * Fragment-manager tag under which the single save executor fragment is added, found again and
	 * removed.
	 */
	private static final String EMERGENCY_CONTACT_SAVE_ACTION_EXECUTOR  = "EMERGENCY_CONTACT_SAVE_ACTION_EXECUTOR";

	/**
	 * Each finder returns null for a null root, and otherwise the box with the given id inside
	 * that root.
	 */
	private static ValidatingEditBox findFirstNameBox(View view)
	{
		return view != null ? view.findViewById(R.id.first_name) : null;
	}

	private static ValidatingEditBox findLastNameBox(View view)
	{
		return view != null ? view.findViewById(R.id.last_name) : null;
	}

	private static ValidatingEditBox findRelationshipBox(View view)
	{
		return view != null ? view.findViewById(R.id.relationship) : null;
	}

	private static ValidatingEditBox findMobileBox(View view)
	{
		return view != null ? view.findViewById(R.id.mobile) : null;
	}

	private static ValidatingEditBox findHomeBox(View view)
	{
		return view != null ? view.findViewById(R.id.home) : null;
	}

	private static ValidatingEditBox findWorkBox(View view)
	{
		return view != null ? view.findViewById(R.id.work) : null;
	}

	/**
	 * Gets the save executor's reports: onItemLoaded means the request is in progress, onItemSaved
	 * means it succeeded and onItemDeleted means it failed; clear has no work to do.
	 */
	private final DataCallback<Result> saveActionListener = new DataCallback<Result>()
	{
		@Override
		public void onItemLoaded(Result data)
		{
			// The saving flag is not kept in the saved state, so a progress report from a
			// reattached executor sets it again and keeps save disabled.
			saving = true;
			if(Log2.isLevelEnabled(Log.DEBUG))
			{
				Log2.logTrace(EmergencyContactDetailsFragment.this.getClass().getSimpleName() + " - IN PROGRESS");
			}
			if(getHostCallbacks() != null)
			{
				getHostCallbacks().onFragmentCreated(EmergencyContactDetailsFragment.this);
			}
		}

		@Override
		public void onItemSaved(Result data)
		{
			if(Log2.isLevelEnabled(Log.DEBUG))
			{
				Log2.logTrace(EmergencyContactDetailsFragment.this.getClass().getSimpleName() + " - SUCCESS");
			}

			// Removal is deferred to the handler so the executor is not taken out from inside its
			// own callback.
			dismissSaveActionLater();

			saving = false;
			// Rebuilding the menu calls canSave again; the contact now matches the saved data, so
			// save stays disabled.
			getActivity().supportInvalidateOptionsMenu(); //force re-drawing of the options menu to disable the save option
			if(getHostCallbacks() != null)
			{
				getHostCallbacks().onFragmentStateSaved(EmergencyContactDetailsFragment.this, null);
			}
		}

		@Override
		public void onItemDeleted(Result data)
		{
			if(Log2.isLevelEnabled(Log.DEBUG))
			{
				Log2.logTrace(EmergencyContactDetailsFragment.this.getClass().getSimpleName() + " - FAILED");
			}

			// The flag is cleared before handleSaveResult and before the menu is rebuilt, so
			// canSave can enable save for a retry.
			saving = false;
			handleSaveResult(data);
			dismissSaveActionLater();
			getActivity().supportInvalidateOptionsMenu(); //force re-drawing of the options menu to enable the save option so user can retry
		}

		@Override
		public void clear()
		{
			//nothing to do here
		}
	};

	/**
	 * Turns a failed save Result into a field error, a focus change and a host message. The HTTP
	 * status, and for 400 responses an application status read from getRetryCount, choose the
	 * branch.
	 */
	private void handleSaveResult(Result result)
	{
		ResponseStatus errorType = result.getErrorType();
		int httpStatus = result.getStatusCode();
		int appStatus = result.getRetryCount();

		String logMsg = null;
		// Each branch of the switch below assigns its own message, so this first value is never
		// the one reported.
		int statusMessage = R.string.invalid_relationship_field;
		// Stays -1 for branches that offer no action, such as a missing phone, a lost connection
		// or an unexpected status.
		int action = -1;
		switch(errorType)
		{
			case HTTP_ERROR:
				if(Log2.isLevelEnabled(Log.DEBUG))
				{
					Log2.logTrace(EmergencyContactDetailsFragment.class.getSimpleName()
							+ " - saving emergency contact request failed - error " + errorType
							+ "; httpStatus = " + httpStatus + "; appStatus = " + appStatus);
				}
				// Example: HTTP 400 with application status 4103 puts the invalid-last-name error
				// on the last name box, focuses it and reports that message with the ok_failure
				// action.
				switch(httpStatus)
				{
					case HttpURLConnection.HTTP_BAD_REQUEST:
						switch (appStatus)
						{
							case 4101:
								statusMessage = R.string.invalid_first_name_field;
								action = R.string.ok_failure;
								logMsg = "employee_edit_emergency_contact_details_invalid_first_name";
								if(getView() != null)
								{
									ValidatingEditBox firstNameBox = findFirstNameBox(getView());
									firstNameBox.setError(getString(R.string.invalid_first_name_field));
									firstNameBox.requestFocus();
								}
								break;
							case 4103:
								statusMessage = R.string.invalid_last_name_field;
								action = R.string.ok_failure;
								logMsg = "employee_edit_emergency_contact_details_invalid_last_name";
								if(getView() != null)
								{
									ValidatingEditBox lastNameBox = findLastNameBox(getView());
									lastNameBox.setError(getString(R.string.invalid_last_name_field));
									lastNameBox.requestFocus();
								}
								break;
							case 4104:
								statusMessage = R.string.invalid_relationship_field;
								action = R.string.ok_failure;
								logMsg = "employee_edit_emergency_contact_details_invalid_relationship";
								if(getView() != null)
								{
									ValidatingEditBox relationshipBox = findRelationshipBox(getView());
									relationshipBox.setError(getString(R.string.invalid_relationship_field));
									relationshipBox.requestFocus();
								}
								break;
							case 4120:
								statusMessage = R.string.invalid_phone_field;
								action = R.string.ok_failure;
								logMsg = "employee_edit_emergency_contact_details_invalid_mobile_phone_number";
								if(getView() != null)
								{
									ValidatingEditBox phoneBox = findHomeBox(getView());
									phoneBox.setError(getString(R.string.invalid_phone_field));
									phoneBox.requestFocus();
								}
								break;
							case 4121:
								statusMessage = R.string.invalid_phone_field;
								action = R.string.ok_failure;
								logMsg = "employee_edit_emergency_contact_details_invalid_home_phone_number";
								if(getView() != null)
								{
									ValidatingEditBox phoneBox = findMobileBox(getView());
									phoneBox.setError(getString(R.string.invalid_phone_field));
									phoneBox.requestFocus();
								}
								break;
							case 4122:
								statusMessage = R.string.invalid_phone_field;
								action = R.string.ok_failure;
								logMsg = "employee_edit_emergency_contact_details_invalid_work_phone_number";
								if(getView() != null)
								{
									ValidatingEditBox phoneBox = findWorkBox(getView());
									phoneBox.setError(getString(R.string.invalid_phone_field));
									phoneBox.requestFocus();
								}
								break;
							case 4119:
								// No box error is set here; focus only moves to the mobile box,
								// and the message explains the rule.
								statusMessage = R.string.one_phone_number_required;
								logMsg = "employee_edit_emergency_contact_details_phone_number_required";
								if(getView() != null)
								{
									ValidatingEditBox phoneBox = findMobileBox(getView());
									phoneBox.requestFocus();
								}
								break;
							case 4132: //handled like missing permissions
								action = R.string.refresh_me_data; //notify other fragments to reload data
								statusMessage = R.string.no_permissions;
								logMsg = "employee_edit_emergency_contact_details_no_permissions";
								break;
							default: //unexpected error response, show generic message and give up
								statusMessage = R.string.generic_processing_request_message;
								logMsg = "employee_edit_emergency_contact_details_generic_processing";
								break;
						}
						break;
					// A 403 is handled the same way as application status 4132: a no-permissions
					// message plus an action that has other fragments reload their data.
					case HttpURLConnection.HTTP_FORBIDDEN:
						action = R.string.refresh_me_data; //notify other fragments to reload data
						statusMessage = R.string.no_permissions;
						logMsg = "employee_edit_emergency_contact_details_no_permissions";
						break;
					default: //unexpected http status, show generic message and give up
						statusMessage = R.string.generic_processing_request_message;
						logMsg = "employee_edit_emergency_contact_details_generic_processing";
						break;
				}
				break;
			case NO_CONNECTIVITY:
				statusMessage = R.string.error_not_connected;
				logMsg = "employee_edit_emergency_contact_details_not_connected";
				break;
			case OK:
				// Zero makes the check below skip the host call, so a successful result shows
				// nothing.
				statusMessage = 0; //do not show error message
				logMsg = null;
				action = R.string.ok_no_action;
				break;
			default:
				//any other error - show generic message and give up
				statusMessage = R.string.generic_processing_request_message;
				logMsg = "employee_edit_emergency_contact_details_generic_processing";
				break;
		}

		if(getHostCallbacks() != null)
		{
			// Only failures reach the host, with the message id, the action id (or -1) and a log
			// key.
			if(statusMessage != 0)
			{
				getHostCallbacks().onFragmentItemUpdated(this, statusMessage, action, logMsg);
			}
		}
	}

	/**
	 * Every validate call rebuilds the options menu, so save enablement follows each edit; the
	 * check is the shared name length rule, and the message is the cached first-name error.
	 */
	private final ValidatingEditBox.Validator firstNameValidator = new ValidatingEditBox.Validator()
	{
		@NonNull
		@Override
		public ValidatingEditBox.ValidationResult validate(String text)
		{
			getActivity().supportInvalidateOptionsMenu();
			return validateNameLength(text);
		}

		@Override
		public String sanitize(String text)
		{
			return NameInputFilter.sanitize(text);
		}

		@Override
		public String messageFor(@NonNull
				               ValidatingEditBox.ValidationResult result)
		{
			return result != ValidatingEditBox.ValidationResult.OK ? firstNameError : null;
		}
	};

	/**
	 * The same as the first name validator, but it reports the cached last-name error.
	 */
	private final ValidatingEditBox.Validator lastNameValidator = new ValidatingEditBox.Validator()
	{
		@NonNull
		@Override
		public ValidatingEditBox.ValidationResult validate(String text)
		{
			getActivity().supportInvalidateOptionsMenu();
			return validateNameLength(text);
		}

		@Override
		public String sanitize(String text)
		{
			return NameInputFilter.sanitize(text);
		}

		@Override
		public String messageFor(@NonNull
				               ValidatingEditBox.ValidationResult result)
		{
			return result != ValidatingEditBox.ValidationResult.OK ? lastNameError : null;
		}
	};

	/**
	 * It extends DefaultValidator, so it inherits that class's sanitize and falls back to its
	 * messageFor when the result is OK.
	 */
	private final ValidatingEditBox.Validator relationshipValidator = new ValidatingEditBox.DefaultValidator()
	{
		@NonNull
		@Override
		public ValidatingEditBox.ValidationResult validate(String text)
		{
			getActivity().supportInvalidateOptionsMenu();
			return validateRelationship(text);
		}

		@Override
		public String messageFor(@NonNull
				               ValidatingEditBox.ValidationResult result)
		{
			if(result != ValidatingEditBox.ValidationResult.OK)
			{
				return relationshipError;
			}

			return super.messageFor(result);
		}
	};

	/**
	 * One stateless instance is shared by the mobile, home and work boxes; sanitize formats the
	 * number as it is typed, and validate uses the static phone rule.
	 */
	private final ValidatingEditBox.Validator phoneValidator = new ValidatingEditBox.DefaultValidator()
	{
		@NonNull
		@Override
		public ValidatingEditBox.ValidationResult validate(String text)
		{
			getActivity().supportInvalidateOptionsMenu();
			return EmergencyContactDetailsFragment.validatePhone(text);
		}

		@Override
		public String sanitize(String text)
		{
			return PhoneNumberInputFilter.format(text);
		}

		@Override
		public String messageFor(@NonNull
				               ValidatingEditBox.ValidationResult result)
		{
			if(result != ValidatingEditBox.ValidationResult.OK)
			{
				return phoneError;
			}

			return super.messageFor(result);
		}
	};

	//validations
	private int nameMaxLength;
	/**
	 * Character limits read from integer resources in onCreate; the name limit serves both first
	 * and last name.
	 */
	private int relationshipMaxLength;
	/**
	 * Error texts loaded once in onCreate and returned by the validators' messageFor for any
	 * result other than OK.
	 */
	private String firstNameError;
	private String lastNameError;
	private String relationshipError;
	private String phoneError;

	//data
	private EmergencyContact editedContact;
	/**
	 * True from the save tap until the executor reports success or failure; it stops a second save
	 * and disables the menu item.
	 */
	private boolean saving;

	//cursor position
	private int focusedControlId;
	/**
	 * Selection range from the saved state; both must be nonzero for updateViews to restore the
	 * caret.
	 */
	private int focusedCaretStart, focusedCaretEnd;

	/**
	 Create a new instance

	 @param employeeId	id of the employee for whom to display data
	 @return				new fragment
	 */
	public static EmergencyContactDetailsFragment newInstance(@NonNull String employeeId)
	{
		EmergencyContactDetailsFragment f = new EmergencyContactDetailsFragment();
		Bundle args = new Bundle();
		// The id is also the header's transition name set in onCreateView, so it must match the id
		// used by the shared-element transition.
		args.putString("id", employeeId);
		f.setArguments(args);

		return f;
	}

	@Override
	protected BaseLoaderController<PinResult> createLoader()
	{
		return new PersonalInfoPresenter(this
				, 33
				, this);
	}

	@Override
	protected void updateViews(boolean fetchedAndApplied)
	{
		// The loaded profile; until it arrives, the content stays hidden.
		EmployeeProfile data = getData();

		if(data == null)
		{
			setContentVisibleAnimated(false, false);
			return;
		}

		if(getView() != null)
		{
			TextView emptyView = (TextView)getView().findViewById(R.id.why_not_editable);
			ValidatingEditBox firstNameBox = findFirstNameBox(getView());
			ValidatingEditBox lastNameBox = findLastNameBox(getView());
			ValidatingEditBox relationshipBox = findRelationshipBox(getView());
			ValidatingEditBox mobileBox = findMobileBox(getView());
			ValidatingEditBox homeBox = findHomeBox(getView());
			ValidatingEditBox workBox = findWorkBox(getView());

			//textboxes
			EmergencyContact contact = (editedContact != null ? editedContact : (data != null
					? data.emergencyContact : null));
			// Empty defaults keep the boxes filled when neither an edited nor a loaded contact
			// exists.
			String firstName = "", lastName = "", relationship = "";
			String mobile = "", home = "", work = "";
			if(null != contact)
			{
				firstName = TextUtils2.nullToEmpty(contact.firstName);
				lastName = TextUtils2.nullToEmpty(contact.lastName);
				relationship = TextUtils2.nullToEmpty(contact.relationship);
				mobile = contact.cellPhone;
				home = contact.homePhone;
				work = contact.workPhone;
			}
			// The edited contact is used once, so a later data update shows server values rather
			// than stale edits.
			editedContact = null;
			firstNameBox.setTextAndValidate(firstName, false);
			lastNameBox.setTextAndValidate(lastName, false);
			relationshipBox.setTextAndValidate(relationship, false);
			// Phone values are shown formatted; buildContact strips the formatting again only for
			// a save.
			mobileBox.setTextAndValidate(ContactElementController.formatPhone(mobile), false);
			homeBox.setTextAndValidate(ContactElementController.formatPhone(home), false);
			workBox.setTextAndValidate(ContactElementController.formatPhone(work), false);

			// One profile flag enables or disables all six boxes, the phone-required hint and the
			// save menu item.
			boolean isEditable = data.allCanEditEmergencyContact;
			//info message
			if(isEditable)
			{
				emptyView.setVisibility(View.GONE);
				emptyView.setText("");
			}
			else
			{
				// The explanation text uses a plural form picked by the number of businesses in
				// the profile.
				emptyView.setText(getResources().getQuantityString(R.plurals.why_cant_edit_info, data.businesses.size()));
				emptyView.setVisibility(View.VISIBLE);
			}

			firstNameBox.setEnabled(isEditable);
			lastNameBox.setEnabled(isEditable);
			relationshipBox.setEnabled(isEditable);
			if(isEditable)
			{
				View phoneRequiredContainer = getView().findViewById(R.id.phone_required_info_container);
				((TextView)phoneRequiredContainer.findViewById(R.id.required_indicator)).setText(ViewUtils.createStarSpannable());
				phoneRequiredContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				getView().findViewById(R.id.phone_required_info_container).setVisibility(View.GONE);
			}
			mobileBox.setEnabled(isEditable);
			homeBox.setEnabled(isEditable);
			workBox.setEnabled(isEditable);

			// Focus comes back only when editing is allowed; the saved id names the
			// ValidatingEditBox, and its inner edit_box gets the focus.
			if(focusedControlId != 0 && isEditable)
			{
				View focusedPane = getView().findViewById(focusedControlId);
				if(focusedPane != null)
				{
					EditText focusedEditText = (EditText)focusedPane.findViewById(R.id.edit_box);
					if(focusedEditText != null)
					{
						focusedEditText.requestFocus();
						//set caret position if any
						if(focusedCaretStart!=0 && focusedCaretEnd!=0)
						{
							//make sure end position does not exceed the text length
							int textLength = focusedEditText.getText().length();
							// The text may be shorter than when the state was saved. Example:
							// saved range 3 to 12 and text length 8 give 3 to 8; saved range 9 to
							// 12 gives 8 to 8.
							if(focusedCaretEnd > textLength)
							{
								focusedCaretEnd = textLength;
							}
							if(focusedCaretStart > focusedCaretEnd)
							{
								focusedCaretStart = focusedCaretEnd;
							}
							focusedEditText.setSelection(focusedCaretStart, focusedCaretEnd);
						}
					}
				}
			}
			// Focus and caret data apply once and are cleared even when nothing was restored.
			focusedCaretStart = focusedCaretEnd = 0;
			focusedControlId = 0;
		}

		// When the base class has already shown the fetched data, the content is not made visible
		// again here.
		if(!fetchedAndApplied)
		{
			setContentVisibleAnimated(true, false);
		}
	}

	@Override
	protected EmployeeProfile extractData(PinResult pinResult)
	{
		// The base class keeps only the profile carried by the loader's result.
		return pinResult.data;
	}

	@Override
	public void onStatusMessage(String message)
	{
		//Nothing to do here
	}

	@Override
	public void releaseResources()
	{
		if(Log2.isLevelEnabled(Log.DEBUG))
		{
			Log2.logTrace(EmergencyContactDetailsFragment.class.getSimpleName() + "::shutdown");
		}
		// The executor is removed before the view is torn down, so no save callback arrives for a
		// fragment without views; not once the state is saved (the activity is stopped, turned or
		// closing): a commit then throws, a turned screen finds the retained executor again in
		// onActivityCreated, and a closing one destroys it along with itself.
		if(!isStateSaved())
		{
			// Skipped when the state is saved, for the reasons given above.
			removeSaveActionTask();
		}
		// Each box has shutdown called while the view still exists, before the base class releases
		// its own resources.
		if(getView() != null)
		{
			ValidatingEditBox firstNameBox = findFirstNameBox(getView());
			if(firstNameBox != null)
			{
				firstNameBox.shutdown();
			}
			ValidatingEditBox lastNameBox = findLastNameBox(getView());
			if(lastNameBox != null)
			{
				lastNameBox.shutdown();
			}
			ValidatingEditBox relationshipBox = findRelationshipBox(getView());
			if(relationshipBox != null)
			{
				relationshipBox.shutdown();
			}
			ValidatingEditBox mobileBox = findMobileBox(getView());
			if(mobileBox != null)
			{
				mobileBox.shutdown();
			}
			ValidatingEditBox homeBox = findHomeBox(getView());
			if(homeBox != null)
			{
				homeBox.shutdown();
			}
			ValidatingEditBox workBox = findWorkBox(getView());
			if(workBox != null)
			{
				workBox.shutdown();
			}
		}
		super.releaseResources();
	}

	@Override
	public boolean isReloadable()
	{
		return false;
	}

	/**
	 Remove the save-action executor from a later pass of the message loop
	 */
	private void dismissSaveActionLater()
	{
		// The Runnable runs on a later pass of the handler's message loop.
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				removeSaveActionTask();
			}
		});
	}

	/**
	 Identify, and detach, if needed the save-action executor.
	 */
	private void removeSaveActionTask()
	{
		if(getActivity() != null)
		{
			androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

			// With no executor under the tag, nothing is done.
			Fragment emergencyContactSaveAction = fm.findFragmentByTag(EMERGENCY_CONTACT_SAVE_ACTION_EXECUTOR);
			if(emergencyContactSaveAction != null)
			{
				androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
				ft.remove(emergencyContactSaveAction);
				ft.commit();
				// Running the transaction at once means a lookup by the tag right after this no
				// longer finds the executor.
				fm.executePendingTransactions();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
		{
			// After recreation, a retained executor still holds the listener of the old instance,
			// so the listener is pointed at this instance's saveActionListener.
			BaseLoaderFragment emergencyContactTask = (EmergencyContactFragment) getActivity().getSupportFragmentManager()
					.findFragmentByTag(EMERGENCY_CONTACT_SAVE_ACTION_EXECUTOR);
			if(emergencyContactTask != null)
			{
				if(Log2.isLevelEnabled(Log.DEBUG))
				{
					Log2.logTrace(EmergencyContactDetailsFragment.class.getSimpleName()
							+ " - found executor on restore, setting the listener");
				}
				emergencyContactTask.setListener(saveActionListener);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, so the fragment takes part in the options menu from its
		// first creation.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);

		// Error texts and length limits are cached here, before onCreateView gives the boxes
		// validators that read them.
		Context ctx = getContext();
		this.firstNameError = ctx.getString(R.string.invalid_first_name_field);
		this.lastNameError = ctx.getString(R.string.invalid_last_name_field);
		this.relationshipError = ctx.getString(R.string.invalid_relationship_field);
		this.phoneError = ctx.getString(R.string.invalid_phone_field);
		this.nameMaxLength = getResources().getInteger(R.integer.first_last_name_max_characters);
		this.relationshipMaxLength = getResources().getInteger(R.integer.relationship_max_characters);

		if(savedInstanceState != null)
		{
			// Edits and focus from the saved state wait for updateViews, which needs the loaded
			// profile before it can fill the boxes.
			editedContact = savedInstanceState.getParcelable(KEY_EDITED_EMERGENCY_CONTACT);
			focusedControlId = savedInstanceState.getInt(KEY_FOCUSED_CONTROL_ID, 0);
			focusedCaretStart = savedInstanceState.getInt(KEY_FOCUSED_CONTROL_CARET_START, 0);
			focusedCaretEnd = savedInstanceState.getInt(KEY_FOCUSED_CONTROL_CARET_END, 0);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		EmployeeProfile data = getData();
		// Save is offered only when the profile allows editing, and it starts enabled only if
		// canSave holds.
		if(data!=null && data.allCanEditEmergencyContact)
		{
			addSaveMenuItem(menu);
			MenuItem save = menu.findItem(android.R.id.button2);
			save.setEnabled(canSave());
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.employee_edit_info_emergency_contact_details_fragment, container, false);

		// The header's transition name is the employee id passed to newInstance.
		ViewCompat.setTransitionName(root.findViewById(R.id.header), getArguments().getString("id"));

		ValidatingEditBox firstNameBox = findFirstNameBox(root);
		ValidatingEditBox lastNameBox = findLastNameBox(root);
		ValidatingEditBox relationshipBox = findRelationshipBox(root);

		// Saved error texts go back on the name and relationship boxes; phone errors are not saved
		// and so not restored.
		if(savedInstanceState != null)
		{
			String firstNameError = savedInstanceState.getString(KEY_FIRST_NAME_ERROR);
			if(firstNameError != null)
			{
				firstNameBox.setError(firstNameError);
			}
			String lastNameError = savedInstanceState.getString(KEY_LAST_NAME_ERROR);
			if(lastNameError != null)
			{
				lastNameBox.setError(lastNameError);
			}
			String relationshipError = savedInstanceState.getString(KEY_RELATIONSHIP_ERROR);
			if(relationshipError != null)
			{
				relationshipBox.setError(relationshipError);
			}
		}

		//assign validators
		firstNameBox.setValidator(firstNameValidator);
		// All three phone boxes share the one phoneValidator.
		lastNameBox.setValidator(lastNameValidator);
		relationshipBox.setValidator(relationshipValidator);
		findMobileBox(root).setValidator(phoneValidator);
		findHomeBox(root).setValidator(phoneValidator);
		findWorkBox(root).setValidator(phoneValidator);

		return root;
	}

	@Override
	public void onDestroyView()
	{
		// Resources are released before super.onDestroyView so getView still returns the boxes to
		// shut down.
		releaseResources();
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuItem = item.getItemId();
		// Every item other than the save item (android.R.id.button2) goes to the base class.
		if((menuItem != android.R.id.button2))
		{
			return super.onOptionsItemSelected(item);
		}

		//start the save action executor after validating the data
		EmployeeProfile data = getData();
		if(data != null && data.allCanEditEmergencyContact)
		{
			// When a save is already running, the tap is consumed and nothing happens.
			if(!saving)
			{
				// The flag is set and the menu rebuilt before validation, so save is disabled
				// while the request starts.
				saving = true;

				getActivity().supportInvalidateOptionsMenu(); //force re-drawing of the options menu in order to disable the save option
				if(isFormValid())
				{
					hideKeyboard();
					// Phones are sent with parentheses, spaces and hyphens removed, for the user
					// id given by the session's selector.
					startSaveAction(PmApplication.getSessionData().getSelectorId(), buildContact(true));
				}
				else
				{ //form is not valid at all
					// An invalid form ends the save attempt; the flag is reset and save enabled
					// again before the host shows a generic dialog.
					saving = false;
					getActivity().supportInvalidateOptionsMenu(); //force re-drawing of the options menu in order to enable the save option
					if(getHostCallbacks() != null)
					{
						getHostCallbacks().onFragmentDialogShown(this
								, R.string.emergency_contact_title
								, R.string.generic_processing_request_message
								, "employee_edit_emergency_contact_details_generic_processing");
					}
				}
			}
			return true;
		}

		// Without editable data, the save item's tap also goes to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		EmployeeProfile data = getData();
		MenuItem item = menu.findItem(android.R.id.button2);
		// The menu is brought in line with the data, which may have arrived or changed since the
		// menu was built: save is added once editing is allowed and removed once it is not.
		if(item == null)
		{
			if(data != null && data.allCanEditEmergencyContact)
			{
				//add the save option only when the data is editable
				addSaveMenuItem(menu);
				item = menu.findItem(android.R.id.button2);
				item.setEnabled(canSave());
			}
		}
		else
		{
			if(data == null || !data.allCanEditEmergencyContact)
			{
				//data is not editable, drop the save option
				menu.removeItem(android.R.id.button2);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		EmployeeProfile data = getData();
		if(data != null && data.allCanEditEmergencyContact)
		{
			// Phone formatting is kept here, so the restored boxes show the numbers as the user
			// typed them.
			editedContact = buildContact(false);
			outState.putParcelable(KEY_EDITED_EMERGENCY_CONTACT, editedContact);
		}
		if(getView() != null)
		{
			// The id is saved only when the focused EditText's parent is a ValidatingEditBox; the
			// selection range is saved for any focused EditText.
			View focusedView = getView().findFocus();
			if(focusedView instanceof EditText)
			{
				ViewParent parentView = focusedView.getParent();
				if(parentView instanceof ValidatingEditBox)
				{
					outState.putInt(KEY_FOCUSED_CONTROL_ID, ((View)parentView).getId());
				}
				EditText focusedEditText = (EditText)focusedView;
				outState.putInt(KEY_FOCUSED_CONTROL_CARET_START, focusedEditText.getSelectionStart());
				outState.putInt(KEY_FOCUSED_CONTROL_CARET_END, focusedEditText.getSelectionEnd());
			}

			// Only the name and relationship boxes keep their error text.
			ValidatingEditBox firstNameBox = findFirstNameBox(getView());
			if(firstNameBox.hasError())
			{
				outState.putString(KEY_FIRST_NAME_ERROR, firstNameBox.getErrorText());
			}
			ValidatingEditBox lastNameBox = findLastNameBox(getView());
			if(lastNameBox.hasError())
			{
				outState.putString(KEY_LAST_NAME_ERROR, lastNameBox.getErrorText());
			}

			ValidatingEditBox relationshipBox = findRelationshipBox(getView());
			if(relationshipBox.hasError())
			{
				outState.putString(KEY_RELATIONSHIP_ERROR, relationshipBox.getErrorText());
			}
		}

		super.onSaveInstanceState(outState);
	}

	// commit changes
	private void startSaveAction(String userUid, EmergencyContact contact)
	{
		// Without an activity there is no fragment manager, so no save starts.
		if(getActivity() == null) return;

		androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
		// An earlier executor is removed first so only one is registered under the tag.
		if (fm.findFragmentByTag(EMERGENCY_CONTACT_SAVE_ACTION_EXECUTOR) != null)
		{
			removeSaveActionTask();
		}

		// The new executor fragment is built with the user id and the contact to save.
		BaseLoaderFragment emergencyContactSaveAction = EmergencyContactFragment.buildArgs(userUid, contact);
		androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		ft.add(emergencyContactSaveAction, EMERGENCY_CONTACT_SAVE_ACTION_EXECUTOR);
		ft.commit();
		// The add is carried out at once so the executor is attached before its listener is set
		// and reload sends the request.
		getActivity().getSupportFragmentManager().executePendingTransactions();

		//immediately after commit, set the listener and send the first request
		emergencyContactSaveAction.setListener(saveActionListener);
		emergencyContactSaveAction.reload();
	}

	@Override
	public void updateItem(PinResult pinResult)
	{
		//hide progress bar if any
		showProgress(false);
		//handle any connectivity fallback data...
		if(pinResult.data != null)
		{
			// The fallback is applied only when the result carries data.
			pinResult.applyConnectivityFallback();
		}
		//...and, complete processing
		if(pinResult.getErrorType() == ResponseStatus.OK)
		{
			// A result with status OK goes to the base class through addItem; any other result
			// goes through updateItem.
			super.addItem(pinResult);
		}
		else
		{
			super.updateItem(pinResult);
		}
	}

	@Override
	public void addItem(PinResult pinResult)
	{
		showProgress(false);
		super.addItem(pinResult);
	}

	@Override
	public void removeItem(PinResult pinResult)
	{
		LoadState loadState = pinResult.getStatus();
		// Progress is shown only while a server load is running; the addItem and updateItem
		// overrides hide it again.
		if(loadState == LoadState.SERVER_LOAD_IN_PROGRESS)
		{
			showProgress(true);
		}
		super.removeItem(pinResult);
	}

	//Progress bar functions
	private void showProgress(boolean show)
	{
		// The progress layout and the details container are shown in turn, never both.
		if(getView() != null)
		{
			View progressLayout = getView().findViewById(R.id.progress_layout_container);
			if(progressLayout != null)
			{
				progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			}

			View containerForData = getView().findViewById(R.id.details_container);
			if(containerForData != null)
			{
				containerForData.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 Hide the keyboard for every edit field
	 */
	private void hideKeyboard()
	{
		// Each of the six boxes is passed to ViewUtils.hideKeyboard.
		if(getView() != null)
		{
			ViewUtils.hideKeyboard(findFirstNameBox(getView()));
			ViewUtils.hideKeyboard(findLastNameBox(getView()));
			ViewUtils.hideKeyboard(findRelationshipBox(getView()));
			ViewUtils.hideKeyboard(findMobileBox(getView()));
			ViewUtils.hideKeyboard(findHomeBox(getView()));
			ViewUtils.hideKeyboard(findWorkBox(getView()));
		}
	}

	//menu utilities
	private void addSaveMenuItem(Menu menu)
	{
		// Every save lookup elsewhere uses the framework id android.R.id.button2.
		MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
		androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setTitle(getString(R.string.save));
	}

	// recreate contact from UI
	private EmergencyContact buildContact(boolean enforceTimestamp)
	{
		// Returns null when there is no profile or no view.
		EmployeeProfile data = getData();
		if(data == null || getView() == null)
		{
			return null;
		}
		// phone formatting is stripped only for saving, it is kept otherwise
		EmergencyContact contact = null;

		// An existing contact keeps its entity id and key; a new one has a null entity id and the
		// profile's selector id.
		if(data.emergencyContact != null)
		{
			contact = new EmergencyContact(data.emergencyContact.entityId, data.emergencyContact.key);
		}
		else
		{
			contact = new EmergencyContact((String) null, data.getSelectorId());
		}

		contact.firstName = findFirstNameBox(getView()).getText();
		contact.lastName = findLastNameBox(getView()).getText();
		contact.relationship = findRelationshipBox(getView()).getText();

		// When true, parentheses, spaces and hyphens are stripped from phones, so "(555) 123-4567"
		// becomes "5551234567"; when false, the box text is kept as it is.
		if(enforceTimestamp)
		{
			contact.cellPhone = findMobileBox(getView()).getText().replaceAll("[() -]", "");
			contact.homePhone = findHomeBox(getView()).getText().replaceAll("[() -]", "");
			contact.workPhone = findWorkBox(getView()).getText().replaceAll("[() -]", "");
		}
		else
		{
			contact.cellPhone = findMobileBox(getView()).getText();
			contact.homePhone = findHomeBox(getView()).getText();
			contact.workPhone = findWorkBox(getView()).getText();
		}

		return contact;
	}

	//determine if save action can be enabled in the UI
	private boolean canSave()
	{
		// Without a view, save stays disabled.
		if(getView()==null)
		{
			return false;
		}

		EmergencyContact contact = buildContact(true);
		// When matches returns true for the rebuilt contact against the loaded profile, there is
		// nothing to save.
		if(contact.matches(getData()))
			return false;

		// Save is offered only for a changed, valid form with no save running.
		return (!saving && isFormValid());
	}

	/**
	 * Name and relationship are required and must be within their length limits. Each phone is
	 * optional, but one that is filled in must pass validatePhone, and at least one must be filled
	 * in.
	 */
	private boolean isFormValid()
	{
		if(getView() != null)
		{
			//validate textboxes - order of validations is not important
			ValidatingEditBox firstNameBox = findFirstNameBox(getView());
			if(validateNameLength(firstNameBox.getText()) != ValidatingEditBox.ValidationResult.OK)
			{
				return false;
			}
			ValidatingEditBox lastNameBox = findLastNameBox(getView());
			if(validateNameLength(lastNameBox.getText()) != ValidatingEditBox.ValidationResult.OK)
			{
				return false;
			}
			ValidatingEditBox relationshipBox = findRelationshipBox(getView());
			if(validateRelationship(relationshipBox.getText()) != ValidatingEditBox.ValidationResult.OK)
			{
				return false;
			}

			ValidatingEditBox field = findMobileBox(getView());
			// Counts the filled-in phones. Example: empty mobile, valid home and work "12": work
			// fails, so the form is invalid; only a valid home gives a count of 1 and a valid
			// form.
			int phoneNumbers = 0;
			String mobile = field.getText();
			if(!mobile.isEmpty())
			{
				if(validatePhone(mobile) != ValidatingEditBox.ValidationResult.OK)
				{
					return false;
				}
				phoneNumbers++;
			}
			field = findHomeBox(getView());
			String home = field.getText();
			if(!home.isEmpty())
			{
				if(validatePhone(home) != ValidatingEditBox.ValidationResult.OK)
				{
					return false;
				}
				phoneNumbers++;
			}
			field = findWorkBox(getView());
			String work = field.getText();
			if(!work.isEmpty())
			{
				if(validatePhone(work) != ValidatingEditBox.ValidationResult.OK)
				{
					return false;
				}
				phoneNumbers++;
			}
			return phoneNumbers >= 1;
		}

		return false;
	}

	/**
	 * Example: with a limit of 50, a 50-character name is OK and a 51-character name is TOO_LONG;
	 * null or empty gives EMPTY.
	 */
	private ValidatingEditBox.ValidationResult validateNameLength(String testString)
	{
		if(TextUtils.isEmpty(testString)) return ValidatingEditBox.ValidationResult.EMPTY;

		//local limit comes from shared resource
		return (testString.length() > nameMaxLength)
				? ValidatingEditBox.ValidationResult.TOO_LONG
				: ValidatingEditBox.ValidationResult.OK;
	}

	/**
	 * The same rule as validateNameLength, checked against the relationship limit.
	 */
	private ValidatingEditBox.ValidationResult validateRelationship(String testString)
	{
		if(TextUtils.isEmpty(testString)) return ValidatingEditBox.ValidationResult.EMPTY;

		//local limit comes from shared resource
		return (testString.length() > relationshipMaxLength)
				? ValidatingEditBox.ValidationResult.TOO_LONG
				: ValidatingEditBox.ValidationResult.OK;
	}

	/**
	 * Example: "(555) 123-4567" strips to 10 characters and is OK, while "555-1234" strips to 7
	 * and is INVALID.
	 */
	private static ValidatingEditBox.ValidationResult validatePhone(String testString)
	{
		/*
		 * A phone number needs at least 10 characters once parentheses, spaces and hyphens are removed.
		 * An empty value is valid, since the field is optional.
		 */
		return (!TextUtils.isEmpty(testString) && testString.replaceAll("[() -]", "").length() < 10)
				? ValidatingEditBox.ValidationResult.INVALID : ValidatingEditBox.ValidationResult.OK;
	}
}
