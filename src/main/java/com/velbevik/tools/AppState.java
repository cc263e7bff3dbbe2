package com.velbevik.tools;

import android.content.Context;
import android.util.SparseArray;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Currency;
import com.velbevik.model.GuideSummary;
import com.velbevik.model.MetroLines;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;

import java.text.NumberFormat;
import java.util.Random;

/**
 * Process-wide singleton holding per-guide settings and caches; getInstance is not synchronized.
 */
public final class AppState {

    private static AppState instance;
    public String currentLanguage;
    public boolean guideEnabled;
    public boolean sessionFlag;
    public boolean cityFilterEnabled;
    public boolean cityAreaFilterEnabled;
    public boolean stationsEnabled;
    public boolean geniusEnabled;
    public int itemLimit;
    /** The place being added, kept while the map picker locates it. */
    public Poi pendingPoi;
    public boolean usesMiles;
    /** Metro stations of the guide (same as stationsEnabled). */
    public boolean hasMetro;
    /** The city area filter of the guide (same as cityAreaFilterEnabled). */
    public boolean filterEnabled;
    public boolean cityAreasEnabled;
    /** Metric units: "distance_unit_key" is true for kilometres, as usesMiles holds it. */
    public boolean metric;
    public boolean metricEnabled;
    /** Set by the settings when the user picks kilometres. */
    public boolean distanceUnitFlag;
    // Guide features that the stored guide summary does not carry: off unless set.
    public boolean featureA;
    public boolean featureB;
    public boolean featureC;
    public boolean featureD;
    public boolean featureE;
    public boolean featureF;
    public boolean featureH;
    public boolean transportModesEnabled;
    public boolean accommodationEnabled;
    public boolean useCityBounds;
    public boolean useParentRegion;
    public boolean poiOverlayEnabled;
    public boolean showMunicipality;
    public boolean yelpEnabled;
    /** Whether prices of the guide's currency show decimals. */
    public boolean decimalPrices = true;
    private BoundingBox mapBounds;
    private Currency secondaryProfile;
    private Currency mainProfile;
    private NumberFormat decimalFormat;
    private NumberFormat percentFormat;
    private final SparseArray<SubjectDetails> cachedItems = new SparseArray<>();
    private int pageLimit;
    private static final Random random = new Random();
    private static Boolean pendingFlag;

    /**
     * The Context passed on first creation only seeds the unit setting; later calls ignore their
     * argument.
     */
    private AppState(Context ctx) {
        itemLimit = 1000;
        pageLimit = 100;
        usesMiles = AppPreferences.usesMilesUnit(ctx);
        metric = usesMiles;
        metricEnabled = !usesMiles;
        distanceUnitFlag = usesMiles;
    }

    /**
     * Clears caches and filters before reloading settings from the stored guide; with no guide,
     * the cleared values stay cleared and the rest keep old values.
     */
    public final void reset(Context ctx) {
        org.mapsforge.b.a.a_2.c().a(true);
        Trip.clearCache();
        cachedItems.clear();
        cityFilterEnabled = false;
        cityAreaFilterEnabled = false;
        MetroLines.clearMetroLines();
        secondaryProfile = null;
        mapBounds = null;
        stationsEnabled = false;
        hasMetro = false;
        transportModesEnabled = false;
        filterEnabled = false;
        cityAreasEnabled = false;
        // These two calls have no visible effect; their results are discarded.
        getClass().getName();
        new EmptyHolder();
        GuideSummary guide = GuideSummary.load(TripDao.getInstance(ctx));
        if (guide != null) {
            currentLanguage = guide.defaultLanguage;
            stationsEnabled = !AppSettings.isCategoryPoiTranslated(ctx) && guide.hasStations && guide.hasStationName;
            cityFilterEnabled = guide.hasCityFilter;
            cityAreaFilterEnabled = guide.hasCityAreaFilter;
            filterEnabled = cityAreaFilterEnabled;
            cityAreasEnabled = cityAreaFilterEnabled;
            hasMetro = stationsEnabled;
            // the walk and subway modes of the routes go with the guide's stations
            transportModesEnabled = stationsEnabled;
            guideEnabled = guide.enabled;
            // the guide's trip features read under these names: accommodation as a starting point
            featureE = guideEnabled;
            accommodationEnabled = guideEnabled;
            sessionFlag = false;
            itemLimit = guide.arMaxDistance;
            geniusEnabled = guide.hasGenius;
            featureD = geniusEnabled;
            // Page limit is the picture count minus one, so a guide with 0 pictures gives -1.
            pageLimit = guide.pictureCount - 1;
            AppPreferences.setLanguage(guide.userLanguage, ctx);
            if (guide.localCurrency != null) {
                mainProfile = guide.localCurrency;
                percentFormat = TravelGuideUtils.buildCurrencyFormat(mainProfile.name, ctx, true);
                decimalPrices = TravelGuideUtils.usesDecimalPrices(mainProfile);
            }
            // This goes through getInstance, so it targets the singleton even if reset was called
            // on another object.
            getInstance(ctx).secondaryProfile = guide.dbCurrency;
        }
    }

    public static AppState getState(Context ctx) {
        return getInstance(ctx);
    }

    public static AppState getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppState(ctx);
        }
        return instance;
    }

    /** Loads the state; same as getInstance. */
    public static AppState update(Context ctx) {
        return getInstance(ctx);
    }

    public static AppState debugOn(Context ctx) {
        return getInstance(ctx);
    }

    /** Nothing is cached without a context: does nothing. */
    public static void refresh() {
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean setPendingFlag(boolean pending) {
        pendingFlag = pending;
        return pending;
    }

    public final BoundingBox getMapBounds() {
        return mapBounds;
    }

    public final BoundingBox setMapBounds(BoundingBox coordinates) {
        mapBounds = coordinates;
        return mapBounds;
    }

    public final Currency getMainProfile() {
        return mainProfile;
    }

    public final void setMainProfile(Currency profile) {
        mainProfile = profile;
    }

    public final Currency getSecondaryProfile() {
        return secondaryProfile;
    }

    public final void setSecondaryProfile(Currency profile) {
        secondaryProfile = profile;
    }

    public final NumberFormat getPercentFormat() {
        return percentFormat;
    }

    public final void setPercentFormat(NumberFormat f) {
        percentFormat = f;
    }

    public final NumberFormat getDecimalFormat() {
        return decimalFormat;
    }

    public final void setDecimalFormat(NumberFormat f) {
        decimalFormat = f;
    }

    public final SubjectDetails getCachedItem(int code) {
        return cachedItems.get(code);
    }

    public final SubjectDetails cacheItem(SubjectDetails item) {
        // Items are keyed by typeCode, so a second item with the same code replaces the first.
        cachedItems.put(item.typeCode, item);
        return item;
    }

    /** The state if it was made already, else null. */
    public static AppState getInstance() {
        return instance;
    }

    /** Drops the state, so the next getInstance loads it afresh. */
    public static void reset() {
        instance = null;
    }
}
