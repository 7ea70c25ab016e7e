/*
 * Puts a detachable front on FilterRegistry. Request methods post work to the registry with this
 * proxy as the callback, and each result the registry later delivers on the main thread is passed
 * on only if a listener is still attached. Static helpers read the registry's in-memory cache
 * directly. After detachListener runs, results of requests still in flight are dropped, though
 * their cache and database changes still happen.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import java.util.List;

/**
 * Forwards registry callbacks to a listener that can be detached.
 */
public class FilterListenerProxy implements FilterRegistry.FilterListener {

    /**
     * Set to null by detachListener; each callback reads it once into a local, so a detach between
     * the null check and the call cannot become a NullPointerException.
     */
    private FilterUpdateListener listener;

    public FilterListenerProxy(FilterUpdateListener listener) {
        this.listener = listener;
    }

    public static int count() {
        return FilterRegistry.count();
    }

    /**
     * Gives 0 for an id that is not cached, the same value as for the first filter, so the result
     * alone cannot tell the two apart.
     */
    public static int indexOfFilterId(String id) {
        return FilterRegistry.indexOfFilterId(id);
    }

    /**
     * One more than the highest cached rank, or 0 when the cache is empty.
     */
    public static int nextRank() {
        return FilterRegistry.nextRank();
    }

    @Override
    public void onFilterFound(int position, ManagerJobApplicationFilter managerJobApplicationFilter) {
        final FilterUpdateListener copy = listener;
        if (copy != null) {
            copy.onFilterFound(position, managerJobApplicationFilter);
        }
    }

    @Override
    public void onFiltersLoaded(List<ManagerJobApplicationFilter> managerJobApplicationFilterList) {
        final FilterUpdateListener copy = listener;
        if (copy != null) {
            copy.onFiltersLoaded(managerJobApplicationFilterList);
        }
    }

    @Override
    public void onRanksSwapped(int[] positions, ManagerJobApplicationFilter[] managerJobApplicationFilters) {
        final FilterUpdateListener copy = listener;
        if (copy != null) {
            copy.onRanksSwapped(positions, managerJobApplicationFilters);
        }
    }

    @Override
    public void onFilterSaved(int index, ManagerJobApplicationFilter managerJobApplicationFilter) {
        final FilterUpdateListener copy = listener;
        if (copy != null) {
            copy.onFilterSaved(index, managerJobApplicationFilter);
        }
    }

    @Override
    public void onFilterDeleted(String entityId) {
        final FilterUpdateListener copy = listener;
        if (copy != null) {
            copy.onFilterDeleted(entityId);
        }
    }

    @Override
    public void onFilterUpdated(ManagerJobApplicationFilter managerJobApplicationFilter) {
        final FilterUpdateListener copy = listener;
        if (copy != null) {
            copy.onFilterUpdated(managerJobApplicationFilter);
        }
    }

    /**
     * Like the other request methods, this returns at once; the outcome arrives later through the
     * matching callback on this proxy.
     */
    public void updateFilter(ManagerJobApplicationFilter filter) {
        FilterRegistry.updateFilter(filter, this);
    }

    public void saveFilter(ManagerJobApplicationFilter filter) {
        FilterRegistry.saveFilter(filter, this);
    }

    /**
     * Searches only the cached list, so a filter is found only after it has been loaded or added
     * to the cache.
     */
    public void findFilter(String filterId) {
        FilterRegistry.findFilter(filterId, this);
    }

    public void loadFilters() {
        FilterRegistry.loadFilters(this);
    }

    public void deleteFilter(String filterId) {
        FilterRegistry.deleteFilter(filterId, this);
    }

    /**
     * Queued work is not cancelled; its callbacks simply reach no one, and new requests made
     * through this proxy also have their results dropped.
     */
    public void detachListener() {
        this.listener = null;
    }

    public void swapRanks(int oldPosition, int newPosition) {
        FilterRegistry.swapRanks(oldPosition, newPosition, this);
    }

    /**
     * Has the same callbacks as FilterRegistry.FilterListener, so the proxy can pass each one
     * straight through; all of them are called on the main thread.
     */
    public interface FilterUpdateListener {

        public void onFilterFound(int position, ManagerJobApplicationFilter managerJobApplicationFilter);

        public void onFiltersLoaded(List<ManagerJobApplicationFilter> managerJobApplicationFilterList);

        public void onRanksSwapped(int[] positions,
                                          ManagerJobApplicationFilter[] managerJobApplicationFilters);

        public void onFilterSaved(int index, ManagerJobApplicationFilter managerJobApplicationFilter);

        public void onFilterDeleted(String entityId);

        public void onFilterUpdated(ManagerJobApplicationFilter managerJobApplicationFilter);
    }

    /* listener whose callbacks do nothing */

    public static class NoOpFilterListener implements FilterUpdateListener {
        @Override
        public void onFilterFound(int position, ManagerJobApplicationFilter managerJobApplicationFilter) {

        }

        @Override
        public void onFiltersLoaded(List<ManagerJobApplicationFilter> managerJobApplicationFilterList) {

        }

        @Override
        public void onRanksSwapped(int[] positions, ManagerJobApplicationFilter[] managerJobApplicationFilters) {

        }

        @Override
        public void onFilterSaved(int index, ManagerJobApplicationFilter managerJobApplicationFilter) {

        }

        @Override
        public void onFilterDeleted(String entityId) {

        }

        @Override
        public void onFilterUpdated(ManagerJobApplicationFilter managerJobApplicationFilter) {

        }
    }
}
