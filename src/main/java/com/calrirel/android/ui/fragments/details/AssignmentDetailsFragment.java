/*
 * Shows one employee's course assignments on a detail screen: a contact banner with the person's
 * avatar above a RecyclerView list with dividers. onCreateView builds the views, then either asks
 * AvatarCache for the avatar, which MyAvatarListener receives later, or shows the default bitmap
 * at once. Data comes from the loader made in createLoader. extractData keeps only the result's
 * group, and updateViews puts its title, subtitle and items on screen through populateAdapter.
 * pendingAvatarId marks an open avatar request, so cancelAvatarRequest can withdraw it when the
 * view is rebuilt or released.
 */
package com.calrirel.android.ui.fragments.details;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.CoursesAdapter;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.decoration.MainListDividerDecoration;
import com.calrirel.android.ui.loaders2.CourseAssignmentPresenter;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.options.ManagerAssignmentDetailsOptionsPanel;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.avatar.AvatarListener;
import com.calrirel.android.coursemanagement.CourseAssignmentRow;
import com.calrirel.android.coursemanagement.CourseResult;
import com.calrirel.android.coursemanagement.MgrCompletedCourseGroup;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.ContactBanner;

import java.util.List;

public class AssignmentDetailsFragment extends OptionsButtonFragment<CourseResult, MgrCompletedCourseGroup> {
    private ContactBanner contactBanner;
    private RecyclerView recyclerView;
    private CoursesAdapter adapter;
    private Bitmap avatarBitmap = null;
    private String pendingAvatarId = null;
    /**
     * One listener object serves the whole fragment, so cancelRequest receives the same instance
     * that requestAvatar was given.
     */
    private final AvatarListener avatarListener = new MyAvatarListener();

    private class MyAvatarListener implements AvatarListener {

        @Override
        public void onAvatarLoaded(String employeeId, Bitmap avatarBitmap) {
            // The banner gets the result of Bitmap.createBitmap on the delivered bitmap. Its
            // second argument is false here and true wherever a default image is shown.
            AssignmentDetailsFragment.this.avatarBitmap = Bitmap.createBitmap(avatarBitmap);
            contactBanner.setAvatarImage(AssignmentDetailsFragment.this.avatarBitmap, false);
            // Clearing the id stops a later cancelAvatarRequest from cancelling a request that has
            // already answered.
            pendingAvatarId = null;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(AssignmentDetailsFragment.this.getClass().getSimpleName() + "::MyAvatarListener::depositAvatar - avatar request successful");
            }
        }

