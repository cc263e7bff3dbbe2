/*
 * Shows a street search box over a list of matching street names. Each edit updates searchText,
 * and after a 750 ms pause searchRunnable restarts loader 0 with that text in a bundle. The loader
 * queries street names off the main thread, and onLoadFinished swaps the cursor into
 * ResultCursorAdapter. Each row view carries a ResultViewHolder whose id SearchItemClickListener
 * reads, while ClearClickListener empties the box. onDestroy destroys the loader and nulls the
 * views, handler and runnable, so the watcher and the runnable check these fields for null before
 * using them.
 */
package com.velbevik.view.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.StreetNames;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.loader.CursorLoaderBase;

public class SearchStreetFragment extends MtripBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Package-private so ClearClickListener can hide it. It is shown before each text change and
     * hidden when the box is empty or as soon as searchRunnable starts a query.
     */
    View progressBar;

    /**
     * Latest query text. It starts from the arguments and is replaced on each non-empty edit;
     * searchRunnable reads it, and SearchItemClickListener passes it to the callback.
     */
    String searchText;
    EditText searchEditText;
    private ListView poiList;

    private ResultCursorAdapter adapter;
    private View clearButton;

    /**
     * Stores msg under getMsgKey() in the arguments, and onCreateView reads it back as the initial
     * query.
     */
    public static SearchStreetFragment newInstance(String msg) {
        SearchStreetFragment searchStreetFragmentInstance = new SearchStreetFragment();
        Bundle args = new Bundle();
        args.putString(getMsgKey(), msg);
        searchStreetFragmentInstance.setArguments(args);
        return searchStreetFragmentInstance;
    }

    /**
     * Called with each finished query's cursor. swapCursor re-reads the _id and ZA_ZNAME column
     * indices first, so rows bind against the new cursor's layout.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        poiList.setAdapter(adapter);
    }

    /**
     * Destroys loader 0 and drops every view and helper reference. A searchRunnable already posted
     * is not removed from the looper; when it runs it returns early because progressBar is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(0);

        mInflater = null;
        adapter = null;
        searchText = null;
        poiList = null;
        clearButton = null;
        progressBar = null;
        handler = null;
        searchRunnable = null;
        searchEditText = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.search_street_fragment,
                container, false);

        progressBar = theView.findViewById(R.id.waitingPB);

        Bundle bundle = getArguments();
        // Needs the arguments that newInstance sets. The value may be null or blank, in which case
        // the box starts empty and no search is scheduled.
        searchText = bundle.getString(getMsgKey());

        searchEditText = theView
                .findViewById(R.id.searchEditText);

        poiList = theView.findViewById(R.id.poinOfInterestLV);
        poiList.setOnItemClickListener(new SearchItemClickListener(this));

        // The adapter starts without a cursor; the list receives it only in onLoadFinished.
        adapter = new ResultCursorAdapter();
        clearButton = theView.findViewById(R.id.cleanITV);
        clearButton.setOnClickListener(new ClearClickListener(this));

        // The watcher drives the debounce. beforeTextChanged shows the spinner, and onTextChanged
        // decides whether to schedule a search or reset the controls.
        searchEditText
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Edits arriving after the activity is gone are ignored, so no search is
                        // posted.
                        if (isActivityGone()) {
                            return;
                        }

                        // Text equal to the search hint string, ignoring case, is treated like an
                        // empty box: the spinner and clear button are hidden and no search is
                        // scheduled.
                        if (s == null
                                || s.toString()
                                .equalsIgnoreCase(
                                        getString(R.string.Search_Poi_or_street_by_name))
                                ) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            if (clearButton != null) {
                                clearButton.setVisibility(View.GONE);
                            }
                            return;
                        }
                        if (s.length() > 0) {
                            if (clearButton != null) {
                                clearButton.setVisibility(View.VISIBLE);
                            }
                            searchText = s.toString();
                            // handler and searchRunnable are null only after onDestroy. The text
                            // is still recorded, but no search runs.
                            if (handler == null
                                    || searchRunnable == null) {
                                return;
                            }
                            // debounce the search while the user is typing
                            handler.removeCallbacks(searchRunnable);
                            // Only text left unchanged for 750 ms is searched. For example, keys
                            // typed at 0, 200 and 400 ms cancel the first two posts and leave a
                            // single search at 1150 ms.
                            handler.postDelayed(searchRunnable, 750);
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            if (clearButton != null) {
                                clearButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

        // Setting the stored query fires the watcher above, which schedules the first search 750
        // ms later.
        if (!CommonUtils.isBlank(searchText)) {
            searchEditText.setText(searchText);
        }

        // Focus and the keyboard are requested only when getUserVisibleHint() is true.
        if (getUserVisibleHint()) {
            searchEditText.requestFocus();
            searchEditText.requestFocusFromTouch();
            AppHelper.focusEditText(searchEditText);
        }
        return theView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Search street");
    }

    private LayoutInflater mInflater;

    /**
     * Fetched lazily from the activity and cached until onDestroy clears it, so the first call
     * needs an attached activity.
     */
    public final LayoutInflater getInflater() {
        if(mInflater== null) {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
        return new CursorLoaderBase(getActivity()) {
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
            }

            @Override
            public Cursor loadInBackground() {
                String msg = bundle.getString(getMsgKey());

                // Runs on the loader's background thread; the database handle comes from the
                // fragment's context.
                Cursor cursor = StreetNames.searchStreets(msg, TripDao.getInstance(SearchStreetFragment.this.getContext()));
                cursor = AppUtils.rewindCursor(cursor);
                return cursor;
            }
        };
    }

    /**
     * Detaches the cursor from the adapter so the list no longer reads it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    public static String getMsgKey() {
        return "msg";
    }

    /**
     * Per-row holder stored as the row view's tag. resultId is null until bindView fills it from
     * the cursor, and SearchItemClickListener reads it on a tap.
     */
    static final class ResultViewHolder {
        protected Integer resultId;
        public final TextView nameView;

        public ResultViewHolder(final View view) {
            nameView = view.findViewById(R.id.poiNameTV);
        }
    }

    /**
     * Binds rows of the search cursor. Column indices are cached each time a cursor is set, so
     * bindView does not look them up for every row.
     */
    private final class ResultCursorAdapter extends ResourceCursorAdapter {
        private int idColumn;
        private int nameColumn;

        private ResultCursorAdapter() {
            super(getContext(), R.layout.more_search_street_list_activity_row,
                    null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = getInflater();
            View view = inflater.inflate(
                    R.layout.more_search_street_list_activity_row, parent,
                    false);
            view.setTag(new ResultViewHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ResultViewHolder holder = (ResultViewHolder) view.getTag();
            // The id comes from the _id column, and the name from ZA_ZNAME, using the indices
            // cached for the current cursor.
            holder.resultId = cursor.getInt(idColumn);
            holder.nameView.setText(cursor.getString(nameColumn));
        }

        /**
         * Both cursor entry points refresh the cached indices before delegating, so bindView never
         * uses indices from a previous cursor.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            cacheColumns(cursor);
            super.changeCursor(cursor);
        }

        private void cacheColumns(Cursor cursor) {
            // A null cursor leaves the previous indices unchanged; with no cursor, no rows are
            // bound.
            if (cursor == null) {
                return;
            }
            // getColumnIndex returns -1 when a column is absent, so the cursor must expose both
            // names.
            idColumn = cursor.getColumnIndex("_id");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            cacheColumns(newCursor);
            return super.swapCursor(newCursor);
        }


    }

    /**
     * Runs on the handler's looper. restartLoader with a fresh bundle replaces any query still in
     * progress, so only the newest searchText produces results.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityGone()) {
                return;
            }
            if (progressBar == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(getMsgKey(), searchText);
            getLoaderManager().restartLoader(0, bundle,
                    SearchStreetFragment.this);
            // The spinner is hidden as soon as the query starts, not when its results arrive.
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment;
     * searchRunnable is posted there.
     */
    private Handler handler = new Handler();

}
