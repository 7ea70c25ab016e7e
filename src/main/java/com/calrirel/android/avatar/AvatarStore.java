package com.calrirel.android.avatar;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.CursorColumns;

/**
 * The AvatarStore is a singleton table implementation responsible for storing the cache status and
 * file names of avatars being downloaded.
 */
public class AvatarStore extends CachedTable< AvatarRow, CursorColumns >
{
	private final static AvatarStore INSTANCE = new AvatarStore();
	/**
	 * The table name "avatar" also appears as a literal in the AvatarDao and AvatarPruner queries,
	 * and they must stay equal.
	 */
	private final static AvatarSchema schema = new AvatarSchema( "avatar" );

	private AvatarStore()
	{
		super( "avatar" );
	}
	
	/**
	 * @return the singleton instance of the AvatarStore	 
	 */
	public static AvatarStore getInstance()
	{
		return INSTANCE;
	}

    @Override
	protected AvatarColumnIndices createCache( Cursor cursor )
	{
		return new AvatarColumnIndices( cursor );
	}

    /**
     * Loads the column indices for the given cursor.
     * @param cursor
     * 		the cursor used to obtain query results
     * @return
     * 		the column indices associated with this cursor
     */
    @Override
	public synchronized AvatarColumnIndices loadCache( Cursor cursor )
	{
		// The cast expects the object that createCache builds, which carries the avatar-specific
		// indices.
		return (AvatarColumnIndices) super.loadCache( cursor );
	}    

	/**
	 * Describes the current state of an avatar in the cache.
	 * <ul>
	 * <li>AVAILABLE indicates that the avatar file is downloaded and available locally.</li>
	 * <li>NOT_FOUND indicates that the fetch reported the avatar as not found.</li>
	 * <li>RETRY_LATER indicates that the last download attempt failed.</li>
	 * </ul>
	 */
	public static enum AvatarState
	{
		/**
		 * Stored by name in the status column, so renaming a constant breaks existing rows.
		 */
		AVAILABLE, NOT_FOUND, RETRY_LATER
	}

	@Override
	public EntityTable< AvatarRow >  getRepository()
	{
		return schema;
	}

}
