/*
 * No-op implementation of FragmentEventListener. Each callback it inherits from FragmentCallbacks,
 * FragmentLifecycleListener and FragmentEventListener has an empty body here. That lets it be
 * passed wherever a listener is required but nothing should happen, or be subclassed so only the
 * needed callbacks are overridden.
 */
package com.calrirel.android.ui.callbacks;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.common.RefreshTrigger;

/**
 * Convenience implementation for when no interaction is desired
 */
public class EmptyFragmentListener implements FragmentEventListener {
    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {

    }

    /**
     * The parameter names differ from FragmentLifecycleListener's (requestId, actionId, position,
     * recordId), but Java matches an override by position and type, so the values arrive in that
     * order.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int actionCode, int code, int flags, String data) {

    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String itemId, int columnId, int position, String data) {
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int columnId, int code, String data) {

    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int callbackId, String itemId, String answer) {

    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {

    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int callbackId, int requestId, String primaryData) {

    }

    @Override
    public void onFragmentCreated(Fragment fragment) {

    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {

    }

    /**
     * The last two booleans bind by position to the interface's accessibilityStatus and
     * isFragmentHidden, despite the local names visibility and isHidden.
     */
    @Override
    public void onFragmentViewCreated(View view, Fragment fragment, Bundle args, boolean visibility, boolean isHidden) {

    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int columnId, int position, String data) {

    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle data) {

    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hiddenStatus) {

    }

    @Override
    public void onFragmentResumed(Fragment fragment) {

    }

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String title) {

    }

}
