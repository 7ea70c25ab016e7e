/*
 * Singleton list whose business unit links go to FeedItemBusinessIdsTable and whose entity rows
 * use the static FeedItemTable that getRepository returns.
 */
package com.calrirel.android.feed;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.feeditems.FeedItemList;

/**
* Store of manager feed items, kept in the mgr_feed_item table.
*/
public class FeedItemStore extends FeedItemList<FeedItem> {

   public static final FeedItemStore instance = new FeedItemStore();
   public static final FeedItemTable table = new FeedItemTable("mgr_feed_item");

   private FeedItemStore() {
       super("mgr_feed_item", FeedItemBusinessIdsTable.getInstance());
   }

   @Override
   protected FeedItemCursor createCache(Cursor cursor) {
       return new FeedItemCursor(cursor);
   }

   @Override
   public synchronized FeedItemCursor loadCache(Cursor cursor) {
       // Narrows the base cache to FeedItemCursor, the type createCache builds, so callers can
       // read messageEsIndex.
       return (FeedItemCursor)super.loadCache(cursor);
   }

   @Override
   public EntityTable<FeedItem> getRepository() {
       return table;
   }

}
