/*
 * Builds image URLs from a category and an image path, percent-encoding the path. getImageUrl and
 * getSizedUrl give the same result and always use the original size segment.
 */
package com.velbevik.download;

import com.velbevik.tools.CommonUtils;

public final class ImageUrls {

    public static String getImageUrl(int category, String imgPath) {

        // Example: category 4 and path a b.jpg give IMG_URL_ENDPOINT followed by
        // /4/original/a%20b.jpg.
        return IMG_URL_ENDPOINT + IMG_URL_DELIM + category + IMG_URL_DELIM + IMG_URL_SIZE + IMG_URL_DELIM + encodeUrl(imgPath);
    }

    private static final String IMG_URL_ENDPOINT = "https://cdn.cityguide.example/img";
    private static final String IMG_URL_DELIM = "/";
    private static final String IMG_URL_SIZE = "original";

    /**
     * Percent-encodes the UTF-8 bytes of the passed String that are not
     * printable ASCII or are unsafe in a URL. Returns an empty String
     * for blank input.
     *
     * @param s The String to be encoded
     * @return the encoded String
     */
    public static String encodeUrl(String s)
    {
        try {
            if (CommonUtils.isBlank(s))
                return "";
            // Encoding UTF-8 bytes gives one %XX for each byte of a non-ASCII character; for
            // example, é becomes %C3%A9.
            byte[] bytes = s.getBytes("UTF-8");
            StringBuilder encoded = new StringBuilder(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                int val = bytes[i];
                // Java bytes are signed, so bytes 128 to 255 arrive as negative values and are
                // shifted back into 0 to 255.
                if (val < 0) val += 256;

                // Breaking out of this label skips the append-and-continue and sends the byte to
                // percent-encoding below.
                valAscii: {
                    // Bytes 33 to 126 are kept as they are unless listed below; slash is kept, so
                    // path separators survive.
                    if (val>32 && val<127) { // Ascii
                        switch (val) {
                            case 32:  // " "
                            case 34:  // "\""
                            case 37:  // "%"
                            case 60:  // "<"
                            case 62:  // ">"
                            case 91:  // "["
                            case 92:  // "\"
                            case 93:  // "]"
                            case 94:  // "^"
                            case 96:  // "`"
                            case 123: // "{"
                            case 124: // "|"
                            case 125: // "}"
                                break valAscii; // wrong char here
                            default:
                                break;
                        }
                        encoded.append((char) val);
                        continue;
                    }
                }

                // Writes a % followed by two uppercase hex digits; for example, a space (32) gives
                // %20.
                encoded.append(String.format("%%%02X", val));
            }
            // s is replaced only after the whole string is encoded, so an exception before that
            // returns the input unchanged.
            s = encoded.toString();
        }catch(Exception ignored){return s;}

        return s;
    }

    public static String getSizedUrl(int category, String imgPath) {
        return getImageUrl(category, imgPath);
    }
}
