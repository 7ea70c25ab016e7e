/*
 * Backs a ViewPager with fragments. instantiateItem reuses a live fragment from the fragments
 * list, or builds one through createItem and seeds it from savedStates. destroyItem moves a page's
 * state into savedStates and queues the fragment's removal. All adds and removes between
 * startUpdate and finishUpdate gather in one transaction. saveState and restoreState carry both
 * lists across recreation in a Bundle: the states under "states" and each live fragment under "f"
 * plus its position.
 */
package com.calrirel.android.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that keeps one fragment per page while it is shown and only the saved state of
 * the fragments that were destroyed. Pages are built by createItem; the pending fragment
 * transaction is committed by commitTransaction, which finishUpdate calls.
 */
public abstract class PmFragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Created by the first add or remove of an update pass and set back to null once committed, so
     * one transaction holds every change of that pass.
     */
    private FragmentTransaction currentTransaction;
    /**
     * The page now marked visible; setPrimaryItem moves menu visibility and the user-visible hint
     * from it to the new page.
     */
    private Fragment currentPrimaryItem;

    /**
     * Saved state by position of the pages that were destroyed.
     */
    protected final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Live fragments by position; null for a page that is not instantiated.
     */
    protected final ArrayList<Fragment> fragments = new ArrayList<>();

    public PmFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Builds the fragment of the page at the position.
     */
    public abstract Fragment createItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Every add targets the container's id, so a pager without one is rejected before any page
        // is built.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The size check keeps get from throwing for positions past the end of the list.
        if (fragments.size() > position) {
            Fragment existing = fragments.get(position);
            if (existing != null) {
                return existing;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = createItem(position);
        // State saved when this page was destroyed earlier is handed to the new fragment before it
        // is added; for example, page 3 restores from savedStates index 3 if that slot is not
        // null.
        if (savedStates.size() > position) {
            Fragment.SavedState state = savedStates.get(position);
            if (state != null) {
                fragment.setInitialSavedState(state);
            }
        }
        // Pads with nulls so set has a slot; with 2 entries and position 4, three nulls are added
        // to reach size 5.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Every new page starts hidden; setPrimaryItem later makes the shown one visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        // Only queued here; the add runs when finishUpdate commits the transaction.
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;

        // Padded so the set below has a slot even for a position that was never saved before.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        // A page that was never instantiated has nothing to save or remove.
        if (fragment == null) {
            return;
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Only an added fragment has state the manager can save; otherwise the slot is set to null
        // so an older state is not reused for this position.
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        currentTransaction.remove(fragment);
        // Forgets the primary page so the next setPrimaryItem does not change the hints of the
        // removed fragment.
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Passing the same fragment again changes nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        commitTransaction();
    }

    /**
     * Commits the pending adds and removes, if any.
     */
    protected void commitTransaction() {
        if (currentTransaction != null) {
            // Runs the queued adds and removes at once rather than later, and does not throw when
            // the host's state has already been saved.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's view belongs to the fragment whose getView returns that same instance.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The bundle is created only when there is something to save, so an adapter with no pages
        // returns null, which restoreState ignores.
        if (!savedStates.isEmpty()) {
            state = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(states);
            state.putParcelableArray("states", states);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // Each added live fragment is stored as a reference under "f" plus its position,
                // for example "f2", which restoreState parses back into the index.
                fragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        Parcelable[] states = bundle.getParcelableArray("states");
        // Both lists are cleared before they are refilled, so a restore replaces any pages the
        // adapter already held rather than merging with them.
        savedStates.clear();
        fragments.clear();
        if (states != null) {
            for (Parcelable saved : states) {
                savedStates.add((Fragment.SavedState) saved);
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                // The digits after "f" are the page index; "f3" pads the list to four entries and
                // puts the fragment at index 3.
                int index = Integer.parseInt(key.substring(1));
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    while (fragments.size() <= index) {
                        fragments.add(null);
                    }
                    // Restored fragments start with their menu hidden until setPrimaryItem shows
                    // the current one.
                    fragment.setMenuVisibility(false);
                    fragments.set(index, fragment);
                }
            }
        }
    }
}
