/*
 * Builds and hands out the file-system paths the app uses. The roots are a private base under the
 * app's data folder with temp, picture and weather folders, the database folder, and an external
 * app folder with data, journal-picture, receipt-picture, expansion and PDF folders. getInstance
 * creates one shared instance from the first context passed in. Its constructor resolves each root
 * once and passes most folders through CommonUtils.ensureDirectory, so the getters afterwards only
 * join strings. Derived paths such as receipt, route, KML or weather files are built on demand and
 * are not created here.
 */
package com.velbevik.action;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.model.CityRepository;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Locale;

public final class AppPaths {
	
	private final String logCamDir;
	private final String appDir;
	private final String baseDir;
	private final String tempDir;
	private final String dbDir;
	private final String pictureDir;
	private final String wikiConfPath;
	/**
	 * Used as a file-name prefix, not a folder: getWeatherCachePath appends the city name with no
	 * separator, so "Rome" ends in weather/weather_cache_Rome.
	 */
	private final String weatherCachePrefix;
	private final String wUsctConfPath;
	private final String dataName;
	private final String journalPicDir;
	private final String receiptPicDir;
	private final String grabConfPath;
	private final String expansionDir;
	private final String tempPdfDir;
	private final String headerImageSuffix;
	private final String arPictureSuffix;
	
	/**
	 * Lazily set by getInstance and then reused for every later caller, whatever context they
	 * pass.
	 */
	private static AppPaths instance;
	
	/**
	 * Static, so it works before any instance exists. The result is the fixed prefix followed by
	 * the schemaVervion string resource, so a resource value of 5 gives poi_db_main_5.
	 */
	public static String getSchemaDbName(Context context){
		String dbPrefix = "poi_db_main_";
		return dbPrefix + context.getString(R.string.schemaVervion);
	}
	
	private AppPaths(Context context){
		
		// getDatabasePath yields a file inside the app's databases folder. Its parent is that
		// folder and the parent of that is the app's private data folder, to which /files is
		// appended; the database file does not have to exist.
		this.baseDir = context.getDatabasePath("test.db").getParentFile().getParent() + "/files";
		CommonUtils.ensureDirectory(baseDir);
		this.weatherCachePrefix = CommonUtils.ensureDirectory(this.baseDir + "/weather/weather_cache_");
        this.pictureDir = CommonUtils.ensureDirectory(this.baseDir + "/picture");
        this.tempDir = CommonUtils.ensureDirectory(this.baseDir + "/temp");
        this.wikiConfPath = this.tempDir + "/WIKI_CONF";
        this.wUsctConfPath = this.tempDir + "/W_USCT_CONF_NEW";
        // Lives on external storage under a folder named after the app_name resource; getDataDir,
        // map, camera, graphics, wiki and pictures paths all hang off this root.
        this.appDir = CommonUtils.ensureDirectory(AppUtils.getExternalAppDir(context) + "/" + context.getString(R.string.app_name));
        // The databases folder itself, the same folder the base path above climbs out of.
        this.dbDir=CommonUtils.ensureDirectory(context.getDatabasePath("test.db").getParent()); 
		this.logCamDir=CommonUtils.ensureDirectory(pictureDir + "/log_cam_test_14907783"); 
		this.dataName = context.getString(R.string.dataName) +"V3";
		this.journalPicDir = CommonUtils.ensureDirectory(this.appDir + "/data/user_journal_pic"); 
		this.receiptPicDir = CommonUtils.ensureDirectory(this.appDir + "/data/user_receipt_pic");
		this.grabConfPath = this.tempDir + "/GRAB_CONF";
		this.expansionDir = CommonUtils.ensureDirectory(AppUtils.getExternalAppDir(context) + "/expansion");
		this.tempPdfDir = CommonUtils.ensureDirectory(AppUtils.getExternalAppDir(context) + "/temp/pdf");
		// Relies on the resources of the context given to the first getInstance call.
		String suffix = AppUtils.isLargeScreen(context.getResources()) ? "@2x" : "";
		this.headerImageSuffix = new StringBuilder("_header_img").append(suffix).append(".jpg").toString();
		this.arPictureSuffix =  "_ar_picture";
		// make sure the default data folders exist
		CommonUtils.ensureDirectory(getMapDir());
		CommonUtils.ensureDirectory(getCameraDir());
		CommonUtils.ensureDirectory(getGraphicsDir());
	}
	
	
	public final String withArPicture(String app) {
            return app + this.arPictureSuffix;
    }
	
	public final String withHeaderImage(String text) {
        return text + this.headerImageSuffix;
}
	
	public final String getTempDir(){
		return this.tempDir;
	}
	
	public final String getExpansionDir(){
		return this.expansionDir;
	}
	
	public final String getTempPdfDir(){
		return this.tempPdfDir;
	}
	
	public final String getAppDir(){
		return this.appDir;
	}
	
