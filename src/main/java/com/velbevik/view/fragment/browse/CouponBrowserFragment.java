/*
 * Lists coupon rows from a cursor built by VisitStatusCursorFactory in a sectioned RecyclerView,
 * with an optional upgrade banner and footer spacer. CouponAdapter looks up its column indexes
 * each time a cursor is swapped in, and CouponViewHolder reads those indexes to fill each row's
 * title, featured highlight and optional thumbnail. Tapping a row hands its id and cursor position
 * to saveScrollPosition. The key methods build strings from a fixed prefix, often the
 * GuideBrowserCouponListActivity class name, the categoryId and the app name, and most return ""
 * while categoryId is -1. onPause stores the first visible row under the selection key unless
 * keepPosition is set, and hasOptions clears that entry before opening the guide activity.
 */
package com.velbevik.view.fragment.browse;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.VisitStatusCursorFactory;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.preview.PreviewFooterFragment;

public final class CouponBrowserFragment extends BaseCouponBrowserFragment {
    /**
     * Row adapter whose column-index fields are shared with the inner CouponViewHolder; the holder
     * reads them on every bind.
     */
    private final class CouponAdapter extends SectionedCursorAdapter {
        /**
         * The index fields stay 0 until a non-null cursor is bound; afterwards a column absent
         * from the cursor gives -1 from getColumnIndex.
         */
        private int nameColumn;
        private int pictureColumn;
        private int idMtripColumn;
        private int featuredColumn;
        private int showPictureColumn;
        private int symbolColumn;
        private int pictureIdMtripColumn;
        private int idColumn;

        CouponAdapter() {
            super();
            // With a null cursor bindColumns returns at once, so the indexes remain 0 until
            // swapCursor supplies real data.
            bindColumns(null);
        }

        private void bindColumns(Cursor cursor) {
            // When the cursor is null or the activity is gone, the previous indexes are kept
            // unchanged.
            if (cursor == null || isActivityGone()) return;
            idColumn = cursor.getColumnIndex("_id");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            idMtripColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
            featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            pictureIdMtripColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
        }

        @Override
        public void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            int type = getItemViewType(position);
            // -1003: upgrade banner, -10033: footer space
            if (type != -1003 && type != -10033) {
                final CouponViewHolder viewHolder = (CouponViewHolder) holder;
                // Replaces the passed cursor with the item getItem returns for the position's
                // index inside its section, so the row reads the entry for that section slot.
                cursor = (Cursor) getItem(getIndexInSection(position));
                viewHolder.bindCursor(cursor);
            }
        }

