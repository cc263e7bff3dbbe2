/*
 * Reads and writes JPEG image files in the app's pictures directory, and every path is built by
 * resolvePath from a bare file name. Decoding goes through BitmapFactory with a bounds-only pass
 * first, so decodeScaled can shrink an image toward a requested size and decodeThumbnail toward a
 * roughly 70px preview. saveFromUri decodes a content URI at half size and hands the bitmap to
 * saveBitmap, which writes it and can record the Picture through a TripDao. Full images and
 * thumbnails pair up by their local_ and thb_ prefixes, which deleteThumbnailPair uses to remove
 * both.
 */
package com.velbevik.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velbevik.action.AppPaths;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class BitmapStore {
    /**
     * Returns null when decoding fails, because every Throwable is caught and logged. When either
     * requested dimension is zero or negative, sample stays 1 and the image decodes at full size.
     */
    public static Bitmap decodeScaled(String imageFileName, int width, int height, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass reads the size; a power-of-two sample size then keeps the decoded
            // image at or above the requested size.
            String path = resolvePath(imageFileName, context);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Example: a 4000x3000 file requested at 900x700 doubles sample to 2 (2000x1500) and
            // then 4 (1000x750). It stops because 8 would give 500x375, below the request.
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable th) {
            AppUtils.logThrowable(th, false);
            return null;
        }
    }

    /**
     * Joins the AppPaths pictures directory and the name with a slash. Every other method here
     * finds its file through this, so the storage location is decided in one place.
     */
    public static String resolvePath(String imageFileName, Context context) {
        return AppPaths.getInstance(context).getPicturesDir() + "/" + imageFileName;
    }

    /**
     * Delegates to decodeThumbnail, so callers get the roughly 70px preview rather than the full
     * image.
     */
    public static Bitmap loadScaledBitmap(String imageFileName, Context context) {
        return decodeThumbnail(imageFileName, context);
    }

    private static Bitmap decodeThumbnail(String imageFileName, Context context) {
        try {
            String path = resolvePath(imageFileName, context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Images whose longer side is 70px or less keep sample 1. Example: for 1000x600,
            // log(70/1000)/log(0.5) is about 3.84, ceil gives 4 and the sample is 16, giving about
            // 62x37. Rounding up keeps the longer side at or below about 70.
            int i = 1;
            if (options.outHeight > 70 || options.outWidth > 70) {
                // Power-of-two sample size that brings the longer side down to about 70px
                i = 1 << (int) Math.ceil(Math.log(70.0d / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d));
            }
            // A fresh Options object is used, so the inJustDecodeBounds flag from the first pass
            // does not carry into this real decode.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = i;
            return BitmapFactory.decodeFile(path, decodeOptions);
        } catch (Throwable th) {
            AppUtils.logThrowable(th, false);
            return null;
        }
    }

    public static boolean saveFromUri(Uri imageUri, Picture pictureComplete, Context context, boolean shouldCreateThumbnail, TripDao database, boolean isForShare) {
        try {
            // The URI is opened twice because the bounds-only pass consumes the first stream.
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            if (inputStream == null) {
                return false;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, opts);
            opts.inTempStorage = new byte[16384];
            // A sample size of 2 halves each side, so 4000x3000 decodes to 2000x1500. If decoding
            // yields null, compress in saveBitmap throws, and that call ends in false.
            opts.inSampleSize = 2;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inJustDecodeBounds = false;
            opts.inDither = true;
            inputStream.close();
            InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, opts);
            TravelGuideUtils.runGarbageCollection();
            if (imageStream != null) {
                imageStream.close();
            }
            TravelGuideUtils.runGarbageCollection();
            return saveBitmap(pictureComplete, bitmap, shouldCreateThumbnail, database, isForShare, context);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
    }

    /**
     * Rejects a null picture or an empty file name before touching disk. Otherwise it writes a
     * JPEG at quality 50 under picture.imageFileName, replacing any file with that name. Any
     * exception is logged and gives false.
     */
    public static boolean saveBitmap(Picture picture, Bitmap bitmapassets, boolean shouldSaveThumbnail, TripDao tripDataCallbackIntent, boolean isForShare, Context context) {
        if (picture == null || picture.imageFileName == null || picture.imageFileName.length() <= 0) {
            return false;
        }
        try {
            File file = new File(resolvePath(picture.imageFileName, context));
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            bitmapassets.compress(Bitmap.CompressFormat.JPEG, 50, fileoutputstream);
            fileoutputstream.close();
            TravelGuideUtils.runGarbageCollection();
            // When shouldSaveThumbnail is true, the caller's bitmap is recycled here and must not
            // be drawn or reused afterwards.
            if (shouldSaveThumbnail) {
                bitmapassets.recycle();
            }
            // With a null DAO only the file is written and no Picture record is saved.
            if (tripDataCallbackIntent != null) {
                Picture.save(picture, isForShare, tripDataCallbackIntent);
            }
            fileoutputstream.close();
            return true;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;
        } finally {
            TravelGuideUtils.runGarbageCollection();
        }
    }

    /**
     * Blank names give false without building a path. Errors while checking are logged and also
     * give false.
     */
    public static boolean fileExists(String imageFileName, Context context) {
        try {
            if (CommonUtils.isBlank(imageFileName)) {
                return false;
            }
            return new File(resolvePath(imageFileName, context)).exists();
        } catch (Throwable th) {
            AppUtils.logThrowable(th, false);
            return false;
        }
    }

    /**
     * Deletes the named file and its counterpart. "thb_a.jpg" also removes "local_a.jpg", and
     * "local_a.jpg" also removes "thb_a.jpg"; replace swaps every occurrence of the prefix. A name
     * with neither prefix is deleted, then passed again unchanged, which finds no file. The result
     * is false on every path, even after successful deletes.
     */
    public static boolean deleteThumbnailPair(String imageFileName, Context context) {
        if (imageFileName == null || imageFileName.trim().isEmpty()) {
            return false;
        }
        try {
            deleteFile(imageFileName, context);
            if (imageFileName.startsWith("thb_")) {
                deleteFile(imageFileName.replace("thb_", "local_"), context);
                return false;
            }
            deleteFile(imageFileName.replace("local_", "thb_"), context);
            return false;
        } catch (Throwable error) {
            AppUtils.logThrowable(error, false);
            return false;
        }
    }

    /**
     * True when the file is absent or was deleted, so a missing file counts as success.
     */
    private static boolean deleteFile(String imageFileName, Context context) {
        try {
            File file = new File(resolvePath(imageFileName, context));
            return !file.exists() || file.delete();
        } catch (Throwable error) {
            AppUtils.logThrowable(error, false);
            return false;
        }
    }

    /**
     * Decodes at full size without sampling and returns null when the file can't be read.
     */
    public static Bitmap loadBitmap(String imageFileName, Context context) {
        try {
            return BitmapFactory.decodeFile(resolvePath(imageFileName, context));
        } catch (Throwable th) {
            AppUtils.logThrowable(th, false);
            return null;
        }
    }
}
