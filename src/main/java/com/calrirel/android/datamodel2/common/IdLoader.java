/*
 * A ResultLoader base that reads an entity id and a fake-request flag from its Bundle under the
 * keys "Id" and "doFakeRequest". The static builders write that Bundle, and restoreState reads the
 * same keys again, so the keys must match in all four places.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

/**
 * Base for loaders keyed by an entity id
 */
public abstract class IdLoader<R extends Result> extends ResultLoader<R> {

    protected String entityId;
    protected boolean doFakeRequest;

    public IdLoader(Context context, Bundle args) {
        super(context, args);
        // getBoolean falls back to false when the key is absent, so a Bundle without the flag
        // still loads without a fake request.
        entityId = args.getString("Id");
        doFakeRequest = args.getBoolean("doFakeRequest", false);
    }

    public static Bundle createArgs(String entityId) {
        Bundle args = new Bundle();
        args.putString("Id", entityId);
        args.putBoolean("doFakeRequest", false);
        return args;
    }

    public static Bundle createArgsWithFake(String entityId, boolean doFakeRequest) {
        Bundle args = new Bundle();
        args.putString("Id", entityId);
        args.putBoolean("doFakeRequest", doFakeRequest);
        return args;
    }

    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        entityId = args.getString("Id");
        doFakeRequest = args.getBoolean("doFakeRequest", false);
    }

}
