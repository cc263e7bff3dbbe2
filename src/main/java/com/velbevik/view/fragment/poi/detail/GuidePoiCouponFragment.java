/*
 * Shows a point of interest together with its photo, short description, an HTML text block shown
 * in the opening-hours slot, and a list of linked coupons. loadPoiById starts a background task
 * that loads the Poi through TripDao into the shared poi field. The task then publishes a series
 * of tagged progress values, which onProgressUpdate dispatches on the UI thread by their first
 * element to the views found in initViews. onClick later reads the same poi field to open the
 * description, the homepage or the tour check. The coupon rows arrive as a Cursor bound by the
 * inner RelatedCouponAdapter.
 */
package com.velbevik.view.fragment.poi.detail;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.TourCheckLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.loader.CustomAsyncTask;
import com.velbevik.view.web.DescriptionFragment;

public final class GuidePoiCouponFragment extends PoiBaseFragment {
    /**
     * Marker interface with no methods; onPostExecute only tests whether the activity or the
     * parent fragment implements it.
     */
    public interface CouponHost {
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.guide_html_poi_coupon_activity;
    }

    /**
     * The section number goes into the arguments under the key "num", so it survives fragment
     * recreation by the framework.
     */
    public static GuidePoiCouponFragment newInstance(int sectionNumber) {
        GuidePoiCouponFragment fragment = new GuidePoiCouponFragment();
        Bundle args = new Bundle();
        args.putInt("num", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These view references are set in initViews and cleared in onDestroy; the null checks in the
     * progress handlers rely on that.
     */
    private TextView descriptionTV;
    private LinearListView linkedCouponList;
    private View openingHoursSeparator;
    private TextView openingHoursTV;
    private View descriptionIncView;

    @Override
    protected final void initViews(final View rootView) {
        // photoView and imageCallback come from the base class; wiring the callback here lets load
        // results switch between the image and the loading state.
        photoView = (ImageViewWithCallBack) rootView.findViewById(R.id.pictureAttractionDescription);
        photoView.setImageCallBack(imageCallback);
        photoView.setVisibility(View.VISIBLE);
        photoView.setOnClickListener(this);
        // Only the language part of the stored locale is kept, for example "es" for a Spanish
        // locale.
        language = AppPreferences.getInstance(rootView.getContext()).locale.getLanguage();
        openingHoursTV = (TextView) rootView.findViewById(R.id.openingHoursTV);
        // INVISIBLE keeps the space reserved until progress code 7 decides whether the text is
        // shown or removed with GONE.
        openingHoursTV.setVisibility(View.INVISIBLE);
        openingHoursSeparator = rootView.findViewById(R.id.separator_openningHoursInc);
        openingHoursSeparator.setVisibility(View.GONE);
        descriptionTV = (TextView) rootView.findViewById(R.id.descriptionTV);
        descriptionIncView = rootView.findViewById(R.id.descriptionInc);
        descriptionTV.setOnClickListener(this);

        linkedCouponList = (LinearListView) rootView.findViewById(R.id.linkedCouponLV);
    }

    @Override
    protected final ImageCallBack createImageCallback() {
        // Both callbacks return early once the activity is gone, so a late image result never
        // touches detached views; onFailure reports true in either case.
        return new ImageCallBack() {
            @Override
            public final void onSuccess() {
                if (isActivityGone()) {
                    return;
                }
                showImage();
            }

            @Override
            public final boolean onFailure() {
                if (isActivityGone()) {
                    return true;
                }
                showImageLoading();
                return true;
            }
        };
    }

    @Override
    public final void loadPoiById(final int poiId) {
        loadTask = new CustomAsyncTask() {

            // Runs on the background thread and returns FALSE if the activity is gone, the task is
            // cancelled, or no POI with a positive poiId is found. An exception at any step is
            // logged and the method still returns TRUE.
            private Boolean loadCouponInfo() {
                try {
                    if (isActivityGone()) {
                        return Boolean.FALSE;
                    }
                    if (isCancelled()) {
                        return Boolean.FALSE;
                    }
                    getClass().getName();
                    new EmptyHolder();
                    TripDao dao = TripDao.getInstance(getContext());
                    AppState.debugOn(getContext());
                    // Assigns the shared poi field, which onClick and onDestroy read later, so a
                    // failed load leaves whatever value the call returned.
                    poi = Poi.loadPoi(poiId, -1, dao);
                    if (poi == null || poi.poiId <= 0) {
                        return Boolean.FALSE;
                    }
                    if (isActivityGone()) {
                        return Boolean.FALSE;
                    }
                    if (isCancelled()) {
                        return Boolean.FALSE;
                    }
                    // Values reach onProgressUpdate in this order: the picture row, the short
                    // description row, code 7 with the HTML description, then code 121212 with the
                    // coupon cursor.
                    publishProgress(buildPictureRow());
                    publishProgress(buildShortDescriptionRow(this));
                    publishProgress(7, poi.getHtmlDescription(TripDao.getInstance(getContext())));

                    Cursor cursor = AppUtils.rewindCursor(Poi.queryCouponsForPoi(dao, poi.poiId));

                    publishProgress(121212, cursor);

                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return Boolean.TRUE;
            }

            @Override
            protected final void onPreExecute() {
                // ready is true for the whole run of the task and is reset in onPostExecute.
                ready = true;
            }

            @Override
            protected final void onProgressUpdate(final Object[] values) {
                if (isCancelled()) {
                    return;
                }
                if (isActivityGone()) {
                    return;
                }
                // Every update needs a code and at least one payload; a one-element publish is
                // ignored.
                if (values == null || values.length < 2 || values[0] == null) {
                    return;
                }
                if (isActivityGone()) {
                    return;
                }

                int current = 0;
                try {
                    // The code is parsed from its string form, so an Integer or a numeric String
                    // both work; a non-numeric code throws and is logged by the outer catch.
                    current = Integer.valueOf(values[0].toString());
                    getClass().getName();
                    final EmptyHolder empty = new EmptyHolder();
                    "current ".concat(String.valueOf(current));
                    AppUtils.noOpJ();

                    // values[0] is the progress code, values[1] (and values[3] for images) its payload
                    switch (current) {
                        case 1213121212:
                            trackPoiView();
                            break;

                        case 7:
                            if (!isActivityGone() && openingHoursTV != null) {
                                CharSequence openingHours;
                                // A payload that is not Spanned, such as a plain String, is
                                // treated as empty text.
                                if (values[1] != null && values[1] instanceof Spanned) {
                                    openingHours = (Spanned) values[1];
                                } else {
                                    openingHours = "";
                                }
                                // Whitespace-only text counts as empty, so "  " trims to length 0
                                // and both the text and its separator are set to GONE.
                                boolean openingHoursVisible = openingHours != null && openingHours.toString().trim().length() > 0;
                                openingHoursTV.setVisibility(openingHoursVisible ? View.VISIBLE : View.GONE);
                                openingHoursTV.setText(openingHours);
                                openingHoursSeparator.setVisibility(openingHoursVisible ? View.VISIBLE : View.GONE);
                            }
                            break;

                        case 112:
                            try {
                                if (isActivityGone()) {
                                    return;
                                }
                                if (descriptionIncView == null || descriptionTV == null) {
                                    return;
                                }
                                // Same rule as the opening hours: the block is shown only for
                                // non-blank Spanned text; any exception here hides the whole
                                // description block.
                                boolean descriptionVisible = values[1] instanceof Spanned && values[1].toString().trim().length() > 0;

                                descriptionIncView.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
                                descriptionTV.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
                                if (descriptionVisible) {
                                    descriptionTV.setText((Spanned) values[1]);
                                    descriptionTV.invalidate();
                                    descriptionTV.forceLayout();
                                }
                            } catch (Exception ex) {
                                View descriptionView = descriptionIncView;
                                if (descriptionView != null) {
                                    descriptionView.setVisibility(View.GONE);
                                }
                            }
                            break;

                        case 1118:
                            getClass().getName();
                            final EmptyHolder emptyHolder = new EmptyHolder((byte) 0);

                            if (isActivityGone()) {
                                return;
                            }

                            // Image updates read values[3] as well, so they need a four-element
                            // array; a shorter one throws and is logged by the outer catch.
                            final Object imagePath = values[1];
                            final Object backdropPath = values[3];

                            // A null or blank image path goes to onFailure, which shows the
                            // loading state instead of an image.
                            if (imagePath == null) {
                                imageCallback.onFailure();
                                return;
                            }

                            final String strings = imagePath.toString();
                            if (CommonUtils.isBlank(strings)) {
                                imageCallback.onFailure();
                            } else {
                                ImageLoader.loadBlurred(strings, backdropPath == null ? null : backdropPath.toString(), photoView, null);
                            }
                            break;

                        case 121212:
                            try {
                                if (isActivityGone()) {
                                    return;
                                }
                                // The list is hidden first and shown again only when the payload
                                // is a Cursor, so any other payload leaves it hidden.
                                RelatedCouponAdapter adapter = (RelatedCouponAdapter) linkedCouponList.getAdapter();

                                linkedCouponList.setVisibility(View.GONE);
                                if (values[1] != null && values[1] instanceof Cursor) {
                                    linkedCouponList.setVisibility(View.VISIBLE);
                                    Cursor cursor = (Cursor) values[1];
                                    // The adapter is built on the first cursor; later cursors
                                    // replace the current one through swapCursor.
                                    if (adapter == null) {
                                        linkedCouponList.setAdapter(new RelatedCouponAdapter(cursor, getContext()));
                                    } else {
                                        adapter.swapCursor(cursor);
                                    }
                                } else {
                                    // A missing cursor empties an existing adapter by swapping in
                                    // null.
                                    if (adapter != null) {
                                        adapter.swapCursor(null);
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtils.logThrowable(ex, false);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
            }

            @Override
            protected final Object doInBackground() {
                return loadCouponInfo();
            }

            @Override
            protected final void onPostExecute(final Object result) {
                ready = false;
                // doInBackground returns the Boolean from loadCouponInfo, so this cast matches it.
                final Boolean success = (Boolean) result;
                if (isActivityGone()) {
                    return;
                }
                if (isCancelled()) {
                    return;
                }
                if (success == null || !success.booleanValue()) {
                    return;
                }
                if (getActivity() instanceof CouponHost) {
                    getActivity();
                } else if (getParentFragment() instanceof CouponHost) {
                    getParentFragment();
                }
            }
        };
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onImportResult(Integer action, Integer poiId, String filename) {

    }

    @Override
    public final void onClick(final View v) {
        if (v == null) {
            return;
        }
        try {
            switch (v.getId()) {
                case R.id.chevronTV:
                case R.id.descriptionTV:
                    // Each newline becomes <br/> so line breaks survive HTML display, for example
                    // "a\nb" becomes "a<br/>b". A click before the POI has loaded throws, and the
                    // exception is caught and logged below.
                    DescriptionFragment.showDescription(getFragmentManager(), CommonUtils.orEmpty(poi.description).replaceAll("\n", "<br/>"), poi.name, poi.dbId);
                    break;
                case R.id.pictureAttractionDescription:
                case R.id.suggestedBtn:
                    // The label is compared ignoring case. A coupon opens its homepage in a web
                    // dialog only if the URL passes isValidUrl; any other label starts the tour
                    // check.
                    if ("coupon".equalsIgnoreCase(poi.label)) {
                        if (!AppUtils.isValidUrl(poi.homepage)) {
                            return;
                        }

                        AppNavigator.showWebDialogNoLink(getChildFragmentManager(), "", poi.homepage, false);
                    } else {
                        TourCheckLauncher.launch(this, poi.picture, poi.dbId, TripDao.getInstance(getContext()));
                    }
                    break;
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    @Override
    public final void handleMessage(final Message msg) {
        try {
            if (isActivityGone()) {
                return;
            }
            if (msg == null) {
                return;
            }
            // Message code 2 hides the photo and 3 shows it; other codes are ignored.
            switch (msg.what) {
                case 2:
                    if (photoView != null) {
                        photoView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (photoView != null) {
                        photoView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the views after the base teardown makes the null checks in the progress
        // handlers skip work that arrives late.
        this.openingHoursSeparator = null;
        this.descriptionTV = null;
        this.descriptionIncView = null;
        this.openingHoursTV = null;
        if (poi != null) {
            poi.clearCache();
        }
    }

    @Override
    public final String toString() {
        // Returns the POI number as text, for example 3 gives "3".
        return "" + poiNum;
    }

    /**
     * Binds one coupon row per cursor row, keeping a PoiDetailFragment3.PoiViewHolder as the
     * view's tag.
     */
    public final class RelatedCouponAdapter extends ResourceCursorAdapter {
        public RelatedCouponAdapter(Cursor c, Context context) {
            // Flags 0 means the adapter neither requeries automatically nor registers a content
            // observer on the cursor.
            super(context, R.layout.guide_html_poi_related_to_coupon, c, 0);
        }

        @Override
        public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent without attaching it applies the parent's layout params
            // while leaving attachment to the list.
            final View view = inflater.inflate(R.layout.guide_html_poi_related_to_coupon, parent, false);
            final PoiDetailFragment3.PoiViewHolder holder = new PoiDetailFragment3.PoiViewHolder(view);
            // Each row gets its own listener that holds this adapter.
            view.setOnClickListener(new RelatedCouponClickListener(this));
            view.setTag(holder);
            return view;
        }

        @Override
        public final void bindView(final View view, final Context context, final Cursor cursor) {
            final PoiDetailFragment3.PoiViewHolder holder = (PoiDetailFragment3.PoiViewHolder) view.getTag();
            // The holder keeps column 0 (the POI id) and the row position.
            holder.dbId = cursor.getInt(0);
            holder.poiId = cursor.getPosition();
            holder.titleView.setText(cursor.getString(cursor.getColumnIndex("ZA_ZNAME")));
            holder.pictureThumb.defaultText = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
            final String string = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
            // A blank picture clears the bitmap so that a reused row does not keep the previous
            // coupon's image.
            if (!CommonUtils.isBlank(string)) {
                ImageLoader.load(holder.pictureThumb, string, cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP")));
            } else {
                holder.pictureThumb.setImageBitmap(null);
            }
        }
    }
}
