/*
 * Drives a trip-guide list, a RecyclerView adapter that mixes fixed rows built from a loaded
 * Voyage with rows read from a cursor of trip destinations. Position 0 is always the header. It is
 * followed by an optional menu row, an optional data-download row and an optional
 * flight-status-sharing row, then one row per cursor record, and an optional survey row at the
 * end. getItemViewType reads cursor columns to pick a holder type, onCreateViewHolder inflates the
 * matching holder, and bindCursorToHolder dispatches to that holder's bind method. The holders
 * share adapter state: the voyage, four date formats, column indexes cached on each cursor swap,
 * and two caches of parsed trip segments. closeCursor marks the adapter released and drops that
 * state, and the image callbacks and binds check the flag before touching views.
 */
package com.velbevik.view.travel.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.bumptech.glide.Priority;
import com.velbevik.view.fragment.travel.TouchBlocker;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.download.ImageUrls;
import com.velbevik.model.Currency;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.TransportOption;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.CruiseSegment;
import com.velbevik.model.travel.FlightSegment;
import com.velbevik.model.travel.Voyage;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.SwitchButtonSmall;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.adapter.decorator.StickyHeaderAdapter;
import com.velbevik.view.fragment.PictureFragment;
import com.velbevik.view.loader.ResultLoader;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.travel.guide.item.BaseItemViewHolder;
import com.velbevik.view.travel.guide.item.SurveyViewHolder;
import com.velbevik.view.web.WebHtmlHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Extends the cursor adapter with sticky-header support, where the menu row is the header. Most
 * holders are inner classes, so they read the adapter's voyage, formats, caches and listener
 * directly. The StaticFieldLeak suppression covers the anonymous AsyncTask started from
 * DownloadDataHolder, which keeps a reference to this adapter until it finishes.
 */
@SuppressLint("StaticFieldLeak")
public final class VoyageGuideAdapter extends CursorRecyclerAdapter implements StickyHeaderAdapter {
    /**
     * Cursor index of ZDS_CRUISEID, set by bindColumnIndexes and read by getItemViewType and
     * CruiseHolder. Because the field is static, it holds the index from whichever adapter
     * instance bound a cursor most recently.
     */
    private static int cruiseIdColumn;

    /**
     * Holder for rows that carry a user POI or POI id (view type 144), and the base of
     * TransportHolder. It shows a name, a date or date range, and an optional direct-transport
     * option with its duration and price range.
     */
    static class AccommodationHolder extends BaseItemViewHolder<AccommodationListener> {
        boolean mainTrip;
        public final TextView nameTV, dateTV;
        public final TextView symbol, transportDuration, moreOption, fromAirport;
        private final View transportOptionLL;

        private String placeName;

        private int rowId, voyageId, dayNumber;
        private long startMillis, endMillis;
        private int userPoi;
        private int poiId;

        public final TextView iconSubject;
        private final NumberFormat numberFormat;
        private final Currency primaryCurrency;
        private final Currency secondaryCurrency;

        int accommodationId;

        /**
         * The root click and the transport-option click are wired here, so they follow the holder
         * for its whole life. The rebinding in bindCursor only replaces the data those clicks
         * read. The two currencies and the number format are kept for building the price range.
         */
        public AccommodationHolder(View v, final AccommodationListener listener, Currency primaryCurrency, Currency secondaryCurrency, NumberFormat numberFormat) {
            super(v, listener);

            v.setOnClickListener(this);
            v.setTag(this);

            nameTV = (TextView) v.findViewById(R.id.nameTV);

            dateTV = (TextView) v.findViewById(R.id.dateTV);
            iconSubject = (TextView) v.findViewById(R.id.iconSubject1ITV);
            iconSubject.setText(TravelGuideUtils.getTransportIcon("accommodation"));

            transportOptionLL = v.findViewById(R.id.transportOptionLL);
            symbol = (TextView) v.findViewById(R.id.symbolTransportTV);
            transportDuration  = (TextView) v.findViewById(R.id.transportDurationTV);
            transportOptionLL.setOnClickListener(new SatisfactionClickListener(this, listener));

            moreOption = (TextView) v.findViewById(R.id.moreOptionTV);
            fromAirport = (TextView) v.findViewById(R.id.fromAirportTV);

            this.primaryCurrency = primaryCurrency;
            this.secondaryCurrency = secondaryCurrency;
            this.numberFormat = numberFormat;

        }

