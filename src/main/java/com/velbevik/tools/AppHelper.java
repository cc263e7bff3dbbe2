/*
 * Gathers static helpers used across screens: showing and hiding views with slide or fade
 * animations, building map annotations for the user location, day markers and custom views, saving
 * and restoring the map position in preferences, and running background jobs through AsyncTask.
 * Two static caches, cachedViewHeight and cachedMarkerOffset, keep the first measured value and
 * reuse it for every later call. The AsyncTask helpers do database and network work in
 * doInBackground and touch views only in onPreExecute or onPostExecute. Map position keys are
 * built from the map class name and the app name, so saveMapPosition and restoreMapPosition must
 * be given the same class.
 */
package com.velbevik.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.api.AccountApi;
import com.velbevik.map.MapControl;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.view.ActionCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKScreenPoint;

/**
 * Helper class for UI operations and domain-specific business logic.
 * Provides a central point for common app-wide utility methods.
 */
public final class AppHelper {

    /**
     * Height of the first view passed to measureViewHeight; -1 means not yet measured, and once
     * set it is returned for every later view whatever its size.
     */
    private static int cachedViewHeight = -1;
    /**
     * Vertical offset shared by all location markers, computed once from the first inflated
     * routing marker; -1 means not yet computed.
     */
    private static int cachedMarkerOffset = -1;

    // --- Layout Helpers ---

    public static int getGridColumnCount(Context context) {
        // Clamps the grid_column_count resource to at least 1, so a resource value of 0 or less
        // still gives one column; a null context also gives 1.
        return context != null ? Math.max(1, context.getResources().getInteger(R.integer.grid_column_count)) : 1;
    }

    public static String getSettingsString(Context context) {
        return context.getString(R.string.Settings);
    }

    /**
     * Each missing piece (finishing activity, no manager, no fragment in backBtnFragment, fragment
     * without a view yet) ends the call silently, and any exception is logged instead of thrown.
     */
    public static void hideBackButtonFragment(FragmentActivity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            Fragment backFragment = fragmentManager.findFragmentById(R.id.backBtnFragment);
            if (backFragment == null) {
                return;
            }
            View backFragmentView = backFragment.getView();
            if (backFragmentView == null) {
                return;
            }
            backFragmentView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    // --- Domain Logic ---

    public static String resolveDateType(final int subjectType, boolean defaultValueOnException,
                                         Trip trip, String keyPrefix, TripDao tripDao) {
        // Takes the key stored under keyPrefix, or SubjectItem.getSortKey when that is blank, then
        // adjusts it. Only IllegalArgumentException is caught here; any other exception reaches
        // the caller.
        String dateType;
        try {
            dateType = AppPreferences.getInstance(tripDao.appContext).getString(keyPrefix);
            if (CommonUtils.isBlank(dateType)) {
                dateType = SubjectItem.getSortKey(tripDao, subjectType);
            }

            if ("trip_dates".equalsIgnoreCase(dateType)) {
                // A null trip keeps "trip_dates"; only a trip that exists and has no dates forces
                // "ac_date".
                if (trip != null && !trip.hasDates()) {
                    dateType = "ac_date";
                }
            }

            // With the flag set, any key other than the two date keys is replaced, so a stored
            // "name" comes back as "ac_date".
            if (defaultValueOnException && !"trip_dates".equalsIgnoreCase(dateType)
                    && !"ac_date".equalsIgnoreCase(dateType) ) {
                dateType = "ac_date";
            }

        } catch (IllegalArgumentException e) {
            AppUtils.logThrowable(e, false);
            // The flag also picks the fallback on error: "ac_date" when true, otherwise the
            // guide-wide default sort key.
            dateType = defaultValueOnException ? "ac_date" : TravelGuideUtils.getDefaultSortKey();
        }
        return dateType;
    }

    // --- Marker/Annotation Helpers ---

    public static SKAnnotation createLocationMarker(double lat, double lng, Context context) {
        // The marker always uses the fixed id -400 and shows from zoom level 5.
        SKAnnotation skLocationAnnotation = new SKAnnotation(-400);
        skLocationAnnotation.setLocation(org.mapsforge.core.model.GeoPoint.a(lat, lng));
        skLocationAnnotation.setMininumZoomLevel(5);

        SKAnnotationView annotationView = new SKAnnotationView();
        final View routingMarkerView = BalloonMarkerFactory.inflateUserRoutingMarker(context);
        SKScreenPoint skScreenPoint = skLocationAnnotation.getOffset();

        if (cachedMarkerOffset == -1) {
            // A view that has not been laid out reports zero size, so it gets wrap_content params
            // and is measured with 0 specs (UNSPECIFIED) to report its natural size.
            if (routingMarkerView.getMeasuredWidth() == 0 || routingMarkerView.getMeasuredHeight() == 0) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                routingMarkerView.setLayoutParams(layoutParams);
                routingMarkerView.measure(0, 0);
            }
            // A quarter of the next power of two above the larger side, plus one: if a 60x40 view
            // gives nextPowerOfTwo(60) = 64, the offset is 64/4 + 1 = 17.
            cachedMarkerOffset = (CommonUtils.nextPowerOfTwo(Math.max(routingMarkerView.getMeasuredHeight(), routingMarkerView.getMeasuredWidth())) / 4) + 1;
        }
        // Only the Y of the point returned by getOffset is set; X is left as it was.
        skScreenPoint.setY(cachedMarkerOffset);
        annotationView.setView(routingMarkerView);
        skLocationAnnotation.setAnnotationView(annotationView);
        return skLocationAnnotation;
    }

