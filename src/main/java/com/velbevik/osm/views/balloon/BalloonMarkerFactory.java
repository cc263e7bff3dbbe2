/*
 * Builds map markers and balloons by inflating layout resources, filling their views, and then
 * either returning the live view or rendering it into a BitmapDrawable. Marker builders fill a
 * MarkerVector or MarkerItineraryVector, measure and lay the view out at the origin, copy its
 * drawing cache, and pass the copy to c.a. Balloon builders also read p.x from projection.a, shift
 * the bubble with margins relative to the display width, re-measure, snapshot, and pass the result
 * to c.boundCenter (c.a for the picture balloon). Each method that inflates a layout catches any
 * exception, logs it through AppUtils.logThrowable and returns null, so callers must handle null.
 */
package com.velbevik.osm.views.balloon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.model.GeoPoint;
import com.velbevik.model.OsmPoint;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.MarkerVector;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;

import org.mapsforge.android.maps.h;
import org.mapsforge.android.maps.c.c;

/**
 * Holds only static factories and keeps no fields, so every call inflates fresh views and nothing
 * carries over between calls.
 */
public final class BalloonMarkerFactory {

	/**
	 * Returns the routing-marker layout with no data bound, or null if inflation throws; null is
	 * passed as the root, so the view comes back without a parent.
	 */
	public static View inflateUserRoutingMarker(Context context) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vectorLayout = inflater.inflate(
					R.layout.user_routing_marker_vector_layout, null);
			return vectorLayout;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Passes a text size of 0, which bindVectorMarker ignores because it only applies sizes above
	 * 1, so the layout's own text size stays.
	 */
	public static View createScaledVectorMarkerView(int number, String letter,
			Context context, Typeface typeface, int layoutId) {
		return createScaledVectorMarkerView(number, letter, context, typeface,
				layoutId, 0);
	}
	
