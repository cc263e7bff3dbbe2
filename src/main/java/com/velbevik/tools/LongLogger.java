/*
 * Splits a message into consecutive substrings and prints each on its own stdout line.
 */
package com.velbevik.tools;

/**
 * Logs strings of long length, in chunks of up to 2000 characters.
 *
 */
public final class LongLogger {

    public static void logLong(String message) {printInChunks(message);}

    private static void printInChunks(String message) {
        int len = message.length();
        // Runs len / 2000 + 1 passes: 4500 characters print 0–2000, 2000–4000 and 4000–4500, and
        // an empty message prints one empty line.
        for (int i = 0; i <= len / CHUNK_SIZE; i++) {
            int start = i * CHUNK_SIZE;
            int end = (i + 1) * CHUNK_SIZE;
            if (end > len) {
                end = len;
            }
            System.out.println(message.substring(start, end));
        }
    }

    public static void logLongAlt(String message) {printInChunks(message);}

    private static final int CHUNK_SIZE = 2000;
}
