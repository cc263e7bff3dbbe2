package com.velbevik.model;

import com.velbevik.tools.CommonUtils;

import java.util.Date;

/**
 * This class extends {@link org.mapsforge.core.model.GeoPoint} with a timestamp functionality.
 *
 */
public abstract class TimestampedPoint extends org.mapsforge.core.model.GeoPoint {

    /**
     * Null means no timestamp has been set; the getters below each handle that case differently.
     */
    private Date timestamp;

    /**
     * Creates a new point with the specified latitude and longitude.
     *
     * @param latitude  the latitude coordinate in degrees.
     * @param longitude the longitude coordinate in degrees.
     */
    public TimestampedPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public TimestampedPoint() {
        super();
    }

    /**
     * Sets the timestamp from a long value.
     *
     * @param timeMillis
     */
    public final void setTimestamp(long timeMillis) {
        timestamp = new Date(timeMillis);
    }

    /**
     * Sets the timestamp from a {@link Date} value.
     *
     * @param timestamp
     */
    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gets the timestamp attribute as a long value representing milliseconds from epoch.
     *
     * @return milliseconds from epoch.
     */
    public final long getTimestamp() {
        // With no timestamp, this returns the current date stamp instead of 0.
        if (timestamp == null) {
            return (new Date(CommonUtils.currentDateStamp()).getTime());
        }
        return timestamp.getTime();
    }

    /**
     * Falls back to the current time only when no timestamp has been set.
     */
    public final Date getTimestampOrNow() {
        Date localTimestamp = getLocalTimestamp();
        return localTimestamp == null ? new Date() : localTimestamp;
    }

    /**
     * Gets the timestamp attribute converted by time zone as a {@link Date} object.
     *
     * @return the converted timestamp, or null if none is set.
     */
    public final Date getLocalTimestamp() {

        if (timestamp == null) {
            return null;
        }

        // The stored time is converted, so repeated calls never change the stored value.
        long convertedTime = CommonUtils.convertTimeZone(timestamp.getTime(), true);

        return new Date(convertedTime);
    }

    public void setLocalTimestamp(long timestamp) {

        // Values of zero or less are ignored and leave any existing timestamp in place.
        if (timestamp > 0) {
            timestamp = CommonUtils.toLocalTime(timestamp);
            this.setTimestamp(timestamp);
        }
    }
}
