/*
 * Generic callbacks for adding, removing, updating and clearing items of type T.
 */
package com.calrirel.android.ui.callbacks;

public interface ListEditListener<T> {
    void addItem(T item);

    void removeItem(T item);

    void updateItem(T item);

    void clear();
}
