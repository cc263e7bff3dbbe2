/*
 * Builds the list of one trip day's visits and binds each row to a matching view holder.
 * buildCursors reads the day's visits through Visit.queryDayVisits and turns each row into a
 * 42-value row of PoiQueryColumns.poiColumns. It adds period header rows and a placeholder asking
 * for an accommodation, and returns them with a one-row flag cursor. TravelCursorAdapter picks a
 * view type per row from its type, period, share id and picture list, then binds free-text,
 * activity, place or header holders. Accommodation rows go through isRowVisible, which wraps the
 * view in an AccommodationViewHolder. Row clicks save the chosen day and period on the Trip in a
 * background task before opening a dialog or detail screen.
 */
package com.velbevik.view.fragment.trip;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.GuideLauncher;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.GroupInfo;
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
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.poi.detail.PoiDetailFragment3;
import com.velbevik.view.fragment.trip.TripViewHolders.DayViewHolder;
import com.velbevik.view.fragment.trip.userreview.ReviewRatingDialog;
import com.velbevik.view.trip.dialog.PlacesDialog;
import com.velbevik.view.trip.dialog.PoiActionDialog;
import com.velbevik.view.web.WebHtmlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment listing the visits planned for a day of the current trip.
 */
public final class TravelListFragment extends BaseTripFragment {
	/**
	 * Set in onCreate from AppPreferences and read by Visit.isVisitOwnedBy in edit mode. A row
	 * whose visit is owned by this user shows the delete button; any other row is disabled and
	 * shaded.
	 */
	private int                  currentUserId;

	/**
	 * Binds one accommodation row. Unlike the adapter's holders, it looks up every column index
	 * itself on each bindRow call, so it does not depend on the adapter's bindColumnIndexes.
	 * isRowVisible creates a fresh instance for each row it checks.
	 */
	final class AccommodationViewHolder extends DayViewHolder {
		/**
		 * Column indexes come from Cursor.getColumnIndex, which gives -1 for a name missing from
		 * the cursor. On a MatrixCursor, reading at -1 throws, and isRowVisible turns that into a
		 * false result.
		 */
		int                              typeColumn;
		int                              descriptionColumn;
		int                              durationColumn;
		int                              categorySymbolColumn;
		int                              shareIdColumn;
		int                              commentsColumn;
		int                              tagsColumn;
		int                              reservationColumn;
		int                              roomTypeColumn;
		int                              travelTypeColumn;
		int                              skuColumn;
		protected int                    idColumn;
		protected int                    poiIdColumn;
		protected int                    nameColumn;
		protected int                    subjectIdColumn;
		protected int                    symbolColumn;
		protected int                    pictureColumn;
		protected int                    pictureIdColumn;
		protected int                    categoryNameColumn;
		protected int                    periodTypeColumn;
		protected int                    dayNumberColumn;
		protected int                    orderInViewColumn;
		protected int                    positionColumn;
		protected int                    separatorColumn;
		protected int                    orderInPeriodColumn;
		protected int                    cityAreaColumn;
		protected int                    municipalityColumn;
		protected int                    visitedColumn;
		protected int                    startTimeColumn;
		protected int                    startingPointColumn;
		protected int                    hasPoiColumn;
		protected int                    latitudeColumn;
		protected int                    longitudeColumn;
		protected int                    reviewableColumn;
		int                              optionalColumn;
		int                              bookingUrlColumn;
		int                              dsIdmColumn;
		/**
		 * Read only in bindRow, where it decides whether the municipality or the city area goes
		 * first in the category line. It stays false unless something sets it.
		 */
		protected boolean                isTravelMode;

		/**
		 * These two layouts are shown one at a time. The placeholder row with id -8 shows
		 * specifyAccoLayout, and every other row shows accommodationLayout.
		 */
		private final View               specifyAccoLayout;
		private final View               accommodationLayout;
		public View                      visitedView;
		public ViewGroup                 thumbContainer;
		public TextView                  timeView;
		public TextView                  titleView;
		public TextView                  categoryView;
		public TextView                  startTimeView;
		public PositionImageView         pictureThumb;
		public View                      walkIcon;
		public TextView                  commentView;
		public View                      startTimeLayout;
		public TextView                  tagView;
		private final View               rateButton;
		private final View               deleteButton;
		private final View               contentLayout;
		/**
		 * Resolved once per holder and used as the background of rows the current user does not
		 * own while in edit mode.
		 */
		private final int                shadowColor;

		public AccommodationViewHolder(final View view) {
			super(view);
			specifyAccoLayout = view.findViewById(R.id.specify_acco_layout);
			accommodationLayout = view.findViewById(R.id.accommodation_layout);
			// Hidden until bindRow meets the -8 placeholder, so a new holder starts in the normal
			// accommodation layout.
			specifyAccoLayout.setVisibility(View.GONE);
			visitedView = view.findViewById(R.id.visitedPoiTV);
			thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
			timeView = (TextView) view.findViewById(R.id.poiTimeTV);
			titleView = (TextView) view.findViewById(R.id.poiTitleTV);
			categoryView = (TextView) view.findViewById(R.id.poiCategoryTV);
			startTimeView = (TextView) view.findViewById(R.id.startTimeTV);
			pictureThumb = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
			walkIcon = view.findViewById(R.id.walkIV);
			commentView = (TextView) view.findViewById(R.id.commentTV);
			startTimeLayout = view.findViewById(R.id.startTimeLL);
			// A tap anywhere on the row goes to this holder's onClick, which sorts taps by view
			// id.
			view.setOnClickListener(this);

			commentView.setText(null);
			commentView.setVisibility(View.GONE);
			tagView = (TextView) view.findViewById(R.id.tagTV);
			rateButton = view.findViewById(R.id.rateItBtn);
			// Hidden by default; bindRow shows it only for reviewable rows outside edit mode.
			rateButton.setVisibility(View.GONE);
			rateButton.setOnClickListener(this);
			timeView.setVisibility(View.GONE);
			walkIcon.setVisibility(View.GONE);

			deleteButton = view.findViewById(R.id.deleteVisitBtn);
			deleteButton.setOnClickListener(this);
			contentLayout = view.findViewById(R.id.contentLayoutLL);
			// The color resource is read through the fragment context, so the fragment must be
			// attached when a holder is built.
			shadowColor = AppUtils.getColorValue(getContext(), R.color.shadow_light_light2);
		}

		@Override
		public String toString() {
			if (titleView != null) {
				return titleView.getText().toString();
			}
			return super.toString();
		}

