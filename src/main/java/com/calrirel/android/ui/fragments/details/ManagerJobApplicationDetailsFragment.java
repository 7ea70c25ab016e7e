/*
 * Shows one job application to a manager. A loader presenter fetches the detail result,
 * extractData takes the application out of it, and updateViews fills the header, score flags,
 * applied-jobs line, availability table and two download widgets from that application. Employment
 * history and notes are loaded by headless data fragments kept in the activity's fragment manager;
 * these are created when their collapsible widget expands and report back through list listeners.
 * The job application and resume downloads share one completion receiver and one polling timer,
 * which exist only while either tracking flag is set: onResume turns both flags on and onPause
 * turns both off. Adding a note stacks a child fragment over the content, and that child's
 * callbacks are passed on to the host.
 */
package com.calrirel.android.ui.fragments.details;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.applicantnotes.ApplicantNote;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationDetailResult;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationJob;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreBase;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.dialogs.AttitudePopover;
import com.calrirel.android.dialogs.CallbackPopover;
import com.calrirel.android.dialogs.JobFitPopover;
import com.calrirel.android.dialogs.TaxCreditPopover;
import com.calrirel.android.loaders.JobApplicationFragment;
import com.calrirel.android.loaders.JobApplicationNotesFragment;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.Refreshable;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.ManagerJobApplicationPresenter;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ContactInfoController;
import com.calrirel.android.ui.controllers.DownloadStateBinder;
import com.calrirel.android.ui.fragments.AbstractResultFragment;
import com.calrirel.android.ui.fragments.AddPersonNoteFragment;
import com.calrirel.android.ui.util.JobApplicationExporter;
import com.calrirel.android.ui.util.ManagerJobApplicationResumeDocument;
import com.calrirel.android.ui.util.PressFeedbackTouchListener;
import com.calrirel.android.ui.util.BaseDownloader;
import com.calrirel.android.ui.widgets.FileDownloadWidget;
import com.calrirel.android.ui.widgets.JobFitFlagView;
import com.calrirel.android.ui.widgets.SpannableTextView;
import com.calrirel.android.ui.widgets.TaxCreditFlagView;
import com.calrirel.android.ui.widgets.collapsible.ApplicantAvailabilityTableWidget;
import com.calrirel.android.ui.widgets.collapsible.CollapsibleWidget;
import com.calrirel.android.ui.widgets.collapsible.ManagerJobApplicationEmploymentHistoryWidget;
import com.calrirel.android.ui.widgets.collapsible.ManagerJobApplicationNotesWidget;
import com.calrirel.android.workhistory.WorkHistoryItem;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.datamodel.comments.DownloadEventReceiver;
import com.calrirel.android.datamodel.comments.DownloadRecord;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getData returns the JobApplication that extractData takes from each
 * ManagerJobApplicationDetailResult. Of the Refreshable contract, refresh is used here only to
 * clear the open popover reference.
 */
public class ManagerJobApplicationDetailsFragment extends DataLoadFragment<ManagerJobApplicationDetailResult, JobApplication> implements Refreshable {

    /**
     * Passed to ManagerJobApplicationPresenter as its loader id in createLoader.
     */
    private static final int DATA_LOADER_ID = 152;

    /**
     * Tag under which the employment history loader is added to the activity's fragment manager
     * and later found again by restoreEmploymentHistory, including after this fragment's view has
     * been recreated.
     */
    private static final String DATA_FRAGMENT_ID_EMPLOYMENT_HISTORY = "mgr_job_application_employment_history";

    /**
     * Tag for the notes loader, used in the same way. It must differ from the employment history
     * tag, or a lookup would return the other loader and its cast would fail.
     */
    private static final String DATA_FRAGMENT_ID_NOTES = "mgr_job_application_notes";

    /**
     * Keys for the two download ids in the saved state. onCreateView reads them back, so a
     * completion broadcast can still be matched to a download started before recreation.
     */
    private static final String BUNDLE_JOB_DOWNLOAD_ID = "download_id";

    private static final String BUNDLE_RESUME_DOWNLOAD_ID = "download_id2";

    private static final String BUNDLE_EMPLOYMENT_HISTORY = "employment_history_widget_bundle";

    private static final String BUNDLE_NOTES_STATE = "notes_widget_bundle";

    private static final String BUNDLE_AVAILABILITY = "availability_widget_bundle";

    /**
     * Paired with an id derived from the download id whenever a download notification is
     * cancelled. NotificationManager.cancel only removes a notification posted with the same tag
     * and id.
     */
    private static final String DOWNLOAD_NOTIFICATION_TAG = "DOWNLOAD_NOTIFICATION";

    /**
     * Period of the timer that rebinds both download widgets; the first run happens 500 ms after
     * the timer starts.
     */
    private static final int DOWNLOAD_CHECK_INTERVAL_MS = 1000;

    /**
     * Used both as the add-note child's fragment tag and as its back stack entry name, which
     * popChildFragment pops by name.
     */
    private static final String ADD_PERSON_NOTE_CHILD = "add_person_note_fragment";

    /**
     * Contact info header
     */
    private ContactInfoController headerController;

    /**
     * Job application headers
     */
    private TextView applicantNameView;
    private TextView currentEmployeeView;
    private TaxCreditFlagView taxCreditFlagView;
    private JobFitFlagView jobFitFlagView;
    private ImageButton attitudeIconButton;
    private SpannableTextView jobsAppliedView;
    private ApplicantAvailabilityTableWidget availabilityWidget;
    private View availableAllWeekContainer;

    /**
     * Employment history controls
     */
    private ManagerJobApplicationEmploymentHistoryWidget employmentHistoryWidget;
    /**
     * Headless loader for employment history. It lives in the activity's fragment manager, so it
     * can outlive this fragment's view; restoreEmploymentHistory reattaches it and
     * removeEmploymentHistory drops it.
     */
    private JobApplicationFragment employmentHistoryFragment;

    /**
     * Widget states captured in onPause. onSaveInstanceState falls back to these when the widgets
     * no longer exist at save time.
     */
    private Bundle availabilityWidgetState;
    private Bundle employmentHistoryWidgetState;

    // job application and resume download controls
    private FileDownloadWidget jobDownloadWidget;
    private DownloadStateBinder<JobApplication> jobDownloadController;
    private FileDownloadWidget resumeDownloadWidget;
    private DownloadStateBinder<JobApplication> resumeDownloadController;

