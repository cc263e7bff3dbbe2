/*
 * Shows the transport map image from the graphics directory in a pinch-zoom view. A background
 * task builds the file path from the database's map picture name. On the main thread the file is
 * checked, its size is read without decoding, and a downsampled RGB_565 bitmap is decoded and
 * shown fit to screen. A null path, a missing file or running out of memory finishes the activity
 * through onBackAction.
 */
package com.velbevik.view.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class TransportMapActivity extends BaseMtripActivity {
    private final int zoomLimit = 80;

    ImageViewTouch imageView;

    /**
     * Suppresses the warnings for the deprecated inPurgeable and inInputShareable options set
     * below.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_more_subway_activity);

        AnalyticsLogger.logActivityView("Subway map");
        TrackingHelper.sendScreenView("Others/Map", true, false, getApplicationContext());

        TextView titleView = (TextView) findViewById(R.id.titleDescription);
        titleView.setText(R.string.Metro_Map);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected final String doInBackground(Void... params) {
                return loadMapPath();
            }

            private String loadMapPath() {
                // Any failure in the path lookup is logged and returns null, which onPostExecute
                // handles like a missing file.
                try {
                    return AppPaths.getInstance(getApplicationContext())
                            .getGraphicsDir() + "/"
                            + Picture.findTransportMapName(TripDao.getInstance(getApplicationContext()));
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    return null;
                }
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            protected final void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                // Nothing is done once the activity is finishing.
                if (!isFinishing()) {
                    try {
                        if (fileName == null) {
                            onBackAction();
                            return;
                        }
                        File file = new File(fileName);
                        if (!file.exists()) {
                            onBackAction();
                            return;
                        }

                        Context ctx = getApplicationContext();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // This first pass fills only outWidth and outHeight; no pixels are
                        // allocated, and the returned value is ignored.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(fileName, opts);
                        // The target for the longest side is half the screen width, never under
                        // 240 pixels.
                        int requestedWidth = Math.max(240, (AppPreferences.getInstance(ctx).screenWidth / 2));
                        int scale = 1;
                        // Scale is the smallest power of two that brings the longest side to or
                        // below the target. For a 4000x3000 image on a 1080 pixel wide screen, the
                        // target is 540, log(540/4000)/log(0.5) is about 2.89, ceil gives 3, and
                        // scale is 8, decoding to 500x375. Images already within the target keep
                        // scale 1.
                        if (opts.outHeight > requestedWidth || opts.outWidth > requestedWidth) {
                            scale = 1 << (int) Math.ceil(Math.log(requestedWidth / (double)
                                    Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5));
                        }

                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        // On KitKat the sample size is capped at 2, so large maps decode bigger
                        // there than elsewhere.
                        newOpts.inSampleSize = (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) ? Math.min(scale, 2) : scale;
                        newOpts.inTempStorage = new byte[(16 * 1024)];
                        newOpts.inPurgeable = true;
                        newOpts.inInputShareable = true;
                        newOpts.inJustDecodeBounds = false; // and decode the bitmap
                        newOpts.inDither = true;
                        // RGB_565 takes two bytes per pixel, half of ARGB_8888, and has no alpha
                        // channel.
                        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bmp = BitmapFactory.decodeFile(fileName, newOpts);
                        // A failed decode returns quietly, leaving the screen without an image.
                        if (bmp == null) {
                            return;
                        }
                        imageView = (ImageViewTouch) findViewById(R.id.image);
                        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        imageView.setImageBitmap(bmp);
                    } catch (OutOfMemoryError ex) {
                        onBackAction();
                    }
                }
            }
        }.execute();
    }

    @Override
    public final void onBackAction() {
        // Every exit path in this screen, including failed loads, ends here by finishing the
        // activity.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageView = null;
    }
}
