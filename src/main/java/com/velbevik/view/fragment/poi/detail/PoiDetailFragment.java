/*
 * Base screen for a point of interest's details. It styles the header, compass and map in response
 * to numbered messages, keeps the compass turned toward the place, and sends clicks on detail
 * controls to dialogs, navigation or background lookups. handleMessage switches between a photo
 * header and a no-photo header. The photo header uses white text on the compass circle color. The
 * no-photo header uses dark and light grey text. handleMessage can also show or hide the map.
 * onCreate resolves the colors, so they must be set before any styling message arrives. Three
 * click handlers do database or URL work in AsyncTasks and check again in onPostExecute that the
 * activity is alive before acting.
 */
package com.velbevik.view.fragment.poi.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.MtripActions;
import com.velbevik.action.TourCheckLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.ContextType;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Currency;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.fragment.itinerary.PoiErrorReportDialog;
import com.velbevik.view.fragment.nearby.PoiDialogFragment;
import com.velbevik.view.fragment.review.ReviewListDialog;
import com.velbevik.view.fragment.review.ReviewWriteDialog;
import com.velbevik.view.web.DescriptionFragment;

/**
 * Subclasses supply the views. Every view field is cleared in onDestroy, so most handlers check
 * for null before touching a view.
 */
public abstract class PoiDetailFragment extends PoiBaseFragment {

    protected CompassView compassView;

    protected TextView addressText;

    protected TextView titleText;

    protected TextView subtitleText;

    protected RoundedBkgLinearLayout compassContainer;

    /**
     * Resolved once in onCreate. The compass and address text use it while a photo is shown;
     * darkTextColor replaces it when there is no photo.
     */
    protected int primaryTextColor;

    protected int darkTextColor;

    protected int lightTextColor;

    /**
     * Background of the compass container when a photo is shown; compassNoPictureColor is used
     * when there is none.
     */
    protected int compassCircleColor;

    protected int compassNoPictureColor;

    /**
     * Gates the address line and the route and locate-on-map buttons. While it is false,
     * onPoiUpdated hides the address and those buttons do nothing.
     */
    protected boolean hasLocation;

