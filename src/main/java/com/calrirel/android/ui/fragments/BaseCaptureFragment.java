/*
 * Abstract base for capture screens built on the refreshable shift fragment. Subclasses supply the
 * capture steps (start, stop, complete), file selection, and a confirmation choice for a shift
 * note or an offer group. The base applies tablet styling to the options control when it is
 * constructed and turns on the device time zone in onCreate.
 */
package com.calrirel.android.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentCompleteListener;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.ui.util.ViewUtils;

public abstract class BaseCaptureFragment extends RefreshableShiftFragment {
    public enum ConfirmationChoice {
        Yes,
        No,
        YesIfOnConfirmation
    }

    protected FragmentCompleteListener listener;

    /**
     * Reads resources through the application instance because no context is attached at
     * construction; on phones the inherited options fields are left untouched.
     */
    protected BaseCaptureFragment() {
        Resources resources = PmApplication.getInstance().getResources();

        isTablet = resources.getBoolean(R.bool.isTablet);
        if (isTablet) {
            optionsAsButton = true;
            optionsDrawable = ViewUtils.getDrawableCompat(resources, R.drawable.show_options_menu_tablet);
        }
    }

    public abstract ConfirmationChoice chooseNoteAction(RosterEntry shift);
    public abstract ConfirmationChoice chooseGroupAction(ShiftOffer offer);

    public abstract void startCapture();
    public abstract void stopCapture();

    public abstract void completeCapture();

    public void setListener(FragmentCompleteListener listener) {
        if(this.listener != listener) {
            this.listener = listener;
        }
    }

    public abstract boolean onFileSelected(final String filePath, final boolean isCamera, final boolean shouldContinue);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so this fragment always ends onCreate with the device
        // time zone switched on.
        useDeviceTimeZone = true;
    }
}
