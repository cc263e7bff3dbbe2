/*
 * Lite protobuf message carrying a string, a string-to-ah map and two Timestamps. Builder a_2
 * copies the message on write and then sets the string, puts map entries, or sets the field 4
 * Timestamp; in this class field 3 is filled only by parsing or merging. writeTo and
 * getSerializedSize skip an empty string and null Timestamps. They route each map entry through
 * the entry template in nested class b, which the stream parser also uses. dynamicMethod
 * dispatches merging, parsing, freezing and lazy parser creation around the frozen default i_3.
 */
package com.google.c.a;

/**
 * Message with a string in field 1, a string→ah map in field 2, and Timestamp messages in fields 3 and 4.
 * The default instance is i_3.
 */
public final class e extends com.google.protobuf.GeneratedMessageLite<e, e.a_2> implements l {
  private static final e i_3;
  private int d;
  /**
   * The empty string counts as unset: it is neither written nor taken over in a merge.
   */
  private String e_3 = "";
  public final String a() {
    return e_3;
  }

  /**
   * Starts as the shared empty map field; the builder and the parser copy it with mutableCopy
   * before any put.
   */
  private com.google.protobuf.MapFieldLite <String, ah> f =
      com.google.protobuf.MapFieldLite.emptyMapField();

  /**
   * Entry template with a string key defaulting to "" and a message value with ah.n() as its
   * default; as a nested holder it is built only when first used.
   */
  private static final class b {
    static final com.google.protobuf.MapEntryLite<
        String, ah> a =
            com.google.protobuf.MapEntryLite.<String, ah>newDefaultInstance(
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.MESSAGE,
                ah.n());
  }

  public final java.util.Map<String, ah> b() {
    return java.util.Collections.unmodifiableMap(
        f);
  }

  private com.google.protobuf.Timestamp g;
  /**
   * Private; writeTo and getSerializedSize call it only after checking that g is non-null.
   */
  private com.google.protobuf.Timestamp i() {
    return g == null ? com.google.protobuf.Timestamp.getDefaultInstance() : g;
  }

