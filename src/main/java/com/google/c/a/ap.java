package com.google.c.a;

/**
 * Message with an optional nested Timestamp in field 1 and a repeated ah list in field 2. The shared
 * immutable default instance is g.
 */
public final class ap extends com.google.protobuf.GeneratedMessageLite<ap, ap.a_2> implements aq {
  private static final ap g;
  private int d;
  private com.google.protobuf.Timestamp e;
  private com.google.protobuf.Internal.ProtobufList<ah> f = emptyProtobufList();
  public final com.google.protobuf.Timestamp a() {
    // An unset field reads as Timestamp's default instance and never as null. Serialization still tests
    // the raw field, so an unset field is never written.
    return e == null ? com.google.protobuf.Timestamp.getDefaultInstance() : e;
  }

  public final int b() {
    return f.size();
  }
  public final ah a(int index) {
    return f.get(index);
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<ap, ap.a_2> implements
      aq {
    private a_2() {
      super(ap.g);
    }
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    if (e != null) {
      output.writeMessage(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      output.writeMessage(2, f.get(i));
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize caches the computed size, and -1 means not yet computed. The cache is
    // valid only while the message is no longer changed.
    int size = this.memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (e != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, a());
    }
    for (int i = 0; i < f.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, f.get(i));
    }
    this.memoizedSerializedSize = size;
    return size;
  }

  // Dispatches the message operation selected by the MethodToInvoke constant.
  @Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED) {
      return g;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.VISIT) {
      com.google.protobuf.GeneratedMessageLite.Visitor visitor =
          (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
      ap other = (ap) arg2;
      // Merge step. The visitor decides how each field combines with the other message's value.
      // Presence bits are OR-ed only for the merge visitor MergeFromVisitor.INSTANCE.
      e = (com.google.protobuf.Timestamp) visitor.visitMessage(
            e, other.e);
      f= visitor.visitList(
          f,
          other.f);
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
            // Tag 10 is field 1, length-delimited (1<<3 | 2). If field 1 repeats on the wire, the
            // new value is merged into the earlier one rather than replacing it.
            case 10: {
              com.google.protobuf.Timestamp.Builder subBuilder = null;
              if (e != null) {
                subBuilder = e.toBuilder();
              }
              e = (com.google.protobuf.Timestamp)
                  input.readMessage(
                      com.google.protobuf.Timestamp.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(e);
                e = (com.google.protobuf.Timestamp) subBuilder.buildPartial();
              }

              break;
            }
            case 18: {
              // The list may be the shared immutable one, so it is copied to a mutable list before
              // the first add.
              if (!f.isModifiable()) {
                f = mutableCopy(f);
              }
              f.add(
                  input.readMessage(
                      ah.o(), extensionRegistry));
              break;
            }
            // Unknown tags are skipped. The loop stops when skipField reports that no more fields follow.
            default: {
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Parse errors are wrapped in unchecked exceptions carrying this partial message.
          // IOException is turned into an InvalidProtocolBufferException first.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
      }
      return g;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE) {
      // Freezes the repeated list once the message is built, so later adds fail.
      f.makeImmutable();
      return null;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER) {
      return new ap.a_2();
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE) {
      return new ap();
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE) {
      return g;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER) {
      // Double-checked lazy creation of the parser. h_3 is volatile so the published instance is
      // fully seen.
      if (h_3 == null) {
        synchronized (ap.class) {
          if (h_3 == null) {
            h_3 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ap>(
                g);
          }
        }
      }
      return h_3;
    }
    throw new UnsupportedOperationException();
  }

  static {
    g = new ap();
    g.makeImmutable();
  }

  private static volatile com.google.protobuf.Parser<ap> h_3;

  public static com.google.protobuf.Parser<ap> c() {
    return g.getParserForType();
  }
}
