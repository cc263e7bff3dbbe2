package com.velbevik.tools;

import java.util.Arrays;

public final class Base64Codec {

    /**
     * Line separator length is counted in the capacity estimate only; encode never appends it.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    private static char[] base64Alphabet = new char[64];

    private static byte[] base64DecodeTable = new byte[128];

    static {
        char c = 'A';
        int index = 0;
        while (c <= 'Z') {
            base64Alphabet[index++] = c++;
        }
        c = 'a';
        while (c <= 'z') {
            base64Alphabet[index++] = c++;
        }
        c = '0';
        while (c <= '9') {
            base64Alphabet[index++] = c++;
        }
        base64Alphabet[index++] = '+';
        base64Alphabet[index++] = '/';

        // init the base-64 decode table
        Arrays.fill(base64DecodeTable, (byte) -1);
        for (int i = 0; i < base64Alphabet.length; i++) {
            // Every non-alphabet ASCII entry stays -1, which decode treats as illegal.
            base64DecodeTable[base64Alphabet[i]] = (byte) i;
        }
    }

    private static char[] encodeChunk(byte[] input, int offset, int length) {
        // the total number of output characters for this particular chunk depends on the number of
        // leftover input bytes that can't fill a group of 3.
        final int outSize = (length * 4 + 2) / 3;

        // always gonna encode these chunks into (size % 3 == 0) blocks, to avoid potential padding
        // characters within the processing loop. "size" is the actual output size, including possible
        // padding characters.
        char[] chunk = new char[((length + 2) / 3) * 4];

        // perform the actual encoding of the current byte chunk
        int inCursor = offset;
        int endOfInput = offset + length;
        int outCursor = 0;
        while (inCursor < endOfInput) {
            // Missing trailing bytes count as 0 so the last group can always be split into four
            // 6-bit indexes.
            int i = inCursor < endOfInput ? (input[inCursor++] & 0xff) : 0;
            int j = inCursor < endOfInput ? (input[inCursor++] & 0xff) : 0;
            int k = inCursor < endOfInput ? (input[inCursor++] & 0xff) : 0;

            // put the 4 base-64 characters for the current group into the output
            int idx1 = i >>> 2;
            int idx2 = ((i & 3) << 4) | (j >>> 4);
            int idx3 = ((j & 0xf) << 2) | (k >>> 6);
            int idx4 = k & 0x3f;
            chunk[outCursor++] = base64Alphabet[idx1];
            chunk[outCursor++] = base64Alphabet[idx2];
            chunk[outCursor] = outCursor < outSize ? base64Alphabet[idx3]: '=';
            outCursor++;
            chunk[outCursor] = outCursor < outSize ? base64Alphabet[idx4]: '=';
            outCursor++;
        }

        return chunk;
    }

    public static String encode(byte[] input) {
        // 57 bytes make exactly 76 characters, and being a multiple of 3 keeps padding to the
        // final chunk only.
        final int chunkSize = 57; // must be multiple of 3
        final int totalLength = input.length;
        final String separator = lineSeparator;

        final int outSize = ((totalLength + chunkSize - 1) / chunkSize) // no of chunks
                * separator.length() // output size of line-sep.
                + ((totalLength + 2) / 3) * 4;

        StringBuilder sb = new StringBuilder(outSize);
        for (int i = 0; i < totalLength; i += chunkSize) {
            sb.append(encodeChunk(input, i, Math.min(totalLength - i, chunkSize)));
        }
        return sb.toString();
    }
    public static byte[] decode(String base64Input) {
        // get rid of all white spaces in the input
        char[] inChars = new char[base64Input.length()];
        int n = 0;
        for (int i = 0; i < base64Input.length(); i++) {
            final char c = base64Input.charAt(i);
            if (!(c == ' ' || c == '\r' || c == '\n' || c == '\t')) {
                inChars[n++] = c;
            }
        }

        // The length check runs after whitespace is removed and before padding is stripped, so
        // padding must be present.
        if (n % 4 != 0) {
            // every base-64 group must exactly have 4 chars
            throw new IllegalArgumentException(
                    "Length of Base64 encoded input string is not a multiple of 4.");
        }
        // remove all tailing padding chars
        while (n > 0 && inChars[n + 0 - 1] == '=') {
            n--;
        }

        // output size is always (len)*3/4 when an input string is stripped from padding chars
        final int outSize = (n * 3) / 4;
        byte[] output = new byte[outSize];
        int iIdx = 0;
        int oIdx = 0;
        while (iIdx < n + 0) {
            // get 4 input chars for each 3 output chars.
            char c0 = inChars[iIdx++];
            char c1 = inChars[iIdx++];
            // Missing chars become 'A' (value 0) so the group decodes; the size checks below drop
            // the extra bytes.
            char c2 = iIdx < n + 0 ? inChars[iIdx++] : 'A';
            char c3 = iIdx < n + 0 ? inChars[iIdx++] : 'A';

            // Chars above 127 would index past the 128-entry table, so they are refused first.
            if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b0 = base64DecodeTable[c0];
            byte b1 = base64DecodeTable[c1];
            byte b2 = base64DecodeTable[c2];
            byte b3 = base64DecodeTable[c3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            // decode base-64 chars into 3 bytes.
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            output[oIdx++] = (byte) o0;
            if (oIdx < outSize) {
                output[oIdx++] = (byte) o1;
            }
            if (oIdx < outSize) {
                output[oIdx++] = (byte) o2;
            }
        }
        return output;
    }
}
