/*
 * Keeps the feed items in a lazily created singleton backed by FeedItemStore. A refresh for a
 * business goes through createRequest, which queues a FeedItemRefreshTask for that selector, and
 * that task later replaces the stored items. EditFeedItemTask and FeedItemUpdateTask change single
 * entries directly.
 */
package com.calrirel.android.feed;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.EmployeePermission;

/**
* Repository of feed items for managers who may edit them.
*/
public class EditFeedItemRepository extends TypedRepository<FeedItem> implements TableProvider {

   private static EditFeedItemRepository instance;

   protected EditFeedItemRepository() {
       super(FeedItemStore.instance);
   }

   /**
    * Synchronized so that concurrent first calls share one instance; openAndLoad runs only while
    * instance is still null.
    */
   public static synchronized EditFeedItemRepository getInstance() {
       if (instance == null) {
           instance = EntityRepository.openAndLoad(
                   new EditFeedItemRepository()
           );
       }
       return instance;
   }

   @Override
   public String getName() {
       return "MgrFeedItemRepository";
   }

   @Override
   public BackoffTimer getTable(SQLiteDatabase db) {
       return new BackoffTimer(db, TimerReceiver.TimerAction.ManagerFeedItemRefresh);
   }

   @Override
   public LoginFlow createRequest(String selector, LoadReason reason, boolean forced) {
       FeedItemRefreshTask task = new FeedItemRefreshTask(selector, reason);
       // The forced flag is passed to the queue unchanged, and the same task is returned as the
       // LoginFlow.
       ApiRequestQueue.getInstance().submitWithFlag(task, forced);
       return task;
   }

   @Override
   public boolean isForceRefresh() {
       return true;
   }

   @Override
   public EmployeePermission getService() {
       return EmployeePermission.EditFeedItems;
   }
}
