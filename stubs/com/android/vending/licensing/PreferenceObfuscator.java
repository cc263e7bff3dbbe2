// Stand-in for the licensing library's preference obfuscator: shared preferences whose values
// are kept either plain or, under their own keys, obfuscated.
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {

    private static final String ENCRYPTED_PREFIX = "enc.";
    private static final String VALUE_KEY = "value";

    private final SharedPreferences preferences;
    private final AESObfuscator obfuscator;

    public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    private static String name(String key, boolean encrypted) {
        return encrypted ? ENCRYPTED_PREFIX + key : key;
    }

    public void putString(String key, String value, boolean encrypted) {
        if (encrypted) {
            preferences.edit().putString(name(key, true), obfuscator.obfuscate(String.valueOf(value), key)).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /** The value, or the default when it is missing or can't be read. */
    public String getString(String key, String defaultValue, boolean encrypted) {
        if (!encrypted) {
            return preferences.getString(key, defaultValue);
        }
        String stored = preferences.getString(name(key, true), null);
        String value = obfuscator.unobfuscate(stored, key);
        return value == null ? defaultValue : value;
    }

    public void putInt(String key, int value, boolean encrypted) {
        if (encrypted) {
            putString(key, String.valueOf(value), true);
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public int getInt(String key, int defaultValue, boolean encrypted) {
        if (!encrypted) {
            return preferences.getInt(key, defaultValue);
        }
        try {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue), true));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value, boolean encrypted) {
        if (encrypted) {
            putString(key, String.valueOf(value), true);
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue, boolean encrypted) {
        if (!encrypted) {
            return preferences.getBoolean(key, defaultValue);
        }
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue), true));
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /** Whether the key holds a value, plain or obfuscated. */
    public boolean contains(String key) {
        return preferences.contains(key) || preferences.contains(name(key, true));
    }

    public void remove(String key, boolean encrypted) {
        preferences.edit().remove(name(key, encrypted)).apply();
    }

    public void remove(boolean encrypted, String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(name(key, encrypted));
        }
        editor.apply();
    }

    /** Removes the keys' plain and obfuscated values. */
    public void removeAll(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key).remove(name(key, true));
        }
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /** A text obfuscated on its own, e.g. to hand it on in an intent. */
    public String obfuscate(String text) {
        return obfuscator.obfuscate(text, VALUE_KEY);
    }

    /** The text of obfuscate's result; null when it is not one. */
    public String unobfuscate(String obfuscated) {
        return obfuscator.unobfuscate(obfuscated, VALUE_KEY);
    }
}
