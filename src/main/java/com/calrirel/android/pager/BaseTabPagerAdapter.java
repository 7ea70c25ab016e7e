/*
 * Base for the tab pagers. It adds update operations (clear all, remove one, replace one, apply
 * restored data) on top of the inherited fragment-state adapter. Subclasses hook into these
 * through removeItemAt, clearItems, addItemAt and onItemSet, and each hook is wrapped in
 * startUpdate, commitTransaction and finishUpdate. The updating flag is raised by startUpdate and
 * dropped by finishUpdate; while it is raised, destroyItem also nulls the saved state at that
 * position. It also passes section pause/resume and prepareToLeave on to the live fragments.
 */
package com.calrirel.android.pager;

import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;

public abstract class BaseTabPagerAdapter extends PmFragmentStatePagerAdapter {
    /**
     * Listener that subclasses hand to each fragment they build in createItem.
     */
    protected FragmentSwitcher callbacks;
    /**
     * True from startUpdate until finishUpdate; destroyItem reads it to decide whether to wipe the
     * saved state of the slot.
     */
    private boolean updating;
    /**
     * Set by applyRestoredState; the next restoreState uses it once to drop the restored fragments
     * and then resets it.
     */
    private boolean clearOnRestore;

    protected BaseTabPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm);
        this.callbacks = callbacks;
    }

    /**
     * Tab to show first; the subclasses here return 0 when nothing else is remembered.
     */
    public abstract int getCurrentPosition();

    /**
     * Tab position for a key, or -1 when the adapter has no tab for it.
     */
    public abstract int findPositionOf(String key);

    /**
     * With updateContainer false, a caller that has already opened an update can nest this without
     * a second finishUpdate resetting updating halfway through its work.
     */
    private void performUpdate(ViewGroup container, boolean updateContainer) {
        if (updateContainer) startUpdate(container);
        clearItems();
        commitTransaction();
        if (updateContainer) finishUpdate(container);
    }

    /**
     * The hooks below are no-ops here; subclasses override them to change their own data, and the
     * methods of this class wrap each call in an update and a commit.
     */
    protected void removeItemAt(int position) {
        // do nothing
    }

    protected void clearItems() {
        // do nothing
    }

    protected void addItemAt(int position, Object object) {
        // subclasses override to add the item to its collection
    }

    private void markClearOnRestore() {
        clearOnRestore = true;
    }

    protected void onItemSet(Object object) {
        // subclasses override to take over the given data
    }

    /**
     * Only when debug logging is on, builds one trace line listing each fragment slot as (index;
     * identity hash) or (index; null), e.g. " (0; 1234)  (1; null) ".
     */
    private void logInstantiatedItems(boolean instantiating) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            String text = getClass().getSimpleName() + "::dumpInstantiatedItems" +
                    (instantiating ? "[instantiate]" : "[destroy]\n[");
            for (int i = 0; i < fragments.size(); ++i) {
                Fragment f = fragments.get(i);
                text += " (" + i + "; " + (f == null ? "null" : System.identityHashCode(f))  + ") ";
            }
            text += "]";
            Log2.logTrace(text);
        }
    }

    /**
     * Calls onSectionResumed on every non-null fragment except the one at index; a fragment that
     * is not a HomeController makes the cast throw ClassCastException.
     */
    public void resumeOthers(int index) {
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (i != index) {
                    ((HomeController) (f)).onSectionResumed();
                }
            }
        }
    }

    /**
     * Pauses every non-null fragment not equal to leaving; leaving must be non-null because equals
     * is called on it.
     */
    public void pauseOthers(Fragment leaving) {
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f = fragments.get(i);
            if (f != null && !leaving.equals(f)) {
                ((HomeController) (f)).onSectionPaused();
            }
        }
    }

    /**
     * Lets the subclass drop the item at position within one update and commit; positions at or
     * past getCount are ignored.
     */
    public void destroyItemAt(ViewGroup container, int position) {
        if (position < getCount()) {
            startUpdate(container);
            removeItemAt(position);
            commitTransaction();
            finishUpdate(container);
        }
    }

    public void setCallbacks(FragmentSwitcher callbacks) {
        this.callbacks = callbacks;
    }

    public void removeAllItems(ViewGroup container) {
        performUpdate(container, true);
    }

    /**
     * The new item is stored first, then the old fragment at that slot, if the list reaches it, is
     * destroyed while updating is set, so its saved state is wiped as well.
     */
    public void replaceItemAt(ViewGroup container, int position, Object object) {
        if (position < getCount()) {
            startUpdate(container);

            addItemAt(position, object);

            if (fragments.size() > position) {
                destroyItem(container, position, fragments.get(position));
            }

            commitTransaction();
            finishUpdate(container);
        }
    }

    public void applyRestoredState(ViewGroup container, Object object) {
        // drops the current items and the restored fragments, then takes over the given data
        markClearOnRestore();
        // The outer startUpdate/finishUpdate pair spans both the clear and the new data;
        // performUpdate gets false so its own finishUpdate cannot reset updating early.
        startUpdate(container);
        performUpdate(container, false);
        onItemSet(object);
        commitTransaction();
        finishUpdate(container);
    }

    /**
     * Each BaseDetailFragment gets refreshData before the inherited destroy runs.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof BaseDetailFragment) {
            BaseDetailFragment fragment = (BaseDetailFragment) object;
            fragment.refreshData();
        }

        logInstantiatedItems(false);

        super.destroyItem(container, position, object);

        if (updating) {
            // clear the saved state so that the fragment won't be restored again
            savedStates.set(position, null);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        updating = false;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        logInstantiatedItems(true);
        return object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // The inherited restore runs first so that the restored fragment list exists before it may
        // be cleared.
        super.restoreState(state, loader);
        if (clearOnRestore) {
            // drop the restored fragments so that only newly created ones are used
            fragments.clear();
            clearOnRestore = false;
        }
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        updating = true;
        super.startUpdate(container);
    }

    /**
     * Returns null for an index past the tracked list or for an empty slot; a non-null fragment
     * that is not a HomeController makes the cast throw.
     */
    public HomeController getFragmentAt(int index) {
        return index < fragments.size() ? (HomeController) fragments.get(index) : null;
    }

    /**
     * Only BaseDetailFragment entries get prepareToLeave; null slots fail instanceof and are
     * skipped.
     */
    public void prepareAllToLeave() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseDetailFragment) {
                ((BaseDetailFragment) fragment).prepareToLeave();
            }
        }
    }
}