  private com.google.protobuf.Timestamp h_3;
  public final com.google.protobuf.Timestamp c() {
    return h_3 == null ? com.google.protobuf.Timestamp.getDefaultInstance() : h_3;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<e, e.a_2> implements
      l {
    private a_2() {
      super(e.i_3);
    }
    /**
     * Null throws NullPointerException, after the builder's copy has already been made.
     */
    public final e.a_2 a(
        String value) {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      ((e) instance).e_3 = value;
      return this;
    }

    /**
     * Null keys and values are rejected before copyOnWrite() runs. A duplicate key replaces the earlier
     * value.
     */
    public final e.a_2 a(String key, ah value) {
      if (key == null) {
        throw new NullPointerException();
      }
      if (value == null) {
        throw new NullPointerException();
      }
      copyOnWrite();
      e target = (e) instance;
      // The map is copied when not mutable (isMutable() false), so the shared default map is never
      // changed.
      if (!target.f.isMutable()) {
        target.f = target.f.mutableCopy();
      }
      target.f.put(key, value);
      return this;
    }

    /**
     * Sets field 4; no setter for field 3 exists here.
     */
    public final e.a_2 a(
        com.google.protobuf.Timestamp value) {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      ((e) instance).h_3 = value;
      return this;
    }
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    if (!e_3.isEmpty()) {
      output.writeString(1, e_3);
    }
    // Each entry is written as its own field 2 message whose field 1 is the key and field 2 the
    // value, in the map's iteration order.
    for (java.util.Map.Entry<String, ah> entry :
      f.entrySet()) {
      b.a.serializeTo(output, 2,
          entry.getKey(),
          entry.getValue());
    }
    // Presence is by null, not by content: an empty Timestamp set here is still written, costing 1
    // tag + 1 zero length = 2 bytes.
    if (g != null) {
      output.writeMessage(3, i());
    }
    if (h_3 != null) {
      output.writeMessage(4, c());
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = this.memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // Worked size: e_3 = "abc" costs 1 tag + 1 length + 3 bytes = 5.
    if (!e_3.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, e_3);
    }
    for (java.util.Map.Entry<String, ah> entry :
      f.entrySet()) {
      // Example: key "k" with an ah value that encodes to 0 bytes gives an entry body of 3 (key) +
      // 2 (value) = 5, plus 1 tag and 1 length byte, so 7.
      size += b.a.computeMessageSize(2,
          entry.getKey(),
          entry.getValue());
    }
    if (g != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, i());
    }
    if (h_3 != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, c());
    }
    this.memoizedSerializedSize = size;
    return size;
  }

  public static e.a_2 d() {
    return i_3.toBuilder();
  }

  // Dispatches the message operation selected by the MethodToInvoke constant.
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED) {
      return i_3;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.VISIT) {
      com.google.protobuf.GeneratedMessageLite.Visitor visitor =
          (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
      e other = (e) arg2;
      // Presence is non-emptiness, so a merge adopts other.e_3 only when it is not empty.
      e_3 = visitor.visitString(
          !e_3.isEmpty(), e_3,
          !other.e_3.isEmpty(), other.e_3);
      // A merge puts the other message's entries into this map; on a shared key the other
      // message's value wins.
      f= visitor.visitMap(
          f,
          other.f);
      // A merge combines both Timestamps field by field when both are set, and otherwise keeps
      // whichever one is set.
      g = (com.google.protobuf.Timestamp) visitor.visitMessage(
            g, other.g);
      h_3 = (com.google.protobuf.Timestamp) visitor.visitMessage(
            h_3, other.h_3);
      if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
        d |= other.d;
      }
      return this;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM) {
      com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg1;
      com.google.protobuf.ExtensionRegistryLite extensionRegistry =
          (com.google.protobuf.ExtensionRegistryLite) arg2;
      boolean done = false;
      while (!done) {
        try {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Invalid UTF-8 throws InvalidProtocolBufferException, which the catch below wraps.
              String s = input.readStringRequireUtf8();

              e_3 = s;
              break;
            }
            case 18: {
              if (!f.isMutable()) {
                f = f.mutableCopy();
              }
              // Reads one length-delimited entry and puts it, so a key that appears again later
              // replaces the earlier value.
              b.a.parseInto(
                  f, input, extensionRegistry);
              break;
            }
            // Tag 26 is (3 << 3) | 2, field 3 length-delimited; 34 below is (4 << 3) | 2.
            case 26: {
              com.google.protobuf.Timestamp.Builder subBuilder = null;
              // A second field 3 in the stream is merged into the first rather than replacing it.
              if (g != null) {
                subBuilder = g.toBuilder();
              }
              g = (com.google.protobuf.Timestamp)
                  input.readMessage(
                      com.google.protobuf.Timestamp.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(g);
                g = (com.google.protobuf.Timestamp) subBuilder.buildPartial();
              }

              break;
            }
            case 34: {
              com.google.protobuf.Timestamp.Builder subBuilder = null;
              if (h_3 != null) {
                subBuilder = h_3.toBuilder();
              }
              h_3 = (com.google.protobuf.Timestamp)
                  input.readMessage(
                      com.google.protobuf.Timestamp.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(h_3);
                h_3 = (com.google.protobuf.Timestamp) subBuilder.buildPartial();
              }

              break;
            }
            default: {
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
      }
      return i_3;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE) {
      // The map is the only field here that holds a changeable container, so it alone is frozen.
      f.makeImmutable();
      return null;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER) {
      return new e.a_2();
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE) {
      return new e();
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE) {
      return i_3;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER) {
      if (j == null) {
        synchronized (e.class) {
          if (j == null) {
            j = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<e>(
                i_3);
          }
        }
      }
      return j;
    }
    throw new UnsupportedOperationException();
  }

  static {
    // Frozen at class load, so the builders and the parser sharing it cannot change it.
    i_3 = new e();
    i_3.makeImmutable();
  }

  public static e e() {
    return i_3;
  }

  private static volatile com.google.protobuf.Parser<e> j;

  public static com.google.protobuf.Parser<e> g() {
    return i_3.getParserForType();
  }
}
