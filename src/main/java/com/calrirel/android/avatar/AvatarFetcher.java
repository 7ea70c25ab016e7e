/*
 * Keeps a queue of avatar downloads and submits them one at a time to the API request queue. When
 * a result is deposited, it records the outcome through the dispatcher and hands it on. A loaded
 * file is queued for bitmap decoding, while not-found or failed results deliver the default bitmap
 * as an error. Either way it then moves to the next request. saveStream writes a downloaded body
 * into the cache directory under a name built from the id and MIME subtype.
 */
package com.calrirel.android.avatar;

import android.util.Log;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.avatar.AvatarStore.AvatarState;
import com.calrirel.android.logging.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AvatarFetcher
{		
	private static final String TAG = "g";

	private static final class FetchRequest
	{
		private final String url;
		private final String avatarId;
		private final boolean forceRefresh;
		
		private FetchRequest( String avatarId, String url, boolean forceRefresh )
		{
			this.url = url;
			this.avatarId = avatarId;
			this.forceRefresh = forceRefresh;
		}
	}

	private final LinkedList<FetchRequest> queue = new LinkedList<FetchRequest>();
	private final AtomicBoolean paused = new AtomicBoolean( true );
	/**
	 * True while a submitted fetch awaits its deposited result; it is only cleared when fetchNext
	 * finds the queue empty.
	 */
	private boolean busy;
	private final AvatarCache cache;
	private final String directory;
	private final AvatarDispatcher dispatcher;
	
	AvatarFetcher( AvatarCache cache, String directory, AvatarDispatcher dispatcher )
	{
		this.cache = cache;
		this.directory = directory;
		this.dispatcher = dispatcher;
	}
	
	private void fetchNext()
	{
		FetchRequest request;
		synchronized( queue )
		{
			if( queue.isEmpty() )
			{
				busy = false;
				return;
			}
			request = queue.removeFirst();
			busy = true;
		}
		// Submission happens outside the lock, so enqueue callers are not blocked by the API
		// queue.
		ApiRequestQueue.getInstance().submit( new AvatarLoadTask( this, request.avatarId, 
			request.url, request.forceRefresh ) );
	}

	/* package */void depositResult( String key, AvatarLoadState state )
	{
		depositResultWithFile( key, state, null);
	}

	/* package */void depositResultWithFile( String key, AvatarLoadState state, String fileName )
	{
	    if( Log2.isLevelEnabled( Log.VERBOSE ) )
	    {
	    	if( fileName != null )
	    	{
	    		Log2.logLong( "AVATAR: deposit fetch result for id: " 
	    			+ key + ", status: " + state + ", fileName: " + fileName );
	    	}
	    	else
	    	{
	    		Log2.logLong( "AVATAR: deposit fetch result for id: " 
	    			+ key + ", status: " + state );
	    	}	    	
	    }
	    
		// Each outcome is persisted before listeners are told. A later request then sees
		// AVAILABLE, NOT_FOUND or RETRY_LATER instead of fetching again.
		switch ( state )
		{
			case LOADED:
			{
				dispatcher.updateStateWithFile( key, AvatarState.AVAILABLE, fileName );
				cache.queueBitmapLoad( key, fileName );					
				break;
			}
			
			case NOT_FOUND:
			{
				dispatcher.updateState( key, AvatarState.NOT_FOUND );
				cache.deliverError( key );				
				break;
			}
			
			case ERROR:
			{
				dispatcher.updateState( key, AvatarState.RETRY_LATER );
				cache.deliverError( key );				
				break;
			}

			// Any other load state records nothing and notifies no one, but the queue still
			// advances.
			default:
				break;
		}
		// Advancing here keeps exactly one fetch outstanding: the next request is submitted only
		// after this one's result arrives.
		fetchNext();
	}
	
	/* package */void enqueue( String queueKey, String queueDescriptor, boolean forceRefresh )
	{
		if(paused.get())
		{
			return;
		}
		
		FetchRequest request = new FetchRequest( queueKey, queueDescriptor, forceRefresh );
		synchronized( queue )
		{
			queue.addLast( request );
			// If no fetch is outstanding, this one is submitted at once; otherwise it waits for
			// the next deposited result.
			if( !busy )
			{
				fetchNext();
			}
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

	String saveStream( String avatarId, String mimeType, InputStream stream )
	{
		if( paused.get() )
		{
			return null;
		}

		File dir = new File(directory);
		if( !dir.exists() && !dir.mkdir() && Log2.isLevelEnabled( Log.WARN ) )
		{
			Log2.logFatal( TAG + "::store" + " - failed to create " + dir.getName() );
		}
		if( Log2.isLevelEnabled( Log.VERBOSE ) )
		{
			Log2.logLong( "AVATAR: store avatar id: " 
				+ avatarId + ", mimeType: " + mimeType );
		}	

		// Only the subtype after the last slash is kept. For example, "image/png" with id "42"
		// gives "42.png"; a value without a slash is used whole.
		int index = mimeType.lastIndexOf('/');
		if(index != -1)
		{
			mimeType = mimeType.substring( index + 1 );
		}

		String fileName = avatarId + "." + mimeType;
		File file = new File( dir, fileName );
		try
		{
			FileOutputStream fileStream = new FileOutputStream(file);
			try
			{					
				byte[] buffer = new byte[512];
				while(true)
				{
					int count = stream.read(buffer);
					// read returns -1 at end of stream, which ends the copy.
					if(count <= 0)
					{
						break;
					}
						
					fileStream.write(buffer, 0, count);
				}
				return fileName;
			}
			catch(IOException error)
			{
				// A partial file is removed after a failed copy, so it is never loaded as an
				// avatar.
				if(!file.delete() && Log2.isLevelEnabled( Log.WARN ))
				{
					Log2.logFatal( TAG + "::store" + " - failed to delete " + file.getName() );
				}
				return null;
			}
			finally
			{
				fileStream.close();
			}				
		}
		catch(IOException exception)
		{
			// Reached when the file cannot be opened or closing it fails. An exception from the
			// close replaces the pending return, so the caller gets null.
			return null;
		}		
	}	
}
