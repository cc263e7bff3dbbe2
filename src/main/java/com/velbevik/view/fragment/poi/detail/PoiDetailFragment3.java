/*
 * Shows the detail screen for one point of interest. initViews binds the layout's views, and
 * onCreate reads the counter and dialog mode that initViews and the load task depend on.
 * loadPoiById runs a background task that loads the Poi. Between steps it checks whether the
 * activity is gone or the task is cancelled, and it publishes tagged Object arrays.
 * onProgressUpdate switches on each array's leading integer tag to fill one screen section on the
 * UI thread. When loading finishes, onPostExecute shows or hides the route and map buttons from
 * hasLocation, and onDestroy drops every view reference.
 */
package com.velbevik.view.fragment.poi.detail;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.query.UserPoiRelations;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.poi.review.ContactButtonsHolder;
import com.velbevik.view.loader.CustomAsyncTask;

import java.util.Locale;

public final class PoiDetailFragment3 extends PoiDetailFragment {
    /**
     * Button inside bookingInfo; initViews registers this fragment as its click listener.
     */
    private TextView bookInfoButton;
    /**
     * Booking block: initViews hides it, and only a tag 1114 progress update with Boolean TRUE
     * makes it visible again.
     */
    private View bookingInfo;
    private TextView categoryTV;
    private View contactInfoInc;
    private ContactButtonsHolder contactButtons;
    private TextView descriptionTV;
    private View descriptionInc;
    private TextView titlePoi;
    /**
     * List of related POIs; it gets its adapter and cursor only from the tag 1212 update.
     */
    private LinearListView linkedPois;
    /**
     * Nearby section and its separator; both are hidden permanently when dialogMode is 141000,
     * otherwise their visibility follows the tag 114 update.
     */
    private View nearByInc;
    private View separatorNearBy;
    private PoiButtonIconTextViewToggle locateOnMapButton;
    private PoiButtonIconTextViewToggle routeButton;
    /**
     * Text labels for the contact buttons, filled from the loaded poi's phone, email and homepage
     * host by the tag 115 update.
     */
    private TextView visitCallTitle;
    private TextView visitEmailTitle;
    private TextView visitWebsiteTitle;
    private TextView contactInfo;


    @Override
    public final boolean isAttached() {
        // Reports attached whenever compassView is still null, for example before initViews has
        // assigned it; once the compass is bound, the answer comes from the superclass.
        return this.compassView == null || super.isAttached();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.guide_html_poi_activity_type;
    }

    @Override
    public final void onImportResult(Integer currentProgress, Integer progressTotal, String message) {
    }

