/*
 * Loads the feed as a list result, reading feed items from the local database with each item's
 * business unit ids attached. The sort direction travels in the loader's argument bundle:
 * createArguments writes it, and the constructor and restoreState read it back. While the base
 * loader has an observer registered, this loader also observes the feed repository and answers any
 * change by calling unregisterObserver. buildCachedResult runs one joined query and folds its rows
 * into items.
 */
package com.calrirel.android.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.feeditems.BusinessUnitTable;
import com.calrirel.android.feeditems.FeedItemTable;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FeedLoader extends ListBasedLoader<FeedItem, EditFeedItemRepository, FeedItem, FeedResult>
{
	/**
	 * Hands the shared repository instance to the base loader. Args must carry the sort_direction
	 * key as createArguments writes it, since a missing key reads as 0 and selects the first
	 * SortOrder constant.
	 */
	public FeedLoader(Context context, Bundle args)
	{
		super(context, args, EditFeedItemRepository.getInstance());
		
		// The direction is stored as an ordinal by createArguments, so reordering SortOrder
		// constants changes what existing bundles mean.
		this.sortDirection = SortOrder.values()[args.getInt("sort_direction")];
	}
	
	public static Bundle createArguments(String businessId, SortOrder sortDirection, boolean forceReload)
	{
        Bundle args = BusinessUnitLoader.createArguments(businessId, forceReload, false);
        // Read back by index into SortOrder.values(), in both the constructor and
        // restoreState.
        args.putInt("sort_direction", sortDirection.ordinal());
        return args;
	}
	
    /**
     * Rereads the sort direction after the base state is restored, so a restored loader sorts as
     * it did before.
     */
    @Override
    public void restoreState(Bundle args)
    {
        super.restoreState(args);
		
		sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

	/**
	 * The repository observer is added after the base registration and removed before the base
	 * unregistration, so it is attached only inside that window.
	 */
	@Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();
		
        repository.addDataObserver(observer);
	}
	
	@Override
	protected void onObserverUnregistered()
	{
        repository.removeDataObserver(observer);
		
		super.onObserverUnregistered();
	}
	
	/**
	 * Ignores which repository changed and what data came with it; any notification leads to
	 * unregisterObserver.
	 */
	private final Observer observer = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			unregisterObserver();
		}
	};

	private SortOrder sortDirection;
	
	@Override
	protected FeedResult buildResult(SyncStatus syncStatus, List<FeedItem> items)
	{
		return new FeedResult(syncStatus, items);
	}

	/**
	 * Builds the result straight from the database tables; syncStatus is only passed through to
	 * buildResult.
	 */
	@Override
	protected FeedResult buildCachedResult(SyncStatus syncStatus)
	{
		final List<FeedItem> items = new ArrayList<FeedItem>();
        
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        try
        {
    		// The join yields one row per feed item and business unit pair. Sorting by id after
    		// the date keeps all rows of one item next to each other even when items share a
    		// creation date, and the grouping loop below depends on that.
    		final String sql = new StringBuilder()
    				.append("SELECT * FROM mgr_feed_item JOIN mgr_feed_item_business_ids ON ")
    				.append(BusinessUnitTable.feedItemIdColumn).append('=').append(IdTable.idColumn)
    				.append(" ORDER BY ").append(FeedItemTable.dateCreatedColumn)
    				.append(sortDirection == SortOrder.ASC ? " ASC" : " DESC")
    				.append(", ").append(IdTable.idColumn)
    				.toString();

    		String prevId = null;
    		FeedItem feedItem = null;
    		Cursor cursor = database.rawQuery(sql, null);
    		FeedItemCursor cols = FeedItemStore.instance.loadCache(cursor);
    		try
    		{
	    		// An empty query result skips the loop, so an empty list is returned.
	    		if (cursor.moveToFirst())
	    		{
	    			// Looked up once, because the position is the same for every row.
	    			int businessColumn = cursor.getColumnIndex(BusinessUnitTable.businessUnitIdColumn.name);
	    			do
	    			{
	    				// A new item starts whenever the row's id differs from the last item's
	    				// selector id, and the first row always starts one because prevId is null.
	    				// Rows (A, bu1), (A, bu2), (B, bu1) give item A with bu1 and bu2, then
	    				// item B with bu1.
	    				if (!cursor.getString(cols.columnIndex).equals(prevId))
	    				{
		    				feedItem = new FeedItem(cursor, cols);
		    				prevId = feedItem.getSelectorId();
		    				items.add(feedItem);
	    				}
	        			// Runs for every row, including the row that created the item, so each
	        			// item gets one business unit id per joined row.
	        			feedItem.addBusinessUnitId(cursor.getString(businessColumn));
	    			}
	    			while (cursor.moveToNext());
	    		}
    		}
    		finally
    		{
    			cursor.close();
    		}
        }
        finally
        {
        	// Runs after the inner finally has already closed the cursor.
        	databaseHelper.close();
        }

		return buildResult(syncStatus, items);
	}
}
