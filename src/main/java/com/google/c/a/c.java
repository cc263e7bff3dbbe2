/*
 * Lite protobuf message holding a repeated list of ah messages in field 1 and a boolean in field
 * 2. Builder a_2 edits its own copy of the message, appending to the list or setting the flag.
 * writeTo and getSerializedSize walk the fields in the same order and skip a false flag.
 * dynamicMethod routes merging, stream parsing, freezing and parser creation. The frozen default
 * instance g seeds every builder and the shared parser.
 */
package com.google.c.a;

public final class c extends com.google.protobuf.GeneratedMessageLite<c, c.a_2>
    implements com.google.c.a.d { private static final c g;
  /**
   * Presence bits; in this class they change only by OR-ing in the other message's bits during a
   * MergeFromVisitor merge.
   */
  private int d;
  /**
   * Starts as the shared empty list, so every writer copies it with mutableCopy before adding.
   */
  private com.google.protobuf.Internal.ProtobufList<ah> e = emptyProtobufList();
  public final int a() {
    return e.size();
  }
  public final ah a(int index) {
    return e.get(index);
  }

  /**
   * False is both the default and the unset state, and it is never written to the wire.
   */
  private boolean f;
  public final boolean b() {
    return f;
  }

  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<c, c.a_2> implements
      com.google.c.a.d {
    private a_2() {
      // The builder starts from the frozen default g, and copyOnWrite gives it a private copy
      // before the first change.
      super(c.g);
    }
    public final c.a_2 a(
        ah value) {
      // copyOnWrite() prepares the builder's message copy before it is changed. The null check then rejects
      // null before the list is touched.
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      c target = (c) instance;
      // A frozen list, such as the shared empty one, is copied first so no other message sees the
      // added element.
      if (!target.e.isModifiable()) {
        target.e = mutableCopy(target.e);
      }
      target.e.add(value);
      return this;
    }

    public final c.a_2 a(boolean value) {
      copyOnWrite();
      ((c) instance).f = value;
      return this;
    }
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Each element becomes its own length-delimited field 1 record, in list order; an empty list
    // writes nothing.
    for (int i = 0; i < e.size(); i++) {
      output.writeMessage(1, e.get(i));
    }
    // A false boolean is the default and is not written. Only true costs bytes, which is why size
    // adds computeBoolSize(2, f) just in that case.
    boolean hasComplete = f;
    if (hasComplete) {
      output.writeBool(2, f);
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = this.memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < e.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, e.get(i));
    }
    // Worked size: two ah elements of 3 bytes each cost 1 tag + 1 length + 3 = 5 bytes apiece, and
    // a true flag adds 1 tag + 1 value byte, so the total is 12.
    boolean hasComplete = f;
    if (hasComplete) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(2, f);
    }
    this.memoizedSerializedSize = size;
    return size;
  }

  public static c.a_2 c() {
    return g.toBuilder();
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
      c other = (c) arg2;
      // For a merge, the other message's elements are appended after this message's own.
      e= visitor.visitList(
          e,
          other.e);
      // The value doubles as its own presence flag, so a merge takes other.f only when it is true:
      // true merged over false gives true, and false merged over true keeps true.
      f = visitor.visitBoolean(
          f,
          f,
          other.f,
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
          // readTag returns 0 at the end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 shifted left by 3 plus wire type 2 (length-delimited): (1 << 3) |
            // 2.
            case 10: {
              if (!e.isModifiable()) {
                e = mutableCopy(e);
              }
              e.add(
                  input.readMessage(
                      ah.o(), extensionRegistry));
              break;
            }
            // Tag 16 is (2 << 3) | 0, a varint; if field 2 repeats, the last value read wins.
            case 16: {

              f = input.readBool();

              break;
            }
            default: {
              // skipField returns false on an end-group tag, which also stops the loop.
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Parse failures surface as RuntimeException wrapping InvalidProtocolBufferException with
          // the partial message attached.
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
      e.makeImmutable();
      return null;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER) {
      return new c.a_2();
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE) {
      return new c();
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE) {
      return g;
    }
    if (method == com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER) {
      // Double-checked locking on the volatile field creates at most one parser and publishes it
      // to all threads.
      if (h_3 == null) {
        synchronized (c.class) {
          if (h_3 == null) {
            h_3 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<c>(
                g);
          }
        }
      }
      return h_3;
    }
    throw new UnsupportedOperationException();
  }

  static {
    // The default is frozen at class load so the builders and the parser that share it cannot
    // change it.
    g = new c();
    g.makeImmutable();
  }

  public static c d() {
    return g;
  }

  private static volatile com.google.protobuf.Parser<c> h_3;

  public static com.google.protobuf.Parser<c> e() {
    return g.getParserForType();
  }
}