		/**
		 * Always returns true when it finishes, so isRowVisible returns false only when binding
		 * throws. Field indexes are refreshed first, then the placeholder case is handled. After
		 * that come the thumbnail, category line, start time, description block and edit-mode
		 * ownership state.
		 */
		public boolean bindRow(final Cursor cursor) {
			// When the activity is gone, the index fields keep their last values, or zero on a new
			// holder, and the reads below use those.
			if (cursor != null && !isActivityGone()) {
				typeColumn = cursor.getColumnIndex("ZTYPE");
				descriptionColumn = cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML");
				durationColumn = cursor.getColumnIndex("ZVISIT_ZVISIT_DURATION");
				categorySymbolColumn = cursor.getColumnIndex("ZCATEGORY_ZSYMBOL");
				shareIdColumn = cursor.getColumnIndex("ZA_ZIDSHARE");
				commentsColumn = cursor.getColumnIndex("ZVISIT_ZCOMMENTS");
				tagsColumn = cursor.getColumnIndex("ZVISIT_ZTAGS");
				reservationColumn = cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE");
				roomTypeColumn = cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM");
				travelTypeColumn = cursor.getColumnIndex("ZVOYAGE_ZTRAVELTYPE");
				skuColumn = cursor.getColumnIndex("ZGUIDE_SKU");
				idColumn = cursor.getColumnIndex("_id");
				poiIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
				nameColumn = cursor.getColumnIndex("ZA_ZNAME");
				pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
				categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
				dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
				periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
				orderInViewColumn = cursor.getColumnIndex("ZVISIT_ORDER_IN_VIEW");
				latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
				longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
				positionColumn = cursor.getColumnIndex("ZVIS_ZPOSITION");
				orderInPeriodColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
				startingPointColumn = cursor.getColumnIndex("ZPOI_IS_STARTING_POINT");
				separatorColumn = cursor.getColumnIndex("ZPOI_IS_SEPARATOR_VIEW");
				hasPoiColumn = cursor.getColumnIndex("HAS_POI_ITEM");
				cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
				subjectIdColumn = cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP");
				symbolColumn = cursor.getColumnIndex("ZSYMBOL");
				visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
				startTimeColumn = cursor.getColumnIndex("ZVISIT_ZSTART_TIME");
				municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
				pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
				reviewableColumn = cursor.getColumnIndex("ZA_REVIEWABLE");
				optionalColumn = cursor.getColumnIndex("ZVISIT_ZISOPTIONEL");
				bookingUrlColumn = cursor.getColumnIndex("ZVISIT_ZBOOKING_URL");
				dsIdmColumn = cursor.getColumnIndex("ZDS_ZIDM");
			}
			// The id is read before any other field because the -8 placeholder built at the end of
			// buildCursors only needs the layout swap and returns early.
			id = cursor.getInt(idColumn);
			if (id == -8) {
				// placeholder row asking the user to specify the accommodation
				specifyAccoLayout.setVisibility(View.VISIBLE);
				accommodationLayout.setVisibility(View.GONE);
				return true;
			} else {
				specifyAccoLayout.setVisibility(View.GONE);
				accommodationLayout.setVisibility(View.VISIBLE);
			}
			// The rate button needs ZA_REVIEWABLE equal to 1 and edit mode off. buildCursors
			// writes 0 there unless the current GroupInfo has review activities.
			final boolean isReviewable = (cursor.getInt(reviewableColumn) == 1);
			rateButton.setVisibility((editMode || !isReviewable) ? View.GONE : View.VISIBLE);
			dayOffset = cursor.getInt(positionColumn);
			visitedView.setVisibility(cursor.getInt(visitedColumn) == 1 ? View.VISIBLE
					: View.GONE);
			// headerVisible holds the subject id from ZSUBJECT_ZIDMTRIP, and onClick passes it on
			// to onMoreInfoRequested.
			headerVisible = cursor.getInt(subjectIdColumn);
			final double latitude = cursor.getDouble(latitudeColumn);
			final double longitude = cursor.getDouble(longitudeColumn);

			// selected is true only for coordinates GeoUtils.isValidCoordinate accepts.
			selected = GeoUtils.isValidCoordinate(latitude, longitude);

			dayNumber = cursor.getInt(dayNumberColumn);
			dayPeriod = cursor.getInt(periodTypeColumn);
			thumbContainer.setVisibility(View.VISIBLE);
			pictureThumb.clipToRound = false;

			// A starting point is marked by ZPOI_IS_STARTING_POINT equal to 1. It gets the
			// fallback symbol below and shows no comment or tag text.
			expanded = cursor.getInt(startingPointColumn) == 1;
			final int position = cursor.getInt(orderInViewColumn);
			pictureThumb.defaultText = cursor.getString(symbolColumn);
			final Context context = getContext();
			pictureThumb.setTypeface(FontManager.getMtripSubjectsFont(context));
			// The row's own symbol is used with the subjects font. A starting point or a blank
			// symbol switches to the fixed "J" text with the other font.
			if (expanded || CommonUtils.isBlank(pictureThumb.defaultText)) {
				pictureThumb.defaultText = "J";
				pictureThumb.setTypeface(FontManager.getMtripFont(context));
			}
			final String pictureUrl = cursor.getString(pictureColumn);
			final int pictureId = cursor.getInt(pictureIdColumn);

			ImageLoader.load(pictureThumb, pictureUrl, pictureId);

			titleView.setText(cursor.getString(nameColumn));

			String selectedCategory = "";
			// The category name appears only for rows whose ZTYPE is not "accommodation" and whose
			// share id is positive. A row typed "accommodation" keeps an empty category, and only
			// a place name can follow.
			if (!"accommodation".equalsIgnoreCase(cursor.getString(typeColumn)) && cursor.getInt(shareIdColumn) > 0) {
				selectedCategory = CommonUtils.orEmpty(cursor.getString(categoryNameColumn));
			}
			// Only one place name is appended, uppercased and joined to the category with " • ".
			// In travel mode the municipality wins and the city area is used only when the
			// municipality is blank; otherwise it is the reverse. Example: category "Museum",
			// municipality blank, city "centro" gives "Museum • CENTRO".
			if (isTravelMode) {
				final String selectedMunicipality = CommonUtils
						.orEmpty(cursor.getString(municipalityColumn));
				if (CommonUtils.isBlank(selectedMunicipality)) {
					final String city = CommonUtils.orEmpty(cursor.getString(cityAreaColumn));
					if (!CommonUtils.isBlank(city)) {
						if (!(CommonUtils.isBlank(selectedCategory))) {
							selectedCategory += " • ";
						}
						selectedCategory += city.toUpperCase();
					}
				} else {
					if (!(CommonUtils.isBlank(selectedCategory))) {
						selectedCategory += " • ";
					}
					selectedCategory += selectedMunicipality.toUpperCase();
				}
			} else {
				final String city = CommonUtils.orEmpty(cursor.getString(cityAreaColumn));
				if (CommonUtils.isBlank(city)) {
					final String selectedMunicipality = CommonUtils
							.orEmpty(cursor.getString(municipalityColumn));
					if (!CommonUtils.isBlank(selectedMunicipality)) {
						if (!(CommonUtils.isBlank(selectedCategory))) {
							selectedCategory += " • ";
						}
						selectedCategory += selectedMunicipality.toUpperCase();
					}
				} else {
					if (!(CommonUtils.isBlank(selectedCategory))) {
						selectedCategory += " • ";
					}
					selectedCategory += city.toUpperCase();
				}
			}
			// The category view is hidden when neither a category nor a place name was found, so
			// no empty line is left in the row.
			if (CommonUtils.isBlank(selectedCategory)) {
				categoryView.setVisibility(View.GONE);
			} else {
				categoryView.setVisibility(View.VISIBLE);
				categoryView.setText(selectedCategory);
			}

			final String startTime = cursor.getString(startTimeColumn);
			if (CommonUtils.isBlank(startTime)) {
				startTimeLayout.setVisibility(View.GONE);
			} else {
				startTimeLayout.setVisibility(View.VISIBLE);
				startTimeView.setText(startTime);
			}

			// Starting points clear any comment and tag left by an earlier bind of this view.
			if (expanded) {
				commentView.setText(null);
				commentView.setVisibility(View.GONE);
				tagView.setVisibility(View.GONE);
			} else {
				// The description is HTML: a colorized reservation label and code, then the room
				// type on a new line, then comments after one more line break. Example:
				// reservation "AB12", no room type, comments "late" gives "label AB12<br>late".
				// With no reservation or room type, the comments stand alone with no leading
				// break.
				String description = "";
				final String reservation = cursor.getString(reservationColumn);
				if (!CommonUtils.isBlank(reservation)) {
					// The label color is the hex string tripData, which onCreate derives from the
					// light_gray color resource.
					description = WebHtmlHelper.colorize(
							(getString(R.string.Reservation___tow_points_)),
							tripData) + " " + reservation;
				}
				final String roomType = cursor.getString(roomTypeColumn);
				if (!CommonUtils.isBlank(roomType)) {
					if (!CommonUtils.isBlank(description)) {
						description += "<br>";
					}
					description += WebHtmlHelper.colorize(
							(getString(R.string.Room_type_tow_points_)),
							tripData) + " " + roomType;
				}
				final String comments = CommonUtils.orEmpty(cursor.getString(commentsColumn));
				description = (!CommonUtils.isBlank(description) ? description + "<br>" : description) + comments;
				if (CommonUtils.isBlank(description)) {
					commentView.setText(null);
					commentView.setVisibility(View.GONE);
				} else {
					commentView.setVisibility(View.VISIBLE);
					commentView.setText(AppUtils.fromHtml(description));
				}
				// Tags are shown as plain text and hidden when blank, so a reused view never keeps
				// tags from an earlier row.
				final String tags = cursor.getString(tagsColumn);
				if (!CommonUtils.isBlank(tags)) {
					tagView.setText(tags);
					tagView.setVisibility(View.VISIBLE);
				} else {
					tagView.setVisibility(View.GONE);
				}
			}

			// position comes from ZVISIT_ORDER_IN_VIEW and is kept for later click handling.
			this.position = position;
			titleView.setEnabled(true);
			// In edit mode an owned row shows the delete button and returns here. A row owned by
			// someone else is disabled and shaded, and falls through to hide the delete button.
			if (editMode) {
				if (Visit.isVisitOwnedBy(currentUserId, cursor)) {
					deleteButton.setVisibility(View.VISIBLE);
					return true;
				}
				titleView.setEnabled(false);
				contentLayout.setBackgroundColor(shadowColor);
			}
			deleteButton.setVisibility(View.GONE);
			return true;
		}

		@Override
		public void onClick(final View v) {
			try {
				if (v.getId() == R.id.deleteVisitBtn) {
					removeVisit(id, dayPeriod, false);
					return;
				}
				if (editMode) {
					return;
				}
				if (v.getId() == R.id.rateItBtn) {
					ReviewRatingDialog.showDialog(getChildFragmentManager(), id);
					return;
				}
				if (id != -2) {
					if (id == -8) {
						getTripFragment().saveSelectedTab();
						PlacesDialog.show(getChildFragmentManager());
						return;
					}
					if (id >= 0) {
						// The trip update runs in doInBackground, off the main thread.
						// onPostExecute runs on the main thread and opens the detail only while
						// the activity is still present.
						final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(final Void... unused) {
								return loadActivity();
							}

							@Override
							protected void onPostExecute(final Void result) {
								super.onPostExecute(result);
								if (!isActivityGone()) {
									onMoreInfoRequested(id, headerVisible, dayOffset);
								}
							}

							private Void loadActivity() {
								try {
									final Trip trip = getTripFragment().getTrip();
									// The in-memory trip and its stored row both get this row's
									// day number and period. A failure is logged, and the detail
									// still opens afterwards.
									trip.currentDayNumber = dayNumber;
									trip.currentPeriod = dayPeriod;
									Trip.updateDayAndPeriod(
											trip.currentDayNumber,
											trip.currentPeriod, trip.rowId,
											trip.shareId,
											TripDao.getInstance(getContext()));
								} catch (final Exception e) {
									AppUtils.logThrowable(e, false);
								}
								return null;
							}
						};

						asyncTask.execute();
					}
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}
	}

