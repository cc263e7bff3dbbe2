/*
 * Concrete augmented-reality screen. It loads the POIs of one chosen subject near the current
 * location, turns them into camera markers, and shows a detail panel for the tapped one. Location
 * updates, subject taps and slider moves all go through scheduleRefresh, which debounces
 * refreshTask by 400 ms. That task queries the database, builds one marker icon per subject
 * through bitmapCache and hands the list to ArPoiManager. setupActivity fills the subject bar from
 * a background task and restores the saved subject and distance. Selecting a POI stores its id in
 * ArPoiManager, and AugmentedLayout reads that id when drawing.
 */
package com.velbevik.ar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.ar.views.ArMarker;
import com.velbevik.ar.views.ArPoi;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AugmentedRealityActivity extends AugmentedActivity
{

	// ===========================================================
	// Fields
	// ===========================================================

	ViewGroup subjectContainer;
	private LinearLayout infoToolbar;
	private DecimalFormat distanceFormat;
	private boolean metricUnits;
	private boolean upgradeNeeded;
	/**
	 * The subject whose POIs are queried. It is -1 until the saved preference or the first listed
	 * subject sets it.
	 */
	int subjectId;
	ScrollView descriptionScroll;
	private String lastPoiName;
	/**
	 * Together with lastPoiName, this records the POI currently filling the panel, so tapping it
	 * again skips rebuilding the views.
	 */
	private long lastPoiId = -1;
	private TextView distanceLabel;
	private View notCalibrateView;
	private View previousBarView;
	/**
	 * Marker bitmaps keyed by subject id. Every POI of one subject shares a single icon, which is
	 * built once per activity.
	 */
	SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
	TextView selectedSubjectView = null;

	private Handler handler = new Handler();
	/**
	 * Posted through handler, which was created with the activity, so the query, the marker
	 * building and setPois all run on the UI thread, the same thread that draws the layer.
	 */
	private Runnable refreshTask = new Runnable() {
		public final void run()
		{
			try
			{
				if (isFinishing())
					return;
				List<ArPoi> markers = new ArrayList<ArPoi>();

				// prepareRefresh runs even when no location is known yet. In that case the method
				// returns before setPois, so no new list is handed over.
				ArPoiManager.prepareRefresh();
				if (currentLocation == null)
				{
					return;
				}

				Cursor c = null;

				try
				{
					final TripDao tripDao = TripDao.getInstance(getApplicationContext());
					// The slider's current progress is passed as the distance argument of the area
					// query, so the slider maximum bounds how far POIs are looked up.
					c = Poi.queryPoisInArea(subjectId, new org.mapsforge.core.model.GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()), distanceBar.getProgress(), tripDao);
					final Context context = getApplicationContext();

					// The loop stops early if the activity starts finishing. A row that fails to
					// convert is logged and skipped instead of ending the loop.
					while (c != null && c.moveToNext() && !isFinishing())
					{
						try
						{
							final Poi poi = Poi.fromCursor(c);
							Bitmap b = bitmapCache.get(poi.subjectId);
							if (b == null)
							{
								b = toBitmap(BalloonMarkerFactory.createMarkerDrawable(poi.mainColor, poi.symbol, context, null));
								bitmapCache.put(poi.subjectId, b);
							}
							// The model's dbId is kept on the marker so that drawing and selection
							// can compare it with ArPoiManager's selected id.
							final ArMarker arMarker = new ArMarker(poi.name, poi.getLatitude(), poi.getLongitude(), b, FontManager.getStyledFont(R.style.Caption2, context), poi.dbId);
							arMarker.model = poi;
							// Places the marker relative to the user's current location before the
							// list is handed over.
							arMarker.updateLocation(currentLocation);
							markers.add(arMarker);
						}
						catch (Exception e)
						{
							AppUtils.logThrowable(e, false);
						}
					}
					// The list is handed over once, after every row has been read. If the activity
					// is finishing, nothing is handed over.
					if (!isFinishing())
						ArPoiManager.setPois(markers);
				}
				catch (Exception e)
				{
					AppUtils.logThrowable(e, false);
				}
				finally
				{
					AppUtils.closeCursor(c);
				}

			}
			catch (Exception ex)
			{
				AppUtils.logThrowable(ex, false);
			}
		}
	};

	/**
	 * Switches the shown subject: it clears the panel, saves the choice, recolors the subject bar
	 * and schedules a new query. Ids of zero or less are ignored once the panel has been cleared.
	 */
	final class SubjectClickListener implements View.OnClickListener
	{

		private final int subjectId;

		public SubjectClickListener(int subjectDbId)
		{
			subjectId = subjectDbId;
		}

		@Override
		public final void onClick(View view)
		{
			if (view instanceof TextView)
			{
				resetInfoPanel();
				if(subjectId <= 0)
					return;
				AugmentedRealityActivity.this.subjectId = subjectId;
				preferences.putInt("com.velbevik.pref.key.ar.subject", subjectId);
				selectSubject((TextView) view);
				scheduleRefresh();
			}
		}

	}

	/**
	 * Debounces refreshes by cancelling any pending run and posting a new one 400 ms later. For
	 * example, five location updates 100 ms apart produce a single query 400 ms after the last
	 * one. The method does nothing once onDestroy has cleared handler.
	 */
	private void scheduleRefresh()
	{
		if (handler != null && refreshTask != null && !isFinishing())
		{
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 400);
		}
	}

	/**
	 * Reuses a BitmapDrawable's own bitmap. Other drawables are rendered into a new ARGB bitmap at
	 * their intrinsic size, with 1 pixel for any side reported as zero or negative, so a drawable
	 * with no intrinsic size becomes 1x1.
	 */
	public static Bitmap toBitmap(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
		{
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		if (w <= 0)
		{
			w = 1;
		}
		int h = drawable.getIntrinsicHeight();
		if (h <= 0)
		{
			h = 1;
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public final void onUpgradeRequested()
	{
		AppNavigator.openUpgrade((Context) this);
	}

	@Override
	public final void onLocationUpdated(int type, int accuracy, Location location)
	{
		super.onLocationUpdated(type, accuracy, location);
		scheduleRefresh();
	}

	@Override
	protected final void setupActivity(Bundle savedInstanceState)
	{
		try
		{
			super.setupActivity(savedInstanceState);

			AnalyticsLogger.logActivityView("AR");
			TrackingHelper.sendScreenView("Augmented_Reality", true, false, getApplicationContext());

			final Context context = getApplicationContext();

			notCalibrateView = findViewById(R.id.notCalibrateLL);
			notCalibrateView.setVisibility(View.GONE);

			distanceFormat = new DecimalFormat();
			distanceFormat.setMaximumFractionDigits(2);
			distanceFormat.setMinimumFractionDigits(2);

			metricUnits = AppPreferences.usesMilesUnit(context);
			// With upgradeNeeded false, the block below hides the previous bar, and
			// updatePreviousBar leaves it unchanged afterwards.
			upgradeNeeded = false;

			previousBarView = findViewById(R.id.previousBarLL_ref);
			if (previousBarView != null)
			{
				if (upgradeNeeded)
				{
					previousBarView.setVisibility(View.VISIBLE);
					View upgradeView = findViewById(R.id.upgradeBtn);
					AppSettings.getInstance(context);
					String appName = AppSettings.getAppNameFor(context);
					int maxPois = AppPreferences.getMapMode(appName, context);
					((TextView) findViewById(R.id.moreItemTV)).setText(getString(R.string.Get__STRING_places_in_the_full_guide_with_additional_features, (maxPois > 0) ? "" + maxPois : "1000"));
					upgradeView.setOnClickListener(new UpgradeClickListener(this));
				}
				else
				{
					previousBarView.setVisibility(View.GONE);
				}
			}

			subjectContainer = (ViewGroup) findViewById(R.id.arSubjectLL);
			distanceLabel = (TextView) findViewById(R.id.distancePoiViewTV);
			updateDistanceLabel(distanceBar.getProgress(), metricUnits);

			descriptionScroll = (ScrollView) findViewById(R.id.descriptionScrollView);
			descriptionScroll.setVisibility(View.GONE);

			// The description panel height is half the display height minus 20 pixels; a
			// 1920-pixel display gives 940.
			descriptionScroll.getLayoutParams().height = (getWindowManager().getDefaultDisplay().getHeight() / 2) - 20;

			infoToolbar = (LinearLayout) findViewById(R.id.arInfoToobarLL);
			infoToolbar.setVisibility(View.INVISIBLE);

			final LinearLayout.LayoutParams subjectParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subjectParams.setMargins(2, 1, 2, 1);
			subjectParams.gravity = Gravity.CENTER;

			// -1 means no subject was saved, and the background task below then adopts the first
			// subject that is not free text.
			subjectId = preferences.getIntPref("com.velbevik.pref.key.ar.subject", -1);

			// Subject buttons are inflated on a worker thread and attached in onPostExecute, which
			// runs on the UI thread where the container may be changed.
			AsyncTask<Void, Void, ArrayList<View>> subjectsScreenSetter = new AsyncTask<Void, Void, ArrayList<View>>() {

				@Override
				protected final ArrayList<View> doInBackground(Void... Params)
				{
					ArrayList<View> subjectsView = null;

					Cursor cursor = null;

					try
					{
						subjectsView = new ArrayList<View>();

						final TripDao tripDao = TripDao.getInstance(getApplicationContext());
						cursor = SubjectItem.getSubjectScreenItems(tripDao, 1);
						if (cursor != null && cursor.getCount() > 0)
						{
							final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							while (cursor.moveToNext())
							{
								try
								{
									// This local shadows the subjectId field; the qualified
									// AugmentedRealityActivity.this.subjectId is the one used for
									// selection.
									final int subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
									final String typeStr = cursor.getString(cursor.getColumnIndex("ZTYPE"));

									if ("free_text".equalsIgnoreCase(typeStr))
									{
										continue;
									}

									if (AugmentedRealityActivity.this.subjectId == -1)
									{
										AugmentedRealityActivity.this.subjectId = subjectId;
									}

									final String color = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
									final String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
									final TextView subjectView = (TextView) mInflater.inflate(R.layout.guide_browser_around_subject, subjectContainer, false);

									subjectView.setText((CommonUtils.isBlank(symbol)) ? UnicodeConstants.unicodeChar : symbol);
									subjectView.setOnClickListener(new SubjectClickListener(subjectId));

									if (subjectId == AugmentedRealityActivity.this.subjectId)
									{
										selectedSubjectView = subjectView;
									}

									// Every button starts grey. Its subject color is kept in a tag
									// and applied as the background only when selectSubject marks
									// the button selected. A blank color falls back to the same
									// grey.
									subjectView.setBackgroundColor(AppUtils.getColorValue(getApplicationContext(), R.color.ultraLightGreyColor));
									int iColor = -1;
									if (CommonUtils.isBlank(color))
									{
										iColor = AppUtils.getColorValue(getApplicationContext(), R.color.ultraLightGreyColor);
									}
									else
									{
										iColor = AppUtils.parseColor(color);
									}
									// -1 as an ARGB int is opaque white.
									subjectView.setTextColor(-1);
									subjectView.setTag(R.string.hack_tag_sticky, iColor);

									subjectsView.add(subjectView);

								}
								catch (Exception ex)
								{
									AppUtils.logThrowable(ex, false);
								}
							}
						}
					}
					catch (Exception e)
					{
						AppUtils.logThrowable(e, false);
						// A failure outside the per-row handling returns null, so onPostExecute
						// adds no buttons.
						subjectsView = null;
					}
					finally
					{
						AppUtils.closeCursor(cursor);
					}

					return subjectsView;
				}

				@Override
				protected final void onPostExecute(ArrayList<View> views)
				{
					super.onPostExecute(views);
					if (isFinishing())
						return;
					if (views != null && !views.isEmpty() && subjectContainer != null)
					{
						try
						{
							for (View view : views)
							{
								subjectContainer.addView(view, subjectParams);
							}
							subjectContainer.invalidate();
							// Highlights the restored or first subject. If no row matched,
							// selectedSubjectView stays null and selectSubject returns without
							// doing anything.
							selectSubject(selectedSubjectView);
						}
						catch (Exception ex)
						{
							AppUtils.logThrowable(ex, false);
						}
					}
				}
			};
			subjectsScreenSetter.execute();

			findViewById(R.id.closeToolBarInfoIM).setOnClickListener(new CloseInfoClickListener(this));
			findViewById(R.id.cancelARBtn).setOnClickListener(new CancelClickListener(this));

			if (distanceBar != null)
			{
				// Stores the slider's current value, which is either the saved distance or the
				// half-maximum default.
				preferences.putInt("com.velbevik.pref.key.ar.distance", distanceBar.getProgress());
			}

			resetInfoPanel();
			updateDistanceLabel(distanceBar.getProgress(), metricUnits);

		}

		catch (Exception e)
		{
			AppUtils.logThrowable(e, false);
		}
	}

	
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		if (sensor == null)
			return;
		// The warning shows when notCalibrated is set, or when an accelerometer or magnetic-field
		// sensor reports unreliable or low accuracy. Otherwise it is hidden, so a later
		// medium-accuracy magnetic report clears it.
		if (!notCalibrated
				&& ((sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD && sensor.getType() != Sensor.TYPE_ACCELEROMETER) || (accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE && accuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW)))
		{
			if (null != notCalibrateView)
			{
				notCalibrateView.setVisibility(View.GONE);
			}
		}
		else
		{
			if (null != notCalibrateView)
			{
				notCalibrateView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Base cleanup runs first. Clearing handler and refreshTask afterwards makes any later
		// scheduleRefresh call do nothing.
		super.onDestroy();

		notCalibrateView = null;
		handler = null;
		refreshTask = null;
		distanceLabel = null;
		infoToolbar = null;
		descriptionScroll = null;
		lastPoiName = null;
		selectedSubjectView = null;
		subjectContainer = null;
		distanceFormat = null;
		previousBarView = null;
		if(null != bitmapCache){
			bitmapCache.clear();
			bitmapCache = null;
		}
	}

	/**
	 * Called on every slider change. It saves the new distance, closes the panel, updates the
	 * label and debounces a new POI query, and returns early once onDestroy has cleared
	 * distanceBar.
	 */
	@Override
	protected final void refreshOverlay()
	{
		super.refreshOverlay();
		if(null == distanceBar)
			return;
		preferences.putInt("com.velbevik.pref.key.ar.distance", distanceBar.getProgress());
		resetInfoPanel();
		updateDistanceLabel(distanceBar.getProgress(), metricUnits);
		scheduleRefresh();
	}

	@Override
	protected final void onPoiSelected(ArPoi poi)
	{
		if (poi == null || poi.model == null)
		{
			return;
		}
		// Refreshes the model's distance from the marker before the panel text is built.
		poi.model.updateDistance(getApplicationContext(), poi.getDistance(), metricUnits);
		final Poi poiDetail = poi.model;

		if (poiDetail != null)
		{
			// The panel views are rebuilt only when the id or the name (ignoring case) differs from
			// the last POI shown; tapping the same POI again just shows the toolbar.
			if (lastPoiName == null || lastPoiId != poiDetail.dbId || !lastPoiName.equalsIgnoreCase(poiDetail.name))
			{
				((TextView) findViewById(R.id.poiNameTV)).setText(poiDetail.name);
				((TextView) findViewById(R.id.categoryNameTV)).setText(poiDetail.categoryName);
				View arRatingBar = findViewById(R.id.arRatingBar);
				arRatingBar.setVisibility(View.VISIBLE);
				((RatingTextView) arRatingBar).setRating(poiDetail.rating2);

				PriceIconTextView priceTV = (PriceIconTextView) findViewById(R.id.arPriceIV);
				if (poiDetail.priceRange > 0)
				{
					priceTV.setCount(poiDetail.priceRange, false);
					priceTV.setVisibility(View.VISIBLE);
				}
				else
				{
					priceTV.setVisibility(View.INVISIBLE);
					priceTV.setText("");
				}

				View ivDescription = findViewById(R.id.arIconDescriptionIV);

				descriptionScroll.setVisibility(View.GONE);
				if (!CommonUtils.isBlank(poiDetail.description))
				{
					ivDescription.setVisibility(View.VISIBLE);
					TextView descriptionView = ((TextView) findViewById(R.id.descriptionTV));
					descriptionView.setText(AppUtils.htmlToPlainText(poiDetail.description));
					DescriptionClickListener descriptionClickListener = new DescriptionClickListener(
							this);
					descriptionView.setOnClickListener(descriptionClickListener);
					ivDescription.setOnClickListener(descriptionClickListener);
					findViewById(R.id.arDescripLL).setOnClickListener(descriptionClickListener);
				}
				else
				{
					ivDescription.setVisibility(View.GONE);
				}

				final StringBuilder distanceStr = new StringBuilder();

				TextView distance = (TextView) findViewById(R.id.openAndDistanceTV);
				// Opening hours are checked against the current instant. The GMT calendar yields
				// the same Date as any other zone would, since a Date holds no zone.
				final boolean open = poiDetail.isOpenOn(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), TripDao.getInstance(getApplicationContext()));

				if (open)
				{
					distanceStr.append(getString(R.string.Open));
					distanceStr.append("\n");
				}
				else
				{
					distanceStr.append(getString(R.string.Close));
					distanceStr.append("\n");
				}

				// The city value fills the away string, and with no city that second line is left
				// out.
				if (poiDetail.city != null)
				{
					distanceStr.append(getString(R.string.STRING_away, poiDetail.city));
				}

				distance.setText(distanceStr.toString());
				lastPoiName = poiDetail.name;
				lastPoiId = poiDetail.dbId;
			}
			infoToolbar.setVisibility(View.VISIBLE);

			if (upgradeNeeded && previousBarView != null)
			{
				previousBarView.setVisibility(View.GONE);
			}

		}
		// Storing the id makes AugmentedLayout draw the overlay and label for this POI on its next
		// draw.
		ArPoiManager.setSelectedId(poi.model.dbId);
	}

	@Override
	protected final void onNoPoiTouched()
	{
		resetInfoPanel();
	}

	@Override
	protected final String getScreenName()
	{
		return "AugmentedReality";
	}

	/**
	 * Clears the selection, hides the toolbar and the description, and reapplies the previous-bar
	 * rule. It relies on setupActivity having set infoToolbar and descriptionScroll.
	 */
	final void resetInfoPanel()
	{
		ArPoiManager.setSelectedId(-1);

		infoToolbar.setVisibility(View.INVISIBLE);
		descriptionScroll.setVisibility(View.GONE);

		updatePreviousBar();
	}

	private void updateDistanceLabel(double distance, boolean miles)
	{
		// The label is skipped once onDestroy has cleared it. Otherwise the slider value is
		// formatted by GeoUtils and inserted into the max-distance string.
		if (distanceLabel != null)
		{
			final String text = GeoUtils.formatDistance(getApplicationContext(), distance, miles);
			distanceLabel.setText(getString(R.string.Max_distance_tow_points__STRING, text));
		}
	}

	private void updatePreviousBar()
	{
		// Acts only when upgradeNeeded is true; when it is false, the bar keeps whatever
		// visibility it already has.
		if (previousBarView != null && upgradeNeeded)
		{
			if (upgradeNeeded)
			{
				previousBarView.setVisibility(View.VISIBLE);
			}
			else
			{
				previousBarView.setVisibility(View.GONE);
			}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void selectSubject(TextView tv)
	{
		// Gives the chosen button its stored subject color and every other TextView child light
		// grey. The tag must hold an Integer, as set when the buttons were built.
		if (tv == null)
			return;
		selectedSubjectView = tv;
		selectedSubjectView.setBackgroundColor((Integer) selectedSubjectView.getTag(R.string.hack_tag_sticky));

		final int lenght = subjectContainer.getChildCount();
		for (int i = 0; i < lenght; i++)
		{
			View v = subjectContainer.getChildAt(i);
			if (v instanceof TextView && v != tv)
			{
				v.setBackgroundColor(AppUtils.getColorValue(getApplicationContext(), R.color.lightGreyColor));
			}
		}
	}

	// Shows or hides the description panel
	void toggleDescription()
	{
		// Each call flips the panel between visible and gone; onPoiSelected and resetInfoPanel
		// always start it gone.
		if (descriptionScroll.getVisibility() == View.VISIBLE)
		{
			descriptionScroll.setVisibility(View.GONE);
			return;
		}
		descriptionScroll.setVisibility(View.VISIBLE);
	}

	void openStorePageForApp()
	{
		final Context context = getApplicationContext();
		// getInstance is called before getAppNameFor, in the same order setupActivity uses, and
		// the app name is then passed to addToCart.
		AppSettings.getInstance(context);
		addToCart(AppSettings.getAppNameFor(context), true);
	}

	void openUpgrade()
	{
		AppNavigator.openUpgrade((Context) this);
	}
}
