/*
 * A foreground load submits a FeedItemUpdateTask to the shared ApiRequestQueue, and that task
 * deposits the outcome back into this loader.
 */
package com.calrirel.android.feed;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.IdLoader;

/**
* Removes one feed item of a business.
*/
public class BusinessFeedItemsLoader extends IdLoader<Result> {

   private final String businessId;

   public BusinessFeedItemsLoader(Context context, Bundle params) {
       super(context, params);
       businessId = params.getString("business_id");
   }

   /**
    * The feed item id becomes the IdLoader entity id; the business id is kept under its own key.
    */
   public static Bundle createArgs(String feedItemId, String businessId) {
       Bundle args = IdLoader.createArgs(feedItemId);
       args.putString("business_id", businessId);
       return args;
   }

   @Override
   public Result doLoadInBackground(RefreshTrigger reason, boolean serverLoad) {
       return new Result(serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
               reason);
   }

   @Override
   public void onForegroundLoad(RefreshTrigger reason) {
       // The arguments go as entity id, then business id. FeedItemUpdateTask keeps the first in
       // its businessId field and deletes that id locally on success.
       ApiRequestQueue.getInstance().submit(new FeedItemUpdateTask(entityId, businessId, this));
   }
}
