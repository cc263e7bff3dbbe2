/*
 * Browser list fragment for tours that draws rows from a ListCursorFactory through the inner
 * TourAdapter and its item holders. The holders read column indexes, the subject, colours and
 * currencies from the base classes, so those must be resolved before any row is bound. The filter
 * and sort buttons open dialogs in the child fragment manager. Sort choices open a POI dialog in
 * the activity's fragment manager, and hasOptions clears saved selection state on the way out.
 */
package com.velbevik.view.fragment.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.ListCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.browse.filter.SubjectListFragment;
import com.velbevik.view.fragment.browse.filter.TagFilterFragment;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * List of activities
 */
public final class TourBrowserFragment extends BaseBrowserListFragment implements CategoryPickerFragment.OnCategoryPickedListener
{
    /**
     * Reports the pass tour activity's class name rather than this fragment's own.
     */
    @Override
    public final String getClassName()
    {
        return GuideBrowserListPassTourActivity.class.getName();
    }

    @Override
    public final void onAddPoi()
    {
        // No-op
    }

    /**
     * The factory takes no argument, so the rows do not depend on a poiId.
     */
    @Override
    public final CursorQuery getDataSource()
    {
        return new ListCursorFactory();
    }

    /**
     * Request code 45 opens the trip loaded through TripDao in place of the default negative
     * handling; other codes go to the base class.
     */
    @Override
    public final void onNegative(int requestCode, String tag, Object data)
    {
        if (requestCode == 45) {
            AppNavigator.openTripFromDao(getActivity(), TripDao.getInstance(getContext()));
        } else {
            super.onNegative(requestCode, tag, data);
        }
    }

