/*
 * Holds the outcome of a personal-info save: a status plus the new PIN, IVR number and phone
 * numbers. PinSaveTask fills these only after an OK response; otherwise they stay null.
 */
package com.calrirel.android.pin;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class PinSaveResult extends Result {

    public String pin;
    public String ivrNumber;
    public String cellPhone;
    public String homePhone;

    public PinSaveResult(LoadState state, RefreshTrigger trigger) {
        super(state, trigger);
    }

    public PinSaveResult(RefreshResult state, RefreshTrigger trigger) {
        super(state, trigger);
    }
}
