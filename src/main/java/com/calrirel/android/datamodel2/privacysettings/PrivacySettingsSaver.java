/*
 * Loader that pushes a list of edited privacy settings to the server. The list travels in the
 * loader's Bundle under the key that toBundle writes. A foreground load hands the list to a
 * PrivacySettingsSyncTask on the shared request queue, and that task later deposits the final
 * Result back into this loader.
 */
package com.calrirel.android.datamodel2.privacysettings;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultLoader;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingsSaver extends ResultLoader<Result> {
    private final List<PrivacySettings> settings;
    public PrivacySettingsSaver(Context context, Bundle args) {
        super(context, args);

        // The args must come from toBundle, because both use the Settings key.
        settings = args.getParcelableArrayList("Settings");
    }

    public static Bundle toBundle(ArrayList<? extends PrivacySettings> settings) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Settings", settings);
        return bundle;
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger trigger, boolean isBackgroundPending) {
        // This only reports progress. The real outcome arrives later through depositResult from
        // the sync task.
        return new Result(isBackgroundPending ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS, trigger);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        // The saver passes itself to the task so that the task can deposit the result here.
        ApiRequestQueue.getInstance().submit(new PrivacySettingsSyncTask(settings, this));
    }
}
