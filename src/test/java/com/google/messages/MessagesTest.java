/*
 * Robolectric tests of the protobuf messages StringList and Header. The first checks the encoded
 * size and a parse round trip of repeated strings. The second hand-writes a Header stream with
 * CodedOutputStream and parses it back.
 */
package com.google.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagesTest {

  @Test
  public void stringListRoundTripsValuesInOrderWithDuplicates() throws Exception {
    // "b" appears twice, and the parsed list must keep both copies in their original positions.
    StringList list = StringList.newBuilder().addValue("b").addValue("a").addValue("b").build();
    byte[] bytes = list.toByteArray();

    // Each value costs its size plus one tag byte: 3 * (1 + 1 + 1).
    assertEquals(9, list.getSerializedSize());
    StringList parsed = StringList.parser().parseFrom(bytes);
    assertEquals(3, parsed.getValuesCount());
    assertEquals("b", parsed.getValue(0));
    assertEquals("a", parsed.getValue(1));
    assertEquals("b", parsed.getValue(2));
  }

  @Test
  public void headerReadsCodesPackedAndUnpackedAndWritesThemUnpacked() throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(buffer);
    out.writeString(1, "label");
    // Code 7 goes in as an ordinary field 2 entry, with its own tag.
    out.writeInt32(2, 7);
    // Field 2 again, packed: tag 18, length, then the values.
    out.writeUInt32NoTag(18);
    // The length is 1 byte for 9 plus 2 bytes for 300 as varints, so 3 bytes follow.
    out.writeUInt32NoTag(CodedOutputStream.computeInt32SizeNoTag(9)
        + CodedOutputStream.computeInt32SizeNoTag(300));
    out.writeInt32NoTag(9);
    out.writeInt32NoTag(300);
    // Field 15 is not a Header field, so parsing has to skip it without disturbing the others.
    out.writeString(15, "unknown field");
    out.flush();

    Header header = Header.parser().parseFrom(buffer.toByteArray());

    assertEquals("label", header.getLabel());
    // Values from the unpacked entry and the packed run join into one list, in stream order.
    assertEquals(Arrays.asList(7, 9, 300), header.getCodesList());
    Header again = Header.parser().parseFrom(header.toByteArray());
    assertEquals(header.getCodesList(), again.getCodesList());
    // Serialising the re-parsed header must give exactly the same bytes as the first one.
    assertArrayEquals(header.toByteArray(), again.toByteArray());
  }
}
