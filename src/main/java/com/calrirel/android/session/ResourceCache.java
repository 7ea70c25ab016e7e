/*
 * Loads an ordered set of data sources for a selected business on a background queue and reports
 * progress through a PendingLoadTracker. Subclasses fill the resources list in prepareResources,
 * which refresh and moveToFront call under the list's monitor. clearResources empties the list for
 * the next refill. A separate lock guards currentRefresh so that callers can reuse a refresh that
 * is still pending.
 */
package com.calrirel.android.session;

import android.util.Log;

import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.SyncHandle;
import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.business.Permission;
import com.calrirel.android.manager.loaders.PendingLoadTracker;
import com.calrirel.android.datamodel2.common.DataSource;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.Selector;
import com.calrirel.android.datamodel2.common.SelectorRepository;
import com.calrirel.android.logging.Log2;

import java.util.LinkedList;

public abstract class ResourceCache<S extends Selector> {
	private final Object lock = new Object();
	protected final LinkedList<DataSource> resources = new LinkedList<DataSource>();
	private PendingLoadTracker currentRefresh;

	protected abstract void prepareResources();

	// moves the repository to the front so it is loaded first
	public void moveToFront(SelectorRepository<? extends Entity, S, ? extends Permission> stp) {
		synchronized (resources) {
			prepareResources();
			// prepareResources runs first, so getFirst, which throws on an empty LinkedList, sees
			// the filled list. A store not yet in the list is simply added at the front.
			if (resources.getFirst() != stp) {
				resources.remove(stp);
				resources.addFirst(stp);
			}
		}
	}


	public void clearResources() {
		synchronized (resources) {
			resources.clear();
		}
	}

	public PendingLoadTracker refresh(final S selector,
									  boolean overrideCache,
									  final LoadReason loadReason, final boolean fullLoad) {
		PendingLoadTracker tracker;

		final LinkedList<DataSource> resourcesCopy;

		synchronized (lock) {
			// With overrideCache false, a tracker that still has pending work is returned as is;
			// otherwise a new tracker replaces it.
			if (!overrideCache && currentRefresh != null && currentRefresh.hasPending()) {
				return currentRefresh;
			} else {
				tracker = new PendingLoadTracker();
				currentRefresh = tracker;
			}
		}

		synchronized (resources) {
			prepareResources();
			// The copy lets the background task iterate while moveToFront or clearResources change
			// the list.
			resourcesCopy = new LinkedList<DataSource>(resources);
		}

		final PendingLoadTracker finalTracker = tracker;
		BackgroundQueue.backgroundQueue.post(new Runnable() {
			@Override
			public void run() {
				String loadId = ResourceCache.this.getClass().getSimpleName();
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					Log2.logLong("BKGND: " + loadId + " start refresh");
				}

				SyncHandle childHandle = null;
				// Sources that are not a SelectorRepository always load; a SelectorRepository
				// loads only if the selector matches its service.
				for (DataSource dataSource : resourcesCopy) {
					if (!(dataSource instanceof SelectorRepository) ||
							selector.matches((((SelectorRepository<? extends Entity, S, ? extends Permission>)dataSource).getService()))) {
						LoginFlow loginFlow = dataSource.load(loadReason, loadId, fullLoad);
						finalTracker.addSource(loginFlow);
						if (loginFlow instanceof SyncHandle) {
							SyncHandle nextHandle = (SyncHandle) loginFlow;
							// Each new SyncHandle points to the previous one, so sources A, B and
							// C chain as C to B to A.
							if (childHandle != null) {
								nextHandle.setNext(childHandle);
							}
							childHandle = nextHandle;
						}
					}
				}
			}
		});

		return tracker;
	}
}
