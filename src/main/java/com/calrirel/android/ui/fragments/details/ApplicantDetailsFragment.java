/*
 * Shows one job applicant for a requisition: it loads an ApplicantModel, takes its applicant
 * record, and fills a name header, contact details, two file-download widgets (job application PDF
 * and resume) and a notes list. Each download first checks the storage permission; when the
 * permission is missing, the host is sent a label and onStatusMessage starts the download when
 * that label comes back. While either download is flagged active, a completion broadcast receiver
 * and a one-second timer rebind both widgets; both are torn down once neither flag is set. Adding
 * a note puts a child RequisitionNoteFragment on the child back stack in the operation area, and
 * its events are relayed to the host with this fragment as the source. Download ids and notes
 * widget state are kept in the saved-state bundle.
 */
package com.calrirel.android.ui.fragments.details;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.ListLoaderCallbacks;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.recruiter.applicant.ApplicantModel;
import com.calrirel.android.recruiter.applicant.ApplicantRecord;
import com.calrirel.android.datamodel.comments.DownloadEventReceiver;
import com.calrirel.android.datamodel.comments.DownloadRecord;
import com.calrirel.android.ui.controllers.ContactInfoController;
import com.calrirel.android.ui.controllers.DownloadStateBinder;
import com.calrirel.android.ui.fragments.AbstractResultFragment;
import com.calrirel.android.ui.fragments.RequisitionNoteFragment;
import com.calrirel.android.ui.util.ApplicantResumeDocument;
import com.calrirel.android.ui.util.BaseDownloader;
import com.calrirel.android.ui.util.JobApplicationPdfDocument;
import com.calrirel.android.ui.widgets.FileDownloadWidget;
import com.calrirel.android.ui.widgets.collapsible.RecruiterApplicantNotesWidget;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ApplicantModel is what the loader delivers and ApplicantRecord is what extractData takes from
 * it; getData can return null, and the binding paths check for that.
 */
public class ApplicantDetailsFragment extends DataLoadFragment<ApplicantModel, ApplicantRecord> {
    /**
     * Checked before each download starts; when it is not granted, the host is asked through
     * onFragmentActionSelected instead.
     */
    private static final String DOWNLOAD_ACCESS_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String FRAG_TAG_NOTES = "add_person_note_fragment";
    private static final String NOTES_STATE = "notes_widget_bundle";
    /**
     * Sent to the host as the request label when permission is missing; onStatusMessage matches
     * these same strings to start the matching download.
     */
    private static final String PERMISSION_REQUEST_JOB_APPLICATION = "rcr_applicant_details_job_application_request_permission_write_to_storage";
    private static final String PERMISSION_REQUEST_RESUME = "rcr_applicant_details_resume_request_permission_write_to_storage";
    /**
     * Bundle keys for jobDownloadId and resumeDownloadId, written in onSaveInstanceState and read
     * back in onCreateView.
     */
    private static final String STATE_DOWNLOAD_ID_1 = "download_id";
    private static final String STATE_DOWNLOAD_ID_2 = "download_id2";
    /**
     * Passed to the host as the answer argument when no installed app can view the downloaded
     * file.
     */
    private static final String STATUS_NO_VIEWER_APP_JOB_DETAILS = "applicant_details_no_viewer_for_job_application";
    private static final String STATUS_NO_VIEWER_APP_RESUME = "applicant_details_no_viewer_for_resume";
    private DownloadCompleteReceiver downloadReceiver;
    private ContactInfoController detailsController;
    /**
     * Id of the tracked job application download, matched against completion broadcasts; 0 means
     * none is tracked.
     */
    private long jobDownloadId = 0;
    /**
     * stopUpdatesIfIdle tears down the receiver and timer only when this flag and
     * resumeDownloadActive are both false.
     */
    private boolean jobDownloadActive;
    private FileDownloadWidget jobApplicationWidget;
    private DownloadStateBinder<ApplicantRecord> jobApplicationController;
    private Bundle notesState;
    private RecruiterApplicantNotesWidget notesWidget;
    /**
     * One relay instance, given to the note child when it is added and given again when a restored
     * child is found in onViewCreated.
     */
    private final FragmentLifecycleListener parentCallbacks = new ParentFragmentCallbacks();
    /**
     * Guards startUpdates so the receiver is registered and the timer started only once, and lets
     * stopUpdatesIfIdle unregister only what was registered.
     */
    private boolean receiverRegistered;
    private long resumeDownloadId = 0;
    private boolean resumeDownloadActive;
    private FileDownloadWidget resumeWidget;
    private DownloadStateBinder<ApplicantRecord> resumeController;
    private String requisitionId;
    private String requisitionTitleFormat;
    private TextView requisitionNumberView;
    private TextView applicantNameView;
    /**
     * Non-null only between startUpdates and stopUpdatesIfIdle.
     */
    private Timer updateTimer;

