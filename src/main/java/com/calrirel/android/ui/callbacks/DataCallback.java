package com.calrirel.android.ui.callbacks;

/**
 * Data callback for loaded, saved and deleted items
 *
 * @param <T> Data Type
 */
public interface DataCallback<T> {
    /**
     * Once list is loaded
     *
     * @param list loaded list
     */
    void onItemLoaded(T list);

    /**
     * Once item is clear
     */
    void clear();

    /**
     * Once item is added
     */
    void onItemSaved(T item);

    /**
     * Once item is removed
     */
    void onItemDeleted(T item);
}
