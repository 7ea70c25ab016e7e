package com.calrirel.android.avatar;

import android.database.Cursor;

import com.calrirel.android.avatar.AvatarStore.AvatarState;
import com.calrirel.android.datamodel2.common.Entity;

/**
 * An avatar represents a single row in the avatar table.  An avatar is a pointer to a photo.
 */
public class AvatarRow extends Entity
{
	private final long lastAccess;
	private final int retryCount;
	private final AvatarState state;
	private final String fileName;
	
	/**
	 * Reads the row at the cursor's current position. The status text must be an exact AvatarState
	 * name, since valueOf throws on any other value, including NULL.
	 */
	public AvatarRow( Cursor cursor, AvatarColumnIndices cache )
	{
		super( cursor, cache );
		state = AvatarState.valueOf( cursor.getString( cache.statusIndex ) );
		fileName = cursor.getString( cache.fileNameIndex );
		retryCount = cursor.getInt( cache.retryCountIndex );
		cursor.getLong( cache.lastRequestIndex ); // last request time not used
		// Milliseconds, refreshed by touchAccess and by every insert.
		lastAccess = cursor.getLong( cache.lastAccessIndex );
	}
	
	/**
	 * @return the cache file for the photo.
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * The last access time, as a standard UNIX time (milliseconds since midnight January 1, 1970 GMT).
	 * 
	 * @return the time at which the avatar was last accessed
	 */
	public long getLastAccess()
	{
		return lastAccess;
	}
	
	/**
	 * @return the number of failed attempts to download the photo
	 */
	public int getRetryCount()
	{
		return retryCount;
	}


	/**
	 * @return the state of this cache entry
	 */
	public AvatarState getState()
	{
		return state;
	}	
}
