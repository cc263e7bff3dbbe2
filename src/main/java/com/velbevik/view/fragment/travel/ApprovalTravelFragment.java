/*
 * Shows the traveler's voyages as a swipe-to-refresh, searchable recycler list. A cursor loader
 * with id 0 queries voyages on a background thread. onLoadFinished creates the adapter or swaps
 * its cursor, restores a saved scroll position, sets the spinner and tells the host fragment or
 * activity that data arrived. A refresh works through the host instead: swipe, the delete dialog's
 * onDone and requestRefresh all call TripListHost.refreshTrips, and reloadData restarts the
 * loader. Search never queries again; the text watcher stores searchText and rebinds every row,
 * and each row hides itself when neither its title nor any traveler matches.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.action.MtripActions;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment handling mtrip travel approval items.
 */
public final class ApprovalTravelFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks, DeleteTripDialog.DoneCallback, TravelTabContract {
    /** the search text entered on search field, used to filter the list */
    private CharSequence searchText;

    /** used for toggling keyboard */
    private InputMethodManager inputMethod;

    /** layout displaying the contents of list */
    StickyListHeadersRecyclerGridView listView;

    /** the refresh view layout */
    SwipeRefreshLayout refreshLayout;

    /** the text field for searching trips */
    EditText searchEditText;

    /**
     * Created on the first load result and kept for the fragment's lifetime. When the view is
     * rebuilt, onViewCreated reattaches it, so rows show before the next load arrives.
     */
    private ApprovalCursorAdapter adapter;

    /**
     * Long-style date format for the row date range, set in onCreate. bind uses it, so rows must
     * not be bound after onDestroy clears it.
     */
    private DateFormat dateFormat;

    /** Returns a new instance of this fragment. */
    public static ApprovalTravelFragment newInstance(boolean executeFetchId) {
        // The flag is passed through the arguments bundle, so it survives the fragment being
        // recreated.
        ApprovalTravelFragment fragment = new ApprovalTravelFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXECUTE_FETCH_OPERATION", executeFetchId);
        fragment.setArguments(args);
        return fragment;
    }

    public ApprovalTravelFragment() {
    }

