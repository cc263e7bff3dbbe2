package com.velbevik.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadHelper;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.LanguageQueries;
import com.velbevik.model.UserProfile;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.services.UserReviewReceiver;
import com.velbevik.view.BaseInAppActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The constructor is private, so the only instance is the one getInstance builds and stores in
 * instance.
 */
public final class AppPreferences {
	/**
	 * Set by the first getInstance call that gets a non-null Context, and never cleared in this
	 * class.
	 */
	private static AppPreferences instance;

    /**
     * Computed once, when the class loads, from AppUtils.getCpuCount().
     */
    public static final int flavorId = AppUtils.getCpuCount();
	/**
	 * Whole numbers with at least one digit and no grouping. DecimalFormat rounds half-even by
	 * default, so 3.6 prints "4" and 2.5 prints "2".
	 */
	public final DecimalFormat intFormat = new DecimalFormat("#####0");
	/**
	 * Always two decimals: 3.1 prints "3.10" and 12 prints "12.00".
	 */
	public final DecimalFormat twoDecimalFormat = new DecimalFormat("#####0.00");
	/**
	 * Up to two decimals with trailing zeros dropped: 3.10 prints "3.1". The pattern has no
	 * required integer digit, so 0.5 prints ".5".
	 */
	public final DecimalFormat shortFormat = new DecimalFormat("#.##");

	/**
	 * Filled once by the constructor. getDeepLinks returns this same list object, so a caller that
	 * changes it changes it for every other caller.
	 */
	private final ArrayList<String> deepLinks = new ArrayList<>();
	/**
	 * Starts at 300. The constructor replaces it with the display width, but never with anything
	 * below 300.
	 */
	public int screenWidth = 300;
	public int screenHeight = 300;
	/**
	 * The DisplayMetrics scale factor, for example 2.0 on a 320 dpi screen. The dp-based pixel
	 * sizes below are derived from it.
	 */
	public final float density;
	public final int densityDpi;
	/** Pull distance, in pixels, that starts a swipe refresh: 100 dp. */
	public final int refreshTriggerDistance;
	/**
	 * Always equal to refreshTriggerDistance.
	 */
	public final int swipeTriggerDistance;
	/** Compass mode handed to the compass sensor. */
	public int compassSettings;
	/**
	 * Starts as the locale parsed from the stored langKey. applyLanguage, switchLocale and
	 * restoreUserLanguage replace it, and getCurrentLocale returns it.
	 */
	public Locale locale;
	/**
	 * Read from the display once, at construction, and not updated when the device rotates.
	 */
	public int rotation;
	/**
	 * Computed once in the constructor from the package name; see the test there.
	 */
	public boolean isMtripApp;
	/**
	 * 150 dp converted to pixels and truncated: a density of 1.33 gives 199.5, which is stored as
	 * 199.
	 */
	public final int pixels150dp;
	/**
	 * One line of text with OS version, API level, device and model, built once at construction.
	 */
	public final String deviceInfo;
	private final boolean largeScreen;
	/**
	 * Cached profile. It starts empty, loadUserData fills it in place, and saveUserData or
	 * clearUserData replace the object.
	 */
	private UserProfile userData = new UserProfile();
	/**
	 * Every read and write goes through this store. Calls that pass true as the last argument are
	 * the ones the ...Encrypted accessors use, so a key must be read with the same flag it was
	 * written with.
	 */
	private final com.android.vending.licensing.PreferenceObfuscator prefStore;
	/**
	 * Taken from AppUtils.isLargeScreen(resources) and returned by isTestBuild.
	 */
	private final boolean testBuild;

