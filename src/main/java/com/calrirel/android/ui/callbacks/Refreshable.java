/*
 * Single-method callback asking an implementer to refresh itself.
 */
package com.calrirel.android.ui.callbacks;

public interface Refreshable {
    void refresh();
}
