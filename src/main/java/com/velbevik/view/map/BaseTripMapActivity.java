/*
 * Shows the current trip day's itinerary as a horizontal pager of rows next to a map fragment.
 * Loaders query the visits of the stored trip template for its current day. Loader 0 fills the
 * pager through showCursor. Loader 3, restarted on date changes and after deletions, rebuilds the
 * pager through refreshCursor and chains loader 4, whose cursor goes to the map fragment.
 * Selecting a page places a marker for that row and may centre the map on it. Clicking a row saves
 * the selection to the trip and preferences on a background task, then opens the action dialog,
 * whose callbacks handle details, rating, directions, visited toggling and deletion.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.ModelCursorFactory;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.ContextType;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.calendar.DatePickerFragment;
import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.review.ReviewWriteDialog;
import com.velbevik.view.loader.CursorLoaderBase;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.dialog.PoiActionDialog;
import com.velbevik.view.trip.dialog.VisitedPoiDialog;

public abstract class BaseTripMapActivity<T extends BaseMapFragment> extends BaseMapViewActivity<T>
										implements LoaderManager.LoaderCallbacks, DateStrip.DateStripListener, BaseMapFragment.MapFragmentListener, PoiActionDialog.PoiActionListener {
	
	/**
	 * Per-row values copied from the cursor in bindView and read back from the view's -111 tag by
	 * the click listener and the page listener, so neither has to reposition the shared cursor.
	 */
	private static class RowTag {
		protected String symbol;
		protected int color;
		int position;
		boolean hasLocation;
		String hasYelp;
		boolean isNotHere;
		public int id;
		public int dayPeriod;
		/**
		 * original index in cursor
		 */
		int index;
		/**
		 * subject id
		 */
		public int subject;
		public double latitude;
		public double longitude;

		@Override
		public String toString() {
			return "position: " + position + " id " + id + " dayPeriod : " + dayPeriod;
		}

		private RowTag() {
		}
	}

	/**
	 * Pager adapter over the itinerary cursor. getIdAt, findPositionById and bindView move the
	 * adapter's cursor to other rows, so they bracket those moves with savePosition and
	 * restorePosition.
	 */
	protected final class TripRowAdapter extends CursorPagerAdapter {

		/**
		 * Holds a single saved position, so save/restore pairs must not nest: a second save
		 * overwrites the first.
		 */
		private int savedCursorPos;
		int idColumn;
		int pictureColumn;
		int subjectIdColumn;
		int periodColumn;
		int nameColumn;
		int latColumn;
		int lngColumn;
		int categoryColumn;
		int ratingColumn;
		int symbolColumn;
		int colorColumn;
		int yelpColumn;
		int subjectColumn;

		public TripRowAdapter(Cursor cursor) {
			super(cursor);
			initColumns(cursor);
		}
		
		@Override
		public final void initColumns(Cursor cursor) {
			// A null cursor, or a finishing activity, leaves the indexes at their previous values
			// (0 before the first call). A column absent from the cursor gets -1 from
			// getColumnIndex.
			if (null != cursor && !isFinishing()) {
				idColumn = cursor.getColumnIndex("_id");
				ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
				nameColumn = cursor.getColumnIndex("ZA_ZNAME");
				pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
				categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
				periodColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
				subjectIdColumn = cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP");
				subjectColumn = cursor.getColumnIndex("ZA_ZSUBJECT");
				latColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
				lngColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
				symbolColumn = cursor.getColumnIndex("ZSYMBOL");
				colorColumn = cursor.getColumnIndex("ZA_MAINCOLOR");
				yelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
			}
		}

		@Override
		public final View newView(Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.trip_activity_map_row, parent, false);
			// rowWidth is set in initServices to the screen width minus an eighth, so each row is
			// narrower than the screen.
			view.getLayoutParams().width = rowWidth;
			final RowHolder holder = new RowHolder(view);
			holder.thumbView.setVisibility(View.VISIBLE);
			final View pictureCanBeGone = view.findViewById(R.id.pictureCanBeGoneLL);
			// The picture container is made visible whether the image loads or fails.
			holder.thumbView.setImageCallBack(new ImageCallBack() {
				
				@Override
				public void onSuccess() {
					pictureCanBeGone.setVisibility(View.VISIBLE);
				}
				
				@Override
				public boolean onFailure() {
					pictureCanBeGone.setVisibility(View.VISIBLE);
					return true;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// holder.id is read at click time, so it reflects the latest bind of this
					// recycled view.
					final int rowId = holder.id;
					if (rowId >= 0) {
						// Position 1 is the first row of the day; for any later row the id of the
						// row before it is kept as selectedPoiId, which onDirectionRequested uses
						// as the route end. Read here because getIdAt moves the shared cursor.
						firstDay = (1 == holder.position);
						if (!firstDay) {
							selectedPoiId = getIdAt(holder.position - 1);
						}
						// The DAO and preference writes run off the UI thread. The dialog is shown
						// in onPostExecute only if the activity is not finishing.
						new AsyncTask<Void, Void, Void>() {
	
							@Override
							protected Void doInBackground(Void... params) {
								return saveSelection();
							}
	
							@Override
							protected void onPostExecute(Void result) {
								
								super.onPostExecute(result);
								if (!isFinishing()) {
									PoiActionDialog.showWithDelete(getSupportFragmentManager(),
											holder.subject, rowId, holder.hasYelp, holder.index, holder.isNotHere);
								}
							}
	
							// Any exception is logged and swallowed, so the dialog still opens
							// even if the selection was not stored.
							private Void saveSelection() {
								try {
									Trip trip = Trip.getCurrentTemplate(TripDao.getInstance(getApplicationContext()));
									// getDayOrDefault falls back to day 1 when tripState is null.
									trip.currentDayNumber = getDayOrDefault();
									trip.currentPeriod = holder.dayPeriod;
									Trip.updateDayAndPeriod(trip.currentDayNumber, trip.currentPeriod, trip.rowId, trip.shareId, TripDao.getInstance(getApplicationContext()));
									prefs.putInt(getPoiIdKey(), rowId);
									prefs.putInt(getZoomKey(), mapFragment.getCurrentZoomLevel());
									
									prefs.putInt(getSubjectKey(), holder.subject);
									prefs.putInt(getCurrentPositionKey(), holder.index);
									// onPositive later reads tripState.currentPeriod to decide
									// between deleting one visit and deleting all accommodation
									// visits, so this must be set before the dialog's delete
									// button is used.
									tripState.currentPeriod = holder.dayPeriod;
								} catch (Exception e) {
									AppUtils.logThrowable(e, false);
								}
								return null;
							}
						}.execute();
					}
				}
			});
			// The keyed tag carries the holder. The plain tag carries the cursor position that
			// pageChangeListener matches with findViewWithTag(gallery.getCurrentItem()).
			view.setTag(-111, holder);
			view.setTag(cursor.getPosition());
			return view;
		}

		@Override
		public final void bindView(View view, Cursor cursor) {
			final RowHolder holder = (RowHolder) view.getTag(-111);
			final Context appContext = getApplicationContext();
			int id;
			id = cursor.getInt(idColumn);
			int subject = cursor.getInt(subjectIdColumn);
			// A subject of 0 from ZSUBJECT_ZIDMTRIP falls back to ZA_ZSUBJECT, which is what
			// getInt yields for a null column in SQLite.
			if (0 == subject) {
				subject = cursor.getInt(subjectColumn);
			}
			holder.index = cursor.getPosition();
			holder.subject = subject;
			holder.symbol = cursor.getString(symbolColumn);
			holder.color = AppUtils.parseColor(cursor.getString(colorColumn));
			holder.latitude = cursor.getDouble(latColumn);
			holder.longitude = cursor.getDouble(lngColumn);
			holder.hasLocation = GeoUtils.isValidCoordinate(cursor.getDouble(latColumn), cursor.getDouble(lngColumn));
			holder.id = id;
			holder.dayPeriod = cursor.getInt(periodColumn);
			holder.positionView.setVisibility(View.VISIBLE);
			// Rows with a non-positive id keep their data fields but skip all display work. The
			// click listener still opens the dialog for id 0, since it only rejects negative ids.
			if (id <= 0) {
				return;
			}
			final int cursorPosition = cursor.getPosition();
			// The label is one-based: cursor position 0 shows "1", position 4 shows "5".
			final int row = cursorPosition + 1;
			boolean isSelectedPoi = false;
			PositionImageView thumb = holder.thumbView;

			if (null != currentItinerary && id == currentItinerary.dbId) {
				// ako se poklapa sa currentItinerary
				isSelectedPoi = true;
			}
			thumb.setBackgroundColor(AppUtils.getColorValue(appContext, R.color.shadow_light_light));
				
			thumb.defaultText = cursor.getString(symbolColumn);

			// The selected POI shows its symbol in the subject font with 4px padding. Other rows
			// show their one-based number with no padding.
			if (isSelectedPoi) {
				holder.positionView.setBackgroundColor(holder.color);
				holder.positionView.setTypeface(FontManager.getMtripSubjectsFont(appContext));
				holder.positionView.setText(thumb.defaultText);
				holder.positionView.setPadding(4, 4, 4, 4);
			} else {
				holder.positionView.setPadding(0, 0, 0, 0);
				holder.positionView.setBackgroundColor(holder.color);
				holder.positionView.setTypeface(FontManager.getBodyFont(R.style.Subhead, appContext));
				holder.positionView.setText(String.format("%d", row));
			}

			// OutOfMemoryError is caught so an oversized picture leaves the row without an image
			// instead of ending the app.
			final String pictureFilename = cursor.getString(pictureColumn);
			try {
				// visible again in case the recycled row was hidden
				thumb.setVisibility(View.VISIBLE);
				thumb.setScaleType(ImageView.ScaleType.FIT_XY);
				getApplicationContext();
				ImageLoader.loadStored(pictureFilename, thumb, false);
			} catch (OutOfMemoryError e) {
				AppUtils.logThrowable(e, false);
			}
			holder.titleView.setText(cursor.getString(nameColumn));
			
			// hasYelp and isNotHere are kept on the row's holder, so the dialog opened by a click
			// gets the values of the row clicked.
			holder.hasYelp = cursor.getString(yelpColumn);
			holder.ratingView.setVisibility(View.VISIBLE);
			holder.ratingView.setRating(cursor.getFloat(ratingColumn));

			holder.addressView.setText(cursor.getString(categoryColumn));
			holder.walkView.setVisibility(View.INVISIBLE);
			holder.position = row;
			holder.timeView.setText("");
			// The first row's time label is derived from currentItinerary rather than a previous
			// row, and only when the row is not that itinerary itself. A blank time string hides
			// the walk icon.
			if (1 == row) {
				if (!isSelectedPoi && (null != currentItinerary)) {
					if (holder.hasLocation && currentItinerary.i()) {
						final String val = AppUtils.getTimeString((int) GeoUtils.scaleForZoom(currentItinerary
								.c(cursor.getDouble(latColumn), cursor.getDouble(lngColumn))), appContext, true);
						if (!CommonUtils.isBlank(val)) {
							holder.walkView.setVisibility(View.VISIBLE);
						} else {
							holder.walkView.setVisibility(View.INVISIBLE);
						}
						holder.timeView.setText(val);
					}
				}
			} else {
				// For later rows the previous row's coordinates are read by moving the shared
				// cursor back one row and then restoring it. For example, binding cursor position
				// 3 reads position 2. A previous row with a negative id leaves point null, which
				// then fails isValidPoint and skips the time.
				org.mapsforge.core.model.GeoPoint point = null;
				if (cursorPosition > 0 && getCount() > 1) {
					Cursor prevCursor = getCursor();
					savePosition();
					AppUtils.noOpG();
					prevCursor.moveToPosition(cursorPosition - 1);
					if (prevCursor.getInt(idColumn) >= 0) {
						point = new org.mapsforge.core.model.GeoPoint(prevCursor.getDouble(latColumn), prevCursor.getDouble(lngColumn));
					}
					// restore cached cursor in case of row recycling
					restorePosition();
				}
				if (holder.hasLocation && GeoUtils.isValidPoint(point)) {
					final String val = AppUtils.getTimeString((int) GeoUtils.scaleForZoom(point.c(cursor.getDouble(latColumn),
							cursor.getDouble(lngColumn))), appContext, true);
					if (!CommonUtils.isBlank(val)) {
						holder.walkView.setVisibility(View.VISIBLE);
					} else {
						holder.walkView.setVisibility(View.INVISIBLE);
					}
					holder.timeView.setText(val);
				}
			}
			// The selected POI is never marked as not here. Other rows are checked against
			// trackingMode, the user share id read in initServices.
			if (isSelectedPoi) {
				holder.isNotHere = false;
			} else {
				holder.isNotHere = Visit.isVisitOwnedBy(trackingMode, cursor);
			}
		}
		
		/**
		 * Returns the row id at the given one-based position, or -1.
		 */
		public final int getIdAt(int position) {
			// The position is one-based. Position 0, or any position past the end (where
			// moveToPosition returns false), yields -1. For example, getIdAt(3) reads cursor row
			// 2.
			if (position == 0) {
				return -1;
			} else {
				int id = -1;
				int pos = position - 1;
				Cursor cursor = getCursor();
				savePosition();
				AppUtils.noOpG();
				cursor.moveToPosition(-1);
				if (cursor.moveToPosition(pos)) {
					final int idIndex = cursor.getColumnIndex("_id");
					id = cursor.getInt(idIndex);
				}
				restorePosition();
				return id;
			}
		}
		/**
		 * Save the current position of the cursor.
		 */
		private void savePosition() {
			final Cursor cursor = getCursor();
			if (null != cursor) {
				savedCursorPos = cursor.getPosition();
			}
		}

		/**
		 * Restore the cursor to its previous position.
		 */
		private void restorePosition() {
			// The cursor is moved back only when the saved position lies in [0, count). A saved -1
			// or an out-of-range value leaves the cursor wherever the intermediate move put it.
			if ((savedCursorPos >= 0) && (savedCursorPos < getCount())) {
				final Cursor cursor = getCursor();
				AppUtils.noOpG();
				if (null == cursor) {
					return;
				}
				cursor.moveToPosition(savedCursorPos);
			}
		}
		
		/**
		 * Linear scan over all rows. Returns the zero-based cursor position of the first row whose
		 * _id equals poiId. A non-positive id, a null cursor or no match returns -1.
		 */
		public final int findPositionById(int poiId) {
			if (poiId > 0) {
				Cursor cursor = getCursor();
				if (cursor == null) {
					return -1;
				}
				savePosition();
				AppUtils.noOpG();
				cursor.moveToPosition(-1);
				int count = getCount();
				int id;
				for (int i = 0; i < count; i ++) {
					AppUtils.noOpG();
					cursor.moveToPosition(i);
					id = cursor.getInt(idColumn);
					if (id == poiId) {
						return cursor.getPosition();
					}
				}
				restorePosition();
			}
			return -1;
		}
	}
	
	/**
	 * Extends RowTag so the page listener can cast the view tag to RowTag and read the row's
	 * coordinates.
	 */
	static final class RowHolder extends RowTag {
		public TextView titleView;
		public TextView timeView;
		public RatingTextView ratingView;
		public TextView addressView;
		public PositionImageView thumbView;
		public TextView positionView;
		public View walkView;
		public RowHolder(View row) {
			timeView = (TextView) row.findViewById(R.id.poiTimeTV);
			titleView = (TextView) row.findViewById(R.id.poiTitleTV);
			ratingView = (RatingTextView) row.findViewById(R.id.poiRatingBarRB);
			addressView = (TextView) row.findViewById(R.id.poiAdressTV);
			thumbView = (PositionImageView) row.findViewById(R.id.pictureThumbPIV);
			positionView = (TextView) row.findViewById(R.id.positionTV);
			walkView = row.findViewById(R.id.walkIV);
		}

		@Override
		public String toString() {
			return null != titleView ? titleView.getText().toString() : super.toString();
		}
	}

	protected BannerGallery gallery;

	private LayoutInflater inflater;

	protected Trip tripState;

	private String[] projection = {"_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER",
			"ZVISIT_ZPERIODTYPE", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP",
			"ZCITYAREA_ZNAME", "ZA_ZSUBJECT"};

	/**
	 * Set on each row click and read by onDirectionRequested to choose its two direction flags.
	 */
	private boolean firstDay;

	private DatePickerFragment dateFragment;

	/**
	 * Loaded from the POI id preference in initServices and reset to -1 whenever a new adapter is
	 * installed.
	 */
	protected int selectedIndex;
	private int rowWidth;
	protected boolean initialized;

	protected Poi currentItinerary;
	protected boolean ready;

	private int trackingMode;
	/**
	 * Read from the zoom preference with -1 when absent. The key is removed right after reading.
	 */
	protected int savedPosition;
	
	/**
	 * Suppresses centering the map on the next page selection.
	 */
	protected boolean skipScroll = false;

	/**
	 * Starts true so the first onPageSelected is ignored. reloadItinerary sets it again.
	 * showCursor and refreshCursor clear it around setSelection(0).
	 */
	boolean suppressPageChange = true;

	/**
	 * Id of the row before the last clicked one, used as the route end. Stays -1 until a non-first
	 * row is clicked.
	 */
	int selectedPoiId = -1;

	/**
	 * Copied from tripState on the loader's background thread.
	 */
	int currentDay = 0;
	
	/**
	 * Base height is the row minimum plus the margin plus 60px of padding, raised to the gallery's
	 * measured height when the gallery exists. For example, 100 + 16 + 60 = 176, but a gallery
	 * measured at 200 gives 200.
	 */
	public final int getRowMinHeight() {
		Resources res = getResources();
		int min = (int) res.getDimension(R.dimen.trip_activity_row_min_height);
		int left = (int) res.getDimension(R.dimen.md_default_margin);
		int paddinTop = 30, paddingBottom = 30, height = min + left + paddinTop + paddingBottom;
		if (null != gallery) {
			height = Math.max(height, gallery.getMeasuredHeight());
		}
		return height;
	}

	@Override
	public final void onMoreInfoRequested(int poiId, int orderType, int adapterPosition) {
		PoiDialogFragment.showPoi(getSupportFragmentManager(), 21000, poiId, orderType, true, adapterPosition);
	}

	@Override
	public final void onVisitedToggled(final int orderType) {
		// Toggles the visited flag off the UI thread. The dialog appears only when the POI became
		// visited. Un-marking, or any exception, yields false and shows nothing.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return toggleVisited();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					VisitedPoiDialog.showVisitedDialog(getSupportFragmentManager(), orderType);
				}
			}

			private Boolean toggleVisited() {
				try {
					final TripDao dao = TripDao.getInstance(getApplicationContext());
					final boolean visited = dao.isPoiVisited(orderType);
					if (!visited) {
						dao.savePoiVisit(true, orderType, tripState.rowId);
						return true;
					} else {
						dao.savePoiVisit(false, orderType, tripState.rowId);
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return false;
			}
		}.execute();
	}
	
	protected void showNotice() {
		AppNavigator.openTrip(this, true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader ignores its id, so loaders 0, 3 and 4 all run this same query. The trip
		// template is loaded lazily on the background thread, and no template yields a null
		// cursor, which hides the gallery.
		return new CursorLoaderBase(this) {

			@Override
			public final Cursor loadInBackground() {
				if (null == tripState) {
					tripState = Trip.getCurrentTemplate(TripDao.getInstance(getApplicationContext()));
				}
				if (null == tripState) {
					return null;
				}
				currentDay = tripState.currentDayNumber;
				Cursor cursor = new ModelCursorFactory().query(null, 
						-1,
						null, 
						null, 
						null, 
						TripDao.getInstance(getApplicationContext()),
						0,
						null, 
						tripState.currentDayNumber, 
						null, 
						-1, 
						null, 
						null, 
						tripState.rowId, 
						false);
				
				return AppUtils.rewindCursor(cursor);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object content) {
		Cursor cursor = (Cursor) content;
		dispatchLoadResult(loader, cursor);
	}

	/**
	 * Loader ids other than 0, 3 and 4 are ignored. Loader 3 restarts loader 4 before rebuilding
	 * the pager, so the map receives its own cursor for the same day.
	 */
	public void dispatchLoadResult(Loader<Cursor> loader, Cursor cursor) {
		if (isFinishing()) {
			return;
		}
		if (loader.getId() == 0) {
			showCursor(cursor);
		}
		if (loader.getId() == 3) {
			getSupportLoaderManager().restartLoader(4, null,  BaseTripMapActivity.this);
			refreshCursor(cursor);
		}
		if (loader.getId() == 4) {
			mapFragment.onCursorLoaded(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (isFinishing()) {
			return;
		}
		if (loader.getId() == 0) {
			gallery.setAdapter(null);
		}
	}

	@Override
	public final void onDateScrolled(final int position) {
		if (null == mapFragment) {
			return;
		}
		reloadItinerary();
	}

	@Override
	public final void onDateSettled(final int position) {
		if (null == mapFragment) {
			return;
		}
		reloadItinerary();
	}

	@Override
	public final void onDateChosen(final int position) {
		if (null == mapFragment) {
			return;
		}
		reloadItinerary();
	}
	
	/**
	 * Sets suppressPageChange so a page selection during the reload is ignored. It then stores the
	 * date strip's displayed position as the current day before restarting loader 3, so the query
	 * reads the new day. dateFragment must already be set by initMap.
	 */
	private void reloadItinerary() {
		suppressPageChange = true;
		if (null != tripState) {
			tripState.currentDayNumber = dateFragment.getDisplayPosition();
			Trip.updateDayNumber(TripDao.getInstance(getApplicationContext()), tripState.currentDayNumber, tripState.rowId, tripState.shareId);
		}
		final Bundle args = new Bundle();
		args.putBoolean("facebook-session", true);
		getSupportLoaderManager().restartLoader(3, args, BaseTripMapActivity.this);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Finds the current page's view by its plain tag. A missing view, or invalid coordinates,
		// leave the map and preferences untouched.
		@Override
		public void onPageSelected(int position) {
			if (isFinishing()) {
				return;
			}
			if (suppressPageChange) {
				suppressPageChange = false;
				return;
			}
			View view = gallery.findViewWithTag(gallery.getCurrentItem());
			if (null == view) {
				return;
			}
			final RowTag holder = (RowTag) view.getTag(-111);
			if (null != holder) {
				double latitude = holder.latitude;
				double longitude = holder.longitude;
				if (GeoUtils.isValidCoordinate(latitude, longitude)) {
					final Location location = new Location("");
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					// The marker is labelled with the row's one-based position as text.
					mapFragment.onLocationResult(location, "" + holder.position, 
							holder.subject, holder.color, 
							holder.symbol, 
							true, 
							holder.id, 
							false);
					// Centering is skipped once when skipScroll is set, and the flag is reset
					// after every handled selection with valid coordinates.
					if (!suppressPageChange && !skipScroll) {
						mapFragment.centerOn(location);
					}
					skipScroll = false;
					prefs.putInt(getPoiIdKey(),  holder.id);
					suppressPageChange = false;
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public final void onPositive(final int message, final String data, final Object objectData) {
		// data carries the poi id as text; an accommodation period deletes all accommodation
		// visits of the trip rather than this single visit.
		if (message == R.string.Do_you_want_to_delete_this_visit_from_your_trip__ && !CommonUtils.isBlank(data)) {
			// Non-numeric data throws NumberFormatException here, since it is not caught.
			final int poiId = Integer.valueOf(data);
			if (poiId > 0) {
				boolean success = false;
				// Day and period come from tripState, as written by the row click's saveSelection.
				int period = tripState.currentPeriod;
				int day = tripState.currentDayNumber;
				final TripDao dao = TripDao.getInstance(getApplicationContext());
				if (PeriodTypeQueries.isAccommodation(dao, period)) {
					success = Visit.deleteAccommodationVisits(tripState.rowId, dao);
					if (success) {
						// currentItinerary is replaced by the empty POI, which may be null. In
						// that case the old object's dbId is set to -8 first.
						Poi p = Poi.createEmpty(dao);
						if (null == p) {
							if (null != currentItinerary) {
								currentItinerary.dbId = -8;
							}
						}
						currentItinerary = p;
					}
				} else {
					success =  Visit.removeVisit(poiId, day, 
							period, true, true, tripState.rowId, true, this, dao);
				}
				// On success a toast is shown and loader 3 is restarted, which rebuilds both the
				// pager and the map markers.
				if (success) {
					TravelGuideUtils.showNoticeToastResource(this, R.string.Removed_from_your_itinerary);
					final Bundle args = new Bundle();
					args.putBoolean("facebook-session", true);
					getSupportLoaderManager().restartLoader(3, args, BaseTripMapActivity.this);
				}
			}
		} else {
			super.onPositive (message, data, objectData);
		}
	}

	protected final int getDayOrDefault() {
		return (null == tripState) ? 1 : tripState.currentDayNumber;
	}

	@Override
	public final void onRateRequested(final int poiId) {
		ReviewWriteDialog.show(getSupportFragmentManager(), poiId, false);
	}

	@Override
	public final void onDirectionRequested(int poiId) {
		getApplicationContext();
		final int startPoiId = poiId;
		int endPoiId = selectedPoiId;
		final int subjectId = Poi.getSubjectIdForPoi(endPoiId, TripDao.getInstance(getApplicationContext()));
		AppNavigator.openDirections(startPoiId,
				endPoiId,
				subjectId,
				this,
				firstDay,
				!firstDay,
				ContextType.TRIP,
				getSupportFragmentManager());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only RESULT_OK results are handled. Codes 30 and 43 return right after onGpsFixed and
		// skip the superclass. All other codes reach super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 30:
			case 43: {
				onGpsFixed();
				return;
			}
			case 645:
			case 923: {
				MapPoiHelper.startRouteFromIntent (intent, AppPreferences.getEndPoiId(getApplicationContext()), this);
				break;
			}
			case 249: {
				if (null != intent && intent.getBooleanExtra("IS_NEW_ENTRY", false)) {
					TravelGuideUtils.showNoticeToastResource(this, R.string.Added_to_your_Journal);
				}
				break;
			}
			default:
				break;
			}

		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs.putBoolean("IS_MAP_MODE", true);
		// The selected POI id and zoom are read once and then removed, so they apply only to this
		// launch.
		selectedIndex = prefs.getIntOrZero(getPoiIdKey());
		savedPosition = prefs.getIntPref(getZoomKey(), -1);
		prefs.removeKeys(getPoiIdKey(), getZoomKey());
		Context app = getApplicationContext();
		final AppState state = AppState.getState(app);
		final int width = prefs.screenWidth;
		ready = state.featureE;
		// list item width
		rowWidth = width - width / 8;
		initialized = true;
		
		trackingMode = AppPreferences.getUserIdShare(app);
		TrackingHelper.sendScreenView("Itinerary/Map", true, false, getApplicationContext());
	}

	@Override
	protected void initMap() {
		// dateFragment and gallery must come from the layout before any date callback or load
		// result arrives, since reloadItinerary, showCursor and refreshCursor use them without
		// null checks.
		dateFragment = (DatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);
		gallery = (BannerGallery) findViewById(R.id.horzListView1);

		gallery.setPageChangeListener(pageChangeListener);
		findViewById(R.id.listBtn).setOnClickListener(new TripMapClickListener(this));

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the three loader ids this activity starts.
		getSupportLoaderManager().destroyLoader(0);
		getSupportLoaderManager().destroyLoader(3);
		getSupportLoaderManager().destroyLoader(4);
		inflater = null;
		
		if (null != gallery) {
			gallery.setAdapter(null);
			gallery = null;
		}
		currentItinerary = null;
		CommonUtils.clearArray(projection);
		projection = null;
		tripState = null;
	}

	@Override
	public void onGpsFixed() {
		final Bundle args = new Bundle();
		args.putBoolean("facebook-session", false);
		getSupportLoaderManager().restartLoader(0, args, BaseTripMapActivity.this);
	}

	public final void onGpsFixedNoop() {}
	
	/**
	 * The gallery is hidden when the cursor is null or the adapter reports no rows. refreshCursor
	 * checks the cursor's own count instead.
	 */
	public final void showCursor(Cursor cursor) {

		gallery.setAdapter(new TripRowAdapter(cursor));
		suppressPageChange = false;
		gallery.setSelection(0);
		selectedIndex = -1;
		gallery.setVisibility(View.VISIBLE);
		if (null == cursor || gallery.getCount() <= 0) {
			gallery.setVisibility(View.GONE);
		}
	}
	
	public final void refreshCursor(Cursor cursor) {
		suppressPageChange = false;
		gallery.setAdapter(new TripRowAdapter(cursor));
		gallery.setSelection(0);
		selectedIndex = -1;
		gallery.setVisibility(View.VISIBLE);
		if (null == cursor || cursor.getCount() <= 0) {
			gallery.setVisibility(View.GONE);
		}
	}
	
	/**
	 * These keys return null for this activity.
	 */
	@Override
	public String getStartDateKey() {
		return null;
	}
	
	@Override
	public String getEndDateKey() {
		return null;
	}

	@Override
	public String getOptionKey() {
		return null;
	}

	@Override
	public String getCategoryKey() {
		return null;
	}
	
	@Override
	public boolean handleKey(int type) {
		return true;
	}
	
	@Override
	public String getSubjectKey() {
		// Keys combine the activity class name and the app name, so each app keeps its own values.
		String classname = getActivityClass().getName();
		AppSettings.getInstance (getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + classname + "_" + AppSettings.getAppName();
	}

	@Override
	public Class getActivityClass() {
		return TripActivity.class;
	}

	@Override
	public String getMunicipalityKey() {
		return null;
	}

	@Override
	public String getMessKey() {
		String classname = getActivityClass().getName();
		AppSettings.getInstance (getApplicationContext());
		return "mess_" + classname + "_" + AppSettings.getAppName();
	}

	@Override
	public void onBackAction() {
		try {
			// Clears the five selection-related keys before leaving. Any exception, including a
			// null tripState, falls back to startGuideActivity.
			prefs.removeKeys(getPoiIdKey(), getZoomKey(), getSubjectKey(), getCurrentSelectionKey(), getCurrentPositionKey());
			if (tripState.hasVisit) {
				AppNavigator.openSuggestedItinerary(this);
			} else {
				AppNavigator.openSuggestedItinerary(this);
			}
		} catch (Exception e) {
			AppNavigator.startGuideActivity(this);
		}
	
	}

	@Override
	public String getCurrentSelectionKey() {
		String classname = getActivityClass().getName();
		AppSettings.getInstance (getApplicationContext());
		return "current_selection_" + classname + "_" + AppSettings.getAppName();
	}

	@Override
	public String getPoiIdKey() {
		// Uses TripActivity directly and no app name, so this key stays the same even when
		// getActivityClass is overridden.
		String classname = TripActivity.class.getName();
		return "id_poi_key_of_br_" + classname;
	}

	@Override
	public String getCurrentPositionKey() {
		String classname = getActivityClass().getName();
		AppSettings.getInstance (getApplicationContext());
		return "CURRENT_POSITION_POI_" + classname + "_" + AppSettings.getAppName();
	}

	/**
	 * Unlike most keys here, it omits the app name.
	 */
	public final String getZoomKey() {
		String classname = getActivityClass().getName();
		return "id_poi_zoom_key_of_br_" + classname;
	}
}
