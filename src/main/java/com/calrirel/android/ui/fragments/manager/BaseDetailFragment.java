/*
 * Shared base for detail fragments. It reports title, subtitle, add and remove events to a
 * FragmentSwitcher, records whether the device is a tablet, and gives subclasses a Handler for
 * posted work. That posted work is dropped when the view is destroyed. A listener set through
 * setListener before attach is kept; otherwise onAttach takes the host context as the listener.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.ui.callbacks.ValueListener;

public abstract class BaseDetailFragment extends Fragment implements HomeController, ValueListener {
    private FragmentSwitcher listener;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler uiHandler = new Handler();
    private boolean tablet;

    public FragmentSwitcher getListener() {
        return listener;
    }

    protected Handler getHandler() {
        return uiHandler;
    }

    protected boolean isTablet() {
        return tablet;
    }

    /**
     * With no listener attached, clearing does nothing.
     */
    @Override
    public void onClear() {
        if (listener != null) {
            listener.onFragmentRemoved(this);
        }
    }

    public void setListener(FragmentSwitcher listener) {
        this.listener = listener;
    }

    public abstract void refreshData();

    protected void onPrepare() {

    }

    public abstract boolean isEditable();

    public void prepareToLeave() {

    }

    @Override
    public void onTextChanged(String text) {
        if (listener != null) {
            listener.onTitleSet(text);
        }
    }

    @Override
    public void onTextSubmitted(String text) {
        if (listener != null) {
            listener.onSubtitleSet(text);
        }
    }

    /**
     * Whatever the value is, the listener is told only that this fragment was added; the value
     * itself is not passed on.
     */
    @Override
    public void onValueChanged(Object value) {
        if (listener != null) {
            listener.onFragmentAdded(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Read on every attach from the isTablet boolean resource, before super.onAttach, so
        // isTablet() is valid from attach onward.
        tablet = context.getResources().getBoolean(R.bool.isTablet);

        try {
            // A listener set earlier wins. The context is cast only when none was set, and a host
            // that does not implement FragmentSwitcher fails here with a ClassCastException.
            if (listener == null) {
                listener = (FragmentSwitcher) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement IMainFragmentEventListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // Drop pending posts so nothing runs after the view is gone
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