	public final String getDataDir(){
		// Rebuilt on every call rather than stored; graphics, camera, map, wiki and pictures paths
		// all start from it.
		return this.appDir + "/data";
	}
	
	public final String getReceiptPicDir(){
		return this.receiptPicDir;
	}
	
	public final String getWikiMarkerFile(){
		return getWikiDir() + "/wiki.v1.do.not.delete.file";
	}
	
	public final String getWUsctConfPath(){
		return this.wUsctConfPath;
	}
	
	public final String getGraphicsDir(){
		return getDataDir() + "/graphics";
	}
	
	public final String getCameraDir(){
		return getDataDir() + "/camera";
	}

	public final String getMapDir(){
		return getDataDir() + "/map";
	}
	
	
	/**
	 * itemId comes before visitId in the path, so visitId 7 and itemId 3 give receiptPicDir/3/7.
	 * Only the string is built; no folder is created.
	 */
	public final String getReceiptPicDirFor(int visitId, int itemId){
		return this.receiptPicDir + "/"+ itemId + "/" + visitId;
	}
	
	public final String getReceiptPicPath(int visitId, int itemId, String photoId){
		return getReceiptPicDirFor(visitId, itemId) + "/" + photoId;
	}
	
	public static AppPaths getInstance(Context context){
		if (null == instance){
			instance = new AppPaths(context);
		}
		return instance;
		
	}
	
	public final String getBaseDir(){
		return this.baseDir;
	}
	
	/**
	 * A null or empty appName falls back to the data folder itself. Otherwise the name is
	 * lowercased with the default locale, so "Paris" gives data/map/paris.
	 */
	public final String getMapPathFor(String appName){
		String path = getDataDir();
		if(appName != null && appName.length() > 0){
			path = getMapDir() + "/" + appName.toLowerCase(Locale.getDefault());
		}
		return  path;
	}
	
	public final String getRoutePath(BaseDao da){
		if (null != da){
			// The settings instance is obtained with the dao's context before the static app name
			// is read, and that name is resolved to a city SKU for the route file.
			AppSettings.getInstance(da.appContext);
			return getRoutePath(CityRepository.getCitySku(da, AppSettings.getAppName()));
		}
		return null;
	}
	
	/**
	 * For example, the SKU "ABC" gives baseDir/route_ABC.
	 */
	public final String getRoutePath(String sku){
		return this.baseDir + "/route_" + sku;
	}
	
	/** The voyage JSON last fetched from the server. */
	public final String getVoyageFilePath(){
		return this.tempDir + "/voyage.json";
	}

	public final String getImportDir(){
		return this.tempDir + "/imp";
	}
	
	public final String getDbDir(){
		return this.dbDir;
	}
	
	/**
	 * The city name appears twice: "Lima", priority 2 and subject 15 give
	 * tempDir/suggested/Lima/kml_Lima_2_15.
	 */
	public final String getSuggestedKmlPath(String cityName, int priority, int subjectId){
		String dirPart = "/suggested/";
		String path =  this.tempDir + dirPart + cityName;
		String kmlPart = "/kml_";
		return path + kmlPart + cityName + "_" + priority + "_" + subjectId;
	}
	
	
	/**
	 * Type 1 gives tempDir/WIKI_CONF_1.
	 */
	public final String getWikiConfPath(int type){
		return this.wikiConfPath + "_" + type;
	}
	
	public final String getJournalPicDir(){
		return this.journalPicDir;
	}
	
	public final String getJournalPicPath(String fileName){
		return this.journalPicDir + "/" + fileName;
	}
	
	public final String getLogCamDir(){
		return this.logCamDir;
	}
	
	public final String getWikiDir(){
		return getDataDir() + "/wiki";
	}
	
	/**
	 * The whole suffix is lowercased, so "Oslo" gives data/oslo.map. getMapPath below puts the
	 * same file name under data/map instead.
	 */
	public final String getDataMapPath(String appName) {
		return getDataDir() + ("/" + appName + ".map").toLowerCase();
	}
	
	public final String getMapPath(String appName) {
		return getMapDir() + ("/" + appName + ".map").toLowerCase();
	}
	
	public final String getWeatherCachePath(String cityName){
		return this.weatherCachePrefix + cityName;
	}
	
	public final String getDefaultDataDir() {
        return getDataDir();
}
	public final String getDefaultGraphicsDir(){
		return getGraphicsDir();
	}
	
	/**
	 * appName must be non-null. It is lowercased and placed directly under the app folder, not
	 * under data.
	 */
	public final String getPicturesDirFor(String appName){
		return  this.appDir + "/" + appName.toLowerCase() + "/data/pictures";
	}
	
	public final String getPicturesDir(){
		return getDataDir() + "/pictures";
	}

	public final String getPicturePath(String fileName){
		return getPicturesDir() + "/" + fileName;
	}
}
