/*
 * Single-entity loader with the selector type fixed to Business; it adds no behaviour beyond
 * passing its arguments to SingleEntityLoader.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business;

public abstract class ServerLoader<E extends Entity, V extends SelectorRepositoryBase<E, Business>, R extends Result>
        extends SingleEntityLoader<E, Business, V, R> {

    public ServerLoader(Context context, Bundle args, V view) {
        super(context, args, view);
    }

}
