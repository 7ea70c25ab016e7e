/*
 * Renders a table of shift candidates or offer responses inside a candidates layout, with a
 * header, an optional all button and one row per person. showForShift and showForOffer work out
 * whether the table is visible, the shift times and the time zone, and both pass them to
 * renderCandidates. renderCandidates saves every argument into fields, so onViewCreated can draw
 * the same table again when the view is recreated. Clicking a row passes its ShiftOfferResponse to
 * the CandidateActionListener. The show methods need onCreateView to have set candidatesLayout
 * first.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.roster.RosterShift;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ManagerShiftCandidatesFragment extends Fragment {
    private RelativeLayout candidatesLayout;
    /**
     * Together with the fields below, this holds the arguments of the last render, which
     * onViewCreated replays.
     */
    private List<ShiftOfferResponse> candidates = null;
    private boolean visible;
    private boolean isTablet;
    private boolean isOffer;
    private Date startDate;
    private Date endDate;
    private TimeZone timeZone;
    private boolean showAllButton;

    /**
     * onItemAction receives a clicked row's tag, which renderCandidates sets to that row's
     * ShiftOfferResponse; onAllAction comes from the all button.
     */
    public interface CandidateActionListener {
        void onItemAction(Object context);
        void onAllAction();
    }

    private CandidateActionListener listener;

    /**
     * A single listener is shared by every row and tells rows apart by each view's tag; views with
     * no tag are ignored.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View itemView) {
            Object context = itemView.getTag();

            if (context != null)
                notifyItemClicked(context);
        }
    };

    public void setListener(CandidateActionListener actionListener) {
        listener = actionListener;
    }

    private void notifyItemClicked(Object context) {
        if (listener != null) {
            listener.onItemAction(context);
        }
    }

    private void setLayoutVisible(boolean isVisible) {
        candidatesLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The table is cleared and rebuilt on every call. A hidden or null list hides the whole
     * layout. An empty list still shows the header and the all button, but the rows table is
     * hidden.
     */
    private void renderCandidates(List<ShiftOfferResponse> candidates, boolean visible,
                                  boolean isOffer, Date startDate, Date endDate, final TimeZone timeZone, boolean showAllButton) {
        boolean hasCandidates = false;
        this.candidates = candidates;
        this.visible = visible;
        this.isOffer = isOffer;
        this.startDate = startDate;
        this.endDate = endDate;
        this.timeZone = timeZone;
        this.showAllButton = showAllButton;

        TableLayout candidatesTable = (TableLayout)(candidatesLayout.findViewById(R.id.shift_candidates_list_layout));
        // Without this, repeated renders would add rows below those of earlier renders.
        candidatesTable.removeAllViews();

        if (visible && candidates != null) {
            Resources res = getResources();
            setLayoutVisible(true);

            // The count is used both to choose the plural form and as the format argument, so
            // three candidates use the plural form for 3 and show 3.
            int headerStringRes = isOffer ? R.plurals.manager_shift_offer_responses_header_text :
                R.plurals.manager_shift_edit_candidates_header_text;
            String header = res.getQuantityString(headerStringRes, candidates.size(), 
                    candidates.size());
            TextView headerTextView = (TextView)candidatesLayout.findViewById(R.id.shift_candidates_list_header_text);
            headerTextView.setText(header);

            if (showAllButton) {
                View allButton = candidatesLayout.findViewById(R.id.shift_candidates_action_all_button);
                if (allButton != null) {
                    allButton.setVisibility(View.VISIBLE);
                    // A new click handler is set on each render; it looks up listener when
                    // clicked, so a listener set later is still used.
                    allButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onAllAction();
                        }
                    });
                }
            } else {
                View allButton = candidatesLayout.findViewById(R.id.shift_candidates_action_all_button);
                allButton.setVisibility(View.GONE);
            }


            if (candidates.isEmpty()) {
                hasCandidates = false;
            } else {
                hasCandidates = true;

                PmApplication app = PmApplication.getInstance();
                LayoutInflater li = (LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //render employee items
                TableLayout candidatesListLayout = (TableLayout) (candidatesLayout.findViewById(R.id.shift_candidates_list_layout));
                // The level preference depends on whether this is an offer or a shift edit;
                // volunteer notes can only be shown for offers.
                boolean bDisplayLevels = (isOffer ?
                        PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_EMPLOYEE_LEVEL) :
                        PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_EDIT_DISPLAY_EMPLOYEE_LEVEL));
                boolean bDisplayVolunteerNotes = (isOffer ?
                        PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_VOLUNTEER_NOTE) :
                        false);

                //ONLY SHOW EMPLOYEE LEVELS IF ACCOUNT ALLOWS
                boolean hasLevelAccess = UserContextManager.getManagerContext().isLevelsEnabled();
                // Levels are shown only when both the preference and the account's level setting
                // allow them.
                bDisplayLevels = bDisplayLevels && hasLevelAccess;
                int candidateCount = candidates.size();

                for (int i = 0; i < candidateCount; i++) {
                    ShiftOfferResponse candidate = candidates.get(i);

                    View candidateListItemView =
                            li.inflate(R.layout.manager_shift_candidates_list_item, candidatesListLayout, false);

                    candidateListItemView.setTag(candidate);
                    candidateListItemView.setOnClickListener(itemClickListener);

                    //set employee name
                    String candidateName = TextUtils2.formatPersonName(candidate.firstName, candidate.lastName);
                    TextView candidateNameTextView = (TextView) candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_name);
                    candidateNameTextView.setText(candidateName);


                    // The shift's length is added to the hours already scheduled before checking
                    // the limits. For example, 2280 scheduled minutes plus a 480-minute shift
                    // gives 2760, which is above a limit of 2400 and shows the warning.
                    int totalScheduledMinutes = candidate.getScheduledMinutes() + DateHelper.minutesBetween(startDate, endDate, this.timeZone);
                    //set over aca or overtime visibility
                    if (totalScheduledMinutes > candidate.acaLimit || totalScheduledMinutes > candidate.overtimeLimit) {
                        (candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_warning_icon)).setVisibility(View.VISIBLE);
                    } else {
                        (candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_warning_icon)).setVisibility(View.GONE);
                    }

                    //set scheduled hours text
                    TextView scheduledHoursTextView = (TextView)candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_scheduled_hours);
                    // The text shows only the minutes already scheduled, without this shift,
                    // unlike the warning check above.
                    scheduledHoursTextView.setText(DateHelper.formatHoursCounter(res, candidate.getScheduledMinutes()));

                    //set conflict icons
                    candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_not_available).setVisibility(
                            candidate.isAvailable ? View.GONE : View.VISIBLE);
                    candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_conflicting_time_off).setVisibility(
                            candidate.hasConflictingTimeOff ? View.VISIBLE : View.GONE);

                    //set response note text
                    TextView noteTextView = (TextView) candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_note_text);
                    // A note is shown in quotes only when notes are enabled and the note is
                    // non-empty; the visibility test below uses the same condition.
                    String sNote = bDisplayVolunteerNotes && !TextUtils2.isNullOrEmpty(candidate.getResponseNote()) ?
                            "\"" + candidate.getResponseNote() + "\"" : TextUtils2.nullToEmpty(null);
                    noteTextView.setText(sNote);
                    candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_note_text).setVisibility(bDisplayVolunteerNotes && !TextUtils2.isNullOrEmpty(candidate.getResponseNote()) ?
                            View.VISIBLE : View.GONE);

                    //set employee level text
                    if (bDisplayLevels) {
                        TextView employeeLevelTextView = (TextView) candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_employee_level);
                        // When a candidate has no level name, a fixed string is shown instead of a
                        // blank.
                        employeeLevelTextView.setText(candidate.getEmployeeLevelName() != null ? candidate.getEmployeeLevelName() : getResources().getString(R.string.no_employee_level));
                        candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_employee_level).setVisibility(View.VISIBLE);
                    } else {
                        // The hidden level view is also cleared, so it holds no text.
                        candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_employee_level).setVisibility(View.GONE);
                        TextView employeeLevelTextView = (TextView) candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_employee_level);
                        employeeLevelTextView.setText(TextUtils2.nullToEmpty(null));
                    }

                    //set response date text
                    String sResponseDate = "";
                    if (candidate.getResponseDate() != null) {
                        // The relative time is formatted in the same time zone used for the shift
                        // length.
                        sResponseDate = DateTimeFormats.formatRelativeTime(candidate.getResponseDate(),
                                getResources(), false, timeZone);
                    }

                    TextView responseTimeTextView = (TextView) candidateListItemView.findViewById(R.id.shift_offer_responses_list_item_ids_response_time);
                    responseTimeTextView.setText(sResponseDate);
                    // When there is no response date, the view is hidden instead of left blank.
                    responseTimeTextView.setVisibility(TextUtils2.isNullOrEmpty(sResponseDate) ? View.GONE : View.VISIBLE);

                    candidatesListLayout.addView(candidateListItemView);

                    //phones get a delimiter after every item, tablets not after the last one
                    if ((!isTablet && i < candidateCount) ||
                            (isTablet && i < candidateCount - 1))
                        //inflate horizontal delimiter
                        li.inflate(R.layout.horizontal_delimiter, candidatesListLayout, true);
                }
            }
        } else {
            setLayoutVisible(false);
        }

        //only show candidates table if there are candidates
        candidatesLayout.findViewById(R.id.shift_candidates_list_layout).setVisibility(
                hasCandidates ? View.VISIBLE : View.GONE);

    }
    
    public void showForShift(RosterShift shift, List<ShiftOfferResponse> candidates, boolean showAllButton) {
        // A null shift hides the layout, and the dates and render are skipped; the manager's time
        // zone is always used.
        boolean visible = (shift != null);
        renderCandidates(candidates, visible, false, 
                visible ? shift.getStartDate() : null, visible ? shift.getEndDate() : null,
                UserContextManager.getManagerContext().getTimeZone(), showAllButton);
    }

    public void showForOffer(ShiftOffer offer, List<ShiftOfferResponse> responses, boolean showAllButton) {
        // Responses are shown only for an open offer. The offer's own time zone is used when there
        // is an offer, and the manager's otherwise.
        boolean visible = (offer != null && offer.getStatus() == ShiftOfferStatus.OPEN);
        renderCandidates(responses, visible, true, 
                (offer != null ? offer.getShiftStart() : null), (offer != null ? offer.getShiftEnd() : null),
                (offer != null ? offer.getTimeZone() : UserContextManager.getManagerContext().getTimeZone()), showAllButton);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; it decides whether a delimiter follows the last row.
        isTablet = PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.manager_shift_candidates_layout, container, false);
        // Every render looks up its views through this layout, so it must be set before any show
        // call.
        candidatesLayout = (RelativeLayout)view.findViewById(R.id.shift_candidates_layout);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A render from before the view was recreated is drawn again here; if nothing was shown
        // yet, the table stays empty until a show call.
        if (candidates != null) {
            renderCandidates(candidates, visible, isOffer, startDate, endDate, timeZone, showAllButton);
        }
    }
}