	/**
	 * Runs once, from getInstance. The store is built first because the language lookup a few
	 * lines later reads through it.
	 */
	private AppPreferences(Context context){
		Resources resources = context.getResources();
		// preference values are obfuscated with a key built from the device id, app name and package
		prefStore = new com.android.vending.licensing.PreferenceObfuscator(
				context.getSharedPreferences(context.getString(R.string.user_private_pref),Context.MODE_PRIVATE),
				new com.android.vending.licensing.AESObfuscator(
						TravelGuideUtils.getSaltBytes(resources),
						context.getPackageName(),
						Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)
								+ context.getString(R.string.app_name)
								+ context.getString(R.string.app_name)
								+ "mtrip"
								+ context.getPackageName()
								+ AppUtils.getNotificationId(context),
						context.getString(R.string.algo)));
		// Evaluated once here; later configuration changes do not update it.
		testBuild = AppUtils.isLargeScreen(resources);
		// The default display supplies the size, density and rotation captured below.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Clamped to at least 300 px, so code that divides by the screen size never gets 0. A
		// 1080x2400 display keeps its own values.
		screenHeight = Math.max(300, metrics.heightPixels);
		screenWidth = Math.max(300,metrics.widthPixels);
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		// Rounded rather than truncated: a density of 2.625 gives 262.5, stored as 263.
		refreshTriggerDistance = Math.round(100 * density);
		swipeTriggerDistance = refreshTriggerDistance;
		// Empty when no language has been saved, in which case parseLocale returns the system
		// locale.
		String langKey = getStringWithDefault("langKey","");
		locale = parseLocale(langKey);
		// Filled from AppUtils.hasKeyboard(resources) and returned by isLargeScreen.
		largeScreen = AppUtils.hasKeyboard(resources);
		rotation = display.getRotation();
		// Non-short-circuit & evaluates both sides; the result is true for packages containing
		// "com.velbevik" but not "com.velbevik.guides".
		isMtripApp = context.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")
				& !context.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik.guides");
		// Unlike refreshTriggerDistance, the cast truncates instead of rounding.
		pixels150dp = (int) (150 * metrics.density);
		// Collected once at construction, so the text never changes while the process runs.
		deviceInfo =
				" OS Version: " + System.getProperty("os.version") + "("
				+ Build.VERSION.INCREMENTAL + ")" +	"  OS API Level: " + Build.VERSION.SDK_INT +
				" Device: " + Build.DEVICE + " Model (Product): " + Build.MODEL + " ("+ Build.PRODUCT + ")";
		// The list holds 25 URI entries, and getDeepLinks returns them in the order they are added
		// here.
		deepLinks.add("mtrip://load_guides");
		deepLinks.add("mtrip://message_agency");
		deepLinks.add("mtrip://guide_documents");
		deepLinks.add("mtrip://agency_info");
		deepLinks.add("concurmobile://");
		deepLinks.add("mtrip://booking_options");
		deepLinks.add("mtrip://journal");
		deepLinks.add("mtrip://schiphol_sti");
		deepLinks.add("mtrip://elegantresorts_24help");
		deepLinks.add("mtrip://explore_map");
		deepLinks.add("mtrip://add_voyage_items");
		deepLinks.add("mtrip://about_trip");
		deepLinks.add("mtrip://schiphol_sso");
		deepLinks.add("mtrip://settings");
		deepLinks.add("mtrip://share");
		deepLinks.add("mtrip://and_doc");
		deepLinks.add("mtrip://tour_leader");
		deepLinks.add("mtrip://expense");
		deepLinks.add("mtrip://share_no_social_network");
		deepLinks.add("mtrip://deeplink");
		deepLinks.add("mtrip://contact");
		deepLinks.add("mtrip://schiphol_umbrella_sso");
		deepLinks.add("mtrip://umbrella_sso");
		deepLinks.add("mtrip://atriis_sso");
		deepLinks.add("mtrip://import_trip");
	}

	/**
	 * Blank input gives the system default. The four Norwegian codes, compared case-insensitively,
	 * give no_NO. A key equal to the system language returns the system locale itself, which keeps
	 * its country: "en" on an en_GB device gives en_GB. Any other key gives a Locale with no
	 * country, such as "fr". Any exception falls back to Spanish.
	 */
	private static Locale parseLocale(final String langKey){
		try{
			if (CommonUtils.isBlank(langKey)) return Locale.getDefault();
			boolean noLang = "nn".equalsIgnoreCase(langKey) || "nb_NO".equalsIgnoreCase(langKey)
					|| "no".equalsIgnoreCase(langKey) || "nb".equalsIgnoreCase(langKey);
			if (noLang) {
				return new Locale("no", "NO");
			}
			String defaultLang = Locale.getDefault().getLanguage();
			return langKey.equalsIgnoreCase(defaultLang) ? Locale.getDefault() : new Locale(langKey);
		}catch (Exception ignore){
			return new Locale("es");
		}
	}

	/**
	 * Reads without the encrypted flag and uses an empty default.
	 */
	public final String getString(final String key){
		return getStringWithDefault(key,"");
	}

	public final String getStringWithDefault(final String key, final String defaultValue){
		return prefStore.getString(key,defaultValue,false);
	}

	/**
	 * True only when the address and the nationality are each longer than two characters, with
	 * null counted as empty: "NOR" passes and "NO" does not. Any exception is logged and the
	 * result is false.
	 */
	public static boolean isUserRegistered(final Context activityContext){
		try{
			UserProfile userProfile = getInstance(activityContext).loadUserData(activityContext);
			String address = CommonUtils.orEmpty(userProfile.getAddress(activityContext));
			String nationality = CommonUtils.orEmpty(userProfile.getNationality(activityContext));
			return address.length() > 2 && nationality.length() > 2;
		}catch (Exception e){
			AppUtils.logThrowable(e, false);
			return false;
		}
	}

	/**
	 * Returns the cached profile as it is when it already has a non-blank address and photoPath.
	 * Otherwise it reloads every field into the same object. The key names do not match the
	 * fields: the address comes from ZSECRETKEY, nationality from toppoiname and passport number
	 * from toptenpoi. saveUserData writes the same pairs, so a key must be changed in both
	 * methods.
	 */
	public final  UserProfile loadUserData(final Context activityContext) {
		if (userData != null &&
				!CommonUtils.isBlank(userData.getAddress(activityContext))
				&& (!CommonUtils.isBlank(userData.photoPath))) {
			AppUtils.traceCall();
			return userData;
		}
		AppUtils.traceCall();
		// String fields of the profile are all read with the encrypted flag, matching how
		// saveUserData writes them.
		userData.setEmail(prefStore.getString("ZEMAIL", "", true),activityContext);
		// This flag is read without the encrypted flag, matching its write in saveUserData.
		userData.setFlagged(prefStore.getBoolean("ZIS_VALID_GROUPINFO", false, false));
		userData.photoPath = prefStore.getString("ZNAME", "", true);
		userData.setAddress(prefStore.getString("ZSECRETKEY", "", true),activityContext);
		userData.setPhone(prefStore.getString("ZPHONE", "", true),activityContext);
		userData.setFirstName(prefStore.getString("fmane","",true), activityContext);
		userData.setLastName(prefStore.getString("lmane","",true), activityContext);
		userData.setAvatarUrl(prefStore.getString("royalty","",true), activityContext);
		// The default "-1" parses to -1 when no id is stored. A non-numeric value is logged and
		// leaves userId as it was.
		final String id = prefStore.getString("ZIDSHARE", "-1", true);
		if (id != null) {
			try {
				if (id.length() > 0) {
					userData.userId = Integer.valueOf(id);
				}
			} catch (final Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}
		userData.role = prefStore.getString("ZWEBAPPLOGIN", "", true);
		userData.setWebsite(prefStore.getString("ZWEBAPPPASSWORD", "", true),activityContext);
		userData.displayName = prefStore.getString("ZWEBPAGE", "", true);

		userData.setLastName(prefStore.getString("lmane","",true),activityContext);
		userData.setNationality(prefStore.getString("toppoiname","",true),activityContext);
		userData.setPassportNumber(prefStore.getString("toptenpoi","",true),activityContext);
		// When no photoPath was stored, it is derived from other fields. If both names are blank
		// it takes the avatar URL; otherwise it joins them, so "Ana" and "Ruiz" give "Ana Ruiz".
		if (CommonUtils.isBlank(userData.photoPath)) {
			String firstName = userData.getFirstName(activityContext);
			String lastName = userData.getLastName(activityContext);
			if(CommonUtils.isBlank(firstName) && CommonUtils.isBlank(lastName)){
				userData.photoPath = userData.getAvatarUrl(activityContext);
			}else{
				userData.photoPath = firstName + " " + lastName;
			}
		}
		return userData;
	}

	/**
	 * Lazy creation: with no instance yet and a null Context it returns null, and the helpers that
	 * call it then fail inside their try blocks and log. After creation the Context argument is
	 * ignored, so the instance keeps the values taken from the first one.
	 */
	public static AppPreferences getInstance(final Context activityContext){
		if ((instance == null) && (activityContext != null)){ instance = new AppPreferences(activityContext); }
		return instance;
	}

	/**
	 * With nothing stored, the default is true unless the system country is US: a de_DE device
	 * gets true and an en_US device gets false.
	 */
	public static boolean usesMilesUnit(final Context activityContext){
       return getInstance(activityContext).getBoolean("distance_unit_key", !Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));
	}

	/**
	 * Plain, non-encrypted boolean read. Most static boolean helpers in this class use it.
	 */
	public final boolean getBoolean(final String key, final boolean defaultValue){
		return prefStore.getBoolean(key,defaultValue,false);
	}

	/**
	 * Stored under "distance_unit_key2", default false.
	 */
	public static boolean isAroundMeOn(final Context activityContext){
		return getInstance(activityContext).getBoolean("distance_unit_key2",false);
	}

	/**
	 * Stored under "distance_unit_key3", default false.
	 */
	public static boolean isNearMyGateOn(final Context activityContext){
		return getInstance(activityContext).getBoolean("distance_unit_key3",false);
	}

	/**
	 * Same country-based default as usesMilesUnit: true everywhere except the US when nothing is
	 * stored.
	 */
	public static boolean usesCelsius(final Context activityContext){
		return getInstance(activityContext).getBoolean("IS_CELSIUS_TEMPERATURE_UNIT",
			!Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));
	}

	/**
	 * One key per experience: experience 3 reads "U_INTENSITY_3", and returns 2.5 when that key is
	 * unset.
	 */
	public static float getIntensity(final Context activityContext, final int experience){
		final String key = "U_INTENSITY_"+experience;
		return getFloat(activityContext, key, 2.5f);
	}

	/**
	 * Returns the given default both when the key is missing and when the lookup throws, so
	 * callers cannot tell the two cases apart.
	 */
	public static float getFloat(final Context activityContext, final String key, final float defaultValue){
		try{
			final AppPreferences prefStore = getInstance(activityContext);
			return prefStore.getFloatPref(key, defaultValue);
		}catch (Exception e){
			AppUtils.logThrowable(e, false);
		}
		return defaultValue;
	}

	/**
	 * The store's float read takes no encrypted flag, unlike the int, string and boolean reads.
	 */
	public final float getFloatPref(final String key, final float defaultValue){
		return prefStore.getFloat(key,defaultValue);
	}

	/**
	 * Writes the key that getIntensity reads for the same experience number.
	 */
	public static boolean setIntensity(final Context activityContext, final int experience, final float value){		
		return setFloat(activityContext,"U_INTENSITY_"+experience,value);
	}

	/**
	 * Always returns true; a failure shows up as an exception, not as false.
	 */
	public static boolean setFloat(final Context activityContext, final String key, final float value){
		getInstance(activityContext).putFloat(key,value);
		return true;
	}

	public final void putFloat(final String key, final float value){
		prefStore.putFloat(key,value);
	}

	/**
	 * Always returns true, as setFloat does.
	 */
	public static boolean setInt(final Context activityContext, final String key, final int value){
		getInstance(activityContext).putInt(key,value);
		return true;
	}

	public final void putInt(final String key, final int value){
		prefStore.putInt(key,value,false);
	}

	/**
	 * Missing keys read as 0.
	 */
	public static int getIntFor(final Context activityContext, final String key){
		return getIntOr(activityContext, key, 0);
	}

	/**
	 * Returns the default both for a missing key and when the lookup throws; the exception is
	 * logged.
	 */
	public static int getIntOr(final Context context, final String key, final int defaultValue){
		try{
			final AppPreferences prefStore = getInstance(context);
			return prefStore.getIntPref(key, defaultValue);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return defaultValue;
		}
	}

	public final int getIntPref(final String key, final int defaultValue){
		return prefStore.getInt(key,defaultValue,false);
	}

	/**
	 * One plain boolean per index, for example "m_user_doc_2".
	 */
	public static void setUserDocFlag(final Context activityContext, final int index, final boolean isChecked){
		final AppPreferences prefStore = getInstance(activityContext);
		prefStore.storeBoolean("m_user_doc_"+index, isChecked);
	}

	public final void putBoolean(final String key, final boolean value){
		storeBoolean(key,value);
	}

	private void storeBoolean(final String key, final boolean value){
		prefStore.putBoolean(key,value,false);
	}

	/**
	 * True only when a version was saved before (positive) and differs from the running one: saved
	 * 41 with 42 running gives true. With nothing saved (-1) it gives false, so a fresh install is
	 * not reported as a change.
	 */
	public static boolean isAppVersionChanged(final Context activityContext){
		final AppPreferences prefStore = getInstance(activityContext);
		int lastVersion = prefStore.getIntPref("app_version_code", -1);
		int currentVersion = AppUtils.getVersionCode(activityContext);
		return (lastVersion != currentVersion) && (lastVersion > 0);
	}

	/**
	 * Same test as isAppVersionChanged on a separate key with the suffix appended, such as
	 * "app_version_code" + "News". saveAppVersionFor writes that key.
	 */
	public static boolean isAppVersionChangedFor(final Context activityContext, final String fx){
		final AppPreferences prefStore = getInstance(activityContext);
		int lastVersion = prefStore.getIntPref("app_version_code"+fx, -1);
		int currentVersion = AppUtils.getVersionCode(activityContext);
		return (lastVersion != currentVersion) && (lastVersion > 0);
	}

	public static void saveAppVersionFor(final Context activityContext, final String fx){
		final AppPreferences prefStore = getInstance(activityContext);
		prefStore.putInt("app_version_code"+fx, AppUtils.getVersionCode(activityContext));
	}

	/**
	 * Stays true until saveAppVersion has run once, because the missing key reads as -1.
	 */
	public static boolean isFirstRun(final Context activityContext){
		final AppPreferences prefStore = getInstance(activityContext);
		int lastVersion = prefStore.getIntPref("app_version_code", -1);
		return lastVersion == -1;
	}

	public static void saveAppVersion(final Context activityContext){
		final AppPreferences prefStore = getInstance(activityContext);
		prefStore.putInt("app_version_code", AppUtils.getVersionCode(activityContext));
	}

	/**
	 * Each migration counts as done only when its key holds its exact marker: 0, 10, 12 or 18 for
	 * migrations 1 to 4. Any other value, including the missing default -1, means it still has to
	 * run. The matching markMigrationNDone writes that marker.
	 */
	public static boolean needsMigration1(final Context activityContext){
		final AppPreferences prefStore = getInstance(activityContext);
		final int migrationVersion = prefStore.getIntPref("need_migration", -1);
		return migrationVersion != 0;		
	}

	public static boolean needsMigration2(final Context activityContext){
		final AppPreferences prefStore = getInstance(activityContext);
		final int migrationVersion = prefStore.getIntPref("need_migration2", -1);
		return migrationVersion != 10;
	}

    public static boolean needsMigration3(final Context ctx){
        final AppPreferences store = getInstance(ctx);
        final int version = store.getIntPref("need_migration3", -1);
        return version != 12;
    }

    public static void markMigration3Done(final Context ctx){
        final AppPreferences store = getInstance(ctx);
        store.putInt("need_migration3", 12);
    }

	public static boolean needsMigration4(final Context ctx){
		final AppPreferences store = getInstance(ctx);
		final int version = store.getIntPref("need_migration4", -1);
		return version != 18;
	}

	public static void markMigration4Done(final Context ctx){
		final AppPreferences store = getInstance(ctx);
		store.putInt("need_migration4", 18);
	}

	public static void markMigration2Done(final Context ctx){
		final AppPreferences store = getInstance(ctx);
		store.putInt("need_migration2", 10);
	}

	public static void markMigration1Done(final Context ctx){
		final AppPreferences store = getInstance(ctx);
		store.putInt("need_migration", 0);
	}

	/**
	 * Writes the marker 105, the only value for which isDbDone returns true.
	 */
	public static void markDbDone(final Context ctx){
		final AppPreferences store = getInstance(ctx);
		store.putInt("n_db_done", 105);
	}

	public static boolean isDbDone(final Context ctx){
		final AppPreferences store = getInstance(ctx);
		return store.getIntPref("n_db_done", -1) == 105;
	}

	/**
	 * Encrypted int whose key carries the caller's suffix. It returns 0 when unset and -1 when the
	 * read throws.
	 */
	public static int getMapMode(final String suffix, final Context activityContext){
		try{
			final AppPreferences prefStore = getInstance(activityContext);
			return prefStore.getIntEncrypted("KY_MAP_MODE_WITH_USER_POI_ALWAYS_2"+suffix,0);
		}catch (Exception e){
			AppUtils.logThrowable(e, false);
		}
		return -1;
	}

	/**
	 * Encrypted counterpart of getIntPref; a value written by putInt cannot be read back through
	 * it.
	 */
	public final int getIntEncrypted(final String key, final int defaultValue){
		return prefStore.getInt(key,defaultValue,true);
	}

	public static void setMapMode(final String suffix, final int mode, final Context activityContext){
		getInstance(activityContext).putIntEncrypted("KY_MAP_MODE_WITH_USER_POI_ALWAYS_2"+suffix,mode);
	}

    public final void putIntEncrypted(final String key, final int value){
        prefStore.putInt(key,value,true);
    }

    /**
     * Stored as an encrypted string and true only when it parses to 1. A missing key gives "-1"
     * and so false. A non-number makes Integer.valueOf throw; that is logged and the result is
     * false.
     */
    public static boolean isAlwaysShowAccommodation(final String suffix, final Context activityContext){
		int v;
		try{
			v = Integer.valueOf(getInstance(activityContext).
					getStringEncrypted("KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION"+suffix, "-1"));
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
			return false;
		}
		return v == 1;
	}

    /**
     * Encrypted string read. It pairs with putStringEncrypted.
     */
    private String getStringEncrypted(final String key, final String defaultValue){
		return prefStore.getString(key,defaultValue,true);
	}

	/**
	 * The value is stored as a string, and isAlwaysShowAccommodation later parses it, so only "1"
	 * switches the option on.
	 */
	public static void setAlwaysShowAccommodation(final String suffix, final String value, final Context activityContext){
		try{
			getInstance(activityContext).putStringEncrypted("KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION"+suffix,value);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
	}

    public final void putStringEncrypted(final String key, final String value){
        prefStore.putString(key,value,true);
    }

    /**
     * Same scheme as isAlwaysShowAccommodation on its own key, but the marker is 2.
     */
    public static boolean isLocatePrivatePoi(final String suffix, final Context activityContext){
		int v;
		try{
			v = Integer.valueOf(getInstance(activityContext).
					getStringEncrypted("KY_MAP_MODE_LOCATE_PRIVATE_POI"+suffix, "-1"));
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
			return false;
		}
		return v == 2;				
	}

	/**
	 * Same scheme on its own key with the marker 3, so setListPoiAroundMe must store "3" to turn
	 * it on.
	 */
	public static boolean isListPoiAroundMe(final String suffix, final Context activityContext){
		int v;
		try{
			v = Integer.valueOf(getInstance(activityContext).
					getStringEncrypted("KY_LIST_POI_AROUND_ME"+suffix, "-1"));
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
			return false;
		}
		return v == 3;				
	}

	public static void setListPoiAroundMe(final String suffix, final String value, final Context activityContext){
		try{
			getInstance(activityContext).putStringEncrypted("KY_LIST_POI_AROUND_ME"+suffix,value);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
	}

	/**
	 * Changing either end of a route first removes KEY_ROUTE_MODIFY_BY_USER. The id then goes
	 * under a per-app key: with an app name "Lima" the key is "end_poi_idLima". As in the other
	 * per-app helpers, AppSettings.getInstance runs before getAppName.
	 */
	public static void setEndPoiId(final int id, final Context activityContext){
		try{
			final AppPreferences store = getInstance(activityContext);
			store.removeKey("KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putInt("end_poi_id"+AppSettings.getAppName(), id);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	/**
	 * Removes a key stored without the encrypted flag; removeEncryptedKey removes a key stored
	 * with it.
	 */
	public final void removeKey(final String key){
		prefStore.remove(key,false);
	}

	/**
	 * Returns 0 when no end point is stored and -1 when the read throws.
	 */
	public static int getEndPoiId(final Context activityContext){
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "end_poi_id"+AppSettings.getAppName();
			return prefs.getIntPref(key, 0);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1;
	}

	public final int getIntOrZero(final String key){
		return getIntPref(key,0);
	}

	/**
	 * Same flow as setEndPoiId: it removes the route-modified key first, then writes the per-app
	 * start id.
	 */
	public static void setStartPoiId(final int id, final Context activityContext){		
		try{
			final AppPreferences store = getInstance(activityContext);
			store.removeKey("KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putInt("start_poi_id"+AppSettings.getAppName(), id);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
	}

	/**
	 * Returns 0 when unset and -1 on failure. isDistanceFromSelectedPoint relies on both being
	 * non-positive.
	 */
	public static int getStartPoiId(final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "start_poi_id"+AppSettings.getAppName();
			return prefs.getIntPref(key, 0);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1;
	}

	/**
	 * Per-app boolean. isGeoLocEnabled reads the same key and defaults to false.
	 */
	public static void setGeoLocEnabled(final boolean enabled, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.storeBoolean("IS_GEO_LOC"+AppSettings.getAppName(), enabled);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	public static boolean isGeoLocEnabled(final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "IS_GEO_LOC"+AppSettings.getAppName();
			return prefs.getBoolean(key, false);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	public final boolean getBooleanPref(final String key){
		return getBoolean(key,false);
	}

	/**
	 * Per-app int. getStreetUserEntry reads it back, with 0 when unset and -1 on failure.
	 */
	public static void setStreetUserEntry(final int id, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putInt("street_user_entry"+AppSettings.getAppName(), id);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	public static int getStreetUserEntry(final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "street_user_entry"+AppSettings.getAppName();
			return prefs.getIntPref(key, 0);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1;
	}

	/**
	 * Per-app boolean, read back by isSecondBtnChecked with a default of false.
	 */
	public static void setSecondBtnChecked(final boolean checked, final Context activityContext){
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.storeBoolean("is_second_btn_checked"+AppSettings.getAppName(), checked);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
	}

	public static boolean isSecondBtnChecked(final Context activityContext){
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			return prefs.getBoolean("is_second_btn_checked"+AppSettings.getAppName(),false);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	/**
	 * Unlike the neighbouring map helpers, this key carries no app-name suffix and is shared by
	 * all apps.
	 */
	public static boolean isResetGmap(final Context activityContext){
		try{
			final AppPreferences prefs = getInstance(activityContext);
			return prefs.getBoolean("RESET_GMAP",false);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	public static void setResetGmap(final Context activityContext, final boolean reset){
		try{
			final AppPreferences prefs = getInstance(activityContext);
			prefs.storeBoolean("RESET_GMAP",reset);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
	}

	/**
	 * The key is the map-mode prefix, then the index, then the app name. getRoutageMode reads the
	 * one with index 2, so setMapModeFor(2, m) sets the routing mode it returns.
	 */
	public static void setMapModeFor(final int index, final int mode, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putInt("com.velbevik.map.mode"+index+AppSettings.getAppName(), mode);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	/**
	 * Returns the caller's default both when the key is unset and when the read throws.
	 */
	public static int getRoutageMode(final Context activityContext, final int defaultMode){		
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			return prefs.getIntPref("com.velbevik.map.mode2"+AppSettings.getAppName(), defaultMode);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return defaultMode;
	}

	/**
	 * Per-app int. getCurrentDirection reads it back, with 0 when unset and -1 on failure.
	 */
	public static void setCurrentDirection(final int dir, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putInt("current_direction"+AppSettings.getAppName(), dir);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	public static int getCurrentDirection(final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "current_direction"+AppSettings.getAppName();
			return prefs.getIntPref(key, 0);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1;
	}

	/**
	 * Like the start and end ids, changing the start latitude first removes
	 * KEY_ROUTE_MODIFY_BY_USER.
	 */
	public static void setStartLat(final float value, final Context activityContext){		
		try{
			final AppPreferences store = getInstance(activityContext);
			store.removeKey("KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putFloat("start_lat"+AppSettings.getAppName(), value);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	/**
	 * Removes the per-app start latitude and longitude in one store call, so getStartLat and
	 * getStartLon then report -500.
	 */
	public static void clearStartCoords(final Context activityContext){		
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String latKey = "start_lat"+AppSettings.getAppName();
			AppSettings.getInstance(activityContext);
			final String lonKey = "start_lon"+AppSettings.getAppName();
			prefs.removeKeysInternal(latKey, lonKey);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	public final void removeKeys(final String... keys){
		removeKeysInternal(keys);
	}

	private void removeKeysInternal(final String... keys){
		prefStore.remove(false,keys);
	}

	/**
	 * -500 marks "unset", since valid latitudes lie between -90 and 90; -1 means the read threw.
	 */
	public static float getStartLat(final Context activityContext){		
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "start_lat"+AppSettings.getAppName();
			return prefs.getFloatPref(key, -500.0f);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1.0f;
	}

	/**
	 * Same flow as setStartLat, but for the per-app start longitude.
	 */
	public static void setStartLon(final float value, final Context activityContext){		
		try{
			final AppPreferences store = getInstance(activityContext);
			store.removeKey("KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putFloat("start_lon"+AppSettings.getAppName(), value);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	/**
	 * -500 marks "unset" and -1 means the read threw, as for the latitude.
	 */
	public static float getStartLon(final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "start_lon"+AppSettings.getAppName();
			return prefs.getFloatPref(key, -500.0f);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1.0f;
	}

	/**
	 * Encrypted string under a key suffixed with the caller's first argument.
	 */
	public static void setCityAreaNameTranslated(final String removeAccents, final String v,
			final Context activityContext){
		try{
			getInstance(activityContext).putStringEncrypted("KY_HAS_CITY_AREA_NAME_TRANSLATED"+removeAccents, v);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
	}

	/**
	 * Calls getInstance on TripDao and AppSettings, then resets DownloadHelper's state; no
	 * preference key is written here.
	 */
	public static void resetDatabases(final Context context){
		TripDao.getInstance(context);
		AppSettings.getInstance(context);
		DownloadHelper.resetState();
	}

	/**
	 * The double is narrowed to float. Near latitude 48 the float step is about 3.8e-6 degrees,
	 * roughly 0.4 m, so the value read back can differ by that much.
	 */
	public static void setOsmLatitude(final double value, final int index, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putFloat("com.velbevik.osm.views.latitude"+index+AppSettings.getAppName(), (float)value);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}     

	/**
	 * -500 when unset and -1 when the read throws, as for the route start coordinates.
	 */
	public static float getOsmLatitude(final int index, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "com.velbevik.osm.views.latitude"+index+AppSettings.getAppName();
			return prefs.getFloatPref(key, -500.0f);			
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1.0f;
	}

	/**
	 * Narrowed to float like the latitude, under the matching per-index, per-app key.
	 */
	public static void setOsmLongitude(final double value, final int index, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putFloat("com.velbevik.osm.views.longitude"+index+AppSettings.getAppName(), (float)value);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	public static float getOsmLongitude(final int index, final Context activityContext){		
		try{
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String key = "com.velbevik.osm.views.longitude"+index+AppSettings.getAppName();
			return prefs.getFloatPref(key, -500.0f);			
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1.0f;
	}

	/**
	 * The key "zoom22" plus the app name is the one getOsmZoom(2) builds, so after this call
	 * getOsmZoom(2) returns -1.
	 */
	public static void resetOsmZoom(final Context activityContext) {
		try {
			AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			prefs.putInt("com.velbevik.osm.views.zoom22" + AppSettings.getAppName(), -1);
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	/**
	 * Returns 0 when unset and -1 on failure, the same -1 that resetOsmZoom stores for index 2.
	 */
	public static int getOsmZoom(final int index, final Context activityContext){		
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			return prefs.getIntPref("com.velbevik.osm.views.zoom2"+index+AppSettings.getAppName(), 0);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return -1;
	}

	/**
	 * Removes the zoom, latitude and longitude keys of one index together, so that view falls back
	 * to its unset defaults.
	 */
	public static void clearOsmView(final int index, final Context activityContext){		
		try{
			final AppPreferences prefs = getInstance(activityContext);
			AppSettings.getInstance(activityContext);
			final String zoomKey = "com.velbevik.osm.views.zoom2"+index+AppSettings.getAppName();
			AppSettings.getInstance(activityContext);
			final String latKey = "com.velbevik.osm.views.latitude"+index+AppSettings.getAppName();
			AppSettings.getInstance(activityContext);
			final String lonKey = "com.velbevik.osm.views.longitude"+index+AppSettings.getAppName();
			prefs.removeKeysInternal(zoomKey, latKey, lonKey);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	/**
	 * Shorthand for setUserAskSync(context, true).
	 */
	public static void enableUserAskSync(final Context context) {
		setUserAskSync(context, true);
	}

	public static void setUserAskSync(final Context context, final boolean v) {
		try{
			AppPreferences prefs = getInstance(context);
			prefs.storeBoolean("USER_ASK_SYNC", v);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}				
	}

	/**
	 * Reads "USER_ASK_SYNC_J", a separate flag from the "USER_ASK_SYNC" key that isUserAskSync
	 * reads.
	 */
	public static boolean isUserAskSyncJ(final Context context) {
		try{					
			AppPreferences prefs = getInstance(context);			
			return prefs.getBoolean("USER_ASK_SYNC_J", false);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	public static void setUserAskSyncJ(final Context context, final boolean v) {
		try{
			AppPreferences prefs = getInstance(context);
			prefs.storeBoolean("USER_ASK_SYNC_J", v);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}				
	}

	public static boolean isUserAskSync(final Context context) {
		try{
			AppPreferences prefs = getInstance(context);
			return prefs.getBoolean("USER_ASK_SYNC", false);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	/**
	 * Auto sync counts as on when the key was never written. It returns false only when the read
	 * throws.
	 */
	public static boolean isAutoSyncEnabled(final Context context) {
		try{
			AppPreferences prefs = getInstance(context);
			return prefs.getBoolean("PREF_AUTO_SYNC_JN",true);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	public static void setAutoSyncEnabled(final Context context, final boolean v) {
		try{
			AppPreferences prefs = getInstance(context);
			prefs.storeBoolean("PREF_AUTO_SYNC_JN", v);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	public static boolean isFreeGuideV4(final Context context) {
		try{
			AppPreferences prefs = getInstance(context);
			return prefs.getBoolean("IS_FREE_GUIDE_V4", false);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}
		return false;
	}

	public static void setFreeGuideV4(final Context context, final boolean v) {
		try{
			AppPreferences prefs = getInstance(context);
			prefs.storeBoolean("IS_FREE_GUIDE_V4", v);
		}catch (Exception e){
			AppUtils.logThrowable(e,false);
		}		
	}

	/**
	 * Blank input returns without writing anything. Otherwise the preferences and locale field are
	 * updated first, then a Locale built from the raw code is applied to the Resources.
	 */
	static void setLanguage(final String langIso3, final Context context){
		try{
			if (CommonUtils.isBlank(langIso3)) return;
			getInstance(context).applyLanguage(langIso3, context);
			BaseInAppActivity.applyLocale(new Locale(langIso3), context.getResources());
		}catch(Exception e){
			AppUtils.logThrowable(e,false);
		}
    }

	/**
	 * Writes the code under both language keys and re-parses locale, so Norwegian codes become
	 * no_NO. It then saves the locale's language, not the raw code, through LanguageQueries.
	 * Finally it nulls the percent format, decimal format and main profile held by AppState. The
	 * locale must be set before the LanguageQueries call, because that call reads it.
	 */
	public final void applyLanguage(final String langIso3, final Context context){
		putString("UFT_WEROIGER2", langIso3);
		putString("langKey", langIso3);
		locale = parseLocale(langIso3);
		AppState state = AppState.getState(context);
		LanguageQueries.setUserLanguage(TripDao.getInstance(context), locale.getLanguage());
		state.setPercentFormat(null);
		state.setDecimalFormat(null);
		state.setMainProfile(null);
	}

	/**
	 * Plain string write without the encrypted flag; getString reads it back.
	 */
	public final void putString(final String key, final String value){
		prefStore.putString(key,value,false);
	}

	/**
	 * Loads the profile, sets photoPath to the given value and saves the whole profile back. It
	 * always returns true.
	 */
	public static boolean setUserName(final String defaultValue, final Context activityContext){
		UserProfile info = getInstance(activityContext).loadUserData(activityContext);
		info.photoPath = defaultValue;
		getInstance(activityContext).saveUserData(info, activityContext);
		return true;
	}

	/**
	 * Replaces the cache with the given object, then writes every field under the same keys
	 * loadUserData reads. The id is written as text: 57 becomes "57", which loadUserData parses
	 * back. role and displayName are joined with "", so a null one is stored as "null".
	 */
	public final UserProfile saveUserData(final UserProfile data, final Context activityContext){
		userData = data;
		prefStore.putString("ZEMAIL",
				data.getEmail(activityContext),true);
		prefStore.putBoolean("ZIS_VALID_GROUPINFO",data.isFlagged(),false);
		prefStore.putString("ZNAME", data.photoPath,true);
		prefStore.putString("ZSECRETKEY",
				data.getAddress(activityContext),true);
		prefStore.putString("ZPHONE", data.getPhone(activityContext),true);
		prefStore.putString("ZIDSHARE", "" + data.userId,true);
		prefStore.putString("ZWEBAPPLOGIN", "" + data.role,true);
		prefStore.putString("ZWEBAPPPASSWORD",
				data.getWebsite(activityContext),true);
		prefStore.putString("ZWEBPAGE", "" + data.displayName,true);
		prefStore.putString("fmane",
				data.getFirstName(activityContext),true);
		prefStore.putString("lmane",
				data.getLastName(activityContext),true);
		prefStore.putString("royalty",
				data.getAvatarUrl(activityContext),true);
		prefStore.putString("toppoiname",
				data.getNationality(activityContext),true);
		prefStore.putString("toptenpoi",
				data.getPassportNumber(activityContext),true);		
		return data;
	}

	/**
	 * Loads the profile, passes the value to setPassportNumber and saves the whole profile back.
	 * It always returns true.
	 */
	public static boolean setUserFirstName(final String defaultValue, final Context activityContext){
		UserProfile info = getInstance(activityContext).loadUserData(activityContext);
		info.setPassportNumber(defaultValue,activityContext);
		getInstance(activityContext).saveUserData(info, activityContext);
		return true;
	}

	/**
	 * Returns -1 only when loadUserData returns null; otherwise it returns whatever userId the
	 * profile holds.
	 */
	public static int getUserIdShare(final Context activityContext){
		int userId = -1;
		final UserProfile info = getInstance(activityContext).loadUserData(activityContext);
		if (info != null){ userId = info.userId; }
		return userId;
	}

	/**
	 * Runs the value through the store's encoding and returns the result without saving it.
	 * getSecureStringRaw applies the store's reverse step.
	 */
	public final String getSecureString(final String defaultValue){
		return prefStore.obfuscate(defaultValue);
	}

	public final String getSecureStringRaw(final String defaultValue){
		return prefStore.unobfuscate(defaultValue);
	}

	/**
	 * Writes both language keys on every call. If the current locale already has this language, it
	 * returns the existing object unchanged: an en_GB locale and "en" keep en_GB. Otherwise it
	 * re-parses, so "fr" gives Locale("fr").
	 */
	public final Locale switchLocale(final String languageIso3){
		putString("UFT_WEROIGER2",languageIso3);
		putString("langKey", languageIso3);
		if (locale != null){
			if (locale.getLanguage().equalsIgnoreCase(languageIso3)) {
				return locale;
			}
		}
		locale = parseLocale(languageIso3);
		return locale;	    	
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final ArrayList<String> getDeepLinks(){
		return deepLinks;
	}

	/**
	 * With a store present, it deletes graphics files whose names contain "picture_app_logo_img",
	 * removes the profile keys and a few related ones, then deletes the temp directory and clears
	 * destinations when a dao is given. If that last step throws, it returns false before userData
	 * is replaced, so the old cached object is kept.
	 */
	public final boolean clearUserData(final Context activityContext, final BaseDao dao) {
		if (this.prefStore != null) {
			loadUserData(activityContext);
			final AppPaths paths = AppPaths.getInstance(activityContext);
			final File folder = new File(paths.getGraphicsDir());
			final File[] files = folder.listFiles();
			if (files != null) {
				for (final File toDelete : files) {
					if (toDelete.getName().contains("picture_app_logo_img")) {
						toDelete.delete();
					}
				}
			}
			prefStore.removeAll(new String[]{
					"ZEMAIL", "ZIS_VALID_GROUPINFO",
			        "ZNAME", "ZSECRETKEY","ZTYPE",
			        "royalty", "ZIDSHARE", "ZWEBAPPLOGIN",
			        "ZWEBAPPPASSWORD", "ZWEBPAGE", "fmane", "lmane", "logo", "logo2x", "toptenpoi", "toppoiname",
					"KEY_HAS_NOTIF_SENDED",
			        "ZPHONE","IS_O_M"});
			try{
				final String tempDir = AppPaths.getInstance(activityContext).getTempDir();
				final File tempDirFile = new File(tempDir);
				CommonUtils.deleteRecursively(tempDirFile);
				if (dao != null){
					DestinationQueries.clearDestinations(dao);
				}
			}catch (Exception e){
				AppUtils.logThrowable(e,false);
				return false;
			}
		}
		userData = new UserProfile();
		return true;
	}


	/**
	 * Looks up a supported language for the current locale through the dao, and uses "es" when
	 * there is no dao, the lookup fails or it returns blank. It then sets locale and both language
	 * keys. Unlike applyLanguage, it does not touch AppState or the stored user language.
	 */
	public static final void restoreUserLanguage(final Context ctx, final BaseDao dao){
        String isoLang = null;
		if (dao != null){
			try {
				String language = normalizeLanguage(getCurrentLocale(ctx).getLanguage());
				isoLang = LanguageQueries.getSupportedLanguage(dao,language);
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}
        if (CommonUtils.isBlank(isoLang)){
        	isoLang = "es";
		}
		AppPreferences prefs = getInstance(ctx);
		prefs.locale = parseLocale(isoLang);
		prefs.putString("langKey", isoLang);
		prefs.putString("UFT_WEROIGER2", isoLang);
    }


	/**
	 * Cancels the review alarm and all check-in alarms, signals the visit-event start, then
	 * cancels the destination alarms, in that order.
	 */
	public static void registerReceivers(final Context context) { 
		UserReviewReceiver.cancelReviewAlarm(context);
		CheckingFlightReceiver.cancelAllCheckIns(context); 
		EventVisitReceiver.onVisitEventStart(); 
		CheckingFlightReceiver.cancelDestinationAlarms(context);
	}

	/**
	 * Null or empty gives "es", the four Norwegian codes give "no", and any other code is returned
	 * unchanged: "pt" stays "pt".
	 */
	public static final String normalizeLanguage(final String lang){
		if (lang == null || lang.length() <= 0) return "es";
		boolean noLang = "nn".equalsIgnoreCase(lang)
				|| "nb_NO".equalsIgnoreCase(lang)
				|| "no".equalsIgnoreCase(lang)
				|| "nb".equalsIgnoreCase(lang);
		if (noLang)	return "no";
		return lang;
	}

     /**
      * Returns the singleton's locale. With no instance and a null Context, getInstance returns
      * null and reading locale throws; that is caught and the result is Spanish.
      */
     public static final Locale getCurrentLocale(final Context ctxt){
          try {
               final AppPreferences inst = AppPreferences.getInstance(ctxt);
               return inst.locale;
          } catch (Exception e) {
          }
          try{
              return new Locale("es");
          }catch (Exception e){
              return new Locale("en");
          }
    }

	public final boolean isTestBuild(){
		return this.testBuild;
	}

	public final void putBooleanEncrypted(final String key, final boolean value){
		prefStore.putBoolean(key,value,true);
	}

	/**
	 * Checks only whether the key exists, without reading or decoding its value.
	 */
	public final boolean hasKey(final String key){
		return prefStore.contains(key);
	}

	/**
	 * The store's long read and write take no encrypted flag; getLong reads 0 for a missing key.
	 */
	public final void putLong(final String concat, final long time){
		prefStore.putLong(concat,time);
	}

	public final long getLong(final String concat){
		return getLongPref(concat, 0L);
	}

	public final long getLongPref(final String concat, final long defaultValue){
		return prefStore.getLong(concat,defaultValue);
	}

	public final boolean isLargeScreen(){
		return largeScreen;
	}

	/**
	 * Uses the store's removeAll, the same call clearUserData makes, instead of removeKeys.
	 */
	public final void clearKeys(final String... keys){
		prefStore.removeAll(keys);
	}

	/**
	 * Empties the whole store, including language and version keys, not just the profile.
	 */
	public final void clearAll(){
		prefStore.clear();
	}

	public static int getImageHeightDivisor() { return 3; }

	public static int getThumbnailHeightDivisor() { return 4; }

	public final void setFbSharePicName(String picName){
		putStringEncrypted("fb_share_pic_name",picName);
	}

	/**
	 * Uses the encrypted remove, matching setFbSharePicName's encrypted write.
	 */
	public final void clearFbSharePicName(){
		removeEncryptedKey("fb_share_pic_name");
	}

	public final void removeEncryptedKey(String key){
		prefStore.remove(key,true);
	}

	/**
	 * Encrypted int, read back by getSouldShareOnFb with 0 when unset.
	 */
	public final void setSouldShareOnFb(int value){
		putIntEncrypted("sould_share_on_fb",value);
	}

	public final void clearSouldShareOnFb(){
		removeEncryptedKey("sould_share_on_fb");
	}

	/**
	 * Encrypted boolean read with default false; it pairs with putBooleanEncrypted, not with
	 * putBoolean.
	 */
	public final boolean isKeyFlagSet(String key){
		return prefStore.getBoolean(key, false,true);
	}

	public final String getFbSharePicName() {
		return getStringEncrypted("fb_share_pic_name", "");
	}

	public final int getSouldShareOnFb() {
		return getIntEncrypted("sould_share_on_fb", 0);
	}

	public final String getEncryptedStringFor(String key){
		return getStringEncrypted(key,"");
	}

	/**
	 * Fixed value, independent of anything stored.
	 */
	public static String getSupportEmail(){
		return "support@travelguide.example";
	}

	// The forms under which the screens call the preferences above.

	public final UserProfile getUser(final Context activityContext){
		// Same profile object as loadUserData, including its cache shortcut.
		return loadUserData(activityContext);
	}

	public final UserProfile getUserAccount(final Context activityContext){
		return loadUserData(activityContext);
	}

	/**
	 * getLocale, getContentLocale and getCurrentLocale all return the same locale field.
	 */
	public static Locale getLocale(final Context ctxt){
		return getCurrentLocale(ctxt);
	}

	public static Locale getContentLocale(final Context ctxt){
		return getCurrentLocale(ctxt);
	}

	public final String get(final String key){
		return getString(key);
	}

	/**
	 * getInt, getIntValue, getSavedIndex and getSavedPosition all read one plain int with 0 as
	 * default, so they share the same keys.
	 */
	public final int getInt(final String key){
		return getIntOrZero(key);
	}

	public final int getIntValue(final String key){
		return getIntOrZero(key);
	}

	public final int getInt(final String key, final int defaultValue){
		return getIntPref(key, defaultValue);
	}

	public final void put(final String key, final int value){
		putInt(key, value);
	}

	public final void put(final String key, final long value){
		putLong(key, value);
	}

	public final void put(final String key, final String value){
		putString(key, value);
	}

	public final void remove(final String key){
		removeKey(key);
	}

	public final void removeAll(final String... keys){
		removeKeys(keys);
	}

	/**
	 * Plain boolean write; getBooleanPref reads it back with default false.
	 */
	public final void showItem(final String key, final boolean visible){
		putBoolean(key, visible);
	}

	public final int getSavedIndex(final String key){
		return getIntOrZero(key);
	}

	/**
	 * Written with putInt, so getSavedPosition or getSavedIndex with the same key reads it back.
	 */
	public final void saveScrollPosition(final String key, final int position){
		putInt(key, position);
	}

	public final int getSavedPosition(final String key){
		return getIntOrZero(key);
	}

	public final void clearSavedPosition(final String key){
		removeKey(key);
	}

	/** Whether the search keyboard stays open between searches (preference "keep_keyboard_open"). */
	public final boolean isKeyboardKeptOpen(){
		return getBoolean("keep_keyboard_open", false);
	}

	/**
	 * The values under these keys are written as they change, so leaving a screen has nothing left
	 * to save.
	 */
	public final void saveState(final String... keys){
	}

	/**
	 * Does nothing, like saveState.
	 */
	public final void saveMapState(final String... keys){
	}

	// Leftover hooks of the map loaders: the preferences hold no cache to refresh or reset.
	public final void refresh(){
	}

	/**
	 * Does nothing, like refresh.
	 */
	public final void reset(){
	}

	/** Rows shown per screen height in the browse lists. */
	public static int getRowDivisor(){
		return 4;
	}

	/**
	 * Returns the same singleton, whose screen fields were captured once, at construction.
	 */
	public static AppPreferences getScreenInfo(final Context activityContext){
		return getInstance(activityContext);
	}

	public static boolean usesMetricUnits(final Context activityContext){
		// "distance_unit_key" is true for kilometres (its default off the US).
		return usesMilesUnit(activityContext);
	}

	/**
	 * Same test as isUserRegistered: address and nationality both longer than two characters.
	 */
	public static boolean isUserLoggedIn(final Context activityContext){
		return isUserRegistered(activityContext);
	}

	public static int getUserId(final Context activityContext){
		return getUserIdShare(activityContext);
	}

	public static int getCurrentUserId(final Context activityContext){
		return getUserIdShare(activityContext);
	}

	/** Distances are measured from the device's location while geolocation is on. */
	public static boolean isDistanceFromMyLocation(final Context activityContext){
		return isGeoLocEnabled(activityContext);
	}

	/** Distances are measured from a chosen starting point while one is set. */
	public static boolean isDistanceFromSelectedPoint(final Context activityContext){
		// A start id of 0 (unset) or -1 (read failure) both give false.
		return getStartPoiId(activityContext) > 0;
	}

	public static void setLastMapMode(final int index, final int mode, final Context activityContext){
		// Same per-index, per-app key as setMapModeFor, so index 2 also sets the routing mode.
		setMapModeFor(index, mode, activityContext);
	}

	public static void setLatitude(final double value, final int index, final Context activityContext){
		setOsmLatitude(value, index, activityContext);
	}

	public static void setLongitude(final double value, final int index, final Context activityContext){
		setOsmLongitude(value, index, activityContext);
	}

	/**
	 * Delegates to getLongPref with the caller's default instead of 0.
	 */
	public final long getLong(final String key, final long defaultValue){
		return getLongPref(key, defaultValue);
	}

	public final String getString(final String key, final String defaultValue){
		return getStringWithDefault(key, defaultValue);
	}

	public final float getFloat(final String key, final float defaultValue){
		return getFloatPref(key, defaultValue);
	}

	/**
	 * Same as normalizeLanguage: "nb" gives "no", and null gives "es".
	 */
	public static String toLanguageCode(final String lang){
		return normalizeLanguage(lang);
	}
}
