package com.calrirel.android.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the camera preview in a rectangle that keeps the preview's aspect ratio, with the shutter
 * overlay laid over the same rectangle. Preview and picture sizes are chosen to match letter-paper
 * proportions.
 */
public class CameraPreviewView extends ViewGroup implements SurfaceHolder.Callback {

    public interface ShutterClickListener {
        void onShutterClick();
    }

    /**
     * Used only in focus-capable modes: the picture is taken once autofocus reports back.
     */
    private static class AutoFocusThenShoot implements AutoFocusCallback {
        private final PictureCallback pictureCallback;
        private final ShutterCallback shutterCallback;

        public AutoFocusThenShoot(ShutterCallback shutter, PictureCallback picture) {
            shutterCallback = shutter;
            pictureCallback = picture;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // success is ignored, so a failed focus still takes the picture and the progress
            // dialog is still dismissed by the picture callback.
            camera.takePicture(shutterCallback, null, pictureCallback);
        }
    }

    /**
     * A shutter callback that does nothing; it is passed to takePicture only on the autofocus
     * path.
     */
    private static class SilentShutter implements ShutterCallback {
        @Override
        public void onShutter() {
        }
    }

    /**
     * A set of preview and picture sizes whose aspect ratios each lay within 3% of the group's
     * running average when added.
     */
    private static class SizeGroup {
        private int count;
        private double averageAspect;
        private final List<SizeCandidate> previewSizes = new ArrayList<>();
        private final List<SizeCandidate> largePictureSizes = new ArrayList<>();
        private final List<SizeCandidate> smallPictureSizes = new ArrayList<>();

        /**
         * Returns false and leaves the group unchanged when the candidate is more than 3% off the
         * average. Example: with an average of 1.333, a candidate of 1.375 is off by 0.042 / 1.333
         * ≈ 3.1% and is rejected, while 1.35 (≈ 1.3%) is accepted.
         */
        private boolean tryAdd(SizeCandidate candidate) {
            if (isEmptyGroup()) {
                averageAspect = candidate.aspectRatio;
                addSize(candidate);
                return true;
            }
            double aspectDelta = Math.abs(candidate.aspectRatio - averageAspect);
            if (aspectDelta / averageAspect <= 0.03) {
                // Running mean over all members. Example: an average of 1.333 over 3 sizes plus
                // 1.35 gives (1.333 * 3 + 1.35) / 4 ≈ 1.337. Because the average drifts, members
                // can end up more than 3% apart from each other.
                averageAspect = (averageAspect * count + candidate.aspectRatio) / (count + 1);
                addSize(candidate);
                return true;
            }
            return false;
        }

        private void addSize(SizeCandidate candidate) {
            count++;
            if (candidate.isPreview) {
                //+ Preview sizes of this group.
                previewSizes.add(candidate);
            } else if (candidate.dpi >= 100d) {
                //+ Picture sizes with a resolution of at least 100 dpi.
                largePictureSizes.add(candidate);
            } else {
                //+ If the photo has a resolution below 100 dpi, this size becomes a candidate for
                //+ backup purposes.
                smallPictureSizes.add(candidate);
            }
        }

        private boolean isEmptyGroup() {
            return count == 0;
        }

        /**
         * A group is usable only with at least one preview size and at least one picture size of
         * either class.
         */
        private boolean isComplete() {
            return !(previewSizes.isEmpty()) &&
                    !(largePictureSizes.isEmpty() && smallPictureSizes.isEmpty());
        }

        /**
         * After sorting, index 0 of each list is the pick: the highest-dpi preview, the large
         * picture closest to 200 dpi, and the highest-dpi small picture.
         */
        private void sortAll() {
            Collections.sort(previewSizes, new ReverseDpiComparator());
            Collections.sort(largePictureSizes, new DeviationComparator());
            Collections.sort(smallPictureSizes, new ReverseDpiComparator());
        }

        private static class ReverseDpiComparator implements Comparator<SizeCandidate> {
            @Override
            public int compare(SizeCandidate a, SizeCandidate b) {
                return -a.compareDpi(b);
            }
        }