    /**
     * The completion receiver and refresh timer stay alive while either flag is true.
     * releaseDownloadTimersIfIdle frees them only once both flags are false.
     */
    private boolean jobDownloadActive;
    private boolean resumeDownloadActive;
    /**
     * Id returned by the exporter for the running job download, or 0 when none is being tracked.
     * The receiver compares completed ids against this value and resets it to 0 on a match.
     */
    private long jobDownloadId = 0L;
    private long resumeDownloadId = 0L;
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Guards startDownloadTimers, so the receiver is registered and the timer started only once.
     * It also ensures unregisterReceiver is called only for a receiver that is registered.
     */
    private boolean receiverRegistered;

    /**
     * Created together with the receiver in startDownloadTimers and cancelled together with it.
     */
    private Timer refreshTimer;

    private ManagerJobApplicationNotesWidget notesWidget;
    private JobApplicationNotesFragment notesFragment;
    private Bundle notesWidgetState;

    /**
     * Holds at most one popover at a time. Each touch listener opens a new popover only while this
     * is null, and both refresh and onPause set it back to null.
     */
    private CallbackPopover openPopup;

    /**
     * Read once in onCreate and applied to the comma-joined job titles by setJobsAppliedText.
     */
    private String jobsAppliedFormat;

    /**
     * Its ordinal is written under "type" into the bundle sent to the host when the add-note child
     * saves, so AddPersonNote is sent as 0.
     */
    public enum FragmentRequestType {
        AddPersonNote
    }

    /**
     * Display a subview.
     *
     * @param fragment The new fragment to display
     * @param tag      The tag of the new fragment
     * @param listener The current fragment callback to notify
     */
    private void showChildFragment(
            AbstractResultFragment<? extends Result> fragment,
            String tag,
            FragmentLifecycleListener listener) {
        // Set up a transaction on the child fragment manager
        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager is used so the add-note fragment belongs to this fragment;
        // onViewCreated can then find it again by tag after recreation.
        FragmentTransaction ft = fm.beginTransaction();
        // use a basic fade in animation
        ft.setCustomAnimations(
                R.anim.view_fade_in, 0);
        // put the new one on top of the old one
        ft.replace(R.id.operation_area, fragment, tag);
        // remember in the backstack so it can be removed
        ft.addToBackStack(tag);
        // The back stack entry is named with the same tag, which lets popChildFragment remove it
        // by name. Because commit is only scheduled, the setListener call below still runs before
        // the transaction is applied on the main thread.
        ft.commit();
        // this is to forward any callback requests back to the current
        //  fragment
        fragment.setListener(listener);
    }

    /**
     * Reattaches an existing employment history loader and passes alwaysRefresh unchanged to
     * setListenerWithLoad. It returns false when no loader has the tag, and showEmploymentHistory
     * then creates one.
     */
    private boolean restoreEmploymentHistory(boolean alwaysRefresh) {

        // The lookup uses the activity's manager, not the child manager, because
        // showEmploymentHistory adds the loader there.
        JobApplicationFragment frag = (JobApplicationFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DATA_FRAGMENT_ID_EMPLOYMENT_HISTORY);
        // The field is assigned even when the lookup returns null, so a reference to a loader that
        // is gone is dropped.
        employmentHistoryFragment = frag;
        boolean exists = false;
        if (employmentHistoryFragment != null) {
            exists = true;
            employmentHistoryFragment.setListenerWithLoad(employmentHistoryListener, alwaysRefresh);
        }
        return exists;
    }

    /**
     * Notes counterpart of restoreEmploymentHistory. It looks the loader up in the activity's
     * manager in the same way and returns false when there is none.
     */
    private boolean restoreNotes(boolean alwaysRefresh) {
        JobApplicationNotesFragment notesFrag = (JobApplicationNotesFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DATA_FRAGMENT_ID_NOTES);
        notesFragment = notesFrag;
        boolean exists = false;
        if (notesFragment != null) {
            exists = true;
            notesFragment.setListenerWithLoad(notesListener, alwaysRefresh);
        }
        return exists;
    }

    // Employment history callbacks
    private final ListEditListener<ListResult<WorkHistoryItem>> employmentHistoryListener = new ListEditListener<ListResult<WorkHistoryItem>>() {

        @Override
        public void updateItem(ListResult<WorkHistoryItem> result) {
            // updateItem switches the widget to its error state and still shows the items carried
            // by the result.
            employmentHistoryWidget.setError(true);
            employmentHistoryWidget.setElements(result.getItems());
        }

        @Override
        public void addItem(ListResult<WorkHistoryItem> result) {
            // A delivered list first turns off the loading and refreshing flags, then fills the
            // widget with the result's items.
            employmentHistoryWidget.setLoadingAndRefresh(false, false);
            employmentHistoryWidget.setElements(result.getItems());
        }

        @Override
        public void removeItem(ListResult<WorkHistoryItem> sc) {
            // removeItem passes true for both the loading and refreshing flags and leaves the
            // displayed elements untouched.
            employmentHistoryWidget.setLoadingAndRefresh(true, true);
        }

        @Override
        public void clear() {

        }

    };

    /**
     * Maps a score level to a color resource: RECOMMEND gives positive, CAUTION gives warning,
     * DISCONTINUE gives negative, and any other level keeps the dark text color. The attitude
     * popover receives this color alongside getAssessmentLabel's text.
     */
    private static int getAssessmentColorRes(ScoreBase score) {
        int color = R.color.text_color_dark;
        switch (score.getLevel()) {
            case RECOMMEND:
                color = R.color.positive;
                break;
            case CAUTION:
                color = R.color.warning;
                break;
            case DISCONTINUE:
                color = R.color.negative;
                break;
        }
        return color;
    }

    /**
     * Returns the assessment label for the given score.
     */
    private String getAssessmentLabel(ScoreBase score) {

        // The label stays null for any level outside the three handled cases, so callers can
        // receive null instead of text.
        String label = null;
        // The array needs at least three entries. Entries 0, 1 and 2 are read for RECOMMEND,
        // CAUTION and DISCONTINUE, in that order.
        String[] assessmentLabels = getResources().getStringArray(R.array.assessment_results);
        switch (score.getLevel()) {
            case RECOMMEND:
                label = assessmentLabels[0];
                break;
            case CAUTION:
                label = assessmentLabels[1];
                break;
            case DISCONTINUE:
                label = assessmentLabels[2];
                break;
        }
        return label;
    }

