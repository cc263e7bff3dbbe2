/*
 * Shows one accommodation in a full-screen dialog, built from the JSON string stored under the
 * "mess" argument. onViewCreated parses that JSON once. It fills the header picture, the stay
 * details, the contact buttons and the credits, and hides each section whose data is blank. It
 * copies name, address, ids and a resolved Location into fields that the click and dialog
 * callbacks read later. Scrolling calls updateButtonColors, which fades the banner in and the
 * button shadows out. Clicks lead to calls, mail, web, edit, deleting the stored row, a background
 * map-bounds check, directions that wait for onLocationResult, or a ride request.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.ride.UberRideLauncher;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.fragment.accommodation.AddAccommodationDialog;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.dialog.TransportShareDialog;
import com.velbevik.view.fragment.itinerary.VoyageItemViews;
import com.velbevik.view.fragment.map.LocateMapDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PoiSource extends BaseTravelFragment implements View.OnClickListener, BaseDialog.DialogListener {

	/**
	 * Coordinates are written once in onViewCreated, from the departure airport or else the
	 * hotel's own location, and read by the map, directions, ride and external-map handlers.
	 */
	private Location location = new Location("network");
	private ScrollView parallaxScroll;
	/**
	 * Filled with optString in onViewCreated, so they hold "" rather than null when a key is
	 * missing; onDestroy sets them to null.
	 */
	private String name, localId, address, phone, website, email, departureAirportCode;
	private JSONObject departureAirport;
	private View bannerContainer;
	/**
	 * Decides whether map and directions URLs are built from coordinates or from name and address.
	 */
	private boolean hasValidLocation;

	/**
	 * Dismisses whatever is shown under the "loading" tag, then shows this dialog under that same
	 * tag. "mess" is read back in onViewCreated and passed on unchanged by the share button.
	 */
	public static PoiSource showAccommodation(FragmentManager fragManager, final String json) {
		BaseDialog.dismissTag(fragManager, "loading");
		final PoiSource result = new PoiSource();
		result.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		Bundle args = new Bundle();
		args.putString("mess", json);
		args.putBoolean("from_edit", false);
		args.putBoolean("closePreviousParentFragment", false);
		args.putBoolean("takeFirstCurrentDayNumber", true);
		result.setArguments(args);
		result.show(fragManager, "loading");

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only when the caller set "closePreviousParentFragment" does the hosting activity get
		// release(); showAccommodation always passes false.
		AnalyticsLogger.logTransportView("accommodation");
		if (getArguments() != null && getArguments().getBoolean("closePreviousParentFragment") && getActivity() instanceof AddAccommodationDialog.ResultListener) {
			((AddAccommodationDialog.ResultListener) getActivity()).release();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header, stay block, contact buttons and credits filled in onViewCreated all come
		// from this layout.
		View view = inflater.inflate(R.layout.voyage_transport_acco_dialog, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any failure during setup, including a missing "mess" argument or malformed JSON, reaches
		// the outer catch, which logs it and dismisses the dialog instead of showing a half-filled
		// screen.
		try {
			JSONObject hotel = new JSONObject(getArguments().getString("mess"));

			view.findViewById(R.id.backBtn).setOnClickListener(this);

			parallaxScroll = (ScrollView) view.findViewById(R.id.parallaxId);

			// The layout's parallaxId view must be a ScrollViewParallaxAnim, or this cast throws
			// and the dialog closes; its parallax target is the header image loaded below.
			ScrollViewParallaxAnim parallaxId = (ScrollViewParallaxAnim) parallaxScroll;
			parallaxId.setOnScrollChangedListener(this);
			parallaxId.setParallaxView(R.id.travelHeaderIV);

			bannerContainer = view.findViewById(R.id.bannerPoiViewFL);
			// The translucent banner takes every touch, so taps on it never reach the scrolling
			// content underneath.
			bannerContainer.setOnTouchListener(ConsumeTouchListener.CONSUME_TOUCH);
			bannerContainer.setBackgroundColor(Color.TRANSPARENT);
			backButton = (TextView) view.findViewById(R.id.backBtn);
			shareButton = (TextView) view.findViewById(R.id.shareBtn);
			editButton = (TextView) view.findViewById(R.id.editBtn);
			deleteButton = (TextView) view.findViewById(R.id.deleteBtn);
			// 127 is about half of 255, so the shadows start half transparent. updateButtonColors
			// also caps the shadow alpha at 127, so scrolling can only make them lighter.
			int alphaSmall = 127;
			deleteButton.setBackgroundColor(Color.argb(alphaSmall, shadowRed, shadowGreen, shadowBlue));
			shareButton.setBackgroundColor(Color.argb(alphaSmall, shadowRed, shadowGreen, shadowBlue));
			editButton.setBackgroundColor(Color.argb(alphaSmall, shadowRed, shadowGreen, shadowBlue));
			backButton.setBackgroundColor(Color.argb(alphaSmall, shadowRed, shadowGreen, shadowBlue));

			// The three colours pair in order with the entries of buttonStateColors. White is the
			// resting text colour until scrolling replaces it.
			int[] colors = new int[]{bottomBarPressedColor, ultraLightGreyColor, Color.WHITE};
			ColorStateList colorStates = new ColorStateList(buttonStateColors, colors);
			deleteButton.setTextColor(colorStates);
			shareButton.setTextColor(colorStates);
			editButton.setTextColor(colorStates);
			backButton.setTextColor(colorStates);

			name = hotel.optString("name");
			localId = hotel.optString("local_id");
			address = hotel.optString("address");
			phone = hotel.optString("phone");
			website = hotel.optString("website");
			email = hotel.optString("email");
			String reference = "";
			JSONArray htmlAttributions = null;

			// Only the first photo is used, for its reference and its html_attributions.
			final JSONArray photos = hotel.optJSONArray("photos");
			if (photos != null && photos.length() > 0) {
				JSONObject photo = photos.optJSONObject(0);
				reference = photo.optString("photo_reference");
				htmlAttributions = photo.optJSONArray("html_attributions");
			}

			String attributions = hotel.optString("attributions");
			// With a non-blank "attributions" the image is looked up by cache name only, with a
			// null URL; the Places photo branch below runs only when attributions are blank.
			if (!CommonUtils.isBlank(attributions)) {
				// Only the cached header picture is shown, nothing is downloaded
				ImageLoader.loadFromUrl("picture_acco_img_" + name.trim().toLowerCase().replace(" ", "_") + ".png", null, (ImageView) view.findViewById(R.id.travelHeaderIV), AppPaths.getInstance(getContext()).getGraphicsDir());

			} else if (!CommonUtils.isBlank(reference) && !CommonUtils.isBlank(name)) {
				// The cache name comes from the trimmed, lower-cased name with spaces turned into
				// underscores, e.g. "Grand Hotel " becomes "picture_acco_img_grand_hotel.png".
				String cachedImgName = "picture_acco_img_" + name.trim().toLowerCase().replace(" ", "_") + ".png";
				// Places Photo request limited to 400 px width, using the key held in string
				// resources.
				String urlToDwndPhoto = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=400&photoreference=" + reference + "&key=" + getString(R.string.place_key);
				ImageLoader.loadFromUrl(cachedImgName, urlToDwndPhoto, (ImageView) view.findViewById(R.id.travelHeaderIV), AppPaths.getInstance(getContext()).getGraphicsDir());
			}

			final PoiButtonIconTextViewToggle loaButton = (PoiButtonIconTextViewToggle) view.findViewById(R.id.locateOnMapBtn);
			loaButton.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
			loaButton.setChecked(false);
			final PoiButtonIconTextViewToggle directionsButton = (PoiButtonIconTextViewToggle) view.findViewById(R.id.mapRouteBtn);
			directionsButton.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
			directionsButton.setChecked(false);

			// Coordinates on this airport object take priority over the hotel's own "location"
			// further down.
			departureAirport = hotel.optJSONObject("transport_departure_airport");

			((TextView) view.findViewById(R.id.hotelNameTV)).setText(name);

			departureAirportCode = hotel.optString("departure_airport");
			DateFormat simpleDF = AppUtils.getDayMonthFormat(getContext());
			// -1 marks a missing or unparsable check-in. Here "departure" is read as check-in and
			// "arrival" as check-out.
			long milCheckIn = -1;
			String strCheckIn = null;
			if (!CommonUtils.isBlank(hotel.optString("departure"))) {
				try {
					// Pattern has no zone, so the value is read in the device's default time zone;
					// a ParseException is logged and leaves -1 and a null display string.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					milCheckIn = sdf.parse(hotel.optString("departure")).getTime();
					Date date = new Date(milCheckIn);
					strCheckIn = simpleDF.format(date);
				} catch (ParseException e) {
					AppUtils.logThrowable(e, false);
				}
			}

			long milCheckOut = -1;
			String strCheckOut = null;
			if (!CommonUtils.isBlank(hotel.optString("arrival"))) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					milCheckOut = sdf.parse(hotel.optString("arrival")).getTime();
					Date date = new Date(milCheckOut);
					strCheckOut = simpleDF.format(date);
				} catch (ParseException e) {
					AppUtils.logThrowable(e, false);
				}
			}

			String nights = null;
			// Both sentinels are -1, so this runs only when both dates parsed. The cast truncates
			// and Math.max keeps at least 1, so a difference of 0 shows "1" and 3 shows "3".
			if (milCheckIn > 2 && milCheckOut > 2) {
				final float days;
				days = (float) CommonUtils.daysDifference(milCheckOut, milCheckIn);
				final int rounded = (int) days;
				int value = Math.max(1, rounded);
				nights = String.format("%d", value);
			}

			final String roomType = hotel.optString("typeOfRoom");
			final String comments = hotel.optString("comments");
			String idReservation = hotel.optString("reservation");
			final String tags = hotel.optString("tags");
			final String checkInTime = hotel.optString("check_in_time");
			final String checkOutTime = hotel.optString("check_out_time");
			if (CommonUtils.isBlank(comments)) {
				view.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
			}

			// The stay block is inflated when any of these nine values is non-blank; unparsed
			// dates and nights are passed as null.
			if (!CommonUtils.isBlank(strCheckIn) || !CommonUtils.isBlank(strCheckOut) || !CommonUtils.isBlank(nights) || !CommonUtils.isBlank(idReservation)
					|| !CommonUtils.isBlank(roomType) || !CommonUtils.isBlank(comments) || !CommonUtils.isBlank(tags) || !CommonUtils.isBlank(checkInTime) || !CommonUtils.isBlank(checkOutTime)) {
				LinearLayout checkingContainer = (LinearLayout) view.findViewById(R.id.checking_container_ll);

				final View item = VoyageItemViews.inflateAccommodationItem(strCheckIn,
						strCheckOut,
						nights,
						idReservation,
						roomType,
						comments,
						tags,
						checkInTime,
						checkOutTime,
						getContext(), checkingContainer);
				checkingContainer.addView(item);
			}

			// Edit and delete are offered only with a local_id, because delete removes the stored
			// row by that id.
			if (!CommonUtils.isBlank(localId)) {
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				editButton.setOnClickListener(this);
				deleteButton.setOnClickListener(this);
			} else {
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}
			// Hidden by default; shown again below when there is any destination to route to.
			directionsButton.setVisibility(View.GONE);

			if (!CommonUtils.isBlank(address)) {
				((TextView) view.findViewById(R.id.contactInfo)).setText(address);
			} else {
				view.findViewById(R.id.contactInfoInc).setVisibility(View.GONE);
			}

			if (!CommonUtils.isBlank(phone)) {
				view.findViewById(R.id.callBtn).setOnClickListener(this);
			} else {
				view.findViewById(R.id.callBtn).setVisibility(View.GONE);
			}

			if (!CommonUtils.isBlank(website)) {
				view.findViewById(R.id.visitWebSiteBtn).setOnClickListener(this);
			} else {
				view.findViewById(R.id.visitWebSiteBtn).setVisibility(View.GONE);
			}

			if (!CommonUtils.isBlank(email)) {
				view.findViewById(R.id.sendMailBtn).setOnClickListener(this);
			} else {
				view.findViewById(R.id.sendMailBtn).setVisibility(View.GONE);
			}

			// -500 is outside every latitude and longitude range, so without airport data the
			// check below falls back to the hotel location. optDouble gives NaN for a missing key.
			double latitude = -500.0;
			double longitude = -500.0;
			if (departureAirport != null) {
				latitude = departureAirport.optDouble("latitude");
				longitude = departureAirport.optDouble("longitude");
			}

			if (!GeoUtils.isValidCoordinate(latitude, longitude)) {
				final JSONObject geometry = hotel.optJSONObject("location");
				if (geometry != null) {
					latitude = geometry.optDouble("lat");
					longitude = geometry.optDouble("lon");
				}
			}

			// If neither source gave valid numbers, location keeps -500 or NaN, hasValidLocation
			// is false, and later handlers use name and address instead.
			location.setLongitude(longitude);
			location.setLatitude(latitude);
			hasValidLocation = GeoUtils.isValidLocation(location);

			// With nothing to locate, the map button stays visible but gets no listener.
			if (hasValidLocation || !CommonUtils.isBlank(address) || !CommonUtils.isBlank(name)) {
				loaButton.setOnClickListener(this);
			}
			View uberBtn = view.findViewById(R.id.uberRB);
			// Same rule as the map button, but an airport code alone is also enough. The uber
			// click re-checks this condition before requesting a ride.
			if (hasValidLocation || !CommonUtils.isBlank(departureAirportCode) || !CommonUtils.isBlank(address) || !CommonUtils.isBlank(name)) {
				uberBtn.setOnClickListener(this);
				directionsButton.setVisibility(View.VISIBLE);//mapRouteBtn
				directionsButton.setOnClickListener(this);
			} else {
				view.findViewById(R.id.directionLL).setVisibility(View.GONE);
			}
			view.findViewById(R.id.shareBtn).setOnClickListener(this);

			String sourceHTML = "";
			// Credits stay hidden unless one of the sources below yields text.
			View creditLL = view.findViewById(R.id.creditLL);
			creditLL.setVisibility(View.GONE);

			// Own try block, so a failure rendering credits only hides the credits instead of
			// dismissing the whole dialog.
			try {
				if (!CommonUtils.isBlank(attributions)) {
					creditLL.setVisibility(View.VISIBLE);
					TextView sourceTV = (TextView) view.findViewById(R.id.sourceTV);
					sourceTV.setText(AppUtils.fromHtml(attributions));
					sourceTV.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					if (htmlAttributions != null && htmlAttributions.length() > 0) {
						final int length = htmlAttributions.length();
						for (int k = 0; k < length; k++) {
							// Entries are joined with a trailing space each, e.g. ["A", "B"]
							// becomes "A B ".
							sourceHTML += htmlAttributions.optString(k) + " ";
						}

						if (!CommonUtils.isBlank(sourceHTML)) {
							creditLL.setVisibility(View.VISIBLE);
							TextView sourceTV = (TextView) view.findViewById(R.id.sourceTV);
							sourceTV.setText(AppUtils.fromHtml(sourceHTML));
							sourceTV.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
				}
			} catch (Exception ex) {
				AppUtils.logThrowable(ex, false);
				creditLL.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			AppUtils.logThrowable(ex, false);
			dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fields are set again only by onViewCreated.
		bannerContainer = null;
		parallaxScroll = null;
		phone = null;
		website = null;
		address = null;
		email = null;
		departureAirport = null;

		name = null;
		localId = null;
		departureAirportCode = null;

		location = null;
	}

	@Override
	public boolean canRegisterReceiver() {
		return true;
	}

	@Override
	protected void updateButtonColors(final int t) {
		// Returns until onViewCreated has bound the buttons.
		if (isParallaxDisabled() || shareButton == null || editButton == null || backButton == null) {
			return;
		}

		if (buttonStateColors != null && bannerContainer != null) {
			int min = 0;
			int max = 255;
			// delta is the scroll distance over which the banner turns opaque. With a back-button
			// height of 40, delta is 160: t = 80 gives alpha 127, and t ≥ 160 gives 255. Before
			// layout the height is 0, the float division gives NaN, and the int cast makes it 0,
			// so nothing throws.
			int delta = backButton.getHeight() * 4;
			if (deleteButton == null) {
				return;
			}
			float alphaFloat = (float) Math.min(t, delta) / (float) delta * 255;
			int alpha = Math.max(min, Math.min(max, (int) alphaFloat));

			// Shadows fade over half the distance, with t floored at 60. With delta 80, t = 20
			// becomes 60, alphaFloat 191.25 and alphaSmall 255 − 191 = 64; t ≥ 80 gives 0. The
			// result is capped at 127.
			int tFixed = t;
			if (tFixed < 60) {
				tFixed = 60;
			}
			min = 0;
			max = 127;
			delta = (int) ((delta) / 2f);
			alphaFloat = ((float) Math.min(tFixed, delta)) / ((float) delta) * 255f;
			int alphaSmall = 255 - (int) alphaFloat;
			alphaSmall = Math.max(min, Math.min(max, alphaSmall));

			min = 0;
			max = 255;
			// Same fade as alphaSmall but capped at 255; used as the white text alpha with a floor
			// of 35.
			int alphaMax = Math.max(min, Math.min(max, 255 - (int) alphaFloat));

			bannerContainer.setBackgroundColor(Color.argb(alpha, topBarRed, topBarGreen, topBarBlue));

			final ColorStateList colorStates;
			// Until the banner is half opaque the text stays white and fades; past that it
			// switches to the bottom-bar colour.
			if (alpha < 127) {
				int[] colors = new int[]{bottomBarPressedColor, ultraLightGreyColor, Color.argb(Math.max(35, alphaMax), 255, 255, 255)};
				colorStates = new ColorStateList(buttonStateColors, colors);

			} else {
				// temp is the distance still left to full opacity, floored at 60, scaled on the
				// halved delta and inverted, with a floor of 30. With height 40, t = 80 gives 255
				// → 0 → 30, and t = 140 gives 60/80 → 191 → 64.
				int temp = backButton.getHeight() * 4 - t;
				if (temp < 60) {
					temp = 60;
				}
				alphaFloat = ((float) Math.min(temp, delta)) / ((float) delta) * 255f;
				temp = (int) alphaFloat;
				min = 0;
				max = 255;
				temp = 255 - Math.max(min, Math.min(max, temp));
				temp = Math.max(30, temp);

				int[] colors = new int[]{bottomBarPressedColor, ultraLightGreyColor, Color.argb(temp, bottomBarRed, bottomBarGreen, bottomBarBlue)};
				colorStates = new ColorStateList(buttonStateColors, colors);
			}
			editButton.setTextColor(colorStates);
			shareButton.setTextColor(colorStates);
			deleteButton.setTextColor(colorStates);
			backButton.setTextColor(colorStates);

			editButton.setBackgroundColor(Color.argb(alphaSmall, this.shadowRed, shadowGreen, shadowBlue));
			shareButton.setBackgroundColor(Color.argb(alphaSmall, this.shadowRed, shadowGreen, shadowBlue));
			deleteButton.setBackgroundColor(Color.argb(alphaSmall, this.shadowRed, shadowGreen, shadowBlue));
			backButton.setBackgroundColor(Color.argb(alphaSmall, this.shadowRed, shadowGreen, shadowBlue));
		}
	}

	@Override
	public void onClick(final View v) {
		// Exceptions from any handler are logged and swallowed, so the dialog stays open.
		try {
			switch (v.getId()) {
				case R.id.backBtn: {
					dismiss();
					break;
				}
				case R.id.callBtn: {
					AppUtils.handleUrl("tel:" + phone, (BaseMtripActivity) getActivity(), -1, true, false);
					break;
				}
				case R.id.editBtn: {
					AddAccommodationDialog.showAddDialog(getChildFragmentManager());
					break;
				}
				case R.id.deleteBtn: {
					// local_id is passed as the bound value for "ZIDLOCAL=?" on ZDESTINATIONS. A
					// failure is only logged, and the dialog closes either way.
					final BaseDao dao = TripDao.getInstance(getContext());
					final String name = localId;
					try {
						dao.executeWithArgs("ZDESTINATIONS", "ZIDLOCAL=?", new String[]{name});
					} catch (Throwable t) {
						AppUtils.logThrowable(t, false);
					}
					dismiss();
					break;
				}
				case R.id.locateOnMapBtn: {
					// The bounds lookup goes through TripDao, so it runs in doInBackground;
					// onPostExecute handles the Boolean result on the UI thread.
					new AsyncTask() {
						@Override
						protected Object doInBackground(final Object[] params) {
							return resolveAddress();
						}

						@Override
						protected void onPostExecute(final Object result) {
							final Boolean valid = (Boolean) result;
							super.onPostExecute(valid);
							// The dialog may be closed before the lookup ends; it then has no
							// activity to show a map or a message in.
							if (isActivityUnavailable()) {
								return;
							}
							// The message type is the string id that onNegative checks before
							// opening the location in an external map.
							if (valid) {
								LocateMapDialog.showLocateMap(getChildFragmentManager(), location.getLatitude(), location.getLongitude());
							} else {
								MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.This_location_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.This_location_is_outside_the_map_boundaries);
							}
						}

						// True only when reverseGeocode returns a non-blank result. An exception
						// or blank result gives false, which shows the outside-the-map message.
						private Boolean resolveAddress() {
							try {
								final String address = reverseGeocode(getContext(), location.getLatitude(), location.getLongitude());
								if (!CommonUtils.isBlank(address)) {
									return true;
								}
							} catch (Exception ex) {
								AppUtils.logThrowable(ex, false);
							}
							return false;
						}
					}.execute();

					break;
				}
				case R.id.mapRouteBtn: {
					// The resolved position comes back through onLocationResult, which acts only
					// for this view id.
					requestCurrentLocation(v.getId(), true);
					break;
				}
				case R.id.shareBtn: {
					// Shares the raw JSON argument exactly as it was received.
					TransportShareDialog.showShareDialog(getActivity().getSupportFragmentManager(), getArguments().getString("mess"));
					break;
				}
				case R.id.sendMailBtn: {
					AppUtils.handleUrl("mailto: " + email, (BaseMtripActivity) getActivity(), -1, true, false);
					break;
				}
				case R.id.visitWebSiteBtn: {
					AppUtils.handleUrl(website, (BaseMtripActivity) getActivity(), -1, true, true);
					break;
				}
				case R.id.uberRB: {
					// A ride is requested only when a non-blank client id is configured and the
					// destination condition used when binding the button still holds.
					final String clientId = getString(R.string.uber_api_key);
					if (!CommonUtils.isBlank(clientId) && (hasValidLocation || !CommonUtils.isBlank(departureAirportCode) || !CommonUtils.isBlank(address) || !CommonUtils.isBlank(name))) {
						UberRideLauncher.requestRide(location, address, clientId, name, getContext());
					}
					break;
				}
			}
		} catch (Exception ex) {
			AppUtils.logThrowable(ex, false);
		}
	}

	/**
	 * Returns "" for invalid coordinates or on any failure; otherwise returns whatever
	 * BoundingBox.findGuideSku gives for the point. Callers treat a non-blank value as inside the
	 * map.
	 */
	public static String reverseGeocode(final Context ctx, final double latitude, final double longitude) {
		String address = "";
		if (!GeoUtils.isValidCoordinate(latitude, longitude)) {
			return address;
		}

		try {
			final BaseDao baseDao = TripDao.getInstance(ctx);
			address = BoundingBox.findGuideSku(latitude, longitude, baseDao);
		} catch (Exception ex) {
			AppUtils.logThrowable(ex, false);
		}

		return address;
	}

	@Override
	public void onPositive(final int messageType, final String senderTag, final Object other) {
	}

	@Override
	public void onNegative(final int messageType, final String senderTag, final Object other) {
		// Only the outside-the-map message is handled, and nothing opens without a network
		// connection.
		if (messageType == R.string.This_location_is_outside_the_map_boundaries) {
			if (!((BaseMtripActivity)getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			try {
				// A valid location gives a coordinates URL; otherwise the URL is built from name
				// and address with a null origin.
				if (hasValidLocation) {
					final String mapUrl = MapPoiHelper.buildMapUrlForLocation(location);
					AppNavigator.openExternalUrl(mapUrl, getActivity());
				} else {
					final String mapUrl = MapPoiHelper.buildDirectionsUrlWithDestination(null, name, address);
					AppNavigator.openExternalUrl(mapUrl, getActivity());
				}
			} catch (Exception ex) {
				AppUtils.logThrowable(ex, false);
			}
		}
	}

	@Override
	public void onDismissed(final int messageType) {
	}

	@Override
	public void onLocationResult(final int id, final int viewId, final Location resolved) {
		// resolved is the user's current position and serves as the route origin. The airport code
		// is added only on the coordinates path.
		if (R.id.mapRouteBtn == viewId) {
			if (hasValidLocation) {
				AppNavigator.openBrowserUrl(MapPoiHelper.buildDirectionsUrl(resolved, location, departureAirportCode), (BaseMtripActivity) getActivity());

			} else {
				AppNavigator.openBrowserUrl(MapPoiHelper.buildDirectionsUrlWithDestination(resolved, name, address), (BaseMtripActivity) getActivity());

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both request codes retry the directions request after a grant. An empty result or a
		// denial returns without doing anything.
		switch (requestCode) {
			case 51:
			case 5151: {
				if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				requestCurrentLocation(R.id.mapRouteBtn, true);
				break;
			}
		}
	}
}
