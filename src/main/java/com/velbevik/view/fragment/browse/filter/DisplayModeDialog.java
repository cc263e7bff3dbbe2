/*
 * Shows a subject's categories as a checkable list loaded through a LoaderManager loader and
 * writes every change straight to the database through CategoryQueries. show packs the subject and
 * list flags into the arguments, and onCreate reads them back. onActivityCreated starts loader 0,
 * and CategoryLoader queries the categories in the background. Each tap or display-all press
 * changes the stored flags, tells the listener to reload, and restarts loader 0 so the rows show
 * the new flags. The listener is whichever of the parent fragment or the activity implements
 * DisplayModeListener.
 */
package com.velbevik.view.fragment.browse.filter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the categories of a subject with their selected flags; a tap toggles one, the
 * display-all button has the list toggle all of them, and the list behind reloads.
 */
public class DisplayModeDialog extends BaseDialog implements LoaderManager.LoaderCallbacks<ArrayList<TagItem>>,
        AdapterView.OnItemClickListener {

    protected int subjectId;
    private boolean nearAccommodation;
    private boolean onMyWay;
    private ListView listView;

    public static void show(FragmentManager fm, int subjectId, String municipality, boolean nearAccommodation, boolean onMyWay) {
        // Any dialog already shown under the same tag is dismissed first, so only one is open.
        BaseDialog.dismissTag(fm, DisplayModeDialog.class.toString());
        DisplayModeDialog fragment = new DisplayModeDialog();
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        args.putString("KY_MUNICIPALITY", municipality);
        args.putBoolean("near_accommodation", nearAccommodation);
        args.putBoolean("on_my_way", onMyWay);
        fragment.setArguments(args);
        fragment.show(fm, DisplayModeDialog.class.toString());
    }

    /** Display all: the list toggles the subject's categories together, then reloads. */
    static void onHostClicked(DisplayModeDialog host) {
        DisplayModeListener listener = host.getListener();
        // Without a listener nothing changes and the loader is not restarted.
        if (listener == null) return;
        listener.onPhotoSourceSelected(host.subjectId);
        listener.reloadData();
        host.getLoaderManager().restartLoader(0, null, host);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the subject id stays 0 and both list flags stay false, so the
        // categories of subject 0 are loaded.
        if (args != null) {
            subjectId = args.getInt("KY_CURRENT_SUBJECT");
            nearAccommodation = args.getBoolean("near_accommodation");
            onMyWay = args.getBoolean("on_my_way");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.display_mode_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.displayAllBtn).setOnClickListener(new HostClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader and both restartLoader calls use id 0, so a restart replaces this load
        // instead of adding a second one.
        getLoaderManager().initLoader(0, null, this);
    }

    public DisplayModeListener getListener() {
        // The parent fragment wins when both it and the activity implement the listener.
        if (getParentFragment() instanceof DisplayModeListener) {
            return (DisplayModeListener) getParentFragment();
        }
        if (getActivity() instanceof DisplayModeListener) {
            return (DisplayModeListener) getActivity();
        }
        return null;
    }

    @Override
    public Loader<ArrayList<TagItem>> onCreateLoader(int id, Bundle args) {
        // The loader receives the values of subjectId and the two flags at creation; a restart
        // creates a new loader with the current values.
        return new CategoryLoader(getContext(), subjectId, nearAccommodation, onMyWay);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<TagItem>> loader, ArrayList<TagItem> items) {
        if (listView != null && !isActivityUnavailable()) {
            // A new adapter is built for every load, and results that arrive after the view or
            // activity is gone are dropped.
            listView.setAdapter(new TagAdapter(getContext(), items));
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<TagItem>> loader) {
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's item is cast to TagItem; its selected flag still holds the value from
        // before the tap.
        onSelectionChanged((TagItem) parent.getItemAtPosition(position));
        // reread the flags that the change stored
        getLoaderManager().restartLoader(0, null, this);
    }

    /** Stores the inverse of the category's selected flag and has the list reload. */
    protected void onSelectionChanged(TagItem tagItem) {
        // A null item stores nothing, but the listener still reloads.
        if (tagItem != null) {
            // For a selected row this stores false and for an unselected one true; the row object
            // itself is not changed, which is why the loader is restarted.
            CategoryQueries.setCategorySelected(!tagItem.selected, tagItem.tagId, TripDao.getInstance(getContext()));
        }
        DisplayModeListener listener = getListener();
        if (listener != null) {
            listener.reloadData();
        }
    }

    /** Range rows are given by subclasses; the category list has none. */
    protected void onRangeChanged(TagItem tagItem, int start, int end) {
    }

    /** Loads the categories of the subject, or those near the stay or the way for those lists. */
    static final class CategoryLoader extends AsyncTaskLoader<ArrayList<TagItem>> {
        private final int subjectId;
        private final boolean nearAccommodation;
        private final boolean onMyWay;

        CategoryLoader(Context context, int subjectId, boolean nearAccommodation, boolean onMyWay) {
            super(context);
            this.subjectId = subjectId;
            this.nearAccommodation = nearAccommodation;
            this.onMyWay = onMyWay;
        }

        @Override
        public ArrayList<TagItem> loadInBackground() {
            ArrayList<TagItem> items = new ArrayList<>();
            Cursor cursor = null;
            try {
                BaseDao dao = TripDao.getInstance(getContext());
                // Either list flag switches to the nearby query, with onMyWay choosing between its
                // two variants; subjectId is then not used.
                if (nearAccommodation || onMyWay) {
                    cursor = CategoryQueries.queryNearbyCategories(dao, onMyWay);
                } else {
                    cursor = CategoryQueries.queryCategoriesForSubject(dao, subjectId);
                }
                // A null cursor leaves the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    TagItem item = new TagItem(cursor.getString(cursor.getColumnIndex("ZCATEGORYTRANSLATION_zname")),
                            cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")),
                            cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZISSELECTED")) == 1);
                    // TagItem equality uses only tagId, so the first row for an id wins: rows (5,
                    // selected) then (5, not selected) give one item, marked selected.
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                // A failure returns the items read up to that point instead of an error.
                AppUtils.logThrowable(e, false);
            } finally {
                // Runs on both the normal and the failed path, so the cursor is closed either way.
                AppUtils.closeCursor(cursor);
            }
            return items;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // No result is cached, so every start, including a restart, runs the query again.
            forceLoad();
        }
    }

    static final class TagAdapter extends ArrayAdapter<TagItem> {
        TagAdapter(Context context, List<TagItem> items) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set again below.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_v3_item_checked_only, parent, false);
            TagItem item = getItem(position);
            ((TextView) row.findViewById(R.id.itemBtn1)).setText(item.name);
            ToggleButton check = (ToggleButton) row.findViewById(R.id.checkVisiteIV);
            check.setChecked(item.selected);
            // An unselected row hides its check instead of showing it unchecked, while keeping its
            // space.
            check.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            return row;
        }
    }

    /** The list behind the dialog: toggles the categories of a subject together, and reloads. */
    public interface DisplayModeListener {
        void onPhotoSourceSelected(int subjectId);

        void reloadData();
    }
}
