/*
 * Keeps employee document images as JPEG files in an "employee_document" folder under the app's
 * internal files directory, named image00.jpeg, image01.jpeg and so on. saveImage checks free
 * space before writing and reports the outcome as a SaveResult. listDocuments and deleteDocuments
 * find the files by a name pattern. confirmSaveOnLowStorage asks the user before going on when
 * free space is at or below a tenth of the volume. All space figures come from StatFs on the
 * internal files directory.
 */
package com.calrirel.android.logging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.StatFs;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.LoadingListener;
import com.calrirel.android.ui.util.AlertDialogBuilder;
import com.calrirel.android.ui.util.CameraHelper;
import com.calrirel.android.ui.util.ViewUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmployeeDocumentStorage {

	/**
	 * Accepts any digit count, so image7.jpeg and image123.jpeg match as well as the padded names.
	 */
	private static final Pattern IMAGE_NAME_PATTERN = Pattern
			.compile("^image\\d+\\.jpeg$");

	private static boolean hasEnoughSpace(final long fileSize) {
		final long availableSpace = availableBytes();
		// Strict comparison, so data exactly as large as the free space is refused.
		return fileSize < availableSpace;
	}

	public static void confirmSaveOnLowStorage(final Context context,
			final LoadingListener listener, final boolean showSpinner) {
		// With showSpinner true no dialog appears whatever the storage, and the listener gets
		// setRefreshing(true) straight away.
		if (!showSpinner && isLowStorage()) {
			Activity dialogActivity = context instanceof Activity ? (Activity) context
					: null;
			// Orientation is locked only for an Activity context while the dialog is up; each
			// button unlocks it.
			if (dialogActivity != null) {
				ViewUtils.setOrientationFromRotation(dialogActivity);
			}
			final Activity activity = dialogActivity;
			AlertDialogBuilder alert = new AlertDialogBuilder(context);
			alert.setWidthFromResource(R.dimen.low_storage_warning_width);
			alert.setTitleIconResource(R.drawable.warning_error_sign);
			alert.setTitleResource(R.string.low_storage_warning_dialog_title);
			alert.setMessageResource(R.string.low_storage_warning_dialog_message);
			alert.setPositiveButton(R.string.proceed,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (activity != null) {
								ViewUtils.setUnspecifiedOrientation(activity);
							}
							// Proceeding starts the refresh, while cancelling ends it through
							// onRefreshComplete.
							listener.setRefreshing(true);
						}
					});
			alert.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (activity != null) {
								ViewUtils.setUnspecifiedOrientation(activity);
							}
							listener.onRefreshComplete();
						}
					});
			// The dialog cannot be dismissed without a button, so the listener always gets one of
			// the two callbacks.
			alert.setCancelable(false);
			alert.create().show();
		} else {
			listener.setRefreshing(showSpinner);
		}
	}

	public static void deleteDocuments() {
		final File[] toClear = listMatching("employee_document",
				IMAGE_NAME_PATTERN);
		for (File clear : toClear) {
			clear.delete();
		}
	}

	private static File internalFilesDir() {
		return PmApplication.getInstance().getFilesDir();
	}

	public static File documentFile(String fileName) {
		final File pictures = ensureDirectory("employee_document");
		return new File(pictures, fileName);
	}

	public static File[] listDocuments() {
		final File[] backingValues = listMatching(
				"employee_document", IMAGE_NAME_PATTERN);
		// Plain string order; zero padding keeps indices 0 to 99 in numeric order, so image02
		// sorts before image10.
		Arrays.sort(backingValues, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		return backingValues;
	}

	private static File ensureDirectory(String typeOfImages) {
		final File internalFilesDir = internalFilesDir();
		final File result = new File(internalFilesDir, typeOfImages);
		if (!result.exists()) {
			result.mkdirs();
		}
		return result;
	}

	private static File imageFile(int index) {
		// Index 5 gives image05.jpeg and 123 gives image123.jpeg.
		return documentFile(String.format("image%02d.jpeg", index));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long availableBytes() {
		final StatFs stats = new StatFs(internalFilesDir().getAbsolutePath());
		// getAvailableBytes exists only from API 18; before that the block count is cast to long
		// before multiplying so the product does not overflow int.
		if (Build.VERSION.SDK_INT < 18) {
			return (long) stats.getAvailableBlocks() * stats.getBlockSize();
		} else {
			return stats.getAvailableBytes();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long totalBytes() {
		final StatFs stats = new StatFs(internalFilesDir().getAbsolutePath());
		if (Build.VERSION.SDK_INT < 18) {
			return (long) stats.getBlockCount() * stats.getBlockSize();
		} else {
			return stats.getTotalBytes();
		}
	}

	private static boolean isLowStorage() {
		// For example, a 32 GB volume counts as low at 3.2 GB free or less.
		return availableBytes() <= totalBytes() / 10;
	}

	private static File[] listMatching(String typeOfImages,
			final Pattern pattern) {
		final File toListImages = ensureDirectory(typeOfImages);
		// ensureDirectory has already tried mkdirs, so this is reached only when creating the
		// folder failed.
		if (!toListImages.exists()) {
			return new File[0];
		}
		// One Matcher is reset for each name instead of building a new one per file.
		final Matcher matcher = pattern.matcher("");
		return toListImages.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				matcher.reset(filename);
				return matcher.matches();
			}
		});
	}

	public static SaveResult saveImage(final int index,
			final byte[] jpegAsBytes) {
		final File file = imageFile(index);
		return saveBytes(jpegAsBytes, file);
	}

	private static SaveResult saveBytes(final byte[] data, File file) {
		// Free space is checked against the whole byte array before anything is written.
		if (!hasEnoughSpace(data.length)) {
			return new SaveResult(SaveResult.SaveStatus.NOT_ENOUGH_INTERNAL_STORAGE_SPACE,
					file.getName());
		}
		try {
			CameraHelper.writeFile(file, data);
			return new SaveResult(SaveResult.SaveStatus.OK, file.getName());
		} catch (IOException e) {
			// A failed write is logged and then reported with the same status as a space shortage.
			if (Log2.isErrorEnabled()) {
				Log2.logErrorWithCause("Exception saving to temp file", e);
			}
			return new SaveResult(SaveResult.SaveStatus.NOT_ENOUGH_INTERNAL_STORAGE_SPACE,
					file.getName());
		}
	}
}
