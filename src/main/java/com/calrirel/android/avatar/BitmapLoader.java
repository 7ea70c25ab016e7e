/*
 * Decodes cached avatar files on a background thread and hands the results back to AvatarCache.
 * Requests queue in order. A worker thread is started when one is needed and exits when the queue
 * is empty. A file that is missing or cannot be decoded is reported as an error, so listeners
 * receive the default bitmap instead.
 */
package com.calrirel.android.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calrirel.android.logging.Log2;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class loads BitMap instances from disk.
 * @see AvatarCache
 */
public class BitmapLoader implements Runnable
{
	private static class LoadRequest
	{
		private final String fileName;
		private final String key;
		
		private LoadRequest( String key, String fileName )
		{
			this.key = key;			
			this.fileName = fileName;
		}
	}
			
	private final AvatarCache cache;
	/**
	 * Starts paused: requests are dropped until resume is called, and pause also discards the
	 * queued ones.
	 */
	private final AtomicBoolean paused = new AtomicBoolean( true );
	private final LinkedList<LoadRequest> queue = new LinkedList<LoadRequest>();
	private final String directory;
	private Thread thread;

	BitmapLoader( AvatarCache cache, String directory )
	{
		this.cache = cache;		
		this.directory = directory;
	}

	Bitmap decodeBitmap( String fileName )
	{
		File file = new File( directory, fileName );
		if( !file.exists() )
		{
			if( Log2.isLevelEnabled( Log.DEBUG ) )
			{
				Log2.logTrace( "Bitmap file not found: " + fileName );				
			}
			
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile( file.getPath() );
		if( bitmap == null && Log2.isLevelEnabled( Log.DEBUG ) )
		{
			Log2.logTrace( "Bitmap load failed: " + fileName );
		}
		return bitmap;
	}

	/* package */void enqueue( String key, String fileName )
	{
		if( paused.get() )
		{
			return;
		}
		LoadRequest request = new LoadRequest( key, fileName );
		synchronized( queue )
		{
			queue.addLast( request );
			// Started lazily under the queue lock; the run loop nulls the field under the same
			// lock before exiting.
			if( thread == null )
			{
				thread = new Thread( this, "Avatar File Loader" );
				thread.setDaemon( true );
				thread.start();
			}
		}
	}

	/* package */void pause()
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
			LoadRequest request;
			synchronized( queue )
			{
				if( queue.isEmpty() )
				{
					// Clearing the field lets the next enqueue start a new worker.
					thread = null;
					break;
				}
				request = queue.removeFirst();
			}
			Bitmap bitmap = decodeBitmap( request.fileName );
			// A null result, from a missing file or a failed decode, goes to the error path.
			if( bitmap != null )
			{
				cache.deliverBitmap( request.key, bitmap );
			}
			else
			{
				cache.deliverError( request.key );
			}
		}
		
	}
}