        /**
         * Reads every field that a later click needs into holder fields, so that onItemClick works
         * from saved values and not from the cursor, which may have moved on by then. The
         * inherited currentSpeed and mode fields get the row id and the download status before
         * updateState receives them.
         */
        public void bindCursor(Cursor data, int itemViewType, DateFormat dateFormat) {

            moreOption.setText(AppUtils.fromHtml(WebHtmlHelper.underline(moreOption.getContext().getString(R.string.More_options))));
            fromAirport.setText(R.string.From_the_airport_tow_points__);

            // This holder always gets a one-element argument array containing the row's guide SKU.
            // onItemClick reads element 0.
            stringArgs = new String[]{data.getString(data.getColumnIndex("ZGUIDE_SKU"))};

            rowId = data.getInt(data.getColumnIndex("_id"));

            voyageId = data.getInt(data.getColumnIndex("ZVOYAGE_ZIDMTRIP"));
            dayNumber = data.getInt(data.getColumnIndex("ZDS_ZDAY"));
            mainTrip = data.getInt(data.getColumnIndex("ZDS_ZMAINTRIP")) > 0;

            currentSpeed = data.getInt(data.getColumnIndex("ZDS_ZIDM"));

            mode = data.getInt(data.getColumnIndex("ZDS_ZDOWNLOADSTATUS"));

            userPoi = data.getInt(data.getColumnIndex("ZUSER_POI"));
            poiId = data.getInt(data.getColumnIndex("ZPOI_ID"));

            // The base class receives the row's state through this call. It happens before the
            // views are filled, so the inherited fields are current when any later state query
            // runs.
            super.updateState(stringArgs, itemViewType, data.getInt(data.getColumnIndex("ZDS_ZIDM")), null, mode);

            startMillis = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("zdestinations_zstartdate")), true);
            endMillis = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("ZDESTINATIONS_zenddate")), true);
            // A range is shown only when both dates are positive and differ. With only a start
            // date, the single date is shown. When the start is 0 or less, dateTV is not written
            // and keeps whatever text it had before.
            if (startMillis > 0L && endMillis > 0L && startMillis != endMillis) {

                showDateRange(dateTV, startMillis, endMillis, dateFormat);

            } else if (startMillis > 0L) {

                dateTV.getContext();
                dateTV.setText(formatDate(startMillis, dateFormat));

            }

            // The secondary name ZDS_ZNAME2 is written first. The primary name ZDS_ZNAME replaces
            // it below when that name is not blank.
            placeName = data.getString(data.getColumnIndex("ZDS_ZNAME2"));
            nameTV.setText(placeName);

            String name = data.getString(data.getColumnIndex("ZDS_ZNAME"));
            if (CommonUtils.isBlank(name)) {
                nameTV.setText(placeName);
            } else {
                nameTV.setText(name);
            }

            // ZANCIDIRECTOACC packs the direct option as fields joined by "---###---". Field 1 is
            // the minutes, field 2 the symbol, and fields 3 to 5 the price inputs, so the string
            // must split into at least six fields. When the string is blank the whole option block
            // is hidden, and accommodationId keeps its previous value.
            String direct = data.getString(data.getColumnIndex("ZANCIDIRECTOACC"));
            if (!CommonUtils.isBlank(direct)) {

                accommodationId = data.getInt(data.getColumnIndex("ZDESTINATIONS_ZIDMTRIPACCOMMODATION"));
                String[] parts = direct.split("---###---");
                symbol.setText(parts[2]);

                String minutes = parts[1];
                String durationAndPrice = "";
                // Example: minutes "90" parses to 90.0, which is greater than 0, so
                // formatMinutes(90, ...) gives the duration text. A value of "0" leaves the
                // duration empty. Text that is not a number makes Double.valueOf throw.
                if (!CommonUtils.isBlank(minutes)) {
                    Double valDouble = Double.valueOf(minutes);
                    if (valDouble > 0) {
                        durationAndPrice = AppUtils.formatMinutes(valDouble.intValue(), transportDuration.getContext(), false);
                    }
                }

                // The price range is built from fields 3, 4 and 5 with both currencies. When both
                // parts exist, the result is the duration, then " | ", then the price. When the
                // duration is empty, only the price is shown, with no separator.
                String priceRange = TransportOption.formatPriceRange(primaryCurrency, secondaryCurrency, numberFormat, CommonUtils.parseDouble(parts[3]), CommonUtils.parseDouble(parts[4]), CommonUtils.parseDouble(parts[5]));
                if (!CommonUtils.isBlank(priceRange)) {
                    if (!CommonUtils.isBlank(durationAndPrice)) {
                        durationAndPrice += " | ";
                    }

                    durationAndPrice += priceRange;
                }

                transportDuration.setText(durationAndPrice);

                transportOptionLL.setVisibility(View.VISIBLE);

            } else {

                transportOptionLL.setVisibility(View.GONE);

            }
        }

        /**
         * Reports the saved row values to the listener. The current row id (currentSpeed) is
         * passed in the mtripId slot. For view type 144 with only blank SKUs, the literal
         * "ghost_city" is sent in place of the SKU.
         */
        @Override
        public void onItemClick(View v) {

            listener.onTransportOptionClick(userPoi, poiId, currentSpeed, voyageId, dayNumber, mainTrip, rowId,
                    getItemViewType() == 144 && CommonUtils.allBlank(stringArgs) ? "ghost_city" : stringArgs[0]);

        }

        /**
         * Sends the accommodation id saved by the last bind. That id is set only when the row had
         * a direct option; otherwise it is the previous value, or 0 on a new holder.
         */
        static void showMoreOptions(AccommodationHolder holder, AccommodationListener listener) {
            listener.onMoreOptions(holder.accommodationId);
        }

    }

    /**
     * Holder for rows whose transport type is "accommodation" (view type 145). It reuses the
     * accommodation layout and binding, but sends every click to the map callback.
     */
    static final class TransportHolder extends AccommodationHolder {
        private int mtripId;
        private TransportHolder(View v, final AccommodationListener listener, Currency primaryCurrency, Currency secondaryCurrency, NumberFormat numberFormat) {
            super(v, listener, primaryCurrency, secondaryCurrency, numberFormat);

        }

        @Override
        public final void bindCursor(Cursor data, int itemViewType, DateFormat dateFormat) {
            super.bindCursor(data, itemViewType, dateFormat);

            // Same column the base bind stored in currentSpeed. It is kept in its own field for
            // onMapClick.
            mtripId = data.getInt(data.getColumnIndex("ZDS_ZIDM"));

        }

        @Override
        public final void onItemClick(View v) {

            listener.onMapClick(mtripId);

        }

        /**
         * Overriding onClick makes a click on the root, and on any view wired to this holder, go
         * straight to onItemClick, and so to onMapClick.
         */
        @Override
        public final void onClick(final View v) {
            onItemClick(v);
        }

    }

    /**
     * Holder for cruise stop rows (view type 1415423): cursor rows without a transport type that
     * have a cruise id above 0, in a voyage that is not an organized trip. It shows a picture, a
     * title, a day number, departure and arrival times, and a toolbar with guide, map and my-trip
     * buttons.
     */
    public static final class CruiseStopHolder extends BaseItemViewHolder {

        public final TextView titleNameTV, dateTV;
        private final TextView myTripTV, guideTV, mapTV;
        public final ImageViewWithCallBack photoIV;
        public View guideRL, myTripRL, mapRL, arrDeptimeTV, toolbarTravel;
        public TextView depTimeTitleTV;
        public TextView depTimeTV;
        public TextView arrTimeTitleTV;
        public TextView arrTimeTV;


        public String sku;
        public int dbId, mtripId, dayNumber, destinationNumber;
        public String travelType;
        public boolean hasSkp;
        public boolean isMainTrip;
        public boolean isDefaultNew;

        /**
         * All three toolbar buttons start hidden, and guide and map start disabled. bindCursor and
         * handleIntent then decide, for each row, what is shown and what is enabled.
         */
        public CruiseStopHolder(View v, final ItemListener listener) {
            super(v, listener);

            v.setOnClickListener(this);
            v.setTag(this);
            arrDeptimeTV = v.findViewById(R.id.arrDeptimeTV);

            depTimeTitleTV = (TextView) v.findViewById(R.id.depTimeTitleTV);
            depTimeTV = (TextView) v.findViewById(R.id.depTimeTV);

            arrTimeTitleTV = (TextView) v.findViewById(R.id.arrTimeTitleTV);
            arrTimeTV = (TextView) v.findViewById(R.id.arrTimeTV);

            titleNameTV = (TextView) v.findViewById(R.id.titleNameTV);
            dateTV = (TextView) v.findViewById(R.id.dateTV);
            photoIV = (ImageViewWithCallBack) v.findViewById(R.id.photoIV);

            photoIV.setImageCallBack(new ImageCallBack() {
                @Override
                public void onSuccess() {

                }

                // On a failed load the image is cleared and the default destination background is
                // shown in its place, so the row is never left with an empty picture area.
                @Override
                public boolean onFailure() {

                    photoIV.setImageBitmap(null);
                    photoIV.setVisibility(View.VISIBLE);
                    photoIV.setBackgroundResource(R.drawable.default_destination_bkg);

                    return false;

                }
            });

            v.setOnClickListener(this);


            guideRL = v.findViewById(R.id.guideRL);
            guideRL.setOnClickListener(this);

            myTripRL = v.findViewById(R.id.myTripRL);
            myTripRL.setOnClickListener(this);

            mapRL = v.findViewById(R.id.mapRL);
            mapRL.setOnClickListener(this);

            guideRL.setEnabled(false);
            mapRL.setEnabled(false);
            myTripRL.setEnabled(true);

            guideRL.setVisibility(View.GONE);
            mapRL.setVisibility(View.GONE);
            myTripRL.setVisibility(View.GONE);


            myTripTV = (TextView) v.findViewById(R.id.myTripTV);
            guideTV = (TextView) v.findViewById(R.id.guideTV);
            mapTV = (TextView) v.findViewById(R.id.mapTV);

            toolbarTravel =  v.findViewById(R.id.toolbar_travel);


        }

        /**
         * Fills the holder from the current cursor row and sets up the toolbar. The inherited
         * stringArgs is replaced only when ZDS_GUIDE_SKU_LIST is not blank, so a blank list keeps
         * the previous row's values on a recycled holder.
         */
        public final void bindCursor(Cursor data, int itemViewType) {

            String rawList = data.getString(data.getColumnIndex("ZDS_GUIDE_SKU_LIST"));

            if (!CommonUtils.isBlank(rawList)) {

                stringArgs = rawList.split("_#_");

            }

            dbId = data.getInt(data.getColumnIndex("_id"));
            // Rows with an _id of 0 or less are hidden and the bind stops here, before any other
            // field is refreshed.
            if (dbId <= 0) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            this.sku = data.getString(data.getColumnIndex("ZGUIDE_SKU"));
            mtripId = data.getInt(data.getColumnIndex("ZVOYAGE_ZIDMTRIP"));

            dayNumber = data.getInt(data.getColumnIndex("ZDS_ZDAY"));
            destinationNumber = data.getInt(data.getColumnIndex("ZDS_ZDAYDESTINATION"));
            travelType = data.getString(data.getColumnIndex("ZVOYAGE_ZTRAVELTYPE"));

            currentSpeed = data.getInt(data.getColumnIndex("ZDS_ZIDM"));
            mode = data.getInt(data.getColumnIndex("ZDS_ZDOWNLOADSTATUS"));

            // For a blank or "default" travel type, a single four-field map entry is built from
            // the SKU and the row id. Example: SKU "abc" and id 12 give
            // "abc---###----1---###---12---###----1", which splits into "abc", "-1", "12", "-1".
            // Other travel types take the packed list straight from ZDS_GUIDE_MAP_LIST.
            if (CommonUtils.isBlank(travelType) || "default".equalsIgnoreCase(travelType)) {

                packedInfo = sku + "---###----1---###---" + currentSpeed + "---###----1";

            } else {

                packedInfo = data.getString(data.getColumnIndex("ZDS_GUIDE_MAP_LIST"));

            }

            isDefaultNew = "default_new".equalsIgnoreCase(travelType);

            String firstVisit = CommonUtils.orEmpty(data.getString(data.getColumnIndex("ZFIRSTVISITINFO")));

            super.updateState(stringArgs, itemViewType, currentSpeed, null, mode);

            long startDate = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("zdestinations_zstartdate")), true);

            CommonUtils.convertTimeZone(isDefaultNew ? data.getLong(data.getColumnIndex("REAL_END_DATE"))
                    : data.getLong(data.getColumnIndex("ZDESTINATIONS_zenddate")), true);

            final Context context = itemView.getContext();

            // A "default_new" row never counts as a main trip, even when ZDS_ZMAINTRIP is set.
            // Because of this it takes the place-name title and not the day label.
            isMainTrip = data.getInt(data.getColumnIndex("ZDS_ZMAINTRIP")) > 0 && !isDefaultNew;

            hasSkp = !CommonUtils.isBlank(data.getString(data.getColumnIndex("ZDS_ZSKPKG")));


            guideTV.setText(R.string.Guide);

            mapTV.setText(R.string.Map);

            // ZFIRSTVISITINFO is split on "---###---". Field 1 is an image name, field 2 an
            // integer image id used to build the URL, and field 3 an optional ready URL. A blank
            // value splits into one empty field, so hasVisitImage is false.
            final String[] array = firstVisit.split("---###---");

            boolean hasVisitImage = array.length > 1 && !CommonUtils.isBlank(array[1]);

            boolean showToolbar;
            // With no visit image and ZHASVISIT at 0 or less, the my-trip button becomes
            // INVISIBLE: it keeps its space but is hidden. Otherwise the button shows and forces
            // the toolbar visible.
            if (!hasVisitImage && data.getInt(data.getColumnIndex("ZHASVISIT")) <= 0) {

                myTripRL.setVisibility(View.INVISIBLE);
                showToolbar = false;

            } else {

                myTripRL.setVisibility(View.VISIBLE);
                showToolbar = true;

            }

            // Only blank or "default" travel types tie the my-trip button's enabled state to the
            // download state. For other travel types, the button keeps the enabled state from the
            // constructor or from the previous bind.
            boolean disableOrShowAll = CommonUtils.isBlank(travelType) || "default".equalsIgnoreCase(travelType);

            // A stop with a real guide SKU (not blank and not "ghost_city") shows both guide and
            // map. They are enabled only when the guide is downloaded or the row has an skp
            // package.
            if (!CommonUtils.isBlank(sku) && !"ghost_city".equalsIgnoreCase(sku) && itemViewType != 14222) {

                guideRL.setVisibility(View.VISIBLE);
                mapRL.setVisibility(View.VISIBLE);

                if (!isDownloaded() && !hasSkp) {

                    guideRL.setEnabled(false);
                    mapRL.setEnabled(false);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(false);

                } else {

                    guideRL.setEnabled(true);
                    mapRL.setEnabled(true);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(true);

                }

                showToolbar = true;

            } else {

                // Without a real guide, the guide button is hidden but keeps its space. The map
                // button is shown and enabled only when ZDS_ZSKPKG is not blank.
                guideRL.setVisibility(View.INVISIBLE);

                if (!hasSkp) {

                    mapRL.setVisibility(View.INVISIBLE);

                } else {

                    mapRL.setVisibility(View.VISIBLE);
                    mapRL.setEnabled(true);
                    showToolbar = true;

                }

            }

            // The toolbar row is removed entirely unless at least one of the branches above marked
            // a button as shown.
            toolbarTravel.setVisibility(showToolbar ? View.VISIBLE : View.GONE);

            final String guideName = data.getString(data.getColumnIndex("ZDS_GUIDENAME"));

            AppPaths appPaths = AppPaths.getInstance(context);


            // This holder is bound only with view type 1415423, so this test comes down to the
            // SKU. Rows with a real SKU take the first branch; a "ghost_city" SKU takes the
            // second.
            if (itemViewType != 142
                    && itemViewType != 148
                    && itemViewType != 14222
                    && !"ghost_city".equalsIgnoreCase(this.sku)) {

                // Main-trip rows with a visit image load it by its image name and by a URL built
                // from the image id in field 2. Integer.valueOf throws if field 2 is missing or
                // not a number.
                if (isMainTrip && array.length > 1 && !CommonUtils.isBlank(array[1])) {

                    ImageLoader.loadFromUrl(array[1], ImageUrls.getImageUrl(Integer.valueOf(array[2]), array[1]), photoIV, AppPaths.getInstance(context).getPicturesDir());

                } else {

                    String pictureUrl = data.getString(data.getColumnIndex("ZDS_ZPICTUREURI"));

                    if (!CommonUtils.isBlank(pictureUrl)) {

                        ImageLoader.loadFromUrl(CommonUtils.getFileName(pictureUrl), pictureUrl, photoIV, appPaths.getGraphicsDir());

                    } else {

                        ImageLoader.clear(photoIV);

                    }

                }

                if (isMainTrip) {

                    showDayLabel(array, titleNameTV, destinationNumber);

                } else {

                    String placeName = data.getString(data.getColumnIndex("ZDS_ZNAME2"));

                    if (!CommonUtils.isBlank(placeName)) {

                        titleNameTV.setText(placeName);

                    } else if (CommonUtils.isBlank(data.getString(data.getColumnIndex("ZDS_ZNAME")))) {

                        titleNameTV.setText(guideName);

                    } else {

                        titleNameTV.setText(data.getString(data.getColumnIndex("ZDS_ZNAME")));

                    }

                }

            } else {

                photoIV.setVisibility(View.VISIBLE);

                String pictureUrl = data.getString(data.getColumnIndex("ZDS_ZPICTUREURI"));

                // && binds tighter than ||. The place picture is loaded when it exists and either
                // there is no visit image, or the row is not a main trip and has an id above 0.
                // Otherwise the visit image comes next, then the fourth value of the base class's
                // parsed map entry, and failing all of these the image is cleared.
                if (!CommonUtils.isBlank(pictureUrl) && (!hasVisitImage || !isMainTrip && currentSpeed > 0)) {

                    ImageLoader.loadFromUrl(CommonUtils.getFileName(pictureUrl), pictureUrl, photoIV, appPaths.getGraphicsDir());

                } else if (hasVisitImage) {

                    // The fourth field is absent when the picture has no uri (split drops it).
                    String firsVisit = array.length > 3 ? array[3] : null;

                    if (CommonUtils.isBlank(firsVisit)) {

                        firsVisit = ImageUrls.getImageUrl(Integer.valueOf(array[2]), array[1]);

                    }

                    ImageLoader.loadFromUrl(CommonUtils.getFileName(firsVisit), firsVisit, photoIV, appPaths.getPicturesDir());

                } else {

                    String[] mapValues = parseSurveyArgs();

                    if (!CommonUtils.allBlank(mapValues)) {

                        ImageLoader.loadFromUrl(CommonUtils.getFileName(mapValues[3]), mapValues[3], photoIV, appPaths.getGraphicsDir());

                    } else {

                        ImageLoader.clear(photoIV);

                    }

                }


                // The title for a main trip is the day label built from the visit fields. For any
                // other row it is the place name, and it is set to an empty string when that name
                // is blank, so a recycled holder shows no stale title.
                if (isMainTrip) {

                    showDayLabel(array, titleNameTV, destinationNumber);

                } else {

                    String placeName = CommonUtils.orEmpty(data.getString(data.getColumnIndex("ZDS_ZNAME2")));

                    if (!CommonUtils.isBlank(placeName)) {

                        titleNameTV.setText(placeName);

                    } else {

                        titleNameTV.setText("");

                    }

                }

            }

            // DestinationQueries computes the day number from the row and its start date. Example:
            // "Day" with 3 gives "DAY 3", because the text is upper-cased in the default locale. A
            // result of 0 or less hides the label.
            int days = DestinationQueries.computeDayNumber(data, startDate);

            if (days > 0) {

                final String day = context.getString(R.string.Day);
                dateTV.setText(String.format("%s %d", day, Integer.valueOf(days)).toUpperCase());
                dateTV.setVisibility(View.VISIBLE);

            } else {

                dateTV.setVisibility(View.GONE);

            }


            // The start and end times are shown as stored, without formatting. Each title/value
            // pair is hidden when its text is blank.
            String dateTimeInit = data.getString(data.getColumnIndex("ZDS_STARTTIME"));
            String dateTimeEnd = data.getString(data.getColumnIndex("ZDS_ENDTIME"));

            if (!CommonUtils.isBlank(dateTimeInit)) {

                depTimeTitleTV.setVisibility(View.VISIBLE);
                depTimeTV.setVisibility(View.VISIBLE);
                depTimeTV.setText(dateTimeInit);

            } else {

                depTimeTitleTV.setVisibility(View.GONE);
                depTimeTV.setVisibility(View.GONE);
            }

            if (!CommonUtils.isBlank(dateTimeEnd)) {

                arrTimeTitleTV.setVisibility(View.VISIBLE);
                arrTimeTV.setVisibility(View.VISIBLE);
                arrTimeTV.setText(dateTimeEnd);

            } else {

                arrTimeTitleTV.setVisibility(View.GONE);
                arrTimeTV.setVisibility(View.GONE);

            }

        }
        /**
         * Runs after the base class has handled the intent, and recomputes which buttons are
         * enabled with the same rules bindCursor uses, so the toolbar matches the holder's new
         * state without a full rebind. Unlike bindCursor, the my-trip button is enabled first and
         * then narrowed for default travel types.
         */
        @Override
        public final void handleIntent(Intent data) {

            super.handleIntent(data);

            int itemViewType = getItemViewType();
            if (!CommonUtils.isBlank(sku) && !"ghost_city".equalsIgnoreCase(sku) && itemViewType != 14222) {

                myTripRL.setEnabled(true);

                boolean disableOrShowAll = CommonUtils.isBlank(travelType) || "default".equalsIgnoreCase(travelType);

                if (isDownloaded() || hasSkp) {

                    guideRL.setEnabled(true);
                    mapRL.setEnabled(true);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(true);

                } else {

                    guideRL.setEnabled(false);
                    mapRL.setEnabled(false);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(false);

                }

                return;
            }

            guideRL.setVisibility(View.INVISIBLE);

            if (hasSkp) {

                mapRL.setVisibility(View.VISIBLE);
                mapRL.setEnabled(true);

            } else {

                mapRL.setVisibility(View.INVISIBLE);

            }

            myTripRL.setEnabled(true);

        }

        /**
         * Passes the clicked view and this holder to the listener, which can read the public
         * fields stored by the last bind.
         */
        @Override
        public final void onItemClick(View v) {

            listener.onOptionAction(v, this);

        }

        @Override
        protected final boolean isDownloading() {

            return true;

        }

    }

    /**
     * Holder for the header at position 0. It shows either a paging strip of voyage pictures or a
     * group logo or name, plus the trip date range and the destination. It is an inner class, so
     * it reads the adapter's voyage, dateFormat, textColorOnLight and actionListener.
     */
    final class HeaderHolder extends RecyclerView.ViewHolder{

        private final AutoScrollTask autoScroll;

        @SuppressLint("ClickableViewAccessibility")
        HeaderHolder(View v) {
            super(v);

            logoView = (ImageViewWithCallBack) v.findViewById(R.id.hearderLogoIV);
            groupNameTV = (TextView) v.findViewById(R.id.groupInfoNameTV);
            tripLabel = (TextView) v.findViewById(R.id.yourTripVoyageTV);
            destinationTV = (TextView) v.findViewById(R.id.titleDestinationTV);

            final Context context = this.itemView.getContext();
            final AppPreferences preferences = AppPreferences.getInstance(context);

            // The logo height is the larger of a quarter of the screen height and 150 dp. Example:
            // a 1920 px screen gives 480 px, while 150 dp at density 3 is 450 px, so 480 px is
            // used. The width is half the screen width.
            logoView.getLayoutParams().height = Math.max((int)(preferences.screenHeight * 0.25), AppUtils.scaleToDensity(150, context.getResources().getDisplayMetrics()));
            logoView.getLayoutParams().width = preferences.screenWidth / 2;

            logoView.setVisibility(View.GONE);
            // Once the logo loads it is shown only when the voyage has no image slots; otherwise
            // the picture pager replaces it. If voyage is null the callback changes nothing.
            logoView.setImageCallBack(new ImageCallBack() {
                @Override
                public void onSuccess() {

                    if (voyage == null) {

                        return ;
                    }

                    if (voyage.hasImageSlots()) {

                        logoView.setVisibility(View.GONE);

                    }else {

                        logoView.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public boolean onFailure() {

                    if (voyage == null) {

                        return false;
                    }

                    logoView.setVisibility(View.GONE);

                    return false;
                }
            });

            // Touches on the pager go to TouchBlocker.INSTANCE, and the pages advance through
            // AutoScrollTask.
            pager = (ViewPager) v.findViewById(R.id.poinOfInterestVP);
            pager.setOnTouchListener(TouchBlocker.INSTANCE);
            pager.setPageTransformer(false, new GuideVoyageActivity.DepthPageTransformer());

            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) v.findViewById(R.id.tripGoupInfoOldLL).getLayoutParams();
            // The listener supplies the top margin of the group info block, so actionListener must
            // already be set when the header is created.
            layout.topMargin = actionListener.getTopMargin();

            // The pager is the larger of 35% of the screen height and 180 dp, worked out the same
            // way as the logo height.
            pager.getLayoutParams().height = Math.max((int)(preferences.screenHeight * 0.35), AppUtils.scaleToDensity(180, context.getResources().getDisplayMetrics()));

            autoScroll = new AutoScrollTask(this);

        }

        /**
         * Fills the header from the adapter's voyage. When voyage is null it returns at once and
         * leaves the views as they were.
         */
        void bindHeader() {
            if (voyage == null) {
                return;
            }

            final Context context = this.itemView.getContext();
            final AppPreferences preferences = AppPreferences.getInstance(context);

            if (voyage.hasImageSlots()) {

                setPages(voyage.getImageSlots());

            } else {

                logoView.setVisibility(View.VISIBLE);

                // legacy trips show the group logo or name instead of pictures
                GroupInfo groupInfo = voyage.legacyInfo;

                // A group logo is used when the group has a large picture URL or its logo file
                // already exists in the graphics folder. The text colours then switch to dark gray
                // through the listener and the two labels. Otherwise only the group name is shown,
                // and only if it is not blank.
                if (groupInfo != null && (!CommonUtils.isBlank(groupInfo.pictureBig) || new File(AppPaths.getInstance(context).getGraphicsDir() + "/" + groupInfo.getLogoFileName()).exists())) {

                    String logoUrl = groupInfo.pictureBig;

                    final ColorStateList textColor = AppUtils.getColorStateList(context, R.drawable._txt_icon_dark_gray_color);
                    actionListener.onColors(textColor);
                    tripLabel.setTextColor(textColor);
                    destinationTV.setTextColor(textColor);

                    AppUtils.noOpI();
                    ImageLoader.loadFromUrl(groupInfo.getLogoFileName(), logoUrl, logoView, AppPaths.getInstance(context).getGraphicsDir());
                    AppUtils.noOpI();

                } else if(groupInfo != null && !CommonUtils.isBlank(groupInfo.groupName)) {

                    groupNameTV.setText(groupInfo.groupName);

                }


            }

            AppUtils.noOpI();


            // voyage.dates is read at index 0 for the start and index 1 for the end. When both
            // format to the same text, only one date is shown. The start and end times are also
            // stored in preferences as milliseconds, and both keys are removed when the voyage has
            // no dates.
            if (voyage.dates != null) {

                Date[] dates = voyage.dates;

                this.tripLabel.setVisibility(View.VISIBLE);

                String startStr = dateFormat.format(dates[0]);
                String endStr = dateFormat.format(dates[1]);
                if (!startStr.equalsIgnoreCase(endStr)) {
                    this.tripLabel.setText(String.format("%s - %s", startStr, endStr));
                } else {
                    this.tripLabel.setText(startStr);
                }

                preferences.putLong("LOCALYTICS_END_DATE", dates[1].getTime());
                preferences.putLong("LOCALYTICS_START_DATE", dates[0].getTime());

            } else {

                preferences.removeKeys(new String[]{"LOCALYTICS_END_DATE", "LOCALYTICS_START_DATE"});
                tripLabel.setText("");

            }


            AppUtils.noOpI();

            if (destinationTV == null) {

                return;
            }

            destinationTV.setText("");

            final String destName = voyage.destination;
            if (!CommonUtils.isBlank(destName)) {

                destinationTV.setText(destName);

            }


        }

        /**
         * Shows the image slots in the pager and restarts auto-scrolling. Pending ticks are
         * removed first, so only one scroll chain runs per header. When the context is not a
         * FragmentActivity, AppUtils.verifyContext is called, and any exception from it is logged
         * and ends the update. The return value is not read by bindHeader.
         */
        private boolean setPages(final SparseArray<PictureFragment.PictureArgs> args) {

            itemView.removeCallbacks(autoScroll);
            if (pager == null) {

                return true;

            }

            if (!(this.itemView.getContext() instanceof FragmentActivity)) {
                try {

                    AppUtils.verifyContext();

                } catch (Exception e) {

                    AppUtils.logThrowable(e, false);
                    return false;

                }

            }

            // The pager replaces the logo. Text switches to the light colour set in the adapter
            // constructor, which is also passed to the listener.
            logoView.setVisibility(View.GONE);

            actionListener.onColors(textColorOnLight);
            tripLabel.setTextColor(textColorOnLight);
            destinationTV.setTextColor(textColorOnLight);

            pager.setVisibility(View.VISIBLE);

            // An existing TabPagerAdapter gets the new pages. The first call creates one on the
            // activity's support fragment manager.
            if (pager.getAdapter() != null) {

                TabPagerAdapter pagerAdapter = (TabPagerAdapter)pager.getAdapter();
                pagerAdapter.setPages(args);

            } else {

                pager.setAdapter(new TabPagerAdapter(((FragmentActivity)this.itemView.getContext()).getSupportFragmentManager(), args));

            }

            // Auto-scrolling starts only with more than one page, and the first move comes 5000 ms
            // after binding.
            if (args != null && args.size() > 1) {

                itemView.postDelayed(autoScroll, 5000L);

            }

            return false;
        }

        private final ImageViewWithCallBack logoView;
        private final TextView groupNameTV;
        private final TextView tripLabel, destinationTV;
        private final ViewPager pager;

    }

    /**
     * Advances the header pager every 5000 ms and wraps to the first page at the end. It holds the
     * holder through a WeakReference, so a pending tick does not keep a discarded header alive.
     * The chain stops when the holder is gone, the pager has no adapter, or there are fewer than
     * two pages.
     */
    private static final class AutoScrollTask implements Runnable {
        /**
         * Starts at 1 because page 0 is already showing when the first tick runs.
         */
        private int nextPage = 1;
        private final WeakReference<HeaderHolder> holderRef;

        private AutoScrollTask(HeaderHolder holder) {
            holderRef = new WeakReference<>(holder);
        }

        @Override
        @SuppressLint("DefaultLocale")
        public final void run() {
            HeaderHolder holder = holderRef.get();
            if (holder == null) {
                return;
            }
            // Removing its own pending callbacks before each step stops two chains from running at
            // once if the task was posted twice.
            holder.itemView.removeCallbacks(this);
            if (holder.logoView != null) {
                holder.logoView.setVisibility(View.GONE);
            }
            ViewPager pager = holder.pager;
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) {
                return;
            }
            int count = adapter.getCount();
            if (count < 2) {
                return;
            }
            // Trace with 3 pages: ticks show pages 1 and 2, and nextPage reaches 3. The next tick
            // sees 3 >= 3, sets nextPage to 0, jumps to page 0 without animation, then increments
            // nextPage to 1, so the cycle repeats.
            int page = nextPage;
            if (page >= count) {
                // wrap around to the first page without animation
                nextPage = 0;
                pager.setCurrentItem(nextPage, false);
            } else {
                pager.setCurrentItem(page, true);
            }
            nextPage++;
            holder.itemView.postDelayed(this, 5000L);
        }
    }

    /**
     * Holder for rows whose transport type is "cruise_type" (view type 14154). It shows the ship
     * picture and name, the departure and arrival cities, a date and time range, an optional
     * static route map, and an optional shore-excursion button. Clicks come from the two detail
     * areas and the excursion button.
     */
    final class CruiseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View contentItem, shipDetailRL, bookingDetailsRL, mapItem, depArrTimeLL;
        private final TextView bookingIcon, shipIcon, bookingDetailsTV, shipDetailTV, departureArrivalTV, cruiseNameTV;
        public final TextView dateTV;
        final ImageViewWithCallBack cruiseLogo;
        public final ImageViewWithCallBack photoIV;
        private final ImageViewWithCallBack  photoAirport;
        private final View excursionsBtn;
        private final TextView bookYourHotel;
        private final TextView iconExcursion;


        private String tripGeoPoint;
        private int mtripId;
        private String departureCity, arrivalCity;
        int cruiseId;
        String segmentMode;

        private long startMillis;
        private int ancillaryId;


        private CruiseHolder(View v) {
            super(v);
            v.setTag(this);

            mapItem = v.findViewById(R.id.map_item_ll);
            mapItem.setVisibility(View.GONE);

            bookingIcon = (TextView) v.findViewById(R.id.bookingDetailIcon);
            bookingDetailsTV = (TextView) v.findViewById(R.id.bookingDetailsTV);
            shipIcon = (TextView) v.findViewById(R.id.shipDetailIcon);
            shipDetailTV = (TextView) v.findViewById(R.id.shipDetailTV);

            depArrTimeLL = v.findViewById(R.id.depArrTimeLL);
            contentItem = v.findViewById(R.id.contentItemLL);
            cruiseNameTV = (TextView) v.findViewById(R.id.cruiseNameTV);
            departureArrivalTV = (TextView) v.findViewById(R.id.departureArrivalTV);

            shipDetailRL = v.findViewById(R.id.shipDetailRL);
            shipDetailRL.setOnClickListener(this);
            shipDetailRL.setVisibility(View.GONE);

            bookingDetailsRL = v.findViewById(R.id.bookingDetailsRL);
            bookingDetailsRL.setOnClickListener(this);

            final Context context = v.getContext();

            dateTV = (TextView) v.findViewById(R.id.dateTV);

            cruiseLogo = (ImageViewWithCallBack) v.findViewById(R.id.cruiseLogoIV);
            photoIV = (ImageViewWithCallBack) v.findViewById(R.id.photoIV);
            // A quarter of the screen height sets both the picture height and the content's
            // minimum height, so rows without a picture keep the same size.
            final int height = AppPreferences.getInstance(v.getContext()).screenHeight / 4;

            contentItem.setMinimumHeight(height);
            photoIV.getLayoutParams().height = height;

            // A loaded picture switches the texts to white with shadow backgrounds so they stay
            // readable over the image. A failed one hides the picture and uses black text on a
            // transparent background. Both are skipped once the adapter is released.
            photoIV.setImageCallBack(new ImageCallBack() {
                @Override
                public void onSuccess() {

                    if (!VoyageGuideAdapter.this.isReleased()) {
                        setColors(AppUtils.getColorValue(context, android.R.color.white), Color.TRANSPARENT, true);
                    }

                }

                @Override
                public boolean onFailure() {

                    if (!VoyageGuideAdapter.this.isReleased()) {
                        photoIV.setVisibility(View.GONE);
                        setColors(AppUtils.getColorValue(context, android.R.color.black), Color.TRANSPARENT, false);
                    }

                    return false;

                }
            });


            // When the logo loads for an "accommodation" segment, the large picture is hidden; a
            // failed logo load hides the logo itself.
            cruiseLogo.setImageCallBack(new ImageCallBack() {
                @Override
                public void onSuccess() {
                    if (!VoyageGuideAdapter.this.isReleased()
                            && "accommodation".equalsIgnoreCase(segmentMode)) {

                        photoIV.setVisibility(View.GONE);
                    }

                }

                @Override
                public boolean onFailure() {

                    if (!VoyageGuideAdapter.this.isReleased()) {
                        cruiseLogo.setVisibility(View.GONE);
                    }

                    return false;

                }
            });

            v.findViewById(R.id.show_map_btn).setOnClickListener(new ShowMapClickListener(this));
            final View mapItemDetails = v.findViewById(R.id.map_item_ll);
            if (mapItemDetails != null) {
                mapItemDetails.getLayoutParams().height = AppPreferences.getInstance(context).screenHeight / 8;
            }

            photoAirport = (ImageViewWithCallBack) v.findViewById(R.id.photo_airport_iv);
            photoAirport.getLayoutParams().height = AppPreferences.getInstance(context).screenHeight / 8;
            photoAirport.setVisibility(View.GONE);
            // The map row's visibility follows the static map load: it is shown on success and
            // removed on failure.
            photoAirport.setImageCallBack(new ImageCallBack() {
                @Override
                public void onSuccess() {
                    if (mapItemDetails != null) {
                        mapItemDetails.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean onFailure() {
                    if (mapItemDetails != null) {
                        mapItemDetails.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            excursionsBtn = v.findViewById(R.id.excursionsBtn);

            excursionsBtn.setOnClickListener(this);

            iconExcursion = (TextView) v.findViewById(R.id.iconExcursionTV);
            bookYourHotel = (TextView) v.findViewById(R.id.bookYourHotelTv);


        }

        /**
         * Applies one colour scheme to the row's content background and its three text views.
         * headerShadow chooses shadow drawables behind the name and time block, or clears them to
         * transparent.
         */
        final void setColors(final int textColor, final int contentColor, final boolean headerShadow) {

            contentItem.setBackgroundColor(contentColor);

            dateTV.setTextColor(textColor);
            departureArrivalTV.setTextColor(textColor);
            cruiseNameTV.setTextColor(textColor);

            if (headerShadow) {

                cruiseNameTV.setBackgroundResource(R.drawable._bkg_shadow_gray_to_translucent1);
                depArrTimeLL.setBackgroundResource(R.drawable._bkg_shadow_dark_to_translucent_2);

            } else {

                cruiseNameTV.setBackgroundColor(Color.TRANSPARENT);
                depArrTimeLL.setBackgroundColor(Color.TRANSPARENT);

            }

        }


        /**
         * Binds a cruise row. The parsed segment is cached in menuItemsByCruise by the ZDS_ZIDM
         * id, so the ZDEST_ZVISITS JSON is parsed only on a row's first bind. A parse failure is
         * logged and leaves segment null, so the next bind tries again. AirportTransferHolder uses
         * the same cache.
         */
        public final void bindCursor(final Cursor data) {

            getClass();
            new EmptyHolder();

            Context context = this.itemView.getContext();

            mtripId = data.getInt(data.getColumnIndex("ZDS_ZIDM"));

            // The cached static column index is used here, so the column set by the latest
            // swapCursor applies.
            cruiseId = data.getInt(cruiseIdColumn);

            // Rows with an id of 0 or less are hidden, and the rest of the bind is skipped.
            if (mtripId <= 0) {

                this.itemView.setVisibility(View.GONE);
                return;
            }

            this.itemView.setVisibility(View.VISIBLE);

            CruiseSegment segment = (CruiseSegment) menuItemsByCruise.get(mtripId);
            if (segment == null) {
                try {

                    String visits = data.getString(data.getColumnIndex("ZDEST_ZVISITS"));

                    if (!CommonUtils.isBlank(visits)) {
                        segment = new CruiseSegment(mtripId, new JSONObject(visits), isoDateParser, context);
                        menuItemsByCruise.put(mtripId, segment);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }

            cruiseNameTV.setVisibility(View.GONE);
            if (segment != null) {
                if (!CommonUtils.isBlank(segment.shipName)) {
                    cruiseNameTV.setVisibility(View.VISIBLE);
                    cruiseNameTV.setText(segment.shipName);
                }

                segmentMode = segment.transportType;

                // Without both an image name and a URL, the failure callback is called directly.
                // It then applies the same no-picture styling as a failed download.
                if (!CommonUtils.isBlank(segment.cruiseImageUrl) && !CommonUtils.isBlank(segment.cruiseImage)) {

                    photoIV.setVisibility(View.VISIBLE);
                    ImageLoader.loadFromUrl(segment.cruiseImage, segment.cruiseImageUrl, photoIV, AppPaths.getInstance(context).getPicturesDir());

                } else if (photoIV.getImageCallBack() != null) {

                    photoIV.getImageCallBack().onFailure();

                }

            }

            departureCity = data.getString(data.getColumnIndex("ZDES_DEPARTURE_CITY"));
            final boolean hasDeparture = !CommonUtils.isBlank(departureCity);

            arrivalCity = data.getString(data.getColumnIndex("ZDES_ARRIVAL_CITY"));
            final boolean hasArrival = !CommonUtils.isBlank(arrivalCity);

            departureArrivalTV.setVisibility(View.VISIBLE);
            // Example: "Miami" and "Nassau" give "Miami - Nassau " (with the trailing space from
            // the format string). When both names match, ignoring case, only the departure is
            // shown. With neither name, the line is removed.
            if (hasDeparture && hasArrival && !arrivalCity.equalsIgnoreCase(departureCity)) {

                departureArrivalTV.setText(String.format("%s - %s ", departureCity, arrivalCity));

            } else  if (hasDeparture) {

                departureArrivalTV.setText(departureCity);

            } else if (hasArrival) {

                departureArrivalTV.setText(arrivalCity);

            } else {

                departureArrivalTV.setVisibility(View.GONE);

            }

            startMillis = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("zdestinations_zstartdate")), true);
            long endMillis = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("ZDESTINATIONS_zenddate")), true);

            StringBuilder stringBuilder = new StringBuilder();

            dateTV.getContext();
            // Example result: start date, " at ", start time, " - ", end date, " at ", end time,
            // where " at " comes from R.string.at. Dates use mapDateFormat and times use
            // timeOfDayFormat. A blank date on either side hides the whole line.
            String sDate = formatDate(startMillis, mapDateFormat);
            dateTV.getContext();
            String eDate = formatDate(endMillis, mapDateFormat);

            String sTime = timeOfDayFormat.format(startMillis);
            String eTime = timeOfDayFormat.format(endMillis);

            if (CommonUtils.isBlank(sDate) || CommonUtils.isBlank(eDate)) {

                dateTV.setVisibility(View.GONE);

            }else {

                stringBuilder.append(sDate);

                if (!CommonUtils.isBlank(sTime)) {

                    stringBuilder.append(" ").append(context.getString(R.string.at)).append(" ").append(sTime);

                }

                stringBuilder.append(" - ");

                stringBuilder.append(eDate);

                if (!CommonUtils.isBlank(eTime)) {

                    stringBuilder.append(" ").append(context.getString(R.string.at)).append(" ").append(eTime);

                }


                dateTV.setText(stringBuilder.toString());
                dateTV.setVisibility(View.VISIBLE);

            }

            tripGeoPoint = data.getString(data.getColumnIndex("ZDS_ZTRIPGEOPOINT"));

            mapItem.setVisibility(View.GONE);
            // A map is shown only when the part before the first ":" is not blank. For the URL
            // path, ";" becomes "," and ":" becomes "|". Example: "1.0;2.0:3.0;4.0" becomes
            // "1.0,2.0|3.0,4.0".
            if (!CommonUtils.isBlank(tripGeoPoint) && !CommonUtils.isBlank(tripGeoPoint.split(":")[0])) {

                mapItem.setVisibility(View.VISIBLE);

                String url = "https://maps.googleapis.com/maps/api/staticmap?size=640x200&path=color:0x00000000|%s&key=%s";
                AppPaths appPaths = AppPaths.getInstance(context);

                // The static map image is cached under a name derived from mtripId in the map
                // folder, and loaded with immediate priority into the airport image view.
                String localFileName = appPaths.withArPicture(String.valueOf(mtripId));
                String mapImgUrl = String.format(url, tripGeoPoint.replace(";", ",").replace(":", "|"), context.getString(R.string.map_api_key));

                ImageLoader.loadWithPriority(localFileName, mapImgUrl, photoAirport, appPaths.getMapDir(), Priority.IMMEDIATE);

            }

            // Reset on every bind, because holders are recycled. An ancillaryId of -1 marks that
            // this row has no excursion to book.
            excursionsBtn.setVisibility(View.GONE);
            ancillaryId = -1;

            // The excursion button appears only when the segment has a shore trip id and an
            // ancillary can be read from the ZANCIDA column.
            if (segment != null && !CommonUtils.isBlank(segment.shoreTripId)) {

                Ancillary ancillary = com.velbevik.model.Ancillary.fromCursorColumn(context, data, "ZANCIDA");

                if (ancillary != null) {

                    excursionsBtn.setVisibility(View.VISIBLE);
                    iconExcursion.setText(CommonUtils.orEmpty(ancillary.symbol));
                    bookYourHotel.setText(CommonUtils.orEmpty(ancillary.name));

                    ancillaryId = ancillary.id;

                }

            }

        }

        /**
         * The excursion button books with the saved ancillary id and the shore trip id, or "" when
         * the segment is not cached. Any other wired view opens details with a null destination id
         * and this row's mtripId.
         */
        @Override
        public final void onClick(final View v) {

            if (v.getId() == R.id.excursionsBtn) {

                CruiseSegment segment = (CruiseSegment) menuItemsByCruise.get(mtripId);

                actionListener.onBookExcursion(ancillaryId, segment != null ? segment.shoreTripId : "");

                return;
            }

            actionListener.onDetails(null, mtripId);

        }

        /** Opens the map of this cruise's ports. */
        final void showMap() {
            actionListener.openCruiseItinerary(cruiseId);
        }

    }

    /**
     * Draws the voyage menu as a row of item views, up to the count in
     * R.integer.voyage_menu_item_count. Existing children are reused between binds and new ones
     * are inflated only when missing. It serves both the menu row and the sticky header created in
     * createHeaderViewHolder.
     */
    public static final class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MenuHolder(View v, final MenuItemListener listener) {
            super(v);

            maxItems = v.getResources().getInteger(R.integer.voyage_menu_item_count);
            this.listener = listener;

        }

        /**
         * Fills slot i with item i. When there are more items than slots, the last slot becomes
         * "More". Example: 4 slots and 6 items show items 0 to 2 and "More" in slot 3, with
         * lastIndex set to 3. With 4 items there is no "More". The text height is a running
         * maximum starting at 20 px, so each slot is at least as tall as every slot before it.
         */
        public final void bind(final Voyage voyage) {

            if (voyage == null || !voyage.hasMenuItems()) {

                hide();
                return;
            }

            this.itemView.setVisibility(View.VISIBLE);

            getClass().getName();

            new EmptyHolder();

            ViewGroup container = (ViewGroup)this.itemView;
            final ArrayList<VoyageMenuItem> items = voyage.getMenuItems();
            final int count = items.size();
            final int itemsToDraw = Math.min(count, maxItems);

            Context context = itemView.getContext();
            final String lang = AppPreferences.getInstance(context).locale.getLanguage();
            final Typeface typeface = FontManager.getMtripAncillariesFont(context);

            Integer.valueOf(itemsToDraw);

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int height = 20;
            // If the layout inflater cannot be obtained, no slots are drawn.
            for (int i = 0; i < itemsToDraw && inflater != null; i++) {

                View v = container.getChildAt(i);
                if (v == null) {

                    v = inflater.inflate(R.layout.voyage_menu_item_layout, container, false);
                    v.setOnClickListener(this);
                    container.addView(v);
                }

                TextView textView = (TextView)v.findViewById(R.id.itemText1);
                // the last visible slot becomes "More" when there are too many items
                if (i == itemsToDraw - 1 && count > maxItems) {
                    textView.setText(itemView.getContext().getString(R.string.More));
                    TextView icon = (TextView)v.findViewById(R.id.itemIcon1);
                    icon.setText("I");

                    // The "More" slot is tagged with the string resource id as an Integer. onClick
                    // uses the tag type to tell it apart from slots tagged with a VoyageMenuItem.
                    v.setTag(R.string.More);
                    lastIndex = i;

                    textView.measure(0, 0);
                    int max = Math.max(height, textView.getMeasuredHeight());
                    textView.getLayoutParams().height = max;

                    return;

                }

                VoyageMenuItem item = items.get(i);
                v.setTag(item);
                textView.setText(item.getTranslation(lang));

                textView.measure(0, 0);
                height = Math.max(height, textView.getMeasuredHeight());
                textView.getLayoutParams().height = height;

                TextView icon = (TextView)v.findViewById(R.id.itemIcon1);
                icon.setTypeface(typeface);
                icon.setText(item.symbol);

                lastIndex = i;
            }

        }

        public final void hide() {
            itemView.setVisibility(View.GONE);
        }

        /**
         * Dispatches by tag: the Integer R.string.More opens the overflow from lastIndex, and a
         * VoyageMenuItem opens that item. Views with no tag are ignored.
         */
        @Override
        public final void onClick(final View v) {
            final Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof Integer) {
                if (((Integer)tag).intValue() == R.string.More) {
                    listener.onMenuMore(lastIndex);

                }

            } else if (tag instanceof VoyageMenuItem) {

                listener.onMenuItem((VoyageMenuItem)tag);

            }

        }

        /**
         * Index of the last slot drawn by bind, passed to onMenuMore.
         */
        private int lastIndex = 0;
        private int maxItems = -1;
        private final MenuItemListener listener;

    }

    /**
     * Holder for rows with any other non-blank transport type (view type 1414), such as flights.
     * It shows the route, date, carrier logo, flight number, tracking status and layover time, and
     * offers check-in and airport-transfer booking when their time windows and cursor flags allow.
     */
    final class AirportTransferHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView departureTV, transportNumberTV;
        private final TextView bookAirportTransferTV, cancelledTV, layoverTV;
        public final TextView dateTV;
        private final TextView iconSubject, iconBookAirport;
        private final View bookAirportLL, checkInLL;
        private final ImageView logoIV;

        private String airlineUrl, destinationLocalId, departureCity, arrivalCity, guideName;
        private int bookingAncillaryId, mtripId;
        private long timeZoneMillis, departureMillis;

        private final int cancelledColor, delayedColor;


        private AirportTransferHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setTag(this);

            departureTV = (TextView) v.findViewById(R.id.departureTV);
            final Context context = v.getContext();

            dateTV = (TextView) v.findViewById(R.id.dateTV);
            iconSubject = (TextView) v.findViewById(R.id.iconSubject1ITV);

            logoIV = (ImageView) v.findViewById(R.id.hearderTransportLogoIV);
            transportNumberTV = (TextView) v.findViewById(R.id.transporNumberValueTV);
            layoverTV = (TextView) v.findViewById(R.id.airportTransfertTimeReminingTV);

            iconBookAirport = (TextView) v.findViewById(R.id.iconBookAirportTransfertTV);
            iconBookAirport.setTypeface(FontManager.getMtripAncillariesFont(context));

            bookAirportLL = v.findViewById(R.id.bookYourAirportLL);

            bookAirportTransferTV = (TextView) v.findViewById(R.id.bookAnAirportTransferTV);

            checkInLL = v.findViewById(R.id.checkInLL);

            bookAirportLL.setOnClickListener(this);
            checkInLL.setOnClickListener(this);

            cancelledTV = (TextView) v.findViewById(R.id.cancelledTV);

            // Status label backgrounds: one colour for cancelled, and one shared by the two other
            // tracked states.
            cancelledColor = AppUtils.getColorValue(context, R.color.closedTodayColor);
            delayedColor = AppUtils.getColorValue(context, R.color.closedTomorrowColor);


        }

        /**
         * Binds a transfer row. The parsed segment is looked up in menuItemsByCruise by ZDS_ZIDM
         * when that id is above 0, otherwise in menuItemsByDestination by ZDEST_ZIDLOCAL. On a
         * miss it is parsed from ZDEST_ZVISITS and stored under the same key; a parse failure is
         * logged and leaves segment null.
         */
        public final void bindCursor(final Cursor data) {

            getClass();
            new EmptyHolder();

            final Context context = itemView.getContext();

            cancelledTV.setVisibility(View.GONE);
            departureTV.setVisibility(View.VISIBLE);


            mtripId = data.getInt(data.getColumnIndex("ZDS_ZIDM"));
            destinationLocalId = data.getString(data.getColumnIndex("ZDEST_ZIDLOCAL"));

            FlightSegment segment;
            if (mtripId <= 0) {

                segment = (FlightSegment) menuItemsByDestination.get(destinationLocalId);

            } else {

                segment = menuItemsByCruise.get(mtripId);

            }

            if (segment == null) {
                try {

                    String visits = data.getString(data.getColumnIndex("ZDEST_ZVISITS"));

                    if (!CommonUtils.isBlank(visits)) {

                        segment = new FlightSegment(mtripId, new JSONObject(visits), isoDateParser, context);

                        if (mtripId > 0) {

                            menuItemsByCruise.put(mtripId, segment);

                        } else {

                            menuItemsByDestination.put(destinationLocalId, segment);

                        }

                    }

                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);

                }

            }


            layoverTV.setVisibility(View.GONE);
            if (segment != null) {


                // Only tracked segments get a label. Cancelled comes first. The delayed flag shows
                // R.string.Early_departure. An estimated departure that differs from the scheduled
                // one (ignoring case) shows R.string.Delayed. Otherwise the label stays hidden
                // from the reset at the start of the bind.
                if (segment.tracked) {

                    if (segment.cancelled) {

                        cancelledTV.setText(context.getString(R.string.Cancelled));
                        cancelledTV.setBackgroundColor(cancelledColor);
                        cancelledTV.setVisibility(View.VISIBLE);

                    } else if (segment.delayed) {

                        cancelledTV.setText(context.getString(R.string.Early_departure));
                        cancelledTV.setBackgroundColor(delayedColor);
                        cancelledTV.setVisibility(View.VISIBLE);

                    } else if (!CommonUtils.isBlank(segment.estimatedDeparture) && !segment.estimatedDeparture.equalsIgnoreCase(segment.departureTime)) {

                        cancelledTV.setText(context.getString(R.string.Delayed));
                        cancelledTV.setBackgroundColor(delayedColor);
                        cancelledTV.setVisibility(View.VISIBLE);

                    }

                }


                guideName = segment.guideName;

                if (CommonUtils.isBlank(segment.companyLogo)) {

                    logoIV.setVisibility(View.GONE);

                } else {

                    // The logo is cached under "picture_company_logo_img_" plus the lower-cased
                    // file name from the logo URL, so segments that share a logo file reuse it.
                    String tag = CommonUtils.getFileName(segment.companyLogo).toLowerCase();
                    logoIV.setVisibility(View.VISIBLE);

                    ImageLoader.loadFromUrl("picture_company_logo_img_" + tag, segment.companyLogo, logoIV, AppPaths.getInstance(context).getGraphicsDir());

                }


                // A flight number is shown only for the "Plane" transport type and only when the
                // number is not blank.
                if (!"Plane".equalsIgnoreCase(segment.transportType) || CommonUtils.isBlank(segment.flightNumber)) {

                    transportNumberTV.setVisibility(View.GONE);


                } else {

                    transportNumberTV.setText(segment.flightNumber);
                    transportNumberTV.setVisibility(View.VISIBLE);

                }

                // The remaining layover minutes are read from the cached column index. Values of 0
                // or less leave the layover line hidden.
                if (segment.toLayover) {

                    final int remainingMinutes = data.getInt(layoverRemainingColumn);
                    if (remainingMinutes > 0) {

                        layoverTV.setText(context.getString(R.string.STRING_layover, AppUtils.formatDurationWithUnits(context, (long) remainingMinutes)));
                        layoverTV.setVisibility(View.VISIBLE);

                    }
                }

            } else {

                logoIV.setVisibility(View.GONE);

                transportNumberTV.setVisibility(View.GONE);

            }


            departureCity = data.getString(data.getColumnIndex("ZDES_DEPARTURE_CITY"));
            final boolean hasDeparture = !CommonUtils.isBlank(departureCity);

            arrivalCity = data.getString(data.getColumnIndex("ZDES_ARRIVAL_CITY"));
            final boolean hasArrival = !CommonUtils.isBlank(arrivalCity);

            if (hasDeparture && hasArrival) {

                if (departureCity.equalsIgnoreCase(arrivalCity)) {

                    departureTV.setText(departureCity);

                } else {

                    departureTV.setText(String.format("%s - %s", departureCity, arrivalCity));
                }

                departureTV.setVisibility(View.VISIBLE);


            } else if (hasDeparture) {

                departureTV.setText(departureCity);

                departureTV.setVisibility(View.VISIBLE);

            } else if (hasArrival) {

                departureTV.setText(arrivalCity);

                departureTV.setVisibility(View.VISIBLE);

            } else {

                departureTV.setText("");

                departureTV.setVisibility(View.GONE);

            }

            // A departure time is shown only when ZDES_DEPARTURE_HAS_TIME is exactly 1; otherwise
            // only the month-day date appears. The same flag also gates check-in and transfer
            // booking below.
            final boolean hasTime = data.getInt(data.getColumnIndex("ZDES_DEPARTURE_HAS_TIME")) == 1;

            departureMillis = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("zdestinations_zstartdate")), true);

            if (hasTime) {

                dateTV.setText(String.format("%s, %s", timeFormat.format(departureMillis), timeOfDayFormat.format(departureMillis)));

            } else {


                dateTV.setText(timeFormat.format(departureMillis));

            }

            String transport = data.getString(data.getColumnIndex("ZDS_TRANSPORT_TYPE"));

            iconSubject.setText(TravelGuideUtils.getTransportIcon(transport));


            bookAirportLL.setVisibility(View.GONE);
            checkInLL.setVisibility(View.GONE);



            airlineUrl = data.getString(data.getColumnIndex("ZAIRLINECOMPANY_ZURL"));
            // The time-zone-adjusted start is used for the time-window checks. Values below 1 fall
            // back to the converted departure time.
            timeZoneMillis = data.getLong(data.getColumnIndex("ZDEST_zstartdate_tzr"));
            if (timeZoneMillis < 1L) {
                timeZoneMillis = departureMillis;
            }

            // check-in is offered from 24 hours before departure
            if (segment != null
                    && !CommonUtils.isBlank(airlineUrl)
                    && !CommonUtils.isBlank(segment.timeZone)
                    && hasTime) {

                // Integer division truncates to whole hours. Example: 90000 s gives 25 h, so there
                // is no check-in; 3000 s gives 0 h, which also fails hours > 0. Check-in needs 1
                // to 24 hours, the hidden flag not equal to 1, and the has-check-in flag equal to
                // 1.
                long hours = EventIntentService.secondsFromNow(timeZoneMillis) / 60L / 60L;

                if (hours > 0L && hours <= 24L && data.getInt(checkingHiddenColumn) != 1 && data.getInt(hasCheckingColumn) == 1) {

                    checkInLL.setVisibility(View.VISIBLE);

                }

            }

            iconBookAirport.setText("i");
            bookAirportLL.setVisibility(View.GONE);

            bookingAncillaryId = -1;


            // The transfer offer needs a "Plane" segment with a time that does not come from a
            // layover, and at least 45 whole minutes left. Example: 2700 s gives 45 min, which
            // qualifies, and 2699 s gives 44, which does not. It also needs the hidden flag not
            // equal to 1, the booking flag equal to 1, and an ancillary in ZANCIDA.
            if (segment != null && "Plane".equalsIgnoreCase(segment.transportType) && hasTime && !segment.fromLayover
                    && EventIntentService.secondsFromNow(timeZoneMillis) / 60L >= 45L
                    && data.getInt(airportTransferHiddenColumn) != 1 && data.getInt(hasBookingAirportColumn) == 1) {

                Ancillary ancillary = com.velbevik.model.Ancillary.fromCursorColumn(context, data, "ZANCIDA");

                if (ancillary != null) {

                    bookingAncillaryId = ancillary.id;

                    bookAirportTransferTV.setText(ancillary.name);
                    iconBookAirport.setText(ancillary.symbol);
                    bookAirportLL.setVisibility(View.VISIBLE);

                }

            }

        }

        /**
         * The book area acts only when a transfer ancillary was found (id above 0). The check-in
         * area acts only with an airline URL. Any other wired view, including the root, opens
         * details.
         */
        @Override
        public final void onClick(View v) {

            if (v.getId() == R.id.bookYourAirportLL) {

                if (bookingAncillaryId > 0) {

                    actionListener.onBook(guideName, bookingAncillaryId);

                }

            } else if (v.getId() == R.id.checkInLL) {

                if (!CommonUtils.isBlank(airlineUrl)) {

                    actionListener.onExcursion(destinationLocalId, airlineUrl, mtripId);

                }

            } else {

                actionListener.onDetails(destinationLocalId, mtripId);

            }

        }

    }

    /**
     * Holder for the offline data row (view type 143323). It shows the download item's name and a
     * switch that is on when data download is not disabled.
     */
    final class DownloadDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleTV;
        private final SwitchButtonSmall activeSwitch;
        private final ActionListener listener;

        DownloadDataHolder(View v, final ActionListener listener) {
            super(v);

            titleTV = (TextView) v.findViewById(R.id.titleTV);
            activeSwitch = (SwitchButtonSmall) v.findViewById(R.id.activeSB);
            activeSwitch.setOnClickListener(this);
            v.setOnClickListener(this);
            this.listener = listener;

        }

        public final void refresh() {
            if (voyage == null) {
                return;
            }

            titleTV.setText(voyage.dataDownloadItem.name);
            activeSwitch.setChecked(!voyage.dataDownloadDisabled);
        }

        /**
         * Flips the switch at once and starts a sync download. The stored setting is then toggled
         * on a background thread, and the result reaches the listener unless the adapter was
         * released in the meantime. Clicks on the switch and on the row run the same code.
         */
        @Override
        public final void onClick(final View v) {


            activeSwitch.setChecked(!activeSwitch.isChecked());
            DownloadServiceStarter.startSyncDownload(v.getContext(), false);

            (new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected final Boolean doInBackground(final Void... params) {
                    return toggleOffline();
                }

                @Override
                protected final void onPostExecute(final Boolean result) {
                    super.onPostExecute(result);

                    if (released || listener == null) {
                        return;
                    }

                    listener.onResult(result.booleanValue());

                }

                private Boolean toggleOffline() {
                    try {

                        // Any exception from the toggle is logged and reported as false.
                        return VoyageQueries.toggleMainOffline(TripDao.getInstance(v.getContext()));

                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return Boolean.FALSE;
                    }
                }

            }).execute();


        }

    }

    /**
     * Holder for the flight-status sharing row (view type 1433243). It shows the item's name, and
     * a click asks the listener to refresh.
     */
    final class ShareFlightHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleTV;
        private final ActionListener listener;

        ShareFlightHolder(View v, final ActionListener listener) {
            super(v);
            titleTV = (TextView) v.findViewById(R.id.titleTV);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        public final void refresh() {
            if (voyage == null) {
                return;
            }

            titleTV.setText(voyage.shareFlightItem.name);
        }

        @Override
        public final void onClick(final View v) {
            listener.onRefresh();
        }
    }

    /**
     * Cache of parsed segments for rows without an id of their own (ZDS_ZIDM at 0 or less), keyed
     * by ZDEST_ZIDLOCAL.
     */
    private HashMap<String, ? super FlightSegment> menuItemsByDestination;
    private Voyage voyage = null;
    /**
     * Parses segment dates in the "yyyy-MM-dd'T'HH:mm:ss" form, with no zone, in the default time
     * zone and locale. It is handed to each segment constructor.
     */
    private SimpleDateFormat isoDateParser;

    public interface ActionListener {
        void onRefresh();
        void onResult(boolean result);
    }

    public interface AccommodationListener extends BaseItemViewHolder.ItemListener {
        void onTransportOptionClick(int userPoi, int poiId, int mtripId, int voyageId, int dayNumber, boolean mainTrip, int rowId, String sku);
        void onMapClick(int mtripId);
        void onMoreOptions(int accommodationId);
    }

    public interface MenuItemListener {
        void onMenuMore(int lastIndex);
        void onMenuItem(VoyageMenuItem item);
    }

    interface TripClickListener extends BaseItemViewHolder.ItemListener{
        void onTripClick(View v, TripItemHolder holder);
    }

    /**
     * One listener serves every holder type, so the hosting screen must implement all of these
     * callbacks.
     */
    public interface VoyageActionListener extends BaseItemViewHolder.ItemListener, SurveyViewHolder.SurveyCallback, MenuItemListener, AccommodationListener, ActionListener, TripClickListener {

        void onBookExcursion(int ancillaryId, String name);

        void onColors(ColorStateList color);

        void onBook(String guideName, int ancillaryId);

        void onExcursion(String destinationLocalId, String url, int mtripId);

        void onDetails(String destinationLocalId, int mtripId);

        int getTopMargin();

        void openCruiseItinerary(int cruiseId);
    }

    /**
     * Set by closeCursor. Binds, image callbacks and the download toggle's result check it before
     * touching views or calling the listener.
     */
    private boolean released = false;

    /**
     * Segments keyed by ZDS_ZIDM. CruiseHolder and AirportTransferHolder both read and write it.
     */
    private SparseArray<FlightSegment> menuItemsByCruise = new SparseArray<>();

    private final VoyageActionListener actionListener;
    private ColorStateList textColorOnLight;

    private DateFormat dateFormat, mapDateFormat, timeFormat, timeOfDayFormat;


    /**
     * Passed to the accommodation holders as the primary and secondary currency for price ranges.
     */
    private Currency startDateFormatArg, endDateFormatArg;
    /**
     * Column indexes cached by bindColumnIndexes, so that transfer rows do not look them up on
     * every bind.
     */
    private int layoverRemainingColumn, airportTransferHiddenColumn, checkingHiddenColumn, hasCheckingColumn, hasBookingAirportColumn;
    private NumberFormat numberFormat;

    /**
     * Date and time formats start in the default locale, and updateFormats replaces them with the
     * app locale. Column indexes come from the first cursor here, and from each later one through
     * swapCursor.
     */
    public VoyageGuideAdapter(Cursor c, Voyage v, Context context, VoyageActionListener listener, Currency startDateFormatArg, Currency endDateFormatArg, NumberFormat numberFormat) {
        super(c);
        menuItemsByDestination = new HashMap<>();
        isoDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        actionListener = listener;

        textColorOnLight = AppUtils.getColorStateList(context, R.drawable._txt_icon_white_color);

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        mapDateFormat = AppUtils.getDayMonthFormat(context);
        timeFormat = AppUtils.getMonthDayFormat(context);

        timeOfDayFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        voyage = v;
        bindColumnIndexes(c);

        this.startDateFormatArg = startDateFormatArg;
        this.endDateFormatArg = endDateFormatArg;

        this.numberFormat = numberFormat;
    }

    /**
     * Caches the column indexes of the given cursor. A null cursor returns at once and keeps the
     * previous indexes. A missing column gets -1 from getColumnIndex.
     */
    private Cursor bindColumnIndexes(final Cursor data) {
        if (data == null) {
            return data;
        }
        hasCheckingColumn = data.getColumnIndex("ZHAS_CHEKING");
        hasBookingAirportColumn = data.getColumnIndex("ZHAS_BOOKING_AIRPORT");
        layoverRemainingColumn = data.getColumnIndex("ZTO_LAYOVER_REMAINING_TIME");
        airportTransferHiddenColumn = data.getColumnIndex("Z_IS_AIRPORT_TRANSFER_HIDDEN");
        checkingHiddenColumn = data.getColumnIndex("Z_IS_CHECKING_HIDDEN");

        cruiseIdColumn = data.getColumnIndex("ZDS_CRUISEID");
        return data;
    }

    /**
     * Reads the satisfaction ancillary from the ZANCIDASATIS column of the row the cursor is on.
     */
    public static Ancillary getSatisfaction(final Context context, final Cursor data) {
        return com.velbevik.model.Ancillary.fromCursorColumn(context, data, "ZANCIDASATIS");
    }

    /**
     * DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is formatted
     * without building a Date.
     */
    private static String formatDate(long ms, DateFormat dateFormat) {

        String dayLabel = dateFormat.format(ms);
        return dayLabel;

    }

    /**
     * Rebuilds the four formats for the app's current locale. Rows already on screen keep their
     * old text until they are bound again.
     */
    public final void updateFormats(Context context) {

        this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, AppPreferences.getCurrentLocale(context));
        this.mapDateFormat = AppUtils.getDayMonthFormat(context);
        this.timeFormat = AppUtils.getMonthDayFormat(context);

        this.timeOfDayFormat = DateFormat.getTimeInstance(DateFormat.SHORT, AppPreferences.getCurrentLocale(context));

    }

    /**
     * Maps each view type to a holder and its layout. Types with no case of their own fall to
     * GuideItemHolder: 142232 uses the organized-trip layout, and every other type uses the
     * default guide layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == 14335) {
            return new HeaderHolder(inflater.inflate(R.layout.guide_voyage_activity_header, v, false));
        } else if (viewType == 1433243) {
            return new ShareFlightHolder(inflater.inflate(R.layout.guide_voyage_items_share_flight_status, v, false), actionListener);
        } else if (viewType == 143323) {
            return new DownloadDataHolder(inflater.inflate(R.layout.guide_voyage_items_dl_data, v, false), actionListener);
        } else if (viewType == 1433) {

            return new MenuHolder(inflater.inflate(R.layout.guide_voyage_menu_items, v, false), actionListener);

        } else if (viewType == 144) {

            return new AccommodationHolder(inflater.inflate(R.layout.guide_voyage_items_acco_info, v, false), actionListener, startDateFormatArg, endDateFormatArg, numberFormat);

        } else if (viewType == 145) {

            return new TransportHolder(inflater.inflate(R.layout.guide_voyage_items_acco_info, v, false), actionListener, startDateFormatArg, endDateFormatArg, numberFormat);

        } else if (viewType == 14154) {

            return new CruiseHolder(inflater.inflate(R.layout.guide_voyage_items_cruise, v, false));

        } else if (viewType == 1415423) {

            return new CruiseStopHolder(inflater.inflate(R.layout.guide_voyage_items_cruise_stop, v, false), actionListener);

        } else if (viewType == 1414) {

            return new AirportTransferHolder(inflater.inflate(R.layout.guide_voyage_items_info, v, false));

        } else if (viewType == 1410) {

            return new SurveyViewHolder(inflater.inflate(R.layout.guide_voyage_items_satisfaction_survey, v, false), actionListener);
        } else {

            if (viewType == 14222) {

                return new GuideItemHolder(inflater.inflate(R.layout.guide_voyage_items_o_ghots_trips, v, false), actionListener);

            } else if (viewType == 14223231) {

                return new TripItemHolder(inflater.inflate(R.layout.guide_voyage_items_o_trips_2, v, false), actionListener);

            } else if (viewType == 148148) {

                return new GuideItemHolder(inflater.inflate(R.layout.guide_voyage_items_old_design, v, false), actionListener);
            }

            return new GuideItemHolder(inflater.inflate(viewType == 142232 ? R.layout.guide_voyage_items_o_trips : R.layout.guide_voyage_items, v, false), actionListener);
        }

    }


    /**
     * Assigns fixed rows by position, then classifies cursor rows. Example with menu, download and
     * share all present: 0 is the header, 1 the menu, 2 the download row, 3 the share row, and 4
     * onward are cursor rows. Without a menu, the download and share rows move up one place.
     */
    @Override
    public final int getItemViewType(int position) {

        if (position == 0) {
            return 14335;
        }

        // fixed rows after the header: menu, data download, flight status sharing
        boolean menu = voyage != null && voyage.hasMenuItems();
        boolean datadl = voyage != null && voyage.hasDataDownload();
        boolean share = voyage != null && voyage.hasShareFlightStatus();

        int index = menu ? 1 : 0;

        int dataDlStatus = datadl ? 1 : 0;
        int shareStatus = share ? 1 : 0;

        if (position == index) {
            return 1433;
        }

        if (position == index + dataDlStatus + shareStatus && share) {
            return 1433243;
        }

        if (position == index + dataDlStatus && datadl) {
            return 143323;
        }

        // The survey row takes the last position, so it must be tested before the cursor is read
        // for that position.
        if (voyage != null && voyage.hasSurvey && getItemCount() - 1 == position) {
            return 1410;
        }


        Cursor data = ((Cursor) getItem(toDataPosition(position)));

        // Rows with a user POI or a POI id are accommodation entries, and that test comes before
        // the transport type.
        final boolean myTrip = data.getInt(data.getColumnIndex("ZUSER_POI")) > 0
                || data.getInt(data.getColumnIndex("ZPOI_ID")) > 0;

        if (myTrip) {

            return 144;
        }


        // A non-blank transport type decides the row: "accommodation" gives 145, "cruise_type"
        // gives 14154, and any other value gives the transfer holder.
        String transportType = data.getString(data.getColumnIndex("ZDS_TRANSPORT_TYPE"));

        if (!CommonUtils.isBlank(transportType)) {

            if ("accommodation".equalsIgnoreCase(transportType)) {

                return 145;

            } else if ("cruise_type".equalsIgnoreCase(transportType)) {

                return 14154;

            } else {

                return 1414;
            }


        } else if (data.getInt(cruiseIdColumn) > 0 && !"organized_trip".equalsIgnoreCase(voyage.travelType) && !"organized_trip_2".equalsIgnoreCase(voyage.travelType)) {

            return 1415423;

        }


        final String guideSku = data.getString(data.getColumnIndex("ZGUIDE_SKU"));

        final String travelType = data.getString(data.getColumnIndex("ZVOYAGE_ZTRAVELTYPE"));

        // A blank SKU or "-1" means there is no guide. Main-trip rows go to the organized-trip-2
        // holder or to 14222; others get 142.
        if (CommonUtils.isBlank(guideSku) || "-1".equalsIgnoreCase(guideSku)) {

            if (data.getInt(data.getColumnIndex("ZDS_ZMAINTRIP")) > 0) {

                return "organized_trip_2".equalsIgnoreCase(travelType) ? 14223231 : 14222;

            }

            return 142;

        } else if (data.getInt(data.getColumnIndex("ZDS_ZMAINTRIP")) > 0) {

            // A main trip with a guide is classified by travel type. "default_new" main trips
            // without a ghost SKU return 0, and onCreateViewHolder gives them a GuideItemHolder
            // with the default layout.
            if ("organized_trip_2".equalsIgnoreCase(travelType)) {

                return 14223231;

            } else if ("organized_trip".equalsIgnoreCase(travelType)) {

                return "ghost_city".equalsIgnoreCase(guideSku) ? 148 : 142232;

            } else if ("default_new".equalsIgnoreCase(travelType)) {

                return "ghost_city".equalsIgnoreCase(guideSku) ? 148 : 0;

            } else {

                return 142232;

            }


        } else if ("ghost_city".equalsIgnoreCase(guideSku)) {

            return 148;
        }


        return 148148;

    }

    /**
     * Converts a list position to a cursor position by subtracting the header and any fixed rows.
     * Example: with all three fixed rows, list position 4 becomes cursor row 0. With no voyage,
     * the position is returned unchanged.
     */
    private int toDataPosition(int index) {

        if (voyage == null) {

            return index;

        }

        boolean menu = voyage.hasMenuItems();
        boolean datadl = voyage.hasDataDownload();
        boolean share = voyage.hasShareFlightStatus();

        int first = menu ? 1 : 0;
        int second = datadl ? 1 : 0;
        int third = share ? 1 : 0;

        return (index - 1 - first - second - third);

    }

    /**
     * The whole cursor is passed on. bindCursorToHolder calls getItemViewType first, and for
     * cursor rows that call reaches getItem(toDataPosition(position)), so the holders read
     * whatever row the cursor is on after it.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindCursorToHolder(holder, getCursor(), position);

    }

    /**
     * Example: 10 cursor rows, three fixed rows and a survey give 1 + 3 + 10 + 1 = 15. The fixed
     * rows come from the voyage, so setting the voyage changes the count even if the cursor stays
     * the same.
     */
    @Override
    public final int getItemCount() {

        boolean menu = voyage != null && voyage.hasMenuItems();
        boolean datadl = voyage != null && voyage.hasDataDownload();
        boolean share = voyage != null && voyage.hasShareFlightStatus();

        int first = menu ? 1 : 0;
        int second = datadl ? 1 : 0;
        int third = share ? 1 : 0;

        boolean survey = voyage != null && voyage.hasSurvey;

        return 1 + first + second + third + super.getItemCount() + (survey ? 1 : 0);

    }


    /**
     * The indexes are rebound before the superclass swaps the cursor, so any bind that the swap
     * triggers already uses the new cursor's columns.
     */
    @Override
    public final Cursor swapCursor(Cursor cursor) {

        bindColumnIndexes(cursor);

        return super.swapCursor(cursor);

    }

    /**
     * Dispatches a bind by the view type from getItemViewType. After closeCursor it does nothing.
     * The fixed rows bind from the voyage, and cursor rows bind from the data. Types with no case
     * of their own are cast to GuideItemHolder, which matches what onCreateViewHolder builds for
     * them.
     */
    @Override
    public final void bindCursorToHolder(final RecyclerView.ViewHolder holder, final Cursor data, final int position) {
        if (released) {
            return;
        }

        getClass();
        new EmptyHolder();

        final int itemViewType = getItemViewType(position);

        if (itemViewType == 11) {
            return;
        } else if (itemViewType == 1433243) {
            ((ShareFlightHolder) holder).refresh();
        } else if (itemViewType == 143323) {
            ((DownloadDataHolder) holder).refresh();
        } else if (itemViewType == 14335) {

            ((HeaderHolder) holder).bindHeader();
        } else if (itemViewType == 1433) {

            ((MenuHolder) holder).bind(voyage);

        } else if (itemViewType == 1410) {

            ((SurveyViewHolder) holder).bindSurvey(holder.itemView.getContext(), data);

        } else if (itemViewType == 145) {

            ((TransportHolder) holder).bindCursor(data, itemViewType, mapDateFormat);

        } else if (itemViewType == 144) {

            ((AccommodationHolder) holder).bindCursor(data, itemViewType, mapDateFormat);

        } else if (itemViewType == 14223231) {

            ((TripItemHolder) holder).bindCursor(data, itemViewType);

        } else if (itemViewType == 1414) {

            ((AirportTransferHolder) holder).bindCursor(data);

        } else if (itemViewType == 14154) {

            ((CruiseHolder) holder).bindCursor(data);

        } else if (itemViewType == 1415423) {

            ((CruiseStopHolder) holder).bindCursor(data, itemViewType);

        } else {

            ((GuideItemHolder) holder).bindCursor(data, itemViewType, mapDateFormat);

        }


    }

    /**
     * Default holder for guide rows: view types 142, 148, 148148, 14222, 142232 and 0. It shows a
     * picture, a title, a date range, a toolbar with guide, map and my-trip buttons, an info view,
     * a weather button, and an optional hotel booking button.
     */
    public final class GuideItemHolder extends BaseItemViewHolder {

        public final TextView titleNameTV, dateTV;
        public final ImageViewWithCallBack photoIV;
        public View infoTV, myTripRL, mapRL, guideRL;
        private final TextView guideTV, mapTV, myTripTV;

        public int dbId, voyageIdMtrip, dayNumber, destinationNumber;

        private int ancillaryId;
        public String guideSku, guideListText, travelType, guideName;
        public boolean isMainTrip, isDefaultNew, hasSkp;

        public long startDate, endDate;
        public final TextView bookYourHotelTv;
        public TextView bookHotelIcon;
        public View bookYourHotelBtn;
        private String weatherGeo;
        private final View weatherBtnLL;

        public GuideItemHolder(View v, ItemListener listener) {
            super(v, listener);

            v.setTag(this);

            titleNameTV = (TextView) v.findViewById(R.id.titleNameTV);

            dateTV = (TextView) v.findViewById(R.id.dateTV);
            photoIV = (ImageViewWithCallBack) v.findViewById(R.id.photoIV);

            // The row height is the screen height divided by the divisor from AppPreferences. It
            // is used both as the picture height and as the content's minimum height.
            final int height = AppPreferences.getInstance(v.getContext()).screenHeight / AppPreferences.getImageHeightDivisor();

            final View contentItem = v.findViewById(R.id.contentItemLL);
            contentItem.setMinimumHeight(height);
            photoIV.getLayoutParams().height = height;

            photoIV.setImageCallBack(new ImageCallBack() {
                @Override
                public void onSuccess() {

                    contentItem.setMinimumHeight(height);

                }

                @Override
                public boolean onFailure() {

                    // For view type 148 a failed picture halves the row's minimum height. In every
                    // case the default destination background takes the image's place.
                    if (GuideItemHolder.this.getItemViewType() == 148) {

                        contentItem.setMinimumHeight(height / 2);


                    } else {

                        contentItem.setMinimumHeight(height);

                    }

                    photoIV.setImageBitmap(null);
                    photoIV.setVisibility(View.VISIBLE);
                    photoIV.setBackgroundResource(R.drawable.default_destination_bkg);

                    return false;

                }
            });

            infoTV = v.findViewById(R.id.infoTV);
            infoTV.setOnClickListener(this);

            guideRL = v.findViewById(R.id.guideRL);
            guideRL.setOnClickListener(this);

            myTripRL = v.findViewById(R.id.myTripRL);
            myTripRL.setOnClickListener(this);

            mapRL = v.findViewById(R.id.mapRL);
            mapRL.setOnClickListener(this);


            guideRL.setEnabled(false);
            mapRL.setEnabled(false);
            myTripRL.setEnabled(true);

            guideRL.setVisibility(View.GONE);
            mapRL.setVisibility(View.GONE);
            myTripRL.setVisibility(View.GONE);


            v.findViewById(R.id.toolbar_travel).setOnClickListener(this);
            v.findViewById(R.id.top_toolbar_travel).setOnClickListener(this);


            myTripTV = (TextView) v.findViewById(R.id.myTripTV);
            guideTV = (TextView) v.findViewById(R.id.guideTV);
            mapTV = (TextView) v.findViewById(R.id.mapTV);


            bookHotelIcon = (TextView) v.findViewById(R.id.iconBookYourHotel);
            bookYourHotelBtn = v.findViewById(R.id.bookYourHotelBtn);
            bookYourHotelBtn.setOnClickListener(this);
            bookYourHotelBtn.setVisibility(View.GONE);
            bookYourHotelTv = (TextView) v.findViewById(R.id.bookYourHotelTv);


            weatherBtnLL = v.findViewById(R.id.weatherBtnLL);

            if (weatherBtnLL != null) {
                weatherBtnLL.setOnClickListener(this);
            }

        }


        /**
         * Fills the holder from the current row. For blank or "default" travel types, the guide
         * list and map list are both the single four-field entry built from the SKU and the row
         * id. Other types read the packed lists from the cursor. "default_new" rows take their end
         * date from REAL_END_DATE.
         */
        public final void bindCursor(Cursor data, final int itemViewType, DateFormat dateFormat) {

            String rawList = data.getString(data.getColumnIndex("ZDS_GUIDE_SKU_LIST"));

            if (!CommonUtils.isBlank(rawList)) {

                stringArgs = rawList.split("_#_");

            }

            dbId = data.getInt(data.getColumnIndex("_id"));

            if (dbId <= 0) {

                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);


            guideSku = data.getString(data.getColumnIndex("ZGUIDE_SKU"));
            voyageIdMtrip = data.getInt(data.getColumnIndex("ZVOYAGE_ZIDMTRIP"));

            dayNumber = data.getInt(data.getColumnIndex("ZDS_ZDAY"));
            destinationNumber = data.getInt(data.getColumnIndex("ZDS_ZDAYDESTINATION"));
            travelType = data.getString(data.getColumnIndex("ZVOYAGE_ZTRAVELTYPE"));

            currentSpeed = data.getInt(data.getColumnIndex("ZDS_ZIDM"));
            mode = data.getInt(data.getColumnIndex("ZDS_ZDOWNLOADSTATUS"));

            boolean disableOrShowAll = CommonUtils.isBlank(travelType) || "default".equalsIgnoreCase(travelType);

            if (disableOrShowAll) {

                guideListText = guideSku + "---###----1---###---" + currentSpeed + "---###----1";
                packedInfo = guideSku + "---###----1---###---" + currentSpeed + "---###----1";

            } else {

                guideListText = data.getString(data.getColumnIndex("ZDS_GUIDE_LIST"));
                packedInfo = data.getString(data.getColumnIndex("ZDS_GUIDE_MAP_LIST"));

            }

            isDefaultNew = "default_new".equalsIgnoreCase(travelType);

            super.updateState(stringArgs, itemViewType, currentSpeed, null, mode);

            startDate = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("zdestinations_zstartdate")), true);

            if (!isDefaultNew) {

                endDate = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("ZDESTINATIONS_zenddate")), true);

            } else {

                endDate = CommonUtils.convertTimeZone(data.getLong (data.getColumnIndex("REAL_END_DATE")), true);

            }

            final Context context = itemView.getContext();

            isMainTrip = data.getInt(data.getColumnIndex("ZDS_ZMAINTRIP")) > 0 && !isDefaultNew;

            hasSkp = !CommonUtils.isBlank(data.getString(data.getColumnIndex("ZDS_ZSKPKG")));

            // Main trips label the my-trip button "Details"; all others label it "Itinerary".
            if (isMainTrip) {
                myTripTV.setText(R.string.Details);
            } else {
                myTripTV.setText(R.string.Itinerary);
            }

            guideTV.setText(R.string.Guide);

            mapTV.setText(R.string.Map);

            infoTV.setVisibility(View.GONE);

            // The my-trip button keeps its space but is hidden unless both the start and end dates
            // are above 0.
            if (startDate <= 0L || endDate <= 0L) {
                myTripRL.setVisibility(View.INVISIBLE);
            } else {

                myTripRL.setVisibility(View.VISIBLE);

            }

            String visits = data.getString(data.getColumnIndex("ZDEST_ZVISITS"));

            // The info view appears only for rows that are not main trips and that have visit
            // JSON.
            if (!isMainTrip && !CommonUtils.isBlank(visits)) {

                infoTV.setVisibility(View.VISIBLE);

            }

            // the destination's position ("lat;lon"), for its weather
            weatherGeo = data.getString(data.getColumnIndex("ZDESTINATION_GEOPOINT"));

            if (weatherBtnLL != null) {

                weatherBtnLL.setVisibility(CommonUtils.isBlank(weatherGeo) ? View.GONE : View.VISIBLE);
            }

            // For ghost-city rows of types 142, 148 or 14222, the guide button is hidden. It is
            // GONE, which frees its space, when a weather position exists, and INVISIBLE, which
            // keeps its space, when not. The map button depends only on the skp package.
            if (isGhostCity() && (itemViewType == 142 || itemViewType == 148 || itemViewType == 14222)) {

                guideRL.setVisibility(!CommonUtils.isBlank(weatherGeo) ? View.GONE : View.INVISIBLE);


                if (!hasSkp) {

                    mapRL.setVisibility(View.INVISIBLE);

                } else {

                    mapRL.setVisibility(View.VISIBLE);
                    mapRL.setEnabled(true);

                }

                myTripRL.setEnabled(true);


            } else {

                // All other rows show all three buttons. Guide and map are enabled only when the
                // guide is downloaded or an skp package exists, and for default travel types the
                // my-trip button follows that same test.
                myTripRL.setVisibility(View.VISIBLE);

                guideRL.setVisibility(View.VISIBLE);
                mapRL.setVisibility(View.VISIBLE);

                myTripRL.setEnabled(true);

                if (isDownloaded() || hasSkp) {

                    guideRL.setEnabled(true);
                    mapRL.setEnabled(true);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(true);

                } else {

                    guideRL.setEnabled(false);
                    mapRL.setEnabled(false);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(false);

                }

            }

            guideName = data.getString(data.getColumnIndex("ZDS_GUIDENAME"));

            boolean organized = "organized_trip".equalsIgnoreCase(travelType) || "organized_trip_2".equalsIgnoreCase(travelType);

            // The hotel button and ancillaryId are reset on every bind, and -1 means no hotel
            // ancillary for onItemClick.
            bookYourHotelBtn.setVisibility(View.GONE);
            bookHotelIcon.setText("\u1009");
            ancillaryId = -1;

            // Hotel booking is offered only when ZHAS_BOOK_ACCO is exactly 1, the trip is not an
            // organized trip, and an ancillary can be read from ZANCIDA.
            if (data.getInt(data.getColumnIndex("ZHAS_BOOK_ACCO")) == 1 && !organized) {


                Ancillary ancillarySubHotel = com.velbevik.model.Ancillary.fromCursorColumn(itemView.getContext(), data, "ZANCIDA");


                if (ancillarySubHotel != null) {

                    ancillaryId = ancillarySubHotel.id;
                    bookYourHotelBtn.setVisibility(View.VISIBLE);
                    bookYourHotelTv.setText(ancillarySubHotel.name);
                    bookHotelIcon.setText(ancillarySubHotel.symbol);

                }

            }

            String firstVisit = CommonUtils.orEmpty(data.getString(data.getColumnIndex("ZFIRSTVISITINFO")));
            String[] visit = firstVisit.split("---###---");

            AppPaths appPaths = AppPaths.getInstance(context);

            // Guide rows of the no-guide and ghost types, and any "ghost_city" SKU, take the
            // second branch. Its picture fallbacks are the same as in CruiseStopHolder.
            if (itemViewType != 142
                    && itemViewType != 148
                    && itemViewType != 14222
                    && !"ghost_city".equalsIgnoreCase(this.guideSku)) {

                // A blank or missing field 3 builds the URL from the image id in field 2 and the
                // name in field 1. The file name used for caching comes from that URL.
                if (isMainTrip && visit.length > 1 && !CommonUtils.isBlank(visit[1])) {

                    // An empty or absent fourth field builds the URL from the image id.
                    String firsVisit = visit.length > 3 ? visit[3] : null;

                    if (CommonUtils.isBlank(firsVisit)) {

                        firsVisit = ImageUrls.getImageUrl(Integer.valueOf(visit[2]), visit[1]);

                    }

                    ImageLoader.loadFromUrl(CommonUtils.getFileName(firsVisit), firsVisit, photoIV, appPaths.getPicturesDir());

                } else {

                    String pictureUrl = data.getString(data.getColumnIndex("ZDS_ZPICTUREURI"));

                    if (!CommonUtils.isBlank(pictureUrl)) {

                        ImageLoader.loadFromUrl(CommonUtils.getFileName(pictureUrl), pictureUrl, photoIV, appPaths.getGraphicsDir());

                    } else {

                        ImageLoader.clear(photoIV);

                    }

                }

                if (isMainTrip) {

                    showDayLabel(visit, titleNameTV, destinationNumber);

                } else if (CommonUtils.isBlank(data.getString(data.getColumnIndex("ZDS_ZNAME")))) {

                    titleNameTV.setText(guideName);

                } else {

                    titleNameTV.setText(data.getString(data.getColumnIndex("ZDS_ZNAME")));

                }

            } else {

                photoIV.setVisibility(View.VISIBLE);

                final boolean hasVisitImage = visit.length > 1 && !CommonUtils.isBlank(visit[1]);


                String pictureUrl = data.getString(data.getColumnIndex("ZDS_ZPICTUREURI"));

                if (!CommonUtils.isBlank(pictureUrl) && (!hasVisitImage || !isMainTrip && currentSpeed > 0)) {

                    ImageLoader.loadFromUrl(CommonUtils.getFileName(pictureUrl), pictureUrl, photoIV, appPaths.getGraphicsDir());

                } else if (hasVisitImage) {

                    String firsVisit = visit.length > 3 ? visit[3] : null;

                    if (CommonUtils.isBlank(firsVisit)) {

                        firsVisit = ImageUrls.getImageUrl(Integer.valueOf(visit[2]), visit[1]);

                    }

                    ImageLoader.loadFromUrl(CommonUtils.getFileName(firsVisit), firsVisit, photoIV, appPaths.getPicturesDir());

                } else {

                    String[] mapValues = parseSurveyArgs();

                    if (!CommonUtils.allBlank(mapValues)) {

                        ImageLoader.loadFromUrl(CommonUtils.getFileName(mapValues[3]), mapValues[3], photoIV, appPaths.getGraphicsDir());

                    } else {

                        ImageLoader.clear(photoIV);

                    }

                }


                if (isMainTrip) {

                    showDayLabel(visit, titleNameTV, destinationNumber);

                } else {

                    String placeName = data.getString(data.getColumnIndex("ZDS_ZNAME2"));

                    if (!CommonUtils.isBlank(placeName)) {

                        titleNameTV.setText(placeName);

                    } else {

                        titleNameTV.setText("");

                    }

                }

            }

            // The date range uses the format passed by the dispatcher, which is mapDateFormat. The
            // range is shown only when both dates are above 0.
            if (startDate > 0L && endDate > 0L) {

                showDateRange(dateTV, startDate, endDate, dateFormat);

                dateTV.setVisibility(View.VISIBLE);

            } else {

                dateTV.setVisibility(View.GONE);

            }

        }


        /**
         * The weather button builds a GeoPoint from the saved ZDESTINATION_GEOPOINT string and
         * opens it through onMapAction. Every other click goes to the base class.
         */
        @Override
        public final void onClick(final View v) {

            if (v.getId() == R.id.weatherBtnLL) {

                listener.onMapAction(new org.mapsforge.core.model.GeoPoint(weatherGeo));

            } else {

                super.onClick(v);

            }

        }

        /**
         * Passes the saved hotel ancillary id, or -1 when the row has no hotel booking.
         */
        @Override
        public final void onItemClick(final View v) {

            listener.onItemAction(v, this, this.ancillaryId);

        }


        /**
         * Reapplies the ghost-city and download rules from bindCursor after the base class has
         * handled the intent, so the buttons match the holder's new state without a rebind.
         */
        @Override
        public final void handleIntent(Intent data) {

            super.handleIntent(data);

            int itemViewType = getItemViewType();
            if (isGhostCity()
                    && (itemViewType == 142
                    || itemViewType == 148
                    || itemViewType == 14222)) {

                guideRL.setVisibility(!CommonUtils.isBlank(weatherGeo) ? View.GONE : View.INVISIBLE);


                if (!hasSkp) {

                    mapRL.setVisibility(View.INVISIBLE);

                } else {

                    mapRL.setVisibility(View.VISIBLE);
                    mapRL.setEnabled(true);

                }

                myTripRL.setEnabled(true);


            } else {

                guideRL.setVisibility(View.VISIBLE);
                mapRL.setVisibility(View.VISIBLE);

                myTripRL.setEnabled(true);


                boolean disableOrShowAll = CommonUtils.isBlank(travelType) || "default".equalsIgnoreCase(travelType);
                if (isDownloaded() || hasSkp) {

                    guideRL.setEnabled(true);
                    mapRL.setEnabled(true);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(true);

                } else {

                    guideRL.setEnabled(false);
                    mapRL.setEnabled(false);

                    if (disableOrShowAll)
                        myTripRL.setEnabled(false);

                }

            }

        }

    }

    /**
     * Holder for organized-trip-2 main rows (view type 14223231). It shows a round picture, a
     * title, a date range, and guide and map buttons, and its clicks go to onTripClick.
     */
    public final class TripItemHolder extends BaseItemViewHolder<TripClickListener> {

        private final CircleImageView travelImg;
        public final TextView dateTV, titleNameTV;
        private final View mapRL, guideRL;
        private String guideName;

        public String guideList;
        public int mediaTitle, dbId, dayNumber, destinationNumber;
        public boolean mainTrip, hasSkipPackage;

        private TripItemHolder(final View container, final TripClickListener listener) {
            super(container, listener);

            container.setOnClickListener(this);
            container.setTag(this);

            titleNameTV = (TextView) container.findViewById(R.id.titleNameTV);
            dateTV = (TextView) container.findViewById(R.id.dateTV);
            travelImg = (CircleImageView) container.findViewById(R.id.travelImg);
            travelImg.setNoImageIcon("~");

            // A failed image shows the default destination bitmap, unless the adapter has been
            // released.
            travelImg.setImageCallBack(new ImageCallBack() {
                @Override
                public boolean onFailure() {
                    if (VoyageGuideAdapter.this.isReleased()) {
                        return false;
                    }

                    travelImg.setVisibility(View.VISIBLE);
                    travelImg.setImageBitmap(AppUtils.getDrawableBitmap(itemView.getResources(), R.drawable.default_destination_bkg));

                    return false;

                }

                @Override
                public void onSuccess() {

                }
            });

            guideRL = container.findViewById(R.id.guideRL);
            guideRL.setOnClickListener(this);

            mapRL = container.findViewById(R.id.mapRL);
            mapRL.setOnClickListener(this);

        }

        /**
         * Binds a trip row. ZVOYAGE_ZIDMTRIP is stored in mediaTitle, and ZDS_ZIDM goes to the
         * base class as the id through updateState.
         */
        public final void bindCursor(Cursor data, int itemViewType) {

            dbId = data.getInt(data.getColumnIndex("_id"));

            String rawList = data.getString(data.getColumnIndex("ZDS_GUIDE_SKU_LIST"));
            if (!CommonUtils.isBlank(rawList)) {
                stringArgs = rawList.split("_#_");
            }

            mediaTitle = data.getInt(data.getColumnIndex("ZVOYAGE_ZIDMTRIP"));
            dayNumber = data.getInt(data.getColumnIndex("ZDS_ZDAY"));
            destinationNumber = data.getInt(data.getColumnIndex("ZDS_ZDAYDESTINATION"));

            guideList = data.getString(data.getColumnIndex("ZDS_GUIDE_LIST"));
            packedInfo = data.getString(data.getColumnIndex("ZDS_GUIDE_MAP_LIST"));

            String firstGeo = CommonUtils.orEmpty(data.getString(data.getColumnIndex("ZFIRSTVISITINFO")));
            int id = data.getInt(data.getColumnIndex("ZDS_ZIDM"));
            mode = data.getInt(data.getColumnIndex("ZDS_ZDOWNLOADSTATUS"));

            super.updateState(stringArgs, itemViewType, id, null, mode);
            final long startDate = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("zdestinations_zstartdate")), true);
            final long endDate = CommonUtils.convertTimeZone(data.getLong(data.getColumnIndex("ZDESTINATIONS_zenddate")), true);

            final Context context = itemView.getContext();
            mainTrip = data.getInt(data.getColumnIndex("ZDS_ZMAINTRIP")) > 0;
            hasSkipPackage = !CommonUtils.isBlank(data.getString(data.getColumnIndex("ZDS_ZSKPKG")));

            // Ghost-city rows hide the guide button but keep its space, and show the map only with
            // an skp package. Other rows show both buttons, enabled exactly when the guide is
            // downloaded.
            if (isGhostCity()) {

                guideRL.setVisibility(View.INVISIBLE);

                if (hasSkipPackage) {

                    mapRL.setVisibility(View.VISIBLE);
                    mapRL.setEnabled(true);

                } else {

                    mapRL.setVisibility(View.INVISIBLE);

                }


            } else {

                guideRL.setVisibility(View.VISIBLE);
                mapRL.setVisibility(View.VISIBLE);

                boolean enabled = isDownloaded();
                mapRL.setEnabled(enabled);
                guideRL.setEnabled(enabled);

            }

            final String[] array = firstGeo.split("---###---");

            // Rows with at least one non-blank SKU that are not ghost cities take the first
            // branch. Otherwise, and for a main trip, the title is the day label.
            if (!CommonUtils.allBlank(stringArgs) && !isGhostCity()) {

                if (mainTrip && array.length > 1 && !CommonUtils.isBlank(array[1])) {

                    String firsVisit = array.length > 3 ? array[3] : null;
                    String imageUrl = CommonUtils.isBlank(firsVisit) ? ImageUrls.getImageUrl(Integer.valueOf(array[2]), array[1]) : firsVisit;

                    ImageLoader.loadFromUrl(array[1], imageUrl, travelImg, AppPaths.getInstance(context).getPicturesDir());

                } else {

                    // first map entry that is a real guide
                    String[] mapValues = null;
                    // Finds the first "_#_" entry with exactly four fields and a real SKU.
                    // Example:
                    // "ghost_city---###----1---###---5---###----1_#_abc---###----1---###---7---###----1"
                    // selects the "abc" entry. The entry only decides whether the place picture
                    // from ZDS_ZPICTUREURI is loaded, or the failure callback is fired.
                    if (!CommonUtils.isBlank(packedInfo)) {
                        for (String entry : packedInfo.split("_#_")) {
                            String[] parts = entry.split("---###---");
                            if (parts.length == 4 && !CommonUtils.isBlank(parts[0]) && !"ghost_city".equalsIgnoreCase(parts[0])) {
                                mapValues = parts;
                                break;
                            }
                        }
                    }

                    if (!CommonUtils.allBlank(mapValues)) {

                        String pictureUrl = data.getString(data.getColumnIndex("ZDS_ZPICTUREURI"));

                        ImageLoader.loadFromUrl(CommonUtils.getFileName(pictureUrl), pictureUrl, travelImg, AppPaths.getInstance(context).getGraphicsDir());

                    } else {

                        travelImg.notifyCallBack();

                    }

                }

                guideName = data.getString(data.getColumnIndex("ZDS_GUIDENAME"));

                if (mainTrip) {

                    showDayLabel(array, titleNameTV, destinationNumber);

                } else if (CommonUtils.isBlank(data.getString(data.getColumnIndex("ZDS_ZNAME")))) {

                    titleNameTV.setText(guideName);

                } else {

                    titleNameTV.setText(data.getString(data.getColumnIndex("ZDS_ZNAME")));

                }


            } else {

                travelImg.setVisibility(View.VISIBLE);


                String placePictureUrl = data.getString(data.getColumnIndex("ZDS_ZPICTUREURI"));

                // Here the visit image comes first. Next is the place picture for rows that are
                // not main trips and have an id above 0. Last is the fourth value of the base
                // class's parsed map entry.
                if (array.length > 1 && !CommonUtils.isBlank(array[1])) {

                    ImageLoader.loadFromUrl(array[1], ImageUrls.getImageUrl(Integer.valueOf(array[2]), array[1]), travelImg, AppPaths.getInstance(context).getPicturesDir());

                } else if( !mainTrip && id > 0 && !CommonUtils.isBlank(placePictureUrl)) {

                    ImageLoader.loadFromUrl(CommonUtils.getFileName(placePictureUrl), placePictureUrl, travelImg, AppPaths.getInstance(context).getGraphicsDir());

                } else {

                    String[] mapValues = parseSurveyArgs();

                    if (CommonUtils.allBlank(mapValues)) {

                        travelImg.notifyCallBack();

                    } else {

                        String pictureUrl = mapValues[3];

                        ImageLoader.loadFromUrl(CommonUtils.getFileName(pictureUrl), pictureUrl, travelImg, AppPaths.getInstance(context).getGraphicsDir());

                    }

                }


                if (mainTrip) {

                    showDayLabel(array, titleNameTV, destinationNumber);

                } else {

                    String placeName = data.getString(data.getColumnIndex("ZDS_ZNAME2"));

                    if (!CommonUtils.isBlank(placeName)) {

                        titleNameTV.setText(placeName);

                    } else {

                        titleNameTV.setText("");

                    }

                }


            }

            // Dates use mapDateFormat directly, the same format the dispatcher passes to the other
            // holders.
            if (startDate > 0L && endDate > 0L) {

                showDateRange(dateTV, startDate, endDate, mapDateFormat);

                dateTV.setVisibility(View.VISIBLE);

            } else {

                dateTV.setVisibility(View.GONE);

            }

        }


        /**
         * Reapplies the ghost-city and download rules from bindCursor after the base class has
         * handled the intent.
         */
        @Override
        public final void handleIntent(Intent data) {

            super.handleIntent(data);

            if (isGhostCity()) {

                guideRL.setVisibility(View.INVISIBLE);

                if (hasSkipPackage) {

                    mapRL.setVisibility(View.VISIBLE);
                    mapRL.setEnabled(true);

                } else {

                    mapRL.setVisibility(View.INVISIBLE);

                }


            } else {

                guideRL.setVisibility(View.VISIBLE);
                mapRL.setVisibility(View.VISIBLE);

                boolean enabled = isDownloaded();
                guideRL.setEnabled(enabled);
                mapRL.setEnabled(enabled);

            }


        }

        @Override
        public final void onItemClick(final View v) {
            listener.onTripClick(v, this);
        }
    }

    /**
     * released is set before the superclass closes the cursor, so binds and callbacks that run
     * during or after the close stop early. The caches are cleared and then dropped, and the
     * voyage and formats are released. The adapter is not meant to bind rows again after this.
     */
    @Override
    public final void closeCursor() {
        released = true;

        super.closeCursor();
        clearCaches();

        menuItemsByCruise = null;
        menuItemsByDestination = null;
        voyage = null;
        textColorOnLight = null;
        isoDateParser = null;
        dateFormat = null;
        mapDateFormat = null;
        timeFormat = null;
        timeOfDayFormat = null;
        startDateFormatArg = null;
        endDateFormatArg = null;
        numberFormat = null;

    }

    /**
     * The null checks let this run after closeCursor has set both caches to null.
     */
    public final void clearCaches() {
        if (menuItemsByDestination != null) {
            menuItemsByDestination.clear();
        }
        if (menuItemsByCruise != null) {
            menuItemsByCruise.clear();
        }
    }

    /**
     * The voyage is set before the cursor swap, so the row count and view types computed during
     * the swap already include the new fixed rows. A null result clears both.
     */
    public final void setVoyageResult(final ResultLoader.LoaderResult<Voyage> result) {

        if (result == null) {

            voyage = null;
            swapCursor(null);

        } else {

            voyage = result.data;
            swapCursor(result.cursor);

        }

    }

    /**
     * Only the menu row gets its own header id; every other position shares one constant id.
     */
    @Override
    public final long getHeaderId(int position) {
        if (isHeader(position)) {
            return 89443829L;
        }
        return 12L;
    }

    /**
     * The sticky-header decorator gets cursor positions, shifted by toDataPosition.
     */
    @Override
    public final int getHeaderPosition(int position) {
        return toDataPosition(position);
    }

    /**
     * The sticky header is its own MenuHolder. bindHeaderViewHolder is empty, so this copy is not
     * filled by that method.
     */
    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return new MenuHolder(inflater.inflate(R.layout.guide_voyage_menu_items, parent, false), actionListener);
    }

    /**
     * The menu row is the only header. Negative positions are rejected before getItemViewType is
     * called.
     */
    @Override
    public final boolean isHeader(int position) {
        if (position < 0) {
            return false;
        }
        return getItemViewType(position) == 1433;
    }

    /**
     * True only when a voyage is loaded and it has image slots, that is, when the header shows the
     * picture pager.
     */
    public final boolean hasVoyage() {
        return voyage != null && voyage.hasImageSlots();
    }

    public final Voyage getVoyage() {
        return voyage;
    }

    public final boolean isReleased() {
        return released;
    }

    /**
     * Shows one date when both ends format to the same text, ignoring case, and "start - end"
     * otherwise. Example: two times on the same day give a single date with the day-month format.
     */
    static void showDateRange(TextView view, long start, long end, DateFormat format) {
        view.getContext();
        String startStr = formatDate(start, format);
        view.getContext();
        String endStr = formatDate(end, format);
        if (!startStr.equalsIgnoreCase(endStr)) {
            view.setText(String.format("%s - %s", startStr, endStr));
            return;
        }
        view.setText(startStr);
    }

    /**
     * The label is built from the split visit fields and the destination number on that day.
     */
    static void showDayLabel(String[] visit, TextView view, int destinationNumber) {
        view.setText(DestinationQueries.formatDayLabel(visit, destinationNumber, view.getContext()));
    }

    @Override
    public final void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public final boolean hasHeaders() {
        return true;
    }

    public final int getSpanCount() {
        return 1;
    }

    /**
     * Positions are returned unchanged, and getSectionId returns one constant for every position,
     * so the list forms a single section.
     */
    @Override
    public final int getIndexInSection(int position) {
        return position;
    }

    public final long getSectionId(int position) {
        return -200L;
    }
}
