/*
 * Static helpers that read and write single rows of the avatar table, each keyed by the id column.
 * The dispatcher uses findAvatar to choose a path and touchAccess to mark use. It uses
 * insertAvatar and updateRetryCount to record fetch outcomes. The pruner's removal goes through
 * deleteAvatar.
 */
package com.calrirel.android.avatar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.avatar.AvatarStore.AvatarState;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.logging.Log2;

public class AvatarDao
{
    /**
     * Selects by id, with the key bound as the one argument, so keys are never spliced into the
     * SQL.
     */
    private static final String idClause = IdTable.idColumn + "=?";

    public static void deleteAvatar( SQLiteDatabase database, String key )
	{
		AvatarStore.getInstance().deleteWhereId( database, key );
	}

    public static AvatarRow findAvatar( SQLiteDatabase database, String key )
	{
		AvatarRow descriptor = null;
		Cursor cursor = database.query(
			"avatar",
			null, idClause, new String[] { key }, null, null, null);
		
		try
		{
			// Only the first matching row is read; with no row the method returns null, which the
			// dispatcher treats as an avatar that was never fetched.
			if( cursor.moveToFirst() )
			{
				AvatarColumnIndices cache = AvatarStore.getInstance().loadCache( cursor );
				descriptor = new AvatarRow( cursor, cache );
			}
		}
		finally
		{
			cursor.close();
		}				
		return descriptor;
	}

    public static void touchAccess( SQLiteDatabase database, String key )
	{
		ContentValues values = new ContentValues();

		// Refreshing the access time is what keeps a used avatar out of the pruner's fourteen-day
		// cutoff.
		long lastAccess = System.currentTimeMillis();    	
		values.put( AvatarSchema.lastAccessColumn.name, lastAccess );
		int count = database.update(
				"avatar", 
				values, idClause, new String[] { key } );  		
		// A count of zero means no row has this key; it is only logged, and no row is created.
		if( count == 0 )
		{
		    Log2.logVerbose( "Failed to update Avatar, ID: " + key );    			
		}
	}

    public static void updateRetryCount( SQLiteDatabase database, String key, int retryCount )
	{
		ContentValues values = new ContentValues();

		long lastRequest = System.currentTimeMillis();    	
		// The request time is stamped along with the new count, so each call records when the
		// attempt was made.
		values.put( AvatarSchema.lastRequestColumn.name, lastRequest );
		values.put( AvatarSchema.retryCountColumn.name, retryCount );
		int count = database.update(
				"avatar", 
				values, idClause, new String[] { key } );  		
		if( count == 0 )
		{
		    Log2.logVerbose( "Failed to update Avatar, ID: " + key );    			
		}
	}

	public static void insertAvatar( SQLiteDatabase database, String key, AvatarState state, 
		String fileName )
	{    
		long now = System.currentTimeMillis();    	
		ContentValues values = new ContentValues();

		values.put( IdTable.idColumn.name, key );
		values.put( AvatarSchema.statusColumn.name, state.toString() );
		if( fileName == null )
		{
			values.putNull( AvatarSchema.fileNameColumn.name ) ;
		}
		else
		{
			values.put( AvatarSchema.fileNameColumn.name, fileName );
		}
		values.put( AvatarSchema.retryCountColumn.name, 0 );
		values.put( AvatarSchema.lastAccessColumn.name, now );
		values.put( AvatarSchema.lastRequestColumn.name, now );    		
		
		// CONFLICT_REPLACE swaps out any existing row for the key wholesale. The retry count
		// therefore drops to 0, and both timestamps become now, unless the caller writes them
		// again afterwards.
		long id = database.insertWithOnConflict(
				"avatar", 
				null, values, SQLiteDatabase.CONFLICT_REPLACE );  		
		if( -1L == id )
		{
		    Log2.logVerbose( "Failed to insert or update Avatar, ID: " + key );    			
		}
	}
}
