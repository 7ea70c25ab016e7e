package com.calrirel.android.ui.callbacks;

import com.calrirel.android.status.ResponseCallback.ResultCode;

/**
 * Simple callback to notify when a new Requisition has been selected.
 */
public interface RequisitionCallback {
    /**
     * Signals that loading finished. Selections are reported separately, each with its ResultCode.
     */
    void onLoadComplete();

    void onRequisitionSelected(ResultCode result);
}
