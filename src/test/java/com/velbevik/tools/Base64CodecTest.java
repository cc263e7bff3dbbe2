/*
 * Compares Base64Codec's output with fixed strings, including one- and two-byte inputs that need
 * "==" and "=" padding. It also checks that decoding the encoding of every byte value gives the
 * same bytes back.
 */
package com.velbevik.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The api's Basic auth headers and uploads are Base64Codec's output. */
public class Base64CodecTest {

    @Test
    public void encodesWithPaddingAndDecodesBack() {
        assertEquals("dXNlcjpwYXNz", Base64Codec.encode("user:pass".getBytes(StandardCharsets.UTF_8)));
        assertEquals("YQ==", Base64Codec.encode(new byte[] {'a'}));
        assertEquals("YWI=", Base64Codec.encode(new byte[] {'a', 'b'}));
        // The cast wraps 128..255 to -128..-1, so the round trip covers the negative Java bytes as
        // well as the positive ones.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, Base64Codec.decode(Base64Codec.encode(all)));
    }
}
