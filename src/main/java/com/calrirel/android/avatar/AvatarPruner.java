package com.calrirel.android.avatar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.logging.Log2;

/**
 * The AvatarPruner is a periodic task that cleans up avatars we no longer need.  We only need avatars that
 * have been accessed within a certain number of days, so this task checks the last access time of all
 * avatars and deletes those that haven't been accessed recently.
 */
public class AvatarPruner extends BackoffTimer
{
	private static final int numCacheDays = 14;
	/**
	 * Matches rows whose last access is older than the cut-off bound to the placeholder.
	 */
	private static final String pruneClause = AvatarSchema.lastAccessColumn.name + "<?";
		
	/**
	 * Constructs the AvatarPruner.
	 */
	public AvatarPruner( SQLiteDatabase database )
	{
		super( database, TimerReceiver.TimerAction.AvatarRefresh );
	}

	/**
	 * Deletes each stale row and its file. Example: 14 days is 1,209,600,000 ms, so the cut-off is
	 * now minus that.
	 */
	public static void pruneStaleAvatars()
	{
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		try
		{				
			long time = System.currentTimeMillis();
			// The int day count is widened by the long constant, so the product cannot overflow.
			long pruneTime = time - ( numCacheDays * DateUtils.DAY_IN_MILLIS );
			Cursor cursor = database.query( 
				"avatar", null, pruneClause,
				new String[] { Long.toString( pruneTime ) }, null, null, null );
			try
			{
				if( cursor.moveToFirst() )
				{
					// Column indices are resolved once and reused for every row.
					AvatarColumnIndices cache = AvatarStore.getInstance().loadCache( cursor );						
					do
					{
						AvatarRow descriptor = new AvatarRow( cursor, cache );
						String fileName = descriptor.getFileName();
						if( Log2.isLevelEnabled( Log.DEBUG ) )
						{
							Log2.logTrace( "Pruning: " + fileName + ", Status: " + descriptor.getState() );							
						}
						AvatarCache.getInstance().removeAvatar( database, descriptor.getSelectorId(), fileName );
					}
					while( cursor.moveToNext() );
				}
			}
			finally
			{							
				cursor.close();
			}
		}
		finally
		{	
			databaseHelper.close();
		}
	}
	
	public void stopRefreshTimer()
	{
		cancel();		
	}
	
	public void startRefreshTimer()
	{
		scheduleNext();		
	}
}
