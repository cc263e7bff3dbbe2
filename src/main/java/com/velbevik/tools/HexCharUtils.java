/*
 * Turns a positive code into a one-character string; zero, negative codes and exceptions give an
 * empty string.
 */
package com.velbevik.tools;

public final class HexCharUtils {
    public static String intToHexChar(final int intCode) {
        if(intCode > 0) {
            try {
                String hex = String.format("%X", intCode);
                int parsed = Integer.parseInt(hex, 16);
                // Formatting to hex and parsing back returns the same int, and the char cast keeps
                // its low 16 bits.
                return String.valueOf((char) parsed);
            }
            catch (final Exception e) {
                return "";
            }
        }
        return "";
    }
}
