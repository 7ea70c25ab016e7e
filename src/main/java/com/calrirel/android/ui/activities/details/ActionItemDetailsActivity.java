/*
 * Hosts the action item details fragment and turns its callbacks into alerts, progress indicator
 * and orientation-lock changes, a Save menu action, a storage permission request, and navigation
 * after saving or pressing back. When the launching intent carries list_to_details=true, onCreate
 * postpones the enter transition. That transition is then started from onFragmentDataLoaded,
 * onFragmentRequestSent or onFragmentVisibilityChanged. Once visibility sets readyToReturn, the
 * first two stop starting it. resultSet, set in finishAfterTransition, makes the shared-element
 * callback drop every shared element on the way out.
 */
package com.calrirel.android.ui.activities.details;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.view.MenuItemCompat;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.CoreActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.details.ActionItemDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class ActionItemDetailsActivity extends CoreActivity implements FragmentCallbacks,
        FragmentLifecycleListener {

    /**
     * Found under the "details" tag or created in onCreate. The menu and callback methods below
     * dereference it, so it must be assigned before the options menu is built.
     */
    private ActionItemDetailsFragment detailsFragment;
    /**
     * True only when the launching intent had list_to_details=true. It is read before
     * super.onCreate and not reassigned afterwards.
     */
    private boolean openedFromList;
    /**
     * Becomes true once the fragment reports itself visible. After that, the data-loaded and
     * request-sent callbacks no longer start the postponed enter transition.
     */
    private boolean readyToReturn;
    /**
     * Set only by finishAfterTransition, and only when opened from the list. The shared-element
     * callback reads it.
     */
    private boolean resultSet;

    private final SharedElementCallback sharedElementCallback =
            new SharedElementCallback() {

                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> elements) {
                    // Once the result is set, both the names and the views are emptied, so no view
                    // is mapped as a shared element for the exit.
                    if (resultSet) {
                        names.clear();
                        elements.clear();
                    }
                }

            };

    private void addSaveMenuItem(Menu menu) {
        // Uses the framework id android.R.id.button2, which onPrepareOptionsMenu and
        // onOptionsItemSelected use to find it. Group and order are 0, and the title is set after
        // the state is applied.
        MenuItem save = menu.add(0, android.R.id.button2, 0, null);
        // save is non-null here, so updateMenuItem skips the menu lookup and only applies the
        // visible and enabled state.
        updateMenuItem(save, menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the item sits in the action bar rather than the
        // overflow.
        MenuItemCompat.setShowAsAction(save, 2);
        save.setTitle(R.string.save);
    }

    private void openActionItems() {
        // Does not finish this activity itself; each caller decides that.
        Intent intent = new Intent(this, ActionItemsActivity.class);
        startActivity(intent);
    }

    private void updateMenuItem(MenuItem save, Menu menu) {
        // With no item passed, falls back to looking the Save item up in the menu. If both are
        // null, nothing happens.
        if (save == null && menu != null) {
            save = menu.findItem(android.R.id.button2);
        }
        if (save != null) {
            // Visible only while the fragment says an acknowledgement is required, and enabled
            // only once it is checked. For example, required but unchecked gives a visible but
            // disabled Save.
            save.setVisible(detailsFragment.isAckRequired());
            save.setEnabled(detailsFragment.isAcknowledgeChecked());
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addSaveMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem save = menu.findItem(android.R.id.button2);
        // Adds the item if the menu no longer has it, otherwise just refreshes its state. It
        // returns true so the menu is shown whatever the superclass returned.
        if (save == null) {
            addSaveMenuItem(menu);
        } else {
            updateMenuItem(save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.button2:
                // Save hands the work to the fragment's executor; the activity does nothing
                // further here.
                detailsFragment.startActionItemExecutor();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onUserDataUpdated() {
        // The background task only returns 0. Its one effect is to run load(true) in a
        // later UI-thread callback instead of inside this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Long>() {

                    protected Long doInBackground(Void... params) {
                        return 0L;
                    }

                    protected void onPostExecute(Long result) {
                        detailsFragment.load(true);
                    }
                }.execute();
            }
        });
        super.onUserDataUpdated();
    }

    @Override
    public void onFragmentActionSelected(
            Fragment fragment,
            int remoteRequestCode,
            int dialogTitle,
            int dialogMessage,
            String tag) {
        // Only this tag has an effect. It asks for WRITE_EXTERNAL_STORAGE with request code 106,
        // which onRequestPermissionsResult matches. A null tag would throw here.
        if (tag.equals("action_item_details_request_permission_write_to_storage")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Rotation lock and progress start here. The dialog-shown, item-updated, prompt-answered
        // and state-saved callbacks release both.
        applyRotationOrientation();
        showProgressIndicator();
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        if (openedFromList) {
            // Registers the callback again on each data load, in addition to the registration in
            // onCreate.
            setEnterSharedElementCallback(sharedElementCallback);
        }
        // Starts the postponed transition only while the fragment has not yet reported itself
        // visible.
        if (!readyToReturn && openedFromList) {
            ViewUtils.startPostponedEnterTransition(this);
        }
    }

    @Override
    public void onFragmentDialogShown(
            Fragment fragment, int dialogTitle, int dialogMessage, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        showOkAlert(dialogTitle, dialogMessage, tag);
    }

    @Override
    public void onFragmentItemSelected(Fragment fragmenet, String type, int title, int message, String tag) {
    }

    @Override
    public void onFragmentItemUpdated(
            Fragment fragment, int entityName, int dialogTitle, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        // An entityName of -1 shows nothing. A dialogTitle of -1 gives an OK alert, and
        // refresh_me_data gives an alert that passes that string as its third argument. Any other
        // title shows nothing, though progress and orientation have already been released.
        if (entityName != -1) {
            if (dialogTitle == -1) {
                showOkAlert(R.string.action_items, entityName, tag);
            } else if (dialogTitle == R.string.refresh_me_data) {
                showAlertWithTitle(R.string.action_items, entityName, R.string.refresh_me_data, tag);
            }
        }
    }

    @Override
    public void onFragmentPromptAnswered(
            Fragment fragment, int remoteRequestCode, String title, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        showTitledAlert(remoteRequestCode, title, tag);
    }

    @Override
    public void onFragmentRequestSent(
            Fragment fragment, int dialogTitle, int dialogMessage, String tag) {
        // Same guard as in onFragmentDataLoaded, so a request reported before the data or the
        // visibility change still starts the transition.
        if (!readyToReturn && openedFromList) {
            ViewUtils.startPostponedEnterTransition(this);
        }
        showAlertWithTitle(R.string.details, dialogTitle, dialogMessage, tag);
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection mSection) {
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle data) {
        hideProgressIndicator();
        unlockOrientation();
        // When opened from the list, it returns result code 100 with an empty intent and finishes.
        // Otherwise it opens ActionItemsActivity without finishing this one.
        if (openedFromList) {
            setResult(100, new Intent());
            finish();
        } else {
            openActionItems();
        }
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (visible) {
            // Once set, readyToReturn stays true for the rest of this instance. This path itself
            // starts the transition on every visible report while openedFromList holds.
            readyToReturn = true;
            if (openedFromList) {
                ViewUtils.startPostponedEnterTransition(this);
            }
        }
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
    }

    @Override
    public void onBackPressed() {
        // When launched directly rather than from the list, back also starts ActionItemsActivity
        // before the default back handling runs.
        if (!openedFromList) {
            openActionItems();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read and acted on before super.onCreate, so the postpone call happens ahead of the
        // superclass setup.
        openedFromList = getIntent().getBooleanExtra("list_to_details", false);
        if (openedFromList) {
            ViewUtils.postponeEnterTransition(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);
        // After recreation, the fragment manager already holds the fragment under "details". A new
        // one is built from the id extra only when none is found, and setUseLoader is applied only
        // to that new instance.
        detailsFragment =
                (ActionItemDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            Intent intent = getIntent();
            detailsFragment =
                    ActionItemDetailsFragment.newInstance(
                            intent.getStringExtra("id"));
            detailsFragment.setUseLoader(!embedded);
        }
        // Listeners are attached in both cases, so a restored fragment reports to this instance.
        detailsFragment.setDataListener(this);
        detailsFragment.setHostCallbacks(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details_fragment_stub, detailsFragment, "details");
        ft.commit();
        // Runs the replace immediately, so the fragment is attached before onCreate returns and
        // before the menu queries it.
        getSupportFragmentManager().executePendingTransactions();
        if (openedFromList) {
            setEnterSharedElementCallback(sharedElementCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Acts only for request 106 with a non-empty result whose first entry is granted, and then
        // hands the same tag back to the fragment. A denial or an empty result reaches only super.
        if (grantResults.length > 0 && requestCode == 106 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (detailsFragment != null) {
                detailsFragment.onStatusMessage("action_item_details_request_permission_write_to_storage");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void handleRefreshAction(int remoteRequestCode) {
        super.handleRefreshAction(remoteRequestCode);
        // After the base handling, R.string.ok_failure also closes the screen.
        if (remoteRequestCode == R.string.ok_failure) {
            finish();
        }
    }

    @Override
    public void finishAfterTransition() {
        // resultSet is set before super.finishAfterTransition so the
        // shared-element callback already sees it when the return transition is mapped.
        if (openedFromList) {
            resultSet = true;
            setResult(RESULT_OK, new Intent());
        }
        super.finishAfterTransition();
    }

    /**
     * Empty override, so CoreActivity's version does not run on this screen.
     */
    @Override
    public void showBlockingAlertIfApplicable() {
    }

}
