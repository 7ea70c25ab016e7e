/*
 * Adds record loading to the person detail controller. Each avatar load also starts a RecordLoader
 * load for the current person id, and the loader's callbacks pass the result to setContactData and
 * on to the optional ProfileListener. addItem and updateItem fill the screen from the result's
 * group, and removeItem carries the load state into the loading view. When manager actions are
 * off, the loader's listener is cleared after each result, and ensureLoader attaches it again on
 * the next load. The loader is released, and on destroy discarded, in resetWidgets.
 */
package com.calrirel.android.ui.controllers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.ui.callbacks.DashboardListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ProfileListener;
import com.calrirel.android.ui.loaders.RecordLoader;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.datamodel2.common.LoadState;

/**
 * UI Controller class that extends from {@link PersonDetailController} <br/>
 * It loads the contact record through a {@link RecordLoader} and forwards the load events to an
 * optional {@link ProfileListener}.
 */
public class ManagedPersonDetailController extends PersonDetailController {

    /**
     * Created lazily by ensureLoader and set back to null in resetWidgets on destroy, so the next
     * load builds a new one.
     */
    private RecordLoader contactLoader;

    private final ProfileListener profileListener;
    /**
     * The callbacks use the constructor's profileListener argument directly. They read the
     * showManagerActions field through the outer instance; that field is assigned later in the
     * constructor, but before any load can start.
     */
    private final ListEditListener<EmployeeListResult2> loadCallback;
    private final boolean showManagerActions;

    public ManagedPersonDetailController(Fragment fragment, ProfileListener profileListener,
                                         DashboardListener listener, boolean showManagerActions) {
        super(fragment, listener);

        this.loadCallback = new ListEditListener<EmployeeListResult2>() {
            @Override
            public void addItem(EmployeeListResult2 result) {
                // The result's group is the summary shown; false makes every widget take fresh
                // elements instead of repopulating.
                setContactData(result.group, false);

                // Without manager actions the loader is detached after a result; ensureLoader
                // reattaches it on the next load.
                if (!ManagedPersonDetailController.this.showManagerActions && contactLoader != null) {
                    contactLoader.setListener(null);
                }

                if (profileListener != null) {
                    profileListener.setSummary(result);
                }
            }

            @Override
            public void updateItem(EmployeeListResult2 result) {
                setContactData(result.group, false);

                if (!ManagedPersonDetailController.this.showManagerActions && contactLoader != null) {
                    contactLoader.setListener(null);
                }

                // updateItem passes on the source record, while addItem passes the whole result as
                // a summary.
                if (profileListener != null) {
                    profileListener.setRecord(result.getSource());
                }
            }

            @Override
            public void removeItem(EmployeeListResult2 result) {
                // The loading view and the profile listener both follow whether a server load
                // is running.
                boolean loading = result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS;
                showLoading(loading);
                if (profileListener != null) {
                    profileListener.setLoading(loading);
                }
            }

            // Nothing is undone on clear; the screen keeps its last data.
            @Override
            public void clear() {
            }
        };

        this.profileListener = profileListener;
        this.showManagerActions = showManagerActions;
    }

    /**
     * There are three cases. With no loader and a fragment present, a loader is created with the
     * callback. A loader whose listener was cleared gets the callback back. Otherwise nothing
     * changes, so loadAvatarIfNeeded relies on a non-null fragment for the first load.
     */
    private void ensureLoader() {
        if (contactLoader == null && fragment != null) {
            contactLoader = new RecordLoader(fragment, loadCallback);
        } else if (contactLoader != null && !contactLoader.hasListener()) {
            contactLoader.setListener(loadCallback);
        }
    }

    private void restoreFromBundle(Bundle state) {
        restoreId(state);
    }

    /**
     * Runs on every avatar load. So setPerson with a non-null id, refresh and setPersonAndLoad
     * also start a record load, passing showManagerActions to the loader.
     */
    @Override
    protected void loadAvatarIfNeeded() {
        super.loadAvatarIfNeeded();
        ensureLoader();

        contactLoader.load(getPersonId(), showManagerActions);
    }

    /**
     * With a null id, only the loadAvatar flag starts a load, because setPerson skips loading
     * then. With a non-null id, setPerson has already started one.
     */
    public void setPersonAndLoad(String personId, boolean hasAvatar, boolean loadAvatar) {
        setPerson(personId, hasAvatar);

        if (loadAvatar) {
            loadAvatarIfNeeded();
        }
    }

    /**
     * Invalidates the loader but keeps it and its listener, so the next load reuses it.
     */
    public void cancelLoad() {
        if (contactLoader != null) {
            contactLoader.invalidate();
        }
    }

    @Override
    public void resetWidgets(boolean onDestroyed, boolean restarting) {
        // The loader is released before the base reset, with onDestroyed passed on. It is dropped
        // only on destroy, so a new one is built later.
        if (contactLoader != null) {
            contactLoader.release(onDestroyed);

            if (onDestroyed) {
                contactLoader = null;
            }
        }
        super.resetWidgets(onDestroyed, restarting);
    }

    @Override
    public void restoreState(Bundle state) {
        // setPerson runs first, with the saved id and avatar flag, and starts the avatar and
        // record loads. The base restoreState then sets the same values again and restores the
        // widget states.
        if (state != null) {
            restoreFromBundle(state);
        }
        super.restoreState(state);
    }
}
