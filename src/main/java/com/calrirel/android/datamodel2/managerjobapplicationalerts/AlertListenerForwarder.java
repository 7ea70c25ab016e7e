/*
 * Relays ManagerJobApplicationAlertCache callbacks to a detachable AlertListener. The save,
 * update, load and remove methods post work to the cache with this forwarder as its listener. When
 * the cache later reports a change on the main thread, each callback is passed on only while a
 * listener is held. Calling detach drops the listener, so results of work still queued are
 * discarded instead of delivered.
 */
package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import com.calrirel.android.ui.adapters.models.ManagerJobApplicationAlertView;

import java.util.List;

public class AlertListenerForwarder implements ManagerJobApplicationAlertCache.AlertCacheListener {
    /**
     * Holds an alertListener which is the real implementor of the state changes.
     * Should be set to null when the listeners need to be deattached from the state change provider.
     */
    private AlertListener cache;

    /**
     * Mirrors the package-private cache listener so code outside this package can receive its
     * callbacks; index is the view's position in the sorted cache, or -1 from a remove that found
     * no cached entry.
     */
    public interface AlertListener {
        void onAdded(int index, ManagerJobApplicationAlertView alert);

        void onRemoved(int index, String id);

        void onUpdated(int index, ManagerJobApplicationAlertView alert);

        void onLoaded(List<ManagerJobApplicationAlertView> list);
    }

    /**
     * Ignores every callback; handing one in behaves like a forwarder that has been detached.
     */
    public static class NoOpAlertListener implements AlertListener {

        @Override
        public void onAdded(int index, ManagerJobApplicationAlertView alert) {
            // Do nothing
        }

        @Override
        public void onRemoved(int index, String id) {
            // Do nothing
        }

        @Override
        public void onUpdated(int index, ManagerJobApplicationAlertView alert) {
            // Do nothing
        }

        @Override
        public void onLoaded(List<ManagerJobApplicationAlertView> list) {
            // Do nothing
        }
    }

    public AlertListenerForwarder(AlertListener alertListener) {
        this.cache = alertListener;
    }

    @Override
    public void onAdded(int index, ManagerJobApplicationAlertView alert) {
        if (cache != null) {
            cache.onAdded(index, alert);
        }
    }

    @Override
    public void onRemoved(int index, String id) {
        if (cache != null) {
            cache.onRemoved(index, id);
        }
    }

    @Override
    public void onUpdated(int index, ManagerJobApplicationAlertView alert) {
        if (cache != null) {
            cache.onUpdated(index, alert);
        }
    }

    @Override
    public void onLoaded(List<ManagerJobApplicationAlertView> list) {
        if (cache != null) {
            cache.onLoaded(list);
        }
    }

    public void saveAsync(ManagerJobApplicationAlert alert) {
        ManagerJobApplicationAlertCache.saveAsync(alert, this);
    }

    public void updateAsync(ManagerJobApplicationAlert alert) {
        ManagerJobApplicationAlertCache.updateAsync(alert, this);
    }

    public void loadAllAsync() {
        ManagerJobApplicationAlertCache.loadAllAsync(this);
    }

    public void removeAsync(String alertId) {
        ManagerJobApplicationAlertCache.removeAsync(alertId, this);
    }

    /**
     * Nothing here sets the listener again, so a detached forwarder stays silent for good.
     */
    public void detach() {
        cache = null;
    }
}
