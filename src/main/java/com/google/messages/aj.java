/*
 * Holds one protobuf lite message with a three-way choice field (a com.google.c.a.e message, a
 * string, or an o message, numbered 1, 2 and 6) plus two optional messages numbered 3 and 4. The
 * int d records which choice is set and e_3 holds its value, so every choice getter checks d
 * before casting and otherwise returns a default. Parsing, merging, default lookup and builder
 * creation all go through dynamicMethod, which the library calls with a MethodToInvoke. The
 * builder a_2 changes fields only through the static access$ methods, which set e_3 and d
 * together.
 */
package com.google.messages;

import java.io.IOException;

public final class aj extends com.google.protobuf.GeneratedMessageLite<aj, aj.a_2> implements ak {
  /**
   * Parser, created on the first GET_PARSER request; volatile so the double-checked lock in
   * dynamicMethod publishes it to other threads.
   */
  private static volatile com.google.protobuf.Parser<aj> i_3;
  /**
   * Default instance: returned by the default and initialization queries, used as the builder's
   * starting point, and frozen by the static block below.
   */
  private static final aj h_3 = new aj();
  // value of the case selected by d
  private java.lang.Object e_3;
  /**
   * Field 3; null means absent, which e() reports and g() hides behind the default instance.
   */
  private com.google.c.a.j f;
  /**
   * Field 4, with the same null-as-absent rule, read through h() and i().
   */
  private StringList g;
  // selected case of e_3: 1, 2, 6, or 0 when none is set
  private int d = 0;

  static {
    h_3.makeImmutable();
  }

  private aj() {}

  /**
   * Maps d to its enum constant, e.g. d 6 gives TRANSFORM and d 0 gives OPERATION_NOT_SET.
   */
  public final aj.b a() {
    return aj.b.a(d);
  }

  /**
   * Casts only when d says case 1 is set, so a string or o held in e_3 is never cast to e;
   * otherwise returns e's default.
   */
  public final com.google.c.a.e b() {
    if (d == 1) {
      return (com.google.c.a.e) e_3;
    }
    return com.google.c.a.e.e();
  }

  /**
   * Same guard for case 2, with the empty string as the fallback.
   */
  public final java.lang.String c() {
    return d == 2 ? (java.lang.String) e_3 : "";
  }

  public final o d() {
    if (d == 6) {
      return (o) e_3;
    }
    return o.d();
  }

  public final boolean e() {
    return f != null;
  }

  public final com.google.c.a.j g() {
    return f == null ? com.google.c.a.j.c() : f;
  }

  public final boolean h() {
    return g != null;
  }

  public final StringList i() {
    return g == null ? StringList.getDefaultInstance() : g;
  }

