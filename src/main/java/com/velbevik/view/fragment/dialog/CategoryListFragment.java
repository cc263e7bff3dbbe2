/*
 * Shows a dialog listing the categories of one subject and reports the tapped category to the
 * host. The subject arrives in the arguments Bundle and is read in onCreate. onCreateView starts
 * loader 0, which runs CategoryQueries.queryPois in the background. It copies the rows into a
 * MatrixCursor and puts an extra "All" row first when there is more than one category.
 * onLoadFinished swaps that cursor into CategoryCursorAdapter, which shows the "All" row in a bold
 * layout. A click passes the row's ZCATEGORY_ZIDMTRIP value and the subject to the parent fragment
 * if it implements the listener, otherwise to the activity, and then dismisses.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.tools.FragmentUtils;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.loader.CursorLoaderBase;

/**
 * Dialogo selector de categoria
 */
public class CategoryListFragment extends LocationPermissionFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener
{
    /**
     * Receives the picked row's ZCATEGORY_ZIDMTRIP value, which is -1 for the "All" row, together
     * with the subject given to open.
     */
    public interface OnCategoryListPickedListener
    {
        public void onCategoryPicked(int categoryId, int subject);
    }

    private CategoryCursorAdapter adapter;

    private ListView listView;

    private int subject;

