/*
 * Holds a protobuf lite message with two strings (fields 1 and 2), a repeated list of aj messages
 * (field 3), a byte string (field 4) and a string-to-string map (field 5). writeTo and
 * getSerializedSize walk the same fields under the same conditions, and dynamicMethod handles
 * creation, freezing, merging, stream parsing and parser lookup. The list and map start as shared
 * empty values that the parsing code copies before its first write; the list is copied likewise
 * when the builder appends to it.
 */
package com.google.messages;

import java.io.IOException;
import java.util.Map;

public final class al extends
    com.google.protobuf.GeneratedMessageLite<al, al.a_2> implements am {
  /**
   * Parser, created once on the first GET_PARSER request.
   */
  private static volatile com.google.protobuf.Parser<al> k;
  /**
   * Default instance, frozen by the static block and the starting point of every builder.
   */
  private static final al j = new al();
  /**
   * Only changed by the merge branch, which ORs in the other message's value.
   */
  private int d;
  /**
   * Field 5; entries are written and read through the entry type held in b.
   */
  private com.google.protobuf.MapFieldLite<
      java.lang.String, java.lang.String> i_3 =
      com.google.protobuf.MapFieldLite.emptyMapField();
  private java.lang.String e = "";
  private java.lang.String f = "";
  private com.google.protobuf.Internal.ProtobufList<aj> g_3 = emptyProtobufList();
  private com.google.protobuf.ByteString h_3 = com.google.protobuf.ByteString.EMPTY;

  static {
    j.makeImmutable();
  }

  private al() {}

  @java.lang.Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    // Strings and bytes are written only when non-empty, so "" costs no bytes; the list writes one
    // record per element and the map one per entry.
    if (!e.isEmpty()) {
      output.writeString(1, e);
    }
    if (!f.isEmpty()) {
      output.writeString(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      output.writeMessage(3, g_3.get(i));
    }
    if (!h_3.isEmpty()) {
      output.writeBytes(4, h_3);
    }
    for (Map.Entry<java.lang.String, java.lang.String> entry
         : i_3.entrySet()) {
      // Each entry becomes its own field-5 record holding a key and a value.
      al.b.a.serializeTo(output, 5, entry.getKey(), entry.getValue());
    }
  }

  @java.lang.Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    // Returns the size cached by an earlier call unless it is still -1.
    if (size != -1) return size;

    size = 0;
    if (!e.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(1, e);
    }
    if (!f.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, g_3.get(i));
    }
    if (!h_3.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(4, h_3);
    }
    for (Map.Entry<java.lang.String, java.lang.String> entry
         : i_3.entrySet()) {
      size += al.b.a.computeMessageSize(5, entry.getKey(), entry.getValue());
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Builder starting from the empty default instance.
   */
  public static al.a_2 a() {
    return j.toBuilder();
  }

  @java.lang.Override
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (al$1.a[method.ordinal()]) {
      case 1: {
        return new al();
      }
      case 2: {
        return j;
      }
      case 3: {
        // Freezes the list and the map so later writes must go through a copy.
        g_3.makeImmutable();
        i_3.makeImmutable();
        return null;
      }
      case 4: {
        return new al.a_2((byte) 0);
      }
      case 5: {
        // merge the other message into this one
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        al other = (al) arg1;
        // For strings, set means non-empty: e.g. an empty e against other.e "x" passes false and
        // true.
        e = visitor.visitString(!e.isEmpty(), e, !other.e.isEmpty(), other.e);
        f = visitor.visitString(!f.isEmpty(), f, !other.f.isEmpty(), other.f);
        g_3 = visitor.visitList(g_3, other.g_3);
        // Compared by identity with ByteString.EMPTY, so an empty byte value that is not that
        // constant still counts as set.
        h_3 = visitor.visitByteString(h_3 != com.google.protobuf.ByteString.EMPTY, h_3,
            other.h_3 != com.google.protobuf.ByteString.EMPTY, other.h_3);
        i_3 = visitor.visitMap(i_3, other.i_3);
        if (visitor
            == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          // Bits set in either message stay set; nothing is cleared here.
          d |= other.d;
        }
        return this;
      }
      case 6: {
        // read the fields from the stream
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                e = input.readStringRequireUtf8();
                break;
              }
              case 18: {
                f = input.readStringRequireUtf8();
                break;
              }
              case 26: {
                // A list whose isModifiable() is false is replaced by a copy before adding. Each tag-26
                // record appends one aj.
                if (!g_3.isModifiable()) {
                  g_3 = mutableCopy(g_3);
                }
                g_3.add(input.readMessage(aj.k(), extensionRegistry));
                break;
              }
              case 34: {
                h_3 = input.readBytes();
                break;
              }
              // Tag 42 is field 5 (5 × 8 + 2); each record adds one key/value pair, to a map
              // copied first when isMutable() reports false.
              case 42: {
                if (!i_3.isMutable()) {
                  i_3 = i_3.mutableCopy();
                }
                al.b.a.parseInto(i_3, input, extensionRegistry);
                break;
              }
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException ex) {
          throw new RuntimeException(ex.setUnfinishedMessage(this));
        } catch (IOException ex) {
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  ex.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
        break;
      }
      case 7:
        break;
      case 8: {
        // parser, created once
        if (k == null) {
          synchronized (al.class) {
            if (k == null) {
              k = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(
                  j);
            }
          }
        }
        return k;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return j;
  }

  /**
   * Default instance with every field empty.
   */
  public static al b() {
    return j;
  }

  /**
   * Writes field 1; null is rejected before anything changes.
   */
  static void access$5000(al message, java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.e = value;
  }

  /**
   * Appends rather than replaces, copying the list first when it is not modifiable, as the shared
   * empty list is.
   */
  static void access$5100(al message, aj value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (!message.g_3.isModifiable()) {
      message.g_3 = mutableCopy(message.g_3);
    }
    message.g_3.add(value);
  }

  static void access$5200(al message, com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.h_3 = value;
  }

  /**
   * Builder whose a overloads each call copyOnWrite() and then one access$ helper on instance, so
   * a String sets field 1, an aj appends to field 3 and a ByteString sets field 4.
   */
  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          al, al.a_2>
      implements am {
    a_2(byte ignored) {
      this();
    }

    private a_2() {
      super(al.j);
    }

    public final al.a_2 a(
        java.lang.String value) {
      copyOnWrite();
      al.access$5000((al) instance, value);
      return this;
    }

    public final al.a_2 a(aj value) {
      copyOnWrite();
      al.access$5100((al) instance, value);
      return this;
    }

    public final al.a_2 a(com.google.protobuf.ByteString value) {
      copyOnWrite();
      al.access$5200((al) instance, value);
      return this;
    }
  }

  /**
   * Holder of the map entry descriptor: string key and string value, each defaulting to "", used
   * by writeTo, getSerializedSize and parsing.
   */
  private static final class b {
    static final com.google.protobuf.MapEntryLite<
        java.lang.String, java.lang.String> a =
            com.google.protobuf.MapEntryLite
            .<java.lang.String, java.lang.String>newDefaultInstance(
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.STRING,
                "");
  }
}