        @Override
        protected long extractItemId(Cursor cursor) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
            // No header holder is created, and bindHeaderViewHolder does nothing.
            return null;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Indexes are refreshed before the superclass swaps, so they match the new cursor's
            // columns when rows are next bound.
            bindColumns(cursor);
            return super.swapCursor(cursor);
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1003){
                //Upgrade your subscription
                View view = getInflater().inflate(R.layout.upgrade_to_premium_banner, parent, false);
                // This cast needs the host activity to be a BaseMtripActivity, or a
                // ClassCastException is thrown.
                BaseMtripActivity activity = (BaseMtripActivity) getActivity();
                PreviewFooterFragment.bindFooter(view, activity);
                return new ReadMoreViewHolder(view);
            }else if (viewType == -10033){
                //blank space
                View view = getInflater().inflate(R.layout.footer_top_fragment, parent, false);
                // Both non-coupon types reuse ReadMoreViewHolder, and bindCursorToHolder skips
                // them, so they get no cursor data.
                return new ReadMoreViewHolder(view);
            } else {
                View convertView = getInflater().inflate(R.layout.guide_browser_coupon_list_activity_row, parent, false);
                return new CouponViewHolder(convertView);
            }
        }

        final class CouponViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public final View featuredView;
            public final TextView titleView;
            public final ViewGroup thumbLayout;
            public final PositionImageView photoView;
            /**
             * Set only in bindCursor, so a click before the first bind passes 0 for both values.
             */
            public int itemId;
            public int position;

            public CouponViewHolder(View convertView) {
                super(convertView);
                convertView.setOnClickListener(this);
                this.featuredView = convertView.findViewById(R.id.featuredIV);
                titleView = (TextView) convertView.findViewById(R.id.poiTitleTV);
                thumbLayout = (ViewGroup) convertView.findViewById(R.id.poiThumbRL);
                photoView = (PositionImageView) convertView.findViewById(R.id.photoIV);
                // Default selectable background; bindCursor replaces it with a solid colour for
                // featured rows.
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }

            @Override
            public void onClick(View v) {
                saveScrollPosition(itemId, position);
            }

            public void bindCursor(Cursor cursor) {
                position = cursor.getPosition();
                // Hidden first because holders are recycled, so a badge left from an earlier
                // featured row does not carry over.
                featuredView.setVisibility(View.GONE);//<--if not featured

                // Styling is applied only when featuredColumn is above 0; otherwise the background
                // stays as set at construction or by an earlier bind.
                if (featuredColumn > 0) {
                    if (cursor.getInt(featuredColumn) == 1){//featured
                        featuredView.setVisibility(View.VISIBLE);
                        // A featured row gets a solid colour in place of the selection drawable;
                        // the else branch puts the drawable back when the holder is reused.
                        itemView.setBackgroundColor(AppUtils.getColorValue(getContext(), R.color.featuredColor));
                    } else {
                        itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
                    }
                }

                itemId = cursor.getInt(idColumn);

                final String title = cursor.getString(nameColumn);
                // The thumbnail shows for every row when subjectDetails is multi-day, and
                // otherwise only where ZSHOW_PICTURE is 1. For example, with multiDay false and
                // ZSHOW_PICTURE 0, thumbLayout is hidden.
                if ((subjectDetails != null && subjectDetails.multiDay)
                        || cursor.getInt(showPictureColumn) == 1){
                    thumbLayout.setVisibility(View.VISIBLE);
                    // The symbol text is assigned before the image load starts.
                    photoView.defaultText = cursor.getString(symbolColumn);
                    ImageLoader.load(photoView, cursor.getString(pictureColumn), cursor.getInt(pictureIdMtripColumn));
                } else
                    thumbLayout.setVisibility(View.GONE);

                titleView.setText(title);
            }
        }

    }

    @Override
    public CursorQuery createQuery() {
        return new VisitStatusCursorFactory();
    }

    @Override
    public boolean hasOptions() {
        // State is saved both before and after the selection entry is removed. keepPosition makes
        // onPause skip rewriting that entry, so the removal holds.
        saveState(false);

        keepPosition = true;
        activityData.remove(getSelectionKey());//Remove the stored selection
        saveState(false);

        // Opens the guide activity and always reports true.
        AppNavigator.startGuideActivity((Context) getActivity());
        return true;
    }

    @Override
    public String getPoiIdKey() {
        // The returned instance is discarded; the call only runs before the static getAppName
        // read.
        AppSettings.getInstance(getContext());
        return "id_poi_key_of_br_" + GuideBrowserCouponListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public String getMunicipalityKey() {
        // For example, categoryId 42 gives "current_municipality_key_" plus the class name, "_42_"
        // and the app name.
        if (categoryId == -1) return "";
        AppSettings.getInstance(getContext());
        return "current_municipality_key_" + GuideBrowserCouponListActivity.class.getName() + "_"
                + categoryId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getCurrentPositionKey() {
        AppSettings.getInstance(getContext());
        return "CURRENT_POSITION_POI_" + GuideBrowserCouponListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public String getCurrentSubjectKey() {
        AppSettings.getInstance(getContext());
        return "KY_CURRENT_SUBJECT_" + GuideBrowserCouponListActivity.class.getName() + "_"
                + AppSettings.getAppName();
    }

    @Override
    public String getCategoryKey() {
        if (categoryId == -1) return "";
        AppSettings.getInstance(getContext());
        return "current_category_key_" + GuideBrowserCouponListActivity.class.getName() +
                "_" + categoryId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getClassName() {
        return GuideBrowserCouponListActivity.class.getName();
    }

    @Override
    SectionedCursorAdapter createAdapter() {
        return new CouponAdapter();
    }

    @Override
    public boolean isDataReady() {
        // Always false.
        return false;
    }

    @Override
    public String refreshAdapter() {
        return "is_search_open";
    }

    @Override
    public String isActivityUnavailable() {
        return "mess";
    }

    @Override
    public String getOptionKey() {
        if (categoryId == -1) return "";
        AppSettings.getInstance(getContext());
        // Unlike the class-based keys, this one omits the class name; for example, categoryId 7
        // gives "optComp_new_7_" plus the app name.
        return "optComp_new_" + categoryId + "_" + AppSettings.getAppName();
    }

    @Override
    public String getSelectionKey() {//Read selected filter
        if (categoryId == -1) return "";
        AppSettings.getInstance(getContext());
        return "current_selection_" + categoryId + "_" + AppSettings.getAppName();
    }

    @Override
    public String onSubjectsChanged() {
        if (categoryId == -1) return "";
        // The start and end date keys carry no app name suffix.
        return "optComp_new_startdate_" + categoryId;
    }

    @Override
    public String getEndDateKey() {
        if (categoryId == -1) return "";
        return "optComp_new_enddate_" + categoryId;
    }

    @Override
    void onItemSelected(int couponId, int position) {//when a coupon is clicked
        // Forwards the clicked coupon id, its position, the current categoryId and municipality to
        // PoiDialogFragment.showFiltered.
        PoiDialogFragment.showFiltered(getChildFragmentManager(), 1520040,
                couponId, categoryId, position, null, null, municipality);
    }

    @Override
    public void onPause() {//Remembers the first visible row unless keepPosition was set
        // Before the list exists there is no position to store, so only the superclass runs.
        if (listView == null) {
            super.onPause();
            return;
        }
        // Position 0 is never written, so an older stored value survives when the list is at the
        // top. For example, first visible row 12 is stored as 12 under the current selection key.
        if (keepPosition == false && listView.getFirstVisiblePosition() > 0) {
            activityData.put(getSelectionKey(), listView.getFirstVisiblePosition());
        }
        super.onPause();
    }
}
