/*
 * Lists the active tours from the trip database as a grid-like RecyclerView and appends one extra
 * "more" cell after them. Loader 0 is started in onActivityCreated, queries the tours on a
 * background thread, and each finished cursor is wrapped in a new MoreAdapter. Tapping a tour row
 * first updates the tag selection for that row's subject off the main thread, then opens a POI
 * dialog for the row. onDestroy tears down the loader and the adapter so nothing still points at
 * the destroyed view.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiTagSelection;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.loader.CursorLoaderBase;

public final class GuideMoreFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Assigned in onViewCreated and nulled in onDestroy, so the loader callbacks check it for null
   * because they can arrive when no view exists.
   */
  private RecyclerView recyclerView;

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // A fresh adapter is built for every delivered cursor instead of swapping cursors, and a null
    // cursor from a failed query is accepted because bindColumns ignores it.
    if (!isActivityGone() && recyclerView != null) recyclerView.setAdapter(new MoreAdapter(cursor));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Loader id 0 must match the id passed to initLoader in onActivityCreated.
    getLoaderManager().destroyLoader(0);
    if (recyclerView != null) recyclerView.setAdapter(null);
    recyclerView = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.guide_tour_activities_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    // Initialize the RecyclerView
    recyclerView = (RecyclerView) view.findViewById(R.id.moreListView);
    recyclerView.setHasFixedSize(true);

    // Item decoration
    final int itemSpacing = AppUtils.scaleToDensity(6, getResources().getDisplayMetrics());
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 0;
        outRect.left = 0;
        outRect.right = itemSpacing;
        outRect.left = 0;
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Passing this routes onCreateLoader, onLoadFinished and onLoaderReset to this fragment.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoaderBase(getActivity()) {

      @Override
      public Cursor loadInBackground() {
        // Runs on the loader's worker thread, so the database query stays off the main thread.
        return loadCursor();
      }

      private Cursor loadCursor() {
        Cursor cursor = null;
        try {
          cursor = AppUtils.rewindCursor(Poi.queryActiveTours(TripDao.getInstance(GuideMoreFragment.this.getContext())));
        } catch (Exception e) {
          AppUtils.logThrowable(e, false);
          cursor = null;
        }
        return cursor;
      }
    };
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    if (!isActivityGone() && recyclerView != null) recyclerView.setAdapter(null);
  }

  /**
   * Shows one row per cursor record plus a trailing cell of view type 10 that has no record behind
   * it.
   */
  final class MoreAdapter extends CursorRecyclerAdapter {

    private int idColumn;
    /**
     * These defaults stay in use only if bindColumns receives a null cursor.
     */
    private int nameColumn = 1;
    private int pictureColumn = 2;
    private int pictureIdColumn = 3;
    private int subjectIdColumn;

    private MoreAdapter(Cursor cursor) {
      super(cursor);
      bindColumns(cursor);
    }


    private void bindColumns(Cursor cursor) {

      // A null cursor leaves the previous or default column indices untouched.
      if (cursor == null) return;

      // Indices are looked up by name, so the query's column order does not matter; a missing name
      // gives -1.
      idColumn = cursor.getColumnIndex("_id");
      nameColumn = cursor.getColumnIndex("ZA_ZNAME");
      pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
      pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
      subjectIdColumn = cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Type 10 is the trailing "more" cell; it gets a plain holder and is never bound to cursor
      // data.
      if (viewType == 10) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.guide_tour_and_activities_more_item_row, parent, false);

        // set the layout parameters looking to set the width and height of each row
        view.getLayoutParams().height = activityData.screenHeight / 5;
        view.getLayoutParams().width = activityData.screenWidth / 3;
        view.setOnClickListener(new MoreItemClickListener(this));

        return new RecyclerView.ViewHolder(view) {};
      }

      LayoutInflater inflater = (LayoutInflater) getActivity()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      return new ItemHolder(inflater.inflate(R.layout.guide_tour_and_activities_row, parent, false));
    }

    // The last position holds the extra "more" item.
    @Override
    public int getItemViewType(int position) {
      // With 4 cursor rows getItemCount is 5, so position 4 is the extra cell.
      if (position == getItemCount() - 1) return 10;
      return super.getItemViewType(position);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
      // Column indices are refreshed before the superclass swaps, so later binds read the new
      // cursor's layout.
      bindColumns(cursor);
      return super.swapCursor(cursor);
    }

    @Override
    public int getItemCount() {
      return super.getItemCount() + 1;
    }

    @Override
    public void bindCursorToHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {

      // The extra cell has no matching cursor row, so reading columns for it must be skipped.
      if (getItemViewType(position) == 10) return;

      ItemHolder itemHolder = (ItemHolder) viewHolder;

      ImageLoader.load(itemHolder.photoView,
          cursor.getString(pictureColumn), cursor.getInt(pictureIdColumn));
      itemHolder.titleView.setText(cursor.getString(nameColumn));
      // Both ids are kept on the holder because onClick needs them after binding.
      itemHolder.subjectId = cursor.getInt(subjectIdColumn);
      itemHolder.itemId = cursor.getInt(idColumn);
    }

    final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      public final TextView titleView;
      public int itemId;
      public int subjectId;
      public ImageViewWithCallBack photoView;

      public ItemHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.titleNameTV);
        photoView = (ImageViewWithCallBack) itemView.findViewById(R.id.photoIV);
        itemView.getLayoutParams().height = activityData.screenHeight / 5;
        // Each row takes half the screen width minus a twentieth, so 1080 pixels gives 540 − 54 =
        // 486.
        itemView.getLayoutParams().width = activityData.screenWidth/2 - activityData.screenWidth/20;
        // The photo is sized to fill the whole row.
        photoView.getLayoutParams().height = itemView.getLayoutParams().height;
        photoView.getLayoutParams().width = itemView.getLayoutParams().width;
        photoView.setImageCallBack(new ImageCallBack() {

          @Override
          public boolean onFailure() {
            // When loading fails, the default background bitmap is shown in place of the tour
            // picture.
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageBitmap(AppUtils.getDrawableBitmap(getResources(), R.drawable.default_destination_bkg));
            return false;
          }

          @Override
          public void onSuccess() {}
        });
        itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View view) {

        // The selection update runs on a background thread; the dialog opens only afterwards, in
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {

          private Void updateSelection() {
            try {

              Context context = getContext();
              PoiTagSelection.updateTagSelection(subjectId, false, -1,
                  TripDao.getInstance(context), Boolean.TRUE);

            } catch (Exception e) {
              // A failed update is only logged, and the dialog is still shown.
              AppUtils.logThrowable(e, false);
            }
            return null;
          }

          @Override
          protected Void doInBackground(Void... params) {
            return updateSelection();
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // getAdapterPosition is read when the task finishes, not at the moment of the tap.
            if (!isActivityGone()) PoiDialogFragment
                .showPoi(getChildFragmentManager(), 1000, itemId, subjectId, true, getAdapterPosition());
          }

        }.execute();
      }
    }
  }
}
