/*
 * Hosts a single content fragment, a ManagerHomeApplicantsFragment, and forwards lifecycle and
 * refresh requests to it. findContentFragment and createContentFragment only ever recognise or
 * produce that type. After the view is created, this fragment registers itself as the content's
 * section listener. Before leaving, the content is torn down before the base class runs its own
 * leave steps.
 */
package com.calrirel.android.ui.fragments.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeApplicantsFragment;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeBaseFragment;

public class ManagerOptionsFragment extends SingleContentFragment implements SectionClickListener {

    /**
     * An empty Bundle is attached as arguments so that getArguments() returns a Bundle for
     * instances built here.
     */
    public static ManagerOptionsFragment newInstance() {
        ManagerOptionsFragment fragment = new ManagerOptionsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onSectionPaused() {

    }

    @Override
    public void onSectionResumed() {

    }

    @Override
    public void prepareToLeave() {
        // The content fragment may be absent, so teardown is skipped when it is null. The content
        // is torn down first, then the base class leaves.
        if (getContentFragment() != null) {
            getContentFragment().onTeardown();
        }

        super.prepareToLeave();
    }

    @Nullable
    @Override
    protected ManagerHomeBaseFragment findContentFragment(Fragment frg) {
        // Any other fragment type gives null, which is the signal to create a new content
        // fragment.
        return frg instanceof ManagerHomeApplicantsFragment
                ? (ManagerHomeApplicantsFragment) frg: null;
    }

    @Override
    protected ManagerHomeBaseFragment createContentFragment() {
        return ManagerHomeApplicantsFragment.newInstance();
    }

    @Override
    protected void onRefreshRequested() {
        // A refresh only turns on the content's refreshing indicator. Nothing happens when no
        // content fragment exists yet.
        if (getContentFragment() != null) {
            getContentFragment().setRefreshing(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view is created first, so any content fragment it makes is available before the
        // listener is set.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (getContentFragment() != null) {
            // The cast holds because only ManagerHomeApplicantsFragment is ever found or created
            // as content here.
            ManagerHomeApplicantsFragment appsFragment = (ManagerHomeApplicantsFragment) getContentFragment();
            appsFragment.setListener(this);
        }

        return view;
    }

    @Override
    public void onSectionClicked(View anchor, SectionType sectionType, Bundle info) {

    }

    @Override
    public void setSectionVisible(String parentSectionId, boolean visible) {

    }

    @Override
    public void setCollapsed(boolean collapsed) {

    }
}
