/*
 * Shows the captured pages as a thumbnail grid and opens a DocumentReviewFragment for a tapped
 * page. newInstance stores the file names, onCreate reads them back, and onCreateView builds a
 * DocumentGalleryAdapter over them. The adapter's click listener replaces the container with the
 * review fragment under the tag review_fragment. It uses a shared-element transition on API 21 and
 * later and custom animations before that. The public lookup methods find the open page by that
 * tag. forceAdapterRefresh survives state saving, records that a refresh could not be applied, and
 * is consumed when the next adapter is built. An upload item in the action bar is reported to the
 * host through FragmentLifecycleListener.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.DocumentGalleryAdapter;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;

public class DocumentReviewGalleryFragment extends Fragment {
    private static final String LOG_TAG = DocumentReviewGalleryFragment.class.getSimpleName();

    private DocumentGalleryAdapter adapter;

    private ArrayList<String> fileNames;

    private FragmentLifecycleListener callback;
    private FragmentCallbacks listener;

    private boolean forceAdapterRefresh;

    /**
     * Uses the platform id android.R.id.button2 as the item id; onOptionsItemSelected and
     * onPrepareOptionsMenu match the item by that same id.
     */
    private static void addUploadMenuItem(Menu menu) {
        MenuItem item = menu.add(
                Menu.NONE,
                android.R.id.button2,
                Menu.NONE,
                null);

        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.setTitle(R.string.upload_all);
    }

    public static DocumentReviewGalleryFragment newInstance(final ArrayList<String> fileNames) {
        DocumentReviewGalleryFragment fragment = new DocumentReviewGalleryFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("file_names", fileNames);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Looks up the tag used in the click listener's replace(); a fragment that is found but no
     * longer added counts as not added.
     */
    public boolean isReviewFragmentAdded() {
        Fragment reviewFragment = getFragmentManager().findFragmentByTag("review_fragment");

        return reviewFragment != null
                && reviewFragment.isAdded();
    }

    /**
     * Returns -1 when nothing is registered under the tag, otherwise the index the page was
     * created with, e.g. 3 after thumbnail 3 was tapped. Anything under that tag is assumed to be
     * a DocumentReviewFragment.
     */
    public int getReviewPageIndex() {
        DocumentReviewFragment reviewFragment = (DocumentReviewFragment) getFragmentManager().findFragmentByTag("review_fragment");

        return reviewFragment != null
                ? reviewFragment.getPosition()
                : -1;
    }

    /**
     * Refreshes the open page's image and then its thumbnail. If the adapter is missing, the
     * thumbnail refresh is deferred. If there is no review page, nothing is reloaded. In both
     * cases the flag makes the next adapter be constructed with its last argument true.
     */
    public void reloadDetails() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::reloadDetails");
        }

        DocumentReviewFragment reviewFragment = (DocumentReviewFragment) getFragmentManager().findFragmentByTag("review_fragment");
        if (reviewFragment != null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(LOG_TAG + "::reloadDetails - pageIndex: " + reviewFragment.getPosition());
            }

            reviewFragment.reloadImage();

            if (adapter != null) {
                adapter.loadThumbnail(reviewFragment.getPosition());
            } else {
                forceAdapterRefresh = true;
            }
        } else {
            forceAdapterRefresh = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            this.callback = (FragmentLifecycleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentLifecycleListener.class.getSimpleName());
        }

        try {
            listener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentCallbacks.class.getSimpleName());
        }

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);

        // Restored here so that onCreateView, which runs later, sees a refresh request made before
        // the state was saved.
        if (savedInstanceState != null) {
            forceAdapterRefresh = savedInstanceState.getBoolean("forceAdapterItemsChange");
        }

        if (getArguments() != null) {
            fileNames = getArguments().getStringArrayList("file_names");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addUploadMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.document_review_gallery, container, false);

        // Set up the grid gallery and its adapter
        RecyclerView docGallery = (RecyclerView) v.findViewById(R.id.document_gallery);

        // The column count comes from resources, so it can differ between configurations such as
        // orientations.
        docGallery.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.gallery_columns_count)));
        // The last argument is true on first creation or when a refresh is pending. After a
        // rotation with no pending refresh, it is false.
        adapter = new DocumentGalleryAdapter(inflater, fileNames, thumbnailClickListener, savedInstanceState == null || forceAdapterRefresh);

        // Cleared once it has been passed to the adapter, so a later recreation repeats the
        // refresh only if reloadDetails sets the flag again.
        forceAdapterRefresh = false;

        docGallery.setAdapter(adapter);

        return v;
    }

    private final DocumentGalleryAdapter.ItemClickListener thumbnailClickListener = new DocumentGalleryAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View photoFrame) {
            ImageView photoView = (ImageView) photoFrame.findViewById(R.id.thumbnail);

            // Relies on the adapter having tagged each thumbnail with its page index as an
            // Integer; that index selects the file name and becomes the review page's position.
            int pageIndex = (int) photoView.getTag();

            // Transition name of the clicked view
            final String transitionName = androidx.core.view.ViewCompat.getTransitionName(photoFrame);

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(LOG_TAG + " - transition name for clicked view: " + transitionName);
            }

            // Show details
            final Fragment photoDetailsFragment = DocumentReviewFragment.newInstance(fileNames.get(pageIndex), true, pageIndex);

            // Replace the gallery in the container with the details fragment
            final androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // On API 21 and later, the rest of the grid explodes away while the clicked frame and
            // its image are excluded, and the frame becomes the shared element under its own
            // transition name.
            if (Build.VERSION.SDK_INT >= 21) {
                DocumentReviewGalleryFragment.this.setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.explode)
                        .excludeChildren(photoFrame, true)
                        .excludeTarget(photoView, true));

                photoDetailsFragment.setSharedElementEnterTransition(new AutoTransition().setDuration(500));
                photoDetailsFragment.setAllowEnterTransitionOverlap(true);

                transaction.addSharedElement(photoFrame, transitionName);
            } else {
                transaction.setCustomAnimations(R.anim.fragment_replace_in_slide, R.anim.fragment_replace_out, R.anim.fragment_replace_in, R.anim.fragment_replace_out_slide);
            }
            transaction.replace(R.id.container, photoDetailsFragment, "review_fragment");
            transaction.addToBackStack("photo_details");
            transaction.commit();
            // Runs the replace immediately, so by the time the host is notified the review page is
            // findable by its tag and isReviewFragmentAdded returns true.
            getFragmentManager().executePendingTransactions();

            if (listener != null) {
                listener.onFragmentStarted(DocumentReviewGalleryFragment.this);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Passes -1 for both button string ids, unlike the review page actions, which pass yes
            // and no.
            case android.R.id.button2:
                if (callback != null) {
                    callback.onFragmentActionSelected(
                            this,
                            R.string.upload_all,
                            -1,
                            -1,
                            "document_gallery_fragment");
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Adds the item only when the menu lacks it, which keeps a single upload item across
        // repeated prepare calls.
        if (menu.findItem(android.R.id.button2) == null) {
            addUploadMenuItem(menu);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back, so a pending refresh outlives recreation.
        outState.putBoolean("forceAdapterItemsChange", forceAdapterRefresh);
    }
}
