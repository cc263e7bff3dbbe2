/*
 * Binds one cursor row of the browse list to its views and routes the row's clicks to the list
 * through RowActionListener. bind copies the row's ids, position and add/remove state into fields,
 * and onClick uses them later, so a click reports the values from the most recent bind. Views that
 * are missing are skipped, and columns that are missing read as 0, so the holder works with
 * layouts and queries that lack some of them.
 */
package com.velbevik.view.fragment.browse.holder;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.mode.BrowseSource;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

/**
 * Row of the browse list: binds the POI name and its favorite, trip and featured marks, and hands
 * row taps and add/remove taps to the list.
 */
public class BaseRowHolder extends RecyclerView.ViewHolder
        implements CursorRecyclerAdapter.OnCursorChangeListener, View.OnClickListener {

    /**
     * Called from onClick on every tap, and from bind whenever the row has an add/remove button,
     * so it must not be null.
     */
    protected final RowActionListener listener;
    protected final int subjectId;
    protected int poiId;
    protected int parentId;
    /**
     * Set from the cursor in bind and reported together with poiId when the row is tapped.
     */
    protected int cursorPosition;
    protected boolean adding;
    protected final TextView titleText;
    protected final View favoriteView;
    protected final View useInTripView;
    protected final View featuredView;
    protected final AddRemoveButtonTextView addRemoveButton;

    public BaseRowHolder(View itemView, int subjectId, RowActionListener listener) {
        super(itemView);
        this.subjectId = subjectId;
        this.listener = listener;
        titleText = (TextView) itemView.findViewById(R.id.poiTitleTV);
        favoriteView = itemView.findViewById(R.id.favoriteIV);
        useInTripView = itemView.findViewById(R.id.useInTripIV);
        featuredView = itemView.findViewById(R.id.featuredIV);
        addRemoveButton = (AddRemoveButtonTextView) itemView.findViewById(R.id.addRemoveBtn);
        // The whole row and the add/remove button share this holder as their listener, and onClick
        // tells them apart by the view.
        itemView.setOnClickListener(this);
        if (addRemoveButton != null) {
            addRemoveButton.setOnClickListener(this);
        }
    }

    @Override
    public void bind(Cursor cursor) {
        cursorPosition = cursor.getPosition();
        // the row's database id, and its catalogue id
        poiId = getInt(cursor, "_id");
        parentId = getInt(cursor, "ZA_ZIDMTRIP");
        // an item not yet in the selected day and period is added on a tap
        adding = getInt(cursor, "ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD") != 1;
        int column = cursor.getColumnIndex("ZA_ZNAME");
        // Without the name column, the title keeps whatever the recycled row last showed.
        if (titleText != null && column != -1) {
            titleText.setText(cursor.getString(column));
        }
        // Only a stored 1 shows each mark; 0 or a missing column hides it but keeps its space.
        setShown(favoriteView, getInt(cursor, "ZA_ZFAVORITE") == 1);
        setShown(useInTripView, getInt(cursor, "ZA_ZUSEDINTRIP") == 1);
        setShown(featuredView, getInt(cursor, "ZA_ZFEATURED") == 1);
        if (addRemoveButton != null) {
            // places are added to the trip, and the stay picked, with this button
            addRemoveButton.setVisibility(listener.getAppMode() == BrowseSource.ADD_TO_MY_TRIP
                    || listener.getAppMode() == BrowseSource.ADD_TO_MY_TRIP_FROM_FAVORITE
                    || listener.getAppMode() == BrowseSource.ACCOMODATION
                    || listener.getAppMode() == BrowseSource.ACCOMODATION_GENIUS ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The button tap returns early so it is not also reported as a row tap.
        if (view == addRemoveButton) {
            listener.onAddRemoveClicked(addRemoveButton, poiId, adding, parentId);
            return;
        }
        // the row's place in the cursor, headers left out
        listener.saveScrollPosition(poiId, cursorPosition);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column reads as 0; for ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD that makes adding
        // true, so the button then adds.
        return index == -1 ? 0 : cursor.getInt(index);
    }

    private static void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The list that shows the rows. */
    public interface RowActionListener {
        boolean isFavoritesMode();

        boolean isFavoritesSubject();

        boolean isSubjectFlagSet();

        boolean isTourSubjectDate();

        BrowseSource getAppMode();

        String getSelectionType();

        boolean notifyPoiSaved(int poiId);

        boolean onItemRemoved(int poiId);

        void onAddRemoveClicked(AddRemoveButtonTextView view, int poiId, boolean adding, int parentId);

        void saveScrollPosition(int poiId, int position);
    }
}
