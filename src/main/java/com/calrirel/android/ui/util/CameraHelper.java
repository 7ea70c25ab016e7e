/*
 * Helpers for the legacy android.hardware.Camera API: finding a camera index by facing, opening
 * it, choosing parameters, and saving a captured JPEG. openCamera logs any failure and returns
 * null instead of throwing. configureParameters sets each option only if the device lists it as
 * supported. writeFile stores the raw bytes first, because readExifMatrix reads the EXIF
 * orientation from the file on disk; rotateAndSave then decodes the image, applies that
 * orientation to the pixels and overwrites the same file as JPEG at quality 70.
 */
package com.calrirel.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;

import com.calrirel.android.logging.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class CameraHelper
{
    public static int findCameraId(final Context context, final int cameraFacing)
    {
        // Below Gingerbread, or on a device without the camera feature, the result is -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            if (context.getPackageManager().hasSystemFeature("android.hardware.camera"))
            {
                int i;
                // Indices are walked from the highest downward, so the highest index with the
                // requested facing wins.
                for (i = Camera.getNumberOfCameras() - 1; i > 0; i--)
                {
                    Camera.CameraInfo ci = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, ci);
    
                    if(ci.facing == cameraFacing)
                        return i;
                }
                // no match: the last index reached by the loop is returned
                return i;
            }
        }
        return -1;
    }


    public static int findBackCamera(final Context context)
    {
        return findCameraId(context, Camera.CameraInfo.CAMERA_FACING_BACK);
    }
    

    /**
     * Callers must check for null, since any exception from Camera.open is logged and swallowed.
     */
    public static Camera openCamera(final int cameraId)
    {
        Camera camera = null;
        try
        {
            camera = Camera.open(cameraId);
        }
        catch (Exception e)
        {
            Log2.logErrorWithCause("openCamera", e);
        }
        return camera;
    }


    public static void configureParameters(final Camera camera)
    {
        Camera.Parameters cameraParams = camera.getParameters();
        
        List<String> sceneModes = cameraParams.getSupportedSceneModes();
        // Every supported-list getter may return null, so each option is set only when its list
        // exists and contains the wanted value.
        if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
            cameraParams.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        
        List<String> flashModes = cameraParams.getSupportedFlashModes();
        // Automatic flash is preferred; a forced-on flash is used only when automatic flash is not
        // offered.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        else if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        
        List<String> whiteBalances = cameraParams.getSupportedWhiteBalance();
        if (whiteBalances != null && whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
            cameraParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        
        List<Integer> pictureFormats = cameraParams.getSupportedPictureFormats();
        if (pictureFormats != null && pictureFormats.contains(ImageFormat.JPEG))
            cameraParams.setPictureFormat(ImageFormat.JPEG);

        List<String> focusModes = cameraParams.getSupportedFocusModes();
        // When continuous-picture focus is listed but the SDK is below Ice Cream Sandwich, the
        // focus mode is left as it is and macro or auto focus are not tried.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        
        // Capture runs at maximum JPEG quality; writeFile later re-encodes the file at quality 70.
        cameraParams.setJpegQuality(100);
        
        camera.setParameters(cameraParams);
    }

    private static Matrix readExifMatrix(final File imageFile) throws IOException
    {
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        // When the tag is absent, this default matches no case below, so the identity matrix is
        // returned and the image is left unchanged.
        int orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            -360
        );

        Matrix matrix = new Matrix();
        switch (orientation)
        {
        case ExifInterface.ORIENTATION_NORMAL:
            break;
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            matrix.setScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            matrix.setRotate(180);
            break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            matrix.setScale(1, -1);
            break;
        // Transpose is built as a 90-degree rotation followed by a horizontal mirror; transverse
        // below uses 270 degrees with the same mirror.
        case ExifInterface.ORIENTATION_TRANSPOSE:
            matrix.setRotate(90);
            matrix.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            matrix.setRotate(90);
            break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
            matrix.setRotate(270);
            matrix.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            matrix.setRotate(270);
            break;
        }
        return matrix;
    }

    private static void rotateAndSave(final File imageFile, final int quality) throws IOException
    {
        // rotate the image according to information in exif
        final Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        final Matrix matrix = readExifMatrix(imageFile);
        // Filtering is on, so rotated pixels are interpolated; the new bitmap has the orientation
        // built into its pixels.
        final Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
        try
        {
            // write the rotated bitmap back to the file
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try
            {
                // Compression overwrites the original file in place with the rotated image.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                rotatedBitmap.recycle();
            }
            finally
            {
                outputStream.close();
            }
        }
        finally
        {
            // The decoded source bitmap is recycled even when opening or writing the output file
            // throws.
            imageBitmap.recycle();
        }
    }

    public static void writeFile(final File imageFile, final byte[] imageData) throws IOException
    {
        FileOutputStream outputStream = new FileOutputStream(imageFile);
        try
        {
            outputStream.write(imageData);
        }
        finally
        {
            outputStream.close();
        }

        // The file is written twice: first the raw bytes, so EXIF can be read from disk, then the
        // rotated re-encoding.
        rotateAndSave(imageFile, 70);
    }
}
