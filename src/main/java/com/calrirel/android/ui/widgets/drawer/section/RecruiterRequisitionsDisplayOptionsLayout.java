/*
 * Shows a drawer section with three on/off toggles for requisition lists: requisition number,
 * requestor and recruiter. Each toggle is stored in a preference whose key depends on the onlyMine
 * flag and on whether the status is Pending or not. Until applyOptions is called, the scope comes
 * from preferences. After that, the scope passed by the caller is used for every reload.
 * loadOptions picks the keys and reads the values, and updateViews draws them. A tap flips one
 * value, stores it under the current key and reports which option changed. When onlyMine is set,
 * the recruiter toggle is hidden.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

/**
 * Used to set the display options for open / pending recruiter requisitions (# req, requestor, recruiter).
 */
public class RecruiterRequisitionsDisplayOptionsLayout extends RelativeLayout
{
    private static final String TAG = RecruiterRequisitionsDisplayOptionsLayout.class.getSimpleName();

    /**
     * Stays false until applyOptions is called. It decides whether loadOptions reads onlyMine from
     * preferences or takes externalOnlyMine.
     */
    private boolean optionsLoaded = false;
    private boolean externalOnlyMine = false;
    /**
     * Starts as Pending and is assigned only by applyOptions. The reload done for applyOptions
     * passes this field to selectPreferenceKeys.
     */
    private RequisitionStatus requisitionStatus = RequisitionStatus.Pending;

    private DrawerItemLayout requisitionNumberItem;
    private DrawerItemLayout requestorItem;
    private DrawerItemLayout recruiterItem;

    /**
     * These keys start as the "my open" keys set in setupViews and are replaced by
     * selectPreferenceKeys. A tap always writes to whichever key is current.
     */
    private PmPreferences.PrefKey requisitionNumberKey;
    private PmPreferences.PrefKey requestorKey;
    private PmPreferences.PrefKey recruiterKey;

    /**
     * Mirrors the scope used for the keys. It also controls whether the recruiter item is visible.
     */
    private boolean onlyMine;
    private boolean showRequisitionNumber;
    private boolean showRequestor;
    private boolean showRecruiter;
    private DisplayOptionsChangedListener listener = null;

