/*
 * Static helpers for a travel guide app: money formatting with optional conversion to the user's
 * selected currency, checks that downloaded guide, map and route files exist on disk, transport
 * icons and drawables, share and profile URLs, search date ranges and custom toasts. Currency
 * formats are built once and then cached in the AppState for the context, so later calls reuse
 * that instance. Multi-city checks walk a cursor of city SKUs from CityRepository, test each
 * city's route folder resolved through AppPaths, and close the cursor in a finally block. Most
 * methods catch exceptions, log them through AppUtils.logThrowable and return an empty or false
 * result instead of throwing.
 */
package com.velbevik.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.action.AppPaths;
import com.velbevik.geo.MathUtils;
import com.velbevik.model.CityRepository;
import com.velbevik.model.Currency;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.MetroLines;
import com.velbevik.model.Trip;
import com.velbevik.model.UserProfile;
import com.velbevik.view.web.WebHtmlHelper;
import com.nightonke.boommenu.BoomMenuButton;
import com.zentatec.ngx.packages.SKPackage;
import com.zentatec.ngx.packages.SKPackageManager;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TravelGuideUtils {

	/**
	 * Builds the localized invite text with two HTML anchors, iPhone first and Android second,
	 * both carrying the selected SKU; any failure is logged and the empty string is returned.
	 */
	public static String buildDownloadLinksHtml(BaseDao coreDao) {
		String message = "";
		try {
			String selectedSku = GuideQueries.getSelectedSku(coreDao);
			String iPhoneLink = String.format("<a href=\"https://www.guide-app.example/itunes-link/%s\" style=\"color:#7da955;\">iPhone</a>",
				selectedSku);
			String androidLink = String.format("<a href=\"https://www.guide-app.example/google-play-link/%s\" style=\"color:#7da955;\">Android</a>",
				selectedSku);
			// === Translators: message to send to friends or partners, with a single
			// === link for device with the corresponding app there
			// === in their language
			// === e.g. EN: Download the travel guide for iPhone and Android !
			message = coreDao.appContext.getString(R.string.Download_the_travel_guide_for_STRING_and_STRING, iPhoneLink, androidLink);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return message;
	}

	/**
	 * Returns -1 only when iconStr is null; a non-null name that matches no drawable makes
	 * getIdentifier return 0, so callers must treat both as missing.
	 */
	public static int getDrawableId(String iconStr, Context appContext) {
		int resId = -1;
		if (iconStr != null) {
			resId = appContext.getResources().getIdentifier(iconStr.toLowerCase(Locale.getDefault()), "drawable", appContext.getPackageName());
		}
		return resId;
	}

	/**
	 * Formats the amount in its own currency wrapped in the main color, then adds a grey
	 * approximate value in the selected currency when one is set and differs. The conversion goes
	 * through both rates and truncates to int: amount 100, source rate 1.0, selected rate 0.9
	 * gives 100 * 0.9 / 1.0 = 90.
	 */
	public static String formatAmountWithConversion(double amount, Currency currency,
		Context appContext, BaseDao coreDao) {

		String localizedAmount = OpeningHoursFormatter.wrapWithMainColor(
			getCurrencyFormat(appContext, currency.name).format((int) amount),
			appContext);

		Currency selectedCurrency = Currency.getCurrent(coreDao);
		if (selectedCurrency != null && !selectedCurrency.equals(currency)) {
			String converted = buildCurrencyFormat(selectedCurrency.name, appContext, false).format((int) (amount * selectedCurrency.rate / currency.rate));
			// Masking with 0xFFFFFF drops the alpha byte, so a color int 0xFF336699 becomes
			// "#336699".
			String color = String.format("#%06X", (0xFFFFFF & AppUtils.getColorValue(appContext, R.color.lightGreyColor)));
			return localizedAmount + WebHtmlHelper.colorize(" (\u2248" + converted + ") ",
				color);
		}
		return localizedAmount;
	}

	/**
	 * Once a format is stored in the AppState decimal slot, later calls return that same instance
	 * whatever currencyName they pass; traceDebug runs only when a new one is built.
	 */
	public static NumberFormat getCurrencyFormat(Context appContext, String currencyName) {
		NumberFormat format = AppState.getState(appContext).getDecimalFormat();
		if (format != null) return format;

		AppUtils.traceDebug();
		format = NumberFormat.getCurrencyInstance(AppPreferences.getInstance(appContext).locale);
		format.setCurrency(toCurrency(currencyName));
		format.setMinimumIntegerDigits(0);
		format.setMinimumFractionDigits(0);

		AppState.getState(appContext).setDecimalFormat(format);
		return format;
	}

	public static NumberFormat getCurrencyFormatForCode(String currencyName, Context appContext) {
		return buildCurrencyFormat(currencyName, appContext, false);
	}

	/**
	 * An unknown code makes getInstance throw and a null one throws too; both fall back to the US
	 * currency and the rejected name is sent to AnalyticsLogger.
	 */
	private static java.util.Currency toCurrency(String currencyName) {
		java.util.Currency c;
		try {
			c = java.util.Currency.getInstance(currencyName);
		} catch (Exception e) {
			// === we'll log the case, just to make sure
			c = java.util.Currency.getInstance(Locale.US);
			AnalyticsLogger.logCurrency(currencyName);
		}
		return c;
	}

	/**
	 * Creates a currency format for the preferred locale. Unless singleUse is set,
	 * the instance kept in the application state is reused, or the new one is stored there.
	 */
	public static NumberFormat buildCurrencyFormat(String currencyName,
		Context appContext, boolean singleUse) {
		NumberFormat format;
		// The shared instance is kept in the AppState percent-format slot; on a hit currencyName
		// is not looked at, so only singleUse callers are sure to get the currency they ask for.
		if (!singleUse) {
			format = AppState.getState(appContext).getPercentFormat();
			if (format != null) return format;
		}
		AppUtils.traceDebug();

		format = NumberFormat.getCurrencyInstance(AppPreferences.getInstance(appContext).locale);

		format.setCurrency(toCurrency(currencyName));
		format.setMinimumIntegerDigits(0);
		format.setMinimumFractionDigits(0);

		if (!singleUse)
			AppState.getState(appContext).setPercentFormat(format);
		return format;
	}

	/**
	 * Amounts below 1 and a null DAO give the empty string. When a selected currency differs from
	 * the guide's, only the converted value is returned, prefixed by a space and the approximation
	 * sign; otherwise the plain amount is suffixed with symbol or code.
	 */
	public static String formatMoneyWithConversion(double amount, BaseDao coreDao) {
		if (amount < 1 || coreDao == null) return "";
		String strAmount = String.valueOf(amount);
		try {
			NumberFormat nf;

			Currency currency = Currency.findByContextId(coreDao);
			Currency newCurrency = Currency.getCurrent(coreDao);
			if (newCurrency != null && !newCurrency.equals(currency)) {
				nf = buildCurrencyFormat(newCurrency.name, coreDao.appContext, false);
				return " \u2248" + nf.format((int) (amount * newCurrency.rate / currency.rate));
			}

			// Strips a trailing ".0" from the double's text: 12.0 becomes "12", while 12.5 stays
			// "12.5".
			if (strAmount.charAt(strAmount.length() - 2) == '.'
				&& strAmount.charAt(strAmount.length() - 1) == '0') {
				strAmount = strAmount.substring(0, strAmount.length() - 2);
			}
			//==============================================================
			// === The currency symbol or name is appended after the amount
			//==============================================================
			String currencyName = currency.name;
			// Decimal-price currencies get their symbol appended, the two excluded codes get their
			// code name, for example "5000 KRW".
			if (usesDecimalPrices(currency)) {
				strAmount += " " + currency.symbol;
			} else {
				strAmount += " " + currencyName;
			}
		} catch (Exception e) {
			// A failure here, such as a null guide currency, returns the unformatted text built so
			// far.
			AppUtils.logThrowable(e, false);
		}
		return strAmount;
	}

	/**
	 * False for a null name and for AED and KRW in any letter case; true for every other name.
	 */
	public static boolean usesDecimalPrices(Currency currency) {
		String currencyName = currency.name;
		if (currencyName == null) return false;
		return !currencyName.equalsIgnoreCase("AED")
			&& !currencyName.equalsIgnoreCase("KRW");
	}

	/**
	 * Each int is narrowed to its low 8 bits, so 200 becomes -56 as a signed byte.
	 */
	public static byte[] getSaltBytes(Resources appResources) {
		int[] saltArray = appResources.getIntArray(R.array.salt);
		byte[] saltBytes = new byte[saltArray.length];
		for (int i = 0; i < saltBytes.length; i++) {
			saltBytes[i] = (byte) saltArray[i];
		}
		return saltBytes;
	}

	/**
	 * Sets year, day and month on a calendar for now and compares; the time of day is kept from
	 * now, so the cutoff instant moves with the current clock time.
	 */
	public static boolean isPastCutoffDate() {
		Calendar cutOffCal = Calendar.getInstance();
		final int YEAR = 2019;
		cutOffCal.set(Calendar.YEAR, YEAR);
		final int DAY = 28;
		cutOffCal.set(Calendar.DATE, DAY);
		final int MONTH = 11;
		cutOffCal.set(Calendar.MONTH, MONTH);
		Calendar currentCal = Calendar.getInstance();
		return currentCal.getTime().after(cutOffCal.getTime());
	}

	/**
	 * Creates the database folder if needed and reports whether the schema database file exists
	 * there; the file name comes from AppPaths, not from skuName, which is only null-checked.
	 */
	public static boolean hasMapFile(Context appContext, String skuName) {
		if (skuName == null) return false;
		String dbDirPath = AppPaths.getInstance(appContext).getDbDir();
		(new File(dbDirPath + "/")).mkdirs();
		String dbName = AppPaths.getSchemaDbName(appContext);
		File file = new File(dbDirPath + "/" + dbName);
		return file.exists();
	}

	/**
	 * True only when the guide query reports all requested flags set for this SKU; a null SKU or
	 * any query failure gives false.
	 */
	public static boolean isTripReady(String sku, TripDao tripDao) {
		if (sku == null) return false;
		try {
			return GuideQueries.queryAllFlagsSet(tripDao, sku, false, false, true);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return false;
		}
	}

	/**
	 * Needs both the schema database file on disk and at least one picture recorded for the guide
	 * in the trip database.
	 */
	public static boolean isTripDownloaded(Context appContext, String skuName) {
		if (skuName == null) return false;
		String dbDirPath = AppPaths.getInstance(appContext).getDbDir();
		(new File(dbDirPath + "/")).mkdirs();
		String dbName = AppPaths.getSchemaDbName(appContext);
		File file = new File(dbDirPath + "/" + dbName);
		if (file.exists()) {
			return Picture.hasPicturesForGuide(TripDao.getInstance(appContext), skuName);
		}
		return false;
	}

	public static boolean hasOfflineMap(Context appContext, String skuName) {
		if (skuName == null) return false;
		String dbDirPath = AppPaths.getInstance(appContext).getDbDir();
		(new File(dbDirPath + "/")).mkdirs();
		String dbName = AppPaths.getSchemaDbName(appContext);
		File file = new File(dbDirPath + "/" + dbName);
		return file.exists();
	}

	/**
	 * File.length returns 0 for a missing file, so existence and a positive size are both
	 * required.
	 */
	public static boolean isFileNonEmpty(Context appContext, String mapName) {
		File file = new File(AppPaths.getInstance(appContext).getMapPath(mapName));
		return file.exists() && file.length() > 0;
	}

	/**
	 * Street routing files that must all be present under a city's route folder for street maps to
	 * count as installed.
	 */
	private static final String[] streetFiles = {
		"streets_name_dat.PNG",
		"tile_index_streets_dat.PNG",
		"streets_tile_def_dat.PNG",
		"streets_tile_def.plist",
		"name_to_nodes_dat.PNG",
		"coord_streets_node_dat.PNG",
		"adj_streets_node_dat.PNG"
	};

	/**
	 * A blank city code counts as installed; otherwise the code must match an installed package
	 * name, ignoring case.
	 */
	public static boolean isZentatecPackageInstalled(String cityCode) {
		if (CommonUtils.isBlank(cityCode)) return true;

		NoOpInitializationListener listener = NoOpInitializationListener.INSTANCE;

		SKPackage[] packages = SKPackageManager.getInstance().getInstalledPackages();
		for (SKPackage pak : packages) {
			if (pak.getName().equalsIgnoreCase(cityCode)) return true;
		}

		return false;
	}

	/**
	 * Case-insensitive lookup of the glyph text drawn for a transport type; Limo and Private car
	 * share one glyph, and any other value, null included, gets the default.
	 */
	public static String getTransportIcon(String type) {
		String icon;
		if ("Tram".equalsIgnoreCase(type)) {
			icon = "\u00c3";
		} else if ("Plane".equalsIgnoreCase(type)) {
			icon = "Ā";
		} else if ("Boat".equalsIgnoreCase(type)) {
			icon = "Ă";
		} else if ("Ferry".equalsIgnoreCase(type)) {
			icon = "Ȧ";
		} else if ("Bus".equalsIgnoreCase(type)) {
			icon = "Ä";
		} else if ("shuttle".equalsIgnoreCase(type)) {
			icon = "\ue601";
		} else if ("Car".equalsIgnoreCase(type)) {
			icon = "É";
		} else if ("Limo".equalsIgnoreCase(type)) {
			icon = "\u1ea2";
		} else if ("Private car".equalsIgnoreCase(type)) {
			icon = "\u1ea2";
		} else if ("Taxi".equalsIgnoreCase(type)) {
			icon = "Å";
		} else if ("Train".equalsIgnoreCase(type)) {
			icon = "Ǎ";
		} else if ("accommodation".equalsIgnoreCase(type)) {
			icon = "J";
		} else {
			icon = "Ë";
		}
		return icon;
	}

	/**
	 * Only Plane gets the localized terminal label plus a trailing space, ready to be put before a
	 * terminal name; every other type, null included, gets the empty string.
	 */
	public static String getTerminalPrefix(String type, Context appContext) {
		String termPrefix;
		if ("Plane".equalsIgnoreCase(type)) {
			termPrefix = appContext.getString(R.string.Terminal) + " ";
		} else {
			termPrefix = "";
		}
		return termPrefix;
	}

	/**
	 * Tram shares the train drawable, Boat and Ferry share one, Bus and shuttle share one, and
	 * unknown or null types fall back to the taxi drawable.
	 */
	public static int getTransportDrawable(String type) {
		int drawable;
		if ("Tram".equalsIgnoreCase(type)) {
			drawable = R.drawable.train_large;
		} else if ("Plane".equalsIgnoreCase(type)) {
			drawable = R.drawable.air;
		} else if ("Boat".equalsIgnoreCase(type)) {
			drawable = R.drawable.ferry;
		} else if ("Ferry".equalsIgnoreCase(type)) {
			drawable = R.drawable.ferry;
		} else if ("Bus".equalsIgnoreCase(type)) {
			drawable = R.drawable.shuttle_large;
		} else if ("shuttle".equalsIgnoreCase(type)) {
			drawable = R.drawable.shuttle_large;
		} else if ("Car".equalsIgnoreCase(type)) {
			drawable = R.drawable.car_rental;
		} else if ("Private car".equalsIgnoreCase(type) || "Limo".equalsIgnoreCase(type)) {
			drawable = R.drawable.car_large;
		} else if ("Taxi".equalsIgnoreCase(type)) {
			drawable = R.drawable.taxi_large;
		} else if ("Train".equalsIgnoreCase(type)) {
			drawable = R.drawable.train_large;
		} else {
			drawable = R.drawable.taxi_large;
		}
		return drawable;
	}

	public static String ensureHttps(String urlStr) {
		if (!CommonUtils.isBlank(urlStr) && !urlStr.startsWith("http")) {
			urlStr = "https://" + urlStr;
		}
		return urlStr;
	}

	public static String trimUrlScheme(String uri) {
		try {
			if (CommonUtils.isBlank(uri)) return uri;
			if (uri.startsWith("https://")) return uri.substring(0, 8);
			if (uri.startsWith("http://")) return uri.substring(0, 7);
		} catch (Exception e) {
			//ignored
		}
		return uri;
	}

	/**
	 * Formats the guide's last update time with the app's day-month format into the localized
	 * label; a null DAO or context, or any failure, gives the empty string.
	 */
	public static CharSequence getLastUpdateText(BaseDao coreDao) {
		if (coreDao == null || coreDao.appContext == null) return "";
		try {
			Context ctx = coreDao.appContext;
			long lastUpdateTime = GuideQueries.getLastUpdateTime(coreDao, null);
			return ctx.getString(R.string.Last_update_tow_points__STRING,
				AppUtils.getDayMonthFormat(ctx).format(lastUpdateTime));
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return "";
		}
	}

	/**
	 * All street files must exist; the loop returns false at the first missing one, so later files
	 * are not checked.
	 */
	public static boolean areStreetFilesPresent(Context appContext, String skuName) {
		if (skuName == null) return false;
		String path = AppPaths.getInstance(appContext).getRoutePath(skuName);
		boolean ok = true;
		for (String fileName : streetFiles) {
			ok &= new File(path + "/" + fileName).exists();
			if (!ok) {
				return false;
			}
		}
		return ok;
	}

	/**
	 * A guide without metro station names needs no metro files and is complete at once. Otherwise
	 * every city SKU from the cursor must have all metro files; an empty cursor also gives true.
	 * Failures give false, and the cursor is closed even on the early returns.
	 */
	public static boolean isDownloadComplete(Context appContext, String guideId, BaseDao coreDao) {
		EmptyHolder options = new EmptyHolder();
		if (coreDao == null) return false;
		Cursor citiesCursor = null;
		try {
			boolean hasMetro = MetroLines.hasStationNames(guideId, coreDao);

			boolean ok = true;
			// Without metro data there are no metro files to check
			if (!hasMetro) {
				return true;
			}
			citiesCursor = CityRepository.queryCitySkus(coreDao, guideId);
			while (citiesCursor != null && citiesCursor.moveToNext()) {
				String cityName = citiesCursor.getString(0);
				ok &= areMetroFilesPresent(appContext, cityName);
				if (!ok) {
					return false;
				}
			}

			return ok;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(citiesCursor);
		}
		return false;
	}

	/**
	 * Metro routing files that must all be present under a city's route folder for the metro map
	 * to count as installed.
	 */
	private static final String[] metroFiles = {
		"station_lines_dat.PNG",
		"tile_index_metro_dat.PNG",
		"metro_tile_def_dat.PNG",
		"adj_metro_node_dat.PNG",
		"metro_tile_def.plist",
		"metro_way_name_dat.PNG",
		"metro_way_direction_dat.PNG",
		"metro_num_to_line.plist",
		"coord_metro_node_dat.PNG"
	};

	/**
	 * Same all-or-nothing check as for street files, over the nine metro file names.
	 */
	public static boolean areMetroFilesPresent(Context appContext, String skuName) {
		if (skuName == null) return false;
		String path = AppPaths.getInstance(appContext).getRoutePath(skuName);
		boolean ok = true;
		for (String fileName : metroFiles) {
			ok &= new File(path + "/" + fileName).exists();
			if (!ok) {
				return false;
			}
		}
		return ok;
	}

	/**
	 * Returns {street maps present, metro maps present} over all cities of the guide. The metro
	 * flag stays true when the guide has no metro, an empty cursor gives {true, true}, and a null
	 * DAO or any failure gives {false, false}.
	 */
	public static boolean[] checkFilesPresent(Context appContext, BaseDao coreDao, String guideId) {
		EmptyHolder options = new EmptyHolder();
		if (coreDao == null) {
			return new boolean[]{false, false};
		}

		Cursor citiesCursor = null;
		try {
			boolean hasMetro = MetroLines.hasStationNames(guideId, coreDao);

			boolean hasMetroMap = true;
			boolean hasStreetMap = true;
			citiesCursor = CityRepository.queryCitySkus(coreDao, guideId);
			while (citiesCursor != null && citiesCursor.moveToNext()) {
				String cityName = citiesCursor.getString(0);
				// Each flag is only rechecked while still true, so a city missing files is not
				// tested again for that kind.
				if (hasStreetMap) {
					hasStreetMap &= areStreetFilesPresent(appContext, cityName);
				}

				if (hasMetro && hasMetroMap) {
					hasMetroMap &= areMetroFilesPresent(appContext, cityName);
				}

				// Stops walking cities once both answers are known to be false.
				if (!hasMetroMap && !hasStreetMap) {
					break;
				}
			}

			return new boolean[]{hasStreetMap, hasMetroMap};
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(citiesCursor);
		}
		return new boolean[]{false, false};
	}

	public static boolean anyStreetFilePresent(Context appContext, String skuName) {
		if (skuName == null) return false;
		String path = AppPaths.getInstance(appContext).getRoutePath(skuName);
		boolean ok = true;
		for (String fileName : streetFiles) {
			ok &= new File(path + "/" + fileName).exists();
			if (ok) {
				return true;
			}
		}
		return ok;
	}

	public static boolean anyMetroFilePresent(Context appContext, String skuName) {
		if (skuName == null) return false;
		String path = AppPaths.getInstance(appContext).getRoutePath(skuName);
		boolean ok = true;
		for (String fileName : metroFiles) {
			ok &= new File(path + "/" + fileName).exists();
			if (ok) {
				return true;
			}
		}
		return ok;
	}

	/**
	 * Uses the activity's content view as the layout root so the toast view gets proper layout
	 * params; a null activity shows nothing.
	 */
	private static void showToastOnActivity(Activity activity, final String message, final int lengthLong,
		final String iconText) {
		if (activity == null) return;
		try {
			showToastView(activity, iconText,
				message, (ViewGroup) activity.findViewById(android.R.id.content),
				lengthLong);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	private static void showToastView(Context appContext, final String iconText, final String message,
		final ViewGroup root, final int lengthLong) {
		try {
			LayoutInflater inflater = (LayoutInflater) appContext.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			//noinspection ConstantConditions
			View view = inflater.inflate(R.layout.mtrip_toast, root, false);

			TextView iconTV = (TextView) view.findViewById(R.id.iconIV);
			if (!CommonUtils.isBlank(iconText)) {
				iconTV.setText(iconText);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so the message keeps its
				// position.
				iconTV.setVisibility(View.INVISIBLE);
			}

			TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
			if (!CommonUtils.isBlank(message)) {
				messageTV.setText(message);
			} else {
				messageTV.setVisibility(View.INVISIBLE);
			}
			// Built on the application context so the toast does not hold on to the activity.
			Toast toast = new Toast(appContext.getApplicationContext());
			toast.setDuration(lengthLong);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(view);
			toast.show();

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}

	}

	private static void showToastWithResource(Activity activity, int message, final int lengthLong, final String iconId) {

		if (activity == null) return;
		try {
			showToast(activity, iconId, message, (ViewGroup) activity.findViewById(android.R.id.content), lengthLong);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	public static void showToast(final Context appContext, final String iconId, final int message,
		final ViewGroup root, final int lengthLong) {
		try {
			showToastView(appContext, iconId, appContext.getString(message), root, lengthLong);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	/**
	 * Long toast with the message icon, text from a string resource.
	 */
	public static void showMessageToast(Activity activity, final int message) {
		showToastWithResource(activity, message, Toast.LENGTH_LONG, "}");
	}

	public static void showMessageToastText(Activity activity, final String message) {
		showToastOnActivity(activity, message, Toast.LENGTH_LONG, "}");
	}

	public static String getTripShareUrl(BaseDao coreDao) {
		// Uses the main share id of the trip journal; see getJournalUrl for how it is joined.
		return getJournalUrl(TripJournal.getMainShareId(coreDao), coreDao);
	}

	/**
	 * A positive shareID gives profile URL + "/journal/" + id, for example 42 appends
	 * "/journal/42"; zero or negative returns the profile URL alone. The URL has no scheme.
	 */
	public static String getJournalUrl(int shareID, BaseDao coreDao) {
		try {
			//[domain]/users/[nationality]/journal/[shareID]
			String profileUrl = getUserProfileUrl(coreDao.appContext);
			return shareID > 0 ? profileUrl + "/journal/" + shareID : profileUrl;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return "";
		}
	}

	/**
	 * Joins the site's users path with the stored user's nationality; failures give the empty
	 * string.
	 */
	public static String getUserProfileUrl(Context appContext) {
		try {
			//[domain]/users/[nationality]
			return "guide-app.example/users/" + AppPreferences.getInstance(appContext).loadUserData(appContext).getNationality(
				appContext);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return "";
		}

	}

	/**
	 * A missing current trip throws inside the try and yields the empty string; a trip with no
	 * positive share id yields the profile URL.
	 */
	public static String getItineraryUrl(BaseDao coreDao) {
		try {
			if (coreDao == null || coreDao.appContext == null) return "";

			Trip trip = Trip.getCurrent(coreDao);

			int tripShareId = trip.shareId;
			//[domain]/users/[nationality] + /itinerary/ + SHARE_ID
			String profileUrl = getUserProfileUrl(coreDao.appContext);
			return tripShareId > 0 ? profileUrl + "/itinerary/" + tripShareId : profileUrl;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return "";
		}
	}

	/**
	 * Builds the spherical law of cosines term sin(lat1)sin(lat2) + cos(lat1)cos(lat2)cos(lon1 -
	 * lon2), with the cosine of the longitude difference expanded into cos*cos + sin*sin to use
	 * the precomputed ZPOI columns. Larger values mean nearer POIs, 1 meaning the same point.
	 */
	public static String buildGlobeFormula(double dLat, double dLon) {
		// SQL expression for the cosine of the angular distance between the given point and each POI
		return "(" +
			Math.sin(MathUtils.toRadians(dLat)) + "*ZPOI.ZSINLAT+" +
			Math.cos(MathUtils.toRadians(dLat)) + "*ZPOI.ZCOSLAT*(" +
			Math.cos(MathUtils.toRadians(dLon)) + "*ZPOI.ZCOSLON+" +
			Math.sin(MathUtils.toRadians(dLon)) + "*ZPOI.ZSINLON))";
	}

	public static void runGarbageCollection() {
		// Only a request to the VM; collection may not happen right away.
		System.gc();
	}

	public static void clearCacheFile(Context appContext) {
		// Writes the app version name into the wiki marker file, the same file isWikiCached tests
		// for existence.
		CommonUtils.writeTextFileChecked(AppPaths.getInstance(appContext).getWikiMarkerFile(), AppUtils.getAppVersionName(appContext));
	}

	public static void clearPictureCache(Context appContext) {
		// Writes the app version name into a fixed marker file inside the pictures folder.
		CommonUtils.writeTextFileChecked(AppPaths.getInstance(appContext).getPicturesDir()
			+ "/pic.v1.do.not.delete.file", AppUtils.getAppVersionName(appContext));
	}

	/**
	 * With bDirectory false, a per-guide skip flag or the wiki marker file is enough. With
	 * bDirectory true, the wiki folder must hold more than two entries. Failures give false.
	 */
	public static boolean isWikiCached(Context appContext, boolean bDirectory, String guideId) {
		try {
			if (!bDirectory) {
				return AppPreferences.getInstance(appContext).isKeyFlagSet("KY_DO_NOT_CHECK_WIKI_n" + guideId)
					|| (new File(AppPaths.getInstance(appContext).getWikiMarkerFile()).exists());
			} else {
				File fileDir = new File(AppPaths.getInstance(appContext).getWikiDir());
				if (fileDir.exists() && (fileDir.list() != null) && (fileDir.list().length > 2)) {
					return true;
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	/**
	 * Replaces spaces with underscores and lowercases with the default locale: "Old Town" becomes
	 * "old_town"; blank input is returned unchanged.
	 */
	public static String toSlug(String s) {
		if (CommonUtils.isBlank(s)) return s;
		return s.replace(" ", "_").toLowerCase();
	}

	/**
	 * True only when a transport map name is recorded and that file exists in the graphics folder.
	 */
	public static boolean hasCachedFile(BaseDao coreDao) {
		try {
			String cachedName = Picture.findTransportMapName(coreDao);
			if (!CommonUtils.isBlank(cachedName)) {
				return new File(AppPaths.getInstance(coreDao.appContext).getGraphicsDir()
					+ "/" + cachedName).exists();
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	public static int getImportTitleRes() {
		return R.string.Import_a_trip;
	}

	public static String getBlankValue() {
		return "";
	}

	/**
	 * Returns a String used for sorting the various lists available in the app.
	 */
	public static String getTripSortKey(boolean hasDates, boolean isAccommodation) {
		// Accommodation lists sort by "trip_dates" when the trip has dates and by "ac_date"
		// otherwise; every other list sorts by "popularityRank".
		return isAccommodation ?
			hasDates ? "trip_dates"
				: "ac_date"
			: "popularityRank";
	}

	public static String getDefaultSortKey() {
		return "popularityRank";
	}

	/**
	 * Replacement order matters: device tokens first, then user data, currency, guide id, language
	 * and group ids. A blank currency removes the whole "currency=---currency---" pair instead of
	 * leaving an empty parameter. String.replace throws on a null replacement, so a null
	 * guideIdentifier or user field fails here.
	 */
	public static String applyTemplatePlaceholders(Context appContext, String url, String currency, String guideIdentifier) {
		// Replaces the template keys of a third-party URL
		if (CommonUtils.isBlank(url)) return url;

		String modUrl;
		Locale locale = Locale.getDefault();
		modUrl = url.replace("---device_locale---", locale.toString())
			.replace("---device_language---", locale.getLanguage())
			.replace("---device_currency---", getCurrencyForLocale(locale).getCurrencyCode());

		AppPreferences appPreferences = AppPreferences.getInstance(appContext);

		UserProfile userProf = appPreferences.loadUserData(appContext);

		modUrl = modUrl.replace("---user_email---", userProf.getEmail(appContext));

		modUrl = modUrl.replace("---user_firstname---", userProf.getFirstName(appContext));

		modUrl = modUrl.replace("---user_lastname---", userProf.getLastName(appContext));

		modUrl = modUrl.replace("---phone---", userProf.getPhone(appContext));

		if (!CommonUtils.isBlank(currency)) {
			modUrl = modUrl.replace("---currency---", currency);
		} else {
			modUrl = modUrl.replace("currency=---currency---", "");
		}

		modUrl = modUrl.replace("---guide_identifier---", guideIdentifier);

		Locale prefLocale = appPreferences.locale;
		if (prefLocale != null) {
			String lang = prefLocale.getLanguage();
			// A preferred locale with a blank language falls back to "es"; with no preferred
			// locale the token stays in the URL.
			modUrl = modUrl.replace("---language---", CommonUtils.isBlank(lang) ? "es" : lang);
		}

		TripDao tripDao = TripDao.getInstance(appContext);

		if (!CommonUtils.isBlank(modUrl)) {
			GroupInfo groupInfo = GroupInfo.findCurrent(tripDao);
			// Without a current group both group tokens are left as they are; null ids become
			// empty strings.
			if (groupInfo != null) {
				modUrl = modUrl.replace("---acid---", CommonUtils.orEmpty(groupInfo.corporateId)).replace("---aoid---", CommonUtils.orEmpty(groupInfo.officeId));
			}
		}

		return modUrl;
	}

	/**
	 * Locales without a country, or null, make getInstance throw; the US currency is returned and
	 * the locale is logged when present.
	 */
	public static java.util.Currency getCurrencyForLocale(Locale locale) {
		try {
			return java.util.Currency.getInstance(locale);
		} catch (Exception e) {
			if (locale != null) AnalyticsLogger.logCurrency(locale.toString());
			return java.util.Currency.getInstance(Locale.US);
		}
	}

	/**
	 * With a bound at -1 and a dated trip, returns from the trip start instant to the end of that
	 * same day. Otherwise the stored range is used only when both bounds are set and at least 60
	 * apart.
	 */
	public static Date[] getDateRange(
		long lastSearchedDateLowerBound, long lastSearchedDate, Trip trip) {
		// -1 marks a bound that was never searched.
		if (lastSearchedDate == -1 || lastSearchedDateLowerBound == -1) {
			if (trip != null && trip.hasDates()) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(trip.getStartDate());

				Date startDateTime = cal.getTime();

				// getMaximum gives 23, 59, 59 and 999 for these fields, moving the time to the
				// last millisecond of the day.
				cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
				cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
				cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));

				Date endDateTime = cal.getTime();
				return new Date[]{startDateTime, endDateTime};
			}
		}

		Date from;
		Date to;
		// A stored range is used only when both ends are set, differ, and are at least 60 apart;
		// else trip or today is used (today when there is no trip or it has no dates).
		if (!(lastSearchedDate != -1 && lastSearchedDateLowerBound != -1 && lastSearchedDate != lastSearchedDateLowerBound && (lastSearchedDate - lastSearchedDateLowerBound >= 60))) {
			if (trip == null || !trip.hasDates()) {
				// Runs from the current instant, not midnight, up to the end of today.
				Calendar cal = Calendar.getInstance();
				from = cal.getTime();

				cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
				cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
				cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));

				to = cal.getTime();
				return new Date[]{from, to};
			}

			from = new Date(trip.getStartDate());
			to = new Date(trip.getEndDate());
		} else {
			from = new Date(lastSearchedDateLowerBound);
			to = new Date(lastSearchedDate);
		}
		return new Date[]{from, to};
	}

	/**
	 * Unlike the fallbacks in getDateRange, this range starts at midnight, since getMinimum gives
	 * 0 for each time field.
	 */
	public static Date[] getTodayRange() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

		Date startDateTime = cal.getTime();

		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));

		Date endDateTime = cal.getTime();
		return new Date[]{startDateTime, endDateTime};
	}

	/**
	 * Each extra POI has its open-state cache cleared before removal; ArrayList.remove drops only
	 * the first equal entry per POI.
	 */
	public static void removeItems(ArrayList<Poi> validCharPois, ArrayList<Poi> extraPois) {
		if (extraPois.isEmpty()) return;

		for (Poi poi : extraPois) {
			poi.clearOpenCache();
			validCharPois.remove(poi);
		}
	}

	/**
	 * Only when the fragment sits inside a DialogFragment is the menu re-parented to the dialog
	 * window's decor view; otherwise nothing changes.
	 */
	public static void setMenuParentToDialog(BoomMenuButton boomMenuButton, Fragment f) {
		if (f == null || !(f.getParentFragment() instanceof DialogFragment)) return;
		boomMenuButton.setParent((ViewGroup) ((DialogFragment) f.getParentFragment()).getDialog().getWindow().getDecorView());

	}

	/**
	 * Short toast with the notice icon, for plain text.
	 */
	public static void showNoticeToast(Activity activity, String message) {
		showToastOnActivity(activity, message, Toast.LENGTH_SHORT, "{");
	}

	public static void showNoticeToastResource(Activity activity, int message) {
		showToastWithResource(activity, message, Toast.LENGTH_SHORT, "{");
	}

	/** Loads the app settings; the key suffix below needs them. */
	public static void init(Context appContext) {
		AppSettings.getInstance(appContext);
	}

	/** Suffix of the per-guide preference keys: the app name. */
	public static String getSuffix() {
		return AppSettings.getAppName();
	}

	public static boolean isDecimalPrice(Currency currency) {
		return usesDecimalPrices(currency);
	}

	public static boolean areStreetFilePresent(Context appContext, String skuName) {
		return areStreetFilesPresent(appContext, skuName);
	}

	/** Link of a shared page of the app's site. */
	public static String getShareLink(String path) {
		// Appends the path to the site root without a scheme; a null path gives just the root with
		// its slash.
		return "guide-app.example/" + CommonUtils.orEmpty(path);
	}

	public static String getShareCaption(String caption) {
		return CommonUtils.orEmpty(caption);
	}

	public static String getShareDescription() {
		return "";
	}

	/**
	 * Same as showNoticeToastResource: a short notice toast for a string resource.
	 */
	public static void showToast(Activity activity, int message) {
		showNoticeToastResource(activity, message);
	}
}