	/**
	 * Adapter showing the visits of the selected day.
	 */
	private final class TravelCursorAdapter extends TripCursorAdapter {
		/**
		 * These indexes add to the ones the base TripCursorAdapter fills, such as positionIndex
		 * and periodTypeIndex, which the holders below also use.
		 */
		int                          commentsColumn;
		int                          reservationColumn;
		int                          roomTypeColumn;
		int                          tagsColumn;
		int                          typeColumn;
		int                          descriptionColumn;
		int                          durationColumn;
		int                          categorySymbolColumn;
		int                          shareIdColumn;
		int                          skuColumn;
		int                          travelTypeColumn;
		int                          optionalColumn;
		int                          bookingUrlColumn;
		int                          dsIdmColumn;
		int                          departureIataColumn;
		/**
		 * Read once when the adapter is built, so a later change of the feature flag only shows
		 * once a new adapter is created through createAdapter.
		 */
		private final boolean        travelMode;

		public TravelCursorAdapter(final Cursor cursor) {
			super(cursor);
			getContext();
			travelMode = AppState.isFeatureEnabled();
		}

		@Override
		public void bindColumnIndexes(final Cursor cursor) {
			super.bindColumnIndexes(cursor);
			if (cursor != null && !isActivityGone()) {
				typeColumn = cursor.getColumnIndex("ZTYPE");
				descriptionColumn = cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML");
				durationColumn = cursor.getColumnIndex("ZVISIT_ZVISIT_DURATION");
				categorySymbolColumn = cursor.getColumnIndex("ZCATEGORY_ZSYMBOL");
				shareIdColumn = cursor.getColumnIndex("ZA_ZIDSHARE");
				commentsColumn = cursor.getColumnIndex("ZVISIT_ZCOMMENTS");
				tagsColumn = cursor.getColumnIndex("ZVISIT_ZTAGS");
				reservationColumn = cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE");
				roomTypeColumn = cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM");
				travelTypeColumn = cursor.getColumnIndex("ZVOYAGE_ZTRAVELTYPE");
				skuColumn = cursor.getColumnIndex("ZGUIDE_SKU");
				optionalColumn = cursor.getColumnIndex("ZVISIT_ZISOPTIONEL");
				bookingUrlColumn = cursor.getColumnIndex("ZVISIT_ZBOOKING_URL");
				dsIdmColumn = cursor.getColumnIndex("ZDS_ZIDM");
				departureIataColumn = cursor.getColumnIndex("ZDS_ZDEPARTURE_IATA");
			}
		}

		/**
		 * Inflates the row layout matching the view type.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
				final int i) {
			// Type 4 is free text and type 1 is a place row. Types 3 and 10 share
			// ActivityViewHolder but use different layouts, with 10 taking the new activity row.
			// Type 0 is the header from the base adapter. Any other value, including -1 and 15,
			// gives null.
			if (i == 4) {
				return new FreeTextViewHolder(getInflater().inflate(R.layout.trip_travel_activity_free_txt_row,
						parent, false));
			}
			if (i == 3 || i == 10) {
				return new ActivityViewHolder(getInflater().inflate(
						i == 10 ? R.layout.trip_travel_activity_new_row
								: R.layout.trip_travel_activity_row, parent, false));
			}
			if (i == 1) {
				return new PoiViewHolder(getInflater().inflate(R.layout.trip_travel_poi_activity_row, parent, false));
			}
			if (i == 0) {
				return createHeaderViewHolder(parent);
			}
			return null;
		}

		@Override
		public int getItemViewType(final int position) {
			try {
				final Cursor cursor = (Cursor) getItem(position);
				if (cursor == null || cursor.getPosition() < 0) {
					return -1;
				}
				final String type = cursor.getString(typeColumn);
				if ("free_text".equalsIgnoreCase(type)) {
					return 4;
				}
				if ("activity".equalsIgnoreCase(type) && travelMode
						&& cursor.getInt(periodTypeIndex) == OpeningPeriod.DAY.id
						&& cursor.getPosition() == 0) {
					// ZPICTURE_CURSOR is a list of pictures joined by "||". buildCursors leaves it
					// empty for accommodation rows.
					final String pictures = cursor
							.getString(cursor.getColumnIndex("ZPICTURE_CURSOR"));
					boolean showMapCard = false;
					// Without pictures, or with a share id of zero or less, the row is checked for
					// a map card instead of a picture list.
					if (CommonUtils.isBlank(pictures) || cursor.getInt(shareIdColumn) <= 0) {
						if (cursor.getInt(periodTypeIndex) == OpeningPeriod.DAY.id) {
							showMapCard = true;
						}
					} else {
						// String.split drops trailing empty strings, so "a||b" gives two parts.
						// "||" gives none and falls to the map-card branch.
						final String[] pArr = pictures.split("\\|\\|");
						if (pArr.length > 0) {
							return 10;
						} else if (cursor.getInt(periodTypeIndex) == OpeningPeriod.DAY.id) {
							showMapCard = true;
						}
					}
					// A map-card row is type 3 when its guide sku is "ghost_city" or blank and it
					// has no departure IATA code. It is also type 3 when its travel type is blank
					// and either the app name is "ghost_city" or the sku is blank. Otherwise it
					// becomes 10. Example: sku "ghost_city" with IATA "MAD" skips the first test,
					// and a non-blank travel type then gives 10.
					if (showMapCard) {
						final String sku = cursor.getString(skuColumn);
						if (("ghost_city".equalsIgnoreCase(sku) || CommonUtils.isBlank(sku))
								&& CommonUtils.isBlank(cursor.getString(departureIataColumn))) {
							return 3;
						}
						if (CommonUtils.isBlank(cursor.getString(travelTypeColumn))) {
							AppSettings.getInstance(getContext());
							if ("ghost_city".equalsIgnoreCase(AppSettings.getAppName()) || CommonUtils.isBlank(sku)) {
								return 3;
							}
						}
					}
					return 10;
				}
				if ("activity".equalsIgnoreCase(type)) {
					return 3;
				} else if (cursor.getInt(periodTypeIndex) == OpeningPeriod.ACCOMMODATION.id) {
					return 15;
				} else if (cursor.getInt(separatorIndex) == 1) {
					return 0;
				}
				return 1;
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
			return 0;
		}

		@Override
		public void bindCursorToHolder(final RecyclerView.ViewHolder holder, final Cursor cursor,
				final int position) {
			try {
				getClass().getName();
				new EmptyHolder();
				if (cursor.isClosed()) {
					return;
				}
				final int type = getItemViewType(position);
				Integer.valueOf(type);

				// Free text prefers the visit comments and falls back to the HTML description.
				// When fromHtml gives null, the view stays hidden.
				if (type == 4) {
					final FreeTextViewHolder dayHolder = (FreeTextViewHolder) holder;
					String selectedDescription = "";
					final String comments = CommonUtils.orEmpty(cursor.getString(commentsColumn));
					if (!CommonUtils.isBlank(comments)) {
						selectedDescription += comments;
					}
					if (!CommonUtils.isBlank(selectedDescription)) {
						dayHolder.descriptionView.setVisibility(View.VISIBLE);
						dayHolder.descriptionView.setText(AppUtils.fromHtml(selectedDescription));
					} else {
						dayHolder.descriptionView.setVisibility(View.GONE);
						selectedDescription = CommonUtils.orEmpty(cursor.getString(descriptionColumn));
						if (!CommonUtils.isBlank(selectedDescription)) {
							final Spanned sp = AppUtils.fromHtml(selectedDescription);
							if (sp != null) {
								dayHolder.descriptionView.setText(sp);
								dayHolder.descriptionView.setVisibility(View.VISIBLE);
							}
						}
					}
					// Tags are set or hidden on every bind because the holder may be reused.
					final String tag = cursor.getString(tagsColumn);
					if (!CommonUtils.isBlank(tag)) {
						dayHolder.tagView.setText(tag);
						dayHolder.tagView.setVisibility(View.VISIBLE);
					} else {
						dayHolder.tagView.setVisibility(View.GONE);
					}
				} else if (type == 3 || type == 10) {
					final ActivityViewHolder dayHolder = (ActivityViewHolder) holder;
					dayHolder.bindActivity(cursor);
				} else if (type == 1) {
					((PoiViewHolder) holder).bindPoi(cursor);
				} else if (type == 0) {
					bindHeaderViewHolder(holder, position);
				}
			} catch (final Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}

		/**
		 * Holds the two text views of a free-text row; all binding happens in bindCursorToHolder.
		 */
		final class FreeTextViewHolder extends RecyclerView.ViewHolder {
			public TextView descriptionView;
			public TextView tagView;

