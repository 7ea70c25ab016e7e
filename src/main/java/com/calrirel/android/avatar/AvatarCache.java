package com.calrirel.android.avatar;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The AvatarCache manages the loading, over-the-network downloading, and local disk storage of avatars,
 * and consequently bitmap instances of those avatars.
 * <p />
 * A request is handed to the dispatcher, which consults the avatar table: avatars that are available
 * locally are loaded from disk, unknown avatars are fetched, avatars marked as not found get the default
 * bitmap, and avatars marked for retry are fetched again once their back-off interval has passed.
 * <p />
 * suspend() stops the pruner timer and drops all pending requests; resume() restarts them.
 */
public class AvatarCache
{
	/**
	 * A one-letter tag, used only as a prefix in log messages.
	 */
	private static final String TAG = "c";
	private final static AvatarCache INSTANCE = new AvatarCache();
	
	private final AvatarFetcher fetcher;
	private final BitmapLoader bitmapLoader;
	private final AvatarDispatcher dispatcher;
	private final AvatarPruner pruner;
	private final String directory;
	private final Object lock = new Object();
	private final Bitmap defaultBitmap;

	/**
	 * Per key, one count for the dispatch in flight plus one per waiting handler; a key with no
	 * entry has nothing pending.
	 */
	private final HashMap<String, Integer> pendingCounts = new HashMap<String, Integer>();
	private final LinkedList<ResultHandler> pendingHandlers = new LinkedList<ResultHandler>();
	private final AtomicBoolean disabled = new AtomicBoolean( false );
	
	private AvatarCache()
	{
		// mkdirs returns false when the directory already exists, so that case is only logged.
		File dir = new File( PmApplication.getInstance().getFilesDir(), "avatar_cache" );
		if( !dir.mkdirs() && Log2.isLevelEnabled( Log.DEBUG ) )
		{
			Log2.logTrace( TAG + "::AvatarCache - didn't create directory " + dir.getName()
					+ " ; it may have existed already" );
		}
		directory = dir.getPath();
		// The dispatcher is built first because the fetcher takes it.
		dispatcher = new AvatarDispatcher( this );
		fetcher = new AvatarFetcher( this, directory, dispatcher );
		bitmapLoader = new BitmapLoader( this, directory );
		defaultBitmap = BitmapFactory.decodeResource( 
			PmApplication.getInstance().getResources(), R.drawable.default_avatar );

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		// The database is opened only to build the pruner and is closed straight after.
		try
		{
			pruner = new AvatarPruner( database );
		}
		finally
		{		
			databaseHelper.close();
		}		
	}
	
	/**
	 * Caller must hold lock. The entry is dropped once the count falls to 1 or below, so the next
	 * request for the key queues a new dispatch. Example: one handler gives 2, and delivering it
	 * subtracts 2, leaving 0.
	 */
	private void decrementPending( String key, int num )
	{
		key = countKey( key );
		Integer i = pendingCounts.get( key );
		if( i != null )
		{
			int v = i - num;
			if( v > 1 )
			{
				pendingCounts.put( key, v );
			}
			else
			{
				pendingCounts.remove( key );
			}
		}
	}

	/**
	 * Counts are kept per case-insensitive key, with null treated as empty, as handlers are matched.
	 */
	private static String countKey( String key )
	{
		return TextUtils2.nullToEmpty( key ).toLowerCase( Locale.US );
	}

	private void deleteFile( String fileName )
	{
		File file = new File( directory, fileName );
		if( file.exists() && !file.delete() && Log2.isLevelEnabled( Log.WARN ) )
		{
			Log2.logFatal( TAG + "::deleteAll" + " - failed to delete " + file.getName() );
		}
	}

