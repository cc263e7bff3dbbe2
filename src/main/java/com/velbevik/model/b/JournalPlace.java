/*
 * Holds one journal place on top of a timestamped point. It can be built empty, from a type and
 * tag, from a Poi, or as a copy of another place. The Poi constructor maps the Poi's ids and names
 * onto this class's fields. The copy constructor carries over position and display fields but gets
 * its own uid, so equals treats the copy as a different place. isLocal reads serverId and the two
 * version counters.
 */
package com.velbevik.model.b;

import android.graphics.Bitmap;

import com.velbevik.model.Poi;
import com.velbevik.model.TimestampedPoint;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateFormats;

import java.util.Date;

public final class JournalPlace extends TimestampedPoint {
	public int type;
	public int category;
	public String tag;
	/**
	 * Set in the no-argument constructor, which every other constructor runs first, so no instance
	 * starts without one.
	 */
	public String uid;
	public String groupName;
	public String subtitle;
	public String iconName;
	public int routeId;
	public int priority;
	public int level;
	public int sortIndex;
	public boolean selected;
	/**
	 * Starts at -1; isLocal treats any value of zero or below as not on the server.
	 */
	public int serverId;
	public long localTimestamp;
	public long remoteVersion;
	/**
	 * isLocal needs this to equal remoteVersion, so a mismatch makes the place non-local even
	 * without a server id.
	 */
	public long localVersion;
	public String source;
	/**
	 * Filled only by setLocalTimestamp, as the date-only form of the timestamp.
	 */
	public String dateLabel;
	public String title;
	public String separator;
	public Bitmap image;
	public int flags;

	public String description, notes;

	/**
	 * Defaults: serverId, priority, routeId and sortIndex start at -1, uid gets a fresh random
	 * token, and tag stays null until a typed constructor sets it.
	 */
	public JournalPlace() {
		this.type = 2;
		this.serverId = -1;
		this.description = "";
		this.source = "";
		this.uid = CommonUtils.randomLocalToken();
		this.groupName = "";
		this.tag = null;
		this.notes = "";
		this.priority = -1;
		this.routeId = -1;
		this.sortIndex = -1;
		this.separator = "_";
		this.flags = 0;
	}

	/**
	 * Runs the defaults first, so uid and the -1 ids are already set when type and tag are
	 * overwritten.
	 */
	public JournalPlace(int type, String tag) {
		this();
		this.type = type;
		this.tag = tag;
	}

	public JournalPlace(Poi poi, int type, String tag) {
		this(type,tag);
		// With a null Poi, only type, tag and localTimestamp differ from the defaults.
		if (poi != null) {
			this.category = poi.subjectId;
			setLatitude(poi.getLatitude());
			setLongitude(poi.getLongitude());
			this.iconName = poi.localId;
			// The Poi's poiId goes into routeId and its shareId into sortIndex, replacing the -1
			// defaults.
			this.routeId = poi.poiId;
			this.groupName = poi.name;
			this.subtitle = poi.categoryName;
			this.level = poi.categoryId;
			this.sortIndex = poi.shareId;
			// A blank picture or one already starting with "local" is stored unchanged; any other
			// name gets a "local_" prefix, so "a.jpg" becomes "local_a.jpg".
			if (CommonUtils.isBlank(poi.picture) || poi.picture.startsWith("local")) {
				this.source = poi.picture;
			} else {
				this.source = "local_" + poi.picture;
			}
			this.separator = poi.email;
		}
		// Set directly, so dateLabel is not filled here and the superclass timestamp is not
		// updated.
		localTimestamp = new Date().getTime();
	}

	/**
	 * Builds a type-1 copy with a fresh uid, so it never equals the source under equals().
	 */
	public JournalPlace(final JournalPlace p) {
		// Type is fixed at 1 whatever the source's type is. Description, notes, sortIndex,
		// serverId, the versions and separator keep their defaults instead of the source's values.
		this(1, p.tag);
		// Fallback category, kept only when the source has no positive category.
		this.category = 900002;
		setLatitude(p.getLatitude());
		setLongitude(p.getLongitude());
		this.iconName = p.iconName;
		this.routeId = p.routeId;
		this.groupName = p.groupName;
		this.subtitle = p.subtitle;
		this.level = p.level;
		this.source = p.source;
		if (p.category > 0) {
			this.category = p.category;
		}
	}

	// -500 marks a missing coordinate
	public boolean hasCoordinates() {
		return getLongitude() != -500.0 && getLatitude() != -500.0;
	}

	/**
	 * Identity is the uid alone, compared case-insensitively; coordinates and other fields do not
	 * matter.
	 */
	@Override public boolean equals(Object o) {
		if (o instanceof JournalPlace) {
			return ((JournalPlace)o).uid.equalsIgnoreCase(this.uid);
		}
		return false;
	}

	@Override
	public void setLocalTimestamp(final long timestamp) {
		this.localTimestamp = timestamp;
		dateLabel = DateFormats.getDateOnlyFormat().format(timestamp);
		// The local field and dateLabel are set before the superclass is updated, so all three
		// stay in step.
		super.setLocalTimestamp(timestamp);
	}

	/**
	 * Local means no positive server id and no pending version difference.
	 */
	public boolean isLocal() {
		// For example, serverId -1 with both versions at 3 is local; serverId 12, or versions 3
		// and 4, is not.
		return this.serverId <= 0 && this.localVersion == this.remoteVersion;
	}
}