			public FreeTextViewHolder(final View itemView) {
				super(itemView);
				descriptionView = (TextView) itemView.findViewById(R.id.descriptionTV);
				tagView = (TextView) itemView.findViewById(R.id.tagTV);
			}
		}

		/**
		 * Binds activity rows of type 3 and 10. It shows optional pictures, related places, a
		 * header image for the day's first row, and an optional booking link.
		 */
		final class ActivityViewHolder extends DayViewHolder {
			public View                  rateButton;
			public TextView              activityIconView;
			public TextView              startTimeView;
			public TextView              endTimeView;
			public TextView              poiTitleView;
			public TextView              descriptionView;
			public View                  timeSeparatorView;
			public View                  timeStartSeparatorView;
			public TextView              tagView;
			public View                  bannerTimeLayout;
			public LinearListView        pictureListView;
			public ImageViewWithCallBack userPicView;
			public View                  pictureLayout;
			public LinearListView        poiListView;
			public View                  optionalLayout;
			public View                  bookButton;
			public String                bookingUrl;

			/**
			 * Taps are taken only by the rate button, the selectionHackLL area and the book
			 * button, not by the whole row.
			 */
			public ActivityViewHolder(final View view) {
				super(view);
				rateButton = view.findViewById(R.id.rateItBtn);

				rateButton.setVisibility(View.GONE);
				rateButton.setOnClickListener(this);
				activityIconView = (TextView) view.findViewById(R.id.iconActivity);
				if (activityIconView != null) {
					activityIconView.setTypeface(FontManager.getMtripSubjectsFont(view.getContext().getApplicationContext()));
				}
				startTimeView = (TextView) view.findViewById(R.id.startTimeTV);
				endTimeView = (TextView) view.findViewById(R.id.endTimeTV);
				poiTitleView = (TextView) view.findViewById(R.id.poiTitleTV);
				descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
				poiListView = (LinearListView) view.findViewById(R.id.poiLV);
				pictureListView = (LinearListView) view.findViewById(R.id.pictureLV);
				bannerTimeLayout = view.findViewById(R.id.bannerTimeLL);
				timeSeparatorView = view.findViewById(R.id.timeSepartorTV);
				timeStartSeparatorView = view.findViewById(R.id.timeStartSepartorTV);
				tagView = (TextView) view.findViewById(R.id.tagTV);
				pictureLayout = view.findViewById(R.id.pictureLL);
				if (pictureLayout != null)
					pictureLayout.setVisibility(View.GONE);
				userPicView = (ImageViewWithCallBack) view.findViewById(R.id.userPic);
				if (userPicView != null) {
					// The header image height is the larger of 35% of the screen height and
					// AppUtils.scaleToDensity of 180. Example: a 2000 px tall screen gives 700 px
					// unless the scaled 180 is larger. The width is the full screen width.
					final int dynamicHeight = Math.max(
							(int) (AppPreferences.getScreenInfo(getContext()).screenHeight * 0.35),
							AppUtils.scaleToDensity(180, getResources()
									.getDisplayMetrics()));

					userPicView.getLayoutParams().height = dynamicHeight;
					userPicView.getLayoutParams().width = activityData.screenWidth;

					userPicView.setVisibility(View.GONE);
					// The image and its layout appear only after a successful load. A failed load
					// hides the layout again and returns false.
					userPicView.setImageCallBack(new ImageCallBack() {
						@Override
						public void onSuccess() {
							if (pictureLayout != null)
								pictureLayout.setVisibility(View.VISIBLE);
							if (userPicView != null)
								userPicView.setVisibility(View.VISIBLE);
						}

						@Override
						public boolean onFailure() {
							if (pictureLayout != null)
								pictureLayout.setVisibility(View.GONE);
							return false;
						}
					});
				}
				view.findViewById(R.id.selectionHackLL).setOnClickListener(this);
				optionalLayout = view.findViewById(R.id.is_optional_ll);
				bookButton = view.findViewById(R.id.book_optional_btn);
				bookButton.setOnClickListener(this);
			}

			/**
			 * Copies the row's identity fields into the holder first, because onClick later reads
			 * id, dayNumber, dayPeriod and position. Comments win over the HTML description, and
			 * the description view is hidden when both are blank.
			 */
			public void bindActivity(final Cursor cursor) {
				if (activityIconView != null) {
					activityIconView.setVisibility(View.GONE);
				}
				dayOffset = cursor.getInt(positionIndex);
				id = cursor.getInt(idIndex);
				headerVisible = cursor.getInt(subjectIdIndex);
				dayNumber = cursor.getInt(dayNumberIndex);
				dayPeriod = cursor.getInt(periodTypeIndex);
				final boolean isReviewable = (cursor.getInt(reviewableIndex) == 1);
				rateButton.setVisibility((editMode || !isReviewable) ? View.GONE : View.VISIBLE);
				poiTitleView.setText(cursor.getString(poiNameIndex));
				final String comments = CommonUtils.orEmpty(cursor.getString(commentsColumn));
				if (!CommonUtils.isBlank(comments)) {
					descriptionView.setText(AppUtils.fromHtml(comments));
					descriptionView.setVisibility(View.VISIBLE);
				} else {
					final String desc = CommonUtils.orEmpty(cursor.getString(descriptionColumn));
					if (!CommonUtils.isBlank(desc)) {
						descriptionView.setText(AppUtils.fromHtml(desc));
						descriptionView.setVisibility(View.VISIBLE);
					} else
						descriptionView.setVisibility(View.GONE);
				}
				final String startTime = cursor.getString(startTimeIndex);
				final String duration = cursor.getString(durationColumn);
				final String selectedCategorySymbol = cursor.getString(categorySymbolColumn);

				final boolean hasCategory = !CommonUtils.isBlank(selectedCategorySymbol);
				final boolean hasDuration = !CommonUtils.isBlank(duration);
				final boolean hasStartTime = !CommonUtils.isBlank(startTime);
				// Since && binds tighter than ||, the time banner and rate button are hidden in
				// two cases. One is a row with no category, duration or start time that is not
				// reviewable. The other is the first row of the cursor when its period is DAY.
				if (!hasCategory && !hasDuration && !hasStartTime && !isReviewable ||
						(cursor.getPosition() == 0 && cursor.getInt(periodTypeIndex) == OpeningPeriod.DAY.id)) {
					bannerTimeLayout.setVisibility(View.GONE);
					rateButton.setVisibility(View.GONE);
				} else {
					if (hasStartTime) {
						bannerTimeLayout.setVisibility(View.VISIBLE);
						startTimeView.setVisibility(View.VISIBLE);
						timeStartSeparatorView.setVisibility(View.VISIBLE);
						startTimeView.setText(startTime);
					} else {
						timeStartSeparatorView.setVisibility(View.GONE);
						startTimeView.setVisibility(View.GONE);
					}
					if (hasDuration) {
						bannerTimeLayout.setVisibility(View.VISIBLE);
						endTimeView.setText(duration);
						timeSeparatorView.setVisibility(View.VISIBLE);
						endTimeView.setVisibility(View.VISIBLE);
					} else {
						timeSeparatorView.setVisibility(View.GONE);
						endTimeView.setVisibility(View.GONE);
					}
					if (activityIconView != null && !CommonUtils.isBlank(selectedCategorySymbol)) {
						activityIconView.setVisibility(View.VISIBLE);
						activityIconView.setText(selectedCategorySymbol);
					}
				}

				// The list adapters are cleared first because holders are reused, so an old row's
				// places or pictures never carry over.
				poiListView.setAdapter(null);
				poiListView.setVisibility(View.GONE);
				// Related places need a positive share id. The "||" pieces are shown through
				// TravelRowAdapter, which binds only pieces with exactly seven "##" fields.
				final boolean hasShareId = cursor.getInt(shareIdColumn) > 0;
				if (hasShareId) {
					final String pois = cursor
							.getString(cursor.getColumnIndex("ZPOI_RELATED_CURSOR"));

					if (!CommonUtils.isBlank(pois)) {
						final String[] pArr = pois.split("\\|\\|");
						if (pArr.length > 0) {
							poiListView.setVisibility(View.VISIBLE);
							poiListView.setAdapter(new TravelRowAdapter(
									Arrays.asList(pArr)));
						}
					}
				}

				boolean showMapCard = false;
				if (pictureLayout != null)
					pictureLayout.setVisibility(View.GONE);
				pictureListView.setAdapter(null);
				pictureListView.setVisibility(View.GONE);
				final String pictures = cursor
						.getString(cursor.getColumnIndex("ZPICTURE_CURSOR"));
				// The picture list also needs a positive share id. The first row of a DAY period
				// with no pictures shows the map card instead.
				if (!CommonUtils.isBlank(pictures) && hasShareId) {
					final String[] pArr = pictures.split("\\|\\|");
					if (pArr.length > 0) {
						pictureListView.setVisibility(View.VISIBLE);
						pictureListView.setAdapter(new PictureAdapter(
								Arrays.asList(pArr)));
					} else if (cursor.getInt(periodTypeIndex) == OpeningPeriod.DAY.id && cursor.getPosition() == 0) {
						showMapCard = true;
					}
				} else if (cursor.getInt(periodTypeIndex) == OpeningPeriod.DAY.id && cursor.getPosition() == 0) {
					showMapCard = true;
				}
				// The sku is the app name unless the adapter is in travel mode or the row's travel
				// type is "organized_trip" or "organized_trip_2", in which case ZGUIDE_SKU is
				// used. For "ghost_city" the image key adds the ZDS_ZIDM value, so sku
				// "ghost_city" with 12 gives "ghost_city_12", and it loads only when a departure
				// IATA code exists.
				if (showMapCard) {
					// the first item of the day shows the guide's header image
					final Context context = getContext();
					AppSettings.getInstance(context);
					String sku = AppSettings.getAppName();
					if (travelMode || "organized_trip_2".equalsIgnoreCase(cursor.getString(travelTypeColumn)) ||
							"organized_trip".equalsIgnoreCase(cursor.getString(travelTypeColumn))) {
						sku = cursor.getString(skuColumn);
					}
					if ("ghost_city".equalsIgnoreCase(sku)) {
						final String iata = cursor.getString(departureIataColumn);
						if (!CommonUtils.isBlank(iata)) {
							if (pictureLayout != null)
								pictureLayout.setVisibility(View.VISIBLE);
							ImageLoader
									.loadFromUrl(AppPaths.getInstance(context).withHeaderImage(
											sku + "_" + cursor.getInt(dsIdmColumn)),
											iata, userPicView, AppPaths.getInstance(context).getGraphicsDir());
						}
					} else {
						if (pictureLayout != null)
							pictureLayout.setVisibility(View.VISIBLE);
						final String origin = AppPaths.getInstance(context).withHeaderImage(sku);
						ImageLoader
								.loadFromUrl(origin, GuideCatalog.resolveUrl(origin, "graphics", context),
										userPicView, AppPaths.getInstance(context).getGraphicsDir());
					}
				}
				final String tags = cursor.getString(tagsColumn);
				if (!CommonUtils.isBlank(tags)) {
					tagView.setText(tags);
					tagView.setVisibility(View.VISIBLE);
				} else {
					tagView.setVisibility(View.GONE);
				}
				// The optional block is shown outside edit mode for rows with ZVISIT_ZISOPTIONEL
				// equal to 1. The book button also needs a booking URL, which is kept for onClick.
				if (!editMode && cursor.getInt(optionalColumn) == 1) {
					optionalLayout.setVisibility(View.VISIBLE);
					bookingUrl = cursor.getString(bookingUrlColumn);
					bookButton.setVisibility(!CommonUtils.isBlank(bookingUrl) ? View.VISIBLE : View.GONE);
				} else {
					optionalLayout.setVisibility(View.GONE);
				}
				// position is set last from the order-in-view column, and onClick uses it to pick
				// the visit.
				position = cursor.getInt(orderInViewIndex);
			}