    /**
     * Leg maps show the view only from zoom 16, other maps from zoom 5; a blank or null reuse
     * identifier leaves the annotation view without one.
     */
    public static MapAnnotation createViewAnnotation(int uniqueId, double lat, double lng, boolean isLegMap,
                                                     View view, String viewReuseIdentifier) {
        MapAnnotation annotation = new MapAnnotation(uniqueId);
        annotation.setUniqueID(uniqueId);
        annotation.setLocation(org.mapsforge.core.model.GeoPoint.a(lat, lng));

        if (isLegMap) {
            annotation.setMininumZoomLevel(16);
        } else {
            annotation.setMininumZoomLevel(5);
        }

        SKAnnotationView annotationView = new SKAnnotationView();
        if (!CommonUtils.isBlank(viewReuseIdentifier)) {
            annotationView.setReuseIdentifierWithId(viewReuseIdentifier);
        }
        annotationView.setView(view);
        annotation.setAnnotationView(annotationView);
        return annotation;
    }

    /**
     * The first call measures the view (with wrap_content and unspecified specs if it has no size
     * yet) and caches its height; every later call returns that height without looking at the view
     * it is given.
     */
    public static int measureViewHeight(View view) {
        if (cachedViewHeight == -1) {
            if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                view.measure(0, 0);
            }
            cachedViewHeight = view.getMeasuredHeight();
        }
        return cachedViewHeight;
    }

    /**
     * Day markers show from zoom level 2, lower than the other markers built here; bigSize picks
     * marker_big_layout over marker_layout, and the text size is a dimension resource in pixels.
     */
    public static MapAnnotation createDayMarker(int id, final double lat, final double lng, boolean bigSize, int markerType,
                                                  String text, Context context, Typeface mainFont) {
        MapAnnotation markerAnnotation = new MapAnnotation(id);
        markerAnnotation.setUniqueID(id);
        markerAnnotation.setLocation(org.mapsforge.core.model.GeoPoint.a(lat, lng));
        markerAnnotation.setMininumZoomLevel(2);

        SKAnnotationView annotationView = new SKAnnotationView();
        int layoutRes = bigSize ? R.layout.marker_big_layout : R.layout.marker_layout;
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.view_marker_cruise_day_text_size_new);

        View view = BalloonMarkerFactory.createScaledVectorMarkerView(markerType, text, context, mainFont, layoutRes, textSize);
        annotationView.setView(view);
        markerAnnotation.setAnnotationView(annotationView);
        return markerAnnotation;
    }

    // --- Animation / UI Actions ---

    public static void showWithSlideUp(final View view) {
        try {
            // Only a GONE view is animated; a null or already visible view is left untouched.
            if (view != null && view.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slid_up);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationStart(Animation animation) {}
                });
                // The view is made visible before the animation starts because a GONE view is not
                // drawn and the slide would not be seen; the end listener sets VISIBLE again.
                view.setVisibility(View.VISIBLE);
                view.startAnimation(animation);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void hideWithSlideDown(final View view) {
        try {
            // Only a visible view is animated; it keeps its layout space while sliding and becomes
            // GONE in onAnimationEnd.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slid_down);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationStart(Animation animation) {}
                });
                view.startAnimation(animation);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Unlike the slide helpers this has no null or visibility check: a null view throws, and an
     * already hidden view is animated again; GONE is set when the fade ends.
     */
    public static void fadeOutView(final View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fadeout);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {}
        });
        view.startAnimation(animation);
    }

    public static void focusEditText(final EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        editText.requestFocusFromTouch();
        // After 200 ms EditTextSelectRunnable simulates a tap and moves the cursor to the end of
        // the text.
        editText.postDelayed(new EditTextSelectRunnable(editText), 200);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // A null drawable is passed through and removes the background.
        view.setBackground(drawable);
    }

    /**
     * Validates the period in the background while the activity shows its progress indicator.
     */
    public static void executeBackgroundUpdate(final BaseMtripActivity activity, final int activityId,
                                               final int periodId, final int status) {
        // Progress id 95 is shown in onPreExecute and hidden in onPostExecute whatever
        // validatePeriod returns; an exception during validation is logged and counts as false.
        AsyncTask<Void, Void, Boolean> backgroundTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return validate();
            }

            private Boolean validate() {
                try {
                    TripDao tripDao = TripDao.getInstance(activity.getApplicationContext());
                    return Poi.validatePeriod(activityId, periodId, status, tripDao);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);
                activity.hideProgress(95);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgress(95);
            }
        };
        backgroundTask.execute();
    }

    public static void validateCoupon(final BaseMtripActivity activity, final String couponCode, final ActionCallbacks.ActionListener callback) {
        // Without a connection (after checkNetworkOrShowError returns false) or with a blank code
        // the call ends here, and the callback is never invoked.
        if (!activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }
        if (CommonUtils.isBlank(couponCode)) {
            return;
        }
        AsyncTask<Void, Void, Integer> validateCouponTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return checkCoupon();
            }

            private Integer checkCoupon() {
                // A code whose length is not 12 never reaches the server: after a two-second pause
                // it returns 801, the code onPostExecute treats as an invalid coupon.
                if (couponCode.length() != 12) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        AppUtils.logThrowable(e, false);
                    }
                    return 801;
                }

                Context context = activity.getApplicationContext();
                // getInstance fills the static app name from resources if it is still unset, so
                // getAppNameFor has a value here.
                AppSettings.getInstance(context);
                String appName = AppSettings.getAppNameFor(context);
                Integer resultCode = AccountApi.validateCoupon(couponCode, appName, "buenos_aires_buenos_aires", context);
                // On 200 the accommodation flag for this app is set to "1", the category
                // translation flag is cleared and the databases are reset; then, when a non-blank
                // encrypted value is stored under the preference key read below, the coupon is
                // consumed for that value.
                if (resultCode == 200) {
                    AppPreferences.setAlwaysShowAccommodation(appName, "1", context);
                    AppSettings.setCategoryPoiTranslated(false, context);
                    AppPreferences.resetDatabases(context);
                    String userEmail = AppPreferences.getInstance(context).getEncryptedStringFor("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY");
                    if (!CommonUtils.isBlank(userEmail)) {
                        AccountApi.consumeCoupon(userEmail, appName, "buenos_aires_buenos_aires",
                                context);
                    }
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(final Integer result) {
                // Reacts only while the activity is alive: 200 calls onConfirm when a callback
                // exists, 801 shows the not-valid notice, and any other code or null shows the
                // server-connection notice.
                if (activity != null && !activity.isFinishing()) {
                    activity.hideProgress(95);
                    if (result != null) {
                        if (result == 200) {
                            if (callback != null)
                                callback.onConfirm();
                            return;
                        } else if (result == 801) {
                            TravelGuideUtils.showNoticeToastResource(activity, R.string.This_coupon_is_not_valid);
                            return;
                        }
                    }
                    TravelGuideUtils.showNoticeToast(activity, activity.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                            "guides@tourism.example"));
                }
            }

            @Override
            protected void onPreExecute() {
                activity.showProgress(95);
            }
        };
        validateCouponTask.execute();
    }

    // --- Map State ---

    public static void restoreMapPosition(final BaseMapView mapView, final Class<?> mapClassName,
                                          final boolean restorePreviousPosition, final AppPreferences preferences) {
        // A null map view is ignored. The fallback center comes from mapDatabase.c() when
        // mapDatabase.b() is true: its field d if set, else the midpoint of bounding box a, so
        // latitudes from -35 to -34 give -34.5.
        if (mapView != null) {
            org.mapsforge.c.b.c mapDatabase = mapView.getMapDatabase();
            org.mapsforge.core.model.GeoPoint replacementCenter = null;
            if (mapDatabase.b()) {
                org.mapsforge.c.b.a.c mapFileInfo = mapDatabase.c();
                if (mapFileInfo != null) {
                    if (mapFileInfo.d != null) {
                        replacementCenter = mapFileInfo.d;
                    } else {
                        BoundingBox boundingBox = mapFileInfo.a;
                        double latitude = (boundingBox.maxLatitude - boundingBox.minLatitude) / 2.0 + boundingBox.minLatitude;
                        double longitude = (boundingBox.maxLongitude - boundingBox.minLongitude) / 2.0 + boundingBox.minLongitude;
                        replacementCenter = new org.mapsforge.core.model.GeoPoint(latitude, longitude);
                    }
                }
            }

            if (restorePreviousPosition) {
                AppSettings.getInstance(mapView.getContext());
                String appName = AppSettings.getAppName();
                // Stored coordinates default to the fallback center, or to -500 when there is
                // none; the zoom defaults to the value of mapDatabase.d().
                float latitude = preferences.getFloatPref("latitude_" + mapClassName.getName() + "_" + appName, (float) (replacementCenter != null ? replacementCenter.getLatitude(): -500));
                float longitude = preferences.getFloatPref("longitude_" + mapClassName.getName() + "_" + appName, (float) (replacementCenter != null ? replacementCenter.getLongitude(): -500));
                int zoomLevel = preferences.getIntPref("zoomLevel_" + mapClassName.getName() + "_" + appName, mapView.getMapDatabase().d().byteValue());
                org.mapsforge.core.model.GeoPoint geoPoint = new org.mapsforge.core.model.GeoPoint(latitude, longitude);
                org.mapsforge.c.b.a.c mapFileInfo = mapView.getMapDatabase().c();
                // The stored point is used only if it lies inside bounding box a; otherwise the
                // map goes to the fallback center at the d() zoom, or stays where it is when no
                // fallback exists.
                if (mapFileInfo != null && mapFileInfo.a != null && mapFileInfo.a.containsPoint(geoPoint)) {
                    mapView.getMapViewPosition().a(new org.mapsforge.a.a.b(geoPoint, (byte) zoomLevel));
                } else if (replacementCenter != null) {
                    mapView.getMapViewPosition().a(new org.mapsforge.a.a.b(replacementCenter, mapView.getMapDatabase().d().byteValue()));
                }
            } else {
                // Without restorePreviousPosition the stored values are never read.
                if (replacementCenter != null) {
                    mapView.getMapViewPosition().a(new org.mapsforge.a.a.b(replacementCenter, mapView.getMapDatabase().d().byteValue()));
                }
            }
        }
    }

    public static void saveMapPosition(final MapControl mapControl, final Class<?> mapClassName,
                                       final AppPreferences preferences, final Context context) {
        // Nothing is saved when getMapPosition returns null; otherwise coordinates are narrowed to
        // float and written under the same key patterns restoreMapPosition reads.
        org.mapsforge.a.a.b mapViewPosition = mapControl.getMapPosition();
        if (mapViewPosition != null) {
            org.mapsforge.core.model.GeoPoint geoPoint = mapViewPosition.a;
            AppSettings.getInstance(context);
            String appName = AppSettings.getAppName();
            preferences.putFloat("latitude_" + mapClassName.getName() + "_" + appName, (float) geoPoint.getLatitude());
            preferences.putFloat("longitude_" + mapClassName.getName() + "_" + appName, (float) geoPoint.getLongitude());
            preferences.putInt("zoomLevel_" + mapClassName.getName() + "_" + appName, mapViewPosition.b);
        }
    }

    /**
     * Loads the translation of the given sort key in the background and
     * sets that string in the specified text view.
     */
    public static void loadTextIntoView(final BaseMtripActivity activity,
                                        final String sortKey, final TextView sortKeyTextView) {
        // A blank sort key starts no task and leaves the text view unchanged.
        if (!CommonUtils.isBlank(sortKey)) {
            AsyncTask<Void, Void, String> loadSortKeyTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return loadText();
                }

                private String loadText() {
                    try {
                        Context context = activity.getApplicationContext();
                        return TripDao.getInstance(context).getSortKeyTranslation(sortKey);
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        // On failure an empty string is returned, so the text view is cleared
                        // rather than left stale.
                        return "";
                    }
                }

                @Override
                protected void onPostExecute(String sortKeyText) {
                    super.onPostExecute(sortKeyText);
                    // The text is set only while the activity is alive and the view is non-null;
                    // requestLayout lets the view resize to the new text.
                    if (activity != null && !activity.isFinishing()) {
                        if (sortKeyTextView != null) {
                            sortKeyTextView.setText(sortKeyText);
                            sortKeyTextView.requestLayout();
                            sortKeyTextView.invalidate();
                        }
                    }
                }
            };
            loadSortKeyTask.execute();
        }
    }

    public static void showNavigationScreen(BaseMtripActivity parentActivity) {
        AppNavigator.openJournalTravel(parentActivity, true);
    }

    public static void saveBitmapInBackground(final Bitmap bitmap, final String thumbUrl,
                                              final String mediaUrl, final Context context) {
        AsyncTask<Void, Void, Void> saveBitmapTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The picture for mediaUrl is marked synced before the bitmap is written to
                // thumbUrl; both run on the background thread with no result reported back.
                Picture.markSyncedByFileName(mediaUrl, TripDao.getInstance(context));
                AppUtils.saveBitmapToFile(bitmap, thumbUrl);
                return null;
            }
        };
        saveBitmapTask.execute();
    }

    @SuppressWarnings("deprecation")
    public static void applyCalloutStyle(TextView textView) {
        // Below API 23 the deprecated overload taking a context is required, because the
        // single-argument form exists only from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(textView.getContext().getApplicationContext(), R.style.CalloutTopBar);
        } else {
            textView.setTextAppearance(R.style.CalloutTopBar);
        }
        // The typeface is set after the text appearance, so the font from FontManager is the last
        // one applied.
        textView.setTypeface(FontManager.getStyledFont(R.style.CalloutTopBar, textView.getContext().getApplicationContext()));
    }

    public static String getSortKey(final int subjectType, boolean defaultValueOnException,
                                    Trip trip, String keyPrefix, TripDao tripDao) {
        // Same result as resolveDateType for the same arguments.
        return resolveDateType(subjectType, defaultValueOnException, trip, keyPrefix, tripDao);
    }

    public static void hideView(final View view) {
        // Same as hideWithSlideDown.
        hideWithSlideDown(view);
    }

    public static void dismissView(final View view) {
        // Same as fadeOutView.
        fadeOutView(view);
    }
}
