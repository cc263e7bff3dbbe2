/*
 * Shows a category picker for one subject, built on CursorDialogFragment, which calls loadCursor
 * for the data and isDataReady for the adapter. The cursor comes from
 * CategoryQueries.queryCategoriesWithCounts for the subject that open stored in the arguments.
 * CategoryAdapter shows each category name in a single row layout. A click reports the row's
 * ZCATEGORY_ZIDMTRIP value, the subject, and a flag that is true exactly when the subject is
 * 900000. The report goes to the parent fragment, otherwise to the activity, and the dialog then
 * dismisses.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.tools.FragmentUtils;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.AppUtils;

/**
 * Dialogo selector de categoria
 */
public class CategoryPickerFragment extends CursorDialogFragment
{

    private int subject;

    public interface OnCategoryPickedListener
    {
        public void onCategoryPicked(int categoryId, int subject, boolean isFromMap);
    }

    /**
     * A dialog already shown under this class's tag is dismissed first. The subject goes into the
     * arguments so onCreate can read it back after recreation.
     */
    public static void open(FragmentManager manager, int subject)
    {
        FragmentUtils.dismissTag(manager, CategoryPickerFragment.class.toString());
        CategoryPickerFragment dialog = new CategoryPickerFragment();

        Bundle dataBundle = new Bundle();
        dataBundle.putInt("KY_CURRENT_SUBJECT", subject);
        dataBundle.putString("KY_DATA","");
        dialog.setArguments(dataBundle);

        dialog.show(manager, CategoryPickerFragment.class.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        subject = getArguments().getInt("KY_CURRENT_SUBJECT");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // When the activity is unavailable the click is ignored and the dialog is not dismissed.
        if (isActivityUnavailable()) return;

        // isDataReady() always supplies a CategoryAdapter, which is a ResourceCursorAdapter.
        Cursor cursor = (Cursor) this.adapter.getItem(position);
        if (cursor != null) {

            // The parent fragment wins over the activity. The third argument is true only for
            // subject 900000; for example, subject 5 reports false.
            if (getParentFragment() instanceof OnCategoryPickedListener) {
                OnCategoryPickedListener parentFragment = (OnCategoryPickedListener) getParentFragment();
                parentFragment.onCategoryPicked(
                        cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")),
                        subject, subject == 900000);

            } else if (getActivity() instanceof OnCategoryPickedListener) {
                OnCategoryPickedListener activity = (OnCategoryPickedListener) getActivity();
                activity.onCategoryPicked(
                        cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")),
                        subject, subject == 900000);
            }
        }
        dismiss();
    }

    @Override
    protected final Cursor loadCursor()
    {
        // Filters by the subject read in onCreate. The cursor passes through AppUtils.rewindCursor
        // before the base class receives it.
        Cursor cursor = CategoryQueries.queryCategoriesWithCounts(TripDao.getInstance(getContext()), subject);

        return AppUtils.rewindCursor(cursor);
    }

    @Override
    protected final ResourceCursorAdapter isDataReady()
    {
        // A new adapter is built on each call. onItemClick relies on it being a
        // ResourceCursorAdapter, so its getItem returns a Cursor.
        return new CategoryAdapter();
    }

    private final class CategoryAdapter extends ResourceCursorAdapter
    {
        /**
         * Stays 0 until changeCursor or swapCursor receives a non-null cursor.
         */
        private int nameColumn;

        private CategoryAdapter()
        {
            super(
                    getActivity().getApplicationContext(),
                    R.layout.list_view_v3_item_navigation_no_icon,
                    null, 0);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Unlike CategoryListFragment, every row uses the same non-bold layout.
            View view = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(view);

            view.setTag(holder);
            return view;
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
            bindNameColumn(cursor);
            super.changeCursor(cursor);
        }

        private void bindNameColumn(Cursor cursor)
        {
            if (cursor == null) return;

            nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
        }

        @Override
        public final Cursor swapCursor(Cursor cursor)
        {
            // The name column index is refreshed before super swaps the cursor, so later binds
            // read the right column.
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
            nameView.setTextColor(AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor));
        }

    }

    @Override
    protected final int getSelectionType()
    {
        return 1043;
    }

}
