/*
 * Collects event parameters in a Bundle through chained calls that each return the same builder.
 * Integers are stored as strings, with -1 becoming an empty string, and values for the key
 * "item_name" are filtered and cut to 40 characters before being stored.
 */
package com.velbevik.tools;

import android.os.Bundle;

public final class EventParamsBuilder {

    private final Bundle params = new Bundle();

    public EventParamsBuilder putInt(final String key, final int value) {
        // -1 marks a missing value: putInt("x", -1) stores "" and putInt("x", 7) stores "7", both
        // as strings.
        if (value == -1) {
            return putString(key, "");
        } else {
            return putString(key, String.valueOf(value));
        }
    }

    public EventParamsBuilder putBoolean(final String key, final boolean value) {
        params.putBoolean(key, value);
        return this;
    }

    public EventParamsBuilder putString(final String key, final String value) {
        // The key is matched ignoring case; a blank item name skips all checks and is stored
        // unchanged.
        if ("item_name".equalsIgnoreCase(key) && !CommonUtils.isBlank(value)) {
            if (Character.isDigit(value.charAt(0))) {
                // Names starting with a digit are not allowed
                return this;
            }
            // A rejected value is dropped silently, leaving any earlier value under the key in
            // place.
            if (value.startsWith("firebase_")
                    || value.startsWith("google_")
                    || value.startsWith("ga_")) {
                return this;
            }
            // A 50-character name keeps only its first 40 characters.
            params.putString(key, value.substring(0,Math.min(value.length(), 40))); // Max 40 CHARS only!
        } else {
            params.putString(key, value);
        }
        return this;
    }

    public EventParamsBuilder put(final String key, final String value) {
        return putString(key, value);
    }

    public EventParamsBuilder put(final String key, final int value) {
        return putInt(key, value);
    }
}
