/*
 * Gathers one voyage's data for display: dates, access flags, map data, image slots and a menu
 * built from JSON link objects. buildMenu clears and refills menuItems, filtering each link by its
 * availability and by the voyage's flags. So restricted, premium, guideEnabled and aboutAllowed
 * must be set before it runs, and it sets hasSettings and addItemsAvailable as side effects. The
 * data download and flight sharing checks treat dates[1] as the end date.
 */
package com.velbevik.model.travel;

import android.content.Context;
import android.util.SparseArray;

import com.velbevik.dao.entity.Ancillary;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.UserProfile;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.PictureFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Voyage {
	public Date[] dates;
	public String description;
	public String travelType;
	public String title;
	public int count;
	public boolean archived, premium, guideEnabled, restricted, aboutAllowed, addItemsAvailable, offline, downloaded, shared;
	public boolean hasMap;
	public org.mapsforge.core.model.GeoPoint shipLocation;
	public long mapExpiry;

	private SparseArray<PictureFragment.PictureArgs> imageSlots;
	private final ArrayList<VoyageMenuItem> menuItems = new ArrayList<>();
	@Deprecated
	public GroupInfo legacyInfo;
	public String referenceCode;
	public int status;

	public boolean visible;
	public int position;
	public String shortName;
	public String destination;
	public Ancillary shareFlightItem;
	public Ancillary dataDownloadItem;
	public boolean dataDownloadDisabled;
	public boolean hasSurvey;

	public boolean hasSettings = false;
	public boolean hasContacts = false;
	public boolean hasTours = false;
	public boolean hasSchedule = false;
	public boolean showDetails = true;

	public Voyage() {

	}

	public final boolean hasImageSlots() {
		return this.imageSlots != null && this.imageSlots.size() > 0;
	}

	public final SparseArray<PictureFragment.PictureArgs> getImageSlots() {
		return this.imageSlots;
	}

	/**
	 * Each active image is keyed by its index in the JSON array, so inactive entries leave gaps;
	 * active entries at 0 and 2 give keys 0 and 2. A null array gives an empty set, which
	 * hasImageSlots reports as false.
	 */
	public final void loadImages(final JSONArray images) {
		SparseArray<PictureFragment.PictureArgs> result = new SparseArray<>();
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject jo = images.optJSONObject(i);
			if (jo.optBoolean("is_active")) {
				PictureFragment.PictureArgs picture = new PictureFragment.PictureArgs();
				picture.pictureName = jo.optString("image_file_name");
				picture.url = jo.optString("image_path");
				result.put(i, picture);
			}
		}
		this.imageSlots = result;
	}

	public final void setImageSlots(final SparseArray<PictureFragment.PictureArgs> arguments) {
		this.imageSlots = arguments;
	}

	public final void buildMenu(final JSONArray links, boolean addDefaultItems, boolean showBookingOptions, Context context,
		boolean directContact, boolean exploreMap) {
		// The list is cleared on each call; the optional leading default item comes from the
		// no-arg constructor.
		menuItems.clear();
		if (addDefaultItems) {
			menuItems.add(new VoyageMenuItem());
		}
		hasSettings = false;
		for (int i = 0; links != null && i < links.length(); i++) {
			VoyageMenuItem item = new VoyageMenuItem(links.optJSONObject(i));
			if (item.isAvailable(context)) {
				// hasSettings turns true once any available link targets the settings URL, even if
				// the filters below then skip that link.
				if (!hasSettings && "mtrip://settings".equalsIgnoreCase(item.url)) {
					hasSettings = true;
				}
				if (item.isSchipholSso()) {
					// Single-sign-on links that lack either the username or the url query
					// parameter are dropped.
					HashMap<String, String> params = AppUtils.parseQueryParams(item.url);
					if (!params.containsKey("username") || !params.containsKey("url")) {
						continue;
					}
				}
				// Links matched here are hidden. The tour leader link shows only when the voyage
				// is both restricted and premium. The add-voyage-items link is always hidden but
				// turns on addItemsAvailable.
				if ((!exploreMap && item.isExploreMap()) ||
					(item.isTourLeader() && (!restricted || !premium)) ||
					(!guideEnabled && item.isGuideDocuments()) ||
					item.isAddVoyageItems() ||
					(!aboutAllowed && item.isAboutTrip()) ||
					item.isJournal() ||
					(!showBookingOptions && item.isBookingOptions()) ||
					(item.isConcurMobile() && !AppUtils.isPackageInstalled("com.concur.breeze",context))) {
					if (item.isAddVoyageItems()) {
						this.addItemsAvailable = true;
					}
					continue;
				}
				if (item.isContact()) {
					if (directContact) {
						menuItems.add(item);
					} else {
						// without direct contact the item is added for each available message agency link
						for (int j = 0; j < links.length(); j++) {
							// With no available message agency link the contact item is not added
							// at all; two such links add the same item twice.
							VoyageMenuItem it = new VoyageMenuItem(links.optJSONObject(j));
							if (it.isAvailable(context) && it.isMessageAgency()) {
								menuItems.add(item);
							}
						}
					}
					continue;
				}
				menuItems.add(item);
			}
		}
	}

	public final boolean hasMenuItems() {
		return this.menuItems.size() > 0;
	}

	public final ArrayList<VoyageMenuItem> getMenuItems() {
		return this.menuItems;
	}

	public final VoyageMenuItem getMessageAgencyItem() {
		for (VoyageMenuItem i : this.menuItems) {
			if (i != null && i.isMessageAgency()) {
				return i;
			}
		}
		return null;
	}

	/**
	 * All of these must hold: the map flag is set, the ship location passes its check, and the current
	 * date stamp has not passed mapExpiry.
	 */
	public final boolean hasValidMap() {
		return this.hasMap && this.shipLocation != null && this.shipLocation.i() && CommonUtils.currentDateStamp() <= this.mapExpiry;
	}

	public final boolean hasDataDownload() {
		// This needs a download item, an unexpired voyage and a reference code for which
		// isNotTravelerOrLeader is false.
		return dataDownloadItem != null && !isExpired() && !UserProfile.isNotTravelerOrLeader(referenceCode);
	}

	public final boolean isExpired() {
		// A voyage is expired only when a second date exists and lies before now; null or
		// single-date arrays count as not expired.
		return dates != null && dates.length >= 2 && dates[1] != null && dates[1].before(new Date());
	}

	public final boolean hasShareFlightStatus() {
		return shareFlightItem != null && !isExpired() && !UserProfile.isNotTravelerOrLeader(referenceCode);
	}
}
