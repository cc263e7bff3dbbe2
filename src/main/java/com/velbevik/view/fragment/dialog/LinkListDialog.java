/*
 * Lists ancillary links read through TripDao and opens the chosen one in a web dialog. Loader
 * results reach setCursor through onLoadFinished. When the cursor holds exactly one row, the list
 * is skipped, that link opens at once and this dialog closes. Otherwise ItemAdapter renders each
 * row's title and icon text, and a tap opens that row's url and dismisses the list.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Ancillary;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

public class LinkListDialog extends CursorDialogFragment {

    /**
     * SHOW POP UP LIST
     *
     * @param fm      the FragmentManager.
     */
    public static void showLinkList(final FragmentManager fm) {
        // Replaces any link list already under this tag. The empty arguments Bundle still lets
        // BaseDialog's helpers report, with request code 0.
        BaseDialog.dismissTag(fm, LinkListDialog.class.toString());
        final LinkListDialog dialog = new LinkListDialog();
        final Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        dialog.show(fm, LinkListDialog.class.toString());
    }

    @SuppressWarnings("MethodWithMultipleReturnPoints")
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // CursorAdapter.getItem moves the adapter cursor to the tapped row, so the url and title
        // read below belong to that row.
        final Cursor item = (Cursor) LinkListDialog.this.adapter.getItem(position);

        if (item != null) {
            final String url = item.getString(item.getColumnIndex("url"));
            final String title = item.getString(item.getColumnIndex("title"));
            AppNavigator.showWebDialogNoLink(getActivity().getSupportFragmentManager(), title, url, false);
        }

        // Dismisses even when the row is null, so every tap closes the list.
        LinkListDialog.this.dismiss();
    }

    @SuppressWarnings("FinalMethodInFinalClass")
    @Override
    protected final Cursor loadCursor() {
        // Ancillary rows from the trip database, passed through AppUtils.rewindCursor before the
        // loader hands them on.
        return AppUtils.rewindCursor(Ancillary.getMainAncillaryCursor(TripDao.getInstance(getContext())));
    }

    @SuppressWarnings("FinalMethodInFinalClass")
    @Override
    public final void setCursor(final Loader<Cursor> loader, final Cursor data) {
        // The base call hands the cursor to the list first; a single-row result then bypasses the
        // list.
        super.setCursor(loader, data);
        // Only exactly one row triggers the shortcut: zero rows leave an empty list, and two or
        // more show the list.
        if (data != null && data.getCount() == 1 && data.moveToFirst()) {
            final String linkUrl = data.getString(data.getColumnIndex("url"));
            final String linkTitle = data.getString(data.getColumnIndex("title"));
            AppNavigator.showWebDialogNoLink(getActivity().getSupportFragmentManager(), linkTitle, linkUrl, false);
            dismiss();
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        // Forwards the loader result, which is expected to be a Cursor or null, to setCursor.
        setCursor(loader, (Cursor) data);
    }

    @Override
    protected final ResourceCursorAdapter isDataReady() {
        // Creates the list adapter without a cursor; the cursor arrives later through changeCursor
        // or swapCursor.
        final ItemAdapter poiAdapter = LinkListDialog.this.new ItemAdapter();
        return poiAdapter;
    }

    @Override
    protected final int getSelectionType() {
        return 104943;
    }

    /**
     * SIMPLE ADAPTER.
     */
    @SuppressWarnings({"MethodWithMultipleReturnPoints", "StaticNestedClassInInnerClass"})
    private final class ItemAdapter extends ResourceCursorAdapter {

        // Column indexes in the current cursor; both stay 0 until a cursor is bound.
        private int titleColumn;
        private int iconColumn;

        private ItemAdapter() {
            super(LinkListDialog.this.getContext(), R.layout.list_view_v3_item, null, 0);
            // With the null cursor this returns at once, and the columns are bound when a real
            // cursor arrives.
            this.bindColumns(null);
        }

        private void bindColumns(Cursor cursor) {
            if (cursor == null) {
                return;
            }
            this.titleColumn = cursor.getColumnIndex("title");
            this.iconColumn = cursor.getColumnIndex("icon");
        }

        @SuppressWarnings("FinalMethodInFinalClass")
        @Override
        public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.list_view_v3_item, parent, false);
            view.setTag(new LinkListDialog.ViewHolder(view));
            return view;
        }

        @SuppressWarnings("FinalMethodInFinalClass")
        @Override
        public final void bindView(final View view, final Context context, final Cursor cursor) {
            final ViewHolder v = (LinkListDialog.ViewHolder) view.getTag();
            // Reads with the column indexes captured when this cursor was set on the adapter.
            v.titleView.setText(cursor.getString(titleColumn));
            v.iconView.setText(cursor.getString(iconColumn));
        }

        @SuppressWarnings("FinalMethodInFinalClass")
        @Override
        public final void changeCursor(final Cursor cursor) {
            // Columns are rebound before the base class replaces the cursor and refreshes the
            // list, so bindView never uses indexes from the previous cursor.
            bindColumns(cursor);
            super.changeCursor(cursor);
        }

        @SuppressWarnings("FinalMethodInFinalClass")
        @Override
        public final Cursor swapCursor(final Cursor newCursor) {
            // The same rebinding applies when callers swap without closing the old cursor;
            // swapCursor returns the old cursor for the caller to close.
            bindColumns(newCursor);
            return super.swapCursor(newCursor);
        }
    }

    /**
     * View holder for a link row.
     */
    public static final class ViewHolder {
        /**
         * Row views found once per row: the title text, and the icon text drawn in the ancillaries
         * font.
         */
        public final TextView titleView;
        @SuppressWarnings("PublicField")
        public final TextView iconView;

        public ViewHolder(final View itemView) {
            this.titleView = (TextView) itemView.findViewById(R.id.itemBtn1);

            final Context context = itemView.getContext();
            // Both texts share the dark grey color taken from resources.
            final int darkGreyColor = AppUtils.getColorValue(context, R.color.darkGreyColor);
            this.titleView.setTextColor(darkGreyColor);

            this.iconView = (TextView) itemView.findViewById(R.id.iconITV);
            this.iconView.setTypeface(FontManager.getMtripAncillariesFont(context));
            this.iconView.setTextColor(darkGreyColor);
        }
    }
}