    /**
     * Any dialog already shown under the same tag (the class's toString) is dismissed first, so at
     * most one instance stays on screen. The subject travels in the arguments Bundle, so onCreate
     * can read it again when the fragment is recreated.
     */
    public static void open(FragmentManager manager, int subject)
    {
        FragmentUtils.dismissTag(manager, CategoryListFragment.class.toString());
        CategoryListFragment dialog = new CategoryListFragment();

        Bundle dataBundle = new Bundle();
        dataBundle.putInt("KY_CURRENT_SUBJECT", subject);
        dialog.setArguments(dataBundle);

        dialog.show(manager, CategoryListFragment.class.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before the loader runs, because queryCategories reads this field on the
        // background thread.
        subject = getArguments().getInt("KY_CURRENT_SUBJECT");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Nulling the fields makes the adapter != null guards in the loader callbacks skip work
        // after the view is gone. Destroying loader 0 stops further deliveries.
        adapter = null;
        listView = null;

        getLoaderManager().destroyLoader(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.list_view_v3, container);
        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new CategoryCursorAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Id 0 must match the destroyLoader(0) call in onDestroyView.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return new CursorLoaderBase(getActivity())
        {
            @Override
            public Cursor loadInBackground()
            {
                return queryCategories();
            }

            private Cursor queryCategories()
            {
                Cursor catCursor = null;
                try {
                    // Uses the same three column names as the source, so the adapter and
                    // onItemClick can look columns up by name. CursorAdapter also needs the "_id"
                    // column.
                    MatrixCursor cursor = new MatrixCursor(new String[]{
                            "_id",
                            "ZCATEGORY_ZIDMTRIP",
                            "ZCATEGORY_ZNAME"});

                    catCursor = CategoryQueries.queryPois(subject,
                            TripDao.getInstance(CategoryListFragment.this.getContext()));

                    // fila "Todos" cuando hay mas de una categoria
                    if (catCursor != null && catCursor.getCount() > 1) {
                        // The "All" row gets _id 0 and category id -1. For example, 3 categories
                        // give 4 rows, 1 category gives 1 row and no categories give an empty
                        // cursor.
                        cursor.addRow(new Object[]{0, -1,
                                getString(R.string.All)});
                    }

                    // The rows are copied so the source cursor can be closed in finally while the
                    // returned MatrixCursor stays usable.
                    while (catCursor != null && catCursor.moveToNext()) {
                        Object[] values = new Object[3];
                        values[0] = catCursor.getInt(catCursor.getColumnIndex("_id"));
                        values[1] = catCursor.getInt(catCursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
                        values[2] = catCursor.getString(catCursor.getColumnIndex("ZCATEGORY_ZNAME"));
                        cursor.addRow(values);
                    }

                    return cursor;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    // Runs on success and on failure, after the return value has been computed.
                    AppUtils.closeCursor(catCursor);
                }
                // Reached only after an exception. The null result is swapped into the adapter,
                // which leaves the list empty.
                return null;
            }
        };
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location)
    {
        // do nothing
    }

    @Override
    public final boolean canRegisterReceiver()
    {
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        // The load can finish after the activity has gone or onDestroyView has cleared the
        // adapter.
        if (!isActivityUnavailable() && adapter != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        if (!isActivityUnavailable() && adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returns the adapter's cursor already moved to the clicked position.
        Cursor cursor = (Cursor) adapter.getItem(position);
        if (cursor != null) {

            // The parent fragment takes precedence over the activity. If neither implements the
            // listener, the pick is dropped but the dialog still dismisses.
            if (getParentFragment() instanceof OnCategoryListPickedListener) {
                OnCategoryListPickedListener parentFragment = (OnCategoryListPickedListener) getParentFragment();
                parentFragment.onCategoryPicked(
                        cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")), subject);
            } else if (getActivity() instanceof OnCategoryListPickedListener) {
                if (getActivity() instanceof OnCategoryListPickedListener) {
                    OnCategoryListPickedListener activity = (OnCategoryListPickedListener) getActivity();
                    activity.onCategoryPicked(
                            cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")), subject);
                }
            }
        }
        dismiss();
    }

    /**
     * Starts with no cursor and flags 0. Data arrives only through swapCursor from the loader
     * callbacks.
     */
    private final class CategoryCursorAdapter extends ResourceCursorAdapter
    {
        /**
         * Stays 0 until the first non-null cursor is bound, and is refreshed each time the cursor
         * changes.
         */
        private int nameColumn;

        private CategoryCursorAdapter()
        {
            super(
                    getActivity().getApplicationContext(),
                    R.layout.list_view_v3_item_navigation_no_icon,
                    null, 0);

            bindNameColumn(null);
        }

        private void bindNameColumn(Cursor cursor)
        {
            if (cursor == null) return;

            nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(

                    getItemViewType(cursor.getPosition()) == 0 ?
                            R.layout.list_view_v3_item_navigation_no_icon_bold :
                            R.layout.list_view_v3_item_navigation_no_icon,
                    parent, false);

            CategoryViewHolder holder = new CategoryViewHolder(view);
            view.setTag(holder);
            return view;
        }

        @Override
        public final int getItemViewType(int position)
        {
            Cursor item = (Cursor) this.getItem(position);
            // The "All" row is recognised by a case-insensitive text comparison, so any category
            // whose name matches the localised "All" string is also drawn bold.
            if (getString(R.string.All).equalsIgnoreCase(item.getString(nameColumn))) {
                return 0;
            }

            return 1;
        }

        @Override
        public final int getViewTypeCount()
        {
            // Two types, matching the 0 and 1 from getItemViewType, so ListView recycles bold and
            // regular rows separately.
            return 2;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor)
        {
            CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
            holder.nameView.setText(cursor.getString(nameColumn));
        }

        @Override
        public final void changeCursor(Cursor cursor)
        {
            // The column index is updated before super, so binding that runs during the change
            // already uses the new cursor's index.
            bindNameColumn(cursor);
            super.changeCursor(cursor);
        }

        @Override
        public final Cursor swapCursor(Cursor cursor)
        {
            bindNameColumn(cursor);
            return super.swapCursor(cursor);
        }

    }

    static final class CategoryViewHolder
    {
        public final TextView nameView;

        public CategoryViewHolder(View view)
        {
            nameView = (TextView) view.findViewById(R.id.itemBtn1);
            // The colour is applied once, when the row view is first created, not on every bind.
            nameView.setTextColor(AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor));
        }

    }

}