	/**
	 * Inflates layoutId without attaching it to a parent and hands it to bindVectorMarker; the
	 * view is neither measured nor rendered here, so the caller uses it as a live view.
	 */
	public static View createScaledVectorMarkerView(int number, String letter, Context context, Typeface typeface, int layoutId, float textSize){
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vectorLayout = inflater.inflate(layoutId, null, false);
			return bindVectorMarker(number, letter, typeface, vectorLayout, textSize);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Looks up markerVector1 inside view, so any layoutId used must contain a MarkerVector with
	 * that id; if it is missing, the cast or call throws, the error is logged and null is
	 * returned.
	 */
	private static View bindVectorMarker(int number, String letter,
			Typeface typeface, View view, float textSize) {
		try {
			MarkerVector markerVector = (MarkerVector) view.findViewById(R.id.markerVector1);
			// Sizes of 1 or below leave the MarkerVector's existing size, including the 0 from the
			// shorter overload; for example 14f is applied and 0.5f is ignored.
			if(textSize > 1f){
				markerVector.setTextSize(textSize);
			}
    		markerVector.setColorAndText(number, letter);
    		// A null typeface keeps whatever font the MarkerVector already has.
    		if(typeface != null){
    			markerVector.setTypeFace(typeface);
    		}
			return view;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}
	
	/**
	 * Live counterpart of createCityAreaBalloon: it only sets the title and a 0.7 alpha on the
	 * bubble, with no positioning from a projection and no bitmap.
	 */
	public static View createCityAreaBalloonView(CharSequence title, Context context){
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View balloonView = inflater.inflate(R.layout.custom_balloon_overlay_osm_city_area, null, false);
			((TextView)balloonView.findViewById(R.id.balloon_item_title)).setText(title);
			balloonView.findViewById(R.id.mainViewBubble).setAlpha(.7f);
			return balloonView;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}

	}
	/**
	 * Renders a numbered marker: fill the MarkerVector, measure, lay out at (0,0) with the
	 * measured size, copy the drawing cache into a new bitmap, and return what c.a gives for it.
	 */
	public static Drawable createMarkerDrawable(int number, String letter,
			Context context, Typeface typeface) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.marker_layout, null);
			AppUtils.ensureLayoutParams(layout);
			MarkerVector markerVector = (MarkerVector) layout
					.findViewById(R.id.markerVector1);
			markerVector.setColorAndText(number, letter);
			if (typeface != null) {
				markerVector.setTypeFace(typeface);
			}
			AppUtils.ensureLayoutParams(layout);
			// The values passed to measure are the view's current measured width and height run
			// through MeasureSpec.getSize; layout then uses the size that measure produced, which
			// sets the size of the drawing cache.
			int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());
			// The drawing cache is turned on only around the Bitmap.createBitmap copy and turned
			// off again right after it.
			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);
			final Drawable marker = c.a(bmpDrawable);
			return marker;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Same render path as createMarkerDrawable but with marker_big_layout and no typeface
	 * argument, so the MarkerVector keeps the font its layout gives it.
	 */
	public static Drawable createBigMarkerDrawable(int number, String letter,
			Context context) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.marker_big_layout, null);
			AppUtils.ensureLayoutParams(layout);
			MarkerVector markerVector = (MarkerVector) layout
					.findViewById(R.id.markerVector1);
			markerVector.setColorAndText(number, letter);
			int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());
			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			final Drawable marker = c.a(bmpDrawable);
			return marker;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Big-marker variant that also applies an optional typeface; it returns one variable that is
	 * still null if an exception was caught before c.a ran.
	 */
	public static Drawable createBigMarkerDrawableWithTypeface(int number,
			String letter, Context context, Typeface typeFace) {
		Drawable marker = null;
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.marker_big_layout, null);
			AppUtils.ensureLayoutParams(layout);
			MarkerVector markerVector = (MarkerVector) layout
					.findViewById(R.id.markerVector1);
			markerVector.setColorAndText(number, letter);
			if (typeFace != null) {
				markerVector.setTypeFace(typeFace);
			}
			int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());
			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			marker = c.a(bmpDrawable);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return marker;

	}

	/**
	 * Renders marker_itinerary_big_layout after colouring its MarkerItineraryVector with the
	 * map_unselected_color resource value; it takes no number or letter.
	 */
	public static BitmapDrawable createItineraryMarkerDrawable(Context context) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.marker_itinerary_big_layout, null);
			AppUtils.ensureLayoutParams(layout);
			MarkerItineraryVector markerVector = (MarkerItineraryVector) layout
					.findViewById(R.id.markerVector1);
			markerVector.setSubjectMarkert(AppUtils.getColorValue(context, R.color.map_unselected_color));
			int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());
			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			// The value from c.a is stored back in a BitmapDrawable variable, so this call has
			// that return type.
			bmpDrawable = c.a(bmpDrawable);
			return bmpDrawable;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return null;

	}

	/**
	 * Delegates to createPoiBalloonDrawable with the no-arrow layout and FontManager's subjects
	 * font.
	 */
	public static Drawable createNoArrowBalloon(GeoPoint geo,
			h projection, Context context) {
		return createPoiBalloonDrawable(geo, projection, context,
				R.layout.custom_balloon_overlay_osm_no_arrow,
				FontManager.getMtripSubjectsFont(context));
	}

	/**
	 * Binds the point with bindPoiBalloon, measures, shifts the bubble from the projected x,
	 * re-measures, snapshots, rebuilds the bitmap through GeoUtils.drawableToBitmap, and returns
	 * c.boundCenter of the result. layoutId must contain mainViewBubble inside a LinearLayout,
	 * because its params are cast to LinearLayout.LayoutParams.
	 */
	public static Drawable createPoiBalloonDrawable(GeoPoint geo,
			h projection, Context context, int layoutId,
			Typeface typeface) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(layoutId, null);

			bindPoiBalloon(geo, typeface, layout);
			View mainViewBubble = layout.findViewById(R.id.mainViewBubble);

			Point p = new Point();
			// projection.a fills p, and only p.x is used below, compared against half the bubble
			// width and against the display width in pixels.
			projection.a(geo, p);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;

			final int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			final int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			// This first measure gives mainViewBubble the measured width that the margin logic
			// reads before anything changes.
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			LinearLayout.LayoutParams bubbleLayoutParams;
			bubbleLayoutParams = (LinearLayout.LayoutParams) mainViewBubble
					.getLayoutParams();

			int bubbleWidth = mainViewBubble.getMeasuredWidth();
			int halfBubbleWidth = bubbleWidth / 2;

			int leftMargin = 0;
			int rightMargin = 0;

			// Left case: with a 200 px bubble (half 100) and p.x 40, the margin is min(160, 95) =
			// 95. Because p.x is below half the width, bubbleWidth - p.x always exceeds
			// halfBubbleWidth - 5, so the left margin always ends up as halfBubbleWidth - 5.
			if (p.x < halfBubbleWidth) {
				leftMargin = Math.min(bubbleWidth - p.x, halfBubbleWidth - 5);
				bubbleLayoutParams.setMargins(leftMargin, 0, 0, 0);
				mainViewBubble.setLayoutParams(bubbleLayoutParams);

			} else {
				// Right case: with display 1080, half 100 and p.x 1000, the overflow is 1100 -
				// 1080 = 20, plus max(80, 5) = 100, capped to 95. For p.x up to displayWidth - 5
				// the two terms add up to exactly halfBubbleWidth, and above that they exceed it,
				// so the cap always gives halfBubbleWidth - 5.
				if ((p.x + halfBubbleWidth) > displayWidth) {
					// overflow past the right screen edge
					rightMargin = (p.x + halfBubbleWidth) - displayWidth;
					rightMargin += Math.max(displayWidth - p.x, 5);
					rightMargin = Math.min(rightMargin,
							halfBubbleWidth - 5);
				}
			}
			// The branches above exclude each other, so at most one side gets a margin; when
			// neither edge is crossed, the bubble's layout params are not changed.
			if ((leftMargin > 0) || rightMargin > 0) {
				/*
				 * Adjust the bubble with some margins
				 */
				bubbleLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				mainViewBubble.setLayoutParams(bubbleLayoutParams);
			}

			// Re measure with the right margin
			layout.measure(MeasureSpec.getSize(layout.getMeasuredWidth()),
					MeasureSpec.getSize(layout.getMeasuredHeight()));
			// After the margin change the view is measured again and laid out at (0,0) with that
			// new measured size before the drawing cache is read.
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());

			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			// The cached bitmap goes through GeoUtils.drawableToBitmap and is wrapped in a new
			// BitmapDrawable before being handed to c.boundCenter.
			bmpDrawable = new BitmapDrawable(context.getResources(),
					GeoUtils.drawableToBitmap(bmpDrawable));

			Drawable balloon = c.boundCenter(bmpDrawable);
			return balloon;

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Fills a POI balloon layout with the point's icon, title and rating.
	 */
	public static void bindPoiBalloon(GeoPoint geo, Typeface typeface, View layout) {
		// A null point or layout makes this a no-op; the views looked up below must exist, except
		// poiRatingBarRB, which is null-checked.
		if (geo == null || layout == null) {
			return;
		}

		View iconSubject1BkgLL = layout.findViewById(R.id.iconSubject1BkgLL);
		// geo.subcategory is used directly as the colour int of the icon background, and
		// geo.description becomes the icon text drawn with the given typeface.
		iconSubject1BkgLL.setBackgroundColor(geo.subcategory);

		TextView iconSubject1ITV = (TextView) layout
				.findViewById(R.id.iconSubject1ITV);
		iconSubject1ITV.setTypeface(typeface);
		iconSubject1ITV.setText(geo.description);

		((TextView) layout.findViewById(R.id.balloon_item_title))
				.setText(geo.name);
		RatingTextView poiRatingBarRB = (RatingTextView) layout
				.findViewById(R.id.poiRatingBarRB);
		// The rating shows geo.score only when geo.visible is true; otherwise the bar is set
		// INVISIBLE, so it still keeps its space in the layout.
		if (geo.visible && poiRatingBarRB != null) {
			poiRatingBarRB.setRating(geo.score);
		} else {
			if (poiRatingBarRB != null) {
				poiRatingBarRB.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Gate marker: poi.visible picks the glyph, background and text colours, then the same margin,
	 * re-measure and snapshot steps as createPoiBalloonDrawable run, ending in c.boundCenter.
	 */
	public static Drawable createFlightGateMarker(OsmPoint poi,
			h projection, Context context) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.map_flight_gate_marker,
					null);

			TextView iconSubject1ITV = (TextView) layout
					.findViewById(R.id.iconSubject1ITV);
			// poi.visible picks one of two escaped characters as the icon text.
			iconSubject1ITV.setText(poi.visible?"\u00BB":"\u00B0");

			TextView gateNumberTV = (TextView) layout
					.findViewById(R.id.gate_number_tv);
			gateNumberTV.setText(poi.name);
			
			View mainView = layout.findViewById(R.id.mainViewBubble);
			int color;
			// Visible gates get the dark bubble background and gate_icon_yellow text; the others
			// get the plain background and gate_icon_dark text, applied to both the glyph and the
			// gate number.
			if(poi.visible){
				mainView.setBackgroundResource(R.drawable.gate_bubble_dark_bkg);
				color = AppUtils.getColorValue(context, R.color.gate_icon_yellow);
				gateNumberTV.setTextColor(color);
				iconSubject1ITV.setTextColor(color);
			}
			else{				
				color = AppUtils.getColorValue(context, R.color.gate_icon_dark);
				gateNumberTV.setTextColor(color);
				iconSubject1ITV.setTextColor(color);
				mainView.setBackgroundResource(R.drawable.gate_bubble_bkg);
			}
			

			Point p = new Point();
			projection.a(poi, p);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;

			final int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			final int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			LinearLayout.LayoutParams bubbleLayoutParams;
			bubbleLayoutParams = (LinearLayout.LayoutParams) mainView
					.getLayoutParams();

			int bubbleWidth = mainView.getMeasuredWidth();
			int halfBubbleWidth = bubbleWidth / 2;

			int leftMargin = 0;
			int rightMargin = 0;

			// Same margin rule as the POI balloon: whenever a margin is applied, it comes out as
			// halfBubbleWidth - 5.
			if (p.x < halfBubbleWidth) {
				leftMargin = Math.min(bubbleWidth - p.x, halfBubbleWidth - 5);
				bubbleLayoutParams.setMargins(leftMargin, 0, 0, 0);
				mainView.setLayoutParams(bubbleLayoutParams);

			} else {
				if ((p.x + halfBubbleWidth) > displayWidth) {
					// overflow past the right screen edge
					rightMargin = (p.x + halfBubbleWidth) - displayWidth;
					rightMargin += Math.max(displayWidth - p.x, 5);
					rightMargin = Math.min(rightMargin,
							halfBubbleWidth - 5);
				}
			}
			if ((leftMargin > 0) || rightMargin > 0) {
				/*
				 * Adjust the bubble with some margins
				 */
				bubbleLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				mainView.setLayoutParams(bubbleLayoutParams);
			}

			// Re measure with the right margin
			layout.measure(MeasureSpec.getSize(layout.getMeasuredWidth()),
					MeasureSpec.getSize(layout.getMeasuredHeight()));
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());

			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			bmpDrawable = new BitmapDrawable(context.getResources(),
					GeoUtils.drawableToBitmap(bmpDrawable));

			final Drawable balloon = c.boundCenter(bmpDrawable);
			return balloon;

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}

	/**
	 * Photo counterpart of bindPoiBalloon: geo.description goes into PositionImageView.defaultText
	 * instead of a TextView, and geo.code fills the category line. Null input is again a no-op,
	 * and only poiRatingBarRB may be absent.
	 */
	public static void bindPhotoBalloon(GeoPoint geo, Typeface typeface, View layout) {
		if (geo == null || layout == null) {
			return;
		}
		PositionImageView photoIV = (PositionImageView) layout.findViewById(R.id.photoIV);
		photoIV.defaultText = geo.description;
		photoIV.setTypeface(typeface);
		
		((TextView) layout.findViewById(R.id.balloon_item_title)).setText(geo.name);
		((TextView) layout.findViewById(R.id.poiCategoryTV)).setText(geo.code);
		
		RatingTextView poiRatingBarRB = (RatingTextView) layout.findViewById(R.id.poiRatingBarRB);
		// Same rule as bindPoiBalloon: the score shows only when geo.visible is true, and a
		// missing rating view is skipped.
		if (geo.visible && poiRatingBarRB != null) {
			poiRatingBarRB.setRating(geo.score);
		} else {
			if (poiRatingBarRB != null) {
				poiRatingBarRB.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Delegates to createPoiBalloonDrawable with the standard balloon layout and FontManager's
	 * main font.
	 */
	public static Drawable createDefaultBalloonDrawable(GeoPoint geo,
			h projection, Context context) {
		return createPoiBalloonDrawable(geo, projection, context,
				R.layout.custom_balloon_overlay_osm, FontManager.getMtripFont(context));
	}
	/**
	 * Sets the photo as the background of pictureIV, positions the bubble from the airport's
	 * projected x, and renders it like the other balloons, except that the final wrap goes through
	 * c.a instead of c.boundCenter.
	 */
	public static Drawable createPictureBalloon(AirportPoi airport,
			h projection, Context context, Bitmap photo) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_balloon_overlay_osm_picture, null);
			ImageView imageView = ((ImageView)layout.findViewById(R.id.pictureIV));
			imageView.setBackgroundDrawable(new BitmapDrawable(photo));
				
			View mainViewBubble = layout.findViewById(R.id.mainViewBubble);

			Point p = new Point();
			projection.a(airport, p);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;

			final int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			final int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			LinearLayout.LayoutParams bubbleLayoutParams;
			bubbleLayoutParams = (LinearLayout.LayoutParams) mainViewBubble
					.getLayoutParams();

			int bubbleWidth = mainViewBubble.getMeasuredWidth();
			int halfBubbleWidth = bubbleWidth / 2;

			int leftMargin = 0;
			int rightMargin = 0;

			// As in the other balloons, the shift equals halfBubbleWidth - 5 when the projected x
			// is within half a bubble of the left edge, or when the bubble would pass the right
			// edge.
			if (p.x < halfBubbleWidth) {
				leftMargin = Math.min(bubbleWidth - p.x, halfBubbleWidth - 5);
				bubbleLayoutParams.setMargins(leftMargin, 0, 0, 0);
				mainViewBubble.setLayoutParams(bubbleLayoutParams);

			} else {
				if ((p.x + halfBubbleWidth) > displayWidth) {
					// overflow past the right screen edge
					rightMargin = (p.x + halfBubbleWidth) - displayWidth;
					rightMargin += Math.max(displayWidth - p.x, 5);
					rightMargin = Math.min(rightMargin,
							halfBubbleWidth - 5);
				}
			}
			if ((leftMargin > 0) || rightMargin > 0) {
				/*
				 * Adjust the bubble with some margins
				 */
				bubbleLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				mainViewBubble.setLayoutParams(bubbleLayoutParams);
			}

			// Re measure with the right margin
			layout.measure(MeasureSpec.getSize(layout.getMeasuredWidth()),
					MeasureSpec.getSize(layout.getMeasuredHeight()));
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());

			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			bmpDrawable = new BitmapDrawable(context.getResources(),
					GeoUtils.drawableToBitmap(bmpDrawable));

			final Drawable balloon = c.a(bmpDrawable);
			return balloon;

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}
	
	/**
	 * Rendered city-area label: sets the title and 0.7 alpha as createCityAreaBalloonView does,
	 * positions the bubble from the mapsforge core GeoPoint, and returns the snapshot passed
	 * through c.boundCenter.
	 */
	public static Drawable createCityAreaBalloon(CharSequence title, final org.mapsforge.core.model.GeoPoint geoPoint, h projection, Context context){
		try {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.custom_balloon_overlay_osm_city_area, null);

			((TextView)layout.findViewById(R.id.balloon_item_title)).setText(title);
			View mainViewBubble = layout.findViewById(R.id.mainViewBubble);
			// The alpha is set before the first measure and before the drawing cache is copied
			// below.
			mainViewBubble.setAlpha(.7f);

			Point p = new Point();
			projection.a(geoPoint, p);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;

			final int widthMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredWidth());
			final int heightMeasureSpec = MeasureSpec.getSize(layout
					.getMeasuredHeight());
			layout.measure(widthMeasureSpec, heightMeasureSpec);
			LinearLayout.LayoutParams bubbleLayoutParams;
			bubbleLayoutParams = (LinearLayout.LayoutParams) mainViewBubble
					.getLayoutParams();

			int bubbleWidth = mainViewBubble.getMeasuredWidth();
			int halfBubbleWidth = bubbleWidth / 2;

			int leftMargin = 0;
			int rightMargin = 0;

			// With a 200 px bubble and p.x 40, this sets a 95 px left margin, which moves the
			// bubble right inside its parent.
			if (p.x < halfBubbleWidth) {
				leftMargin = Math.min(bubbleWidth - p.x, halfBubbleWidth - 5);
				bubbleLayoutParams.setMargins(leftMargin, 0, 0, 0);
				mainViewBubble.setLayoutParams(bubbleLayoutParams);
			} else {
				if ((p.x + halfBubbleWidth) > displayWidth) {
					// overflow past the right screen edge
					rightMargin = (p.x + halfBubbleWidth) - displayWidth;
					rightMargin += Math.max(displayWidth - p.x, 5);
					rightMargin = Math.min(rightMargin,
							halfBubbleWidth - 5);
				}
			}
			if ((leftMargin > 0) || rightMargin > 0) {
				/*
				 * Adjust the bubble with some margins
				 */
				bubbleLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				mainViewBubble.setLayoutParams(bubbleLayoutParams);
			}

			// Re measure with the right margin
			layout.measure(MeasureSpec.getSize(layout.getMeasuredWidth()),
					MeasureSpec.getSize(layout.getMeasuredHeight()));
			layout.layout(0, 0, layout.getMeasuredWidth(),
					layout.getMeasuredHeight());

			layout.setDrawingCacheEnabled(true);
			BitmapDrawable bmpDrawable = new BitmapDrawable(
					context.getResources(),
					Bitmap.createBitmap(layout.getDrawingCache()));
			layout.setDrawingCacheEnabled(false);

			// As in the other balloons, the cached copy goes through GeoUtils.drawableToBitmap
			// before the final wrap.
			bmpDrawable = new BitmapDrawable(context.getResources(),
					GeoUtils.drawableToBitmap(bmpDrawable));

			final Drawable balloon = c.boundCenter(
					bmpDrawable);
			return balloon;

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}
}
