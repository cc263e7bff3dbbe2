/*
 * Loads a picture into an ImageView with Glide from a local file, optionally showing a remote
 * backup image or a blurred local preview while it loads. The load methods end in loadInternal. It
 * builds a request for dir/picName and adds at most one thumbnail: a download from the backup URL
 * when the device is online, otherwise a blurred local file when one is named. Outcomes reach an
 * ImageViewWithCallBack's ImageCallBack through the shared requestListener. For downloads a
 * per-call listener reports instead and also saves the downloaded bitmap under the primary name,
 * so later loads find it on disk.
 */
package com.velbevik.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.Resource;
import com.velbevik.AppGlideRequests;
import com.velbevik.ImageRequest;
import com.velbevik.action.AppPaths;
import com.velbevik.action.MtripActions;
import com.velbevik.download.ImageUrls;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.io.File;
import java.security.MessageDigest;

public class ImageLoader {

    /**
     * No backup name is given, so loadImage chooses the source by flavorId alone.
     */
    public static void load(ImageView v , String picRef , int flavorId){
        loadImage(v,picRef,flavorId,null);
    }

    /**
     * Clears the view first so it does not keep showing a previous image. A non-blank parcPicName
     * is used directly as the backup URL. Otherwise a positive flavourId builds one through
     * ImageUrls, and any other flavourId (e.g. 0) only loads picName from the pictures directory.
     */
    public static void loadImage(ImageView view, String picName, int flavourId, String parcPicName) {
        //target is null, finish here
        if (view==null)
            return;

        //remove old stuff
        clear(view);
        Context context = view.getContext();

        if (!CommonUtils.isBlank(parcPicName)){
            loadFromUrl(picName, parcPicName, view, AppPaths.getInstance(context).getPicturesDir());
        }

        //no specific backup set
        else{

            if (flavourId>0)
                loadFromUrl(picName, ImageUrls.getImageUrl(flavourId, picName), view, AppPaths.getInstance(context).getPicturesDir());

            else
                loadStored(picName, view, false);
        }
    }

    /**
     * Cancels Glide's pending load for this view, then calls notifyCallBack on views that carry a
     * callback.
     */
    public static void clear(ImageView view) {
        Glide.with(view).clear(view);
        if (view instanceof ImageViewWithCallBack) ((ImageViewWithCallBack)view).notifyCallBack();
    }

    /**
     * The url becomes the backup download; a null target is caught inside loadInternal.
     */
    public static void loadFromUrl(String picName, String url, ImageView target, String dir) {
        loadInternal(picName, url, target, dir, null, Priority.NORMAL);
    }

    /**
     * isJournal picks the journal or the pictures directory; no backup is used, so nothing is
     * downloaded.
     */
    public static void loadStored(String picName, ImageView view, boolean isJournal) {
        //target is null, finish here
        if (view==null)
            return;
        Context context = view.getContext();
        loadInternal(picName, null,view, isJournal ? AppPaths.getInstance(context).getJournalPicDir() : AppPaths.getInstance(context).getPicturesDir() , null, Priority.NORMAL);
    }

    /**
     * Looks in the journal directory and uses backUp as the download source when online.
     */
    public static void loadCached(String picName, String backUp, ImageView view) {
        //target is null, finish here
        if (view==null)
            return;
        loadInternal(picName, backUp, view, AppPaths.getInstance(view.getContext()).getJournalPicDir(), null, Priority.NORMAL);
    }