			@Override
			public void onClick(final View v) {
				if (editMode) {
					return;
				}
				if (v.getId() == R.id.book_optional_btn) {
					AppUtils.handleUrl(bookingUrl, (BaseMtripActivity) getActivity(), -1, true, true);
					return;
				}
				if (v.getId() == R.id.rateItBtn) {
					ReviewRatingDialog.showDialog(getChildFragmentManager(), id);
					return;
				}
				if (getItemViewType() == 10) {
					return;
				}
				if (id != -2 && id >= 0) {
					final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(final Void... unused) {
							return loadActivity();
						}

						@Override
						protected void onPostExecute(final Void result) {
							super.onPostExecute(result);
							if (!isActivityGone()) {
								if (!travelMode) {
									PoiActionDialog.show(getChildFragmentManager(),
											headerVisible, id, "", dayOffset);
								} else {
									// In travel mode the detail gets position - 1, built from the
									// order-in-view value, instead of dayOffset. Example: an order
									// of 3 passes 2.
									onMoreInfoRequested(id, headerVisible, position - 1);
								}
							}
						}

						private Void loadActivity() {
							try {
								final Trip trip = getTripFragment().getTrip();
								trip.currentDayNumber = dayNumber;
								trip.currentPeriod = dayPeriod;
								Trip.updateDayAndPeriod(trip.currentDayNumber,
										trip.currentPeriod, trip.rowId, trip.shareId,
										TripDao.getInstance(getContext()));
								// forceAdd and selectedId are set on the background thread before
								// onPostExecute. A row that is not a starting point at position 1
								// selects the first starting point; any other row selects the
								// visit at its own position.
								forceAdd = !expanded;
								if (!expanded && position == 1) {
									selectedId = getFirstStartingPointId();
								} else {
									selectedId = getVisitIdForPosition(position);
								}
							} catch (final Exception e) {
								AppUtils.logThrowable(e, false);
							}
							return null;
						}
					};

					asyncTask.execute();
				}
			}
		}

		/**
		 * View holder for a visited place row.
		 */
		final class PoiViewHolder extends DayViewHolder {
			/**
			 * Binds ordinary place rows of type 1. It adds a walking-time estimate and, in edit
			 * mode, the same ownership rules as accommodation rows.
			 */
			private final TextView       subjectIconView;
			public View                  visitedView;
			public ViewGroup             thumbContainer;
			public TextView              timeView;
			public TextView              titleView;
			public TextView              categoryView;
			public TextView              startTimeView;
			public PositionImageView     pictureThumb;
			public View                  walkIcon;
			public TextView              commentView;
			public View                  startTimeLayout;
			public TextView              tagView;
			public View                  optionalLayout;
			public View                  bookButton;
			public String                bookingUrl;
			private final View           deleteButton;
			private final View           contentLayout;
			private final int            shadowColor;

			public PoiViewHolder(final View view) {
				super(view);
				visitedView = view.findViewById(R.id.visitedPoiTV);
				thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
				subjectIconView = (TextView) view.findViewById(R.id.iconSubjectTV);
				timeView = (TextView) view.findViewById(R.id.poiTimeTV);
				titleView = (TextView) view.findViewById(R.id.poiTitleTV);
				categoryView = (TextView) view.findViewById(R.id.poiCategoryTV);
				startTimeView = (TextView) view.findViewById(R.id.startTimeTV);
				pictureThumb = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
				walkIcon = view.findViewById(R.id.walkIV);
				commentView = (TextView) view.findViewById(R.id.commentTV);
				startTimeLayout = view.findViewById(R.id.startTimeLL);
				view.setOnClickListener(this);

				commentView.setText(null);
				commentView.setVisibility(View.GONE);
				tagView = (TextView) view.findViewById(R.id.tagTV);
				optionalLayout = view.findViewById(R.id.is_optional_ll);
				bookButton = view.findViewById(R.id.book_optional_btn);
				bookButton.setOnClickListener(this);

				deleteButton = view.findViewById(R.id.deleteVisitBtn);
				deleteButton.setOnClickListener(this);
				contentLayout = view.findViewById(R.id.contentLayoutLL);
				shadowColor = AppUtils.getColorValue(getContext(), R.color.shadow_light_light2);
			}

