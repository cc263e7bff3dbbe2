/*
 * Shows one cruise booking, given as a JSON string argument, as a full-screen dialog.
 * onViewCreated parses it and fills the header, dates, cabin, reference and comments, hiding
 * blocks whose data is absent. It stores the departure airport position and code in destination
 * and departureAirport. RouteClickListener, CarServiceTask and the location callbacks read these
 * later to open a map route or a Lyft ride. Location requests are tagged with a button id, and
 * onLocationResult uses that id to finish the action the user started; onDestroy clears the shared
 * fields.
 */
package com.velbevik.view.fragment.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.bumptech.glide.Priority;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationCache;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class CruiseDetailFragment extends BaseTravelFragment
{

	/**
	 * Departure airport position; set in onViewCreated, read by the route and ride actions, nulled
	 * in onDestroy.
	 */
	Location destination;
	/**
	 * Airport code shown in the header and passed as the place name of the map route.
	 */
	String    departureAirport;

	public static void showDialog(FragmentManager fm, String mess, int notificationId)
	{
		// The tag is the class string plus the id, so each notification id maps to its own tag,
		// and dismissTag runs with that tag before the new dialog is shown.
		String dkey = CruiseDetailFragment.class.toString() + notificationId;
		dismissTag(fm, dkey);
		CruiseDetailFragment newFragment = new CruiseDetailFragment();
		newFragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle arguments = new Bundle();
		// The booking JSON travels as a string and is parsed in onViewCreated; from_edit is always
		// false from this method.
		arguments.putString("mess", mess);
		arguments.putBoolean("from_edit", false);
		newFragment.setArguments(arguments);
		newFragment.show(fm, dkey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.voyage_transport_cruise_dialog, container);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		String TAG = this.getClass().getName();
		EmptyHolder empty = new EmptyHolder();
		Bundle args = getArguments();
		String mess = args.getString("mess");
		// Everything runs in one try. A malformed JSON string, or a missing ship or supplier
		// object (optJSONObject returns null, so the chained call throws), lands in the catch,
		// which logs and closes the dialog.
		try
		{
			Context ctx = v.getContext();
			final JSONObject message = new JSONObject(mess);

			// Edit is offered only when the booking's creator id equals the stored user's id; a
			// missing key hides the button.
			if (message.has("hk_and_creator_id")
					&& message.optInt("hk_and_creator_id") == AppPreferences.getInstance(ctx).loadUserData(ctx).userId)
			{
				editButton.setVisibility(View.VISIBLE);
				editButton.setOnClickListener(new CruiseEditClickListener(this, message));
			}
			else
			{
				editButton.setVisibility(View.GONE);
			}

			/*
			 * Common header blocks
			 */
			v.findViewById(R.id.shareBtn).setVisibility(View.GONE);
			String shipName = message.optJSONObject("ship").optString("name");
			((TextView)v.findViewById(R.id.shipNameTV)).setText(shipName);
			String name = CommonUtils.orEmpty(message.optString("name")); // optional
			if (!CommonUtils.isBlank(name)) ((TextView)v.findViewById(R.id.cruiseNameTV)).setText(name);
			else v.findViewById(R.id.cruiseNameTV).setVisibility(View.GONE);
			int companyId = message.optJSONObject("supplier").optInt("external_id");

			// LOGO img //
			AppPaths paths = AppPaths.getInstance(ctx);
			// The logo URL and cache name derive from the supplier id: id 42 is cached as
			// picture_cruise_logo_img_42.jpg.png.
			if (companyId > 0)
			{
				String logoUrl = "https://cdn.mtrip.me/assets/images/manage/cruises-tours/" + companyId + ".jpg";
				String logoFileName = companyId + ".jpg";
				ImageLoader.loadWithPriority("picture_cruise_logo_img_" + logoFileName + ".png", logoUrl, (ImageView)v.findViewById(R.id.logoIV),
						paths.getGraphicsDir(), Priority.IMMEDIATE);
			}
			else
			{
				v.findViewById(R.id.logoIV).setVisibility(View.GONE);
			}

			// The company block is hidden only when a ship name exists and there is no supplier
			// id; a blank ship name keeps it.
			if (!CommonUtils.isBlank(shipName) && companyId <= 0)
			{
				v.findViewById(R.id.companyLL).setVisibility(View.GONE);
			}

			// night duration //
			TextView nightDuration = (TextView)v.findViewById(R.id.nightDurationTV);
			int nb_nights = message.optInt("nb_nights");
			// Zero or a missing value leaves the nights text empty rather than showing 0 nights.
			if (nb_nights > 0)
			{
				nightDuration.setText(getString(R.string.STRING_nights, String.valueOf(Math.max(1, nb_nights))));
			}
			else
			{
				nightDuration.setText("");
			}

			String header_url = message.optString("cruise_image_url");
			ImageViewWithCallBack headerIV = (ImageViewWithCallBack)v.findViewById(R.id.travelHeaderIV);
			if (!CommonUtils.isBlank(header_url))
			{
				headerIV.setVisibility(View.VISIBLE);
				// The callback restyles the name over the image on success, or falls back to the
				// no-image style on failure.
				headerIV.setImageCallBack(new CruiseImageCallback(this, (TextView)v.findViewById(R.id.cruiseNameTV), headerIV));
				// Header height is a fraction of the screen: a height of 1920 with a divisor of 3
				// gives 640 pixels.
				headerIV.getLayoutParams().height = ((BaseMtripActivity)this.getActivity()).getPrefs().screenHeight
						/ AppPreferences.getImageHeightDivisor();
				ImageLoader.loadWithPriority(CommonUtils.getFileName(header_url), header_url, headerIV,
						AppPaths.getInstance(ctx).getPicturesDir(), Priority.IMMEDIATE);
			}
			else
			{
				// Without an image the name is drawn dark on white, the same look
				// CruiseImageCallback.onFailure applies.
				TextView cruiseNameTV = (TextView)v.findViewById(R.id.cruiseNameTV);
				cruiseNameTV.setTextColor(AppUtils.getColorValue(getContext(), R.color.darkGreyColor));
				cruiseNameTV.setBackgroundColor(Color.WHITE);
				headerIV.setVisibility(View.GONE);
			}
			((TextView)v.findViewById(R.id.embarkationTitleTv)).setText(CommonUtils.orEmpty(message.optString("departure_city", "-")));
			((TextView)v.findViewById(R.id.diembarkationTitleTV)).setText(CommonUtils.orEmpty(message.optString("arrival_city", "-")));

			/*
			 * Deck number
			 */
			final JSONObject transport = message.optJSONObject("user_infos");
			((TextView)v.findViewById(R.id.deckNumberTV)).setText(CommonUtils
					.nonBlankOrDefault(transport != null ? transport.optString("deck") : "", "-"));

			// Kept in a field because the map route and the location callbacks use it after this
			// method returns.
			this.departureAirport = message.optString("departure_airport");

			//* DateTime for cruise
			String time_principal, timeDiembarkation;
			// Parses in the device's default time zone, since the pattern carries no offset; the
			// same formatter reads departure, arrival and their estimated forms.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String departure_date_time = message.optString("estimated_departure");
			String departure = message.optString("departure");
			DateFormat dayMonthFormat = AppUtils.getDayMonthFormat(ctx);
			DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
			boolean isTransportCodeNotEmpty = !CommonUtils.isBlank(departureAirport);
			boolean isDepartureDateNotEmpty = !CommonUtils.isBlank(departure_date_time);
			TextView departureCityTV = ((TextView)v.findViewById(R.id.departureCityNameTV));
			// Transport Airport Code
			if (isTransportCodeNotEmpty)
			{
				// Uniform auto-size shrinks the text so a longer code fits the view's bounds.
				TextViewCompat.setAutoSizeTextTypeWithDefaults(departureCityTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
				departureCityTV.setText(departureAirport);
			}
			else
			{
				departureCityTV.setText(message.optString("-"));
			}

			// departure info title, shown only with valid airport coordinates
			JSONObject depAirport = message.optJSONObject("transport_departure_airport");
			View depInfoTitle = v.findViewById(R.id.depInfoTitle);
			// -500 lies outside every real latitude and longitude, so absent fields yield an
			// out-of-range value.
			if (depAirport != null && GeoUtils.isValidCoordinate(depAirport.optDouble("latitude", -500), depAirport
					.optDouble("longitude", -500)))
			{
				depInfoTitle.setVisibility(View.VISIBLE);
			}
			else
			{
				depInfoTitle.setVisibility(View.GONE);
			}

			// -1 means no usable date; the later > 1 checks skip both the time and the date when
			// the field was blank or parsing failed.
			long timestampDeparture = -1;
			if (!CommonUtils.isBlank(departure))
			{
				try
				{
					timestampDeparture = sdf.parse(departure).getTime();
				}
				catch (Exception t)
				{
					AppUtils.logThrowable(t, false);
				}
			}

			// An estimated departure time wins over the scheduled one; a parse failure here leaves
			// the view's existing text.
			if (isDepartureDateNotEmpty)
			{
				try
				{
					time_principal = df.format(sdf.parse(departure_date_time).getTime());
					((TextView)v.findViewById(R.id.timeDepartureTV)).setText(time_principal);
				}
				catch (ParseException e)
				{}
			}
			else
			{
				// The scheduled time is shown only if the booking flags it as having a time;
				// otherwise the view turns INVISIBLE and keeps its space.
				if (timestampDeparture > 1 && message.optBoolean("departure_has_time"))
				{
					String timeDeparture = df.format(timestampDeparture);
					((TextView)v.findViewById(R.id.timeDepartureTV)).setText(timeDeparture);
				}
				else
				{
					v.findViewById(R.id.timeDepartureTV).setVisibility(View.INVISIBLE);
				}
			}

			// Embarkation date
			TextView embarkationDateView = (TextView)v.findViewById(R.id.embarkationDateTV);
			if (timestampDeparture > 1)
			{
				embarkationDateView.setText(dayMonthFormat.format(timestampDeparture));
				embarkationDateView.setVisibility(View.VISIBLE);
			}
			else
			{
				embarkationDateView.setVisibility(View.GONE);
			}

			// diembarkation date and time
			TextView disembarkationDate = (TextView)v.findViewById(R.id.disembarkationDateTV);
			String arrival = message.optString("arrival");
			String estimated_arrival = message.optString("estimated_arrival");
			boolean isEstimatedArrivalNotEmpty = !CommonUtils.isBlank(estimated_arrival);

			long timestampDiembarkation = -1;
			try
			{
				// A blank or malformed arrival throws ParseException, caught below, leaving the
				// timestamp at -1 and no time text.
				timestampDiembarkation = sdf.parse(arrival).getTime();
				boolean has_arrival_time = message.optBoolean("arrival_has_time");
				if (has_arrival_time && timestampDiembarkation > 1)
				{
					String currentDiembarkationTime = df.format(timestampDiembarkation);
					timeDiembarkation = currentDiembarkationTime;
				}
				else
				{
					timeDiembarkation = "";
				}
			}
			catch (ParseException e)
			{
				timeDiembarkation = "";
			}

			if (timestampDiembarkation > 1)
			{
				disembarkationDate.setText(dayMonthFormat.format(timestampDiembarkation));
				disembarkationDate.setVisibility(View.VISIBLE);
			}
			else
			{
				disembarkationDate.setVisibility(View.INVISIBLE);
			}
			// Both branches compute the same value: the estimated arrival time, or empty when
			// arrival_has_time is false or parsing fails. time_principal is reused here after the
			// departure display.
			if (isEstimatedArrivalNotEmpty && isDepartureDateNotEmpty)
			{
				try
				{
					boolean has_arrival_time = message.optBoolean("arrival_has_time");

					if (has_arrival_time)
					{
						String currentArrivalTime = df.format(sdf.parse(estimated_arrival).getTime());
						time_principal = currentArrivalTime;
					}
					else
					{

						time_principal = "";
					}
				}
				catch (ParseException e)
				{
					time_principal = "";
				}
			}
			else if (isEstimatedArrivalNotEmpty)
			{
				try
				{
					boolean has_arrival_time = message.optBoolean("arrival_has_time");

					if (has_arrival_time)
					{
						String currentArrivalTime = df.format(sdf.parse(estimated_arrival).getTime());
						time_principal = currentArrivalTime;
					}
					else
					{

						time_principal = "";
					}

				}
				catch (ParseException e)
				{
					time_principal = "";
				}
			}
			else
			{
				time_principal = "";
			}

			TextView diembarkationTimeTV = (TextView)v.findViewById(R.id.disembarkationTimeTV);
			// The estimated arrival time takes precedence over the scheduled arrival time; with
			// neither, the view is made INVISIBLE.
			if (!CommonUtils.isBlank(time_principal) && !CommonUtils.isBlank(timeDiembarkation))
			{
				diembarkationTimeTV.setText(time_principal);
			}
			else if (!CommonUtils.isBlank(time_principal))
			{
				diembarkationTimeTV.setText(time_principal);
			}
			else if (!CommonUtils.isBlank(timeDiembarkation))
			{
				diembarkationTimeTV.setText(timeDiembarkation);
			}
			else
			{
				diembarkationTimeTV.setVisibility(View.INVISIBLE);
			}

			/**
			 * Category and cabin number
			 */
			if (transport == null || transport.length() <= 0)
			{
				((TextView)v.findViewById(R.id.cruiseCategoryTV)).setText("-");
				((TextView)v.findViewById(R.id.cruiseCabinTV)).setText("-");
			}
			else
			{
				// Four known English labels, matched ignoring case, are swapped for localized
				// strings; any other value is shown as it is, and a blank value becomes -.
				String cabinCat = transport.optString("cabin_category");
				if ("Economy".equalsIgnoreCase(cabinCat))
				{
					cabinCat = ctx.getString(R.string.Economy);
				}
				else
				{
					if ("Premium Economy".equalsIgnoreCase(cabinCat))
					{
						cabinCat = ctx.getString(R.string.Premium_Economy);
					}
					else
					{
						if ("Business Class".equalsIgnoreCase(cabinCat))
						{
							cabinCat = ctx.getString(R.string.Business_Class);
						}
						else
						{
							if ("First Class".equalsIgnoreCase(cabinCat))
							{
								cabinCat = ctx.getString(R.string.First_Class);
							}
						}
					}
				}
				((TextView)v.findViewById(R.id.cruiseCategoryTV)).setText(CommonUtils.nonBlankOrDefault(cabinCat, "-"));
				((TextView)v.findViewById(R.id.cruiseCabinTV)).setText(CommonUtils
						.nonBlankOrDefault(transport.optString("cabin_number"), "-"));
			}

			/** Reservation reference */
			((TextView)v.findViewById(R.id.reservationRefTV)).setText(CommonUtils.nonBlankOrDefault(CheckInAutofill
					.getReservationReference(message), "-"));

			//* Comments
			String additional_infos = CommonUtils.orEmpty(message.optString("additional_infos"));
			// Additional info and description are joined with a blank line in HTML: "Bring ID" and
			// "Formal night" become "Bring ID<br><br>Formal night".
			String description = message.optString("description");
			if (!CommonUtils.isBlank(description))
			{
				additional_infos += CommonUtils.isBlank(additional_infos) ? "" : "<br><br>";
				additional_infos += description;
			}
			if (!CommonUtils.isBlank(additional_infos))
			{
				((TextView)v.findViewById(R.id.commentsTV)).setText(AppUtils.fromHtml(additional_infos));
			}
			else
			{
				v.findViewById(R.id.comments_ll).setVisibility(View.GONE);
			}

			// map route
			View mapRoute = v.findViewById(R.id.mapRouteBtn);
			// All three action buttons start hidden. The map route shows below only with a valid
			// destination, and CarServiceTask decides the rest once the offers load.
			mapRoute.setVisibility(View.GONE);

			// uber button
			View uberButton = v.findViewById(R.id.uberRB);
			uberButton.setVisibility(View.GONE);

			// lyft button
			final View lyftButton = v.findViewById(R.id.lyft_l);
			lyftButton.setVisibility(View.GONE);

			// If the airport object exists but lacks a coordinate, optDouble returns NaN; without
			// the object, -500 is used.
			destination = new Location("network");
			destination.setLatitude(depAirport != null ? depAirport.optDouble("latitude") : -500);
			destination.setLongitude(depAirport != null ? depAirport.optDouble("longitude") : -500);
			boolean hasDestinationLocation = GeoUtils.isValidLocation(destination);
			if (hasDestinationLocation)
			{
				mapRoute.setVisibility(View.VISIBLE);
				mapRoute.setOnClickListener(new RouteClickListener(this));
			}

			// The task receives depAirport as its details JSON, so the Uber address text comes
			// from the airport object.
			new CarServiceTask(this, depAirport, hasDestinationLocation, uberButton, ctx, mapRoute, lyftButton)
					.execute();

		}
		catch (Exception e)
		{
			AppUtils.logThrowable(e, false);
			// Any failure closes the dialog rather than leaving a half-filled screen.
			dismiss();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// buttonStateColors belongs to the base class; clearing it and the location fields drops
		// references this fragment holds.
		buttonStateColors = null;
		destination = null;
		departureAirport = null;
	}

	/**
	 * Builds a directions URL from the two points and opens it in the browser through the hosting
	 * activity.
	 */
	void openMapRoute(Location source, Location destination, String placeName)
	{
		String url = MapPoiHelper.buildDirectionsUrl(source, destination, placeName);
		AppNavigator.openBrowserUrl(url, (BaseMtripActivity)getActivity());
	}

	void openLyftRide()
	{
		// Outside STATE_PERMISSION_ON_GOING and STATE_PERMISSION_DENIED the permission is not yet
		// usable; STATE_PERMISSION_REFUSED means the user refused it.
		int permissionState = checkLocationPermission(52);
		// ON_GOING and DENIED fall through with no action; only other states go on.
		if (permissionState != STATE_PERMISSION_ON_GOING && permissionState != STATE_PERMISSION_DENIED)
		{
			// location permission refused: ask the user to enable it in the settings
			if (permissionState == STATE_PERMISSION_REFUSED)
			{
				Context context = getContext();
				AppNavigator.showSettingsDialog(getChildFragmentManager(), context.getString(R.string.Cancel),
						context.getString(R.string.Settings),
						context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
								context.getString(R.string.app_icone_name)), 1445, null);
				return;
			}
			// The steps below run when checkGpsEnabled returns false.
			if (!((BaseMtripActivity)getActivity())
					.checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings))
			{
				// Without a fresh cached fix, a progress indicator is shown and a single update is
				// requested under R.id.lyft_l, the id onLocationResult matches to open the ride.
				Location userLocation = LocationCache.getInstance().getFreshLocation();
				if (userLocation == null)
				{
					((BaseMtripActivity)getActivity()).showProgress(95);
					LocationService.startSingleUpdate((BaseMtripActivity)getActivity(), true, R.id.lyft_l);
					return;
				}
				// Locale.US keeps a dot as the decimal separator in the query; %f prints six
				// decimals, so -34.6 becomes -34.600000.
				AppNavigator.showWebDialogNoLink(getActivity().getSupportFragmentManager(), "", String
						.format(Locale.US, "https://lyft.com/ride?id=lyft&pickup[latitude]=%f&pickup[longitude]=%f&destination[latitude]=%f&destination[longitude]=%f", userLocation
								.getLatitude(), userLocation.getLongitude(), destination.getLatitude(), destination.getLongitude()), false);
			}
		}
	}

	@Override
	protected final boolean isParallaxDisabled()
	{
		return true;
	}

	@Override
	public final boolean canRegisterReceiver()
	{
		return true;
	}

	@Override
	public final void onLocationResult(int requestCode, int buttonResource, Location source)
	{
		// Both ids are checked independently. The map route is opened whatever source is, while
		// Lyft needs both points.
		if (buttonResource == R.id.mapRouteBtn)
		{
			openMapRoute(source, destination, departureAirport);
		}
		if (buttonResource == R.id.lyft_l && source != null && destination != null)
		{
			AppNavigator.showWebDialogNoLink(getChildFragmentManager(), "", String
					.format(Locale.US, "https://lyft.com/ride?id=lyft&pickup[latitude]=%f&pickup[longitude]=%f&destination[latitude]=%f&destination[longitude]=%f", source
							.getLatitude(), source.getLongitude(), destination.getLatitude(), destination.getLongitude()), false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 51:
			case 5151:
				// For request codes 51 and 5151, a granted first permission restarts the location
				// request for the map route; other codes do nothing here.
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					requestCurrentLocation(R.id.mapRouteBtn, true);
				}
				break;
			case 12:
				break;
			default:
				break;
		}
	}
}