    /**
     * Returns silently for a null view. Any exception while building the request is logged rather
     * than thrown, so callers learn of failures only through ImageCallBack.
     */
    @SuppressLint("CheckResult")
    private static void loadInternal(String picName, String backUp, ImageView view, String dir, String blurPicName, Priority priority) {
        try {
            new EmptyHolder();
            "Looking for ".concat(String.valueOf(picName));
            AppUtils.logDebug();

            //target is null, finish here
            if (view==null)
                return;
            Context context = view.getContext();

            // A blank name reports failure at once and loads nothing; the view's visibility is
            // left as it was.
            if (CommonUtils.isBlank(picName)) {
                if (view instanceof ImageViewWithCallBack) {
                    ImageCallBack imageCallBack = ((ImageViewWithCallBack)view).getImageCallBack();
                    if (imageCallBack!=null)
                        imageCallBack.onFailure();
                }
                return;
            }

            final File picPathFile = new File(dir + '/' + picName);

            // The cache key includes the file's modification time, and File.lastModified gives 0
            // for a missing file. Example: "/pics/a.jpg/0" before a download is saved and
            // "/pics/a.jpg/<mtime>" afterwards, so Glide does not reuse the entry from before the
            // file changed.
            ImageRequest req = ((AppGlideRequests) Glide.with(view)).imageRequest()
                    .priority(priority)
                    .loadUri(Uri.fromFile(picPathFile))
                    .signature(new com.bumptech.glide.signature.ObjectKey(dir + '/' + picName + '/' + picPathFile.lastModified()));

            // Offline, or with no backup, this branch is skipped and the blurred preview is tried
            // instead.
            if (!CommonUtils.isBlank(backUp) && AppUtils.isNetworkConnected(context)) {
                // Built per call because it captures dir, picName and context to save the
                // download.
                com.bumptech.glide.request.RequestListener<Bitmap> onSucc = new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (target instanceof com.bumptech.glide.request.target.ViewTarget) {

                            ImageView view = (ImageView)((com.bumptech.glide.request.target.ViewTarget) target).getView();
                            if (view instanceof ImageViewWithCallBack) {
                                ImageCallBack imageCallBack = ((ImageViewWithCallBack)view).getImageCallBack();
                                if (imageCallBack!=null)
                                    imageCallBack.onSuccess();
                            }

                            // Writes the downloaded bitmap to dir/picName in the background; once
                            // saved, its new modification time changes the next request's
                            // signature.
                            AppHelper.saveBitmapInBackground(bitmap, dir + '/' +picName , picName, context);
                        }
                        // Returning false lets Glide still deliver the bitmap to the target.
                        return false;
                    }


                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        AppUtils.logException(e, false);

                        if (target instanceof com.bumptech.glide.request.target.ViewTarget) {

                            ImageView view = (ImageView)((com.bumptech.glide.request.target.ViewTarget) target).getView();
                            if (view instanceof ImageViewWithCallBack) {
                                ImageCallBack imageCallBack = ((ImageViewWithCallBack)view).getImageCallBack();
                                if (imageCallBack!=null)
                                    imageCallBack.onFailure();
                            }
                        }
                        return false;
                    }
                };
                //download backup only as a placeholder for primary image
                req.listener(requestListener)
                        .thumbnail(((AppGlideRequests) Glide.with(context)).imageRequest()
                                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .skipMemoryCache(true)
                                .loadUrl(backUp)
                                .listener(onSucc)
                        );
            } else
            // show the blurred picture as thumbnail
            if (!CommonUtils.isBlank(blurPicName)) {
                // Shows dir/blurPicName, loaded at original size (Integer.MIN_VALUE is Glide's
                // SIZE_ORIGINAL), blurred by MtripActions.blur and kept out of the memory cache,
                // as the thumbnail.
                req.thumbnail(((AppGlideRequests) Glide.with(context)).imageRequest()
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .skipMemoryCache(true)
                        .transform(new com.bumptech.glide.load.Transformation<Bitmap>() {
                            @Override
                            public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
                                // When Glide reports unusable output dimensions, the bitmap passes
                                // through unblurred.
                                if (!com.bumptech.glide.util.Util.isValidDimensions(outWidth, outHeight)) {
                                    return resource;
                                }
                                com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool = Glide.get(context).getBitmapPool();

                                Bitmap toTransform = resource.get();
                                Bitmap transformed =
                                        MtripActions.blur(toTransform, context);

                                // If blur returned the same bitmap, the original resource is
                                // reused; otherwise the new bitmap is wrapped with the shared
                                // bitmap pool.
                                return toTransform.equals(transformed) ? resource :
                                        com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(transformed, pool);
                            }

                            @Override
                            public int hashCode(){
                                // The hash and the disk-cache key both derive from blurPicName, so
                                // previews of different files get distinct cache entries.
                                return blurPicName.hashCode()+10000;
                            }

                            @Override
                            public String toString() {
                                return "BlurTransformation( " + blurPicName + " )";
                            }

                            @Override
                            public void updateDiskCacheKey(MessageDigest messageDigest) {
                                messageDigest.update(blurPicName.getBytes(com.bumptech.glide.load.Key.CHARSET));
                            }
                        })
                        .loadUri(Uri.fromFile(new File(dir + '/' + blurPicName)))
                        .listener(requestListener));
            }
            else
                req.listener(requestListener);

            // Made visible before the load starts, so a view hidden earlier shows the result.
            view.setVisibility(View.VISIBLE);

            // Starts the request; the listeners fire later on Glide's callbacks.
            req.into(view);
        } catch (Exception e){
            AppUtils.logException(e, false);
        }

    }

    /**
     * Stateless and shared by all requests: it finds the callback through the target's view and
     * returns false so Glide still sets the image.
     */
    private static final com.bumptech.glide.request.RequestListener<Bitmap> requestListener = new com.bumptech.glide.request.RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
            AppUtils.logException(e, false);
            if (target instanceof com.bumptech.glide.request.target.ViewTarget) {

                ImageView view = (ImageView)((com.bumptech.glide.request.target.ViewTarget) target).getView();
                if (view instanceof ImageViewWithCallBack) {
                    ImageCallBack imageCallBack = ((ImageViewWithCallBack)view).getImageCallBack();
                    if (imageCallBack!=null)
                        imageCallBack.onFailure();
                }
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

            if (target instanceof com.bumptech.glide.request.target.ViewTarget) {

                ImageView view = (ImageView)((com.bumptech.glide.request.target.ViewTarget) target).getView();
                if (view instanceof ImageViewWithCallBack) {
                    ImageCallBack imageCallBack = ((ImageViewWithCallBack)view).getImageCallBack();
                    if (imageCallBack!=null)
                        imageCallBack.onSuccess();
                }
            }
            return false;
        }
    };


    /**
     * Passes null in place of backUp, so it only reads the pictures directory and never downloads.
     */
    public static void loadDefault(String picName, String backUp, ImageView view) {
        //target is null, finish here
        if (view==null)
            return;
        loadInternal(picName, null,view, AppPaths.getInstance(view.getContext()).getPicturesDir(), null, Priority.NORMAL);
    }


    /**
     * When both are available, the backup download takes precedence over the blurred preview as
     * long as the device is online.
     */
    public static void loadBlurred(String picName, String backUp, ImageView view, String blured) {
        //target is null, finish here
        if (view==null)
            return;

        Context context = view.getContext();
        loadInternal(picName, backUp,view, AppPaths.getInstance(context).getPicturesDir(), blured, Priority.NORMAL);

    }

    /**
     * The caller chooses the directory; a null view is handled by loadInternal.
     */
    public static void loadWithDirectory(String picName, String backUp, ImageView view, String directory) {
        loadInternal(picName, backUp, view, directory, null, Priority.NORMAL);
    }

    /**
     * Same as loadWithDirectory but with a caller-chosen Glide priority.
     */
    public static void loadWithPriority(String picName, String backUp, ImageView view, String directory, Priority priority) {
        loadInternal(picName, backUp, view, directory, null, priority);
    }

}
