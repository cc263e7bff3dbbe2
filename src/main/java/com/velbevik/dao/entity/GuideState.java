/*
 * Holds the readiness flags for one guide and derives status checks from them. isAllReady needs
 * all thirteen content flags, while isUsable needs only the five core download and map flags
 * unless forced is set. needsUpdate and needsEdit report missing data, and toString packs the
 * flags into a compact tagged string.
 */
package com.velbevik.dao.entity;

import com.velbevik.tools.CommonUtils;

public final class GuideState {
	/**
	 * The force argument sets ipFiltered and the create argument sets forced.
	 */
	public GuideState(String name, boolean force, boolean create, int retries)
	{
		guideName = name;
		ipFiltered = force;
		forced = create;
		retryCount = retries;
	}
	
	public final boolean isAllReady()
	{
		return (hasDownloadData && hasResourceSource && hasResourceMap && downloaded && hasMapData && hasWiki && hasGps && hasWeather && hasEditData && hasPoiSync && userDataUpdated && namesUpdated && hasPriceSet);
	}

	public final boolean isUsable()
	{
		// forced short-circuits the check, so a forced guide counts as usable even with no data
		// flags set.
		return (forced || (hasDownloadData && hasResourceSource && hasResourceMap && downloaded && hasMapData));
	}

	public final boolean needsUpdate()
	{
		// Unlike needsEdit, this also returns true when map data is missing.
		return (!hasDownloadData || !hasMapData || !hasEditData);
	}

	public final boolean needsEdit()
	{
		return (!hasDownloadData || !hasEditData);
	}
	
	public final boolean isGhostCity()
	{
		// A null, blank or "ghost_city" name (any case) counts as a ghost city.
		return (CommonUtils.isBlank(guideName) || "ghost_city".equalsIgnoreCase(guideName));
	}
	
	public final boolean hasSource()
	{
		return (!CommonUtils.isBlank(sourceUrl));
	}

	@Override
	public final String toString()
	{
		// Prints each flag as 1 or 0 after a short tag; "G:" appears for both the name and hasGps,
		// and "W:" for both hasWiki and hasWeather, while hasPriceSet, hasOffline, hasPictures,
		// retryCount, sourceUrl, forced, hasRoutes and hasRegions are left out.
		return ("G:" + guideName + "|D:" + (hasDownloadData ? "1" : "0") + "|IP:" + (ipFiltered ? "1" : "0") + "|RS:" + (hasResourceSource ? "1" : "0") + "|RM:" + (hasResourceMap ? "1" : "0") + "|P:" + (downloaded ? "1" : "0") + "|M:" + (hasMapData ? "1" : "0") + "|W:" + (hasWiki ? "1" : "0") + "|G:" + (hasGps ? "1" : "0") + "|W:" + (hasWeather ? "1" : "0") + "|ED:" + (hasEditData ? "1" : "0") + "|PS:" + (hasPoiSync ? "1" : "0") + "|UD:" + (userDataUpdated ? "1" : "0") + "|NU:" + (namesUpdated ? "1" : "0"));
	}

	public boolean hasPriceSet;
	public boolean hasWiki;
	public boolean hasOffline;
	public boolean hasPictures;
	public int retryCount;	
	public String guideName;
	public String sourceUrl;
	public boolean hasDownloadData;
	public boolean ipFiltered;
	public boolean hasResourceSource;
	public boolean hasResourceMap;
	public boolean downloaded;
	public boolean hasMapData;
	public boolean hasGps;
	public boolean hasWeather;
	public boolean hasEditData;
	public boolean hasPoiSync;
	public boolean userDataUpdated;
	public boolean namesUpdated;
	public boolean forced;
	public boolean hasRoutes;
	public boolean hasRegions;
}