  /**
   * Writes in field order 1, 2, 3, 4, 6; at most one of fields 1, 2 and 6 is written because d
   * holds a single case.
   */
  @java.lang.Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    if (d == 1) {
      output.writeMessage(1, (com.google.c.a.e) e_3);
    }
    if (d == 2) {
      output.writeString(
          2, c());
    }
    if (f != null) {
      output.writeMessage(3, g());
    }
    if (g != null) {
      output.writeMessage(4, i());
    }
    if (d == 6) {
      output.writeMessage(6, (o) e_3);
    }
  }

  @java.lang.Override
  public final int getSerializedSize() {
    // -1 marks a size not yet computed; any other value is the cached result from an earlier call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    // Must count the same fields under the same conditions as writeTo(output), or the written length and
    // the size disagree.
    size = 0;
    if (d == 1) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, (com.google.c.a.e) e_3);
    }
    if (d == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(
          2, c());
    }
    if (f != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, g());
    }
    if (g != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, i());
    }
    if (d == 6) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, (o) e_3);
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * New builder seeded from the default instance, so all fields start unset.
   */
  public static aj.a_2 j() {
    return h_3.toBuilder();
  }

  @java.lang.Override
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    // aj$1.b_3 turns the method into the case labels below.
    switch (aj$1.b_3[method.ordinal()]) {
      case 1: {
        return new aj();
      }
      case 2: {
        // The initialization query gets the default instance back without any field being
        // examined.
        return h_3;
      }
      case 3: {
        // There are no list or map fields to freeze, so nothing is done here.
        return null;
      }
      case 4: {
        return new aj.a_2((byte) 0);
      }
      case 5: {
        // merge the other message into this one
        com.google.protobuf.GeneratedMessageLite.Visitor visitor =
            (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
        aj other = (aj) arg1;
        f = visitor.visitMessage(f, other.f);
        g = visitor.visitMessage(g, other.g);
        // Only the choice the other message holds is visited; the boolean passed tells the visitor
        // whether this message already holds that same case, e.g. this d 2 against other d 1
        // passes false.
        switch (aj$1.$SwitchMap$com$google$c$a$aj$b[aj.b.a(other.d).ordinal()]) {
          case 1:
            e_3 = visitor.visitOneofMessage(
                d == 1, e_3, other.e_3);
            break;
          case 2:
            e_3 = visitor.visitOneofString(
                d == 2, e_3, other.e_3);
            break;
          case 3:
            e_3 = visitor.visitOneofMessage(
                d == 6, e_3, other.e_3);
            break;
          case 4:
            visitor.visitOneofNotSet(d != 0);
            break;
          default:
            break;
        }

        // Only the merge visitor copies the case number, and an unset case (0) in the other
        // message leaves d as it was.
        if (visitor
            == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          int otherCase = other.d;
          if (otherCase != 0) {
            d = otherCase;
          }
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
            // A tag is field number times 8 plus wire type, so 10 is field 1 length-delimited, 18
            // field 2, 26 field 3, 34 field 4 and 50 field 6.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                com.google.c.a.e.a_2 subBuilder = null;
                // A repeated case-1 record merges into the message already there; if e_3 held
                // another case it is simply replaced.
                if (d == 1) {
                  subBuilder = ((com.google.c.a.e) e_3).toBuilder();
                }
                e_3 =
                    input.readMessage(com.google.c.a.e.g(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((com.google.c.a.e) e_3);
                  e_3 = subBuilder.buildPartial();
                }
                d = 1;
                break;
              }
              case 18: {
                java.lang.String s = input.readStringRequireUtf8();
                d = 2;
                e_3 = s;
                break;
              }
              case 26: {
                com.google.c.a.j.a_2 subBuilder = null;
                if (f != null) {
                  subBuilder = f.toBuilder();
                }
                f = input.readMessage(com.google.c.a.j.d(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(f);
                  f = (com.google.c.a.j) subBuilder.buildPartial();
                }

                break;
              }
              case 34: {
                StringList.Builder subBuilder = null;
                if (g != null) {
                  subBuilder = g.toBuilder();
                }
                g = input.readMessage(StringList.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(g);
                  g = (StringList) subBuilder.buildPartial();
                }

                break;
              }
              case 50: {
                o.a_2 subBuilder = null;
                if (d == 6) {
                  subBuilder = ((o) e_3).toBuilder();
                }
                e_3 =
                    input.readMessage(o.e(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((o) e_3);
                  e_3 = subBuilder.buildPartial();
                }
                d = 6;
                break;
              }
              default: {
                // skipField returns false for an end-group tag, which ends the loop as tag 0 does.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches this partly filled message to the exception before wrapping it.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
        break;
      }
      // Falls through to the final return, which yields the default instance.
      case 7:
        break;
      case 8: {
        // parser, created once
        if (i_3 == null) {
          synchronized (aj.class) {
            if (i_3 == null) {
              i_3 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(
                  h_3);
            }
          }
        }
        return i_3;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return h_3;
  }

  /**
   * Parser for aj, used by al to read each repeated aj record.
   */
  public static com.google.protobuf.Parser<aj> k() {
    return h_3.getParserForType();
  }

  /**
   * Sets case 1 and overwrites whatever value another case left in e_3.
   */
  static void access$5000(aj message, com.google.c.a.e value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.e_3 = value;
    message.d = 1;
  }

  static void access$5100(aj message, java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.d = 2;
    message.e_3 = value;
  }

  /**
   * Stores the message built from the builder at call time.
   */
  static void access$5200(aj message, o.a_2 builderForValue) {
    message.e_3 = builderForValue.build();
    message.d = 6;
  }

  static void access$5300(aj message, com.google.c.a.j value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.f = value;
  }

  static void access$5400(aj message, StringList value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.g = value;
  }

  /**
   * Builder. Each setter calls copyOnWrite() first, then writes into the message held in instance.
   */
  public static final class a_2 extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          aj, aj.a_2>
      implements ak {
    /**
     * Entry point for the NEW_BUILDER branch in dynamicMethod; the byte argument only selects this
     * constructor.
     */
    a_2(byte ignored) {
      this();
    }

    private a_2() {
      super(aj.h_3);
    }

    public final aj.a_2 a(com.google.c.a.e value) {
      copyOnWrite();
      aj.access$5000((aj) instance, value);
      return this;
    }

    public final aj.a_2 a(
        java.lang.String value) {
      copyOnWrite();
      aj.access$5100((aj) instance, value);
      return this;
    }

    public final aj.a_2 a(
        o.a_2 builderForValue) {
      copyOnWrite();
      aj.access$5200((aj) instance, builderForValue);
      return this;
    }

    public final aj.a_2 a(com.google.c.a.j value) {
      copyOnWrite();
      aj.access$5300((aj) instance, value);
      return this;
    }

    public final aj.a_2 a(StringList value) {
      copyOnWrite();
      aj.access$5400((aj) instance, value);
      return this;
    }
  }

  /**
   * Cases of the choice field; each number equals the field number of its member, with 0 for none.
   */
  public enum b
      implements com.google.protobuf.Internal.EnumLite {
    UPDATE(1),
    DELETE(2),
    TRANSFORM(6),
    OPERATION_NOT_SET(0);
    private final int e;
    private b(int value) {
      this.e = value;
    }

    /**
     * Returns null for any number other than 1, 2, 6 and 0.
     */
    public static aj.b a(int value) {
      switch (value) {
        case 1: return UPDATE;
        case 2: return DELETE;
        case 6: return TRANSFORM;
        case 0: return OPERATION_NOT_SET;
        default: return null;
      }
    }
    @java.lang.Override
    public final int getNumber() {
      return this.e;
    }
  }
}
