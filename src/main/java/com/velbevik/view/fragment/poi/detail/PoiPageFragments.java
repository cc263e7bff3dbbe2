/*
 * Hosts a ViewPager of POI detail pages backed by a cursor from the subclass's query. onCreate
 * reads the list context from the arguments, and onActivityCreated starts a background task that
 * runs queryPages off the UI thread. showPages then hides the waiting view, wraps the cursor in a
 * pager adapter and moves to the starting page. The adapter holds the cursor until onDestroy
 * closes it. Each page change is written back under the subclass's position key, so a later open
 * without a start position lands on the page last viewed.
 */
package com.velbevik.view.fragment.poi.detail;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.CursorQuery;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Pager of POI detail pages: the subclass gives the query and the screen its list opens; the list
 * type, trip, item and position come from the arguments and the saved keys.
 */
public abstract class PoiPageFragments extends MtripBaseFragment {

    protected int listType;
    /**
     * -1 stays when the argument is missing, and it goes unchanged into both the query and the
     * subject lookup.
     */
    protected int tripId = -1;
    protected int itemId;
    protected int shareId;
    protected int targetId;
    protected double latitude;
    protected double longitude;
    protected Location location;
    protected boolean mapMode;

    private String message;
    private String municipality;
    private String sortKey;
    /**
     * -1 means no tapped row was given, so showPages falls back to the saved position.
     */
    private int startPosition = -1;
    private ViewPager pager;
    private View waitingView;
    private PagesAdapter adapter;

    public abstract CursorQuery createDataSource();

    protected abstract Class<?> getTargetActivityClass();

    public abstract String getStartDateKey();

    public abstract String getEndDateKey();

    public abstract String getCurrentCategoryKey();

    public abstract String getCurrentPositionPoiKey();

    public abstract String getTagKey();

    /** Extra argument handed to the query. */
    protected Object getModeArg() {
        // The base returns null, which is passed to the query as its mode argument. Subclasses
        // override this to hand in a value.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // the keys that PoiDialogFragment gives its list
        if (args != null) {
            listType = args.getInt("mode_poi_dialog");
            tripId = args.getInt("SUBJECT_ID_MTRIP_1", -1);
            itemId = args.getInt("ID_POI_KEY");
            shareId = args.getInt("ID_SHARE_POI");
            targetId = args.getInt("ID_M_POI_KEY");
            latitude = args.getDouble("com.velbevik.osm.views.latitude");
            longitude = args.getDouble("com.velbevik.osm.views.longitude");
            mapMode = args.getBoolean("KY_MAP_MODE");
            message = args.getString("mess");
            municipality = args.getString("current_municipality_key");
            sortKey = args.getString("KEY_FILTER");
            startPosition = args.getInt("CURRENT_POSITION_POI", -1);
        }
        // Taken once when the fragment is created. Later cache updates are not copied into this
        // field.
        location = LocationCache.getInstance().getFreshLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_page_fragments, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        waitingView = view.findViewById(R.id.waitingV);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task holds the fragment only weakly, so a pending query does not keep a closed
        // fragment alive.
        new PageLoadTask(this).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after closing so the adapter is closed at most once.
        if (adapter != null) {
            adapter.close();
            adapter = null;
        }
    }

    final Cursor queryPages() {
        Context context = getContext();
        // A detached fragment yields null, which showPages treats as nothing to show.
        if (context == null) return null;
        // Unsaved filter values read as -1. Start and end only become Dates when positive, so -1
        // or 0 means no date bound. For example, a saved start with an end of -1 queries from that
        // start with no end limit.
        int tagId = activityData.getIntPref(getTagKey(), -1);
        long start = activityData.getLongPref(getStartDateKey(), -1);
        long end = activityData.getLongPref(getEndDateKey(), -1);
        TripDao dao = TripDao.getInstance(context);
        // the list's subject, as the browse list queries with it
        // the sort of the list that opened the pages, else the one saved for this list
        String sort = CommonUtils.isBlank(sortKey) ? activityData.getString(getCurrentCategoryKey()) : sortKey;
        // The cursor is rewound before it goes back to the UI thread. For example, a blank sortKey
        // uses the sort saved under getCurrentCategoryKey, while a non-blank one from the opening
        // list wins.
        return AppUtils.rewindCursor(createDataSource().query(null, tripId, sort,
                start > 0 ? new Date(start) : null, end > 0 ? new Date(end) : null, dao, itemId,
                message, 0, getModeArg(), tagId, municipality, SubjectItem.getSubjectDetails(dao, tripId), shareId, false));
    }

    final void showPages(Cursor cursor) {
        // The task may return after the view or activity is gone, so nothing is touched then.
        if (isActivityGone() || pager == null) return;
        waitingView.setVisibility(View.GONE);
        // The waiting view is hidden even when the query failed, so a failed load shows an empty
        // pager rather than a spinner.
        if (cursor == null) return;
        adapter = new PagesAdapter(getChildFragmentManager(), cursor, listType);
        pager.setAdapter(adapter);
        // the tapped row's page first, else the page last shown for this list
        pager.setCurrentItem(startPosition >= 0 ? startPosition : activityData.getIntPref(getCurrentPositionPoiKey(), 0), false);
        // The listener is added after the initial setCurrentItem, so only later page changes are
        // saved, not the restore jump itself.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activityData.putInt(getCurrentPositionPoiKey(), position);
            }
        });
    }

    /** Page of the pager showing one POI. */
    public interface PoiPageFragment {
        Poi getPoi();

        void onImportStarted(int mode);

        void publishOnFacebook(int mode);

        void handleMessage(Message msg);
    }

    /** Hands the page's messages to the page on the main thread. */
    public static final class UiHandler extends Handler {
        /**
         * Weak, so a queued message never keeps a page alive. Messages for a collected page are
         * dropped.
         */
        private final WeakReference<PoiPageFragment> page;

        public UiHandler(PoiPageFragment page) {
            this.page = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            PoiPageFragment fragment = page.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    private static final class PageLoadTask extends AsyncTask<Void, Void, Cursor> {
        private final WeakReference<PoiPageFragments> owner;

        PageLoadTask(PoiPageFragments fragment) {
            owner = new WeakReference<>(fragment);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            PoiPageFragments fragment = owner.get();
            try {
                // Any query exception is logged and turned into null, which takes the same empty
                // path in showPages.
                return fragment == null ? null : fragment.queryPages();
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            PoiPageFragments fragment = owner.get();
            if (fragment != null) {
                fragment.showPages(cursor);
            }
        }
    }

    private static final class PagesAdapter extends CursorPagerAdapter {
        private final int listType;

        PagesAdapter(FragmentManager fm, Cursor cursor, int listType) {
            super(fm, cursor);
            this.listType = listType;
        }

        @Override
        public Fragment createFragment(Cursor cursor) {
            // column 0 holds the POI id; the page reads the list type as its dialog mode. A tour
            // gets the tour page, every other place the POI page.
            int type = cursor.getColumnIndex("ZTYPE");
            // A missing ZTYPE column (-1) or any value other than "tour", in any letter case,
            // gives a POI page. For example, "Tour" still gives a tour page.
            if (type != -1 && "tour".equalsIgnoreCase(cursor.getString(type))) {
                return TourDetailFragment.newInstance(cursor.getInt(0), listType);
            }
            return PoiDetailPageFragment.newInstance(cursor.getInt(0), listType, false);
        }
    }
}
