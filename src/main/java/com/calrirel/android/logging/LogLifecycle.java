/*
 * Hooks taking a Context for setup, plus start and stop callbacks.
 */
package com.calrirel.android.logging;

import android.content.Context;

public interface LogLifecycle {

	void initialize(Context context);

	void onStart();

	void onStop();

}
