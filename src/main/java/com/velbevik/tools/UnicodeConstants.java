/*
 * A one-character string whose char is parsed from hexadecimal text.
 */
package com.velbevik.tools;

public final class UnicodeConstants {
    public static final String unicodeChar = String.valueOf((char) Integer.parseInt("1003", 16));
}
