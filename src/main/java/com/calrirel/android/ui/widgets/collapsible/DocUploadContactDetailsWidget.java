/*
 * Renders one collapsible section of document-upload actions: an I9 button, an other-document
 * button and a link to the document list. Each action forwards its click to a DocUploadListener
 * that the host sets. In init, the two button flags are computed from the manager context and a
 * rear-camera check before super.init runs. After it, elements becomes a one-entry list holding
 * null, so the section has a single item view. The collapsed state is read from and written to a
 * stored preference under one key.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calrirel.android.R;
import com.calrirel.android.business.EVerifySettings;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.logging.DeviceInfo;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;

/**
 * Contact details widget showing just the contact info for the purposes of doc upload.
 *      Handles:
 *      - Upload I9 button
 *      - Add Other Doc button
 *      - Link to view doc list
 */
public class DocUploadContactDetailsWidget extends CollapsibleWidget<Void> {

    /**
     * Callbacks for the three actions. Every click handler checks for a null listener first, so
     * clicks made before setListener are ignored.
     */
    public interface DocUploadListener {
        void onI9Clicked();
        void onViewDocumentsClicked();
        void onOtherClicked();

    }

    private DocUploadListener listener;

    /**
     * Assigned only in init and read by createItemView to choose between showing and wiring a
     * button or hiding it.
     */
    private boolean showI9Button;
    private boolean showOtherButton;

    public DocUploadContactDetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true only when DeviceInfo.hasRearCamera(null) is true and the manager has
     * EditOnboarding. The company's E-Verify flag then decides which setting applies: anyEVerify
     * when it is enabled, anyNonEVerify otherwise.
     */
    private static boolean canEditOnboarding() {
        // Both checks must pass. When either fails, the settings are never read and the result is
        // false.
        if ((DeviceInfo.hasRearCamera(null)) && UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditOnboarding)) {
            // user has permission
            EVerifySettings eVerifySettings = UserContextManager.getManagerContext().getJob().account.i9Settings;
            final boolean canEditOnboarding;

            // The job's hasEVerifyEnabled flag picks which i9Settings field applies. For example,
            // with the flag false and anyNonEVerify true, the button shows even if anyEVerify is
            // false.
            if (UserContextManager.getManagerContext().getJob().hasEVerifyEnabled) {
                // In "E-Verify mode"
                canEditOnboarding = eVerifySettings.anyEVerify;
            } else {
                // In "Non-E-verify mode"
                canEditOnboarding = eVerifySettings.anyNonEVerify;
            }
            return canEditOnboarding;
        }
        return false;
    }

    /**
     * Gates the other-document button with the camera check and the EditContacts permission only.
     * Unlike canEditOnboarding, it reads no E-Verify settings.
     */
    private static boolean canEditContacts() {
        return (DeviceInfo.hasRearCamera(null) && UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditContacts));
    }

    /**
     * Collapsing is allowed whatever hasElements says.
     */
    public boolean allowCollapse(boolean hasElements) {
        return true;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // Built for the single null element, so position is ignored and nothing is read from
        // elements.
        View contactView = inflater.inflate(R.layout.contact_details_doc_upload_layout, parent, false);
        //Wire up I9 button
        if (showI9Button) {
            contactView.findViewById(R.id.i9_button_container).setVisibility(VISIBLE);
            Button i9Button = (Button) contactView.findViewById(R.id.i9_button);
            i9Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onI9Clicked();
                    }
                }
            });
        } else {
            // Clearing the click listener on the hidden branch means this button cannot call
            // onI9Clicked even if its container is shown later.
            contactView.findViewById(R.id.i9_button_container).setVisibility(GONE);
            contactView.findViewById(R.id.i9_button).setOnClickListener(null);
        }
        // Wire up other doc button
        if (showOtherButton) {
            contactView.findViewById(R.id.other_button_container).setVisibility(VISIBLE);
            Button i9Button = (Button) contactView.findViewById(R.id.other_button);
            i9Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onOtherClicked();
                    }
                }
            });
        } else {
            contactView.findViewById(R.id.other_button_container).setVisibility(GONE);
            contactView.findViewById(R.id.other_button).setOnClickListener(null);
        }

        // If both buttons are not available, hide them entirely
        contactView.findViewById(R.id.contact_details_doc_upload_buttons_container).setVisibility((showI9Button || showOtherButton)? VISIBLE : GONE);

        // Wire up link to doc list
        View viewDocumentsView = contactView.findViewById(R.id.contact_details_doc_upload_view_doc_list);

        // The doc-list link is looked up and null-checked, so a layout without that id skips the
        // wiring. The two button ids are used without such a check.
        if(viewDocumentsView != null) {
            viewDocumentsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewDocumentsClicked();
                    }
                }
            });
        }
        return contactView;
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        // Uses a key separate from JobsTableWidget's, so this section's collapsed state is stored
        // on its own.
        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_UPLOAD_CONTACT_DETAILS_JOB_SECTION_COLLAPSED);
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.doc_photo_upload);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        noBottomDivider = true;
        // Both flags are set here so they are in place when createItemView reads them.
        showI9Button = canEditOnboarding();
        showOtherButton = canEditContacts();
        super.init(context, attrs, defStyle, errorTextVisibilityState);

        // One null entry gives the base class one item to build. createItemView never reads the
        // element.
        elements = new ArrayList<>();
        elements.add(null);
    }

    @Override
    public void onCollapseChanged() {
        // Stores the current collapsed field under the same key that getCollapsedStatusInSettings
        // reads, so the state carries over to the next widget built.
        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_UPLOAD_CONTACT_DETAILS_JOB_SECTION_COLLAPSED, collapsed);
    }

    public void setListener(DocUploadListener listener) {
        this.listener = listener;
    }
}