    // ---------------------------------------------------------------------------------------- Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once and used by onSearchFocusChanged to hide the keyboard, so focus callbacks
        // depend on onCreate having run.
        inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        // An empty search means every row passes the filter on its first bind.
        searchText = "";
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Destroying loader 0 releases the loader and its cursor. The fields are cleared
        // afterwards, so a late loader callback stops at the null checks in onLoadFinished and
        // onLoaderReset.
        getLoaderManager().destroyLoader(0);
        listView = null;
        dateFormat = null;
        refreshLayout = null;
        adapter = null;
        searchEditText = null;
        searchText = null;
        inputMethod = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_load_travel_approval_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swiperefresh);
        // The spinner is shown at once and stays on until the first load result turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor_pressed);
        // The trigger distance comes from the shared activityData, so every list using it reacts
        // to the same swipe length.
        refreshLayout.setDistanceToTriggerSync(activityData.refreshTriggerDistance);
        refreshLayout.setOnRefreshListener(new ApprovalRefreshListener(this));

        listView = (StickyListHeadersRecyclerGridView) parent.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(listView, getContext(), false, 33);
        // Only true when the view is rebuilt after an earlier load. On first creation the adapter
        // is still null and onLoadFinished attaches it.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        // setup search
        searchEditText = (EditText) parent.findViewById(R.id.searchEditText);
        // Clears focus so the keyboard does not open and search mode is not entered when the list
        // appears.
        dismissSearchFocus();

        final View cleanButton = parent.findViewById(R.id.cleanITV);
        final View cancelSearchBtn = parent.findViewById(R.id.cancelSearchBtn);

        // The focus listener shows the cancel button while the field has focus and reports the
        // state through onSearchFocusChanged.
        searchEditText.setOnFocusChangeListener(new SearchFocusListener(this, cancelSearchBtn));
        // Runs before the watcher is attached, so this reset does not trigger a rebind.
        searchEditText.setText("");
        cleanButton.setOnClickListener(new CleanSearchClickListener(this));
        cancelSearchBtn.setOnClickListener(new CancelSearchClickListener(this, cancelSearchBtn));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clean button only appears from three characters on. For example, "Ro" keeps
                // it invisible and "Rom" shows it. Filtering itself already applies from the first
                // non-blank character.
                if (s != null && s.length() > 2) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.INVISIBLE);
                }

                // Rows read searchText during bind, so storing it and notifying the adapter
                // rebinds every row with the new filter. Scrolling to position 0 keeps the first
                // visible matches in view, since hidden rows collapse to zero size.
                searchText = s;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    listView.scrollToPosition(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses refreshLayout, so it relies on onViewCreated having run before onActivityCreated.
        refreshLayout.setRefreshing(true);
        // initLoader reuses an existing loader 0 and delivers its last cursor again, so returning
        // to this fragment does not query again. Only reloadData forces a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Saves the last fully visible row under a key. onLoadFinished reads that key once,
        // scrolls to the row and removes the key.
        if (listView != null) activityData.putInt("KY_KEY_SCROLL_STATE_LTPFAPP", listView.getLastCompletelyVisiblePosition());
    }

    // ---------------------------------------------------------------------------------------- action handling

    final void requestRefresh() {
        // Prefers the parent fragment over the activity as the host. If neither implements
        // TripListHost nothing is requested, and the spinner the caller turned on stays until a
        // later load finishes.
        if (getParentFragment() instanceof TripListFragment.TripListHost) {
            ((TripListFragment.TripListHost) getParentFragment()).refreshTrips();
        }
        else if (getActivity() instanceof TripListFragment.TripListHost) {
            ((TripListFragment.TripListHost) getActivity()).refreshTrips();
        }
    }

    /**
     * Needs searchEditText, so it may only be called after onViewCreated has found it.
     */
    final void dismissSearchFocus() {
        AppUtils.hideKeyboard(getActivity());
        searchEditText.clearFocus();
    }

    /**
     * A false value means focus was lost, so the keyboard is hidden using the field's window
     * token. The state is then always passed on to the host.
     */
    final void onSearchFocusChanged(boolean b) {
        if (!b) {
            inputMethod.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }

        // Same lookup order as requestRefresh: the parent fragment first, then the activity. If
        // neither implements ApprovalStateListener, the toggle is not reported.
        if (getParentFragment() instanceof ApprovalStateListener) {
            ((ApprovalStateListener) getParentFragment()).onSearchToggled(b);
        }
        else if (getActivity() instanceof ApprovalStateListener) {
            ((ApprovalStateListener) getActivity()).onSearchToggled(b);
        }
    }

    // ---------------------------------------------------------------------------------------- load work

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The anonymous loader captures this fragment, so the query can reach its context.
        return new CursorLoaderBase(getActivity()) {
            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
            }

            @Override
            public final Object loadInBackground() {
                // Runs on the loader's background thread. The cursor from
                // VoyageQueries.queryTravelerVoyages goes through AppUtils.rewindCursor before it
                // is delivered to onLoadFinished.
                return AppUtils.rewindCursor(VoyageQueries.queryTravelerVoyages(TripDao.getInstance(ApprovalTravelFragment.this.getContext())));
            }
        };
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor newCursor = (Cursor) data;
        // Drops results that arrive after the activity is gone or after onDestroy cleared the
        // views. In that case the cursor never reaches the adapter.
        if (isActivityGone() || refreshLayout == null || listView == null) return;

        // The first result creates and attaches the adapter. Later results swap the cursor into
        // the same adapter, so the RecyclerView keeps its adapter.
        if (adapter == null) {
            adapter = new ApprovalCursorAdapter(newCursor);
            listView.setAdapter(adapter);
        }
        else {
            adapter.swapCursor(newCursor);
        }

        // Restores the scroll position only for a positive position and a non-empty cursor. For
        // example, a saved 12 with a 20-row cursor scrolls to row 12, and the key is removed so
        // later reloads do not jump again. A saved 0 is ignored, since the list already starts at
        // the top.
        int scrollState = activityData.getInt("KY_KEY_SCROLL_STATE_LTPFAPP");
        if (scrollState > 0 && newCursor != null && newCursor.getCount() > 0) {
            listView.setSelectionNew(scrollState);
            activityData.remove("KY_KEY_SCROLL_STATE_LTPFAPP");
        }

        // When the host's getTripType is true, the spinner stays on and only the empty view is
        // hidden. When it is false the spinner stops. With no TripListHost at all, the spinner
        // always stops.
        if (getParentFragment() instanceof TripListFragment.TripListHost) {
            if (((TripListFragment.TripListHost) getParentFragment()).getTripType()) {
                listView.hideEmptyView();
            }
            else {
                refreshLayout.setRefreshing(false);
            }
        }
        else if (getActivity() instanceof TripListFragment.TripListHost) {
            if (((TripListFragment.TripListHost) getActivity()).getTripType()) {
                listView.hideEmptyView();
            }
            else {
                refreshLayout.setRefreshing(false);
            }
        }
        else {
            refreshLayout.setRefreshing(false);
        }

        // The host is notified only after the adapter holds the new cursor, so it sees the updated
        // list.
        if (getParentFragment() instanceof TripListFragment.TripListCallbacks) {
            ((TripListFragment.TripListCallbacks) getParentFragment()).onDataLoaded();
        }
        else if (getActivity() instanceof TripListFragment.TripListCallbacks) {
            ((TripListFragment.TripListCallbacks) getActivity()).onDataLoaded();
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if (isActivityGone() || refreshLayout == null || listView == null) return;

        // Drops the adapter's reference to the loader's cursor before the loader releases it.
        adapter.swapCursor(null);

        if (getParentFragment() instanceof TripListFragment.TripListCallbacks) {
            ((TripListFragment.TripListCallbacks) getParentFragment()).onDataCleared();
        }
        else if (getActivity() instanceof TripListFragment.TripListCallbacks) {
            ((TripListFragment.TripListCallbacks) getActivity()).onDataCleared();
        }
    }

    /**
     * Called back by DeleteTripDialog when it finishes. It shows the spinner and asks the host to
     * refresh the trips.
     */
    @Override
    public final void onDone() {
        refreshLayout.setRefreshing(true);
        requestRefresh();
    }

    @Override
    public final void reloadData() {
        // Unlike initLoader in onActivityCreated, restartLoader discards the current data and runs
        // loadInBackground again.
        getLoaderManager().restartLoader(0, null, ApprovalTravelFragment.this);
    }

    @Override
    public final String getStatusFilter() {
        // Constant status key this tab reports through TravelTabContract.
        return "APPROUVER";
    }

    /**
     * The column indexes are fixed positions in the cursor from
     * VoyageQueries.queryTravelerVoyages, so a change in that query's column order must be
     * mirrored here. Column 0 is not read.
     */
    private final class ApprovalCursorAdapter extends CursorRecyclerAdapter {
        private final int nameColumn = 1;
        private final int startDateColumn = 2;
        private final int endDateColumn = 3;
        private final int travelPkColumn = 4;
        private final int headerImageColumn = 5;
        private final int imageUrlColumn = 6;
        private final int statusColumn = 7;
        private final int travelersColumn = 8;

        private ApprovalCursorAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new ApprovalItemHolder(inflater.inflate(R.layout.guide_load_trip_items_approval_rq_travel, parent, false));
        }

        @Override
        public final void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            // Holders are created by onCreateViewHolder, so the cast always matches.
            ApprovalItemHolder h = (ApprovalItemHolder) holder;
            h.bind(cursor);
        }

        /**
         * View holder for rendering each travel details items
         * which is in the recycler view.
         */
        final class ApprovalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            // travel icon
            private final CircleImageView imageView;

            // travel title item
            public final TextView titleView;

            // travel date range
            public final TextView dateView;

            // travelers
            public final TextView travelersView;

            // mtrip pk
            public int travelPk;

            /**
             * Listeners and the image fallback are set once per holder. bind then refills the same
             * views for each recycled row.
             */
            public ApprovalItemHolder(final View parent) {
                super(parent);

                // initiate views
                titleView = (TextView) parent.findViewById(R.id.titleNameTV);
                dateView = (TextView) parent.findViewById(R.id.dateTV);
                travelersView = (TextView) parent.findViewById(R.id.travelersTV);
                imageView = (CircleImageView) parent.findViewById(R.id.travelImg);
                imageView.setNoImageIcon("~");
                imageView.setImageCallBack(new ImageCallBack() {
                    @Override
                    public boolean onFailure() {
                        // Does nothing once the activity is gone. Otherwise it shows the default
                        // destination bitmap, and it returns false in both cases.
                        if (isActivityGone()) return false;
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(AppUtils.getDrawableBitmap(getResources(), R.drawable.default_destination_bkg));

                        return false;
                    }

                    @Override public void onSuccess() {}
                });

                // The more button and the whole row share one listener. onClick tells them apart
                // by view id.
                View settingsMoreBtn = parent.findViewById(R.id.moreSettingBtn);
                settingsMoreBtn.setOnClickListener(this);

                parent.setOnClickListener(this);
            }

            /**
             * Fills the image, title, dates and travelers from the current cursor row, then shows
             * or collapses the row according to searchText. Every view is reset here because
             * holders are recycled.
             */
            public final void bind(Cursor cursor) {
                final Context context = getContext();

                String imageName = cursor.getString(headerImageColumn);
                String customImage = cursor.getString(imageUrlColumn);

                if (!CommonUtils.isBlank(customImage)) {
                    ImageLoader.loadFromUrl(CommonUtils.getFileName(customImage), customImage, imageView, AppPaths.getInstance(context).getGraphicsDir());
                }
                else {
                    String headerUrl = !CommonUtils.isBlank(imageName) ? imageName + "_header_img@2x.jpg" : "";
                    String resolvedUrl = GuideCatalog.resolveUrl(headerUrl, "graphics", context);
                    ImageLoader.loadFromUrl(headerUrl, resolvedUrl, imageView, AppPaths.getInstance(context).getGraphicsDir());
                }

                // set content of the view
                String title = CommonUtils.orEmpty(cursor.getString(nameColumn));

                // initial search status
                boolean filtered = !CommonUtils.isBlankChars(searchText) && title.contains(searchText);
                // Before this, filtered was set true when the title contains the search text
                // (case-sensitive). The traveler loop below can still set it.
                titleView.setText(title);

                // format date range
                long startTimeStamp = cursor.getLong(startDateColumn);
                // A timestamp of 0 or less counts as missing. Both present gives "start - end",
                // one present gives that single date, and none hides the date view. Each value is
                // passed through CommonUtils.convertTimeZone before formatting.
                long endTimeStamp = cursor.getLong(endDateColumn);

                // Reset to visible because a recycled holder may have hidden it for a row without
                // dates.
                dateView.setVisibility(View.VISIBLE);

                if (startTimeStamp > 0 && endTimeStamp > 0)
                    dateView.setText(String.format("%s - %s",
                            dateFormat.format(new Date(CommonUtils.convertTimeZone(startTimeStamp, true))),
                            dateFormat.format(new Date(CommonUtils.convertTimeZone(endTimeStamp, true)))));
                else if (startTimeStamp > 0)
                    dateView.setText(dateFormat.format(new Date(CommonUtils.convertTimeZone(startTimeStamp, true))));
                else if (endTimeStamp > 0)
                    dateView.setText(dateFormat.format(new Date(CommonUtils.convertTimeZone(endTimeStamp, true))));
                else dateView.setVisibility(View.GONE);

                // set mtrip id
                travelPk = cursor.getInt(travelPkColumn);

                // travelers
                StringBuilder travelersList = new StringBuilder();
                // The travelers column holds encrypted text. Blank values and a literal "[]" skip
                // decryption and leave the list empty.
                String travelersJson = cursor.getString(travelersColumn);
                if (!CommonUtils.isBlank(travelersJson) && !"[]".equalsIgnoreCase(travelersJson)) {
                    try {
                        // The key is obtained from three string resources via
                        // CommonUtils.tryDecryptDesCbc, and the column is then decrypted with
                        // CommonUtils.decryptDesHex.
                        String decKey = CommonUtils.tryDecryptDesCbc(context.getString(R.string.ASDADFGTT_sk), context.getString(R.string.ASDADFGTT_em), context.getString(R.string.ASDADFGTT_ss));
                        String decryptedJson = CommonUtils.decryptDesHex(decKey, travelersJson);

                        // The decrypted text must be a JSON array of objects with first_name,
                        // last_name and email. Any other shape throws and is caught below.
                        JSONArray jArray = new JSONArray(decryptedJson);
                        JSONObject jObj;
                        String name;
                        String lastName;
                        String email;

                        for (int i = 0; i < jArray.length(); ++i) {
                            // optJSONObject returns null for an element that is not an object. The
                            // next optString call then throws, which ends the loop but keeps the
                            // text built so far.
                            jObj = jArray.optJSONObject(i);
                            name = CommonUtils.orEmpty(jObj.optString("first_name"));
                            lastName = CommonUtils.orEmpty(jObj.optString("last_name"));
                            email = CommonUtils.orEmpty(jObj.optString("email"));

                            // One traveler whose first name, last name or email contains the
                            // search text (case-sensitive) is enough for the row to match.
                            if (!CommonUtils.isBlankChars(searchText) && !filtered &&
                                    (name.contains(searchText) || lastName.contains(searchText) || email.contains(searchText))) {
                                filtered = true;
                            }

                            // separator
                            if (!CommonUtils.isBlankChars(travelersList)) travelersList.append(",\n");
                            // name
                            if (!CommonUtils.isBlank(name)) travelersList.append(name);
                            // last name
                            if (!CommonUtils.isBlank(lastName)) {
                                // Fields are joined by single spaces and travelers by ",\n". For
                                // example, a traveler with first name N, last name L and email e
                                // gives "N L (e)".
                                if (!CommonUtils.isBlankChars(travelersList)) travelersList.append(" ");
                                travelersList.append(lastName);
                            }
                            // email
                            if (!CommonUtils.isBlank(email)) {
                                if (!CommonUtils.isBlankChars(travelersList)) travelersList.append(" ");
                                travelersList.append(String.format("(%s)", email));
                            }
                        }
                    } catch (Exception e) {
                        // Decryption and JSON failures are only logged. The row still binds,
                        // showing any travelers built before the failure, or no travelers at all.
                        AppUtils.logThrowable(e, false);
                    }
                }

                // An empty list hides the view, so a recycled holder does not show the previous
                // row's travelers.
                if (!CommonUtils.isBlankChars(travelersList)) {
                    travelersView.setText(travelersList);
                    travelersView.setVisibility(View.VISIBLE);
                }
                else travelersView.setVisibility(View.GONE);

                // The adapter still holds every cursor row, so a non-matching row is filtered by
                // making it GONE with zero size. Matching rows get full width and wrap height
                // back, because the holder may have been collapsed for another row.
                if (!CommonUtils.isBlankChars(searchText) && !filtered) {
                    itemView.setVisibility(View.GONE);
                    itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                else {
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onClick(View v) {
                // The more button opens DeleteTripDialog for this row's pk. When it finishes, its
                // onDone callback on the fragment starts a refresh.
                if (v.getId() == R.id.moreSettingBtn) {
                    DeleteTripDialog.show(getChildFragmentManager(), travelPk);
                }
                else if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    MtripActions.deleteTourAndRefresh(travelPk, (BaseMtripActivity) getActivity());
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment or the activity to learn when search mode starts and
     * ends, through onSearchFocusChanged.
     */
    public interface ApprovalStateListener {
        void onSearchToggled(boolean searchMode);
    }
}
