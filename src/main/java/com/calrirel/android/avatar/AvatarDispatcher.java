/*
 * Runs one background thread that takes avatar requests in order and decides from the stored row
 * how each is served. A key with no row goes to the fetcher. An AVAILABLE row has its access time
 * refreshed and its file queued for bitmap loading. NOT_FOUND is answered with an error at once.
 * RETRY_LATER is fetched again only after an exponential back-off, otherwise answered with an
 * error. It also writes fetch outcomes back to the table for the fetcher.
 */
package com.calrirel.android.avatar;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.avatar.AvatarStore.AvatarState;
import com.calrirel.android.logging.Log2;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AvatarDispatcher implements Runnable 
{
	private final LinkedList<DispatchRequest> queue = new LinkedList<DispatchRequest>();
	/**
	 * Starts paused, so enqueue and state updates are dropped until resume is called.
	 */
	private final AtomicBoolean paused = new AtomicBoolean( true );
	/**
	 * Non-null while a worker drains the queue; guarded by the queue lock.
	 */
	private Thread thread;
	
	private final AvatarCache cache;

	AvatarDispatcher( AvatarCache cache )
	{
		this.cache = cache;
	}
	
	private static final class DispatchRequest
	{
		private final String avatarId;
		private final String url;
		private final boolean forceRefresh;
		
		private DispatchRequest( String avatarId, String url, boolean forceRefresh )
		{
			this.url = url;
			this.avatarId = avatarId;
			this.forceRefresh = forceRefresh;
		}
	}
		
	private void dispatch(DispatchRequest dispatchRequest)
	{
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		try
		{			
			AvatarRow avatarRow = AvatarDao.findAvatar( database, dispatchRequest.avatarId );
		    if( Log2.isLevelEnabled( Log.VERBOSE ) )
		    {
		    	if( avatarRow == null )
		    	{
		    		Log2.logLong( "AVATAR: dispatcher - avatar: " 
		    			+ dispatchRequest.avatarId + ", current state: NONE" );		    		
		    	}
		    	else
		    	{
		    		Log2.logLong( "AVATAR: dispatcher - avatar: " 
		    			+ dispatchRequest.avatarId + ", current state: " + avatarRow.getState() );
		    	}
		    }		    		
			if( avatarRow == null )
			{			
				// Avatar record not in DB yet. Queue fetch
				cache.queueFetch( dispatchRequest.avatarId, dispatchRequest.url, dispatchRequest.forceRefresh );
				return;
			}
			else if ( avatarRow.getState() == AvatarState.AVAILABLE )
			{
				// Avatar file is available locally. Queue load of file
				AvatarDao.touchAccess( database, dispatchRequest.avatarId );				
				cache.queueBitmapLoad( dispatchRequest.avatarId, avatarRow.getFileName() );
				return;
			}
			else if ( avatarRow.getState() == AvatarState.RETRY_LATER )
			{
				// Retry later state. Retry once the back-off interval since the last access has passed
				long retryAt = avatarRow.getLastAccess() + ( ( 1L << avatarRow.getRetryCount() ) - 1 ) * 60000L;
				if (System.currentTimeMillis() >= retryAt)
				{
					// Update retry count (capped at 7) and queue a new fetch request
					int retryCount = avatarRow.getRetryCount();
					// The stored count stops at 7, which bounds the back-off at 127 minutes.
					if( retryCount < 7 )
					{
						++retryCount;
					}
					AvatarDao.updateRetryCount( database, dispatchRequest.avatarId, retryCount );					
					cache.queueFetch( dispatchRequest.avatarId, dispatchRequest.url, dispatchRequest.forceRefresh );
	
					if( Log2.isLevelEnabled( Log.DEBUG ) )
					{
						Log2.logTrace( "Retrying avatar request for: " + dispatchRequest.avatarId
							+ ", try count: " + avatarRow.getRetryCount() );
					}
				}
				else
				{
					// notify the failure
					cache.deliverError( dispatchRequest.avatarId );
				}
			}
			else if( avatarRow.getState() == AvatarState.NOT_FOUND )
			{
				// notify the failure
				cache.deliverError( dispatchRequest.avatarId );
			}
		}
		finally
		{
			// The helper is closed on every path, including the early returns above.
			databaseHelper.close();
		}	
		
	}
	
	/* package */void enqueue( String key, String descriptor, boolean forceRefresh )
	{
		if(paused.get())
		{
			return;
		}
		
		DispatchRequest dispatchRequest = new DispatchRequest( key, descriptor, forceRefresh );
		synchronized(queue)
		{
			queue.addLast(dispatchRequest);
			// The worker thread is created lazily and ends when the queue empties, so this check
			// starts a new one only when none is draining.
			if(thread == null)
			{
				thread = new Thread(this, "Avatar Dispatcher");
				thread.setDaemon(true);
				thread.start();
			}
		}
	}
	
	/* package */void updateState ( String key, AvatarState state )
	{
		updateStateWithFile( key, state, null);
	}
	
	/* package */void updateStateWithFile ( String key, AvatarState state, String fileName )
	{
		if (paused.get())
		{
			return;
		}
		
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		try
		{
			// Inserts with replace, so an existing row for the key is overwritten; a retry-later
			// result keeps the previous retry count.
			AvatarRow previous = state == AvatarState.RETRY_LATER ? AvatarDao.findAvatar( database, key ) : null;
			AvatarDao.insertAvatar( database, key, state, fileName );				
			// Restoring the old count after the replacing insert lets the back-off keep growing
			// across failures. The insert has just reset the access time to now, so the wait is
			// measured from this failure.
			if( previous != null ) AvatarDao.updateRetryCount( database, key, previous.getRetryCount() );
		}
		finally
		{
			databaseHelper.close();
		}
	}

	/* package */void suspend()
	{
		paused.set( true );
		synchronized( queue )
		{
			queue.clear();
		}
	}

	/* package */void resume()
	{
		paused.set( false );
	}

	@Override
	public void run()
	{
		while( true )
		{
			DispatchRequest dispatchRequest;
			synchronized(queue)
			{
				if( queue.isEmpty() )
				{
					// Clearing the field under the same lock as enqueue ensures a request added
					// now starts a fresh thread instead of being stranded.
					thread = null;
					break;
				}
				dispatchRequest = queue.removeFirst();
			}
			dispatch( dispatchRequest );
		}
	}	
}
