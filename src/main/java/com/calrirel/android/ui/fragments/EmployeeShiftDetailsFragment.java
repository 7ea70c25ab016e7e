/*
 * Shows one roster shift to an employee, with an optional horizontal gallery for moving between
 * shifts, a header that describes the shift's offer state, and actions to offer, accept, remove an
 * offer or remove an acceptance. Arguments from a Bundle or Intent set the request id and the
 * scroller and loader flags. restoreFromArguments or onActivityCreated then asks
 * GalleryShiftController to load shifts. The fragment receives the gallery list through
 * onSettingsReset and the chosen shift with its detail rows through onFilterAdded, which rebuild
 * the gallery, the list adapter and the header. Rescinding one's own offer runs loader 6 with
 * TimeOffActionLoader, while retracting an acceptance goes through OfferTypeController and returns
 * via onItemSaved or onItemDeleted. A pending offerer-avatar request is kept in avatarRequestId so
 * it can be cancelled when state is reset, hidden or destroyed.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.data.shiftoffer.TimeOffActionLoader;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.roster3.RosterLoadResult;
import com.calrirel.android.roster3.ShiftOfferListData;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.adapters.AvatarListAdapter;
import com.calrirel.android.ui.adapters.PersonListAdapter;
import com.calrirel.android.adapters.lists.ShiftNavigationAdapter;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.FragmentNavigator;
import com.calrirel.android.ui.callbacks.SectionFilterHolder;
import com.calrirel.android.ui.callbacks.SectionFilterListener;
import com.calrirel.android.ui.loaders.GalleryShiftController;
import com.calrirel.android.ui.loaders.OfferTypeController;
import com.calrirel.android.model.SelectableOption;
import com.calrirel.android.ui.widgets.PMListView;
import com.calrirel.android.ui.widgets.PmAvatarView;
import com.calrirel.android.ui.widgets.TextSectionLayout;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener for the header action button, its own filter holder and
 * listener for shift selection, and the DataCallback that receives retract results. Its host
 * context must implement FragmentNavigator, which onAttach enforces.
 */
public class EmployeeShiftDetailsFragment extends ShiftDetailsBaseFragment implements View.OnClickListener, SectionFilterHolder, SectionFilterListener, DataCallback<Result> {
    /**
     * When false, handleShiftResponse and onFilterAdded release detailsPresenter after each
     * result. When true, setShiftsVisible(true) creates or reattaches the presenter. The value
     * survives recreation through onSaveInstanceState.
     */
    private boolean useLoaderAfter = true;
    /**
     * Decides whether the gallery stub is inflated and whether loads go through loadGalleryShifts
     * or loadShifts. onFilterAdded and setFilter touch the gallery only while it is true.
     */
    private boolean displayShiftsScroller = true;
    /**
     * Gallery list set by onSettingsReset and cleared by resetState. selectCurrentShift, setFilter
     * and updateGalleryAdapter read it without a null check, so it must be set before they run.
     */
    private List<RosterEntry> shifts;
    /**
     * Rows of the details list: the selected shift first, then result.shiftList. The same list
     * object is reused across loads, and its entries' avatars are released before it is refilled
     * or dropped.
     */
    private List<RosterEntry> detailShifts;
    /**
     * Roster id of the shift to show. It follows selectedShift.rosterId once a selection is made,
     * and it is the only shift state saved across recreation.
     */
    private String requestId;
    /**
     * Shift whose details, header and menu are shown. Null means nothing is selected;
     * updateActionDescription then hides the action rows and onPrepareOptionsMenu adds no item.
     */
    private RosterEntry selectedShift;
    /**
     * Scrolling list of detail rows that carries headerView as a non-clickable header, so every
     * header lookup goes through headerView.
     */
    private PMListView detailsList;
    private View headerView;

    /**
     * Found only after ensureGallery inflates the stub. It stays null while the scroller is off or
     * no view exists yet.
     */
    private RecyclerView galleryRecycler;
    private ShiftNavigationAdapter galleryAdapter;
    /**
     * Created on the first scrollToSelectedShift and reused afterwards to read which gallery items
     * are visible.
     */
    private LinearLayoutManager galleryLayoutManager;

    /**
     * Created in onActivityCreated, and possibly earlier by restoreFromArguments or
     * setShiftsVisible. onDestroy releases it with true.
     */
    private GalleryShiftController detailsPresenter;
    private OfferTypeController offerPresenter;
    /**
     * Set in onAttach from the host context. Most callers copy it into a local and check for null,
     * but the confirm helpers call it directly.
     */
    private FragmentNavigator listener;

    /* Avatar Stuff !! */
    private String avatarRequestId = null;
    /**
     * avatarRequestId is non-null only while an avatar request is pending, so it tells the reset
     * paths whether to cancel. avatarBitmap keeps the last offerer avatar; onCreateView reapplies
     * it and onCreate may restore it from saved state.
     */
    private Bitmap avatarBitmap = null;

    /**
     * Calls releaseAvatar on every detail row and does nothing when the list is null. It runs
     * before the rows are rebuilt, replaced in an adapter or dropped.
     */
    private void releaseDetailShifts() {
        if (detailShifts != null) {
            for (RosterEntry entry : detailShifts) {
                entry.releaseAvatar();
            }
        }
    }
    /**
     * Receives results for the offerer avatar requested in updateActionDescription and clears
     * avatarRequestId on both outcomes.
     */
    private class AvatarCallback implements AvatarListener {
        @Override
        public void onAvatarLoaded(final String id, final Bitmap bitmap) {
            // The bitmap is stored in the field so a later onCreateView can set it again when the
            // header is rebuilt.
            avatarBitmap = Bitmap.createBitmap(bitmap);

            // The header may not exist yet if the result arrives before onCreateView; the stored
            // bitmap is then applied when the view is created.
            if (headerView != null) {
                PmAvatarView avatarView = (PmAvatarView) headerView.findViewById(R.id.offerer_avatar);
                avatarView.setAvatar(avatarBitmap);
            }
            // Clearing the id marks the request as finished, so resetState, clear and
            // releaseRequests do not try to cancel it.
            avatarRequestId = null;
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace("avatar request successful");
        }

        @Override
        public void onAvatarError(final String id, final Bitmap bitmap) {
            // On error the offerer avatar falls back to the cache's default bitmap and the request
            // is marked as finished.
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace("avatar not available");
            showDefaultOffererAvatar();
            avatarRequestId = null;
        }
    }

    /**
     * A single listener instance is used for every request and every cancelRequest call, so a
     * cancel names the same object that was registered.
     */
    private final AvatarListener avatarCallback = new AvatarCallback();
    /* End Avatar Stuff! */

