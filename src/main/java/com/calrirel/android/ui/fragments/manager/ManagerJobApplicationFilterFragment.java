/*
 * Shows a single add-filter button that, on release, opens the job application filter editor for a
 * result. It passes the rank a new filter would take and the current filter count, both read from
 * FilterListenerProxy. The HomeController methods are no-ops that return no section controller and
 * report the section as not visible.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterListenerProxy;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditFilterActivity;
import com.calrirel.android.ui.util.PressFeedbackTouchListener;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.ui.callbacks.SectionController;

public class ManagerJobApplicationFilterFragment extends Fragment implements HomeController {

    private ImageView addFilterView;

    public static ManagerJobApplicationFilterFragment newInstance() {
        ManagerJobApplicationFilterFragment fragment = new ManagerJobApplicationFilterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater fragmentInflater = LayoutInflater.from(getContext());
        // Inflates with an inflater built from getContext() rather than the one passed in, and
        // does not attach the view to container.
        View rootView = fragmentInflater.inflate(R.layout.manager_job_applications_add_filter_master_fragment, container, false);

        addFilterView = (ImageView)rootView.findViewById(R.id.add_filter);
        addFilterView.setOnTouchListener(new PressFeedbackTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                // Acts only on ACTION_UP, so a press launches once on release, and the rank and
                // count are read at that moment. 250 is the request code the editor's result comes
                // back under, and the host activity must be a BaseActivity for the cast.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getActivity(), ManagerJobApplicationEditFilterActivity.class);
                    intent.putExtra("index", FilterListenerProxy.nextRank());
                    intent.putExtra("count", FilterListenerProxy.count());
                    ViewUtils.startActivityForResultWithTransition(
                            (BaseActivity)getActivity(),
                            intent,
                            250,
                            addFilterView,
                            null);
                }
                // Every event, including ACTION_UP, is still handed to PressFeedbackTouchListener,
                // and its return value is the one reported.
                return super.onTouch(v, event);
            }
        });
        return rootView;
    }

    @Override
    public void onSectionPaused() {
    }

    @Override
    public void onSectionResumed() {
    }

    @Override
    public SectionController getSectionController() {
        return null;
    }

    @Override
    public void setSectionVisible(String id, boolean visible) {
    }

    @Override
    public boolean isSectionVisible() {
        return false;
    }
}