	/**
	 * Keys match case-insensitively, with null treated as empty. Each matched handler is removed,
	 * so it is notified at most once; the extra 1 in the decrement releases the dispatch's own
	 * count.
	 */
	private Iterable<ResultHandler> takeHandlers( String key )
	{
		Collection<ResultHandler> result = new ArrayList<ResultHandler>();
		synchronized( lock )
		{
			for( Iterator<ResultHandler> it = pendingHandlers.iterator(); it.hasNext(); )
			{						
				ResultHandler h = it.next();							
				if( TextUtils2.nullToEmpty( key ).compareToIgnoreCase( TextUtils2.nullToEmpty( h.key ) ) == 0 )
				{
					result.add( h );
					it.remove();
				}
			}
			if( !result.isEmpty() )
			{
				decrementPending( key, result.size() + 1 );
			}
			return result;
		}		
	}

	/**
	 * @return the singleton instance of the avatar cache
	 */
	public static AvatarCache getInstance()
	{
		return INSTANCE;
	}
	
	/* package */void removeAvatar( SQLiteDatabase database, String key, String fileName )
	{
		AvatarDao.deleteAvatar( database, key );
		if( fileName != null )
		{
			deleteFile( fileName );
		}
	}
	
	/**
	 * Deletes every file in the cache directory but leaves the avatar rows in place.
	 */
	public void deleteAll()
	{
		File dir = new File( directory );
		for( File file : dir.listFiles() )
		{
			if( !file.delete() && Log2.isLevelEnabled( Log.WARN ) )
			{
				Log2.logFatal( TAG + "::deleteAll"
					+ " - failed to delete " + file.getName() + " ; maybe it didn't exist?" );
			}
		}
	}

	/* package */void deliverBitmap(String deliverDescriptor, Bitmap bitmap)
	{
		if (disabled.get())
		{
			return;
		}

		// Every waiting handler receives the same Bitmap instance.
		Iterable<ResultHandler> handlers = takeHandlers(deliverDescriptor);
		for( ResultHandler h : handlers )
		{
			h.postLoaded(bitmap);
		}
	}

	/**
	 * @return the bitmap used by default for display when an avatar is not yet loaded
	 */
	public Bitmap getDefaultBitmap()
	{
		return defaultBitmap;
	}
	
	/**
	 * Removes all avatars, and their files, that have not been accessed within the last 14 days.
	 */
	public void pruneCache()
	{
		AvatarPruner.pruneStaleAvatars();
	}

	/* package */void queueFetch( String queueKey, String queueDescriptor, boolean forceRefresh )
	{
		if( Log2.isLevelEnabled( Log.VERBOSE ) )
		{
			Log2.logLong( "AVATAR: queue fetch request for: " + queueKey );
		}

		fetcher.enqueue( queueKey, queueDescriptor, forceRefresh );
	}

	/* package */void queueBitmapLoad( String queueKey, String queueDescriptor )
	{
		if( Log2.isLevelEnabled( Log.VERBOSE ) )
		{
			Log2.logLong( "AVATAR: queue bitmap load request for: " + queueKey + ", fileName: " + queueDescriptor );
		}

		bitmapLoader.enqueue( queueKey, queueDescriptor );
	}

	/**
	 * Queues up a request for the avatar at a given descriptor for the given key. 
	 * <p />
	 * The listener is notified with the loaded bitmap once it is ready, or with the default bitmap if the
	 * avatar could not be loaded. If a request for the same key is already pending, the new listener is
	 * added to it and no further dispatch is queued.
	 * <p />
	 * @param listener the listener object to be notified of the handler completing
	 * @param key the key used to uniquely identify the media resource for this handler
	 * @param descriptor a URL type string that provides a unique descriptor used to find the media resource
	 * @param forceRefresh passed along with the fetch request
	 */
	public void requestAvatar( AvatarListener listener, String key, String descriptor, boolean forceRefresh )
	{
		// Ignored while suspended, and the listener is never called.
		if (disabled.get())
		{
			return;
		}

		if( Log2.isLevelEnabled( Log.VERBOSE ) )
		{
			Log2.logLong( "AVATAR: queue request for: " + key );
		}

		// The handler binds to the calling thread's Looper, so call this on a Looper thread;
		// callbacks arrive there.
		ResultHandler handler = new ResultHandler( listener, key );
		boolean queueDispatch;
		// The count check and the dispatch enqueue share the lock, so concurrent requests for one
		// key queue a single dispatch.
		synchronized( lock )
		{
			Integer i = pendingCounts.get( countKey( key ) );
			if( i == null )
			{
				queueDispatch = true;
				i = 2; // queue dispatcher itself has a reference count of one
				dispatcher.enqueue( key, descriptor, forceRefresh );
			}
			else
			{
				queueDispatch = false;
				i += 1;
			}
			pendingCounts.put( countKey( key ), i );

			pendingHandlers.add( handler );
		}
		
		if( Log2.isLevelEnabled( Log.VERBOSE ) )
		{
			if( queueDispatch )
			{
				Log2.logLong( "AVATAR: queue dispatch request for: " + key );
			}
			else
			{
				Log2.logLong( "AVATAR: request already pending for: " + key );
			}
		}
	}