    private void showCancelOfferConfirm(){
        // Asks the navigator to show a confirmation with the cancel-offer text, a remove button
        // and a close button. The string tag identifies this dialog to the host. listener is used
        // without a null check here.
        listener.onFragmentActionSelected(
                EmployeeShiftDetailsFragment.this, R.string.shift_offer_cancel_offer_text,
                R.string.shift_offer_cancel_offer_remove_offer_button_text,
                R.string.close_button_text, "message_employee_cancel_shift_offer_confirm"
        );
    }

    /**
     * Fills the shift part of the header and the details list for selectedShift. It returns early
     * without a selection or without session data, and it expects onFilterAdded to have filled
     * detailShifts.
     */
    private void updateShiftInfo() {
        if(Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(EmployeeShiftDetailsFragment.class.getSimpleName() + " - updateShiftInfo");
        }
        if(selectedShift == null) {
            return;
        }
        EmployeeProfile profile = PmApplication.getSessionData();
        if(profile == null) {
            return;
        }

        final boolean useLocations = profile.isTimeOffEnabled();
        // The third argument is true only when the profile holds more than one entry; for example,
        // two entries pass true and one passes false.
        showShiftRecord(selectedShift, useLocations, profile.getAllEntries().size() > 1);

        // Avatars held by the current rows are released before the rows go to a new adapter.
        releaseDetailShifts();
        headerView.findViewById(R.id.shift_details_layout).setVisibility(View.VISIBLE);
        PersonListAdapter adapter;
        // For a shift offered by someone else, the first row is the selected shift, since
        // onFilterAdded adds it first. That row gets an override built from the current user's
        // profile, and the adapter receives the user's formatted name. For one's own shift a plain
        // PersonListAdapter is used.
        if(!selectedShift.isMine) {
            SelectableOption person = new SelectableOption(profile.getSelectorId(), profile.getPersonId(),
                    profile.getSecondaryName(), profile.isPhotoPresent());
            detailShifts.get(0).applyOverride(person);

            adapter = new AvatarListAdapter(detailShifts,
                    TextUtils2.formatPersonName(profile.getPersonId(), profile.getSecondaryName()));
        } else {
            adapter = new PersonListAdapter(detailShifts);
        }

        detailsList.setAdapter(adapter);
        detailsList.setVisibility(View.VISIBLE);
        // The list is returned to its top on every refresh, so the header is in view after
        // switching shifts.
        detailsList.setSelectionFromTop(0, 0);
    }