    public RecruiterRequisitionsDisplayOptionsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupViews(attrs);
    }

    private void setupViews(AttributeSet attrs)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.drawer_recruiter_requisitions_display_layout, this);

        requisitionNumberItem = rootLayout.findViewById(R.id.drawer_requisitions_display_layout_show_requisition_number);
        requestorItem = rootLayout.findViewById(R.id.drawer_requisitions_display_layout_show_requestor);
        recruiterItem = rootLayout.findViewById(R.id.drawer_requisitions_display_layout_show_recruiter);

        requisitionNumberKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER;
        requestorKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUESTOR;
        recruiterKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_RECRUITER;

        // These defaults are what the layout editor shows, because setup returns before any
        // preference is read.
        showRequisitionNumber = true;
        showRequestor = true;
        showRecruiter = true;

        // In edit mode this stops before preferences, the header text and the click handlers.
        if (isInEditMode()) return;

        // The keys and values must be loaded before updateViews runs at the end of setup.
        loadOptions();
        
        if (attrs != null)
        {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

            // index 5 holds the section header text
            String textHeader = ta.getString(5);
            if (textHeader != null)
            {
                TextView headerTv = rootLayout.findViewById(R.id.drawer_header_text);
                headerTv.setText(textHeader);
            }

            ta.recycle();
        }

        requisitionNumberItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setupShowRequisitionNumber(false);
            }
        });
        requestorItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setupShowRequestor(false);
            }
        });
        // The recruiter toggle always gets its handler: applyOptions may show it later, and while
        // onlyMine hides it, it cannot be tapped.
        recruiterItem.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setupShowRecruiter(false);
            }
        });

        updateViews();
    }

    /**
     * The first branch is used only after applyOptions and reuses the caller's onlyMine and
     * status. Otherwise onlyMine is read from preferences, and the status comes from
     * PmPreferences.getRequisitionStatus for that onlyMine value.
     */
    private void loadOptions()
    {
        if (optionsLoaded)
        {
            onlyMine = externalOnlyMine;
            selectPreferenceKeys(onlyMine, requisitionStatus);
        }
        else
        {
            onlyMine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
            RequisitionStatus requisitionStatus = PmPreferences.getRequisitionStatus(onlyMine);

            selectPreferenceKeys(onlyMine, requisitionStatus);
        }
    }
    /**
     * Passes on which toggle flipped. Nothing is sent while no listener is set.
     */
    private void notifyOptionChanged(SectionController.SectionDisplayOption option)
    {
        if (listener != null) { listener.onOptionChanged(option); }
    }

    /**
     * Pending selects the pending keys and any other status selects the open keys. A status that
     * is neither Open nor Pending is logged when WARN logging is on, but processing still goes on
     * with the open keys. For example, onlyMine false with Pending gives the ALL_PENDING keys, and
     * onlyMine true with Open gives the MY_OPEN keys.
     */
    private void selectPreferenceKeys(boolean onlyMine, RequisitionStatus requisitionStatus)
    {
        if ((requisitionStatus != RequisitionStatus.Open) && (requisitionStatus != RequisitionStatus.Pending))
        {
            if (Log2.isLevelEnabled(Log.WARN))
            {
                Log2.logFatal(TAG + "::readOptions - unexpected requisition status: " + requisitionStatus);
            }
        }

        if (requisitionStatus == RequisitionStatus.Pending)
        {
            requisitionNumberKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER :
                    PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER;

            requestorKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUESTOR :
                    PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUESTOR;

            recruiterKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_RECRUITER :
                    PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_RECRUITER;
        }
        else
        {
            requisitionNumberKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER :
                    PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER;

            requestorKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUESTOR :
                    PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUESTOR;

            recruiterKey = onlyMine ? PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_RECRUITER :
                    PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_RECRUITER;
        }

        // The values are read only after all three keys are chosen, so each flag matches the key
        // it will later be written to.
        showRequisitionNumber = PmPreferences.getBooleanPref(requisitionNumberKey);
        showRequestor = PmPreferences.getBooleanPref(requestorKey);
        showRecruiter = PmPreferences.getBooleanPref(recruiterKey);
    }

    /**
     * The recruiter item is hidden when onlyMine is true, and its redraw is then skipped. The
     * other two items are always redrawn with initializing true, so nothing is stored or notified.
     */
    private void updateViews()
    {
        recruiterItem.setVisibility(onlyMine ? GONE : VISIBLE);

        setupShowRequisitionNumber(true);
        setupShowRequestor(true);

        if (!onlyMine)
        {
            setupShowRecruiter(true);
        }
    }
    /**
     * A tap (initializing false) flips the flag, stores it under recruiterKey and notifies with
     * RcrShowRecruiter. Both paths then set the on/off text and the selected state. For example,
     * if showRecruiter is true, a tap stores false, shows the off text and deselects the item.
     */
    private void setupShowRecruiter(boolean initializing)
    {
        if (!initializing)
        {
            showRecruiter = !showRecruiter;
            PmPreferences.setBooleanPref(recruiterKey, showRecruiter);
            notifyOptionChanged(SectionController.SectionDisplayOption.RcrShowRecruiter);
        }

        recruiterItem.setStatusText(showRecruiter ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        recruiterItem.setItemSelected(showRecruiter);
    }
    /**
     * Same flow as setupShowRecruiter, using requestorKey and RcrShowRequestor.
     */
    private void setupShowRequestor(boolean initializing)
    {
        if (!initializing)
        {
            showRequestor = !showRequestor;
            PmPreferences.setBooleanPref(requestorKey, showRequestor);
            notifyOptionChanged(SectionController.SectionDisplayOption.RcrShowRequestor);
        }

        requestorItem.setStatusText(showRequestor ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        requestorItem.setItemSelected(showRequestor);
    }
    /**
     * Same flow as setupShowRecruiter, using requisitionNumberKey and RcrShowRequisitionNumber.
     */
    private void setupShowRequisitionNumber(boolean initializing)
    {
        if (!initializing)
        {
            showRequisitionNumber = !showRequisitionNumber;
            PmPreferences.setBooleanPref(requisitionNumberKey, showRequisitionNumber);
            notifyOptionChanged(SectionController.SectionDisplayOption.RcrShowRequisitionNumber);
        }

        requisitionNumberItem.setStatusText(showRequisitionNumber ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        requisitionNumberItem.setItemSelected(showRequisitionNumber);
    }

    /**
     * Records the caller's scope, reloads the keys and values for it and redraws, without
     * notifying the listener. For example, applyOptions(true, Open) switches to the MY_OPEN keys
     * and hides the recruiter item.
     */
    public void applyOptions(boolean onlyMine, RequisitionStatus requisitionStatus)
    {
        optionsLoaded = true;
        externalOnlyMine = onlyMine;
        this.requisitionStatus = requisitionStatus;
        loadOptions();
        updateViews();
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setOnOptionsChangedListener(DisplayOptionsChangedListener listener)
    {
        this.listener = listener;
    }

    public interface DisplayOptionsChangedListener
    {
        /**
         * The new value of the named option is already stored when this fires.
         */
        void onOptionChanged(SectionController.SectionDisplayOption displayOption);
    }
}