			/**
			 * Binds the current row of the cursor to the views of this holder.
			 */
			public void bindPoi(final Cursor cursor) {
				// The background is reset to transparent first, so a reused holder does not keep
				// the shade from an earlier row the user did not own.
				contentLayout.setBackgroundColor(0);
				dayOffset = cursor.getInt(positionIndex);
				headerVisible = cursor.getInt(subjectIdIndex);
				selected = GeoUtils.isValidCoordinate(cursor.getDouble(latitudeIndex)
						, cursor.getDouble(longitudeIndex));

				id = cursor.getInt(idIndex);
				dayNumber = cursor.getInt(dayNumberIndex);
				dayPeriod = cursor.getInt(periodTypeIndex);
				thumbContainer.setVisibility(View.VISIBLE);
				expanded = cursor.getInt(startingPointIndex) == 1;

				final int position = cursor.getInt(orderInViewIndex);
				final String pictureUrl = cursor.getString(pictureIndex);
				final Context context = getContext();
				// A row that is not visited uses INVISIBLE, so the mark keeps its space and titles
				// stay aligned. The accommodation holder uses GONE instead.
				visitedView.setVisibility(cursor.getInt(visitedIndex) == 1 ? View.VISIBLE
						: View.INVISIBLE);

				pictureThumb.clipToRound = false;
				// Starting points get the fixed "J" symbol. Other rows use the row's own symbol
				// even when it is blank, with no fallback as in bindRow.
				if (expanded) {
					pictureThumb.defaultText = "J";
					pictureThumb.setTypeface(FontManager.getMtripFont(context));
				} else {
					pictureThumb.defaultText = cursor.getString(symbolIndex);
					pictureThumb.setTypeface(FontManager.getMtripSubjectsFont(context));
				}
				final int pictureId = cursor.getInt(pictureIdIndex);
				ImageLoader.load(pictureThumb, pictureUrl, pictureId);

				if (!editMode && cursor.getInt(optionalColumn) == 1) {
					optionalLayout.setVisibility(View.VISIBLE);
					bookingUrl = cursor.getString(bookingUrlColumn);
					bookButton.setVisibility(!CommonUtils.isBlank(bookingUrl) ? View.VISIBLE : View.GONE);
				} else {
					optionalLayout.setVisibility(View.GONE);
				}
				titleView.setText(cursor.getString(poiNameIndex));
				// Here the category name is always used, whatever the row type or share id, unlike
				// bindRow.
				String selectedCategory = CommonUtils.orEmpty(cursor.getString(categoryNameIndex));
				// Outside travel mode the city area is preferred over the municipality. The opposite order is
				// used otherwise. This follows the same joining rule as bindRow.
				if (!travelMode) {
					final String city = CommonUtils.orEmpty(cursor.getString(cityAreaNameIndex));
					if (CommonUtils.isBlank(city)) {
						final String selectedMunicipality = CommonUtils
								.orEmpty(cursor.getString(municipalityIndex));
						if (!CommonUtils.isBlank(selectedMunicipality)) {
							if (!(CommonUtils.isBlank(selectedCategory))) {
								selectedCategory += " • ";
							}
							selectedCategory += selectedMunicipality
									.toUpperCase();
						}
					} else {
						if (!(CommonUtils.isBlank(selectedCategory))) {
							selectedCategory += " • ";
						}
						selectedCategory += city.toUpperCase();
					}
				} else {
					final String selectedMunicipality = CommonUtils
							.orEmpty(cursor.getString(municipalityIndex));
					if (CommonUtils.isBlank(selectedMunicipality)) {
						final String city = CommonUtils.orEmpty(cursor.getString(cityAreaNameIndex));
						if (!CommonUtils.isBlank(city)) {
							if (!(CommonUtils.isBlank(selectedCategory))) {
								selectedCategory += " • ";
							}
							selectedCategory += city.toUpperCase();
						}
					} else {
						if (!(CommonUtils.isBlank(selectedCategory))) {
							selectedCategory += " • ";
						}
						selectedCategory += selectedMunicipality
								.toUpperCase();
					}
				}
				if (CommonUtils.isBlank(selectedCategory)) {
					categoryView.setVisibility(View.GONE);
				} else {
					categoryView.setVisibility(View.VISIBLE);
					categoryView.setText(selectedCategory);
				}

				final String startTime = cursor.getString(startTimeIndex);
				if (CommonUtils.isBlank(startTime)) {
					startTimeLayout.setVisibility(View.GONE);
				} else {
					startTimeLayout.setVisibility(View.VISIBLE);
					startTimeView.setText(startTime);
				}

				// This block builds the same reservation, room type and comments HTML as bindRow.
				if (expanded) {
					commentView.setText(null);
					commentView.setVisibility(View.GONE);
					tagView.setVisibility(View.GONE);
				} else {
					String description = "";
					final String reservation = cursor.getString(reservationColumn);
					if (!CommonUtils.isBlank(reservation)) {
						description = WebHtmlHelper.colorize(
								(getString(R.string.Reservation___tow_points_)),
								tripData) + " " + reservation;
					}
					final String roomType = cursor.getString(roomTypeColumn);
					if (!CommonUtils.isBlank(roomType)) {
						if (!CommonUtils.isBlank(description)) {
							description += "<br>";
						}
						description += WebHtmlHelper.colorize(
								(getString(R.string.Room_type_tow_points_)),
								tripData) + " " + roomType;
					}
					final String comments = CommonUtils.orEmpty(cursor
							.getString(commentsColumn));
					description = (!CommonUtils.isBlank(description) ? description + "<br>" : description) + comments;
					if (CommonUtils.isBlank(description)) {
						commentView.setText(null);
						commentView.setVisibility(View.GONE);
					} else {
						commentView.setVisibility(View.VISIBLE);
						commentView.setText(AppUtils
								.fromHtml(description));
					}
					final String tags = cursor.getString(tagsColumn);
					if (!CommonUtils.isBlank(tags)) {
						tagView.setText(tags);
						tagView.setVisibility(View.VISIBLE);
					} else {
						tagView.setVisibility(View.GONE);
					}
				}

				this.position = position;
				timeView.setVisibility(View.GONE);
				walkIcon.setVisibility(View.GONE);
				// A map point is looked up for this row's position. Walking time is shown only
				// when that point exists, this row's coordinates are valid, and both point
				// coordinates are non-zero, so points on the equator or prime meridian are
				// skipped. The value from pointA.c with this row's coordinates goes through
				// GeoUtils.scaleForZoom, is cut to an int and formatted by AppUtils.formatMinutes.
				final org.mapsforge.core.model.GeoPoint pointA = getMapPointForPosition(position);
				if (pointA != null && selected) {
					final double latitude = pointA.getLatitude();
					final double longitude = pointA.getLongitude();
					if (latitude != 0 && longitude != 0) {
						final int duration = (int) GeoUtils.scaleForZoom(pointA.c(cursor.getDouble(latitudeIndex),
								cursor.getDouble(longitudeIndex)));
						final String time = AppUtils.formatMinutes(duration, context, true);
						if (!CommonUtils.isBlank(time)) {
							// The text gets a leading " ~" to show an estimate; a blank formatted
							// time leaves the view and walk icon hidden.
							timeView.setText(String.format(" ~%s", time));
							timeView.setVisibility(View.VISIBLE);
							walkIcon.setVisibility(View.VISIBLE);
						}
					}
				}
				titleView.setEnabled(true);
				// In edit mode an owned row shows the delete button, and a row owned by someone
				// else is disabled, shaded and has no delete button.
				if (editMode) {
					if (Visit.isVisitOwnedBy(currentUserId, cursor)) {
						deleteButton.setVisibility(View.VISIBLE);
					} else {
						titleView.setEnabled(false);
						contentLayout.setBackgroundColor(shadowColor);
						deleteButton.setVisibility(View.GONE);
					}
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public String toString() {
				if (titleView != null) {
					return titleView.getText().toString();
				}
				return super.toString();
			}

			@Override
			public void onClick(final View v) {
				try {
					if (v.getId() == R.id.deleteVisitBtn) {
						removeVisit(id, dayPeriod, false);
						return;
					}
					if (editMode) {
						return;
					}
					if (v.getId() == R.id.book_optional_btn) {
						AppUtils.handleUrl(bookingUrl, (BaseMtripActivity) getActivity(), -1, true, true);
						return;
					}
					if (id != -2 && id >= 0) {
						final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(final Void... unused) {
								return loadActivity();
							}

							@Override
							protected void onPostExecute(final Void result) {
								super.onPostExecute(result);
								if (!isActivityGone()) {
									getContext();
									AppState.isFeatureEnabled();
									PoiActionDialog.show(getChildFragmentManager(),
											headerVisible, id, "", dayOffset);
								}
							}

							private Void loadActivity() {
								try {
									final Trip trip = getTripFragment().getTrip();
									trip.currentDayNumber = dayNumber;
									trip.currentPeriod = dayPeriod;
									Trip.updateDayAndPeriod(
											trip.currentDayNumber,
											trip.currentPeriod, trip.rowId,
											trip.shareId,
											TripDao.getInstance(getContext()));
									// As in ActivityViewHolder, the selection fields are set on
									// the background thread before the dialog opens.
									forceAdd = !expanded;
									if (!expanded && position == 1) {
										selectedId = getFirstStartingPointId();
									} else {
										selectedId = getVisitIdForPosition(position);
									}
								} catch (final Exception e) {
									AppUtils.logThrowable(e, false);
								}
								return null;
							}
						};

						asyncTask.execute();
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
			} // on click
		}

	} // internal class

	/**
	 * Shows related places from "##" strings. The split uses limit -1, so empty trailing fields
	 * still count toward the seven that are needed. Field 0 is the database id, 1 the default
	 * thumbnail text, 2 the title, 4 the order, 5 the picture id and 6 the image URL. A string
	 * with any other count leaves a reused view showing its earlier content.
	 */
	final class TravelRowAdapter extends ArrayAdapter<String> {

		private TravelRowAdapter(final List<String> objects) {
			super(TravelListFragment.this.getContext(), R.layout.trip_activity_fragment_travel_row,
					objects);
		}

		/**
		 * Builds the row of a related place.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final RelatedPoiHolder item;
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) TravelListFragment.this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.trip_activity_fragment_travel_row, parent,
						false);
				item = new RelatedPoiHolder(convertView);
				convertView.setTag(item);
				// The click listener is made once per inflated view with its holder; when the view
				// is reused, the holder's fields are rewritten in place, so the listener sees the
				// current item.
				convertView.setOnClickListener(new ItemClickListener(this,
						item));
			} else
				item = (RelatedPoiHolder) convertView.getTag();

			final String selectedItem = getItem(position);
			final String[] splittedString = selectedItem.split("##", -1);
			if (splittedString != null && splittedString.length == 7) {
				item.dbId = Integer.valueOf(splittedString[0]);
				// poiId here is the item's index in this list, not a field of the string.
				item.poiId = position;
				item.order = Integer.valueOf(splittedString[4]);
				item.titleView.setText(splittedString[2]);
				item.pictureThumb.defaultText = splittedString[1];
				final String url = splittedString[6];
				// A blank URL or the marker "_none_" clears the image so a reused view never shows
				// the earlier picture.
				if (!CommonUtils.isBlank(url) && !"_none_".equalsIgnoreCase(url)) {
					ImageLoader.load(item.pictureThumb, url, Integer.valueOf(splittedString[5]).intValue());
				} else {
					item.pictureThumb.setImageBitmap(null);
				}
			}
			return convertView;
		}

	}

	/**
	 * Shows a row's pictures from "##" strings with exactly five fields: picture id, image source,
	 * place id, a text passed to the loader, and a number passed to ImageLoader.loadImage.
	 */
	final class PictureAdapter extends ArrayAdapter<String> {
		private final int       firstType = 1;
		private final int       secondType = 2;
		private final int       thirdType = 3;
		private final int       fourthType = 4;

		private PictureAdapter(final List<String> objects) {
			super(TravelListFragment.this.getContext(), R.layout.trip_activity_fragment_picture_travel_row,
					objects);
		}

		/**
		 * Builds the row of a picture.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final PictureViewHolder viewHolder;
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) TravelListFragment.this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.trip_activity_fragment_picture_travel_row, parent,
						false);
				// The holder's width is fixed from getCount() when the view is inflated, so a
				// single picture spans the screen and several leave margins.
				viewHolder = new PictureViewHolder(convertView, getCount());
				convertView.setTag(viewHolder);
				convertView.setOnClickListener(new PictureClickListener(this,
						viewHolder));
			} else
				viewHolder = (PictureViewHolder) convertView.getTag();

			onBindViewHolder(viewHolder, position);
			return convertView;
		}

		private void onBindViewHolder(final PictureViewHolder viewHolder,
				final int position) {
			final String selectedItem = getItem(position);
			if (selectedItem == null) {
				return;
			}

			// This split has no limit, so trailing empty fields are dropped. "1##u##7####3" keeps
			// its empty middle field and gives five parts, while "1##u##7##c##" gives four and is
			// not bound.
			final String[] splittedString = selectedItem.split("##");
			if (splittedString != null && splittedString.length == 5) {
				viewHolder.pictureId = Integer.valueOf(splittedString[0]);
				viewHolder.poiId = Integer.valueOf(splittedString[2]);
				viewHolder.position = position;
				ImageLoader.loadImage(viewHolder.pictureView,
						splittedString[1],
						Integer.valueOf(splittedString[4]).intValue(),
						CommonUtils.orEmpty(splittedString[3]));
			}
		}

	}

	final class PictureViewHolder extends RecyclerView.ViewHolder {

		public int pictureId;
		public int position;
		public int poiId;
		private final PositionImageView pictureView;

		/**
		 * The picture height is a third of the screen height. The width is the full screen width
		 * for one picture, or the screen width minus twice dip_margin_left_nav otherwise. Example:
		 * 1080 px with a 48 px margin gives 984 px.
		 */
		public PictureViewHolder(final View view, final int count) {
			super(view);
			pictureView = (PositionImageView) view.findViewById(R.id.userPic);
			final ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
			layoutParams.height = activityData.screenHeight / 3;
			if (count == 1) {
				layoutParams.width = activityData.screenWidth;
			} else {
				final int dimensionPixelSize = TravelListFragment.this.getResources()
						.getDimensionPixelSize(R.dimen.dip_margin_left_nav) * 2;
				layoutParams.width = activityData.screenWidth - dimensionPixelSize;
			}
		}
	}

	@Override
	protected void onItemMoved(final int visitId, final int subjectId, final int position) {
		final TripStateHost tripFragment = getTripFragment();
		final Trip trip;
		final boolean isTemplate;
		if (tripFragment != null && (trip = tripFragment.getTrip()) != null) {
			isTemplate = trip.isTemplate;
		} else {
			isTemplate = false;
		}
		PoiDialogFragment.showForSubject(getChildFragmentManager(), visitId, subjectId, position, -1);
	}

	@Override
	public void onItemSelected(final int requestCode, final int resultCode) {
		if (requestCode == 1040) {
			switch (resultCode) {
				case 900000:
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPostExecute(final Boolean hasPlaces) {
							super.onPostExecute(hasPlaces);
							if (!isActivityGone()) {
								if (!hasPlaces) {
									AppNavigator.showMessageDialog(-1, 102, 900000, R.string.Private_Place,
											getChildFragmentManager(), true);
									return;
								}
								GuideLauncher.launch(900000, getActivity(), true, BrowseSource.ACCOMODATION);
							}
						}

						@Override
						protected Boolean doInBackground(final Void... unused) {
							// The check asks whether subject 900000 has any places. With none, the
							// message dialog opens with true as its last argument, unlike the
							// category branch below, which passes false.
							return com.velbevik.model.SubjectItem.hasPoisInSubject((BaseDao) TripDao.getInstance(getContext()), 900000);
						}
					}.execute();
					break;
				case 12111112:
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(final Void... unused) {
							// The result decides between opening category 900000 and showing the
							// Private_Place message.
							return hasPrivatePlace();
						}

						@Override
						protected void onPostExecute(final Boolean hasPlace) {
							super.onPostExecute(hasPlace);
							if (hasPlace != null && !isActivityGone()) {
								if (hasPlace) {
									AppNavigator.openCategory((BaseMtripActivity) getActivity(), 900000,
											getChildFragmentManager());
									return;
								}
								AppNavigator.showMessageDialog(-1, 102, 900000, R.string.Private_Place,
										getChildFragmentManager(), false);
							}
						}

						private Boolean hasPrivatePlace() {
							// The cursor is closed by try-with-resources. Any exception, like an
							// empty or null cursor, gives FALSE, and the message is shown.
							try (Cursor cursor = CategoryQueries.queryCategoriesForSubject(TripDao.getInstance(getContext()), 900000)) {
								return cursor != null && cursor.getCount() > 0;
							} catch (Exception e) {
								AppUtils.logThrowable(e, false);
								return Boolean.FALSE;
							}
						}
					}.execute();
					break;
				case 12111113:
					GuideLauncher.launch(GuideLauncher.FAVORITES, getActivity(), false, BrowseSource.ACCOMODATION);
					break;
				default:
					break;
			}
		}
		super.onItemSelected(requestCode, resultCode);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tripData = AppUtils.colorToHex(AppUtils.getColorValue(getContext(), R.color.light_gray));
		currentUserId = AppPreferences.getCurrentUserId(getContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// tripData is cleared after the base teardown, so rows bound after destroy would color
		// labels with null.
		tripData = null;
	}

	@Override
	protected boolean isRowVisible(final View view, final Cursor cursor) {
		try {
			return new AccommodationViewHolder(view).bindRow(cursor);
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	@Override
	protected TripCursorAdapter createAdapter(final Cursor cursor) {
		return new TravelCursorAdapter(cursor);
	}

	@Override
	protected Cursor[] loadCursors(final int id) {
		return buildCursors(id);
	}

	/**
	 * Any exception is logged, and the cursors built so far are returned. The source cursor is
	 * always closed in finally. With no activity, three empty cursors come back, and even the flag
	 * cursor has no row.
	 */
	private MatrixCursor[] buildCursors(final int id) {
		// period rows and visits go to cursors[0], accommodations to cursors[1]
		final MatrixCursor[] cursors = new MatrixCursor[3];
		cursors[0] = new MatrixCursor(PoiQueryColumns.poiColumns);
		cursors[1] = new MatrixCursor(PoiQueryColumns.poiColumns);
		cursors[2] = new MatrixCursor(new String[]{"ZVISIT_HAS_VISIT"});
		new EmptyHolder();
		Cursor cursor = null;
		try {
			if (getActivity() == null) {
				return cursors;
			}
			final GroupInfo groupInfo = GroupInfo.findCurrent(TripDao.getInstance(getContext()));

			final Context context = getContext();
			final SimpleDateFormat timeFormat = new SimpleDateFormat(
					"hh:mm a", AppPreferences.getCurrentLocale(context));
			final Trip trip = getTripFragment().getTrip();
			// The flag is 1 only when the trip has visits and hasVisitOnly is false.
			final boolean hasAdditionalVisits = trip.hasVisit ? !trip.hasVisitOnly : false;

			cursors[2].addRow(new Object[] {hasAdditionalVisits ? 1 : 0});

			cursor = Visit.queryDayVisits(id, trip.rowId,
					TripDao.getInstance(getContext()));

			final Calendar calendar = Calendar.getInstance();
			final List<Integer> visitedPeriods = new ArrayList<Integer>();
			AppState.isFeatureEnabled();
			new EmptyHolder();
			int i = 1;

			// The loop also stops once the activity is gone, leaving the cursors partly filled.
			while (cursor != null && cursor.moveToNext() && !isActivityGone()) {
				new StringBuilder("position:").append(cursor.getPosition());
				final int periodType = cursor.getInt(cursor.getColumnIndex("ZPERIODTYPE_ZIDMTRIP"));
				// Header rows use the negated period type as id, so period 3 gives -3. Click
				// handlers that need ids of zero or more ignore them.
				final Poi poi = new Poi(-periodType);
				poi.hasPictures = true;
				poi.label = cursor.getString(cursor.getColumnIndex("ZPERIODTYPE_ZNAME"));
				poi.cityId = periodType;
				poi.startIndex = id;
				final boolean isAccommodation = cursor.getInt(cursor.getColumnIndex("ZPERIODTYPE_ZISACCOMMODATION")) == 1;
				final int visitId = cursor.getInt(cursor.getColumnIndex("_id"));
				poi.hasVisit = isAccommodation || visitId > 0;
				// Each non-accommodation period is recorded on its first row only. It gets a
				// header only if that first row has a visit id above zero and the period is not
				// DAY, so later rows of the same period never add one.
				if (!isAccommodation && !visitedPeriods.contains(periodType)) {
					visitedPeriods.add(periodType);
					if (poi.hasVisit && periodType != OpeningPeriod.DAY.id) {
						// one header row per period of the day
						cursors[0].addRow(new Object[] { poi.dbId, poi.rating2,
								poi.label, poi.picture, poi.categoryName, poi.startIndex,
								poi.cityId, poi.endIndex, poi.getLatitude(), poi.getLongitude(),
								poi.orderInPeriod, poi.poiId, poi.active ? 1 : 0, poi.hasPictures ? 1 : 0,
								poi.hasVisit ? 1 : 0, poi.cityArea, -1, "", 0, "", poi.startTime, "",
								poi.description, "", "", -1, "", "", "", "", poi.pictureId, "", "", 0,
								"", "", -1, -1, "", -1, "", poi.creatorId});
					}
				}
				// Rows without a visit only feed the header logic above and add nothing else.
				if (visitId <= 0) {
					continue;
				}

				final float rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
				final int duration = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZVISIT_DURATION"));
				final String startTime = cursor.getString(cursor.getColumnIndex("ZVISIT_ZSTART_TIME"));
				String endTime;
				// The end time is the start time parsed as "hh:mm a" in the current locale, plus
				// the duration in minutes. Example: "09:30 AM" with 90 gives "11:00 AM". A parse
				// failure gives "". setTime resets the shared calendar for each row.
				if (duration > 0 && !CommonUtils.isBlank(startTime)) {
					try {
						calendar.setTime(timeFormat.parse(startTime));
						calendar.add(Calendar.MINUTE, duration);
						endTime = timeFormat.format(calendar.getTime());
					} catch (final Exception e) {
						endTime = "";
					}
				} else {
					endTime = "";
				}
				final String categoryName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
				String comments = cursor.getString(cursor.getColumnIndex("ZVISIT_ZCOMMENTS"));
				if (!CommonUtils.isBlank(comments)) {
					// Newlines become <br> because the holders render comments through fromHtml.
					comments = comments.replaceAll("\n", "<br>");
				}
				final int poiId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
				String description;
				// Rows with a place id of zero or less take the shared-place description; others
				// take the place description.
				if (poiId <= 0) {
					description = cursor.getString(cursor.getColumnIndex("ZDESCRIPTION_POISHARE_ZTEXTHTML"));
				} else {
					description = cursor.getString(cursor.getColumnIndex("ZDESCRIPTION_POI_ZTEXTHTML"));
				}
				if (!CommonUtils.isBlank(description)) {
					// The HTML is turned into plain text, normalized and trimmed before it is
					// stored.
					description = WebHtmlHelper.normalizeText(WebHtmlHelper.htmlToText(description)).trim();
				}
				// ZGUIDE_TRAVEL_TYPE must split into exactly four "###" parts; limit -1 keeps
				// empty ones. "a###b###7###c" fills rows 34, 35, 39 and 40. Anything else uses the
				// app name, "", "-1" and "".
				String[] guideInfo = CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZGUIDE_TRAVEL_TYPE")))
						.split("###", -1);
				if (guideInfo == null || guideInfo.length != 4) {
					guideInfo = new String[4];
					AppSettings.getInstance(context);
					guideInfo[0] = AppSettings.getAppName();
					guideInfo[1] = "";
					guideInfo[2] = "-1";
					guideInfo[3] = "";
				}
				final String pictureInfo = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
				String picture = null;
				int pictureId = -1;
				// ZA_ZPICTURE must be "source###id". "u###42" gives picture u and id 42. "u###"
				// splits into one part, since the trailing empty is dropped, so picture stays null
				// and the id stays -1.
				if (!CommonUtils.isBlank(pictureInfo)) {
					final String[] pictureParts = pictureInfo.split("###");
					if (pictureParts.length == 2) {
						picture = pictureParts[0];
						if (!CommonUtils.isBlank(pictureParts[1])) {
							pictureId = Integer.valueOf(pictureParts[1]);
						}
					}
				}
				final String type = cursor.getString(cursor.getColumnIndex("ZTYPE"));
				final String name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
				final MatrixCursor target = cursors[isAccommodation ? 1 : 0];
				// The 42 values must follow the order of PoiQueryColumns.poiColumns. The counter i
				// numbers visits from 1 across both cursors and goes into row[7].
				final Object[] row = new Object[42];
				row[0] = visitId;
				row[1] = rating;
				row[2] = name;
				row[3] = picture;
				row[4] = categoryName;
				row[5] = id;
				row[6] = periodType;
				row[7] = i;
				row[8] = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
				row[9] = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
				row[10] = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
				row[11] = poiId;
				row[12] = 0;
				row[13] = 0;
				row[14] = 0;
				row[15] = cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
				row[16] = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				row[17] = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				row[18] = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZVISITED"));
				row[19] = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
				row[20] = startTime;
				row[21] = type;
				row[22] = description;
				row[23] = endTime;
				row[24] = "Not classified".equalsIgnoreCase(categoryName) ? ""
						: cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZSYMBOL"));
				row[25] = cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
				// Accommodation rows get empty comments, reservation, room type, pictures and
				// related places, so the activity views have nothing extra to show for them.
				row[26] = isAccommodation ? "" : comments;
				row[27] = isAccommodation ? ""
						: cursor.getString(cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE"));
				row[28] = isAccommodation ? ""
						: cursor.getString(cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM"));
				row[29] = cursor.getString(cursor.getColumnIndex("ZVISIT_ZTAGS"));
				row[30] = pictureId;
				row[31] = isAccommodation ? ""
						: cursor.getString(cursor.getColumnIndex("ZPICTURE_CURSOR"));
				row[32] = isAccommodation ? ""
						: cursor.getString(cursor.getColumnIndex("ZPOI_RELATED_CURSOR"));
				// row[33] keeps the source cursor position of the visit, including rows without
				// visits skipped before it.
				row[33] = cursor.getPosition();
				row[34] = guideInfo[0];
				row[35] = guideInfo[1];
				// The reviewable flag is forced to 0 unless the current group has review
				// activities, which hides every rate button.
				row[36] = groupInfo != null && groupInfo.hasReviewActivities
						? cursor.getInt(cursor.getColumnIndex("ZA_REVIEWABLE")) : 0;
				row[37] = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZISOPTIONEL"));
				row[38] = cursor.getString(cursor.getColumnIndex("ZVISIT_ZBOOKING_URL"));
				row[39] = CommonUtils.toInt(guideInfo[2]);
				row[40] = guideInfo[3];
				row[41] = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZCREATORID"));
				target.addRow(row);
				i++;
			}
			// The -8 placeholder is added only when no accommodation row was built, the trip is
			// not a template and edit mode is off. Its endIndex is the next visit number, one past
			// the last row.
			if (cursors[1].getCount() <= 0 && !trip.isTemplate && !editMode) {
				// placeholder row asking the user to specify the accommodation
				final Poi poi = new Poi(-8);
				poi.hasPictures = false;
				poi.active = true;
				poi.cityId = OpeningPeriod.ACCOMMODATION.id;
				poi.startIndex = id;
				poi.endIndex = i;
				cursors[1].addRow(new Object[] { poi.dbId, poi.rating2,
						poi.label, poi.picture, poi.categoryName, poi.startIndex,
						poi.cityId, poi.endIndex, poi.getLatitude(), poi.getLongitude(),
						poi.orderInPeriod, poi.poiId, poi.active ? 1 : 0, poi.hasPictures ? 1 : 0, poi.hasVisit ? 1 : 0,
						poi.cityArea, poi.subjectId, poi.symbol, 0, poi.municipality, "", poi.type,
						poi.description, "", "", -1, poi.comments, poi.reservationCode, poi.roomType,
						poi.mapUrl, poi.pictureId, "", "", -1, "", "", 0, 0, "", -1, "", poi.creatorId});
			}
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return cursors;
	}
}