    /**
     * A view animation does not change the view's visibility, so without this listener the details
     * container would show again after the fade-out ends.
     */
    private static class HideAnimationListener implements Animation.AnimationListener {
        private final View targetView;

        public HideAnimationListener(View v) {
            targetView = v;
        }

        @Override
        public void onAnimationStart(Animation a) {

        }

        @Override
        public void onAnimationEnd(Animation a) {
            targetView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation a) {

        }
    }

    /**
     * Registered for download-complete broadcasts; it compares the finished id with the two
     * tracked ids and ignores an id that matches neither.
     */
    private class DownloadCompleteReceiver extends DownloadEventReceiver {
        @Override
        public void onDownloadComplete(Context context, DownloadRecord download) {
            if (download.id == jobDownloadId) {
                // Clearing the flag may unregister this receiver and cancel the timer if the
                // resume download is idle too.
                markJobDownloadInactive();
                // Resetting to 0 stops later events from matching this finished download.
                jobDownloadId = 0;
                // Rebinding lets the widget show the finished file; it is skipped when no record
                // is loaded yet.
                final ApplicantRecord record = getData();
                if (record != null) {
                    bindJobApplication(record);
                }
            } else if (download.id == resumeDownloadId) {
                markResumeDownloadInactive();
                resumeDownloadId = 0;
                final ApplicantRecord record = getData();
                if (record != null) {
                    bindResume(record);
                }
            }
        }
    }

