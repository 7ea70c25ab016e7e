/*
 * Fills the inherited resources list of a Business2 cache with the action item and notification
 * repository singletons, under the list's lock and only while it is empty, so repeated calls add
 * nothing.
 */
package com.calrirel.android.session;

import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.notifications.NotificationRepository;

public class DefaultItemSource extends ResourceCache<Business2> {

    @Override
    protected void prepareResources() {
        synchronized (resources) {
            if (resources.isEmpty()) {
                resources.add(ActionItemRepository.getInstance());
                resources.add(NotificationRepository.getInstance());
            }
        }
    }
}
