package com.velbevik.view.fragment.trip.userreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.UserReview;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.PoiReviewQueries;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.ArrayList;

public class UserReviewListFragment extends MtripBaseFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<UserReview>> {

    private StickyListHeadersRecyclerGridView reviewGrid;
    private SwipeRefreshLayout swipeRefresh;
    private int selectedIndex = -1;

    private final IntentFilter filter = new IntentFilter("ba5.ar.gob.buenosaires.baturismo");
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if(isActivityGone()) {
                return;
            }

            switch (intent.getIntExtra("fbMode", -1)) {
                case 455: {
                    // Data was updated: stop the refresh indicator and reload the list
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    getLoaderManager().restartLoader(0, null,  UserReviewListFragment.this);
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_review_activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackClickListener(this));

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.mainColor, R.color.mainColor_pressed);
        swipeRefresh.setDistanceToTriggerSync(AppUtils.scaleToDensity(128, getResources().getDisplayMetrics()));
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        reviewGrid  = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);

        UtilsRecyclerView.setupList(reviewGrid, getContext(), true, 1);

        try {
            final Context context = getContext();
            getLoaderManager().initLoader(0, null,  UserReviewListFragment.this);
            swipeRefresh.setRefreshing(true);
            if(AppUtils.isNetworkConnected(context)) {
                AutoSyncLauncher.requestExtendedSync(context);
            }
        }
        catch (final Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("User review fm");
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).
                unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        if (reviewGrid != null) {
            reviewGrid.clearAdapter();
        }
        reviewGrid = null;
        swipeRefresh = null;
    }

    @Override
    public Loader<ArrayList<UserReview>> onCreateLoader(final int i, final Bundle bundle) {
        return new AsyncTaskLoader<ArrayList<UserReview>>(getContext()) {
            @Override
            public final ArrayList<UserReview> loadInBackground() {
                return queryReviews();
            }

            private  ArrayList<UserReview> queryReviews() {
                final ArrayList<UserReview> pois = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = PoiReviewQueries.getUnreviewedPoiCursor(TripDao.getInstance(UserReviewListFragment.this.getContext()));
                    while (cursor != null && cursor.moveToNext()) {
                        final UserReview userReview = new UserReview();
                        userReview.poiIdLocal = cursor.getInt(cursor.getColumnIndex("_id"));
                        userReview.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                        pois.add(userReview);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return pois;
            }

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(
            final Loader<ArrayList<UserReview>> loader, final ArrayList<UserReview> rawResult) {
        final ArrayList<UserReview> reviews = rawResult;

        if(isActivityGone() || reviewGrid == null || swipeRefresh == null) {
            return;
        }

        swipeRefresh.setRefreshing(false);
        reviewGrid.setAdapter(new ReviewAdapter(reviews));
    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<UserReview>> loader) {
        if(!isActivityGone() && reviewGrid != null) {
            reviewGrid.setAdapter(null);
        }
    }

    private final class ReviewViewHolder extends
            RecyclerView.ViewHolder implements View.OnClickListener {

        public final  TextView titleView;
        public UserReview review;

        public ReviewViewHolder(final View layoutView) {
            super(layoutView);
            layoutView.setOnClickListener(this);
            titleView = (TextView) layoutView.findViewById(R.id.itemBtn1);
        }

        @Override
        public final void onClick(final View v) {
            if (review == null) {
                return;
            }
            ReviewRatingDialog.showDialog(getChildFragmentManager(), review.poiIdLocal);
        }
    }

    private final class ReviewAdapter extends RecyclerView.Adapter<ReviewViewHolder> {
        private final ArrayList<UserReview> reviews;

        private ReviewAdapter(final ArrayList<UserReview> reviews) {
            super();
            this.reviews = reviews;
        }

        @Override
        public final int getItemViewType(final int position) {
            return 1;
        }

        @Override
        public final ReviewViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ReviewViewHolder(inflater
                    .inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false));
        }

        @Override
        public final void onBindViewHolder(final ReviewViewHolder holder, final int position) {
            holder.review = getReview(position);
            holder.titleView.setText(holder.review != null ? holder.review.name : "");
        }

        @Override
        public final long getItemId(final int position) {
            final UserReview review = getReview(position);
            return (review != null) ? review.poiIdLocal : -1;
        }

        @Override
        public final int getItemCount() {
            return reviews != null ? reviews.size() : 0;
        }

        private  UserReview getReview(final int index) {
            return (index < 0 || reviews == null || index >= reviews.size()) ?
                    null : reviews.get(index);
        }
    }
}