    @Override
    public void handleMessage(Message msg) {
        try {
            if (isActivityGone()) {
                return;
            }
            // A null message maps to -1, which matches no case, so it is ignored.
            switch (msg == null ? -1 : msg.what) {
                case 4:
                    // north orientation update
                    if (poi != null) {
                        // msg.obj must hold a Float. Any other type throws ClassCastException,
                        // which the outer catch logs.
                        updateCompass(poi.getLatitude(), poi.getLongitude(), (Float) msg.obj);
                    }
                    return;
                // Photo available: undoes the no-photo styling of case 2, clears the map
                // background, and also turns the title and subtitle to the white color state list.
                case 5:
                    if (photoView != null) {
                        photoView.setVisibility(View.VISIBLE);
                    }
                    if (mapView != null) {
                        mapView.setBackgroundResource(0);
                    }
                    //replace background of compass circle
                    if (compassContainer != null) {
                        compassContainer.setBackgroundColor(compassCircleColor);
                    }
                    //apply white colors to header
                    ColorStateList whiteColorStateList = AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_white_color);
                    if (titleText != null) {
                        titleText.setTextColor(whiteColorStateList);
                    }
                    if (subtitleText != null) {
                        subtitleText.setTextColor(whiteColorStateList);
                    }
                    compassView.setTextColor(primaryTextColor);
                    addressText.setTextColor(primaryTextColor);
                    break;
                // Codes 0 and 1 only toggle the map, between VISIBLE and GONE.
                case 0:
                    if (mapView != null) {
                        mapView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (mapView != null) {
                        mapView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // no photo: switch header to dark colors
                    if (photoView != null) {
                        photoView.setVisibility(View.INVISIBLE);
                    }
                    if (compassContainer != null) {
                        compassContainer.setBackgroundColor(compassNoPictureColor);
                    }
                    compassView.setTextColor(darkTextColor);
                    addressText.setTextColor(darkTextColor);
                    if (mapView != null) {
                        // Case 5 removes this button background again by setting resource 0.
                        mapView.setBackgroundResource(R.drawable._bkg_button_suggested);
                    }
                    if (titleText != null) {
                        titleText.setTextColor(lightTextColor);
                    }
                    if (subtitleText != null) {
                        subtitleText.setTextColor(lightTextColor);
                    }
                    break;
                // Restores the photo-style colors on the photo, compass and address, like case 5,
                // but leaves the map background and the title colors as they were.
                case 3:
                    if (photoView != null) {
                        photoView.setVisibility(View.VISIBLE);
                    }
                    if (compassContainer != null) {
                        compassContainer.setBackgroundColor(compassCircleColor);
                    }
                    compassView.setTextColor(primaryTextColor);
                    addressText.setTextColor(primaryTextColor);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }

    /**
     * Shows the compass and rotates it toward the place. It runs only while the views exist and
     * isAttached() is false. Because isAttached() returns true whenever compassView is null, a
     * destroyed fragment is skipped. getRelativeBearingFrom turns the raw north orientation into a
     * bearing relative to lat/lng before it is applied.
     */
    protected final void updateCompass(double lat, double lng, float northOrientation) {
        try {
            if (!isActivityGone() && compassContainer != null && compassView != null && !isAttached()) {
                northOrientation = getRelativeBearingFrom(lat, lng, northOrientation);
                // The container is shown only for a valid coordinate and a non-blank city that is
                // not the literal "..."; otherwise it is GONE. The inner compass view is still set
                // visible either way.
                compassContainer.setVisibility(GeoUtils.isValidCoordinate(lat, lng) && !CommonUtils.isBlank(poi.city) && !poi.city.equalsIgnoreCase("...") ? View.VISIBLE : View.GONE);
                compassView.setVisibility(View.VISIBLE);
                compassView.setNorthOrientation(northOrientation);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }

    @Override
    public void onDestroy() {
        // The view references are cleared after the superclass call. Later messages and async
        // callbacks then find null instead of stale views, and isAttached() reports true, which
        // stops updateCompass.
        super.onDestroy();

        subtitleText = null;
        mapView = null;
        titleText = null;
        compassView = null;
        addressText = null;
        compassContainer = null;
    }

    @Override
    protected final void onPoiUpdated() {
        // poi.city is shown only when a location exists. INVISIBLE, unlike GONE, keeps the line's
        // space in the layout.
        if (addressText != null && !isActivityGone()) {
            if (poi.city != null && hasLocation) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(poi.city);
            } else {
                addressText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Only the primary color is fixed. The rest are read from resources, so a context must be
        // available by onCreate.
        primaryTextColor = Color.WHITE;
        darkTextColor = AppUtils.getColor(context, R.color.darkGreyColor);
        lightTextColor = AppUtils.getColor(context, R.color.lightGreyColor);
        compassCircleColor = AppUtils.getColor(context, R.color.compass_circle_color);
        compassNoPictureColor = AppUtils.getColor(context, R.color.compass_circle_color_no_picture);
    }

    @Override
    public void onImportResult(Integer requestCode, Integer resultCode, String filePath) {
        if (isActivityGone()) {
            return;
        }
        if (requestCode != 248) {
            if (resultCode == -110 /*photo unavailable*/) {
                mapView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.INVISIBLE);
            } else {
                mapView.setVisibility(View.GONE);
                if (isOnline()) {
                    ImageLoader.loadDefault(filePath, null, photoView);
                } else {
                    ImageLoader.loadStored(filePath, photoView, false);
                }
                poi.picture = filePath;
            }
            ((BaseMtripActivity) getActivity()).sendMessageWithArg(93);
        }
    }

    /**
     * Cursor adapter for travel-list rows. Each row caches a PoiDetailFragment3.PoiViewHolder in
     * its tag, so bindView reuses the holder instead of looking up views again.
     */
    protected final class TravelRowAdapter extends ResourceCursorAdapter {

        public TravelRowAdapter(Cursor cursor, Context activity) {
            super(activity, R.layout.trip_activity_fragment_travel_row, cursor, 0);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list attaches the returned row itself.
            View view = inflater.inflate(R.layout.trip_activity_fragment_travel_row, parent, false);
            PoiDetailFragment3.PoiViewHolder viewHolder = new PoiDetailFragment3.PoiViewHolder(view);
            // The listener gets this adapter and the row's holder, so a click can read the ids
            // that bindView stored in that holder.
            view.setOnClickListener(new TravelRowClickListener(this, viewHolder));
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            PoiDetailFragment3.PoiViewHolder viewHolder = (PoiDetailFragment3.PoiViewHolder) view.getTag();
            // Extract properties from cursor
            viewHolder.dbId = cursor.getInt(0);
            viewHolder.poiId = cursor.getPosition();
            // Populate fields with extracted properties
            viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex("ZA_ZNAME")));
            // The symbol text is set on every bind, whether or not a picture is loaded.
            viewHolder.pictureThumb.defaultText = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
            String picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
            if (!CommonUtils.isBlank(picture)) {
                // The ZA_ZIDMTRIP value is passed to the loader along with the picture.
                ImageLoader.load(viewHolder.pictureThumb, picture, cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP")));
            } else {
                // A blank picture clears the bitmap so that a recycled row does not keep the
                // previous row's image.
                viewHolder.pictureThumb.setImageBitmap(null);
            }
        }
    }

    @Override
    public boolean isAttached() {
        // True whenever compassView is null, that is after onDestroy or before a subclass assigns
        // it. updateCompass treats true as a reason to do nothing.
        return compassView == null || super.isAttached();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onClick(View v) {
        // A null view is ignored, and any exception from a case is logged rather than thrown.
        // Cases that return and cases that break act the same, since nothing runs after the
        // switch.
        if (v == null) {
            return;
        }
        try {
            switch (v.getId()) {
                case R.id.chevronTV:
                case R.id.descriptionInc:
                    // Newlines become <br/> so that the description keeps its line breaks when
                    // shown as HTML. A null description shows as empty.
                    DescriptionFragment.showDescription(getChildFragmentManager(), poi.description != null ? poi.description.replaceAll("\n", "<br/>") : "", poi.category, poi.dbId);
                    return;
                case R.id.suggestedBtn:
                case R.id.pictureAttractionDescription:
                    TourCheckLauncher.launch(this, poi.picture, poi.dbId, TripDao.getInstance(getContext()));
                    break;
                case R.id.contactInfo:
                    AppUtils.dialPhone(v.getContext(), poi.getPhoneUri());
                    break;
                case R.id.numberOfVotesTV:
                    ReviewListDialog.show(getChildFragmentManager(), poi.dbId);
                    return;
                case R.id.bookNowBarBtn:
                case R.id.bookNowBarBtn2:
                    // Builds the booking URL off the main thread. The URL is opened only if the
                    // activity is still alive, poi is set and the URL is not blank.
                    new AsyncTask<Void, Integer, String>() {

                        private String loadBookingUrl() {
                            String bookingUrl = null;
                            try {
                                Currency currencyInfo = getPoiInfo();
                                bookingUrl = String.format("%s?aid=%s&hotel_id=%d&stage=0&hostname=www.booking.com&test=0&lang=%s&selected_currency=%s", poi.homepage != null ? poi.homepage.replaceFirst("www", "m") : "m.booking.com", "", poi.bookingId, AppPreferences.toLanguageCode(AppPreferences.getLocale(getContext()).getLanguage()), currencyInfo != null && currencyInfo.name != null ? currencyInfo.name : "");
                                // An invalid or failed URL becomes null, which the blank check in
                                // onPostExecute rejects, so nothing opens.
                                if (!AppUtils.isValidUrl(bookingUrl)) {
                                    bookingUrl = null;
                                }
                            } catch (Exception ex) {
                                AppUtils.logException(ex, false);
                                bookingUrl = null;
                            }
                            return bookingUrl;
                        }

                        @Override
                        protected final String doInBackground(Void... params) {
                            return loadBookingUrl();
                        }

                        @Override
                        protected final void onPostExecute(String url) {
                            super.onPostExecute(url);
                            if (!isActivityGone() && poi != null && !CommonUtils.isBlank(url)) {
                                // The booking event is sent to tracking before the URL is handed
                                // to AppNavigator with the poi's category.
                                TrackingHelper.sendEvent("Booking", "book", poi.name, true, false, getContext());
                                AppNavigator.openWriteMessage(getActivity(), poi.category, url);
                            }
                        }
                    }.execute();
                    break;
                case R.id.bookInfoBtn:
                    MtripActions.showContact(this, poi.poiId, poi.name, poi.bookingUrl);
                    break;
                case R.id.rateItPoiDetailBtn:
                    ReviewWriteDialog.show(getChildFragmentManager(), poi.dbId, true);
                    break;
                case R.id.reportErrorBtn:
                    PoiErrorReportDialog.showReportDialog(getChildFragmentManager());
                    break;
                case R.id.nearByInc:
                    PoiDialogFragment.showPoiDialog(getChildFragmentManager(), poi.dbId, poi.subjectId);
                    return;
                case R.id.editPoiBtn:
                    AppNavigator.showSelectionDialog(poi.dbId, poi.categoryId, poi.subjectId, R.string.Public_Place, getChildFragmentManager(), false);
                    break;
                case R.id.routeBtn: {
                    if (!hasLocation) {
                        return;
                    }
                    ((BaseMtripActivity) getActivity()).getApplicationContext();
                    // Checks in the background whether Trip.currentPoiId is positive, then opens
                    // the route with that flag. A database error counts as having no saved trip.
                    new AsyncTask<Void, Integer, Boolean>() {

                        private Boolean hasSavedTrips() {
                            try {
                                return Trip.currentPoiId(TripDao.getInstance(getContext())) > 0;
                            } catch (Exception ex) {
                                AppUtils.logException(ex, false);
                            }
                            /*in case of error send false*/
                            return false;
                        }

                        @Override
                        protected final Boolean doInBackground(Void... params) {
                            return hasSavedTrips();
                        }

                        @Override
                        protected final void onPostExecute(Boolean hasSavedTrips) {
                            super.onPostExecute(hasSavedTrips);
                            if (poi == null || isActivityGone()) {
                                return;
                            }
                            // -1 is passed in the second slot, and the route opens in the
                            // POI_DETAIL context on this fragment's child manager.
                            AppNavigator.openRouteWithContext(poi.dbId, -1, poi.subjectId, getActivity(), hasSavedTrips, false, ContextType.POI_DETAIL, getChildFragmentManager());
                        }
                    }.execute();
                }
                break;
                case R.id.locateOnMapBtn: {
                    if (!hasLocation) {
                        return;
                    }
                    // Online, the routing map opens at once. Offline, the place must first pass
                    // the bounds check below.
                    if (isOnline()) {
                        AppNavigator.openRoutageMap(getActivity(), true, null);
                        return;
                    }
                    new AsyncTask<Void, Void, Boolean>() {

                        private Boolean resolveInBounds() {
                            try {
                                AppSettings.init(getContext());
                                // The "ghost_city" flavor skips the bounding-box test and always
                                // counts as in bounds.
                                if ("ghost_city".equalsIgnoreCase(AppSettings.getFlavorName())) {
                                    return true;
                                } else {
                                    BoundingBox boundingBox = BoundingBox.getCurrent(TripDao.getInstance(getContext()));
                                    // Otherwise the current bounding box, read through TripDao,
                                    // decides whether the place lies inside it. Any error counts
                                    // as outside.
                                    return boundingBox.containsPoint(poi);
                                }
                            } catch (Exception ex) {
                                AppUtils.logException(ex, false);
                            }
                            return false;
                        }

                        @Override
                        protected final Boolean doInBackground(Void... params) {
                            return resolveInBounds();
                        }

                        @Override
                        protected final void onPostExecute(Boolean inBounds) {
                            super.onPostExecute(inBounds);
                            // The null check protects the unboxing of inBounds in the next step.
                            if (isActivityGone() || inBounds == null) {
                                return;
                            }
                            try {
                                if (inBounds) {
                                    FragmentActivity activity = getActivity();
                                    Poi selectedPOI = poi;
                                    ((BaseMtripActivity) getActivity()).getClass();
                                    Context appContext = activity.getApplicationContext();
                                    // The place's coordinates are stored in preferences, both with
                                    // 1 as the second argument, before openPoiRoute opens it in
                                    // LOCATE_POI mode.
                                    AppPreferences.setLatitude(selectedPOI.getLatitude(), 1, appContext);
                                    AppPreferences.setLongitude(selectedPOI.getLongitude(), 1, appContext);
                                    AppNavigator.openPoiRoute(activity, selectedPOI.dbId, -1, RoutageMode.LOCATE_POI, false, -1);
                                    return;
                                }
                                // Outside the bounds, a two-button dialog is shown. It goes on the
                                // child manager when this fragment is nested in PoiPageFragments,
                                // and on the activity's manager otherwise.
                                if (getParentFragment() instanceof PoiPageFragments) {
                                    AppNavigator.showTwoButtonDialog(getChildFragmentManager(), getString(R.string.This_location_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.Do_you_want_to_show_this_location_in_the_Maps_application__, getContext());
                                } else {
                                    AppNavigator.showTwoButtonDialog(getActivity().getSupportFragmentManager(), getString(R.string.This_location_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.Do_you_want_to_show_this_location_in_the_Maps_application__, getActivity().getApplicationContext());
                                }
                            } catch (Exception ex) {
                                AppUtils.logException(ex, false);
                            }
                        }
                    }.execute();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }
}
