/*
 * Carries the outcome of one server refresh: the response status, the HTTP code and the retry
 * count. A result can be built directly, copied from another result, derived from a LoadState or
 * read from a stored cursor row.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.network.ResponseStatus;

public class RefreshResult {
    public final int httpCode;
    public final ResponseStatus status;
    public final int retryCount;

    public RefreshResult(ResponseStatus status, int httpCode, int retryCount) {
        this.status = status;
        this.httpCode = httpCode;
        this.retryCount = retryCount;
    }

    /**
     * Prefers the sibling's result once this one succeeded: an OK result merged with a non-null
     * sibling returns the sibling, while a failed result or a null sibling returns this result
     * unchanged.
     */
    public RefreshResult mergeWith(RefreshResult siblingResult) {
        if (status == ResponseStatus.OK && siblingResult != null) {
            return siblingResult;
        }
        return this;
    }

    public RefreshResult(RefreshResult refreshResult) {

        this(refreshResult.status, refreshResult.httpCode, refreshResult.retryCount);
    }

    /**
     * Builds a result from a load state
     */
    public RefreshResult(LoadState state) {
        // ERROR maps to HTTP_ERROR with code 400, and COMPLETE and every other state map to OK
        // with code 200, all with zero retries.
        switch (state) {
            case COMPLETE:
                status = ResponseStatus.OK;
                httpCode = 200;
                retryCount = 0;
                break;
            case ERROR:
                status = ResponseStatus.HTTP_ERROR;
                httpCode = 400;
                retryCount = 0;
                break;
            default:
                status = ResponseStatus.OK;
                httpCode = 200;
                retryCount = 0;
        }
    }

    /**
     * Reads a result from the current cursor row
     */
    public RefreshResult(Cursor cursor, StatusColumnIndices statusIndexes) {
        // The status column holds the ResponseStatus ordinal, so an index outside the enum throws
        // ArrayIndexOutOfBoundsException, and reordering ResponseStatus changes how stored rows
        // are read.
        status = ResponseStatus.values()[cursor.getInt(statusIndexes.responseStatusIndex)];
        httpCode = cursor.getInt(statusIndexes.httpStatusIndex);
        retryCount = cursor.getInt(statusIndexes.appStatusIndex);
    }
}