    /**
     * Decides which header rows, status images, texts and tablet button label match selectedShift.
     * The first split is whose shift it is; for someone else's shift the offer status decides, and
     * for one's own shift offerFlag and expiry decide. On phones the options menu carries the same
     * actions, so the button row stays hidden there.
     */
    private void updateActionDescription() {
        if(selectedShift == null) {
            headerView.findViewById(R.id.action_description_row).setVisibility(View.GONE);
            headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
            return;
        }
        if(!selectedShift.isMine) {
            EmployeeProfile profile = PmApplication.getSessionData();
            boolean avatarQueued = false;
            // The avatar is requested only when the shift has an offer id and offer details with a
            // photo, avatars are enabled for its business unit, and the offerer's person id is
            // non-null. The assignment inside the condition stores that id in avatarRequestId
            // before the request is made.
            if(selectedShift.offerId != null && selectedShift.offerDetails != null && 
                    selectedShift.offerDetails.hasPhoto() && profile.isAvatarsEnabled(selectedShift.businessUnit.businessUnitId)
                    && (avatarRequestId = selectedShift.offerDetails.personId) != null) {
                AvatarCache.getInstance().requestAvatar(
                        avatarCallback, avatarRequestId,
                        selectedShift.businessUnit.businessUnitId, false
                );
                avatarQueued = true;
            }
            // set default
            if(!avatarQueued) {
                showDefaultOffererAvatar();
            }
            
            TextView tv_offer_notice = (TextView) headerView.findViewById(R.id.offerer_notice);
            String offerer_notice_string = getString(R.string.shift_accept_somebody_offers_shift);
            // The offerer's first and last name are formatted into the notice string.
            tv_offer_notice.setText(String.format(offerer_notice_string, TextUtils2.formatPersonName(
                    selectedShift.offerDetails.firstName, selectedShift.offerDetails.lastName)));
            TextView tv_offer_text = (TextView) headerView.findViewById(R.id.offerer_text);
            String offerText = selectedShift.offerDetails.notes;
            // Empty or missing notes hide the text view, so no empty quote marks appear.
            if(offerText == null || offerText.isEmpty()) {
                tv_offer_text.setVisibility(View.GONE);

            } else {
                // Notes are shown in quotes; for example, the notes Can't make it are displayed as
                // "Can't make it".
                tv_offer_text.setText("\"" + selectedShift.offerDetails.notes + "\"");
                tv_offer_text.setVisibility(View.VISIBLE);
            }
            headerView.findViewById(R.id.offerer_notes_row).setVisibility(View.VISIBLE);
            // The user has already accepted and is waiting for approval: the pending image and
            // pending text are shown. On tablets the button reads remove and leads to
            // showCancelAcceptanceConfirm in onClick.
            if(selectedShift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
                headerView.findViewById(R.id.shift_details_status_image).setVisibility(View.INVISIBLE);
                ImageView status_image = (ImageView) headerView.findViewById(R.id.action_description_status_image);
                status_image.setImageResource(R.drawable.shift_offer_pending);
                headerView.findViewById(R.id.action_description_status_image).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.action_description_row).setVisibility(View.VISIBLE);
                TextSectionLayout textBlob = (TextSectionLayout) headerView.findViewById(R.id.action_description_text_blob);
                textBlob.setHeaderText(R.string.shift_change_pending);
                textBlob.setText1(R.string.shift_accept_shift_pending_area_text);
                if(isTablet) {
                    Button actionButton = (Button) headerView.findViewById(R.id.shift_details_button);
                    actionButton.setText(R.string.remove);
                    headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.VISIBLE);
                } else {
                    headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
                }
            } else if(selectedShift.offerStatus == ShiftOfferResponseStatus.NO_STATUS ||
                      selectedShift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_THEN_RETRACTED) {
                // Show the accept option.
                headerView.findViewById(R.id.shift_details_status_image).setVisibility(View.INVISIBLE);
                // An open offer, or one whose acceptance was retracted, is shown as available. On
                // tablets the button reads the accept label and onClick pushes the accept screen.
                ImageView status_image = (ImageView) headerView.findViewById(R.id.action_description_status_image);
                status_image.setImageResource(R.drawable.shift_available);
                headerView.findViewById(R.id.action_description_status_image).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.action_description_row).setVisibility(View.VISIBLE);
                TextSectionLayout textBlob = (TextSectionLayout) headerView.findViewById(R.id.action_description_text_blob);
                textBlob.setHeaderText(R.string.emp_shift_is_available_title);
                textBlob.setText1(R.string.emp_shift_is_available_text);
                if (isTablet) {
                    Button actionButton = (Button) headerView.findViewById(R.id.shift_details_button);
                    actionButton.setText(R.string.shift_accept_ill_do_it);
                    headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.VISIBLE);
                } else {
                    headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
                }
            } else {
                // Any other offer status hides the whole action area and the button row.
                headerView.findViewById(R.id.shift_details_status_image).setVisibility(View.INVISIBLE);
                headerView.findViewById(R.id.action_description_status_image).setVisibility(View.GONE);
                headerView.findViewById(R.id.action_description_row).setVisibility(View.GONE);
                headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
            }
        } else {
            // The user's own shift has no offerer, so the offerer notes row is hidden.
            headerView.findViewById(R.id.offerer_notes_row).setVisibility(View.GONE);
            // offerFlag marks an existing offer of the user's own shift, which uses the pending
            // image in both the expired and the active case.
            if(selectedShift.offerFlag) {
                ImageView status_image = (ImageView) headerView.findViewById(R.id.action_description_status_image);
                status_image.setImageResource(R.drawable.shift_offer_pending);
                headerView.findViewById(R.id.action_description_status_image).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.shift_details_status_image).setVisibility(View.INVISIBLE);

                // Once the shift has ended the offer can no longer be rescinded, so the text says
                // so and no button is shown.
                if(isShiftExpired(selectedShift)) {
                    TextSectionLayout textBlob = (TextSectionLayout) headerView.findViewById(R.id.action_description_text_blob);
                    textBlob.setHeaderText(R.string.shift_offer_expired);
                    textBlob.setText1(R.string.shift_offer_rescind_impossible_text);
                    headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
                } else {
                    TextSectionLayout textBlob = (TextSectionLayout) headerView.findViewById(R.id.action_description_text_blob);
                    textBlob.setHeaderText(R.string.shift_offer_pending);
                    textBlob.setText1(R.string.shift_offer_rescind_possible_text);
                    if(isTablet) {
                        Button actionButton = (Button) headerView.findViewById(R.id.shift_details_button);
                        actionButton.setText(R.string.remove);
                        headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.VISIBLE);
                    } else {
                        headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
                    }
                }
                headerView.findViewById(R.id.action_description_row).setVisibility(View.VISIBLE);
            } else {
                if(!isShiftExpired(selectedShift)) {
                    ImageView status_image = (ImageView) headerView.findViewById(R.id.action_description_status_image);
                    status_image.setImageResource(R.drawable.shift_plain);
                    headerView.findViewById(R.id.action_description_status_image).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.shift_details_status_image).setVisibility(View.INVISIBLE);

                    TextSectionLayout textBlob = (TextSectionLayout) headerView.findViewById(R.id.action_description_text_blob);
                    textBlob.setHeaderText(R.string.change_of_plans);
                    textBlob.setText1(R.string.emp_offer_shift_message_text);
                    headerView.findViewById(R.id.action_description_row).setVisibility(View.VISIBLE);
                    if(isTablet) {
                        Button actionButton = (Button) headerView.findViewById(R.id.shift_details_button);
                        actionButton.setText(R.string.offer);
                        headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.VISIBLE);
                    }
                } else {
                    // An ended own shift without an offer has no action, so only the plain shift
                    // status image stays visible.
                    ImageView status_image = (ImageView) headerView.findViewById(R.id.action_description_status_image);
                    status_image.setImageResource(R.drawable.shift_plain);
                    headerView.findViewById(R.id.action_description_status_image).setVisibility(View.INVISIBLE);
                    headerView.findViewById(R.id.shift_details_status_image).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.action_description_row).setVisibility(View.GONE);
                    headerView.findViewById(R.id.shift_details_buttons_row).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the list and header and then invalidates the options menu, so onPrepareOptionsMenu
     * adds the action that fits the new selection. getActivity must be non-null when this runs.
     */
    private void refreshViews() {
        updateShiftInfo();
        updateActionDescription();

        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Inflates the gallery stub at most once. It returns early when the scroller is off, the
     * recycler already exists, or no view exists yet.
     */
    private void ensureGallery() {
        if (!displayShiftsScroller || galleryRecycler != null || getView() == null) {
            return;
        }
        ViewStub stub = (ViewStub) getView().findViewById(R.id.shifts_gallery_stub);
        // After inflation the stub is replaced in the hierarchy, so a second lookup finds no stub;
        // the null check keeps a repeated call working.
        if (stub != null) {
            stub.setLayoutResource(R.layout.employee_shift_gallery_recycler_view);
            stub.inflate();
        }
        galleryRecycler = (RecyclerView) getView().findViewById(R.id.shifts_gallery);
        // The first scrollToSelectedShift call here also creates galleryLayoutManager, which
        // updateGalleryAdapter relies on.
        scrollToSelectedShift();
    }

    /**
     * Drops all shift state after a session reset. The pending avatar request is cancelled and row
     * avatars are released before the lists are nulled, because releaseDetailShifts needs the old
     * list.
     */
    private void resetState() {
        if(avatarRequestId != null) {
            AvatarCache.getInstance().cancelRequest(avatarCallback, avatarRequestId);
            avatarRequestId = null;
        }
        releaseDetailShifts();
        shifts = null;
        requestId = null;
        selectedShift = null;
        detailShifts = null;

    }

    /**
     * Builds fragment arguments under the same keys that argumentsFromIntent,
     * copyArgumentsToIntent and restoreFromArguments read. multiple_locations is true only when
     * session data exists and reports time off as enabled.
     */
    public static Bundle createArguments(String requestId, String requestId2, boolean displayShiftsScroller, boolean useLoaderAfter) {
        Bundle args = new Bundle();
        args.putString("request_id", requestId);
        args.putString("request_id_2", requestId2);
        args.putBoolean("display_shifts_scroller", displayShiftsScroller);
        args.putBoolean("use_loader_after", useLoaderAfter);

        EmployeeProfile profile = PmApplication.getSessionData();
        args.putBoolean("multiple_locations", profile != null && profile.isTimeOffEnabled());

        return args;
    }

    /**
     * A null intent yields an empty bundle. Missing extras default to true for the scroller and
     * loader flags and to false for multiple_locations.
     */
    public static Bundle argumentsFromIntent(Intent intent) {
        Bundle args = new Bundle();
        if(intent != null) {
            args.putString("request_id", intent.getStringExtra("request_id"));
            args.putString("request_id_2", intent.getStringExtra("request_id_2"));
            args.putBoolean("display_shifts_scroller", intent.getBooleanExtra("display_shifts_scroller", true));
            args.putBoolean("use_loader_after", intent.getBooleanExtra("use_loader_after", true));
            args.putBoolean("multiple_locations", intent.getBooleanExtra("multiple_locations", false));
        }
        return args;
    }

    /**
     * Writes the same keys as createArguments into an existing intent and returns that intent, so
     * the call can be chained.
     */
    public static Intent putArgumentsInIntent(Intent intent, String requestId,
                                              String requestId2, boolean displayShiftsScroller,
                                              boolean useLoaderAfter) {
        intent.putExtra("request_id", requestId);
        intent.putExtra("request_id_2", requestId2);
        intent.putExtra("display_shifts_scroller", displayShiftsScroller);
        intent.putExtra("use_loader_after", useLoaderAfter);
        EmployeeProfile profile = PmApplication.getSessionData();
        intent.putExtra("multiple_locations", profile != null && profile.isTimeOffEnabled());

        return intent;
    }

    /**
     * Copies saved arguments into an intent. A missing display_shifts_scroller becomes false here,
     * while argumentsFromIntent and restoreFromArguments default it to true.
     */
    public static Intent copyArgumentsToIntent(Intent intent, Bundle args) {
        intent.putExtra("request_id", args.getString("request_id"));
        intent.putExtra("request_id_2", args.getString("request_id_2"));
        intent.putExtra("display_shifts_scroller", args.getBoolean("display_shifts_scroller", false));
        intent.putExtra("use_loader_after", args.getBoolean("use_loader_after", true));
        intent.putExtra("multiple_locations", args.getBoolean("multiple_locations", false));

        return intent;
    }

    // Picks the shift to display after the shift list has changed: the selected shift if it is
    // still in the list, otherwise the first shift. Returns its position, or -1 if there are no shifts.
    private int selectCurrentShift() {
        // position starts at -1 and grows by one per entry visited, so a match in the third entry
        // returns 2. displayTimeOff remembers whether the previous selection belonged to someone
        // else, which picks pushFragment over showFragment when the selection falls back.
        int position = -1;
        boolean displayTimeOff = false;
		// shifts must be non-null here. An empty list clears the selection and returns -1.
		if(!shifts.isEmpty()) {
            // If none is selected, set the state to the first entry and optionally update fragment
            if(selectedShift != null) {
                String currentShiftId = selectedShift.rosterId;
                displayTimeOff = !selectedShift.isMine;
                selectedShift = null;
                requestId = null;
				for(RosterEntry shift : shifts) {
					position += 1;
					if (shift.rosterId.equals(currentShiftId)) {
						selectedShift = shift;
						requestId = selectedShift.rosterId;
						break;
					}
				}
            }
            // Reached when nothing was selected or the old id is gone. If the loop ran without a
            // match, position is size minus one, but it is overwritten with 0 because the first
            // shift becomes the selection.
            if(selectedShift == null) {
                selectedShift = shifts.get(0);
                requestId = shifts.get(0).rosterId;
                if (listener != null) {
                    if (displayTimeOff) {
                        listener.pushFragment(EmployeeShiftDetailsFragment.class);
                    } else {
                        listener.showFragment(EmployeeShiftDetailsFragment.class);
                    }
                }
                position = 0;
            }
        } else {
            selectedShift = null;
            requestId = null;
        }

        return position;
	}

    /**
     * Turns the result of retracting an acceptance into a dialog, or into onFragmentStateSaved
     * when it succeeded. The second argument is compared with HTTP codes and the third with
     * application codes. A 403 in the second argument is checked before the status switch, so it
     * wins for any status.
     */
    private void handleRetractResponse(final ResponseStatus responseStatus, final int retryCount, final int statusCode) {

        int message = R.string.generic_processing_request_message;
        String reason = "retract_shift_offer_acceptance_generic_processing_request";
        if (retryCount == HttpURLConnection.HTTP_FORBIDDEN) {
            message = R.string.no_permissions;
            reason = "";
        } else {
            switch(responseStatus) {
                case HTTP_ERROR:
                    if(Log2.isLevelEnabled(Log.ERROR)) {
                        Log2.logVerbose(EmployeeShiftDetailsFragment.class.getSimpleName() + " - " + "request failed for retract acceptance- http(" + retryCount + ") : appCode(" + statusCode + ")");
                    }
                    // Only a 409 with application code 2116 gets the manager-already-accepted
                    // message; for example, a 409 with any other code keeps the generic message
                    // and reason.
                    if(retryCount == HttpURLConnection.HTTP_CONFLICT) {
                        if(statusCode == 2116) {
                            message = R.string.shift_offer_acceptance_retract_error_manager_already_accepted;
                            reason = "retract_shift_offer_acceptance_already_approved";
                        }
                    }
                    break;
                case NO_CONNECTIVITY:
                    message = R.string.error_not_connected;
                    reason = "retract_shift_offer_acceptance_not_connected";
                    break;
                // -1 is the success marker that selects onFragmentStateSaved below instead of a
                // dialog.
                case OK:
                    message = -1;
                    reason = "";
                    break;
                default:
                    if(Log2.isLevelEnabled(Log.ERROR)) {
                        Log2.logVerbose(EmployeeShiftDetailsFragment.class.getSimpleName() + " - " + "UNK status or exception for retracting acceptance - responseStatus(" + responseStatus + ") : http(" + retryCount + ") : appCode(" + statusCode + ")");
                    }
                    break;
            }
        }
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        FragmentLifecycleListener listener = this.listener;
        if(listener != null) {
            if(message == -1) {
                listener.onFragmentStateSaved(EmployeeShiftDetailsFragment.this, null);
            } else {
                listener.onFragmentDialogShown(this, R.string.offer, message, reason);
            }
        }
    }

    /**
     * Maps a shift load result to a dialog. A button text of 0 selects onFragmentDialogShown with
     * the details title; any other value selects onFragmentItemUpdated with that button. Statuses
     * the switch does not name keep the generic message with the failure button.
     */
    private void handleShiftResponse(ResponseStatus responseStatus, int retryCount) {
        String reason;

        int buttonText = R.string.ok_failure;
        int message = R.string.generic_processing_request_message;
        reason = "employee_shift_details_generic_processing_request";
        switch(responseStatus) {
            case HTTP_ERROR:
                // A 403 shows no-permissions with a refresh button. A 404 says the shift is no
                // longer valid and takes the plain dialog path.
                if(retryCount == HttpURLConnection.HTTP_FORBIDDEN) {
                    message = R.string.no_permissions;
                    buttonText = R.string.refresh_me_data;
                    reason = "employee_shift_details_no_permissions";
                } else if(retryCount == HttpURLConnection.HTTP_NOT_FOUND) {
                    message = R.string.emp_shift_no_longer_valid;
                    reason = "employee_shift_details_shift_no_longer_valid";
                    buttonText = 0;
                }
                break;
            case OK:
                // OK sets both the message and the button to 0, so the dialog path is taken with
                // message 0 and an empty reason.
                buttonText = 0;
                message = 0;
                reason = "";
                break;
            default:
                break;
        }
        // Without a follow-up loader, the presenter is released once this result has arrived.
        if(!useLoaderAfter && detailsPresenter != null) {
            detailsPresenter.release(false);
        }
        FragmentLifecycleListener listener = this.listener;
		if(listener != null) {
			if(buttonText == 0) { // no button text
                listener.onFragmentDialogShown(this, R.string.details, message, reason);
			} else {
				listener.onFragmentItemUpdated(this, message, buttonText, reason);
			}
		}
    }

    /**
     * A shift counts as expired when its end time is at or before the current time; for example,
     * an end equal to now is already expired.
     */
    private static boolean isShiftExpired(RosterEntry shift) {
        return shift.endDate.getTime() <= System.currentTimeMillis();
    }

    /**
     * Each of the four menu helpers uses android.R.id.button2, so onPrepareOptionsMenu can clear
     * whichever action was added before by removing that one id. Accepting pushes this fragment
     * class with the offer id and needs a selection, an offer id and a navigator.
     */
    private void addAcceptItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(R.string.shift_accept_ill_do_it);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                FragmentNavigator listener = EmployeeShiftDetailsFragment.this.listener;
                if (selectedShift != null && selectedShift.offerId != null && listener != null) {
                    listener.pushFragmentWithTitle(EmployeeShiftDetailsFragment.class, selectedShift.offerId);
                }
                return true;
            }
        });
    }

    /**
     * Offering replaces this screen with the same fragment class titled by the roster id.
     * selectedShift is read without a null check, so this item is added only while a shift is
     * selected.
     */
    private void addOfferItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(R.string.offer);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(listener != null) {
                    listener.replaceFragmentWithTitle(EmployeeShiftDetailsFragment.class,
                            selectedShift.rosterId);
                }
                return true;
            }
        });
    }

    /**
     * Removing an acceptance goes through the confirmation dialog rather than acting at once.
     */
    private void addRemoveAcceptanceItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(R.string.remove);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showCancelAcceptanceConfirm();
                return true;
            }
        });
    }

    /**
     * Removing the user's own offer also goes through a confirmation dialog first.
     */
    private void addRemoveOfferItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(R.string.remove);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showCancelOfferConfirm();
                return true;
            }
        });
    }

    /**
     * True for the user's own, unexpired shift that has no offer id; a null shift gives false.
     * onPrepareOptionsMenu uses it to decide whether to show the offer action.
     */
    private static boolean isAcceptedWithoutOffer(RosterEntry shift) {
        return shift != null && shift.isMine && shift.offerId == null && !isShiftExpired(shift);
    }

    /**
     * Shows the confirmation for removing an acceptance, with its own tag string. Like
     * showCancelOfferConfirm, it calls listener without a null check.
     */
    private void showCancelAcceptanceConfirm() {
        listener.onFragmentActionSelected(
                EmployeeShiftDetailsFragment.this, R.string.shift_offer_cancel_acceptance_text,
                R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text,
                R.string.close_button_text, "message_employee_cancel_shift_offer_acceptance_confirm"
        );
    }
    /**
     * Stores the cache's default bitmap in avatarBitmap as well, so a rebuilt view also shows the
     * default rather than an older avatar.
     */
    private void showDefaultOffererAvatar() {
        avatarBitmap = AvatarCache.getInstance().getDefaultBitmap();
        if(headerView != null) {
            PmAvatarView avatarView = (PmAvatarView) headerView.findViewById(R.id.offerer_avatar);
            avatarView.setAvatar(avatarBitmap);
        }
    }

    /**
     * On the first call it creates a horizontal layout manager and scrolls to 0. Later calls
     * scroll only when the selected index lies outside the visible range; for example, with items
     * 0 to 3 visible and the selection at 5, it scrolls to 5.
     */
    private void scrollToSelectedShift() {
        int position = -1;
        if(galleryLayoutManager == null) {
            galleryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            galleryRecycler.setLayoutManager(galleryLayoutManager);
            position = 0;
        } else {
            int firstVisible = galleryLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = galleryLayoutManager.findLastVisibleItemPosition();
            int selected = (selectedShift != null) ? shifts.indexOf(selectedShift) : 0;
            if(firstVisible > selected || lastVisible < selected) {
                position = selected;
            }
        }
        if(position != -1) {
            galleryRecycler.scrollToPosition(position);
        }
    }

    /**
     * Creates the gallery adapter once and afterwards only hands it the new list. The selected
     * shift is then found by a case-insensitive id match, so AB12 matches ab12. shifts and
     * selectedShift must both be non-null.
     */
    private void updateGalleryAdapter() {
        // ensureGallery runs first because the recycler and galleryLayoutManager used below come
        // from it.
        ensureGallery();
        if(galleryAdapter == null) {
            galleryAdapter = new ShiftNavigationAdapter(shifts, this);
            galleryRecycler.setAdapter(galleryAdapter);
        } else {
            galleryAdapter.setShifts(shifts);
        }

        // update cursor position
        int position = -1;
        for(int i = 0; i < shifts.size(); ++i) {
            RosterEntry shift = shifts.get(i);
            final String id = shift.rosterId;
            final String payloadId = selectedShift.rosterId;
            if(id.compareToIgnoreCase(payloadId) == 0) {
                position = i;
                break;
            }
        }

        if(position != -1) {
            int firstVisible = galleryLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = galleryLayoutManager.findLastVisibleItemPosition();
            // Position is passed to scrollToPosition only when it lies outside the range from
            // firstVisible to lastVisible. For example, with firstVisible = 2, lastVisible = 5 and
            // position 7, scrollToPosition(7) is called; position 3 leaves the
            // gallery as it is.
            if(position < firstVisible || position > lastVisible) {
                galleryRecycler.scrollToPosition(position);
            }
        }
    }


    /**
     * Receives the chosen shift and its detail rows. Someone else's shift that has lost its offer
     * details is reported as already rescinded and nothing else changes. Otherwise the rows are
     * rebuilt, the gallery is refreshed, the views are redrawn and the host is told the data came
     * from result.getSource().
     */
    @Override
    public void onFilterAdded(RosterLoadResult result) {
        selectedShift = result.selectedShift;
        if(!useLoaderAfter && detailsPresenter != null) {
            detailsPresenter.release(false);
        }
        if(!selectedShift.isMine && selectedShift.offerDetails == null) {
            FragmentCallbacks listener = this.listener;
            if (listener != null) {
                listener.onFragmentRequestSent(this, R.string.shift_offer_accept_error_already_rescinded, R.string.ok_failure, "employee_shift_details_shift_offer_no_longer_valid");
            }
            return;
        }
        // The same list object is reused and filled in order: the selected shift first, then the
        // result's rows. updateShiftInfo relies on that order when it overrides the first row.
        detailShifts = (detailShifts != null) ? detailShifts : new ArrayList<RosterEntry>();
        detailShifts.clear();
        detailShifts.add(selectedShift);
        detailShifts.addAll(result.shiftList);
        if(displayShiftsScroller) {
            updateGalleryAdapter();
            // The gallery is made visible only when there is more than one shift; with a single
            // shift its visibility is left unchanged.
            if(shifts.size() > 1) {
               galleryRecycler.setVisibility(View.VISIBLE);
           }
        }
        refreshViews();

        FragmentCallbacks listener = this.listener;
        if(listener != null) {
            listener.onFragmentDataLoaded(this, result.getSource());
        }
    }

    @Override
    public void onFilterUpdated(RosterLoadResult result) {
        // Failures of the selected-shift load take the same dialog path as failed settings loads.
        handleShiftResponse(result.getErrorType(), result.getStatusCode());
    }

    @Override
    public void onFilterRemoved(RosterLoadResult result) {
    }

    /**
     * Returns the current selection, or null when none is set.
     */
    @Override
    public RosterEntry getFilter() {
        return selectedShift;
    }

    /**
     * Runs only for the user's own shift with an offer flag. restartLoader discards any earlier
     * loader 6 so each tap sends a new request with the offer id.
     */
    public void rescindOffer() {
        if(selectedShift.isMine && selectedShift.offerFlag) {
            Bundle args =  IdLoader.createArgs(selectedShift.offerId);
            getLoaderManager().restartLoader(6, args, rescindShiftOfferCallback);
        }
    }
    /**
     * Applies only to someone else's shift that has an offer id. It sends the retracted status for
     * that offer through offerPresenter.
     */
    public void retractAcceptance() {
        if(!selectedShift.isMine && selectedShift.offerId != null) {
            offerPresenter.loadOffers(selectedShift.offerId, ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_THEN_RETRACTED, "");
        }
    }
    @Override
    public void onSettingsChanged(ShiftOfferListData result) {
        handleShiftResponse(result.getErrorType(), result.getStatusCode());
    }
    @Override
    public void onSettingsReset(ShiftOfferListData result) {
        // Replaces the gallery list without touching the selection; setFilter or
        // selectCurrentShift later align the selection with this list.
        shifts = result.getItems();
    }

    /**
     * Switches the fragment to the shift named in args. It cancels the pending avatar request,
     * releases row avatars, reads the flags and starts a load. The presenter is created or given
     * back its listener only while attached to an activity, and no load starts without one.
     */
    public void restoreFromArguments(Bundle args) {
		String requestId = args.getString("request_id");

        if(avatarRequestId != null) {
            AvatarCache.getInstance().cancelRequest(avatarCallback, avatarRequestId);
            avatarRequestId = null;
        }
        releaseDetailShifts();

        this.requestId = requestId;
        // A missing key defaults to true, and the gallery is inflated right away when the scroller
        // is on.
        displayShiftsScroller = args.getBoolean("display_shifts_scroller", true);
		if(displayShiftsScroller) {
            ensureGallery();
		}
		useLoaderAfter = args.getBoolean("use_loader_after", true);

        if(getActivity() != null) {
            if(detailsPresenter == null) {
                detailsPresenter = new GalleryShiftController(this, this);
            } else if(!detailsPresenter.hasListener()) {
                detailsPresenter.setListener(this);
            }

            // The gallery load passes useLoaderAfter as its flag, while the single-shift load
            // passes true only on phones.
            if(displayShiftsScroller) {
                detailsPresenter.loadGalleryShifts(this.requestId, useLoaderAfter);
            } else {
                detailsPresenter.loadShifts(this.requestId, !isTablet);
            }
        }
	}

    /**
     * Loader callbacks for rescinding the user's own shift offer. Only loader id 6 is handled: onCreateLoader
     * builds a TimeOffActionLoader for it and returns null for any other id. rescindOffer and
     * onDestroy use the same id, so all of them have to change together.
     */
    private final androidx.loader.app.LoaderManager.LoaderCallbacks<Result> rescindShiftOfferCallback = new androidx.loader.app.LoaderManager.LoaderCallbacks<Result>() {
        @Override
        public androidx.loader.content.Loader<Result> onCreateLoader(int id, Bundle args) {
            androidx.loader.content.Loader<Result> loader;
            switch (id) {
                case 6:
                    loader = new TimeOffActionLoader(getActivity(), args);
                    break;
                default:
                    loader = null;
                    break;
            }
            return loader;
        }

        // Shows nothing for OK. Otherwise it starts from the cannot-rescind message and refines
        // it: the second argument is compared with HTTP codes and the third with application
        // codes. For example, HTTP_ERROR with 409 and 2206 gives the already-rejected message.
        private void handleRescindError(ResponseStatus responseStatus, int retryCount, int statusCode) {
            if (responseStatus == ResponseStatus.OK) {
                return;
            }
            int msgId = R.string.shift_offer_rescind_error_cannot_rescind;
            int buttonText = 0;
            String reason = "rescind_shift_offer_cannot_rescind";
            if (responseStatus == ResponseStatus.HTTP_ERROR) {
                // Under 403, code 2203 says the offer does not belong to the user; any other 403
                // code shows no-permissions with a refresh button, the only case here that uses
                // onFragmentItemUpdated.
                if (retryCount == HttpURLConnection.HTTP_FORBIDDEN) {
                    if(statusCode == 2203) {
                        msgId = R.string.shift_offer_error_shift_or_shift_offer_does_not_belong_to_user;
                        reason = "rescind_shift_offer_shift_offer_does_not_belong_to_user";
                    } else {
                        msgId = R.string.no_permissions;
                        buttonText = R.string.refresh_me_data;
                        reason = "rescind_shift_offer_no_permissions";
                    }
                } else if (retryCount == HttpURLConnection.HTTP_NOT_FOUND) {
                    if(statusCode == 2202 || statusCode == 2204) {
                        msgId = R.string.shift_offer_error_shift_or_shift_offer_not_found;
                        reason = "rescind_shift_offer_not_found";
                    }
                } else if (retryCount == HttpURLConnection.HTTP_CONFLICT) {
                    if(statusCode == 2205) {
                        msgId = R.string.shift_offer_rescind_error_manager_already_accepted;
                        reason = "rescind_shift_offer_already_approved";
                    } else if(statusCode == 2206) {
                        msgId = R.string.shift_offer_rescind_error_manager_already_rejected;
                        reason = "rescind_shift_offer_already_rejected";
                    }
                } else {
                    msgId = R.string.generic_processing_request_message;
                    reason = "rescind_shift_offer_generic_processing_request_error";
                }
            } else if (responseStatus == ResponseStatus.NO_CONNECTIVITY) {
                msgId = R.string.error_not_connected;
                reason = "rescind_shift_offer_not_connected";
            } else {
                msgId = R.string.generic_processing_request_message;
                reason = "rescind_shift_offer_generic_processing_request_error";
            }

            if (listener != null) {
                if(buttonText == 0) {
                    listener.onFragmentDialogShown(EmployeeShiftDetailsFragment.this, R.string.offer_shift, msgId, reason);
                } else {
                    listener.onFragmentItemUpdated(EmployeeShiftDetailsFragment.this, msgId, buttonText, reason);
                }
            }
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<Result> loader, Result result) {
            // Results from other loader ids are ignored.
            int loaderId = loader.getId();
            switch (loaderId) {
                case 6:
                    break;
                default:
                    return;
            }
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeShiftDetailsFragment.this.getClass().getSimpleName() + "::mRescindShiftOfferCallback - "
                        + "loader status (" + result.getStatus() + ") : "
                        + "response status(" + result.getErrorType() + ") : "
                        + "http(" + result.getRetryCount() + ") : appCode(" + result.getStatusCode() + ") : "
                        + "reason(" + result.getSource() + ")");
            }

            // In-progress states tell the host through onFragmentCreated, the same call
            // onItemLoaded makes. COMPLETE and ERROR are final, and the loader is destroyed after
            // them so a finished result is not delivered again and the next rescindOffer starts
            // fresh.
            switch (result.getStatus()) {
                case IN_PROGRESS:
                case SERVER_LOAD_IN_PROGRESS:
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(getClass().getSimpleName() + " - shift offer cancel request in progress");
                    }
                    FragmentLifecycleListener lifecycleListener = EmployeeShiftDetailsFragment.this.listener;
                    if (lifecycleListener != null) {
                        lifecycleListener.onFragmentCreated(EmployeeShiftDetailsFragment.this);
                    }
                    break;
                case COMPLETE:
                    switch(result.getErrorType()) {
                        case OK:
                            // On success the host is told the state was saved, and the shifts are
                            // loaded again for the current roster id so the header shows the offer
                            // as gone.
                            if(listener != null) {
                                listener.onFragmentStateSaved(EmployeeShiftDetailsFragment.this, null);
                            }
                            if(displayShiftsScroller) {
                                // The gallery reload decides auto-selection from the isTablet
                                // resource, selecting first only on phones.
                                boolean autoSelectFirst = !PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
                                detailsPresenter.loadGalleryShifts(selectedShift.rosterId, autoSelectFirst);
                            } else {
                                detailsPresenter.loadShifts(EmployeeShiftDetailsFragment.this.selectedShift.rosterId, !isTablet);
                            }
                            break;

                        default: {
                            handleRescindError(
                                    result.getErrorType(), result.getStatusCode(),
                                    result.getRetryCount()
                            );
                            break;
                        }
                    }
                    EmployeeShiftDetailsFragment.this.getLoaderManager().destroyLoader(loaderId);
                    break;
                case ERROR: {
                    handleRescindError(
                            result.getErrorType(), result.getStatusCode(),
                            result.getRetryCount()
                    );
                    EmployeeShiftDetailsFragment.this.getLoaderManager().destroyLoader(loaderId);
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader<Result> loader) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(getClass().getSimpleName() + "::mRescindOfferCallback::onLoaderReset");
            }
        }
    };
    /**
     * Saving and deleting an offer item both report the outcome of a retract through
     * handleRetractResponse.
     */
    @Override
    public void onItemSaved(Result result) {
        handleRetractResponse(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
    }

    @Override
    public void onItemLoaded(Result result) {
        // A loaded item only reports progress to the host through onFragmentCreated.
        FragmentLifecycleListener listener = this.listener;
        if(listener != null) {
            listener.onFragmentCreated(this);
        }
    }

    @Override
    public void onItemDeleted(Result result) {
        handleRetractResponse(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
    }

    @Override
    public void clear() {
        if(avatarRequestId != null) {
            AvatarCache.getInstance().cancelRequest(avatarCallback, avatarRequestId);
            avatarRequestId = null;
        }
        releaseDetailShifts();
    }

    /**
     * Showing the fragment prepares the presenter only when useLoaderAfter is set. Hiding it
     * releases requests, fully when the session was reset.
     */
    public void setShiftsVisible(boolean visible, boolean isSessionReset) {
        if(visible) {
            if(useLoaderAfter) {
                if(detailsPresenter == null) {
                    detailsPresenter = new GalleryShiftController(this, this);
                } else {
                    detailsPresenter.setListener(this);
                }
            }
        } else {
            releaseRequests(isSessionReset);
        }
    }
    /**
     * A session reset clears all state through resetState. Otherwise only the avatar request and
     * row avatars are released, so the same shift can be shown again without reloading the list.
     */
    public void releaseRequests(boolean isSessionReset) {
        if(isSessionReset) {
            resetState();
        } else {
            if(avatarRequestId != null) {
                AvatarCache.getInstance().cancelRequest(avatarCallback, avatarRequestId);
                avatarRequestId = null;
            }
            releaseDetailShifts();
        }
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * First revalidates the old selection with selectCurrentShift to get its gallery position,
     * then looks up the new entry by exact roster id. Both positions are redrawn, and the details
     * list stays hidden until onFilterAdded refills it. If the entry is not in shifts, no load is
     * started.
     */
    @Override
    public void setFilter(RosterEntry entry) {
        int shiftCursorPos = selectCurrentShift();
        int selectPosition = -1;
        for (int i = 0; i < shifts.size(); ++i) {
            RosterEntry candidateShift = shifts.get(i);
            if (candidateShift.rosterId.equals(entry.rosterId)) {
                selectedShift = candidateShift;
                requestId = selectedShift.rosterId;
                selectPosition = i;
                break;
            }
        }
        // move cursor position and load data
        if (shiftCursorPos >= 0 && displayShiftsScroller) {
            // galleryAdapter must exist here, which holds once updateGalleryAdapter has run with
            // the scroller on.
            galleryAdapter.notifyItemChanged(shiftCursorPos);
        }
        if (selectPosition >= 0) {
            if (displayShiftsScroller) {
                galleryAdapter.notifyItemChanged(selectPosition);
            }
            detailsPresenter.loadShifts(selectedShift.rosterId, !isTablet);
            detailsList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenters are created here on every activity creation, replacing any created
        // earlier by restoreFromArguments or setShiftsVisible.
        detailsPresenter = new GalleryShiftController(this, this);
        offerPresenter = new OfferTypeController(this, this);

        // Loads only when a request id is known and either nothing is selected or the selection
        // already has that id, compared ignoring case.
        if(requestId != null &&
                (selectedShift == null ||
                        selectedShift.rosterId.compareToIgnoreCase(requestId) == 0)) {
            if(displayShiftsScroller) {
                detailsPresenter.loadGalleryShifts(requestId, !isTablet);
            } else {
                detailsPresenter.loadShifts(requestId, !isTablet);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The cast fails for a host that does not implement FragmentNavigator; the rethrown
        // exception names the host class.
        try {
            listener = (FragmentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement "
                    + FragmentNavigator.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            if (((Button) v).equals(headerView.findViewById(R.id.shift_details_button))) {
                if (selectedShift != null) {
                    final FragmentNavigator listener = this.listener;
                    if(listener != null) {
                        // For someone else's shift, a pending acceptance leads to the remove
                        // confirmation, and an open or retracted offer pushes the accept screen
                        // with the offer id. Other statuses do nothing.
                        if (!selectedShift.isMine) {
                            if (selectedShift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
                                showCancelAcceptanceConfirm();
                            } else if (selectedShift.offerStatus == ShiftOfferResponseStatus.NO_STATUS ||
                                    selectedShift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_THEN_RETRACTED) {
                                this.listener.pushFragmentWithTitle(EmployeeShiftDetailsFragment.class, selectedShift.offerId);
                            }
                        } else {
                            // For one's own shift, no offer id starts the offer flow with the
                            // roster id; an existing offer leads to the cancel-offer confirmation.
                            if (selectedShift.offerId == null) {
                                listener.replaceFragmentWithTitle(EmployeeShiftDetailsFragment.class, selectedShift.rosterId);
                            } else {
                                showCancelOfferConfirm();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only phones add an options menu, because tablets use the header button instead.
        if(!isTablet) {
            setHasOptionsMenu(true);
        }
        if(savedInstanceState != null) {
            useLoaderAfter = savedInstanceState.getBoolean("use_loader_after", true);
            requestId = savedInstanceState.getString("request_id");
            // Unlike the other restored flags, a missing display_shifts_scroller value reads as
            // false here.
            displayShiftsScroller = savedInstanceState.getBoolean("display_shifts_scroller");

            // The saved avatar is written into a Parcel, the read position is rewound to 0 and the
            // data is read back as a Bitmap. The parcel is recycled afterwards.
            Parcelable parcelable = savedInstanceState.getParcelable("avatar");
            if(parcelable != null) {
                Parcel parcel = Parcel.obtain();
                parcelable.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                avatarBitmap = Bitmap.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.employee_shift_details_fragment, container, false);
        detailsList = (PMListView) view.findViewById(R.id.details_list);
        detailsList.setItemsCanFocus(false);
        detailsList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The header is inflated with the list as parent for its layout parameters but not
        // attached. addHeaderView then adds it with isSelectable false, so taps on it do not count
        // as item clicks.
        headerView = inflater.inflate(R.layout.employee_shift_details, detailsList, false);
        detailsList.addHeaderView(headerView, null, false /* do not include in click event */);

        // A restored or earlier avatar is applied right away, before any new request completes.
        if(avatarBitmap != null) {
            PmAvatarView avatarView = (PmAvatarView) view.findViewById(R.id.offerer_avatar);
            avatarView.setAvatar(avatarBitmap);
        }
        final View rosterButton = view.findViewById(R.id.shift_details_button);
        // The fragment handles the header button itself through onClick.
        rosterButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Both presenters are released with true, and loader 6 is destroyed only if one exists,
        // before request cleanup.
        if(detailsPresenter != null) {
            detailsPresenter.release(true);
        }
        if(offerPresenter != null) {
            offerPresenter.release(true);
        }
        if(getLoaderManager().getLoader(6) != null) {
            getLoaderManager().destroyLoader(6);
        }
        // Passing false keeps the shift state and only cancels the avatar request and releases row
        // avatars.
        releaseRequests(false);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Tablets show actions on the header button, so no menu item is added.
        if(isTablet) {
            return;
        }
        // Any item left from the previous selection is removed first, so at most one action item
        // is shown.
        if (menu.findItem(android.R.id.button2) != null) {
            menu.removeItem(android.R.id.button2);
        }
        if(selectedShift == null) {
            return;
        }
        // Own shift: an unexpired shift without an offer gets the offer item, and an unexpired
        // shift with an offer gets the remove-offer item.
        if(selectedShift.isMine) {
            if (isAcceptedWithoutOffer(selectedShift)) {
                addOfferItem(menu);
            } else if (selectedShift.offerFlag && !isShiftExpired(selectedShift)) {
                addRemoveOfferItem(menu);
            }
        } else {
            // Someone else's shift needs an offer id and offer details. Pending approval gets the
            // remove-acceptance item, and an open or retracted offer gets the accept item.
            if(selectedShift.offerId != null && selectedShift.offerDetails != null) {
                if (selectedShift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
                    addRemoveAcceptanceItem(menu);
                } else if (selectedShift.offerStatus == ShiftOfferResponseStatus.NO_STATUS ||
                        selectedShift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_THEN_RETRACTED) {
                    addAcceptItem(menu);
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the two flags and the request id are saved. After recreation onActivityCreated
        // reloads the shifts from the request id.
        savedInstanceState.putBoolean("use_loader_after", useLoaderAfter);
        savedInstanceState.putString("request_id", requestId);
        savedInstanceState.putBoolean("display_shifts_scroller", displayShiftsScroller);
    }

}
