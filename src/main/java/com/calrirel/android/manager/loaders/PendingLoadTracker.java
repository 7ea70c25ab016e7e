/*
 * Each added source is observed until it reports, and its response is then merged into status.
 * Observers of the tracker are notified only for the report that empties the pending set.
 */
package com.calrirel.android.manager.loaders;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.SyncHandle;
import com.calrirel.android.network.ResponseStatus;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Tracks pending sync sources and notifies its observers once the last one has reported back.
 */
public class PendingLoadTracker
	extends Observable
	implements Observer
{
	private final Set<SyncHandle> pendingSources;
	public RefreshResult status;
	
	public PendingLoadTracker()
	{
		pendingSources = new HashSet<SyncHandle>();
		// status starts as OK with HTTP 200, and each response is merged into it in the order the
		// reports arrive.
		status = new RefreshResult(ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
	}
	
	public boolean hasPending()
	{
		return !pendingSources.isEmpty();
	}

	public void addSource(LoginFlow loginFlow)
	{
		// Flows that are not SyncHandle instances are ignored, and a handle that is already
		// pending is not observed twice.
		if (loginFlow instanceof SyncHandle) {
			SyncHandle source = (SyncHandle)loginFlow;
			
			if (!pendingSources.contains(source)) {
				source.addObserver(this);
				pendingSources.add(source);
			}
		}
	}

	@Override
	public void update(Observable observable, Object flow)
	{
		boolean changed = false;
		if (flow instanceof SyncHandle) {
			synchronized (pendingSources) {
				if (pendingSources.contains(flow)) {
					pendingSources.remove(flow);
					// Deregistering from the handle means a later notification from it finds
					// nothing pending and is not merged again.
					observable.deleteObserver(this);
					
					status = status.mergeWith(((SyncHandle)flow).getResponse());
					changed = pendingSources.isEmpty();
				}
			}
		}
		
		// Notification happens outside the synchronized block, once for each time the set becomes
		// empty.
		if (changed) {
			setChanged();	
			notifyObservers();
		}
	}
}
