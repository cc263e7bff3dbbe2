/*
 * Shows the current trip's menu as a RecyclerView list whose rows come from an AsyncTaskLoader
 * started in initServices. The loader fills the shared menuData Voyage from preference JSON
 * (header pictures and menu items) and the current GroupInfo. onLoadFinished then installs a
 * VoyageMenuAdapter, or opens the load-voyage screen when the result is null or empty. A row whose
 * id is -121 becomes a header ViewPager that AutoScrollTask advances every five seconds. Other
 * rows are icon-and-text entries that load the main Voyage off the main thread before MapLauncher
 * handles the tap. Photos returned by the picker or camera are saved as a journal entry in the
 * background, and that journal is then opened.
 */
package com.velbevik.view.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.travel.TouchBlocker;
import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.UserProfile;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.model.travel.Voyage;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.BaseLocationActivity;
import com.velbevik.view.datepicker.MapLauncher;
import com.velbevik.view.fragment.PictureFragment;
import com.velbevik.view.fragment.journal.JournalNoteEditFragment;
import com.velbevik.view.travel.guide.TabPagerAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Menu screen of the current trip.
 */
@SuppressLint("StaticFieldLeak")
public class TravelMenuActivity extends BaseLocationActivity
        implements JournalNoteEditFragment.OnEntrySavedListener, LoaderManager.LoaderCallbacks<ArrayList<VoyageMenuItem>> {
    /**
     * Shared between the loader's background work, which fills it, and PagerViewHolder, which
     * reads its image slots and hasContacts on the main thread; onDestroy drops it.
     */
    private Voyage menuData = new Voyage();
    /**
     * Assigned in initServices before the loader starts and set to null in onDestroy; both loader
     * callbacks check it for null before touching the list.
     */
    private RecyclerView recyclerView;


    /**
     * Cycles through the pages of the header pager.
     */
    private static final class AutoScrollTask implements Runnable {
        /**
         * Held weakly so a pending postDelayed run does not keep a detached header row alive; run
         * returns without re-posting once the holder has been collected.
         */
        private final WeakReference<VoyageMenuAdapter.PagerViewHolder> pageRef;

        /**
         * Index of the next page to show; it starts at 1 because the pager opens on page 0 and the
         * first run comes five seconds later.
         */
        private int currentPage = 1;

        AutoScrollTask(@NonNull final VoyageMenuAdapter.PagerViewHolder pageRef) {
            this.pageRef = new WeakReference<>(pageRef);
        }

        @Override
        public final void run() {
            final VoyageMenuAdapter.PagerViewHolder pageRef = this.pageRef.get();
            if (pageRef == null) {
                return;
            }
            final View holder = pageRef.itemView;
            if (holder == null) {
                return;
            }
            // Removes any queued copy of this task before re-posting, so at most one run stays
            // pending on the row view; if a later check returns early, the cycle simply stops.
            holder.removeCallbacks(this);
            final ViewPager pager = pageRef.pager;
            if (pager == null) {
                return;
            }
            final PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) {
                return;
            }
            final int count = adapter.getCount();
            // With fewer than two pages there is nothing to cycle, and the task is not re-posted.
            if (count < 2) {
                return;
            }
            // Wrap example with 3 pages: runs show page 1 and then page 2; next, currentPage 3 >=
            // 3 resets to 0 and jumps there without animation, and the following run shows page 1
            // again.
            if (this.currentPage >= count) {
                this.currentPage = 0;
                pager.setCurrentItem(this.currentPage);
            } else {
                pager.setCurrentItem(this.currentPage, true);
            }
            this.currentPage++;
            // Reschedules itself every 5000 ms on the row view's queue, matching the initial delay
            // posted by PagerViewHolder.
            holder.postDelayed(this, 5000L);
        }
    }

    /**
     * Adapter of the menu list shown in the recycler view.
     */
    final class VoyageMenuAdapter extends RecyclerView.Adapter {
        /**
         * Backing list handed in by onLoadFinished; the adapter only reads it by index and never
         * changes it.
         */
        private final ArrayList<VoyageMenuItem> items;

        /**
         * Instantiates a new menu adapter.
         *
         * @param items  the items
         * @param marker not used
         */
        VoyageMenuAdapter(@NonNull final ArrayList<VoyageMenuItem> items, final byte marker) {
            // The byte argument is ignored; this constructor only delegates to the private one.
            this(items);
        }

        private VoyageMenuAdapter(@NonNull final ArrayList<VoyageMenuItem> items) {
            this.items = items;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Type 1 (see getItemViewType) builds the picture pager row from menuData's image
            // slots as they are at creation time; every other type builds an icon-and-text row.
            switch (viewType) {
                case 1:
                    return new PagerViewHolder(inflater.inflate(R.layout.view_pager_row, parent, false),
                            TravelMenuActivity.this.menuData.getImageSlots());
                case 0:
                default:
                    // create a new view
                    return new VoyageItemViewHolder(
                            inflater.inflate(R.layout.item_list_icon_text_row, parent, false));
            }
        }

        @Override
        public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            // Positions without an item yield null and leave the row unbound.
            final VoyageMenuItem item = getItem(position);
            if (item == null) {
                return;
            }
            switch (getItemViewType(position)) {
                // The pager row is fully set up in its constructor, so binding does nothing for
                // it.
                case 1:
                    return;
                case 0:
                default:
                    final VoyageItemViewHolder viewHolder = (VoyageItemViewHolder) holder;
                    // Stored so the holder's click handler can look its item up again at tap time.
                    viewHolder.position = position;
                    // The title is localized with the language of the locale stored in the
                    // activity preferences.
                    viewHolder.title
                            .setText(item.getTranslation(getActivity().getPrefs().locale.getLanguage()));
                    viewHolder.icon.setText(item.symbol);
                    break;
            }
        }

        @Override
        public final int getItemViewType(final int position) {
            // -121 marks the header pictures row
            if (this.getItemId(position) == -121L) {
                return 1;
            }
            return 0;
        }

        /**
         * The id is the item's order field, or -1 when no item exists; because getItemViewType
         * derives the row type from this id, an item whose order is -121 renders as the header
         * pager.
         */
        @Override
        public final long getItemId(final int position) {
            final VoyageMenuItem item = getItem(position);
            if (item != null) {
                return item.order;
            }
            return -1L;
        }

        @Override
        public final int getItemCount() {
            if (this.items != null) {
                return this.items.size();
            }
            return 0;
        }

        @Nullable
        private VoyageMenuItem getItem(final int position) {
            // Bounds and null checks let callers pass any int, including a stale position, and get
            // null instead of an exception.
            if (position >= 0 && this.items != null && position < this.items.size()) {
                return this.items.get(position);
            }
            return null;
        }

        private TravelMenuActivity getActivity() {
            return TravelMenuActivity.this;
        }

        /**
         * Row holding the header pictures pager.
         */
        final class PagerViewHolder extends RecyclerView.ViewHolder {
            private final ViewPager pager;
            private final AutoScrollTask autoScroll;

            /**
             * Instantiates a new Pager view holder.
             *
             * @param view        the view
             * @param adapterData the pictures to show
             */
            @SuppressLint("ClickableViewAccessibility")
            PagerViewHolder(@NonNull final View view, @Nullable final SparseArray<PictureFragment.PictureArgs> adapterData) {
                super(view);
                this.pager = (ViewPager) view.findViewById(R.id.poinOfInterestVP);

                // Height is a share of the stored screen height, never less than 180 passed
                // through AppUtils.scaleToDensity: 25% when menuData.hasContacts, otherwise 35%.
                // Example: a screenHeight of 1920 gives 480 or 672 before that minimum applies,
                // and the int cast truncates fractions.
                if (TravelMenuActivity.this.menuData != null && TravelMenuActivity.this.menuData.hasContacts) {
                    this.pager.getLayoutParams().height = Math.max(
                            (int) (AppPreferences.getInstance(getApplicationContext()).screenHeight * 0.25),
                            AppUtils.scaleToDensity(180, getResources().getDisplayMetrics()));
                } else {
                    this.pager.getLayoutParams().height = Math.max(
                            (int) (AppPreferences.getInstance(getApplicationContext()).screenHeight * 0.35),
                            AppUtils.scaleToDensity(180, getResources().getDisplayMetrics()));
                }
                this.pager.setOnTouchListener(TouchBlocker.INSTANCE);

                // false keeps the normal child drawing order while the transformer is applied.
                this.pager.setPageTransformer(false, new GuideVoyageActivity.DepthPageTransformer());
                // Pages are fragments managed by the activity's support FragmentManager, built
                // from the image slots passed in, which may be null.
                this.pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), adapterData));
                this.pager.setCurrentItem(0);
                // Created for every pager row, but posted only when there is something to cycle.
                this.autoScroll = new AutoScrollTask(this);

                // Auto-scroll starts only with two or more pictures; the first advance comes 5000
                // ms after the row is created.
                if (adapterData != null && adapterData.size() > 1) {
                    view.postDelayed(this.autoScroll, 5000L);
                }
            }

        }

        /**
         * Row of a single menu entry.
         */
        final class VoyageItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * The Title.
             */
            public final TextView title;
            /**
             * The Icon.
             */
            public final TextView icon;
            /**
             * The Position.
             */
            public int position;

            /**
             * Instantiates a new Voyage item view holder.
             *
             * @param view the view
             */
            public VoyageItemViewHolder(final View view) {
                super(view);
                this.title = (TextView) view.findViewById(R.id.itemBtn1);
                final int fontColor = AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor);
                this.title.setTextColor(fontColor);

                this.icon = (TextView) view.findViewById(R.id.iconITV);
                this.icon.setTypeface(FontManager.getMtripAncillariesFont(view.getContext()));
                this.icon.setTextColor(fontColor);

                // The holder itself handles clicks and reads its item through the stored position.
                view.setOnClickListener(this);
            }

            @Override
            public final void onClick(final View v) {
                // The item is read before the background work, so a row rebound during the load
                // still acts on the item that was tapped.
                final VoyageMenuItem menuItem = VoyageMenuAdapter.this.getItem(this.position);
                // The main Voyage is read from the database off the main thread; every decision is
                // then made in onPostExecute on the main thread.
                new AsyncTask<Void, Void, Voyage>() {
                    @Override
                    protected final Voyage doInBackground(final Void... params) {
                        return loadVoyage();
                    }

                    @Override
                    protected final void onPostExecute(final Voyage result) {
                        super.onPostExecute(result);
                        // Skips all UI work when the activity is already closing by the time the
                        // query returns.
                        if (isFinishing()) {
                            return;
                        }
                        // Non-regular items are blocked when UserProfile.isNotTravelerOrLeader
                        // accepts the main trip's referenceCode; a travelers-only message is shown
                        // instead of opening the item.
                        if (result != null && UserProfile.isNotTravelerOrLeader(result.referenceCode)) {
                            if (menuItem != null && !menuItem.isRegular()) {
                                TravelActions.showTravelersOnlyMessage((Activity) TravelMenuActivity.this);
                                return;
                            }
                        }
                        // With a null result, both the access check and the agency step are
                        // skipped, and the item still goes to MapLauncher.
                        if (menuItem != null) {
                            if (result != null && menuItem.isMessageAgency()) {
                                // A failure here is only logged, so the menu action still
                                // proceeds.
                                try {
                                    VoyageImporter.noOpStart();
                                } catch (Exception ex) {
                                    AppUtils.logThrowable(ex, false);
                                }
                            }
                            MapLauncher.handleMenuItem(TravelMenuActivity.this, menuItem);
                        }
                    }

                    private Voyage loadVoyage() {
                        try {
                            // Any exception is logged and turned into null, which onPostExecute
                            // treats as no main trip.
                            return VoyageQueries.getMainTravel(TripDao.getInstance(getApplicationContext()));
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                            return null;
                        }
                    }
                }.execute();
            }

        }
    }

    @Override
    public final Loader<ArrayList<VoyageMenuItem>> onCreateLoader(final int id, final Bundle args) {
        // The loader keeps no cached result: onStartLoading always forces a new load, so each
        // start re-reads the preferences and the database.
        return new AsyncTaskLoader<ArrayList<VoyageMenuItem>>(this) {
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                this.forceLoad();
            }

            @Override
            public final ArrayList<VoyageMenuItem> loadInBackground() {
                // Any exception, including malformed JSON, becomes null, which onLoadFinished
                // handles like an empty menu.
                try {
                    return this.loadMenuItems();
                } catch (Exception exception) {
                    return null;
                }
            }

            @Nullable
            private ArrayList<VoyageMenuItem> loadMenuItems() throws Exception {
                //check image headers
                final String headerStr = TravelMenuActivity.this.prefs.getString("KEY_LOGIN_MOBILE_HEADER_PICTURES");
                final boolean isAvailable = !CommonUtils.isBlank(headerStr)
                        && !"[]".equalsIgnoreCase(headerStr);
                if (isAvailable) {
                    // Parsing fills menuData's image slots in place; a malformed string throws and
                    // aborts the whole load.
                    TravelMenuActivity.this.menuData.loadImages(new JSONArray(headerStr));
                }
                //check the group info
                final TripDao dao = TripDao.getInstance(getApplicationContext());
                final GroupInfo groupInfo = GroupInfo.findCurrent(dao);
                // The group picture is the fallback header, used when no header pictures were
                // configured or when parsing left no image slots.
                if (groupInfo != null && (!isAvailable || !TravelMenuActivity.this.menuData.hasImageSlots())) {
                    final String pictureBig = groupInfo.pictureBig;
                    if (!CommonUtils.isBlank(pictureBig)) {
                        //use the guide picture by default
                        final SparseArray<PictureFragment.PictureArgs> imageSlots = new SparseArray<>();
                        final PictureFragment.PictureArgs args = new PictureFragment.PictureArgs();
                        args.pictureName = groupInfo.getLogoFileName();
                        args.url = pictureBig;
                        args.isLogo = true;
                        // A single slot at index 0 gives the pager one page, so AutoScrollTask is
                        // never posted for it.
                        imageSlots.put(0, args);
                        // Setting hasContacts selects the shorter 25% pager height in
                        // PagerViewHolder.
                        TravelMenuActivity.this.menuData.hasContacts = true;
                        TravelMenuActivity.this.menuData.setImageSlots(imageSlots);
                    }
                }
                final Context applicationContext = getApplicationContext();
                // Menu entries are read from a separate key through AppPreferences rather than the
                // activity prefs field.
                final String menuString = AppPreferences.getInstance(applicationContext)
                        .getString("KEY_MENU_ITEMS");
                if (!CommonUtils.isBlank(menuString) && !"[]".equalsIgnoreCase(menuString)) {
                    // True only when the group has a contacts object with a website, email or
                    // phone key; this flag and the header availability both shape buildMenu's
                    // output.
                    final boolean hasPhone = groupInfo != null
                            && (groupInfo.contacts != null && (groupInfo.contacts.has("website")
                            || groupInfo.contacts.has("email")
                            || groupInfo.contacts.has("phone")));
                    TravelMenuActivity.this.menuData.buildMenu(new JSONArray(menuString),
                            isAvailable, false, applicationContext, hasPhone, true);
                }
                // Returns menuData's current items; when the menu preference is blank or an empty
                // array, nothing is built in this pass.
                return TravelMenuActivity.this.menuData.getMenuItems();
            }
        };
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<VoyageMenuItem>> loader, final ArrayList<VoyageMenuItem> data) {
        // Ignored once onDestroy has nulled recyclerView or the activity is finishing.
        if (this.recyclerView != null && !isFinishing()) {
            // Null or empty data clears the list and sends the user to the load-voyage screen
            // instead.
            if (data != null && !data.isEmpty()) {
                this.recyclerView.setAdapter(new VoyageMenuAdapter(data, (byte) 0));
            } else {
                this.recyclerView.setAdapter(null);
                AppNavigator.openLoadVoyage((Context) TravelMenuActivity.this, true);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<VoyageMenuItem>> loader) {
        if (this.recyclerView != null && !isFinishing()) {
            this.recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void onEntrySaved(@NonNull final String newName, final long dateCreated, final boolean newPhotoTrip) {
        this.openVoyage(newName);
    }

    /**
     * Marks the named journal as the main one in the DAO before navigating, so the opened journal
     * screen finds it.
     */
    private void openVoyage(@NonNull final String newName) {
        TripJournal.setMainJournal(newName, TripDao.getInstance(getApplicationContext()));
        AppNavigator.openJournalTravel(TravelMenuActivity.this, false);
    }

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode,
                                       @Nullable final Location location) {
        if (resultCode == R.layout.voyage_menu_item_layout) {
            if (this.isFinishing()) {
                return;
            }
            if (this.isLocationAvailable(location)) {
                return;
            }
            MapLauncher.loadPoiFromLocation(this, TripDao.getInstance(getApplicationContext()), location.getLatitude(),
                    location.getLongitude());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onLoadFinished and onLoaderReset check recyclerView for null, so a late delivery after
        // this point leaves the list alone.
        this.menuData = null;
        this.recyclerView = null;
        // Id 0 is the same id passed to initLoader in initServices.
        this.getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public final void onBackAction() {
        this.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {  // se alguma foto foi selecionada
            Uri contentUri;
            // Code 81 takes the photo URI from the returned intent; code 84 has none, so it builds
            // a file URI from the path stored under C_IMAGE_FILE_NAME_ in the prefs.
            switch (requestCode) {
                case 81:
                    // Without an intent there is no URI, so nothing is saved and
                    // PREF_IS_NEW_JOURNAL is left unchanged.
                    if (data == null) {
                        break;
                    }
                    AppPreferences.getInstance(this.getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", true);
                    contentUri = data.getData();
                    this.processPhotoUri(contentUri);
                    break;
                case 84:
                    AppPreferences.getInstance(this.getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", true);
                    final File f = new File(this.prefs.getString("C_IMAGE_FILE_NAME_"));
                    contentUri = AppUtils.getFileUri(getApplicationContext(), f);
                    this.processPhotoUri(contentUri);
                    break;
                default:
                    break;
            }
        }
    }

    private void processPhotoUri(@NonNull final Uri contentUri) {
        // Runs the save off the main thread, with a handler message of code 93 sent before the
        // save and another after it.
        new AsyncTask<Void, Void, JournalPlace>() {
            @Override
            protected final JournalPlace doInBackground(final Void... params) {
                return this.savePhotoTrip();
            }

            @Override
            protected final void onPreExecute() {
                if (isFinishing()) {
                    return;
                }
                TravelMenuActivity.this.sendEmptyHandlerMessage(93);
            }

            @Override
            protected final void onPostExecute(final JournalPlace result) {
                // When the activity is finishing, neither the closing message nor navigation
                // happens.
                if (isFinishing()) {
                    return;
                }
                TravelMenuActivity.this.sendMessageWithArg(93);
                // A null result from a failed save leaves the user on the menu; otherwise the
                // entry's tag names the journal to open.
                if (result != null) {
                    TravelMenuActivity.this.openVoyage(result.tag);
                }
            }

            private JournalPlace savePhotoTrip() {
                try {
                    // Sleeps 1500 ms on the background thread before saving; an interruption falls
                    // into the catch below and yields null.
                    Thread.sleep(1500L);
                    // The new entry is tied to the main journal's local id; the true flag is
                    // passed to loadMainJournal, and the entry's source is a random local PNG
                    // name.
                    final JournalPlace item = new JournalPlace(1,
                            TripJournal.loadMainJournal(true,
                                    TripDao.getInstance(TravelMenuActivity.this.getApplicationContext())).idLocal);
                    item.source = CommonUtils.randomLocalPngName();
                    // Coordinates are attached only when LocationCache has a fresh location;
                    // otherwise the entry is saved without them.
                    final Location location = LocationCache.getInstance().getFreshLocation();
                    if (location != null) {
                        item.setLatitude(location.getLatitude());
                        item.setLongitude(location.getLongitude());
                    }
                    return JournalEntryQueries.saveEntryWithImage(item, contentUri,
                            TravelMenuActivity.this.getApplicationContext(),
                            TravelMenuActivity.this,
                            TripDao.getInstance(TravelMenuActivity.this.getApplicationContext()));
                } catch (Exception exception) {
                    // Any failure is logged and reported to onPostExecute as null.
                    AppUtils.logThrowable(exception, false);
                    return null;
                }
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A missing, empty or non-granted first result counts as a denial; only request 12 reacts
        // to it, with a dialog offering Settings under dialog id 1446.
        if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 12:
                    this.showDialog(this.getString(R.string.Cancel), this.getString(R.string.Settings),
                            this.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__,
                                    this.getString(R.string.app_icone_name)), 1446);
                    break;
                default:
                    break;
            }
            return;
        }
        // When permission is granted, request 12 opens the exploration map and request 553 calls
        // MapLauncher.openMapFromLocation; other codes do nothing.
        switch (requestCode) {
            case 12:
                AppNavigator.openExplorationMap(this);
                break;
            case 553:
                MapLauncher.openMapFromLocation(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void initServices(@Nullable final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        // The layout must be set before findViewById, and recyclerView must exist before the
        // loader starts, because onLoadFinished sets its adapter.
        this.setContentView(R.layout.recycler_view_dialog_center);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.listView);
        // use a linear layout manager
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        // Left inset read from a dimension resource; the decoration below applies it to every row,
        // including the header pager.
        final int paddingLeft = (int) this.getResources().getDimension(R.dimen.dip_margin_left_nav);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                       final RecyclerView.State state) {
                outRect.left = paddingLeft;
            }
        });
        //initiate loading data
        this.getSupportLoaderManager().initLoader(0, null, this);
    }
}