    /**
     * Returns null when the attitude score has no value; updateViews then hides the button and
     * removes its touch listener. Otherwise it returns the mask icon tinted by level.
     */
    private Drawable buildAttitudeFlag(JobApplication data) {
        Drawable attitudeIcon = null;
        if (data.attitudeScore.hasValue()) {
            attitudeIcon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.icon_attitude_flag_mask);
            // Wrapping lets DrawableCompat.setTint work on platform versions where a plain
            // drawable cannot be tinted.
            attitudeIcon = DrawableCompat.wrap(attitudeIcon);

            // A level outside the three cases leaves the wrapped icon untinted but still returned,
            // so the button is shown.
            switch (data.attitudeScore.getLevel()) {
                case RECOMMEND:
                    DrawableCompat.setTint(attitudeIcon, androidx.core.content.ContextCompat.getColor(getContext(), R.color.positive));
                    break;
                case CAUTION:
                    DrawableCompat.setTint(attitudeIcon, androidx.core.content.ContextCompat.getColor(getContext(), R.color.warning));
                    break;
                case DISCONTINUE:
                    DrawableCompat.setTint(attitudeIcon, androidx.core.content.ContextCompat.getColor(getContext(), R.color.negative));
                    break;
            }
        }
        return attitudeIcon;
    }

    /**
     * Status 2 gives neutral, 4 gives positive and 8 gives negative. Any other status, such as 0,
     * falls to the dark text color.
     */
    private static int getTaxCreditColorRes(int status) {
        switch (status) {
            case 2:
                return R.color.neutral;
            case 4:
                return R.color.positive;
            case 8:
                return R.color.negative;
            default:
                return R.color.text_color_dark;
        }
    }

    /**
     * The entry order differs from the color mapping: status 2 reads entry 0, status 4 reads entry
     * 2 and status 8 reads entry 1. Any other status returns null.
     */
    private String getTaxCreditLabel(int status) {
        String[] taxCreditLabels = getResources().getStringArray(R.array.tax_credit_values);
        String label = null;
        switch (status) {
            case 2:
                label = taxCreditLabels[0];
                break;
            case 4:
                label = taxCreditLabels[2];
                break;
            case 8:
                label = taxCreditLabels[1];
                break;
        }
        return label;
    }

    /**
     * Fades the content out and stacks the add-note fragment over it. Loaded data is required,
     * because the application's selector id, names and hired flag go into newInstance. The content
     * returns through showChildFragmentIfPresent, either when the note is saved or from
     * isReloadable.
     */
    private void openAddPersonNote() {
        hideContainer(true);
        JobApplication data = getData();
        AddPersonNoteFragment fragment = AddPersonNoteFragment.newInstance(data.getSelectorId(), data.firstName, data.lastName, data.hired);
        // noteFragmentCallbacks passes the child's events on to the host and closes the child when
        // it reports a saved state.
        showChildFragment(fragment, ADD_PERSON_NOTE_CHILD, noteFragmentCallbacks);
    }

    private final ListEditListener<ListResult<ApplicantNote>> notesListener = new ListEditListener<ListResult<ApplicantNote>>() {

        // Same behavior as employmentHistoryListener, applied to notesWidget: an update shows
        // items in the error state, an add ends loading, a removal sets both flags, and clear does
        // nothing.
        @Override
        public void updateItem(ListResult<ApplicantNote> result) {
            notesWidget.setError(true);
            notesWidget.setElements(result.getItems());
        }

        @Override
        public void addItem(ListResult<ApplicantNote> result) {
            notesWidget.setLoadingAndRefresh(false, false);
            notesWidget.setElements(result.getItems());
        }

        @Override
        public void removeItem(ListResult<ApplicantNote> result) {
            notesWidget.setLoadingAndRefresh(true, true);
        }

        @Override
        public void clear() {

        }
    };

    /**
     * One forwarder instance is shared by the child created in openAddPersonNote and by a child
     * restored after recreation in onViewCreated.
     */
    private final FragmentLifecycleListener noteFragmentCallbacks = new ParentCallbackForwarder();

    /**
     * Opens the tax credit popover when a touch ends on the flag. super.onTouch is still called
     * for every event, so PressFeedbackTouchListener sees the whole gesture.
     */
    private final View.OnTouchListener taxCreditTouchListener = new PressFeedbackTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP opens a popover, and only while none is open. This keeps a second tap
            // from stacking popovers.
            if (event.getAction() == MotionEvent.ACTION_UP && openPopup == null) {
                JobApplication data = getData();
                // The label and color come from the same status. For example, status 8 gives label
                // entry 1 with the negative color.
                openPopup = new TaxCreditPopover(getActivity(), ManagerJobApplicationDetailsFragment.this,
                        getTaxCreditLabel(data.taxCreditStatus), getTaxCreditColorRes(data.taxCreditStatus));
                openPopup.showAsDropDown(v);
            }
            return super.onTouch(v, event);
        }

    };


    /**
     * Sorts the titles of the applied jobs into three lists by job fit level and passes them to
     * the popover.
     */
    private final View.OnTouchListener jobFitTouchListener = new PressFeedbackTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && openPopup == null) {
                JobApplication data = getData();
                ArrayList<String> recommend = new ArrayList<>();
                ArrayList<String> caution = new ArrayList<>();
                ArrayList<String> discontinue = new ArrayList<>();

                // A job whose score has no value, or has a level other than the three checked, is
                // left out of all lists. Two jobs with the same title add that title twice.
                for (ManagerJobApplicationJob job : data.jobs) {
                    if (job.jobFitScore.hasValue()) {
                        if (job.jobFitScore.getLevel() == ScoreCategory.RECOMMEND) {
                            recommend.add(job.title);
                        } else if (job.jobFitScore.getLevel() == ScoreCategory.CAUTION) {
                            caution.add(job.title);
                        } else if (job.jobFitScore.getLevel() == ScoreCategory.DISCONTINUE) {
                            discontinue.add(job.title);
                        }
                    }
                }

                openPopup = new JobFitPopover(getActivity(), ManagerJobApplicationDetailsFragment.this, recommend, caution, discontinue);
                openPopup.showAsDropDown(v);
            }
            return super.onTouch(v, event);
        }

    };


    /**
     * This listener is attached only when buildAttitudeFlag produced an icon, so the attitude
     * score had a value when the views were last bound.
     */
    private final View.OnTouchListener attitudeTouchListener = new PressFeedbackTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && openPopup == null) {
                JobApplication data = getData();
                openPopup = new AttitudePopover(getActivity(), ManagerJobApplicationDetailsFragment.this,
                        getAssessmentLabel(data.attitudeScore), getAssessmentColorRes(data.attitudeScore));
                openPopup.showAsDropDown(v);
            }
            return super.onTouch(v, event);
        }

    };

    private void startJobDownload() {
        // Tracking starts before the download is requested, so the completion receiver is already
        // registered if the download finishes very quickly.
        startJobTracking();

        JobApplication data = getData();
        // The returned id is stored for matching completion broadcasts and is written into the
        // saved state.
        jobDownloadId = JobApplicationExporter.INSTANCE.download(data);
        // notifications use a 32-bit identifier

        final int notificationId = (Long.valueOf(jobDownloadId)).hashCode();
        // Both values are captured as finals so the cancel handler acts on this download even if
        // jobDownloadId changes later. Long.hashCode folds the 64-bit id into an int as (int)(v ^
        // (v >>> 32)): id 42 gives 42, while 4294967297 gives 0. The same folding is used wherever
        // this fragment cancels a download notification.
        final long downloadId = Long.valueOf(jobDownloadId);

        // Rebind the download progress display
        jobDownloadWidget.setInProgressState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops the download, removes its notification, then rebinds the widget
                // from the current data so it leaves the in-progress state.
                BaseDownloader.cancelDownload(downloadId);

                // get notification manager and cancel the download notification
                NotificationManager nsm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nsm.cancel(DOWNLOAD_NOTIFICATION_TAG, notificationId);
                // rebind the download controls
                bindJobDownload(getData());
            }

        });
    }

    private void startResumeDownload() {
        // Follows the same order as startJobDownload: the resume download is tracked first, then
        // requested, and a cancel handler is bound that derives its notification id the same way.
        startResumeTracking();
        JobApplication data = getData();
        resumeDownloadId = ManagerJobApplicationResumeDocument.INSTANCE.download(data);

        final int notificationId = (Long.valueOf(resumeDownloadId)).hashCode();
        final long downloadId = Long.valueOf(resumeDownloadId);

        resumeDownloadWidget.setInProgressState(new View.OnClickListener() {
            // on cancel, stop the download
            @Override
            public void onClick(View v) {
                BaseDownloader.cancelDownload(downloadId);
                // get notification manager and cancel it
                NotificationManager nsm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nsm.cancel(DOWNLOAD_NOTIFICATION_TAG, notificationId);

                // Restore the download controls
                bindResumeDownload(getData());
            }
        });
    }

    /**
     * Creates a new instance of the fragment and stores its arguments.
     */
    public static ManagerJobApplicationDetailsFragment newInstance(String jobApplicationId) {

        // Without an id, the arguments bundle stays empty and onCreateView sets a null transition
        // name.
        ManagerJobApplicationDetailsFragment frag = new ManagerJobApplicationDetailsFragment();
        // Create the arguments bundle and store the arguments.
        Bundle args = new Bundle();
        if (jobApplicationId != null) {
            args.putString("id", jobApplicationId);
        }
        frag.setArguments(args);

        return frag;
    }

    /**
     * Starts the job download at once when write-storage permission is held. Otherwise it asks the
     * host for permission using a tag that onStatusMessage recognises. With no host callbacks,
     * nothing happens.
     */
    private void checkJobDownloadPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // start the download
            startJobDownload();
        } else if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentActionSelected(
                    ManagerJobApplicationDetailsFragment.this,
                    -1, -1, -1, "mgr_applicant_details_job_application_request_permission_write_to_storage");
        }
    }

    private void checkResumeDownloadPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            // start the download
            startResumeDownload();
        } else if (getHostCallbacks() != null) {
            getHostCallbacks().onFragmentActionSelected(
                    ManagerJobApplicationDetailsFragment.this,
                    -1, -1, -1, "mgr_applicant_details_resume_request_permission_write_to_storage");
        }
    }

    /**
     * A null result leaves the widget unchanged.
     */
    private void bindJobDownload(JobApplication result) {
        if (result != null) {
            // The exporter's record for this application is handed to the binder, which sets the
            // widget's state from it.
            DownloadRecord request = JobApplicationExporter.INSTANCE.getFile(result);

            jobDownloadController.bindState(request, result);
        }
    }

    private void bindResumeDownload(JobApplication result) {
        // Unlike bindJobDownload, result must be non-null because resumeId is read straight away.
        // When there is no resume, the widget shows its no-file state and the binder is not used.
        if (result.resumeId != null) {
            DownloadRecord request = ManagerJobApplicationResumeDocument.INSTANCE.getFile(result);
            resumeDownloadController.bindState(request, result);
        } else {
            // Nothing to show for no resume
            resumeDownloadWidget.setNoFileState();
        }
    }

    private void startJobTracking() {
        jobDownloadActive = true;
        startDownloadTimers();
    }

    /**
     * The receiver and the timer share the receiverRegistered guard. Starting tracking for the
     * second download therefore reuses whatever the first one started.
     */
    private void startDownloadTimers() {
        if (!receiverRegistered) {
            downloadReceiver = new DownloadCompleteReceiver();
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Listens for DownloadManager's completion broadcast through the activity;
            // releaseDownloadTimersIfIdle unregisters it.
            getActivity().registerReceiver(downloadReceiver, filter);

            refreshTimer = new Timer("TimeUpdateTimer");
            // The first refresh runs after 500 ms and the next ones every
            // DOWNLOAD_CHECK_INTERVAL_MS. With a fixed rate, runs that start late are followed by
            // catch-up runs.
            refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(), 500, DOWNLOAD_CHECK_INTERVAL_MS);
        }
    }

    private void startResumeTracking() {
        resumeDownloadActive = true;
        startDownloadTimers();
    }

    private class DownloadCompleteReceiver extends DownloadEventReceiver {
        @Override
        public void onDownloadComplete(Context context, DownloadRecord request) {
            // A completed download is routed by comparing its id with the stored ids, checking the
            // job id before the resume id.
            if (request.id == jobDownloadId) {
                // While one download is still tracked, the receiver stays registered. A completion
                // for the other download, whose tracking has already stopped, is then ignored
                // here.
                if (jobDownloadActive) {
                    stopJobTracking();
                    // Resetting the id to 0 means a later broadcast carrying the same id no longer
                    // matches.
                    jobDownloadId = 0;
                    JobApplication jobApp = getData();
                    if (jobApp != null) {
                        bindJobDownload(jobApp);
                    }
                }
            } else if (request.id == resumeDownloadId) {
                if (resumeDownloadActive) {
                    stopResumeTracking();
                    resumeDownloadId = 0;
                    JobApplication jobApp = getData();
                    if (jobApp != null) {
                        bindResumeDownload(jobApp);
                    }
                }
            }
        }

    }

    private void showEmploymentHistory() {

        // Try restoring the existing fragment
        if (!restoreEmploymentHistory(true)) {
            // Create the loader fragment(none exists)
            String userId = UserContextManager.getManagerContext().getJobId();
            // Without a job id from the manager context, no loader is created and the widget is
            // left as it is.
            if (userId == null) {
                // Do not attempt to load
                return;
            }
            // getData must be non-null here, because its selector id is passed to the loader.
            employmentHistoryFragment = JobApplicationFragment.newInstance(userId, getData().getSelectorId());
            employmentHistoryFragment.setListenerWithLoad(employmentHistoryListener, false);
            // save fragment for reference
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            // Added without a container, so the loader fragment has no view of its own.
            trans.add(employmentHistoryFragment, DATA_FRAGMENT_ID_EMPLOYMENT_HISTORY);
            trans.commit();
            // Fragments use a post-update queue so we need to load the data
            // after the fragment has been added.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    employmentHistoryFragment.loadData(false, false);
                }
            });

        }

    }

    private void showNotes() {

        // Try restoring the existing fragment
        if (!restoreNotes(true)) {
            // Create the loader fragment(none exists)
            String userId = UserContextManager.getManagerContext().getJobId();
            if (userId == null) {
                // Do not attempt to load
                return;
            }

            notesFragment = JobApplicationNotesFragment.newInstance(userId, getData().getSelectorId());
            notesFragment.setListenerWithLoad(notesListener, false);
            // save fragment for reference
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            trans.add(notesFragment, DATA_FRAGMENT_ID_NOTES);
            trans.commit();
            // Fragments use a post-update queue so we need to load the data
            // after the fragment has been added.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    notesFragment.loadData(false, false);
                }
            });

        }

    }

    /**
     * Pops the tagged child and makes the content visible again, fading it in when animate is
     * true. It returns false and changes nothing when no such child exists.
     */
    private boolean showChildFragmentIfPresent(String tag, boolean animate) {
        boolean exists = popChildFragment(tag);
        if (exists && getView() != null) {
            View v = getView().findViewById(R.id.container);
            v.setVisibility(View.VISIBLE);
            if (animate) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.view_fade_in);
                v.startAnimation(a);
            }
        }
        return exists;
    }

    /**
     * Returns true as soon as the tagged child is found; the pop itself runs later on the handler.
     * A null child manager gives false.
     */
    private boolean popChildFragment(final String tag) {
        FragmentManager fm = getChildFragmentManager();
        boolean exists = false;
        if (fm == null) {
            return exists;
        }
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            // Fragments use a post-update queue when changes are posted,
            // so the back stack is popped on the next loop.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getChildFragmentManager() != null) {
                        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named
                        // by tag and every entry above it are removed.
                        getChildFragmentManager().popBackStack(tag, 1);
                    }
                }
            });

            exists = true;
        }
        return exists;
    }


    /**
     * With animate the container fades out first and is set to GONE when the animation ends.
     */
    private void hideContainer(boolean animate) {

        // Hide the container view
        if (getView() != null) {
            // View may not exist on restore
            View v = getView().findViewById(R.id.container);

            // While fading, the view stays visible; HideOnAnimationEnd sets it to GONE once the
            // animation ends, so it no longer takes layout space.
            if (animate) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.view_fade_out);
                a.setAnimationListener(new HideOnAnimationEnd(v));
                v.startAnimation(a);
            } else {
                v.setVisibility(View.GONE);
            }

        }
    }

    private static class HideOnAnimationEnd implements Animation.AnimationListener {

        private final View view;

        public HideOnAnimationEnd(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    };

    private void stopJobTracking() {
        jobDownloadActive = false;
        // Clearing the flag frees the shared receiver and timer only if the resume download is
        // idle as well.
        releaseDownloadTimersIfIdle();
    }

    private void releaseDownloadTimersIfIdle() {
        // The timer and receiver are released only when both downloads are idle. Each is set to
        // null, so the next startDownloadTimers creates fresh ones.
        if (!jobDownloadActive && !resumeDownloadActive) {
            // We can release the timers
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            if (downloadReceiver != null && receiverRegistered) {
                getActivity().unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
                downloadReceiver = null;
            }
        }
    }

    private void stopResumeTracking() {
        resumeDownloadActive = false;
        releaseDownloadTimersIfIdle();
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer thread. Returning while there is no view avoids binding
            // widgets that no longer exist.
            if (getView() == null) {
                return;
            }
            // Widgets must be touched on the main thread, so the rebind of both download widgets
            // is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // refresh the download widgets
                    JobApplication jobApp = getData();
                    if (jobApp != null) {
                        bindJobDownload(jobApp);
                        bindResumeDownload(jobApp);
                    }
                }
            });
        }
    }

    /**
     * executePendingTransactions applies the removal at once, so a showEmploymentHistory call
     * right after finds no loader by tag and creates a new one. commitAllowingStateLoss lets the
     * removal go through even after state has been saved, as can happen from releaseResources.
     */
    private void removeEmploymentHistory() {
        if (employmentHistoryFragment != null) {
            // Remove the loader
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(employmentHistoryFragment);
            trans.commitAllowingStateLoss();
            fm.executePendingTransactions();
            // No more data fragment after this point
            employmentHistoryFragment = null;
        }
    }

    private void removeNotes() {
        // Same removal as removeEmploymentHistory, applied to the notes loader.
        if (notesFragment != null) {
            // Remove the loader
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(notesFragment);
            trans.commitAllowingStateLoss();
            fm.executePendingTransactions();
            // No more data fragment after this point
            notesFragment = null;
        }
    }

    private final ManagerJobApplicationEmploymentHistoryWidget.EmploymentItemListener employmentHistoryItemListener = new ManagerJobApplicationEmploymentHistoryWidget.EmploymentItemListener() {

        @Override
        public void onItemClicked(String phoneNumber) {
            // Dials the number passed for the clicked employment item through a chooser. If no app
            // can handle the intent, the failure is reported to the host as a dialog.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + phoneNumber));
            try {
                startActivity(Intent.createChooser(dialIntent, null));
            } catch (ActivityNotFoundException e) {
                if (getHostCallbacks() != null) {
                    getHostCallbacks()
                            .onFragmentDialogShown(
                                    ManagerJobApplicationDetailsFragment.this,
                                    R.string.oops, R.string.no_app_to_email,
                                    "recruiter_requisition_details_no_phone_app_alert");
                }
            }
        }
    };

    /**
     * Each callback from the add-note child is passed to the host with this fragment as the
     * instance, and dropped when there are no host callbacks. Only onFragmentStateSaved does more
     * than pass the call on.
     */
    private class ParentCallbackForwarder implements FragmentLifecycleListener {

        @Override
        public void onFragmentActionSelected(Fragment instance,
                                             int actionId, int requestPosition,
                                             int requestData1, String tag) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentActionSelected(ManagerJobApplicationDetailsFragment.this,
                        actionId, requestPosition, requestData1, tag);
            }
        }

        @Override
        public void onFragmentItemSelected(Fragment instance,
                                           String tag, int position,
                                           int data, String actionTag) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentItemSelected(ManagerJobApplicationDetailsFragment.this,
                        tag, position, data, actionTag);
            }
        }

        @Override
        public void onFragmentDialogShown(Fragment instance,
                                          int titleId,
                                          int requestData1, String tag) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentDialogShown(ManagerJobApplicationDetailsFragment.this,
                        titleId, requestData1, tag);
            }
        }

        @Override
        public void onFragmentPromptAnswered(Fragment instance,
                                             int titleId, String message, String tag) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentPromptAnswered(ManagerJobApplicationDetailsFragment.this,
                        titleId, message, tag);
            }
        }

        @Override
        public void onFragmentCreated(Fragment instance) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentCreated(ManagerJobApplicationDetailsFragment.this);
            }
        }

        @Override
        public void onFragmentStateSaved(Fragment instance, Bundle bundle) {
            // Pop the note fragment and show the content again
            showChildFragmentIfPresent(ADD_PERSON_NOTE_CHILD, true);

            // Refresh the widget view
            if (notesWidget.isExpanded()) {
                // Notes are reloaded only while their widget is expanded.
                refreshNotes();
            }

            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                // A null bundle is replaced so the type entry can always be added.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("type", FragmentRequestType.AddPersonNote.ordinal());
                lis.onFragmentStateSaved(ManagerJobApplicationDetailsFragment.this, bundle);
            }
        }

        private void refreshNotes() {
            // Posted after the pop runnable queued by showChildFragmentIfPresent, so on the same
            // handler the reload runs after the child has been popped.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // When a loader exists, loadData receives the widget's current error state as
                    // its first argument and true as its second. Without a loader, showNotes
                    // creates one.
                    if (notesFragment != null) {
                        // if an error has occurred, update refreshing
                        notesFragment.loadData(notesWidget.hasErrorState(), true);
                    } else {
                        showNotes();
                    }
                }
            });
        }

        @Override
        public void onFragmentItemUpdated(Fragment instance,
                                          int modifiedPosition,
                                          int requestData1, String tag) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentItemUpdated(ManagerJobApplicationDetailsFragment.this,
                        modifiedPosition, requestData1, tag);
            }

        }

        @Override
        public void onFragmentResumed(Fragment instance) {
            FragmentLifecycleListener lis = getHostCallbacks();
            if (lis != null) {
                lis.onFragmentResumed(ManagerJobApplicationDetailsFragment.this);
            }
        }

    };

    /**
     * Starts the download whose storage permission request carried the given tag.
     */
    @Override
    public void onStatusMessage(String tag) {
        // tag must be non-null. These are the same strings that checkResumeDownloadPermission and
        // checkJobDownloadPermission send, and any other tag is ignored. The matching download
        // starts without checking the permission again.
        if (tag.equals("mgr_applicant_details_resume_request_permission_write_to_storage")) {
            startResumeDownload();
        } else if (tag.equals("mgr_applicant_details_job_application_request_permission_write_to_storage")) {
            startJobDownload();
        }
    }

    @Override
    protected BaseLoaderController<ManagerJobApplicationDetailResult> createLoader() {
        // The presenter is created with DATA_LOADER_ID and receives this fragment for both of its
        // other arguments.
        return new ManagerJobApplicationPresenter
                (
                        this,
                        DATA_LOADER_ID,
                        this);
    }

    @Override
    protected JobApplication extractData(ManagerJobApplicationDetailResult result) {
        // The loaded application is all the views use; the rest of the result is not read here.
        return result.application;
    }

    @Override
    protected void updateViews(boolean dataRequested) {
        // Every view is filled from the current data when a view exists. With no data, the content
        // is hidden instead.
        JobApplication data = getData();
        if (data != null) {
            if (getView() != null) {
                applicantNameView.setText(TextUtils2.formatPersonName(data.firstName, data.lastName));
                // Hire status
                currentEmployeeView.setVisibility(data.hired ? View.VISIBLE : View.GONE);

                // The flag is shown and made touchable only when the mask bits equal 2, 4 or 1;
                // any other value, such as 0, hides it and removes the listener. The
                // non-short-circuit | evaluates all three comparisons.
                int flagValues = TaxCreditFlagView.flagToMaskBits(data.taxCreditStatus);
                taxCreditFlagView.setFlagType(flagValues);
                boolean taxDetails = flagValues == 2 | flagValues == 4 | flagValues == 1;
                taxCreditFlagView.setOnTouchListener(taxDetails ? taxCreditTouchListener : null);
                taxCreditFlagView.setVisibility(taxDetails ? View.VISIBLE : View.GONE);

                // The job fit flag shows the combined mask of all jobs and is hidden and
                // untouchable when that mask is 0.
                int mask = JobFitFlagView.combinedFlags(data.jobs);
                jobFitFlagView.showFlags(mask, true);
                jobFitFlagView.setOnTouchListener(mask != 0 ? jobFitTouchListener : null);
                jobFitFlagView.setVisibility(mask != 0 ? View.VISIBLE : View.GONE);

                // Attitude flag icon
                Drawable attitudeIcon = buildAttitudeFlag(data);
                // A null icon clears the image and hides the button, and also removes the touch
                // listener so no popover can open.
                attitudeIconButton.setImageDrawable(attitudeIcon);
                attitudeIconButton.setOnTouchListener(attitudeIcon != null ? attitudeTouchListener : null);
                attitudeIconButton.setVisibility(attitudeIcon != null ? View.VISIBLE : View.GONE);

                headerController.setCellphone(data.mobilePhoneNumber);
                headerController.setHomePhone(data.homePhoneNumber);
                headerController.setEmail(data.email);
                headerController.setSectionVisibility(View.VISIBLE);

                // Joins titles with ", ": jobs Cook and Server give "Cook, Server". An empty job
                // list gives "", which makes setJobsAppliedText hide the line.
                StringBuilder jobs = new StringBuilder();
                for (int i = 0; i < data.jobs.size(); i++) {
                    jobs.append(data.jobs.get(i).title);
                    if (i < data.jobs.size() - 1) {
                        jobs.append(", ");
                    }
                }
                setJobsAppliedText(jobsAppliedView, jobsAppliedFormat, jobs.toString());

                // Always check availibility so it can be re-hidden if necessary
                if (data.availableAllWeek) {
                    // Show the "available all week" note instead of table entries
                    availableAllWeekContainer.setVisibility(View.VISIBLE);
                    // A null element list empties the table while the all-week note is shown in
                    // its place.
                    availabilityWidget.setElements(null);
                } else {
                    availableAllWeekContainer.setVisibility(View.GONE);
                    availabilityWidget.setElements(data.availabilities);
                }

                // Update the download widgets
                bindJobDownload(data);
                // Both download widgets are rebound on every update, so they follow the current
                // application's files.
                bindResumeDownload(data);
            }

            // Make data visible on initialization
            if (!dataRequested) {
                // The content is faded in only when no new data was requested.
                setContentVisibleAnimated(true, false);
            }
        } else {
            // Hide the content
            setContentVisibleAnimated(false, false);
        }

    }

    @Override
    public void releaseResources() {
        // Releases the base class resources and the view, then removes both loaders from the
        // activity's fragment manager.
        super.releaseResources();

        onViewReleased();

        removeEmploymentHistory();
        removeNotes();
    }

    /**
     * Called when the open popup has been dismissed.
     */
    @Override
    public void refresh() {
        // Only clears the popover reference, so the next tap on a flag can open a popover again.
        openPopup = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView calls bindViews on it.
        headerController = new ContactInfoController(this, null);

        // Cached here so updateViews does not look up the resource on every update.
        jobsAppliedFormat = getResources().getString(R.string.jobs_applied_to);
    }

    /**
     * Inflates the details layout and binds its widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // create views
        View frag = inflater.inflate(R.layout.manager_job_application_details_fragment, container, false);
        applicantNameView = (TextView) frag.findViewById(R.id.applicant_name);
        // The application id from the arguments becomes the name's transition name, which is null
        // when newInstance received no id.
        androidx.core.view.ViewCompat.setTransitionName(applicantNameView, getArguments().getString("id"));

        currentEmployeeView = (TextView) frag.findViewById(R.id.current_employee_view);

        taxCreditFlagView = (TaxCreditFlagView) frag.findViewById(R.id.tax_credit_flag_icon);
        jobFitFlagView = (JobFitFlagView) frag.findViewById(R.id.job_fit_flag_icon);

        attitudeIconButton = (ImageButton) frag.findViewById(R.id.attitude_icon);

        headerController.bindViews(frag);

        jobsAppliedView = (SpannableTextView) frag.findViewById(R.id.jobs_applied);

        availabilityWidget = (ApplicantAvailabilityTableWidget) frag.findViewById(R.id.availability_widget);
        availabilityWidget.setEditable(false);
        // Each widget restores its saved sub-bundle only when a saved state exists.
        if (savedInstanceState != null) {
            Bundle availabilityState = savedInstanceState.getBundle(BUNDLE_AVAILABILITY);
            availabilityWidget.restoreState(availabilityState);
        }
        availableAllWeekContainer = frag.findViewById(R.id.available_all_week_container);

        employmentHistoryWidget = (ManagerJobApplicationEmploymentHistoryWidget) frag.findViewById(R.id.employment_history_widget);
        if (savedInstanceState != null) {
            Bundle savedState = savedInstanceState.getBundle(BUNDLE_EMPLOYMENT_HISTORY);
            employmentHistoryWidget.restoreState(savedState);
        }
        // The state listener lets expanding or retrying the widget create a loader; the item
        // listener handles clicks on employment entries.
        employmentHistoryWidget.setStateListener(employmentHistoryStateListener);
        employmentHistoryWidget.setItemListener(employmentHistoryItemListener);

        jobDownloadWidget = (FileDownloadWidget) frag.findViewById(R.id.download_job_application_widget);
        // Each binder gets actions: prepareBinding stops tracking that download, retry checks
        // permission again before downloading, open shows the file, and cancel rebinds the widget.
        jobDownloadController = new DownloadStateBinder<JobApplication>(jobDownloadWidget, new DownloadStateBinder.DownloadActions<JobApplication>() {
            @Override
            public void prepareBinding() {
                // Stopping tracking here releases the receiver and timer once the resume download
                // is idle too.
                stopJobTracking();
            }

            @Override
            public void onOpenFile(long downloadId, String filePath, String mimeTypeString) {
                openJobFile(downloadId, filePath, mimeTypeString);
            }

            @Override
            public void onRetry() {
                checkJobDownloadPermission();
            }

            @Override
            public void onCancel(JobApplication result) {
                bindJobDownload(result);
            }
        });

        resumeDownloadWidget = (FileDownloadWidget) frag.findViewById(R.id.download_resume_widget);
        resumeDownloadController = new DownloadStateBinder<JobApplication>(resumeDownloadWidget, new DownloadStateBinder.DownloadActions<JobApplication>() {
            @Override
            public void prepareBinding() {
                stopResumeTracking();
            }

            @Override
            public void onOpenFile(long downloadId, String filePath, String mimeTypeString) {
                openResumeFile(downloadId, filePath, mimeTypeString);
            }

            @Override
            public void onRetry() {
                checkResumeDownloadPermission();
            }

            @Override
            public void onCancel(JobApplication result) {
                bindResumeDownload(result);
            }
        });

        // Restoring the ids lets the receiver match a completion for a download started before
        // recreation, once tracking resumes.
        if (savedInstanceState != null) {
            jobDownloadId = savedInstanceState.getLong(BUNDLE_JOB_DOWNLOAD_ID);
            resumeDownloadId = savedInstanceState.getLong(BUNDLE_RESUME_DOWNLOAD_ID);
        }

        notesWidget = (ManagerJobApplicationNotesWidget) frag.findViewById(R.id.notes_widget);
        if (savedInstanceState != null) {
            Bundle notesState = savedInstanceState.getBundle(BUNDLE_NOTES_STATE);
            notesWidget.restoreState(notesState);
        }

        View headerView = notesWidget.getHeaderCustomView();
        // When the notes widget has a custom header view, tapping it opens the add-note child.
        if (headerView != null) {
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAddPersonNote();
                }
            });
        }
        notesWidget.setStateListener(notesStateListener);

        return frag;
    }

    @Override
    public void onDestroyView() {
        // Both flag views clear their composites before the base class tears down the view.
        taxCreditFlagView.clearComposite();
        jobFitFlagView.clearComposite();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stopping both downloads releases the receiver and timer while paused. The popover is
        // dismissed and cleared, and widget states are copied in case the views are gone when
        // state is saved.
        stopResumeTracking();
        stopJobTracking();

        if (openPopup != null) {
            openPopup.dismiss();
            openPopup = null;
        }

        if (availabilityWidget != null) {
            availabilityWidgetState = availabilityWidget.saveState();
        }

        if (employmentHistoryWidget != null) {
            employmentHistoryWidgetState = employmentHistoryWidget.saveState();
        }

        if (notesWidget != null) {
            notesWidgetState = notesWidget.saveState();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking starts for both downloads whether or not either one is running, so the receiver
        // and timer run whenever the fragment is resumed. The rebind then updates widgets for
        // downloads that changed while paused.
        startJobTracking();
        startResumeTracking();

        JobApplication jobApp = getData();
        if (jobApp != null) {
            bindJobDownload(jobApp);
            bindResumeDownload(jobApp);
        }

    }

    private final CollapsibleWidget.StateListener notesStateListener = new CollapsibleWidget.StateListener() {

        @Override
        public void onExpanded() {
            // Expanding or retrying drops any existing notes loader, then creates a new one, so
            // each expand begins a fresh load.
            removeNotes();
            showNotes();
        }

        @Override
        public void onRetry() {
            removeNotes();
            showNotes();
        }

        @Override
        public void onCollapsed() {

        }
    };

    private final CollapsibleWidget.StateListener employmentHistoryStateListener = new CollapsibleWidget.StateListener() {

        @Override
        public void onExpanded() {
            // Same as the notes widget: any employment history loader is removed and a new one is
            // created on expand or retry.
            removeEmploymentHistory();
            showEmploymentHistory();
        }

        @Override
        public void onRetry() {
            removeEmploymentHistory();
            showEmploymentHistory();
        }

        @Override
        public void onCollapsed() {

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both ids are always written, including 0 when no download is tracked.
        outState.putLong(BUNDLE_JOB_DOWNLOAD_ID, jobDownloadId);
        outState.putLong(BUNDLE_RESUME_DOWNLOAD_ID, resumeDownloadId);
        // The live widget state is used when the widget exists; otherwise the copy captured in
        // onPause is used. A null state is not written, so that key is then missing on restore.
        if (availabilityWidget != null) {
            availabilityWidgetState = availabilityWidget.saveState();
        }
        if (availabilityWidgetState != null) {
            outState.putBundle(BUNDLE_AVAILABILITY, availabilityWidgetState);

        }
        if (employmentHistoryWidget != null) {
            employmentHistoryWidgetState = employmentHistoryWidget.saveState();
        }
        if (employmentHistoryWidgetState != null) {
            outState.putBundle(BUNDLE_EMPLOYMENT_HISTORY, employmentHistoryWidgetState);
        }
        if (notesWidget != null) {
            notesWidgetState = notesWidget.saveState();
        }
        if(notesWidgetState != null) {
            outState.putBundle(BUNDLE_NOTES_STATE, notesWidgetState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Detach listeners from the data fragments
        if (employmentHistoryFragment != null) {
            // The loaders live in the activity's fragment manager and outlive a stopped fragment.
            // Clearing their listeners stops results from reaching this fragment's widgets;
            // restoreEmploymentHistory and restoreNotes attach them again.
            employmentHistoryFragment.setListener(null);
        }
        if (notesFragment != null) {
            notesFragment.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a configuration change we use this method to restore
        // any controls that may have been in a desynchronized state.
        if (savedInstanceState != null) {
            // the add-note fragment may have been restored
            AddPersonNoteFragment noteControl = (AddPersonNoteFragment) getChildFragmentManager().findFragmentByTag(ADD_PERSON_NOTE_CHILD);
            // A restored add-note child means the content must start hidden, without a fade. The
            // restored instance is given the forwarder again so its events reach the host.
            if (noteControl != null) {
                // Enter hidden mode without animation
                hideContainer(false);
                noteControl.setListener(noteFragmentCallbacks);
            }
            // Only loaders behind expanded widgets are reattached, each with a forced refresh.
            if (employmentHistoryWidget.isExpanded()) {
                // Reattach to the existing data fragment
                restoreEmploymentHistory(true);
            }
            if (notesWidget.isExpanded()) {
                // Reattach to the existing data fragment
                restoreNotes(true);
            }

        }
    }

    @Override
    public boolean isReloadable() {
        // Returns true when an add-note child was present, in which case it is being popped and
        // the content fades back in. Returns false when there was nothing to pop.
        return showChildFragmentIfPresent(ADD_PERSON_NOTE_CHILD, true);
    }

    /**
     * Shows the applied jobs with the format prefix highlighted, or hides the view when there are none.
     */
    private static void setJobsAppliedText(SpannableTextView view, String formatText, String jobsValue) {
        // Null or empty job text hides the line.
        if (jobsValue != null && !jobsValue.isEmpty()) {
            String value = String.format(formatText, jobsValue);
            // The highlight covers the formatted text minus the job titles, which assumes the
            // titles come last. For example, a format "Applied to: %s" with "Cook, Server" gives
            // 24 - 12 = 12, highlighting "Applied to: ".
            int rightOffset = value.length() - jobsValue.length();
            view.setHighlightSpan(value, 0, rightOffset);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void openJobFile(final long downloadId, String filePath, String mimeType) {
        // The notification id is folded from the download id in the same way as in
        // startJobDownload, so the matching notification is cancelled.
        final int notificationId = (Long.valueOf(downloadId)).hashCode();
        Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
        viewFileIntent.setDataAndType(Uri.parse(filePath), mimeType);

        // get notification manager and cancel the download notification
        NotificationManager nsm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification is cancelled before the viewer starts, whether or not a viewer
        // is found.
        nsm.cancel(DOWNLOAD_NOTIFICATION_TAG, notificationId);
        try {
            startActivity(viewFileIntent);
        } catch (ActivityNotFoundException e) {
            if (getHostCallbacks() != null) {
                // With no app able to view the file, the host receives a prompt whose message
                // includes the MIME type.
                String message = String.format(getString(R.string.applicant_error_no_viewer_for_job_application), mimeType);
                getHostCallbacks().onFragmentPromptAnswered(this,
                        R.string.applicant_error_view_job_application_title, message,
                        "applicant_details_no_viewer_for_job_application");
            }
        }
    }

    private void openResumeFile(final long downloadId, String filePath, String mimeType) {
        // Same steps as openJobFile, with the resume's own title, message and tag when no viewer
        // exists.
        final int notificationId = (Long.valueOf(downloadId)).hashCode();
        Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
        viewFileIntent.setDataAndType(Uri.parse(filePath), mimeType);

        // get notification manager and cancel the download notification
        NotificationManager nsm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nsm.cancel(DOWNLOAD_NOTIFICATION_TAG, notificationId);
        try {
            startActivity(viewFileIntent);
        } catch (ActivityNotFoundException e) {
            if (getHostCallbacks() != null) {
                String message = String.format(getString(R.string.error_no_viewer_for_file), mimeType);
                getHostCallbacks().onFragmentPromptAnswered(this,
                        R.string.applicant_error_view_resume_title, message,
                        "applicant_details_no_viewer_for_resume");
            }
        }
    }
}
