/*
 * Shows a picker listing period types read from the trip database, one text row per cursor entry.
 * loadCursor supplies the query, and onLoadFinished passes the loaded cursor to setCursor. When
 * the query returns exactly one row, no list is shown: that row's id goes straight to the parent
 * fragment or activity as an ItemSelectionListener selection of type 1042, and the dialog closes.
 */
package com.velbevik.view.trip.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.dialog.CursorDialogFragment;
import com.velbevik.view.fragment.dialog.PickerDialogFragment.ItemSelectionListener;

public class SingleItemPickerDialog extends CursorDialogFragment {
    /**
     * Holds the row's text view in the view tag so bindView avoids a lookup; the text color is set
     * once, when the row is created.
     */
    public static final class ItemViewHolder {
        public TextView itemText;

        public ItemViewHolder(View view) {
            itemText = (TextView) view.findViewById(R.id.itemBtn1);
            itemText.setTextColor(AppUtils.getColorValue(view.getContext(), R.color.darkGreyColor));
        }
    }

    /**
     * Created without a cursor; rows are inflated from the navigation item layout, and the cursor
     * arrives later through swapCursor or the base setCursor.
     */
    private final class ItemCursorAdapter extends ResourceCursorAdapter {
        private final int viewType;

        private ItemCursorAdapter(Context context) {
            super(context, R.layout.list_view_v3_item_navigation_no_icon, (Cursor) null, 0);
            viewType = 1;
        }

        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int res = R.layout.list_view_v3_item_navigation_no_icon;
            View view = inflater.inflate(res, parent, false);
            view.setTag(new ItemViewHolder(view));
            return view;
        }

        /**
         * Reads column index 1 of the current row as the label, so the period type query must
         * return the text at that position.
         */
        public final void bindView(View view, Context context, Cursor cursor) {
            ((ItemViewHolder) view.getTag()).itemText.setText(cursor.getString(1));
        }
    }

    /**
     * The same selection type is sent by the single-row shortcut in setCursor.
     */
    protected final int getSelectionType() {
        return 1042;
    }

    public void onLoadFinished(Loader loader, Object cursor) {
        setCursor(loader, (Cursor) cursor);
    }

    public static void showSingleItemDialog(FragmentManager fm) {
        dismissTag(fm, SingleItemPickerDialog.class.toString());
        SingleItemPickerDialog dialog = new SingleItemPickerDialog();
        dialog.setArguments(new Bundle());
        dialog.show(fm, SingleItemPickerDialog.class.toString());
    }

    /**
     * The period type query result is passed through AppUtils.rewindCursor before it is returned.
     */
    protected final Cursor loadCursor() {
        return AppUtils.rewindCursor(PeriodTypeQueries.getPeriodTypeList(TripDao.getInstance(getContext())));
    }

    public final void setCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor, an empty one or one with two or more rows goes to the base class for
        // normal display; for example, 3 rows show a list, while 1 row is picked automatically.
        if (cursor == null || cursor.getCount() != 1) {
            super.setCursor(loader, cursor);
            return;
        }
        // A single entry is selected right away without showing the list
        adapter.swapCursor(cursor);
        // The parent fragment takes precedence over the activity; getItemId(0) reads the single
        // row's _id through the cursor adapter, narrowed to int, and if neither implements
        // ItemSelectionListener the selection is dropped.
        if (getParentFragment() instanceof ItemSelectionListener) {
            ((ItemSelectionListener) getParentFragment()).onItemSelected(1042, (int) adapter.getItemId(0));
        } else if (getActivity() instanceof ItemSelectionListener) {
            ((ItemSelectionListener) getActivity()).onItemSelected(1042, (int) adapter.getItemId(0));
        }
        // Closes in every single-row case, whether or not a listener received the selection.
        dismiss();
    }

    /**
     * Returns a new ItemCursorAdapter bound to this fragment's context.
     */
    protected final ResourceCursorAdapter isDataReady() {
        return new ItemCursorAdapter(getContext());
    }
}
