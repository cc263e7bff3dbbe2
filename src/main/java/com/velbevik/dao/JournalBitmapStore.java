/*
 * Static helpers for journal images. loadScaledBitmap turns a stored name into a file path through
 * AppPaths and decodes the file twice: once for its size only, then for real at a power-of-two
 * sample size. saveBitmap creates the target file when it is missing and streams the bitmap into
 * it. Both catch every Throwable, log it without rethrowing and report failure through their
 * return value, null or false, so callers never see an exception.
 */
package com.velbevik.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velbevik.action.AppPaths;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads journal pictures at reduced size and saves bitmaps as JPEG.
 */
@Deprecated
public final class JournalBitmapStore {

	/**
	 * Reads only the bounds first, then picks inSampleSize from the larger side against 200.
	 * Returns null for a blank path or on error.
	 */
	public static Bitmap loadScaledBitmap(final String path,
			final Context context) {

		if (CommonUtils.isBlank(path)) {
			return null;
		}
		try {
			String fullPath = AppPaths.getInstance(context).getJournalPicPath(
					path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
			// outHeight in the options.
			BitmapFactory.decodeFile(fullPath, options);
			int scale = 1;

			int width = options.outWidth;
			int height = options.outHeight;
			int size = 200;
			// Example: a 250-pixel side gives log(0.8) / log(0.5) = 0.32, which rounds up to 1
			// halving and a sample size of 2, so the decoded side is 125.
			if (height > size || width > size) {
				// This gives the number of halvings needed to get down to 200. For example, 1000
				// px gives ceil(log2(5)) = 3.
				scale = (int) Math.ceil(Math.log(size
						/ (double) Math.max(height, width))
						/ Math.log(0.5));
				// Raise 2 to that count, so 3 halvings give a sample size of 8.
				scale = (int) Math.pow(2, scale);
			}
			// Using a fresh Options object means nothing set for the bounds pass carries into the
			// real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			// Gives each call its own 16 KB buffer for the decoder to work in.
			options.inTempStorage = new byte[16384];
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inDither = true;
			return BitmapFactory.decodeFile(fullPath, options);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}

	/**
	 * Writes at JPEG quality 100. A failure on close also reports false.
	 */
	public final static boolean saveBitmap(final Bitmap bitmap,
			final File outFile) {
		// With a null bitmap, no file is touched and the result is false.
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		boolean saved = false;
		try {

			if (!outFile.exists()) {
				CommonUtils.createFileIfMissing(outFile);
			}
			// The stream opened here truncates any existing content, so an old file is fully
			// replaced.
			out = new FileOutputStream(outFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// saved records only that no exception was thrown up to this point.
			saved = true;

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Throwable e) {
				AppUtils.logThrowable(e, false);
				saved = false;
			}
		}
		return saved;
	}
}