	/**
	 * A utility method used to remove an avatar request. this method can also be used to clean up 
	 * requests if an activity is closed.
	 *
	 * @param listener - The listener whose requests are removed
	 * @param key - Will be used to reduce the count in pending counts and identify the requests.
	 */
	public void cancelRequest(AvatarListener listener, String key)
	{
		// Removes only handlers whose key matches case-insensitively and whose listener is this
		// very instance.
		synchronized( lock )
		{
			int total = 0;
			for( Iterator<ResultHandler> iterator = pendingHandlers.iterator(); iterator.hasNext(); )
			{
				ResultHandler handler = iterator.next();
				if( TextUtils2.nullToEmpty( key ).compareToIgnoreCase(
					TextUtils2.nullToEmpty( handler.key ) ) == 0 )
				{
					if( listener == handler.listener )
					{
						total++;
						iterator.remove();
					}
				}
			}
			decrementPending( key, total );
		}
	}

	/* package */void deliverError( String deliverKey )
	{
		if (disabled.get())
		{
			return;
		}

		Iterable<ResultHandler> handlers = takeHandlers(deliverKey);
		for( ResultHandler h : handlers )
		{
			h.postError( defaultBitmap );
		}
	}
	
	/**
	 * Pending handlers are dropped without notification, and deliveries return early once disabled
	 * is set.
	 */
	public void suspend()
	{
		pruner.stopRefreshTimer();
		disabled.set(true);

		synchronized( lock )
		{
			pendingCounts.clear();
			pendingHandlers.clear();
		}

		dispatcher.suspend();
		fetcher.suspend();
		bitmapLoader.pause();
	}

	/**
	 * The parts start paused, so nothing is dispatched until this has run once.
	 */
	public void resume()
	{
		pruner.startRefreshTimer();
		disabled.set(false);

		dispatcher.resume();
		fetcher.resume();
		bitmapLoader.resume();
	}
	
	/**
	 * The bitmap is stored on the handler before the message is sent; the message carries only the
	 * state ordinal.
	 */
	private static class ResultHandler extends Handler
	{
		public final String key;
		public final AvatarListener listener;
		private AtomicReference< Bitmap > result;

		private ResultHandler( AvatarListener listener, String key )
		{
			this.key = key;
			this.listener = listener;
		}

		private void postLoaded( Bitmap result )
		{			
			this.result = new AtomicReference< Bitmap >( result );
			sendEmptyMessage( AvatarLoadState.LOADED.ordinal() );	
		}
	
		private void postError( Bitmap result )
		{			
			this.result = new AtomicReference< Bitmap >( result );
			sendEmptyMessage( AvatarLoadState.ERROR.ordinal() );	
		}

		@Override
		public void handleMessage( Message msg )
		{
			if( msg.what == AvatarLoadState.LOADED.ordinal() )
			{
				listener.onAvatarLoaded( key, result.get() );				
			}
			else
			{
				listener.onAvatarError( key, result.get() );				
			}
		}
	}
}