        @Override
        public void onAvatarError(String employeeId, Bitmap defaultAvatar) {
            // On failure the banner shows the default image supplied by the cache.
            avatarBitmap = defaultAvatar;
            contactBanner.setAvatarImage(avatarBitmap, true);
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(AssignmentDetailsFragment.this.getClass().getSimpleName() + "::MyAvatarListener::avatarLoadFailed - avatar not available");
            }
            pendingAvatarId = null;
        }

    }

    /**
     * Create a new instance of this fragment
     *
     * @param employeeId the employee identifier
     * @param optionsAsButton when <code>true</code> shows the options button if available, when <code>false</code>, it will show the options popup menu
     * @param optionsHomeIcon the resource icon to use for the options button navigation
     * @return the fragment
     */
    public static AssignmentDetailsFragment newInstance(String employeeId, boolean optionsAsButton, int optionsHomeIcon) {
        AssignmentDetailsFragment f = new AssignmentDetailsFragment();

        Bundle args = new Bundle();
        if (employeeId != null)
            args.putString("id", employeeId);
        args.putBoolean("optionsAsButton", optionsAsButton);
        args.putInt("optionsDrawable", optionsHomeIcon);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        // inflate the view hierarchy
        View view = inflater.inflate(R.layout.manager_assignment_details_fragment,
                container, false);

        // bind more views...
        View avatar = view.findViewById(R.id.contact_name);
        // The contact name view takes the employee id as its transition name, so a shared-element
        // transition can match it to a view with the same name.
        ViewCompat.setTransitionName(avatar, getArguments().getString("id"));

        contactBanner = (ContactBanner) view.findViewById(R.id.contact_banner);
        contactBanner.setAvatarReactToClicks(true);

        String id = getArguments().getString("id");
        contactBanner.setContactId(id);

        // use default avatar or request user's employee avatar
        cancelAvatarRequest();

        // isActive ends true only when avatars are enabled for the manager's job id and a user
        // identifier exists for it. Every other case shows the default bitmap below.
        boolean isActive = false;
        String userId = UserContextManager.getManagerContext().getJobId();
        if (PmApplication.getSessionData().isAvatarsEnabled(userId)) {
            String identifier = UserContextManager.getInstance().getUserIdentifier(userId);
            if (identifier != null) {
                isActive = true;
                // The id is set before requestAvatar. If the cache answers during the call, the
                // listener's reset to null is therefore not overwritten afterwards.
                pendingAvatarId = id;
                AvatarCache.getInstance().requestAvatar(
                        avatarListener, pendingAvatarId, identifier, true);
            }
        }

        if (!isActive) {
            avatarBitmap = AvatarCache.getInstance().getDefaultBitmap();
            contactBanner.setAvatarImage(avatarBitmap, true);
        }

        // setup our RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.details_recycler_view);
        MainListDividerDecoration dividerItemDecoration = new MainListDividerDecoration(androidx.core.content.ContextCompat.getDrawable(getContext(),
                R.drawable.recycler_view_divider), true, true);
        // Each created view has a new RecyclerView, so adding the decoration here does not stack
        // dividers.
        recyclerView.addItemDecoration(dividerItemDecoration);

        bindOptionsButton(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter may already be null if onDestroyView ran first. In that case its listener is
        // not cleared here.
        if (adapter != null)
            adapter.setListener(null);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter together with the RecyclerView makes populateAdapter build a new
        // adapter for the next view. Otherwise it would swap items into an adapter bound to a
        // discarded list.
        if (recyclerView != null) {
            // clear the adapter
            adapter = null;
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        super.setDisplayOption(displayOption);
        if (adapter != null)
            adapter.refresh();
    }

    @Override
    public void onStatusMessage(String message) {
    }

    @Override
    protected BaseLoaderController<CourseResult> createLoader() {
        return new CourseAssignmentPresenter(this,
                117, this);
    }

    @Override
    protected void updateViews(boolean forceShow) {
        if (getData() == null) {
            setContentVisibleAnimated(false, false);
            return;
        }

        // Views are filled only while the view exists. The visibility step below runs either way.
        if (getView() != null){
            if (contactBanner != null) {
                contactBanner.setDisplayName(getData().title, getData().subtitle);
            }
            populateAdapter(getData().items);
        }

        if (!forceShow)
            setContentVisibleAnimated(true, false);
    }

    @Override
    public void releaseResources() {
        // The listener is cleared before the adapter reference is dropped, because after that the
        // adapter can no longer be reached. The open avatar request is cancelled before
        // onViewReleased.
        if (adapter != null)
            adapter.setListener(null);


        if (recyclerView != null) {
            adapter = null;

            // clear the adapter
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        super.releaseResources();
        cancelAvatarRequest();
        onViewReleased();
    }

    @Override
    protected void onOptionsClicked(View parentView) {
        // The panel is created and shown only while optionsDialog is null. Every click still
        // reaches the base method.
        if (optionsDialog == null) {
            optionsDialog = new ManagerAssignmentDetailsOptionsPanel(getActivity(), this);
            optionsDialog.setAnchorAndShow(parentView, getActivity().getWindow());
        }
        super.onOptionsClicked(parentView);
    }

    @Override
    public boolean isReloadable() {
        return false;
    }

    @Override
    protected MgrCompletedCourseGroup extractData(CourseResult resultData) {
        return resultData.group;
    }

    @Override
    public void reset() {
        super.reset();
        load(true);
    }

    private void populateAdapter(List<CourseAssignmentRow> assignments) {
        int visibility;

        // populateAdapter runs only from updateViews while getView is not null. The first data for
        // a view creates the adapter. Later data replaces its items, and swapAdapter with false
        // rebinds the same adapter without clearing the recycled view pool.
        if (adapter == null) {
            adapter = new CoursesAdapter(getContext(), assignments, null, null, null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(assignments);
            recyclerView.swapAdapter(adapter, false);
        }

        // toggle visibility
        visibility = (assignments == null || assignments.isEmpty()) ? View.GONE : View.VISIBLE;
        recyclerView.setVisibility(visibility);
    }

    private void cancelAvatarRequest() {
        // Does nothing when no request is open, so both onCreateView and releaseResources can call
        // it.
        if (pendingAvatarId != null) {
            AvatarCache.getInstance().cancelRequest(avatarListener, pendingAvatarId);
            pendingAvatarId = null;
        }
    }
}
