/*
 * Loader phases; their ordinals are stored in the loader_status column.
 */
package com.calrirel.android.datamodel2.common;

public enum LoadState {
    INITIAL, SERVER_LOAD_IN_PROGRESS, IN_PROGRESS, COMPLETE,
    ERROR,
}