        private static class DeviationComparator implements Comparator<SizeCandidate> {
            @Override
            public int compare(SizeCandidate a, SizeCandidate b) {
                return a.compareDeviation(b);
            }
        }
    }

    /**
     * Scores a camera size as if it were printed on a letter sheet (8.5 x 11 inches).
     */
    private static final class SizeCandidate {
        private final Camera.Size size;
        private final boolean isPreview;
        private final double aspectRatio;
        private final double dpi;
        private final double dpiDeviation;

        private int compareAspectRatio(SizeCandidate other) {
            if (aspectRatio < other.aspectRatio) {
                return -1;
            }
            return aspectRatio > other.aspectRatio ? 1 : 0;
        }

        private int compareDpi(SizeCandidate other) {
            if (dpi < other.dpi) {
                return -1;
            }
            return dpi > other.dpi ? 1 : 0;
        }

        private int compareDeviation(SizeCandidate other) {
            if (dpiDeviation < other.dpiDeviation) {
                return -1;
            }
            return dpiDeviation > other.dpiDeviation ? 1 : 0;
        }

        private SizeCandidate(Camera.Size cameraSize, boolean preview) {
            size = cameraSize;
            isPreview = preview;
            int pixelWidth = cameraSize.width;
            int pixelHeight = cameraSize.height;
            aspectRatio = (pixelWidth / (double) pixelHeight);
            double widthDpi;
            double lengthDpi;
            // The shorter side maps to the 8.5-inch edge and the longer side to the 11-inch edge,
            // and dpi is the smaller of the two. Example: 1920 x 1080 gives 1080 / 8.5 ≈ 127 and
            // 1920 / 11 ≈ 175, so dpi ≈ 127.
            if (pixelWidth < pixelHeight) {
                widthDpi = pixelWidth / 8.5;
                lengthDpi = pixelHeight / 11d;
            } else {
                widthDpi = pixelHeight / 8.5;
                lengthDpi = pixelWidth / 11d;
            }
            dpi = Math.min(widthDpi, lengthDpi);
            // Distance from 200 dpi, with overshoot counted double. Example: 250 dpi scores 100
            // and 150 dpi scores 50.
            dpiDeviation = dpi > 200d ? (dpi - 200d) * 2d : 200d - dpi;
        }
    }

    /**
     * Rebuilt for each attached camera. While it is null, no sizes are chosen and onMeasure fills
     * the whole area.
     */
    private PreviewSizeChooser sizeChooser;
    private final SurfaceView surfaceView;
    private final SurfaceHolder surfaceHolder;
    private final RelativeLayout overlayLayout;
    private final RelativeLayout photoCounterLayout;
    private final TextView photoCountText;

    private ShutterClickListener shutterListener;
    private ProgressDialog progressDialog;

    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private Camera camera;
    private int cameraOrientation;
    private Rect previewRect;
    private int cameraFacing;
    private final Context context;