    /**
     * Handles the filter and sort buttons here and passes other views to the base class. Any
     * exception thrown while opening a dialog is logged rather than thrown.
     */
    @Override
    public final void onClick(View view) {
        if (view == null) {
            return;
        }

        try {
            if (view.getId() == R.id.displayBtnLL)
            {
                // The tag filter gets only the subject and tag, with no poiId.
                TagFilterFragment.show(getChildFragmentManager(), subjectId, true, tagId);
            }
            else if (view.getId() == R.id.sortBtn)
            {
                SubjectListFragment.showSubjectList(getChildFragmentManager(), "tour");
            }
            else
            {
                super.onClick(view);
            }
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    /**
     * INVISIBLE after a click keeps the view's space in the layout.
     */
    @Override
    final void onViewClicked(View view)
    {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * GONE on attach removes the view from layout entirely until something shows it.
     */
    @Override
    final void onViewAttached(View view)
    {
        view.setVisibility(View.GONE);
    }

    /** Its adapter makes tour rows only, with no top row. */
    @Override
    final boolean isStandardScreen()
    {
        return false;
    }

    @Override
    final SectionedCursorAdapter createBrowserAdapter()
    {
        return new TourAdapter();
    }

    /**
     * The dialog opens in the activity's support fragment manager, not this fragment's child
     * manager, under request code 121000 with the subject and section title. The keyboard is
     * hidden only while search is open.
     */
    @Override
    final void onSortChanged(int form, int byCategoryType, String sectionTitle) {
        PoiDialogFragment.showWithMapMode(getActivity().getSupportFragmentManager(), 121000, form, subjectId, byCategoryType, true, sectionTitle);
        if(searchOpen)
        {
            AppUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * True when TripDao reports several visits for the current subject. The query runs on the
     * calling thread each time this is read.
     */
    @Override
    protected final boolean getOptionKey()
    {
        return TripDao.getInstance(getContext()).hasMultipleVisits(subjectId);
    }

    /**
     * Saves state with false, drops the selection key and turns off the next scroll save. An open
     * search is only reset, and true is returned. Otherwise the selection type and municipality
     * keys are removed as well, and false is returned.
     */
    @Override
    public final boolean hasOptions()
    {
        saveState(false);
        activityData.removeKey(getSelectionKey());
        skipScrollSave = true;
        if (searchOpen)
        {
            resetSearch(true);
            return true;
        }
        else
        {
            activityData.removeKeys(new String[] {getSelectionType(), getMunicipalityKey()});
            return false;
        }
    }



    //////////////////////////////////////////////////////////
    //            LIST ADAPTER                        //
    ///////////////////////////////////////////////////////////
    private final class TourAdapter extends BrowserAdapter
    {
        public TourAdapter()
        {
            super(1);
        }

        /**
         * Every view type inflates the same tour row layout; viewType is not read.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new TourItemHolder(getInflater().inflate(R.layout.guide_browser_list_activity_tour_item_row_new, parent, false));
        }

        /**
         * Only TourItemHolder instances are bound; a holder of any other type is left as it was.
         */
        @Override
        public final void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position)
        {
            getClass().getName();

            new EmptyHolder();
            if (holder instanceof TourItemHolder) {
                ((TourItemHolder) holder).bind(cursor);
            }
        }

        //////////////////////////////////////////////////////////
        //            HOLDERS                         //
        ///////////////////////////////////////////////////////////
        final class TourItemHolder  extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public final View featuredView;
            public final TextView titleView;
            public RatingTextView ratingView;
            public TextView priceView;
            public final ViewGroup thumbLayout;
            public TextView favoriteView;
            public View useInTripView;
            public final PositionImageView photoView;
            /**
             * Position of the cursor row last bound, recorded at the start of bind.
             */
            public int cursorPosition;
            /**
             * Id column value of the bound row, which onClick passes to saveScrollPosition.
             */
            public int typeId;
            /**
             * ZA_ZIDMTRIP value of the bound row.
             */
            public int tripId;

            /**
             * The row click listener is registered and the image height is fixed once per holder,
             * not on each bind.
             */
            public TourItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                featuredView = itemView.findViewById(R.id.featuredIV);
                titleView = itemView.findViewById(R.id.poiTitleTV);
                ratingView = itemView.findViewById(R.id.poiRatingBarRB);
                priceView = itemView.findViewById(R.id.priceRangeIV);
                thumbLayout = itemView.findViewById(R.id.poiThumbRL);
                favoriteView = itemView.findViewById(R.id.favoriteIV);
                useInTripView = itemView.findViewById(R.id.useInTripIV);

                photoView = itemView.findViewById(R.id.photoIV);
                // Integer division drops any remainder: a screen height of 1920 with a divisor of
                // 4 gives 480-pixel photo and thumbnail areas.
                int itemHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight / AppPreferences.getRowDivisor();
                photoView.getLayoutParams().height = itemHeight;
                thumbLayout.getLayoutParams().height = itemHeight;
            }

            /**
             * Reads whatever row the cursor is on, so the cursor must already be at this row's
             * position.
             */
            public final void bind(Cursor cursor)
            {
                cursorPosition = cursor.getPosition();
                // Reset to GONE first so a reused holder does not keep an earlier featured marker.
                // A featuredColumn of 0 or less skips the check and leaves the background
                // unchanged.
                featuredView.setVisibility(View.GONE);
                if (featuredColumn > 0)
                {
                    if (cursor.getInt(featuredColumn) == 1)
                    {
                        featuredView.setVisibility(View.VISIBLE);
                        itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
                    }
                    else
                    {
                        itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
                    }
                }

                final int typeId = cursor.getInt(idColumn);
                // The title colour is set only for tour subject dates, main colour when
                // notifyPoiSaved is true for the id and light grey otherwise.
                if (isTourSubjectDate())
                {
                    if(notifyPoiSaved(typeId))
                    {
                        titleView.setTextColor(mainColor);
                    }
                    else
                    {
                        titleView.setTextColor(lightGreyColor);
                    }
                }

                this.typeId = typeId;
                // This column index is looked up by name on each bind rather than taken from a
                // stored index.
                tripId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                String title = cursor.getString(nameColumn);

                // A thumbnail appears only for a multi-day subject with a non-blank picture. The
                // symbol is set as the image's default text before loading, and a blank picture
                // hides both views.
                if (subject != null && subject.multiDay)
                {
                    thumbLayout.setVisibility(View.VISIBLE);
                    photoView.defaultText = cursor.getString(symbolColumn);
                    String picture = cursor.getString(pictureColumn);
                    if (CommonUtils.isBlank(picture))
                    {
                        thumbLayout.setVisibility(View.GONE);
                        photoView.setVisibility(View.GONE);
                    }
                    else
                    {
                        photoView.setVisibility(View.VISIBLE);
                        ImageLoader.load(photoView, picture, cursor.getInt(pictureIdColumn));
                    }
                }
                else
                {
                    thumbLayout.setVisibility(View.GONE);
                }

                titleView.setText(title);
                // The rating is shown only for offline subjects; INVISIBLE keeps its space so the
                // row layout stays the same.
                if(subject != null && subject.offline)
                {
                    ratingView.setVisibility(View.VISIBLE);
                    ratingView.setRating(cursor.getFloat(ratingColumn));
                }
                else
                {
                    ratingView.setVisibility(View.INVISIBLE);
                }

                // Check whether this item is in user's favorites
                if (cursor.getFloat(favoriteColumn) == 1)
                {
                    favoriteView.setVisibility(View.VISIBLE);
                }
                else
                {
                    favoriteView.setVisibility(View.INVISIBLE);
                }

                // Check whether this item is added to user's trip
                useInTripView.setVisibility(cursor.getInt(usedInTripColumn) == 1 ? View.VISIBLE : View.INVISIBLE);

                // Set the price category
                if (priceCategoryColumn != -1 && bookingIdColumn != -1) {
                    // Reached only when neither the price nor the booking column index is -1; in
                    // that case the price view is shown.
                    priceView.setVisibility(View.VISIBLE);
                    // The value stays -1 when the price cell is null, and any result of zero or
                    // less leaves the price text empty.
                    double pricePerNight = -1d;
                    if(cursor.getString(priceCategoryColumn) != null)
                    {
                        int bookingId = cursor.getInt(bookingIdColumn);
                        // For a booked row in local-currency mode, the stored price is multiplied
                        // by the user currency rate.
                        if (bookingId > 0 && usesLocalCurrency) {
                            pricePerNight = cursor.getDouble(priceCategoryColumn) * userCurrency.rate;
                        } else {
                            pricePerNight = cursor.getDouble(priceCategoryColumn);
                        }
                    }

                    if (pricePerNight > 0) {
                        try {
                            String priceStr = "";
                            // For the same currency, the double is printed with a trailing ".0"
                            // cut off, so 120.0 becomes "120" and 99.5 stays "99.5". The symbol is
                            // appended for decimal-price currencies and the name for the others.
                            if (defaultCurrency.equals(userCurrency)) {
                                priceStr = String.valueOf(pricePerNight);
                                int length = priceStr.length();
                                if (priceStr.charAt(length - 2) == '.' && priceStr.charAt(length - 1) == '0')
                                    priceStr = priceStr.substring(0, length - 2);
                                String currencySymbol = userCurrency.name;
                                if (TravelGuideUtils.usesDecimalPrices(userCurrency)) {
                                    priceStr += " " + userCurrency.symbol;
                                } else {
                                    priceStr += " " + currencySymbol;
                                }
                            } else {
                                // For another currency, the price is multiplied by the default
                                // rate, divided by the user rate and truncated to int. For
                                // example, 100 with rates 1.0 and 0.5 gives 200.
                                pricePerNight = pricePerNight * defaultCurrency.rate / userCurrency.rate;
                                priceStr = priceFormat.format((int) pricePerNight);
                            }
                            priceView.setText(priceStr);
                        } catch (Exception e) {
                            // A formatting failure clears the price so the row shows no old value.
                            priceView.setText("");
                        }
                    } else {
                        priceView.setText("");
                    }
                }
            }

            /**
             * Saves the scroll position from the row's id and its index within its section, worked
             * out from the current layout position.
             */
            @Override
            public final void onClick(View v)
            {
                saveScrollPosition(typeId, getIndexInSection(getLayoutPosition()));
            }
        }

    }
}
