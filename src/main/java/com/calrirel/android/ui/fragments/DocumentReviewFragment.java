/*
 * Shows one captured document image and passes the user's button press back to the hosting
 * activity. newInstance packs the file name, an is_phase_one flag (the inverse of fromGallery) and
 * the gallery index into the arguments. onCreateView inflates the layout and shows either the
 * proceed/retake action area or the single gallery retake button, depending on that flag, before
 * it starts the image load. getImageFile resolves the name through EmployeeDocumentStorage, and
 * loadImage hands the file to Picasso with caching disabled. The host must implement
 * FragmentLifecycleListener, which receives each button press as three string resources and an
 * action tag.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.Log2;

import java.io.File;

public class DocumentReviewFragment extends Fragment {
    private static final String LOG_TAG = DocumentReviewFragment.class.getSimpleName();

    private FragmentLifecycleListener callback;

    /**
     * Returns null when the file name argument is missing or storage resolves it to null, and logs
     * both cases. Assumes the fragment was created through newInstance, because getArguments() is
     * dereferenced without a null check.
     */
    private File getImageFile() {
        String fName = getArguments().getString("file_nName");

        if (fName == null) {
            if (Log2.isLevelEnabled(Log.ERROR)) {
                Log2.logVerbose(LOG_TAG + "::checkFile - filePath argument was not set");
            }

            return null;
        }

        File imageFile = EmployeeDocumentStorage.documentFile(fName);

        if (imageFile == null) {
            if (Log2.isLevelEnabled(Log.ERROR)) {
                Log2.logVerbose(LOG_TAG + "::checkFile - failed to load full size image" + getArguments().getString("file_nName"));
            }
        }

        return imageFile;
    }

    /**
     * A null imageView falls back to the current view's camera_image. If the fragment has no view
     * yet, the method logs and returns without loading.
     */
    private void loadImage(ImageView imageView) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::loadImage");
        }

        if (imageView == null) {
            if (getView() == null) {
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(LOG_TAG + "::loadImage - refuse loading, fragment doesn't have a view");
                }

                return;
            }

            imageView = (ImageView) getView().findViewById(R.id.camera_image);
        }

        final File imageFile = getImageFile();
        if (imageFile == null) {
            return;
        }

        com.squareup.picasso.RequestCreator requestBuilder = com.squareup.picasso.Picasso.with(PmApplication.getInstance().getApplicationContext())
                .load(imageFile);

        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out of the
        // cache, so reloadImage shows what the file currently holds even when it was replaced
        // under the same name.
        requestBuilder.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE);

        // onError() only logs the failure and onSuccess() does nothing, so a failed load leaves the view as it
        // was.
        requestBuilder.into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onError() {
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(LOG_TAG + "::loadFullSizeImage - failed to load image" + imageFile.getAbsolutePath());
                }
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment; all state travels
     * in the arguments Bundle.
     */
    public DocumentReviewFragment() {
    }

    /**
     * For example, newInstance("p1.jpg", true, 2) stores is_phase_one=false and count=2, so the
     * view shows only the gallery retake button and getPosition returns 2.
     */
    public static DocumentReviewFragment newInstance(final String fileName, final boolean fromGallery, final int index) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::newInstance ; fromGallery: " + fromGallery + " ; position: " + index);
        }

        DocumentReviewFragment frag = new DocumentReviewFragment();

        Bundle args = new Bundle();
        args.putString("file_nName", fileName);
        args.putBoolean("is_phase_one", !fromGallery);
        args.putInt("count", index); // save index in gallery

        frag.setArguments(args);

        return frag;
    }

    /**
     * Returns the index given at creation, or 0 if none was stored, since Bundle.getInt defaults
     * to zero.
     */
    public int getPosition() {
        return getArguments().getInt("count");
    }

    /**
     * The gallery fragment calls this from reloadDetails. Before the view exists or after it is
     * destroyed, it only logs.
     */
    public void reloadImage() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::reloadImage");
        }

        if (getView() != null) {
            loadImage((ImageView) getView().findViewById(R.id.camera_image));
        } else {
            if (Log2.isLevelEnabled(Log.ERROR)) {
                Log2.logVerbose(LOG_TAG + "::reloadImage - getView() == NULL");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::onAttach");
        }

        // The host is cast before super.onAttach, so a host that lacks the interface fails at once
        // with a message naming both types.
        try {
            this.callback = (FragmentLifecycleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentLifecycleListener.class.getSimpleName());
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::onCreateView");
        }

        View root = inflater.inflate(R.layout.document_review_fragment, container, false);

        ImageView imageView = (ImageView) root.findViewById(R.id.camera_image);
        // Shared-element transitions pair views by name, so a caller's addSharedElement name must
        // equal this one for the image to animate in.
        androidx.core.view.ViewCompat.setTransitionName(imageView, "details_view");

        // A fresh capture gets proceed and retake buttons. A page opened from the gallery gets
        // only the gallery retake button.
        if (getArguments().getBoolean("is_phase_one")) {
            root.findViewById(R.id.retake_from_gallery).setVisibility(View.GONE);

            root.findViewById(R.id.action_area).setVisibility(View.VISIBLE);
            root.findViewById(R.id.action_area).findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // The title, positive and negative string ids and the tag reach the host
                        // unchanged; the tag tells it which button was pressed.
                        callback.onFragmentActionSelected(DocumentReviewFragment.this, R.string.proceed, R.string.yes, R.string.no, "one_more_page");
                    }
                }
            });

            root.findViewById(R.id.action_area).findViewById(R.id.retake).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFragmentActionSelected(DocumentReviewFragment.this, R.string.retake, R.string.yes, R.string.no, "retake_page");
                    }
                }
            });
        } else {
            root.findViewById(R.id.action_area).setVisibility(View.GONE);

            root.findViewById(R.id.retake_from_gallery).setVisibility(View.VISIBLE);
            root.findViewById(R.id.retake_from_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFragmentActionSelected(DocumentReviewFragment.this, R.string.retake, R.string.yes, R.string.no, "retake_page_gallery");
                    }
                }
            });
        }

        // Load image
        loadImage(imageView);

        // The load was started with the freshly inflated ImageView because getView() still returns
        // null until this method returns.
        return root;
    }
}
