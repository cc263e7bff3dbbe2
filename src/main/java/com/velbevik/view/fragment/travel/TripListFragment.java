/*
 * Lists trips from a cursor loaded on LoaderManager id 0, in one of two modes picked by the
 * facebookSession argument: true shows coming trips, false shows past trips. The flag drives the
 * query, the row layout and view holder, the empty-state text, the saved scroll key and
 * getStatusFilter. Loading starts in onActivityCreated and reruns on reloadData; onLoadFinished
 * swaps the cursor into TripAdapter, restores the scroll position and then informs the host.
 * Swipes and finished deletes do not query directly: they show the spinner and call
 * notifyParentRefresh, which asks a parent fragment or activity implementing TripListHost to
 * refresh.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.action.MtripActions;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.text.DateFormat;
import java.util.Date;

public final class TripListFragment extends MtripBaseFragment
        implements LoaderManager.LoaderCallbacks, DeleteTripDialog.DoneCallback, TravelTabContract {

    /**
     * Package-private so TripRefreshListener can reach it; nulled in onDestroy, and the load
     * callbacks check for that.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Package-private for TripRefreshListener; its empty view is set in onViewCreated and hidden
     * on refresh.
     */
    StickyListHeadersRecyclerGridView recyclerView;
    /**
     * Kept from onLoadFinished until onDestroy, so a recreated view reuses it in onViewCreated.
     */
    private TripAdapter adapter;
    /**
     * Created in onCreate and shared by both view holders to format trip dates.
     */
    private DateFormat dateFormat;
    /**
     * Read in onActivityCreated; coming-trip rows show the more button only when this is positive
     * and equals cursor column 7.
     */
    private int currentUserId;
    /**
     * True selects coming trips and false past trips; it is false when there are no arguments.
     */
    private boolean facebookSession;

    /**
     * Both flags go into the arguments bundle; onCreate reads back facebook-session.
     */
    public static TripListFragment newInstance(boolean facebookSession, boolean isFetch) {
        TripListFragment fragment = new TripListFragment();
        Bundle args = new Bundle();
        args.putBoolean("facebook-session", facebookSession);
        args.putBoolean("EXECUTE_FETCH_OPERATION", isFetch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the default locale's LONG date style.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        Bundle args = getArguments();
        facebookSession = args != null && args.getBoolean("facebook-session");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases loader 0, the same id used by initLoader and restartLoader.
        getLoaderManager().destroyLoader(0);
        recyclerView = null;
        dateFormat = null;
        refreshLayout = null;
        adapter = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_load_travel_past_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swiperefresh);
        // The spinner shows from view creation until onLoadFinished decides to stop it.
        refreshLayout.setRefreshing(true);

        refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor_pressed);
        refreshLayout.setDistanceToTriggerSync(activityData.refreshTriggerDistance);
        refreshLayout.setOnRefreshListener(new TripRefreshListener(this));

        recyclerView = view.findViewById(R.id.recyclerViewList);
        ((TextView) view.findViewById(R.id.tripTextStatusTV)).setText(getString(facebookSession ?
                R.string.You_have_no_coming_trips : R.string.No_past_trips).toUpperCase());
        recyclerView.setEmptyView(view.findViewById(R.id.emptyView));
        UtilsRecyclerView.setupList(recyclerView, getContext(), false, 0x21);
        // An adapter built before a view recreation is attached again right away, instead of
        // waiting for the next load.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user id is read before the loader starts, so rows bound from the first cursor
        // compare against it.
        currentUserId = AppPreferences.getUserIdShare(getContext());
        refreshLayout.setRefreshing(true);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            // Stores the last fully visible row under the mode's key; onLoadFinished restores it.
            activityData.saveScrollPosition(getScrollStateKey(),
                    recyclerView.getLastCompletelyVisiblePosition());
        }
    }

    private String getScrollStateKey() {
        // Appending the flag gives "KY_KEY_SCROLL_STATE_LTPFtrue" for coming trips and
        // "KY_KEY_SCROLL_STATE_LTPFfalse" for past ones, so the two lists keep separate positions.
        return "KY_KEY_SCROLL_STATE_LTPF" + facebookSession;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle param) {
        // An anonymous CursorLoaderBase whose background load queries trips for the current mode;
        // onStartLoading only defers to the base class.
        return new CursorLoaderBase(getActivity()) {
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
            }

            @Override
            public Object loadInBackground() {
                TripDao tripDao = TripDao.getInstance(TripListFragment.this.getContext());
                // The cursor goes through AppUtils.rewindCursor before it is delivered to
                // onLoadFinished.
                return AppUtils.rewindCursor(VoyageQueries.queryVoyageList(tripDao, facebookSession));
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        final Cursor cursor = (Cursor) object;
        // Ignores results that arrive after the activity is gone or after onDestroy nulled the
        // views.
        if (isActivityGone() || refreshLayout == null || recyclerView == null) {
            return;
        }
        // The first result creates the adapter; later results replace its cursor through
        // swapCursor.
        if (adapter == null) {
            adapter = new TripAdapter(cursor);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }

        int lastScroll = activityData.getSavedPosition(getScrollStateKey());
        // The saved row is applied once. For example, a saved 12 with 30 rows scrolls to row 12
        // and clears the key, while a saved 0 or an empty cursor leaves the key stored.
        if (lastScroll > 0 && cursor != null && cursor.getCount() > 0) {
            recyclerView.setSelectionNew(lastScroll);
            activityData.clearSavedPosition(getScrollStateKey());
        }
        // A TripListHost is looked up on the parent fragment first, then on the activity. When
        // getTripType returns true, the empty view is hidden and the spinner keeps running;
        // otherwise, and when there is no host, the spinner stops.
        if (getParentFragment() instanceof TripListHost) {
            if (((TripListHost) getParentFragment()).getTripType()) {
                recyclerView.hideEmptyView();
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else if (getActivity() instanceof TripListHost) {
            if (((TripListHost) getActivity()).getTripType()) {
                recyclerView.hideEmptyView();
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }

        // Uses the same lookup order for TripListCallbacks, which is told only after the list has
        // been updated.
        if (getParentFragment() instanceof TripListCallbacks) {
            ((TripListCallbacks) getParentFragment()).onDataLoaded();
        } else if (getActivity() instanceof TripListCallbacks) {
            ((TripListCallbacks) getActivity()).onDataLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Same guard as onLoadFinished; after it, the adapter drops its cursor and the callbacks
        // host gets onDataCleared.
        if (isActivityGone() || refreshLayout == null || recyclerView == null) {
            return;
        }
        adapter.swapCursor(null);
        if (getParentFragment() instanceof TripListCallbacks) {
            ((TripListCallbacks) getParentFragment()).onDataCleared();
        } else if (getActivity() instanceof TripListCallbacks) {
            ((TripListCallbacks) getActivity()).onDataCleared();
        }
    }

    @Override
    public String getStatusFilter() {
        // COMING_TRIP in coming mode, PAST_TRIP otherwise.
        return facebookSession ? "COMING_TRIP" : "PAST_TRIP";
    }

    @Override
    public void onDone() {
        refreshLayout.setRefreshing(true);
        notifyParentRefresh();
    }

    /**
     * Implemented by the parent fragment or activity: notifyParentRefresh calls refreshTrips, and
     * onLoadFinished uses getTripType to decide whether the spinner keeps running.
     */
    public interface TripListHost {
        void refreshTrips();

        boolean getTripType();
    }

    /**
     * Optional listener on the parent fragment or activity, told when the cursor is loaded or
     * cleared.
     */
    public interface TripListCallbacks {
        void onDataLoaded();

        void onDataCleared();
    }

    /**
     * The holder class follows facebookSession, not viewType. onCreateViewHolder and
     * bindCursorToHolder must pick the same class, or the casts in bindCursorToHolder fail.
     */
    private final class TripAdapter extends CursorRecyclerAdapter {
        private final int viewTypeOne = 1;
        private final int viewTypeTwo = 2;
        private final int viewTypeThree = 3;
        private final int viewTypeFour = 4;
        private final int viewTypeFive = 5;
        private final int viewTypeSix = 6;
        private final int viewTypeSeven = 7;

        private TripAdapter(Cursor c) {
            super(c);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (facebookSession) {
                return new ComingTripViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.guide_load_trip_items_coming_trip, parent, false));
            }
            return new PastTripViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.guide_load_trip_items_travel, parent, false));

        }

        @Override
        public void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            if (facebookSession) {
                ((ComingTripViewHolder) holder).bind(cursor);
            } else {
                ((PastTripViewHolder) holder).bind(cursor);
            }
        }

        /**
         * Row for coming trips: a tall photo, title, date range, and a more button that opens the
         * delete dialog for the matching user.
         */
        final class ComingTripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView titleView;
            public final TextView dateView;
            private final View moreButton;
            public final ImageViewWithCallBack photoView;
            public int tripId;

            public ComingTripViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.titleNameTV);
                dateView = itemView.findViewById(R.id.dateTV);
                int minHeight;
                if (facebookSession) {
                    // Coming trips get a row height of screen height divided by getImageHeightDivisor().
                    // For example, 1920 / 4 gives 480 px.
                    minHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight / AppPreferences.getImageHeightDivisor();
                } else {
                    // In the other mode the height is a fifth of the screen height; for example,
                    // 1920 / 5 gives 384 px.
                    minHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight / 5;
                }
                final View contentItem = itemView.findViewById(R.id.contentItemLL);
                contentItem.setMinimumHeight(minHeight);
                photoView = itemView.findViewById(R.id.photoIV);
                // The photo takes exactly the row's minimum height.
                photoView.getLayoutParams().height = minHeight;
                // On success, the content minimum height is reapplied. On failure, the bitmap is
                // cleared and the default destination background is shown instead.
                photoView.setImageCallBack(new ImageCallBack() {
                    @Override
                    public void onSuccess() {
                        contentItem.setMinimumHeight(minHeight);
                    }

                    @Override
                    public boolean onFailure() {
                        photoView.setImageBitmap(null);
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setBackgroundResource(R.drawable.default_destination_bkg);
                        return false;
                    }
                });

                moreButton = itemView.findViewById(R.id.moreSettingBtn);
                if (moreButton != null) {
                    // Hidden until bind checks the user column.
                    moreButton.setVisibility(View.GONE);
                    moreButton.setOnClickListener(this);
                }
                itemView.setOnClickListener(this);
            }

            /**
             * Cursor columns used: 1 title, 2 start time, 3 end time, 4 trip id, 5 image title, 6
             * image URL, and 7 a user id compared with currentUserId.
             */
            public void bind(Cursor c) {
                Context context = getContext();
                String imageTitle = c.getString(5);
                String imageUrl = c.getString(6);
                // A non-blank image URL is loaded directly and cached under its file name in the
                // graphics directory. Otherwise a name is built from the image title, e.g. "rome"
                // gives "rome_header_img.jpg", and GuideCatalog resolves it under "graphics"; a
                // blank title leaves the name empty.
                if (!CommonUtils.isBlank(imageUrl)) {
                    ImageLoader.loadFromUrl(CommonUtils.getFileName(imageUrl), imageUrl, photoView, AppPaths.getInstance(context).getGraphicsDir());
                } else {
                    String flName = "";
                    if (!CommonUtils.isBlank(imageTitle)) {
                        flName = imageTitle + "_header_img.jpg";
                    }
                    String fullUrl = GuideCatalog.resolveUrl(flName, "graphics", context);
                    ImageLoader.loadFromUrl(flName, fullUrl, photoView, AppPaths.getInstance(context).getGraphicsDir());
                }
                titleView.setText(CommonUtils.orEmpty(c.getString(1)));
                long startDate = c.getLong(2);
                long endDate = c.getLong(3);
                dateView.setVisibility(View.VISIBLE);
                // When both times are positive the text is "start - end"; a single positive time
                // is shown alone, and when neither is positive the view is hidden. Each time
                // passes through CommonUtils.convertTimeZone before formatting.
                if (startDate > 0 && endDate > 0) {
                    String strStartDate = dateFormat.format(new Date(CommonUtils.convertTimeZone(startDate, true)));
                    String strEndDate = dateFormat.format(new Date(CommonUtils.convertTimeZone(endDate, true)));
                    dateView.setText(String.format("%s - %s", strStartDate, strEndDate));
                } else if (startDate > 0) {
                    dateView.setText(dateFormat.format(new Date(CommonUtils.convertTimeZone(startDate, true))));
                } else if (endDate > 0) {
                    dateView.setText(dateFormat.format(new Date(CommonUtils.convertTimeZone(endDate, true))));
                } else {
                    dateView.setVisibility(View.GONE);
                }
                // Kept so onClick can open or delete this trip.
                tripId = c.getInt(4);
                // For example, currentUserId 42 with column 7 equal to 42 shows the button; an id
                // of 0, or a different column value, hides it.
                moreButton.setVisibility(currentUserId > 0 && c.getInt(7) == currentUserId ?
                        View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View v) {
                // The more button opens DeleteTripDialog in this fragment's child manager; any
                // other click opens the trip, but only while no refresh is running.
                if (v.getId() == R.id.moreSettingBtn) {
                    DeleteTripDialog.show(getChildFragmentManager(), tripId);
                } else {
                    if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                        MtripActions.openTrip(tripId, (BaseMtripActivity) getActivity());
                    }
                }
            }
        }

        /**
         * Row for past trips: circular image, title and dates. Unlike coming rows, its more button
         * keeps its layout visibility and no user check is made.
         */
        final class PastTripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView titleView;
            public final TextView dateView;
            private final CircleImageView travelImage;
            public int tripId;

            public PastTripViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.titleNameTV);
                dateView = itemView.findViewById(R.id.dateTV);
                travelImage = itemView.findViewById(R.id.travelImg);
                travelImage.setNoImageIcon("~");
                travelImage.setImageCallBack(new ImageCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public boolean onFailure() {
                        // Skips the fallback once the activity is gone; otherwise the default
                        // destination image replaces the failed one.
                        if (isActivityGone()) {
                            return false;
                        }
                        travelImage.setVisibility(View.VISIBLE);
                        travelImage.setImageBitmap(AppUtils.getDrawableBitmap(getResources(),
                                R.drawable.default_destination_bkg));
                        return false;
                    }
                });
                itemView.findViewById(R.id.moreSettingBtn).setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            public void bind(Cursor c) {
                Context context = getContext();
                String imageTitle = c.getString(5);
                String imageUrl = c.getString(6);
                if (!CommonUtils.isBlank(imageUrl)) {
                    ImageLoader.loadFromUrl(CommonUtils.getFileName(imageUrl), imageUrl, travelImage, AppPaths.getInstance(context).getGraphicsDir());
                } else {
                    String flName = "";
                    if (!CommonUtils.isBlank(imageTitle)) {
                        flName = imageTitle + "_header_img@2x.jpg";
                    }
                    String fullUrl = GuideCatalog.resolveUrl(flName, "graphics", context);
                    ImageLoader.loadFromUrl(flName, fullUrl, travelImage, AppPaths.getInstance(context).getGraphicsDir());
                }
                titleView.setText(CommonUtils.orEmpty(c.getString(1)));
                long startDate = c.getLong(2);
                long endDate = c.getLong(3);
                dateView.setVisibility(View.VISIBLE);
                if (startDate > 0 && endDate > 0) {
                    String strStartDate = dateFormat.format(new Date(CommonUtils.convertTimeZone(startDate, true)));
                    String strEndDate = dateFormat.format(new Date(CommonUtils.convertTimeZone(endDate, true)));
                    dateView.setText(String.format("%s - %s", strStartDate, strEndDate));
                } else if (startDate > 0) {
                    dateView.setText(dateFormat.format(new Date(CommonUtils.convertTimeZone(startDate, true))));
                } else if (endDate > 0) {
                    dateView.setText(dateFormat.format(new Date(CommonUtils.convertTimeZone(endDate, true))));
                } else {
                    dateView.setVisibility(View.GONE);
                }
                // Stored for onClick; the date logic above matches ComingTripViewHolder.
                tripId = c.getInt(4);
            }

            @Override
            public void onClick(View v) {
                // Same click rules as coming rows: the more button opens the delete dialog, and
                // other clicks open the trip only while not refreshing.
                if (v.getId() == R.id.moreSettingBtn) {
                    DeleteTripDialog.show(getChildFragmentManager(), tripId);
                } else {
                    if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                        MtripActions.openTrip(tripId, (BaseMtripActivity) getActivity());
                    }
                }
            }
        }
    }

    @Override
    public void reloadData() {
        // Drops the current load of loader 0 and queries again; the new cursor arrives in
        // onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Package-private for TripRefreshListener. It asks the parent fragment first, then the
     * activity, and does nothing when neither implements TripListHost.
     */
    final void notifyParentRefresh() {
        if (getParentFragment() instanceof TripListHost) {
            ((TripListHost) getParentFragment()).refreshTrips();
        } else if (getActivity() instanceof TripListHost) {
            ((TripListHost) getActivity()).refreshTrips();
        }
    }
}
