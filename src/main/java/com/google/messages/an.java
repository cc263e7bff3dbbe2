/*
 * Serializes an's fields while skipping empty scalars and an absent Timestamp, and routes
 * creation, merging, parsing and parser lookup through dynamicMethod. Parsing reads tagged records
 * until tag 0 or an end-group tag, appending list entries, letting later scalar records overwrite
 * earlier ones and merging repeated Timestamp records. The default instance i_3 backs the builder
 * and the static d().
 */
package com.google.messages;

import com.google.c.a.ap;

import java.io.IOException;

/**
 * Message with a string, a byte field, a repeated ap list and an optional Timestamp. Its builder adds no
 * setters of its own.
 */
public final class an extends
    com.google.protobuf.GeneratedMessageLite<an, an.a_2> implements ao {
  /**
   * Parser, created on first request under a lock on an.class.
   */
  private static volatile com.google.protobuf.Parser<an> j;
  /**
   * Default instance, frozen in the static block and returned by d() and the default query.
   */
  private static final an i_3 = new an();
  /**
   * Only touched by the merge branch, which ORs in the other message's value.
   */
  private int d;
  /**
   * Null means absent. c() substitutes the default Timestamp so callers never see null.
   */
  private com.google.protobuf.Timestamp h_3;
  private java.lang.String e = "";
  private com.google.protobuf.ByteString f = com.google.protobuf.ByteString.EMPTY;
  private com.google.protobuf.Internal.ProtobufList<ap> g_3 = emptyProtobufList();

  static {
    i_3.makeImmutable();
  }

  private an() {}

  /**
   * Field 2; ByteString.EMPTY when never set.
   */
  public final com.google.protobuf.ByteString a() {
    return f;
  }

  /**
   * Number of ap entries; valid indexes for a(int) run from 0 to this minus 1.
   */
  public final int b() {
    return g_3.size();
  }

  public final ap a(int index) {
    return g_3.get(index);
  }

  public final com.google.protobuf.Timestamp c() {
    return h_3 == null ? com.google.protobuf.Timestamp.getDefaultInstance() : h_3;
  }

  @java.lang.Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    // Field order 1 to 4; an empty string or byte value is left out entirely.
    if (!e.isEmpty()) {
      output.writeString(1, e);
    }
    if (!f.isEmpty()) {
      output.writeBytes(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      output.writeMessage(3, g_3.get(i));
    }
    // Written whenever present, even if the Timestamp it holds is empty.
    if (h_3 != null) {
      output.writeMessage(4, c());
    }
  }

  @java.lang.Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    // Cached size from an earlier call unless still -1.
    if (size != -1) return size;

    size = 0;
    if (!e.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(1, e);
    }
    if (!f.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(2, f);
    }
    for (int i = 0; i < g_3.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, g_3.get(i));
    }
    if (h_3 != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, c());
    }
    memoizedSerializedSize = size;
    return size;
  }

  @java.lang.Override
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (an$1.a[method.ordinal()]) {
      case 1: {
        return new an();
      }
      case 2: {
        return i_3;
      }
      case 3: {
        // Only the list needs freezing; the other fields are replaced, not modified in place.
        g_3.makeImmutable();
        return null;
      }
      case 4: {
        return new an.a_2((byte) 0);
      }
      case 5: {
        // merge the other message into this one
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        an other = (an) arg1;
        // A string counts as set when non-empty.
        e = visitor.visitString(!e.isEmpty(), e, !other.e.isEmpty(), other.e);
        // Compared by identity with ByteString.EMPTY, so an empty value that is not that constant counts as
        // set.
        f = visitor.visitByteString(f != com.google.protobuf.ByteString.EMPTY, f,
            other.f != com.google.protobuf.ByteString.EMPTY, other.f);
        g_3 = visitor.visitList(g_3, other.g_3);
        // Null counts as absent for the Timestamp.
        h_3 = visitor.visitMessage(h_3, other.h_3);
        if (visitor
            == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          // Bits set in either message stay set.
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
              // Tag 10 is field 1 (1 × 8 + 2); each later record overwrites the earlier one.
              case 10: {
                e = input.readStringRequireUtf8();
                break;
              }
              case 18: {
                // Field 2 bytes; a later record replaces an earlier one.
                f = input.readBytes();
                break;
              }
              case 26: {
                // Tag 26 appends one ap, copying the list first if it is still unmodifiable.
                if (!g_3.isModifiable()) {
                  g_3 = mutableCopy(g_3);
                }
                g_3.add(input.readMessage(ap.c(), extensionRegistry));
                break;
              }
              case 34: {
                com.google.protobuf.Timestamp.Builder subBuilder = null;
                // A Timestamp already present is merged with the newly read one, so repeated field-4
                // records combine.
                if (h_3 != null) {
                  subBuilder = h_3.toBuilder();
                }
                h_3 = input.readMessage(com.google.protobuf.Timestamp.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(h_3);
                  h_3 = (com.google.protobuf.Timestamp) subBuilder.buildPartial();
                }

                break;
              }
              default: {
                // Unknown fields are skipped; false means an end-group tag, which ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException ex) {
          // Attaches the partly parsed message before wrapping the exception.
          throw new RuntimeException(ex.setUnfinishedMessage(this));
        } catch (IOException ex) {
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  ex.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
        break;
      }
      // Falls through to return the default instance.
      case 7:
        break;
      case 8: {
        // parser, created once
        if (j == null) {
          synchronized (an.class) {
            if (j == null) {
              j = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(
                  i_3);
            }
          }
        }
        return j;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return i_3;
  }

  /**
   * Default instance with no fields set.
   */
  public static an d() {
    return i_3;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          an, an.a_2>
      implements ao {
    /**
     * Called from the NEW_BUILDER branch; the byte only selects this constructor.
     */
    a_2(byte ignored) {
      this();
    }

    private a_2() {
      super(an.i_3);
    }
  }
}
