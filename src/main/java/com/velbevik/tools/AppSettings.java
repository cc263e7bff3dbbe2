/*
 * Keeps app-wide settings in static fields backed by AppPreferences: the lower-cased app name, two
 * translation flags and a legacy app code. getInstance creates the single instance lazily and,
 * when given a context, fills the app name from the app_name resource while it is still null.
 * getAppName, getKeySuffix, getFlavorName and getkAppName return that field as it is, so they give
 * null until getInstance(context) or saveAppName has run. The category translation flag is read
 * from preferences once and cached until setCategoryPoiTranslated replaces it.
 */
package com.velbevik.tools;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import java.util.Locale;

public final class AppSettings {

    private static AppSettings instance;
    private static String appName;
    private static Boolean categoryPoiTranslated;
    private static Boolean filterCityPoiTranslated;
    /** Whether the place dialog edits an existing place rather than adding one. */
    public boolean isEditingPoi;

    private AppSettings() {
    }

    /**
     * The encrypted preference keeps the name as given while the static field holds it lower-cased
     * with the default locale; getInstance fills the field from resources, not from this
     * preference.
     */
    public static void saveAppName(final String appName, final Context context) {
        AppPreferences.getInstance(context).putStringEncrypted("KY_C_A", appName);
        AppSettings.appName = appName != null ? appName.toLowerCase(Locale.getDefault()) : appName;
    }

    @Deprecated
    public static void saveLegacyCode(final int appCode, final Context context) {
        AppPreferences.getInstance(context).putIntEncrypted("PREF_C_A3", appCode);
    }

    /**
     * Updates the cache and the encrypted preference together, so isCategoryPoiTranslated returns
     * the new value without reading preferences.
     */
    public static void setCategoryPoiTranslated(final boolean categoryTranslatedVal, final Context context) {
        categoryPoiTranslated = categoryTranslatedVal;
        AppPreferences.getInstance(context).putBooleanEncrypted("KY_IS_CATEGORY_POI_TRANSLATED", categoryTranslatedVal);
    }

    /**
     * The app name is filled only when it is null and a context is given; getInstance() without a
     * context never sets it.
     */
    public static AppSettings getInstance(final Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        if (appName == null && context != null) {
            appName = context.getString(R.string.app_name).toLowerCase(Locale.getDefault());
        }
        return instance;
    }

    public static AppSettings getInstance() {
        return getInstance(null);
    }

    /**
     * The first call reads the preference and caches it; later calls return the cached value even
     * if the preference changes elsewhere.
     */
    public static boolean isCategoryPoiTranslated(final Context context) {
        if (categoryPoiTranslated == null) {
            categoryPoiTranslated = AppPreferences.getInstance(context).isKeyFlagSet("KY_IS_CATEGORY_POI_TRANSLATED");
        }
        return categoryPoiTranslated;
    }

    /**
     * Stored with a plain putBoolean, unlike the encrypted category flag.
     */
    public static void setFilterCityPoiTranslated(final boolean filterCityTranslatedVal, final Context context) {
        filterCityPoiTranslated = filterCityTranslatedVal;
        AppPreferences.getInstance(context).putBoolean("KY_IS_FILTER_CITY_POI_TRANSLATED", filterCityTranslatedVal);
    }

    @Deprecated
    public static int getLegacyCode(final Context context) {
        // Returns -1 when no legacy code has been saved.
        return AppPreferences.getInstance(context).getIntEncrypted("PREF_C_A3", -1);
    }

    /**
     * Returns "" for a null context, otherwise the app name field, which may still be null.
     */
    public static String getAppNameFor(final Context context) {
        return AppSettings.valueOrEmpty(context, appName);
    }

    /** Loads the app name; same as getInstance. */
    public static AppSettings init(final Context context) {
        return getInstance(context);
    }

    public static AppSettings load(final Context context) {
        return getInstance(context);
    }

    @Deprecated
    public static int legacyCode(final Context context) {
        return getLegacyCode(context);
    }

    /** The subject that the upgrade button selects: the legacy app code. */
    public static int getUpgradeId(final Context context) {
        return getLegacyCode(context);
    }

    /** Whether the offline map is on (preference "IS_O_M"). */
    public static boolean isOM(final Context context) {
        return AppPreferences.getInstance(context).getBoolean("IS_O_M", false);
    }

    /** The preference key suffix of a guide. */
    public static String getGuideKey(final Context context, final String guideId) {
        // Returns guideId itself for a non-null context, "" otherwise.
        return AppSettings.valueOrEmpty(context, guideId);
    }

    /** The suffix of the per-guide preference keys: the app name. */
    public static String getKeySuffix() {
        return appName;
    }

    public static String getFlavorName() {
        return appName;
    }

    public static String getInstallKey() {
        return buildInstallKey(appName);
    }

    public static String buildInstallKey(final String appName) {
        // String.valueOf turns a null name into "null", giving "F_install_null".
        return "F_install_".concat(String.valueOf(appName));
    }

    public static String getAppName() {
        return appName;
    }

    public static boolean isGhostCity() {
        // True when the app name is null, empty or blank, or equals "ghost_city" in any case.
        return CommonUtils.isBlank(appName) || appName.equalsIgnoreCase("ghost_city");
    }

    /**
     * The context only decides between "" and s; for a non-null context s is returned even when
     * null.
     */
    public static String valueOrEmpty(final Context c, final String s) {
        if (c == null){
            return "";
        }
        return s;
    }

    public static String getkAppName() {
        return appName;
    }
}
