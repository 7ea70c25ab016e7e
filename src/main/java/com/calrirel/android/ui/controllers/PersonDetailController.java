/*
 * Runs a person's contact detail screen. It binds the banner, the contact rows, the progress view
 * and the collapsible birthday, jobs, availabilities, emergency and document upload widgets, fills
 * them from an EmployeeSummary, and loads the avatar through AvatarCache. The usual order is
 * bindViews, then setPerson or restoreState to set the id and avatar flag, then setContactData to
 * store the summary and redraw; most methods use the bound views without null checks, so binding
 * comes first. The avatar bitmap, placeholder flag and pending request id are shared by
 * loadAvatar, the AvatarLoadListener callbacks and refreshViews. Widget states travel in a Bundle
 * under fixed keys through saveState and restoreState.
 */
package com.calrirel.android.ui.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DashboardListener;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.employee.EmployeeSummary;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.ManagerAvailabilitiesActivity;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ContactBanner;
import com.calrirel.android.ui.widgets.collapsible.AvailabilitiesTableWidget;
import com.calrirel.android.ui.widgets.collapsible.BirthdayAndHireDateTableWidget;
import com.calrirel.android.ui.widgets.collapsible.DocUploadContactDetailsWidget;
import com.calrirel.android.ui.widgets.collapsible.EmergencyInfoCollapsibleWidget;
import com.calrirel.android.ui.widgets.collapsible.JobsTableWidget;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * UI Controller class, that wraps behavior common for contact detail screens.<br/>
 * The view can set its configuration data, or just delegate the event to its controller
 */
public class PersonDetailController {

    /**
     * Protected so the subclass can build its loader on it; every activity start here goes through
     * it.
     */
    protected final Fragment fragment;
    private final DashboardListener listener;

    private View invisibleContainer;
    private View contactInfoProgress;

    private BirthdayAndHireDateTableWidget birthdayTable;
    private JobsTableWidget jobsTable;
    private AvailabilitiesTableWidget availabilitiesTable;
    private EmergencyInfoCollapsibleWidget emergencyInfoWidget;
    private ContactBanner contactBanner;

    private final ContactInfoController contactInfoController;
    private DocUploadContactDetailsWidget docUploadWidget;

    /**
     * Set by setPerson or restoreState. It is used as the avatar request key and is passed to the
     * availabilities screen.
     */
    private String personId;

    /**
     * Last bitmap shown, paired with avatarIsPlaceholder; refreshViews redraws it only while no
     * request is pending.
     */
    private Bitmap avatarBitmap = null;
    private boolean avatarIsPlaceholder;
    /**
     * Person id of the request in flight, or null. It is kept so the request can be cancelled with
     * the same listener and key.
     */
    private String pendingAvatarRequest = null;
    private boolean hasAvatar;
    /**
     * Job id from the manager context, read at construction and again on reset. It drives the
     * avatars-enabled check and the lookup of the requesting user's identifier.
     */
    private String currentUserId;
    private EmployeeSummary person;

    /**
     * Last saved widget states. When a widget is not bound, saveState writes these older states
     * instead.
     */
    private Bundle availabilitiesState;
    private Bundle emergencyInfoState;
    private Bundle docUploadState;

    /**
     * One listener instance serves every request, so cancelRequest can match the one passed to
     * requestAvatar.
     */
    private final AvatarListener avatarListener = new AvatarLoadListener();

