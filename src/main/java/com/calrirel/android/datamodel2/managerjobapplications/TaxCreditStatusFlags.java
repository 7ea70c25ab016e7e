/*
 * Turns a tax credit status from 0 to 5 into a single bit flag. For example, 3 becomes 8.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import org.json.JSONException;

public class TaxCreditStatusFlags {
    public static int toBitFlag(final int status) throws JSONException {
        // Values outside 0 to 5 throw JSONException.
        if (status < 0 || status > 5) {
            throw new JSONException("Illegal TaxCreditStatus value: " + status);
        }
        return 1 << status;
    }
}
