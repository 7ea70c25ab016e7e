package com.calrirel.android.ui.callbacks;

/**
 * Generic callback to notify when a request is being refreshed or done, albeit completion or cancellation.
 */
public interface LoadingListener {
    /**
     * onRefreshComplete covers both completion and cancellation, so it should follow every call to
     * this.
     */
    void setRefreshing(boolean flickerAnimation);

    void onRefreshComplete();
}