    @SuppressLint("InflateParams")
    public CameraPreviewView(Context context) {
        super(context);
        this.context = context;

        setBackgroundColor(Color.BLACK);

        // Set up the preview surface
        surfaceView = new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        LayoutInflater inflater = LayoutInflater.from(context);
        overlayLayout = (RelativeLayout) inflater.inflate(R.layout.camera_overlay_layout, null);

        ImageButton button = (ImageButton) overlayLayout.findViewById(R.id.camera_shutter_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shutterListener != null) {
                    shutterListener.onShutterClick();
                }
            }
        });

        photoCounterLayout = (RelativeLayout) overlayLayout.findViewById(R.id.photo_counter);
        photoCountText = (TextView) overlayLayout.findViewById(R.id.photo_counter_count);

        addView(surfaceView);
        addView(overlayLayout);
    }

    //+ Adjust the size of the preview maximally to the available space without distorting the
    //+ aspect ratio.
    private Rect computeLayoutRect(int width, int height) {
        int previewHeight;
        int previewWidth;
        if (previewSize == null) {
            // If we have no preview, grow to fill the whole area.
            previewWidth = width;
            previewHeight = height;
        } else {
            int rotation = getDisplayRotation();
            // Camera sizes are given in the camera's mount orientation. When the display is 90
            // degrees off the mount, width and height are swapped so the ratio matches the screen.
            if (matchesOrientation(rotation)) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            } else {
                previewWidth = previewSize.height;
                previewHeight = previewSize.width;
            }
        }

        // Cross-multiplying compares the two ratios without division. Example: a 1080 x 1920 view
        // with a 1080 x 1440 preview gives 1,555,200 vs 2,073,600. The height shrinks to 1440,
        // leaving 240 px above and below.
        final int scaledPreviewWidth = width * previewHeight;
        final int scaledPreviewHeight = height * previewWidth;
        int left = 0;
        int right = width;
        int top = 0;
        int bottom = height;
        if (scaledPreviewWidth > scaledPreviewHeight) {
            // There's too much horizontal space, so shrink the horizontal
            // dimension.
            final int adjustedWidth = scaledPreviewHeight / previewHeight;
            left = (width - adjustedWidth) / 2;
            right = (width + adjustedWidth) / 2;
        } else {
            // There's too much vertical space, so shrink the vertical
            // dimension.
            final int adjustedHeight = scaledPreviewWidth / previewWidth;
            top = (height - adjustedHeight) / 2;
            bottom = (height + adjustedHeight) / 2;
        }
        return new Rect(left, top, right, bottom);
    }

    private boolean matchesOrientation(int rotationDegree) {
        // True when the camera mount and the display rotation differ by 0 or 180 degrees.
        return cameraOrientation % 180 == rotationDegree % 180;
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation;
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    // Lays out the preview surface and the overlay in the computed preview rectangle.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // previewRect is set in onMeasure, which runs before layout. The child check skips layout
        // after release() has removed the views.
        if (getChildCount() > 0) {
            surfaceView.layout(
                    previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
            overlayLayout.layout(
                    previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // choose() only selects once per chooser, so later measures reuse the first result.
        if (sizeChooser != null) {
            sizeChooser.choose(width, height);
            previewSize = sizeChooser.selectedPreview;
            pictureSize = sizeChooser.selectedPicture;
        }
        previewRect = computeLayoutRect(width, height);
        final int sizeListLayoutWidth =
                MeasureSpec.makeMeasureSpec(previewRect.width(), MeasureSpec.EXACTLY);
        final int sizeListLayoutHeight =
                MeasureSpec.makeMeasureSpec(previewRect.height(), MeasureSpec.EXACTLY);
        overlayLayout.measure(sizeListLayoutWidth, sizeListLayoutHeight);
        setMeasuredDimension(width, height);
    }
    
    // Shows a progress indicator.
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        } else {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                // Requires context to be an Activity.
                Log2.logTrace(((Activity) context).getClass()
                        .getSimpleName() + "::startActionProgressIndicator " + "already up!");
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //+ Stop the preview, detach the camera and remove the child views.
    public void release() {
        // Stops the preview and drops the reference; Camera.release() is not called here.
        if (camera != null) {
            camera.stopPreview();
            camera = null;
        }
        removeAllViews();
    }

    //+ Attach the given camera to this preview. Subsequent calls to takePicture() will capture
    //+ images from this camera.
    public void attachCamera(Camera camera, int cameraId) {
        // Restores the children removed by release().
        if (getChildCount() == 0) {
            addView(surfaceView);
            addView(overlayLayout);
        }

        this.camera = camera;
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        cameraOrientation = cameraInfo.orientation;
        cameraFacing = cameraInfo.facing;
        final Camera.Parameters cameraParameters = this.camera.getParameters();
        // Supported sizes differ per camera, so the chooser is rebuilt. The parameters are written
        // back unchanged; the sizes are applied in surfaceChanged.
        sizeChooser = new PreviewSizeChooser(cameraParameters);
        this.camera.setParameters(cameraParameters);
        // Makes onMeasure run the new chooser.
        requestLayout();
    }

    // Take a picture.
    public void takePicture(final PictureCallback callback) {
        // Requires attachCamera to have been called first.
        final Camera.Parameters cameraParameters = camera.getParameters();

        // Make our best guess at the rotation necessary to conform to the user's display 
        // orientation, and then set that on the camera itself.

        int rotation = getDisplayRotation();
        if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            // Compensate for the fact that preview is rotated on back camera.
            rotation = (cameraOrientation - rotation + 360) % 360;
        } else {
            // Compensate for the fact that preview is rotated on front camera, 
            // and the preview on the front camera is mirrored.
            rotation = (cameraOrientation + rotation) % 360;
        }
        cameraParameters.setRotation(rotation);

        // Dismisses the progress dialog before passing the image data to the caller.
        PictureCallback rotationTransferringProxy = new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                hideProgress();
                callback.onPictureTaken(data, camera);
            }
        };

        // A shutter callback that does nothing.
        final ShutterCallback silentShutter = new SilentShutter();

        // The dialog is not cancelable and is hidden only from the picture callback.
        showProgress();

        boolean focussing = false;
        String focusMode = cameraParameters.getFocusMode();
        // Only these three modes autofocus first; any other focus mode shoots immediately.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode) ||
                Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode) || 
                Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
            focussing = true;
        }

        // Update the configuration of the camera to reflect the new rotation.
        camera.setParameters(cameraParameters);

        // The rotation must be set on the camera before capture starts so the captured image
        // carries it.
        if (focussing) {
            // Focus first, then click the shutter once focusing has finished.
            camera.autoFocus(new AutoFocusThenShoot(silentShutter, rotationTransferringProxy));
        } else {
            // If we are not using some focus-capable mode, go ahead and click the shutter.
            camera.takePicture(null, null, rotationTransferringProxy);
        }
    }

    // Set the listener for the shutter-click event for this preview.
    public void setOnShutterClickListener(ShutterClickListener shutterListener) {
        this.shutterListener = shutterListener;
    }

    // Sets the current photo count display.
    @SuppressLint("SetTextI18n")
    public void setPhotoCount(int count) {
        // A positive count shows count + 1 (for example, 2 displays 3); zero or a negative count
        // hides the counter.
        if (count > 0) {
            photoCounterLayout.setVisibility(VISIBLE);
            photoCountText.setText(Integer.toString(count + 1));
        } else {
            photoCounterLayout.setVisibility(GONE);
        }
    }
    
    // SurfaceHolder.CallbackMethods
    // =============================

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Does nothing while no camera is attached.
            if (camera != null) {
                // Only bother if we already have a camera...
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException exception) {
            Log2.logErrorWithCause("IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Requires an attached camera. The preview is stopped before its size changes.
        camera.stopPreview();
        Camera.Parameters cameraParameters = camera.getParameters();
        // Now that the size is known, set up the camera parameters and begin the preview.
        int rotation = getDisplayRotation();

        if (sizeChooser != null) {
            // Sizes are chosen in the camera's orientation, so the surface's width and height are
            // swapped when the display is 90 degrees off the mount.
            if (matchesOrientation(rotation)) {
                sizeChooser.choose(width, height);
            } else {
                sizeChooser.choose(height, width);
            }
            previewSize = sizeChooser.selectedPreview;
            pictureSize = sizeChooser.selectedPicture;
        }

        // Uses whatever the chooser last selected; no size is applied without a selection.
        if (previewSize != null && pictureSize != null) {
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        // Rotate the preview display to match the user's display orientation.

        if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            //+ Compensate for the fact that preview is rotated on back camera.
            rotation = (cameraOrientation - rotation + 360) % 360;
        } else {
            //+ Compensate for the fact that preview is rotated on front camera, and the preview on
            //+ the front camera is mirrored.
            rotation = (cameraOrientation + rotation) % 360;
            // The front preview is mirrored, so the summed angle is negated. Example: a mount of
            // 270 with the display at 0 gives 270, then (360 - 270) % 360 = 90.
            rotation = (360 - rotation) % 360;
        }
        camera.setDisplayOrientation(rotation);

        // Lets onMeasure recompute the preview rectangle for the new preview size.
        requestLayout();
        camera.setParameters(cameraParameters);
        camera.startPreview();
    }

    /**
     * Groups the camera's supported sizes by aspect ratio once. choose() then picks one group and
     * its best preview and picture sizes.
     */
    private final class PreviewSizeChooser {
        private final List<SizeGroup> groups;
        private Camera.Size selectedPreview;
        private Camera.Size selectedPicture;

        private PreviewSizeChooser(Camera.Parameters parameters) {
            List<SizeCandidate> candidates = new ArrayList<>();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                candidates.add(new SizeCandidate(size, true));
            }
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                candidates.add(new SizeCandidate(size, false));
            }
            // Sorting by ratio lets a single pass group neighbours. A group closes at the first
            // candidate more than 3% off its average.
            Collections.sort(candidates, new Comparator<SizeCandidate>() {
                @Override
                public int compare(SizeCandidate a, SizeCandidate b) {
                    return a.compareAspectRatio(b);
                }
            });

            groups = new ArrayList<>();
            SizeGroup currentGroup = null;
            for (SizeCandidate candidate : candidates) {
                //+ Group them using the following algorithm: If the current size differs from the
                //+ average aspect ratio of the present group by no more than 3 percent, add it
                //+ to this group. Otherwise, close this group and start a new one with this size.
                //+ Keep track of the group's actual ratio.
                //+ Note that this relies on a first sort on aspect ratio.
                if (currentGroup == null || !currentGroup.tryAdd(candidate)) {
                    // Incomplete groups are dropped.
                    addGroupIfValid(currentGroup);
                    currentGroup = new SizeGroup();
                    // tryAdd on an empty group always succeeds.
                    currentGroup.tryAdd(candidate);
                }
            }
            addGroupIfValid(currentGroup);
        }

        private void addGroupIfValid(SizeGroup group) {
            if (group != null && group.isComplete()) {
                group.sortAll();
                groups.add(group);
            }
        }

        private void choose(int width, int height) {
            // Once a picture size is found, later calls keep the first choice whatever their
            // dimensions. If no group qualifies, the search repeats on every call.
            if (selectedPicture == null) {
                //+ Letter-paper aspect ratio (11 x 8.5) in the orientation of the view.
                final double targetAspect;
                if (width > height) {
                    targetAspect = 11d / 8.5d;
                } else {
                    targetAspect = 8.5d / 11d;
                }

                //+ The same aspect ratio in an orientation corresponding to the sizes in our list.
                final double deviance =
                        matchesOrientation(getDisplayRotation()) ? targetAspect : 1d / targetAspect;
                double spread;
                double maxSpread = Double.MAX_VALUE;
                SizeGroup desiredGroup = null;
                //+ In pass 1, find the group with the best aspect ratio match among the groups that
                //+ have large picture sizes.
                for (SizeGroup group : groups) {
                    if (!group.largePictureSizes.isEmpty()) {
                        // Relative spread. Example: a target of 1.294 against a 1.333 group gives
                        // 0.039 / 1.333 ≈ 2.9%.
                        spread = Math.abs(deviance - group.averageAspect) / group.averageAspect;
                        // On a tie the earlier group, the one with the lower ratio, is kept.
                        if (desiredGroup == null || spread < maxSpread) {
                            maxSpread = spread;
                            desiredGroup = group;
                        }
                    }
                }
                // Small picture sizes are used only when no group has any large size.
                if (desiredGroup == null) {
                    //+ In pass 2, find the group with the best aspect ratio match among the groups
                    //+ that have small picture sizes.
                    for (SizeGroup group : groups) {
                        if (!group.smallPictureSizes.isEmpty()) {
                            spread = Math.abs(deviance - group.averageAspect) / group.averageAspect;
                            if (desiredGroup == null || spread < maxSpread) {
                                maxSpread = spread;
                                desiredGroup = group;
                            }
                        }
                    }
                    //+ Select the matching group's preview size of maximal dpi, and its small picture
                    //+ size of maximal dpi.
                    if (desiredGroup != null) {
                        selectedPreview = desiredGroup.previewSizes.get(0).size;
                        selectedPicture = desiredGroup.smallPictureSizes.get(0).size;
                    } else {
                        // Both selections stay null.
                        Log2.logVerbose("Camera does not have any supported picture sizes");
                    }
                } else {
                    //+ Select the matching group's preview size of maximal dpi, and its large picture
                    //+ size of minimal deviance.  
                    selectedPreview = desiredGroup.previewSizes.get(0).size;
                    selectedPicture = desiredGroup.largePictureSizes.get(0).size;
                }
            }
        }
    }
}