    /**
     * Dials the clicked emergency number through a chooser. If no app can dial, the
     * DashboardListener's onSaveClicked is called when a listener is set.
     */
    private final EmergencyInfoCollapsibleWidget.ContactActionListener emergencyActionListener =
        new EmergencyInfoCollapsibleWidget.ContactActionListener() {
        @Override
        public void onValueClicked(String number) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            try {
                fragment.startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException e) {
                if (listener != null) {
                    listener.onSaveClicked();
                }
            }
        }
    };

    public PersonDetailController(Fragment fragment, DashboardListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        // Read once here; reset reads it again so a changed manager context is picked up.
        currentUserId = UserContextManager.getManagerContext().getJobId();

        contactInfoController = new ContactInfoController(fragment, listener);
    }

    /**
     * Cancels with the same listener and id used in requestAvatar, then forgets the id so
     * refreshViews may draw the stored bitmap again.
     */
    private void clearPendingAvatar() {
        if (pendingAvatarRequest != null) {
            AvatarCache.getInstance().cancelRequest(avatarListener, pendingAvatarRequest);
            pendingAvatarRequest = null;
        }
    }

    /**
     * A real avatar is requested only when avatars are enabled for the current user, hasAvatar is
     * set, and both the user identifier and personId are non-null. If any condition fails, the
     * default bitmap is shown at once as a placeholder; for example, hasAvatar false shows the
     * default with no request. A requested bitmap arrives later through avatarListener.
     */
    private void loadAvatar() {
        clearPendingAvatar();
        boolean notPlaceholder = false;

        if (PmApplication.getSessionData().isAvatarsEnabled(currentUserId)) {
            if (hasAvatar) {
                final String employeeId = UserContextManager.getInstance()
                    .getUserIdentifier(currentUserId);

                if (employeeId != null && personId != null) {
                    notPlaceholder = true;

                    pendingAvatarRequest = personId;
                    AvatarCache.getInstance()
                        .requestAvatar(avatarListener, pendingAvatarRequest, employeeId, true);
                }
            }
        }

        if (!notPlaceholder) {
            avatarIsPlaceholder = true;
            avatarBitmap = AvatarCache.getInstance().getDefaultBitmap();
            contactBanner.setAvatarImage(avatarBitmap, true);
        }
    }

    /**
     * Clears the person, the contact rows and the avatar so a restarted screen starts empty;
     * contactBanner must be bound.
     */
    private void reset() {
        contactInfoController.reset();
        person = null;
        personId = null;
        currentUserId = UserContextManager.getManagerContext().getJobId();
        contactBanner.setAvatar(null);
        hasAvatar = false;
        avatarBitmap = null;
        avatarIsPlaceholder = false;
    }

    /**
     * Opens the availabilities screen for the current id with request code 100; the cast expects
     * the host activity to be a BaseActivity.
     */
    private void openAvailabilities() {
        Intent intent = new Intent(fragment.getActivity(), ManagerAvailabilitiesActivity.class);
        intent.putExtra("person_id", personId);
        ViewUtils.startActivityForResultWithTransition(((BaseActivity) fragment.getActivity()), intent,
            100, null, null);
    }

    /**
     * With viewRecycled true, the loading view shows and each widget repopulates from the elements
     * it already holds. With false, the loading view hides and each widget gets fresh elements
     * from person, or defaults when person is null. The name, avatar and contact rows are filled
     * only when both a person and a fragment view exist.
     */
    private void refreshViews(boolean viewRecycled) {
        showLoading(viewRecycled);
        if (person != null && fragment.getView() != null) {
            // Skipped while a request is pending, because the listener will draw the result.
            if (avatarBitmap != null && pendingAvatarRequest == null) {
                contactBanner.setAvatarImage(avatarBitmap, avatarIsPlaceholder);
            }

            ((TextView) fragment.getView().findViewById(R.id.contact_name))
                .setText(TextUtils2.formatPersonName(person.getEmployeeId(), person.getTitle()));

            String businessUnitName = person.getBusinessUnitName();
            String departmentName = person.getDepartmentName();
            String businessUnitId = person.getBusinessUnitId();

            // Only active people get an avatar load here, and only when they have an avatar or the
            // view was recycled.
            if (person.active) {
                if (hasAvatar || viewRecycled) {
                    loadAvatar();
                }
            }

            contactInfoController.setCellphone(departmentName);
            contactInfoController.setHomePhone(businessUnitName);
            contactInfoController.setEmail(businessUnitId);
        }
        if (birthdayTable != null) {
            if (viewRecycled) {
                birthdayTable.populate();
            } else {
                birthdayTable.setElements(person != null ? person.getWidgets() : null);
            }
        }

        if (jobsTable != null) {
            if (viewRecycled) {
                jobsTable.populate();
            } else {
                jobsTable.setElements(person != null ? person.getJobSummaries() : null);
            }
        }

        if (availabilitiesTable != null) {
            if (viewRecycled) {
                availabilitiesTable.populate();
            } else {
                // Without a person, the table gets AvailabilityDayView.DAYS instead of null.
                availabilitiesTable.setElements(
                    person != null ? person.availabilityViews : AvailabilityDayView.DAYS);
            }

        }

        if (emergencyInfoWidget != null) {
            if (viewRecycled) {
                emergencyInfoWidget.populate();
            } else {
                // Holds at most one emergency contact, and is an empty list when there is none.
                List<EmergencyContact> infoList = new ArrayList<>();
                if (person != null && person.emergencyContact != null) {
                    infoList.add(person.emergencyContact);
                }
                emergencyInfoWidget.setElements(infoList);
            }
            // The dial listener is set on every refresh, recycled or not.
            emergencyInfoWidget.setActionListener(emergencyActionListener);
        }

        // Document upload is refreshed only on a fresh fill, never on a recycled view.
        if (docUploadWidget != null && !viewRecycled) {
            updateDocUpload();
            docUploadWidget.populate();
        }
    }

    /**
     * Shows the table only with the ViewAvailability permission in the manager context; with no
     * table bound, nothing changes.
     */
    private void updateAvailabilityVisibility() {
        if (availabilitiesTable != null) {
            availabilitiesTable.setVisibility(
                UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewAvailability)
                    ? View.VISIBLE : View.GONE);
        }
    }

    private void setContact(EmployeeSummary person) {
        this.person = person;
    }

    private void updateDocUpload() {
        // allowCollapse(true) decides whether the section shows. A shown section gets a listener
        // forwarding its three clicks to the DashboardListener, and a hidden one has its listener
        // removed.
        final boolean shouldShow = docUploadWidget.allowCollapse(true);
        if (shouldShow) {
            docUploadWidget.setVisibility(View.VISIBLE);

            DocUploadContactDetailsWidget.DocUploadListener docUploadListener =
                new DocUploadContactDetailsWidget.DocUploadListener() {
                @Override
                public void onI9Clicked() {
                    if (listener != null) {
                        listener.onRefreshRequested();
                    }
                }

                @Override
                public void onViewDocumentsClicked() {
                    if (listener != null) {
                        listener.onBackPressed();
                    }
                }

                @Override
                public void onOtherClicked() {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            };
            docUploadWidget.setListener(docUploadListener);
        } else {
            docUploadWidget.setListener(null);
            docUploadWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Hook the subclass overrides to add a record load to each avatar load.
     */
    protected void loadAvatarIfNeeded() {
        loadAvatar();
    }

    /**
     * Catches permission changes. Losing the permission while the table is shown also clears its
     * elements, and visibility is recomputed only when it disagrees with the permission. For
     * example, permitted false with the table VISIBLE clears the elements and then hides the
     * table.
     */
    public void syncAvailabilityVisibility() {
        boolean permitted = UserContextManager.getManagerContext()
            .hasPermission(EmployeePermission.ViewAvailability);
        boolean visible = availabilitiesTable.getVisibility() == View.VISIBLE;

        if (!permitted && visible) {
            availabilitiesTable.clearElements();
        }

        if (permitted != visible) {
            updateAvailabilityVisibility();
        }
    }

    /**
     * Reruns updateDocUpload only when allowCollapse(true) and the current visibility disagree, so
     * listeners are not rebuilt on every check.
     */
    public void checkDocUploadVisibility() {
        boolean doc = docUploadWidget.allowCollapse(true);
        boolean visible = docUploadWidget.getVisibility() == View.VISIBLE;

        if (doc != visible) {
            updateDocUpload();
        }
    }

    /**
     * A pending avatar request is cancelled in both branches, and restarting also clears the
     * person and avatar. On destroy, every collapsible widget gets onCollapseChanged, so all five
     * must be bound.
     */
    public void resetWidgets(boolean onDestroyed, boolean restarting) {
        if (restarting) {
            clearPendingAvatar();
            reset();
        } else {
            clearPendingAvatar();
        }

        if (onDestroyed) {
            birthdayTable.onCollapseChanged();
            availabilitiesTable.onCollapseChanged();
            jobsTable.onCollapseChanged();
            emergencyInfoWidget.onCollapseChanged();
            docUploadWidget.onCollapseChanged();
        }
    }

    public EmployeeSummary getContact() {
        return person;
    }

    public String getPersonId() {
        return personId;
    }

    /**
     * Must run before any method that touches these views. The availabilities table must exist in
     * the layout, because its header view is read without a null check.
     */
    public void bindViews(View view) {
        contactBanner = (ContactBanner) view.findViewById(R.id.contact_banner);

        contactInfoProgress = view.findViewById(R.id.contact_info_progress);
        contactInfoController.bindViews(view);

        invisibleContainer = view.findViewById(R.id.invisible_container);

        birthdayTable = (BirthdayAndHireDateTableWidget) view
            .findViewById(R.id.birthday_and_hire_dates_section);

        jobsTable = (JobsTableWidget) view.findViewById(R.id.jobs_section);

        availabilitiesTable = (AvailabilitiesTableWidget) view
            .findViewById(R.id.availabilities_section);

        View customHeaderView = availabilitiesTable.getHeaderCustomView();
        if (customHeaderView != null) {
            customHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAvailabilities();
                }
            });
        }

        emergencyInfoWidget = (EmergencyInfoCollapsibleWidget) view
            .findViewById(R.id.emergency_contact_section);

        docUploadWidget = (DocUploadContactDetailsWidget) view.findViewById(R.id.doc_upload_section);

    }

    /**
     * Goes through setPerson, so a non-null id also starts the avatar load; a null bundle changes
     * nothing.
     */
    public void restoreId(Bundle state) {
        if (state != null) {
            setPerson(state.getString("id"), state.getBoolean("has_avatar", false));
        }
    }

    /**
     * A non-null id triggers loadAvatarIfNeeded; availability visibility is updated in either
     * case.
     */
    protected void setPerson(String personId, boolean hasAvatar) {
        this.personId = personId;
        this.hasAvatar = hasAvatar;

        if (personId != null) {
            loadAvatarIfNeeded();
        }
        updateAvailabilityVisibility();
    }

    public void refresh() {
        if (personId != null) {
            loadAvatarIfNeeded();
        }
        updateAvailabilityVisibility();
    }

    /**
     * Only bound widgets are saved, and the results stay in the fields for saveState.
     */
    public void saveWidgetStates() {
        if (availabilitiesTable != null) {
            availabilitiesState = availabilitiesTable.saveState();
        }
        if (emergencyInfoWidget != null) {
            emergencyInfoState = emergencyInfoWidget.saveState();
        }
        if (docUploadWidget != null) {
            docUploadState = docUploadWidget.saveState();
        }
    }

    /**
     * Stores the summary and redraws; viewRecycled true reuses the widgets' current elements.
     */
    public void setContactData(EmployeeSummary person, boolean viewRecycled) {

        setContact(person);

        refreshViews(viewRecycled);
    }

    /**
     * Sets the id and flag directly without loading. Requires the availability, emergency and doc
     * upload widgets to be bound.
     */
    public void restoreState(Bundle state) {
        // Missing keys give a null id, false for the flag and null widget bundles, which are
        // handed to the widgets unchanged.
        if (state != null) {
            personId = state.getString("id");
            hasAvatar = state.getBoolean("has_avatar");
            availabilitiesTable.restoreState(state.getBundle("availabilities_state"));
            emergencyInfoWidget.restoreState(state.getBundle("emergency_info_state"));
            docUploadWidget.restoreState(state.getBundle("doc_upload_state"));
        }

    }

    /**
     * A bound widget's state is saved fresh; otherwise the last stored state is written, and a
     * null state is left out. The keys match those read by restoreState and restoreId.
     */
    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putString("id", personId);
            outState.putBoolean("has_avatar", hasAvatar);
            if (availabilitiesTable != null) {
                availabilitiesState = availabilitiesTable.saveState();
            }
            if (availabilitiesState != null) {
                outState.putBundle("availabilities_state", availabilitiesState);
            }
            if (emergencyInfoWidget != null) {
                emergencyInfoState = emergencyInfoWidget.saveState();
            }
            if (emergencyInfoState != null) {
                outState.putBundle("emergency_info_state", emergencyInfoState);
            }
            if (docUploadWidget != null) {
                docUploadState = docUploadWidget.saveState();
            }
            if (docUploadState != null) {
                outState.putBundle("doc_upload_state", docUploadState);
            }
        }
    }

    /**
     * Switches between the content container and the progress view; both must be bound.
     */
    public void showLoading(boolean visible) {
        if (visible) {
            invisibleContainer.setVisibility(View.GONE);
            contactInfoProgress.setVisibility(View.VISIBLE);
        } else {
            invisibleContainer.setVisibility(View.VISIBLE);
            contactInfoProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks clear pendingAvatarRequest, so refreshViews can draw the stored bitmap again.
     */
    private class AvatarLoadListener implements AvatarListener {

        @Override
        public void onAvatarLoaded(String sid, Bitmap avatar) {
            avatarBitmap = Bitmap.createBitmap(avatar);
            avatarIsPlaceholder = false;
            // A successful load marks the person as having an avatar, so later refreshes request
            // it again.
            hasAvatar = true;
            contactBanner.setAvatarImage(avatarBitmap, false);
            pendingAvatarRequest = null;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace("avatar request successful");
            }
        }

        @Override
        public void onAvatarError(String sid, Bitmap defaultAvatar) {
            avatarBitmap = defaultAvatar;
            avatarIsPlaceholder = true;
            // On error hasAvatar becomes false, so refreshViews requests again only when the view
            // is recycled.
            hasAvatar = false;
            contactBanner.setAvatarImage(avatarBitmap, true);

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace("avatar not available");
            }
            pendingAvatarRequest = null;
        }
    }
}