    /**
     * Each callback replaces the child source with this fragment before passing the event on; when
     * no host listener is set, the event is dropped.
     */
    private class ParentFragmentCallbacks implements FragmentLifecycleListener {
        private void reloadDetails() {
            // Posted to the handler, so the reload runs after the current callback has returned
            // rather than inside it.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    load(true);
                }
            });
        }

        @Override
        public void onFragmentActionSelected(Fragment source, int type, int subType, int action,
                                             String requestLabel) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentActionSelected(ApplicantDetailsFragment.this, type, subType, action, requestLabel);
            }
        }

        @Override
        public void onFragmentItemSelected(Fragment source, String requestLabel, int action,
                                            int status, String dataId) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentItemSelected(ApplicantDetailsFragment.this, requestLabel, action, status, dataId);
            }
        }

        @Override
        public void onFragmentDialogShown(Fragment source, int type, int subType, String message) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentDialogShown(ApplicantDetailsFragment.this, type, subType, message);
            }
        }

        @Override
        public void onFragmentPromptAnswered(Fragment source, int type, String requestLabel,
                                             String answer) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentPromptAnswered(ApplicantDetailsFragment.this, type, requestLabel, answer);
            }
        }

        @Override
        public void onFragmentCreated(Fragment fragment) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentCreated(ApplicantDetailsFragment.this);
            }
        }

        @Override
        public void onFragmentItemUpdated(Fragment source, int type, int status, String method) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentItemUpdated(ApplicantDetailsFragment.this, type, status, method);
            }
        }

        @Override
        public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
            // Pops the note child and shows the details container again with a fade-in, then
            // reloads so new notes appear.
            showExistingChildFragment(FRAG_TAG_NOTES, true);
            reloadDetails();
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                // A bundle is created only when a host exists, so the host never receives null
                // here.
                if (savedState == null) {
                    savedState = new Bundle();
                }
                // Marks the bundle with the AddPersonNote ordinal under the key "type" before it
                // is forwarded.
                savedState.putInt("type", RecruiterRequisitionDetailsFragment.RequisitionAction.AddPersonNote.ordinal());
                parent.onFragmentStateSaved(ApplicantDetailsFragment.this, savedState);
            }
        }

        @Override
        public void onFragmentResumed(Fragment fragment) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentResumed(ApplicantDetailsFragment.this);
            }
        }
    }

    /**
     * Timer tasks run on the Timer's own thread, so the widget rebinding is moved to the UI
     * thread; a tick after the view is gone does nothing.
     */
    private class TimeUpdateTask extends TimerTask {
        @Override
        public void run() {
            if (getView() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ApplicantRecord record = getData();
                    if (record != null) {
                        bindJobApplication(record);
                        bindResume(record);
                    }
                }
            });
        }
    }

    /**
     * Marks the download active before it is enqueued, so the completion receiver is already
     * registered when the download id exists.
     */
    private void startResumeDownload() {
        markResumeDownloadActive();
        final long downloadId = ApplicantResumeDocument.INSTANCE.download(getData());
        resumeDownloadId = downloadId;
        // Long.hashCode xors the high and low 32 bits: id 42 gives 42, while 4294967301 (2^32 + 5)
        // gives 4.
        final int notificationId = Long.valueOf(downloadId).hashCode();
        resumeWidget.setInProgressState(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                // Uses the captured local id, so this cancels the download the widget was showing
                // even if resumeDownloadId has changed since.
                BaseDownloader.cancelDownload(downloadId);
                ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel("DOWNLOAD_NOTIFICATION", notificationId);
                bindResume(getData());
            }
        });
    }

    /**
     * onCreate reads "id" as the content id and "id_2" as the requisition id from these arguments.
     */
    public static ApplicantDetailsFragment newInstance(Bundle args) {
        final ApplicantDetailsFragment fragment = new ApplicantDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With permission granted the download starts at once; otherwise the host gets -1 for the
     * three numeric fields plus the request label.
     */
    private void requestJobApplicationStorage() {
        final Context context = getActivity();
        if (ContextCompat.checkSelfPermission(context, DOWNLOAD_ACCESS_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            startJobApplicationDownload();
        } else {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentActionSelected(this, -1, -1, -1,
                        PERMISSION_REQUEST_JOB_APPLICATION);
            }
        }
    }

    private void requestResumeStorage() {
        final Context context = getActivity();
        if (ContextCompat.checkSelfPermission(context, DOWNLOAD_ACCESS_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            startResumeDownload();
        } else {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                parent.onFragmentActionSelected(this, -1, -1, -1,
                        PERMISSION_REQUEST_RESUME);
            }
        }
    }

    /**
     * A null record shows the no-file state; otherwise this applicant's file record from the
     * document helper goes to the binder, which picks the widget state.
     */
    private void bindJobApplication(ApplicantRecord record) {
        if (record != null) {
            final DownloadRecord download = JobApplicationPdfDocument.INSTANCE.getFile(record);
            jobApplicationController.bindState(download, record);
        } else {
            jobApplicationWidget.setNoFileState();
        }
    }

    /**
     * The choice depends on resumeId: an applicant without a resume shows the no-file state. The
     * record itself must be non-null.
     */
    private void bindResume(ApplicantRecord record) {
        if (record.resumeId != null) {
            final DownloadRecord download = ApplicantResumeDocument.INSTANCE.getFile(record);
            resumeController.bindState(download, record);
        } else {
            resumeWidget.setNoFileState();
        }
    }

    private void markJobDownloadActive() {
        jobDownloadActive = true;
        startUpdates();
    }

    /**
     * Listens for DownloadManager.ACTION_DOWNLOAD_COMPLETE on the activity; the timer first runs
     * after 500 ms and then every 1000 ms. A second call is a no-op while the receiver is
     * registered, so marking both downloads active starts only one timer.
     */
    private void startUpdates() {
        if (!receiverRegistered) {
            downloadReceiver = new DownloadCompleteReceiver();
            receiverRegistered = true;
            final IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            getActivity().registerReceiver(downloadReceiver, filter);
            updateTimer = new Timer("TimeUpdateTimer");
            updateTimer.scheduleAtFixedRate(new TimeUpdateTask(), 500, 1000);
        }
    }

    private void markResumeDownloadActive() {
        resumeDownloadActive = true;
        startUpdates();
    }

    /**
     * With cleanViews set, only the progress layout is visible. Otherwise progress is hidden and
     * the operation area is shown when showOperationArea is set, or the details container when it is not.
     */
    private void setLoadingState(boolean cleanViews, boolean showOperationArea) {
        if (getView() != null) {
            final View progress = getView().findViewById(R.id.progress_layout_container);
            if (progress != null) {
                progress.setVisibility(cleanViews ? View.VISIBLE : View.GONE);
            }
            View details;
            int displayId = R.id.operation_area;
            if (cleanViews) {
                details = getView().findViewById(R.id.applicant_details_container);
                if (details != null) {
                    details.setVisibility(View.GONE);
                }
                details = getView().findViewById(R.id.operation_area);
                if (details != null) {
                    details.setVisibility(View.GONE);
                }
            } else {
                // Only the chosen view is made visible; the other keeps its state. For example,
                // (false, true) shows the operation area without hiding the details container.
                displayId = showOperationArea ? R.id.operation_area : R.id.applicant_details_container;
                details = getView().findViewById(displayId);
                if (details != null) {
                    details.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the details container at once, although the pop itself is deferred; notify only
     * decides whether it fades in. Returns whether the tagged child existed.
     */
    private boolean showExistingChildFragment(final String tag, final boolean notify) {
        // Passing false makes the deferred setLoadingState reveal the details container rather
        // than the operation area.
        final boolean exists = popChildFragment(tag, false);
        if (exists && getView() != null) {
            final View details = getView().findViewById(R.id.applicant_details_container);
            details.setVisibility(View.VISIBLE);
            if (notify) {
                final Animation fadeIn = AnimationUtils
                        .loadAnimation(getActivity(), R.anim.view_fade_in);
                details.startAnimation(fadeIn);
            }
        }
        return exists;
    }

    /**
     * When the tag is found, this posts the pop and a setLoadingState call and returns true at
     * once, before either runs; a missing tag or null manager returns false and posts nothing.
     */
    private boolean popChildFragment(final String tag, final boolean showOperationArea) {
        final FragmentManager fragments = getChildFragmentManager();
        if (fragments == null) {
            return false;
        }
        boolean prompt = false;
        Fragment existing = fragments.findFragmentByTag(tag);
        if (existing != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because the runnable runs later, when the manager may no
                    // longer be there.
                    if (getChildFragmentManager() != null) {
                        // pops the back stack up to and including the tagged entry
                        getChildFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    setLoadingState(false, showOperationArea);
                }
            });
            prompt = true;
        }
        return prompt;
    }

    /**
     * On the animated path the view stays visible during the fade and is set GONE by
     * HideAnimationListener when it ends.
     */
    private void hideDetails(final boolean animate) {
        if (getView() != null) {
            final View details = getView().findViewById(R.id.applicant_details_container);
            if (animate) {
                final Animation fadeOut = AnimationUtils
                        .loadAnimation(getActivity(), R.anim.view_fade_out);
                fadeOut.setAnimationListener(new HideAnimationListener(details));
                details.startAnimation(fadeOut);
            } else {
                details.setVisibility(View.GONE);
            }
        }
    }

    private void markJobDownloadInactive() {
        jobDownloadActive = false;
        stopUpdatesIfIdle();
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so it is dropped and startUpdates
     * builds a new one.
     */
    private void stopUpdatesIfIdle() {
        if (!jobDownloadActive && !resumeDownloadActive) {
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
            if (downloadReceiver != null && receiverRegistered) {
                getActivity().unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
                downloadReceiver = null;
            }
        }
    }

    private void markResumeDownloadInactive() {
        resumeDownloadActive = false;
        stopUpdatesIfIdle();
    }

    /**
     * Dismisses the download notification keyed by "DOWNLOAD_NOTIFICATION" and the id's hash, then
     * asks the system for a viewer for the local URI and MIME type.
     */
    private void openJobApplicationFile(final long downloadId, final String localUri,
                                        final String mimeType) {
        final int notificationId = Long.valueOf(downloadId).hashCode();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(localUri), mimeType);
        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("DOWNLOAD_NOTIFICATION", notificationId);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                final String message = String.format(getString(R.string.error_no_viewer_for_file),
                        mimeType);
                parent.onFragmentPromptAnswered(this,
                        R.string.applicant_error_view_job_application_title, message,
                        STATUS_NO_VIEWER_APP_JOB_DETAILS);
            }
        }
    }

    /**
     * Works like openJobApplicationFile but reports with the resume title and
     * STATUS_NO_VIEWER_APP_RESUME.
     */
    private void openResumeFile(final long downloadId, final String localUri, final String mimeType) {
        final int notificationId = Long.valueOf(downloadId).hashCode();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(localUri), mimeType);
        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("DOWNLOAD_NOTIFICATION", notificationId);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final FragmentLifecycleListener parent = getHostCallbacks();
            if (parent != null) {
                final String message = String.format(getString(R.string.error_no_viewer_for_file),
                        mimeType);
                parent.onFragmentPromptAnswered(this, R.string.applicant_error_view_resume_title,
                        message, STATUS_NO_VIEWER_APP_RESUME);
            }
        }
    }

    /**
     * The back stack entry is named by the tag, so popChildFragment can pop up to and including
     * it; 0 means no exit animation.
     */
    private void addChildFragment(AbstractResultFragment<? extends Result> child, final String tag,
                                  final FragmentLifecycleListener callbacks) {
        final FragmentManager fragments = getChildFragmentManager();
        FragmentTransaction changes = fragments.beginTransaction();
        changes.setCustomAnimations(R.anim.view_fade_in, 0);
        // places the child into the operation area under the given tag
        changes.replace(R.id.operation_area, child, tag);
        changes.addToBackStack(tag);
        // commit only schedules the transaction, but setting the listener on the child instance
        // right after is still fine because the object already exists.
        changes.commit();
        child.setListener(callbacks);
    }

    /**
     * getData must be non-null here because the applicant's names are read. The details container
     * fades out while the note child fades in.
     */
    private void openAddNoteFragment() {
        final ApplicantRecord data = getData();
        Bundle args = RequisitionNoteFragment.buildArguments(getContentId(), requisitionId,
                data.firstName, data.lastName);
        final RequisitionNoteFragment noteFragment = RequisitionNoteFragment.newInstance(args);
        hideDetails(true);
        addChildFragment(noteFragment, FRAG_TAG_NOTES, parentCallbacks);
    }

    /**
     * Works like startResumeDownload but for the job application PDF, using jobDownloadId and
     * bindJobApplication.
     */
    private void startJobApplicationDownload() {
        markJobDownloadActive();
        final long downloadId = JobApplicationPdfDocument.INSTANCE.download(getData());
        jobDownloadId = downloadId;
        final int notificationId = Long.valueOf(downloadId).hashCode();
        jobApplicationWidget.setInProgressState(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                BaseDownloader.cancelDownload(downloadId);
                ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel("DOWNLOAD_NOTIFICATION", notificationId);
                bindJobApplication(getData());
            }
        });
    }

    /**
     * The loaded model's applicant record is the value this fragment binds and downloads for.
     */
    @Override
    protected ApplicantRecord extractData(ApplicantModel fileDetailsRecord) {
        return fileDetailsRecord.applicant;
    }

    @Override
    protected BaseLoaderController<ApplicantModel> createLoader() {
        return new ListLoaderCallbacks(this, 317, this);
    }

    /**
     * The host sends back one of the two permission labels to start that download; any other label
     * is ignored.
     */
    @Override
    public void onStatusMessage(String type) {
        if (type.equals(PERMISSION_REQUEST_RESUME)) {
            startResumeDownload();
        } else if (type.equals(PERMISSION_REQUEST_JOB_APPLICATION)) {
            startJobApplicationDownload();
        }
    }

    @Override
    protected void updateViews(boolean contentMoved) {
        final ApplicantRecord data = getData();
        if (data != null) {
            // update view visibility
            if (!contentMoved) {
                setContentVisibleAnimated(true, false);
            }
            // requisitionTitleFormat comes from a string resource read in onCreate, and
            // requisitionId comes from the "id_2" argument.
            requisitionNumberView.setText(String.format(requisitionTitleFormat, requisitionId));
            applicantNameView.setText(TextUtils2.formatPersonName(data.firstName, data.lastName));
            // binding
            detailsController.setCellphone(data.mobilePhone);
            detailsController.setHomePhone(data.homePhone);
            detailsController.setEmail(data.email);
            detailsController.setSectionVisibility(View.VISIBLE);
            bindJobApplication(data);
            bindResume(data);
            notesWidget.setElements(data.notes);
        } else {
            setContentVisibleAnimated(false, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requisitionTitleFormat = getString(R.string.requisition_with_number);
        // Its views are attached later, in onCreateView, through bindViews.
        detailsController = new ContactInfoController(this, null);

        final Bundle args = getArguments();
        // Without arguments, no content id is set and no load is started.
        if (args != null) {
            requisitionId = args.getString("id_2");
            setContentId(args.getString("id"));
            load(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.recruiter_applicant_details_fragment,
                container, false);

        requisitionNumberView = (TextView) parent.findViewById(R.id.req_number);
        applicantNameView = (TextView) parent.findViewById(R.id.applicant_name);

        // download widget
        jobApplicationWidget = (FileDownloadWidget) parent.findViewById(R.id.download_job_application_widget);
        // The binder's hooks route back into this fragment: prepareBinding clears the active flag,
        // onOpenFile opens the file, onRetry runs the permission check again, and onCancel
        // rebinds.
        jobApplicationController = new DownloadStateBinder<>(jobApplicationWidget,
                new DownloadStateBinder.DownloadActions<ApplicantRecord>() {
                    @Override
                    public void prepareBinding() {
                        markJobDownloadInactive();
                    }

                    @Override
                    public void onOpenFile(long downloadId, String localUri, String mimeType) {
                        openJobApplicationFile(downloadId, localUri, mimeType);
                    }

                    @Override
                    public void onRetry() {
                        requestJobApplicationStorage();
                    }

                    @Override
                    public void onCancel(ApplicantRecord data) {
                        bindJobApplication(data);
                    }
                });
        resumeWidget = (FileDownloadWidget) parent.findViewById(R.id.download_resume_widget);
        // Mirrors the job application binder, using the resume flag, opener, permission request
        // and bind method.
        resumeController = new DownloadStateBinder<>(resumeWidget,
                new DownloadStateBinder.DownloadActions<ApplicantRecord>() {
                    @Override
                    public void prepareBinding() {
                        markResumeDownloadInactive();
                    }

                    @Override
                    public void onOpenFile(long downloadId, String localUri, String mimeType) {
                        openResumeFile(downloadId, localUri, mimeType);
                    }

                    @Override
                    public void onRetry() {
                        requestResumeStorage();
                    }

                    @Override
                    public void onCancel(ApplicantRecord data) {
                        bindResume(data);
                    }
                });

        detailsController.bindViews(parent);

        notesWidget = (RecruiterApplicantNotesWidget) parent.findViewById(R.id.notes_widget);
        // The notes widget gets back the bundle it produced in saveState.
        if (savedInstanceState != null) {
            notesWidget.restoreState(savedInstanceState.getBundle(NOTES_STATE));
        }

        // Restoring the ids lets completion broadcasts that arrive after recreation still match
        // their downloads.
        if (savedInstanceState != null) {
            jobDownloadId = savedInstanceState.getLong(STATE_DOWNLOAD_ID_1);
            resumeDownloadId = savedInstanceState.getLong(STATE_DOWNLOAD_ID_2);
        }

        // If the notes header has no custom view, there is no add-note action.
        View addNoteAction = notesWidget.getHeaderCustomView();
        if (addNoteAction != null) {
            addNoteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddNoteFragment();
                }
            });
        }
        return parent;
    }

    @Override
    public void onPause() {
        // Stops the receiver and timer only when neither download is active, so an active download
        // keeps them running while paused.
        stopUpdatesIfIdle();
        if (notesWidget != null) {
            // A snapshot of the notes state, used by onSaveInstanceState when the widget is not
            // available.
            notesState = notesWidget.saveState();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns both flags on, so the receiver and timer run while resumed; the binds that follow
        // go through binders whose prepareBinding hooks can clear the flags again.
        markJobDownloadActive();
        markResumeDownloadActive();
        final ApplicantRecord data = getData();
        if (data != null) {
            bindJobApplication(data);
            bindResume(data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads fresh widget state when possible; otherwise falls back to the snapshot taken in
        // onPause.
        if (notesWidget != null) {
            notesState = notesWidget.saveState();
        }
        if (notesState != null) {
            outState.putBundle(NOTES_STATE, notesState);
        }
        // Both ids are written even when they are 0, the value meaning no download is tracked.
        outState.putLong(STATE_DOWNLOAD_ID_1, jobDownloadId);
        outState.putLong(STATE_DOWNLOAD_ID_2, resumeDownloadId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore, the child manager may have recreated the note child; the details are
        // then hidden without animation and the relay is attached again.
        if (savedInstanceState != null) {
            final RequisitionNoteFragment note = (RequisitionNoteFragment) getChildFragmentManager()
                    .findFragmentByTag(FRAG_TAG_NOTES);
            if (note != null) {
                hideDetails(false);
                note.setListener(parentCallbacks);
            }
        }
    }

    @Override
    public boolean isReloadable() {
        // Returns true when a note child was present, in which case it is popped and the details
        // fade back in; false leaves the view as it is.
        return showExistingChildFragment(FRAG_TAG_NOTES, true);
    }
}
