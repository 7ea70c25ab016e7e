/*
 * Shows a manager one shift or shift offer: the assignee or offerer with dates, level, tasks and
 * note, plus a status-dependent section with the taker, scheduled hours against limits, approver,
 * expiry, action buttons and a reply box. The public show methods wrap a RosterShift or
 * ShiftOffer, and optionally a ShiftOfferResponse, in Parcelable snapshots. bindShiftDetails then
 * fills the top section and bindOfferDetails fills the status-dependent part. The snapshots, mode,
 * actionable flag and avatar ids are saved in onSaveInstanceState, restored in onCreateView and
 * replayed in onViewCreated. Avatar loads go through AvatarCache with one shared listener, and
 * per-person requested flags stop duplicate requests until a reply or a cancel clears them.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.roster.RosterShift;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CommentView;
import com.calrirel.android.ui.widgets.DateSectionLayout;
import com.calrirel.android.ui.widgets.PmAvatarView;
import com.calrirel.android.ui.widgets.TextSectionLayout;

import java.util.Date;
import java.util.TimeZone;

public class ManagerShiftDetailsFragment extends Fragment {
    /**
     * Selects the status icon, the header string, and which taker rows, buttons and comment box
     * appear in bindOfferDetails. ShiftDetails also hides the offerer level row in
     * bindShiftDetails. The enum is saved by name, so renaming a constant breaks restoring saved
     * state.
     */
    public enum ViewMode {ShiftDetails, ShiftEdit, ShiftOfferDetails, ShiftOfferResponseCombinedPhases, ShiftOfferResponsePhase1, ShiftOfferResponsePhase2Approve, ShiftOfferResponsePhase2Deny, ShiftOfferResponseDenyAll}

    /**
     * Parcelable snapshot of a roster shift or a shift offer, so the screen can be rebuilt after
     * recreation.
     */
    public static class FakeShiftDetails implements Parcelable {
        /**
         * A roster shift is always OPEN, with no notes, a count of zero and no expired flag. personName
         * gets the formatted name only when the employee id is a valid UUID. Otherwise it is null,
         * which bindShiftDetails shows as unassigned.
         */
        public FakeShiftDetails(RosterShift shift, String employeeLevel, boolean useDefaultEmployeeLevel) {
            final Resources res = PmApplication.getInstance().getResources();
            status = ShiftOfferStatus.OPEN;
            personName = TextUtils2.isValidUuid(shift.getPersonId())?TextUtils2.formatPersonName(shift.getFirstName(), shift.getLastName()):null;
            position = shift.getJobTitle();
            // The explicit level wins. Otherwise useDefaultEmployeeLevel picks between null and
            // the "no employee level" text. The show methods pass null with useDefault set to
            // viewMode != ShiftDetails, so in ShiftDetails mode the level stays null and the level
            // row is hidden.
            level = employeeLevel != null ? employeeLevel : (!useDefaultEmployeeLevel?null:res.getString(R.string.no_employee_level));
            tasksText = shift.getTaskNames();
            // The time zone comes from the manager context rather than from the shift, and
            // getHeaderText and the hours calculation measure the shift duration in this zone.
            timeZone = UserContextManager.getManagerContext().getTimeZone();
            startDate = shift.getStartDate();
            endDate = shift.getEndDate();
            earlyOutClose = shift.earlyOutClose;
            notes = null;
            responseCount = 0;
            isExpired = false;
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them, because a Parcel has
         * no field names. Status comes back by ordinal, so reordering ShiftOfferStatus changes
         * what a saved snapshot restores to.
         */
        public FakeShiftDetails(Parcel src) {
            personName = src.readString();
            level = src.readString();
            startDate = new Date(src.readLong());
            endDate = new Date(src.readLong());
            timeZone = TimeZone.getTimeZone(src.readString());
            position = src.readString();
            notes = src.readString();
            tasksText = src.readString();
            status = ShiftOfferStatus.values()[src.readInt()];
            isExpired = src.readByte() != 0;
            responseCount = src.readInt();
            earlyOutClose = src.readByte() != 0;
        }

        /**
         * responseCount feeds the plural in the deny-all view, and isExpired drives the expired row.
         */
        public FakeShiftDetails(ShiftOffer offer) {
            final Resources res = PmApplication.getInstance().getResources();
            status = offer.getStatus();
            personName = TextUtils2.formatPersonName(offer.getFirstName(), offer.getLastName());
            position = offer.getJobTitle();
            // Unlike the roster constructor, an offer always gets a level text, falling back to
            // the "no employee level" string when the offer has none.
            level = offer.getEmployeeLevelName() != null ? offer.getEmployeeLevelName() : res.getString(R.string.no_employee_level);
            tasksText = offer.getTasksText();
            timeZone = offer.getTimeZone();
            startDate = offer.getShiftStart();
            endDate = offer.getShiftEnd();
            earlyOutClose = offer.earlyOutClose;
            notes = offer.getNotes();
            responseCount = offer.getResponseCount();
            isExpired = offer.expired;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(personName);
            dest.writeString(level);
            dest.writeLong(startDate.getTime());
            dest.writeLong(endDate.getTime());
            dest.writeString(this.timeZone.getID());
            dest.writeString(position);
            dest.writeString(notes);
            dest.writeString(tasksText);
            // Stored as an ordinal to match the values()[readInt()] lookup in the Parcel
            // constructor.
            dest.writeInt(status.ordinal());
            // Booleans are written as one byte, 1 for true and 0 for false, and read back as any
            // non-zero byte meaning true.
            dest.writeByte(isExpired?(byte)1:(byte)0);
            dest.writeInt(responseCount);
            dest.writeByte(earlyOutClose?(byte)1:(byte)0);
        }

        /**
         * Needed for Bundle.getParcelable in onCreateView to rebuild the snapshot after
         * recreation.
         */
        public static final Creator<FakeShiftDetails> CREATOR = new Creator<FakeShiftDetails>() {
            @Override
            public FakeShiftDetails createFromParcel(Parcel in) {
                return new FakeShiftDetails(in);
            }

            @Override
            public FakeShiftDetails[] newArray(int size) {
                return new FakeShiftDetails[size];
            }
        };
        public final String personName;
        public final String level;
        public final TimeZone timeZone;
        public final String position;
        public final Date startDate;
        public final Date endDate;
        public final String tasksText;
        public final String notes;
        public final ShiftOfferStatus status;
        public final boolean isExpired;
        public final int responseCount;
        public final boolean earlyOutClose;
    }

    /**
     * Parcelable snapshot of one employee's response to a shift offer, holding the taker's
     * identity, note, scheduled minutes, the two hour limits and the manager's decision.
     * bindOfferDetails reads it to fill the taker and approver sections.
     */
    public static class FakeShiftOfferResponse implements Parcelable {
        /**
         * A null response still yields a usable object: status is NO_STATUS, the numbers are 0,
         * the flags false and the strings and date null.
         */
        public FakeShiftOfferResponse(ShiftOfferResponse offerResponse) {
            if (offerResponse != null) {
                status = offerResponse.getStatus();
                scheduledMinutes = offerResponse.getScheduledMinutes();
                acaLimit = offerResponse.acaLimit;
                overtimeLimit = offerResponse.overtimeLimit;
                // Stored inverted, so true means the taker marked themselves unavailable. Only
                // ShiftEdit mode shows it.
                isUnavailable = !offerResponse.isAvailable;
                hasTimeOffConflict = offerResponse.hasConflictingTimeOff;

                takerName = offerResponse.firstName;
                takerLastName = offerResponse.lastName;
                takerId = offerResponse.personId;
                takerLevel = offerResponse.getEmployeeLevelName();
                takerNote = offerResponse.getResponseNote();
                approverName = offerResponse.getManagerName();

                approverNote = offerResponse.getManagerNote();

                responseDate = offerResponse.getManagerResponseDate();
            } else {
                // status is final, so this branch must assign it too.
                status = ShiftOfferResponseStatus.NO_STATUS;
            }
        }
        /**
         * Negative stored values read as zero, so -30 is reported as 0. The constructors assign
         * the field directly and can store a negative, which this getter hides.
         */
        public int getScheduledMinutes() {
            return scheduledMinutes < 0?0:scheduledMinutes;
        }

        /**
         * Clamps any non-positive input to 0, so a value of 0 or -15 is stored as 0.
         */
        public void setScheduledMinutes(int scheduledMinutes) {
            if (scheduledMinutes > 0) {
                this.scheduledMinutes = scheduledMinutes;
            } else {
                this.scheduledMinutes = 0;
            }
        }

        public final ShiftOfferResponseStatus status;
        public int acaLimit;
        public int overtimeLimit;
        public boolean isUnavailable;
        public boolean hasTimeOffConflict;

        public String takerName;
        public String takerLastName;
        public String takerId;
        public String takerLevel;
        public String takerNote;
        public String approverName;

        public String approverNote;

        public Date responseDate;
        /**
         * Private so reads go through getScheduledMinutes, which never returns a negative.
         */
        private int scheduledMinutes;

        public FakeShiftOfferResponse(Parcel in) {
            // Read order must mirror writeToParcel. Status is restored by ordinal of
            // ShiftOfferResponseStatus.
            status = ShiftOfferResponseStatus.values()[in.readInt()];
            scheduledMinutes = in.readInt();
            acaLimit = in.readInt();
            overtimeLimit = in.readInt();
            isUnavailable = in.readByte() != 0;
            hasTimeOffConflict = in.readByte() != 0;
            takerName = in.readString();
            takerLastName = in.readString();
            takerId = in.readString();
            takerLevel = in.readString();
            takerNote = in.readString();
            approverName = in.readString();
            approverNote = in.readString();
            // -1 marks a missing response date and leaves responseDate null. Any other value,
            // including 0 (the epoch), becomes a Date.
            long date = in.readLong();
            if (date != -1) {
                responseDate = new Date(date);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null status is written as NO_STATUS so the ordinal lookup in the Parcel
            // constructor always finds a value.
            dest.writeInt((status == null ? ShiftOfferResponseStatus.NO_STATUS : status).ordinal());
            dest.writeInt(scheduledMinutes);
            dest.writeInt(acaLimit);
            dest.writeInt(overtimeLimit);
            dest.writeByte((byte) (isUnavailable ? 1 : 0));
            dest.writeByte((byte) (hasTimeOffConflict ? 1 : 0));
            dest.writeString(takerName);
            dest.writeString(takerLastName);
            dest.writeString(takerId);
            dest.writeString(takerLevel);
            dest.writeString(takerNote);
            dest.writeString(approverName);
            dest.writeString(approverNote);
            // Writes -1 for a null date, the sentinel the Parcel constructor checks.
            dest.writeLong(responseDate != null ? responseDate.getTime() : -1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FakeShiftOfferResponse> CREATOR = new Creator<FakeShiftOfferResponse>() {
            @Override
            public FakeShiftOfferResponse createFromParcel(Parcel in) {
                return new FakeShiftOfferResponse(in);
            }

            @Override
            public FakeShiftOfferResponse[] newArray(int size) {
                return new FakeShiftOfferResponse[size];
            }
        };
    }

    /**
     * Picks the header icon. APPROVED always gets the approved icon. OPEN depends on the mode:
     * plain shift, reassign, pending, approved or denied, with pending when the mode matches none
     * of them. Any other status, such as RESCINDED, gets the denied icon.
     */
    private static int getStatusIcon(FakeShiftDetails details, ViewMode mode) {
        switch (details.status) {
            case APPROVED:
                return R.drawable.shift_offer_approved_accepted;
            case OPEN:
                if(mode == ViewMode.ShiftDetails) {
                    return R.drawable.shift_plain;
                } else if(mode == ViewMode.ShiftEdit) {
                    return R.drawable.shift_reassign;
                } else if(mode == ViewMode.ShiftOfferDetails || mode == ViewMode.ShiftOfferResponsePhase1 || mode == ViewMode.ShiftOfferResponseCombinedPhases) {
                    return R.drawable.shift_offer_pending;
                } else if(mode == ViewMode.ShiftOfferResponsePhase2Approve) {
                    return R.drawable.shift_offer_approved_accepted;
                } else if(mode == ViewMode.ShiftOfferResponsePhase2Deny || mode == ViewMode.ShiftOfferResponseDenyAll) {
                    return R.drawable.shift_offer_denied_declined;
                }
                return R.drawable.shift_offer_pending;
        }
        // Reached for every status other than APPROVED and OPEN, which fall out of the switch.
        return R.drawable.shift_offer_denied_declined;
    }

    /**
     * Returns the header above the dates. APPROVED and RESCINDED get fixed strings. All other
     * statuses format the shift length into a mode-specific string, for example a 09:00 to 17:00
     * shift gives 480 minutes, passed through DateHelper.formatHoursCounter.
     */
    private CharSequence getHeaderText(FakeShiftDetails details, ViewMode mode) {
        @StringRes int res = -1;
        switch (details.status) {
            case APPROVED:
                return getString(R.string.manager_shift_offer_approved_header);
            case RESCINDED:
                return getString(R.string.manager_shift_offer_rescinded_header);
            case OPEN:
            default: {
                // Duration in minutes between start and end, measured in the snapshot's time zone.
                int hoursCountMinutes = DateHelper.minutesBetween(details.startDate, details.endDate, details.timeZone);
                if (mode == ViewMode.ShiftDetails || mode == ViewMode.ShiftEdit) {
                    res = R.string.shift_details;
                } else if (mode == ViewMode.ShiftOfferDetails || mode == ViewMode.ShiftOfferResponsePhase1 || mode == ViewMode.ShiftOfferResponseCombinedPhases) {
                    res = R.string.manager_shift_offer_open_header;
                } else if (mode == ViewMode.ShiftOfferResponsePhase2Approve) {
                    res = R.string.manager_shift_offer_approving;
                } else if (mode == ViewMode.ShiftOfferResponsePhase2Deny || mode == ViewMode.ShiftOfferResponseDenyAll) {
                    res = R.string.manager_shift_offer_denying;
                }
                // res stays -1 only when mode matches no branch, for example when it is null. In
                // that case the header is the empty-string resource instead of a formatted
                // counter.
                String dateCounterText = res == -1 ? getString(R.string.empty_string) : getString(res, DateHelper.formatHoursCounter(getResources(), hoursCountMinutes));
                // Statuses other than OPEN that land in default still get the OPEN-style header;
                // they are only logged.
                if (details.status != ShiftOfferStatus.OPEN && Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(ManagerShiftDetailsFragment.class.getSimpleName() + " - Unexpected shift offer status (" + details.status + ")");
                }
                return dateCounterText;
            }
        }
    }

    private TextView offererName;
    private ImageView statusIcon;
    private DateSectionLayout requestDateLayout;

    private View offererLevelRow;
    private TextSectionLayout offererLevel;

    private View offererTasksRow;
    private TextSectionLayout offererTasks;

    private View offererNoteRow;
    private TextSectionLayout offererNote;

    private View takerLevelRow;
    private TextSectionLayout takerLevel;

    private View takerNoteRow;
    private TextSectionLayout takerNote;

    private View takerScheduledHoursRow;

    private ImageView acaWarningIcon;

    private TextView scheduledHoursBefore;
    private TextView scheduledHoursAfter;

    private View availabilityRow;
    private View timeOffConflictRow;

    private View approverRow;
    private TextSectionLayout approverLayout;

    private View approverNoteRow;
    private TextSectionLayout approverNote;

    private View expiredRow;
    private TextSectionLayout expiredLayout;

    private View buttonsRow;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Set in onAttach from a resource flag. It decides whether Reassign and Publish buttons
     * appear.
     */
    private boolean isTablet;
    /**
     * Id of the person in the top section. setOffererAvatar sets it, the avatar listener matches
     * replies against it, and it is saved under "id".
     */
    private String offererId;
    private boolean offererHasAvatar;
    /**
     * Id of the response taker. bindOfferDetails sets it and clears it for OPEN and other
     * statuses. Saved under "id_2".
     */
    private String takerId;
    private boolean takerHasAvatar;
    private PmAvatarView offererAvatar;
    private FakeShiftDetails shiftDetails;
    private FakeShiftOfferResponse offerResponse;
    /**
     * Current view mode. It is persisted, read by bindShiftDetails for the level row and
     * overwritten by every bindOfferDetails call.
     */
    private ViewMode mode;
    private boolean isActionable;

    /**
     * True while an AvatarCache request for the offerer is outstanding. The request methods skip
     * while it is set, and replies and cancels clear it.
     */
    private boolean isOffererAvatarRequested = false;
    private boolean isTakerAvatarRequested = false;
    private TextView takerName;
    private CommentView comment = null;
    private PmAvatarView takerAvatar;
    private View takerContactArea;

    /**
     * Single listener for both avatars. A reply is routed by comparing its id, ignoring case,
     * first with offererId and then with takerId, so when both ids are equal only the offerer
     * avatar is updated. Replies for any other id are ignored.
     */
    private final AvatarListener avatarRequester = new AvatarListener() {
        @Override
        public void onAvatarError(String timeId, Bitmap avatar)
        {
            if(Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ManagerShiftDetailsFragment.this.getClass().getSimpleName() + "::AvatarRequester::avatarLoadFailed - avatar not available: " + timeId);
            }

            if(offererId == null && Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(ManagerShiftDetailsFragment.this.getClass().getSimpleName() + "::AvatarRequester::depositAvatar - mOffererId is NULL");
            }

            // A null offererId is compared as an empty string, so a reply cannot match it unless
            // its id is empty.
            if (timeId.compareToIgnoreCase(TextUtils2.nullToEmpty(offererId)) == 0) {
                // On failure, the bitmap the cache supplies is shown as a default avatar.
                // hasAvatar becomes false so later requestOffererAvatar calls show the default
                // without asking the cache again.
                setOffererAvatarImage(avatar, true);
                isOffererAvatarRequested = false;
                offererHasAvatar = false;
            } else if (takerId != null && timeId.compareToIgnoreCase(takerId) == 0) {
                setTakerAvatarImage(avatar, true);
                isTakerAvatarRequested = false;
                takerHasAvatar = false;
            }
        }

        @Override
        public void onAvatarLoaded(String timeId, Bitmap avatar)
        {
            if(Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ManagerShiftDetailsFragment.this.getClass().getSimpleName() + "::AvatarRequester::depositAvatar - avatar request successful: " + timeId);
            }

            if(offererId == null && Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(ManagerShiftDetailsFragment.this.getClass().getSimpleName() + "::AvatarRequester::depositAvatar - mOffererId is NULL");
            }


            // On success, the avatar is shown as real. hasAvatar stays true so a later forced
            // request may fetch it again.
            if (timeId.compareToIgnoreCase(TextUtils2.nullToEmpty(offererId)) == 0) {
                setOffererAvatarImage(avatar, false);
                isOffererAvatarRequested = false;
                offererHasAvatar = true;
            } else if (takerId != null && timeId.compareToIgnoreCase(takerId) == 0) {
                setTakerAvatarImage(avatar, false);
                isTakerAvatarRequested = false;
                takerHasAvatar = true;
            }
        }
    };

    private void setOffererAvatarImage(Bitmap avatarBitmap, boolean isDefault) {
        offererAvatar.setAvatarWithState(avatarBitmap, isDefault);
    }

    private void setTakerAvatarImage(Bitmap avatarBitmap, boolean isDefault) {
        takerAvatar.setAvatarWithState(avatarBitmap, isDefault);
    }

    /**
     * Binds the offerer avatar to a person. A request is issued when the id changes (ignoring
     * case, with null treated as empty) or when force is set. requestOffererAvatar still skips if
     * a request is already outstanding.
     */
    public void setOffererAvatar(String offererId, boolean hasAvatar, boolean force) {
        offererAvatar.setContactId(offererId);

        // A new request is needed when the employee changes or when forced
        boolean isNew = TextUtils2.nullToEmpty(this.offererId).compareToIgnoreCase(TextUtils2.nullToEmpty(offererId)) != 0;

        // A different person means any pending reply would be for the wrong avatar, so it is
        // cancelled before offererId is replaced. The typed reply is also cleared.
        if (isNew) {
            // The details has changed - kill other calls that are pending
            cancelOffererAvatarRequest();
            if(comment != null) {
                comment.setComment(null);
            }
        }

        this.offererId = offererId;
        offererHasAvatar = hasAvatar;

        // With force, the same id is requested again, which onViewCreated relies on after
        // recreation.
        if (isNew || force) {
            requestOffererAvatar();
        }
    }

    /**
     * Same flow as setOffererAvatar for the taker. bindOfferDetails assigns takerId before calling
     * this, so inside it the id usually compares as unchanged and only force triggers the request.
     */
    public void setTakerAvatar(String takerId, boolean hasAvatar, boolean force) {
        // A new request is needed when the employee changes or when forced
        boolean isNew = TextUtils2.nullToEmpty(this.takerId).compareToIgnoreCase(TextUtils2.nullToEmpty(takerId)) != 0;

        if (isNew) {
            // The details has changed - kill other calls that are pending
            cancelTakerAvatarRequest();
            if(comment != null) {
                comment.setComment(null);
            }
        }

        takerAvatar.setContactId(takerId);

        this.takerId = takerId;
        takerHasAvatar = hasAvatar;

        if (isNew || force) {
            requestTakerAvatar();
        }
    }

    /**
     * Returns whatever flag is currently stored. bindOfferDetails passes it on when switching to a
     * new taker, so the new taker inherits the previous value, or true after clearView.
     */
    private boolean hasTakerAvatar() {
        return takerHasAvatar;
    }

    /**
     * Asks AvatarCache for the offerer's image only when no request is pending, an id is known,
     * avatars are enabled for the manager's job, the person is flagged as having one and a user
     * identifier exists. In every other case with a known id, the default bitmap is shown at once.
     */
    private void requestOffererAvatar() {
        if (!this.isOffererAvatarRequested && offererId != null) {
            String mangerId = UserContextManager.getManagerContext().getJobId();
            if (PmApplication.getSessionData().isAvatarsEnabled(mangerId) && offererHasAvatar) {

                final String managerIdentifier = UserContextManager.getInstance().getUserIdentifier(mangerId);

                if (managerIdentifier != null) {
                    this.isOffererAvatarRequested = true;
                    AvatarCache.getInstance().requestAvatar(avatarRequester, offererId, managerIdentifier, true);
                }
            }
            // Also covers the case where the network branch was skipped, so the avatar view never
            // stays empty for a known id.
            if (!this.isOffererAvatarRequested) {
                AvatarCache avatarCache = AvatarCache.getInstance();
                Bitmap defaultAvatar = avatarCache.getDefaultBitmap();

                setOffererAvatarImage(defaultAvatar, true);
            }
        }
    }

    /**
     * Mirror of requestOffererAvatar for the taker. It does nothing while takerId is null, which
     * is the state bindOfferDetails sets for OPEN shifts without a response.
     */
    private void requestTakerAvatar() {
        if (!this.isTakerAvatarRequested && takerId != null) {
            String mangerId = UserContextManager.getManagerContext().getJobId();
            if (PmApplication.getSessionData().isAvatarsEnabled(mangerId) && takerHasAvatar) {

                final String managerIdentifier = UserContextManager.getInstance().getUserIdentifier(mangerId);

                if (managerIdentifier != null) {
                    this.isTakerAvatarRequested = true;
                    AvatarCache.getInstance().requestAvatar(avatarRequester, takerId, managerIdentifier, true);
                }
            }
            if (!this.isTakerAvatarRequested) {
                AvatarCache avatarCache = AvatarCache.getInstance();
                Bitmap defaultAvatar = avatarCache.getDefaultBitmap();

                setTakerAvatarImage(defaultAvatar, true);
            }
        }
    }

    /**
     * Text1 carries the approver's name and text2 the formatted response date. Both null clears
     * the section.
     */
    private void setApproverTexts(String approver, String date) {
        approverLayout.setText1(approver);
        approverLayout.setText2(date);
    }

    /**
     * The row's visibility is set even when the section view was not found, so offererTasksRow
     * must exist in the layout.
     */
    private void setOffererTasks(String tasks, boolean make_visible) {
        if (offererTasks != null) {
            offererTasks.setText1(tasks);
        }
        offererTasksRow.setVisibility(make_visible?View.VISIBLE:View.GONE);
    }

    private void setOffererNote(String note, boolean make_visible) {
        if (offererNote != null) {
            offererNote.setText1(note);
        }
        offererNoteRow.setVisibility(make_visible?View.VISIBLE:View.GONE);
    }

    private void setTakerNote(String note) {
        if (takerNote != null) {
            takerNote.setText1(note);
        }
    }

    /**
     * Toggles the inner section, not approverNoteRow. Callers set the row's visibility themselves,
     * as the APPROVED branch does from the note's emptiness.
     */
    private void setApproverNote(String approverNote, String date, boolean make_visible) {
        if (this.approverNote != null) {
            this.approverNote.setText1(approverNote);
            this.approverNote.setText2(date);

            this.approverNote.setVisibility(make_visible?View.VISIBLE:View.GONE);
        }
    }

    /**
     * The header and message are set again on each show because clearView wipes the section's
     * texts.
     */
    private void setExpiredVisible(boolean make_visible) {
        if (expiredRow != null) {
            if (make_visible) {
                expiredLayout.setHeaderText(R.string.manager_shift_offer_expired_header);
                expiredLayout.setText1(R.string.manager_shift_offer_expired_message);
                expiredRow.setVisibility(View.VISIBLE);
            } else {
                expiredRow.setVisibility(View.GONE);
            }
        }
    }

    private void setRequestHeader(CharSequence header) {
        if (requestDateLayout != null) {
            requestDateLayout.setHeaderText(header);
        }
    }

    private void setRequestExplanation(CharSequence explanation) {
        if (requestDateLayout != null) {
            requestDateLayout.setExplanationText(explanation);
        }
    }

    /**
     * The arguments are reordered: includeDaysNumber is passed before forceTime, and the last
     * option is always false.
     */
    private void setRequestDates(Date start, Date end, TimeZone tz, boolean forceTime, boolean includeDaysNumber) {
        if (requestDateLayout != null) {
            requestDateLayout.setDatesWithOptions(start, end, tz, includeDaysNumber, forceTime, false);
        }
    }

    private void setStatusIcon(FakeShiftDetails details, ViewMode mode) {
        statusIcon.setImageResource(getStatusIcon(details, mode));
        statusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels only what this fragment marked as outstanding. Clearing the flag lets the next
     * request go through.
     */
    private void cancelOffererAvatarRequest() {
        if (this.isOffererAvatarRequested) {
            AvatarCache.getInstance().cancelRequest(avatarRequester, offererId);
            this.isOffererAvatarRequested = false;
        }
    }

    private void cancelTakerAvatarRequest() {
        if (this.isTakerAvatarRequested) {
            AvatarCache.getInstance().cancelRequest(avatarRequester, takerId);
            this.isTakerAvatarRequested = false;
        }
    }

    /**
     * Returns every section to an empty, hidden state and drops the snapshots. The avatar-present
     * flags are reset to true so the next person's avatar is tried from the cache. mode and
     * isActionable are kept. It dereferences every view field, so it may only run after
     * onCreateView.
     */
    public void clearView() {
        cancelOffererAvatarRequest();
        cancelTakerAvatarRequest();

        shiftDetails = null;
        offerResponse = null;
        offererId = null;
        offererHasAvatar = true;
        offererAvatar.setAvatar(null);
        offererName.setText("");

        requestDateLayout.clear();

        offererLevel.clearTexts(false);
        offererLevelRow.setVisibility(View.GONE);

        offererTasks.clearTexts(false);
        offererTasksRow.setVisibility(View.GONE);

        offererNote.clearTexts(false);
        offererNoteRow.setVisibility(View.GONE);

        takerId = null;
        takerHasAvatar = true;
        takerAvatar.setAvatar(null);
        takerName.setText("");
        takerContactArea.setVisibility(View.GONE);

        takerLevel.clearTexts(false);
        takerLevelRow.setVisibility(View.GONE);
        scheduledHoursBefore.setText("");
        scheduledHoursAfter.setText("");
        takerScheduledHoursRow.setVisibility(View.GONE);
        availabilityRow.setVisibility(View.GONE);
        timeOffConflictRow.setVisibility(View.GONE);

        takerNote.clearTexts(false);
        takerNoteRow.setVisibility(View.GONE);

        if (comment != null) {
            comment.setComment(null);
            comment.setVisibility(View.GONE);
        }

        approverNote.clearTexts(false);
        approverNoteRow.setVisibility(View.GONE);

        approverLayout.clearTexts(false);
        approverRow.setVisibility(View.GONE);

        expiredLayout.clearTexts(false);
        expiredRow.setVisibility(View.GONE);

        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttonsRow.setVisibility(View.GONE);
    }

    /**
     * A full reset wipes the views. A partial one only stops pending avatar loads and leaves the
     * screen as drawn.
     */
    public void reset(boolean full) {
        if (full) {
            clearView();
        } else {
            cancelOffererAvatarRequest();
            cancelTakerAvatarRequest();
        }
    }

    @Nullable
    public String getCommentText() {
        return comment != null ? comment.getComment() : null;
    }

    @Nullable
    public CommentView getCommentView() {
        return comment;
    }

    @Nullable
    public Button getNegativeButton() {
        return negativeButton;
    }

    @Nullable
    public Button getPositiveButton() {
        return positiveButton;
    }

    public  boolean isOffererHasAvatar() {
        return offererHasAvatar;
    }

    public void hideCommentKeyboard() {
        if(comment != null) {
            comment.hideKeyboard();
        }
    }

    /**
     * A null shift is ignored. This fills only the status-dependent section, so the shift's own
     * rows need showShiftDetails. Outside ShiftDetails mode the level falls back to the "no
     * employee level" text.
     */
    public void showOfferDetails(RosterShift shift, @Nullable ShiftOfferResponse offerResponse, ViewMode viewMode, boolean isActionable) {
        if(shift != null) {
            bindOfferDetails(new FakeShiftDetails(shift, null, viewMode != ViewMode.ShiftDetails),offerResponse != null ? new FakeShiftOfferResponse(offerResponse):null, viewMode, isActionable);
        }
    }

    /**
     * Takes a ready response snapshot instead of a raw response. The shift must be non-null
     * because it is wrapped without a check.
     */
    public void showOfferDetailsWithResponse(@NonNull RosterShift shift, @Nullable FakeShiftOfferResponse offerResponse, ViewMode viewMode, boolean isActionable) {
        bindOfferDetails(new FakeShiftDetails(shift, null, viewMode != ViewMode.ShiftDetails),offerResponse, viewMode, isActionable);
    }

    public void showShiftWithOffer(ShiftOffer offer, @Nullable ShiftOfferResponse offerResponse, ViewMode viewMode, boolean isActionable) {
        if(offer != null) {
            bindOfferDetails(new FakeShiftDetails(offer),offerResponse != null ? new FakeShiftOfferResponse(offerResponse):null, viewMode, isActionable);
        }
    }

    /**
     * Fills only the top section. Whether the level row appears depends on the mode already stored
     * by setMode or an earlier bindOfferDetails, so set the mode first.
     */
    public void showShiftDetails(RosterShift shift, String employeeLevel, boolean useDefaultEmployeeLevel) {
        if(shift != null) {
            bindShiftDetails(new ManagerShiftDetailsFragment.FakeShiftDetails(shift, employeeLevel, useDefaultEmployeeLevel));
        }
    }

    public void showShift(ShiftOffer offer) {
        if(offer != null) {
            bindShiftDetails(new ManagerShiftDetailsFragment.FakeShiftDetails(offer));
        }
    }

    /**
     * Only affects the next bindShiftDetails. bindOfferDetails replaces the value with its own
     * argument.
     */
    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    /**
     * With no comment view, validation reports OK so callers can proceed.
     */
    public CommentView.ValidationResult getCommentValidationState() {
        return comment != null ? comment.validate() : CommentView.ValidationResult.OK;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTablet = PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Collects every view into fields, which the bind and clear methods later dereference, and
     * restores the saved snapshot state. Binding is left to onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.manager_shift_details_layout, container, false);

        View offererLayout = fragmentView.findViewById(R.id.shift_details_offerer_avatar_layout);
        if (offererLayout != null) {
            offererAvatar = (PmAvatarView)offererLayout.findViewById(R.id.avatar);
            if (offererAvatar != null) {
                // Both contact areas contain a view with R.id.avatar. Giving each avatar its own
                // id keeps the two views distinct.
                offererAvatar.setId(R.id.offerer_avatar);
            }

            offererName = (TextView)offererLayout.findViewById(R.id.contact_name);
        }

        statusIcon = (ImageView)fragmentView.findViewById(R.id.shift_details_status_icon);
        requestDateLayout = (DateSectionLayout)fragmentView.findViewById(R.id.shift_details_request_date_layout);

        offererLevelRow = fragmentView.findViewById(R.id.shift_details_offerer_level_row);
        offererLevel = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_offerer_level_layout);

        offererTasksRow = fragmentView.findViewById(R.id.shift_details_offerer_tasks_row);
        offererTasks = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_offerer_tasks_layout);

        offererNoteRow = fragmentView.findViewById(R.id.shift_details_offerer_note_row);
        offererNote = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_offerer_note_layout);
        if (offererNote != null) {
            offererNote.setHeaderText(R.string.manager_request_employee_note);
        }

        takerContactArea = fragmentView.findViewById(R.id.taker_contact_area);
        if (takerContactArea != null) {
            takerAvatar = (PmAvatarView)takerContactArea.findViewById(R.id.avatar);
            if (takerAvatar != null) {
                takerAvatar.setId(R.id.taker_avatar);
                takerAvatar.setReactToClicks(true);
            }
            takerName = (TextView)takerContactArea.findViewById(R.id.contact_name);
        }

        takerLevelRow = fragmentView.findViewById(R.id.shift_details_taker_level_row);
        takerLevel = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_taker_level_layout);

        takerNoteRow = fragmentView.findViewById(R.id.shift_details_taker_note_row);
        takerNote = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_taker_note_layout);
        if (takerNote != null) {
            takerNote.setHeaderText(R.string.manager_request_employee_note);
        }

        takerScheduledHoursRow = fragmentView.findViewById(R.id.shift_details_taker_scheduled_hours_row);
        acaWarningIcon = (ImageView)fragmentView.findViewById(R.id.aca_warning_icon);
        scheduledHoursBefore = (TextView)fragmentView.findViewById(R.id.shift_details_taker_scheduled_hours_before);
        scheduledHoursAfter = (TextView)fragmentView.findViewById(R.id.shift_details_taker_scheduled_hours_after);
        availabilityRow = fragmentView.findViewById(R.id.shift_details_taker_availability_row);
        timeOffConflictRow = fragmentView.findViewById(R.id.shift_details_taker_time_off_conflict_row);

        approverRow = fragmentView.findViewById(R.id.shift_details_approver_row);
        approverLayout = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_approver_layout);
        if (approverLayout != null) {
            approverLayout.setHeaderText(R.string.manager_approver);
        }

        approverNoteRow = fragmentView.findViewById(R.id.shift_details_approver_note_row);
        approverNote = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_approver_note_layout);
        if (approverNote != null) {
            approverNote.setHeaderText(R.string.manager_comment);
        }

        expiredRow = fragmentView.findViewById(R.id.shift_details_expired_row);
        expiredLayout = (TextSectionLayout) fragmentView.findViewById(R.id.shift_details_expired_layout);
        if (expiredLayout != null) {
            expiredLayout.setHeaderText(R.string.manager_shift_offer_expired_header);
            expiredLayout.setText1(R.string.manager_shift_offer_expired_message);
        }

        buttonsRow = fragmentView.findViewById(R.id.shift_details_buttons_row);
        negativeButton = (Button) fragmentView.findViewById(R.id.shift_details_negative_button);
        positiveButton = (Button) fragmentView.findViewById(R.id.shift_details_positive_button);

        // Unlike the other views, this one is used without a null check, so the layout must
        // contain R.id.comment.
        comment = (CommentView) fragmentView.findViewById(R.id.comment);
        comment.bindListeners();
        comment.setTitle(R.string.manager_your_reply);

        // Keys mirror onSaveInstanceState. Only fields are restored here, and onViewCreated
        // redraws from them.
        if (savedInstanceState != null) {
            offererId = savedInstanceState.getString("id");
            offererHasAvatar = savedInstanceState.getBoolean("has_avatar");

            takerId = savedInstanceState.getString("id_2");
            takerHasAvatar = savedInstanceState.getBoolean("has_avatar_2");

            shiftDetails = savedInstanceState.getParcelable("fakeShiftDetails");
            offerResponse = savedInstanceState.getParcelable("fakeShiftOfferResponse");

            String modeString = savedInstanceState.getString("type");
            if (modeString != null) {
                // Enum.valueOf throws if the saved name no longer matches a ViewMode constant.
                mode = ViewMode.valueOf(modeString);
            }

            isActionable = savedInstanceState.getBoolean("is_actionable");
        }

        return fragmentView;
    }

    /**
     * Replays the restored state in order: the avatars are forced to reload, then the top section
     * is drawn, then the offer section, but only when a response snapshot was saved. Offer screens
     * restored without a response therefore redraw only the top section.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(offererId != null) {
            setOffererAvatar(offererId, offererHasAvatar, true);
        }
        if(takerId != null) {
            setTakerAvatar(takerId, takerHasAvatar, true);
        }
        if(shiftDetails != null) {
            bindShiftDetails(shiftDetails);
        }
        if(offerResponse != null) {
            bindOfferDetails(shiftDetails, offerResponse, mode, isActionable);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved under the same keys that onCreateView reads back.
        outState.putString("id", offererId);
        outState.putBoolean("has_avatar", offererHasAvatar);

        outState.putString("id_2", takerId);
        outState.putBoolean("has_avatar_2", takerHasAvatar);

        outState.putParcelable("fakeShiftDetails", shiftDetails);
        outState.putParcelable("fakeShiftOfferResponse", offerResponse);
        // A null mode is not stored, and restore leaves mode null when the key is absent.
        if (mode != null) {
            outState.putString("type", mode.name());
        }
        outState.putBoolean("is_actionable", isActionable);

        super.onSaveInstanceState(outState);
    }

    /**
     * Stops pending avatar loads so the listener gets no replies while stopped. The cleared flags
     * let onViewCreated or a later bind request the avatars again.
     */
    @Override
    public void onStop() {
        cancelOffererAvatarRequest();
        cancelTakerAvatarRequest();

        super.onStop();
    }

    /**
     * Swaps between the progress container and the main layout. Before a view exists it does
     * nothing, and either container may be absent from the layout.
     */
    public void setLoading(boolean isLoading) {
        if(getView() != null) {
            View loadingContainer = getView().findViewById(R.id.progress_layout_container);
            if (loadingContainer != null) {
                loadingContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            View mainLayout = getView().findViewById(R.id.shift_details_layout);
            if (mainLayout != null) {
                mainLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Stores the snapshots, mode and actionable flag for saving, then draws by shift status. With
     * a null shift snapshot the state is stored but nothing is drawn. Each status branch sets the
     * taker, approver and expiry rows; the top section belongs to bindShiftDetails.
     */
    private void bindOfferDetails(@Nullable FakeShiftDetails shiftDetails, @Nullable FakeShiftOfferResponse offerResponse, ViewMode mode, boolean isActionable) {
        this.shiftDetails = shiftDetails;
        this.offerResponse = offerResponse;
        this.mode = mode;
        this.isActionable = isActionable;

        if(shiftDetails != null) {
            setStatusIcon(shiftDetails, mode);
            setRequestHeader(getHeaderText(shiftDetails, mode));
            switch (shiftDetails.status) {
                // An open shift has no taker or approver yet. The pending taker load is dropped,
                // the approver rows are cleared and the expiry row follows the snapshot's flag.
                // The mode then decides what the taker area shows.
                case OPEN:
                    cancelTakerAvatarRequest();
                    takerId = null;

                    takerNoteRow.setVisibility(View.GONE);

                    setExpiredVisible(shiftDetails.isExpired);

                    approverNoteRow.setVisibility(View.GONE);
                    approverRow.setVisibility(View.GONE);
                    setApproverTexts(null, null);
                    setApproverNote(null, null, false);

                    int takerContactVisibility = View.VISIBLE;
                    if (mode == ViewMode.ShiftDetails) {
                        // Phones show no buttons here. Tablets that may act get a single Reassign
                        // button.
                        if (isActionable && isTablet) {
                            // Tablets have this set up even in details view
                            negativeButton.setVisibility(View.GONE);

                            positiveButton.setText(R.string.reassign);
                            positiveButton.setVisibility(View.VISIBLE);

                            buttonsRow.setVisibility(View.VISIBLE);
                        } else {
                            buttonsRow.setVisibility(View.GONE);
                        }

                        takerContactVisibility = View.GONE;
                    } else if (mode == ViewMode.ShiftOfferResponseDenyAll) {
                        Resources res = getResources();
                        // responseCount is used both as the plural quantity and as the format
                        // argument. It is zero for shifts built from a roster shift.
                        String countStr = res.getQuantityString(R.plurals.manager_shift_offer_responses_header_text, shiftDetails.responseCount, shiftDetails.responseCount);
                        takerName.setText(countStr);
                        takerAvatar.setAvatar(R.drawable.default_avatar_multiple);

                        takerScheduledHoursRow.setVisibility(View.GONE);

                        availabilityRow.setVisibility(View.GONE);
                        timeOffConflictRow.setVisibility(View.GONE);

                        buttonsRow.setVisibility(View.GONE);

                        comment.setVisibility(View.VISIBLE);
                        comment.validate();
                    } else if (mode == ViewMode.ShiftOfferResponseCombinedPhases ||
                            mode == ViewMode.ShiftOfferResponsePhase1 ||
                            mode == ViewMode.ShiftOfferResponsePhase2Approve ||
                            mode == ViewMode.ShiftOfferResponsePhase2Deny ||
                            mode == ViewMode.ShiftEdit) {
                        // A single response: the taker's identity, level, note and scheduled hours
                        // are shown, then the mode chooses between action buttons and the reply
                        // box.
                        if (offerResponse != null) {
                            // takerId is assigned before the call runs, so setTakerAvatar sees no
                            // change and skips its cancel. The OPEN branch has already cancelled
                            // and nulled the old taker, and force makes it request the new avatar.
                            setTakerAvatar(takerId = offerResponse.takerId, hasTakerAvatar(), true);
                            takerName.setText(TextUtils2.formatPersonName(offerResponse.takerName, offerResponse.takerLastName));
                            if (UserContextManager.getManagerContext().isLevelsEnabled()) {
                                String value = offerResponse.takerLevel;
                                if (value == null) {
                                    value = getResources().getString(R.string.no_employee_level);
                                }
                                takerLevel.setText1(value);
                                // The level row shows only for a non-empty level. The fallback
                                // text counts as non-empty.
                                takerLevelRow.setVisibility(!value.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                takerLevelRow.setVisibility(View.GONE);
                                takerLevel.setText1(null);
                            }

                            // Exceeding either limit turns the "before" text red.
                            int minutes = offerResponse.getScheduledMinutes();
                            scheduledHoursBefore.setText(getString(R.string.schedules_hours_before, DateHelper.formatHoursCounter(getResources(), minutes)));

                            // Compares hours before the shift. For example, 1500 minutes against
                            // limits of 1800 and 2400 stays dark. A limit of 0 turns any positive
                            // total red.
                            if (minutes > offerResponse.acaLimit || minutes > offerResponse.overtimeLimit) {
                                scheduledHoursBefore.setTextColor(ContextCompat.getColor(getContext(), R.color.negative));
                            } else {
                                scheduledHoursBefore.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_dark));
                            }

                            // Adds this shift's length, so 1500 plus a 480-minute shift gives
                            // 1980.
                            minutes += DateHelper.minutesBetween(shiftDetails.startDate, shiftDetails.endDate, shiftDetails.timeZone);

                            if (minutes > offerResponse.acaLimit || minutes > offerResponse.overtimeLimit) {
                                acaWarningIcon.setVisibility(View.VISIBLE);

                                scheduledHoursAfter.setTextColor(ContextCompat.getColor(getContext(), R.color.negative));

                                // Picks the after-shift message by which limit is exceeded: both,
                                // the first (ACA) limit only, or overtime only, with the _on_edit
                                // variants in ShiftEdit. With limits 1800 and 2400, 1980 exceeds
                                // only the first, giving schedules_hours_after_aca.
                                int resId = R.string.schedules_hours_after;
                                if (minutes > offerResponse.acaLimit) {
                                    if (minutes > offerResponse.overtimeLimit) {
                                        resId = this.mode == ViewMode.ShiftEdit ? R.string.schedules_hours_after_aca_and_overtime_on_edit : R.string.schedules_hours_after_aca_and_overtime;
                                    } else {
                                        resId = this.mode == ViewMode.ShiftEdit ? R.string.schedules_hours_after_aca_on_edit : R.string.schedules_hours_after_aca;
                                    }
                                } else {
                                    resId = this.mode == ViewMode.ShiftEdit ? R.string.schedules_hours_after_overtime_on_edit : R.string.schedules_hours_after_overtime;
                                }
                                scheduledHoursAfter.setText(getString(resId, DateHelper.formatHoursCounter(getResources(), minutes)));
                            } else {
                                acaWarningIcon.setVisibility(View.GONE);

                                scheduledHoursAfter.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_dark));
                                scheduledHoursAfter.setText(getString(this.mode == ViewMode.ShiftEdit ? R.string.schedules_hours_after_on_edit : R.string.schedules_hours_after, DateHelper.formatHoursCounter(getResources(), minutes)));
                            }

                            // The availability and time-off conflict rows only appear when editing
                            // the shift.
                            availabilityRow.setVisibility(this.mode == ViewMode.ShiftEdit && offerResponse.isUnavailable ? View.VISIBLE : View.GONE);
                            timeOffConflictRow.setVisibility(this.mode == ViewMode.ShiftEdit && offerResponse.hasTimeOffConflict ? View.VISIBLE : View.GONE);

                            String note = offerResponse.takerNote;
                            if (note != null && !note.isEmpty()) {
                                takerNote.setText1(note);
                                takerNoteRow.setVisibility(View.VISIBLE);
                            } else {
                                takerNoteRow.setVisibility(View.GONE);
                            }

                            // Phase 1, edit and combined modes show the hours row and, when
                            // actionable, buttons. Phase 2 approve and deny show no hours or
                            // buttons and ask for a reply instead.
                            if (mode == ViewMode.ShiftOfferResponsePhase1 ||
                                    mode == ViewMode.ShiftEdit ||
                                    mode == ViewMode.ShiftOfferResponseCombinedPhases) {
                                takerScheduledHoursRow.setVisibility(View.VISIBLE);

                                if (isActionable) {
                                    // Editing never offers Deny. Publish appears only on tablets,
                                    // so on phones the buttons row can be visible with both
                                    // buttons hidden.
                                    if (this.mode == ViewMode.ShiftEdit) {
                                        negativeButton.setVisibility(View.GONE);
                                        if (isTablet) {
                                            positiveButton.setText(R.string.publish);

                                            positiveButton.setVisibility(View.VISIBLE);
                                        } else {
                                            positiveButton.setVisibility(View.GONE);
                                        }
                                    } else {
                                        negativeButton.setText(R.string.deny);
                                        negativeButton.setVisibility(View.VISIBLE);

                                        positiveButton.setText(R.string.approve);
                                        positiveButton.setVisibility(View.VISIBLE);
                                    }
                                }

                                buttonsRow.setVisibility(isActionable ? View.VISIBLE : View.GONE);

                                // Only the combined mode collects a reply together with the
                                // Approve or Deny decision.
                                comment.setVisibility(mode == ViewMode.ShiftOfferResponseCombinedPhases ? View.VISIBLE : View.GONE);
                            } else {
                                takerScheduledHoursRow.setVisibility(View.GONE);

                                buttonsRow.setVisibility(View.GONE);

                                comment.setVisibility(View.VISIBLE);
                                comment.validate();
                            }
                        } else {
                            // Response modes with no response hide the taker area and all buttons.
                            negativeButton.setVisibility(View.GONE);
                            positiveButton.setVisibility(View.GONE);
                            buttonsRow.setVisibility(View.GONE);
                            takerContactVisibility = View.GONE;
                        }
                    } else {
                        // Reached for ShiftOfferDetails or a null mode, neither of which has a
                        // taker to show.
                        takerContactVisibility = View.GONE;
                    }
                    takerContactArea.setVisibility(takerContactVisibility);
                    break;

                // An approved offer shows the taker and approver without buttons. The taker
                // details are filled only when the response is accepted and approved. Other
                // response statuses leave the taker views as earlier binds left them.
                case APPROVED:
                    takerContactArea.setVisibility(View.VISIBLE);

                    approverRow.setVisibility(View.VISIBLE);
                    expiredRow.setVisibility(View.GONE);

                    availabilityRow.setVisibility(View.GONE);
                    timeOffConflictRow.setVisibility(View.GONE);

                    buttonsRow.setVisibility(View.GONE);

                    if (offerResponse != null) {
                        if (offerResponse.status == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_MANAGER_APPROVED) {
                            setTakerAvatar(takerId = offerResponse.takerId, hasTakerAvatar(), true);
                            takerName.setText(TextUtils2.formatPersonName(offerResponse.takerName, offerResponse.takerLastName));
                            if (UserContextManager.getManagerContext().isLevelsEnabled()) {
                                String value = offerResponse.takerLevel;
                                if (value == null) {
                                    value = getResources().getString(R.string.no_employee_level);
                                }
                                takerLevel.setText1(value);
                                // Unlike the OPEN branch, the row is shown whenever levels are
                                // enabled, even for an empty level.
                                takerLevelRow.setVisibility(View.VISIBLE);
                            } else {
                                takerLevelRow.setVisibility(View.GONE);
                                takerLevel.setText1(null);
                            }

                            // nullToEmpty lets one emptiness test decide both whether to set the
                            // note and whether its row is visible.
                            String takerNote = TextUtils2.nullToEmpty(offerResponse.takerNote);
                            if (!takerNote.isEmpty()) {
                                setTakerNote(takerNote);
                            }
                            takerNoteRow.setVisibility(takerNote.isEmpty() ? View.GONE : View.VISIBLE);

                            String approverNote = TextUtils2.nullToEmpty(offerResponse.approverNote);
                            // The row follows whether the note is empty, while setApproverNote
                            // below always makes the inner section visible.
                            this.approverNoteRow.setVisibility(approverNote.isEmpty() ? View.GONE : View.VISIBLE);
                            setApproverNote(approverNote, null, true);

                            String approverText = offerResponse.approverName;
                            // The response time is formatted as a relative time in the shift's
                            // time zone.
                            String date = DateTimeFormats.formatRelativeTime(offerResponse.responseDate, getResources(), false, shiftDetails.timeZone);
                            setApproverTexts(approverText, date);
                        }
                    }
                    break;
                // Covers RESCINDED and any other non-open, non-approved status: the taker is
                // dropped and every taker, approver, expiry and button row is hidden. The reply
                // box is left as it was.
                default:
                    buttonsRow.setVisibility(View.GONE);
                    cancelTakerAvatarRequest();
                    takerId = null;

                    takerContactArea.setVisibility(View.GONE);

                    takerNoteRow.setVisibility(View.GONE);

                    approverNoteRow.setVisibility(View.GONE);

                    approverRow.setVisibility(View.GONE);
                    expiredRow.setVisibility(View.GONE);

                    availabilityRow.setVisibility(View.GONE);
                    timeOffConflictRow.setVisibility(View.GONE);

                    setApproverTexts(null, null);
                    setApproverNote(null, null, false);
                    break;
            }
        }
    }

    /**
     * Fills the top section from a snapshot: name or "unassigned", dates, position, level, tasks
     * and notes. It then asks for both avatars. It does not set offererId, so the offerer avatar
     * loads only once setOffererAvatar has supplied an id.
     */
    private void bindShiftDetails(FakeShiftDetails shiftDetails) {
        this.shiftDetails = shiftDetails;

        // personName carries the assignee's formatted name; null means the shift is unassigned,
        // shown in red with a non-clickable avatar.
        if (shiftDetails.personName != null) {
            offererName.setText(shiftDetails.personName);
            offererName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_dark));
            offererAvatar.setReactToClicks(true);
        } else {
            offererName.setText(getResources().getString(R.string.unassigned));
            offererName.setTextColor(ContextCompat.getColor(getContext(), R.color.negative));
            offererAvatar.setReactToClicks(false);
        }

        // earlyOutClose is passed as forceTime, and the day count is always left out.
        setRequestDates(shiftDetails.startDate, shiftDetails.endDate, shiftDetails.timeZone, shiftDetails.earlyOutClose, false);
        setRequestExplanation(shiftDetails.position);
        // The level row needs levels enabled for the manager and a mode other than ShiftDetails. A
        // null or empty level hides it even then.
        if (UserContextManager.getManagerContext().isLevelsEnabled() && mode != ViewMode.ShiftDetails) {
            offererLevel.setText1(shiftDetails.level);
            offererLevelRow.setVisibility(shiftDetails.level == null || shiftDetails.level.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            offererLevelRow.setVisibility(View.GONE);
            offererLevel.setText1(null);
        }
        // Rows are shown only for non-empty text, so a null or empty tasks or notes string hides
        // its row.
        setOffererTasks(shiftDetails.tasksText, !TextUtils2.isNullOrEmpty(shiftDetails.tasksText));
        setOffererNote(shiftDetails.notes, !TextUtils2.isNullOrEmpty(shiftDetails.notes));

        // Each request does nothing while its id is null or a load is already pending, so
        // repeating this call is harmless.
        requestOffererAvatar();
        requestTakerAvatar();
    }
}