    /**
     * Handles a click on the header photo itself and passes every other view to the superclass; a
     * null view is ignored.
     */
    @Override
    public final void onClick(final View view) {
        if (view == null) {

            return;
        }
        if (view.getId() == R.id.pictureAttractionDescription) {
            // Checks off the UI thread whether the poi's picture exists in storage, because that
            // lookup goes through TripDao.
            new AsyncTask() {
                private Boolean checkPictureExists() {
                    // Any exception from the existence check is logged and treated as "not found",
                    // so onPostExecute always receives a Boolean.
                    try {
                        return Picture.exists(PoiDetailFragment3.this.poi.picture, TripDao.getInstance(PoiDetailFragment3.this.getContext()));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return Boolean.FALSE;
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return checkPictureExists();
                }

                @Override
                protected void onPostExecute(Object result) {
                    Boolean found = (Boolean) result;
                    super.onPostExecute(found);
                    // Nothing is shown once the activity is gone, because the fragment can no
                    // longer present a dialog or message.
                    if (!PoiDetailFragment3.this.isActivityGone()) {
                        // The poi dialog opens only when the picture was found, and it is keyed by
                        // the poi's database id.
                        if (found) {
                            AppNavigator.showPoiDialogForFragment(PoiDetailFragment3.this, PoiDetailFragment3.this.poi.dbId);
                        }
                        PoiDetailFragment3.this.showMessageId(95);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    PoiDetailFragment3.this.showError(95);
                }
            }.execute(new Void[0]);
            return;
        }
        super.onClick(view);
    }

    @Override
    protected void initViews(View view) {
        ((ScrollViewParallaxAnim) view.findViewById(R.id.scrollParaAnim)).setParallaxView(R.id.pictureAttractionDescription);
        this.bannerView = view.findViewById(R.id.pictoImag);
        bannerView.setBackgroundColor(AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor_shadow));

        this.photoView = (ImageViewWithCallBack) view.findViewById(R.id.pictureAttractionDescription);
        this.photoView.setImageCallBack(this.imageCallback);
        this.photoView.setVisibility(View.VISIBLE);
        // The photo takes a third of the screen height; for example, a 1920 px screen gives a 640
        // px tall header.
        this.photoView.getLayoutParams().height = this.activityData.screenHeight / 3;
        this.photoView.setOnClickListener(this);
        this.compassView = (CompassView) view.findViewById(R.id.compassCV);
        this.compassView.setVisibility(View.VISIBLE);
        // The compass itself is visible but its rounded container starts hidden.
        this.compassContainer = (RoundedBkgLinearLayout) view.findViewById(R.id.compassRBLL);
        this.compassContainer.setVisibility(View.GONE);
        this.addressText = (TextView) view.findViewById(R.id.distanceTextView);
        bookingInfo = view.findViewById(R.id.bookingInfo);
        // Booking info stays hidden unless the load task publishes tag 1114 with TRUE.
        bookingInfo.setVisibility(View.GONE);
        bookInfoButton = (TextView) bookingInfo.findViewById(R.id.bookInfoBtn);
        bookInfoButton.setOnClickListener(this);
        this.titlePoi = (TextView) view.findViewById(R.id.titlePoiTV);
        this.categoryTV = (TextView) view.findViewById(R.id.categoryTV);
        this.nearByInc = view.findViewById(R.id.nearByInc);
        separatorNearBy = view.findViewById(R.id.separator_nearByInc);
        this.locateOnMapButton = view.findViewById(R.id.locateOnMapBtn);
        // Each toggle button gets an upper-cased localized label plus two short glyph strings, and
        // starts unchecked.
        this.locateOnMapButton.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
        this.locateOnMapButton.setChecked(false);
        this.locateOnMapButton.setOnClickListener(this);
        this.routeButton = view.findViewById(R.id.routeBtn);
        this.routeButton.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
        this.routeButton.setChecked(false);
        this.routeButton.setOnClickListener(this);
        this.locateOnMapButton.setOnClickListener(this);
        this.routeButton.setOnClickListener(this);
        this.contactInfo = (TextView) view.findViewById(R.id.contactInfo);
        this.contactInfoInc = view.findViewById(R.id.contactInfoInc);
        this.contactButtons = new ContactButtonsHolder(view, this);
        this.descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
        // Lifts any line limit so the full description is shown rather than truncated.
        this.descriptionTV.setMaxLines(Integer.MAX_VALUE);

        descriptionInc = view.findViewById(R.id.descriptionInc);
        descriptionInc.setOnClickListener(this);
        // In dialog mode 141000 the nearby section is hidden and gets no click listener; the load
        // task also skips tag 114 in this mode, so the section stays hidden.
        if (this.dialogMode == 141000) {
            this.nearByInc.setVisibility(View.GONE);
            separatorNearBy.setVisibility(View.GONE);
        } else {
            this.nearByInc.setOnClickListener(this);
        }
        this.linkedPois = (LinearListView) view.findViewById(R.id.linkedPoiLV);
        this.visitCallTitle = (TextView) view.findViewById(R.id.visitCallTitleTV);
        this.visitEmailTitle = (TextView) view.findViewById(R.id.visitEmailTitleTV);
        this.visitWebsiteTitle = (TextView) view.findViewById(R.id.visitWebsiteTitleTV);
    }

    @Override
    public final void loadPoiById(int id) {
        this.loadTask = new CustomAsyncTask() {
            // Runs the load steps in order. It returns FALSE as soon as the activity is gone or
            // the task is cancelled, so no further sections are published. An exception at any
            // step is logged and the method falls through to TRUE.
            private Boolean loadInBackground() {
                try {
                    if (PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                        return Boolean.FALSE;
                    }
                    getClass().getName();
                    new EmptyHolder();
                    TripDao storageAccess = TripDao.getInstance(PoiDetailFragment3.this.getContext());
                    Context context = PoiDetailFragment3.this.getContext();
                    Integer.valueOf(id);
                    AppState.update(context);
                    // The loaded poi is stored on the fragment, and the counter read in onCreate
                    // is passed to the loader.
                    PoiDetailFragment3.this.poi = Poi.loadPoi(id, PoiDetailFragment3.this.counter, storageAccess);
                    // A missing poi, or one whose subjectId is zero or negative, stops the load
                    // with FALSE before any section is published.
                    if (PoiDetailFragment3.this.poi == null || PoiDetailFragment3.this.poi.subjectId <= 0
                            || PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                        return Boolean.FALSE;
                    }
                    Integer.valueOf(id);
                    // Picture row data goes through the same tagged dispatcher; for tag 1118 the
                    // dispatcher reads two image URLs and an extra value.
                    publishProgress(PoiDetailFragment3.this.buildPictureRow());
                    if (PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                        return Boolean.FALSE;
                    }
                    // hasLocation is stored on the fragment here and read later by onPostExecute
                    // to show or hide the route and map buttons.
                    PoiDetailFragment3.this.hasLocation = PoiDetailFragment3.this.poi.i();
                    Integer.valueOf(id);
                    if (PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                        return Boolean.FALSE;
                    }
                    // Tag 1110 carries the whole Poi so the UI thread can fill the title,
                    // category, contact buttons, location and compass.
                    publishProgress(new Object[]{Integer.valueOf(1110), PoiDetailFragment3.this.poi});
                    Integer.valueOf(id);
                    publishProgress(PoiDetailFragment3.this.buildDescriptionRow());
                    // Booking state is published only when the description is not shown or a
                    // booking URL exists. The value is TRUE if the poi is bookable or has a
                    // booking URL. Example: showDescription true and a blank URL publishes
                    // nothing, so bookingInfo keeps the GONE set in initViews; showDescription
                    // false with bookable false and a blank URL publishes FALSE.
                    if (!PoiDetailFragment3.this.showDescription || !CommonUtils.isBlank(PoiDetailFragment3.this.poi.bookingUrl)) {
                        publishProgress(new Object[]{Integer.valueOf(1114), Boolean.valueOf(PoiDetailFragment3.this.poi.bookable || !CommonUtils.isBlank(PoiDetailFragment3.this.poi.bookingUrl))});

                    }
                    Integer.valueOf(id);
                    // Nearby state is not published in dialog mode 141000, which matches initViews
                    // hiding that section there.
                    if (PoiDetailFragment3.this.dialogMode != 141000) {
                        publishProgress(new Object[]{Integer.valueOf(114), Boolean.valueOf(PoiDetailFragment3.this.poi.hasNearby)});
                    }
                    Integer.valueOf(id);
                    publishProgress(PoiDetailFragment3.this.buildPracticalInfoRow());
                    if (PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                        return Boolean.FALSE;
                    }
                    // Queries the user relations for the poi's shareId; the cursor is rewound
                    // before it is handed to the UI thread under tag 1212.
                    Cursor poiRelations = UserPoiRelations.queryUserPoiRelations(TripDao.getInstance(PoiDetailFragment3.this.getContext()), PoiDetailFragment3.this.poi.shareId);
                    publishProgress(new Object[]{Integer.valueOf(1212), AppUtils.rewindCursor(poiRelations)});
                    if (PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                        return Boolean.FALSE;
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return Boolean.TRUE;
            }

            @Override
            protected Object doInBackground() {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                Boolean loaded = (Boolean) result;
                PoiDetailFragment3.this.ready = false;
                if (PoiDetailFragment3.this.isActivityGone() || isCancelled()) {
                    return;
                }
                // Route and map buttons change only after a successful load; they are shown and
                // enabled exactly when the poi has a location. Example: hasLocation false makes
                // both GONE and disabled.
                if (loaded != null && loaded.booleanValue()) {
                    if (PoiDetailFragment3.this.routeButton != null) {
                        PoiDetailFragment3.this.routeButton.setVisibility(PoiDetailFragment3.this.hasLocation ? View.VISIBLE : View.GONE);
                        PoiDetailFragment3.this.routeButton.setEnabled(PoiDetailFragment3.this.hasLocation);
                    }
                    if (PoiDetailFragment3.this.locateOnMapButton != null) {
                        PoiDetailFragment3.this.locateOnMapButton.setVisibility(PoiDetailFragment3.this.hasLocation ? View.VISIBLE : View.GONE);
                        PoiDetailFragment3.this.locateOnMapButton.setEnabled(PoiDetailFragment3.this.hasLocation);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                PoiDetailFragment3.this.ready = true;
            }

            @Override
            protected void onProgressUpdate(Object[] progress) {
                if (isCancelled()) {
                    return;
                }
                if (progress == null || progress.length < 2 || progress[0] == null) {
                    return;
                } else if (!PoiDetailFragment3.this.isActivityGone()) {
                    try {
                        int intValue = Integer.valueOf(progress[0].toString());
                        PoiDetailFragment3.this.getClass().getName();
                        new StringBuilder("onProgressUpdate").append(id).append("|| current ").append(intValue);
                        EmptyHolder holder = new EmptyHolder();
                        "current ".concat(String.valueOf(intValue));
                        AppUtils.isDebug();
                        switch (intValue) {
                            // Description section: it is shown only for a Spanned value with
                            // non-whitespace text. A plain String or a Spanned of only spaces
                            // hides both the section and the text view. Any exception hides the
                            // section.
                            case 112:
                                try {
                                    if (!PoiDetailFragment3.this.isActivityGone()) {
                                        if (!(PoiDetailFragment3.this.descriptionInc == null || PoiDetailFragment3.this.descriptionTV == null)) {
                                            Object description = progress[1];
                                            boolean hasDescription = description instanceof Spanned && description.toString().trim().length() > 0;
                                            PoiDetailFragment3.this.descriptionInc.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                            PoiDetailFragment3.this.descriptionTV.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                                            if (hasDescription) {
                                                PoiDetailFragment3.this.descriptionTV.setText((Spanned) description);
                                                // Forces a redraw and relayout after replacing the
                                                // text, because the line limit was lifted in
                                                // initViews.
                                                PoiDetailFragment3.this.descriptionTV.invalidate();
                                                PoiDetailFragment3.this.descriptionTV.forceLayout();
                                            }
                                        }
                                    }
                                    return;
                                } catch (Exception e) {
                                    if (PoiDetailFragment3.this.descriptionInc != null) {
                                        PoiDetailFragment3.this.descriptionInc.setVisibility(View.GONE);
                                        return;
                                    }
                                    return;
                                }
                            case 114:
                                if (!(PoiDetailFragment3.this.isActivityGone() || PoiDetailFragment3.this.nearByInc == null || PoiDetailFragment3.this.separatorNearBy == null)) {
                                    // Only a non-null Boolean TRUE shows the nearby section and
                                    // its separator; any other value hides both.
                                    boolean showNearby = progress[1] != null && (progress[1] instanceof Boolean) && ((Boolean) progress[1]).booleanValue();
                                    PoiDetailFragment3.this.nearByInc.setVisibility(showNearby ? View.VISIBLE : View.GONE);
                                    separatorNearBy.setVisibility(showNearby ? View.VISIBLE : View.GONE);
                                }
                                return;
                            case 115:
                                // Contact labels come from the fragment's loaded poi, not from the
                                // progress payload.
                                if (PoiDetailFragment3.this.poi != null) {
                                    PoiDetailFragment3.this.visitCallTitle.setText(PoiDetailFragment3.this.poi.phone);
                                    PoiDetailFragment3.this.visitEmailTitle.setText(PoiDetailFragment3.this.poi.email);
                                    PoiDetailFragment3.this.visitWebsiteTitle.setText(CommonUtils.extractHost(PoiDetailFragment3.this.poi.homepage));
                                }
                                try {
                                    if (!PoiDetailFragment3.this.isActivityGone() && PoiDetailFragment3.this.contactInfo != null && PoiDetailFragment3.this.contactInfoInc != null) {
                                        Object contactText = progress[1];
                                        // Non-Spanned contact text is replaced by an empty string,
                                        // while visibility depends only on whether the payload's
                                        // text is non-blank.
                                        PoiDetailFragment3.this.contactInfo.setText(contactText instanceof Spanned ? (Spanned) contactText : "");
                                        boolean hasContactInfo = contactText != null && contactText.toString().trim().length() > 0;
                                        PoiDetailFragment3.this.contactInfoInc.setVisibility(hasContactInfo ? View.VISIBLE : View.GONE);
                                        PoiDetailFragment3.this.contactInfo.setVisibility(hasContactInfo ? View.VISIBLE : View.GONE);
                                    }
                                    return;
                                } catch (Exception e) {
                                    AppUtils.logThrowable(e, false);
                                    return;
                                }
                            case 1110:
                                PoiDetailFragment3.this.getClass().getName();
                                new EmptyHolder((byte) 0);
                                // The poi is applied only while the activity exists and the
                                // payload really is a Poi.
                                if (!PoiDetailFragment3.this.isActivityGone() && PoiDetailFragment3.this.getActivity() != null
                                        && progress[1] != null && progress[1] instanceof Poi) {
                                    Poi poi = (Poi) progress[1];
                                    PoiDetailFragment3.this.updateMapVisibility();
                                    PoiDetailFragment3.this.getClass().getName();
                                    new EmptyHolder();
                                    PoiDetailFragment3.this.titlePoi.setText(poi.name);
                                    if (poi.categoryName != null) {
                                        PoiDetailFragment3.this.categoryTV.setText(poi.categoryName);
                                    } else {
                                        // INVISIBLE rather than GONE keeps the category row's
                                        // space in the layout when there is no category name.
                                        PoiDetailFragment3.this.categoryTV.setVisibility(View.INVISIBLE);
                                    }
                                    boolean hasPhone = !CommonUtils.isBlank(poi.phone);
                                    PoiDetailFragment3.this.contactButtons.callButton.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
                                    boolean validUrl = AppUtils.isValidUrl(poi.homepage);
                                    // The website button is hidden whenever the description is
                                    // shown, even if the homepage URL is valid.
                                    PoiDetailFragment3.this.contactButtons.visitWebsiteButton.setVisibility((PoiDetailFragment3.this.showDescription || !validUrl) ? View.GONE : View.VISIBLE);
                                    PoiDetailFragment3.this.contactButtons.sendMailButton.setVisibility((poi.email == null || poi.email.length() <= 3) ? View.GONE : View.VISIBLE);
                                    Integer.valueOf(id);
                                    // Feeds the cached fresh location into the fragment's location
                                    // handler, then points the compass at the poi's coordinates.
                                    PoiDetailFragment3.this.onLocationResult(5000, 3992, LocationCache.getInstance().getFreshLocation());
                                    Integer.valueOf(id);
                                    PoiDetailFragment3.this.updateCompass(poi.getLatitude(), poi.getLongitude(), 1.0f);
                                }
                                return;
                            case 1114:
                                if (!PoiDetailFragment3.this.isActivityGone()) {
                                    // Booking info follows the same Boolean TRUE rule as the
                                    // nearby section.
                                    if (bookingInfo != null) {
                                        bookingInfo.setVisibility(progress[1] != null && (progress[1] instanceof Boolean) && ((Boolean) progress[1]).booleanValue() ? View.VISIBLE : View.GONE);
                                    }
                                }
                                return;
                            case 1118:
                                PoiDetailFragment3.this.getClass().getName();
                                new EmptyHolder((byte) 0);
                                if (!PoiDetailFragment3.this.isActivityGone()) {
                                    // Reads elements 1 to 3: a first image URL, a second image URL
                                    // and an extra value, each converted with toString when
                                    // present.
                                    Object firstImage = progress[1];
                                    Object secondImage = progress[2];
                                    Object imageExtra = progress[3];
                                    if (firstImage == null && secondImage == null) {
                                        PoiDetailFragment3.this.imageCallback.onFailure();
                                        return;
                                    } else {
                                        String firstImageUrl = null;
                                        if (firstImage != null) {
                                            firstImageUrl = firstImage.toString();
                                        }

                                        String secondImageUrl = null;
                                        if (secondImage != null) {
                                            secondImageUrl = secondImage.toString();
                                        }
                                        String extra = null;
                                        if (imageExtra != null) {
                                            extra = imageExtra.toString();
                                        }

                                        // Both URLs blank, for example "" and null, reports
                                        // failure to the image callback instead of loading.
                                        if (CommonUtils.isBlank(firstImageUrl) && CommonUtils.isBlank(secondImageUrl)) {
                                            PoiDetailFragment3.this.imageCallback.onFailure();
                                            return;
                                        }
                                        // Otherwise the loader receives both URLs and the extra
                                        // value and draws a blurred image into photoView.
                                        ImageLoader.loadBlurred(firstImageUrl, extra, PoiDetailFragment3.this.photoView, secondImageUrl);

                                        return;
                                    }
                                } else {
                                    return;
                                }
                            case 1212:
                                if (!PoiDetailFragment3.this.isActivityGone()) {
                                    TravelRowAdapter adapter = (TravelRowAdapter) PoiDetailFragment3.this.linkedPois.getAdapter();
                                    Cursor cursor;
                                    // The list starts hidden and is shown only when the payload is
                                    // a Cursor. An existing adapter swaps to the new cursor;
                                    // otherwise a new TravelRowAdapter is created around it.
                                    PoiDetailFragment3.this.linkedPois.setVisibility(View.GONE);
                                    if (progress[1] != null && (progress[1] instanceof Cursor)) {
                                        PoiDetailFragment3.this.linkedPois.setVisibility(View.VISIBLE);
                                        cursor = (Cursor) progress[1];
                                        if (adapter != null) {
                                            adapter.swapCursor(cursor);
                                            return;
                                        } else {
                                            PoiDetailFragment3.this.linkedPois.setAdapter(PoiDetailFragment3.this.new TravelRowAdapter(cursor, PoiDetailFragment3.this.getContext()));
                                            return;
                                        }
                                    } else if (adapter != null) {
                                        // A non-Cursor payload leaves the list hidden and empties
                                        // any existing adapter by swapping in null.
                                        adapter.swapCursor(null);
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                                return;
                            case 1213121212:
                                // This tag records a view of the poi.
                                PoiDetailFragment3.this.trackPoiView();
                                return;
                            default:
                                return;
                        }
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }
            }
        };
        // Starts the task; loadTask keeps the reference on the fragment.
        this.loadTask.execute();
    }

    @Override
    public final void onDestroy() {
        // After the superclass teardown, the contact buttons clear their own views, then every
        // view field is nulled. The progress handlers check several of these fields for null, so
        // an update arriving late skips those sections.
        super.onDestroy();
        if (this.contactButtons != null) {
            this.contactButtons.clearViews();
            this.contactButtons = null;
        }
        this.contactInfoInc = null;
        this.locateOnMapButton = null;
        this.routeButton = null;
        this.titlePoi = null;
        this.categoryTV = null;
        this.nearByInc = null;
        separatorNearBy = null;
        this.descriptionTV = null;
        this.descriptionInc = null;
        this.linkedPois = null;
        this.contactInfo = null;
        this.bookingInfo = null;
        this.bookInfoButton = null;
        this.visitCallTitle = null;
        this.visitEmailTitle = null;
        this.visitWebsiteTitle = null;
    }

    /**
     * Holds the views of one poi row together with its order, database id and poi id; the
     * thumbnail view gets the subjects font from the application context.
     */
    public static final class PoiViewHolder {
        public int order;
        public int dbId;
        public int poiId;
        public PositionImageView pictureThumb;
        public final TextView titleView;

        public PoiViewHolder(View view) {
            this.pictureThumb = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
            this.pictureThumb.setTypeface(FontManager.getSubjectsFont(view.getContext().getApplicationContext()));
            this.titleView = (TextView) view.findViewById(R.id.titlePoiTv);


        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        this.counter = b != null ? b.getInt("period") : 1;
        this.dialogMode = b != null ? b.getInt("mode_poi_dialog") : 1000;
    }

}
